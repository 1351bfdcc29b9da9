package com.fenvinor.applibs.entity.model.fullcolor;

import java.util.ArrayList;
import java.util.List;

/**
 * Brightness schedule of a full-colour card: a default level, the light sensor, or timed ploys.
 */
public class LightInfo {

    public enum LightInfoMode {
        kDefault,
        kSensor,
        kPloys
    }

    /**
     * One timed level: an enabled range from start (seconds of the day) to end, at percent.
     */
    public static class LightPloyItem extends ScreenOnOffInfo.ScreenOnOffItem {
        private int percent = 100;

        public int getPercent() { return percent; }
        public void setPercent(int percent) { this.percent = percent; }
    }

    private LightInfoMode mode = LightInfoMode.kDefault;
    private int defaultValue = 100;
    private List<LightPloyItem> ploys = new ArrayList<>();

    public LightInfoMode getMode() {
        return mode;
    }

    public void setMode(LightInfoMode mode) {
        this.mode = mode;
    }

    public int getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(int defaultValue) {
        this.defaultValue = defaultValue;
    }

    public List<LightPloyItem> getPloys() {
        return ploys;
    }

    public void setPloys(List<LightPloyItem> ploys) {
        this.ploys = ploys;
    }
}
