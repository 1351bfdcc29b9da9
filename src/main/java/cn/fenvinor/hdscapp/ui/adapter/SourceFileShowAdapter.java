/*
 * Shows downloadable source files as square preview images. Files that are not local get a cloud
 * icon, and files being downloaded get a progress view. Files are copied in with setFiles, and
 * when a file's state changes the caller refreshes its row with notifyFileChanged. Taps pass the
 * bound model to OnFileClickListener.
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
import cn.fenvinor.hdscapp.entity.model.DownloadSourceModel;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import app.util.EmptyUtils;
import http.HttpClient;

import com.bumptech.glide.request.RequestOptions;

public class SourceFileShowAdapter extends RecyclerView.Adapter<SourceFileShowAdapter.FileViewHolder> {

    private List<DownloadSourceModel> files;
    private Context context;
    /**
     * Cell edge in pixels, read when cells are created. It defaults to 0, which gives zero-sized
     * cells, so setItemSize must be called before the first layout.
     */
    private int itemSize;
    private OnFileClickListener listener;

    public SourceFileShowAdapter(Context context) {
        this.context = context;
        this.files = new ArrayList<>();
    }

    @NonNull
    @Override
    public FileViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View itemView = inflater.inflate(R.layout.item_source_picture_show, parent, false);

        ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
        layoutParams.width = itemSize;
        layoutParams.height = itemSize;
        itemView.setLayoutParams(layoutParams);

        return new FileViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull FileViewHolder holder, int position) {
        holder.bindFile(files.get(position));
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    // Refreshes the first item whose name matches the given file
    public void notifyFileChanged(DownloadSourceModel file) {
        // Matching by name lets a separate instance that describes the same file find its row.
        // Items already in the list must have a non-null name for equals to be called on it.
        for (int i = 0; i < files.size(); i++) {
            if (files.get(i).getName().equals(file.getName())) {
                notifyItemChanged(i);
                break;
            }
        }
    }

    public void setFiles(List<DownloadSourceModel> files) {
        // A null or empty argument is ignored and the current files remain. Otherwise the contents
        // are replaced and the whole list is redrawn.
        if (EmptyUtils.isEmpty(files)) {
            return;
        }
        this.files.clear();
        this.files.addAll(files);
        notifyDataSetChanged();
    }

    public void setItemSize(int size) {
        this.itemSize = size;
    }

    public void setOnFileClickListener(OnFileClickListener listener) {
        this.listener = listener;
    }

    public interface OnFileClickListener {
        void onFileClick(DownloadSourceModel file);
    }

    class FileViewHolder extends RecyclerView.ViewHolder {

        /**
         * Model from the last bind, handed to the listener on tap.
         */
        private DownloadSourceModel model;
        private ImageView previewView;
        private ImageView cloudIcon;
        private View progressView;

        public FileViewHolder(@NonNull View itemView) {
            super(itemView);

            previewView = itemView.findViewById(R.id.iv_thumbnail);
            cloudIcon = itemView.findViewById(R.id.iv_cloud);
            progressView = itemView.findViewById(R.id.pb_download);

            itemView.setOnClickListener(this::onItemClick);
        }

        private void onItemClick(View v) {
            if (listener != null) {
                listener.onFileClick(model);
            }
        }

        public void bindFile(DownloadSourceModel file) {
            this.model = file;
            if (file.isLocalFile()) {
                //hide cloud icon
                cloudIcon.setVisibility(View.GONE);
            } else {
                //show cloud icon
                cloudIcon.setVisibility(View.VISIBLE);
            }
            // Downloading overrides the cloud icon, which hides even for a remote file while the
            // progress view shows.
            if (file.isDownloading()) {
                cloudIcon.setVisibility(View.GONE);
                progressView.setVisibility(View.VISIBLE);
            } else {
                progressView.setVisibility(View.GONE);
            }

            // The preview address is a fixed service prefix plus the file's preview path, passed
            // through HttpClient.mapUrl before loading.
            String path = HttpClient.mapUrl("http://service2.media.example" + file.getPreview());
            // Glide shows a placeholder while loading and center-crops the preview into the square
            // cell.
            Glide.with(context).applyDefaultRequestOptions(RequestOptions.skipMemoryCacheOf(false).placeholder(R.drawable.icon_loading_shape)).load(path)
                    .apply(RequestOptions.centerCropTransform()).into(previewView);
        }
    }

}
