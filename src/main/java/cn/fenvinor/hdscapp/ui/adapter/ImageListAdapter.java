/*
 * Backs a drag-sortable grid of image thumbnails that ends with an extra add cell placed after the
 * last model. Drag callbacks from the IDragSortingHelperAdapter contract swap models in the shared
 * list, renumber every model's position and notify the ImageListListener. Taps either open a
 * context menu for a selected item or report a plain click. Thumbnails come from each model's
 * cached bitmap or are loaded with Glide from the image's file path. They are shown as rounded
 * drawables and stored back on the model, so later binds reuse them.
 */
package cn.fenvinor.hdscapp.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import cn.fenvinor.hdscapp.HDApplication;
import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.entity.model.ImageDragSortingModel;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;

import cn.fenvinor.hdscapp.listener.IDragSortingHelperAdapter;

import com.bumptech.glide.load.engine.GlideException;

import java.util.Collections;
import java.util.List;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;

import app.options.DisplayUtils;
import app.util.EmptyUtils;

public class ImageListAdapter extends RecyclerView.Adapter implements IDragSortingHelperAdapter {
    private LayoutInflater inflater;
    private List<ImageDragSortingModel> models;
    private Fragment fragment;
    private ImageListListener listener;
    /**
     * Three dp converted to pixels, used as the corner radius of the thumbnail drawables.
     */
    private final int thumbSpacing = DisplayUtils.dipToPx(HDApplication.getAppContext(), 3.0f);
    /**
     * When false, isLongPressDragEnabled refuses every drag, whatever the model's own flag says.
     */
    private boolean canDrag = true;

    public ImageListAdapter(Context context, Fragment fragment, List<ImageDragSortingModel> models) {
        inflater = LayoutInflater.from(context);
        this.fragment = fragment;
        this.models = models;
    }

    /**
     * 更新没个元素的下标
     */
    private void updatePositions() {
        // Writes each model's current list index into it; after a drag swaps indexes 1 and 3, the
        // model now at index 3 is given position 3. It runs over the whole list on every move.
        for (int i = 0; i < models.size(); i++) {
            ImageDragSortingModel model = models.get(i);
            model.setPosition(i);
        }
    }

    /*** IDragSortingHelperAdapter 的回调*/

    //交换两个数据
    @Override
    public void onItemMove(RecyclerView.ViewHolder fromViewHolder, RecyclerView.ViewHolder toViewHolder) {
        // The position read from toViewHolder is stored as fromPosition and the one read from
        // fromViewHolder as toPosition. The drag is rejected when that first position is -1, lies
        // past the models (the add cell), or belongs to a model that cannot be dragged.
        int fromPosition = toViewHolder.getAdapterPosition();
        if (fromPosition == -1 || fromPosition >= models.size()) {
            return;
        }
        if (!models.get(fromPosition).isCanLongPressDrag()) {
            return;
        }

        int toPosition = fromViewHolder.getAdapterPosition();
        if (toPosition >= models.size()) {
            return;
        }
        if (toPosition >= models.size()) {
            return;
        }
        if (fromPosition >= models.size()) {
            return;
        }
        // Swaps the two models, notifies the move and renumbers positions before reporting, so the
        // listener sees updated positions. The model passed to the listener is the one now at
        // toPosition.
        Collections.swap(models, toPosition, fromPosition);

        notifyItemMoved(toPosition, fromPosition);
        // 更新位置信息
        updatePositions();
        if (listener != null) {
            ImageDragSortingModel model = models.get(toPosition);
            listener.onItemMoved(model, toPosition, fromPosition);
        }
    }

    //删除一个数据
    @Override
    public void onItemDismiss(RecyclerView.ViewHolder holder) {
        // Positions at or past the model count, such as the add cell, are ignored.
        int position = holder.getAdapterPosition();
        if (position >= models.size()) {
            return;
        }
        models.remove(position);
        notifyItemRemoved(position);
    }

