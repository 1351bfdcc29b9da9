/*
 * Shows a mixed list of section headers and number pickers in a RecyclerView. getItemViewType
 * turns each item's ItemType into its ordinal, onCreateViewHolder picks a layout and holder by
 * that number, and onBindViewHolder casts the item to the model type matching the holder's class.
 * Each picker holder reports selection changes with the model it currently shows and the picked
 * index.
 */
package cn.fenvinor.hdscapp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.entity.enumeration.ItemType;
import cn.fenvinor.hdscapp.entity.model.HDNumberPickerModel;
import cn.fenvinor.hdscapp.entity.model.RecyclerViewDataModel;
import cn.fenvinor.hdscapp.entity.model.SectionModel;
import cn.fenvinor.hdscapp.view.HDNumberPicker;

import com.fenvinor.applibs.common.util.EmptyUtils;

import java.util.List;

/** 背景 */
public class BackgroundSettingAdapter extends RecyclerView.Adapter {

    private static final String TAG = "BackgroundAdapter";

    private Context mContext;
    private List<RecyclerViewDataModel> mDatas;
    private LayoutInflater mInflate;

    private OnBackgroundSettingClickListener mListener;

    public BackgroundSettingAdapter(Context context, List<RecyclerViewDataModel> datas) {
        mContext = context;
        mInflate = LayoutInflater.from(mContext);
        mDatas = datas;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only SECTION and NUMBER_CHOOSE ordinals get a holder; any other item type falls through
        // to null.
        if (viewType == ItemType.SECTION.ordinal()) {
            View view = mInflate.inflate(R.layout.item_detail_setting_section, parent, false);
            return new SectionViewHolder(view);
        } else if (viewType == ItemType.NUMBER_CHOOSE.ordinal()) {
            View view = mInflate.inflate(R.layout.item_number_choose, parent, false);
            return new NumberChooseViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RecyclerViewDataModel model = (RecyclerViewDataModel) mDatas.get(position);
        if (holder instanceof SectionViewHolder) {
            SectionViewHolder sectionViewHolder = (SectionViewHolder) holder;
            // Relies on every SECTION item being a SectionModel, and every NUMBER_CHOOSE item an
            // HDNumberPickerModel, or the cast throws.
            sectionViewHolder.refreshData((SectionModel) model);
        } else if (holder instanceof NumberChooseViewHolder) {
            NumberChooseViewHolder numberChooseViewHolder =
                    (NumberChooseViewHolder) holder;
            numberChooseViewHolder.refreshData((HDNumberPickerModel) model);
        }
    }

    @Override
    public int getItemCount() {
        return EmptyUtils.isEmpty(mDatas) ? 0 : mDatas.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Both this method and onCreateViewHolder compare ordinals, so they stay in step if
        // ItemType constants are reordered.
        return mDatas.get(position).getItemType().ordinal();
    }

    public void setListener(OnBackgroundSettingClickListener listener) {
        mListener = listener;
    }

    /**
     * The int argument is the index the picker reports as newly selected, not the adapter
     * position.
     */
    public interface OnBackgroundSettingClickListener {
        void onNumberChooseItemPosition(HDNumberPickerModel model, int position);
    }

    class NumberChooseViewHolder extends RecyclerView.ViewHolder implements HDNumberPicker.OnSelectedItemChangedListener{

        private HDNumberPicker mNumChoose;

        /**
         * Replaced on every bind so the single listener registered in the constructor always
         * reports the model this recycled holder shows now.
         */
        private HDNumberPickerModel mCurrentModel;

        public NumberChooseViewHolder(View itemView) {
            super(itemView);
            mNumChoose = (HDNumberPicker) itemView.findViewById(R.id.num_choose);
            // Display count and listener are set once per holder at creation, not per bind.
            mNumChoose.setDisplayCount(7);
            mNumChoose.setOnSelectedItemChangedListener(this);
        }

        public void refreshData(HDNumberPickerModel model) {
            mCurrentModel = model;
            mNumChoose.setItemList(model.getNumberChooseData());
            // Each bind resets the picker to the model's middle index, so the shown selection
            // comes from the model rather than from the picker state of the row this holder showed
            // before.
            mNumChoose.setSelectedIndex(model.getMiddleIndex());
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
            // A null model or name sets empty text, which also clears a name left by an earlier
            // binding.
            if (model != null && model.getSectionName() != null) {
                mTvSection.setText(model.getSectionName());
                return;
            }
            mTvSection.setText("");
        }
    }
}
