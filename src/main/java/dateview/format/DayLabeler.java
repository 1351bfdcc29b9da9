package dateview.format;

import androidx.annotation.NonNull;

import cn.fenvinor.hdscapp.view.dateview.CalendarDay;

/** Day grid label supplier interface */
public interface DayLabeler {

    /** Default numeric day formatter */
    DayLabeler DEFAULT = new DayOfMonthFormatter();

    /**
     * Return the label for the given day
     *
     * @param day day to get text for
     * @return text to display
     */
    @NonNull
    String format(@NonNull CalendarDay day);
}
