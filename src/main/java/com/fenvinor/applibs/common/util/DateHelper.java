/*
 * Static helpers that convert between clock-time strings (HH:mm, HH:mm:ss), seconds-of-day counts,
 * Calendar and Date values, and epoch milliseconds, and that shift instants by the default time
 * zone's offset. Each call builds its own SimpleDateFormat, so no state is shared between calls,
 * and every formatter works in the JVM default time zone. Parsing helpers swallow failures and
 * fall back to the current time or to null. Offset helpers use either the raw zone offset, which
 * ignores daylight saving, or ZONE_OFFSET plus DST_OFFSET read from a Calendar, so the two
 * families disagree while daylight saving is in effect.
 */
package com.fenvinor.applibs.common.util;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateHelper {

    /**
     * 当前时间转换为 HH:mm格式的字符
     */
    public static String formatMinssHHmm(Calendar mCalendar) {
        // The formatter uses the default time zone, not the zone stored in mCalendar, so a
        // Calendar set to another zone is shown in local clock time.
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        return formatter.format(mCalendar.getTime());
    }


    /**
     * 当前时间转换为 HH:mm:ss格式的字符
     */
    public static String formatHHmmss(Calendar mCalendar) {
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss", Locale.US);
        return formatter.format(mCalendar.getTime());
    }

    /**
     * 时间转换为 HH:mm格式的字符串
     */
    public static String getFormatTime(long millTime) {
        Date dt = new Date(millTime);
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        return formatter.format(dt);
    }


    /**
     * 时间转换为 HH:mm:ss格式的字符串
     */
    public static String getFormatHHmmss(long millTime) {
        Date dt = new Date(millTime);
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss", Locale.US);
        return formatter.format(dt);
    }

    /**
     * 获得指定 时刻的 当前时区毫秒值
     */
    public static long getLocalMillTime(Calendar mCalendar) {
        // getRawOffset ignores daylight saving. At UTC+8 this adds 28,800,000 ms to the epoch
        // value.
        long zoneOffset = TimeZone.getDefault().getRawOffset();
        return mCalendar.getTimeInMillis() + zoneOffset;
    }


    /**
     * 将 hh:mm 格式的字符串转换为 Calendar
     */
    public static Calendar getDateTime(String datetime) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
        Date date = null;
        try {
            // A parsed "HH:mm" string becomes that clock time on 1 January 1970 in the default
            // zone, so the returned Calendar keeps the epoch date, not today's date. If parsing
            // fails, the stack trace is printed and the Calendar stays at the current moment.
            date = simpleDateFormat.parse(datetime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar db = Calendar.getInstance();
        if (date != null) {
            db.setTime(date);
        }
        return db;
    }

    /**
     * 将 hh:mm:ss 格式的字符串转换为 Calendar
     */
    public static Calendar getDateTimeHHmmss(String datetime) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
        Date date = null;
        try {
            date = simpleDateFormat.parse(datetime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar db = Calendar.getInstance();
        if (date != null) {
            db.setTime(date);
        }
        return db;
    }


    /**
     * 将秒转换为 Date（按 HH:mm:ss 解析）
     */
    public static Date getDate(int second) {
        // Example: 3725 seconds gives hour 1, remainder 125, minute 2, second 5, formatted as
        // "01:02:05". The string is parsed back into a 1970 local-time Date, or null if parsing
        // fails.
        int hour = second / 3600;
        int leaveSecond = second % 3600;
        int minute = leaveSecond / 60;
        int time = leaveSecond % 60;
        String hourStr = String.format(Locale.US, "%02d:%02d:%02d", hour, minute, time);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
        Date date = null;
        try {
            date = simpleDateFormat.parse(hourStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * 将 hh:mm 格式的字符 转换为 秒
     */

    public static int getSecondByDate(Date date) {
        // Seconds are dropped. Example: a date showing 09:05 splits into "9" and "5", giving
        // 3600*9 + 60*5 = 32700.
        SimpleDateFormat getHourMinuteFormat = new SimpleDateFormat("HH:mm");
        String hourMinuteStr = getHourMinuteFormat.format(date);
        String[] strings = hourMinuteStr.split(":");
        String hour = strings[0];
        if (hour.startsWith("0")) {
            hour = hour.substring(1);
        }
        String minute = strings[1];
        if (minute.startsWith("0")) {
            minute = minute.substring(1);
        }
        return 3600 * Integer.valueOf(hour) + 60 * Integer.valueOf(minute);

    }


    /**
     * 将 hh:mm:ss 格式的字符 转换为 秒
     */

    public static int getSecondByHHmmss(Date date) {
        // This is the inverse of getDate for values under a day. Example: 01:02:05 gives 3600 +
        // 120 + 5 = 3725.
        SimpleDateFormat getHourMinuteFormat = new SimpleDateFormat("HH:mm:ss",Locale.US);
        String hourMinuteStr = getHourMinuteFormat.format(date);
        String[] strings = hourMinuteStr.split(":");
        String hour = strings[0];
        if (hour.startsWith("0")) {
            hour = hour.substring(1);
        }
        String minute = strings[1];
        if (minute.startsWith("0")) {
            minute = minute.substring(1);
        }

        String second = strings[2];
        if (second.startsWith("0")) {
            second = second.substring(1);
        }

        return 3600 * Integer.valueOf(hour) + 60 * Integer.valueOf(minute) + Integer.valueOf(second);

    }


    /**
     * 将当前时区的时刻 转换为秒
     */

    public static int getLocalSecondsByCalc(Calendar calendars) {
        // The fields are read in the Calendar's own time zone, unlike the formatter-based helpers,
        // which use the default zone.
        return calendars.get(Calendar.HOUR_OF_DAY) * 3600
                + calendars.get(Calendar.MINUTE) * 60
                + calendars.get(Calendar.SECOND);
    }


    /**
     * 判断 hh:mm 格式的时间换算成秒后是否不小于指定秒数
     */
    public static boolean biggerThan(String bigTime, int smlTime) {
        // The string must have hours at index 0-1 and minutes at index 3-4. A shorter string
        // throws StringIndexOutOfBoundsException.
        String hour = bigTime.substring(0, 2);
        String minutes = bigTime.substring(3, 5);

        int hours;
        if (hour.startsWith("0")) {
            hours = Integer.parseInt(hour.substring(1, 2));
        } else {
            hours = Integer.parseInt(hour);
        }

        int minutesInt;
        if (minutes.startsWith("0")) {
            minutesInt = Integer.parseInt(minutes.substring(1, 2));
        } else {
            minutesInt = Integer.parseInt(minutes);
        }
        // Equality counts as true. Example: "08:30" against 30000 gives 30600 - 30000 = 600, which
        // is at least 0, so the result is true.
        return ((hours * 3600) + (minutesInt * 60)) - smlTime >= 0;


    }


    /**
     * 判断 hh:mm 格式的时间换算成秒后是否小于指定秒数
     */

    public static boolean lessThan(int smlTime, String bigTime) {
        // lessThan(x, s) always returns the negation of biggerThan(s, x), because it uses the same
        // parsing with a strict comparison.
        String hour = bigTime.substring(0, 2);
        String minutes = bigTime.substring(3, 5);

        int hours;
        if (hour.startsWith("0")) {
            hours = Integer.parseInt(hour.substring(1, 2));
        } else {
            hours = Integer.parseInt(hour);
        }

        int minutesInt;
        if (minutes.startsWith("0")) {
            minutesInt = Integer.parseInt(minutes.substring(1, 2));
        } else {
            minutesInt = Integer.parseInt(minutes);
        }

        return ((hours * 3600) + (minutesInt * 60)) - smlTime < 0;
    }


    public static String getStringTime(Calendar mCalendar, boolean onlyRefreshTime) {
        // Working on a copy leaves the caller's Calendar unchanged.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(mCalendar.getTimeInMillis());
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
        if (onlyRefreshTime) {
            int dstOffset = mCalendar.get(Calendar.DST_OFFSET);
            int zoneOffset = mCalendar.get(Calendar.ZONE_OFFSET);
            // Subtracting mCalendar's zone and DST offsets makes the default-zone formatter print
            // UTC clock time when mCalendar uses the default zone. Example: 16:00 at UTC+8 prints
            // "08:00:00".
            calendar.add(Calendar.MILLISECOND, -(zoneOffset + dstOffset));
        }
        return simpleDateFormat.format(calendar.getTime());
    }


    public static Calendar getCalc(String dateTime, boolean onlyRefreshTime) {
        Calendar calendar = Calendar.getInstance();
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
            Date parse = sdf.parse(dateTime);
            calendar.setTime(parse);
            if (onlyRefreshTime) {
                // This is the reverse of getStringTime: the string is treated as a UTC clock time
                // and shifted into local time. Example: at UTC+8, "08:00:00" parses to epoch 0,
                // and adding 8 hours gives local fields of 16:00. The offsets are those in effect
                // on the 1970 parsed date.
                calendar.setTimeInMillis(calendar.getTimeInMillis() + calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET));
            }

        } catch (ParseException e) {
            // On failure the current time is returned without printing anything.
            return Calendar.getInstance();
        }
        return calendar;
    }

    /**
     * 格式化日期
     */
    public static String dateToString(Date date, String format) {

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        return simpleDateFormat.format(date);
    }

    /**
     * 格式化日期
     */
    public static Date stringToDate(String date, String format) {

        try {
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            return sdf.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            // A parse failure returns the current time, so callers cannot tell it apart from a
            // successful parse.
            return new Date();
        }
    }


    /**
     * 格式化日期  获得 Calendar
     */
    public static Calendar stringToCalendar(String date, String format) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            Calendar mCalendar = Calendar.getInstance();
            mCalendar.setTime(sdf.parse(date));
            return mCalendar;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return Calendar.getInstance();
    }


    /**
     * 获取当前时区的小时区间
     */
    public static String getOffsetHour() {
        // The division happens in long arithmetic before the cast, so fractional zones are
        // truncated. Example: UTC+5:30 (19,800,000 ms) gives 5 and returns "5.0".
        double mHour = (double)(TimeZone.getDefault().getRawOffset() / (1000L * 3600L));
        return mHour + "";
    }

    /**
     * 获取当前时区的秒数
     */
    public static long getOffsetSeconds() {
        // This is the raw offset, so daylight saving is not included.
        return (TimeZone.getDefault().getRawOffset() / 1000L);
    }

    /**
     * 获取0时区的 Date
     */

    public static Date getUTCTimeDate(Calendar cal) {
        int dstOffset = cal.get(Calendar.DST_OFFSET);
        int zoneOffset = cal.get(Calendar.ZONE_OFFSET);
        // This mutates the passed Calendar in place, so the caller's Calendar is shifted as well.
        cal.add(Calendar.MILLISECOND, -(zoneOffset + dstOffset));
        return cal.getTime();
    }


    /**
     * 获取本地时区的时间
     */

    public static Date getGMTTimeDate(Date date) {
        Calendar cal = Calendar.getInstance();
        // The offsets come from the current moment, not from the given date, so a date on the
        // other side of a daylight-saving change is shifted by the wrong DST amount.
        int zoneOffset = cal.get(Calendar.ZONE_OFFSET);
        int dstOffset = cal.get(Calendar.DST_OFFSET);
        long time = date.getTime();
        return new Date(time + zoneOffset + dstOffset);
    }

    /**
     * 获取本地时区的时间
     */

    public static Date getGMTTimeDate(long date) {
        Date mDate = new Date(date);
        Calendar cal = Calendar.getInstance();
        int zoneOffset = cal.get(Calendar.ZONE_OFFSET);
        int dstOffset = cal.get(Calendar.DST_OFFSET);
        long time = mDate.getTime();
        return new Date(time + zoneOffset + dstOffset);
    }


    /**
     * 获取本地时区的时间
     */

    public static long getGMTMilliseconds(long time) {
        // Only the raw offset is added, unlike getGMTTimeDate, which also adds DST_OFFSET.
        return time + (getOffsetSeconds() * 1000);
    }


    /**
     * 获取0时区的时间 单位毫秒
     */
    public static long getUTCMilliseconds(long time) {
        return time - getOffsetSeconds() * 1000;
    }


    /**
     * 用于节目开始或者结束的时间，加上当前时区偏移
     */
    public static long getUTCMillisecondsForProgram(boolean start) {
        Calendar calendar = Calendar.getInstance();
        // Today's date in the default zone is kept. MILLISECOND is not reset, so the current
        // millisecond carries into the result.
        calendar.set(Calendar.HOUR_OF_DAY, start ? 0 : 23);
        calendar.set(Calendar.MINUTE, start ? 0 : 59);
        calendar.set(Calendar.SECOND, start ? 0 : 59);

        long offsetSeconds = getOffsetSeconds();


        return calendar.getTimeInMillis() + offsetSeconds * 1000;


    }


    public static String getGMTTimeDate(long timeStamp, String time) {
        Calendar calendar = Calendar.getInstance();
        // timeStamp is in seconds: the offset is subtracted first and the result is then scaled to
        // milliseconds. Example: at UTC+8, 28800 becomes 0 ms, which formats as 1970/01 in local
        // time.
        calendar.setTimeInMillis((timeStamp - getOffsetSeconds()) * 1000);
        Date date = new Date(calendar.getTimeInMillis());
        SimpleDateFormat fmtMin;
        try {
            fmtMin = new SimpleDateFormat(time);
        } catch (Exception e) {
            // The SimpleDateFormat constructor throws for a null or invalid pattern. Catching
            // Exception covers both cases and falls back to "yyyy/MM".
            fmtMin = new SimpleDateFormat("yyyy/MM");
        }
        return fmtMin.format(date);
    }


    public static Date strToDateLong(String strDate) {
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        ParsePosition pos = new ParsePosition(0);
        // The ParsePosition overload returns null instead of throwing on failure, and it ignores
        // any text after the matched time.
        return formatter.parse(strDate, pos);
    }


    public static Date hhmmssToDateLong(String strDate) {
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss",Locale.US);
        ParsePosition pos = new ParsePosition(0);
        return formatter.parse(strDate, pos);
    }


    public static String getHHMMSSBySeconds(int seconds) {
        // Hours do not wrap at 24. Example: 90000 gives "25:00:00", and 3725 gives "01:02:05".
        int hour = seconds / 3600;
        int leavingSecond = seconds - hour * 3600;
        int minute = leavingSecond / 60;
        int second = leavingSecond - minute * 60;
        return String.format("%02d", hour) + ":" + String.format("%02d", minute) + ":" + String.format("%02d", second);
    }

}
