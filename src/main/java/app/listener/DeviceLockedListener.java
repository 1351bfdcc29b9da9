package app.listener;

import cn.fenvinor.hdscapp.ui.setting.HardwareSmartActivity;
import cn.fenvinor.hdscapp.ui.dialog.DeviceLockedPwdDialog;

/**
 * Hands the password typed into the device-lock dialog, and whether to remember it, to
 * HardwareSmartActivity, which keeps it and retries the smart setting step.
 */
public class DeviceLockedListener implements DeviceLockedPwdDialog.OnUnlockListener {

    private final HardwareSmartActivity host;

    public DeviceLockedListener(HardwareSmartActivity host) {
        this.host = host;
    }

    @Override
    public void onConfirmed(String pwd, Boolean remember) {
        HardwareSmartActivity.invokeSavePassword(host, pwd, remember);
    }
}
