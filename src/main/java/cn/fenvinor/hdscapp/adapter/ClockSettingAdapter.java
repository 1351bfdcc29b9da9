/*
 * Shows clock settings as rows grouped into cards, where each row has a name and a radio mark. A
 * click is routed by the row's type to one of six listener callbacks. Every list entry is cast to
 * ClockChooseModel at bind time, so the list must hold only that subtype. The card look comes from
 * each model's index within its group and from the group size. The first row gets a top margin and
 * a rounded top border, middle rows get only side borders, and the last row gets a bottom margin,
 * a rounded bottom border and no dashed separator.
 */
package cn.fenvinor.hdscapp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenvinor.hdscapp.HDApplication;
import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.entity.model.ClockChooseModel;
import cn.fenvinor.hdscapp.entity.model.RecyclerViewDataModel;

import com.fenvinor.applibs.common.SizeUtils;
import com.fenvinor.applibs.common.util.EmptyUtils;

import java.util.List;

public class ClockSettingAdapter extends RecyclerView.Adapter<ClockSettingAdapter.MoreViewHolder> {

	private List<RecyclerViewDataModel> mDatas;
	private LayoutInflater mInflate;
	private Context mContext;
	private OnSubSettingItemClickListener mListener;

	public ClockSettingAdapter(Context context, List<RecyclerViewDataModel> datas) {
		mContext = context;
		mDatas = datas;
		mInflate = LayoutInflater.from(context);
	}

	@Override
	public MoreViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView = mInflate.inflate(R.layout.item_single_effect, parent, false);
		MoreViewHolder viewHolder = new MoreViewHolder(itemView);
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(MoreViewHolder holder, int position) {
		// The list is typed to the base RecyclerViewDataModel, but every row is cast here, so an
		// entry of any other subtype throws ClassCastException.
		holder.refreshData((ClockChooseModel) mDatas.get(position));
	}

	@Override
	public int getItemCount() {
		return EmptyUtils.isEmpty(mDatas) ? 0 : mDatas.size();
	}

	class MoreViewHolder extends RecyclerView.ViewHolder {

		private TextView mTvName;
		private ImageView mImgState;
		private View mDashedLine;

		public MoreViewHolder(View itemView) {
			super(itemView);
			mTvName = (TextView) itemView.findViewById(R.id.tv_name);
			mImgState = (ImageView) itemView.findViewById(R.id.img_select_status);
			mDashedLine = itemView.findViewById(R.id.v_dashed_line);
		}

		public void refreshData(final ClockChooseModel model) {

			mTvName.setText(model.getName());
			// The radio mark is chosen from the model's selected flag on each bind, so when the
			// selection changes the caller updates the models and notifies the adapter.
			mImgState.setImageResource(model.isSelectedState() ? R.drawable.circle_radio_checked : R.drawable.circle_radio_unchecked);

			if (mListener != null) {
				itemView.setOnClickListener(view -> {
					// A type that is not one of the six cases falls through the switch, and
					// clicking that row does nothing.
					switch (model.getType()) {

						case TIMEZONE:
							mListener.onTimeZoneItemClick(model);
							break;
						case CLOCK_STYLE:
							mListener.onClassicClockStyleItemClick(model);
							break;
						case TIME:
							mListener.onTimeItemClick(model);
							break;
						case DATE:
							mListener.onDateItemClick(model);
							break;
						case WEEK:
							mListener.onWeekItemClick(model);
							break;
						case SINGLE_LINE:
							mListener.onSingleLineItemClick(model);
							break;
					}
				});
			}

			handleItemViewBorder(model, itemView);
		}

		/**
		 * Picks one of three looks from indexOfGroup and groupSize. For example, in a group of 3,
		 * index 0 is the top, index 1 is a middle row because 0 < 1 < 2, and index 2 falls to the
		 * else branch as the bottom. A group of one row has index 0 and takes the top look, so it
		 * gets no bottom margin and keeps its dashed line.
		 */
		public void handleItemViewBorder(ClockChooseModel model, View itemView) {
			// The dashed line is first made visible again because only the last-row branch hides
			// it, and a recycled holder may have hidden it for an earlier row.
			mDashedLine.setVisibility(View.VISIBLE);
			// The row's existing layout params are changed in place and then set back on the view
			// so the new margins take effect. The side margins are 15 dp in all three branches.
			RecyclerView.LayoutParams layoutParams = ((RecyclerView.LayoutParams) itemView.getLayoutParams());
			if (model.getIndexOfGroup() == 0) {
				layoutParams.setMargins((int) SizeUtils.dp2px(HDApplication.getApp(), 15), (int) SizeUtils.dp2px(HDApplication.getApp(), 15), (int) SizeUtils.dp2px(HDApplication.getApp(), 15), 0);
				itemView.setLayoutParams(layoutParams);
				itemView.setBackgroundResource(R.drawable.bg_round_rectangle_no_bottom_ff_stroke_e4);
			} else if (model.getIndexOfGroup() > 0 && model.getIndexOfGroup() < model.getGroupSize() - 1) {

				layoutParams.setMargins((int) SizeUtils.dp2px(HDApplication.getApp(), 15), (int) SizeUtils.dp2px(HDApplication.getApp(), 0), (int) SizeUtils.dp2px(HDApplication.getApp(), 15), 0);
				itemView.setLayoutParams(layoutParams);
				itemView.setBackgroundResource(R.drawable.bg_rectangle_left_right_stroke_e4);
			} else {
				layoutParams.setMargins((int) SizeUtils.dp2px(HDApplication.getApp(), 15), 0, (int) SizeUtils.dp2px(HDApplication.getApp(), 15), (int) SizeUtils.dp2px(HDApplication.getApp(), 15));
				itemView.setLayoutParams(layoutParams);
				mDashedLine.setVisibility(View.GONE);
				itemView.setBackgroundResource(R.drawable.bg_round_rectangle_no_top_ff_stroke_e4);
			}
		}
	}

	public void setListener(OnSubSettingItemClickListener listener) {
		mListener = listener;
	}

	public interface OnSubSettingItemClickListener {

		void onTimeZoneItemClick(ClockChooseModel model);

		void onClassicClockStyleItemClick(ClockChooseModel model);

		void onTimeItemClick(ClockChooseModel model);

		void onDateItemClick(ClockChooseModel model);

		void onWeekItemClick(ClockChooseModel model);

		void onSingleLineItemClick(ClockChooseModel model);

	}
}
