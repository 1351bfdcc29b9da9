/*
 * Holds the device's login and consent state in memory and stores it in a private
 * SharedPreferences file named CertificateInfoConfig. The fields stay null until load() copies in
 * the four stored values, which default to empty strings and false. Setters change only memory,
 * and save() writes all four values back.
 */
package app.options;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class CertificateConfig {
    private String phone;
    private String deviceId;
    private boolean isAgreeAgreement;
    private String wxNickname;
    private Context context;

    /**
     * The context is kept so that every load() and save() can reopen the same preferences file.
     */
    public CertificateConfig(Context context) {
        this.context = context;
    }

    public void load() {
        SharedPreferences pages = context.getSharedPreferences("CertificateInfoConfig", Context.MODE_PRIVATE);
        phone = pages.getString("phone", "");
        deviceId = pages.getString("deviceId", "");
        isAgreeAgreement = pages.getBoolean("isAgreeAgreement", false);
        wxNickname = pages.getString("wxNickname", "");
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getPhone() {
        return phone;
    }

    public String getWxNickname() {
        return wxNickname;
    }

    public boolean isAgreeAgreement() {
        return isAgreeAgreement;
    }

    /**
     * Logged in means a phone number or a nickname is present. Empty and null both count as
     * absent, so this is false before load() and on a fresh install.
     */
    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(phone) || !TextUtils.isEmpty(wxNickname);
    }

    /**
     * apply() returns at once and writes to disk in the background, so the caller gets no result
     * or error.
     */
    public void save() {
        SharedPreferences pages = context.getSharedPreferences("CertificateInfoConfig", Context.MODE_PRIVATE);
        pages.edit().putString("phone", phone)
                .putString("deviceId", deviceId)
                .putBoolean("isAgreeAgreement", isAgreeAgreement)
                .putString("wxNickname", wxNickname)
                .apply();
    }

    public void setAgreeAgreement(boolean agreeAgreement) {
        isAgreeAgreement = agreeAgreement;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setWxNickname(String wxNickname) {
        this.wxNickname = wxNickname;
    }
}
