/*
 * Shows a list of color strings as rounded swatches and marks one row as selected. setColors
 * copies the caller's list into an adapter-owned list, and each row's holder draws its swatch and
 * check mark in bindColor. A tap first reports the row's position to the listener, then records it
 * as selected and redraws every row. Neither setColors nor setSelectedPosition notifies the
 * adapter, so the caller has to request a redraw after using them.
 */
package cn.fenvinor.hdscapp.ui.adapter;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.options.DisplayUtils;

import cn.fenvinor.hdscapp.HDApplication;
import cn.fenvinor.hdscapp.R;

import java.util.ArrayList;
import java.util.List;

public class ColorPickerAdapter extends RecyclerView.Adapter {

    /**
     * Adapter-owned copy, so later edits to the list passed to setColors do not show here.
     */
    private List<String> colors = new ArrayList<>();
    private OnColorClickListener colorClickListener;
    private int selectedPosition;

    /**
     * Clears first, so a null argument leaves the picker empty rather than keeping the old colors.
     */
    public void setColors(List<String> colors) {
        this.colors.clear();
        if (colors != null) {
            this.colors.addAll(colors);
        }
    }

    public void setOnColorClickListener(OnColorClickListener colorClickListener) {
        this.colorClickListener = colorClickListener;
    }

    /**
     * Compared with each row's position on bind; it defaults to 0, so the first row is checked
     * until set, and a value such as -1 checks no row.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getItemCount() {
        return colors.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because onCreateViewHolder only ever creates ColorPickerViewHolder.
        String color = colors.get(position);
        ((ColorPickerViewHolder) viewHolder).bindColor(color, position == selectedPosition);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.item_color_picker, parent, false);
        return new ColorPickerViewHolder(itemView);
    }

    public void onPositionSelected(int prePosition){

    }

    class ColorPickerViewHolder extends RecyclerView.ViewHolder {
        private View swatchView;
        private View checkView;
        private TextView emptyText;

        public ColorPickerViewHolder(View itemView) {
            super(itemView);
            swatchView = itemView.findViewById(R.id.view_color_picker);
            checkView = itemView.findViewById(R.id.img_color_check);
            emptyText = itemView.findViewById(R.id.txt_empty);
            itemView.setOnClickListener(this::onItemClicked);
        }

        /**
         * Builds a new drawable with 3dp corners on every bind; exactly "#000000" gets a grey 1px
         * border, and white in any letter case gets a black one. A string that passes bindColor's
         * check but does not parse, such as "#12345", makes Color.parseColor throw.
         */
        private Drawable buildSwatchDrawable(String color) {
            GradientDrawable drawable = new GradientDrawable();
            float cornerRadius = DisplayUtils.dipToPx(HDApplication.getAppContext(), 3);
            drawable.setCornerRadius(cornerRadius);
            drawable.setColor(Color.parseColor(color));
            if (color.equals("#000000")) {
                drawable.setStroke(1, Color.parseColor("#666666"));
            }
            if (color.toUpperCase().equals("#FFFFFF")) {
                drawable.setStroke(1, Color.parseColor("#000000"));
            }
            return drawable;
        }

        /**
         * getAdapterPosition returns -1 while the holder has no position; in that case the
         * listener receives -1 and selectedPosition becomes -1, which clears every check mark.
         */
        private void onItemClicked(View view) {
            if (colorClickListener != null) {
                colorClickListener.onColorClicked(getAdapterPosition());
            }
            selectedPosition = getAdapterPosition();
            notifyDataSetChanged();
        }

        public void bindColor(String color, boolean selected) {
            // Null, strings without a leading '#', and strings of three characters or fewer (e.g.
            // "#ab") count as empty: a light grey swatch is drawn and the empty label is shown.
            if (color == null || !color.startsWith("#") || color.length() <= 3) {
                swatchView.setBackground(buildSwatchDrawable("#f0f0f0"));
                emptyText.setVisibility(View.VISIBLE);
            } else {
                swatchView.setBackground(buildSwatchDrawable(color));
                emptyText.setVisibility(View.GONE);
            }

            if (selected) {
                checkView.setVisibility(View.VISIBLE);
            } else {
                checkView.setVisibility(View.GONE);
            }
        }
    }

    public interface OnColorClickListener {
        void onColorClicked(int position);
    }
}
