/*
 * Turns a list of background options into RecyclerView rows, all built from one layout and filled
 * by a holder from a BackgroundModel. A model at index 0 of its group shows the prohibit image,
 * any other shows its name as text, and the selection mark follows the model's selected state.
 * Clicks are wired during binding, so a listener set after rows are bound reaches them only once
 * they are bound again.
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
import cn.fenvinor.hdscapp.entity.model.BackgroundModel;
import cn.fenvinor.hdscapp.entity.model.RecyclerViewDataModel;

import com.fenvinor.applibs.common.util.EmptyUtils;

import java.util.List;

/** 背景效果 */
public class BackgroundEffectAdapter extends RecyclerView.Adapter<BackgroundEffectAdapter.BackgroundViewHolder> {

    private Context mContext;
    /**
     * Held by reference, not copied; every element must be a BackgroundModel because binding casts
     * to it.
     */
    private List<RecyclerViewDataModel> mDatas;
    private LayoutInflater mInflate;

    private OnBackgroundEffectClickListener mListener;

    public BackgroundEffectAdapter(Context context, List<RecyclerViewDataModel> datas) {
        mContext = context;
        mInflate = LayoutInflater.from(mContext);
        mDatas = datas;
    }

    @Override
    public BackgroundViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so RecyclerView attaches the row itself while the parent still
        // supplies layout params.
        View view = mInflate.inflate(R.layout.item_bacgound, parent, false);
        return new BackgroundViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BackgroundViewHolder holder, int position) {
        // Records the bound adapter position on the helper view's tag for this row.
        holder.mExtrasPosition.setTag(position);
        holder.refreshData((BackgroundModel) mDatas.get(position));
    }

    @Override
    public int getItemCount() {
        // A null or empty list gives zero rows instead of failing.
        return EmptyUtils.isEmpty(mDatas) ? 0 : mDatas.size();
    }

    class BackgroundViewHolder extends RecyclerView.ViewHolder {

        private ImageView mImgProhibit;
        private ImageView mImgBackground;
        private TextView mTxtBackground;
        private ImageView mImgSelected;
        private View mExtrasPosition;

        public BackgroundViewHolder(View itemView) {
            super(itemView);
            mImgProhibit = (ImageView) itemView.findViewById(R.id.img_prohibit);
            mImgBackground = (ImageView) itemView.findViewById(R.id.img_background);
            mTxtBackground = (TextView) itemView.findViewById(R.id.txt_background);
            mImgSelected = (ImageView) itemView.findViewById(R.id.img_state);
            mExtrasPosition = itemView.findViewById(R.id.v_extras_position);
        }

        public void refreshData(BackgroundModel model) {
            int index = model.getIndexOfGroup();
            // Index 0 shows the prohibit image; the background image stays hidden in both
            // branches.
            if (index == 0) {
                mImgProhibit.setVisibility(View.VISIBLE);
                mImgBackground.setVisibility(View.GONE);
                mTxtBackground.setVisibility(View.GONE);
            } else {
                mImgProhibit.setVisibility(View.GONE);
                mImgBackground.setVisibility(View.GONE);
                mTxtBackground.setVisibility(View.VISIBLE);
                mTxtBackground.setText(model.getName());
            }
            mImgSelected.setVisibility(model.isSelectedState() ? View.VISIBLE : View.GONE);

            // With no listener at bind time nothing is set, so a recycled row keeps the click
            // handler from its earlier binding.
            if (mListener != null) {
                itemView.setOnClickListener(v -> mListener.onEffectItemClick(model));
            }
        }
    }

    public void setListener(OnBackgroundEffectClickListener listener) {
        mListener = listener;
    }

    public interface OnBackgroundEffectClickListener {
        void onEffectItemClick(BackgroundModel model);
    }

}
