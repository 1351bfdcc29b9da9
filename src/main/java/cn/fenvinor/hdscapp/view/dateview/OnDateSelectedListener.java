package cn.fenvinor.hdscapp.view.dateview;

import androidx.annotation.NonNull;

/** Hears a tap on a day of the calendar. */
public interface OnDateSelectedListener {
    void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected);
}
