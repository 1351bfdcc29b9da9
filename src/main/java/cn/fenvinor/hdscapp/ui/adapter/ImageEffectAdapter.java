/*
 * Displays image effect choices as a grouped list, one row per EffectModel with its name and a
 * selected or unselected thumbnail. A divider separates the rows within a group. The adapter keeps
 * the caller's list, so selection changes are made on the models and appear when rows are rebound.
 * Only IMAGE_EFFECT items get a holder, and row taps go to the EffectClickListener if one was set
 * before the row was bound.
 */
package cn.fenvinor.hdscapp.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.entity.enumeration.ItemType;
import cn.fenvinor.hdscapp.entity.model.EffectModel;
import cn.fenvinor.hdscapp.entity.model.RecyclerViewDataModel;

import java.util.List;

import app.util.EmptyUtils;

public class ImageEffectAdapter extends RecyclerView.Adapter {
    private LayoutInflater inflater;
    private List<RecyclerViewDataModel> effects;
    private EffectClickListener listener;

    public ImageEffectAdapter(Context context, List<RecyclerViewDataModel> effects) {
        this.inflater = LayoutInflater.from(context);
        this.effects = effects;
    }

    @Override
    public int getItemCount() {
        if (EmptyUtils.isEmpty(effects)) {
            return 0;
        }
        return effects.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the ItemType ordinal, and onCreateViewHolder builds a holder only for
        // IMAGE_EFFECT.
        return effects.get(position).getItemType().ordinal();
    }

    public void setOnEffectClickListener(EffectClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final RecyclerViewDataModel model = effects.get(position);
        // The cast relies on every IMAGE_EFFECT item being an EffectModel.
        if (holder instanceof EffectViewHolder) {
            ((EffectViewHolder) holder).bind((EffectModel) model);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ItemType.IMAGE_EFFECT.ordinal()) {
            View view = inflater.inflate(R.layout.item_image_effect, parent, false);
            return new EffectViewHolder(view);
        }
        return null;
    }

    class EffectViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private ImageView thumbView;
        private View dividerView;

        public EffectViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_effect_name);
            thumbView = itemView.findViewById(R.id.iv_thumb);
            dividerView = itemView.findViewById(R.id.view_divider);
        }

        private void updateDivider(final EffectModel model) {
            // Every row before the last in its group gets a divider and a white background. The
            // last row, or one with a negative index, gets no divider and the bottom background
            // instead. With a group size of 3, indexes 0 and 1 show dividers and index 2 does not.
            if (model.getIndexOfGroup() >= 0 && model.getIndexOfGroup() < model.getGroupSize() - 1) {
                dividerView.setVisibility(View.VISIBLE);
                itemView.setBackgroundColor(Color.WHITE);
            } else {
                dividerView.setVisibility(View.GONE);
                itemView.setBackgroundResource(R.drawable.bg_section_item_bottom);
            }
        }

        private void onItemClick(final EffectModel model, View view) {
            // Reached only through the handler that bind installs when listener is non-null.
            listener.onEffectClick(model);
        }

        public void bind(final EffectModel model) {
            nameView.setText(model.getEffectName());
            thumbView.setImageResource(model.isSelectedState() ?
                    R.drawable.item_selected : R.drawable.item_normal);
            // The lambda captures this row's model, so each rebind replaces the handler with one
            // for the newly bound effect.
            if (listener != null) {
                itemView.setOnClickListener(view -> onItemClick(model, view));
            }
            updateDivider(model);
        }
    }

    public interface EffectClickListener {
        void onEffectClick(EffectModel model);
    }
}
