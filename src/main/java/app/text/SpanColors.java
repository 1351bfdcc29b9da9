package app.text;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

public class SpanColors {
    /**
     * Reuses the given array only when its length matches the text, otherwise allocates a new one.
     * Every slot is first reset to defColor, then each span's color overwrites the indices in its
     * range, so a span visited later wins where spans overlap.
     */
    public static int[] fillColors(CharSequence text, int defColor, int[] colors) {
        if(colors == null || colors.length != text.length()) {
            colors = new int[text.length()];
        }
        for (int j = 0; j < colors.length; j++) {
            colors[j] = defColor;// default color
        }
        if(text instanceof Spanned) {
            Spanned spanned = (Spanned) text;
            ForegroundColorSpan[] spans =
                    spanned.getSpans(0, text.length(), ForegroundColorSpan.class);
            if(spans != null && spans.length > 0) {
                for (ForegroundColorSpan span : spans) {
                    if(span.getSpanTypeId() <= 0) {
                        continue;
                    }
                    int start = spanned.getSpanStart(span);
                    int end = spanned.getSpanEnd(span);
                    int spanColor = span.getForegroundColor();
                    for(int idx=start; idx<end; idx++) {
                        // Skips span positions that fall outside the array.
                        if(idx >= 0 && idx < colors.length) {
                            colors[idx] = spanColor;
                        }
                    }
                }
            }
        }
        return colors;
    }

    public static void applyColors(CharSequence text, int defColor, int[] colors) {
        // Throws ClassCastException unless the text is a SpannableStringBuilder.
        SpannableStringBuilder builder = (SpannableStringBuilder) text;
        if(colors != null && colors.length == text.length()) {
            // Starting at color 0 means the first differing character closes a run. Example:
            // colors {R,R,B} sets an empty span 0..0 in color 0, then red on 0..2, and the tail
            // span after the loop puts blue on 2..3.
            int color = 0;
            int start = 0;
            for (int j=0; j < colors.length; j++) {
                if(colors[j] != color) {
                    // apply last color from 'start' to 'j'
                    builder.setSpan(new ForegroundColorSpan(color), start, j,
                            Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    // prepare for the next span
                    start = j;
                    color = colors[j];
                }
            }
            // Flushes the last run, which the loop never closes.
            if(start < colors.length) {
                builder.setSpan(new ForegroundColorSpan(color), start, colors.length,
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        } else {
            // Without an array of matching length, the whole text gets defColor.
            builder.setSpan(new ForegroundColorSpan(defColor), 0, builder.length(),
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
    }
}
