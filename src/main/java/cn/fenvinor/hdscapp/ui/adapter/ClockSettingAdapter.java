/*
 * Lists clock settings as grouped card rows, each with a name and a check icon. Every row uses the
 * same layout and holder, and onBindViewHolder casts each model to ClockChooseModel. A tap is
 * routed by the model's type to one of eight listener methods. updateModels replaces the shared
 * list's contents and refreshes the whole view, but ignores empty input.
 */
package cn.fenvinor.hdscapp.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.fenvinor.hdscapp.HDApplication;
import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.entity.model.ClockChooseModel;
import cn.fenvinor.hdscapp.entity.model.RecyclerViewDataModel;

import java.util.List;

import app.util.EmptyUtils;
import app.options.DisplayUtils;

public class ClockSettingAdapter extends RecyclerView.Adapter<ClockSettingAdapter.ClockSettingViewHolder> {

    /**
     * Held by reference and mutated in place by updateModels, so the caller's list changes with
     * it.
     */
    private List<RecyclerViewDataModel> models;
    private LayoutInflater inflater;
    private ClockSettingListener listener;

    public ClockSettingAdapter(Context context, List<RecyclerViewDataModel> models) {
        this.models = models;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        // A null or empty list yields zero rows.
        return EmptyUtils.isEmpty(models) ? 0 : models.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ClockSettingViewHolder holder, int position) {
        // Every element must be a ClockChooseModel, otherwise this cast throws ClassCastException.
        ClockChooseModel model = (ClockChooseModel) models.get(position);
        holder.bind(model);
    }

    @NonNull
    @Override
    public ClockSettingViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // getItemViewType is not overridden, so every row shares one view type and this one
        // layout.
        View view = inflater.inflate(R.layout.list_item_font_effect, parent, false);
        return new ClockSettingViewHolder(view);
    }

    /**
     * Non-empty input replaces the contents and redraws every row. An empty list is ignored, so
     * the list cannot be cleared through this method, and passing this same list empties it before
     * addAll runs.
     */
    public void updateModels(List<RecyclerViewDataModel> models){
        if (models.size() > 0){
            this.models.clear();
            this.models.addAll(models);
            notifyDataSetChanged();
        }
    }

    public void setListener(ClockSettingListener listener) {
        this.listener = listener;
    }

    class ClockSettingViewHolder extends RecyclerView.ViewHolder {

        private TextView titleText;
        private View divider;
        private ImageView stateIcon;

        public ClockSettingViewHolder(@NonNull View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.textView_name_effect);
            stateIcon = itemView.findViewById(R.id.imageView_selected);
            divider = itemView.findViewById(R.id.divider);
        }

        /**
         * Maps each of the eight handled types to its own listener method; a type outside these
         * cases triggers nothing.
         */
        private void onItemClicked(ClockChooseModel model, View view) {
            switch (model.getType()) {
                case TIMEZONE:
                    listener.onTimezoneSelected(model);
                    break;
                case CLOCK_STYLE:
                    listener.onClockStyleSelected(model);
                    break;
                case DATE:
                    listener.onDateSelected(model);
                    break;
                case TIME:
                    listener.onTimeSelected(model);
                    break;
                case WEEK:
                    listener.onWeekSelected(model);
                    break;
                case SINGLE_LINE:
                    listener.onSingleLineSelected(model);
                    break;
                case AM_PM:
                    listener.onAmPmSelected(model);
                    break;
                case LUNAR:
                    listener.onLunarSelected(model);
            }
        }

        /**
         * Styles the row as part of a card, with 15dp side margins throughout. Index 0 also gets a
         * 15dp top margin and a rounded top, 0 < index < size - 1 gets no vertical margin and the
         * middle background, and any other index gets a 15dp bottom margin, a rounded bottom and
         * no divider. For a group of 3, indices 0, 1 and 2 map to top, middle and bottom.
         */
        public void applyGroupStyle(ClockChooseModel model, View itemView){
            // The divider is reset to visible first, because a recycled holder may come from a
            // last row where it was hidden.
            divider.setVisibility(View.VISIBLE);
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            if (model.getIndexOfGroup() == 0){
                layoutParams.setMargins(DisplayUtils.dipToPx(HDApplication.getAppContext(), 15), DisplayUtils.dipToPx(HDApplication.getAppContext(), 15), DisplayUtils.dipToPx(HDApplication.getAppContext(), 15), 0);
                // The params are set again in each branch so the new margins take effect on the
                // next layout.
                itemView.setLayoutParams(layoutParams);
                itemView.setBackgroundResource(R.drawable.rectangle_corner_left_right);
            } else if (model.getIndexOfGroup() > 0 && model.getIndexOfGroup() < model.getGroupSize() - 1){
                layoutParams.setMargins(DisplayUtils.dipToPx(HDApplication.getAppContext(), 15), DisplayUtils.dipToPx(HDApplication.getAppContext(), 0f), DisplayUtils.dipToPx(HDApplication.getAppContext(), 15), 0);
                itemView.setLayoutParams(layoutParams);
                itemView.setBackgroundResource(2131230847);
            } else {
                layoutParams.setMargins(DisplayUtils.dipToPx(HDApplication.getAppContext(), 15), 0, DisplayUtils.dipToPx(HDApplication.getAppContext(), 15), DisplayUtils.dipToPx(HDApplication.getAppContext(), 15));
                itemView.setLayoutParams(layoutParams);
                divider.setVisibility(View.GONE);
                itemView.setBackgroundResource(R.drawable.rectangle_corner_left_right_bottom);
            }
        }

        /**
         * Name and check icon are set on every bind, so recycled rows always reflect their current
         * model.
         */
        public void bind(ClockChooseModel model) {
            titleText.setText(model.getName());
            stateIcon.setImageResource(model.isSelectedState() ? R.drawable.ic_check_without_circle : R.drawable.ic_uncheck_without_circle);
            if (listener != null) {
                // The lambda captures this bind's model, so a recycled row dispatches on the type
                // it currently shows.
                itemView.setOnClickListener(view -> onItemClicked(model, view));
            }
            applyGroupStyle(model, itemView);
        }

    }

    /**
     * Implemented by the hosting screen; each method receives the tapped model for one setting
     * type.
     */
    public interface ClockSettingListener{
        void onTimezoneSelected(ClockChooseModel model);
        void onClockStyleSelected(ClockChooseModel model);
        void onDateSelected(ClockChooseModel model);
        void onTimeSelected(ClockChooseModel model);
        void onWeekSelected(ClockChooseModel model);
        void onAmPmSelected(ClockChooseModel model);
        void onLunarSelected(ClockChooseModel model);
        void onSingleLineSelected(ClockChooseModel model);
    }
}
