/*
 * Opens Wi-Fi related screens: a hint dialog whose button leads to the system settings, and the
 * screen for changing a card's Wi-Fi password from the card id, SSID and password passed as
 * extras.
 */
package app.options;

import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.ui.common.ModifyWifiPwdActivity;
import cn.fenvinor.hdscapp.ui.dialog.CommonHintDialog;

public final class WifiDialogs {

    public static void showSettingsHint(AppCompatActivity activity) {
        // The dialog is shown only when isTextColorRenderable() returns false; otherwise the
        // method does nothing.
        if (!DisplayUtils.isTextColorRenderable()) {
            CommonHintDialog dialog = CommonHintDialog.newInstance(
                    activity.getString(R.string.have_opened_wlan_is_set),
                    activity.getString(R.string.goto_set_to_conn_download_app),
                    activity.getString(R.string.cancel),
                    activity.getString(R.string.conn)
            );
            // openSettings does not read which, so any value the listener passes opens the system
            // settings screen.
            dialog.setListener(which -> openSettings(activity, which));
            dialog.show(activity.getSupportFragmentManager(), "CommonHintDialog");
        }
    }

    private static void openSettings(AppCompatActivity activity, int which) {
        try {
            Intent i = new Intent(android.provider.Settings.ACTION_SETTINGS);
            activity.startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openModifyWifiPwd(Context context, String cardId,
                                         String wifiSsid,
                                         String wifiPwd) {
        // A null context returns quietly without starting anything.
        if (context == null) return;
        Intent intent = new Intent(context, ModifyWifiPwdActivity.class);
        intent.putExtra("CardId", cardId);
        intent.putExtra("WiFiSSID", wifiSsid);
        intent.putExtra("WiFiPassword", wifiPwd);
        context.startActivity(intent);
    }
}
