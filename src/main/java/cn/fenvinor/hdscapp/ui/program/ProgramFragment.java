/*
 * Edits one Program's playback schedule (date range, daily time window, weekdays and duration) and
 * its border (frame image, effect and speed). Rows in menuPanel show the current values. Tapping a
 * row slides in contentPanel with a calendar, three hour/minute/second pickers, or a RecyclerView
 * whose adapter switches between the weekday, border type and border effect lists. Each listener
 * writes straight into the shared program object, and border changes also ask the inherited
 * callback to refreshView. setProgram must be called before the view is created, and nearly every
 * handler returns early while callback, program or program.border is missing. A
 * WidgetMenuToggleEvent slides the panels and, after a date edit, brings start and end dates back
 * into order.
 */
package cn.fenvinor.hdscapp.ui.program;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.fenvinor.hdscapp.HDApplication;
import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.entity.event.WidgetMenuToggleEvent;
import cn.fenvinor.hdscapp.entity.model.BorderEffectModel;
import cn.fenvinor.hdscapp.entity.model.BorderTypeModel;
import cn.fenvinor.hdscapp.entity.model.CancelBorderTypeModel;
import cn.fenvinor.hdscapp.entity.model.NumberChooseModel;
import cn.fenvinor.hdscapp.entity.model.ProgramSwitchModel;
import cn.fenvinor.hdscapp.entity.model.RecyclerViewDataModel;
import cn.fenvinor.hdscapp.ui.adapter.BorderEffectAdapter;
import cn.fenvinor.hdscapp.ui.adapter.BorderTypeAdapter;
import cn.fenvinor.hdscapp.ui.adapter.ProgramWeekAdapter;
import cn.fenvinor.hdscapp.view.CustomSwitch;
import cn.fenvinor.hdscapp.view.dateview.CalendarDay;
import cn.fenvinor.hdscapp.view.dateview.MaterialCalendarView;
import cn.fenvinor.hdscapp.view.dateview.OnDateSelectedListener;
import cn.fenvinor.hdscapp.view.dateview.OnMonthChangedListener;
import cn.fenvinor.hdscapp.view.dateview.PickerView;
import cn.fenvinor.singlecolor.model.Area;
import cn.fenvinor.singlecolor.model.Program;
import cn.fenvinor.singlecolor.model.effect.Border;

import event.EventBusManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.options.OptionLists;
import app.options.SettingItemFactory;
import app.options.ToastUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.util.DateTimeUtils;
import app.util.LanguageUtil;

