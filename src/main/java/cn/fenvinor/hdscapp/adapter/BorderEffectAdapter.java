/*
 * Shows a mixed list of section headers, number pickers and border effect options, choosing layout
 * and holder by each item's ItemType ordinal and casting the item to the matching model. Effect
 * rows of one group are drawn as a single card: the first row has a top-rounded background, middle
 * rows side strokes only, and the last row a bottom-rounded background with a bottom margin and no
 * dashed divider. Picker rows collapse to zero size when their model is not shown. The listener
 * receives picker changes and effect clicks, and is wired into rows only while they are bound.
 */
package cn.fenvinor.hdscapp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenvinor.hdscapp.HDApplication;
import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.entity.enumeration.ItemType;
import cn.fenvinor.hdscapp.entity.model.BorderEffectModel;
import cn.fenvinor.hdscapp.entity.model.HDNumberPickerModel;
import cn.fenvinor.hdscapp.entity.model.RecyclerViewDataModel;
import cn.fenvinor.hdscapp.entity.model.SectionModel;
import cn.fenvinor.hdscapp.view.HDNumberPicker;

import com.fenvinor.applibs.common.SizeUtils;
import com.fenvinor.applibs.common.util.EmptyUtils;

import java.util.List;

/** 边框效果 */
public class BorderEffectAdapter extends RecyclerView.Adapter {

    private static final String TAG = "BorderEffectAdapter";

    private Context mContext;
    /**
     * Kept by reference, so setData changes the caller's list in place.
     */
    private List<RecyclerViewDataModel> mDatas;
    private LayoutInflater mInflate;

    private OnBorderEffectItemClickListener mListener;

    public BorderEffectAdapter(Context context, List<RecyclerViewDataModel> datas) {
        mContext = context;
        mInflate = LayoutInflater.from(mContext);
        mDatas = datas;
    }

