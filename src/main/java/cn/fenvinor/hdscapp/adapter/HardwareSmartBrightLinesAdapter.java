/*
 * Shows a list of numbers as tappable tiles, each styled as selected, highlighted or plain. The
 * adapter holds the caller's list itself. A tap reports the tapped model together with the
 * fromType int given to setListener.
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
import cn.fenvinor.hdscapp.entity.model.NumberModel;

import com.fenvinor.applibs.common.util.EmptyUtils;

import java.util.List;

public class HardwareSmartBrightLinesAdapter extends RecyclerView.Adapter<HardwareSmartBrightLinesAdapter.SizeViewHolder> {
    private final LayoutInflater mInflate;
    private List<NumberModel> mDatas;
    private OnNumberItemClickListener mListener;
    /**
     * Stays 0 until setListener is called, and is passed back unchanged with every tap.
     */
    private int mFromType;

    public HardwareSmartBrightLinesAdapter(Context context, List<NumberModel> data) {
        this.mDatas = data;
        mInflate = LayoutInflater.from(context);
    }

    @Override
    public SizeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflate.inflate(R.layout.item_number, parent, false);
        return new SizeViewHolder(view);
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

        public SizeViewHolder(View itemView) {
            super(itemView);
            mTvSize = itemView.findViewById(R.id.tv_number);
        }

        public void refreshData(final NumberModel size) {
            mTvSize.setText(String.valueOf(size.getNum()));
            // Selected wins over highlighted, so a model that is both gets the solid fill. Each
            // branch sets both text colour and background, so a recycled tile keeps nothing from
            // the number it showed before.
            if (size.isSelectState()) {
                mTvSize.setTextColor(Color.parseColor("#ffffff"));
                mTvSize.setBackgroundResource(R.drawable.bg_round_3_rectangle_solid_3399ff);
            } else if (size.isHighlight()) {
                mTvSize.setTextColor(Color.parseColor("#3366ff"));
                mTvSize.setBackgroundResource(R.drawable.bg_round_3_rectangle_stroke_3399ff_transparent);
            } else {
                mTvSize.setTextColor(Color.parseColor("#666666"));
                mTvSize.setBackgroundResource(R.drawable.bg_round_3_rectangle_stroke_d7_transparent);
            }

            // The listener and fromType are read at tap time, so a setListener call after binding
            // still applies to bound tiles.
            mTvSize.setOnClickListener(view -> {
                if (mListener != null) {
                    mListener.onNumberItemClick(size, mFromType);
                }
            });
        }
    }

    public void setListener(OnNumberItemClickListener listener, int fromType) {
        this.mListener = listener;
        this.mFromType = fromType;
    }

    public interface OnNumberItemClickListener {
        void onNumberItemClick(NumberModel item, int fromType);
    }
}
