package com.fenvinor.applibs.entity.model.fullcolor;

/**
 * Clock setting of a full-colour card: the time in ms since the epoch and its time zone.
 */
public class TimeInfo {

    /**
     * Where the card takes its time from: nobody (set by hand), NTP or GPS.
     */
    public enum SyncType {
        kNone,
        kNtp,
        kGps
    }

    private long time;
    private String timeZone = "";
    private boolean enableTime = true;
    private SyncType syncType = SyncType.kNone;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public boolean isEnableTime() {
        return enableTime;
    }

    public void setEnableTime(boolean enableTime) {
        this.enableTime = enableTime;
    }

    public SyncType getSyncType() {
        return syncType;
    }

    public void setSyncType(SyncType syncType) {
        this.syncType = syncType;
    }
}
