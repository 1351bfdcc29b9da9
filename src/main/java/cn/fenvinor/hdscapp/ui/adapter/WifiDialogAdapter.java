/*
 * Lists Wi-Fi scan results with a signal icon, the SSID and a radio mark. The network whose BSSID
 * equals connectedBssid is highlighted and checked. setResults replaces the rows and the connected
 * BSSID together, and binding reads both. A tap on a row or its radio reports the result and
 * whether it is the connected network to WifiSelectListener.
 */
package cn.fenvinor.hdscapp.ui.adapter;

import android.net.wifi.ScanResult;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.fenvinor.hdscapp.R;

import java.util.ArrayList;
import java.util.List;

public class WifiDialogAdapter extends RecyclerView.Adapter {

    /**
     * Owned list: setResults copies into it, so later changes to the caller's list do not affect
     * the rows.
     */
    private List<ScanResult> results = new ArrayList<>();
    private String connectedBssid;
    private WifiSelectListener listener;

    @Override
    public int getItemCount() {
        return results.size();
    }

    /**
     * A null list clears the rows. The caller has to notify the adapter afterwards, since this
     * method does not.
     */
    public void setResults(List<ScanResult> results,String bssid) {
        this.results.clear();
        if (results != null) {
            this.results.addAll(results);
        }
        connectedBssid = bssid;
    }

    public void setOnWifiSelectListener(WifiSelectListener ls) {
        listener = ls;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        WifiViewHolder viewHolder = (WifiViewHolder) holder;
        viewHolder.bind(results.get(position));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rv_wifi, parent, false);
        return new WifiViewHolder(view);
    }

    public interface WifiSelectListener {
        /**
         * The connected flag is worked out when the tap happens, using the connectedBssid in
         * effect at that moment.
         */
        void onWifiSelected(ScanResult wifi, boolean connected);
    }

    private class WifiViewHolder extends RecyclerView.ViewHolder {

        private ImageView signalIcon;
        private TextView ssidText;
        private RadioButton radio;
        private ScanResult scanResult;

        public WifiViewHolder(View itemView) {
            super(itemView);
            radio = itemView.findViewById(R.id.iv_radio);
            signalIcon = itemView.findViewById(R.id.iv_signal);
            ssidText = itemView.findViewById(R.id.tv_ssid);
            // The radio gets the same handler as the row, so tapping either reports the same
            // network.
            radio.setOnClickListener(this::onItemClick);
            itemView.setOnClickListener(this::onItemClick);
        }

        private void onItemClick(View v) {
            if (listener != null) {
                // A null connectedBssid means no row counts as connected.
                boolean connected = connectedBssid != null && connectedBssid.equals(scanResult.BSSID);
                listener.onWifiSelected(scanResult, connected);
            }
        }

        public void bind(ScanResult data) {
            scanResult = data;
            Log.d("WifiDialog", "onBindData:: ssid: " + data.SSID + ", level: " + data.level);
            signalIcon.setImageResource(signalIconFor(data.level));
            ssidText.setText(data.SSID);
            if (connectedBssid != null && connectedBssid.equals(data.BSSID)) {
                ssidText.setTextColor(0xFF0066FF);
                radio.setChecked(true);
            } else {
                ssidText.setTextColor(0xFF333333);
                radio.setChecked(false);
            }
        }

        /**
         * Maps the RSSI in dBm to five icons in 15 dB steps. For example, −60 is below −55 but at
         * least −70, so it gets level 3; anything under −100 gets level 0.
         */
        private int signalIconFor(int level) {
            if (level >= -55) {
                return R.drawable.ic_wifi_level_4;
            } else if (level >= -70) {
                return R.drawable.ic_wifi_level_3;
            } else if (level >= -85) {
                return R.drawable.ic_wifi_level_2;
            } else if (level >= -100) {
                return R.drawable.ic_wifi_level_1;
            }
            return R.drawable.ic_wifi_level_0;
        }

    }
}
