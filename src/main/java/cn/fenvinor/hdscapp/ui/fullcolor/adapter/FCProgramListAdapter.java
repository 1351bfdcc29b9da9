/*
 * Lists programs, each wrapped in a ProgramListItem that carries its info text, edit mode and
 * selected state, and passes user actions to listeners. A row shows a radio icon normally and a
 * delete button in edit mode. A tap opens the program only outside edit mode, a long press is
 * always reported, and the delete button reports a deletion. Drag sorting goes through
 * IDragSortingHelperAdapter, but onItemMove only reports the two adapter positions. The list is
 * not reordered here, so the move listener has to change the data and refresh.
 */
package cn.fenvinor.hdscapp.ui.fullcolor.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.fenvinor.hdscapp.R;

import com.galtedex.fullcolorprogram.model.Program;

import java.util.ArrayList;
import java.util.List;

import app.util.EmptyUtils;

import entity.ProgramListItem;

import cn.fenvinor.hdscapp.listener.IDragSortingHelperAdapter;

public class FCProgramListAdapter extends RecyclerView.Adapter<FCProgramListAdapter.ProgramViewHolder> implements IDragSortingHelperAdapter {
    /**
     * Starts as an empty list; setPrograms replaces the reference.
     */
    private List<ProgramListItem> programs = new ArrayList<>();
    private OnProgramActionListener actionListener;
    private OnItemMoveListener moveListener;

    @Override
    public void onItemMove(RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder) {
        int fromPosition = srcHolder.getAdapterPosition();
        int toPosition = targetHolder.getAdapterPosition();
        if (moveListener != null) {
            moveListener.onItemMoved(fromPosition, toPosition);
        }
    }

    /**
     * The select, clear and dismiss hooks below do nothing in this adapter.
     */
    @Override
    public void onItemSelect(RecyclerView.ViewHolder viewHolder) {
    }

    @Override
    public boolean isLongPressDragEnabled(RecyclerView.ViewHolder viewHolder) {
        return true;
    }

    @Override
    public void onItemClear(RecyclerView.ViewHolder viewHolder) {
    }

    @Override
    public void onItemDismiss(RecyclerView.ViewHolder viewHolder) {
    }

    @Override
    public int getItemCount() {
        return EmptyUtils.isEmpty(programs) ? 0 : programs.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ProgramViewHolder viewHolder, int position) {
        ProgramViewHolder holder = viewHolder;
        ProgramListItem item = programs.get(position);
        holder.bind(item);
    }

    @NonNull
    @Override
    public ProgramViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_program_list, parent, false);
        return new ProgramViewHolder(view);
    }

    /**
     * Keeps the caller's list and does not notify, so the caller refreshes afterwards.
     */
    public void setPrograms(List<ProgramListItem> programs) {
        this.programs = programs;
    }

    public void setActionListener(OnProgramActionListener listener) {
        this.actionListener = listener;
    }

    public void setMoveListener(OnItemMoveListener listener) {
        this.moveListener = listener;
    }

    class ProgramViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private TextView infoView;
        private ImageView normalIcon;
        private ImageView deleteButton;

        ProgramViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.program_name);
            infoView = itemView.findViewById(R.id.program_info);
            normalIcon = itemView.findViewById(R.id.iv_normal_icon);
            deleteButton = itemView.findViewById(R.id.iv_delete);
        }

        private void onItemClick(ProgramListItem item, View view) {
            // Taps in edit mode are ignored, so they do not open a program while the user is
            // deleting.
            if (actionListener != null && !item.isEditMode()) {
                actionListener.onProgramClick(item.getProgram());
            }
        }

        private boolean onItemLongClick(ProgramListItem item, View view) {
            if (actionListener != null) {
                actionListener.onProgramLongClick(item.getProgram());
            }
            // Returns true even when no listener is set, so the long click is always consumed.
            return true;
        }

        private void onDeleteClick(ProgramListItem item, View view) {
            if (actionListener != null) {
                actionListener.onProgramDelete(item.getProgram());
            }
        }

        private void bind(ProgramListItem item) {
            // An empty or null name shows as blank text.
            if(TextUtils.isEmpty(item.getProgram().getName())) {
                nameView.setText("");
            } else {
                nameView.setText(item.getProgram().getName());
            }
            infoView.setText(item.getInfo());
            // Edit mode swaps the radio icon for the delete button; exactly one of the two is
            // visible.
            normalIcon.setVisibility(item.isEditMode() ? View.GONE : View.VISIBLE);
            deleteButton.setVisibility(item.isEditMode() ? View.VISIBLE : View.GONE);
            normalIcon.setImageResource(item.isSelected() ? R.drawable.ic_radiobutton_selected : R.drawable.ic_radiobutton_unselected);
            // The listeners are set again on every bind so the lambdas capture the item this
            // recycled row now shows.
            itemView.setOnClickListener(v -> onItemClick(item, v));
            itemView.setOnLongClickListener(v -> onItemLongClick(item, v));
            deleteButton.setOnClickListener(v -> onDeleteClick(item, v));
        }
    }

    public interface OnProgramActionListener {
        void onProgramDelete(Program program);
        void onProgramClick(Program program);
        void onProgramLongClick(Program program);
    }

    public interface OnItemMoveListener {
        void onItemMoved(int fromPos, int toPos);
    }
}
