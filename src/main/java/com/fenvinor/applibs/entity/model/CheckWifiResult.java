/*
 * Mutable result holder. A flag says whether the access-point password is too simple, and ssid and
 * password carry the access point's settings when they are filled.
 */
package com.fenvinor.applibs.entity.model;

/**
 * Outcome of the check of a card's Wi-Fi access-point password.
 */
public class CheckWifiResult {
    private boolean wifiApPwdSimple;
    private String ssid;
    private String password;

    /**
     * The no-argument constructor leaves the flag false and both strings null; the other
     * constructor sets only the flag.
     */
    public CheckWifiResult() {
    }

    public CheckWifiResult(boolean wifiApPwdSimple) {
        this.wifiApPwdSimple = wifiApPwdSimple;
    }

    public boolean isWifiApPwdSimple() {
        return wifiApPwdSimple;
    }

    public void setWifiApPwdSimple(boolean wifiApPwdSimple) {
        this.wifiApPwdSimple = wifiApPwdSimple;
    }

    public String getSSID() {
        return ssid;
    }

    public void setSSID(String ssid) {
        this.ssid = ssid;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
