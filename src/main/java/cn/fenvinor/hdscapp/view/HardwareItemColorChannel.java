/*
 * Row for a hardware option with a state icon, a title read from the HardwareItemStyle attribute
 * and a variable number of small channel icons. The constructor only reads the title and installs
 * a whole-row click handler. No children exist until generateColorChannelByColorMode builds them,
 * so it must run before setSelectedState or setSelectedColorChannel have anything to paint. A tap
 * on the row goes to onHardwareItemColorChannelClick and a tap on an icon goes to onChannelClick
 * with that icon's index. Neither handler changes the visuals; the setter methods do that.
 */
package cn.fenvinor.hdscapp.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.fenvinor.hdscapp.R;

import app.options.DisplayUtils;

public class HardwareItemColorChannel extends LinearLayout {

    private Context context;

    private String title = "";

    private ImageView stateIcon;
    private TextView titleText;
    private ImageView channelIcon1;
    private ImageView channelIcon2;
    private ImageView channelIcon3;
    /**
     * The icon fields stay null until the matching initChannelIcon method runs, which is why the
     * selection code checks each one for null.
     */
    private ImageView channelIcon0;

    private OnColorChannelListener listener;

    public HardwareItemColorChannel(Context context) {
        this(context, null);
    }

    public HardwareItemColorChannel(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HardwareItemColorChannel(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Index 0 of the returned array is the first attribute of the HardwareItemStyle styleable.
        // getString yields null when the layout does not set it.
        TypedArray array = context.getTheme().obtainStyledAttributes(attrs, R.styleable.HardwareItemStyle, 0, 0);
        try {
            title = array.getString(0);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The TypedArray must be recycled whether or not reading succeeds, hence the finally
            // block.
            array.recycle();
        }
        // A tap on a channel icon is handled by that icon's own click listener rather than by this
        // row-level one.
        setOnClickListener(this::onSelfClick);
    }

    private void initStateIcon() {
        stateIcon = new ImageView(context);
        stateIcon.setImageResource(2131230909);
        stateIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        // The 16dp square is converted to pixels, so the icon keeps the same physical size across
        // screen densities.
        LayoutParams layoutParams = new LayoutParams(DisplayUtils.dipToPx(context, 16), DisplayUtils.dipToPx(context, 16));
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        layoutParams.leftMargin = DisplayUtils.dipToPx(context, 25);
        addView(stateIcon, layoutParams);
    }

    private void initTitle() {
        // The title sits inside a wrapper with zero width and weight 1. It takes all the space
        // left between the state icon and the channel icons, and long titles are cut with an
        // ellipsis instead of pushing the icons off the row.
        LinearLayout linearLayout = new LinearLayout(context);
        LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        params.weight = 1;
        params.leftMargin = DisplayUtils.dipToPx(context, 15);
        params.rightMargin = DisplayUtils.dipToPx(context, 15);
        addView(linearLayout, params);
        titleText = new TextView(context);
        titleText.setText(title);
        titleText.setTextColor(Color.parseColor("#333333"));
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

    private void initChannelIcon1() {
        channelIcon1 = new ImageView(context);
        channelIcon1.setImageResource(2131230845);
        channelIcon1.setBackgroundResource(2131230843);
        int padding = DisplayUtils.dipToPx(context, 4);
        channelIcon1.setPadding(padding, padding, padding, padding);
        // Each channel icon is 24dp square with 4dp padding on every side, which leaves 16dp for
        // the image.
        LayoutParams layoutParams = new LayoutParams(DisplayUtils.dipToPx(context, 24), DisplayUtils.dipToPx(context, 24));
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        layoutParams.rightMargin = DisplayUtils.dipToPx(context, 10);
        addView(channelIcon1, layoutParams);
        channelIcon1.setOnClickListener(this::onChannelIcon1Click);
    }

    private void initChannelIcon2() {
        channelIcon2 = new ImageView(context);
        channelIcon2.setImageResource(2131230840);
        channelIcon2.setBackgroundResource(2131230843);
        int padding = DisplayUtils.dipToPx(context, 4);
        channelIcon2.setPadding(padding, padding, padding, padding);
        LayoutParams layoutParams = new LayoutParams(DisplayUtils.dipToPx(context, 24), DisplayUtils.dipToPx(context, 24));
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        layoutParams.rightMargin = DisplayUtils.dipToPx(context, 10);
        addView(channelIcon2, layoutParams);
        channelIcon2.setOnClickListener(this::onChannelIcon2Click);
    }

    private void initChannelIcon3() {
        channelIcon3 = new ImageView(context);
        channelIcon3.setImageResource(2131230839);
        channelIcon3.setBackgroundResource(2131230843);
        int padding = DisplayUtils.dipToPx(context, 4);
        channelIcon3.setPadding(padding, padding, padding, padding);
        LayoutParams layoutParams = new LayoutParams(DisplayUtils.dipToPx(context, 24), DisplayUtils.dipToPx(context, 24));
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        layoutParams.rightMargin = DisplayUtils.dipToPx(context, 10);
        addView(channelIcon3, layoutParams);
        channelIcon3.setOnClickListener(this::onChannelIcon3Click);
    }

    private void initChannelIcon0() {
        channelIcon0 = new ImageView(context);
        channelIcon0.setImageResource(2131230838);
        channelIcon0.setBackgroundResource(2131230843);
        int padding = DisplayUtils.dipToPx(context, 4);
        channelIcon0.setPadding(padding, padding, padding, padding);
        LayoutParams layoutParams = new LayoutParams(DisplayUtils.dipToPx(context, 24), DisplayUtils.dipToPx(context, 24));
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        // This icon has a larger right margin than the others because it is the last one added in
        // mode 2 and so ends the row.
        layoutParams.rightMargin = DisplayUtils.dipToPx(context, 20);
        addView(channelIcon0, layoutParams);
        channelIcon0.setOnClickListener(this::onChannelIcon0Click);
    }

    /**
     * Each icon handler reports a fixed index that matches its field name (icon 0 reports 0, icon
     * 3 reports 3), the same indexes setSelectedColorChannel expects.
     */
    private void onChannelIcon0Click(View view) {
        if (listener != null) {
            listener.onChannelClick(HardwareItemColorChannel.this, 0);
        }
    }

    private void onChannelIcon3Click(View view) {
        if (listener != null) {
            listener.onChannelClick(HardwareItemColorChannel.this, 3);
        }
    }

    private void onChannelIcon2Click(View view) {
        if (listener != null) {
            listener.onChannelClick(HardwareItemColorChannel.this, 2);
        }
    }

    private void onChannelIcon1Click(View view) {
        if (listener != null) {
            listener.onChannelClick(HardwareItemColorChannel.this, 1);
        }
    }

    private void onSelfClick(View view) {
        if (listener != null) {
            listener.onHardwareItemColorChannelClick(HardwareItemColorChannel.this);
        }
    }

    /**
     * Rebuilds the whole row on each call. removeAllViews drops every child, then the state icon,
     * title and channel icons are recreated from left to right. Any colorMode other than 1 or 2
     * leaves only the state icon and the title. The new icons start unselected with plain
     * backgrounds, so callers must reapply both selections after a rebuild.
     */
    public void generateColorChannelByColorMode(int colorMode) {
        Log.d("ColorChannel", "generateColorChannelByColorMode: " + colorMode);
        removeAllViews();
        initStateIcon();
        initTitle();
        // Mode 1 shows two channel icons, mode 2 shows all four
        if (colorMode == 1) {
            initChannelIcon1();
            initChannelIcon2();
        } else if (colorMode == 2) {
            initChannelIcon1();
            initChannelIcon2();
            initChannelIcon3();
            initChannelIcon0();
        }
    }

    public void setOnHardwareItemColorChannelListener(OnColorChannelListener listener) {
        this.listener = listener;
    }

    /**
     * Resets every existing icon to the normal background, then gives the selected background to
     * at most one of them. For example, index 2 marks only channelIcon2, while an index outside 0
     * to 3, such as -1, leaves all icons unselected.
     */
    public void setSelectedColorChannel(int index) {
        if (channelIcon1 != null) {
            channelIcon1.setBackgroundResource(2131230843);
        }
        if (channelIcon2 != null) {
            channelIcon2.setBackgroundResource(2131230843);
        }
        if (channelIcon3 != null) {
            channelIcon3.setBackgroundResource(2131230843);
        }
        if (channelIcon0 != null) {
            channelIcon0.setBackgroundResource(2131230843);
        }
        if (index == 0) {
            if (channelIcon0 != null) {
                channelIcon0.setBackgroundResource(2131230846);
            }
        } else if (index == 1) {
            if (channelIcon1 != null) {
                channelIcon1.setBackgroundResource(2131230846);
            }
        } else if (index == 2) {
            if (channelIcon2 != null) {
                channelIcon2.setBackgroundResource(2131230846);
            }
        } else if (index == 3) {
            if (channelIcon3 != null) {
                channelIcon3.setBackgroundResource(2131230846);
            }
        }
    }

    /**
     * Requires generateColorChannelByColorMode to have run, because stateIcon is created only
     * there.
     */
    public void setSelectedState(boolean isSelected) {
        stateIcon.setImageResource(isSelected ? 2131230908 : 2131230909);
    }

    /**
     * Both callbacks receive this row as the view, so one listener can serve several rows and tell
     * them apart.
     */
    public interface OnColorChannelListener {

        void onHardwareItemColorChannelClick(View view);

        void onChannelClick(View view, int index);

    }

}
