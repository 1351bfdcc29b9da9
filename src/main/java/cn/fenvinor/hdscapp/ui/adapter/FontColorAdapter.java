/*
 * Shows ColorModel entries as rounded color swatches with a selected mark and hands the tapped
 * model to the listener. The selected state is read from each model, so the adapter only displays
 * it; the caller updates the models and refreshes. The fully transparent "#00000000" is drawn as
 * white over a fixed mipmap background instead of as a parsed color.
 */
package cn.fenvinor.hdscapp.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.options.DisplayUtils;
import app.util.EmptyUtils;

import cn.fenvinor.hdscapp.HDApplication;
import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.entity.model.ColorModel;

import java.util.List;

/**
 * 字体设计窗，字体颜色列表适配器
 */

public class FontColorAdapter extends RecyclerView.Adapter<FontColorAdapter.FontColorViewHolder> {
    //颜色列表
    private List<ColorModel> colors;
    //子项布局管理器
    private final LayoutInflater inflater;
    //子项的颜色选择的监听器
    private OnColorSelectedListener listener;

    /**
     * Keeps the caller's list by reference; a null list is allowed, since the item count then
     * reads as 0.
     */
    public FontColorAdapter(Context context, List<ColorModel> colors) {
        this.colors = colors;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        // The count is 0 whenever EmptyUtils.isEmpty reports the list empty.
        return EmptyUtils.isEmpty(colors) ? 0 : colors.size();
    }

    @Override
    public void onBindViewHolder(FontColorViewHolder holder, int position) {
        ColorModel model = colors.get(position);
        holder.bindColor(model);
    }

    @Override
    public FontColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FontColorViewHolder(inflater.inflate(R.layout.item_font_color_svrv, parent, false));
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    class FontColorViewHolder extends RecyclerView.ViewHolder {

        private View imgColor;

        private View imgBackColor;

        //选中标识
        private ImageView imgSelected;

        public FontColorViewHolder(View itemView) {
            super(itemView);
            imgColor = itemView.findViewById(R.id.view_colors);
            imgBackColor = itemView.findViewById(R.id.view_back_color);
            imgSelected = itemView.findViewById(R.id.img_selected_mark);
        }

        /**
         * There is no null check here because this method runs only from the click handler that
         * bindColor installs when a listener exists.
         */
        private void onItemClicked(ColorModel color,View v) {
            listener.onColorSelected(color);
        }

        public void bindColor(ColorModel color) {

            // Exact string comparison, so other spellings of transparent are parsed as ordinary
            // colors.
            if ("#00000000".equals(color.getColor())) {//透明色，固定 白色底 斜杠样式

                imgColor.setBackgroundColor(Color.WHITE);
                imgBackColor.setBackgroundResource(R.mipmap.bg_alpha_double);

            } else {

                // 拼装颜色图片
                imgColor.setBackgroundColor(Color.TRANSPARENT);
                GradientDrawable drawable = new GradientDrawable();
                float radius = DisplayUtils.dipToPx(HDApplication.getAppContext(), 3);
                drawable.setCornerRadius(radius);
                // Color.parseColor throws for a string it cannot parse.
                drawable.setColor(Color.parseColor(color.getColor()));
                // 处理颜色为黑色的情况
                if ("#000000".equals(color.getColor())) {
                    drawable.setStroke(1, Color.parseColor("#666666"));
                }

                imgBackColor.setBackground(drawable);
            }

            //选中标识
            imgSelected.setVisibility(color.isSelectState() ? View.VISIBLE : View.GONE);

            // The click handler is attached only if a listener was already set when the row was
            // bound; a listener set later takes effect on the next bind.
            if (listener != null) {
                itemView.setOnClickListener(v -> {
                    onItemClicked(color, v);
                });
            }
        }
    }

    /**
     * 颜色选择的监听器
     */
    public interface OnColorSelectedListener {
        void onColorSelected(ColorModel color);
    }

}
