/*
 * Models a clock element, either analog or digital, with its fonts, colors for each part, formats,
 * visibility flags, hand and scale styles, and time zone and daylight-saving settings. The
 * constructor sets defaults, and newInstance adjusts the lunar and week settings to the device
 * language. onElementStart reads every setting from XML attributes after the base Node reads its
 * own, and onSave writes them back after the base Node, so the attribute names in the two methods
 * must match one for one. fileList is the only instance field that neither method touches.
 */
package com.galtedex.fullcolorprogram.model;

import android.content.Context;
import android.graphics.Color;

import com.fenvinor.applibs.entity.model.HDFileInfo;

import cn.fenvinor.hdscapp.util.TimeZoneUtils;

import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import app.util.StringChunks;
import app.util.XmlPullHelper;

/**
 * @Purpose 节点 钟表
 */

public class Clock extends Node {
    /**
     * Passed to the Node constructor as this node's name.
     */
    public static final String TAG = "Clock";
    /**
     * 当钟表类为模拟钟表时时，钟表对象的类型
     */
    private int hourHandStyle;
    /**
     * The three hand styles are not set in the constructor, so a new Clock starts with Java's
     * default of 0 for each.
     */
    private int minuteHandStyle;
    private int secondHandStyle;

    /**
     * Kept in memory only: it stays null until setFileList is called and is not part of the XML
     * attributes.
     */
    private List<HDFileInfo> fileList; // 文件列表

    /**
     * 钟表类
     * <p>
     * DIGITAL_CLOCK:数字钟表
     * <p>
     * ANALOG_CLOCK:模拟钟表
     */
    public static enum ClockType {
        /**
         * Saved by ordinal in onSave, so ANALOG_CLOCK is written as 0 and DIGITAL_CLOCK as 1;
         * reordering these constants would change what existing files mean.
         */
        ANALOG_CLOCK, DIGITAL_CLOCK;

        /**
         * Scans the constants for a matching ordinal, so toClockType(1) returns DIGITAL_CLOCK. Any
         * index that matches no constant, such as -1 or 2, falls back to ANALOG_CLOCK instead of
         * throwing.
         */
        public static ClockType toClockType(int index) {
            ClockType[] types = ClockType.values();
            for (ClockType t : types) {
                if (t.ordinal() == index) {
                    return t;
                }
            }
            return ANALOG_CLOCK;
        }
    }

    /**
     * Starts as DIGITAL_CLOCK in the constructor, even though toClockType falls back to
     * ANALOG_CLOCK for unknown indexes.
     */
    private ClockType clockType;

    /**
     * 字体名称
     */
    private String fontName;
    /**
     * 字体大小
     */
    private int fontSize;
    /**
     * 固定文字颜色 默认白色
     */
    private int fixedTextColor;
    /**
     * 日期颜色 默认白色
     */
    private int dateColor;
    /**
     * 星期颜色 默认白色
     */
    private int weekColor;
    /**
     * 时间颜色 默认白色
     */
    private int timeColor;

    /**
     * 农历颜色 默认白色
     */
    private int lunarColor;

    /**
     * 上午/下午颜色 默认白色
     */
    private int ampmColor;
    /**
     * 时针颜色
     */
    private int hourHandColor;

    /**
     * 分针颜色
     */
    private int minuteHandColor;

    /**
     * 秒针颜色
     */
    private int secondHandColor;

    /**
     * 时刻度类型
     */
    private int hourScaleType;
    /**
     * 时刻度颜色
     */
    private int hourScaleColor;

    /**
     * 时刻度字体名称
     */
    private String hourScaleFName;

    /**
     * 时刻度字体大小
     */
    private int hourScaleFontSize;

    /**
     * 分刻度类型
     */
    private int minuteScaleType;
    /**
     * 分刻度颜色
     */
    private int minuteScaleColor;

    /**
     * 日期格式
     */
    private int dateFormat;
    /**
     * 周格式
     */
    private int weekFormat;
    /**
     * 时间格式
     */
    private int timeFormat;
    /**
     * 农历格式
     */
    private int lunarFormat;
    /**
     * 字间距
     */
    private int space;

    /**
     * 显示单排/双排
     */
    private boolean showSingleLine;
    /**
     * 是否显示数字
     */
    private boolean showNumber;

