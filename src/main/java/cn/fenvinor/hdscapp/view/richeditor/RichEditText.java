/*
 * Edits styled text and receives every tool bar callback. Per-character styles (bold, italic,
 * underline, size, colour) become spans over the range from rangeStart/rangeEnd, which is the
 * selection or, when the selection is collapsed, the whole text. Horizontal alignment is one span
 * over all the text. Font, vertical alignment, auto size and background live in fields and are
 * applied to the view itself. initContent loads the text and these settings, and getContent with
 * the getters reads them back.
 */
package cn.fenvinor.hdscapp.view.richeditor;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.AlignmentSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatEditText;

import app.card.FontManager;

/**
 * An editor for the styled text of a full-color text area. Styles from the tool bar apply to the
 * selection, or to the whole text when nothing is selected, as the span types the Text node
 * stores. The font, vertical alignment, automatic size and area background belong to the whole
 * text.
 */
public class RichEditText extends AppCompatEditText implements RichEditToolBar.OnToolListener {

    /**
     * Null leaves the view's typeface unchanged, because applyFont returns early.
     */
    private String fontName;
    /**
     * Set only through onVerticalAlign, which maps "top" and "bottom" and treats any other value
     * as centred.
     */
    private String verticalAlignment = "middle";
    private boolean autoSize;
    /**
     * A value of 0 is stored but not painted by initContent; onBackgroundColor paints whatever it
     * gets.
     */
    private int areaBgColor;

    public RichEditText(Context context) {
        super(context);
    }

    public RichEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RichEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Replaces any listener the tool bar already had, so one tool bar drives one editor.
     */
    public void setRichEditToolBar(RichEditToolBar toolBar) {
        toolBar.setOnToolListener(this);
    }

    /**
     * Fields are set before onVerticalAlign and applyFont run, because both read them; the caret
     * then goes to the end.
     */
    public void initContent(CharSequence content, String verticalAlign, String fontName,
            boolean autoSize, int areaBgColor) {
        // Wrapping the content in a new builder copies its text and spans, so later edits leave
        // the caller's sequence unchanged.
        setText(content == null ? "" : new SpannableStringBuilder(content));
        this.fontName = fontName;
        this.autoSize = autoSize;
        this.areaBgColor = areaBgColor;
        if (areaBgColor != 0) {
            setBackgroundColor(areaBgColor);
        }
        onVerticalAlign(verticalAlign == null ? "middle" : verticalAlign);
        applyFont();
        Editable text = getText();
        if (text != null) {
            setSelection(text.length());
        }
    }

    /**
     * Returns a snapshot: further typing does not change the returned sequence.
     */
    public CharSequence getContent() {
        Editable text = getText();
        return text == null ? "" : new SpannableStringBuilder(text);
    }

    public String getFontName() {
        return fontName;
    }

    public String getVerticalAlignment() {
        return verticalAlignment;
    }

    public boolean isAutoSize() {
        return autoSize;
    }

    public int getAreaBgColor() {
        return areaBgColor;
    }

    /**
     * A collapsed selection (s == e, including no selection) gives 0; a backwards selection of 7
     * to 3 gives 3.
     */
    private int rangeStart() {
        int s = getSelectionStart();
        int e = getSelectionEnd();
        return s == e ? 0 : Math.min(s, e);
    }

    /**
     * With a collapsed caret in a 10-character text the range is 0 to 10, so tools then style
     * everything.
     */
    private int rangeEnd() {
        int s = getSelectionStart();
        int e = getSelectionEnd();
        Editable text = getText();
        return s == e ? (text == null ? 0 : text.length()) : Math.max(s, e);
    }

