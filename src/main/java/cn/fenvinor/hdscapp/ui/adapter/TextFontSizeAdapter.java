/*
 * Lists font-size choices: one "auto" row type and any number of fixed-size row types. The two are
 * told apart by the ItemType ordinal of each model. Each row shows its own select state and passes
 * taps to FontClickListener through a separate callback per row type. Selection is held in the
 * models, so the listener has to update them and notify the adapter for the highlight to move.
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

import app.util.EmptyUtils;
import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.entity.enumeration.ItemType;
import cn.fenvinor.hdscapp.entity.model.FontAutoModel;
import cn.fenvinor.hdscapp.entity.model.FontSizeModel;
import cn.fenvinor.hdscapp.entity.model.RecyclerViewDataModel;

import java.util.List;

public class TextFontSizeAdapter extends RecyclerView.Adapter{

    private final LayoutInflater   inflater;
    /**
     * The caller's list is held directly, and a null or empty list gives zero rows.
     */
    private List<RecyclerViewDataModel> items;
    private FontClickListener      listener;

    public TextFontSizeAdapter(Context ctx, List<RecyclerViewDataModel> fonts){
        items = fonts;
        inflater = LayoutInflater.from(ctx);
    }

    @Override
    public int getItemCount() {
        return EmptyUtils.isEmpty(items)?0:items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getItemType().ordinal();
    }

    public void setOnFontClickListener(FontClickListener l){
        listener = l;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A holder's class follows the view type created for the item, so the cast matches the
        // model at that position as long as the item types stay consistent.
        if(holder instanceof FontAutoViewHolder){
            ((FontAutoViewHolder) holder).bind((FontAutoModel) items.get(position));
        }else if(holder instanceof  FontSizeViewHolder){
            ((FontSizeViewHolder) holder).bind((FontSizeModel)items.get(position));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // View types other than FONT_AUTO and FONT_SIZE get no holder here.
        if(viewType == ItemType.FONT_AUTO.ordinal()){
            View view = inflater.inflate(R.layout.item_rv_text_font_auto, parent, false);
            viewHolder = new FontAutoViewHolder(view);
        }else if(viewType == ItemType.FONT_SIZE.ordinal()){
            View view = inflater.inflate(R.layout.item_rv_text_font_size, parent, false);
            viewHolder = new FontSizeViewHolder(view);
        }
        return viewHolder;
    }

    class FontAutoViewHolder  extends  RecyclerView.ViewHolder{
        private ImageView autoIcon;
        private ImageView checkView;
        public FontAutoViewHolder(View itemView) {
            super(itemView);
            autoIcon = itemView.findViewById(R.id.iv_text_auto);
            checkView = itemView.findViewById(R.id.iv_check);
        }

        /**
         * The listener is checked when the tap happens, so a listener set after binding still gets
         * the tap.
         */
        private void onItemClick(FontAutoModel newFont, View v) {
            if(listener!=null){
                 listener.onFontAutoClick(newFont);
            }
        }

        /**
         * The selected state swaps the icon and shows the tick; when unselected, the tick is GONE
         * and takes no space.
         */
        public void bind(FontAutoModel fontAuto) {
            autoIcon.setImageResource(fontAuto.isSelectState() ? R.drawable.ic_text_auto_selected : R.drawable.ic_text_auto_normal);
            checkView.setVisibility(fontAuto.isSelectState() ? View.VISIBLE : View.GONE);
            itemView.setOnClickListener(v -> onItemClick(fontAuto, v));
        }

    }

    class FontSizeViewHolder  extends  RecyclerView.ViewHolder{
        private TextView sizeText;
        private ImageView checkView;
        public FontSizeViewHolder(View itemView) {
            super(itemView);
            sizeText = itemView.findViewById(R.id.tv_text_size);
            checkView = itemView.findViewById(R.id.iv_check);
        }

        private void onItemClick(FontSizeModel newFont, View v) {
            if(listener!=null){
                listener.onFontSizeClick(newFont);
            }
        }

        /**
         * Shows the numeric size as text. When selected, the text turns #0099ff and the tick
         * appears; otherwise the text is #999999.
         */
        public void bind(FontSizeModel fontSize) {
            sizeText.setText(String.valueOf(fontSize.getSize()));
            sizeText.setTextColor(fontSize.isSelectState() ? Color.parseColor("#0099ff") : Color.parseColor("#999999"));
            checkView.setVisibility(fontSize.isSelectState() ? View.VISIBLE : View.GONE);
            itemView.setOnClickListener(v -> onItemClick(fontSize, v));
        }

    }

    /**
     * One callback per row type, so the receiver gets the concrete model without a cast.
     */
    public static interface FontClickListener{
        public void onFontAutoClick(FontAutoModel newFont);
        public void onFontSizeClick(FontSizeModel newFont);
    }
}