    /**
     * 是否显示固定文字
     */
    private boolean fixedTextVisible;

    /**
     * 是否显示时间
     */
    private boolean timeVisible;

    /**
     * 是否显示日期
     */
    private boolean dateVisible;

    /**
     * 是否显示农历
     */
    private boolean lunarVisible;

    /**
     * 是否显示星期
     */
    private boolean weekVisible;

    /**
     * 是否显示上/下午
     */
    private boolean ampmVisible;

    /**
     * 星期是否靠前
     */
    private boolean weekFront;

    /**
     * 是否为24小时制
     */
    private boolean time24;

    /**
     * 固定文字
     */
    private String fixedText;

    /**
     * 时区
     */
    private String timeZone;
    /**
     * 时区id
     */
    private int timeZoneId;

    /**
     * 时间调整
     */
    private int timeAdjust;
    /**
     * 是否使用夏令时
     */
    private boolean useDaylightSavingTime;

    /**
     * 夏令时开始
     */
    private String daylightStart;

    /**
     * 夏令时结束
     */
    private String daylightEnd;

    /**
     * Sets a default for every setting except the hand styles, fileList and the daylight-saving
     * bounds, which keep Java's zero or null defaults.
     */
    public Clock() {
        super(TAG);
        this.clockType = ClockType.DIGITAL_CLOCK;
        this.fontName = "宋体";
        this.fontSize = 12;
        // 0xffffffff is opaque white as an Android ARGB int and equals -1 as a Java int, so onSave
        // writes these colors as "-1".
        this.fixedTextColor = 0xffffffff;
        this.dateColor = 0xffffffff;
        this.weekColor = 0xffffffff;
        this.timeColor = 0xffffffff;
        this.lunarColor = 0xffffffff;
        this.ampmColor = 0xffffffff;
        // Color.parseColor on a six-digit hex string adds a full alpha byte, so "#ff0000" yields
        // 0xffff0000, an opaque red.
        this.hourHandColor = Color.parseColor("#ff0000");
        this.minuteHandColor = Color.parseColor("#cc0099");
        this.secondHandColor = Color.parseColor("#0000ff");
        this.hourScaleType = 0;
        this.hourScaleColor = Color.parseColor("#ff0000");
        this.hourScaleFName = "宋体";
        this.hourScaleFontSize = 12;
        this.minuteScaleType = 0;
        this.minuteScaleColor = Color.parseColor("#00ff00");
        this.dateFormat = 0;
        this.weekFormat = 0;
        this.timeFormat = 0;
        this.lunarFormat = 0;
        this.space = 0;
        this.showSingleLine = false;
        this.showNumber = false;
        this.fixedTextVisible = true;
        this.timeVisible = true;
        this.dateVisible = true;
        // Lunar visibility and week format here are the defaults for the plain constructor;
        // newInstance overrides both according to the device language.
        this.lunarVisible = true;
        this.weekVisible = true;
        this.ampmVisible = true;
        this.weekFront = false;
        this.time24 = true;
        this.fixedText = "LED";

        // The zone name comes from TimeZoneUtils, while the id starts at 0 independently of it.
        this.timeZone = TimeZoneUtils.getCurrentTimeZone();
        this.timeZoneId = 0;
        this.timeAdjust = 0;
        // daylightStart and daylightEnd are left null here, and onSave passes them to
        // XmlPullHelper.setStringAttribute unchanged.
        this.useDaylightSavingTime = false;
    }

    /**
     * Builds a default Clock and compares only the locale's language code, so zh-CN and zh-TW both
     * count as Chinese. Those get lunar shown and weekFormat 0, while any other language, for
     * example en, hides lunar and uses weekFormat 1.
     */
    public static Clock newInstance(Context context) {
        Clock clock = new Clock();
        // Locale.getLanguage returns a lowercase language code such as zh or en, which is what the
        // equals check relies on.
        String language = context.getResources().getConfiguration().locale.getLanguage();
        if ("zh".equals(language)) {
            clock.setLunarVisible(true);
            clock.setWeekFormat(0);
        } else {
            clock.setLunarVisible(false);
            clock.setWeekFormat(1);
        }
        return clock;
    }

