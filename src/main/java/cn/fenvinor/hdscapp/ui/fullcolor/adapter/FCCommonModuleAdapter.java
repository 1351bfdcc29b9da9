/*
 * Shows a single-choice list of FileEntry items as rows with a name and a radio-button icon.
 * setItems copies the given entries into the adapter's own list and redraws. Tapping a row stores
 * its adapter position as the selection, redraws every row so that only this row shows the
 * selected icon, and reports the bound entry to the listener. getSelectedItem reads the same
 * stored position back.
 */
package cn.fenvinor.hdscapp.ui.fullcolor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.fenvinor.hdscapp.R;

import entity.FileEntry;

import java.util.ArrayList;
import java.util.List;

public class FCCommonModuleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<FileEntry> items = new ArrayList<>();
    private OnItemSelectedListener listener;
    /**
     * A value of -1 means nothing is selected; any other value is an index into items.
     */
    private int selectedPosition = -1;

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Returns null when nothing is selected or when the stored index falls outside the current
     * list.
     */
    public FileEntry getSelectedItem() {
        if(selectedPosition >= 0 && selectedPosition < items.size()) {
            return items.get(selectedPosition);
        }
        return null;
    }

    /**
     * Copies the entries rather than keeping the caller's list, and a null argument leaves the
     * adapter empty. selectedPosition is left as it was.
     */
    public void setItems(List<FileEntry> items) {
        this.items.clear();
        if(items != null) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        ModuleViewHolder holder = (ModuleViewHolder) viewHolder;
        holder.bind(items.get(position), position == selectedPosition);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new ModuleViewHolder(inflater.inflate(R.layout.item_common_module, parent, false));
    }

    class ModuleViewHolder extends RecyclerView.ViewHolder {
        private final TextView titleView;
        private final ImageView iconView;
        private FileEntry item;

        public ModuleViewHolder(@NonNull View itemView) {
            super(itemView);
            itemView.setOnClickListener(this::onItemClick);
            titleView = itemView.findViewById(R.id.tv_module);
            iconView = itemView.findViewById(R.id.iv_module);
        }

        private void onItemClick(View view) {
            handleSelection();
        }

        private void handleSelection() {
            selectedPosition = getAdapterPosition();
            // A full refresh, so the previously selected row also redraws with the unselected
            // icon.
            notifyDataSetChanged();
            if(listener != null) {
                // item is whatever bind last set on this holder, so it matches the row that was
                // tapped.
                listener.onItemSelected(item);
            }
        }

        private void bind(FileEntry item, boolean isSelected) {
            this.item = item;
            titleView.setText(item.getName());
            if(isSelected) {
                iconView.setImageResource(R.drawable.ic_radiobutton_selected);
            } else {
                iconView.setImageResource(R.drawable.ic_radiobutton_unselected);
            }
        }
    }

    public interface OnItemSelectedListener {
        void onItemSelected(FileEntry item);
    }
}
