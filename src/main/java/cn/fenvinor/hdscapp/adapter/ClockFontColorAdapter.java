/*
 * Shows a list of color swatches, one row per ColorModel, and reports taps to an optional
 * listener. The adapter keeps a reference to the caller's list rather than a copy, so the caller
 * changes that list and then notifies the adapter. Each bind builds a new rounded drawable filled
 * with the model's color string, and gives the whole row a highlighted background when the model
 * is marked selected. A click handler is attached only while binding and only if a listener
 * exists, so the listener has to be set before rows are bound.
 */
package cn.fenvinor.hdscapp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.fenvinor.hdscapp.HDApplication;
import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.entity.model.ColorModel;

import com.fenvinor.applibs.common.SizeUtils;
import com.fenvinor.applibs.common.util.EmptyUtils;

import java.util.List;

public class ClockFontColorAdapter extends RecyclerView.Adapter<ClockFontColorAdapter.ColorViewHolder> {

	private List<ColorModel> mDatas;
	private final LayoutInflater mInflate;
	private OnColorItemClickListener mListener;

	public ClockFontColorAdapter(Context context, List<ColorModel> datas) {
		mDatas = datas;
		mInflate = LayoutInflater.from(context);
	}

	@Override
	public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView = mInflate.inflate(R.layout.item_single_clock_color, parent, false);
		ColorViewHolder viewHolder = new ColorViewHolder(itemView);
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(ColorViewHolder holder, int position) {
		holder.refreshData(mDatas.get(position));
	}

	@Override
	public int getItemCount() {
		// A null or empty list gives zero rows, so onBindViewHolder never indexes into a missing
		// list.
		return EmptyUtils.isEmpty(mDatas) ? 0 : mDatas.size();

	}

	class ColorViewHolder extends RecyclerView.ViewHolder {

		private View mColor;

		public ColorViewHolder(View itemView) {
			super(itemView);
			mColor = itemView.findViewById(R.id.v_color);
		}

		public void refreshData(final ColorModel model) {

			GradientDrawable drawable = new GradientDrawable();
			// The 5 dp corner radius and 1 dp gray stroke are converted to pixels through the
			// application context, so each swatch keeps the same look at any screen density.
			drawable.setCornerRadius(SizeUtils.dip2px(HDApplication.getApp(), 5));
			// Color.parseColor throws IllegalArgumentException when the model's string is not a
			// color it can parse, such as "#rrggbb" or "#aarrggbb".
			drawable.setColor(Color.parseColor(model.getColor()));
			drawable.setStroke(SizeUtils.dip2px(HDApplication.getApp(), 1), Color.parseColor("#e4e4e4"));
			mColor.setBackground(drawable);

			// Both branches set a background, so a recycled holder that last showed a selected row
			// loses its highlight when it is rebound to an unselected one.
			if (model.isSelectState()) {
				itemView.setBackgroundResource(R.drawable.bg_round_rectangle_stroke_3399ff);
			} else {
				itemView.setBackgroundColor(Color.parseColor("#ffffff"));
			}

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
