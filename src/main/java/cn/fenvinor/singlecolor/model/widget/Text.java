package cn.fenvinor.singlecolor.model.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;

import java.util.Arrays;

import app.font.FontPreferences;
import app.text.SpanColors;
import cn.fenvinor.singlecolor.model.Widget;
import cn.fenvinor.singlecolor.model.effect.Effects;

/**
 * Text of a text area. One colour for the whole text, or one per character in fontColors. The
 * alignment holds the horizontal code (1 left, 2 centre, 3 right) in the low byte and the vertical
 * code (256 top, 512 middle, 768 bottom) above it.
 */
public class Text extends Widget {
    public String content;
    public String fontName;
    public int fontColor = Color.RED;
    public int[] fontColors;
    public int bgColor = Color.BLACK;
    public int fontSize = 16;
    /** Lines the text is fitted to; 0 keeps fontSize. */
    public int lineCount = 1;
    public boolean bold;
    public boolean italic;
    public boolean underline;
    public int align = 2 | 512;
    public int rotate;
    public int canvasRotate;
    public int letterSpacing;
    public int lineSpacing;
    public int xElongate;
    public int yElongate;
    public int centerCorrection;
    public boolean reverseOrder;
    public boolean mirror;
    public Effects effects = new Effects();

    public Text() {
    }

    /**
     * A text in the default font the user chose, Arial when none was chosen.
     */
    public static Text newInstance(Context context) {
        Text text = new Text();
        text.fontName = new FontPreferences(context).getDefaultFont("Arial");
        return text;
    }

    /**
     * The content with one colour span per run of equal character colours.
     */
    public CharSequence getAttributeText() {
        SpannableStringBuilder builder = new SpannableStringBuilder(content == null ? "" : content);
        SpanColors.applyColors(builder, fontColor, fontColors);
        return builder;
    }

    /**
     * Takes the content and the character colours from the colour spans of the text.
     */
    public void setAttributeText(CharSequence text) {
        content = text == null ? "" : text.toString();
        fontColors = SpanColors.fillColors(text == null ? content : text, fontColor, fontColors);
    }

    public int getHorizontalAlign() {
        return align & 0xFF;
    }

    public void setHorizontalAlign(int horizontalAlign) {
        align = (align & 0xFF00) | horizontalAlign;
    }

    public int getVerticalAlign() {
        return align & 0xFF00;
    }

    public void setVerticalAlign(int verticalAlign) {
        align = (align & 0xFF) | verticalAlign;
    }

    /**
     * One colour for the whole text.
     */
    public void setTextColor(int color) {
        fontColor = color;
        fontColors = null;
    }

    /**
     * Colours the characters from start up to end.
     */
    public void setTextColor(int color, int start, int end) {
        int length = content == null ? 0 : content.length();
        if (fontColors == null || fontColors.length != length) {
            fontColors = new int[length];
            Arrays.fill(fontColors, fontColor);
        }
        for (int i = Math.max(0, start); i < Math.min(end, length); i++) {
            fontColors[i] = color;
        }
    }
}
