/*
 * Converts the instant held by a Gregorian Calendar into a Chinese lunar month-and-day string,
 * using ICU's ChineseCalendar, in simplified or traditional characters. format reads the lunar
 * month, day and leap flag, and dayName spells the day from the tens and units tables.
 */
package app.animtext;

import android.icu.util.ChineseCalendar;
import android.icu.util.TimeZone;

import java.util.Calendar;

/**
 * Chinese lunar date of a calendar day as shown by the clock, e.g. "正月初一" or "闰四月十五".
 */
public class LunarText {

    private static final String[] MONTHS = {"正", "二", "三", "四", "五", "六", "七", "八", "九",
            "十", "冬", "腊"};

    private static final String[] TW_MONTHS = {"正", "二", "三", "四", "五", "六", "七", "八", "九",
            "十", "冬", "臘"};

    private static final String[] DAY_TENS = {"初", "十", "廿", "三"};

    private static final String[] DIGITS = {"一", "二", "三", "四", "五", "六", "七", "八", "九",
            "十"};

    public static String format(Calendar calendar, boolean traditional) {
        ChineseCalendar lunar = new ChineseCalendar(calendar.getTime());
        // The zone is converted by its ID so that ICU computes the lunar date in the same zone as
        // the caller's calendar.
        lunar.setTimeZone(TimeZone.getTimeZone(calendar.getTimeZone().getID()));
        // MONTH is 0-based, so month 0 indexes "正".
        int month = lunar.get(ChineseCalendar.MONTH);
        int day = lunar.get(ChineseCalendar.DAY_OF_MONTH);
        boolean leap = lunar.get(ChineseCalendar.IS_LEAP_MONTH) == 1;
        StringBuilder sb = new StringBuilder();
        if (leap) {
            sb.append(traditional ? "閏" : "闰");
        }
        sb.append(traditional ? TW_MONTHS[month] : MONTHS[month]).append("月");
        sb.append(dayName(day));
        return sb.toString();
    }

    private static String dayName(int day) {
        if (day == 10) {
            return "初十";
        }
        if (day == 20) {
            return "二十";
        }
        if (day == 30) {
            return "三十";
        }
        // Example: day 23 gives DAY_TENS[2] "廿" plus DIGITS[2] "三". Multiples of ten are handled
        // above because day % 10 - 1 would be -1 for them.
        return DAY_TENS[day / 10] + DIGITS[day % 10 - 1];
    }
}
