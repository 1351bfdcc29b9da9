/*
 * Feeds a RecyclerView with one cell per AreaItem followed by a single add cell, and supports
 * single selection and drag reordering. A click on an item cell flips the selected flags on the
 * AreaItems and requests rebinds. bind then records the selected item in selectedItem and shows
 * its check mark. A click on the already selected item, each drag move and a click on the add cell
 * are reported through the OnItemActionListener given to setListener. Drag callbacks from
 * DragSortingItemTouchHelper swap entries in items and scale the dragged cell up and back.
 */
package cn.fenvinor.hdscapp.ui.fullcolor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.view.recycleview.DragSortingItemTouchHelper;

import com.bumptech.glide.Glide;
import com.galtedex.fullcolorprogram.model.Image;
import com.galtedex.fullcolorprogram.model.Node;

import entry.AreaItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;

import com.bumptech.glide.request.RequestOptions;

public class FCWidgetListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements DragSortingItemTouchHelper.DragSortListener {
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_ADD = 1;

    /**
     * Backing list for positions 0 to size-1; position size is the add cell, so that position is
     * never used to index this list.
     */
    private final List<AreaItem> items = new ArrayList<>();

    private OnItemActionListener listener;

    /**
     * Last bound item whose flag was selected; it is set in bind rather than in onItemClick, so it
     * follows the rebind that notifyItemChanged triggers.
     */
    private AreaItem selectedItem;

    @Override
    public int getMovementFlags(RecyclerView.ViewHolder holder) {
        // The trailing add button cannot be dragged.
        if (holder.getAdapterPosition() >= items.size())
            return 0;
        return 12;
    }

    @Override
    public void onDragStart(RecyclerView.ViewHolder holder) {
        // Enlarges the dragged cell. onDragEnd restores it, and bind resets it again in case a
        // recycled holder kept the scale.
        holder.itemView.setScaleX(1.2f);
        holder.itemView.setScaleY(1.2f);
    }

    @Override
    public void onDragEnd(RecyclerView recyclerView, RecyclerView.ViewHolder holder) {
        holder.itemView.setScaleX(1.0f);
        holder.itemView.setScaleY(1.0f);
    }

    public interface OnItemActionListener {
        void onItemMoved(AreaItem item, int from, int to);

        void onItemSelected(AreaItem item);

        void onItemLongPressed(AreaItem item, View v);

        void onAddClicked();
    }

