package password;

import cn.fenvinor.hdscapp.ui.dialog.DeviceLockedPwdDialog;
import cn.fenvinor.hdscapp.ui.fullcolor.setting.FCCommonModuleActivity;

/**
 * Hands the password typed into the device-lock dialog to the common-module screen, which stores
 * it and sends the module again.
 */
public class ModulePasswordListener implements DeviceLockedPwdDialog.OnUnlockListener {
    private final FCCommonModuleActivity host;

    public ModulePasswordListener(FCCommonModuleActivity host) {
        this.host = host;
    }

    @Override
    public void onConfirmed(String pwd, Boolean remember) {
        FCCommonModuleActivity.dispatchPasswordEntered(host, pwd, remember);
    }
}
