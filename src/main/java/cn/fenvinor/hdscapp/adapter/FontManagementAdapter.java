/*
 * Lists the fonts that are flagged for management, showing each font's name, a cloud icon for
 * fonts that are not local, and a progress bar while a font downloads. The constructor and
 * resetDatas both copy only the models whose isManage() is true into the adapter's own list. To
 * update one row's progress, the caller passes the changed model to
 * notifyItemChanged(FontTypefaceModel), which finds the row by font name and rebinds it. Taps go
 * to an optional listener that is read at click time.
 */
package cn.fenvinor.hdscapp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.view.LinearPercentProgressView;

import com.fenvinor.applibs.common.util.EmptyUtils;
import com.fenvinor.applibs.entity.model.FontTypefaceModel;

import java.util.ArrayList;
import java.util.List;

public class FontManagementAdapter extends RecyclerView.Adapter<FontManagementAdapter.FontManagementViewHolder> {

	private OnFontManagementItemClickListener mListener;
	private List<FontTypefaceModel> mDatas;
	private LayoutInflater mLayoutInflater;
	private Context mContext;

	public FontManagementAdapter(Context context, List<FontTypefaceModel> datas) {
		mContext = context;
		mLayoutInflater = LayoutInflater.from(context);
		mDatas = new ArrayList<>();
		// The constructor reads datas without a null check, so callers must pass a list. Models
		// whose isManage() is false are left out, so adapter positions do not match the caller's
		// indexes.
		for (int i = 0; i < datas.size(); i++) {
			FontTypefaceModel fontTypefaceModel = datas.get(i);
			if(fontTypefaceModel.isManage()){
				mDatas.add(fontTypefaceModel);
			}
		}
	}

	public void resetDatas(List<FontTypefaceModel> newDatas) {
		// A null or empty list is ignored and the current rows stay, so resetDatas cannot be used
		// to empty the list.
		if (EmptyUtils.isEmpty(newDatas)) {
			return;
		}

		mDatas.clear();
		for (int i = 0; i < newDatas.size(); i++) {
			FontTypefaceModel fontTypefaceModel = newDatas.get(i);
			if(fontTypefaceModel.isManage()){
				mDatas.add(fontTypefaceModel);
			}
		}
		// The whole list is refreshed because the filter can add, remove or reorder rows.
		notifyDataSetChanged();
	}

	@Override
	public FontManagementViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = mLayoutInflater.inflate(R.layout.item_font_management_adapter, parent, false);
		FontManagementViewHolder viewHolder = new FontManagementViewHolder(view);
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(FontManagementViewHolder holder, int position) {
		holder.refreshData(mDatas.get(position), position);
	}

	@Override
	public int getItemCount() {
		return EmptyUtils.isEmpty(mDatas) ? 0 : mDatas.size();
	}

	class FontManagementViewHolder extends RecyclerView.ViewHolder {

		private ImageView mIvFontType;
		private TextView mTvFontType;
		private ImageView mIvCloud;
		private LinearPercentProgressView mProgressView;

		public FontManagementViewHolder(View itemView) {
			super(itemView);

			mIvFontType = (ImageView) itemView.findViewById(R.id.iv_font_type);
			mTvFontType = (TextView) itemView.findViewById(R.id.tv_font_type);
			mIvCloud = (ImageView) itemView.findViewById(R.id.iv_cloud);
			mProgressView = (LinearPercentProgressView) itemView.findViewById(R.id.linear_percent_progress_view);

		}

		public void refreshData(final FontTypefaceModel model, final int position) {

			// Every row shows the font name as text and hides the image view.
			mIvFontType.setVisibility(View.GONE);
			mTvFontType.setVisibility(View.VISIBLE);
			mTvFontType.setText(model.getFontName());

			if (model.isLocalFont()) {
				mIvCloud.setVisibility(View.GONE);
			} else {
				mIvCloud.setVisibility(View.VISIBLE);
			}

			// This check runs after the local check, so a downloading font hides the cloud even
			// when it is not local. For example, a remote font at 40 shows the progress bar
			// instead of the cloud.
			if (model.isDownloading()) {
				mIvCloud.setVisibility(View.GONE);
				mProgressView.setVisibility(View.VISIBLE);
				mProgressView.setProgress(model.getProgress());
			} else {
				mProgressView.setVisibility(View.GONE);
			}

			// The listener is read when the row is clicked rather than when it is bound, so a
			// listener set after binding still gets clicks.
			itemView.setOnClickListener(view -> {
				if (mListener!=null){
					mListener.onFontManagementItemClick(model);
				}
			});
		}
	}

	/**
	 * Finds the first row whose font name equals the model's and rebinds only that row. A name
	 * that is not in the list does nothing, and the model's font name must not be null, because
	 * equals is called on it.
	 */
	public void notifyItemChanged(FontTypefaceModel model){
		for (int i=0;i<mDatas.size();i++){
			if(model.getFontName().equals(mDatas.get(i).getFontName())){
				notifyItemChanged(i);
				break;
			}
		}
	}

	public void setListener(OnFontManagementItemClickListener listener) {
		mListener = listener;
	}

	public interface OnFontManagementItemClickListener {
		void onFontManagementItemClick(FontTypefaceModel model);
	}


}
