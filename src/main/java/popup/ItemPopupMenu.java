/*
 * Builds its single item view once in the constructor; the text and listener are set before show
 * measures the view and places the window.
 */
package popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A one-item menu shown above a list cell after a long press, such as "delete". Choosing the item
 * dismisses the menu after telling the listener.
 */
public class ItemPopupMenu extends PopupWindow {

    public interface OnItemClickListener {
        void onItemClick(int index);
    }

    private final TextView itemView;
    private OnItemClickListener listener;

    public ItemPopupMenu(Context context) {
        super(context);
        itemView = new TextView(context);
        // 12dp of padding beside the text and 6dp above and below: at density 2 that is 24 and 12
        // pixels.
        int pad = (int) (context.getResources().getDisplayMetrics().density * 12);
        itemView.setPadding(pad, pad / 2, pad, pad / 2);
        itemView.setTextColor(Color.WHITE);
        itemView.setBackgroundColor(Color.parseColor("#CC333333"));
        itemView.setOnClickListener(v -> {
            if (listener != null) {
                // Always index 0, as there is one item; the menu closes even with no listener set.
                listener.onItemClick(0);
            }
            dismiss();
        });
        setContentView(itemView);
        setWidth(android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        setFocusable(true);
    }

    public void setItemText(String text) {
        itemView.setText(text);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /** Shows the menu centred above anchor. */
    public void show(View anchor) {
        // Measured here because the window has not been laid out yet, so the view's size is
        // otherwise unknown.
        itemView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        // Centred on the anchor: an anchor at 100, 200 wide, with an 80-wide menu gives x = 160; y
        // puts the menu's bottom on the anchor's top.
        int x = location[0] + (anchor.getWidth() - itemView.getMeasuredWidth()) / 2;
        int y = location[1] - itemView.getMeasuredHeight();
        showAtLocation(anchor, Gravity.TOP | Gravity.START, x, y);
    }
}
