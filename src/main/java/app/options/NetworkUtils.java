package app.options;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.logging.Logger;

public class NetworkUtils {
    private static final Logger logger = Logger.getLogger(NetworkUtils.class.getName());

    /**
     * Get the active network info (if any).
     *
     * @return network info
     */
    public static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = null;
        // Retrieve active network info:

        activeNetwork = connMgr.getActiveNetworkInfo();
        // A network must be both available and connected to count. One that exists but is still
        // connecting is skipped.
        if (activeNetwork != null && activeNetwork.isAvailable() && activeNetwork.isConnected()) {
            return activeNetwork;
        }

        // Find a wifi network connection:
        activeNetwork = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (activeNetwork != null && activeNetwork.isAvailable() && activeNetwork.isConnected()) {
            return activeNetwork;
        }

        // Otherwise, find an cellular network connection:
        activeNetwork = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (activeNetwork != null && activeNetwork.isAvailable() && activeNetwork.isConnected()) {
            return activeNetwork;
        }

        // Otherwise, find an wimax network connection:
        activeNetwork = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
        if (activeNetwork != null && activeNetwork.isAvailable() && activeNetwork.isConnected()) {
            return activeNetwork;
        }

        // Otherwise, find an ethernet network connection:
        activeNetwork = connMgr.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
        if (activeNetwork != null && activeNetwork.isAvailable() && activeNetwork.isConnected()) {
            return activeNetwork;
        }

        logger.info("Could not find any connected network...");
        return null;
    }


    /**
     * Check whether the supplied network info represents a cellular network connection.
     *
     * @return boolean true if cellular
     */
    public static boolean isMobileNetwork(NetworkInfo activeNetwork) {
        // WiMAX counts as mobile here, so Wi-Fi and Ethernet give false. A null network gives
        // false.
        return isNetworkType(activeNetwork, ConnectivityManager.TYPE_MOBILE)
                || isNetworkType(activeNetwork, ConnectivityManager.TYPE_WIMAX);
    }

    /**
     * Check whether there is any connected network.
     *
     * @return boolean true if connected
     */
    public static boolean isNetworkConnected(Context context) {
        // True when any of the five network types checked in getActiveNetwork is connected.
        return getActiveNetwork(context) != null;
    }

    /**
     * @return boolean true if activeNetwork exists and is of networkType (e.g. Wifi,
     * Mobile/i.e. cellular)
     */
    public static boolean isNetworkType(NetworkInfo activeNetwork, int networkType) {
        // Null-safe: a null network gives false for every type.
        return (null != activeNetwork && activeNetwork.getType() == networkType);
    }

    /**
     * Check whether the supplied network info represents a Wifi network connection.
     *
     * @return boolean true if Wifi
     */
    public static boolean isWifiNetwork(NetworkInfo activeNetwork) {
        return isNetworkType(activeNetwork, ConnectivityManager.TYPE_WIFI);
    }

}
