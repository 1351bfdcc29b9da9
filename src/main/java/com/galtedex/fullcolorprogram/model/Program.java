/*
 * Models one program on a display: its canvas size and scale, its playback schedule (count,
 * duration, time window, date window and weekday flags), its split settings, and Area children for
 * its regions. onElementStart reads each setting from the element's XML attributes and onSave
 * writes them back, while isChildNode and newChildNode turn only "Area" child elements into Area
 * objects. When the screen size changes, onScreenSizeChanged scales every child area by the ratio
 * of the new to the old inner size, which is the size left after the border on both sides. It then
 * has correctAreaRect clip each area into that inner rectangle.
 */
package com.galtedex.fullcolorprogram.model;

import android.text.TextUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import app.util.DateTimeUtils;

public class Program extends BorderNode {
    public static final String TAG = "Program";

    /**
     * Width and height stay 0 until an XML load, a setter or onScreenSizeChanged supplies them;
     * getAspectRatio and the resize ratios both read them.
     */
    private float scale = 1.0f;
    private int width = 0;
    private int height = 0;

    private int programId;
    /**
     * Defaults to -1, and only setIndex changes it.
     */
    private int index = -1;
    private int playMode;
    private boolean enablePlayControl = false;

    private int playCount = 1;
    /**
     * Durations and times are strings in the same two-digit hour, minute, second form as these
     * defaults; nothing in this class parses or checks them.
     */
    private String playDuration = "00:00:30";
    private String fixedDuration = "00:00:30";

    private boolean playByTime = false;
    private String startTime = "00:00:00";
    private String endTime = "23:59:59";

    private boolean playByDate = false;
    /**
     * Both dates start as whatever DateTimeUtils.getCurrentDate returns when the instance is
     * created, because field initializers run once for each new object.
     */
    private String startDate = DateTimeUtils.getCurrentDate();
    private String endDate = DateTimeUtils.getCurrentDate();
    /**
     * Public weekday flags, all true by default; getPlayWeek and isPlayByWeek read them, Monday
     * first.
     */
    public boolean playOnMonday = true;
    public boolean playOnTuesday = true;
    public boolean playOnWednesday = true;
    public boolean playOnThursday = true;
    public boolean playOnFriday = true;
    public boolean playOnSaturday = true;
    public boolean playOnSunday = true;

    private int splitMode;
    private int diySplitType;

    public Program() {
        super(TAG);
    }

    /**
     * Clips the area into the rectangle inset by the border on every side. It trims width or
     * height, and a left or top overhang also moves x or y onto the border. The left check runs
     * before the right one so the right check sees the moved x. Example with program width 128,
     * border 2, x 0 and width 130: the left step gives width 128 - 2 + 0 = 128 at x 2; then x plus
     * width is 130, beyond 126, so width becomes 128 - 130 + 126 = 124, spanning 2 to 126.
     */
    private void correctAreaRect(Area area) {
        // With the border disabled the clip box is the full program size.
        int borderSize = 0;
        if (isBorderEnable()) {
            borderSize = getBorderSize();
        }

        if (area.getX() < borderSize) {
            area.setWidth(area.getWidth() - borderSize + area.getX());
            area.setX(borderSize);
        }

        if (area.getX() + area.getWidth() > width - borderSize) {
            area.setWidth(area.getWidth() - (area.getX() + area.getWidth()) + width - borderSize);
        }

        if (area.getY() < borderSize) {
            area.setHeight(area.getHeight() - borderSize + area.getY());
            area.setY(borderSize);
        }

        if (area.getY() + area.getHeight() > height - borderSize) {
            area.setHeight(area.getHeight() - (area.getY() + area.getHeight()) + height - borderSize);
        }
    }

    /**
     * Float division, so a height of 0 yields infinity, or NaN when width is also 0.
     */
    public float getAspectRatio() {
        return width / (height * 1.0f);
    }

