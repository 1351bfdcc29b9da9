/*
 * Shows each model as a number picker row and reports a picker change together with the model
 * currently bound to that row. The constructor keeps the caller's list by reference. Each row
 * shows seven picker entries; bindModel fills in the row's numbers and starts at the model's
 * middle index.
 */
package cn.fenvinor.hdscapp.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.entity.model.NumberChooseModel;
import cn.fenvinor.hdscapp.entity.model.RecyclerViewDataModel;
import cn.fenvinor.hdscapp.view.HDNumberPicker;

import java.util.List;

/**
 * 彩色类型速度
 */
public class ColorfulTypeSpeedAdapter extends RecyclerView.Adapter {
    private OnSpeedSelectedListener     speedSelectedListener;
    private Context                     context;
    private List<RecyclerViewDataModel> models;

    public ColorfulTypeSpeedAdapter(Context context, List<RecyclerViewDataModel> models) {
        this.context = context;
        this.models = models;
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    public void setOnSpeedSelectedListener(OnSpeedSelectedListener speedSelectedListener) {
        this.speedSelectedListener = speedSelectedListener;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        RecyclerViewDataModel model = models.get(position);
        if (holder instanceof SpeedViewHolder) {
            SpeedViewHolder viewHolder = (SpeedViewHolder) holder;
            // Every holder is a SpeedViewHolder, so every model in the list must be a
            // NumberChooseModel; any other RecyclerViewDataModel type makes this cast throw.
            viewHolder.bindModel((NumberChooseModel) model);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View itemView = inflater.inflate(R.layout.item_number_picker, parent, false);
        SpeedViewHolder viewHolder = new SpeedViewHolder(itemView);

        return viewHolder;
    }

    /**
     * The holder registers itself as the picker listener once, in its constructor; because holders
     * are reused, each callback reads whichever model the latest bindModel stored.
     */
    class SpeedViewHolder extends RecyclerView.ViewHolder implements HDNumberPicker.OnItemSelectedListener {
        private HDNumberPicker    picker;
        private NumberChooseModel model;

        public SpeedViewHolder(View itemView) {
            super(itemView);
            picker = itemView.findViewById(R.id.np_number);
            picker.setDisplayCount(7);
            picker.setOnSelectedItemChangedListener(this);
        }

        public void bindModel(NumberChooseModel model) {
            this.model = model;
            // The list is set before the index, so the index refers to the newly set items.
            picker.setItemList(model.getNumberChooseData());
            picker.setSelectedIndex(model.getMiddleIndex());

        }

        @Override
        public void onItemSelected(View view, int index) {
            // The model check covers a callback that arrives before the holder's first bind.
            if (speedSelectedListener != null && model != null) {
                speedSelectedListener.onSpeedSelected(model, index);
            }
        }
    }

    public interface OnSpeedSelectedListener {
        void onSpeedSelected(NumberChooseModel model, int index);
    }
}
