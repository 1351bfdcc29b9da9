/*
 * Lists font-size choices as text chips, each bound from a FontSizeModel, and forwards a tap on a
 * chip to an optional listener. The adapter keeps the list reference it was given, so the caller
 * edits that list and notifies the adapter to refresh it. The selected state is read from each
 * model at bind time. A selected chip gets white text on a filled background, and every other chip
 * gets dark text on an outlined background.
 */
package cn.fenvinor.hdscapp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.entity.model.FontSizeModel;

import com.fenvinor.applibs.common.util.EmptyUtils;

import java.util.List;

public class ClockFontSizeAdapter extends RecyclerView.Adapter<ClockFontSizeAdapter.SizeViewHolder> {


	private static final String TAG = "ClockFontSizeAdapter";
	private List<FontSizeModel> mDatas;
	private final LayoutInflater mInflate;
	private OnFontSizeItemClickListener mListener;

	public ClockFontSizeAdapter(Context context, List<FontSizeModel> datas) {
		mDatas = datas;
		mInflate = LayoutInflater.from(context);
	}

	@Override
	public SizeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView = mInflate.inflate(R.layout.item_clock_font_size, parent, false);
		SizeViewHolder viewHolder = new SizeViewHolder(itemView);

		return viewHolder;
	}

	@Override
	public void onBindViewHolder(SizeViewHolder holder, int position) {
		holder.refreshData(mDatas.get(position));
	}

	@Override
	public int getItemCount() {
		return EmptyUtils.isEmpty(mDatas) ? 0 : mDatas.size();
	}

	class SizeViewHolder extends RecyclerView.ViewHolder {


		private TextView mTvSize;

		private View mRight;
		private View mTop;

		public SizeViewHolder(View itemView) {
			super(itemView);
			mTvSize = (TextView) itemView.findViewById(R.id.tv_font_size);
		}

		public void refreshData(final FontSizeModel model) {

			// The size is turned into its text form with String.valueOf, so the chip shows the
			// number itself.
			mTvSize.setText(String.valueOf(model.getSize()));

			// Each branch sets both the text color and the background, so a recycled holder never
			// keeps the look of the row it showed before.
			if (model.isSelectState()) {
				mTvSize.setTextColor(Color.parseColor("#ffffff"));
				itemView.setBackgroundResource(R.drawable.bg_round_rectangle_3399ff);
			} else {
				mTvSize.setTextColor(Color.parseColor("#333333"));
				itemView.setBackgroundResource(R.drawable.bg_round_rectangle_stroke_e4e4e4);
			}

			// A listener set after a row is bound only applies to that row once it is bound again,
			// because the handler is attached here.
			if (mListener != null) {
				itemView.setOnClickListener(view -> mListener.onFontSizeItemClick(model));
			}
		}
	}

	public void setListener(OnFontSizeItemClickListener listener) {
		mListener = listener;
	}

	public interface OnFontSizeItemClickListener {
		void onFontSizeItemClick(FontSizeModel model);
	}
}
