package dateview.format;

import cn.fenvinor.hdscapp.view.dateview.CalendarUtils;

/** Day of week label supplier interface */
public interface WeekdayNameProvider {

    /** Default day names. Uses short format keys */
    WeekdayNameProvider DEFAULT = new CalendarDayNames(CalendarUtils.getInstance());

    /**
     * Get the text for a given day of week
     *
     * @param weekday weekday to get the name for
     * @return copy of day of week name
     */
    CharSequence nameAt(int weekday);
}
