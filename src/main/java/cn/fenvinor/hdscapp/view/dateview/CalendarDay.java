/*
 * Holds a calendar date as three immutable ints and converts it to and from Calendar and Date
 * through CalendarUtils' default-zone calendar. The factories read YEAR, MONTH and DAY_OF_MONTH,
 * and getCalendar builds a calendar at midnight again. isBefore, equals and hashCode look only at
 * the three fields, so the time of day never matters.
 */
package cn.fenvinor.hdscapp.view.dateview;

import androidx.annotation.NonNull;

import java.util.Calendar;
import java.util.Date;

/**
 * One day of the calendar: year, zero-based month (as Calendar.MONTH) and day of month.
 */
public final class CalendarDay {

    private final int year;
    /**
     * Zero-based like Calendar.MONTH, so 5 March 2024 is stored as (2024, 2, 5).
     */
    private final int month;
    private final int day;

    /**
     * No range checks. A day such as 31 in month 1 is stored as given and only rolled over when
     * getCalendar hands it to the lenient default calendar.
     */
    public CalendarDay(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public static CalendarDay from(Calendar calendar) {
        return new CalendarDay(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
    }

    public static CalendarDay from(Date date) {
        Calendar calendar = CalendarUtils.getInstance();
        calendar.setTime(date);
        return from(calendar);
    }

    public static CalendarDay today() {
        return from(CalendarUtils.getInstance());
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    /** A new calendar set to the start of this day. */
    @NonNull
    public Calendar getCalendar() {
        Calendar calendar = CalendarUtils.getInstance();
        // Without clear() the hour, minute, second and millisecond of the moment of creation would
        // stay set, and getDate would not fall at the start of the day.
        calendar.clear();
        calendar.set(year, month, day);
        return calendar;
    }

    @NonNull
    public Date getDate() {
        return getCalendar().getTime();
    }

    /**
     * Compares field by field, biggest first: (2024, 0, 31) is before (2024, 1, 1) because the
     * months differ, and the days are never looked at.
     */
    public boolean isBefore(CalendarDay other) {
        if (year != other.year) {
            return year < other.year;
        }
        if (month != other.month) {
            return month < other.month;
        }
        return day < other.day;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CalendarDay)) {
            return false;
        }
        CalendarDay other = (CalendarDay) o;
        return year == other.year && month == other.month && day == other.day;
    }

    @Override
    public int hashCode() {
        // For normal values this packs the date into digits: (2024, 2, 5) gives 20240305.
        return (year * 10000) + (month * 100) + day;
    }

    @NonNull
    @Override
    public String toString() {
        // The month is printed zero-based, so March shows as 2.
        return "CalendarDay{" + year + "-" + month + "-" + day + "}";
    }
}
