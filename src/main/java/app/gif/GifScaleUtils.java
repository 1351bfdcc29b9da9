/*
 * Writes a resized GIF into cacheDir and returns its path, or null on failure. GIF inputs are
 * re-encoded frame by frame with GifEncoder, keeping each frame's duration, unless the first frame
 * is already smaller in area than the target; in that case the file is copied unchanged. Other
 * images are loaded scaled and written as a two-frame GIF of the same bitmap, 1000 each. The
 * output name comes from the input's base name, so the same input always maps to the same cache
 * file.
 */
package app.gif;

import android.graphics.Bitmap;
import android.util.Log;

import app.graphics.BitmapUtils;
import pl.droidsonroids.gif.GifDrawable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class GifScaleUtils {

    /**
     * Copies in 1 KB chunks; failures while closing are printed rather than thrown, so only open,
     * read and write errors reach the caller.
     */
    private static void copyFile(String s, String t) throws IOException {
        FileInputStream in = null;
        FileOutputStream out = null;

        try {
            in = new FileInputStream(s);
            out = new FileOutputStream(t);

            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Drops only the last extension: "/x/cat.anim.gif" gives "cat.anim_scale.gif", and "noext"
     * gives "noext_scale.gif".
     */
    private static String buildScaledName(String path) {
        File file = new File(path);
        String name = file.getName();
        int dotIndex = name.lastIndexOf(".");
        if (dotIndex != -1) {
            name = name.substring(0, dotIndex);
        }
        name = name + "_scale.gif";
        return name;
    }

    public static String scaleGif(String filePath, int width, int height, String cacheDir) {
        if (filePath == null || !new File(filePath).exists()) {
            Log.w("GifScaleUtils", "scaleGif: file not exits: " + filePath);
            return null;
        }
        String gifName = buildScaledName(filePath);
        File outFile = new File(cacheDir, gifName);
        if (BitmapUtils.isGif(filePath)) {
            return scaleGifFromGif(filePath, width, height, outFile.getAbsolutePath());
        }

        return scaleGifFromImage(filePath, width, height, outFile.getAbsolutePath());
    }

    private static String scaleGifFromGif(String filePath, int width, int height, String outFile) {
        Log.d("GifScaleUtils", "scaleGifFromGif: " + filePath);

        GifDrawable gif = null;
        try {
            gif = new GifDrawable(filePath);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        try {
            Bitmap bitmap = gif.seekToFrameAndGet(0);
            int size1 = bitmap.getWidth() * bitmap.getHeight();
            int size2 = width * height;
            // Compares pixel areas, not each side: a 100x100 first frame (10000) under a 200x200
            // target (40000) is copied as-is, while 300x50 (15000) against 100x100 (10000) is
            // scaled, even though its height grows.
            if (size1 < size2) {
                Log.d("GifScaleUtils", "scaleGifFromGif: skip scale: "
                        + bitmap.getWidth() + " - " + bitmap.getHeight());
                copyFile(filePath, outFile);
                return outFile;
            }

            GifEncoder encoder = new GifEncoder();
            if (!encoder.start(new FileOutputStream(outFile))) {
                Log.w("GifScaleUtils", "scaleGif: encoder start failed!");
                return null;
            }

            encoder.setRepeat(0);
            int count = gif.getNumberOfFrames();
            for (int i = 0; i < count; i++) {
                Bitmap frame = gif.seekToFrameAndGet(i);
                int delay = gif.getFrameDuration(i);
                // A frame that fails to scale is logged and left out, so the output can have fewer
                // frames than the input.
                Bitmap scaledFrame = BitmapUtils.scale(frame, width, height);
                if (scaledFrame != null) {
                    encoder.setDelay(delay);
                    encoder.addFrame(scaledFrame);
                } else {
                    Log.w("GifScaleUtils", "onDecodeFrame: scale frame failed!");
                }
            }

            encoder.finish();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on success, failure and the early return for a failed encoder start, so the
            // decoder is always released.
            gif.recycle();
        }

        return outFile;
    }

    private static String scaleGifFromImage(String filePath, int width, int height, String outFile) {
        Log.d("GifScaleUtils", "scaleGifFromImage: " + filePath);
        Bitmap bitmap = BitmapUtils.loadScaled(filePath, width, height);
        if (bitmap == null) {
            Log.w("GifScaleUtils", "scaleGif: load bitmap failed!");
            return null;
        }

        try {
            GifEncoder encoder = new GifEncoder();
            if (!encoder.start(new FileOutputStream(outFile))) {
                Log.w("GifScaleUtils", "scaleGif: encoder start failed!");
                return null;
            }

            encoder.setRepeat(0);
            encoder.setDelay(1000);
            // The same bitmap is added twice, each with a delay of 1000, so the result has two
            // identical frames.
            encoder.addFrame(bitmap);

            encoder.setDelay(1000);
            encoder.addFrame(bitmap);

            encoder.finish();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return outFile;
    }
}
