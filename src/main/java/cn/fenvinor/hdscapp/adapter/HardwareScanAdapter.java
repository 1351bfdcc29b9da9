/*
 * Shows a sectioned list of hardware scan choices, with header rows and selectable option rows
 * mixed in one list of RecyclerViewDataModel. Each item's ItemType ordinal is its view type: it
 * picks the layout in onCreateViewHolder and the holder class in onBindViewHolder. The item is
 * then cast to SectionModel or HardwareScanMoreModel, so each item's type must match its class.
 * The adapter keeps its own copy of the rows, and resetData replaces them. Taps on option rows go
 * to the listener set with setOnHardwareScanListener.
 */
package cn.fenvinor.hdscapp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenvinor.hdscapp.HDApplication;
import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.entity.enumeration.ItemType;
import cn.fenvinor.hdscapp.entity.model.HardwareScanMoreModel;
import cn.fenvinor.hdscapp.entity.model.RecyclerViewDataModel;
import cn.fenvinor.hdscapp.entity.model.SectionModel;

import com.fenvinor.applibs.common.util.EmptyUtils;

import java.util.ArrayList;
import java.util.List;

public class HardwareScanAdapter extends RecyclerView.Adapter {
    private int mScreenW;
    private List<RecyclerViewDataModel> mDatas;
    private LayoutInflater mInflate;
    private OnHardwareScanListener mOnHardwareScanListener;

    /**
     * Copies the given list into a new one, so later changes to the caller's list do not reach the
     * adapter; a null list throws here.
     */
    public HardwareScanAdapter(Context context, List<RecyclerViewDataModel> smartFileList) {
        mScreenW = context.getResources().getDisplayMetrics().widthPixels;
        mDatas = new ArrayList<>();
        mDatas.addAll(smartFileList);
        mInflate = LayoutInflater.from(context);
    }

    /**
     * A null argument is ignored and keeps the current rows, while an empty list clears them. The
     * contents are copied in, then every row is redrawn with notifyDataSetChanged.
     */
    public void resetData(List<RecyclerViewDataModel> data) {
        if (null == data) return;
        if (null == this.mDatas) {
            mDatas = new ArrayList<>();
        }
        this.mDatas.clear();
        this.mDatas.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only SECTION and the three hardware-scan item types get a layout here, so the list must
        // hold only those types. USER, LOCAL and COMMON share one layout and holder.
        if (viewType == ItemType.SECTION.ordinal()) {
            View view = mInflate.inflate(R.layout.item_hardware_scan_section, parent, false);
            return new SectionViewHolder(view);
        } else if (viewType == ItemType.HARDWARE_SCAN_USER.ordinal()
                || viewType == ItemType.HARDWARE_SCAN_LOCAL.ordinal()
                || viewType == ItemType.HARDWARE_SCAN_COMMON.ordinal()) {
            View view = mInflate.inflate(R.layout.item_hardware_scan_more, parent, false);
            return new HardwareSelectViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RecyclerViewDataModel item = mDatas.get(position);
        if (holder instanceof SectionViewHolder) {
            ((SectionViewHolder) holder).refreshData((SectionModel) item);
        } else if (holder instanceof HardwareSelectViewHolder) {
            ((HardwareSelectViewHolder) holder).refreshData((HardwareScanMoreModel) item);
        }
    }

    @Override
    public int getItemCount() {
        return EmptyUtils.isEmpty(mDatas) ? 0 : mDatas.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The enum ordinal serves as the view type int, and both sides compare ordinals at
        // runtime, so they stay consistent.
        return mDatas.get(position).getItemType().ordinal();
    }

    class SectionViewHolder extends RecyclerView.ViewHolder {
        private TextView mTvSection;

        public SectionViewHolder(View itemView) {
            super(itemView);
            mTvSection = itemView.findViewById(R.id.tv_section);
        }

        public void refreshData(SectionModel section) {
            // A null section or a null name clears the text instead of leaving the text of a
            // recycled row.
            if (null == section || null == section.getSectionName()) {
                mTvSection.setText("");
            } else {
                mTvSection.setText(section.getSectionName());
            }
        }
    }

    class HardwareSelectViewHolder extends RecyclerView.ViewHolder {
        private TextView mTvFileName;
        private TextView mTvExtra;
        private ImageView mImgSelected;

        public HardwareSelectViewHolder(View itemView) {
            super(itemView);
            mTvFileName = itemView.findViewById(R.id.tv_file_name);
            mTvExtra = itemView.findViewById(R.id.tv_extra);
            mImgSelected = itemView.findViewById(R.id.img_select_state);
        }

        public void refreshData(final HardwareScanMoreModel smartFile) {
            // The extra line is hidden when the extra info is null or empty, and shown with that
            // text otherwise.
            if (TextUtils.isEmpty(smartFile.getExtraInfo())) {
                mTvExtra.setVisibility(View.GONE);
            } else {
                mTvExtra.setVisibility(View.VISIBLE);
                mTvExtra.setText(smartFile.getExtraInfo());
            }

            // COMMON rows take their title from a string resource chosen by the extra info value
            // ("Φ5", "P10" or "P16") and always hide the extra line. Any other value sets no
            // title. Other row types show the file name.
            if (smartFile.getType() == HardwareScanMoreModel.Type.COMMON) {
                if ("Φ5".equals(smartFile.getExtraInfo())) {
                    mTvFileName.setText(HDApplication.getApp().getString(R.string.common_extra_P5));
                } else if ("P10".equals(smartFile.getExtraInfo())) {
                    mTvFileName.setText(HDApplication.getApp().getString(R.string.common_extra_P10));
                } else if ("P16".equals(smartFile.getExtraInfo())) {
                    mTvFileName.setText(HDApplication.getApp().getString(R.string.common_extra_P16));
                }
                mTvExtra.setVisibility(View.GONE);
            } else {
                mTvFileName.setText(smartFile.getFileName());
            }
            mImgSelected.setImageResource(smartFile.isSelectedState()
                    ? R.drawable.circle_radio_checked : R.drawable.circle_radio_unchecked);
            // The listener is read at tap time, so setting it after rows are bound still takes
            // effect for them.
            itemView.setOnClickListener(view -> {
                if (null != mOnHardwareScanListener) {
                    mOnHardwareScanListener.onSmartFileItemClick(smartFile);
                }
            });
            handleBorder(smartFile);
        }

        private void handleBorder(HardwareScanMoreModel file) {
            // Group indices 0 and 1 both get the background with top and bottom strokes; index 2
            // and above get the bottom stroke only.
            if (file.getIndexOfGroup() == 0 || file.getIndexOfGroup() == 1) {
                itemView.setBackgroundResource(R.drawable.bg_rectangle_top_bottom_ff_stroke_d7);
            } else {
                itemView.setBackgroundResource(R.drawable.bg_rectangle_only_bottom_ff_stroke_d7);
            }
        }
    }

    public void setOnHardwareScanListener(OnHardwareScanListener listener) {
        this.mOnHardwareScanListener = listener;
    }

    public interface OnHardwareScanListener {
        void onSmartFileItemClick(HardwareScanMoreModel smartFile);
    }
}
