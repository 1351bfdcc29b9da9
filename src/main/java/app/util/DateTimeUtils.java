package app.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 日期/时间工具类 <br>
 *
 */
public class DateTimeUtils {
    /**
     * 获取指定格式的日期串<br>
     *
     * @param date   日期
     * @param format 格式<br>
     *               常用的格式:<br>
     *               "yy/MM/dd"<br>
     *               "yyyy-MM-dd"<br>
     *               "yyyy/MM/dd HH:mm"<br>
     *               "yyyy/MM/dd HH:mm:ss"<br>
     *               "yyyy/MM/dd HH:mm:ss.mmm"格式<br>
     * @return formated date string
     */
    public static String formatDate(Date date, String format) {
        // Locale.ENGLISH keeps month names and digits fixed whatever the device locale. The date
        // is formatted in the default time zone.
        return new SimpleDateFormat(format, Locale.ENGLISH).format(date);
    }

    /**
     * @param calendar calendar date
     * @return formatted time string
     */
    public static String formatTime(Calendar calendar) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
        return sdf.format(calendar.getTime());

    }

    /**
     * get time zone
     *
     * @return dst adjusted time zone offset in seconds
     */
    public static long getDstAdjustedOffset() {
        TimeZone tz = TimeZone.getDefault();
        // The raw offset excludes DST, e.g. UTC+1 gives 3600.
        long offset = tz.getRawOffset() / 1000;
        // add one hour for daylight savings
        if (tz.inDaylightTime(new Date()))
            offset += 3600;
        // The extra 3600 is added only while daylight time is in effect, e.g. UTC+1 gives 7200 in
        // summer and 3600 in winter.
        return offset;
    }

    /**
     * @param millis time in milliseconds
     * @return time string of the given time
     */
    public static String formatMillisAsTime(long millis) {
        // The argument is taken as epoch milliseconds in the default zone, e.g. 0 in UTC+1 gives
        // "01:00:00".
        Date date = new Date(millis);
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
        return formatter.format(date);
    }

    public static String getCurrentDate() {
        return formatDate(new Date(System.currentTimeMillis()), "yyyy-MM-dd");
    }

    /**
     * @param sDate time string in HH:mm:ss format
     * @return calendar set to the parsed time, or the current time if parsing fails
     */
    public static Calendar parseTime(String sDate) {
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
        Date date = null;
        try {
            // Only the time fields are parsed, so the date becomes 1 January 1970. On
            // ParseException the calendar keeps the current date and time.
            date = formatter.parse(sDate);
        } catch (ParseException e) {
            e.printStackTrace();

        }
        Calendar cal = Calendar.getInstance();
        if (date != null)
            cal.setTime(date);
        return cal;

    }

    /**
     * get seconds of day
     *
     * @param time calendar
     * @return seconds of day
     */
    public static int getSecondsOfDay(Calendar time) {
        // Range is 0..86399, e.g. 13:05:30 gives 47130.
        return time.get(Calendar.HOUR_OF_DAY) * 3600
                + time.get(Calendar.MINUTE) * 60
                + time.get(Calendar.SECOND);
    }

    /**
     * @return time zone offset in seconds
     */
    public static long getTimezoneOffsetSeconds() {
        TimeZone tz = TimeZone.getDefault();
        return tz.getRawOffset() / 1000; // in seconds
    }

    /**
     * @param time calendar
     * @return time in milliseconds
     */
    public static long getMillisWithOffset(Calendar time) {
        TimeZone tz = TimeZone.getDefault();
        long timezoneOffset = tz.getRawOffset(); // in millis
        // Adds the raw offset without DST, in milliseconds.
        return time.getTimeInMillis() + timezoneOffset;

    }

    public static String formatTimestamp(long timestamp, String format) {
        Calendar time = Calendar.getInstance();
        // timestamp is in seconds. The offset is subtracted before scaling, e.g. 7200 in UTC+1
        // gives 3600000 ms.
        time.setTimeInMillis((timestamp - getTimezoneOffsetSeconds()) * 1000);
        Date date = new Date(time.getTimeInMillis());
        SimpleDateFormat formatter;
        try {
            // A bad or null pattern throws here and falls back to "yyyy/MM".
            formatter = new SimpleDateFormat(format, Locale.ENGLISH);
        } catch (Exception e) {
            formatter = new SimpleDateFormat("yyyy/MM", Locale.ENGLISH);
        }
        return formatter.format(date);
    }

    public static String formatDuration(int duration) {
        // Hours do not wrap at 24: 3725 gives "01:02:05", and 90000 gives "25:00:00".
        int duration_minutes = (duration / 60) % 60;
        int duration_hours = duration / (60 * 60);
        int duration_seconds = duration % 60;

        return String.format(Locale.ENGLISH,
                "%02d:%02d:%02d", duration_hours, duration_minutes, duration_seconds);
    }

    /**
     * get second of day
     *
     * @param date date
     * @return seconds of day
     */
    public static int toSecondsOfDay(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.US);
        String osTime = sdf.format(date);
        String strs[] = osTime.split(":");
        // HH:mm:ss always has two digits, so dropping one leading zero still parses, e.g. "07"
        // gives 7 and "00" gives 0.
        int hourValue = Integer.valueOf(strs[0].startsWith("0") ? strs[0].substring(1) : strs[0]);
        int minValue = Integer.valueOf(strs[1].startsWith("0") ? strs[1].substring(1) : strs[1]);
        int secsValue = Integer.valueOf(strs[2].startsWith("0") ? strs[2].substring(1) : strs[2]);
        return 60 * 60 * hourValue + 60 * minValue + secsValue;

    }

    /**
     * check to see if the target time string is before the second of day
     *
     * @param time   time string
     * @param secsOD positon in seconds of per day
     * @return true if the time string value is before the given second of day
     */
    public static boolean isBeforeTime(int secsOD, String time) {
        // time must start with "HH?mm", with any separator at index 2. Seconds are ignored, and
        // shorter strings throw StringIndexOutOfBoundsException.
        String hourStr = time.substring(0, 2);
        String minStr = time.substring(3, 5);

        int hour = Integer.parseInt(hourStr.startsWith("0") ? hourStr.substring(1, 2) : hourStr);
        int minute = Integer.parseInt(minStr.startsWith("0") ? minStr.substring(1, 2) : minStr);
        int timeSecOfDay = 60 * 60 * hour + 60 * minute;
        int diff = timeSecOfDay - secsOD;
        // The comparison is strict, e.g. "08:30" with secsOD 30600 gives false.
        return diff < 0;
    }

    /**
     * check to see if the target time string is equal to or later than the second of day
     *
     * @param time   time string
     * @param secsOD positon in seconds of per day
     * @return true if the time string value is equal to or later than the given second of day
     */
    public static boolean isTimeAtOrAfter(String time, int secsOD) {
        String hourStr = time.substring(0, 2);
        String minStr = time.substring(3, 5);

        int hour = Integer.parseInt(hourStr.startsWith("0") ? hourStr.substring(1, 2) : hourStr);
        int minute = Integer.parseInt(minStr.startsWith("0") ? minStr.substring(1, 2) : minStr);
        int timeSecOfDay = 60 * 60 * hour + 60 * minute;
        int diff = timeSecOfDay - secsOD;
        // For the same inputs this is always the opposite of isBeforeTime.
        return diff >= 0;
    }

    /**
     * parse duration string in Seconds.
     *
     * @param duration duration string
     * @return Seconds
     */
    public static int parseDurationSeconds(String duration) {
        int hour, minute, sec;
        try {
            // At least three numeric tokens are needed, or the result is 0. Extra tokens are
            // ignored, e.g. "01:30:15" gives 5415.
            String[] tokens = duration.split("[:]");
            hour = Integer.parseInt(tokens[0]);
            minute = Integer.parseInt(tokens[1]);
            sec = Integer.parseInt(tokens[2]);
        } catch (Exception e) {
            return 0;
        }
        return hour * 3600 + minute * 60 + sec;
    }

    /**
     * @param isStart true for the start of the day, false for the end of the day
     * @return point in time in milliseconds for start of day or end of day, shifted by the time zone offset.
     */
    public static long getDayBoundaryMillis(boolean isStart) {
        Calendar now = Calendar.getInstance();
        // Milliseconds are cleared for the start boundary; the end boundary carries the current
        // millisecond value.
        if (isStart)
            now.set(Calendar.MILLISECOND, 0);
        now.set(Calendar.HOUR_OF_DAY, isStart ? 0 : 23);
        now.set(Calendar.MINUTE, isStart ? 0 : 59);
        now.set(Calendar.SECOND, isStart ? 0 : 59);
        // Adds the raw offset without DST. The value is in milliseconds.
        return now.getTimeInMillis() + getTimezoneOffsetSeconds() * 1000;
    }

}
