/*
 * Lists font-size choices in a RecyclerView: an "auto" row and numeric size rows, each showing
 * whether it is selected. getItemViewType returns the item's ItemType ordinal, and
 * onCreateViewHolder maps the FONT_AUTO and FONT_SIZE ordinals to their own layouts and holders.
 * onBindViewHolder picks the model cast from the holder's class. Both holders route row clicks to
 * one OnFontSizeItemClickListener, which has a separate callback for each row kind. The adapter
 * only reads mDatas, so the caller owns updates to that list and the matching refresh.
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
import cn.fenvinor.hdscapp.entity.enumeration.ItemType;
import cn.fenvinor.hdscapp.entity.model.FontAutoModel;
import cn.fenvinor.hdscapp.entity.model.FontSizeModel;
import cn.fenvinor.hdscapp.entity.model.RecyclerViewDataModel;

import com.fenvinor.applibs.common.util.EmptyUtils;

import java.util.List;

public class TextFontSizeAdapter extends RecyclerView.Adapter {

    private final LayoutInflater mInflate;
    /**
     * The list is held by reference, so changes the caller makes to it show up on the next bind.
     */
    private List<RecyclerViewDataModel> mDatas;

    public TextFontSizeAdapter(Context context, List<RecyclerViewDataModel> mDatas) {
        this.mDatas = mDatas;
        mInflate = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        if (viewType == ItemType.FONT_AUTO.ordinal()) {
            itemView = mInflate.inflate(R.layout.item_font_auto, parent, false);
            return new AutoViewHolder(itemView);
        } else if (viewType == ItemType.FONT_SIZE.ordinal()) {
            itemView = mInflate.inflate(R.layout.item_font_size, parent, false);
            return new SizeViewHolder(itemView);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast follows the holder type, which came from the item's own type through
        // getItemViewType, so a FONT_AUTO item is bound by an AutoViewHolder and a FONT_SIZE item
        // by a SizeViewHolder.
        if (holder instanceof AutoViewHolder) {
            AutoViewHolder autoViewHolder = (AutoViewHolder) holder;
            autoViewHolder.refreshData((FontAutoModel) mDatas.get(position));
        } else if (holder instanceof SizeViewHolder) {
            SizeViewHolder sizeViewHolder = (SizeViewHolder) holder;
            sizeViewHolder.refreshData((FontSizeModel) mDatas.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return EmptyUtils.isEmpty(mDatas) ? 0 : mDatas.size();
    }

    @Override
    public int getItemViewType(int position) {
        return mDatas.get(position).getItemType().ordinal();
    }

    class AutoViewHolder extends RecyclerView.ViewHolder {

        private ImageView mImgFontAuto;
        private ImageView mImgStatus;

        public AutoViewHolder(View itemView) {
            super(itemView);
            mImgFontAuto = itemView.findViewById(R.id.img_font_auto);
            mImgStatus = itemView.findViewById(R.id.img_select_status);
        }

        public void refreshData(FontAutoModel model) {
            // Selection swaps the auto icon and shows the status mark. An unselected auto row
            // hides the mark with GONE rather than keeping its space.
            mImgFontAuto.setImageResource(model.isSelectState() ? R.drawable.font_auto_selected :
                    R.drawable.font_auto_unselected);
            mImgStatus.setVisibility(model.isSelectState() ? View.VISIBLE : View.GONE);
            // mListener is read when the click happens, not at bind time, so a listener set after
            // the rows are bound still receives their clicks.
            itemView.setOnClickListener(v -> {
                if (null != mListener) {
                    mListener.onFontAutoItemClick(model);
                }
            });
        }
    }

    class SizeViewHolder extends RecyclerView.ViewHolder {

        private TextView mTvSize;
        private ImageView mImgStatus;

        public SizeViewHolder(View itemView) {
            super(itemView);
            mTvSize = itemView.findViewById(R.id.tv_font_size);
            mImgStatus = itemView.findViewById(R.id.img_select_status);
        }

        public void refreshData(FontSizeModel model) {
            mTvSize.setText(String.valueOf(model.getSize()));
            mTvSize.setTextColor(model.isSelectState() ? Color.parseColor("#0099ff") : Color.parseColor(
                    "#999999"));
            // Selected and unselected size rows differ both in text colour and in whether the
            // status mark is shown, so both must be reset on every bind of a recycled row.
            mImgStatus.setVisibility(model.isSelectState() ? View.VISIBLE : View.GONE);

            itemView.setOnClickListener(v -> {
                if (null != mListener) {
                    mListener.onFontSizeItemClick(model);
                }
            });
        }
    }

    /**
     * One listener serves both holder classes; while it is null, clicks on either row kind do
     * nothing.
     */
    private OnFontSizeItemClickListener mListener;
    public void setListener(OnFontSizeItemClickListener listener) {
        mListener = listener;
    }
    public interface OnFontSizeItemClickListener {
        void onFontAutoItemClick(FontAutoModel model);
        void onFontSizeItemClick(FontSizeModel model);
    }
}
