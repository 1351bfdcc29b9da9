/*
 * Lists hardware scan entries under section headers in one RecyclerView, using two row layouts
 * chosen by each item's ItemType ordinal. Items are copied into an internal list on construction
 * and replaced wholesale by setItems, which redraws everything. Section rows show only a title.
 * Entry rows show a title and optional extra text, a selection icon while select mode is on, and a
 * background chosen by the entry's index within its group. Taps on entry rows go to the
 * HardwareScanMoreListener if one is set when the tap happens.
 */
package cn.fenvinor.hdscapp.ui.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.entity.enumeration.ItemType;
import cn.fenvinor.hdscapp.entity.model.HardwareScanMoreModel;
import cn.fenvinor.hdscapp.entity.model.RecyclerViewDataModel;
import cn.fenvinor.hdscapp.entity.model.SectionModel;

import java.util.ArrayList;
import java.util.List;

import app.util.EmptyUtils;

public class HardwareScanAdapter extends RecyclerView.Adapter {
    private LayoutInflater inflater;
    private List<RecyclerViewDataModel> items;
    private boolean selectMode = false;
    private HardwareScanMoreListener listener;

    public HardwareScanAdapter(Context context, List<RecyclerViewDataModel> items) {
        // Copies the given items, so later changes to the caller's list do not reach the adapter;
        // passing null would throw at addAll.
        this.items = new ArrayList<>();
        this.items.addAll(items);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        if (EmptyUtils.isEmpty(items)) {
            return 0;
        }
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the ItemType ordinal, which onCreateViewHolder compares against to pick
        // a layout. Reordering the enum constants therefore changes these numbers.
        return items.get(position).getItemType().ordinal();
    }

    public void setItems(List<RecyclerViewDataModel> items) {
        // A null list is ignored, leaving the current items and display unchanged.
        if (items == null) {
            return;
        }

        if (this.items == null) {
            this.items = new ArrayList<>();
        }
        // Clears and refills the same list object, so the adapter never holds the caller's list.
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Only stores the flag. Rows pick it up when they are next bound, so the check icons change
     * only after the adapter is refreshed.
     */
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    public void setOnMoreClickListener(HardwareScanMoreListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RecyclerViewDataModel item = items.get(position);
        // The holder's class decides the cast. onCreateViewHolder pairs SECTION with
        // SectionViewHolder and the three hardware scan types with HardwareScanMoreViewHolder, so
        // each item must be the model class its ItemType implies.
        if (holder instanceof SectionViewHolder) {
            ((SectionViewHolder) holder).bind((SectionModel) item);
        } else if (holder instanceof HardwareScanMoreViewHolder) {
            ((HardwareScanMoreViewHolder) holder).bind((HardwareScanMoreModel) item);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // SECTION rows get the section layout, while USER, LOCAL and COMMON entries share one
        // layout and holder.
        if (viewType == ItemType.SECTION.ordinal()) {
            View sectionLayout = inflater.inflate(R.layout.item_section, parent, false);
            return new SectionViewHolder(sectionLayout);
        } else if (viewType == ItemType.HARDWARE_SCAN_USER.ordinal() ||
                viewType == ItemType.HARDWARE_SCAN_LOCAL.ordinal() ||
                viewType == ItemType.HARDWARE_SCAN_COMMON.ordinal()) {
            View normalLayout = inflater.inflate(R.layout.item_hardware_scan_more, parent, false);
            return new HardwareScanMoreViewHolder(normalLayout);
        }
        return null;
    }

    class SectionViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView actionView;

        public SectionViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_section_title);
            actionView = itemView.findViewById(R.id.tv_section_action);
            // Replaces the paint flags with underline plus anti-aliasing, discarding any flags the
            // paint had before.
            actionView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            actionView.setOnClickListener(HardwareScanAdapter.SectionViewHolder::onTextClick);
        }

        private static void onTextClick(View view) {

        }

        public void bind(SectionModel model) {
            // A null name clears the title, so a recycled row does not keep the previous section's
            // text. The action view is hidden on every bind.
            if (model.getSectionName() == null) {
                titleView.setText("");
            } else {
                titleView.setText(model.getSectionName());
            }
            actionView.setVisibility(View.GONE);
        }
    }

    class HardwareScanMoreViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView extraInfoView;
        private ImageView checkIcon;

        public HardwareScanMoreViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
            extraInfoView = itemView.findViewById(R.id.tv_extra_info_text);
            checkIcon = itemView.findViewById(R.id.iv_selected_ctrl);
        }

        private void updateBackground(final HardwareScanMoreModel model) {
            // Indexes 0 and 1 both get the top background and every other index gets the middle
            // one; for example, an entry at index 2 gets the middle background.
            if (model.getIndexOfGroup() == 0 || model.getIndexOfGroup() == 1) {
                itemView.setBackgroundResource(R.drawable.bg_section_item_top);
            } else {
                itemView.setBackgroundResource(R.drawable.bg_section_item_middle);
            }
        }

        private void onItemClick(HardwareScanMoreModel model, View view) {
            if (listener != null) {
                listener.onMoreClick(model);
            }
        }

        public void bind(final HardwareScanMoreModel model) {
            // Extra info is first shown or hidden depending on whether it is empty. COMMON entries
            // then move it into the title and hide the secondary line, so a COMMON entry with
            // extra text "abc" shows "abc" as its title and nothing below it.
            String extraInfo = model.getExtraInfo();
            if (TextUtils.isEmpty(extraInfo)) {
                extraInfoView.setVisibility(View.GONE);
            } else {
                extraInfoView.setVisibility(View.VISIBLE);
                extraInfoView.setText(extraInfo);
            }
            if (model.getType() == HardwareScanMoreModel.Type.COMMON) {
                titleView.setText(extraInfo);
                extraInfoView.setVisibility(View.GONE);
            } else {
                titleView.setText(model.getFileName());
            }
            // The check icon is hidden while select mode is off and shown only when it is on.
            if (!selectMode) {
                checkIcon.setVisibility(View.GONE);
            } else {
                checkIcon.setVisibility(View.VISIBLE);
                // The icon image follows the model's selected state and is set on every bind, so a
                // recycled row never keeps a stale image.
                checkIcon.setImageResource(model.isSelectedState() ?
                        R.drawable.item_selected : R.drawable.item_normal);
            }
            // The handler is always installed and the listener is checked only at click time, so a
            // listener set after binding still receives taps.
            itemView.setOnClickListener(view -> onItemClick(model, view));
            updateBackground(model);
        }
    }

    public interface HardwareScanMoreListener {
        void onMoreClick(HardwareScanMoreModel model);
    }
}
