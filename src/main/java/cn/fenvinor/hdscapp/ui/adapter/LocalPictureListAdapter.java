/*
 * Displays local pictures as square thumbnails and keeps each selection state on the picture model
 * itself. A tap toggles the model's selected flag and binds that row again. The SelectionChecker
 * lets the owner refuse new selections, for example once a limit is reached, and deselecting is
 * never blocked. The list is held by reference, so the owner reads the selection flags straight
 * from its own models.
 */
package cn.fenvinor.hdscapp.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.entity.model.PictureSelectionModel;

import com.bumptech.glide.Glide;

import java.util.List;

import com.bumptech.glide.request.RequestOptions;

public class LocalPictureListAdapter extends RecyclerView.Adapter<LocalPictureListAdapter.PictureViewHolder> {

    private Context context;
    private List<PictureSelectionModel> pictures;
    /**
     * Edge length in pixels for every cell. It is truncated to an int when the cell is created.
     */
    private float itemSize;
    private SelectionChecker selectionChecker;

    public LocalPictureListAdapter(Context context, List<PictureSelectionModel> pictures, float itemSize, SelectionChecker selectionChecker) {
        this.context = context;
        this.pictures = pictures;
        this.itemSize = itemSize;
        this.selectionChecker = selectionChecker;
    }

    @NonNull
    @Override
    public PictureViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View itemView = inflater.inflate(R.layout.item_local_picture_list, parent, false);
        // Overrides the inflated width and height so that every cell is an itemSize square,
        // whatever the layout file declares.
        ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
        layoutParams.width = (int) itemSize;
        layoutParams.height = (int) itemSize;
        itemView.setLayoutParams(layoutParams);
        return new PictureViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull PictureViewHolder holder, int position) {
        holder.bindPicture(position);
    }

    @Override
    public int getItemCount() {
        return pictures.size();
    }

    public interface SelectionChecker {

        boolean canSelectMore();

    }

    class PictureViewHolder extends RecyclerView.ViewHolder {

        private ImageView thumbnail;
        private ImageView checkIcon;
        /**
         * The model from the last bind. The click handler flips its flag, so bindPicture must have
         * run before a click arrives.
         */
        private PictureSelectionModel model;

        public PictureViewHolder(View itemView) {
            super(itemView);

            thumbnail = itemView.findViewById(R.id.iv_thumbnail);
            checkIcon = itemView.findViewById(R.id.iv_select);
            itemView.setOnClickListener(this::onItemClick);
        }

        private void onItemClick(View v) {
            int index = getAdapterPosition();
            if (model.selected) {
                model.selected = false;
            } else {
                // Only a new selection asks the checker. With no checker supplied, selection is
                // unlimited.
                if (selectionChecker != null && !selectionChecker.canSelectMore()) {
                    return;
                }
                model.selected = true;
            }
            // Rebinding the row shows or hides the check icon from the updated flag.
            notifyItemChanged(index);
        }

        public void bindPicture(int picIndex) {
            model = pictures.get(picIndex);

            // GONE removes the icon from layout for unselected pictures.
            checkIcon.setVisibility(model.selected ? View.VISIBLE : View.GONE);

            String path = model.picturePath;
            // Glide loads the file path into the thumbnail. It shows a placeholder while loading
            // and center-crops the image to fill the square cell.
            Glide.with(context).applyDefaultRequestOptions(RequestOptions.skipMemoryCacheOf(false).placeholder(R.drawable.icon_loading_shape)).load(path)
                    .apply(RequestOptions.centerCropTransform()).into(thumbnail);
        }

    }

}
