/*
 * Lists border choices in a RecyclerView: section headers, a cancel-border row, and single, double
 * and third border rows that share one layout. Border rows show a preview bitmap and a number
 * derived from the bitmap's height. Each model's ItemType ordinal is its view type.
 * onCreateViewHolder maps the three border types to one holder class, and onBindViewHolder casts
 * each model by the holder's class. Taps on cancel and border rows go to one listener, attached
 * only if it is set when the row binds. updateModels swaps the contents of the shared list in
 * place.
 */
package cn.fenvinor.hdscapp.ui.adapter;

import android.graphics.Bitmap;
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
import cn.fenvinor.hdscapp.entity.model.BorderTypeModel;
import cn.fenvinor.hdscapp.entity.model.CancelBorderTypeModel;
import cn.fenvinor.hdscapp.entity.model.RecyclerViewDataModel;
import cn.fenvinor.hdscapp.entity.model.SectionModel;

import java.util.List;

import app.util.EmptyUtils;
import app.options.DisplayUtils;

public class BorderTypeAdapter extends RecyclerView.Adapter{

    /**
     * Held by reference and mutated in place by updateModels, so the caller's list and this
     * adapter always see the same contents.
     */
    private List<RecyclerViewDataModel> models;
    private BorderTypeListener listener;

    /**
     * No context is needed here; the inflater is taken from the parent in onCreateViewHolder.
     */
    public BorderTypeAdapter(List<RecyclerViewDataModel> models) {
        this.models = models;
    }

    @Override
    public int getItemCount() {
        // A null or empty list yields zero rows.
        return EmptyUtils.isEmpty(models) ? 0 : models.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The three border types give distinct view types even though they share a holder, so
        // RecyclerView keeps a separate recycle pool for each.
        return models.get(position).getItemType().ordinal();
    }

    /**
     * Replaces the held list's contents in place, so the list passed to the constructor changes
     * too. Nothing happens while the held list is null. No notify call is made, so the
     * caller has to refresh the view.
     */
    public void updateModels(List<RecyclerViewDataModel> models){
        if (this.models == null){
            return;
        }
        // If the argument is this same list, clear empties it before addAll runs, and the list
        // ends up empty.
        this.models.clear();
        this.models.addAll(models);
    }

    public void setListener(BorderTypeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The model is cast to match the holder's class, so each model's concrete class must agree
        // with its ItemType or a ClassCastException is thrown.
        RecyclerViewDataModel dataModel = models.get(position);
        if (holder instanceof SectionViewHolder){
            ((SectionViewHolder)holder).bind((SectionModel)dataModel);
        } else if (holder instanceof CancelBorderViewHolder){
            ((CancelBorderViewHolder)holder).bind((CancelBorderTypeModel)dataModel);
        } else if (holder instanceof BorderTypeViewHolder){
            ((BorderTypeViewHolder)holder).tagView.setTag(position);
            ((BorderTypeViewHolder)holder).bind((BorderTypeModel)dataModel);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The inflater comes from the parent's context, so rows inflate with the parent's theme.
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == ItemType.SECTION.ordinal()){
            View itemView = inflater.inflate(R.layout.border_section, parent, false);
            return new SectionViewHolder(itemView);
        } else if (viewType == ItemType.CANCEL_BORDER.ordinal()){
            View itemView = inflater.inflate(R.layout.cancel_border_item, parent, false);
            return new CancelBorderViewHolder(itemView);
        } else if (viewType == ItemType.SINGLE_BORDER.ordinal()
                || viewType == ItemType.DOUBLE_BORDER.ordinal()
                || viewType == ItemType.THIRD_BORDER.ordinal()){
            View view = inflater.inflate(R.layout.border_item, parent, false);
            return new BorderTypeViewHolder(view);
        }
        return null;
    }

    class SectionViewHolder extends RecyclerView.ViewHolder{

        private TextView section;

        public SectionViewHolder(@NonNull View itemView) {
            super(itemView);
            section = itemView.findViewById(R.id.textView_name_section);
        }

