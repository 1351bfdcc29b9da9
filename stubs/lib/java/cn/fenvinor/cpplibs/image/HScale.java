/*
 * Stands for the maker's native image library (cpplibs), which the app links: it enlarges a
 * screen-sized bitmap into LED dots for the preview. A Java replacement written from its callers.
 * Each source pixel becomes a square cell; from a cell of 3 pixels up, the last row and column of
 * the cell are left in the background colour, so the dots show apart.
 */
package cn.fenvinor.cpplibs.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class HScale {

    private HScale() {
    }

    /**
     * A new bitmap scale times the size of src, one dot per source pixel; null when src is null.
     * A scale below 1 (a preview smaller than its screen, which callers pass as (int) scale) gives
     * one pixel per dot, which the callers stretch to their view.
     */
    public static Bitmap scaleBitmapBy(Bitmap src, int scale, int bgColor) {
        if (src == null) {
            return null;
        }
        scale = Math.max(1, scale);
        Bitmap out = Bitmap.createBitmap(src.getWidth() * scale, src.getHeight() * scale,
                Bitmap.Config.ARGB_8888);
        return scaleBitmapInto(src, scale, new Rect(0, 0, out.getWidth(), out.getHeight()), bgColor, out);
    }

    /**
     * Draws the dots of src into the rectangle dst of out and returns out. The cell size is the
     * rectangle's width over the source width, so a rectangle narrower than scale times the source
     * gives smaller dots.
     */
    public static Bitmap scaleBitmapInto(Bitmap src, int scale, Rect dst, int bgColor, Bitmap out) {
        if (src == null || out == null || dst == null || src.getWidth() == 0 || src.getHeight() == 0) {
            return out;
        }
        int cell = Math.min(scale, Math.max(1, dst.width() / src.getWidth()));
        int width = src.getWidth();
        int height = src.getHeight();
        int[] pixels = new int[width * height];
        src.getPixels(pixels, 0, width, 0, 0, width, height);
        Canvas canvas = new Canvas(out);
        canvas.save();
        canvas.clipRect(dst);
        canvas.drawColor(bgColor, android.graphics.PorterDuff.Mode.SRC);
        Paint paint = new Paint();
        int dot = cell >= 3 ? cell - 1 : cell;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int color = pixels[y * width + x];
                if ((color >>> 24) == 0) {
                    continue;
                }
                paint.setColor(color);
                int left = dst.left + x * cell;
                int top = dst.top + y * cell;
                canvas.drawRect(left, top, left + dot, top + dot, paint);
            }
        }
        canvas.restore();
        return out;
    }
}
