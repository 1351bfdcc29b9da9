package listeners;

import cn.fenvinor.hdscapp.ui.setting.SwitchSettingsActivity;
import cn.fenvinor.hdscapp.ui.dialog.DeviceLockedPwdDialog;

/**
 * Hands the password typed into the device-lock dialog, and whether to remember it, to
 * SwitchSettingsActivity, which keeps it and submits the switch times again.
 */
public class DevicePwdCallback implements DeviceLockedPwdDialog.OnUnlockListener {

    private final SwitchSettingsActivity host;

    public DevicePwdCallback(SwitchSettingsActivity host) {
        this.host = host;
    }

    @Override
    public void onConfirmed(String pwd, Boolean remember) {
        SwitchSettingsActivity.savePasswordExternal(host, pwd, remember);
    }
}