    public int getAmpmColor() {
        return ampmColor;
    }

    public ClockType getClockType() {
        return clockType;
    }

    public int getDateColor() {
        return dateColor;
    }

    public int getDateFormat() {
        return dateFormat;
    }

    public String getDaylightEnd() {
        return daylightEnd;
    }

    public String getDaylightStart() {
        return daylightStart;
    }

    /**
     * Returns the held list itself, so changes the caller makes to it are seen by this Clock; it
     * is null unless setFileList was called.
     */
    public List<HDFileInfo> getFileList() {
        return fileList;
    }

    public String getFixedText() {
        return fixedText;
    }

    public int getFixedTextColor() {
        return fixedTextColor;
    }

    public String getFontName() {
        return fontName;
    }

    public int getFontSize() {
        return fontSize;
    }

    public int getHourHandColor() {
        return hourHandColor;
    }

    public int getHourHandStyle() {
        return hourHandStyle;
    }

    public int getHourScaleColor() {
        return hourScaleColor;
    }

    public String getHourScaleFName() {
        return hourScaleFName;
    }

    public int getHourScaleFontSize() {
        return hourScaleFontSize;
    }

    public int getHourScaleType() {
        return hourScaleType;
    }

    public int getLunarColor() {
        return lunarColor;
    }

    public int getLunarFormat() {
        return lunarFormat;
    }

    public int getMinuteHandColor() {
        return minuteHandColor;
    }

    public int getMinuteHandStyle() {
        return minuteHandStyle;
    }

    public int getMinuteScaleColor() {
        return minuteScaleColor;
    }

    public int getMinuteScaleType() {
        return minuteScaleType;
    }

    public int getSecondHandColor() {
        return secondHandColor;
    }

    public int getSecondHandStyle() {
        return secondHandStyle;
    }

    public int getSpace() {
        return space;
    }

    public int getTimeAdjust() {
        return timeAdjust;
    }

    public int getTimeColor() {
        return timeColor;
    }

    public int getTimeFormat() {
        return timeFormat;
    }

    public int getTimeZoneId() {
        return timeZoneId;
    }

    public int getWeekColor() {
        return weekColor;
    }

    public int getWeekFormat() {
        return weekFormat;
    }

    /**
     * Returns the zone name that setTimeZoneId stores together with the id.
     */
    public String gettimeZone() {
        return timeZone;
    }

    public boolean isAmpmVisible() {
        return ampmVisible;
    }

    public boolean isDateVisible() {
        return dateVisible;
    }

    public boolean isFixedTextVisible() {
        return fixedTextVisible;
    }

    public boolean isLunarVisible() {
        return lunarVisible;
    }

    public boolean isShowNumber() {
        return showNumber;
    }

    public boolean isShowSingleLine() {
        return showSingleLine;
    }

    public boolean isTime24() {
        return time24;
    }

    public boolean isTimeVisible() {
        return timeVisible;
    }

    public boolean isUseDaylightSavingTime() {
        return useDaylightSavingTime;
    }

    public boolean isWeekFront() {
        return weekFront;
    }

    public boolean isWeekVisible() {
        return weekVisible;
    }

