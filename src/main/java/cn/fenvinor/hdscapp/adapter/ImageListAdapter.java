/*
 * Feeds a RecyclerView with one tile per image model, plus an add tile at the end, and lets the
 * list be reordered by long-press dragging through the IDragSortingHelperAdapter callbacks
 * (select, move, clear, dismiss). The adapter edits the caller's list in place: a move swaps two
 * entries and renumbers every model's position, and a dismissal removes an entry. ImageViewHolder
 * shows a model's cached bitmap when it has one. Otherwise it shows a placeholder, loads the image
 * file with Glide and caches the result back into the model. Clicks, moves, drag end and taps on
 * the add tile reach ImageDragSortingListener only after setDragSortingListener is called, because
 * every call is guarded by a null check.
 */
package cn.fenvinor.hdscapp.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.fenvinor.hdscapp.HDApplication;
import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.entity.model.ImageDragSortingModel;
import cn.fenvinor.hdscapp.listener.IDragSortingHelperAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.fenvinor.applibs.common.SizeUtils;
import com.fenvinor.applibs.common.util.EmptyUtils;

import java.util.Collections;
import java.util.List;

/**
 * 主页面图片列表的 Adapter
 **/
public class ImageListAdapter extends RecyclerView.Adapter implements IDragSortingHelperAdapter {
    /**
     * Width and height in pixels requested from Glide for each image, so each loaded bitmap is
     * sized to 50 by 50.
     */
    private final int IMAGE_COMMON_SIZE = 50;// 加载出来的图片设置成 IMAGE_COMMON_SIZE 大小
    /**
     * Corner radius of 3 dp, converted to pixels once through the application context when the
     * adapter is built.
     */
    private final int IMAGE_RADIANS = SizeUtils.dip2px(HDApplication.getApp(), 3);// 图片圆角
    private Fragment mCurrentFragment;
    private List<ImageDragSortingModel> mDatas;
    private ImageDragSortingListener mDragSortingListener;// 长按拖动排序之后的回调监听
    private LayoutInflater mInflater;
    /**
     * Checked first in isLongPressDragEnabled; while it is false, no item can start a drag.
     */
    private boolean mCanItemMove = true;// 是否可拖动排序

    /**
     * Keeps the given list itself rather than a copy, so swaps, removals and position updates made
     * here show up in the caller's list.
     */
    public ImageListAdapter(Context context, Fragment fragment, List<ImageDragSortingModel> imageDragSortingModels) {
        mInflater = LayoutInflater.from(context);
        mCurrentFragment = fragment;
        mDatas = imageDragSortingModels;
    }

