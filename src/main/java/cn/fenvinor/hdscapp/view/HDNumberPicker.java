/*
 * Horizontal single-choice picker built on a RecyclerView with a LinearSnapHelper, showing text or
 * image items. The adapter pads the item list with blank cells so the first and last real items
 * can scroll to the middle, and every adapter position is shifted by the leading blank count to
 * get an item index. A tinted mask view one cell wide sits over the centre to mark the selection.
 * While scrolling, the text of the centre cell is recoloured. When scrolling stops, or when a cell
 * is clicked, the centred or clicked item's index is stored and reported to the listener. A global
 * layout listener, added on attach and removed on detach, keeps the mask width equal to one cell.
 */
package cn.fenvinor.hdscapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.view.recycleview.SnapLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class HDNumberPicker extends FrameLayout implements ViewTreeObserver.OnGlobalLayoutListener {
    private RecyclerView recyclerView;
    private PickerAdapter adapter;
    private View maskView;
    /**
     * Number of cells that share the picker's width; each cell and the mask are getWidth() /
     * displayCount wide. An odd value gives the same number of blank cells on each side.
     */
    private int displayCount = 7;
    private List<PickerItem> items = new ArrayList<>();
    private OnItemSelectedListener listener;
    /**
     * Held as an item index into items, not as an adapter position.
     */
    private int selectedIndex;

    public HDNumberPicker(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    public HDNumberPicker(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initViews(context);

    }

    private void initViews(Context context) {

        recyclerView = new RecyclerView(context);

        FrameLayout.LayoutParams rvLayoutParams =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        addView(recyclerView, rvLayoutParams);

        maskView = new View(context);
        maskView.setBackgroundColor(0x1A3399FF);

        FrameLayout.LayoutParams maskViewLayoutParams =
                new FrameLayout.LayoutParams(0, FrameLayout.LayoutParams.MATCH_PARENT);
        maskViewLayoutParams.gravity = Gravity.CENTER;
        addView(maskView, maskViewLayoutParams);

        SnapLinearLayoutManager layoutManager = new SnapLinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        LinearSnapHelper snapHelper = new LinearSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView);
        recyclerView.addOnScrollListener(new SnapScrollListener());

        adapter = new PickerAdapter();
        recyclerView.setAdapter(adapter);

    }

    private void notifySelected(int newIndex) {
        selectedIndex = newIndex;
        if (listener != null) {
            listener.onItemSelected(this, newIndex);
        }
    }

    /**
     * Returns early before the first layout, and also when the mask already has the right width.
     * Without that second check, requestLayout would trigger another global layout callback on
     * every pass.
     */
    private void updateItemWidth() {
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }
        int newWidth = getWidth() / displayCount;
        if (maskView.getWidth() == newWidth) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = maskView.getLayoutParams();
        layoutParams.width = newWidth;
        maskView.requestLayout();
    }

    /**
     * The centred child is the one whose left and right edges strictly surround the picker's
     * horizontal midpoint. If no child covers it, for example when nothing is bound yet, nothing
     * is reported.
     */
    private void snapToCenter() {
        int selected = -1;
        int center = getWidth() / 2;
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            if (child.getLeft() < center && child.getRight() > center) {
                selected = recyclerView.getChildAdapterPosition(child);
                break;
            }
        }
        if (selected == -1) {
            Log.d("HDNumberPicker", "not find selected index!");
            return;
        }

        // Converts the adapter position to an item index. With displayCount 7 there are 3 leading
        // blanks, so adapter position 5 becomes item 2.
        selected -= (displayCount - 1) / 2;

        // The listener fires only on a change, so settling again on the same item is silent.
        if (selected != selectedIndex) {
            notifySelected(selected);
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Registered here and removed on detach, so updateItemWidth runs after every layout pass
        // only while the picker is in a window.
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        updateItemWidth();
    }

    /**
     * Rebinding every cell is what resizes them, because bind recomputes each cell's width from
     * displayCount. It also changes the number of blank padding cells.
     */
    public void setDisplayCount(int count) {
        displayCount = count;
        updateItemWidth();
        adapter.notifyDataSetChanged();
    }


    /**
     * Replaces all items with text entries; a null list leaves the picker with only blank cells.
     * selectedIndex is not reset here.
     */
    public void setItemList(List<String> itemList) {
        items.clear();
        if (itemList != null) {
            for (String text : itemList) {
                PickerItem item = new PickerItem();
                item.type = PickerItem.TEXT;
                item.text = text;
                items.add(item);
            }
        }

        adapter.notifyDataSetChanged();
    }

    public void setItemListOfImage(List<Integer> iconList) {
        items.clear();
        if (iconList != null) {
            for (int res : iconList) {
                PickerItem icon = new PickerItem();
                icon.type = PickerItem.IMAGE;
                icon.imageResId = res;
                items.add(icon);
            }
        }

        adapter.notifyDataSetChanged();
    }


    public void setMaskColor(int color) {
        maskView.setBackgroundColor(color);
    }

    public void setOnSelectedItemChangedListener(OnItemSelectedListener newListener) {
        listener = newListener;
    }

    /**
     * An index outside the item range falls back to 0. The index is stored without calling the
     * listener. When the scroll comes to rest, snapToCenter compares the centred item with this
     * stored value and reports only if they differ.
     */
    public void setSelectedIndex(int index) {
        Log.d("HDNumberPicker", "setSelectedIndex::" + index);
        if (index < 0 || index >= items.size()) {
            index = 0;
        }
        selectedIndex = index;
        recyclerView.smoothScrollToPosition(index);
    }

    /**
     * type decides which field is used: text for TEXT, imageResId for IMAGE.
     */
    static class PickerItem {
        public static final int TEXT = 0;
        public static final int IMAGE = 1;
        String text;
        int imageResId;
        int type;
    }

    public interface OnItemSelectedListener {
        void onItemSelected(View v, int position);
    }

    private class PickerAdapter extends RecyclerView.Adapter<PickerViewHolder> {

        @Override
        public int getItemCount() {
            // displayCount - 1 blank cells are added in total. For example, 7 visible cells and 5
            // items give 11 adapter positions.
            return displayCount - 1 + items.size();
        }

        @Override
        public void onBindViewHolder(PickerViewHolder holder, int position) {
            // Adapter positions below the leading blanks or past the last item bind as blanks.
            // With displayCount 7, positions 0 to 2 are blank and position 3 shows item 0.
            int newPos = position - (displayCount - 1) / 2;
            if (newPos < 0 || newPos >= items.size()) {
                holder.bind(null);
            } else {
                holder.bind(items.get(newPos));
            }

        }

        @Override
        public PickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The item layout must contain views with ids item and image, which the holder looks
            // up.
            View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.widget_hdnumberpicker_item, parent, false);
            return new PickerViewHolder(layout);
        }
    }

    private class PickerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView textView;
        private ImageView imageView;

        public PickerViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            textView = itemView.findViewById(R.id.item);
            imageView = itemView.findViewById(R.id.image);

        }

        /**
         * Every bind sizes the cell to one displayCount share of the picker's width and to the
         * picker's full height. A null item hides both views, which produces the blank padding
         * cells.
         */
        public void bind(PickerItem item) {
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            layoutParams.width = getWidth() / displayCount;
            layoutParams.height = getHeight();
            itemView.setLayoutParams(layoutParams);

            if (item == null) {
                imageView.setVisibility(View.GONE);
                textView.setVisibility(View.GONE);
            } else if (item.type == PickerItem.TEXT) {
                imageView.setVisibility(View.GONE);
                textView.setVisibility(View.VISIBLE);
                textView.setText(item.text);
            } else {
                imageView.setVisibility(View.VISIBLE);
                textView.setVisibility(View.GONE);
                imageView.setImageResource(item.imageResId);
            }


        }

        /**
         * Only the text colour changes, so image cells show no highlight.
         */
        void highlight() {
            textView.setTextColor(0xFF3366FF);
        }

        void unhighlight() {
            textView.setTextColor(0xFF333333);
        }

        @Override
        public void onClick(View v) {
            // Clicks on blank padding cells are ignored. The clicked item is reported immediately,
            // without waiting for the scroll to settle. If that same item ends up centred,
            // snapToCenter sees an equal selectedIndex and does not report it again.
            int pos = getAdapterPosition() - (displayCount - 1) / 2;
            if (pos < 0 || pos >= items.size()) {
                return;
            }
            recyclerView.smoothScrollToPosition(pos);
            notifySelected(pos);
        }
    }

    private class SnapScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            // The idle state arrives after the snap helper has finished centring a cell, so the
            // centred child is checked only once the motion stops.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                snapToCenter();
            }

        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            // Runs on every scroll step, so the highlight follows the centre line continuously. It
            // uses the outer field, which is the only RecyclerView this listener is attached to.
            int center = getWidth() / 2;
            for (int i = 0; i < HDNumberPicker.this.recyclerView.getChildCount(); ++i) {
                View child = HDNumberPicker.this.recyclerView.getChildAt(i);
                PickerViewHolder holder = (PickerViewHolder) HDNumberPicker.this.recyclerView.getChildViewHolder(child);
                if (child.getLeft() < center && child.getRight() > center) {
                    holder.highlight();
                } else {
                    holder.unhighlight();
                }
            }
        }
    }
}
