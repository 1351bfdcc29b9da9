/*
 * A dialog fragment that lets the user pick either a calendar date or an hour/minute/second time,
 * depending on whether applyDate or applyTime was called last before the view is created. Those
 * two methods set the mode and fill two calendars: mCalendar holds the working selection and
 * mOriginalCalendar keeps the starting value. onViewCreated binds the views, fills the pickers,
 * and calls toggleShow, which shows the matching container and preselects the starting value. The
 * calendar and picker callbacks write each change into mCalendar. The confirm button passes
 * mCalendar's fields to the listener for the current mode and then dismisses.
 */
package cn.fenvinor.hdscapp.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.view.dateview.CalendarDay;
import cn.fenvinor.hdscapp.view.dateview.MaterialCalendarView;
import cn.fenvinor.hdscapp.view.dateview.OnDateSelectedListener;
import cn.fenvinor.hdscapp.view.dateview.OnMonthChangedListener;
import cn.fenvinor.hdscapp.view.dateview.PickerView;

import com.fenvinor.applibs.common.util.LangHelper;
import com.fenvinor.applibs.common.util.SystemBarHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * The dialog registers itself as the date, month and wheel-selection listener, so all user edits
 * arrive in the three callbacks at the bottom of the class.
 */
public class CalendarPickerDialog extends DialogFragment implements OnDateSelectedListener, OnMonthChangedListener, PickerView.OnSelectListener {

    private static final String TAG = "CalendarPickerDialog";

    public enum ShowMode {
        DATE, TIME
    }

    private TextView mTvTitle;
    private FrameLayout mDateContainer;
    private LinearLayout mTimeContainer;
    private MaterialCalendarView mDateView;
    private PickerView mHourPickerView;
    private PickerView mMinutePickerView;
    private PickerView mSecondPickerView;

    private ArrayList<String> mHourList;
    private ArrayList<String> mMinuteList;
    private ArrayList<String> mSecondList;

    private ShowMode mShowMode = ShowMode.DATE;

    /**
     * Both calendars stay null until applyDate or applyTime runs, and toggleShow and the callbacks
     * read them, so one of those must be called before the dialog is shown.
     */
    private Calendar mCalendar;
    private Calendar mOriginalCalendar;

    /**
     * Optional upper bound for the date view. It is applied only in toggleShow, so it must be set
     * before the view is created.
     */
    private Calendar mMaxCalendar;

    private OnDateSetListener mDateSetListener;
    private OnTimeSetListener mTimeSetListener;

    public interface OnDateSetListener {
        void onDateSet(CalendarPickerDialog dialog, int year, int month, int day);
    }

    public interface OnTimeSetListener {
        void onTimeSet(CalendarPickerDialog dialog, int hour, int minute, int second);
    }

    /**
     * month uses the same 0-based range as Calendar.MONTH, which is also what onDateSet reports
     * back. Time fields are zeroed so the copied Date points at the start of that day.
     */
    public void applyDate(int year, int month, int day) {
        mShowMode = ShowMode.DATE;
        mCalendar = Calendar.getInstance();
        mOriginalCalendar = Calendar.getInstance();

        mCalendar.set(Calendar.YEAR, year);
        mCalendar.set(Calendar.MONTH, month);
        mCalendar.set(Calendar.DAY_OF_MONTH, day);

        mCalendar.set(Calendar.HOUR_OF_DAY, 0);
        mCalendar.set(Calendar.MINUTE, 0);
        mCalendar.set(Calendar.SECOND, 0);

        // The original is copied through a Date rather than shared, so later edits to mCalendar by
        // the callbacks leave it unchanged.
        mOriginalCalendar.setTime(mCalendar.getTime());
    }

    public void applyTime(int hours, int minutes, int seconds) {
        mShowMode = ShowMode.TIME;
        mCalendar = Calendar.getInstance();
        mOriginalCalendar = Calendar.getInstance();

        // The date fields are zeroed because in TIME mode only hour, minute and second are read
        // back, by toggleShow and sure.
        mCalendar.set(Calendar.YEAR, 0);
        mCalendar.set(Calendar.MONTH, 0);
        mCalendar.set(Calendar.DAY_OF_MONTH, 0);

        mCalendar.set(Calendar.HOUR_OF_DAY, hours);
        mCalendar.set(Calendar.MINUTE, minutes);
        mCalendar.set(Calendar.SECOND, seconds);

        mOriginalCalendar.setTime(mCalendar.getTime());
    }

