/*
 * Shows font typefaces in a RecyclerView, one row per model. A row shows a progress view while its
 * font downloads, a selected mark for a selected local font, and a half-opacity download icon for
 * other fonts. The adapter holds the caller's list itself, so callers change models in that list
 * and then call notifyItemChanged(model) to redraw the matching row. Row taps go to the listener
 * given to setListener.
 */
package cn.fenvinor.hdscapp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.view.PercentProgressView;

import com.fenvinor.applibs.common.util.EmptyUtils;
import com.fenvinor.applibs.entity.model.FontTypefaceModel;

import java.util.List;

public class FontTypeAdapter extends RecyclerView.Adapter<FontTypeAdapter.TypeViewHolder> {
    private final LayoutInflater mInflate;
    /**
     * This is the caller's list, not a copy, so outside changes show on the next bind; a null or
     * empty list gives zero rows.
     */
    private List<FontTypefaceModel> mDatas;
    private OnTypefaceItemClickListener mListener;

    public FontTypeAdapter(Context context, List<FontTypefaceModel> data) {
        mDatas = data;
        mInflate = LayoutInflater.from(context);
    }

    @Override
    public TypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflate.inflate(R.layout.item_font_type, parent, false);
        return new TypeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TypeViewHolder holder, int position) {
        holder.refreshData(mDatas.get(position));
    }

    @Override
    public int getItemCount() {
        return EmptyUtils.isEmpty(mDatas) ? 0 : mDatas.size();
    }

    /**
     * Matches rows by font name, not by object identity, and refreshes only the first match; if no
     * name matches, nothing is redrawn. fontModel's name must be non-null because equals is called
     * on it.
     */
    public void notifyItemChanged(FontTypefaceModel fontModel) {
        for (int i = 0; i < mDatas.size(); i++) {
            FontTypefaceModel item = mDatas.get(i);
            if (fontModel.getFontName().equals(item.getFontName())) {
                notifyItemChanged(i);
                return;
            }
        }
    }

    class TypeViewHolder extends RecyclerView.ViewHolder {
        private TextView mTvName;
        private PercentProgressView mPercentProgressView;
        private ImageView mImgStatus;

        public TypeViewHolder(View itemView) {
            super(itemView);
            mTvName = itemView.findViewById(R.id.tv_name);
            mPercentProgressView = itemView.findViewById(R.id.percent_progress_view);
            mImgStatus = itemView.findViewById(R.id.img_select_status);
        }

        /**
         * Text colour and icon alpha are reset first because holders are recycled and an earlier
         * row may have changed them.
         */
        public void refreshData(final FontTypefaceModel fontName) {
            mTvName.setTextColor(Color.parseColor("#999999"));
            mTvName.setText(fontName.getFontName());
            mImgStatus.setAlpha(1.0f);

            // Downloading takes priority over the local and selected states: a model downloading
            // at 40 shows the progress view set to 40 and hides the status icon.
            if (fontName.isDownloading()) {
                mPercentProgressView.setVisibility(View.VISIBLE);
                mImgStatus.setVisibility(View.INVISIBLE);
                int percent = fontName.getProgress();
                mPercentProgressView.updateProgress(percent);
            } else {
                mPercentProgressView.setVisibility(View.INVISIBLE);
                mImgStatus.setVisibility(View.VISIBLE);
                if (fontName.isLocalFont()) {
                    // For a local font, this overrides the VISIBLE set just above: the icon stays
                    // only when selected and is otherwise GONE, taking no space.
                    mImgStatus.setVisibility(fontName.isSelectState() ? View.VISIBLE : View.GONE);
                    mImgStatus.setImageResource(R.drawable.sc_text_font_type_selected);
                    if (fontName.isSelectState()) {
                        mTvName.setTextColor(Color.parseColor("#0099ff"));
                    }
                } else {
                    // Fonts that are not local show the download icon at half opacity.
                    mImgStatus.setAlpha(0.5f);
                    mImgStatus.setImageResource(R.drawable.font_download_iv_normal);
                }
            }

            // The click listener is attached only if one is set when the row is bound. A listener
            // set later reaches only rows bound after that, and a recycled view keeps any click
            // listener it already had.
            if (mListener != null) {
                itemView.setOnClickListener(view -> mListener.onTypefaceItemClick(fontName));
            }
        }
    }

    public void setListener(OnTypefaceItemClickListener listener) {
        this.mListener = listener;
    }

    public interface OnTypefaceItemClickListener {
        void onTypefaceItemClick(FontTypefaceModel item);
    }
}
