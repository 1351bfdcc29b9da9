/*
 * Lists image widgets as thumbnails followed by one trailing "add" tile, and lets the user pick,
 * drag-reorder and act on them. The adapter works on the caller's list directly: a drag swaps
 * entries in that list and renumbers each item's stored position to match its index. Selection is
 * a flag on each item. bind records the flagged item as selectedItem, and a click clears that
 * flag, sets it on the tapped item and refreshes both rows. Clicking an item that is already
 * selected and deletable raises the long-press callback instead, and the listener receives select,
 * add, long-press and move events.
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

import entity.ImageWidgetItem;

import java.util.Collections;
import java.util.List;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;

import com.bumptech.glide.request.RequestOptions;

public class FCImageWidgetsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements DragSortingItemTouchHelper.DragSortListener {
    /**
     * Held by reference, not copied, so the caller and the adapter see each other's changes.
     */
    private final List<ImageWidgetItem> items;
    /**
     * The last bound or clicked item whose selected flag is set; the next click uses it to clear
     * the old selection.
     */
    private ImageWidgetItem selectedItem;
    private ImageWidgetListener listener;

    public FCImageWidgetsAdapter(List<ImageWidgetItem> items) {
        this.items = items;
    }

    /**
     * Writes each item's index as its position, so after indices 2 and 3 are swapped both items
     * carry their new numbers.
     */
    private void refreshPositions() {
        for(int i=0; i<items.size(); i++) {
            ImageWidgetItem item = items.get(i);
            item.setPosition(i);
        }
    }

    @Override
    public int getMovementFlags(RecyclerView.ViewHolder viewHolder) {
        int pos = viewHolder.getAdapterPosition();
        if(pos >= items.size()) {
            return 0;
        }
        ImageWidgetItem item = items.get(pos);
        if(!item.isDraggable()) {
            return 0;
        }
        return 12;
    }

    @Override
    public void onDragStart(RecyclerView.ViewHolder viewHolder) {
        // Enlarges the dragged tile to 1.2 scale; onDragEnd and resetScale put it back to 1.0.
        viewHolder.itemView.setScaleX(1.2f);
        viewHolder.itemView.setScaleY(1.2f);
    }

    @Override
    public void onDragEnd(RecyclerView parent, RecyclerView.ViewHolder viewHolder) {
        viewHolder.itemView.setScaleX(1.0f);
        viewHolder.itemView.setScaleY(1.0f);
    }

    // One extra trailing item is the "add" button
    @Override
    public int getItemCount() {
        // For 3 items this gives 4 rows: rows 0 to 2 hold the items and row 3 is the add tile. An
        // empty list still shows the add tile on its own.
        return items.size() == 0 ? 1 : items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The position just past the last item is the add tile.
        if(position == items.size()) {
            return ImageWidgetItem.ViewType.ADD.ordinal();
        }
        return ImageWidgetItem.ViewType.COMMON.ordinal();
    }

    @Override
    public boolean onMove(RecyclerView parent, RecyclerView.ViewHolder fromViewHolder, RecyclerView.ViewHolder toViewHolder) {
        int toPos = toViewHolder.getAdapterPosition();
        if(toPos >= items.size()) {
            return false;
        }
        ImageWidgetItem item = items.get(toPos);
        if(!item.isDraggable()) {
            return false;
        }
        int fromPos = fromViewHolder.getAdapterPosition();
        if(fromPos >= items.size()) {
            return false;
        }
        if(toPos < items.size()) {
            Collections.swap(items, fromPos, toPos);
            notifyItemMoved(fromPos, toPos);
            refreshPositions();
            if(listener != null) {
                // After the swap, toPos holds the dragged item. For example, dragging
                // A from 2 onto B at 3 reports A with (2, 3).
                ImageWidgetItem imageWidgetItem = items.get(toPos);
                listener.onItemMoved(imageWidgetItem, fromPos, toPos);
            }
        }

        return true;
    }

    public void setListener(ImageWidgetListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // The add tile has no data to bind, so only item holders are filled.
        if(viewHolder instanceof ImageWidgetViewHolder) {
            ImageWidgetItem item = items.get(position);
            ImageWidgetViewHolder holder = (ImageWidgetViewHolder)viewHolder;
            holder.bind(item);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if(viewType == ImageWidgetItem.ViewType.COMMON.ordinal()) {
            return new ImageWidgetViewHolder(inflater.inflate(R.layout.item_sort, parent, false));
        }
        return new AddViewHolder(inflater.inflate(R.layout.item_sort_add, parent, false));
    }

    class ImageWidgetViewHolder extends RecyclerView.ViewHolder {
        private final FrameLayout container;
        private final ImageView imageView;
        private final ImageView selectedIcon;
        private ImageWidgetItem item;

        public ImageWidgetViewHolder(@NonNull View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.fl_container);
            imageView = itemView.findViewById(R.id.iv_res);
            selectedIcon = itemView.findViewById(R.id.iv_selected);
            container.setOnClickListener(this::onItemClick);
        }

        private void resetScale() {
            // A recycled holder may still carry the 1.2 drag scale, so bind restores normal size
            // first.
            if(itemView.getScaleX() != 1.0f || itemView.getScaleY() != 1.0f) {
                itemView.setScaleX(1.0f);
                itemView.setScaleY(1.0f);
            }
        }

        private boolean onLongPress(View anchorView, ImageWidgetItem imageWidgetItem) {
            // Called only from onItemClick after listener has been checked as non-null.
            if(imageWidgetItem.isSelected() && imageWidgetItem.isDeletable()) {
                listener.onItemLongPressed(imageWidgetItem, anchorView);
                return true;
            }
            return false;
        }

        private void onItemClick(View view) {
            if(listener != null) {
                // A tap on the already selected, deletable item goes to onItemLongPressed and
                // skips reselection.
                if(!onLongPress(imageView, item)) {
                    if(selectedItem != null) {
                        selectedItem.setSelected(false);
                        // indexOf finds the old item's current row, which may have changed through
                        // dragging since it was selected.
                        notifyItemChanged(items.indexOf(selectedItem));
                    }
                    item.setSelected(true);
                    notifyItemChanged(getAdapterPosition());
                    listener.onItemSelected(item);
                }
            }
        }

        public void bind(ImageWidgetItem item) {
            resetScale();
            if(item == null) {
                return;
            }
            this.item = item;
            if(this.item.isSelected()) {
                // Binding a selected item makes it the tracked selection, so a later click can
                // clear it even if it was never clicked in this adapter.
                selectedItem = this.item;
                selectedIcon.setVisibility(View.VISIBLE);
            } else {
                selectedIcon.setVisibility(View.GONE);
            }
            selectedIcon.setVisibility(this.item.isSelected() ? View.VISIBLE : View.GONE);
            // Keeps memory caching on, shows a placeholder while loading, and decodes the image at
            // 300 by 300 pixels with center cropping.
            RequestOptions options = RequestOptions.skipMemoryCacheOf(false)
                    .placeholder(R.drawable.ic_image_place_holder)
                    .override(300, 300)
                    .transform(new CenterCrop());

            Glide.with(imageView)
                    .asBitmap()
                    .load(this.item.getImagePath())
                    .apply(options)
                    .into(imageView);
        }
    }

    class AddViewHolder extends RecyclerView.ViewHolder {
        public AddViewHolder(@NonNull View itemView) {
            super(itemView);
            itemView.setOnClickListener(this::onAddClick);
        }

        private void onAddClick(View view) {
            if(listener != null) {
                listener.onAddClicked();
            }
        }
    }

    public interface ImageWidgetListener {
        void onItemSelected(ImageWidgetItem item);
        void onAddClicked();
        void onItemLongPressed(ImageWidgetItem item, View anchorView);
        void onItemMoved(ImageWidgetItem item, int fromPos, int toPos);
    }
}
