/*
 * Callback that receives a non-null list of Wi-Fi scan results.
 */
package app.wifi;

import android.net.wifi.ScanResult;

import androidx.annotation.NonNull;

import java.util.List;

public interface WifiScanListener {
    void onScanResults(@NonNull List<ScanResult> results);
}
