/*
 * Shows a list of font models in a RecyclerView, one row per font, with the font name plus either
 * a download progress bar or a status icon. The adapter keeps the caller's list rather than a
 * copy, so changes made to those models appear when rows are next bound. refreshItem redraws just
 * the row whose font name matches the given model. Clicks reach the listener registered through
 * setOnFontTypeClickListener, but only on rows bound after it was set.
 */
package cn.fenvinor.hdscapp.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.view.PercentProgressView;

import com.fenvinor.applibs.entity.model.FontTypefaceModel;

import java.util.List;

import app.util.EmptyUtils;

public class FontTypeAdapter extends RecyclerView.Adapter<FontTypeAdapter.FontTypeViewHolder> {
    private final LayoutInflater inflater;
    private List<FontTypefaceModel> fontModels;

    public FontTypeAdapter(Context context, List<FontTypefaceModel> fontModels) {
        this.fontModels = fontModels;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        if (EmptyUtils.isEmpty(fontModels)) {
            return 0;
        }
        return fontModels.size();
    }

    /**
     * 刷新字体
     */
    public void refreshItem(FontTypefaceModel model) {
        // Matches by font name rather than by object identity, so a different model instance with
        // the same name still refreshes the right row. Only the first match is redrawn, and
        // nothing happens when no name matches. Unlike getItemCount, this loop needs the list to
        // be non-null.
        for (int i = 0; i < fontModels.size(); i++) {
            if (model.getFontName().equals(fontModels.get(i).getFontName())) {
                notifyItemChanged(i);
                return;
            }
        }
    }

    @Override
    public void onBindViewHolder(FontTypeViewHolder holder, int position) {
        holder.bind(fontModels.get(position));
    }

    @Override
    public FontTypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FontTypeViewHolder(inflater.inflate(R.layout.item_font_type, parent, false));
    }

    public void setOnFontTypeClickListener(FontTypeClickListener listener) {
        this.listener = listener;
    }

    /**
     * Read each time a row is bound; while it is null, bind installs no click handler.
     */
    private FontTypeClickListener listener;

    public interface FontTypeClickListener {
        void onFontTypeClick(FontTypefaceModel model);
    }

    class FontTypeViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private PercentProgressView progressView;
        private ImageView iconView;

        public FontTypeViewHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.tv_font_name);
            progressView = view.findViewById(R.id.ppv_font_downloading);
            iconView = view.findViewById(R.id.iv_font_ctrl);
        }

        /**
         * Reached only through the handler that bind installs, and bind installs it only when
         * listener was non-null at that time.
         */
        private void onItemClick(final FontTypefaceModel model, View view) {
            listener.onFontTypeClick(model);
        }

        public void bind(final FontTypefaceModel model) {
            // Holders are recycled, so the text color and icon alpha are reset to their defaults
            // first and the state branches below then override them.
            nameView.setTextColor(Color.parseColor("#999999"));
            nameView.setText(model.getFontName());
            iconView.setAlpha(1f);
            // A downloading font shows its progress and hides the icon with INVISIBLE, so the icon
            // keeps its space in the layout.
            if (model.isDownloading()) {
                progressView.setVisibility(View.VISIBLE);
                iconView.setVisibility(View.INVISIBLE);
                progressView.setProgress(model.getProgress());
            } else {
                progressView.setVisibility(View.INVISIBLE);
                iconView.setVisibility(View.VISIBLE);
                if (model.isLocalFont()) {
                    // Local fonts show the check icon only when selected, and GONE removes it from
                    // the layout otherwise. A selected local font also gets the highlight text
                    // color.
                    iconView.setVisibility(model.isSelectState() ? View.VISIBLE : View.GONE);
                    iconView.setImageResource(R.drawable.icon_item_checked);
                    if (model.isSelectState()) {
                        nameView.setTextColor(Color.parseColor("#0099ff"));
                    }
                } else {
                    // Fonts that are not local show a half-transparent download icon.
                    iconView.setAlpha(0.5f);
                    iconView.setImageResource(R.drawable.icon_item_download);
                }
            }
            // The lambda captures this row's model, so every rebind replaces the handler with one
            // for the new model.
            if (listener != null) {
                itemView.setOnClickListener(view -> onItemClick(model, view));
            }
        }
    }
}
