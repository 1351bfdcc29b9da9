/*
 * A dialog that picks either a date from a month calendar or an hour, minute and second from three
 * scroll pickers, and reports the choice to a listener when OK is pressed. A single Calendar,
 * calendar, collects the selection: date taps and month swipes set its year, month and day, while
 * picker scrolls set its time fields. baseCalendar keeps the starting value, so that returning to
 * its month restores the starting day. The mode defaults to DATE, and setInitialTime switches it
 * to TIME. onViewCreated applies the mode once, and confirm picks the date or time listener
 * according to the mode.
 */
package cn.fenvinor.hdscapp.ui.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.base.BaseDialog;
import cn.fenvinor.hdscapp.view.dateview.CalendarDay;
import cn.fenvinor.hdscapp.view.dateview.MaterialCalendarView;
import cn.fenvinor.hdscapp.view.dateview.PickerView;
import cn.fenvinor.hdscapp.view.dateview.OnDateSelectedListener;
import cn.fenvinor.hdscapp.view.dateview.OnMonthChangedListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import app.util.StatusBarHelper;
import app.util.LanguageUtil;

/**
 * The dialog registers itself as the listener for calendar taps, month swipes and all three
 * pickers.
 */
public class CalendarPickerDialog extends BaseDialog implements
        OnDateSelectedListener, OnMonthChangedListener, PickerView.OnSelectListener {
    private MaterialCalendarView calendarView;
    private TextView dateTimeText;
    private LinearLayout timePanel;
    private FrameLayout datePanel;
    private PickerView hourPicker, minutePicker, secondPicker;


    /**
     * calendar and baseCalendar start at the current time; setInitialTime replaces them and should
     * be called before the view is created.
     */
    private PickerMode mode = PickerMode.DATE;

    private DateSetListener dateListener;
    private TimeSetListener timeListener;

    /**
     * 当前选中的日期
     */
    private Calendar calendar = Calendar.getInstance(), baseCalendar = Calendar.getInstance();
    private Calendar limitCalendar;
    /**
     * Holds "00" to "23"; because each item's index equals its number, applyMode can pass the hour
     * straight to setSelected.
     */
    private ArrayList<String> hourItems;
    private ArrayList<String> minuteItems;
    private ArrayList<String> secondItems;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The status bar helper runs only while the fragment is attached to an activity.
        if (getActivity() != null&&isAdded()) {
            StatusBarHelper.setup(getActivity());
        }
        // The title-less window feature is requested here, before the content view is inflated.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // The dialog spans the full width with content height, and uses the DialogAnimation
            // style for its window animations.
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);

            WindowManager.LayoutParams params = window.getAttributes();
            params.windowAnimations = R.style.DialogAnimation;
            window.setAttributes(params);
        }
        return inflater.inflate(R.layout.dialog_calendar, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        dateTimeText = view.findViewById(R.id.title_txt);
        datePanel = view.findViewById(R.id.date_panel);
        timePanel = view.findViewById(R.id.time_panel);
        calendarView = view.findViewById(R.id.calendarView);
        hourPicker = view.findViewById(R.id.pk_hour);
        minutePicker = view.findViewById(R.id.pk_minute);
        secondPicker = view.findViewById(R.id.pk_second);

        view.findViewById(R.id.btn_cancel).setOnClickListener(this::onCancelClick);
        view.findViewById(R.id.btn_ok).setOnClickListener(this::onConfirmClick);

        setupCalendarView();
        setupTimePickers();
        // applyMode runs last because it needs the views, the calendar setup and the picker data
        // to be in place.
        applyMode(mode);
    }

    private void cancelDialog() {
        dismissAllowingStateLoss();
    }

    /**
     * Pads to two digits: 5 becomes "05", while 12 stays "12".
     */
    private String padTwo(int value) {
        return value < 10 ? "0" + String.valueOf(value) : String.valueOf(value);
    }

    private String formatDate(Calendar calendar) {
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so 1 is added: month index 2 with day 7 gives "-03-07"
        // after the year.
        return year + "-" + String.format(Locale.US, "%02d", this.calendar.get(Calendar.MONTH) + 1)
                + "-" + String.format(Locale.US, "%02d", this.calendar.get(Calendar.DATE));
    }

    private void setupCalendarView() {
        calendarView.setOnDateChangedListener(this);
        calendarView.setOnMonthChangedListener(this);
        String lang = LanguageUtil.getLanguage(getActivity());
        String[] weekLabels = null;
        // Any language other than the two Chinese codes gets the English week labels.
        if (!lang.equals("zh") && !lang.equals("tw")) {
            weekLabels = getResources().getStringArray(R.array.en_week_titles);
        } else {
            weekLabels = getResources().getStringArray(R.array.cn_week_titles);
        }
        calendarView.setWeekDayLabels(weekLabels);
    }

    private void setupTimePickers() {
        // Minutes and seconds are built the same way as hours, giving "00" to "59" with index
        // equal to value.
        hourItems = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            hourItems.add(padTwo(i));
        }
        minuteItems = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            minuteItems.add(padTwo(i));
        }
        secondItems = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            secondItems.add(padTwo(i));
        }
        hourPicker.setOnSelectListener(this);
        minutePicker.setOnSelectListener(this);
        secondPicker.setOnSelectListener(this);
        hourPicker.setData(hourItems);
        minutePicker.setData(minuteItems);
        secondPicker.setData(secondItems);

    }

    private void onCancelClick(View view) {
        cancelDialog();
    }

    private void onConfirmClick(View view) {
        confirm();
    }

    /**
     * In date mode the month is reported zero-based, as Calendar stores it; in time mode the hour
     * is HOUR_OF_DAY (0 to 23). The dialog is dismissed even when the matching listener is not
     * set.
     */
    private void confirm() {
        if (mode == PickerMode.DATE) {
            if (dateListener != null) {
                dateListener.onDateSet(this, calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            }
        } else {
            if (timeListener != null) {
                timeListener.onTimeSet(this, calendar.get(Calendar.HOUR_OF_DAY),
                        calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
            }
        }
        dismissAllowingStateLoss();
    }

    /**
     * Hidden panels are INVISIBLE rather than GONE, so they keep their space in the layout. The
     * date branch selects and scrolls to baseCalendar; the time branch moves the pickers to
     * calendar's fields. The mode is stored last, and confirm reads it to choose the listener.
     */
    private void applyMode(PickerMode mode) {
        if (mode == PickerMode.DATE) {
            datePanel.setVisibility(View.VISIBLE);
            timePanel.setVisibility(View.INVISIBLE);
            // limitCalendar is applied to the calendar widget's state only when one has been set.
            if (limitCalendar != null) {
                calendarView.getState()
                        .edit()
                        .setDateLimit(limitCalendar)
                        .commit();
            }
            calendarView.setDateSelected(baseCalendar.getTime(), true);
            calendarView.setCurrentDate(baseCalendar.getTime());
            dateTimeText.setText(formatDate(baseCalendar));
        } else {
            dateTimeText.setText(R.string.timer_title);
            datePanel.setVisibility(View.INVISIBLE);
            timePanel.setVisibility(View.VISIBLE);
            hourPicker.setSelected(calendar.get(Calendar.HOUR_OF_DAY));
            minutePicker.setSelected(calendar.get(Calendar.MINUTE));
            secondPicker.setSelected(calendar.get(Calendar.SECOND));
        }
        this.mode = mode;
    }

    @Override
    public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
        Log.d("CalendarPickerDialog", "onDateSelected: " + date.toString());
        // Only the date fields change; calendar keeps its time of day.
        calendar.set(Calendar.YEAR, date.getYear());
        calendar.set(Calendar.MONTH, date.getMonth());
        calendar.set(Calendar.DATE, date.getDay());
        dateTimeText.setText(formatDate(calendar));
        Log.d("CalendarPickerDialog", "onDateSelected: "+calendar.toString());
    }

    public void setInitialTime(int hour, int minute, int second) {
        // The mode is set here, so this must run before onViewCreated for the time pickers to
        // show.
        mode = PickerMode.TIME;
        calendar = Calendar.getInstance();
        baseCalendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, 0);
        calendar.set(Calendar.MONTH, 0);
        calendar.set(Calendar.DATE, 0);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        // baseCalendar copies the same instant, so both calendars start equal.
        baseCalendar.setTime(calendar.getTime());
    }

    public void setDateListener(DateSetListener listener) {
        this.dateListener = listener;
    }

    public void setTimeListener(TimeSetListener listener) {
        this.timeListener = listener;
    }

    @Override
    public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
        Log.d("CalendarPickerDialog", "onMonthChanged: "+date.toString());
        // Each month swipe moves the selection: if the starting day is on the 15th, swiping to the
        // next month selects the 1st, and swiping back selects the 15th again.
        calendarView.clearSelection();
        if (date.getYear() == baseCalendar.get(Calendar.YEAR)
                && date.getMonth() == baseCalendar.get(Calendar.MONTH)) {
            // setTime copies the whole base instant, so the time fields are also reset to the
            // starting value.
            calendar.setTime(baseCalendar.getTime());
        } else {
            calendar.set(Calendar.YEAR, date.getYear());
            calendar.set(Calendar.MONTH, date.getMonth());
            calendar.set(Calendar.DATE, 1);
        }
        calendarView.setDateSelected(calendar.getTime(), true);
        calendarView.setCurrentDate(calendar.getTime());
        dateTimeText.setText(formatDate(calendar));
    }

    @Override
    public void onSelect(PickerView view, String value) {
        Log.d("CalendarPickerDialog", "onSelect: "+value);
        int data=0;
        try {
            // "07" parses to 7; a value that cannot be parsed falls back to 0.
            data=Integer.parseInt(value);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        if(view==hourPicker){
            calendar.set(Calendar.HOUR_OF_DAY,data);
        }else if(view==minutePicker){
            calendar.set(Calendar.MINUTE,data);
        }else{
            calendar.set(Calendar.SECOND,data);
        }
        Log.d("CalendarPickerDialog", "onSelect: "+calendar.toString());
    }

    public interface DateSetListener {
        void onDateSet(CalendarPickerDialog calendarPickerDialog, int year, int month, int day);
    }

    public interface TimeSetListener {
        void onTimeSet(CalendarPickerDialog calendarPickerDialog, int hourOfDay,
                       int minute, int second);
    }

    public enum PickerMode {
        DATE,
        TIME
    }
}
