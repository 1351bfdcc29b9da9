/*
 * Builds the whole grid in code in the constructor and repaints every cell through render(), which
 * each setter, page and tap calls after it changes state. The shared state is currentMonth (day 1
 * of the shown month), selectedDay, minimumDay and pagingEnabled. render derives the 42 cells from
 * currentMonth and records each cell's date in cellDays, so onDayClicked can turn a tapped index
 * back into a date. Listeners fire only from paging and day taps, after the repaint. The date
 * limit is set through getState().edit().setDateLimit(...).commit().
 */
package cn.fenvinor.hdscapp.view.dateview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import java.util.Calendar;
import java.util.Date;

import dateview.format.DateCellFormatter;
import dateview.format.DayLabeler;
import dateview.format.DayNameArray;
import dateview.format.MonthYearFormatter;
import dateview.format.WeekdayNameProvider;

/**
 * A month grid: a title row with the month and arrows to page, a row of week-day labels, and six
 * rows of seven days starting on Sunday. A tap on a day of the shown month selects it (one day at a
 * time) and tells the date listener; paging tells the month listener. Days before the date limit
 * cannot be chosen.
 */
public class MaterialCalendarView extends LinearLayout {

    private static final int COLOR_TEXT = Color.parseColor("#333333");
    private static final int COLOR_OTHER_MONTH = Color.parseColor("#BBBBBB");
    private static final int COLOR_SELECTED = Color.parseColor("#2F80ED");

    private final TextView titleView;
    private final TextView previousButton;
    private final TextView nextButton;
    private final TextView[] weekViews = new TextView[7];
    /**
     * dayViews and cellDays share the index row * 7 + column, so cell 9 is row 1, column 2.
     */
    private final TextView[] dayViews = new TextView[42];
    private final CalendarDay[] cellDays = new CalendarDay[42];

    /**
     * Every assignment sets day 1, so Calendar.add in changeMonth never has to clamp a day such as
     * the 31st.
     */
    private CalendarDay currentMonth;
    private CalendarDay selectedDay;
    /**
     * Null means no limit. When set, days before it are greyed out and taps on them are ignored.
     */
    private CalendarDay minimumDay;
    private boolean pagingEnabled = true;
    private WeekdayNameProvider weekdayNames = WeekdayNameProvider.DEFAULT;
    private DateCellFormatter titleFormatter = new MonthYearFormatter();
    private DayLabeler dayLabeler = DayLabeler.DEFAULT;
    private OnDateSelectedListener dateListener;
    private OnMonthChangedListener monthListener;

    public MaterialCalendarView(Context context) {
        this(context, null);
    }

