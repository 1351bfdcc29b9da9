/*
 * Shows image effects in a list, each with a radio mark for its selected state. Rows inside a
 * group get a dashed divider, and the last row of a group gets a bottom border instead. Only items
 * whose ItemType is IMAGE_EFFECT get a layout, and they are cast to EffectModel when bound.
 * setData changes the rows without notifying the RecyclerView, so a redraw needs a separate notify
 * call.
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
import cn.fenvinor.hdscapp.entity.model.EffectModel;
import cn.fenvinor.hdscapp.entity.model.RecyclerViewDataModel;

import com.fenvinor.applibs.common.util.EmptyUtils;

import java.util.List;

public class ImageEffectAdapter extends RecyclerView.Adapter {
    private List<RecyclerViewDataModel> mDatas;
    private LayoutInflater mInflate;
    private OnEffectClickListener mListener;

    public ImageEffectAdapter(Context context, List<RecyclerViewDataModel> smartFileList) {
        mInflate = LayoutInflater.from(context);
        // The caller's list is kept as it is, and setData clears and refills this same object, so
        // the caller's list changes with it.
        mDatas = smartFileList;
    }

    /**
     * A null or empty input is ignored and the current rows stay.
     */
    public void setData(List<RecyclerViewDataModel> data) {
        if (EmptyUtils.isNotEmpty(data)) {
            mDatas.clear();
            mDatas.addAll(data);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ItemType.IMAGE_EFFECT.ordinal()) {
            View view = mInflate.inflate(R.layout.item_image_effect, parent, false);
            return new EffectViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RecyclerViewDataModel item = mDatas.get(position);
        if (holder instanceof EffectViewHolder) {
            ((EffectViewHolder) holder).refreshData((EffectModel) item);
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

    class EffectViewHolder extends RecyclerView.ViewHolder {
        private TextView mTvName;
        private ImageView mImgState;
        private View mDashedLine;

        public EffectViewHolder(View itemView) {
            super(itemView);
            mTvName = itemView.findViewById(R.id.tv_name);
            mImgState = itemView.findViewById(R.id.img_selected_state);
            mDashedLine = itemView.findViewById(R.id.v_dashed_line);
        }

        public void refreshData(final EffectModel smartFile) {
            mTvName.setText(smartFile.getEffectName());
            mImgState.setImageResource(smartFile.isSelectedState()
                    ? R.drawable.circle_radio_checked : R.drawable.circle_radio_unchecked);
            // The click listener is attached only if one is set when the row is bound; rows bound
            // before setListener get no tap handling from it.
            if (null != mListener) {
                itemView.setOnClickListener(view -> mListener.onEffectItemClick(smartFile));
            }
            handleBorder(smartFile);
        }

        private void handleBorder(EffectModel file) {
            // A row counts as last in its group when indexOfGroup is negative or at least
            // groupSize - 1. With groupSize 3, indices 0 and 1 show the dashed line on white,
            // while index 2 hides it and gets the bottom-border background.
            if (file.getIndexOfGroup() < 0 || file.getIndexOfGroup() >= (file.getGroupSize() - 1)) {
                mDashedLine.setVisibility(View.GONE);
                itemView.setBackgroundResource(R.drawable.bg_rectangle_only_bottom_ff_stroke_e4);
            } else {
                mDashedLine.setVisibility(View.VISIBLE);
                itemView.setBackgroundColor(Color.WHITE);
            }
        }
    }

    public void setListener(OnEffectClickListener listener) {
        this.mListener = listener;
    }

    public interface OnEffectClickListener {
        void onEffectItemClick(EffectModel smartFile);
    }
}