    /**
     * Reads every attribute first and then assigns the fields one by one. Each value parsed with
     * Integer.parseInt must be present and numeric. A missing one, say fontSize, throws
     * NumberFormatException after clockType has already been replaced, which leaves the clock
     * partly updated.
     */
    @Override
    protected void onElementStart(XmlPullParser parser) {
        super.onElementStart(parser);
        String clockType = parser.getAttributeValue(null, "clockType");
        String fontSize = parser.getAttributeValue(null, "fontSize");
        String fontName = parser.getAttributeValue(null, "fontName");
        String fixedTextColor = parser.getAttributeValue(null, "fixedTextColor");
        String dateColor = parser.getAttributeValue(null, "dateColor");
        String weekColor = parser.getAttributeValue(null, "weekColor");
        String timeColor = parser.getAttributeValue(null, "timeColor");
        String lunarColor = parser.getAttributeValue(null, "lunarColor");
        String hourHandColor = parser.getAttributeValue(null, "hourHandColor");
        String minuteHandColor = parser.getAttributeValue(null, "minuteHandColor");
        String secondHandColor = parser.getAttributeValue(null, "secondHandColor");
        String hourScaleType = parser.getAttributeValue(null, "hourScaleType");
        String hourScaleColor = parser.getAttributeValue(null, "hourScaleColor");
        String minuteScaleType = parser.getAttributeValue(null, "minuteScaleType");
        String minuteScaleColor = parser.getAttributeValue(null, "minuteScaleColor");
        String hourScaleFontSize = parser.getAttributeValue(null, "hourScaleFontSize");
        String dateFormat = parser.getAttributeValue(null, "dateFormat");
        String weekFormat = parser.getAttributeValue(null, "weekFormat");
        String timeFormat = parser.getAttributeValue(null, "timeFormat");
        String lunarFormat = parser.getAttributeValue(null, "lunarFormat");
        String space = parser.getAttributeValue(null, "space");
        String timeAdjust = parser.getAttributeValue(null, "timeAdjust");
        String hourScaleFName = parser.getAttributeValue(null, "hourScaleFName");
        String showSingleLine = parser.getAttributeValue(null, "showSingleLine");
        String showNumber = parser.getAttributeValue(null, "showNumber");
        String fixedTextVisible = parser.getAttributeValue(null, "fixedTextVisible");
        String timeVisible = parser.getAttributeValue(null, "timeVisible");
        String dateVisible = parser.getAttributeValue(null, "dateVisible");
        String lunarVisible = parser.getAttributeValue(null, "lunarVisible");
        String weekVisible = parser.getAttributeValue(null, "weekVisible");
        String weekFront = parser.getAttributeValue(null, "weekFront");
        String time24 = parser.getAttributeValue(null, "time24");
        String fixedText = parser.getAttributeValue(null, "fixedText");
        String timeZone = parser.getAttributeValue(null, "timeZone");
        String timeZoneId = parser.getAttributeValue(null, "timeZoneId");
        String hourHandStyle = parser.getAttributeValue(null, "hourHandStyle");
        String minuteHandStyle = parser.getAttributeValue(null, "minuteHandStyle");
        String secondHandStyle = parser.getAttributeValue(null, "secondHandStyle");
        // An out-of-range clockType number becomes ANALOG_CLOCK through toClockType instead of
        // failing.
        this.clockType = ClockType.toClockType(Integer.parseInt(clockType));
        this.fontSize = Integer.parseInt(fontSize);
        // fontName is taken as it stands and becomes null when the attribute is missing; onSave
        // then writes it as an empty string.
        this.fontName = fontName;
        // Colors are stored as signed decimal ints, so white is read back from "-1" and opaque red
        // from "-65536".
        this.fixedTextColor = Integer.parseInt(fixedTextColor);
        this.dateColor = Integer.parseInt(dateColor);
        this.weekColor = Integer.parseInt(weekColor);
        this.timeColor = Integer.parseInt(timeColor);
        this.lunarColor = Integer.parseInt(lunarColor);
        this.hourHandColor = Integer.parseInt(hourHandColor);
        this.minuteHandColor = Integer.parseInt(minuteHandColor);
        // older files may lack the second hand color
        if (secondHandColor != null) {
            // When the attribute is absent, the constructor's blue, 0xff0000ff, stays in place.
            this.secondHandColor = Integer.parseInt(secondHandColor);
        }
        // The scale types and colors, the hour scale font size and the date, week and time formats
        // use Integer.parseInt with no null check, so each of these attributes must be present.
        this.hourScaleType = Integer.parseInt(hourScaleType);
        this.hourScaleColor = Integer.parseInt(hourScaleColor);

        this.minuteScaleType = Integer.parseInt(minuteScaleType);
        this.minuteScaleColor = Integer.parseInt(minuteScaleColor);

        this.hourScaleFontSize = Integer.parseInt(hourScaleFontSize);

        this.dateFormat = Integer.parseInt(dateFormat);
        this.weekFormat = Integer.parseInt(weekFormat);
        this.timeFormat = Integer.parseInt(timeFormat);
        // lunarFormat is fetched again here only for the null check; when the attribute is
        // missing, the field keeps its current value, which is 0 on a new Clock.
        String lunarFormatStr = parser.getAttributeValue(null, "lunarFormat");
        if (lunarFormatStr != null){
            this.lunarFormat = Integer.parseInt(lunarFormat);
        }

        // space and timeAdjust are also required; if either is missing, NumberFormatException is
        // thrown.
        this.space = Integer.parseInt(space);
        this.timeAdjust = Integer.parseInt(timeAdjust);
        // hourScaleFName is taken as it stands and may become null; onSave writes it through
        // XmlPullHelper.setStringAttribute rather than serializer.attribute.
        this.hourScaleFName = hourScaleFName;

        // Boolean.parseBoolean gives true only for "true" in any letter case and false for
        // anything else, including a missing attribute. So a file without timeVisible turns the
        // time display off instead of keeping the constructor's true.
        this.showSingleLine = Boolean.parseBoolean(showSingleLine);
        this.showNumber = Boolean.parseBoolean(showNumber);

        this.fixedTextVisible = Boolean.parseBoolean(fixedTextVisible);
        this.timeVisible = Boolean.parseBoolean(timeVisible);
        this.dateVisible = Boolean.parseBoolean(dateVisible);
        this.lunarVisible = Boolean.parseBoolean(lunarVisible);
        this.weekVisible = Boolean.parseBoolean(weekVisible);

        this.weekFront = Boolean.parseBoolean(weekFront);
        this.time24 = Boolean.parseBoolean(time24);
        // fixedText is stored through encodeInvalidXmlChars in onSave and read back through the
        // matching decodeInvalidXmlChars here, so the two calls must be kept as a pair.
        this.fixedText = XmlPullHelper.decodeInvalidXmlChars(fixedText);

        // Taken as it stands: a missing timeZone attribute sets the field to null, replacing the
        // zone the constructor took from TimeZoneUtils.
        this.timeZone = timeZone;
        // Unlike the numeric fields above, these four go through StringChunks.parseIntOrZero
        // rather than Integer.parseInt.
        this.timeZoneId = StringChunks.parseIntOrZero(timeZoneId);
        this.hourHandStyle = StringChunks.parseIntOrZero(hourHandStyle);
        this.minuteHandStyle = StringChunks.parseIntOrZero(minuteHandStyle);
        this.secondHandStyle = StringChunks.parseIntOrZero(secondHandStyle);

        // These five use XmlPullHelper readers that mirror the XmlPullHelper writers at the end of
        // onSave, so their attribute names must change together.
        this.ampmVisible = XmlPullHelper.getBooleanAttribute( parser, "ampmVisible");
        this.ampmColor = XmlPullHelper.getIntAttribute( parser, "ampmColor");
        this.useDaylightSavingTime = XmlPullHelper.getBooleanAttribute( parser, "useDaylightSavingTime");
        this.daylightStart = XmlPullHelper.getStringAttribute( parser, "daylightStart");
        this.daylightEnd = XmlPullHelper.getStringAttribute( parser, "daylightEnd");
    }

