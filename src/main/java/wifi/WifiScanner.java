/*
 * Finds nearby Wi-Fi networks once per start call and passes them to the listener. start registers
 * a receiver for the system's scan-results broadcast and then asks WifiManager to scan. The
 * receiver reads the results, unregisters itself and passes them on. The receiver field is shared
 * by start, stop and the receiver, and is non-null only while a receiver is registered.
 */
package wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

import app.wifi.WifiScanListener;

/**
 * Starts a Wi-Fi scan and hands the networks found to the listener once the system reports the
 * scan done. stop unregisters it if no result came.
 */
public class WifiScanner {

    private final Context context;
    private final WifiManager wifiManager;
    private WifiScanListener listener;
    private BroadcastReceiver receiver;

    private WifiScanner(Context context) {
        // The application context is kept so the scanner does not hold on to an activity that
        // passes itself in.
        this.context = context.getApplicationContext();
        this.wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
    }

    public static WifiScanner create(Context context) {
        return new WifiScanner(context);
    }

    public WifiScanner setListener(WifiScanListener listener) {
        this.listener = listener;
        return this;
    }

    public void start() {
        // Clears any receiver left from an earlier start, so two receivers never deliver for one
        // scanner.
        stop();
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                List<ScanResult> results = wifiManager.getScanResults();
                // Unregisters before calling the listener, so each start delivers at most once
                // even if more broadcasts follow.
                stop();
                if (listener != null) {
                    // A null result list is passed on as an empty list, so the listener never gets
                    // null.
                    listener.onScanResults(results == null ? new ArrayList<>() : results);
                }
            }
        };
        // The receiver is registered before the scan is requested, so a fast completion broadcast
        // is not missed.
        context.registerReceiver(receiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        wifiManager.startScan();
    }

    public void stop() {
        if (receiver != null) {
            try {
                context.unregisterReceiver(receiver);
            } catch (IllegalArgumentException ignored) {
                // Already unregistered by the result.
            }
            // Set to null even when unregistering threw, so a later stop or start does not try the
            // same receiver again.
            receiver = null;
        }
    }
}