    /**
     * View types are Type ordinals, as returned by getItemViewType; COMMON gets an image holder
     * and ADD gets the add tile.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ImageDragSortingModel.Type.COMMON.ordinal()) {
            return new ImageViewHolder(mInflater.inflate(R.layout.item_drag_sorting_image_view, parent, false));
        } else if (viewType == ImageDragSortingModel.Type.ADD.ordinal()) {
            return new ImageAddViewHolder(mInflater.inflate(R.layout.item_image_add, parent, false));
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only image holders take data; the add tile's click handler is set once, in its
        // constructor.
        if (holder instanceof ImageViewHolder) {
            ImageDragSortingModel model = mDatas.get(position);
            ((ImageViewHolder) holder).refreshData(model);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The slot right after the last model is the add tile; with 3 models, position 3 is ADD.
        if (position == mDatas.size()) {
            return ImageDragSortingModel.Type.ADD.ordinal();
        } else {
            return mDatas.get(position).getType().ordinal();
        }
    }

    @Override
    public int getItemCount() {
        // One extra slot is added for the add tile, so 3 models give a count of 4; a null or empty
        // list still gives 1, the add tile alone.
        return !EmptyUtils.isEmpty(mDatas) ? mDatas.size() + 1 : 1;
    }

    /**
     * A drag starts only while mCanItemMove is true, for a holder still bound to a real model (not
     * NO_POSITION and not the add tile), and only if that model allows long-press dragging.
     */
    @Override
    public boolean isLongPressDragEnabled(RecyclerView.ViewHolder viewHolder) {
        if (!mCanItemMove) {
            return false;
        }
        int position = viewHolder.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION || position >= mDatas.size()) {
            return false;
        }
        ImageDragSortingModel imageObj = mDatas.get(position);
        return position != -1 && imageObj.isCanLongPressDrag();
    }

    /**
     * Swaps the dragged model with the one under it only when both are real models and the target
     * allows dragging, so neither the add tile nor a locked item can be displaced.
     */
    @Override
    public void onItemMove(RecyclerView.ViewHolder from, RecyclerView.ViewHolder target) {
        int toPosition = target.getAdapterPosition();
        if (toPosition >= mDatas.size()) {
            return;
        }
        ImageDragSortingModel targetObj = mDatas.get(toPosition);
        if (!targetObj.isCanLongPressDrag()) {
            return;
        }

        int fromPosition = from.getAdapterPosition();
        if (fromPosition >= mDatas.size()) {
            return;
        }

        if (fromPosition < mDatas.size() && toPosition < mDatas.size()) {
            // 交换两个数据在列表中的位置
            Collections.swap(mDatas, fromPosition, toPosition);
            notifyItemMoved(fromPosition, toPosition);
            // Rewrites every model's position to its list index after the swap. For example,
            // [A,B,C] with 0 and 2 swapped becomes [C,B,A], and C, B and A get positions 0, 1 and
            // 2.
            updateModelPosition();
            if (mDragSortingListener != null) {
                // Read after the swap, so this is the model that was at toPosition before the
                // move; in the example above it is C.
                ImageDragSortingModel fromObj = mDatas.get(fromPosition);
                mDragSortingListener.onDragSortingItemMoved(fromObj, fromPosition, toPosition);
            }
        }
    }

    /**
     * Removes the model from the shared list and the view; the add tile's position is ignored.
     */
    @Override
    public void onItemDismiss(RecyclerView.ViewHolder viewHolder) {
        int position = viewHolder.getAdapterPosition();
        if (position >= mDatas.size()) {
            return;
        }
        mDatas.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Enlarges the dragged item to 120% while it is held; onItemClear scales it back.
     */
    @Override
    public void onItemSelect(RecyclerView.ViewHolder viewHolder) {
        viewHolder.itemView.setScaleX(1.2f);
        viewHolder.itemView.setScaleY(1.2f);
    }

    @Override
    public void onItemClear(RecyclerView.ViewHolder viewHolder) {
        // The scale is restored before the position checks, so the view returns to normal size
        // even when the holder no longer maps to a model.
        viewHolder.itemView.setScaleX(1.0f);
        viewHolder.itemView.setScaleY(1.0f);

        int position = viewHolder.getAdapterPosition();
        if (position >= mDatas.size()) {
            return;
        }
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // Reports the model at the holder's final position once the drag has ended.
        if (mDragSortingListener != null) {
            ImageDragSortingModel currentObj = mDatas.get(position);
            mDragSortingListener.onDragSortingItemMovedEnd(currentObj);
        }
    }

    /**
     * 更新 model 对象的位置
     */
    private void updateModelPosition() {
        for (int i = 0; i < mDatas.size(); i++) {
            ImageDragSortingModel model = mDatas.get(i);
            model.setPosition(i);
        }
    }

    /**
     * 拖动排序后回调的监听
     */
    public interface ImageDragSortingListener {
        /**
         * 拖动排序中交换 item 位置时回调
         *
         * @param model        当前位置的数据的 Model 对象
         * @param fromPosition 原来的位置
         * @param toPosition   当前的位置
         */
        void onDragSortingItemMoved(ImageDragSortingModel model, int fromPosition, int toPosition);

        /**
         * 当拖动排序结束之后回调
         */
        void onDragSortingItemMovedEnd(ImageDragSortingModel model);

        /**
         * 当点击某个 item 时回调
         */
        void onDragSortingItemClick(ImageDragSortingModel model);

        /**
         * 添加 item 时回调
         */
        void onAddDragSortingItem();

        /**
         * 当点击某个 item 显示上下文菜单
         *
         * @param model model 对象
         * @param pos   [0] 是菜单显示的 x 坐标， [1] 是菜单显示的 y 坐标
         */
        void onShowDragSortingItemContextMenu(ImageDragSortingModel model, int[] pos);
    }

    /**
     * Holder for an image tile: a clickable container, the rounded image and a selection mark.
     */
    class ImageViewHolder extends RecyclerView.ViewHolder {
        private FrameLayout mContainer;
        private ImageView mIcon;
        private ImageView mImgState;
        /**
         * Set while a Glide load for this holder is running; cleared when the bitmap arrives or
         * before a new load starts.
         */
        private SimpleTarget<Bitmap> mTarget;// 当前未完成的图片加载目标

        public ImageViewHolder(View itemView) {
            super(itemView);
            mContainer = (FrameLayout) itemView.findViewById(R.id.fl_container);
            mIcon = (ImageView) itemView.findViewById(R.id.img_icon);
            mImgState = (ImageView) itemView.findViewById(R.id.img_select_state);
        }

        public void refreshData(ImageDragSortingModel model) {
            // Removes any 1.2 scale left over from a drag, since a recycled holder keeps its
            // view's scale.
            checkItemViewScaleState();
            if (model == null) {
                return;
            }
            loadImage(model);
            mImgState.setVisibility(model.isSelectState() ? View.VISIBLE : View.GONE);

            // With no listener the click does nothing. Otherwise, a selected model that allows a
            // context menu opens the menu and skips the ordinary item click.
            mContainer.setOnClickListener(v -> {
                if (mDragSortingListener != null) {
                    if (handleContextMenu(mContainer, model)) {
                        return;
                    }
                    mDragSortingListener.onDragSortingItemClick(model);
                }
            });
        }

        /**
         * 处理上下文菜单
         *
         * @param container 容器
         * @param model     保存图片的 Model 对象
         * @return 是否需要显示上下文菜单
         */
        private boolean handleContextMenu(View container, ImageDragSortingModel model) {
            // The menu is offered only for a model that is both selected and allowed to show one.
            if (!model.isSelectState() || !model.isCanShowContextMenu()) {
                return false;
            }
            int[] pos = new int[2];
            container.getLocationInWindow(pos);// 获取 x，y 坐标，x 是左上角原点向右加 px ; y 是左上角原点向下加 px
            // The anchor is the horizontal centre and top edge of the tile in window coordinates;
            // a tile at x=100 with width 60 gives x=130.
            pos[0] = pos[0] + container.getWidth() / 2;// x 轴加上 view 的宽度的一半，设置菜单在 view 的中间显示
            mDragSortingListener.onShowDragSortingItemContextMenu(model, pos);
            // True tells the click handler that the menu has consumed the tap.
            return true;
        }

        /**
         * 加载 item 的图片，如果没有图片，默认加载空图片
         *
         * @param model 保存图片的 Model 对象
         */
        private void loadImage(ImageDragSortingModel model) {
            // 如果 Model 对象已经保存了图片具柄，不再去加载图片，直接拿 model 对象保存的图片来优化
            if (mTarget != null) {
                // Cancels this holder's previous load, so a late result for an earlier item cannot
                // be drawn over the item now bound.
                Glide.with(mCurrentFragment).clear(mTarget);
                mTarget = null;
            }
            if (model.getBitmap() == null) {
                // The placeholder is shown at once, so the tile never keeps the previous item's
                // image while the file loads.
                Bitmap bitmap = BitmapFactory.decodeResource(HDApplication.getApp().getResources(), R.drawable.empty_photo);// 加载默认空图片优化
                showRoundRectImage(bitmap);

                // Without a fragment no Glide load starts, and the placeholder stays.
                if (mCurrentFragment == null) {
                    return;
                }

                // Loads the model's image path as a local file URI into a 50 by 50 bitmap with no
                // transformation, using empty_photo as the placeholder.
                Glide.with(mCurrentFragment).setDefaultRequestOptions(RequestOptions.skipMemoryCacheOf(false)
                        .placeholder(R.drawable.empty_photo))
                        .asBitmap()
                        .load("file://" + model.getImage().path)
                        .apply(RequestOptions.noTransformation())
                        .listener(new RequestListener<Bitmap>() {
                            // On failure the placeholder is drawn again; returning false lets
                            // Glide carry on with its default failure handling.
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                Bitmap bitmap = BitmapFactory.decodeResource(HDApplication.getApp().getResources(), R.drawable.empty_photo);
                                showRoundRectImage(bitmap);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                // Returning false lets the loaded bitmap go on to the target
                                // below.
                                return false;
                            }
                        }).into(mTarget = new SimpleTarget<Bitmap>(IMAGE_COMMON_SIZE, IMAGE_COMMON_SIZE) {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        // Caching the bitmap in the model lets later binds skip Glide and take the
                        // else branch.
                        model.setBitmap(resource);
                        mTarget = null;
                        showRoundRectImage(resource);
                    }
                });
            } else {// 如果有直接拿图片具柄来优化加载
                // Reuses the bitmap cached by an earlier load.
                showRoundRectImage(model.getBitmap());
            }
        }

        /**
         * 检查 item view 的缩放状态
         */
        private void checkItemViewScaleState() {
            if (itemView.getScaleX() != 1.0f || itemView.getScaleY() != 1.0f) {
                itemView.setScaleX(1f);
                itemView.setScaleY(1f);
            }
        }

        /**
         * 显示圆角矩形图片
         *
         * @param bitmap 图片
         */
        private void showRoundRectImage(Bitmap bitmap) {
            // Wraps the bitmap in a rounded drawable built from the application resources and
            // shows it in the icon view.
            RoundedBitmapDrawable rbd =
                    RoundedBitmapDrawableFactory.create(HDApplication.getApp().getResources(), bitmap);
            rbd.setCircular(true);// 设置成圆形
            rbd.setCornerRadius(IMAGE_RADIANS);
            mIcon.setImageDrawable(rbd);
        }
    }

    class ImageAddViewHolder extends RecyclerView.ViewHolder {

        public ImageAddViewHolder(View itemView) {
            super(itemView);
            // The add tile's only action is to ask the listener to add an item.
            itemView.setOnClickListener(v -> {
                if (mDragSortingListener != null) {
                    mDragSortingListener.onAddDragSortingItem();
                }
            });
        }
    }

    /**
     * 设置拖动排序后回调的监听
     *
     * @param dragSortingListener 拖动排序后回调的监听
     */
    public void setDragSortingListener(ImageDragSortingListener dragSortingListener) {
        this.mDragSortingListener = dragSortingListener;
    }
}
