/*
 * Shows section headers, a cancel-border row and border-size rows in a RecyclerView, choosing
 * layout and holder by each item's ItemType ordinal. The SINGLE_BORDER, DOUBLE_BORDER and
 * THIRD_BORDER types share one layout and one holder, which shows a bitmap and a size number taken
 * from the model's info map. Border rows of one group are drawn as a single card whose top, middle
 * and bottom parts are picked from the row's index and group size. Clicks on cancel and border
 * rows go to separate listener methods, wired only while rows are bound.
 */
package cn.fenvinor.hdscapp.adapter;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenvinor.hdscapp.HDApplication;
import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.entity.enumeration.ItemType;
import cn.fenvinor.hdscapp.entity.model.BorderTypeModel;
import cn.fenvinor.hdscapp.entity.model.CancelBorderTypeModel;
import cn.fenvinor.hdscapp.entity.model.RecyclerViewDataModel;
import cn.fenvinor.hdscapp.entity.model.SectionModel;

import com.fenvinor.applibs.common.SizeUtils;
import com.fenvinor.applibs.common.util.EmptyUtils;

import java.util.List;
import java.util.Map;

/** 边框类型 */
public class BorderTypeAdapter extends RecyclerView.Adapter {

    private static final String TAG = "BorderTypeAdapter";

    /**
     * Kept by reference; setData refills this same list in place.
     */
    private List<RecyclerViewDataModel> mDatas;

    private OnBorderTypeItemClickListener mListener;

    public BorderTypeAdapter(List<RecyclerViewDataModel> datas) {
        mDatas = datas;
    }

    public void setData(List<RecyclerViewDataModel> data) {
        // Skipped when this adapter has no list, when the argument is empty, or when it is the
        // held list itself, since clearing it first would also empty the source before the copy.
        // RecyclerView is not notified here.
        if (mDatas != null && mDatas != data && EmptyUtils.isNotEmpty(data)) {
            mDatas.clear();
            mDatas.addAll(data);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Taking the inflater from the parent's context means the adapter needs no Context of its
        // own.
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == ItemType.SECTION.ordinal()) {
            View view = inflater.inflate(R.layout.item_detail_setting_section, parent, false);
            return new SectionViewHolder(view);
        } else if (viewType == ItemType.CANCEL_BORDER.ordinal()) {
            View view = inflater.inflate(R.layout.item_border_0, parent, false);
            return new CancelBorderViewHolder(view);
        } else if (viewType == ItemType.SINGLE_BORDER.ordinal()
                || viewType == ItemType.DOUBLE_BORDER.ordinal()
                || viewType == ItemType.THIRD_BORDER.ordinal()) {
            // The three border types differ only in their data, so they share this layout and
            // holder.
            View view = inflater.inflate(R.layout.item_border_1, parent, false);
            return new ChooseBorderViewHolder(view);
        }
        // Any other ordinal gets no holder.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RecyclerViewDataModel model = mDatas.get(position);
        if (holder instanceof SectionViewHolder) {
            SectionViewHolder sectionViewHolder = (SectionViewHolder) holder;
            sectionViewHolder.refreshData((SectionModel) model);
        } else if (holder instanceof CancelBorderViewHolder) {
            CancelBorderViewHolder viewHolder = (CancelBorderViewHolder) holder;
            viewHolder.refreshData((CancelBorderTypeModel) model);
        }  else if (holder instanceof ChooseBorderViewHolder) {
            ChooseBorderViewHolder borderViewHolder = (ChooseBorderViewHolder) holder;
            // Must precede refreshData, which unboxes this tag and would throw on null.
            borderViewHolder.mExtrasPosition.setTag(position);
            borderViewHolder.refreshData((BorderTypeModel) model);
        }
    }

    @Override
    public int getItemCount() {
        return EmptyUtils.isEmpty(mDatas) ? 0 : mDatas.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Ordinal of the item's ItemType; onCreateViewHolder compares against the same ordinals.
        return mDatas.get(position).getItemType().ordinal();
    }

    public void setListener(OnBorderTypeItemClickListener listener) {
        mListener = listener;
    }

    /**
     * Cancel and border rows report to separate methods, each with the tapped row's model.
     */
    public interface OnBorderTypeItemClickListener {
        void onCancelBorderItemClick(CancelBorderTypeModel model);

        void onChooseBorderItemCLick(BorderTypeModel model);
    }

    class SectionViewHolder extends RecyclerView.ViewHolder {

        private TextView mTvSection;

