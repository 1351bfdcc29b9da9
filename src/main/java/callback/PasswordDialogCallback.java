package callback;

import cn.fenvinor.hdscapp.ui.dialog.DeviceLockedPwdDialog;
import cn.fenvinor.hdscapp.ui.fullcolor.setting.FCAdvancedSettingActivity;

/**
 * Hands the password typed into the device-lock dialog to the advanced settings, which stores it
 * and either submits the settings again or reloads them (passwordWrong).
 */
public class PasswordDialogCallback implements DeviceLockedPwdDialog.OnUnlockListener {
    private final FCAdvancedSettingActivity host;
    private final boolean passwordWrong;

    public PasswordDialogCallback(FCAdvancedSettingActivity host, boolean passwordWrong) {
        this.host = host;
        this.passwordWrong = passwordWrong;
    }

    @Override
    public void onConfirmed(String pwd, Boolean remember) {
        FCAdvancedSettingActivity.passwordCallback(host, passwordWrong, pwd, remember);
    }
}
