package com.fenvinor.applibs.common.model;

/**
 * What the app keeps about one card between runs (stored as JSON by DeviceInfoManager): whether
 * an XR809 upgrade was started and not finished, and to which version.
 */
public class DeviceExtInfo {
    private String deviceId;
    private boolean XR809UpgradeNotFinish;
    private String XR809UpgradeVersion;

    public DeviceExtInfo(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public boolean isXR809UpgradeNotFinish() {
        return XR809UpgradeNotFinish;
    }

    public void setXR809UpgradeNotFinish(boolean notFinish) {
        this.XR809UpgradeNotFinish = notFinish;
    }

    public String getXR809UpgradeVersion() {
        return XR809UpgradeVersion;
    }

    public void setXR809UpgradeVersion(String version) {
        this.XR809UpgradeVersion = version;
    }
}
