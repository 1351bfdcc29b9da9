package callback;

import cn.fenvinor.hdscapp.ui.setting.HardwareSettingsActivity;
import cn.fenvinor.hdscapp.ui.dialog.DeviceLockedPwdDialog;

/**
 * Hands the password typed into the device-lock dialog, and whether to remember it, to
 * HardwareSettingsActivity, which keeps it and sends the settings again.
 */
public class PasswordCallback implements DeviceLockedPwdDialog.OnUnlockListener {

    private final HardwareSettingsActivity host;

    public PasswordCallback(HardwareSettingsActivity host) {
        this.host = host;
    }

    @Override
    public void onConfirmed(String pwd, Boolean remember) {
        HardwareSettingsActivity.verifyPassword(host, pwd, remember);
    }
}
