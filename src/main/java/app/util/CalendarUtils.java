package app.util;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Daylight-saving dates of the default time zone.
 */
public class CalendarUtils {

    /** When daylight saving next starts (now if the zone has none). */
    public static Calendar getDstStartCalendar() {
        return findTransition(true);
    }

    /** When daylight saving next ends (now if the zone has none). */
    public static Calendar getDstEndCalendar() {
        return findTransition(false);
    }

    /**
     * Steps through the coming year hour by hour for the first hour whose daylight state becomes
     * the one asked for.
     */
    private static Calendar findTransition(boolean toDaylight) {
        TimeZone zone = TimeZone.getDefault();
        Calendar calendar = Calendar.getInstance(zone);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        if (!zone.useDaylightTime()) {
            return calendar;
        }
        boolean previous = zone.inDaylightTime(calendar.getTime());
        for (int hour = 0; hour < 24 * 366; hour++) {
            calendar.add(Calendar.HOUR_OF_DAY, 1);
            boolean now = zone.inDaylightTime(new Date(calendar.getTimeInMillis()));
            if (now != previous && now == toDaylight) {
                return calendar;
            }
            previous = now;
        }
        return calendar;
    }
}
