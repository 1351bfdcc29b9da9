package listener;

import cn.fenvinor.hdscapp.ui.dialog.DeviceLockedPwdDialog;
import cn.fenvinor.hdscapp.ui.fullcolor.setting.FCScreenParamsActivity;

/**
 * Hands the password typed into the device-lock dialog to the screen parameters, which store it
 * and repeat the command or the reading (isCommandRequest).
 */
public class PasswordListener implements DeviceLockedPwdDialog.OnUnlockListener {
    private final FCScreenParamsActivity host;
    private final boolean isCommandRequest;

    public PasswordListener(FCScreenParamsActivity host, boolean isCommandRequest) {
        this.host = host;
        this.isCommandRequest = isCommandRequest;
    }

    @Override
    public void onConfirmed(String pwd, Boolean remember) {
        FCScreenParamsActivity.passwordCallback(host, isCommandRequest, pwd, remember);
    }
}
