/*
 * Stands for the bitmap helpers of the maker's native library (cpplibs), which the app links. A
 * Java replacement written from its callers: it reduces a picture to what a screen of a colour and
 * grey level can show, and finds the drawn part of a bitmap.
 */
package cn.fenvinor.cpplibs.util;

import android.graphics.Bitmap;
import android.graphics.Rect;

public class HBitmapUtils {

    private HBitmapUtils() {
    }

    /**
     * Reduces the bitmap in place to the screen's colours: colour level 0 shows red only (the
     * brightness of the pixel), 1 red and green, 2 all three; each shown channel keeps 2^grayLevel
     * steps. Returns false when the bitmap cannot be changed.
     */
    public static boolean applyLevels(Bitmap bitmap, int colorLevel, int grayLevel) {
        if (bitmap == null || !bitmap.isMutable()) {
            return false;
        }
        int levels = 1 << Math.max(1, Math.min(8, grayLevel));
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            int a = c >>> 24;
            int r = (c >> 16) & 0xFF;
            int g = (c >> 8) & 0xFF;
            int b = c & 0xFF;
            if (colorLevel <= 0) {
                r = quantize((r * 299 + g * 587 + b * 114) / 1000, levels);
                g = 0;
                b = 0;
            } else if (colorLevel == 1) {
                r = quantize(r, levels);
                g = quantize(g, levels);
                b = 0;
            } else {
                r = quantize(r, levels);
                g = quantize(g, levels);
                b = quantize(b, levels);
            }
            pixels[i] = (a << 24) | (r << 16) | (g << 8) | b;
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return true;
    }

    /**
     * Rounds a channel down to one of the given number of steps, spread over 0 to 255.
     */
    private static int quantize(int value, int levels) {
        int step = value * levels / 256;
        return levels == 1 ? 0 : step * 255 / (levels - 1);
    }

    /**
     * The smallest rectangle holding every pixel that is not fully transparent; right and
     * bottom are exclusive. An empty bitmap gives an empty rectangle.
     */
    public static Rect getContentBounds(Bitmap bitmap) {
        Rect bounds = new Rect();
        if (bitmap == null) {
            return bounds;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int left = width, top = height, right = -1, bottom = -1;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int c = pixels[y * width + x];
                if ((c >>> 24) != 0) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        if (right >= 0) {
            bounds.set(left, top, right + 1, bottom + 1);
        }
        return bounds;
    }

    /**
     * Clears a frame borderX pixels wide at the left and right and borderY pixels high at the top
     * and bottom of the bitmap, in place, so that an area's border can be drawn over it.
     */
    public static void drawBorder(Bitmap bitmap, int borderX, int borderY) {
        if (bitmap == null || !bitmap.isMutable() || (borderX <= 0 && borderY <= 0)) {
            return;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if (x < borderX || x >= w - borderX || y < borderY || y >= h - borderY) {
                    bitmap.setPixel(x, y, 0);
                }
            }
        }
    }
}