    public void setMaxDate(Calendar max) {
        mMaxCalendar = max;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The status bar helper needs a live activity, so it is skipped while the fragment is
        // detached.
        if (getActivity() != null && isAdded()) {
            SystemBarHelper.integrationStatusBar(getActivity());
        }
        Dialog dialog = getDialog();
        // The title feature has to be requested before the dialog's content view is installed,
        // which happens after onCreateView returns.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog.getWindow();
        if (window != null) {
            // A transparent window background lets the layout draw its own shape. The dialog spans
            // the full width and wraps its content height, with a custom enter and exit animation
            // style.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            WindowManager.LayoutParams params = window.getAttributes();
            params.windowAnimations = R.style.calendar_picker_dialog_animation;
            window.setAttributes(params);
        }

        return inflater.inflate(R.layout.calendar_picker_fragment_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTvTitle = view.findViewById(R.id.tv_title);
        mDateContainer = view.findViewById(R.id.fl_date);
        mTimeContainer = view.findViewById(R.id.ll_time);
        mDateView = view.findViewById(R.id.material_calendar_view);
        mHourPickerView = view.findViewById(R.id.hour_pv);
        mMinutePickerView = view.findViewById(R.id.minute_pv);
        mSecondPickerView = view.findViewById(R.id.second_pv);

        view.findViewById(R.id.btn_cancel).setOnClickListener(v -> cancel());
        view.findViewById(R.id.btn_sure).setOnClickListener(v -> sure());

        initDateView();
        initTimePickerView();
        // This runs after both init methods because toggleShow selects items in the pickers, which
        // only have data once initTimePickerView has filled them.
        toggleShow(mShowMode);
    }

    private void initDateView() {
        mDateView.setOnDateChangedListener(this);
        mDateView.setOnMonthChangedListener(this);
        String appLanguage = LangHelper.getCurrentAppLanguage(getActivity());
        String[] weekArray;
        // The app language is compared with two literal display names, and any other value falls
        // back to the English weekday labels.
        if (appLanguage.equals("简体中文") || appLanguage.equals("繁體中文")) {
            weekArray = getResources().getStringArray(R.array.week_cn);
        } else {
            weekArray = getResources().getStringArray(R.array.week_en);
        }
        mDateView.setWeekDayLabels(weekArray);
    }

    private void initTimePickerView() {
        mHourList = new ArrayList<>();
        // Each list holds zero-padded values whose index equals the value, for example index 7
        // holds "07". This lets toggleShow select a wheel position directly from a Calendar field.
        for (int i = 0; i < 24; i++) {
            mHourList.add(formatTimeUnit(i));
        }

        mMinuteList = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            mMinuteList.add(formatTimeUnit(i));
        }

        mSecondList = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            mSecondList.add(formatTimeUnit(i));
        }

        mHourPickerView.setOnSelectListener(this);
        mMinutePickerView.setOnSelectListener(this);
        mSecondPickerView.setOnSelectListener(this);

