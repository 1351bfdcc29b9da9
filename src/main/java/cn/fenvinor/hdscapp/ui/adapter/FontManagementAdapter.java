/*
 * Shows only fonts whose isManage() is true, filtering them into an adapter-owned list both in the
 * constructor and in setFonts. Each row shows the font name, a download icon for fonts that are
 * not local, and a progress bar while a download runs. A tap hands the bound font to the listener.
 * refreshItem redraws just the row whose font name matches, for example after a progress change.
 */
package cn.fenvinor.hdscapp.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.EmptyUtils;

import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.view.LinearPercentProgressView;

import com.fenvinor.applibs.entity.model.FontTypefaceModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 字体管理
 */
public class FontManagementAdapter extends RecyclerView.Adapter<FontManagementAdapter.FontViewHolder> {
    private List<FontTypefaceModel> fonts;
    private LayoutInflater inflater;
    private OnFontClickListener listener;

    /**
     * The fonts argument must not be null, because it is read with size() before any check.
     */
    public FontManagementAdapter(final Context context, List<FontTypefaceModel> fonts) {
        inflater = LayoutInflater.from(context);
        this.fonts = new ArrayList<>();
        //遍历一遍字体数据，把正在管理的字体加入到UI显示列表
        for (int i = 0; i < fonts.size(); i++) {
            FontTypefaceModel tem = fonts.get(i);
            if(tem.isManage()) {
                this.fonts.add(tem);
            }
        }
    }

    @Override
    public int getItemCount() {
        return EmptyUtils.isEmpty(fonts) ? 0 : fonts.size();
    }

    /**
     * Matches by font name and redraws only the first match; the argument's name must be non-null,
     * and if no row matches nothing happens.
     */
    public void refreshItem(FontTypefaceModel font) {
        for (int i = 0; i < fonts.size(); i++) {
            FontTypefaceModel model = fonts.get(i);
            if (font.getFontName().equals(model.getFontName())) {
                notifyItemChanged(i);
                break;
            }
        }
    }

    @Override
    public void onBindViewHolder(FontViewHolder holder, int position) {
        FontTypefaceModel font = fonts.get(position);
        holder.bindFont(font, position);
    }

    @Override
    public FontViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.item_font_external_download, parent, false);
        FontViewHolder mViewHolder = new FontViewHolder(itemView);
        return mViewHolder;
    }

    public void setFonts(List<FontTypefaceModel> fonts) {
        // Null or empty input returns early and keeps the current rows, so this method cannot
        // clear the list.
        if (EmptyUtils.isEmpty(fonts)) {
            return;
        }
        this.fonts.clear();
        for (int i = 0; i < fonts.size(); i++) {
            FontTypefaceModel tem = fonts.get(i);
            if(tem.isManage()) {
                this.fonts.add(tem);
            }
        }
        notifyDataSetChanged();
    }

    public void setOnFontClickListener(OnFontClickListener listener) {
        this.listener = listener;
    }

    public interface OnFontClickListener {
        void onFontClicked(FontTypefaceModel font);
    }

    class FontViewHolder extends RecyclerView.ViewHolder{
        //预览
        private ImageView imgBackground;
        //名称
        private TextView txtName;
        private ImageView imgDownload;
        private LinearPercentProgressView pbProgress;

        public FontViewHolder(View itemView) {
            super(itemView);
            imgBackground = itemView.findViewById(R.id.img_font_preview);
            txtName = itemView.findViewById(R.id.txt_font_name);
            imgDownload = itemView.findViewById(R.id.img_font_download);
            pbProgress = itemView.findViewById(R.id.pb_font_progress);
        }

        private void onItemClicked(FontTypefaceModel font, View view) {
            if (listener != null) {
                listener.onFontClicked(font);
            }
        }

        public void bindFont(FontTypefaceModel font, int position) {
            // The preview image is always hidden and the name always shown, even on reused
            // holders.
            imgBackground.setVisibility(View.GONE);
            txtName.setVisibility(View.VISIBLE);
            txtName.setText(font.getFontName());
            //如果字体是本地的，就不显示下载按钮
            if (font.isLocalFont()) {
                imgDownload.setVisibility(View.GONE);
            } else {
                imgDownload.setVisibility(View.VISIBLE);
            }
            //如果是正在下载的
            if (font.isDownloading()) {
                imgDownload.setVisibility(View.GONE);
                pbProgress.setVisibility(View.VISIBLE);
                pbProgress.setProgress(font.getProgress());
            } else {
                pbProgress.setVisibility(View.GONE);
            }
            // The click handler is re-set on each bind to capture this font, and the listener is
            // checked at tap time.
            itemView.setOnClickListener(v -> {
                onItemClicked(font, v);
            });
        }

    }
}
