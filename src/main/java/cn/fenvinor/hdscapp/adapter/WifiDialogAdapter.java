/*
 * Backs a Wi-Fi picker dialog. setData copies scan results into the adapter's own list and records
 * the BSSID of the current network. Each row shows the SSID, a signal icon derived from the scan's
 * dBm level, and a radio button. The row whose BSSID equals the recorded one is highlighted and
 * checked. Clicking a row or its radio button reports that scan result to the listener, together
 * with whether it is the recorded network.
 */
package cn.fenvinor.hdscapp.adapter;

import android.net.wifi.ScanResult;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.fenvinor.hdscapp.R;

import java.util.ArrayList;
import java.util.List;

public class WifiDialogAdapter extends RecyclerView.Adapter {


    private List<ScanResult> mData;

    /**
     * This holds a BSSID that is compared against ScanResult.BSSID; null means no row is marked.
     */
    private String mSelectedWifi;

    public WifiDialogAdapter() {
        mData = new ArrayList<>();
    }

    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    /**
     * The entries are copied into the adapter's own list, so later changes to newData do not alter
     * the rows, and a null list just empties it. No notify call is made here.
     */
    public void setData(List<ScanResult> newData, String cur) {
        mData.clear();
        if (newData != null)
            mData.addAll(newData);
        mSelectedWifi = cur;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_wifi_dialog, parent, false);

        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((ItemViewHolder) holder).onBindData(mData.get(position));
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {
        private RadioButton mRbCheck;
        private ImageView mImgWifi;
        private TextView mTxtSsid;

        /**
         * This is set on every bind, so the click handler reports the result currently shown in
         * this recycled row.
         */
        private ScanResult mScanResult;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);

            mRbCheck = itemView.findViewById(R.id.rb_check);
            mImgWifi = itemView.findViewById(R.id.img_wifi);
            mTxtSsid = itemView.findViewById(R.id.txt_ssid);

            // The radio button and the whole row go to the same handler, so a tap on either gives
            // exactly one callback.
            mRbCheck.setOnClickListener(this::onItemClick);
            itemView.setOnClickListener(this::onItemClick);
        }

        private void onItemClick(View view) {
            if (mOnItemClickListener != null) {
                // This is recomputed at click time from mSelectedWifi, so it reflects the latest
                // setData call rather than the state at bind.
                boolean isConnected = mSelectedWifi != null && mSelectedWifi.equals(mScanResult.BSSID);
                mOnItemClickListener.onItemClick(mScanResult, isConnected);
            }
        }

        public void onBindData(ScanResult scanResult) {
            mScanResult = scanResult;
            Log.d("WifiDialogAdapter","onBindData:: ssid: " + scanResult.SSID + ", level: " + scanResult.level);
            mImgWifi.setImageResource(getWiFiLevelImage(scanResult.level));
            mTxtSsid.setText(mScanResult.SSID);
            if (mSelectedWifi != null && mSelectedWifi.equals(scanResult.BSSID)) {
                mTxtSsid.setTextColor(0xFF0066FF);
                mRbCheck.setChecked(true);
            } else {
                mTxtSsid.setTextColor(0xFF333333);
                mRbCheck.setChecked(false);
            }
        }

        // Maps signal strength in dBm to a signal bar icon
        private int getWiFiLevelImage(int level) {
            // Example: a level of -60 fails the -55 test but passes -70, so it shows wifi_level3.
            // Anything below -100 gets wifi_level0.
            if (level >= -55) {
                return R.drawable.wifi_level4;
            } else if (level >= -70) {
                return R.drawable.wifi_level3;
            } else if (level >= -85) {
                return R.drawable.wifi_level2;
            } else if (level >= -100) {
                return R.drawable.wifi_level1;
            } else
                return R.drawable.wifi_level0;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(ScanResult scanResult, boolean selected);
    }
}
