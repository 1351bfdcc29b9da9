package delegate;

import cn.fenvinor.hdscapp.ui.dialog.DeviceLockedPwdDialog;
import cn.fenvinor.hdscapp.ui.fullcolor.FCSettingsFragment;

/**
 * Hands the password typed into the device-lock dialog to the full-color settings hub, which
 * stores it and repeats the command that the card refused (resultId).
 */
public class PasswordResultListener implements DeviceLockedPwdDialog.OnUnlockListener {
    private final FCSettingsFragment host;
    private final int resultId;

    public PasswordResultListener(FCSettingsFragment host, int resultId) {
        this.host = host;
        this.resultId = resultId;
    }

    @Override
    public void onConfirmed(String pwd, Boolean remember) {
        FCSettingsFragment.dispatchResult(host, resultId, pwd, remember);
    }
}
