package dateview.format;

import androidx.annotation.NonNull;

import cn.fenvinor.hdscapp.view.dateview.CalendarDay;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/** Format a day of month. Always display it with standard digits. */
public class DayOfMonthFormatter implements DayLabeler {

  /**
   * Locale is fixed when the formatter is created. Pattern "d" has no leading zero, so day 5
   * prints "5".
   */
  private final DateFormat dayFormat = new SimpleDateFormat("d", Locale.getDefault());

  @Override
  @NonNull
  public String format(@NonNull CalendarDay day) {
    return this.dayFormat.format(day.getDate());
  }

}
