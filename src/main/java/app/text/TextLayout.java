package app.text;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;

import java.util.ArrayList;
import java.util.List;

/**
 * Measures and breaks the text of a TextRenderItem: the paint of its font and style, the lines it
 * wraps into in a canvas width, and the width it takes. Lines carry the item's character colours
 * as spans.
 */
public class TextLayout {

    private TextLayout() {
    }

    public static void applyPaint(Paint paint, TextRenderItem item) {
        paint.setAntiAlias(false);
        paint.setTypeface(item.typeface != null ? item.typeface : Typeface.DEFAULT);
        int style = (item.bold ? Typeface.BOLD : 0) | (item.italic ? Typeface.ITALIC : 0);
        if (style != 0) {
            paint.setTypeface(Typeface.create(paint.getTypeface(), style));
            paint.setFakeBoldText(item.bold && !paint.getTypeface().isBold());
            paint.setTextSkewX(item.italic && !paint.getTypeface().isItalic() ? -0.25f : 0);
        }
        paint.setUnderlineText(item.underline);
        paint.setTextSize(item.fontSize > 0 ? item.fontSize : 12);
        paint.setColor(item.fontColor);
    }

    /**
     * Width of one character with the letter spacing after it.
     */
    private static float charWidth(Paint paint, CharSequence text, int index, TextRenderItem item) {
        return paint.measureText(text, index, index + 1) + item.letterSpacing;
    }

    /**
     * Breaks the content at line feeds and wherever the next character would pass the canvas
     * width; each line holds the colours of its characters.
     */
    public static List<CharSequence> splitLines(TextRenderItem item, int canvasWidth, int canvasHeight) {
        List<CharSequence> lines = new ArrayList<>();
        String content = item.content == null ? "" : item.content;
        int[] colors = item.fontColors != null && item.fontColors.length == content.length()
                ? item.fontColors : null;
        TextPaint paint = new TextPaint();
        applyPaint(paint, item);
        int start = 0;
        float width = 0;
        for (int i = 0; i <= content.length(); i++) {
            boolean end = i == content.length();
            boolean feed = !end && content.charAt(i) == '\n';
            float w = end || feed ? 0 : charWidth(paint, content, i, item);
            if (end || feed || (width + w > canvasWidth && i > start)) {
                lines.add(colouredLine(content, colors, start, i, item.fontColor));
                start = feed ? i + 1 : i;
                width = feed ? 0 : w;
            } else {
                width += w;
            }
        }
        return lines;
    }

    private static CharSequence colouredLine(String content, int[] colors, int start, int end, int fontColor) {
        SpannableStringBuilder line = new SpannableStringBuilder(content.substring(start, end));
        int[] lineColors = null;
        if (colors != null) {
            lineColors = new int[end - start];
            System.arraycopy(colors, start, lineColors, 0, end - start);
        }
        if (line.length() > 0) {
            SpanColors.applyColors(line, fontColor, lineColors);
        }
        return line;
    }

    /**
     * The widest line, or for a text not split into lines the whole content on one line.
     */
    public static int measureWidth(TextRenderItem item, int canvasWidth, int canvasHeight) {
        TextPaint paint = new TextPaint();
        applyPaint(paint, item);
        List<CharSequence> lines = item.lines;
        if (lines == null || lines.isEmpty()) {
            lines = new ArrayList<>();
            lines.add(item.content == null ? "" : item.content.replace('\n', ' '));
        }
        float max = 0;
        for (CharSequence line : lines) {
            float width = 0;
            for (int i = 0; i < line.length(); i++) {
                width += charWidth(paint, line, i, item);
            }
            max = Math.max(max, width);
        }
        return (int) Math.ceil(max);
    }
}
