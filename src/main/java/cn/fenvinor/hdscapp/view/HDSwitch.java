/*
 * Two-part toggle made of two equally weighted text labels in a horizontal row. A tap on either
 * label first repaints both labels through updateState and then reports the chosen side to the one
 * registered listener, passing this switch as the view. The constructor paints the right side as
 * selected. Callers can also use updateState to set the look without any callback.
 */
package cn.fenvinor.hdscapp.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

public class HDSwitch extends LinearLayout {

    private Context context;

    private TextView leftText;
    private TextView rightText;

    private OnSwitchChangedListener listener;

    public HDSwitch(Context context) {
        this(context, null);
    }

    public HDSwitch(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both labels must exist before updateState(false) runs, because updateState dereferences
     * them. The call leaves the right label highlighted at start.
     */
    public HDSwitch(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        setOrientation(HORIZONTAL);
        initLeftText();
        initRightText();
        updateState(false);
    }

    private void initLeftText() {
        leftText = new TextView(context);
        leftText.setText(context.getString(2131689825));
        leftText.setTextSize(13);
        leftText.setGravity(Gravity.CENTER);
        leftText.setOnClickListener(this::onLeftClick);
        // Zero width with weight 1 on both labels splits the row width evenly between them.
        LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        params.weight = 1;
        addView(leftText, 0, params);
    }

    private void initRightText() {
        rightText = new TextView(context);
        rightText.setText(context.getString(2131689991));
        rightText.setTextSize(13);
        rightText.setGravity(Gravity.CENTER);
        rightText.setOnClickListener(this::onRightClick);
        LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        params.weight = 1;
        addView(rightText, 1, params);
    }

    /**
     * There is no check against the current state, so this fires even when the left side is
     * already selected.
     */
    private void onLeftClick(View view) {
        updateState(true);
        if (listener != null) {
            listener.onLeftSelected(HDSwitch.this);
        }
    }

    private void onRightClick(View view) {
        updateState(false);
        if (listener != null) {
            listener.onRightSelected(HDSwitch.this);
        }
    }

    /**
     * true paints the left label as the selected one and the right as unselected, and false does
     * the reverse. Only text colors and backgrounds change, and no listener is called.
     */
    public void updateState(boolean state) {
        if (state) {
            leftText.setTextColor(Color.parseColor("#FFFFFF"));
            leftText.setBackgroundResource(2131231022);
            rightText.setTextColor(Color.parseColor("#666666"));
            rightText.setBackgroundResource(2131230870);
        } else {
            leftText.setTextColor(Color.parseColor("#666666"));
            leftText.setBackgroundResource(2131230868);
            rightText.setTextColor(Color.parseColor("#FFFFFF"));
            rightText.setBackgroundResource(2131230869);
        }
    }

    public void setOnSwitchChangedListener(OnSwitchChangedListener listener) {
        this.listener = listener;
    }

    public interface OnSwitchChangedListener {

        public abstract void onLeftSelected(View view);

        public abstract void onRightSelected(View view);

    }

}
