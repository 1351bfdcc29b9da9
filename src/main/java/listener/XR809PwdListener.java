package listener;

import cn.fenvinor.hdscapp.ui.dialog.XR809FinishUpgradeDialog;
import cn.fenvinor.hdscapp.ui.dialog.DeviceLockedPwdDialog;

/**
 * Hands the password typed into the device-lock dialog, and whether to remember it, to
 * XR809FinishUpgradeDialog, which keeps it and resumes the upgrade.
 */
public class XR809PwdListener implements DeviceLockedPwdDialog.OnUnlockListener {

    private final XR809FinishUpgradeDialog host;

    public XR809PwdListener(XR809FinishUpgradeDialog host) {
        this.host = host;
    }

    @Override
    public void onConfirmed(String pwd, Boolean remember) {
        XR809FinishUpgradeDialog.dispatchPasswordEntered(host, pwd, remember);
    }
}
