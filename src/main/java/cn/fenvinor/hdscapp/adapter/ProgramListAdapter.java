/*
 * Shows a list of program models, each with its name, its text content and either a radio-style
 * selection mark or, in delete state, a delete icon. Taps on a row or on its delete icon pass the
 * model's Program to OnProgramListItemClickListener. For dragging, only onItemMove acts: it
 * forwards the two adapter positions to OnProgramListDragListener and leaves reordering the list
 * and notifying the adapter to that listener. Long-press dragging is enabled for every row, while
 * dismissal and the select and clear callbacks do nothing.
 */
package cn.fenvinor.hdscapp.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.entity.model.ProgramListModel;
import cn.fenvinor.hdscapp.listener.IDragSortingHelperAdapter;
import cn.fenvinor.singlecolor.model.Program;

import com.fenvinor.applibs.common.util.EmptyUtils;

import java.util.List;

/**
 * 节目列表的 Adapter
 **/

public class ProgramListAdapter extends RecyclerView.Adapter<ProgramListAdapter.ProgramListViewHolder> implements IDragSortingHelperAdapter {
    /**
     * The caller's list, kept by reference; nothing in this adapter changes it.
     */
    private List<ProgramListModel> mDatas;
    private OnProgramListItemClickListener mListener;
    private OnProgramListDragListener mDragListener;

    public ProgramListAdapter(List<ProgramListModel> datas) {
        this.mDatas = datas;
    }

    @NonNull
    @Override
    public ProgramListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ProgramListViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_program_list, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ProgramListViewHolder holder, int position) {
        holder.refreshData(mDatas.get(position));
    }

    @Override
    public int getItemCount() {
        // A null or empty list gives no rows.
        return EmptyUtils.isEmpty(mDatas) ? 0 : mDatas.size();
    }

    @Override
    public void onItemDismiss(RecyclerView.ViewHolder viewHolder) {

    }

    /**
     * Positions are read from both holders at the moment of the move; the list itself is not
     * reordered here.
     */
    @Override
    public void onItemMove(RecyclerView.ViewHolder fromHolder, RecyclerView.ViewHolder targetHolder) {
        int fromPosition = fromHolder.getAdapterPosition();
        int targetPosition = targetHolder.getAdapterPosition();
        if (mDragListener != null) {
            mDragListener.onProgramMove(fromPosition, targetPosition);
        }
    }

    @Override
    public void onItemSelect(RecyclerView.ViewHolder from) {
    }

    @Override
    public void onItemClear(RecyclerView.ViewHolder from) {
    }

    /**
     * Every row can be long-pressed to drag, whatever its model's state.
     */
    @Override
    public boolean isLongPressDragEnabled(RecyclerView.ViewHolder holder) {
        return true;
    }

    public interface OnProgramListItemClickListener {
        /**
         * item 点击的回调
         *
         * @param item 点击的 item
         */
        void onItemClick(Program item);

        /**
         * 删除的回调
         *
         * @param item 点击删除的 item
         */
        void onDeleteItemClick(Program item);
    }

    public interface OnProgramListDragListener {
        void onProgramMove(int fromPosition, int toPosition);
    }

    class ProgramListViewHolder extends RecyclerView.ViewHolder {
        private TextView mTvProgramName;
        private TextView mTvContent;
        private ImageView mIvSelectedState;
        private ImageView mIvDeleteState;

        ProgramListViewHolder(View itemView) {
            super(itemView);
            mTvProgramName = itemView.findViewById(R.id.tv_program_name);
            mTvContent = itemView.findViewById(R.id.tv_txt_content);
            mIvSelectedState = itemView.findViewById(R.id.iv_selected_state);
            mIvDeleteState = itemView.findViewById(R.id.iv_select_delete);
        }

        private void refreshData(ProgramListModel model) {
            // An empty or null name shows as empty text.
            if (TextUtils.isEmpty(model.getProgram().name)) {
                mTvProgramName.setText("");
            } else {
                mTvProgramName.setText(model.getProgram().name);
            }
            mTvContent.setText(model.getTxtContent());
            // Delete state swaps the selection mark for the delete icon, so one of the two is
            // visible at any time.
            mIvSelectedState.setVisibility(model.isDeleteState() ? View.GONE : View.VISIBLE);
            mIvDeleteState.setVisibility(model.isDeleteState() ? View.VISIBLE : View.GONE);
            // The mark's image follows the selected state even while the mark is hidden.
            mIvSelectedState.setImageResource(model.isSelectedState() ? R.drawable.circle_radio_checked : R.drawable.circle_radio_unchecked);

            // Click handlers are set again on every bind, so they capture the model now shown in
            // this recycled holder.
            itemView.setOnClickListener(view -> {
                if (mListener != null) {
                    mListener.onItemClick(model.getProgram());
                }
            });

            mIvDeleteState.setOnClickListener(view -> {
                if (mListener != null) {
                    mListener.onDeleteItemClick(model.getProgram());
                }
            });
        }
    }

    public void setListener(OnProgramListItemClickListener listener) {
        this.mListener = listener;
    }

    /**
     * Until this is set, onItemMove reports nothing.
     */
    public void setDragListener(OnProgramListDragListener dragListener) {
        this.mDragListener = dragListener;
    }
}
