/*
 * Holds the settings of a timer element (a line of top text, the time digits and the time units,
 * each with its own color, font size and font name) and round-trips them through XML attributes.
 * The target moment is kept three ways: a date string, a time string and an epoch-millisecond
 * timestamp. newInstance seeds these from the current clock and fills in the top text from a
 * string resource. onElementStart and onSave each call the Node base first and then read or write
 * one attribute per field under the same field-named keys. Because of this, a saved Time reloads
 * with the same values. mFileList is not part of that XML.
 */
package com.galtedex.fullcolorprogram.model;

import android.content.Context;

import com.galtedex.fullcolorprogram.R;
import com.fenvinor.applibs.entity.model.HDFileInfo;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.util.XmlPullHelper;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class Time extends Node {

    public final static String TAG = "Time";

    /**
     * Neither pattern contains a space, so newInstance can join them with one space and split the
     * formatted result back into exactly two parts.
     */
    public static final String TIME_FORMAT = "HH:mm:ss";
    public static final String DATE_FORMAT = "yyyy/MM/dd";

    /**
     * These defaults only last until onElementStart runs, which overwrites every one of them from
     * the parsed attributes.
     */
    private String mTopText = "距离**";
    private int mTopTextColor = 0xFFCCFF00;
    private int mTopTextFontSize = 16;
    private String mTopTextFontName = "宋体";
    private int mTimeColor = 0xFFFF0000;
    private int mTimeFontSize = 16;
    private String mTimeFontName = "宋体";
    private int mTimeUnitColor = 0xFF02E843;
    private int mTimeUnitFontSize = 16;
    private String mTimeUnitFontName = "宋体";
    private int mSpace;
    private int mTimeMode;
    private int mDisplayStyle;
    private boolean mMultiLine;
    /**
     * Milliseconds since the epoch, as returned by Date.getTime in newInstance.
     */
    private long mTargetTimeStamp;
    private String mTargetTime = "";
    private String mTargetDate = "";
    /**
     * Stored and saved as a plain offset string; newInstance formats with the default time zone
     * and does not read this value.
     */
    private String mTimeZone = "+08:00";

    private boolean mShowDay = true;
    private boolean mShowHour = true;
    private boolean mShowMinute = true;
    private boolean mShowSecond = true;
    private boolean mShowFixedText = true;
    /**
     * Set and read only through its accessors; neither onSave nor onElementStart touches it, so
     * the list is lost on a save and reload.
     */
    private List<HDFileInfo> mFileList;

    public Time() {
        super("Time");
    }

    /**
     * Builds a Time whose target is the moment of the call, so the date string, time string and
     * timestamp all come from the same Date and agree with each other.
     */
    public static Time newInstance(Context context) {
        Time time = new Time();
        Date date = new Date();
        // Locale.US keeps the digits and separators fixed whatever the device language is, so the
        // fixed-position split below and later parsing see the same layout.
        String formatedTime = new SimpleDateFormat(DATE_FORMAT + " " + TIME_FORMAT, Locale.US).format(date);
        String[] split = formatedTime.split(" ");
        time.setTargetDate(split[0]);
        time.setTargetTime(split[1]);
        time.setTargetTimeStamp(date.getTime());
        // Replaces the default top text with the localized resource string, which needs a Context;
        // a plain new Time() keeps the field default.
        time.setTopText(context.getString(R.string.timer_fixed_text));
        return time;
    }

    public int getDisplayStyle() {
        return mDisplayStyle;
    }

    public List<HDFileInfo> getFileList() {
        return mFileList;
    }

    public int getSpace() {
        return mSpace;
    }

    public String getTargetDate() {
        return mTargetDate;
    }

    public String getTargetTime() {
        return mTargetTime;
    }

    public long getTargetTimeStamp() {
        return mTargetTimeStamp;
    }

    public int getTimeColor() {
        return mTimeColor;
    }

    public String getTimeFontName() {
        return mTimeFontName;
    }

    public int getTimeFontSize() {
        return mTimeFontSize;
    }

    public int getTimeMode() {
        return mTimeMode;
    }

    public int getTimeUnitColor() {
        return mTimeUnitColor;
    }

    public String getTimeUnitFontName() {
        return mTimeUnitFontName;
    }

    public int getTimeUnitFontSize() {
        return mTimeUnitFontSize;
    }

    public String getTimeZone() {
        return mTimeZone;
    }

    public String getTopText() {
        return mTopText;
    }

    public int getTopTextColor() {
        return mTopTextColor;
    }

    public String getTopTextFontName() {
        return mTopTextFontName;
    }

    public int getTopTextFontSize() {
        return mTopTextFontSize;
    }

    public boolean isMultiLine() {
        return mMultiLine;
    }

    public boolean isShowDay() {
        return mShowDay;
    }

    public boolean isShowFixedText() {
        return mShowFixedText;
    }

    public boolean isShowHour() {
        return mShowHour;
    }

    public boolean isShowMinute() {
        return mShowMinute;
    }

    public boolean isShowSecond() {
        return mShowSecond;
    }

    @Override
    protected void onElementStart(XmlPullParser parser) {
        super.onElementStart(parser);
        // Decoding reverses the encodeInvalidXmlChars applied in onSave, so the top text comes
        // back as the user entered it.
        mTopText = XmlPullHelper.decodeInvalidXmlChars(parser.getAttributeValue(null, "mTopText"));
        mTopTextColor = Integer.valueOf(parser.getAttributeValue(null, "mTopTextColor"));
        mTopTextFontSize = Integer.valueOf(parser.getAttributeValue(null, "mTopTextFontSize"));
        mTopTextFontName = parser.getAttributeValue(null, "mTopTextFontName");
        mTimeColor = Integer.valueOf(parser.getAttributeValue(null, "mTimeColor"));
        mTimeFontSize = Integer.valueOf(parser.getAttributeValue(null, "mTimeFontSize"));
        mTimeFontName = parser.getAttributeValue(null, "mTimeFontName");
        mTimeUnitColor = Integer.valueOf(parser.getAttributeValue(null, "mTimeUnitColor"));
        mTimeUnitFontSize = Integer.valueOf(parser.getAttributeValue(null, "mTimeUnitFontSize"));
        mTimeUnitFontName = parser.getAttributeValue(null, "mTimeUnitFontName");
        mSpace = Integer.valueOf(parser.getAttributeValue(null, "mSpace"));
        mTimeMode = Integer.valueOf(parser.getAttributeValue(null, "mTimeMode"));
        mDisplayStyle = Integer.valueOf(parser.getAttributeValue(null, "mDisplayStyle"));
        mMultiLine = Boolean.valueOf(parser.getAttributeValue(null, "mMultiLine"));
        // Parsed as a long because a millisecond timestamp exceeds the int range.
        mTargetTimeStamp = Long.valueOf(parser.getAttributeValue(null, "mTargetTimeStamp"));
        mTargetTime = parser.getAttributeValue(null, "mTargetTime");
        mTargetDate = parser.getAttributeValue(null, "mTargetDate");
        mTimeZone = parser.getAttributeValue(null, "mTimeZone");
        mShowDay = Boolean.valueOf(parser.getAttributeValue(null, "mShowDay"));
        mShowHour = Boolean.valueOf(parser.getAttributeValue(null, "mShowHour"));
        mShowMinute = Boolean.valueOf(parser.getAttributeValue(null, "mShowMinute"));
        mShowSecond = Boolean.valueOf(parser.getAttributeValue(null, "mShowSecond"));
        mShowFixedText = Boolean.valueOf(parser.getAttributeValue(null, "mShowFixedText"));
    }

    @Override
    protected void onSave(XmlSerializer serializer) throws IOException {
        super.onSave(serializer);
        // Only the top text goes through encodeInvalidXmlChars, so only that user-entered text may
        // carry characters XML cannot hold.
        serializer.attribute(null, "mTopText", XmlPullHelper.encodeInvalidXmlChars(mTopText));
        serializer.attribute(null, "mTopTextColor", String.valueOf(mTopTextColor));
        serializer.attribute(null, "mTopTextFontSize", String.valueOf(mTopTextFontSize));
        XmlPullHelper.setStringAttribute(serializer, "mTopTextFontName", mTopTextFontName);
        serializer.attribute(null, "mTimeColor", String.valueOf(mTimeColor));
        serializer.attribute(null, "mTimeFontSize", String.valueOf(mTimeFontSize));
        XmlPullHelper.setStringAttribute(serializer, "mTimeFontName", mTimeFontName);
        serializer.attribute(null, "mTimeUnitColor", String.valueOf(mTimeUnitColor));
        serializer.attribute(null, "mTimeUnitFontSize", String.valueOf(mTimeUnitFontSize));
        XmlPullHelper.setStringAttribute(serializer, "mTimeUnitFontName", mTimeUnitFontName);
        serializer.attribute(null, "mSpace", String.valueOf(mSpace));
        serializer.attribute(null, "mTimeMode", String.valueOf(mTimeMode));
        serializer.attribute(null, "mDisplayStyle", String.valueOf(mDisplayStyle));
        serializer.attribute(null, "mMultiLine", String.valueOf(mMultiLine));
        serializer.attribute(null, "mTargetTimeStamp", String.valueOf(mTargetTimeStamp));
        serializer.attribute(null, "mTargetTime", String.valueOf(mTargetTime));
        serializer.attribute(null, "mTargetDate", String.valueOf(mTargetDate));
        serializer.attribute(null, "mTimeZone", String.valueOf(mTimeZone));
        serializer.attribute(null, "mShowDay", String.valueOf(mShowDay));
        serializer.attribute(null, "mShowHour", String.valueOf(mShowHour));
        serializer.attribute(null, "mShowMinute", String.valueOf(mShowMinute));
        serializer.attribute(null, "mShowSecond", String.valueOf(mShowSecond));
        serializer.attribute(null, "mShowFixedText", Boolean.toString(mShowFixedText));
    }

    public void setDisplayStyle(int displayStyle) {
        mDisplayStyle = displayStyle;
    }

    public void setFileList(List<HDFileInfo> fileList) {
        mFileList = fileList;
    }

    public void setMultiLine(boolean isMultiLine) {
        mMultiLine = isMultiLine;
    }

    public void setShowDay(boolean showDay) {
        mShowDay = showDay;
    }

    public void setShowFixedText(boolean showFixedText) {
        mShowFixedText = showFixedText;
    }

    public void setShowHour(boolean showHour) {
        mShowHour = showHour;
    }

    public void setShowMinute(boolean showMinute) {
        mShowMinute = showMinute;
    }

    public void setShowSecond(boolean showSecond) {
        mShowSecond = showSecond;
    }

    public void setSpace(int space) {
        this.mSpace = space;
    }

    public void setTargetDate(String targetDate) {
        mTargetDate = targetDate;
    }

    public void setTargetTime(String targetTime) {
        mTargetTime = targetTime;
    }

    /**
     * Only the timestamp changes; the target date and time strings are separate fields, so a
     * caller must set all three to keep them consistent.
     */
    public void setTargetTimeStamp(long targetTimeStamp) {
        this.mTargetTimeStamp = targetTimeStamp;
    }

    public void setTimeColor(int timeColor) {
        this.mTimeColor = timeColor;
    }

    public void setTimeFontName(String timeFontName) {
        this.mTimeFontName = timeFontName;
    }

    public void setTimeFontSize(int timeFontSize) {
        this.mTimeFontSize = timeFontSize;
    }

    public void setTimeMode(int timeMode) {
        this.mTimeMode = timeMode;
    }

    public void setTimeUnitColor(int timeUnitColor) {
        this.mTimeUnitColor = timeUnitColor;
    }

    public void setTimeUnitFontName(String timeUnitFontName) {
        this.mTimeUnitFontName = timeUnitFontName;
    }

    public void setTimeUnitFontSize(int timeUnitFontSize) {
        this.mTimeUnitFontSize = timeUnitFontSize;
    }

    public void setTimeZone(String timeZone) {
        this.mTimeZone = timeZone;
    }

    /**
     * Stored as given; escaping for XML happens only when onSave writes the value.
     */
    public void setTopText(String topText) {
        this.mTopText = topText;
    }

    public void setTopTextColor(int topTextColor) {
        this.mTopTextColor = topTextColor;
    }

    public void setTopTextFontName(String topTextFontName) {
        this.mTopTextFontName = topTextFontName;
    }

    public void setTopTextFontSize(int topTextFontSize) {
        this.mTopTextFontSize = topTextFontSize;
    }

}