        public SectionViewHolder(View itemView) {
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

    class CancelBorderViewHolder extends RecyclerView.ViewHolder {

        private ImageView mImgProhibit;
        private TextView mTxtName;
        private ImageView mImgState;

        public CancelBorderViewHolder( View itemView) {
            super(itemView);

            mImgProhibit = (ImageView) itemView.findViewById(R.id.img_prohibit);
            mTxtName = (TextView) itemView.findViewById(R.id.tv_name);
            mImgState = (ImageView) itemView.findViewById(R.id.img_select_state);
        }

        public void refreshData(CancelBorderTypeModel model) {
            // The cancel row's image resource and label both come from the model.
            mImgProhibit.setImageResource(model.getCancelBorderImg());
            mTxtName.setText(model.getCancelBorderTxt());
            mImgState.setImageResource(model.isSelectedState() ?
                    R.drawable.circle_radio_checked : R.drawable.circle_radio_unchecked);

            if (mListener != null) {
                // Without a listener at bind time no handler is set, and a recycled row keeps its
                // earlier one.
                itemView.setOnClickListener(v -> mListener.onCancelBorderItemClick(model));
            }
        }
    }

    class ChooseBorderViewHolder extends RecyclerView.ViewHolder {
        private ImageView mImgBorder;
        private TextView mTvBorderSize;
        private ImageView mImgState;
        private View mDashedLine;
        private View mExtrasPosition;

        public ChooseBorderViewHolder(View itemView) {
            super(itemView);

            mImgBorder = (ImageView) itemView.findViewById(R.id.img_color_item);
            mTvBorderSize = (TextView) itemView.findViewById(R.id.tv_border_size);
            mImgState = (ImageView) itemView.findViewById(R.id.img_select_state);
            mDashedLine = itemView.findViewById(R.id.v_dashed_line);
            mExtrasPosition = itemView.findViewById(R.id.v_extras_position);
        }

        public void refreshData(BorderTypeModel model) {
            int position = (int)mExtrasPosition.getTag();

            // The map must hold a Bitmap under "value" and an Integer under "height"; a missing
            // height would throw when unboxed.
            Map<String, Object> infoMap = model.getBorderInfo();
            mImgBorder.setImageBitmap((Bitmap)infoMap.get("value"));
            // Integer division: a height of 12 shows 2, and 17 also shows 2.
            int height = (int)infoMap.get("height") / 6;
            mTvBorderSize.setText(String.valueOf(height));
            mImgState.setImageResource(model.isSelectedState() ?
                    R.drawable.circle_radio_checked: R.drawable.circle_radio_unchecked);

            if (mListener != null) {
                itemView.setOnClickListener(v -> mListener.onChooseBorderItemCLick(model));
            }

            handleBorder(model);
        }

        private void handleBorder(BorderTypeModel model) {
            // Made visible on every bind because a recycled holder may have hidden it as a group's
            // last row.
            mDashedLine.setVisibility(View.VISIBLE);
            RecyclerView.LayoutParams layoutParams =
                    (RecyclerView.LayoutParams) itemView.getLayoutParams();
            // For a group of 3, index 0 gets the top-rounded card, 1 the side strokes and 2 the
            // bottom-rounded card; a group of 1 takes this first branch, so its row keeps the
            // divider and has no bottom margin.
            if (model.getIndexOfGroup() == 0) {
                itemView.setBackgroundResource(R.drawable.bg_round_rectangle_no_bottom_ff_stroke_e4);
                layoutParams.setMargins((int)SizeUtils.dp2px(HDApplication.getApp(), 15), 0,
                        (int)SizeUtils.dp2px(HDApplication.getApp(), 15), 0);
            }
            else if(model.getIndexOfGroup() > 0 && model.getIndexOfGroup() < model.getGroupSize() -1) {
                // Only indexes strictly between 0 and groupSize - 1 land here; any other index,
                // negative ones too, falls to the last-row branch.
                itemView.setBackgroundResource(R.drawable.bg_rectangle_left_right_stroke_e4);
                layoutParams.setMargins((int)SizeUtils.dp2px(HDApplication.getApp(), 15), 0,
                        (int)SizeUtils.dp2px(HDApplication.getApp(), 15), 0);
            }
            else {
                // Last row: no divider under it, and a 15 dp bottom margin separates the card from
                // the next item.
                mDashedLine.setVisibility(View.GONE);
                itemView.setBackgroundResource(R.drawable.bg_round_rectangle_no_top_ff_stroke_e4);
                layoutParams.setMargins((int)SizeUtils.dp2px(HDApplication.getApp(), 15), 0,
                        (int)SizeUtils.dp2px(HDApplication.getApp(), 15),
                        (int)SizeUtils.dp2px(HDApplication.getApp(), 15));
            }
        }
    }
}