    @Override
    public int getItemCount() {
        // One extra cell for the add button: with 3 items the count is 4 and position 3 is the add
        // cell.
        return items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the position equal to items.size() is the add cell, matching the extra slot counted
        // in getItemCount.
        return position == items.size() ? TYPE_ADD : TYPE_ITEM;
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        private final FrameLayout container;
        private final ImageView image;
        private final ImageView checkMark;
        /**
         * Item most recently bound to this holder; onItemClick acts on it, so a click refers to
         * whatever the recycled holder last showed.
         */
        private AreaItem item;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.widget_frame);
            image = itemView.findViewById(R.id.widget_image);
            checkMark = itemView.findViewById(R.id.widget_check_mark);
            container.setOnClickListener(v -> {
                onItemClick(v);
            });
        }

        private void resetScale() {
            // Writes the scale only when it differs from 1, so ordinary binds leave the view
            // alone.
            if (itemView.getScaleX() != 1.0f || itemView.getScaleY() != 1.0f) {
                itemView.setScaleX(1.0f);
                itemView.setScaleY(1.0f);
            }
        }

        /**
         * For a selected item, reports a long press with the given view as anchor and returns
         * true. For an unselected item it does nothing, and the click goes on to selection.
         */
        private boolean handleLongPress(View v, AreaItem item) {
            if (item.isSelected()) {
                listener.onItemLongPressed(item, v);
                return true;
            }
            return false;
        }

        private void onItemClick(View v) {
            // When listener is not ready, do nothing.
            if (listener == null) {
                return;
            }
            // A click on the already selected item is forwarded separately.
            if (handleLongPress(image, item)) return;
            // Deselect the previous item, select this one and notify the listener.
            if (selectedItem != null) {
                selectedItem.setSelected(false);
                // The old cell is rebound through its index in items so its check mark goes away.
                notifyItemChanged(items.indexOf(selectedItem));
            }
            item.setSelected(true);
            // Rebinding this cell runs bind, which sets selectedItem to this item and shows its
            // check mark.
            notifyItemChanged(getAdapterPosition());

            listener.onItemSelected(item);
        }

        private void bind(AreaItem item) {
            resetScale();
            // Scale is reset before the null check, so even an empty bind leaves a normal-sized
            // cell.
            if (item == null) return;

            this.item = item;
            Node node = this.item.getNode();

            if (this.item.isSelected()) {
                selectedItem = this.item;
                checkMark.setVisibility(View.VISIBLE);
            } else {
                checkMark.setVisibility(View.GONE);
            }

            // Tags other than Text, Clock and Image leave the image from the holder's previous
            // binding in place.
            switch (node.getTag()) {
                case "Text":
                    image.setImageResource(R.drawable.time_zone);
                    break;
                case "Clock":
                    image.setImageResource(R.drawable.calendar);
                    break;
                case "Image":
                    // An Image tag means the node is cast to Image, and its file path is loaded
                    // asynchronously.
                    loadImage(((Image) node).getFilePath());
                    break;
            }
        }

        private void loadImage(String filePath) {
            // Keeps the memory cache, shows a placeholder while loading, and center-crops into a
            // 300 by 300 bitmap.
            RequestOptions requestOptions = RequestOptions.skipMemoryCacheOf(false)
                    .placeholder(R.drawable.login_page_scan_selector)
                    .transform(new CenterCrop())
                    .override(300, 300);
            // Loading into the same ImageView replaces any earlier Glide request on it, so a
            // recycled holder does not end up with an older image.
            Glide.with(image)
                    .asBitmap()
                    .load(filePath)
                    .apply(requestOptions).into(image);
        }
    }

    class AddViewHolder extends RecyclerView.ViewHolder {

        public AddViewHolder(@NonNull View itemView) {
            super(itemView);
            // The whole add cell is clickable; without a listener the click is ignored.
            itemView.setOnClickListener(v -> {
                onAddItemClick(v);
            });
        }

        private void onAddItemClick(View v) {
            if (listener != null) {
                listener.onAddClicked();
            }
        }
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder desHolder) {
        // A move onto or from the add cell is refused by returning false, so the add cell stays
        // last.
        int to = desHolder.getAdapterPosition();
        if (to >= items.size()) {
            return false;
        }

        int from = srcHolder.getAdapterPosition();
        if (from >= items.size()) {
            return false;
        }

        if (to < items.size()) {
            // Swaps neighbours as the drag passes each cell. For example, dragging from 1 to 2
            // swaps those entries, and the listener receives the item now at 2 with from 1 and to
            // 2.
            Collections.swap(items, from, to);
            notifyItemMoved(from, to);
            if (listener != null) {
                AreaItem item = items.get(to);
                listener.onItemMoved(item, from, to);
            }
        }

        return true;
    }

    public void setListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    /**
     * Copies value into items; null leaves the list empty. selectedItem is not touched here.
     */
    public void replaceItems(List<AreaItem> value) {
        items.clear();
        if (value != null) {
            items.addAll(value);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Only item cells bind data; for them position is below items.size(), so get stays in
        // range.
        if (holder instanceof ItemViewHolder) {
            ((ItemViewHolder) holder).bind(items.get(position));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // Any view type other than TYPE_ITEM gets the add layout.
        if (viewType == TYPE_ITEM) {
            return new ItemViewHolder(inflater.inflate(R.layout.widget_item_layout, parent, false));
        } else {
            return new AddViewHolder(inflater.inflate(R.layout.widget_add_item_layout, parent, false));
        }
    }
}
