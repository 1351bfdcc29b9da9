package dateview.format;

import cn.fenvinor.hdscapp.view.dateview.CalendarDay;

/** Used to configure dates and title on the view */
public interface DateCellFormatter {

    /**
     * Format an item for display
     *
     * @param day day to format
     * @return String to display
     */
    CharSequence format(CalendarDay day);
}
