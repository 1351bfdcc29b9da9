/*
 * Reads and writes the Help flag in the private NoticeMark preferences. An unset flag reads as
 * true. A null context reads as false and makes setHelpEnabled do nothing. isHelpEnabledOrDefault
 * returns the same value as isHelpEnabled.
 */
package app.card;

import android.content.Context;
import android.content.SharedPreferences;

public class NoticePrefs {

    public static boolean isHelpEnabled(Context context) {
        if (context == null) {
            return false;
        }
        return getPrefs(context).getBoolean("Help", true);
    }

    public static boolean isHelpEnabledOrDefault(Context context) {
        if (context == null) {
            return false;
        }
        return isHelpEnabled(context);
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("NoticeMark", Context.MODE_PRIVATE);
    }

    public static void setHelpEnabled(Context context, boolean enable) {
        if (context == null) {
            return;
        }
        getPrefs(context).edit().putBoolean("Help", enable).apply();
    }
}
