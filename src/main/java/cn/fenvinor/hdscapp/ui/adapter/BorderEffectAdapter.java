/*
 * Shows a mixed RecyclerView list of section headers, number-picker rows and selectable effect
 * rows, and reports effect taps and picker choices to one registered listener. Each model's
 * ItemType ordinal serves as the view type. onCreateViewHolder picks the layout and holder class
 * from it, and onBindViewHolder casts the model to the subclass that matches the holder's class.
 * Effect rows are styled as grouped cards from their index within a group and the group's size.
 * Effect rows get a click handler only if a listener is set when they are bound, while picker rows
 * read the listener when a selection happens.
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
import cn.fenvinor.hdscapp.entity.enumeration.ItemType;
import cn.fenvinor.hdscapp.entity.model.BorderEffectModel;
import cn.fenvinor.hdscapp.entity.model.NumberChooseModel;
import cn.fenvinor.hdscapp.entity.model.RecyclerViewDataModel;
import cn.fenvinor.hdscapp.entity.model.SectionModel;
import cn.fenvinor.hdscapp.view.HDNumberPicker;

import java.util.List;

import app.util.EmptyUtils;
import app.options.DisplayUtils;

public class BorderEffectAdapter extends RecyclerView.Adapter{

    /**
     * Held by reference, not copied, so changes the caller makes to this list show after a notify
     * call; the adapter never modifies it.
     */
    private List<RecyclerViewDataModel> models;
    private LayoutInflater inflater;
    /**
     * One callback for both kinds of interactive row; it stays null until setListener is called.
     */
    private EffectListener listener;

    /**
     * The inflater is built once from the given context and reused for every row this adapter
     * creates.
     */
    public BorderEffectAdapter(Context context, List<RecyclerViewDataModel> models) {
        inflater = LayoutInflater.from(context);
        this.models = models;

    }

    @Override
    public int getItemCount() {
        // A null or empty list yields zero rows, so RecyclerView never asks for a type or a
        // binding against it.
        return EmptyUtils.isEmpty(models) ? 0 : models.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the same ordinal that onCreateViewHolder compares against, so a model's ItemType
        // alone decides which layout and holder it gets.
        return models.get(position).getItemType().ordinal();
    }

    /**
     * Effect rows bound before this call get no click handler until they are bound again; picker
     * rows check the listener at selection time instead.
     */
    public void setListener(EffectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast below is chosen by the holder's class, so each model's concrete class must
        // match its ItemType: for example, a model reporting NUMBER_CHOOSE that is not a
        // NumberChooseModel throws ClassCastException.
        RecyclerViewDataModel dataModel = models.get(position);
        if (holder instanceof EffectViewHolder == false && holder instanceof SectionViewHolder){
            ((SectionViewHolder)holder).bind((SectionModel)dataModel);
        } else if (holder instanceof NumberChooseViewHolder){
            ((NumberChooseViewHolder)holder).bind((NumberChooseModel)dataModel);
        } else if (holder instanceof EffectViewHolder){
            ((EffectViewHolder)holder).tagView.setTag(position);
            ((EffectViewHolder)holder).bind((BorderEffectModel)dataModel);
        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each branch pairs one layout with its holder class; effect rows use the
        // list_item_font_effect layout.
        if (viewType == ItemType.SECTION.ordinal()){
            View itemView = inflater.inflate(R.layout.border_section, parent, false);
            return new SectionViewHolder(itemView);
        } else if (viewType == ItemType.NUMBER_CHOOSE.ordinal()){
            View itemView = inflater.inflate(R.layout.recyclelist_item_switch_number, parent, false);
            return new NumberChooseViewHolder(itemView);
        } else if (viewType == ItemType.BORDER_EFFECT.ordinal()){
            View view = inflater.inflate(R.layout.list_item_font_effect, parent, false);
            return new EffectViewHolder(view);
        }
        return null;
    }

    /**
     * Header row that shows a section title.
     */
    class SectionViewHolder extends RecyclerView.ViewHolder{

        private TextView section;

        public SectionViewHolder(@NonNull View itemView) {
            super(itemView);
            section = itemView.findViewById(R.id.textView_name_section);
        }

        /**
         * A null model or a null name clears the text, so a recycled header does not keep the
         * previous row's title.
         */
        public void bind(SectionModel model){
            if (model != null && model.getSectionName() != null){
                section.setText(model.getSectionName());
            } else {
                section.setText("");
            }
        }
    }

    /**
     * The holder itself is the picker's selection listener, so one listener registration serves
     * whichever model was bound last.
     */
    class NumberChooseViewHolder extends RecyclerView.ViewHolder implements HDNumberPicker.OnItemSelectedListener {

        private HDNumberPicker numberPicker;
        /**
         * Set by bind and read when the picker reports a selection.
         */
        private NumberChooseModel model;

        public NumberChooseViewHolder(@NonNull View itemView) {
            super(itemView);
            numberPicker = itemView.findViewById(R.id.numberPicker);
            // The picker shows seven entries at once.
            numberPicker.setDisplayCount(7);
            // Registered once when the holder is created; recycling only swaps the model through
            // bind.
            numberPicker.setOnSelectedItemChangedListener(this);
        }

        /**
         * Hides a row without removing it from the list: when isShow is false the row becomes 0 by
         * 0, so it takes no space while its adapter position stays valid.
         */
        private void applyItemSize(NumberChooseModel model){
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            if (model.isShow()) {

                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                // Shown rows get a fixed 40dp height, converted to pixels by DisplayUtils.
                layoutParams.height = DisplayUtils.dipToPx(HDApplication.getAppContext(), 40f);
            } else {
                layoutParams.width = 0;
                layoutParams.height = 0;
            }
            // Setting the params again makes the view request a new layout, so the size change
            // takes effect.
            itemView.setLayoutParams(layoutParams);
        }

        @Override
        public void onItemSelected(View view, int position) {
            // A selection that comes before the first bind, or while no listener is set, is
            // dropped.
            if (listener != null && model != null) {
                // The position passed on is the index within the picker's own item list, not an
                // adapter position.
                listener.onNumberChosen(model, position);
            }
        }

        public void bind(NumberChooseModel model) {
            this.model = model;
            // The item list is replaced before the index is set, so the index refers to the new
            // list.
            numberPicker.setItemList(model.getNumberChooseData());
            numberPicker.setSelectedIndex(model.getMiddleIndex());
            // Size is applied on every bind because a recycled holder may have been hidden by the
            // model it showed before.
            applyItemSize(model);
        }
    }

    /**
     * Effect row with a name, a check icon and group-card styling.
     */
    class EffectViewHolder extends RecyclerView.ViewHolder {

        private View divider;
        private TextView nameText;
        private ImageView stateIcon;
        /**
         * Carries the adapter position, which onBindViewHolder stores in its tag before bind runs.
         */
        private View tagView;

        public EffectViewHolder(@NonNull View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.textView_name_effect);
            stateIcon = itemView.findViewById(R.id.imageView_selected);
            divider = itemView.findViewById(R.id.divider);
            tagView = itemView.findViewById(R.id.tag);
        }

        /**
         * Styles a row by its place in its group. Index 0 gets the rounded-top card, 0 < index <
         * size - 1 gets the middle background, and any other index gets the rounded-bottom card
         * with no divider and an extra bottom margin. For a group of 2, index 0 is top and index 1
         * is bottom; a group of 1 takes only the top style and keeps its divider.
         */
        private void applyGroupBackground(BorderEffectModel model) {
            // The divider is reset to visible first, because a recycled holder may come from a
            // last row where it was hidden.
            divider.setVisibility(View.VISIBLE);
            // Every branch uses 15dp side margins; only the last row also gets a 15dp bottom
            // margin that closes the group.
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            if (model.getIndexOfGroup() == 0) {
                itemView.setBackgroundResource(R.drawable.rectangle_corner_left_right);
                layoutParams.setMargins(DisplayUtils.dipToPx(HDApplication.getAppContext(), 15f), 0, DisplayUtils.dipToPx(HDApplication.getAppContext(), 15f), 0);
            } else if (model.getIndexOfGroup() > 0 && model.getIndexOfGroup() < model.getGroupSize() - 1) {
                itemView.setBackgroundResource(2131230847);
                layoutParams.setMargins(DisplayUtils.dipToPx(HDApplication.getAppContext(), 15f), 0, DisplayUtils.dipToPx(HDApplication.getAppContext(), 15f), 0);
            } else {
                divider.setVisibility(View.GONE);
                itemView.setBackgroundResource(R.drawable.rectangle_corner_left_right_bottom);
                layoutParams.setMargins(DisplayUtils.dipToPx(HDApplication.getAppContext(), 15f), 0, DisplayUtils.dipToPx(HDApplication.getAppContext(), 15f), DisplayUtils.dipToPx(HDApplication.getAppContext(), 15f));
            }
        }

        private void onItemClicked(BorderEffectModel model, View view) {
            listener.onEffectSelected(model);
        }

        /**
         * Text and check icon are set on every bind, so recycled rows always show their current
         * model.
         */
        public void bind(BorderEffectModel model) {
            nameText.setText(model.getEffectName());
            stateIcon.setImageResource(
                    model.isSelectedState() ? R.drawable.ic_check_without_circle : R.drawable.ic_uncheck_without_circle);
            int position = (Integer) tagView.getTag();
            if (listener != null) {
                // The lambda captures this bind's model, so a recycled row reports the model it
                // currently shows.
                itemView.setOnClickListener(view -> onItemClicked(model, view));
            }

            applyGroupBackground(model);
        }
    }

    /**
     * Implemented by the hosting screen: one method for a tapped effect row and one for an index
     * chosen in a picker row.
     */
    public interface EffectListener{
        void onEffectSelected(BorderEffectModel model);
        void onNumberChosen(NumberChooseModel model, int selectedIndex);
    }
}
