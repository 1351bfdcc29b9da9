package cn.fenvinor.hdscapp.entity.model;

/**
 * A time zone offered for the card's clock: its label such as "(UTC+08:00)", its name, its
 * English name, and its position in the list.
 */
public class TimeZoneModel {
    private String timeZone;
    private String region;
    private String regionEn;
    private int index;

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getRegionEn() {
        return regionEn;
    }

    public void setRegionEn(String regionEn) {
        this.regionEn = regionEn;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
