/*
 * Shows a list of strings as a single-choice menu, each row a title with a check icon. The caller
 * fills rows with setItems, marks one row with setSelectedPosition and picks a MenuType, which
 * decides what bindItem appends to each title. A row click only reports its adapter position to
 * the listener. The check mark moves only when the caller sets a new position and the rows are
 * bound again.
 */
package cn.fenvinor.hdscapp.ui.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.fenvinor.hdscapp.R;

import java.util.ArrayList;
import java.util.List;

public class ItemSelectMenuAdapter extends RecyclerView.Adapter<ItemSelectMenuAdapter.ItemViewHolder> {

    /**
     * The adapter owns this copy of the titles. setItems replaces its contents rather than keeping
     * the caller's list, and a null argument leaves it empty.
     */
    private final List<String> items = new ArrayList<>();
    private OnItemClickListener listener;
    /**
     * Index of the highlighted row. It defaults to 0, so the first row shows as selected until it
     * is set, and a value outside the list highlights no row.
     */
    private int selectedPosition;
    private MenuType menuType;

    public void setItems(List<String> items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    public void setMenuType(MenuType menuType) {
        this.menuType = menuType;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_select_menu, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        holder.bindItem(items.get(position), position);
        // The selected state is set again on every bind, so a recycled holder never keeps the mark
        // from the row it showed before.
        holder.updateSelectedState(selectedPosition == position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        ImageView checkIcon;

        public ItemViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.tv_title);
            checkIcon = itemView.findViewById(R.id.iv_check);
            itemView.setOnClickListener(this::onItemClick);
        }

        private void onItemClick(View v) {
            if (listener != null) {
                // Passes the holder's current adapter position, which can differ from the position
                // it was bound at if rows have moved since.
                listener.onItemClick(getAdapterPosition());
            }
        }

        public void updateSelectedState(boolean isSelected) {
            if (isSelected) {
                // The selected and unselected states use two fixed text colors and show or hide
                // the check icon. INVISIBLE keeps the icon's space, so titles stay aligned.
                titleView.setTextColor(0xFF0099FF);
                checkIcon.setVisibility(View.VISIBLE);
            } else {
                titleView.setTextColor(0xFF999999);
                checkIcon.setVisibility(View.INVISIBLE);
            }
        }

        @SuppressLint("SetTextI18n")
        public void bindItem(String title, int position) {
            switch (menuType) {
                case SPEED:
                    // For SPEED, the first and last rows get the slow and fast labels. With five
                    // items, index 0 and index 4 are labelled and indexes 1 to 3 show the bare
                    // title. With a single item only the slow label appears, because index 0 is
                    // checked first.
                    if (position == 0) {
                        titleView.setText(title + "  " + itemView.getContext().getString(R.string.speed_slow));
                    } else if (position == items.size() - 1) {
                        titleView.setText(title + "  " + itemView.getContext().getString(R.string.speed_fast));
                    } else {
                        titleView.setText(title);
                    }
                    break;
                case HOLD_TIME:
                    titleView.setText(title + "  " + itemView.getContext().getString(R.string.second));
                    break;
                case GIF_PLAY_COUNT:
                case CLOCK_SPACE:
                case DEFAULT:
                    titleView.setText(title);
                    break;
            }
        }
    }

    /**
     * Chooses how bindItem formats titles. The last three kinds all show the title unchanged.
     */
    public enum MenuType {
        HOLD_TIME,
        SPEED,
        GIF_PLAY_COUNT,
        CLOCK_SPACE,
        DEFAULT
    }
}
