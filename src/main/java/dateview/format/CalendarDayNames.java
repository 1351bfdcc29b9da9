package dateview.format;

import java.util.Calendar;
import java.util.Locale;

/** Use a calendar as the source of day of week names */
public class CalendarDayNames implements WeekdayNameProvider {

  private final Calendar calendar;

  public CalendarDayNames(Calendar calendar) {
    final int dayOfWeekField = Calendar.DAY_OF_WEEK;
    // Forces the calendar to compute its fields
    calendar.get(dayOfWeekField);
    this.calendar = calendar;
  }

  @Override
  public CharSequence nameAt(int weekday) {
    // Each call moves the shared calendar to that weekday. The name uses the default locale at
    // call time.
    calendar.set(Calendar.DAY_OF_WEEK, weekday);
    return calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault());
  }
}
