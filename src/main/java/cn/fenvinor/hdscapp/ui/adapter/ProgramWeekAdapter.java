/*
 * Shows a list of named on/off switches, one per model, and sends each switch change with its
 * model to OnSwitchChangeListener. The list is typed as RecyclerViewDataModel, but every item is
 * cast to ProgramSwitchModel when bound. Rows whose model is not shown shrink to zero size instead
 * of leaving the list, so positions stay aligned with the data.
 */
package cn.fenvinor.hdscapp.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.fenvinor.hdscapp.HDApplication;
import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.entity.model.ProgramSwitchModel;
import cn.fenvinor.hdscapp.entity.model.RecyclerViewDataModel;
import cn.fenvinor.hdscapp.view.CustomSwitch;

import java.util.List;

import app.options.DisplayUtils;
import app.util.EmptyUtils;

public class ProgramWeekAdapter extends RecyclerView.Adapter<ProgramWeekAdapter.WeekViewHolder> {

    /**
     * Held by reference as passed to the constructor and may be null; getItemCount treats null or
     * empty as zero rows.
     */
    private List<RecyclerViewDataModel> items;
    private OnSwitchChangeListener listener;

    public ProgramWeekAdapter(List<RecyclerViewDataModel> items) {
        this.items = items;
    }

    @Override
    public WeekViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_program_week, parent, false);
        return new WeekViewHolder(view);
    }

    @Override
    public void onBindViewHolder(WeekViewHolder holder, int position) {
        // Every element must be a ProgramSwitchModel, because any other subtype fails this cast.
        final ProgramSwitchModel model = (ProgramSwitchModel) items.get(position);
        holder.bindItem(model);
    }

    @Override
    public int getItemCount() {
        return EmptyUtils.isEmpty(items) ? 0 : items.size();
    }

    public void setOnSwitchChangeListener(OnSwitchChangeListener listener) {
        this.listener = listener;
    }

    public interface OnSwitchChangeListener {

        void onSwitchChanged(boolean checked, ProgramSwitchModel model);

    }

    class WeekViewHolder extends RecyclerView.ViewHolder {

        private TextView nameView;
        private CustomSwitch switchView;
        private View topLine;
        private View bottomLine;

        public WeekViewHolder(View view) {
            super(view);

            nameView = view.findViewById(R.id.timer_name);
            switchView = view.findViewById(R.id.switchview);
            topLine = view.findViewById(R.id.top_line);
            bottomLine = view.findViewById(R.id.bottom_line);

            // Both divider lines start hidden, and updateLayout hides them again on every bind.
            topLine.setBackgroundResource(R.drawable.fengexiantubiao);
            topLine.setVisibility(View.GONE);
            bottomLine.setVisibility(View.GONE);
        }

        private void onCheckedChanged(ProgramSwitchModel model, CustomSwitch switchView, boolean checked) {
            listener.onSwitchChanged(checked, model);
        }

        private void updateLayout(ProgramSwitchModel model) {
            topLine.setVisibility(View.GONE);
            bottomLine.setVisibility(View.GONE);

            // RecyclerView gives item views RecyclerView.LayoutParams, which carry margins, so the
            // cast holds for rows it lays out.
            ViewGroup.MarginLayoutParams layoutParams =
                    (RecyclerView.LayoutParams) itemView.getLayoutParams();
            layoutParams.leftMargin = 0;
            layoutParams.rightMargin = 0;
            // Visible rows take the full width and a 40 dp height converted to pixels. Hidden rows
            // get 0 by 0, so they keep their position but take no space.
            if (model.isShow()) {
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = DisplayUtils.dipToPx(HDApplication.getAppContext(), 40.0F);
            } else {
                layoutParams.width = 0;
                layoutParams.height = 0;
            }

            itemView.setBackgroundResource(R.drawable.bg_setting_corner_background);
            itemView.setLayoutParams(layoutParams);
        }

        public void bindItem(ProgramSwitchModel model) {
            nameView.setText(model.getName());
            // The switch shows the model's stored state, and the listener is then bound again to
            // capture this row's model.
            switchView.setChecked(model.isSelectedState());
            // When no listener is set at bind time, no change callback is attached. A listener set
            // later reaches only rows bound after it.
            if (listener != null) {
                switchView.setOnCheckedChangeListener((cs, checked) -> onCheckedChanged(model, cs, checked));
            }

            updateLayout(model);
        }

    }

}
