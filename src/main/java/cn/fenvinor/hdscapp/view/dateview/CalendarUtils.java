package cn.fenvinor.hdscapp.view.dateview;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * Calendar helpers: a calendar in the default zone, and this year's daylight-saving change-overs
 * of that zone.
 */
public class CalendarUtils {

    public static Calendar getInstance() {
        return Calendar.getInstance();
    }

    /** The wall-clock time at which daylight saving starts this year, or Jan 1 when the zone has none. */
    public static Calendar getDstStartCalendar() {
        return findTransition(true);
    }

    /** The local time at which daylight saving ends this year, or Jan 1 when the zone has none. */
    public static Calendar getDstEndCalendar() {
        return findTransition(false);
    }

    private static Calendar findTransition(boolean intoDst) {
        TimeZone zone = TimeZone.getDefault();
        Calendar calendar = getInstance();
        int year = calendar.get(Calendar.YEAR);
        calendar.clear();
        calendar.set(year, Calendar.JANUARY, 1, 0, 0, 0);
        if (!zone.useDaylightTime()) {
            return calendar;
        }
        long start = calendar.getTimeInMillis();
        boolean previous = zone.inDaylightTime(calendar.getTime());
        // Hour by hour through the year; the first hour whose state flips in the asked direction is
        // the change-over.
        for (int hour = 1; hour <= 366 * 24; hour++) {
            long millis = start + hour * 3600_000L;
            boolean current = zone.inDaylightTime(new java.util.Date(millis));
            if (current != previous && current == intoDst) {
                // Shown as the wall-clock time just before the change, in the offset then in force.
                int offset = zone.getRawOffset() + (intoDst ? 0 : zone.getDSTSavings());
                Calendar result = Calendar.getInstance(new SimpleTimeZone(offset, "DST"));
                result.setTimeInMillis(millis);
                return result;
            }
            previous = current;
        }
        return calendar;
    }
}
