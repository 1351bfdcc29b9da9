/*
 * Decodes image files at a bounded size with EXIF rotation applied, renders text to bitmaps, and
 * stores bitmaps as PNG files named by their content hash. decodeSampledBitmap is the shared first
 * step: decodeScaledBitmap stretches its result to an exact size, and decodeFitBitmap fits it onto
 * a filled canvas using computeCenterCropRect. The two text renderers measure the text, draw it,
 * pass the bitmap to saveBitmapAsPng and recycle it. Callers of the text renderers get back only a
 * File, or null when writing fails.
 */
package app.options;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;

import app.util.FileHasher;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {
    /**
     * Turns the source dimensions into an aspect ratio, so height must be non-zero or the ratio
     * becomes infinite or NaN.
     */
    private static RectF computeCenterCropRect(float cvWidth, float cvHeight, float width, float height) {
        return computeCenterCropRect(cvWidth, cvHeight, width / height);
    }

    /**
     * Returns the largest rectangle with aspect ratio fixRatio that fits inside a cvWidth by
     * cvHeight canvas, centred on it. For a 200x100 canvas and a ratio of 1, cvRatio 2 exceeds 1,
     * so the height fills: w is 100 and h is 100, giving (50, 0, 150, 100).
     */
    private static RectF computeCenterCropRect(float cvWidth, float cvHeight, float fixRatio) {
        float w, h, cvRatio = cvWidth / cvHeight;
        if (cvRatio > fixRatio) {
            w = fixRatio * cvHeight;
            h = cvHeight;
        } else {
            w = cvWidth;
            h = cvWidth / fixRatio;
        }
        float l = (cvWidth - w) / 2;
        float t = (cvHeight - h) / 2;
        float r = l + w;
        float b = t + h;
        return new RectF(l, t, r, b);
    }

    /**
     * Decodes in two passes. The first pass reads only the dimensions, and the second decodes with
     * a sample size chosen so that the pixel count lands near width*height.
     */
    public static Bitmap decodeSampledBitmap(String path, int width, int height) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int ss = 1;
        // The sample size is the floor of the square root of the pixel ratio, because sampling
        // divides both sides. A 4000x3000 file with a 1000x750 target gives a ratio of 16 and a
        // sample size of 4; files no larger than the target keep a sample size of 1.
        if (options.outWidth * options.outHeight > width * height) {
            ss = (int) Math.sqrt((float) (options.outWidth * options.outHeight) / (width * height));
        }
        options.inSampleSize = ss;
        options.inJustDecodeBounds = false;
        options.inPreferQualityOverSpeed = true;
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeFile(path, options);
            // Rotation is applied after decoding so the returned bitmap is upright. Any failure in
            // decoding or rotation, including running out of memory, is caught and the bitmap
            // obtained so far is returned, which is null if decoding failed.
            int ori = readExifRotation(path);
            if (ori != 0) {
                bitmap = rotateBitmap(ori, bitmap);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Lays the characters out in one row of equal cells, each as wide as the widest character, so
     * the image is the text length times that width across and the text size high. Null or empty
     * text, or a zero text size, yields a 1x1 blank bitmap that is still saved.
     */
    public static File saveVerticalTextImage(String text, Paint paint, File dir, int backgroundColor) {
        Bitmap bitmap;
        float width = 0;
        float height = 0;
        if (null == text || text.length() == 0 || paint.getTextSize() == 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        } else {
            for (int i = 0; i < text.length(); i++) {
                String character = text.substring(i, i + 1);
                float len = paint.measureText(character);
                if (len > width) {
                    width = len;
                }
            }
            height = paint.getTextSize();
            int finalWidth = (int) (text.length() * width + 0.5f);
            int finalHeight = (int) (height + 0.5f);
            bitmap = Bitmap.createBitmap(finalWidth, finalHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(backgroundColor);
            for (int i = 0; i < text.length(); i++) {
                String character = text.substring(i, i + 1);
                Paint.FontMetricsInt fmInt = paint.getFontMetricsInt();
                // The baseline centres the span from ascent to descent vertically. For a canvas
                // height of 40, ascent -30 and descent 8, it is 20 + 19 - 8 = 31.
                int baseline = canvas.getHeight() / 2 + (fmInt.descent - fmInt.ascent) / 2 - fmInt.descent;
                // Each character is centred horizontally within its own cell of the maximum width.
                canvas.drawText(character, width * i + (width - paint.measureText(character)) / 2, baseline, paint);
            }
        }
        File result = saveBitmapAsPng(bitmap, dir);
        bitmap.recycle();
        return result;
    }

    /**
     * Draws the whole string on one line at its measured width, using the same vertically centred
     * baseline and the same 1x1 fallback for empty text or a zero text size as
     * saveVerticalTextImage.
     */
    public static File saveTextImage(String text, Paint paint, File dir, int backgroundColor) {
        Bitmap bitmap;
        if (null == text || text.length() == 0 || paint.getTextSize() == 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        } else {
            int finalWidth = (int) (paint.measureText(text) + 0.5f);
            int finalHeight = (int) (paint.getTextSize() + 0.5f);
            bitmap = Bitmap.createBitmap(finalWidth, finalHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(backgroundColor);
            Paint.FontMetricsInt fmInt = paint.getFontMetricsInt();
            int baseline = canvas.getHeight() / 2 + (fmInt.descent - fmInt.ascent) / 2 - fmInt.descent;
            canvas.drawText(text, 0, baseline, paint);
        }
        File result = saveBitmapAsPng(bitmap, dir);
        bitmap.recycle();
        return result;
    }

    /**
     * Stretches the sampled bitmap to exactly width by height, ignoring aspect ratio. If decoding
     * returned null, createScaledBitmap throws, and the caught error leaves the result null.
     */
    public static Bitmap decodeScaledBitmap(String path, int width, int height) {
        Bitmap bitmap = decodeSampledBitmap(path, width, height);
        Bitmap dst = null;
        try {
            dst = Bitmap.createScaledBitmap(bitmap, width, height, true);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return dst;
    }

    /**
     * Produces a width by height bitmap filled with background, with the whole image scaled to fit
     * inside it without distortion and centred. Returns null when decoding or allocation fails.
     */
    public static Bitmap decodeFitBitmap(String path, int width, int height, int background) {
        Bitmap bitmap = decodeSampledBitmap(path, width, height);
        if (bitmap == null) {
            return null;
        }
        Bitmap dst = null;
        try {
            dst = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
        dst.eraseColor(background);
        int bw = bitmap.getWidth();
        int bh = bitmap.getHeight();
        Rect rs = new Rect(0, 0, bw, bh);
        RectF rt = computeCenterCropRect(width, height, bw, bh);
        Canvas canvas = new Canvas(dst);
        canvas.drawBitmap(bitmap, rs, rt, new Paint());
        // The sampled bitmap is recycled once drawn, so only dst stays usable.
        bitmap.recycle();
        return dst;
    }


    /**
     * Maps the EXIF orientation to clockwise degrees. Only the three pure rotations count, so
     * mirrored orientations, a missing tag or an unreadable file all give 0.
     */
    public static int readExifRotation(String filePath) {
        int rotate = 0;
        try {
            ExifInterface exif = new ExifInterface(filePath);
            int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (ori) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                default:
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rotate;
    }

    /**
     * Returns a rotated, filtered copy, or the input unchanged if memory runs out. On success the
     * input bitmap is left for the caller to release.
     */
    public static Bitmap rotateBitmap(int ori, Bitmap bitmap) {
        Matrix m = new Matrix();
        m.postRotate(ori);
        Bitmap bmp = null;
        try {
            bmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        if (bmp == null) {
            return bitmap;
        } else {
            return bmp;
        }
    }

    public static File saveBitmapAsPng(Bitmap bitmap, File dir) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument has no effect. The whole image is held in
        // memory so it can be hashed before anything is written to disk.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
        byte[] imageData = bos.toByteArray();
        File result = null;
        String md5 = FileHasher.md5(imageData);
        // The name comes from FileHasher.md5 of the PNG bytes, so identical images map to the
        // same file.
        result = new File(dir, md5 + ".png");
        FileOutputStream fos = null;
        boolean created = false;
        try {
            // createNewFile returns false when the name already exists, so an identical image
            // already on disk is reused rather than rewritten, and its File is still returned.
            created = result.createNewFile();
            if (created) {
                fos = new FileOutputStream(result);
                bos.writeTo(fos);
                fos.flush();
            }
        } catch (IOException e) {
            // On an IOException a partly written file is removed and null is returned.
            e.printStackTrace();
            if (created) {
                result.delete();
            }
            result = null;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                bos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
