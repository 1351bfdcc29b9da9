package cn.fenvinor.hdscapp.entity.model;

import java.io.Serializable;

/**
 * Which cards a device list shows: deviceType 0 every kind, 1 single-colour cards only, 2
 * full-colour cards only.
 */
public class DeviceListFilter implements Serializable {

    private int deviceType;

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }
}