public class ProgramFragment extends PlugFragment implements
        OnDateSelectedListener, OnMonthChangedListener,
        PickerView.OnSelectListener, ProgramWeekAdapter.OnSwitchChangeListener,
        BorderTypeAdapter.BorderTypeListener, BorderEffectAdapter.EffectListener {

    /**
     * Slid together with contentPanel by animateSlide: position 1 shows an editor and position 0
     * returns to the row list.
     */
    private View menuPanel;
    private View contentPanel;

    private CustomSwitch playByDateSwitch;
    private CustomSwitch playByTimeSwitch;
    private CustomSwitch playByDurationSwitch;

    private View startDateRow;
    private View stopDateRow;
    private View startTimeRow;
    private View stopTimeRow;
    private View weekItem;
    private View durationItem;

    private TextView startDateText;
    private TextView stopDateText;
    private TextView startTimeText;
    private TextView stopTimeText;
    private TextView weekText;
    private TextView durationText;

    private View borderItem;

    private TextView borderEmptyText;
    private ImageView borderImage;

    private View editPanel;
    private FrameLayout calendarContainer;
    private LinearLayout pickerContainer;
    private MaterialCalendarView calendarView;

    private PickerView hourPicker;
    private PickerView minutePicker;
    private PickerView secondPicker;

    private View listPanel;
    private View weekTab;
    private RecyclerView listView;
    private View borderTab;
    private View settingsTab;
    private ImageView borderTabIcon;
    private ImageView settingsTabIcon;

    /**
     * Full-size bitmap shown in borderImage; null shows the "select border type" text instead.
     */
    private Bitmap borderPreview;
    private String[] weekDayLabels;
    private ArrayList<String> hourItems;
    private ArrayList<String> minuteItems;
    private ArrayList<String> secondItems;

    /**
     * True from opening either date picker until the closing WidgetMenuToggleEvent, which then
     * runs syncDateRange.
     */
    private boolean datePickerActive;
    /**
     * Tells onDateSelected and syncDateRange whether the calendar is editing startDate (true) or
     * endDate (false).
     */
    private boolean selectingStartDate;
    /**
     * Together with editingDuration, picks the field onSelect writes: duration if editingDuration,
     * else startTime if this is true, else endTime.
     */
    private boolean editingStartTime;
    private boolean editingDuration;
    private ProgramWeekAdapter weekAdapter;
    private List<RecyclerViewDataModel> weekModels;
    private BorderTypeAdapter borderTypeAdapter;
    private List<RecyclerViewDataModel> borderTypeModels;
    private BorderEffectAdapter borderEffectAdapter;
    private List<RecyclerViewDataModel> effectModels;
    /**
     * Shared with the caller and edited in place. Nothing here copies it, so changes show up
     * wherever else the same object is held.
     */
    private Program program;

    private void onBorderClick(@Nullable View view) {
        showBorderPanel();
    }

    private void onDurationClick(@Nullable View view) {
        showDurationPicker();
    }

    /**
     * Builds the effect list once from the current border. Index 1 of effectModels must hold the
     * NumberChooseModel that onNumberChosen updates.
     */
    private void ensureEffectAdapter() {
        if (isProgramUnavailable()) {
            return;
        }
        if (borderEffectAdapter == null) {
            effectModels = SettingItemFactory.borderSettingItems(program.border, getSafeContext());
            borderEffectAdapter = new BorderEffectAdapter(getActivity(), effectModels);
            borderEffectAdapter.setListener(this);
        }
    }

    /**
     * The type list and its adapter are each built only when still null. refreshBorderPreview may
     * have filled borderTypeModels earlier, and then this reuses that list.
     */
    private void ensureBorderTypeAdapter() {
        if (isProgramUnavailable()) {
            return;
        }
        if (borderTypeModels == null) {
            borderTypeModels = SettingItemFactory.borderTypeItems(program.border, callback.getColorLevel(), getSafeContext());
        }
        if (borderTypeAdapter == null) {
            borderTypeAdapter = new BorderTypeAdapter(borderTypeModels);
            borderTypeAdapter.setListener(this);
        }
    }

    /**
     * Weekday labels are picked once, from the two Chinese language names or else the English
     * array. The labels and listeners are set again on every call, as the calendar view may be new.
     */
    private void setupCalendar() {
        if (weekDayLabels == null) {
            String language = LanguageUtil.getLanguage(HDApplication.getAppContext());
            if (language.equals("简体中文") || language.equals("繁體中文")) {
                weekDayLabels = getResources().getStringArray(R.array.week_zh_array);
            } else {
                weekDayLabels = getResources().getStringArray(R.array.week_en_array);
            }
        }
        calendarView.setWeekDayLabels(weekDayLabels);
        calendarView.setOnDateChangedListener(this);
        calendarView.setOnMonthChangedListener(this);
    }

    /**
     * Builds the seven weekday switch models once. onSwitchChanged expects them in order from
     * Monday at index 0 to Sunday at index 6.
     */
    private void ensureWeekAdapter() {
        if (isProgramUnavailable()) {
            return;
        }
        if (weekAdapter == null) {
            weekModels = SettingItemFactory.programWeekItems(program, getSafeContext());
            weekAdapter = new ProgramWeekAdapter(weekModels);
            weekAdapter.setOnSwitchChangeListener(this);
        }
    }

    /**
     * Builds the zero-padded value lists only once (24 hours, 60 minutes, 60 seconds). Listeners
     * and data are attached again on every call, so pickers from a recreated view still report to
     * this fragment.
     */
    private void initTimePickerData() {
        if (hourItems == null || minuteItems == null || secondItems == null) {
            hourItems = new ArrayList<>();
            for (int i = 0; i < 24; i++) {
                hourItems.add(formatTwoDigits(i));
            }
            minuteItems = new ArrayList<>();
            for (int i = 0; i < 60; i++) {
                minuteItems.add(formatTwoDigits(i));
            }
            secondItems = new ArrayList<>();
            for (int i = 0; i < 60; i++) {
                secondItems.add(formatTwoDigits(i));
            }
        }
        hourPicker.setOnSelectListener(this);
        minutePicker.setOnSelectListener(this);
        secondPicker.setOnSelectListener(this);
        hourPicker.setData(hourItems);
        minutePicker.setData(minuteItems);
        secondPicker.setData(secondItems);
    }

    // Keeps the edited time off the opposite boundary time and wraps it into one day.
    private int adjustTime(int newTime, boolean isStartTime) {
        // Times are seconds from midnight, 0 to 86399, and onSelect never produces a value above
        // 86399.
        int otherTime = isStartTime ? program.endTime : program.startTime;
        // With int inputs this branch runs only when both times are equal. An edited start moves
        // one second earlier and an edited end one second later, e.g. end 3600 and new start 3600
        // gives start 3599.
        if (Math.abs(newTime - otherTime) < 1) {
            if (newTime > otherTime || (newTime >= otherTime && !isStartTime)) {
                newTime = otherTime + 1;
            } else {
                newTime = otherTime - 1;
            }
        } else if (newTime + 86400 - otherTime >= 1) {
            if (otherTime + 86400 - newTime < 1) {
                newTime = otherTime - 1;
            }
        } else {
            newTime = otherTime + 1;
        }
        // Wraps the result into one day: start and end both 0 with the start being edited gives
        // -1, which becomes 86399.
        if (newTime < 0) {
            newTime += 86400;
        }
        if (newTime >= 86400) {
            newTime -= 86400;
        }
        return newTime;
    }

    /**
     * Finds the preview for the saved border by rebuilding the type list and matching each entry's
     * "fullPath" with program.border.path. The rebuilt list replaces borderTypeModels and is
     * pushed into any existing adapter, so selection handlers and the adapter work on the same
     * models.
     */
    private void refreshBorderPreview() {
        if (isProgramUnavailable()) {
            return;
        }
        Border border = program.border;
        if (!border.enable) {
            borderPreview = null;
        } else {
            List<RecyclerViewDataModel> models = SettingItemFactory.borderTypeItems(border, callback.getColorLevel(), getSafeContext());
            borderTypeModels = models;
            if (borderTypeAdapter != null) {
                borderTypeAdapter.updateModels(models);
            }
            for (int i = 0; i < borderTypeModels.size(); i++) {
                if (!(borderTypeModels.get(i) instanceof BorderTypeModel)) {
                    continue;
                }
                BorderTypeModel model = (BorderTypeModel) borderTypeModels.get(i);
                // If no entry matches the saved path, borderPreview keeps whatever value it
                // already held.
                if (model.getBorderInfo().get("fullPath").toString().equals(program.border.path)) {
                    borderPreview = (Bitmap) model.getBorderInfo().get("value");
                    break;
                }
            }
        }
        refreshBorderImage();
    }

    /**
     * Opens the list panel on the border type tab. showBorderList creates the adapter if needed
     * before attaching it.
     */
    private void showBorderPanel() {
        if (isProgramUnavailable()) {
            return;
        }
        animateSlide(1, menuPanel, contentPanel);
        editPanel.setVisibility(View.GONE);
        listPanel.setVisibility(View.VISIBLE);
        callback.onWidgetMenuToggle(true, false, getString(R.string.select_border), "");
        showBorderList();
    }

    private void showStartDatePicker() {
        if (isProgramUnavailable()) {
            return;
        }
        // Paging is turned back off when the panels close in handleMessage.
        calendarView.setPagingEnabled(true);
        setupCalendar();
        datePickerActive = true;
        selectingStartDate = true;
        // Clears any earlier selection so only the stored date stays marked.
        calendarView.clearSelection();
        Calendar calendar = Calendar.getInstance();
        // Stored dates are epoch seconds shifted by DateTimeUtils.getTimezoneOffsetSeconds().
        // Subtracting the offset and multiplying by 1000 gives the instant in milliseconds that
        // Calendar expects.
        calendar.setTimeInMillis((program.startDate - DateTimeUtils.getTimezoneOffsetSeconds()) * 1000L);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendarView.setDateSelected(calendar.getTime(), true);
        // Moves the calendar to the month of the stored date, so it does not open on the month
        // last viewed.
        calendarView.setCurrentDate(calendar.getTime());
        Log.d("ProgramFragment", "onDateStartItemClick: " + calendar.getTime());
        animateSlide(1, menuPanel, contentPanel);
        editPanel.setVisibility(View.VISIBLE);
        calendarContainer.setVisibility(View.VISIBLE);
        pickerContainer.setVisibility(View.GONE);
        listPanel.setVisibility(View.GONE);
        // The row text is year/month/day, and joinDateParts cuts it to year/month as the subtitle.
        callback.onWidgetMenuToggle(true, true, getString(R.string.select_play_date), joinDateParts(startDateText.getText().toString(), "/"));
    }

    private void showStopDatePicker() {
        if (isProgramUnavailable()) {
            return;
        }
        calendarView.setPagingEnabled(true);
        setupCalendar();
        datePickerActive = true;
        selectingStartDate = false;
        calendarView.clearSelection();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis((program.endDate - DateTimeUtils.getTimezoneOffsetSeconds()) * 1000L);
        // The stop date is pinned to 23:59:59 so the whole last day counts, matching what
        // onDateSelected stores.
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendarView.setDateSelected(calendar.getTime(), true);
        calendarView.setCurrentDate(calendar.getTime());
        Log.d("ProgramFragment", "onDateStopItemClick: " + calendar.getTime());
        animateSlide(1, menuPanel, contentPanel);
        editPanel.setVisibility(View.VISIBLE);
        calendarContainer.setVisibility(View.VISIBLE);
        pickerContainer.setVisibility(View.GONE);
        listPanel.setVisibility(View.GONE);
        callback.onWidgetMenuToggle(true, true, getString(R.string.select_stop_date), joinDateParts(stopDateText.getText().toString(), "/"));
    }

    /**
     * Row visibility and the playByDate flag always change together. Durations and times are only
     * hidden, not reset.
     */
    private void setPlayByDate(boolean visible) {
        if (isProgramUnavailable()) {
            return;
        }
        setDateRowsVisible(visible);
        program.playByDate = visible;
    }

    private void showDurationPicker() {
        if (isProgramUnavailable()) {
            return;
        }
        // Clearing editingStartTime and setting editingDuration sends picker changes from here on
        // into program.duration.
        initTimePickerData();
        editingStartTime = false;
        editingDuration = true;
        hourPicker.setData(hourItems);
        minutePicker.setData(minuteItems);
        secondPicker.setData(secondItems);
        int duration = program.duration;
        // Splits seconds into picker indexes: 3725 gives hour 1, minute 2, second 5. An index
        // outside the picker data, such as hour 24 or more from a long duration, depends on how
        // PickerView.setSelected handles it.
        int hour = duration / 3600;
        int minute = (duration - hour * 3600) / 60;
        int second = (duration - hour * 3600) - minute * 60;
        hourPicker.setSelected(hour);
        minutePicker.setSelected(minute);
        secondPicker.setSelected(second);
        Log.d("ProgramFragment", "onPlayDurationItemClick: " + hour + " " + minute + " " + second);
        animateSlide(1, menuPanel, contentPanel);
        editPanel.setVisibility(View.VISIBLE);
        calendarContainer.setVisibility(View.GONE);
        pickerContainer.setVisibility(View.VISIBLE);
        listPanel.setVisibility(View.GONE);
        callback.onWidgetMenuToggle(true, false, getString(R.string.play_duration), "");
    }

    private void setPlayByDuration(boolean visible) {
        if (isProgramUnavailable()) {
            return;
        }
        durationItem.setVisibility(visible ? View.VISIBLE : View.GONE);
        program.playByDuration = visible;
    }

    private void showStartTimePicker() {
        if (isProgramUnavailable()) {
            return;
        }
        initTimePickerData();
        // Picker changes now go to startTime, which adjustTime keeps apart from endTime.
        editingStartTime = true;
        editingDuration = false;
        hourPicker.setData(hourItems);
        minutePicker.setData(minuteItems);
        secondPicker.setData(secondItems);
        int startTime = program.startTime;
        int hour = startTime / 3600;
        int minute = (startTime - hour * 3600) / 60;
        int second = (startTime - hour * 3600) - minute * 60;
        hourPicker.setSelected(hour);
        minutePicker.setSelected(minute);
        secondPicker.setSelected(second);
        Log.d("ProgramFragment", "onTimeStartItemClick: " + hour + " " + minute + " " + second);
        animateSlide(1, menuPanel, contentPanel);
        editPanel.setVisibility(View.VISIBLE);
        calendarContainer.setVisibility(View.GONE);
        pickerContainer.setVisibility(View.VISIBLE);
        listPanel.setVisibility(View.GONE);
        callback.onWidgetMenuToggle(true, false, getString(R.string.start_play_time), "");
    }

    private void showStopTimePicker() {
        if (isProgramUnavailable()) {
            return;
        }
        initTimePickerData();
        // Both flags false makes onSelect write endTime.
        editingStartTime = false;
        editingDuration = false;
        hourPicker.setData(hourItems);
        minutePicker.setData(minuteItems);
        secondPicker.setData(secondItems);
        int endTime = program.endTime;
        int hour = endTime / 3600;
        int minute = (endTime - hour * 3600) / 60;
        int second = (endTime - hour * 3600) - minute * 60;
        hourPicker.setSelected(hour);
        minutePicker.setSelected(minute);
        secondPicker.setSelected(second);
        Log.d("ProgramFragment", "onTimeStopItemClick: " + hour + " " + minute + " " + second);
        animateSlide(1, menuPanel, contentPanel);
        editPanel.setVisibility(View.VISIBLE);
        calendarContainer.setVisibility(View.GONE);
        pickerContainer.setVisibility(View.VISIBLE);
        listPanel.setVisibility(View.GONE);
        callback.onWidgetMenuToggle(true, false, getString(R.string.stop_play_time), "");
    }

    private void setPlayByTime(boolean visible) {
        if (isProgramUnavailable()) {
            return;
        }
        setTimeRowsVisible(visible);
        program.playByTime = visible;
    }

    /**
     * Opens the list panel with the weekday switches. selectTab(WEEK) hides weekTab while this
     * list is shown.
     */
    private void showWeekPanel() {
        if (isProgramUnavailable()) {
            return;
        }
        ensureWeekAdapter();
        animateSlide(1, menuPanel, contentPanel);
        editPanel.setVisibility(View.GONE);
        listPanel.setVisibility(View.VISIBLE);
        callback.onWidgetMenuToggle(true, false, getString(R.string.select_date), "");
        listView.setAdapter(weekAdapter);
        selectTab(ProgramTab.WEEK);
    }

    /**
     * Switches the shared RecyclerView to the effect list. It is reached from the settings tab
     * while the border list is open.
     */
    private void showSettingsPanel() {
        ensureEffectAdapter();
        listView.setAdapter(borderEffectAdapter);
        selectTab(ProgramTab.SETTINGS);
    }

    private void showBorderList() {
        ensureBorderTypeAdapter();
        listView.setAdapter(borderTypeAdapter);
        selectTab(ProgramTab.BORDER);
    }

    /**
     * True only if every child area is at least 8 by 8. A program with no children passes.
     */
    private boolean allAreasLargeEnough() {
        for (int i = 0; i < program.childCount(); i++) {
            Area area = program.getChild(i);
            if (area.width < 8 || area.height < 8) {
                return false;
            }
        }
        return true;
    }

    // Keeps the start date from falling after the end date once the calendar is closed.
    private void syncDateRange() {
        if (isProgramUnavailable()) {
            return;
        }
        if (selectingStartDate) {
            if (program.startDate > program.endDate) {
                // 86399 is one day minus one second, so the new end is 23:59:59 of the start's
                // day, and stopDateText copies the start text to match.
                program.endDate = program.startDate + 86399L;
                stopDateText.setText(startDateText.getText());
            }
        } else if (program.endDate < program.startDate) {
            program.startDate = program.endDate - 86399L;
            startDateText.setText(stopDateText.getText());
        }
    }

    /**
     * Guard used by most entry points. onViewCreated still binds views and listeners when it is
     * true, but skips filling in values.
     */
    private boolean isProgramUnavailable() {
        return callback == null || program == null || program.border == null;
    }

    private void refreshBorderImage() {
        if (borderPreview == null) {
            borderEmptyText.setVisibility(View.VISIBLE);
            borderImage.setVisibility(View.GONE);
            borderEmptyText.setText(getString(R.string.select_border_type));
            return;
        }
        borderEmptyText.setVisibility(View.GONE);
        borderImage.setVisibility(View.VISIBLE);
        borderImage.setImageBitmap(borderPreview);
    }

    /**
     * Resets both tabs to the unselected background and makes weekTab visible, then marks the
     * requested tab.
     */
    private void selectTab(@NonNull ProgramTab tab) {
        weekTab.setVisibility(View.VISIBLE);
        borderTab.setBackgroundResource(R.drawable.selector_radio_button_small_le);
        settingsTab.setBackgroundResource(R.drawable.selector_radio_button_small_le);
        switch (tab) {
            case WEEK:
                weekTab.setVisibility(View.GONE);
                break;
            case BORDER:
                borderTab.setBackgroundResource(R.drawable.selector_radio_button_small_ce);
                borderTabIcon.setBackgroundResource(R.drawable.selector_border);
                settingsTabIcon.setBackgroundResource(R.drawable.selector_fram_setting);
                break;
            case SETTINGS:
                settingsTab.setBackgroundResource(R.drawable.selector_radio_button_small_ce);
                borderTabIcon.setBackgroundResource(R.drawable.selector_border_checked);
                settingsTabIcon.setBackgroundResource(R.drawable.selector_fram_setting_checked);
                break;
            default:
                borderTab.setBackgroundResource(R.drawable.selector_radio_button_small_ce);
                borderTabIcon.setBackgroundResource(R.drawable.selector_border);
                settingsTabIcon.setBackgroundResource(R.drawable.selector_fram_setting);
                break;
        }
    }

    private void setDateRowsVisible(boolean visible) {
        if (visible) {
            startDateRow.setVisibility(View.VISIBLE);
            stopDateRow.setVisibility(View.VISIBLE);
        } else {
            startDateRow.setVisibility(View.GONE);
            stopDateRow.setVisibility(View.GONE);
        }
    }

    private void setTimeRowsVisible(boolean visible) {
        if (visible) {
            startTimeRow.setVisibility(View.VISIBLE);
            stopTimeRow.setVisibility(View.VISIBLE);
        } else {
            startTimeRow.setVisibility(View.GONE);
            stopTimeRow.setVisibility(View.GONE);
        }
    }

    /**
     * Pads to two digits: 7 gives "07" and 12 stays "12". Picker items and the date text depend on
     * this format.
     */
    private String formatTwoDigits(int value) {
        return value < 10 ? "0" + String.valueOf(value) : String.valueOf(value);
    }

    /**
     * Falls back to the application context once the fragment is detached and getContext() returns
     * null.
     */
    private Context getSafeContext() {
        Context context = getContext();
        return context == null ? HDApplication.getAppContext() : context;
    }

    /**
     * Turns "year/month/day" into year + separator + month. Empty text, or text with fewer than
     * two parts (the index throws and the catch returns), gives an empty string.
     */
    private String joinDateParts(String date, String separator) {
        if (TextUtils.isEmpty(date)) {
            return "";
        }
        try {
            String[] parts = date.split("/");
            return parts[0] + separator + parts[1];
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The isRegistered check keeps a repeated onCreateView from registering twice, since EventBus
     * rejects a second registration of the same subscriber.
     */
    private void registerEventBus() {
        if (!EventBusManager.getDefault().isRegistered(this)) {
            EventBusManager.getDefault().register(this);
        }
    }

    private void onPlayByDateChanged(CustomSwitch button, boolean checked) {
        setPlayByDate(checked);
    }

    private void onPlayByTimeChanged(CustomSwitch button, boolean checked) {
        setPlayByTime(checked);
    }

    private void onBorderTabClick(View view) {
        showBorderList();
    }

    private void onSettingsTabClick(View view) {
        showSettingsPanel();
    }

    private void onPlayByDurationChanged(CustomSwitch button, boolean checked) {
        setPlayByDuration(checked);
    }

    private void onStartDateClick(View view) {
        showStartDatePicker();
    }

    private void onStopDateClick(View view) {
        showStopDatePicker();
    }

    private void onStartTimeClick(View view) {
        showStartTimePicker();
    }

    private void onStopTimeClick(View view) {
        showStopTimePicker();
    }

    private void onWeekClick(@Nullable View view) {
        showWeekPanel();
    }

    @Override
    public void onBorderTypeSelected(@NonNull BorderTypeModel model) {
        if (isProgramUnavailable()) {
            return;
        }
        Bitmap bitmap = (Bitmap) model.getBorderInfo().get("value");
        int borderSize = bitmap.getHeight() / 6;
        if (program.width - borderSize * 2 < 8 || program.height - borderSize * 2 < 8) {
            ToastUtils.showText(getString(R.string.area_cant_to_small), Toast.LENGTH_SHORT);
            return;
        }
        // Saves the current border so it can be restored if any child area ends up too small.
        boolean previousEnable = program.border.enable;
        String previousPath = program.border.path;
        Bitmap previousImage = program.border.image;
        int previousLength = program.border.length;
        int previousSize = program.border.size;
        for (int i = 0; i < borderTypeModels.size(); i++) {
            if (!(borderTypeModels.get(i) instanceof BorderTypeModel)) {
                continue;
            }
            BorderTypeModel current = (BorderTypeModel) borderTypeModels.get(i);
            if (current.getGroupId() != model.getGroupId() || current.getIndexOfGroup() != model.getIndexOfGroup()) {
                continue;
            }
            program.border.enable = true;
            program.border.path = current.getBorderInfo().get("fullPath").toString();
            // The stored image is the bitmap scaled to one sixth in each direction, and length and
            // size come from that scaled copy. borderPreview keeps the full bitmap.
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 6, bitmap.getHeight() / 6, true);
            program.border.image = scaledBitmap;
            program.border.length = scaledBitmap.getWidth();
            program.border.size = scaledBitmap.getHeight();
            break;
        }
        // The refresh comes before the area check, so the areas are measured with the new border
        // applied.
        callback.refreshView(program.border);
        // On failure the old values are put back and a second refresh shows the previous border
        // again.
        if (!allAreasLargeEnough()) {
            Border border = program.border;
            border.enable = previousEnable;
            border.path = previousPath;
            border.image = previousImage;
            border.length = previousLength;
            border.size = previousSize;
            callback.refreshView(border);
            ToastUtils.showText(getString(R.string.area_cant_to_small), Toast.LENGTH_SHORT);
            return;
        }
        ((CancelBorderTypeModel) borderTypeModels.get(0)).setSelectedState(false);
        for (int i = 0; i < borderTypeModels.size(); i++) {
            if (!(borderTypeModels.get(i) instanceof BorderTypeModel)) {
                continue;
            }
            BorderTypeModel current = (BorderTypeModel) borderTypeModels.get(i);
            // An entry is selected only when both its group id and its index in the group match,
            // so just one border type is marked.
            if (current.getGroupId() == model.getGroupId() && current.getIndexOfGroup() == model.getIndexOfGroup()) {
                current.setSelectedState(true);
            } else {
                current.setSelectedState(false);
            }
        }
        borderTypeAdapter.notifyDataSetChanged();
        borderPreview = bitmap;
        refreshBorderImage();
    }

    @Override
    public void onSwitchChanged(boolean checked, @NonNull ProgramSwitchModel item) {
        if (isProgramUnavailable()) {
            return;
        }
        // Each case updates the program flag and the switch model at the matching index, then the
        // list and the summary text are redrawn from the program.
        switch (item.getType()) {
            case MON:
                program.playOnMonday = checked;
                ((ProgramSwitchModel) weekModels.get(0)).setSelectedState(checked);
                break;
            case TUE:
                program.playOnTuesday = checked;
                ((ProgramSwitchModel) weekModels.get(1)).setSelectedState(checked);
                break;
            case WED:
                program.playOnWednesday = checked;
                ((ProgramSwitchModel) weekModels.get(2)).setSelectedState(checked);
                break;
            case THUR:
                program.playOnThursday = checked;
                ((ProgramSwitchModel) weekModels.get(3)).setSelectedState(checked);
                break;
            case FRI:
                program.playOnFriday = checked;
                ((ProgramSwitchModel) weekModels.get(4)).setSelectedState(checked);
                break;
            case SAT:
                program.playOnSaturday = checked;
                ((ProgramSwitchModel) weekModels.get(5)).setSelectedState(checked);
                break;
            case SUN:
                program.playOnSunday = checked;
                ((ProgramSwitchModel) weekModels.get(6)).setSelectedState(checked);
                break;
            default:
                break;
        }
        weekAdapter.notifyDataSetChanged();
        weekText.setText(OptionLists.getPlayDaysText(program, getSafeContext()));
    }

    @Override
    public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
        if (isProgramUnavailable()) {
            return;
        }
        Calendar calendar = date.getCalendar();
        Log.d("ProgramFragment", "onDateSelected: " + calendar.getTime().toString());
        // The month is zero-based here, so +1 gives 1 to 12. The text uses the same year/MM/dd
        // form that onViewCreated formats.
        String dateText = date.getYear() + "/" + formatTwoDigits(date.getMonth() + 1) + "/" + formatTwoDigits(date.getDay());
        if (selectingStartDate) {
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            // Adds the timezone offset back, the reverse of the conversion used when opening the
            // calendar.
            program.startDate = calendar.getTimeInMillis() / 1000 + DateTimeUtils.getTimezoneOffsetSeconds();
            startDateText.setText(dateText);
        } else {
            calendar.set(Calendar.HOUR_OF_DAY, 23);
            calendar.set(Calendar.MINUTE, 59);
            calendar.set(Calendar.SECOND, 59);
            program.endDate = calendar.getTimeInMillis() / 1000 + DateTimeUtils.getTimezoneOffsetSeconds();
            stopDateText.setText(dateText);
        }
    }

    @Override
    public void onNumberChosen(NumberChooseModel item, int value) {
        if (isProgramUnavailable()) {
            return;
        }
        ((NumberChooseModel) effectModels.get(1)).setMiddleIndex(value);
        program.border.speed = OptionLists.getNumbers1To9().get(value);
        callback.refreshView(program.border);
    }

    /**
     * Must be called before onViewCreated for the rows to show the program's values. Changing it
     * later does not rebuild adapters that already exist.
     */
    public void setProgram(Program program) {
        this.program = program;
    }

    @Override
    public void onEffectSelected(@NonNull BorderEffectModel model) {
        if (isProgramUnavailable()) {
            return;
        }
        for (int i = 0; i < effectModels.size(); i++) {
            if (!(effectModels.get(i) instanceof BorderEffectModel)) {
                continue;
            }
            BorderEffectModel current = (BorderEffectModel) effectModels.get(i);
            current.setSelectedState(current.getValue() == model.getValue());
        }
        borderEffectAdapter.notifyDataSetChanged();
        program.border.effects = model.getValue();
        callback.refreshView(program.border);
    }

    @Override
    public void onMonthChanged(MaterialCalendarView widget, @NonNull CalendarDay date) {
        if (isProgramUnavailable()) {
            return;
        }
        String monthTitle = date.getYear() + "/" + formatTwoDigits(date.getMonth() + 1);
        // The calendar title tracks the visible month as year/MM.
        callback.onTitleChanged(monthTitle);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMessage(@NonNull WidgetMenuToggleEvent event) {
        if (event.isWidgetMenuShowFlag()) {
            animateSlide(1, menuPanel, contentPanel);
            return;
        }
        animateSlide(0, menuPanel, contentPanel);
        calendarView.setPagingEnabled(false);
        if (datePickerActive) {
            syncDateRange();
            datePickerActive = false;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Registration here pairs with the unregistration in onDestroyView, so events arrive only
        // while the view exists.
        registerEventBus();
        return inflater.inflate(R.layout.fragment_program, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (EventBusManager.getDefault().isRegistered(this)) {
            EventBusManager.getDefault().unregister(this);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        menuPanel = view.findViewById(R.id.left_chs_container);
        contentPanel = view.findViewById(R.id.calendarcontainer);

        playByDateSwitch = view.findViewById(R.id.cb_play_by_date);
        playByTimeSwitch = view.findViewById(R.id.cb_play_by_time);
        playByDurationSwitch = view.findViewById(R.id.cb_play_by_duration);

        startDateRow = view.findViewById(R.id.item_date_start);
        stopDateRow = view.findViewById(R.id.item_date_stop);
        startTimeRow = view.findViewById(R.id.item_time_start);
        stopTimeRow = view.findViewById(R.id.item_time_stop);
        weekItem = view.findViewById(R.id.item_date_reset);
        durationItem = view.findViewById(R.id.item_play_duration);

        startDateText = view.findViewById(R.id.txt_date_item_start);
        stopDateText = view.findViewById(R.id.txt_date_item_stop);
        startTimeText = view.findViewById(R.id.txt_time_item_start);
        stopTimeText = view.findViewById(R.id.txt_time_item_stop);
        weekText = view.findViewById(R.id.txt_week_item_reset);
        durationText = view.findViewById(R.id.txt_duration_item);

        borderItem = view.findViewById(R.id.item_border_type);
        borderEmptyText = view.findViewById(R.id.border_txt_preview);
        borderImage = view.findViewById(R.id.border_img_preview);

        playByDateSwitch.setOnCheckedChangeListener(this::onPlayByDateChanged);
        playByTimeSwitch.setOnCheckedChangeListener(this::onPlayByTimeChanged);
        playByDurationSwitch.setOnCheckedChangeListener(this::onPlayByDurationChanged);
        startDateRow.setOnClickListener(this::onStartDateClick);
        stopDateRow.setOnClickListener(this::onStopDateClick);
        startTimeRow.setOnClickListener(this::onStartTimeClick);
        stopTimeRow.setOnClickListener(this::onStopTimeClick);
        weekItem.setOnClickListener(this::onWeekClick);
        durationItem.setOnClickListener(this::onDurationClick);
        borderItem.setOnClickListener(this::onBorderClick);

        editPanel = contentPanel.findViewById(R.id.linear_picker_tools);
        calendarContainer = contentPanel.findViewById(R.id.widgetarea_program_prop);
        pickerContainer = contentPanel.findViewById(R.id.linear_picker_program_prop);
        calendarView = contentPanel.findViewById(R.id.calendarView);
        hourPicker = contentPanel.findViewById(R.id.picker_hour);
        minutePicker = contentPanel.findViewById(R.id.picker_minute);
        secondPicker = contentPanel.findViewById(R.id.picker_second);
        listPanel = contentPanel.findViewById(R.id.right_rcv_container);
        weekTab = contentPanel.findViewById(R.id.ll_reset);
        listView = contentPanel.findViewById(R.id.rv_border_type);
        borderTab = contentPanel.findViewById(R.id.ll_border);
        settingsTab = contentPanel.findViewById(R.id.ll_frame_effect);
        borderTabIcon = contentPanel.findViewById(R.id.iv_border_icon);
        settingsTabIcon = contentPanel.findViewById(R.id.iv_frame_icon);

        borderTab.setOnClickListener(this::onBorderTabClick);
        settingsTab.setOnClickListener(this::onSettingsTabClick);
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Views and listeners are bound before this check so that later taps hit bound views.
        // Those taps then return early through the same guard.
        if (isProgramUnavailable()) {
            return;
        }

        calendarView.setPagingEnabled(false);
        playByDateSwitch.setChecked(program.playByDate);
        setDateRowsVisible(program.playByDate);

        Calendar startCalendar = Calendar.getInstance();
        // The start date is shown at 00:00:00 and the stop date at 23:59:59, the same bounds that
        // onDateSelected stores.
        startCalendar.setTimeInMillis((program.startDate - DateTimeUtils.getTimezoneOffsetSeconds()) * 1000L);
        startCalendar.set(Calendar.HOUR_OF_DAY, 0);
        startCalendar.set(Calendar.MINUTE, 0);
        startCalendar.set(Calendar.SECOND, 0);
        startDateText.setText(DateTimeUtils.formatDate(startCalendar.getTime(), "yyyy/MM/dd"));

        Calendar stopCalendar = Calendar.getInstance();
        stopCalendar.setTimeInMillis((program.endDate - DateTimeUtils.getTimezoneOffsetSeconds()) * 1000L);
        stopCalendar.set(Calendar.HOUR_OF_DAY, 23);
        stopCalendar.set(Calendar.MINUTE, 59);
        stopCalendar.set(Calendar.SECOND, 59);
        stopDateText.setText(DateTimeUtils.formatDate(stopCalendar.getTime(), "yyyy/MM/dd"));

        playByTimeSwitch.setChecked(program.playByTime);
        setTimeRowsVisible(program.playByTime);
        startTimeText.setText(DateTimeUtils.formatDuration(program.startTime));
        stopTimeText.setText(DateTimeUtils.formatDuration(program.endTime));
        weekText.setText(OptionLists.getPlayDaysText(program, getSafeContext()));

        playByDurationSwitch.setChecked(program.playByDuration);
        durationItem.setVisibility(program.playByDuration ? View.VISIBLE : View.GONE);
        durationText.setText(DateTimeUtils.formatDuration(program.duration));

        // Runs last so that the border preview is filled from the saved path once the program is
        // known.
        refreshBorderPreview();
    }

    @Override
    public void onSelect(PickerView picker, String text) {
        if (isProgramUnavailable()) {
            return;
        }
        int value = Integer.parseInt(text);
        int baseTime = editingStartTime ? program.startTime : program.endTime;
        if (editingDuration) {
            baseTime = program.duration;
        }
        int hours = baseTime / 3600;
        // The division and multiplication leave the minutes part in whole seconds, such as 120 for
        // two minutes, so it can be subtracted directly.
        int minutes = (baseTime - hours * 3600) / 60 * 60;
        int seconds = (baseTime - hours * 3600) - minutes;
        if (picker == hourPicker) {
            baseTime -= hours * 3600;
            value *= 3600;
        } else if (picker == minutePicker) {
            baseTime -= minutes;
            value *= 60;
        } else {
            baseTime -= seconds;
        }
        baseTime += value;
        if (editingDuration) {
            // A duration of all zeros becomes one second, so a stored duration is never zero.
            if (baseTime <= 0) {
                baseTime = 1;
            }
            program.duration = baseTime;
            durationText.setText(DateTimeUtils.formatDuration(baseTime));
        } else if (editingStartTime) {
            // Start and end times go through adjustTime so they never end up equal.
            baseTime = adjustTime(baseTime, true);
            program.startTime = baseTime;
            startTimeText.setText(DateTimeUtils.formatDuration(baseTime));
        } else {
            baseTime = adjustTime(baseTime, false);
            program.endTime = baseTime;
            stopTimeText.setText(DateTimeUtils.formatDuration(baseTime));
        }
    }

    @Override
    public void onCancelBorderSelected(@NonNull CancelBorderTypeModel model) {
        if (isProgramUnavailable()) {
            return;
        }
        model.setSelectedState(true);
        for (int i = 0; i < borderTypeModels.size(); i++) {
            if (!(borderTypeModels.get(i) instanceof BorderTypeModel)) {
                continue;
            }
            ((BorderTypeModel) borderTypeModels.get(i)).setSelectedState(false);
        }
        borderTypeAdapter.notifyDataSetChanged();
        borderPreview = null;
        refreshBorderImage();
        program.border.enable = false;
        callback.refreshView(program.border);
    }

    /**
     * Chooses which tab selectTab marks. WEEK also hides weekTab.
     */
    private enum ProgramTab {
        WEEK,
        BORDER,
        SETTINGS
    }
}
