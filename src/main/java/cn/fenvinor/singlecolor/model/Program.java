package cn.fenvinor.singlecolor.model;

import java.util.TimeZone;

import animation.text.SplitLayout;
import cn.fenvinor.singlecolor.model.area.AnimationWordArea;
import cn.fenvinor.singlecolor.model.area.ClockArea;
import cn.fenvinor.singlecolor.model.area.CountArea;
import cn.fenvinor.singlecolor.model.area.ImageArea;
import cn.fenvinor.singlecolor.model.area.TemperatureHumidityArea;
import cn.fenvinor.singlecolor.model.area.TextArea;
import cn.fenvinor.singlecolor.model.area.TimeArea;
import cn.fenvinor.singlecolor.model.effect.Border;

/**
 * One program of a screen: up to four areas laid out by a split mode, a border round the whole
 * screen and the rules for when it plays. Dates are seconds in local time, times of day seconds
 * since midnight.
 */
public class Program extends Node<Area> {
    public String name;
    public String uuid;
    /** Screen size, which the split layouts divide. */
    public int width;
    public int height;
    /** Number of areas less one: 0 single, 1 two, 2 three, 3 four areas. */
    public int splitMode;
    public int diySplitType;
    public boolean playByDate;
    public boolean playByTime;
    public boolean playByDuration;
    public boolean playOnMonday = true;
    public boolean playOnTuesday = true;
    public boolean playOnWednesday = true;
    public boolean playOnThursday = true;
    public boolean playOnFriday = true;
    public boolean playOnSaturday = true;
    public boolean playOnSunday = true;
    public long startDate;
    public long endDate;
    public int startTime;
    public int endTime = 24 * 3600 - 1;
    public int duration = 30;
    public Border border = new Border();

    public Program() {
        long now = System.currentTimeMillis();
        startDate = (now + TimeZone.getDefault().getOffset(now)) / 1000;
        endDate = startDate + 365L * 24 * 3600;
    }

    public int getBorderSize() {
        return border != null && border.enable ? border.size : 0;
    }

    public boolean isBorderEnable() {
        return border != null && border.enable;
    }

    /**
     * Lays the areas out again by the split mode, keeping the divider proportions, so they fit
     * inside the border.
     */
    public void layoutAreas() {
        SplitLayout.applyLayout(this, false);
    }

    /**
     * Swaps the area with the next one, the last with the first: their places in the layout and
     * their order. Returns the index the area has now, or its own index when there is nothing to
     * swap with.
     */
    public int swapArea(Area area) {
        int index = indexOf(area);
        if (index < 0 || childCount() < 2) {
            return index;
        }
        int other = (index + 1) % childCount();
        Area next = getChild(other);
        int x = area.x, y = area.y, w = area.width, h = area.height;
        area.setRect(next.x, next.y, next.width, next.height);
        next.setRect(x, y, w, h);
        swapChild(index, other);
        return other;
    }

    @Override
    protected Area createChild(String tag) {
        switch (tag) {
            case "TextArea":
                return new TextArea();
            case "ImageArea":
                return new ImageArea();
            case "ClockArea":
                return new ClockArea();
            case "AnimationWordArea":
                return new AnimationWordArea();
            case "TimeArea":
                return new TimeArea();
            case "CountArea":
                return new CountArea();
            case "TemperatureHumidityArea":
                return new TemperatureHumidityArea();
        }
        return null;
    }

    @Override
    public boolean isChildType(Object extra) {
        return extra instanceof Area;
    }
}