    @Override
    protected void onSave(XmlSerializer serializer) throws IOException {
        // Writes the base Node attributes first, then one attribute per setting under the same
        // names that onElementStart reads.
        super.onSave(serializer);
        // Written by ordinal, for example DIGITAL_CLOCK as "1", which toClockType maps back on
        // reading.
        serializer.attribute(null, "clockType", Integer.toString(clockType.ordinal()));
        serializer.attribute(null, "fontSize", Integer.toString(fontSize));
        // A null font name is written as an empty string, so after a reload fontName is "" rather
        // than null.
        String fontName2 = fontName;
        if (fontName2 == null) {
            fontName2 = "";
        }
        serializer.attribute(null, "fontName", fontName2);
        serializer.attribute(null, "fixedTextColor", Integer.toString(fixedTextColor));
        serializer.attribute(null, "dateColor", Integer.toString(dateColor));
        serializer.attribute(null, "weekColor", Integer.toString(weekColor));
        serializer.attribute(null, "timeColor", Integer.toString(timeColor));
        serializer.attribute(null, "lunarColor", Integer.toString(lunarColor));
        serializer.attribute(null, "hourHandColor", Integer.toString(hourHandColor));
        serializer.attribute(null, "minuteHandColor", Integer.toString(minuteHandColor));
        // Always written, so files saved here carry secondHandColor even though onElementStart
        // accepts files without it.
        serializer.attribute(null, "secondHandColor", Integer.toString(secondHandColor));
        serializer.attribute(null, "hourScaleType", Integer.toString(hourScaleType));
        serializer.attribute(null, "hourScaleColor", Integer.toString(hourScaleColor));
        serializer.attribute(null, "minuteScaleType", Integer.toString(minuteScaleType));
        serializer.attribute(null, "minuteScaleColor", Integer.toString(minuteScaleColor));
        // hourScaleFName is written through XmlPullHelper.setStringAttribute, in the same way as
        // timeZone and the daylight bounds, rather than directly on the serializer.
        XmlPullHelper.setStringAttribute(serializer, "hourScaleFName", hourScaleFName);
        serializer.attribute(null, "hourScaleFontSize", Integer.toString(hourScaleFontSize));
        serializer.attribute(null, "dateFormat", Integer.toString(dateFormat));
        serializer.attribute(null, "weekFormat", Integer.toString(weekFormat));
        serializer.attribute(null, "timeFormat", Integer.toString(timeFormat));
        // Always written, so the lunarFormat null check in onElementStart comes into play only for
        // files that lack the attribute.
        serializer.attribute(null, "lunarFormat", Integer.toString(lunarFormat));
        serializer.attribute(null, "space", Integer.toString(space));
        serializer.attribute(null, "timeAdjust", Integer.toString(timeAdjust));
        serializer.attribute(null, "showSingleLine", Boolean.toString(showSingleLine));
        serializer.attribute(null, "showNumber", Boolean.toString(showNumber));
        serializer.attribute(null, "fixedTextVisible", Boolean.toString(fixedTextVisible));
        serializer.attribute(null, "timeVisible", Boolean.toString(timeVisible));
        serializer.attribute(null, "dateVisible", Boolean.toString(dateVisible));
        serializer.attribute(null, "lunarVisible", Boolean.toString(lunarVisible));
        serializer.attribute(null, "weekVisible", Boolean.toString(weekVisible));
        serializer.attribute(null, "weekFront", Boolean.toString(weekFront));
        serializer.attribute(null, "time24", Boolean.toString(time24));
        serializer.attribute(null, "fixedText", XmlPullHelper.encodeInvalidXmlChars( fixedText));

        XmlPullHelper.setStringAttribute(serializer, "timeZone", timeZone);
        // String.valueOf on an int gives the same text as Integer.toString, for example "0" for
        // the default id.
        serializer.attribute(null, "timeZoneId", String.valueOf(timeZoneId));
        serializer.attribute(null, "hourHandStyle", Integer.toString(hourHandStyle));
        serializer.attribute(null, "minuteHandStyle", Integer.toString(minuteHandStyle));
        serializer.attribute(null, "secondHandStyle", Integer.toString(secondHandStyle));
        // Written through XmlPullHelper; the matching reads are at the end of onElementStart.
        XmlPullHelper.setBooleanAttribute( serializer, "ampmVisible", ampmVisible);
        XmlPullHelper.setIntAttribute( serializer, "ampmColor", ampmColor);

        XmlPullHelper.setBooleanAttribute( serializer, "useDaylightSavingTime", useDaylightSavingTime);
        // daylightStart and daylightEnd are null on a new Clock and reach the writer unchanged.
        XmlPullHelper.setStringAttribute( serializer, "daylightStart", daylightStart);
        XmlPullHelper.setStringAttribute( serializer, "daylightEnd", daylightEnd);
    }