    /**
     * A null or empty argument leaves the current items untouched; otherwise the items are
     * replaced in place. Nothing notifies RecyclerView here, so the caller must call a notify
     * method to redraw.
     */
    public void setData(List<RecyclerViewDataModel> data) {
        if (EmptyUtils.isNotEmpty(data)) {
            mDatas.clear();
            mDatas.addAll(data);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Three view types are handled; any other ordinal falls through to null.
        if (viewType == ItemType.SECTION.ordinal()) {
            View view = mInflate.inflate(R.layout.item_detail_setting_section, parent, false);
            return new SectionViewHolder(view);
        } else if (viewType == ItemType.NUMBER_CHOOSE.ordinal()) {
            View view = mInflate.inflate(R.layout.item_number_choose, parent, false);
            return new NumberChooseViewHolder(view);
        } else if (viewType == ItemType.BORDER_EFFECT.ordinal()) {
            View view = mInflate.inflate(R.layout.item_single_effect, parent, false);
            return new EffectViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RecyclerViewDataModel model = (RecyclerViewDataModel) mDatas.get(position);
        if (holder instanceof SectionViewHolder) {
            SectionViewHolder sectionViewHolder = (SectionViewHolder) holder;
            sectionViewHolder.refreshData((SectionModel) model);
        } else if (holder instanceof NumberChooseViewHolder) {
            NumberChooseViewHolder numberChooseViewHolder =
                    (NumberChooseViewHolder) holder;
            numberChooseViewHolder.refreshData((HDNumberPickerModel) model);
        }  else if (holder instanceof EffectViewHolder) {
            EffectViewHolder borderViewHolder = (EffectViewHolder) holder;
            // The tag must be set before refreshData, which unboxes it; a null tag would throw
            // there.
            borderViewHolder.mExtrasPosition.setTag(position);
            borderViewHolder.refreshData((BorderEffectModel) model);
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

    public void setListener(OnBorderEffectItemClickListener listener) {
        mListener = listener;
    }

    /**
     * Picker changes get the bound model and the picker's selected index; effect clicks get the
     * tapped row's model.
     */
    public interface OnBorderEffectItemClickListener {
        void onNumberChooseItemPosition(HDNumberPickerModel model, int position);
        void onEffectItemClick(BorderEffectModel model);
    }

    class NumberChooseViewHolder extends RecyclerView.ViewHolder implements HDNumberPicker.OnSelectedItemChangedListener{

        private HDNumberPicker mNumChoose;

        private HDNumberPickerModel mCurrentModel;

        public NumberChooseViewHolder(View itemView) {
            super(itemView);
            mNumChoose = (HDNumberPicker) itemView.findViewById(R.id.num_choose);
            mNumChoose.setDisplayCount(7);
            mNumChoose.setOnSelectedItemChangedListener(this);
        }

        public void refreshData(HDNumberPickerModel model) {
            // Stored so the callback registered once in the constructor reports the model
            // currently shown.
            mCurrentModel = model;
            mNumChoose.setItemList(model.getNumberChooseData());
            mNumChoose.setSelectedIndex(model.getMiddleIndex());

            // Runs on every bind because a recycled holder may carry the size set for a hidden
            // model.
            handleBorder(model);
        }

        private void handleBorder(HDNumberPickerModel model) {
            // Changes the holder's existing params and sets them back; setLayoutParams makes the
            // new size take effect.
            RecyclerView.LayoutParams layoutParams =
                    (RecyclerView.LayoutParams) itemView.getLayoutParams();
            // Shown rows fill the width at 40 dp high, converted to pixels with the application
            // context; hidden rows become 0 by 0 so they take no space while staying in the list.
            if (model.isShow()) {
                layoutParams.width = RecyclerView.LayoutParams.MATCH_PARENT;
                layoutParams.height = SizeUtils.dip2px(HDApplication.getApp(), 40);
            } else {
                layoutParams.width = 0;
                layoutParams.height = 0;
            }
            itemView.setLayoutParams(layoutParams);
        }

        @Override
        public void onSelectedItemChanged(View v, int index) {
            if (mListener != null && mCurrentModel != null) {
                mListener.onNumberChooseItemPosition(mCurrentModel, index);
            }
        }
    }

    class SectionViewHolder extends RecyclerView.ViewHolder {

        private TextView mTvSection;

        public SectionViewHolder( View itemView) {
            super(itemView);
            mTvSection = (TextView) itemView.findViewById(R.id.tv_group_section);
        }

        public void refreshData(SectionModel model) {
            if (model != null && model.getSectionName() != null) {
                mTvSection.setText(model.getSectionName());
                return;
            }
            mTvSection.setText("");
        }
    }

    class EffectViewHolder extends RecyclerView.ViewHolder {
        private TextView mTvName;
        private ImageView mImgState;
        private View mDashedLine;
        private View mExtrasPosition;

        public EffectViewHolder(View itemView) {
            super(itemView);

            mTvName = (TextView) itemView.findViewById(R.id.tv_name);
            mImgState = (ImageView) itemView.findViewById(R.id.img_select_status);
            mDashedLine = itemView.findViewById(R.id.v_dashed_line);
            mExtrasPosition = itemView.findViewById(R.id.v_extras_position);
        }

        public void refreshData(BorderEffectModel model) {
            mTvName.setText(model.getEffectName());
            mImgState.setImageResource(model.isSelectedState() ? R.drawable.circle_radio_checked :
                    R.drawable.circle_radio_unchecked);

            int position = (int)mExtrasPosition.getTag();

            if (mListener != null) {
                // The lambda captures this bind's model, so a click reports the row as last bound.
                itemView.setOnClickListener(v -> mListener.onEffectItemClick(model));
            }

            handleBorder(model);
        }

        private void handleBorder(BorderEffectModel model) {
            // Reset to visible first because a recycled holder may have been the last row of a
            // group, where it was hidden.
            mDashedLine.setVisibility(View.VISIBLE);
            RecyclerView.LayoutParams layoutParams =
                    (RecyclerView.LayoutParams) itemView.getLayoutParams();
            // For a group of 4, index 0 gets the top-rounded card, 1 and 2 the side strokes, and 3
            // the bottom-rounded card. A group of 1 matches this first branch, so its lone row
            // keeps the dashed line and gets no bottom margin.
            if (model.getIndexOfGroup() == 0) {
                itemView.setBackgroundResource(R.drawable.bg_round_rectangle_no_bottom_ff_stroke_e4);
                layoutParams.setMargins((int)SizeUtils.dp2px(HDApplication.getApp(), 15), 0,
                        (int)SizeUtils.dp2px(HDApplication.getApp(), 15), 0);
            }
            else if(model.getIndexOfGroup() > 0 && model.getIndexOfGroup() < model.getGroupSize() -1) {
                // Middle rows need an index strictly between 0 and groupSize - 1; everything not
                // caught above, including a negative index, goes to the last-row branch.
                itemView.setBackgroundResource(R.drawable.bg_rectangle_left_right_stroke_e4);
                layoutParams.setMargins((int)SizeUtils.dp2px(HDApplication.getApp(), 15), 0,
                        (int)SizeUtils.dp2px(HDApplication.getApp(), 15), 0);
            }
            else {
                // Last row: no divider below it, and a 15 dp bottom margin spaces the card from
                // what follows.
                mDashedLine.setVisibility(View.GONE);
                itemView.setBackgroundResource(R.drawable.bg_round_rectangle_no_top_ff_stroke_e4);
                layoutParams.setMargins((int)SizeUtils.dp2px(HDApplication.getApp(), 15), 0,
                        (int)SizeUtils.dp2px(HDApplication.getApp(), 15),
                        (int)SizeUtils.dp2px(HDApplication.getApp(), 15));
            }
        }
    }
}
