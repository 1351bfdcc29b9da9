/*
 * A counter widget builds its own minus button, number field and plus button in code. Taps and
 * typed text both pass through one clamping step that stores the value, rewrites the field only
 * when needed, and tells the listener when the stored value changes. Values set from code are
 * clamped and shown but not reported.
 */
package cn.fenvinor.hdscapp.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

/**
 * A number field between a minus and a plus button. Typing or tapping keeps the value within the
 * minimum and maximum, and every change of value is reported.
 */
public class AddAndSubtractInputView extends LinearLayout {

    private final EditText input;
    private int minValue = 0;
    private int maxValue = Integer.MAX_VALUE;
    private int currentValue = 0;
    /**
     * True while showValue writes the field, so the text watcher ignores that write instead of
     * feeding it back into changeValue.
     */
    private boolean updating;
    private OnNumChangeListener listener;

    public AddAndSubtractInputView(Context context) {
        this(context, null);
    }

    public AddAndSubtractInputView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        TextView minus = makeButton("−");
        input = new EditText(context);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setGravity(Gravity.CENTER);
        input.setMinEms(3);
        TextView plus = makeButton("+");
        addView(minus);
        addView(input, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(plus);
        minus.setOnClickListener(v -> changeValue(currentValue - 1));
        plus.setOnClickListener(v -> changeValue(currentValue + 1));
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field is left as typed, and the stored value stays unchanged until
                // digits are entered.
                if (updating || s.length() == 0) {
                    return;
                }
                try {
                    changeValue(Integer.parseInt(s.toString()));
                } catch (NumberFormatException e) {
                    changeValue(maxValue);
                }
            }
        });
        showValue();
    }

    private TextView makeButton(String text) {
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setTextSize(20);
        button.setGravity(Gravity.CENTER);
        int padding = (int) (10 * getResources().getDisplayMetrics().density);
        button.setPadding(padding, 0, padding, 0);
        return button;
    }

    private void changeValue(int value) {
        int clamped = Math.max(minValue, Math.min(maxValue, value));
        boolean changed = clamped != currentValue;
        currentValue = clamped;
        // The field is rewritten only when the value was clamped or the text differs from its
        // plain form, so ordinary typing keeps the cursor. With a maximum of 10, typing "25" shows
        // "10", and typing "007" becomes "7".
        if (clamped != value || !String.valueOf(clamped).equals(input.getText().toString())) {
            showValue();
        }
        // The listener hears only real changes, so a tap that stays at a bound reports nothing.
        if (changed && listener != null) {
            listener.onNumChange(currentValue);
        }
    }

    private void showValue() {
        updating = true;
        input.setText(String.valueOf(currentValue));
        input.setSelection(input.getText().length());
        updating = false;
    }

    /**
     * Sets the value quietly: it is clamped and shown, but the listener is not called.
     */
    public void setCurrentValue(int value) {
        currentValue = Math.max(minValue, Math.min(maxValue, value));
        showValue();
    }

    /**
     * If the minimum exceeds the maximum, clamping settles on the minimum.
     */
    public void setMinimumValue(int minValue) {
        this.minValue = minValue;
        if (currentValue < minValue) {
            setCurrentValue(minValue);
        }
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        if (currentValue > maxValue) {
            setCurrentValue(maxValue);
        }
    }

    public void setOnNumChangeListener(OnNumChangeListener listener) {
        this.listener = listener;
    }

    public interface OnNumChangeListener {
        void onNumChange(int value);
    }
}
