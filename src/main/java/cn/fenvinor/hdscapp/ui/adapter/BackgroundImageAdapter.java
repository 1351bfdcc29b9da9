/*
 * Grid adapter for background choices, backed by a list of string-keyed maps plus one trailing
 * "add" cell. An entry whose "value" parses to -1 is a user picture loaded from the file at
 * "imagePath"; any other value is parsed as an int and loaded by Glide. Each entry's numeric "tag"
 * is compared with selectedPosition to show the selection mark. setData must be called before the
 * list is shown, because item counting and view typing read items directly. Selection, picture
 * taps, long presses and add taps go to four separate listeners.
 */
package cn.fenvinor.hdscapp.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestOptions;
import app.options.DisplayUtils;
import app.util.EmptyUtils;

import cn.fenvinor.hdscapp.HDApplication;
import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.entity.model.PictureSelectionModel;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.List;
import java.util.Map;

public class BackgroundImageAdapter extends RecyclerView.Adapter {
    private List<Map<String, Object>> items;
    private Context context;
    /**
     * itemWidth is in pixels; selectedPosition holds an entry's tag, not a list index.
     */
    private int itemWidth, selectedPosition;
    private static final int ITEM_IMAGE = 0;
    private static final int ITEM_ADD = 1;
    private static final int ITEM_PICTURE = 2;
    private static final int margin = 3;
    private SelectionListener selectionListener;
    private AddClickListener addClickListener;
    private ItemClickListener itemClickListener;
    private LongPressListener longPressListener;

