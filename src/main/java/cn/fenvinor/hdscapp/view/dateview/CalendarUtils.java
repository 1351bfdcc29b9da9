package cn.fenvinor.hdscapp.view.dateview;

import java.util.Calendar;

/**
 * The calendar that the date views work in: one in the default zone.
 */
public class CalendarUtils {

    public static Calendar getInstance() {
        return Calendar.getInstance();
    }
}