        /**
         * A null model or a null name clears the text, so a recycled header does not keep a stale
         * title.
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
     * Row that turns the border off; its image and text come from the model rather than from the
     * layout.
     */
    class CancelBorderViewHolder extends RecyclerView.ViewHolder {

        private TextView itemText;
        private ImageView statusIcon;
        private ImageView selectedIcon;

        public CancelBorderViewHolder(@NonNull View itemView) {
            super(itemView);
            selectedIcon = itemView.findViewById(R.id.selectedIcon);
            itemText = itemView.findViewById(R.id.textView_name_effect);
            statusIcon = itemView.findViewById(R.id.staticIcon);
        }

        private void onItemClicked(CancelBorderTypeModel model, View view) {
            listener.onCancelBorderSelected(model);
        }

        public void bind(CancelBorderTypeModel model) {
            // The model's value is used as a drawable resource id.
            selectedIcon.setImageResource(model.getCancelBorderImg());
            itemText.setText(model.getCancelBorderTxt());
            statusIcon.setImageResource(
                    model.isSelectedState() ? R.drawable.ic_check_without_circle : R.drawable.ic_uncheck_without_circle);
            if (listener != null) {
                // The lambda captures this bind's model, so a recycled row reports the model it
                // currently shows.
                itemView.setOnClickListener(view -> onItemClicked(model, view));
            }
        }
    }

    /**
     * Border row showing a preview image, a height number and a check icon, styled as part of a
     * grouped card.
     */
    class BorderTypeViewHolder extends RecyclerView.ViewHolder {

        private View divider;
        private ImageView borderImg;
        private TextView heightX;
        private ImageView statusIcon;
        /**
         * Carries the adapter position, which onBindViewHolder stores in its tag before bind runs.
         */
        private View tagView;

        public BorderTypeViewHolder(@NonNull View itemView) {
            super(itemView);
            borderImg = itemView.findViewById(R.id.borderImg);
            heightX = itemView.findViewById(R.id.heightX);
            statusIcon = itemView.findViewById(R.id.staticIcon);
            divider = itemView.findViewById(R.id.divider);
            tagView = itemView.findViewById(R.id.tag);
        }

        /**
         * Chooses the card style from the row's index in its group. Index 0 gets the rounded top,
         * 0 < index < size - 1 gets the middle background, and any other index gets the rounded
         * bottom with no divider and a 15dp bottom margin. For a group of 3, indices 0, 1 and 2
         * map to top, middle and bottom.
         */
        private void applyGroupBackground(BorderTypeModel model) {
            // The divider is reset to visible first, because a recycled holder may come from a
            // last row where it was hidden.
            divider.setVisibility(View.VISIBLE);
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

        private void onItemClicked(BorderTypeModel model, View view) {
            listener.onBorderTypeSelected(model);
        }

        public void bind(BorderTypeModel model) {
            int position = (Integer) tagView.getTag();
            // The preview is read from the border info map under the key "value" and cast to
            // Bitmap, so any other non-null type there throws ClassCastException.
            Object value = model.getBorderInfo().get("value");
            Bitmap bitmap = (Bitmap) value;
            borderImg.setImageBitmap(bitmap);
            // The shown number is the bitmap height divided by 6 using integer division: a 60 px
            // bitmap shows 10, a 65 px one also shows 10, and a missing bitmap shows 0.
            int borderHeight = bitmap != null ? bitmap.getHeight() / 6 : 0;
            heightX.setText(String.valueOf(borderHeight));
            statusIcon.setImageResource(
                    model.isSelectedState() ? R.drawable.ic_check_without_circle : R.drawable.ic_uncheck_without_circle);
            if (listener != null) {
                itemView.setOnClickListener(view -> onItemClicked(model, view));
            }
            // Group styling runs last, after content and click handling are set.
            applyGroupBackground(model);
        }
    }

    /**
     * Implemented by the hosting screen to receive a tapped cancel row or a tapped border row.
     */
    public interface BorderTypeListener{
        void onCancelBorderSelected(CancelBorderTypeModel model);
        void onBorderTypeSelected(BorderTypeModel model);
    }
}
