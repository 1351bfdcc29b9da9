package app.options;

import android.app.Activity;

import app.card.DeviceInfoManager;

/**
 * The step taken just before the home screen opens: the saved device notes that home reads for
 * the linked card are loaded here, while the welcome screen still shows.
 */
public class LaunchHelper {

    public static void prepareLaunch(Activity activity) {
        DeviceInfoManager.getInstance();
    }
}
