package com.fenvinor.applibs.entity.model.fullcolor;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen on/off schedule of a full-colour card: the overall switch and its time ranges.
 */
public class ScreenOnOffInfo {

    /**
     * One time range, from start to end in seconds of the day, while the screen is on.
     */
    public static class ScreenOnOffItem {
        private boolean enable = true;
        private int start;
        private int end;

        public boolean isEnable() { return enable; }
        public void setEnable(boolean enable) { this.enable = enable; }
        public int getStart() { return start; }
        public void setStart(int start) { this.start = start; }
        public int getEnd() { return end; }
        public void setEnd(int end) { this.end = end; }
    }

    private boolean enable;
    private boolean open = true;
    private List<ScreenOnOffItem> ploys = new ArrayList<>();

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public List<ScreenOnOffItem> getPloys() {
        return ploys;
    }

    public void setPloys(List<ScreenOnOffItem> ploys) {
        this.ploys = ploys;
    }
}
