package password;

import cn.fenvinor.hdscapp.ui.dialog.DeviceLockedPwdDialog;
import cn.fenvinor.hdscapp.ui.fullcolor.setting.FCScreenOnOffActivity;

/**
 * Hands the password typed into the device-lock dialog to the screen on/off schedule, which stores
 * it and asks the card again.
 */
public class ScreenPasswordListener implements DeviceLockedPwdDialog.OnUnlockListener {
    private final FCScreenOnOffActivity host;

    public ScreenPasswordListener(FCScreenOnOffActivity host) {
        this.host = host;
    }

    @Override
    public void onConfirmed(String pwd, Boolean remember) {
        FCScreenOnOffActivity.dispatchPasswordEntered(host, pwd, remember);
    }
}
