/*
 * Single-choice row of text chips built from a list of strings. setItems replaces all children
 * with one TextView per string and marks the default index. A tap reports the chip and its index
 * to the listener but does not move the highlight, so the caller uses updateSelection for that.
 * Child positions equal item indexes because setItems adds nothing but these TextViews.
 */
package cn.fenvinor.hdscapp.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import java.util.List;

import app.options.DisplayUtils;

public class HardwareItemRadioGroup extends LinearLayout {

    private Context context;

    private OnItemSelectedListener listener;

    public HardwareItemRadioGroup(Context context) {
        this(context, null);
    }

    public HardwareItemRadioGroup(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HardwareItemRadioGroup(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * The view argument is the tapped chip, the same object as textView. Only textView and index
     * are passed on.
     */
    private void onItemClick(TextView textView, int index, View view) {
        if (listener != null) {
            listener.onItemSelected(textView, index);
        }
    }

    /**
     * A negative index paints every chip as unselected, and an index at or past the child count
     * matches no chip, so again none is highlighted. Padding is set again after each background
     * change because setting a background drawable can replace the view's padding with the
     * drawable's own.
     */
    public void updateSelection(int selectedIndex) {
        int count = this.getChildCount();
        for (int i = 0; i < count; ++i) {
            View child = this.getChildAt(i);
            if (!(child instanceof TextView)) {
                continue;
            }
            TextView childTextView = (TextView) child;
            if (selectedIndex < 0) {
                childTextView.setTextColor(Color.parseColor("#333333"));
                childTextView.setBackgroundResource(2131230882);
            } else {
                if (i == selectedIndex) {
                    childTextView.setTextColor(Color.parseColor("#FFFFFF"));
                    childTextView.setBackgroundResource(2131230881);
                } else {
                    childTextView.setTextColor(Color.parseColor("#333333"));
                    childTextView.setBackgroundResource(2131230882);
                }
            }
            childTextView.setPadding(DisplayUtils.dipToPx(context, 8), 0, DisplayUtils.dipToPx(context, 8), 0);
        }
    }

    /**
     * An empty list leaves the group with no children. If defaultSelectedIndex matches no
     * position, every chip starts unselected.
     */
    public void setItems(List<String> resolutions, int defaultSelectedIndex) {
        this.removeAllViews();
        for (int i = 0; i < resolutions.size(); ++i) {
            TextView textView = new TextView(context);
            textView.setText(resolutions.get(i));
            textView.setTextSize(12);
            textView.setLines(1);
            textView.setGravity(Gravity.CENTER);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            if (i == defaultSelectedIndex) {
                textView.setTextColor(Color.parseColor("#FFFFFF"));
                textView.setBackgroundResource(2131230881);
            } else {
                textView.setTextColor(Color.parseColor("#333333"));
                textView.setBackgroundResource(2131230882);
            }
            // The loop counter changes on each pass, so it is copied into a local that the lambda
            // can capture as effectively final.
            int index = i;
            textView.setOnClickListener(view -> onItemClick(textView, index, view));
            textView.setPadding(DisplayUtils.dipToPx(context, 8), 0, DisplayUtils.dipToPx(context, 8), 0);
            // Height is fixed at 24dp. The width given here is replaced by WRAP_CONTENT below, so
            // each chip is as wide as its text plus 8dp padding on each side.
            LayoutParams layoutParams = new LayoutParams(DisplayUtils.dipToPx(context, 50), DisplayUtils.dipToPx(context, 24));
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            layoutParams.width = LayoutParams.WRAP_CONTENT;
            // The first chip is inset 25dp from the row edge, and later chips are spaced 10dp
            // apart.
            if (i == 0) {
                layoutParams.leftMargin = DisplayUtils.dipToPx(context, 25);
            } else {
                layoutParams.leftMargin = DisplayUtils.dipToPx(context, 10);
            }
            addView(textView, layoutParams);
        }
    }

    public void setOnCheckedChanged(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnItemSelectedListener {
        void onItemSelected(TextView textView, int index);
    }

}
