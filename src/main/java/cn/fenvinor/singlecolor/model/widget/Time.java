package cn.fenvinor.singlecolor.model.widget;

import android.graphics.Color;
import android.graphics.Typeface;

import cn.fenvinor.singlecolor.model.Widget;

/**
 * Timer of a time area, counting to or from a date and time. Types 0 and 1 use dateStamp and
 * timeStamp, the others the effective stamps; dates are seconds in local time, times seconds
 * since midnight.
 */
public class Time extends Widget {
    public int type;
    public int timeStyle;
    public String timeTitle;
    public int timeTitleColor = Color.RED;
    public int timeColor = Color.RED;
    public int fontSize = 12;
    public int alignType;
    public int titlePositionX;
    public int titlePositionY;
    public long dateStamp;
    public long effectiveDateStamp;
    public int timeStamp;
    public int effectiveTimeStamp;
    public boolean showDay = true;
    public boolean showHour = true;
    public boolean showMinute = true;
    public boolean showSecond = true;
    public boolean showMs;
    public boolean timeAccumulation;
    public boolean cycleTime;
    public transient Typeface typeface;

    public Time() {
    }
}
