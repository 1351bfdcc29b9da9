/*
 * Loads bitmaps in the background, either from an image file or from a rendered text item, scales
 * them, and keeps the results in a shared memory cache. Both async entry points queue work on one
 * single-thread executor, so requests run one at a time in submission order, and each
 * ResultCallback is called on that worker thread. Each load first looks up its request's key in
 * BitmapCache and builds the bitmap only on a miss. Only a successfully scaled result is stored.
 */
package animation.text;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.LruCache;

import text.TextRenderer;
import app.text.TextRenderItem;

import cn.fenvinor.cpplibs.image.HScale;
import cn.fenvinor.cpplibs.util.HBitmapUtils;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ImageLoader {
    private final static Executor executor = Executors.newSingleThreadExecutor();

    /**
     * The file path loads the image at the requested size, applies the colour and grey levels, and
     * then scales by request.scale onto a black background. If scaling returns null, the levelled
     * bitmap is still delivered but not cached, so the same request repeats all of this work.
     */
    private static void loadFileBitmap(FileRequest request, ResultCallback callback) {
        Bitmap bitmap = BitmapCache.getInstance().get(request);
        if (bitmap != null) {
            callback.onResult(bitmap);
            return;
        }
        bitmap = BitmapUtils.loadScaledBitmap(
                request.path,
                request.width,
                request.height
        );
        if (null == bitmap) {
            callback.onResult(null);
            return;
        }

        // 修改灰度和彩色等级
        HBitmapUtils.applyLevels(
                bitmap,
                request.colorLevel,
                request.grayLevel
        );
        Bitmap newBitmap = HScale.scaleBitmapBy(bitmap, request.scale, Color.BLACK);
        if (newBitmap == null) {
            callback.onResult(bitmap);
            return;
        }
        BitmapCache.getInstance().put(request, newBitmap);
        callback.onResult(newBitmap);
    }

    /**
     * The text path has renderFrames add the frames for request.index to the list; only the first
     * frame is scaled, onto the item's background colour. A false return, an empty list, or a null
     * scale result all yield null, and nothing is cached for them.
     */
    private static void loadSourceBitmap(ScaledSourceRequest request, ResultCallback callback) {
        Bitmap bitmap = BitmapCache.getInstance().get(request);
        if (bitmap != null) {
            callback.onResult(bitmap);
            return;
        }

        List<Bitmap> bitmaps = new ArrayList<>();
        if (!TextRenderer.renderFrames(
                request.source,
                request.width,
                request.height,
                request.index,
                bitmaps::add) || bitmaps.size() == 0) {
            callback.onResult(null);
            return;
        }

        Bitmap newBitmap = HScale.scaleBitmapBy(bitmaps.get(0), request.scale, request.source.bgColor);
        if (newBitmap == null) {
            callback.onResult(null);
            return;
        }
        BitmapCache.getInstance().put(request, newBitmap);
        callback.onResult(newBitmap);
    }

    public static void loadFileAsync(FileRequest request, ResultCallback callback) {
        executor.execute(() -> loadFileBitmap(request, callback));
    }

    public static void loadSourceAsync(ScaledSourceRequest request, ResultCallback callback) {
        executor.execute(() -> loadSourceBitmap(request, callback));
    }

    public interface ResultCallback {
        void onResult(Bitmap bitmap);
    }

    /**
     * This is one process-wide LRU cache keyed by the hashed strings. Double-checked locking on
     * the volatile instance ensures it is built only once.
     */
    public static class BitmapCache {
        private static volatile BitmapCache instance = null;
        private LruCache<String, Bitmap> cache;

        public static BitmapCache getInstance(){
            if (instance == null){
                synchronized(BitmapCache.class){
                    if (instance == null){
                        instance = new BitmapCache();
                    }
                }
            }
            return instance;
        }

        private BitmapCache(){
            // The budget is a tenth of the heap limit in bytes, and sizeOf counts each bitmap's
            // byte count. The least recently used bitmaps are evicted once the total passes the
            // budget. Example: a 256 MB heap limit allows about 25.6 MB.
            final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 10);

            cache = new LruCache<String, Bitmap>(maxMemory){
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value == null ? 0 : value.getByteCount();
                }
            };
        }

        public void put(CacheKey key, Bitmap bitmap){
            cache.put(key.key(), bitmap);
        }

        public Bitmap get(CacheKey req){
            return cache.get(req.key());
        }
    }

    public static abstract class CacheKey {
        public abstract String key();

        /**
         * The key is the SHA-1 of the input's bytes in the platform default charset, written as
         * unsigned hex. BigInteger drops leading zeros, so the length can vary, but the same input
         * always gives the same key. If the digest cannot be obtained, the raw input string
         * becomes the key instead.
         */
        protected String hash(String input){
            try {
                MessageDigest messageDigest = MessageDigest.getInstance("SHA1");
                byte[] srcBytes = messageDigest.digest(input.getBytes());
                return new BigInteger(1, srcBytes).toString(16);
            } catch (Exception e){
                e.printStackTrace();
                return input;
            }
        }
    }

    public static class FileRequest extends CacheKey {
        public String path;
        public int width;
        public int height;
        public int scale;
        public int grayLevel;
        public int colorLevel;

        public FileRequest() {}

        @Override
        public String key(){
            // Every request field goes into the key, so a different path, size, scale or level
            // never reuses another request's bitmap.
            return hash(String.format(Locale.ROOT,
                "path=%s&width=%d&height=%d&grayLevel=%d&colorLevel=%d&scale=%d",
                path, width, height, grayLevel, colorLevel, scale
            ));
        }
    }

    public static class ScaledSourceRequest extends CacheKey {
        public TextRenderItem source;
        public int width;
        public int height;
        public int scale;
        public int index;

        @Override
        public String key(){
            // The item enters the key only through its uuid. Two requests with the same uuid,
            // size, scale and index therefore share one cached bitmap, even if other fields of the
            // item differ.
            return hash(String.format(Locale.ROOT,
                    "options=%s&width=%d&height=%d&scale=%d&index=%d",
                    source.uuid, width, height, scale, index
            ));
        }
    }
}
