/*
 * Captures a Text widget's drawing settings so they can be fitted to a canvas. The constructor
 * copies the fields, folds the effect number into a mode, and reverses the content and
 * per-character colors when reverseOrder is set. It also drops colors or background according to
 * its flags. layout must run before typeface, uuid, lines and width hold real values; it refits
 * single-line font size and relies on TextLayout for splitting and measuring.
 */
package app.text;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;

import app.card.FontManager;
import app.graphics.TextMeasurer;

import cn.fenvinor.singlecolor.model.widget.Text;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class TextRenderItem {
    public UUID uuid;
    // text content
    public String content;
    // text color
    public int fontColor;
    // per-character text colors
    public int[] fontColors;
    public String fontName;
    public Typeface typeface;
    public float fontSize;
    // background color or none
    public int bgColor;

    public boolean transparent;
    public boolean mirror;

    public int align;
    public boolean bold;
    public boolean italic;
    public boolean underline;
    public int letterSpacing;
    // effect mode (0: none; 1: effects 202 and 203; 2: effect 204)
    public int effectMode;
    public int lineCount;
    public int lineSpacing;
    public int rotate;
    public int canvasRotate;
    public int xElongate;
    public int yElongate;
    public int centerCorrection;

    public List<CharSequence> lines;
    public int width;

    public TextRenderItem(Text text, boolean hasBackground, boolean singleColor) {
        // Effects 202 and 203 share mode 1 and 204 gives mode 2; any other value gives 0, and only
        // mode 0 has its lines split in layout.
        switch (text.effects.effect) {
            case 202:
            case 203:
                effectMode = 1;
                break;
            case 204:
                effectMode = 2;
                break;
            default:
                effectMode = 0;
                break;
        }
        content = text.reverseOrder ? reverseText(text.content) : text.content;
        fontName = text.fontName;
        fontSize = text.fontSize;
        fontColor = singleColor ? Color.WHITE : text.fontColor;
        // Colors are reversed together with the content so each color stays with its character. In
        // single-color mode the base color is white and the per-character colors are dropped.
        fontColors = singleColor ? null : (text.reverseOrder ? reverseColors(text.fontColors) : text.fontColors);
        bgColor = hasBackground ? text.bgColor : Color.TRANSPARENT;
        bold = text.bold;
        italic = text.italic;
        underline = text.underline;
        align = text.align;
        lineCount = text.lineCount;
        rotate = text.rotate;
        canvasRotate = text.canvasRotate;
        letterSpacing=text.letterSpacing;
        lineSpacing = text.lineSpacing;
        xElongate=text.xElongate;
        yElongate=text.yElongate;
        centerCorrection=text.centerCorrection;
        mirror = text.mirror;

        // transparent is always the inverse of hasBackground.
        transparent = !hasBackground;
        lines = new ArrayList<>();
        width = 0;
    }

    // binary search for the text size whose measured height is closest to the given height
    private static int fitTextSize(String text, Paint paint, int height) {
        // Searches sizes 0 to 400 and stops once the measured height is within 1 pixel of the
        // target. If no size gets that close, it returns the last midpoint tried, and for an empty
        // range it returns -1.
        int lo = 0;
        int hi = 400;
        int mid = -1;
        while (lo <= hi) {
            mid = (lo + hi) >> 1;
            paint.setTextSize(mid);
            int th = TextMeasurer.measureText(text, paint).getHeight();
            if(Math.abs(th - height) < 2) {
                break;
            } else if(th < height) {
                lo = mid + 1;
            } else {
                hi = mid - 1;
            }
        }
        return mid;
    }

    private static int[] reverseColors(int[] colors) {
        if(colors == null || colors.length <= 0) {
            return colors;
        }
        final int[] reversed = new int[colors.length];
        // reverse colors
        for(int i=0; i<colors.length; i++) {
            // Index i takes index length-1-i, so {a,b,c} becomes {c,b,a}; writing into a new array
            // leaves the input untouched.
            reversed[i] = colors[colors.length-i-1];
        }
        return reversed;
    }

    private static String reverseText(String text) {
        // Returns null or empty text unchanged.
        if(TextUtils.isEmpty(text)) {
            return text;
        }
        // reverse string
        return new StringBuffer(text).reverse().toString();
    }

    public void layout(Context context, int canvasWidth, int canvasHeight) {
        this.typeface = FontManager.getInstance(context).getTypeface(fontName);
        // Each call assigns a fresh uuid, so every layout gets a new identity.
        this.uuid = UUID.randomUUID();
        // For single-line text, the font size is replaced by the size whose measured height fits
        // canvasHeight. The paint is set up from this item first so the measurement reflects its
        // settings.
        if(lineCount == 1) {
            TextPaint paint = new TextPaint();
            TextLayout.applyPaint(paint, this);
            fontSize = fitTextSize(content, paint, canvasHeight);
        }
        // Lines are split only in mode 0; for other modes, lines keeps its previous value, which
        // is empty after construction.
        if(effectMode == 0) {
            lines = TextLayout.splitLines(this, canvasWidth, canvasHeight);
        }
        // Width is measured last, after fontSize may have been refit.
        width = TextLayout.measureWidth(this, canvasWidth, canvasHeight);
    }
}
