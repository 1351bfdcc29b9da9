/*
 * Lists programs with a name, text content and a state icon, and works with a drag-sorting helper
 * through IDragSortingHelperAdapter. Dragging a row only reports the source and target positions
 * to OnItemMoveListener; reordering the data and notifying the adapter are left to that listener.
 * Each row switches between selection mode and delete mode from its model's flags. Taps, long
 * presses and delete taps go to OnProgramActionListener with the wrapped Program.
 */
package cn.fenvinor.hdscapp.ui.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.entity.model.ProgramListModel;
import cn.fenvinor.singlecolor.model.Program;

import java.util.ArrayList;
import java.util.List;

import cn.fenvinor.hdscapp.listener.IDragSortingHelperAdapter;
import app.util.EmptyUtils;

public class ProgramListAdapter extends RecyclerView.Adapter<ProgramListAdapter.ProgramViewHolder>
        implements IDragSortingHelperAdapter {

    /**
     * Starts as an empty list. setPrograms swaps in the caller's list by reference, and an empty
     * argument is ignored so the current rows stay.
     */
    private List<ProgramListModel> programs = new ArrayList<>();
    private OnItemMoveListener moveListener;
    private OnProgramActionListener actionListener;

    /**
     * Nothing changes when a drag starts.
     */
    @Override
    public void onItemSelect(RecyclerView.ViewHolder itemView) {
    }

    @Override
    public void onItemMove(RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Positions are read when the move is reported, so they reflect the current adapter order.
        // A row at index 2 moved over the row at index 1 reports (2, 1).
        int from = source.getAdapterPosition();
        int to = target.getAdapterPosition();

        if (moveListener != null) {
            moveListener.onItemMoved(from, to);
        }
    }

    @Override
    public boolean isLongPressDragEnabled(RecyclerView.ViewHolder source) {
        // Every row can be dragged with a long press, whatever its state.
        return true;
    }

    /**
     * Release after a drag and swipe dismissal are accepted without any effect.
     */
    @Override
    public void onItemClear(RecyclerView.ViewHolder source) {

    }

    @Override
    public void onItemDismiss(RecyclerView.ViewHolder source) {

    }

    @Override
    public int getItemCount() {
        // The count is 0 whenever EmptyUtils reports the list empty; otherwise it is the list
        // size.
        return EmptyUtils.isEmpty(programs) ? 0 : programs.size();
    }

    @NonNull
    @Override
    public ProgramViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.item_program_list, parent, false);
        return new ProgramViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ProgramViewHolder holder, int position) {
        holder.bindProgram(programs.get(position));
    }

    public void setPrograms(List<ProgramListModel> programs) {
        if (programs.isEmpty()) {
            return;
        }
        this.programs = programs;
    }

    public void setOnItemMoveListener(OnItemMoveListener listener) {
        this.moveListener = listener;
    }

    public void setOnProgramActionListener(OnProgramActionListener listener) {
        this.actionListener = listener;
    }

    public interface OnItemMoveListener {

        void onItemMoved(int src, int dest);

    }

    public interface OnProgramActionListener {

        void onProgramClick(Program program);

        void onProgramDelete(Program program);

        void onProgramLongClick(Program program);

    }

    class ProgramViewHolder extends RecyclerView.ViewHolder {

        private TextView nameView;
        private TextView contentView;
        private ImageView selectIcon;
        private ImageView deleteIcon;

        ProgramViewHolder(View itemView) {
            super(itemView);

            nameView = itemView.findViewById(R.id.tv_program_name);
            contentView = itemView.findViewById(R.id.tv_program_content);
            selectIcon = itemView.findViewById(R.id.iv_program_select);
            deleteIcon = itemView.findViewById(R.id.iv_program_delete);
        }

        private void onItemClick(ProgramListModel model, View v) {
            // In delete mode a plain tap does nothing, so only the delete icon acts.
            if (actionListener != null && !model.isDeleteState()) {
                actionListener.onProgramClick(model.getProgram());
            }
        }

        private boolean onItemLongClick(ProgramListModel model, View v) {
            if (actionListener != null) {
                actionListener.onProgramLongClick(model.getProgram());
            }
            // Returning true consumes the long press even when no listener is set, so no click
            // follows it.
            return true;
        }

        private void onDeleteClick(ProgramListModel model, View v) {
            if (actionListener != null) {
                actionListener.onProgramDelete(model.getProgram());
            }
        }

        private void bindProgram(ProgramListModel model) {
            // A null or empty name is shown as empty text.
            if (TextUtils.isEmpty(model.getProgram().name)) {
                nameView.setText("");
            } else {
                nameView.setText(model.getProgram().name);
            }
            contentView.setText(model.getTxtContent());

            // Delete mode hides the selection icon and shows the delete icon, and the other mode
            // does the reverse, so exactly one of the two is visible.
            selectIcon.setVisibility(model.isDeleteState() ? View.GONE :
                    View.VISIBLE);
            deleteIcon.setVisibility(model.isDeleteState() ? View.VISIBLE :
                    View.GONE);

            // In selection mode the icon image reflects the model's selected flag.
            selectIcon.setImageResource(model.isSelectedState() ? R.drawable.icon_program_selected :
                    R.drawable.icon_program_unselect);

            // Listeners are set again on every bind and capture this model, so a recycled holder
            // reports the program it shows now.
            itemView.setOnClickListener((v) -> onItemClick(model, v));
            itemView.setOnLongClickListener((v) -> onItemLongClick(model, v));
            deleteIcon.setOnClickListener((v) -> onDeleteClick(model, v));
        }

    }

}
