/*
 * Row type that xUtils stores in table SCDeviceLock, keyed by card id, with a lock password string
 * and an int column. DeviceLockDbManager looks these rows up and saves them by card id.
 */
package devicelock;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "SCDeviceLock")
public class DeviceLock {

    /**
     * Primary key, so saving another object with the same cardId replaces the stored row.
     */
    @Column(name = "cardId", isId = true)
    private String cardId;

    @Column(name = "deviceLockPassword")
    private String deviceLockPassword;

    @Column(name = "rememberLockPwd")
    private int rememberLockPwd;

    public String getDeviceLockPassword() {
        return deviceLockPassword;
    }

    public int getRememberLockPwd() {
        return rememberLockPwd;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public void setDeviceLockPassword(String deviceLockPassword) {
        this.deviceLockPassword = deviceLockPassword;
    }

    public void setRememberLockPwd(int rememberLockPwd) {
        this.rememberLockPwd = rememberLockPwd;
    }

    /**
     * Equality compares only cardId and ignores the password and the int column.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DeviceLock)) {
            return false;
        }

        DeviceLock other = (DeviceLock) o;
        if (other.cardId.equals(this.cardId)) {
            return true;
        }
        return false;
    }
}
