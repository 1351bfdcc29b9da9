/*
 * Selectable row with a title read from the HardwareItemStyle attribute and a state icon on its
 * right. A tap anywhere on the row reports this row to the listener. The row never changes its own
 * icon, so the listener or caller sets it through setSelectedState.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.fenvinor.hdscapp.R;

import app.options.DisplayUtils;

public class HardwareItemSelect extends LinearLayout {

    private Context context;

    private String title = "";

    private TextView titleText;
    private ImageView stateIcon;

    private HardwareItemSelectListener listener;

    public HardwareItemSelect(Context context) {
        this(context, null);
    }

    public HardwareItemSelect(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HardwareItemSelect(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Attribute 0 of HardwareItemStyle is read as the title, and getString returns null when
        // the layout leaves it unset. The array is recycled in finally so it is released even if
        // reading throws.
        TypedArray array = context.getTheme().obtainStyledAttributes(attrs, R.styleable.HardwareItemStyle, 0, 0);
        try {
            title = array.getString(0);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            array.recycle();
        }
        // The title wrapper is inserted at index 0, so it sits on the left and the icon is
        // appended to its right.
        initTitle();
        initStateIcon();
        setOnClickListener(this::onSelfClick);
    }

    /**
     * The icon starts with the same unselected image that setSelectedState(false) uses.
     */
    private void initStateIcon() {
        stateIcon = new ImageView(context);
        stateIcon.setImageResource(2131230909);
        stateIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        LayoutParams layoutParams = new LayoutParams(DisplayUtils.dipToPx(context, 16), DisplayUtils.dipToPx(context, 16));
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        layoutParams.rightMargin = DisplayUtils.dipToPx(context, 15);
        addView(stateIcon, layoutParams);
    }

    private void initTitle() {
        LinearLayout linearLayout = new LinearLayout(context);
        // Zero width with weight 1 gives the title all the width left over by the 16dp icon and
        // the margins, and long titles are cut with an ellipsis at the end.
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

    private void onSelfClick(View view) {
        if (listener != null) {
            listener.onItemSelected(HardwareItemSelect.this);
        }
    }

    public void setOnHardwareItemSelectListener(HardwareItemSelectListener listener) {
        this.listener = listener;
    }

    /**
     * true shows the selected image and false the unselected one. No listener is notified.
     */
    public void setSelectedState(boolean isSelected) {
        stateIcon.setImageResource(isSelected ? 2131230908 : 2131230909);
    }

    /**
     * Includes the title so log output can tell rows apart.
     */
    @Override
    public String toString() {
        return "HardwareItemSelect{" +
                "mTitle='" + title + '\'' +
                '}';
    }

    public interface HardwareItemSelectListener {

        void onItemSelected(HardwareItemSelect view);

    }

}