    //是否能拖动
    @Override
    public boolean isLongPressDragEnabled(RecyclerView.ViewHolder holder) {
        if (!canDrag) {
            return false;
        }

        // -1 means the holder has no adapter position. The add cell at models.size() also fails
        // the range check, so it can never be dragged.
        int position = holder.getAdapterPosition();
        if (position == -1 || position >= models.size()) {
            return false;
        }
        ImageDragSortingModel model = models.get(position);
        return position != -1 && model.isCanLongPressDrag();
    }

    //当长按选中item的时候开始拖动
    @Override
    public void onItemSelect(RecyclerView.ViewHolder holder) {
        // Enlarges the picked-up item to 120% as drag feedback; onItemClear restores it.
        holder.itemView.setScaleX(1.2f);
        holder.itemView.setScaleY(1.2f);
    }

    //当拖动选中的item放下的时候回调
    @Override
    public void onItemClear(RecyclerView.ViewHolder holder) {
        holder.itemView.setScaleX(1.0f);
        holder.itemView.setScaleY(1.0f);

        // The scale is reset before these checks, so a dropped item never stays enlarged even when
        // its position is invalid. The listener hears about the drop only for a real model.
        int position = holder.getAdapterPosition();
        if (position >= models.size()) {
            return;
        }
        if (position == -1) {
            return;
        }
        if (listener != null) {
            ImageDragSortingModel model = models.get(position);
            listener.onDragFinished(model);
        }
    }


