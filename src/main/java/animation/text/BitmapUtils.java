/*
 * Static helpers that allocate, decode, mirror, rotate and resize ARGB_8888 bitmaps.
 * loadScaledBitmap first decodes a file at a coarse sample size and then passes the result to
 * scaleToSize to get the exact requested dimensions. The helpers that catch Throwable return null
 * instead of throwing when allocation or decoding fails.
 */
package animation.text;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

public class BitmapUtils {
    /**
     * Returns null instead of throwing when the allocation fails, for example on an invalid size
     * or when memory runs out.
     */
    public static Bitmap createBlankBitmap(int w, int h) {
        Bitmap bm = null;

        try {
            bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return bm;
    }

    /**
     * Only the file header is read because inJustDecodeBounds is set, so no pixels are allocated.
     * The result is false when the MIME type is null, is not GIF, or the read throws.
     */
    public static boolean isGifFile(String path) {
        boolean isGif = false;

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            isGif = "image/gif".equals(options.outMimeType);
            Log.d("BitmapUtils", "packImage::image mime: " + options.outMimeType);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isGif;
    }

    /**
     * Returns null for a null path, a non-positive target size, or a file that fails to decode.
     */
    public static Bitmap loadScaledBitmap(String path, int width, int height) {
        if (path != null && width > 0 && height > 0) {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, opt);
            int maxSize = Math.max(opt.outWidth, opt.outHeight);
            // Keeps the decoded image near 600 pixels on its long side. For example, 1800x1200
            // gives 1800 / 600 = 3, while 1000x800 gives 1, so it is not reduced.
            if (maxSize > 600) {
                opt.inSampleSize = maxSize / 600;
            }

            opt.inJustDecodeBounds = false;
            Bitmap bitmap = null;

            try {
                bitmap = BitmapFactory.decodeFile(path, opt);
            } catch (Throwable e) {
                e.printStackTrace();
            }

            if (bitmap == null) {
                Log.w("BitmapUtils", "loadBitmap::image not exist!");
                return null;
            } else {
                return scaleToSize(bitmap, width, height);
            }
        } else {
            return null;
        }
    }

    public static Bitmap flipHorizontal(Bitmap source) {
        Matrix matrix = new Matrix();
        // Mirrors around the centre; integer division means the pivot drops a half pixel on odd
        // sizes.
        matrix.postScale(-1.0f, 1.0f, source.getWidth()/2, source.getHeight()/2);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * The angle is in degrees; for angles that are not multiples of 90, the result grows to the
     * bounding box of the rotated image.
     */
    public static Bitmap rotateBitmap(Bitmap source, int angle) {
        Matrix mat = new Matrix();
        mat.reset();
        mat.setRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), mat, true);
    }

    /**
     * Stretches the whole source into exactly width x height with bitmap filtering, ignoring
     * aspect ratio; returns null if the target cannot be allocated.
     */
    public static Bitmap scaleToSize(Bitmap bitmap, int width, int height) {
        Rect dst = new Rect(0, 0, width, height);
        Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        Bitmap newbmp = null;

        try {
            newbmp = Bitmap.createBitmap(dst.width(), dst.height(), Bitmap.Config.ARGB_8888);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }

        Canvas canvas = new Canvas(newbmp);
        canvas.drawBitmap(bitmap, src, dst, new Paint(Paint.FILTER_BITMAP_FLAG));

        return newbmp;
    }
}
