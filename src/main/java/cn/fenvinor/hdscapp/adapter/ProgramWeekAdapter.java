/*
 * Shows one switch row per day model, with the day's name and a switch for its selected state, and
 * reports switch changes to OnProgramWeekClick together with that model. Every list entry has to
 * be a ProgramSwitchModel, since binding casts to it. Rows whose model is not shown stay in the
 * list but are collapsed to zero width and height. Shown rows fill the width and are 40 dp tall.
 */
package cn.fenvinor.hdscapp.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.fenvinor.hdscapp.HDApplication;
import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.entity.model.ProgramSwitchModel;
import cn.fenvinor.hdscapp.entity.model.RecyclerViewDataModel;
import cn.fenvinor.hdscapp.view.CustomSwitch;

import com.fenvinor.applibs.common.SizeUtils;
import com.fenvinor.applibs.common.util.EmptyUtils;

import java.util.List;

/**
 * 选择日期的 Adapter
 **/
public class ProgramWeekAdapter extends RecyclerView.Adapter<ProgramWeekAdapter.SwitchViewHolder> {
    /**
     * Held by reference from the caller; the adapter only reads it.
     */
    private List<RecyclerViewDataModel> mDatas;
    private OnProgramWeekClick mListener;

    public ProgramWeekAdapter(List<RecyclerViewDataModel> datas) {
        this.mDatas = datas;
    }

    @Override
    public SwitchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_switch, parent, false);
        return new SwitchViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SwitchViewHolder holder, int position) {
        ProgramSwitchModel model = (ProgramSwitchModel) mDatas.get(position);
        holder.refreshData(model);
    }

    @Override
    public int getItemCount() {
        // A null or empty list gives no rows.
        return EmptyUtils.isEmpty(mDatas) ? 0 : mDatas.size();
    }

    class SwitchViewHolder extends RecyclerView.ViewHolder {
        private TextView mTvName;
        private CustomSwitch mSwitchState;
        private View mDashedLine;
        private View mSolidLine;

        public SwitchViewHolder(View itemView) {
            super(itemView);
            mTvName = itemView.findViewById(R.id.tv_name);
            mSwitchState = itemView.findViewById(R.id.switch_selected);
            mDashedLine = itemView.findViewById(R.id.v_dashed_line);
            mSolidLine = itemView.findViewById(R.id.v_solid_line);
            // Both divider views start hidden and setItemBorder hides them again on each bind, so
            // rows rely on the bottom-stroke background instead.
            mDashedLine.setBackgroundResource(R.drawable.bg_dashed_line_f2);
            mSolidLine.setVisibility(View.GONE);
            mDashedLine.setVisibility(View.GONE);
        }

        public void refreshData(ProgramSwitchModel model) {
            mTvName.setText(model.getName());
            // The checked state is set before this bind's change listener is attached.
            mSwitchState.setChecked(model.isSelectedState());

            // If no listener is set when the row is bound, no change listener is attached here.
            if (mListener != null) {
                mSwitchState.setOnCheckedChangeListener((compoundButton, isChecked) -> {
                    mListener.onWeekItemSwitch(isChecked, model);
                });
            }
            setItemBorder(model);
        }

        private void setItemBorder(ProgramSwitchModel model) {
            mDashedLine.setVisibility(View.GONE);
            mSolidLine.setVisibility(View.GONE);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            params.leftMargin = 0;
            params.rightMargin = 0;
            // Hiding by size keeps positions unchanged; a hidden day at index 2 still holds index
            // 2 but takes no space.
            if (model.isShow()) {
                params.width = RecyclerView.LayoutParams.MATCH_PARENT;
                params.height = SizeUtils.dip2px(HDApplication.getApp(), 40);
            } else {
                params.width = 0;
                params.height = 0;
            }
            // Every row gets the same bottom-stroke background, and the changed layout params are
            // applied last so the new size takes effect.
            itemView.setBackgroundResource(R.drawable.bg_rectangle_only_bottom_ff_stroke_e4);
            itemView.setLayoutParams(params);
        }
    }

    public interface OnProgramWeekClick {
        /**
         * 点击某天的回调
         *
         * @param isChecked 选中的状态
         * @param model     发送数据
         */
        void onWeekItemSwitch(boolean isChecked, ProgramSwitchModel model);
    }

    /**
     * Only rows bound after this call get a switch listener.
     */
    public void setListener(OnProgramWeekClick listener) {
        this.mListener = listener;
    }
}