    public void setAmpmColor(int ampmColor) {
        this.ampmColor = ampmColor;
    }

    public void setAmpmVisible(boolean ampmVisible) {
        this.ampmVisible = ampmVisible;
    }

    public void setClockType(ClockType clockType) {
        this.clockType = clockType;
    }

    public void setDateColor(int dateColor) {
        this.dateColor = dateColor;
    }

    public void setDateFormat(int dateFormat) {
        this.dateFormat = dateFormat;
    }

    public void setDateVisible(boolean dateVisible) {
        this.dateVisible = dateVisible;
    }

    public void setDaylightEnd(String daylightEnd) {
        this.daylightEnd = daylightEnd;
    }

    public void setDaylightStart(String daylightStart) {
        this.daylightStart = daylightStart;
    }

    /**
     * Stores the caller's list itself; nothing in this class saves it to XML.
     */
    public void setFileList(List<HDFileInfo> fileList) {
        this.fileList = fileList;
    }

    public void setFixedText(String fixedText) {
        this.fixedText = fixedText;
    }

    public void setFixedTextColor(int fixedTextColor) {
        this.fixedTextColor = fixedTextColor;
    }

    public void setFixedTextVisible(boolean fixedTextVisible) {
        this.fixedTextVisible = fixedTextVisible;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    /**
     * Stores the size without checks; zero or negative values are written out as given.
     */
    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public void setHourHandColor(int hourHandColor) {
        this.hourHandColor = hourHandColor;
    }

    public void setHourHandStyle(int hourHandStyle) {
        this.hourHandStyle = hourHandStyle;
    }

    public void setHourScaleColor(int hourScaleColor) {
        this.hourScaleColor = hourScaleColor;
    }

    public void setHourScaleFName(String hourScaleFName) {
        this.hourScaleFName = hourScaleFName;
    }

    public void setHourScaleFontSize(int hourScaleFontSize) {
        this.hourScaleFontSize = hourScaleFontSize;
    }

    public void setHourScaleType(int hourScaleType) {
        this.hourScaleType = hourScaleType;
    }

    public void setLunarColor(int lunarColor) {
        this.lunarColor = lunarColor;
    }

    public void setLunarFormat(int lunarFormat) {
        this.lunarFormat = lunarFormat;
    }

    public void setLunarVisible(boolean lunarVisible) {
        this.lunarVisible = lunarVisible;
    }

    public void setMinuteHandColor(int minuteHandColor) {
        this.minuteHandColor = minuteHandColor;
    }

    public void setMinuteHandStyle(int minuteHandStyle) {
        this.minuteHandStyle = minuteHandStyle;
    }

    public void setMinuteScaleColor(int minuteScaleColor) {
        this.minuteScaleColor = minuteScaleColor;
    }

    public void setMinuteScaleType(int minuteScaleType) {
        this.minuteScaleType = minuteScaleType;
    }

    public void setSecondHandColor(int secondHandColor) {
        this.secondHandColor = secondHandColor;
    }

    public void setSecondHandStyle(int secondHandStyle) {
        this.secondHandStyle = secondHandStyle;
    }

    public void setShowNumber(boolean showNumber) {
        this.showNumber = showNumber;
    }

    public void setShowSingleLine(boolean showSingleLine) {
        this.showSingleLine = showSingleLine;
    }

    public void setSpace(int space) {
        this.space = space;
    }

    public void setTime24(boolean time24) {
        this.time24 = time24;
    }

    public void setTimeAdjust(int timeAdjust) {
        this.timeAdjust = timeAdjust;
    }

    public void setTimeColor(int timeColor) {
        this.timeColor = timeColor;
    }

    public void setTimeFormat(int timeFormat) {
        this.timeFormat = timeFormat;
    }

    public void setTimeVisible(boolean timeVisible) {
        this.timeVisible = timeVisible;
    }

    /**
     * Sets the zone name and its id together; this is the only setter that changes timeZone.
     */
    public void setTimeZoneId(String timeZone, int timeZoneId) {
        this.timeZone = timeZone;
        this.timeZoneId = timeZoneId;
    }

    /**
     * Only stores the flag; the daylight bounds are set separately through setDaylightStart and
     * setDaylightEnd.
     */
    public void setUseDaylightSavingTime(boolean useDaylightSavingTime) {
        this.useDaylightSavingTime = useDaylightSavingTime;
    }

    public void setWeekColor(int weekColor) {
        this.weekColor = weekColor;
    }

    /**
     * newInstance sets this to 0 for Chinese and 1 for other languages; the constructor's default
     * is 0.
     */
    public void setWeekFormat(int weekFormat) {
        this.weekFormat = weekFormat;
    }

    public void setWeekFront(boolean weekFront) {
        this.weekFront = weekFront;
    }

    public void setWeekVisible(boolean weekVisible) {
        this.weekVisible = weekVisible;
    }

}
