/*
 * Shows font color swatches from ColorModel entries, marks the selected one with a status icon,
 * and passes taps to an optional listener. The adapter holds the caller's list by reference, and
 * each model's color string and selected flag are read again at every bind. Each bind builds a new
 * drawable with a 3 dp corner, and only the exact string "#000000" gets an outline. The selection
 * is shown by an icon that is made visible or hidden rather than by the row background.
 */
package cn.fenvinor.hdscapp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.fenvinor.hdscapp.HDApplication;
import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.entity.model.ColorModel;

import com.fenvinor.applibs.common.SizeUtils;
import com.fenvinor.applibs.common.util.EmptyUtils;

import java.util.List;

public class FontColorAdapter extends RecyclerView.Adapter<FontColorAdapter.ColorViewHolder> {

    private List<ColorModel> mDatas;
    private final LayoutInflater mInflate;
    private OnColorItemClickListener mListener;

    public FontColorAdapter(Context context, List<ColorModel> datas) {
        mDatas = datas;
        mInflate = LayoutInflater.from(context);
    }

    @Override
    public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = mInflate.inflate(R.layout.item_single_color, parent, false);
        ColorViewHolder viewHolder = new ColorViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ColorViewHolder holder, int position) {
        holder.refreshData(mDatas.get(position));
    }

    @Override
    public int getItemCount() {
        // A null or empty list gives zero rows, so onBindViewHolder is never called for a missing
        // list.
        return EmptyUtils.isEmpty(mDatas) ? 0 : mDatas.size();

    }

    class ColorViewHolder extends RecyclerView.ViewHolder {

        private View mColor;
        private ImageView mImgStatus;

        public ColorViewHolder(View itemView) {
            super(itemView);
            mColor = itemView.findViewById(R.id.v_color);
            mImgStatus = (ImageView) itemView.findViewById(R.id.img_selected_state);
        }

        public void refreshData(final ColorModel model) {

            GradientDrawable drawable = new GradientDrawable();
            drawable.setCornerRadius(SizeUtils.dip2px(HDApplication.getApp(), 3));
            // Color.parseColor throws IllegalArgumentException when the model's string is not a
            // color it can parse.
            drawable.setColor(Color.parseColor(model.getColor()));
            // This is an exact string comparison, so "#FF000000" for opaque black gets no outline.
            // The stroke width of 1 is in raw pixels, not converted from dp. Because a new
            // drawable is built on every bind, the outline never carries over to another color
            // when a holder is recycled.
            if(model.getColor().equals("#000000")){
                drawable.setStroke(1, Color.parseColor("#666666"));
            }
            mColor.setBackground(drawable);

            // The icon is set to VISIBLE or GONE on every bind, so a recycled holder never keeps
            // the mark from the row it showed before.
            mImgStatus.setVisibility(model.isSelectState() ? View.VISIBLE : View.GONE);

            // The handler is attached only when a listener is already set, so setListener has to
            // be called before rows are bound.
            if (mListener != null) {
                itemView.setOnClickListener(view -> mListener.onColorItemClick(model));
            }
        }

    }

    public void setListener(OnColorItemClickListener listener) {
        mListener = listener;
    }

    public interface OnColorItemClickListener {
        void onColorItemClick(ColorModel model);
    }
}
