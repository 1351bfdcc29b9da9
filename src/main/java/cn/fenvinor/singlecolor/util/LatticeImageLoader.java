/*
 * Builds lattice bitmaps from an image file or from rendered text on one background thread, and
 * caches them by a digest of every load parameter. Each load first checks a process-wide LRU
 * cache. On a miss it makes the source bitmap, applies the gray and color levels for images, and
 * converts the bitmap with BitmapUtils.latticeBitmap over black. It then stores the result under
 * the params' key and reports through the callback. The executor has one thread, so cache lookups
 * and inserts made by the two load methods run one after another in submission order.
 */
package cn.fenvinor.singlecolor.util;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.util.LruCache;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class LatticeImageLoader {
    private static final String TAG = "LatticeImageLoader";
    /**
     * One worker thread runs loads strictly in order, and callbacks run on it too, so a receiver
     * that touches views has to switch to the main thread itself.
     */
    private static final Executor sExecutor = Executors.newSingleThreadExecutor();

    /**
     * Each load task makes one call per return path, passing null when no bitmap could be made.
     */
    public interface Callback {
        void onImageLoad(Bitmap bitmap);
    }

    /**
     * Subclasses concatenate every field that changes the output, so different settings never
     * share a cache entry.
     */
    public static abstract class ILoadParams {
        public abstract String getKey();

        /**
         * BigInteger(1, ...) reads the hash as positive, so toString(16) gives lowercase hex with
         * leading zeros dropped, which can be shorter than 40 characters. On any exception the raw
         * text is returned, which still works as a key.
         */
        protected String digest(String text) {
            try {
                MessageDigest digest = MessageDigest.getInstance("SHA1");
                byte[] md5 = digest.digest(text.getBytes());
                BigInteger bigInteger = new BigInteger(1, md5);
                return bigInteger.toString(16);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return text;
        }
    }

    public static class ImageLoadParams extends ILoadParams {
        public String path;
        public int width;       // lattice width
        public int height;      // lattice height
        public int scale;       // lattice scale
        public int grayLevel;
        public int colorLevel;

        /**
         * Covers every field loadImage reads, so two params objects with equal values hit the same
         * cached bitmap.
         */
        public String getKey() {
            StringBuilder sb = new StringBuilder();
            sb.append("path=").append(path)
                    .append("&width=").append(width)
                    .append("&height=").append(height)
                    .append("&grayLevel=").append(grayLevel)
                    .append("&colorLevel=").append(colorLevel)
                    .append("&scale=").append(scale);
            return digest(sb.toString());
        }
    }

    public static class TextLoadParams extends ILoadParams {
        public Text2Image.Options options;
        public int index;
        public int width;   // lattice width
        public int height;  // lattice height
        public int scale;   // lattice scale

        /**
         * options must be non-null; the key mixes the text style with the page index and lattice
         * size.
         */
        public String getKey() {
            StringBuilder sb = new StringBuilder();
            sb.append("text=").append(options.text)
                    .append("&fontName=").append(options.fontName)
                    .append("&fontSize=").append(options.fontSize)
                    .append("&fontColor=").append(options.fontColor)
                    .append("&bgColor=").append(options.bgColor)
                    .append("&bold=").append(options.bold)
                    .append("&italic=").append(options.italic)
                    .append("&underline=").append(options.underline)
                    .append("&align=").append(options.alignment)
                    .append("&mode=").append(options.mode)
                    .append("&clip=").append(options.clip)
                    .append("&lineCount=").append(options.lineCount)
                    .append("&rotate=").append(options.rotate)
                    .append("&letterSpacing=").append(options.letterSpacing)
                    .append("&lineSpacing").append(options.lineSpacing)
                    .append("&index=").append(index)
                    .append("&width=").append(width)
                    .append("&height=").append(height)
                    .append("&scale=").append(scale);
            return digest(sb.toString());
        }
    }

    public static void loadImage(ImageLoadParams params, Callback callback) {
        sExecutor.execute(() -> {
            // A hit hands the same Bitmap instance to every caller whose params give an equal key.
            Bitmap lattice = ImageCache.getInstance().findCache(params);
            if (lattice != null) {
                callback.onImageLoad(lattice);
                return;
            }
            Bitmap bitmap = BitmapUtils.loadBitmap(params.path, params.width, params.height);
            if (bitmap == null) {
                callback.onImageLoad(null);
                return;
            }

            // Levels are applied before latticing, so the cached lattice reflects grayLevel and
            // colorLevel as the key records them.
            BitmapUtils.setColorLevelAndGrayLevel(bitmap, params.colorLevel, params.grayLevel);
            lattice = BitmapUtils.latticeBitmap(bitmap, params.scale, Color.BLACK);
            // If latticing fails, the adjusted source is returned uncached, whereas loadText
            // reports null in the same case.
            if (lattice == null) {
                callback.onImageLoad(bitmap);
                return;
            }

            ImageCache.getInstance().addCache(params, lattice);
            callback.onImageLoad(lattice);
        });
    }

    public static void loadText(TextLoadParams params, Callback callback) {
        sExecutor.execute(() -> {
            Bitmap lattice = ImageCache.getInstance().findCache(params);
            if (lattice != null) {
                callback.onImageLoad(lattice);
                return;
            }

            List<Bitmap> list = new ArrayList<>();
            // drawText delivers pages through list::add, and only the first collected bitmap is
            // latticed.
            boolean ok = Text2Image.drawText(params.options, params.width, params.height, params.index, list::add);
            if (!ok || list.size() == 0) {
                callback.onImageLoad(null);
                return;
            }

            lattice = BitmapUtils.latticeBitmap(list.get(0), params.scale, Color.BLACK);
            if (lattice == null) {
                callback.onImageLoad(null);
                return;
            }

            ImageCache.getInstance().addCache(params, lattice);
            callback.onImageLoad(lattice);
        });
    }

    public static class ImageCache {
        private LruCache<String, Bitmap> mImageCache;

        /**
         * volatile lets the double-checked locking in getInstance publish a fully constructed
         * instance to other threads.
         */
        private static volatile ImageCache sInstance;

        public static ImageCache getInstance() {
            if (sInstance == null) {
                synchronized (ImageCache.class) {
                    if (sInstance == null) {
                        sInstance = new ImageCache();
                    }
                }
            }
            return sInstance;
        }

        private ImageCache() {
            // Capacity is a tenth of maxMemory, in whatever unit sizeOf reports; for example, a
            // 268435456-byte heap gives 26843545.
            int max = (int) (Runtime.getRuntime().maxMemory() / 10);
            mImageCache = new LruCache<String, Bitmap>(max) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    return BitmapUtils.sizeOf(bitmap);
                }
            };
        }

        public void clearCache() {
            // trimToSize is callable only from API 17 onward, so on older devices clearCache
            // leaves the entries in place.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                mImageCache.trimToSize(-1); // -1 will evict 0-sized elements
            }
        }

        /**
         * The key digest is recomputed on every lookup; a miss returns null.
         */
        public Bitmap findCache(ILoadParams params) {
            return mImageCache.get(params.getKey());
        }

        public void addCache(ILoadParams params, Bitmap bitmap) {
            mImageCache.put(params.getKey(), bitmap);
        }
    }
}
