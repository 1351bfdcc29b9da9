/*
 * Shows clock font size options in a RecyclerView, one numbered row per FontSizeModel. The
 * selected size shows white text on a filled rounded background, and the others show dark text on
 * a bordered background. Taps report the model to a listener attached at bind time.
 */
package cn.fenvinor.hdscapp.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.entity.model.FontSizeModel;

import java.util.List;

import app.util.EmptyUtils;

public class ClockFontSizeAdapter extends RecyclerView.Adapter<ClockFontSizeAdapter.FontSizeViewHolder> {

    /**
     * Held by reference, so the caller's changes show after a notify call.
     */
    private List<FontSizeModel> sizes;
    private final LayoutInflater inflater;
    private FontSizeListener listener;

    public ClockFontSizeAdapter(Context context, List<FontSizeModel> sizes) {
        this.sizes = sizes;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        // A null or empty list yields zero rows.
        return EmptyUtils.isEmpty(sizes) ? 0 : sizes.size();
    }

    @Override
    public void onBindViewHolder(@NonNull FontSizeViewHolder holder, int position) {
        holder.bind(sizes.get(position));
    }

    @NonNull
    @Override
    public FontSizeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.clock_fontsize_item, parent, false);
        return new FontSizeViewHolder(itemView);
    }

    public void setListener(FontSizeListener listener) {
        this.listener = listener;
    }

    class FontSizeViewHolder extends RecyclerView.ViewHolder {

        private TextView fontSize;

        public FontSizeViewHolder(@NonNull View itemView) {
            super(itemView);
            fontSize = itemView.findViewById(R.id.fontSize);
        }

        private void onItemClicked(FontSizeModel model, View view) {
            listener.onFontSizeSelected(model);
        }

        public void bind(FontSizeModel model) {
            // The size is converted to text, so the number is shown directly and is never taken as
            // a string resource id.
            fontSize.setText(String.valueOf(model.getSize()));
            // Text color and background are both set on every bind, so a recycled row never keeps
            // the previous row's selected look.
            fontSize.setTextColor(model.isSelectState() ? Color.parseColor("#ffffff") : Color.parseColor("#333333"));
            itemView.setBackgroundResource(model.isSelectState() ? R.drawable.rectangle_corner_all : R.drawable.rectangle_border);
            if (listener != null) {
                // The lambda captures this bind's model, so a recycled row reports the size it
                // currently shows.
                itemView.setOnClickListener(view -> onItemClicked(model, view));
            }
        }
    }

    public interface FontSizeListener{
        void onFontSizeSelected(FontSizeModel model);
    }
}
