/*
 * Groups an access-point block and a station block of Wi-Fi settings as public fields. Each block
 * compares to another of its kind through isTextEqual, which treats null and empty text alike.
 */
package com.fenvinor.applibs.entity.model.simplecolor;

import android.text.TextUtils;

/**
 * Wi-Fi settings of a single-colour card, in the JSON form its HTTP port (6104) reads and writes.
 */
public class WiFiSettingModel {
    public APModel ap;
    public StationModel station;

    public static class APModel {
        public String ssid;
        public String password;
        public String ip;
        public String netmask;

        /**
         * This overloads Object.equals rather than overriding it, so equals(Object) and hash-based
         * collections do not use it.
         */
        public boolean equals(APModel model) {
            return model != null &&
                isTextEqual(model.ssid, ssid) &&
                isTextEqual(model.password, password) &&
                isTextEqual(model.ip, ip) &&
                isTextEqual(model.netmask, netmask);
        }
    }

    public static class StationModel {
        public String enable;
        public String ssid;
        public String password;
        public Integer status;

        /**
         * status is left out, so two stations that differ only in status compare equal.
         */
        public boolean equals(StationModel model) {
            return model != null &&
                isTextEqual(model.enable, enable) &&
                isTextEqual(model.ssid, ssid) &&
                isTextEqual(model.password, password);
        }
    }

    static boolean isTextEqual(String t1, String t2) {
        // Example: null against an empty string gives true, and "a" against null gives false.
        if (TextUtils.isEmpty(t1))
            return TextUtils.isEmpty(t2);
        return t1.equals(t2);
    }
}
