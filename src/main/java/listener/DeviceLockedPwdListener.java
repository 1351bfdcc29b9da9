package listener;

import cn.fenvinor.hdscapp.ui.dialog.DeviceLockedPwdDialog;
import cn.fenvinor.hdscapp.ui.fullcolor.setting.FCWiFiSettingActivity;

/**
 * Hands the password typed into the device-lock dialog to the full-color Wi-Fi screen, which
 * stores it and sends the settings again.
 */
public class DeviceLockedPwdListener implements DeviceLockedPwdDialog.OnUnlockListener {
    private final FCWiFiSettingActivity host;

    public DeviceLockedPwdListener(FCWiFiSettingActivity host) {
        this.host = host;
    }

    @Override
    public void onConfirmed(String pwd, Boolean remember) {
        FCWiFiSettingActivity.applySettings(host, pwd, remember);
    }
}