    /** Removes the spans of type over the range (cutting those that overlap it) and sets span. */
    private <T> void replaceSpan(Class<T> type, Object span) {
        // Each old span of the type that overlaps the range is cut. Its parts outside the range
        // are set again as copies, and then the new span covers the range. Example: an old span
        // over 2..8 with a range of 4..6 leaves copies at 2..4 and 6..8 plus the new span at 4..6.
        // A null span only removes.
        Editable text = getText();
        if (text == null) {
            return;
        }
        int start = rangeStart();
        int end = rangeEnd();
        for (T old : text.getSpans(start, end, type)) {
            int s = text.getSpanStart(old);
            int e = text.getSpanEnd(old);
            text.removeSpan(old);
            if (s < start) {
                // A copy is needed because setting the same span object again would only move it.
                text.setSpan(copyOf(old), s, start, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            if (e > end) {
                text.setSpan(copyOf(old), end, e, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        }
        if (span != null && end > start) {
            text.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
    }

    /**
     * Builds an independent copy with the same value. Any type other than size, colour or style
     * becomes an underline, which matches the four types replaceSpan is called with.
     */
    private static Object copyOf(Object span) {
        if (span instanceof AbsoluteSizeSpan) {
            AbsoluteSizeSpan s = (AbsoluteSizeSpan) span;
            return new AbsoluteSizeSpan(s.getSize(), s.getDip());
        }
        if (span instanceof ForegroundColorSpan) {
            return new ForegroundColorSpan(((ForegroundColorSpan) span).getForegroundColor());
        }
        if (span instanceof StyleSpan) {
            return new StyleSpan(((StyleSpan) span).getStyle());
        }
        return new UnderlineSpan();
    }

    /**
     * True if any style span of that style overlaps the range, even partly, so a half-bold
     * selection counts as bold.
     */
    private boolean rangeHas(int style) {
        Editable text = getText();
        if (text == null) {
            return false;
        }
        for (StyleSpan span : text.getSpans(rangeStart(), rangeEnd(), StyleSpan.class)) {
            if (span.getStyle() == style) {
                return true;
            }
        }
        return false;
    }

    /**
     * Works like replaceSpan but only on spans of this style, so bold and italic can sit on the
     * same text. Example: with bold over 0..5 and a selection of 3..8, rangeHas is true, the bold
     * is trimmed to 0..3 and nothing is added.
     */
    private void toggleStyle(int style) {
        Editable text = getText();
        if (text == null) {
            return;
        }
        boolean on = rangeHas(style);
        int start = rangeStart();
        int end = rangeEnd();
        for (StyleSpan span : text.getSpans(start, end, StyleSpan.class)) {
            if (span.getStyle() == style) {
                int s = text.getSpanStart(span);
                int e = text.getSpanEnd(span);
                text.removeSpan(span);
                if (s < start) text.setSpan(new StyleSpan(style), s, start, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                if (e > end) text.setSpan(new StyleSpan(style), end, e, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        }
        // An empty range, which happens only with empty text, gets no span.
        if (!on && end > start) {
            text.setSpan(new StyleSpan(style), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
    }

    @Override
    public void onBold() {
        toggleStyle(Typeface.BOLD);
    }

    @Override
    public void onItalic() {
        toggleStyle(Typeface.ITALIC);
    }

    @Override
    public void onUnderline() {
        Editable text = getText();
        // Any underline touching the range switches underline off for the whole range; otherwise
        // it is set.
        boolean on = text != null && text.getSpans(rangeStart(), rangeEnd(), UnderlineSpan.class).length > 0;
        replaceSpan(UnderlineSpan.class, on ? null : new UnderlineSpan());
    }

    @Override
    public void onFontSize(String size, boolean auto) {
        // Choosing a numeric size also clears the auto flag.
        autoSize = auto;
        if (auto) {
            Editable text = getText();
            if (text != null) {
                // Auto removes size spans over the whole text, whatever the selection.
                for (AbsoluteSizeSpan span : text.getSpans(0, text.length(), AbsoluteSizeSpan.class)) {
                    text.removeSpan(span);
                }
            }
            return;
        }
        // The size is read as whole dp; a non-numeric entry throws NumberFormatException.
        replaceSpan(AbsoluteSizeSpan.class, new AbsoluteSizeSpan(Integer.parseInt(size), true));
    }

    @Override
    public void onFontColor(int color) {
        replaceSpan(ForegroundColorSpan.class, new ForegroundColorSpan(color));
    }

    @Override
    public void onFontName(String fontName) {
        this.fontName = fontName;
        applyFont();
    }

    @Override
    public void onAlignment(Layout.Alignment alignment) {
        Spannable text = getText();
        if (text == null) {
            return;
        }
        // Alignment always covers the whole text. Earlier alignment spans are removed first so
        // only one is in force, and the inclusive flags let text typed at either end share it.
        for (AlignmentSpan.Standard span : text.getSpans(0, text.length(), AlignmentSpan.Standard.class)) {
            text.removeSpan(span);
        }
        text.setSpan(new AlignmentSpan.Standard(alignment), 0, text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
    }

    @Override
    public void onVerticalAlign(String align) {
        verticalAlignment = align;
        // Example: "bottom" gives BOTTOM | START; horizontal placement is left to the alignment
        // span.
        int vertical = "top".equals(align) ? Gravity.TOP : "bottom".equals(align) ? Gravity.BOTTOM : Gravity.CENTER_VERTICAL;
        setGravity(vertical | Gravity.START);
    }

    @Override
    public void onBackgroundColor(int color) {
        areaBgColor = color;
        setBackgroundColor(color);
    }

    private void applyFont() {
        if (fontName == null) {
            return;
        }
        // If the font manager returns no typeface for the name, the current typeface stays.
        Typeface typeface = FontManager.getInstance(getContext()).getTypeface(fontName);
        if (typeface != null) {
            setTypeface(typeface);
        }
    }
}
