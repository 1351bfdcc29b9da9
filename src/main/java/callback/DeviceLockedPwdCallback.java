package callback;

import cn.fenvinor.hdscapp.ui.setting.FirmwareActivity;
import cn.fenvinor.hdscapp.ui.dialog.DeviceLockedPwdDialog;

/**
 * Hands the password typed into the device-lock dialog, and whether to remember it, to
 * FirmwareActivity, which keeps it and starts the upgrade again.
 */
public class DeviceLockedPwdCallback implements DeviceLockedPwdDialog.OnUnlockListener {

    private final FirmwareActivity host;

    public DeviceLockedPwdCallback(FirmwareActivity host) {
        this.host = host;
    }

    @Override
    public void onConfirmed(String pwd, Boolean remember) {
        FirmwareActivity.onPasswordDialogResult(host, pwd, remember);
    }
}
