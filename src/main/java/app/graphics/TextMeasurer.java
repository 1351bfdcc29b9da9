/*
 * Finds the vertical extent of text's inked pixels by drawing it into a scratch bitmap and asking
 * HBitmapUtils.getContentBounds for the non-transparent area. measureLayout draws a whole Layout
 * with a margin above and below it. measureText first reduces the string to its distinct
 * characters, substituting a fixed sample when the text is empty or too wide, and reports extents
 * relative to the baseline. Width is clamped to 10..1024 pixels in both methods. If the bitmap
 * can't be allocated, a metrics object built without pixel measurement is returned.
 */
package app.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.text.TextUtils;

import cn.fenvinor.cpplibs.util.HBitmapUtils;

public class TextMeasurer
{
    public TextMeasurer()
    {
    }

    public static TextMetrics measureLayout(Layout layout, float maxWidth)
    {
        TextMetrics metrics = null;
        int safeWidth = (int)Math.min(Math.max(maxWidth, 10.0F), 1024.0F);
        int baseline = layout.getHeight();
        // The margin is 10% of the layout height clamped to 10..100 pixels; a 300-pixel layout
        // gets 30 above and below, so the bitmap is 360 tall.
        int margin = (int)Math.min(Math.max(baseline * 0.1D, 10.0D), 100.0D);
        int height = baseline + margin * 2;
        Bitmap bm = null;

        try {
            bm = Bitmap.createBitmap(safeWidth, height, Bitmap.Config.ARGB_8888);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        if (bm == null) {
            metrics = new TextMetrics(0, baseline);
        } else {
            Canvas canvas = new Canvas(bm);
            canvas.translate(0.0F, margin);
            layout.draw(canvas);
            Rect bounds = HBitmapUtils.getContentBounds(bm);
            int[] rect = {bounds.top, bounds.bottom - 1};
            int top = rect[0];
            int bottom = rect[1];
            // bounds.bottom is exclusive, hence the minus 1 for the last inked row. delta is
            // margin minus the first inked row, so ink starting 10 pixels below the layout's top
            // (row 40 with margin 30) gives -10.
            int delta = margin - top;
            int h = bottom - top + 1;
            metrics = new TextMetrics(delta, h);
        }

        return metrics;
    }

    public static TextMetrics measureText(String text, Paint paint){
        // Repeated characters and line breaks add nothing to the vertical extent, so only distinct
        // characters are measured, which also shortens the string before the width check.
        text = removeDuplicateChars(text);
        if (!TextUtils.isEmpty(text)){
            float tw = paint.measureText(text);
            // Too wide to render: measure a representative sample instead
            if (tw > 1024) {
                boolean isAsciiIn = false;
                boolean isNoneAsciiIn = false;
                for(int i=0; i<text.length(); i++){
                    if (text.charAt(i) < 128){
                        isAsciiIn = true;
                    }
                    else {
                        isNoneAsciiIn = true;
                    }
                }
                // The replacement sample depends on the character mix: only ASCII, only non-ASCII,
                // or both.
                if (isAsciiIn && !isNoneAsciiIn){
                    text = "afjltyQE067";
                }
                else if (!isAsciiIn && isNoneAsciiIn){
                    text = "星河电子股份集团";
                }
                else {
                    text = "园Qlg067";
                }
            }
        }
        else {
            text = "园Qlg067";
        }
        Paint.FontMetrics fm = paint.getFontMetrics();
        float tw = paint.measureText(text);
        float th = fm.bottom - fm.top;

        // Padding above and below is 10% of the font height clamped to 10..100 pixels. The
        // baseline sits at padding minus fm.top, which is negative, so the tallest glyph starts at
        // the padding.
        int baseline = (int)Math.min(Math.max(th * 0.1, 10.0D), 100.0D);
        int w = (int)Math.min(Math.max(tw, 10), 1024);
        int h = (int)(th + baseline * 2);
        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        }
        catch (Throwable e){
            e.printStackTrace();
        }
        if (bitmap == null){
            return new TextMetrics(fm);
        }
        else {
            Canvas c = new Canvas(bitmap);
            int baselineY = (int)(baseline - fm.top);
            c.drawText(text, 0, baselineY, paint);

            TextMetrics metrics;
            Rect bounds = HBitmapUtils.getContentBounds(bitmap);
            int[] rect = {bounds.top, bounds.bottom - 1};
            int noneTransparentHeight = rect[1] - rect[0];
            // Pixel bounds are rejected in favour of plain font metrics when the ink is shorter
            // than 40% of the font height or fills the whole bitmap, as happens with blank or
            // clipped drawing.
            if (noneTransparentHeight < th * 0.4f || noneTransparentHeight >= h){
                return new TextMetrics(fm);
            }
            else {
                // Subtracting baselineY makes both rows baseline-relative: negative above the
                // baseline, positive below.
                rect[0] -= baselineY;
                rect[1] -= baselineY;
                return new TextMetrics(fm, rect[0], rect[1]);
            }
        }
    }

    /**
     * Linear scan, so removeDuplicateChars is quadratic in the text length.
     */
    private static boolean containsChar(StringBuilder sb, char c){
        for (int i=0; i<sb.length(); i++){
            if (sb.charAt(i) == c){
                return true;
            }
        }
        return false;
    }

    /**
     * Null becomes empty, CR and LF are dropped, and first occurrences keep their order; "aab\nb"
     * becomes "ab".
     */
    private static String removeDuplicateChars(String text){
        if (text == null){
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for(int i=0; i<text.length(); i++){
            char c = text.charAt(i);
            if (c != '\r' && c != '\n'){
                if (!containsChar(sb, c)){
                    sb.append(c);
                }
            }
        }
        return sb.toString();
    }
}
