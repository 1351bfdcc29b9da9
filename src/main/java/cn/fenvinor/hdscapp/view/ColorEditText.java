package cn.fenvinor.hdscapp.view;

import android.content.Context;
import android.text.Editable;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * EditText whose characters can carry their own colours: the whole text or a range is coloured
 * with foreground-colour spans, which replace any colour the range had.
 */
public class ColorEditText extends AppCompatEditText {

    public ColorEditText(Context context) {
        super(context);
    }

    public ColorEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** True when a non-empty range of the text is selected. */
    public boolean isTextSelected() {
        return getSelectionStart() >= 0 && getSelectionEnd() > getSelectionStart();
    }

    public void setTextColorForAll(int color) {
        Editable text = getText();
        if (text == null) {
            return;
        }
        removeColorSpans(text, 0, text.length());
        setTextColor(color);
    }

    public void setTextColorForRange(int color, int start, int end) {
        Editable text = getText();
        if (text == null) {
            return;
        }
        start = Math.max(0, Math.min(start, text.length()));
        end = Math.max(start, Math.min(end, text.length()));
        if (start == end) {
            return;
        }
        removeColorSpans(text, start, end);
        text.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
    }

    /** Cuts colour spans out of [start, end), keeping their parts outside it. */
    private void removeColorSpans(Editable text, int start, int end) {
        for (ForegroundColorSpan span : text.getSpans(start, end, ForegroundColorSpan.class)) {
            int spanStart = text.getSpanStart(span);
            int spanEnd = text.getSpanEnd(span);
            text.removeSpan(span);
            if (spanStart < start) {
                text.setSpan(new ForegroundColorSpan(span.getForegroundColor()), spanStart, start, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            if (spanEnd > end) {
                text.setSpan(new ForegroundColorSpan(span.getForegroundColor()), end, spanEnd, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        }
    }
}