    public int getDiySplitType() {
        return diySplitType;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getFixedDuration() {
        return fixedDuration;
    }

    public int getHeight() {
        return height;
    }
    
    public int getIndex(){
        return index;
    }

    public int getPlayCount() {
        return playCount;
    }

    public String getPlayDuration() {
        return playDuration;
    }

    public int getPlayMode() {
        return playMode;
    }

    /**
     * Seven characters, Monday through Sunday, with 1 for a played day: every day except Sunday
     * gives "1111110".
     */
    public String getPlayWeek() {
        return (playOnMonday ? "1" : "0") + (playOnTuesday ? "1" : "0") + (playOnWednesday ? "1" : "0") +
               (playOnThursday ? "1" : "0") + (playOnFriday ? "1" : "0") + (playOnSaturday ? "1" : "0") +
               (playOnSunday ? "1" : "0");
    }

    public int getProgramId() {
        return programId;
    }

    public float getScale() {
        return scale;
    }

    public int getSplitMode() {
        return splitMode;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getStartTime() {
        return startTime;
    }

    public int getWidth() {
        return width;
    }

    @Override
    protected boolean isChildNode(String childTag) {
        return childTag != null && childTag.equals("Area");
    }

    public boolean isEnablePlayControl() {
        return enablePlayControl;
    }

    public boolean isPlayByDate() {
        return playByDate;
    }

    public boolean isPlayByTime() {
        return playByTime;
    }

    /**
     * Because && binds tighter than ?:, this returns false when all seven days are on and
     * otherwise returns whether any day is on. It is therefore true only for a partial week, and
     * false for a full week or no days.
     */
    public boolean isPlayByWeek() {
        return playOnSunday && playOnMonday && playOnTuesday &&
               playOnThursday && playOnWednesday && playOnSaturday &&
               playOnFriday ? false : playOnSunday || playOnMonday || playOnTuesday ||
                                          playOnThursday || playOnWednesday || playOnSaturday || playOnFriday;
    }

    /**
     * Only the "Area" tag makes a child; any other tag gets null.
     */
    @Override
    protected Node newChildNode(String tag) {
        if ("Area".equals(tag)) {
            return new Area(Area.CUSTOM_AREA);
        }
        return null;
    }

    /**
     * Each attribute overrides its field only when present, so missing attributes keep the current
     * values, and the string fields also ignore empty values. Integer and float fields throw
     * NumberFormatException on non-numeric text, while Boolean.parseBoolean turns anything other
     * than "true" (in any case) into false.
     */
    @Override
    protected void onElementStart(XmlPullParser parser) {
        super.onElementStart(parser);
        String scaleStr = parser.getAttributeValue(null, "scale");
        if (scaleStr != null) {
            scale = Float.parseFloat(scaleStr);
        }

        String widthStr = parser.getAttributeValue(null, "width");
        if (widthStr != null) {
            width = Integer.parseInt(widthStr);
        }

        String heightStr = parser.getAttributeValue(null, "height");
        if (heightStr != null) {
            height = Integer.parseInt(heightStr);
        }

        String modeStr = parser.getAttributeValue(null, "playMode");
        if (modeStr != null) {
            playMode = Integer.parseInt(modeStr);
        }

        String number = parser.getAttributeValue(null, "playCount");
        if (number != null) {
            playCount = Integer.parseInt(number);
        }

        String duration = parser.getAttributeValue(null, "playDuration");
        if (!TextUtils.isEmpty(duration)) {
            playDuration = duration;
        }

        String enableControl = parser.getAttributeValue(null, "enablePlayControl");
        if (enableControl != null) {
            enablePlayControl = Boolean.parseBoolean(enableControl);
        }

        String enableTime = parser.getAttributeValue(null, "playByTime");
        if (enableTime != null) {
            playByTime = Boolean.parseBoolean(enableTime);
        }

        String enableDate = parser.getAttributeValue(null, "playByDate");
        if (enableDate != null) {
            playByDate = Boolean.parseBoolean(enableDate);
        }

        String sTime = parser.getAttributeValue(null, "startTime");
        if (!TextUtils.isEmpty(sTime)) {
            startTime = sTime;
        }

        String eTime = parser.getAttributeValue(null, "endTime");
        if (!TextUtils.isEmpty(eTime)) {
            endTime = eTime;
        }

        String sDate = parser.getAttributeValue(null, "startDate");
        if (!TextUtils.isEmpty(sDate)) {
            startDate = sDate;
        }

        String eDate = parser.getAttributeValue(null, "endDate");
        if (!TextUtils.isEmpty(eDate)) {
            endDate = eDate;
        }

        String opMon = parser.getAttributeValue(null, "playOnMonday");
        if (opMon != null) {
            playOnMonday = Boolean.parseBoolean(opMon);
        }

        String opTue = parser.getAttributeValue(null, "playOnTuesday");
        if (opTue != null) {
            playOnTuesday = Boolean.parseBoolean(opTue);
        }

        String opWed = parser.getAttributeValue(null, "playOnWednesday");
        if (opWed != null) {
            playOnWednesday = Boolean.parseBoolean(opWed);
        }

        String opThu = parser.getAttributeValue(null, "playOnThursday");
        if (opThu != null) {
            playOnThursday = Boolean.parseBoolean(opThu);
        }

        String opFri = parser.getAttributeValue(null, "playOnFriday");
        if (opFri != null) {
            playOnFriday = Boolean.parseBoolean(opFri);
        }

        String opSat = parser.getAttributeValue(null, "playOnSaturday");
        if (opSat != null) {
            playOnSaturday = Boolean.parseBoolean(opSat);
        }

        String opSun = parser.getAttributeValue(null, "playOnSunday");
        if (opSun != null) {
            playOnSunday = Boolean.parseBoolean(opSun);
        }

        String splitModeStr = parser.getAttributeValue(null, "splitMode");
        if (splitModeStr != null) {
            splitMode = Integer.parseInt(splitModeStr);
        }

        String diySplit = parser.getAttributeValue(null, "diySplitType");
        if (diySplit != null) {
            diySplitType = Integer.parseInt(diySplit);
        }

    }

    /**
     * Null strings are written as empty attributes, and onElementStart skips empty strings. So
     * when a freshly constructed Program reads the saved element, such a field keeps its default;
     * for example, startTime becomes "00:00:00".
     */
    @Override
    protected void onSave(XmlSerializer serializer) throws IOException {
        super.onSave(serializer);
        serializer.attribute(null, "scale", Float.toString(scale));
        serializer.attribute(null, "width", Integer.toString(width));
        serializer.attribute(null, "height", Integer.toString(height));
        serializer.attribute(null, "playMode", Integer.toString(playMode));
        serializer.attribute(null, "playCount", Integer.toString(playCount));
        serializer.attribute(null, "playDuration", playDuration != null ? playDuration : "");
        serializer.attribute(null, "enablePlayControl", Boolean.toString(enablePlayControl));
        serializer.attribute(null, "playByTime", Boolean.toString(playByTime));
        serializer.attribute(null, "playByDate", Boolean.toString(playByDate));
        serializer.attribute(null, "startTime", startTime != null ? startTime : "");
        serializer.attribute(null, "endTime", endTime != null ? endTime : "");
        serializer.attribute(null, "startDate", startDate != null ? startDate : "");
        serializer.attribute(null, "endDate", endDate != null ? endDate : "");
        serializer.attribute(null, "playOnMonday", Boolean.toString(playOnMonday));
        serializer.attribute(null, "playOnTuesday", Boolean.toString(playOnTuesday));
        serializer.attribute(null, "playOnWednesday", Boolean.toString(playOnWednesday));
        serializer.attribute(null, "playOnThursday", Boolean.toString(playOnThursday));
        serializer.attribute(null, "playOnFriday", Boolean.toString(playOnFriday));
        serializer.attribute(null, "playOnSaturday", Boolean.toString(playOnSaturday));
        serializer.attribute(null, "playOnSunday", Boolean.toString(playOnSunday));
        serializer.attribute(null, "splitMode", Integer.toString(splitMode));
        serializer.attribute(null, "diySplitType", Integer.toString(diySplitType));

    }

    /**
     * The stored size is updated first, so correctAreaRect clips against the new size. The ratios
     * compare inner sizes, each dimension minus the border on both sides. Each area's position and
     * size are multiplied by them and rounded. Example: old width 128, new width 256 and border 1
     * give 254 / 126 ≈ 2.016, so x 10 becomes 20 and width 50 becomes 101.
     */
    public void onScreenSizeChanged(int newWidth, int newHeight) {
        int oldWidth = width;
        int oldHeight = height;
        width = newWidth;
        height = newHeight;

        int borderSize = 0;

        if (isBorderEnable()) {
            borderSize = getBorderSize();

        }

        int border = borderSize * 2;
        float widthRatio = (newWidth - border) / (float) (oldWidth - border);
        float heightRatio = (newHeight - border) / (float) (oldHeight - border);
        // Each child is cast to Area, so any other child type here throws ClassCastException.
        for (int i = 0; i < getChildCount(); i++) {
            Area area = (Area) getChildAt(i);
            area.setX(Math.round(area.getX() * widthRatio));
            area.setY(Math.round(area.getY() * heightRatio));
            area.setWidth(Math.round(area.getWidth() * widthRatio));
            area.setHeight(Math.round(area.getHeight() * heightRatio));
            correctAreaRect(area);
        }
    }

    public void setDiySplitType(int diySplitType) {
        this.diySplitType = diySplitType;
    }

    public void setEnablePlayControl(boolean enablePlayControl) {
        this.enablePlayControl = enablePlayControl;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setFixedDuration(String fixedDuration) {
        this.fixedDuration = fixedDuration;
    }

    /**
     * Sets only the stored height; child areas are rescaled only through onScreenSizeChanged.
     */
    public void setHeight(int height) {
        this.height = height;
    }
    
    public void setIndex(int index){
        this.index = index;
    }
 
    public void setPlayByDate(boolean playByDate) {
        this.playByDate = playByDate;
    }

    public void setPlayByTime(boolean playByTime) {
        this.playByTime = playByTime;
    }

    public void setPlayCount(int playCount) {
        this.playCount = playCount;
    }

    public void setPlayDuration(String playDuration) {
        this.playDuration = playDuration;
    }

    public void setPlayMode(int playMode) {
        this.playMode = playMode;
    }

    public void setProgramId(int programId) {
        this.programId = programId;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setSplitMode(int splitMode) {
        this.splitMode = splitMode;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    /**
     * Sets only the stored width, leaving child areas as they are.
     */
    public void setWidth(int width) {
        this.width = width;
    }

}
