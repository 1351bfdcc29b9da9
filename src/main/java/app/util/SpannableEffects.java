/*
 * Reads and sets styles that cover a whole full-colour text. The getters read the spans of one
 * kind in a range and fall back to red, DEFAULT_TEXT_SIZE or normal alignment when there are none.
 * Each setter works on a SpannableStringBuilder copy, so the caller's text is left alone. It drops
 * every span of its kind, then lays one inclusive span over the whole copy, so characters typed at
 * either end take the style too. applyColor alone changes the text in place, and setColor wraps it
 * around a copy.
 */
package app.util;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.AlignmentSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;

/**
 * Reads and sets the whole-text styles of a full-color text: colour, size, bold, italic,
 * underline and alignment, as the span types that Text stores.
 */
public class SpannableEffects {

    /** Size, in dp, of text that carries no size span. */
    public static final int DEFAULT_TEXT_SIZE = 16;

    /**
     * When several colour spans touch the range, the last one getSpans returns is used.
     */
    public static int getTextColor(Spanned text, int start, int end) {
        ForegroundColorSpan[] spans = text.getSpans(start, end, ForegroundColorSpan.class);
        return spans.length > 0 ? spans[spans.length - 1].getForegroundColor() : Color.RED;
    }

    public static int getTextSize(Spanned text, int start, int end) {
        AbsoluteSizeSpan[] spans = text.getSpans(start, end, AbsoluteSizeSpan.class);
        // The same last-span rule as the colour; the size comes out in whatever unit the span
        // holds.
        return spans.length > 0 ? spans[spans.length - 1].getSize() : DEFAULT_TEXT_SIZE;
    }

    public static boolean isBold(Spanned text, int start, int end) {
        return hasStyle(text, start, end, Typeface.BOLD);
    }

    public static boolean isItalic(Spanned text, int start, int end) {
        return hasStyle(text, start, end, Typeface.ITALIC);
    }

    public static boolean isUnderline(Spanned text, int start, int end) {
        return text.getSpans(start, end, UnderlineSpan.class).length > 0;
    }

    public static Layout.Alignment getAlignment(Spanned text) {
        // Alignment is always read over the whole text, since it is set over the whole text.
        AlignmentSpan.Standard[] spans = text.getSpans(0, text.length(), AlignmentSpan.Standard.class);
        return spans.length > 0 ? spans[spans.length - 1].getAlignment() : Layout.Alignment.ALIGN_NORMAL;
    }

    public static Spannable setTextSize(Spannable text, int size) {
        Spannable result = copy(text);
        removeSpans(result, AbsoluteSizeSpan.class);
        // The true flag makes the size dp rather than pixels, the same unit as DEFAULT_TEXT_SIZE.
        result.setSpan(new AbsoluteSizeSpan(size, true), 0, result.length(),
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return result;
    }

    public static Spannable setTextColor(Spannable text, int color) {
        Spannable result = copy(text);
        applyColor(result, color);
        return result;
    }

    /** Replaces every colour span of text, in place, by one of color over the whole text. */
    public static void applyColor(Spannable text, int color) {
        // Clearing first keeps exactly one colour span, so the getter cannot pick up a stale
        // colour.
        removeSpans(text, ForegroundColorSpan.class);
        text.setSpan(new ForegroundColorSpan(color), 0, text.length(),
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
    }

    public static Spannable setBold(Spannable text, boolean bold) {
        return setStyle(text, Typeface.BOLD, bold);
    }

    public static Spannable setItalic(Spannable text, boolean italic) {
        return setStyle(text, Typeface.ITALIC, italic);
    }

    public static Spannable setUnderline(Spannable text, boolean underline) {
        Spannable result = copy(text);
        removeSpans(result, UnderlineSpan.class);
        if (underline) {
            result.setSpan(new UnderlineSpan(), 0, result.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        return result;
    }

    public static Spannable setAlignment(Spannable text, Layout.Alignment alignment) {
        Spannable result = copy(text);
        removeSpans(result, AlignmentSpan.Standard.class);
        result.setSpan(new AlignmentSpan.Standard(alignment), 0, result.length(),
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return result;
    }

    private static Spannable setStyle(Spannable text, int style, boolean on) {
        Spannable result = copy(text);
        // Bold and italic share StyleSpan, so a combined span has to be split rather than dropped.
        for (StyleSpan span : result.getSpans(0, result.length(), StyleSpan.class)) {
            if (span.getStyle() == style || span.getStyle() == Typeface.BOLD_ITALIC) {
                // Example: turning bold off on a bold-italic span gives rest = BOLD_ITALIC & ~BOLD
                // = ITALIC, so the italic stays on the same range. A plain matching span gets -1
                // and is only removed. A span of the other single style is never touched.
                int rest = span.getStyle() == Typeface.BOLD_ITALIC ? Typeface.BOLD_ITALIC & ~style : -1;
                int s = result.getSpanStart(span);
                int e = result.getSpanEnd(span);
                result.removeSpan(span);
                if (rest >= 0) {
                    result.setSpan(new StyleSpan(rest), s, e, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }
            }
        }
        // With off, nothing is added back, so only spans of the other style are left.
        if (on) {
            result.setSpan(new StyleSpan(style), 0, result.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        return result;
    }

    private static boolean hasStyle(Spanned text, int start, int end, int style) {
        for (StyleSpan span : text.getSpans(start, end, StyleSpan.class)) {
            // A bitwise test, so a bold-italic span counts as both bold and italic.
            if ((span.getStyle() & style) != 0) {
                return true;
            }
        }
        return false;
    }

    private static <T> void removeSpans(Spannable text, Class<T> type) {
        for (T span : text.getSpans(0, text.length(), type)) {
            text.removeSpan(span);
        }
    }

    private static Spannable copy(Spannable text) {
        // A null text becomes an empty builder, so the setters return an empty Spannable instead
        // of failing.
        return new SpannableStringBuilder(text == null ? "" : text);
    }
}
