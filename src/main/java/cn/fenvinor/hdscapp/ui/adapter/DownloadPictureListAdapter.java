/*
 * Shows square picture thumbnails in which a tap toggles the picture's own selected flag.
 * onCreateViewHolder sizes each item from itemSize, and bindPicture loads the picture path with
 * Glide, center-cropped, over a placeholder. Turning selection on first asks the
 * SelectionValidator, so a caller can cap how many pictures are picked; turning it off is never
 * blocked. The flag is stored on the PictureSelectionModel objects in the caller's list, so the
 * caller reads the selection from those same objects.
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

import java.util.ArrayList;
import java.util.List;

import com.bumptech.glide.request.RequestOptions;

public class DownloadPictureListAdapter extends RecyclerView.Adapter<DownloadPictureListAdapter.DownloadPictureViewHolder> {
    private List<PictureSelectionModel> pictures;
    private Context                     context;
    /**
     * Side length in px; it is truncated to int when applied, e.g. 240.7 becomes 240.
     */
    private float                       itemSize;
    private SelectionValidator          listener;

    public DownloadPictureListAdapter(Context context, float itemSize) {
        this.context = context;
        this.itemSize = itemSize;
        pictures = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return pictures.size();
    }

    @Override
    public void onBindViewHolder(@NonNull DownloadPictureViewHolder holder, int position) {
        holder.bindPicture(position);
    }

    @NonNull
    @Override
    public DownloadPictureViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View itemView = inflater.inflate(R.layout.item_download_picture, parent, false);
        // Inflating with the parent but without attaching gives the root layout params from that
        // parent, which are then overwritten to make a square.
        ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
        layoutParams.width = (int) itemSize;
        layoutParams.height = (int) itemSize;
        itemView.setLayoutParams(layoutParams);
        return new DownloadPictureViewHolder(itemView);
    }

    /**
     * Keeps the caller's list by reference and redraws all rows; a null list would make
     * getItemCount throw.
     */
    public void setPictures(List<PictureSelectionModel> pictures) {
        this.pictures = pictures;
        notifyDataSetChanged();
    }

    public void setSelectionValidator(SelectionValidator listener) {
        this.listener = listener;
    }

    public interface SelectionValidator {
        boolean canSelect();
    }

    class DownloadPictureViewHolder extends RecyclerView.ViewHolder {
        private PictureSelectionModel picture;
        private ImageView imageView;
        private ImageView checkMark;

        public DownloadPictureViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.img_picture);
            checkMark = itemView.findViewById(R.id.img_preview_streamer);
            itemView.setOnClickListener(this::toggleSelection);
        }

        /**
         * Only the tapped row is redrawn, which updates its check mark.
         */
        private void toggleSelection(View view) {
            int adapterPosition = getAdapterPosition();
            // picture is whatever bindPicture last stored on this reused holder.
            if (picture.selected) {
                picture.selected = false;
            } else {
                // With no validator set, selection is unlimited.
                if (DownloadPictureListAdapter.this.listener != null) {
                    boolean canSelect = DownloadPictureListAdapter.this.listener.canSelect();
                    if (!canSelect) {
                        return;
                    }
                }
                picture.selected = true;
            }
            DownloadPictureListAdapter.this.notifyItemChanged(adapterPosition);
        }

        public void bindPicture(int position) {
            picture = DownloadPictureListAdapter.this.pictures.get(position);
            checkMark.setVisibility(picture.selected ? View.VISIBLE : View.GONE);
            String picturePath = picture.picturePath;
            // skipMemoryCacheOf(false) leaves Glide's memory cache enabled, and the placeholder
            // shows while the image loads.
            RequestOptions requestOptions = RequestOptions.skipMemoryCacheOf(false)
                    .placeholder(R.mipmap.icon_default_image);

            Glide.with(DownloadPictureListAdapter.this.context)
                    .applyDefaultRequestOptions(requestOptions)
                    .load(picturePath).apply(RequestOptions.centerCropTransform())
                    .into(imageView);
        }
    }
}
