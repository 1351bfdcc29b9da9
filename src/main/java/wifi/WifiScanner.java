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
 * Asks the system for one Wi-Fi scan and hands the results to the listener when they arrive.
 * The receiver is dropped after the first result or on stop.
 */
public class WifiScanner {
    private final Context context;
    private final WifiManager wifiManager;
    private WifiScanListener listener;
    private BroadcastReceiver receiver;

    private WifiScanner(Context context) {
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

    public synchronized void start() {
        stop();
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                stop();
                List<ScanResult> results = wifiManager.getScanResults();
                if (listener != null) {
                    listener.onScanResults(results != null ? results : new ArrayList<>());
                }
            }
        };
        context.registerReceiver(receiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        wifiManager.startScan();
    }

    public synchronized void stop() {
        if (receiver != null) {
            try {
                context.unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            receiver = null;
        }
    }
}
