/*
 * Lists device configurations for selection in single-choice or multi-choice mode and stores the
 * checked state on each CardConfig. A tap goes to selectDevice, which updates the checked flags,
 * binds every row again and then tells the listener the tapped index. getCheckedDevices collects
 * the checked configs afterwards. The mode also picks which pair of icons shows the state.
 */
package cn.fenvinor.hdscapp.ui.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.fenvinor.hdscapp.R;

import com.fenvinor.applibs.common.model.CardConfig;

import java.util.ArrayList;
import java.util.List;

public class SelectDeviceListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The adapter owns this list. setDevices copies entries into it, but the CardConfig objects
     * are shared, so checked flags set here are visible to the caller.
     */
    private final List<CardConfig> devices = new ArrayList<>();
    private OnDeviceSelectListener listener;
    /**
     * Defaults to multi-choice.
     */
    private boolean singleSelect = false;

    private void selectDevice(int index) {
        // A holder whose position is not known reports a negative index, -1 during some layout
        // changes. Such clicks are only logged.
        if (index < 0 || index >= devices.size()) {
            Log.d("SelectDeviceListAdapter", "onSelectDevice: illegal position: " + index);
            return;
        }

        if (singleSelect) {
            // Single mode checks the tapped index and clears every other one, so tapping a checked
            // row again leaves it checked. Tapping index 2 of four leaves only index 2 checked.
            for (int i = 0; i < devices.size(); i++) {
                devices.get(i).setChecked(i == index);
            }
        } else {
            // Multi mode flips only the tapped device.
            CardConfig device = devices.get(index);
            device.setChecked(!device.isChecked());
        }
        // The whole list is refreshed because single mode may have unchecked any other row.
        notifyDataSetChanged();

        if (listener != null) {
            // The listener gets the tapped index, not the new checked state, and is called after
            // the flags are updated.
            listener.onDeviceSelected(index);
        }
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    /**
     * Returns a new list in display order, which is empty when nothing is checked.
     */
    public List<CardConfig> getCheckedDevices() {
        List<CardConfig> checkedDevices = new ArrayList<>();
        for (int i = 0; i < devices.size(); i++) {
            CardConfig config = devices.get(i);
            if (config.isChecked()) {
                checkedDevices.add(config);
            }
        }
        return checkedDevices;
    }

    public void setDevices(@NonNull List<CardConfig> deviceList) {
        devices.clear();
        devices.addAll(deviceList);
    }

    public void setSingleSelect(boolean single) {
        singleSelect = single;
    }

    public void setOnDeviceSelectListener(OnDeviceSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        CardConfig config = devices.get(position);
        DeviceViewHolder deviceViewHolder = (DeviceViewHolder) holder;
        deviceViewHolder.bindDevice(config);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.item_select_device, parent, false);
        return new DeviceViewHolder(itemView);
    }

    public interface OnDeviceSelectListener {
        void onDeviceSelected(int index);
    }

    private class DeviceViewHolder extends RecyclerView.ViewHolder {

        private final TextView nameView;
        private final TextView modelView;
        private final TextView sizeView;
        private final ImageView checkIcon;

        public DeviceViewHolder(View itemView) {
            super(itemView);

            nameView = itemView.findViewById(R.id.tv_device_name);
            modelView = itemView.findViewById(R.id.tv_device_model);
            sizeView = itemView.findViewById(R.id.tv_device_size);
            checkIcon = itemView.findViewById(R.id.iv_select_device);

            itemView.setOnClickListener(this::onItemClick);
        }

        private void onItemClick(View v) {
            selectDevice(getAdapterPosition());
        }

        public void bindDevice(CardConfig config) {
            nameView.setText(config.getCardName());
            // Card type 0 shows the model name, and any other type shows the card id.
            if (config.getCardType() == 0) {
                modelView.setText(config.getModelName());
            } else {
                modelView.setText(config.getCardId());
            }

            // Width and height are joined by an asterisk, so 128 and 64 give 128*64.
            String size = config.getWidth() + "*" + config.getHeight();
            sizeView.setText(size);

            // Single mode uses the program selection icons and multi mode uses the device icons,
            // each in a checked and unchecked form.
            if (singleSelect) {
                if (config.isChecked()) {
                    checkIcon.setImageResource(R.drawable.icon_program_selected);
                } else {
                    checkIcon.setImageResource(R.drawable.icon_program_unselect);
                }
            } else {
                if (config.isChecked()) {
                    checkIcon.setImageResource(R.drawable.icon_device_selected);
                } else {
                    checkIcon.setImageResource(R.drawable.icon_device_unselect);
                }
            }
        }
    }

}
