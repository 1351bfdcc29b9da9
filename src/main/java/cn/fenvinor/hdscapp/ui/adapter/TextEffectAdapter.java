/*
 * Shows a list of text effects, one row each, with a tick for the selected ones and card-style
 * grouping. The view type of each row is the ordinal of its model's ItemType, and rows are bound
 * from EffectModel data. Taps go unchanged to EffectClickListener, and the adapter never changes
 * selection itself.
 */
package cn.fenvinor.hdscapp.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.EmptyUtils;
import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.entity.enumeration.ItemType;
import cn.fenvinor.hdscapp.entity.model.EffectModel;
import cn.fenvinor.hdscapp.entity.model.RecyclerViewDataModel;

import java.util.List;

public class TextEffectAdapter extends RecyclerView.Adapter{
    private LayoutInflater    inflater;
    private EffectClickListener listener;
    /**
     * Holds the caller's list itself, so changes the caller makes to it appear once the adapter is
     * notified.
     */
    private List<RecyclerViewDataModel> items;

    public TextEffectAdapter(Context ctx, List<RecyclerViewDataModel> list){
        inflater = LayoutInflater.from(ctx);
        items = list;
    }

    @Override
    public int getItemCount() {
        // A null or empty list gives zero rows.
        return EmptyUtils.isEmpty(items) ? 0: items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getItemType().ordinal();
    }

    public void setOnEffectClickListener(EffectClickListener l){
        listener = l;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RecyclerViewDataModel itemData=items.get(position);
        if (holder instanceof EffectViewHolder) {
            ((EffectViewHolder) holder).bind((EffectModel) itemData);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // Only TEXT_EFFECT has a layout here. onBindViewHolder then casts each item bound to such
        // a holder to EffectModel.
        if(viewType == ItemType.TEXT_EFFECT.ordinal()){
            View view = inflater.inflate(R.layout.item_rv_text_add_effects, parent, false);
            viewHolder = new EffectViewHolder(view);
        }
        return viewHolder;
    }


    class EffectViewHolder  extends  RecyclerView.ViewHolder{
        private TextView nameView;
        private ImageView checkView;
        private View divider;
        public EffectViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
            checkView = itemView.findViewById(R.id.iv_ic);
            divider = itemView.findViewById(R.id.v_line);
        }

        /**
         * A row closes its group when its index is the last one or is negative. With a group size
         * of 3, index 2 gets the bottom background and no divider, while indexes 0 and 1 get a
         * white background with a divider.
         */
        private void updateDivider(EffectModel effect){
            if (effect.getIndexOfGroup() < 0 || effect.getIndexOfGroup() >= effect.getGroupSize() - 1) {
                divider.setVisibility(View.GONE);
                itemView.setBackgroundResource(R.drawable.bg_effect_last);
            } else {
                divider.setVisibility(View.VISIBLE);
                itemView.setBackgroundColor(0xFFFFFFFF);
            }
        }

        private void onItemClick(EffectModel effect, View v) {
            listener.onEffectClick(effect);
        }

        /**
         * The click handler is attached only if a listener exists at bind time. A listener set
         * later takes effect once the rows are bound again.
         */
        public void bind(EffectModel effect) {
            nameView.setText(effect.getEffectName());
            checkView.setImageResource(effect.isSelectedState() ? R.drawable.ic_selected : R.drawable.ic_not_selected);
            if (listener != null) {
                itemView.setOnClickListener(v -> onItemClick(effect, v));
            }
            updateDivider(effect);
        }


    }

    /**
     * Gets the tapped model as it is; the receiver decides how the selection changes.
     */
    public static interface EffectClickListener{
        public void onEffectClick(EffectModel newEffect);
    }
}
