/*
 * Shows a list of text effects in a RecyclerView, with one row layout for items whose type is
 * TEXT_EFFECT. getItemViewType returns the item's ItemType ordinal, and onCreateViewHolder
 * inflates the effect row for that ordinal. onBindViewHolder casts the item to EffectModel and
 * hands it to EffectViewHolder.refreshData. refreshData sets the name, the radio icon and the
 * group border, and forwards row clicks to the listener registered with setListener.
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

public class TextEffectAdapter extends RecyclerView.Adapter {

    private LayoutInflater mInflate;
    /**
     * This is the same list object the caller passed in, and setData clears and refills it, so the
     * caller's list changes with it.
     */
    private List<RecyclerViewDataModel> mDatas;

    public TextEffectAdapter(Context context, List<RecyclerViewDataModel> mDatas) {
        this.mInflate = LayoutInflater.from(context);
        this.mDatas = mDatas;
    }

    /**
     * The contents are replaced only when EmptyUtils reports the new list as non-empty; otherwise
     * the current rows stay. No notify call is made here, so the caller triggers the view refresh
     * afterwards.
     */
    public void setData (List<RecyclerViewDataModel> datas) {
        if (EmptyUtils.isNotEmpty(datas)) {
            mDatas.clear();
            mDatas.addAll(datas);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        // Only the TEXT_EFFECT ordinal gets a holder here, so every item in mDatas is expected to
        // report that type.
        if (viewType == ItemType.TEXT_EFFECT.ordinal()) {
            itemView = mInflate.inflate(R.layout.item_text_effect, parent, false);
            return new EffectViewHolder(itemView);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RecyclerViewDataModel dataModel = mDatas.get(position);
        if (holder instanceof EffectViewHolder) {
            EffectViewHolder viewHolder = (EffectViewHolder) holder;
            viewHolder.refreshData((EffectModel) dataModel);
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

        public void refreshData(EffectModel model) {
            mTvName.setText(model.getEffectName());
            mImgState.setImageResource(model.isSelectedState() ? R.drawable.circle_radio_checked :
                    R.drawable.circle_radio_unchecked);
            // The click listener is attached at bind time, so rows bound before setListener is
            // called get no click handling until they are bound again.
            if (null != mListener) {
                itemView.setOnClickListener(v -> mListener.onEffectItemClick(model));
            }
            handleBorder(model);
        }

        // Items inside a group get a dashed separator; the last one gets the bottom border
        private void handleBorder(EffectModel model) {
            // Example: in a group of size 3, indexes 0 and 1 show the dashed line on white. Index
            // 2 and any negative index fall to the else branch and get the bottom-stroke
            // background.
            if (model.getIndexOfGroup() >= 0 && model.getIndexOfGroup() < model.getGroupSize() - 1) {
                mDashedLine.setVisibility(View.VISIBLE);
                itemView.setBackgroundColor(Color.WHITE);
            } else {
                mDashedLine.setVisibility(View.GONE);
                itemView.setBackgroundResource(R.drawable.bg_rectangle_only_bottom_ff_stroke_e4);
            }
        }
    }

    private OnEffectClickListener mListener;
    public void setListener(OnEffectClickListener listener) {
        mListener = listener;
    }
    public interface OnEffectClickListener {
        void onEffectItemClick(EffectModel model);
    }
}
