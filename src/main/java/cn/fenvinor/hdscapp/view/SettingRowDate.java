/*
 * A row view builds two text views in code and takes the label from the layout's android:text. It
 * recolours both whenever the enabled state changes. The value is set from outside, through
 * setMinorTitle or the exposed view.
 */
package cn.fenvinor.hdscapp.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

/**
 * A settings row with a label on the left (the major title, from android:text) and a value on the
 * right (the minor title), such as a time of day. A disabled row greys both out.
 */
public class SettingRowDate extends LinearLayout {

    private final TextView majorTitle;
    private final TextView minorTitle;

    public SettingRowDate(Context context) {
        this(context, null);
    }

    public SettingRowDate(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setClickable(true);
        // Adds 16 dp of padding on every side, converted to pixels.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);

        majorTitle = new TextView(context);
        majorTitle.setTextSize(15);
        LayoutParams majorParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
        // The label takes all the width left over, which pushes the value to the right edge.
        majorParams.weight = 1;
        addView(majorTitle, majorParams);

        minorTitle = new TextView(context);
        minorTitle.setTextSize(15);
        minorTitle.setGravity(Gravity.END);
        addView(minorTitle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        if (attrs != null) {
            // Reads only android:text; an absent attribute gives null, which leaves the label
            // empty. The TypedArray must be recycled after use.
            TypedArray array = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
            majorTitle.setText(array.getText(0));
            array.recycle();
        }
        // Runs once here so the first colours match the enabled state the row starts with.
        applyColors();
    }

    /**
     * Exposes the value view itself, so callers can change more than its text; setEnabled will
     * still override its colour.
     */
    public TextView getMinorTitle() {
        return minorTitle;
    }

    public void setMinorTitle(CharSequence text) {
        minorTitle.setText(text);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        applyColors();
    }

    private void applyColors() {
        majorTitle.setTextColor(isEnabled() ? Color.parseColor("#333333") : Color.parseColor("#AAAAAA"));
        minorTitle.setTextColor(isEnabled() ? Color.parseColor("#2F80ED") : Color.parseColor("#AAAAAA"));
    }
}
