/*
 * Static helpers for display work: converting density-independent values to pixels, reading the
 * default display width, and testing whether coloured text is drawn in its exact colour.
 * isTextColorRenderable draws a glyph into a small bitmap in each test colour and hands the bitmap
 * to containsColor, which scans its pixels. The methods keep no state between calls.
 */
package app.options;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.view.WindowManager;

/** 该类提供了与显示和渲染相关的基本的助手函数 */
public class DisplayUtils {
    /**
     * 根据设备的分辨率，将DIP值转换为像素pixel值
     *
     * @param context
     * 上下文
     * @param dipValue
     * DIP值
     */
    public static int dipToPx(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds a non-negative product to the nearest pixel. For
        // example, 11 dip at density 1.5 gives 16.5 + 0.5 = 17.0, which becomes 17.
        return (int) (dipValue * scale + 0.5f);
    }

    /** 帮助方法按 {@link #isTextColorRenderable()} */
    private static boolean containsColor(Bitmap bitmap, int color) {
        // Scans row by row and stops at the first pixel whose ARGB value matches exactly.
        // Anti-aliased pixels blended toward the background do not count, and with no match every
        // pixel is visited.
        for (int row = 0; row < bitmap.getHeight(); row++) {
            for (int col = 0; col < bitmap.getWidth(); col++) {
                if (bitmap.getPixel(col, row) == color) {
                    return true;
                }
            }
        }
        return false;
    }

    /** 获取屏幕宽度 */
    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getWidth();
    }

    /**
     * 动态检查当前的Android设备上的色彩文字渲染是否有问题
     */
    public static boolean isTextColorRenderable() {
        Paint testPaint = new Paint();
        testPaint.setTextSize(12.0f);
        FontMetrics metrics = testPaint.getFontMetrics();
        // The bitmap is the width of "H" and the ascent-to-descent height at 12px, so it holds
        // just one glyph.
        Bitmap bmp =
                Bitmap.createBitmap(
                        (int) testPaint.measureText("H"),
                        (int) (metrics.descent - metrics.ascent),
                        Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
        for (int color : colors) {
            // Clearing before each colour stops pixels from the previous colour from satisfying
            // the next check.
            bmp.eraseColor(Color.TRANSPARENT);
            testPaint.setColor(color);
            // A baseline at -ascent puts the top of the glyph at row 0, so the glyph fits inside
            // the bitmap.
            c.drawText("H", 0, -metrics.ascent, testPaint);
            // Fails on the first colour whose exact value appears nowhere in the bitmap.
            if (!containsColor(bmp, color)) {
                return false;
            }
        }
        return true;
    }
}
