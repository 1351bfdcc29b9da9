/*
 * Plain mutable holder for a full-colour card's Wi-Fi state: the valid and enable flags, the int
 * mode, and an ApInfo that describes the card's own access point. Callers read and write it only
 * through the getters and setters, and nothing here checks or links the fields to one another.
 */
package com.fenvinor.applibs.entity.model.fullcolor;

/**
 * Wi-Fi settings of a full-colour card: mode 0 is its own access point, 1 a station.
 */
public class WifiInfo {

    /**
     * The card's own access point.
     */
    public static class ApInfo {
        /**
         * The string fields start as empty strings, so a fresh ApInfo returns "" rather than null;
         * a setter given null stores null.
         */
        private String ssid = "";
        private String password = "";
        private int channel;
        private String encryption = "";
        private String ip = "";

        public String getSSID() { return ssid; }
        public void setSSID(String ssid) { this.ssid = ssid; }
        public String getPassword() { return password; }
        public void setPassword(String password) { this.password = password; }
        public int getChannel() { return channel; }
        public void setChannel(int channel) { this.channel = channel; }
        public String getEncryption() { return encryption; }
        public void setEncryption(String encryption) { this.encryption = encryption; }
        public String getIp() { return ip; }
        public void setIp(String ip) { this.ip = ip; }
    }

    private boolean valid;
    private boolean enable;
    private int mode;
    /**
     * A new WifiInfo always starts with its own ApInfo. getAp returns that same object, so edits
     * made through it change this WifiInfo, and setAp stores whatever it is given, null included.
     */
    private ApInfo ap = new ApInfo();

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public ApInfo getAp() {
        return ap;
    }

    public void setAp(ApInfo ap) {
        this.ap = ap;
    }
}