        mHourPickerView.setData(mHourList);
        mMinutePickerView.setData(mMinuteList);
        mSecondPickerView.setData(mSecondList);
    }

    private void cancel() {
        dismiss();
    }

    /**
     * In DATE mode the listener receives year, 0-based month and day; in TIME mode it receives
     * hour, minute and second. The dialog dismisses even when no listener is set.
     */
    private void sure() {
        if (mShowMode == ShowMode.DATE) {
            if (mDateSetListener != null) {
                mDateSetListener.onDateSet(this,
                        mCalendar.get(Calendar.YEAR),
                        mCalendar.get(Calendar.MONTH),
                        mCalendar.get(Calendar.DAY_OF_MONTH));
            }
        } else {
            if (mTimeSetListener != null) {
                mTimeSetListener.onTimeSet(this,
                        mCalendar.get(Calendar.HOUR_OF_DAY),
                        mCalendar.get(Calendar.MINUTE),
                        mCalendar.get(Calendar.SECOND));
            }
        }
        dismiss();
    }

    /**
     * Pads to two digits, so 7 becomes "07" and 12 stays "12". onSelect parses these strings back
     * into numbers with Integer.parseInt.
     */
    private String formatTimeUnit(int value) {
        if (value < 10) {
            return "0" + String.valueOf(value);
        }
        return String.valueOf(value);
    }

    private String getDateTitle(Calendar calendar) {
        // Calendar.MONTH is 0-based, so 1 is added, turning MONTH 0 into "01". Locale.US keeps the
        // digits ASCII whatever the device locale is.
        return calendar.get(Calendar.YEAR) + "-" +
                String.format(Locale.US, "%02d", (calendar.get(Calendar.MONTH) + 1)) + "-" +
                String.format(Locale.US, "%02d", (calendar.get(Calendar.DAY_OF_MONTH)));
    }

    private void toggleShow(ShowMode showMode) {
        if (showMode == ShowMode.DATE) {
            mDateContainer.setVisibility(View.VISIBLE);
            mTimeContainer.setVisibility(View.INVISIBLE);
            // The maximum is committed through the date view's state editor before the selection
            // is set.
            if (mMaxCalendar != null) {
                mDateView.state().edit()
                        .setMaximumDate(mMaxCalendar)
                        .commit();
            }
            // 设置选择项
            mDateView.setDateSelected(mOriginalCalendar.getTime(), true);
            // This moves the calendar page to the month of the starting day, so the preselected
            // date is the one on screen.
            mDateView.setCurrentDate(mOriginalCalendar.getTime());
            mTvTitle.setText(getDateTitle(mOriginalCalendar));
        } else {
            mTvTitle.setText(R.string.time_setting);
            mDateContainer.setVisibility(View.INVISIBLE);
            mTimeContainer.setVisibility(View.VISIBLE);
            // 设置选择项
            mHourPickerView.setSelected(mCalendar.get(Calendar.HOUR_OF_DAY));
            mMinutePickerView.setSelected(mCalendar.get(Calendar.MINUTE));
            mSecondPickerView.setSelected(mCalendar.get(Calendar.SECOND));
        }
        mShowMode = showMode;
    }

    @Override
    public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
        Log.d(TAG, "onMonthChanged: " + date.toString());
        mDateView.clearSelection();
        if (date.getYear() == mOriginalCalendar.get(Calendar.YEAR)
                && date.getMonth() == mOriginalCalendar.get(Calendar.MONTH)) {
            mCalendar.setTime(mOriginalCalendar.getTime());
        } else {
            mCalendar.set(Calendar.YEAR, date.getYear());
            mCalendar.set(Calendar.MONTH, date.getMonth());
            mCalendar.set(Calendar.DAY_OF_MONTH, 1);
        }
        mDateView.setDateSelected(mCalendar.getTime(), true);
        mDateView.setCurrentDate(mCalendar.getTime());
        mTvTitle.setText(getDateTitle(mCalendar));
    }

    @Override
    public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
        Log.d(TAG, "onDateSelected: " + date.toString());
        mCalendar.set(Calendar.YEAR, date.getYear());
        mCalendar.set(Calendar.MONTH, date.getMonth());
        mCalendar.set(Calendar.DAY_OF_MONTH, date.getDay());
        mTvTitle.setText(getDateTitle(mCalendar));
        Log.d(TAG, "onDateSelected: " + mCalendar.toString());
    }

    @Override
    public void onSelect(PickerView view, String value) {
        Log.d(TAG, "onSelect: " + value);
        // If the value does not parse, the field is set to 0.
        int intValue = 0;
        try {
            intValue = Integer.parseInt(value);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // Views are matched by identity. Any picker that is neither the hour nor the minute wheel
        // updates the seconds.
        if (view == mHourPickerView) {
            mCalendar.set(Calendar.HOUR_OF_DAY, intValue);
        } else if (view == mMinutePickerView) {
            mCalendar.set(Calendar.MINUTE, intValue);
        } else {
            mCalendar.set(Calendar.SECOND, intValue);
        }
        Log.d(TAG, "onSelect: " + mCalendar.toString());
    }

    public void setDateSetListener(OnDateSetListener dateSetListener) {
        mDateSetListener = dateSetListener;
    }

    public void setTimeSetListener(OnTimeSetListener timeSetListener) {
        mTimeSetListener = timeSetListener;
    }
}
