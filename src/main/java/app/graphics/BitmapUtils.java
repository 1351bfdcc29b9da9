/*
 * Decodes image files into bitmaps sized near a target, then redraws them onto a new ARGB_8888
 * bitmap of exactly the target size. loadScaled chains decodeSampled, which picks a power-of-two
 * sample size from the file's bounds, with scale, which stretches the decoded image to fill the
 * target; scaleFit can instead fit it centered, keeping its aspect ratio. isGif decodes only the
 * header bounds to read the MIME type. Decode and allocation failures are printed and turned into
 * null or false rather than thrown.
 */
package app.graphics;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class BitmapUtils
{
    public static boolean isGif(String imagePath)
    {
        boolean ret = false;
        try
        {
            BitmapFactory.Options _options = new BitmapFactory.Options();
            _options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, _options);
            // outMimeType stays null when the file can't be decoded, so a missing or unreadable
            // file yields false.
            ret = "image/gif".equals(_options.outMimeType);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return ret;
    }

    public static Bitmap loadScaled(String imagePath, int targetWidth, int targetHeight) {
        Bitmap sampled = decodeSampled(imagePath, targetWidth, targetHeight);
        if (sampled == null) {
            return null;
        }
        Bitmap scaled = scale(sampled, targetWidth, targetHeight);
        return scaled;
    }

    public static Bitmap decodeSampled(String imagePath, int targetWidth, int targetHeight) {
        // A null path or a non-positive target size returns null before the file is touched.
        if (imagePath == null || targetWidth <= 0 || targetHeight <= 0) {
            return null;
        }

        BitmapFactory.Options _options = new BitmapFactory.Options();
        _options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, _options);
        int widthRatio = _options.outWidth;
        int heightRatio = _options.outHeight;
        int sampleSize = 1;
        float factor = 1.5F;
        // The decoded image may hold up to 1.5 times the target area; for a 100x100 target the cap
        // is 15000 pixels.
        int maxPixels = (int)(targetWidth * targetHeight * factor);
        // Double the sample size until the decoded pixel count fits the allowed area
        while (true) {
            // Example: a 4000x3000 file with a 100x100 target tries sample sizes 1, 2, 4, 8 and
            // 16, all still too large, and stops at 32, giving 125x93 = 11625 pixels.
            int w = widthRatio / sampleSize;
            int h = heightRatio / sampleSize;
            if (w * h <= maxPixels) {
                _options.inSampleSize = sampleSize;
                _options.inJustDecodeBounds = false;
                Bitmap bitmap = null;

                try {
                    bitmap = BitmapFactory.decodeFile(imagePath, _options);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                return bitmap;
            }
            sampleSize *= 2;
        }
    }

    public static Bitmap scale(Bitmap src, int width, int height) {
        return scaleFit(src, width, height, false);
    }

    public static Bitmap scaleFit(Bitmap src, int width, int height, boolean fitCenter) {
        Rect srcRect = new Rect(0, 0, src.getWidth(), src.getHeight());
        Rect destRect = new Rect(0, 0, width, height);
        if (fitCenter) {
            // xRatio is the source aspect ratio and yRatio the target's. A wider source fills the
            // full width and is centered vertically, otherwise it fills the full height and is
            // centered horizontally. Example: 200x100 into 100x100 gives xRatio 2 > 1, i = 50,
            // deltaHeight = 25, so dest becomes (0, 25, 100, 75).
            float xRatio = (float)src.getWidth() / (float)src.getHeight();
            float yRatio = (float)width / (float)height;
            int i;
            if (xRatio > yRatio) {
                i = Math.round((float)width / xRatio);
                int deltaHeight = (height - i) / 2;
                destRect.set(0, deltaHeight, width, deltaHeight + i);
            } else {
                i = Math.round((float)height * xRatio);
                int deltaWidth = (width - i) / 2;
                destRect.set(deltaWidth, 0, deltaWidth + i, height);
            }
        }

        Bitmap dst = null;

        try {
            dst = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }

        Canvas c = new Canvas(dst);
        // FILTER_BITMAP_FLAG smooths the resampling. When fitCenter is false, the whole source is
        // stretched over the whole destination regardless of aspect ratio.
        c.drawBitmap(src, srcRect, destRect, new Paint(Paint.FILTER_BITMAP_FLAG));
        return dst;
    }

}
