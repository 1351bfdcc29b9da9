package app.options;

import android.text.TextUtils;

import devicelock.DeviceLock;
import devicelock.DeviceLockDbManager;

public class ImageState {
    private DeviceLock deviceLock;
    private boolean rememberPassword;
    private String password;
    private DeviceLockDbManager store = new DeviceLockDbManager();

    /**
     * A missing lock for cardId (or a null cardId) yields a fresh in-memory DeviceLock with
     * remember flag 1; rememberPassword keeps its previous value then.
     */
    public void load(String cardId) {
        DeviceLock found = null;
        if(cardId != null) {
            found = store.queryByCardId(cardId);
        }
        if(found != null){
            deviceLock = found;
            // Flag 1 loads the stored password; any other value clears it.
            if(found.getRememberLockPwd() == 1){
                rememberPassword = true;
                password = found.getDeviceLockPassword();
            } else {
                rememberPassword = false;
                password = "";
            }

        } else {
            deviceLock = new DeviceLock();
            deviceLock.setRememberLockPwd(1);
            deviceLock.setCardId(cardId);
            password = "";
        }
    }

    public String getPassword() {
        return password;
    }

    public void save() {
        if (deviceLock != null) {
            store.saveDeviceLock(deviceLock);
        }
    }

    public void commit() {
        if (deviceLock == null) {
            return;
        }
        // An empty password leaves the stored lock untouched.
        if (!TextUtils.isEmpty(password)) {
            deviceLock.setDeviceLockPassword(password);
            save();
        }
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setRememberPassword(boolean rememberPassword) {
        this.rememberPassword = rememberPassword;
        // Before load() no lock exists, so only the field changes.
        if (deviceLock != null) {
            deviceLock.setRememberLockPwd(rememberPassword ? 1 : 0);
        }
    }
}