    public BackgroundImageAdapter() {
        // The converted value is not stored anywhere.
        DisplayUtils.dipToPx(HDApplication.getAppContext(), margin);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ITEM_IMAGE) {
            context = HDApplication.getAppContext();
            // Only this branch sets context and itemWidth, which binding of all three cell types
            // reads. For example, if 80 dp is 240 px on a 1080 px screen, itemWidth is
            // (1080-240)/3 = 280 and the thumbnail height below is 186.
            itemWidth = (DisplayUtils.getScreenWidth(context) - DisplayUtils.dipToPx(context, 80)) / 3;
            View v = LayoutInflater.from(parent.getContext()).inflate(2131493007, parent, false);
            ImageViewHolder imageViewHolder = new ImageViewHolder(v);
            imageViewHolder.itemView.setOnClickListener(v1 -> onImageClick(imageViewHolder, v1));
            return imageViewHolder;
        } else if (viewType == ITEM_ADD) {
            View v = LayoutInflater.from(parent.getContext()).inflate(2131493034, parent, false);
            return new AddViewHolder(v);
        } else if (viewType == ITEM_PICTURE) {
            View v = LayoutInflater.from(parent.getContext()).inflate(2131493035, parent, false);
            return new PictureViewHolder(v);
        }
        // Any view type other than the three constants yields null.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == ITEM_IMAGE) {
            Map<String, Object> map = items.get(position);
            String imagePath = (String) map.get("value");
            String tag = (String) map.get("tag");
            ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
            // Both the tag and the value must be numeric strings, or Integer.parseInt throws
            // NumberFormatException.
            imageViewHolder.selectedMark.setVisibility(Integer.parseInt(tag) == selectedPosition ? View.VISIBLE : View.INVISIBLE);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) imageViewHolder.thumbnail.getLayoutParams();
            layoutParams.width = itemWidth;
            layoutParams.height = layoutParams.width * 2 / 3;
            imageViewHolder.thumbnail.setLayoutParams(layoutParams);
            Glide.with(context).load(Integer.parseInt(imagePath)).into(imageViewHolder.thumbnail);
        } else if (viewType == ITEM_ADD) {
            AddViewHolder addViewHolder = (AddViewHolder) holder;
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) addViewHolder.addButton.getLayoutParams();
            // The add button is 10 px narrower than a thumbnail but has the same 2:3 height.
            layoutParams.width = itemWidth - 10;
            layoutParams.height = itemWidth * 2 / 3;
            addViewHolder.addButton.setLayoutParams(layoutParams);

        } else if (viewType == ITEM_PICTURE) {
            Map map = items.get(position);
            // equals(true) compares with Boolean.TRUE; both keys must be present, or the call on
            // the missing value throws.
            boolean selected = map.get("selected").equals(true);
            boolean isGif = map.get("isGif").equals(true);
            String imagePath = (String) map.get("imagePath");
            String tag = (String) map.get("tag");
            PictureViewHolder pictureItemViewHolder = (PictureViewHolder) holder;
            pictureItemViewHolder.selectedMark.setVisibility(selectedPosition == Integer.parseInt(tag) ? View.VISIBLE : View.GONE);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) pictureItemViewHolder.thumbnail.getLayoutParams();
            layoutParams.width = itemWidth;
            layoutParams.height = layoutParams.width * 2 / 3;
            pictureItemViewHolder.thumbnail.setLayoutParams(layoutParams);

            // The holder remembers the tag, adapter position and path so its click and long-press
            // handlers can report them later.
            pictureItemViewHolder.setPictureInfo(Integer.parseInt(tag), position, imagePath);

            PictureSelectionModel picture = new PictureSelectionModel();
            picture.picturePath = imagePath;
            picture.selected = selected;
            picture.isGif = isGif;
            pictureItemViewHolder.bind(picture);
        }
    }

    @Override
    public int getItemCount() {
        // Always one more than the entry count for the add cell; with an empty list the only cell
        // is the add cell.
        return !EmptyUtils.isEmpty(items) ? items.size() + 1 : 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The position just past the last entry is the add cell; every other position is typed by
        // its parsed "value".
        if (items.size() == position) {
            return ITEM_ADD;
        } else {
            int value = Integer.parseInt((String) items.get(position).get("value"));
            if (value != -1) {
                return ITEM_IMAGE;
            } else {
                return ITEM_PICTURE;
            }
        }
    }

    private void onImageClick(ImageViewHolder vh, View view) {
        int position = vh.getAdapterPosition();
        // A negative position means the holder is no longer bound to an adapter position, so the
        // tap is ignored.
        if (position < 0) return;
        Map<String, Object> map = items.get(position);
        String tagStr = map != null ? (String) map.get("tag") : null;
        // Tapping the already-selected entry does nothing; a new tag becomes the selection,
        // repaints every cell and is reported with the parsed value and imagePath.
        if (tagStr != null && Integer.parseInt(tagStr) != selectedPosition) {
            selectedPosition = Integer.parseInt(tagStr);
            notifyDataSetChanged();
            if (map != null) {
                String imageStr = (String) map.get("value");
                String path = (String) map.get("imagePath");
                if (tagStr != null && imageStr != null) {
                    int tag = Integer.parseInt(tagStr);
                    int image = Integer.parseInt(imageStr);
                    // selectionListener must have been set, because it is called without a null
                    // check.
                    selectionListener.onSelected(tag, image, path);
                }
            }
        }
    }

    /**
     * Removes every entry whose imagePath equals the argument. The i-- re-checks the index that
     * just shifted into place; for example, removing b from [a,b,b] deletes index 1, steps back to
     * 0, then checks the former index 2 at index 1.
     */
    public void removeByPath(String picture) {
        for (int i = 0; i < items.size(); i++) {
            if (picture.equals(items.get(i).get("imagePath"))) {
                items.remove(items.get(i));
                notifyItemRemoved(i);
                i--;
                notifyDataSetChanged();
            }
        }
    }

    class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail, selectedMark;
        View itemView;

        public ImageViewHolder(View view) {
            super(view);
            itemView = view;
            thumbnail = view.findViewById(R.id.background_thumbnail_item_image);
            selectedMark = view.findViewById(R.id.background_thumbnail_item_selected_mark);
        }
    }

    class AddViewHolder extends RecyclerView.ViewHolder {
        ImageView addButton;

        public AddViewHolder(View view) {
            super(view);
            addButton = view.findViewById(R.id.background_plus_image);
            view.setOnClickListener(v -> onAddClick(v));
        }

        private void onAddClick(View v) {
            if (addClickListener != null) {
                addClickListener.onAddClick();
            }
        }
    }

    class PictureViewHolder extends RecyclerView.ViewHolder {
        private FrameLayout container;
        private ImageView thumbnail, selectedMark;
        private String path;
        private int position;
        private int value;

        public PictureViewHolder(View view) {
            super(view);
            container = view.findViewById(R.id.background_picture_container);
            thumbnail = view.findViewById(R.id.background_picture_item_image);
            selectedMark = view.findViewById(R.id.background_thumbnail_item_selected_mark);
        }

        public void bind(PictureSelectionModel item) {
            if (item == null) return;
            loadImage(item);
            container.setOnClickListener(view -> onClick(view));
            container.setOnLongClickListener(view -> onLongClick(view));
        }

        private void loadImage(PictureSelectionModel item) {
            RequestOptions requestOptions = RequestOptions.skipMemoryCacheOf(false).error(2131230936);
            Glide.with(context)
                    .setDefaultRequestOptions(requestOptions)
                    .load(new File(item.picturePath))
                    .apply(RequestOptions.centerCropTransform())
                    .into(thumbnail);
        }

        private void onClick(View view) {
            // value holds the entry's tag, so selection here uses the same tag scheme as image
            // cells; unlike them, the listener is told on every tap, even when the tap repeats the
            // current selection.
            if (selectedPosition != value) {
                selectedPosition = value;
                notifyDataSetChanged();
            }
            if (itemClickListener != null) {
                itemClickListener.onItemClick(value, position, path);
            }
        }

        private boolean onLongClick(View view) {
            // Returning true consumes the long press, so a normal click does not also fire.
            showLongPressMenu(view, path, value == selectedPosition);
            return true;
        }

        private void showLongPressMenu(View view, String picturePath, boolean checked) {
            int[] location = new int[2];
            view.getLocationInWindow(location);
            // Shifts x to the view's horizontal centre while y stays at its top edge, both in
            // window coordinates.
            location[0] = location[0] + view.getWidth() / 2;
            // longPressListener must have been set, because it is called without a null check.
            longPressListener.onLongPress(picturePath, location, checked);
        }

        public void setPictureInfo(int value, int position, String path) {
            this.position = position;
            this.value = value;
            this.path = path;
        }
    }

    public interface SelectionListener {
        void onSelected(int tag, int image, String path);
    }

    public interface ItemClickListener {
        void onItemClick(int value, int position, String path);
    }

    public interface AddClickListener {
        void onAddClick();
    }

    public interface LongPressListener {
        void onLongPress(String imagePath, int[] position, boolean checked);
    }

    public void setAddClickListener(AddClickListener addClickListener) {
        this.addClickListener = addClickListener;
    }

    public void setItemClickListener(ItemClickListener pictureItemClickListener) {
        this.itemClickListener = pictureItemClickListener;
    }

    public void setLongPressListener(LongPressListener longPressListener) {
        this.longPressListener = longPressListener;
    }

    public void setSelectionListener(SelectionListener imageItemClickListener) {
        this.selectionListener = imageItemClickListener;
    }

    public void setSelectedPosition(int selectedIndex) {
        this.selectedPosition = selectedIndex;
    }

    /**
     * Stores the list as given; selectedPosition is a tag value, and the adapter is not notified
     * here.
     */
    public void setData(List<Map<String, Object>> items, int selectedPosition) {
        this.items = items;
        this.selectedPosition = selectedPosition;
    }
}
