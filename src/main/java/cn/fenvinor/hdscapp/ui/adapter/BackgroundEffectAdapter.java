/*
 * RecyclerView adapter for a list of background effects. Each row shows either a header image,
 * when it is the first in its group, or the effect name, plus a check mark when the effect is
 * selected. Every list item is cast to BackgroundModel during binding, and taps are forwarded to
 * the BackgroundEffectListener given through setOnItemClickListener.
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
import cn.fenvinor.hdscapp.entity.model.BackgroundModel;
import cn.fenvinor.hdscapp.entity.model.RecyclerViewDataModel;

import java.util.List;

public class BackgroundEffectAdapter extends RecyclerView.Adapter<BackgroundEffectAdapter.EffectViewHolder> {
    private LayoutInflater inflater;
    /**
     * Stored as given in the constructor, so the caller's later edits show up after the caller
     * notifies the adapter.
     */
    private List<RecyclerViewDataModel> items;
    private BackgroundEffectListener listener;

    public BackgroundEffectAdapter(Context context, List<RecyclerViewDataModel> effectList) {
        this.inflater = LayoutInflater.from(context);
        this.items = effectList;
    }

    @Override
    public int getItemCount() {
        // A list that EmptyUtils.isEmpty reports as empty shows no rows.
        return EmptyUtils.isEmpty(items) ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(BackgroundEffectAdapter.EffectViewHolder holder, int position) {
        // Tags the container view with the adapter position of this bind; nothing in this adapter
        // reads the tag back.
        holder.container.setTag(position);
        // Throws ClassCastException if an item is a RecyclerViewDataModel of another subtype.
        holder.bind((BackgroundModel) items.get(position));
    }

    @Override
    public BackgroundEffectAdapter.EffectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(2131493002, parent, false);
        return new EffectViewHolder(view);
    }

    /**
     * Should be set before rows bind, because bind only attaches click handlers when a listener
     * exists; rows bound earlier stay unclickable until they are rebound.
     */
    public void setOnItemClickListener(BackgroundEffectListener listener) {
        this.listener = listener;
    }

    class EffectViewHolder extends RecyclerView.ViewHolder {
        private View container;
        private ImageView headerIcon;
        private ImageView badgeIcon;
        private ImageView checkMark;
        private TextView nameText;

        public EffectViewHolder(View itemView) {
            super(itemView);
            this.headerIcon = itemView.findViewById(R.id.image_view_recycler_view_item_background_effect_header);
            this.badgeIcon = itemView.findViewById(R.id.image_view_recycler_view_item_background_effect_header_image);
            this.nameText = itemView.findViewById(R.id.text_view_recycler_view_item_background_effect_name);
            this.checkMark = itemView.findViewById(R.id.image_view_recycler_view_item_background_effect_check_mark);
            this.container = itemView.findViewById(R.id.effect_list_item_container);
        }

        public void bind(BackgroundModel item) {
            int idx = item.getIndexOfGroup();
            // Index 0 in the group shows the header image and hides the name; any other index
            // shows the name. badgeIcon is hidden in both cases.
            if (idx == 0) {
                this.headerIcon.setVisibility(View.VISIBLE);
                this.badgeIcon.setVisibility(View.GONE);
                this.nameText.setVisibility(View.GONE);
            } else {
                this.headerIcon.setVisibility(View.GONE);
                this.badgeIcon.setVisibility(View.GONE);
                this.nameText.setVisibility(View.VISIBLE);
                this.nameText.setText(item.getName());
            }
            if (item.isSelectedState()) {
                this.checkMark.setVisibility(View.VISIBLE);
            } else {
                this.checkMark.setVisibility(View.GONE);
            }
            // A recycled view keeps its previous click handler until this line replaces it, so
            // with a listener set each bind points the handler at the current item.
            if (listener != null) {
                itemView.setOnClickListener(view -> onItemClicked(item, view));
            }
        }

        private void onItemClicked(BackgroundModel item, View view) {
            listener.onItemClick(item);
        }
    }

    public interface BackgroundEffectListener {
        void onItemClick(BackgroundModel item);
    }
}
