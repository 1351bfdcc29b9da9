/*
 * Caches a Wi-Fi password with its SSID and a date kept as a plain string whose format is not
 * checked. Because it is Serializable, instances can be stored or passed as serialized objects.
 */
package cn.fenvinor.hdscapp.entity.model;

import java.io.Serializable;

/**
 * des 缓存wifi 密码
 */
public class WifiPwdModel implements Serializable{
    private String ssid;
    private String pwd;
    private String date;

    public WifiPwdModel(final String ssid, final String pwd, final String date) {
        this.ssid = ssid;
        this.pwd = pwd;
        this.date = date;
    }

    public String getDate() {
        return date;
    }

    public String getPwd() {
        return pwd;
    }

    public String getSsid() {
        return ssid;
    }

    public void setDate(final String date) {
        this.date = date;
    }

    public void setPwd(final String pwd) {
        this.pwd = pwd;
    }

    public void setSsid(final String ssid) {
        this.ssid = ssid;
    }

    /**
     * The two-argument form leaves ssid null, so getSsid returns null until setSsid is called.
     */
    public WifiPwdModel(final String pwd, final String date) {
        this.pwd = pwd;
        this.date = date;
    }
}
