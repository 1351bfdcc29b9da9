/*
 * Formats a CalendarDay's date as the standalone full month name and the four-digit year in the
 * default locale.
 */
package dateview.format;

import cn.fenvinor.hdscapp.view.dateview.CalendarDay;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/** Format the title of a month on the calendar. */
public class MonthYearFormatter implements DateCellFormatter {

    /**
     * LLLL gives the standalone month form, which suits a title with no day number.
     */
    private final DateFormat monthFormat = new SimpleDateFormat("LLLL yyyy", Locale.getDefault());

    @Override
    public CharSequence format(CalendarDay date) {
        return monthFormat.format(date.getDate());
    }
}
