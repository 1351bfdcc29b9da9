package app.fullcolor.task;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.List;

/**
 * Joins the phone to a Wi-Fi network (a card's access point, after its name or password changed)
 * and reports on the main thread whether the phone got onto it within the wait. Failure reasons:
 * 0 unknown (not joined in time), 3 the network could not be configured.
 */
public class WifiConnector {

    /** How long a join may take before it counts as failed. */
    private static final long CONNECT_TIMEOUT_MS = 15000;
    private static final long POLL_INTERVAL_MS = 500;

    private final WifiManager wifiManager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnConnectListener listener;

    public WifiConnector(Context context) {
        this.wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public void setOnConnectListener(OnConnectListener listener) {
        this.listener = listener;
    }

    private static String quote(String text) {
        return "\"" + text + "\"";
    }

    /** The phone's saved configuration of the network, or null. */
    public WifiConfiguration findConfiguration(String ssid) {
        List<WifiConfiguration> configurations = wifiManager.getConfiguredNetworks();
        if (configurations == null) {
            return null;
        }
        for (WifiConfiguration configuration : configurations) {
            if (quote(ssid).equals(configuration.SSID) || ssid.equals(configuration.SSID)) {
                return configuration;
            }
        }
        return null;
    }

    /**
     * Saves the network with the password (none for an empty one) in place of an older entry and
     * joins it. False when the network could not be configured; the outcome of the join is
     * reported to the listener either way.
     */
    public boolean connect(String ssid, String password) {
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = quote(ssid);
        if (password == null || password.isEmpty()) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else {
            config.preSharedKey = quote(password);
        }
        WifiConfiguration old = findConfiguration(ssid);
        if (old != null) {
            wifiManager.removeNetwork(old.networkId);
        }
        int networkId = wifiManager.addNetwork(config);
        if (networkId < 0) {
            report(false, 3);
            return false;
        }
        return connectSaved(ssid, networkId);
    }

    /** Joins a network the phone has saved. */
    public boolean connectSaved(String ssid, int networkId) {
        boolean enabled = wifiManager.enableNetwork(networkId, true);
        wifiManager.reconnect();
        new Thread(() -> awaitConnection(ssid)).start();
        return enabled;
    }

    private void awaitConnection(String ssid) {
        long deadline = SystemClock.uptimeMillis() + CONNECT_TIMEOUT_MS;
        while (SystemClock.uptimeMillis() < deadline) {
            WifiInfo info = wifiManager.getConnectionInfo();
            if (info != null && (quote(ssid).equals(info.getSSID()) || ssid.equals(info.getSSID()))) {
                report(true, 0);
                return;
            }
            SystemClock.sleep(POLL_INTERVAL_MS);
        }
        report(false, 0);
    }

    private void report(boolean success, int reason) {
        mainHandler.post(() -> {
            if (listener != null) {
                listener.onConnectResult(success, reason);
            }
        });
    }

    public interface OnConnectListener {
        void onConnectResult(boolean success, int failReason);
    }
}
