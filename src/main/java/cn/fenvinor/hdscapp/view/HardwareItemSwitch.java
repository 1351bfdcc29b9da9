/*
 * Row that pairs a title with an HDSwitch on its right. The row registers itself as the switch's
 * listener and turns the switch's left and right callbacks into one onSwitchChanged call carrying
 * a boolean. It passes this row, not the inner switch, as the view. setLeftChecked changes only
 * the switch's look and fires no callback, so updates made in code do not echo back to the
 * listener.
 */
package cn.fenvinor.hdscapp.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.fenvinor.hdscapp.R;

import app.options.DisplayUtils;

public class HardwareItemSwitch extends LinearLayout implements HDSwitch.OnSwitchChangedListener {

    private Context context;

    private TextView titleText;
    private HDSwitch switchView;

    private String title = "";
    private HardwareItemSwitchListener listener;

    public HardwareItemSwitch(Context context) {
        this(context, null);
    }

    public HardwareItemSwitch(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HardwareItemSwitch(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        TypedArray array = context.getTheme().obtainStyledAttributes(attrs, R.styleable.HardwareItemStyle, 0, 0);
        try {
            title = array.getString(0);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            array.recycle();
        }
        // Order matters here. initSwitch inserts at index 1, which needs the title wrapper already
        // at index 0. Reversing the calls would make addView throw, because the index would exceed
        // the child count.
        initTitle();
        initSwitch();
    }

    private void initSwitch() {
        switchView = new HDSwitch(context);
        switchView.setOnSwitchChangedListener(HardwareItemSwitch.this);
        // At a fixed 90dp by 24dp, each of the switch's two equally weighted labels gets 45dp.
        LayoutParams layoutParams = new LayoutParams(DisplayUtils.dipToPx(context, 90), DisplayUtils.dipToPx(context, 24));
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        layoutParams.rightMargin = DisplayUtils.dipToPx(context, 15);
        addView(switchView, 1, layoutParams);
    }

    private void initTitle() {
        LinearLayout linearLayout = new LinearLayout(context);
        LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        params.weight = 1;
        params.leftMargin = DisplayUtils.dipToPx(context, 15);
        params.rightMargin = DisplayUtils.dipToPx(context, 15);
        addView(linearLayout, 0, params);
        titleText = new TextView(context);
        titleText.setText(title);
        titleText.setTextColor(Color.parseColor("#666666"));
        titleText.setTextSize(13);
        titleText.setLines(1);
        titleText.setGravity(Gravity.CENTER_VERTICAL);
        titleText.setEllipsize(TextUtils.TruncateAt.END);
        LayoutParams params2 = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        params2.gravity = Gravity.CENTER_VERTICAL;
        linearLayout.addView(titleText, 0, params2);
    }

    /**
     * The HDSwitch has already repainted itself before this runs, so the listener sees the new
     * visual state. isLeft is true here because the left label was tapped.
     */
    @Override
    public void onLeftSelected(View view) {
        if (listener != null) {
            listener.onSwitchChanged(HardwareItemSwitch.this, true);
        }
    }

    @Override
    public void onRightSelected(View view) {
        if (listener != null) {
            listener.onSwitchChanged(HardwareItemSwitch.this, false);
        }
    }

    /**
     * true highlights the left label and false the right one.
     */
    public void setLeftChecked(boolean isSelected) {
        switchView.updateState(isSelected);
    }

    public void setOnHardwareItemSwitchListener(HardwareItemSwitchListener listener) {
        this.listener = listener;
    }

    @Override
    public String toString() {
        return "HardwareItemSwitch{" +
                "mTitle='" + title + '\'' +
                '}';
    }

    public interface HardwareItemSwitchListener {

        void onSwitchChanged(View view, boolean isLeft);

    }

}