    public MaterialCalendarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Converts 8dp to pixels: at density 2.0 this is 16px, used as the vertical padding of the
        // header and of each day cell.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);

        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        previousButton = makeCell("‹", 22);
        nextButton = makeCell("›", 22);
        titleView = makeCell("", 16);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        // The arrows and the title share the row width by weights 1:5:1.
        header.addView(previousButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        header.addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 5));
        header.addView(nextButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        header.setPadding(0, padding, 0, padding);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        previousButton.setOnClickListener(v -> goToPrevious());
        nextButton.setOnClickListener(v -> goToNext());

        LinearLayout weekRow = new LinearLayout(context);
        for (int i = 0; i < 7; i++) {
            weekViews[i] = makeCell("", 13);
            weekViews[i].setTextColor(COLOR_OTHER_MONTH);
            weekRow.addView(weekViews[i], new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        addView(weekRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        for (int row = 0; row < 6; row++) {
            LinearLayout dayRow = new LinearLayout(context);
            for (int column = 0; column < 7; column++) {
                // Copied into a final local so each click lambda keeps its own cell index.
                final int index = row * 7 + column;
                TextView cell = makeCell("", 14);
                cell.setPadding(0, padding, 0, padding);
                cell.setOnClickListener(v -> onDayClicked(index));
                dayViews[index] = cell;
                dayRow.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
            addView(dayRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }

        CalendarDay today = CalendarDay.today();
        // Starts on the month of today with nothing selected.
        currentMonth = new CalendarDay(today.getYear(), today.getMonth(), 1);
        render();
    }

    private TextView makeCell(String text, int size) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextSize(size);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(COLOR_TEXT);
        return view;
    }

    public void setOnDateChangedListener(OnDateSelectedListener listener) {
        this.dateListener = listener;
    }

    public void setOnMonthChangedListener(OnMonthChangedListener listener) {
        this.monthListener = listener;
    }

    /**
     * render asks the provider for nameAt(Calendar.SUNDAY + i), with i from 0 to 6.
     */
    public void setWeekDayLabels(CharSequence[] labels) {
        this.weekdayNames = new DayNameArray(labels);
        render();
    }

    /**
     * When disabled, the arrows are made INVISIBLE, which keeps their space in the header, and
     * goToPrevious and goToNext do nothing.
     */
    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
        render();
    }

    /** Selects (or unselects) the day of the given date; no listener is told. */
    public void setDateSelected(Date date, boolean selected) {
        CalendarDay day = CalendarDay.from(date);
        if (selected) {
            // A day in another month stays stored but is drawn only when its month is shown,
            // because render also needs inMonth.
            selectedDay = day;
        } else if (day.equals(selectedDay)) {
            selectedDay = null;
        }
        render();
    }

    public void clearSelection() {
        selectedDay = null;
        render();
    }

    /** Shows the month of the given date; no listener is told. */
    public void setCurrentDate(Date date) {
        CalendarDay day = CalendarDay.from(date);
        currentMonth = new CalendarDay(day.getYear(), day.getMonth(), 1);
        render();
    }

    /**
     * Each edit() starts a builder from the limit in force at that moment.
     */
    public State getState() {
        return new State();
    }

    public void goToPrevious() {
        if (pagingEnabled) {
            changeMonth(-1);
        }
    }

    public void goToNext() {
        if (pagingEnabled) {
            changeMonth(1);
        }
    }

    /**
     * delta is -1 or 1. From (2024, 0, 1) with -1 this gives (2023, 11, 1), and the month listener
     * receives that first day.
     */
    private void changeMonth(int delta) {
        Calendar calendar = currentMonth.getCalendar();
        calendar.add(Calendar.MONTH, delta);
        currentMonth = CalendarDay.from(calendar);
        render();
        if (monthListener != null) {
            monthListener.onMonthChanged(this, currentMonth);
        }
    }

    private void onDayClicked(int index) {
        CalendarDay day = cellDays[index];
        // The grid also shows days of the months before and after, and their month numbers always
        // differ from the shown one, so comparing the month alone is enough to ignore those cells.
        if (day == null || day.getMonth() != currentMonth.getMonth()) {
            return;
        }
        // Days before the limit cannot be selected; the limit day itself can.
        if (minimumDay != null && day.isBefore(minimumDay)) {
            return;
        }
        selectedDay = day;
        render();
        if (dateListener != null) {
            // Taps only ever select, so the flag passed is always true.
            dateListener.onDateSelected(this, day, true);
        }
    }

    private void render() {
        titleView.setText(titleFormatter.format(currentMonth));
        previousButton.setVisibility(pagingEnabled ? VISIBLE : INVISIBLE);
        nextButton.setVisibility(pagingEnabled ? VISIBLE : INVISIBLE);
        for (int i = 0; i < 7; i++) {
            // Calendar.SUNDAY is 1, so the provider is asked for 1 to 7, Sunday first.
            weekViews[i].setText(weekdayNames.nameAt(Calendar.SUNDAY + i));
        }
        // If the 1st is a Wednesday (DAY_OF_WEEK 4), the next step adds 1 - 4 = -3 days and lands
        // on the Sunday before; if the 1st is a Sunday, nothing moves.
        Calendar calendar = currentMonth.getCalendar();
        // Back up to the Sunday on or before the first of the month.
        calendar.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - calendar.get(Calendar.DAY_OF_WEEK));
        // Six weeks always cover the month: at most 6 leading days plus 31 days is 37, which is
        // less than 42.
        for (int i = 0; i < dayViews.length; i++) {
            CalendarDay day = CalendarDay.from(calendar);
            cellDays[i] = day;
            TextView cell = dayViews[i];
            cell.setText(dayLabeler.format(day));
            boolean inMonth = day.getMonth() == currentMonth.getMonth();
            boolean disabled = minimumDay != null && day.isBefore(minimumDay);
            // A new circle drawable is made on each render for the selected cell.
            if (day.equals(selectedDay) && inMonth) {
                GradientDrawable circle = new GradientDrawable();
                circle.setShape(GradientDrawable.OVAL);
                circle.setColor(COLOR_SELECTED);
                cell.setBackground(circle);
                cell.setTextColor(Color.WHITE);
            } else {
                cell.setBackground(null);
                // Days of the other months and days before the limit share the grey color.
                cell.setTextColor(inMonth && !disabled ? COLOR_TEXT : COLOR_OTHER_MONTH);
            }
            // Adding one day at a time rolls over into the next month and year by itself.
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    /** The calendar's settings, changed through an editor. */
    public class State {
        public StateBuilder edit() {
            return new StateBuilder();
        }
    }

    public class StateBuilder {
        /**
         * Starts from the limit that is current now, so a commit without setDateLimit keeps it.
         */
        private CalendarDay limit = minimumDay;

        /** Days before the given one cannot be chosen. */
        public StateBuilder setDateLimit(Calendar calendar) {
            // Only the date of the calendar is kept; its time of day is dropped.
            limit = calendar == null ? null : CalendarDay.from(calendar);
            return this;
        }

        public void commit() {
            // The new limit applies from the repaint that follows.
            minimumDay = limit;
            render();
        }
    }
}
