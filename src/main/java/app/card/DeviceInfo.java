package app.card;

import android.os.Build;

/**
 * This phone's identity for the session: the machine id and phone number the start chain loads,
 * and the model and Android version that go into the device notes sent to cards.
 */
public class DeviceInfo {

    private static final DeviceInfo INSTANCE = new DeviceInfo();

    private String machineId;
    private String phone;

    private DeviceInfo() {
    }

    public static DeviceInfo getInstance() {
        return INSTANCE;
    }

    public void setMachineId(String machineId) {
        this.machineId = machineId;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getDeviceModel() {
        return Build.MODEL;
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }
}
