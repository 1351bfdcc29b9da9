/*
 * Writes the CheckPwd flag to the private CheckWiFiMark preferences through apply, which commits
 * asynchronously. The static enabled field is a separate in-memory flag that this class does not
 * persist.
 */
package app.card;

import android.content.Context;
import android.content.SharedPreferences;

public class CheckWiFiPrefs {

    public static boolean enabled = false;

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("CheckWiFiMark", Context.MODE_PRIVATE);
    }

    public static void setCheckPwd(Context context, boolean enable) {
        if (context == null) {
            return;
        }
        getPrefs(context).edit().putBoolean("CheckPwd", enable).apply();
    }
}
