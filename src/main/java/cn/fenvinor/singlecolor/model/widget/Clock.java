package cn.fenvinor.singlecolor.model.widget;

import android.graphics.Color;
import android.graphics.Typeface;

import java.util.TimeZone;

import cn.fenvinor.singlecolor.model.Widget;

/**
 * Clock of a clock area: digital (type 0) or dial (type 1), with a title, date, week and time in
 * their chosen styles. The time zone offset is in seconds.
 */
public class Clock extends Widget {
    public int type;
    public int fontSize = 12;
    /** 0 one line, 1 several lines, 2 two lines. */
    public int lineCount;
    public int space;
    public int timeZoneId;
    public int timeZoneOffset;
    public int dateStyle;
    public int timeStyle;
    public int weekStyle;
    public int clockStyle;
    public String title;
    public int titleColor = Color.RED;
    public int dateColor = Color.RED;
    public int timeColor = Color.RED;
    public int weekColor = Color.RED;
    public int ampmColor = Color.RED;
    public int hourColor = Color.RED;
    public int minuteColor = Color.RED;
    public int secondColor = Color.RED;
    public int hourWidth = 3;
    public int minuteWidth = 2;
    public int secondWidth = 1;
    public int datePositionX;
    public int datePositionY;
    public int weekPositionX;
    public int weekPositionY;
    public int ampmPositionX;
    public int ampmPositionY;
    public boolean showTitle;
    public boolean showDate = true;
    public boolean showWeek = true;
    public boolean showTime = true;
    public boolean showAmPm;
    public boolean changePosition;
    public transient Typeface typeface;

    public Clock() {
        long now = System.currentTimeMillis();
        timeZoneOffset = TimeZone.getDefault().getOffset(now) / 1000;
    }
}