    /***其他回调方法*/
    public void setImageListListener(ImageListListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // 把插入按钮作为最后一个显示
        return !EmptyUtils.isEmpty(models) ? models.size() + 1 : 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The index just past the models is the add cell. With three models, positions 0 to 2 use
        // each model's type and position 3 is ADD, matching the extra cell counted by
        // getItemCount.
        if (position == models.size()) {
            return ImageDragSortingModel.Type.ADD.ordinal();
        } else {
            return models.get(position).getType().ordinal();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only image holders are bound; the add cell needs no data and wires its click in its
        // constructor.
        if (holder instanceof ImageViewHolder) {
            ImageDragSortingModel model = models.get(position);
            ((ImageViewHolder) holder).bind(model);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // COMMON models get the image layout and the trailing ADD cell gets the plus sign layout.
        if (viewType == ImageDragSortingModel.Type.COMMON.ordinal()) {
            return new ImageViewHolder(inflater.inflate(R.layout.item_icon, parent, false));
        } else if (viewType == ImageDragSortingModel.Type.ADD.ordinal()) {
            return new AddViewHolder(inflater.inflate(R.layout.item_plus_sign, parent, false));
        }
        return null;
    }

    class ImageViewHolder extends RecyclerView.ViewHolder {
        private FrameLayout container;
        private ImageView thumbView;
        private ImageView checkIcon;
        /**
         * The model last bound to this holder. It is compared by identity when an asynchronous
         * load finishes, so a recycled holder does not show another model's bitmap.
         */
        private ImageDragSortingModel boundModel;

        public ImageViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.fl_container);
            thumbView = itemView.findViewById(R.id.iv_item_icon);
            checkIcon = itemView.findViewById(R.id.iv_selected_ctrl);
        }

        /**
         * 取消放大效果
         */
        private void resetScale() {
            // Clears any drag enlargement left over from the previous use of this recycled view.
            if (itemView.getScaleX() != 1 || itemView.getScaleY() != 1) {
                itemView.setScaleX(1.0f);
                itemView.setScaleY(1.0f);
            }
        }

        private boolean showContextMenu(View view, ImageDragSortingModel model) {
            // Only a selected model that allows a context menu opens one. The location passed on
            // is the container's position in window coordinates, with x moved to the horizontal
            // center and y unchanged; for a container at x=100 that is 80 px wide, x becomes 140.
            if (model.isSelectState() && model.isCanShowContextMenu()) {
                int[] location = new int[2];
                view.getLocationInWindow(location);
                location[0] = location[0] + view.getWidth() / 2;
                listener.onShowContextMenu(model, location);
                return true;
            }
            return false;
        }

        private void onItemClick(final ImageDragSortingModel model, View itemView) {
            if (listener != null) {
                // Tapping an item that opens its context menu consumes the tap, so onItemClick is
                // not reported.
                if (showContextMenu(container, model)) {
                    return;
                }
                listener.onItemClick(model);
            }
        }

        private void loadImage(final ImageDragSortingModel model) {
            if (model.getBitmap() == null) {
                // Shows the placeholder at once so a recycled view does not keep the previous
                // thumbnail. Without a fragment, no load starts and the placeholder stays.
                Bitmap defaultBitmap = BitmapFactory.decodeResource(HDApplication.getAppContext().getResources(), R.drawable.icon_gray_placeholder);
                showBitmap(defaultBitmap);
                if (fragment == null) {
                    return;
                }
                // Glide is tied to the fragment's lifecycle and loads the file path into a 50 by
                // 50 bitmap target.
                Glide.with(fragment)
                        .setDefaultRequestOptions(RequestOptions.skipMemoryCacheOf(false).placeholder(R.drawable.icon_gray_placeholder))
                        .asBitmap()
                        .load("file://" + model.getImage().path)
                        .apply(new RequestOptions())
                        .listener(new RequestListener<Bitmap>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                // On failure the placeholder is shown again; returning false lets
                                // Glide carry on with its normal failure handling.
                                final Bitmap bitmap = BitmapFactory.decodeResource(HDApplication.getAppContext().getResources(), R.drawable.icon_gray_placeholder);
                                showBitmap(bitmap);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                // Returning false lets the loaded bitmap reach the target below.
                                return false;
                            }
                        })
                        .into(new SimpleTarget<Bitmap>(50, 50) {
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                // The bitmap is cached on the model even if this holder has moved
                                // on, so the next bind shows it without loading again. It is drawn
                                // only when this holder still shows the same model.
                                model.setBitmap(resource);
                                if (boundModel == model) {
                                    showBitmap(resource);
                                }
                            }
                        });
            } else {
                showBitmap(model.getBitmap());
            }
        }

        private void showBitmap(Bitmap bitmap) {
            RoundedBitmapDrawable circularBitmapDrawable =
                    RoundedBitmapDrawableFactory.create(HDApplication.getAppContext().getResources(), bitmap);
            circularBitmapDrawable.setCircular(true);
            // 设置显示圆角角度
            circularBitmapDrawable.setCornerRadius(thumbSpacing);
            thumbView.setImageDrawable(circularBitmapDrawable);
        }

        public void bind(final ImageDragSortingModel model) {
            resetScale();
            // The model is recorded before the null check, so a pending load for an earlier model
            // is not drawn into this row.
            boundModel = model;
            if (model == null) {
                return;
            }
            // 显示图像
            loadImage(model);
            // 显示选中效果
            checkIcon.setVisibility(model.isSelectState() ? View.VISIBLE : View.GONE);

            // Clicks go on the container, whose position also anchors the context menu.
            container.setOnClickListener(view -> onItemClick(model, view));
        }
    }

    class AddViewHolder extends RecyclerView.ViewHolder {
        public AddViewHolder(View itemView) {
            super(itemView);
            // The add cell's click is wired once at creation because it carries no model.
            itemView.setOnClickListener(AddViewHolder.this::onAddItemClick);
        }

        private void onAddItemClick(View view) {
            if (listener != null) {
                listener.onAddClick();
            }
        }
    }

    /**
     * onItemMoved receives the model now at toPosition, along with both positions under the names
     * onItemMove gives them.
     */
    public interface ImageListListener {
        void onItemClick(ImageDragSortingModel model);

        void onAddClick();

        void onShowContextMenu(ImageDragSortingModel model, int[] location);

        void onDragFinished(ImageDragSortingModel model);

        void onItemMoved(ImageDragSortingModel model, int toPosition, int fromPosition);
    }
}
