package cn.fenvinor.hdscapp.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

/**
 * A row of buttons at the bottom of a page or dialog. A tap on a child reports its index: the
 * callers treat 0 as cancel and any other index as confirm. A group laid out with no children gets
 * a cancel and an OK button.
 */
public class ButtonGroup extends LinearLayout {

    private OnItemChangedListener listener;

    public ButtonGroup(Context context) {
        this(context, null);
    }

    public ButtonGroup(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() == 0) {
            addButton(getContext().getString(android.R.string.cancel), Color.parseColor("#666666"));
            addButton(getContext().getString(android.R.string.ok), Color.parseColor("#2F80ED"));
        }
        bindChildren();
    }

    private void addButton(String text, int color) {
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setTextColor(color);
        button.setTextSize(16);
        button.setGravity(Gravity.CENTER);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        button.setPadding(0, padding, 0, padding);
        LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
        params.weight = 1;
        addView(button, params);
    }

    private void bindChildren() {
        for (int i = 0; i < getChildCount(); i++) {
            final int index = i;
            View child = getChildAt(i);
            child.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onItemChanged(index);
                }
            });
        }
    }

    public void setOnItemChangedListener(OnItemChangedListener listener) {
        this.listener = listener;
        if (getChildCount() == 0) {
            onFinishInflate();
        }
    }

    public interface OnItemChangedListener {
        void onItemChanged(int index);
    }
}
