package cn.fenvinor.hdscapp.view.dateview;

/** Hears the calendar paging to another month. */
public interface OnMonthChangedListener {
    void onMonthChanged(MaterialCalendarView widget, CalendarDay date);
}
