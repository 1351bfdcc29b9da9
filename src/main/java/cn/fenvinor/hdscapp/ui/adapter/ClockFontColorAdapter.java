/*
 * Shows clock font color swatches in a RecyclerView, one per ColorModel. Each swatch is drawn as a
 * rounded rectangle filled with the model's color and outlined in light grey, and the selected
 * swatch gets a highlight background behind it. Taps report the model to a listener attached at
 * bind time.
 */
package cn.fenvinor.hdscapp.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.fenvinor.hdscapp.HDApplication;
import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.entity.model.ColorModel;

import java.util.List;

import app.util.EmptyUtils;
import app.options.DisplayUtils;

public class ClockFontColorAdapter extends RecyclerView.Adapter<ClockFontColorAdapter.ColorViewHolder> {

    private List<ColorModel> colors;
    /**
     * Built once from the constructor's context and reused for every swatch.
     */
    private final LayoutInflater inflater;
    private ColorListener listener;

    public ClockFontColorAdapter(Context context, List<ColorModel> colors) {
        this.colors = colors;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        // A null or empty list yields zero swatches.
        return EmptyUtils.isEmpty(colors) ? 0 : colors.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ColorViewHolder holder, int position) {
        holder.bind(colors.get(position));
    }

    @NonNull
    @Override
    public ColorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View colorView = inflater.inflate(R.layout.clock_color_item, parent, false);
        return new ColorViewHolder(colorView);
    }

    public void setListener(ColorListener listener) {
        this.listener = listener;
    }

    class ColorViewHolder extends RecyclerView.ViewHolder {

        private View view;

        public ColorViewHolder(@NonNull View itemView) {
            super(itemView);
            view = itemView.findViewById(R.id.colorView);
        }

        private void onItemClicked(ColorModel model, View view) {
            listener.onColorSelected(model);
        }

        /**
         * A new drawable is made on every bind, so swatches never share mutable drawable state.
         */
        public void bind(ColorModel model) {
            GradientDrawable shape = new GradientDrawable();
            shape.setCornerRadius(DisplayUtils.dipToPx(HDApplication.getAppContext(), 5.0f));
            // Color.parseColor throws IllegalArgumentException on a string it cannot parse, so
            // each model's color must be a form it accepts, such as "#RRGGBB".
            shape.setColor(Color.parseColor(model.getColor()));
            shape.setStroke(DisplayUtils.dipToPx(HDApplication.getAppContext(), 1.0f), Color.parseColor("#e4e4e4"));
            view.setBackground(shape);
            // Both branches set a background, so a recycled row that was selected before loses its
            // highlight.
            if (model.isSelectState()) {
                itemView.setBackgroundResource(2131230888);
            } else {
                itemView.setBackgroundColor(Color.parseColor("#ffffff"));
            }
            if (listener != null) {
                // The lambda captures this bind's model, so a recycled swatch reports the color it
                // currently shows.
                itemView.setOnClickListener(view -> onItemClicked(model, view));
            }
        }
    }

    public interface ColorListener{
        void onColorSelected(ColorModel model);
    }
}
