/*
 * Edits one Program's playback schedule and border through switches, rows and a shared panel that
 * shows a calendar, an hour/minute/second picker or a tabbed list. setProgramView must supply the
 * view and its model before the view is created, because bindProgramData copies the model into the
 * rows then, and every handler returns early while the program, view or inherited delegate is
 * missing. Row clicks open the panel and set editing flags, which the calendar, picker and adapter
 * callbacks read to pick the model field to write. Hiding the fragment slides back and, after a
 * date edit, puts the two dates back in order.
 */
package cn.fenvinor.hdscapp.ui.fullcolor.program;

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
import cn.fenvinor.hdscapp.entity.enumeration.ItemType;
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

import com.galtedex.fullcolorprogram.model.Program;
import com.galtedex.fullcolorprogram.view.widget.ProgramView;

import app.border.BorderEffect;
import app.border.ColorScheme;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.options.MenuItemFactory;
import app.options.ProgramLayout;
import app.options.ToastUtils;

import app.util.DateTimeUtils;
import app.util.LanguageUtil;

/**
 * Acts as the listener for the calendar, the three time pickers and all three list adapters. Each
 * callback writes straight into the ProgramView's model, so changes take effect without a separate
 * save step.
 */
public class FCProgramSettingFragment extends FCBaseSettingFragment
        implements OnDateSelectedListener,
        OnMonthChangedListener,
        PickerView.OnSelectListener,
        ProgramWeekAdapter.OnSwitchChangeListener,
        BorderTypeAdapter.BorderTypeListener,
        BorderEffectAdapter.EffectListener {

    /**
     * Chooses the tab styling that selectTab applies. WEEK hides the tab bar, while BORDER and
     * SETTINGS show it with one tab highlighted.
     */
    private enum SettingTab {
        WEEK,
        BORDER,
        SETTINGS
    }

    /**
     * The container for the calendar and the time pickers. The week and border lists use
     * tabContainer instead, so at most one of the two is shown.
     */
    private View panel;
    private FrameLayout calendarFrame;
    private LinearLayout timePickerLayout;
    private MaterialCalendarView calendarView;
    private PickerView hourPicker;
    private PickerView minutePicker;
    private PickerView secondPicker;
    private View tabContainer;
    private View weekTabBar;
    private RecyclerView recyclerView;
    private View borderTab;
    private View settingsTab;
    private ImageView tabIconLeft;
    private ImageView tabIconRight;
    /**
     * Loaded once by initCalendar and then reused on every later opening.
     */
    private String[] weekDayLabels;
    /**
     * Built lazily by initTimePickerData. The lists run 00-23 and 00-59, so a picker position
     * equals the value it shows.
     */
    private ArrayList<String> hourItems;
    private ArrayList<String> minuteItems;
    private ArrayList<String> secondItems;
    /**
     * Set by the two date panels and cleared in onVisibilityChanged. It makes validateDateRange
     * run only after a date was actually being edited.
     */
    private boolean dateEditing;
    /**
     * Routes onDateSelected to the start date when true and to the end date when false.
     * validateDateRange also reads it to decide which bound wins.
     */
    private boolean editingStartDate;
    /**
     * Routes onSelect to the start time when true, and to the end time otherwise.
     */
    private boolean editingStartTime;
    /**
     * Takes priority over editingStartTime in onSelect. Only showPlayDurationPanel sets it to
     * true.
     */
    private boolean editingDuration;
    private ProgramWeekAdapter weekAdapter;
    /**
     * Created once from the program. onSwitchChanged expects Monday to Sunday at positions 0 to 6.
     */
    private List<RecyclerViewDataModel> weekItems;
    private BorderTypeAdapter borderTypeAdapter;
    /**
     * Position 0 must hold the CancelBorderTypeModel, because onBorderTypeSelected casts it to
     * that type.
     */
    private List<RecyclerViewDataModel> borderTypeItems;
    private BorderEffectAdapter borderEffectAdapter;
    /**
     * Position 1 must hold the NumberChooseModel that onNumberChosen updates.
     */
    private List<RecyclerViewDataModel> borderEffectItems;
    private ProgramView programView;
    private Program program;
    private View headerView;
    private View contentView;
    private CustomSwitch playByDateSwitch;
    private CustomSwitch playByTimeSwitch;
    private CustomSwitch playModeSwitch;
    private View startDateRow;
    private View endDateRow;
    private View startTimeRow;
    private View endTimeRow;
    private View weekRow;
    private View playDurationRow;
    private TextView startDateText;
    private TextView endDateText;
    private TextView startTimeText;
    private TextView endTimeText;
    private TextView playDaysText;
    private TextView playDurationText;
    private View borderRow;
    private TextView borderStatusText;
    private ImageView borderPreview;

    /**
     * True until setProgramView and the inherited delegate are both set. Every entry point that
     * touches the model checks it first and does nothing while it holds.
     */
    private boolean isUnavailable() {
        return delegate == null || program == null || programView == null;
    }

    /**
     * Resets both tabs to the normal background, then styles the chosen one. For WEEK the bar is
     * hidden and the icons keep whatever they showed before.
     */
    private void selectTab(SettingTab tab) {
        weekTabBar.setVisibility(View.VISIBLE);
        borderTab.setBackgroundResource(R.drawable.normal_tabbar);
        settingsTab.setBackgroundResource(R.drawable.normal_tabbar);
        switch (tab) {
            case WEEK:
                weekTabBar.setVisibility(View.GONE);
                break;
            case SETTINGS:
                settingsTab.setBackgroundResource(R.drawable.selected_tabbar);
                tabIconLeft.setBackgroundResource(R.drawable.selected_border_icon);
                tabIconRight.setBackgroundResource(R.drawable.normal_param_icon);
                break;
            default:
                borderTab.setBackgroundResource(R.drawable.selected_tabbar);
                tabIconLeft.setBackgroundResource(R.drawable.normal_border_icon);
                tabIconRight.setBackgroundResource(R.drawable.selected_param_icon);
                break;
        }
    }

    /**
     * Hiding the rows does not clear the stored dates, so turning the switch back on shows them
     * again.
     */
    private void setDateRowsVisible(boolean visible) {
        if (visible) {
            startDateRow.setVisibility(View.VISIBLE);
            endDateRow.setVisibility(View.VISIBLE);
        } else {
            startDateRow.setVisibility(View.GONE);
            endDateRow.setVisibility(View.GONE);
        }
    }

    private void setTimeRowsVisible(boolean visible) {
        if (visible) {
            startTimeRow.setVisibility(View.VISIBLE);
            endTimeRow.setVisibility(View.VISIBLE);
        } else {
            startTimeRow.setVisibility(View.GONE);
            endTimeRow.setVisibility(View.GONE);
        }
    }

    /**
     * Runs from the switch listener. The rows and the model flag always change together.
     */
    private void setPlayByDate(boolean enabled) {
        if (isUnavailable()) {
            return;
        }
        setDateRowsVisible(enabled);
        program.setPlayByDate(enabled);
    }

    private void setPlayByTime(boolean enabled) {
        if (isUnavailable()) {
            return;
        }
        setTimeRowsVisible(enabled);
        program.setPlayByTime(enabled);
    }

    /**
     * The model stores the mode as 1 or 0. bindProgramData treats any non-zero mode as on.
     */
    private void setPlayMode(boolean enabled) {
        if (isUnavailable()) {
            return;
        }
        playDurationRow.setVisibility(enabled ? View.VISIBLE : View.GONE);
        program.setPlayMode(enabled ? 1 : 0);
    }

    /**
     * Produces the stored model format. Locale.ENGLISH keeps ASCII digits on any device locale, so
     * March 5, 2024 becomes "2024-03-05".
     */
    private String toDateString(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(date);
    }

    /**
     * Joins the year and month of the shown date with a slash. The row shows "2024-03-05" as
     * stored and "2024/03/05" once a day is picked; both give "2024/03". Empty input, or text
     * with neither separator, gives "" because the array index fails and is caught.
     */
    private String toMonthDay(String date) {
        if (TextUtils.isEmpty(date)) {
            return "";
        }
        try {
            String[] parts = date.split("[-/]");
            return parts[0] + "/" + parts[1];
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Pads to at least two digits: 7 gives "07" and 12 gives "12". Values of 100 or more keep all
     * their digits.
     */
    private String formatTwoDigits(int value) {
        return String.format(Locale.ENGLISH, "%02d", value);
    }

    /**
     * SINGLE_BORDER maps to PURITY and DOUBLE_BORDER to MOTLEY. Every other type, null included,
     * falls through to TRICOLOR.
     */
    private ColorScheme toColorScheme(ItemType type) {
        if (type == ItemType.SINGLE_BORDER) {
            return ColorScheme.PURITY;
        }
        return type == ItemType.DOUBLE_BORDER ? ColorScheme.MOTLEY : ColorScheme.TRICOLOR;
    }

    /**
     * Lists the enabled days from Monday to Sunday, separated by "、". With Monday and Wednesday on
     * it gives "Mon、Wed" in the resource labels; with no day on, or a null program, it gives "".
     */
    private String buildPlayDaysText(Program program) {
        if (program == null) {
            return "";
        }
        StringBuilder days = new StringBuilder();
        if (program.playOnMonday) {
            days.append(getString(R.string.Mon)).append("、");
        }
        if (program.playOnTuesday) {
            days.append(getString(R.string.Tue)).append("、");
        }
        if (program.playOnWednesday) {
            days.append(getString(R.string.Wed)).append("、");
        }
        if (program.playOnThursday) {
            days.append(getString(R.string.Thur)).append("、");
        }
        if (program.playOnFriday) {
            days.append(getString(R.string.Fri)).append("、");
        }
        if (program.playOnSaturday) {
            days.append(getString(R.string.Sat)).append("、");
        }
        if (program.playOnSunday) {
            // Sunday is added without a separator, so a trailing "、" can only appear when Sunday
            // is off.
            days.append(getString(R.string.Sun));
        }
        String result = days.toString();
        // Removes that one trailing separator. With only Friday on, "Fri、" becomes "Fri".
        if (result.endsWith("、")) {
            result = result.substring(0, result.lastIndexOf("、"));
        }
        return result;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment system attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_vsc_program_setting, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The views must be bound before bindProgramData writes into them. If setProgramView has
        // not run yet, data binding is skipped and the rows keep their layout defaults.
        bindViews(view);
        bindProgramData();
    }

    private void bindViews(@NonNull View rootView) {
        headerView = rootView.findViewById(R.id.llContentHeader0);
        contentView = rootView.findViewById(R.id.llContentContainer);
        playByDateSwitch = rootView.findViewById(R.id.fcps_single_date);
        playByTimeSwitch = rootView.findViewById(R.id.fcps_single_clock);
        playModeSwitch = rootView.findViewById(R.id.fcps_single_loop);
        startDateRow = rootView.findViewById(R.id.rlDateStart);
        endDateRow = rootView.findViewById(R.id.rlDateStop);
        startTimeRow = rootView.findViewById(R.id.rlTimeStart);
        endTimeRow = rootView.findViewById(R.id.rlTimeStop);
        weekRow = rootView.findViewById(R.id.rlPlayWeek);
        playDurationRow = rootView.findViewById(R.id.rlPlayDuration);
        startDateText = rootView.findViewById(R.id.tvDateStartItem);
        endDateText = rootView.findViewById(R.id.tvDateStopItem);
        startTimeText = rootView.findViewById(R.id.tvTimeStartItem);
        endTimeText = rootView.findViewById(R.id.tvTimeStopItem);
        playDaysText = rootView.findViewById(R.id.tvPlayWeekItem);
        playDurationText = rootView.findViewById(R.id.tvPlayDurationItem);
        borderRow = rootView.findViewById(R.id.rlProgramBorder);
        borderStatusText = rootView.findViewById(R.id.tvProgramBorderItem);
        borderPreview = rootView.findViewById(R.id.ivProgramBorderItem);
        // The three switches and every row route through small method references to the show and
        // set methods below.
        playByDateSwitch.setOnCheckedChangeListener(this::onPlayByDateToggled);
        playByTimeSwitch.setOnCheckedChangeListener(this::onPlayByTimeToggled);
        playModeSwitch.setOnCheckedChangeListener(this::onPlayModeToggled);
        startDateRow.setOnClickListener(this::onStartDateClick);
        endDateRow.setOnClickListener(this::onEndDateClick);
        startTimeRow.setOnClickListener(this::onStartTimeClick);
        endTimeRow.setOnClickListener(this::onEndTimeClick);
        weekRow.setOnClickListener(this::onWeekClick);
        playDurationRow.setOnClickListener(this::onPlayDurationClick);
        borderRow.setOnClickListener(this::onBorderClick);
        // The panel widgets are looked up inside contentView rather than the root view.
        panel = contentView.findViewById(R.id.rlProgramItemPanel);
        calendarFrame = contentView.findViewById(R.id.flProgramCalendar);
        timePickerLayout = contentView.findViewById(R.id.pickerTimeContainer);
        calendarView = contentView.findViewById(R.id.canlendarView);
        hourPicker = contentView.findViewById(R.id.pvHour);
        minutePicker = contentView.findViewById(R.id.pvMinute);
        secondPicker = contentView.findViewById(R.id.pvSecond);
        tabContainer = contentView.findViewById(R.id.rlProgramParamsTab);
        weekTabBar = contentView.findViewById(R.id.llProgramSwitchTabWeek);
        recyclerView = contentView.findViewById(R.id.rvProgramTabInfos);
        borderTab = contentView.findViewById(R.id.flProgramTabBorder);
        settingsTab = contentView.findViewById(R.id.flProgramTabSettings);
        tabIconLeft = contentView.findViewById(R.id.ivProgramTabBorderBg);
        tabIconRight = contentView.findViewById(R.id.ivProgramTabSettingsBg);
        borderTab.setOnClickListener(this::onBorderTabClick);
        settingsTab.setOnClickListener(this::onSettingsTabClick);
        // The layout manager is set only once here. The week, border and effect tabs only swap the
        // adapter.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    /**
     * Copies the model into the switches and rows. The date rows show the stored "yyyy-MM-dd" text
     * until a day is picked, after which onDateSelected shows "yyyy/MM/dd".
     */
    private void bindProgramData() {
        if (isUnavailable()) {
            return;
        }
        // Paging stays off until a date panel opens, and onVisibilityChanged turns it off again.
        calendarView.setPagingEnabled(false);
        playByDateSwitch.setChecked(program.isPlayByDate());
        setDateRowsVisible(program.isPlayByDate());
        startDateText.setText(program.getStartDate());
        endDateText.setText(program.getEndDate());
        playByTimeSwitch.setChecked(program.isPlayByTime());
        setTimeRowsVisible(program.isPlayByTime());
        startTimeText.setText(program.getStartTime());
        endTimeText.setText(program.getEndTime());
        playDaysText.setText(buildPlayDaysText(program));
        playModeSwitch.setChecked(program.getPlayMode() != 0);
        // Hides the duration row when the mode is 0, matching what setPlayMode does when the
        // switch is toggled.
        playDurationRow.setVisibility(program.getPlayMode() == 0 ? View.GONE : View.VISIBLE);
        playDurationText.setText(program.getPlayDuration());
        updateBorderPreview();
    }

    private void onPlayByDateToggled(CustomSwitch view, boolean isOn) {
        setPlayByDate(isOn);
    }

    private void onPlayByTimeToggled(CustomSwitch view, boolean isOn) {
        setPlayByTime(isOn);
    }

    private void onPlayModeToggled(CustomSwitch view, boolean isOn) {
        setPlayMode(isOn);
    }

    private void onStartDateClick(View view) {
        showStartDatePanel();
    }

    private void onEndDateClick(View view) {
        showEndDatePanel();
    }

    private void onStartTimeClick(View view) {
        showStartTimePanel();
    }

    private void onEndTimeClick(View view) {
        showEndTimePanel();
    }

    private void onWeekClick(View view) {
        showWeekPanel();
    }

    private void onPlayDurationClick(View view) {
        showPlayDurationPanel();
    }

    private void onBorderClick(View view) {
        showBorderPanel();
    }

    private void onBorderTabClick(View view) {
        showBorderTab();
    }

    private void onSettingsTabClick(View view) {
        showSettingsTab();
    }

    /**
     * Opens the calendar on the stored start date. The listeners are registered and the routing
     * flags set before the selection is shown.
     */
    private void showStartDatePanel() {
        if (isUnavailable()) {
            return;
        }
        calendarView.setPagingEnabled(true);
        initCalendar();
        dateEditing = true;
        editingStartDate = true;
        // Clears any day left over from the other date panel, so only one day is highlighted.
        calendarView.clearSelection();
        Date date = parseDate(program.getStartDate());
        // A stored date that does not parse opens the calendar on today. The model is left
        // unchanged until a day is picked.
        if (date == null) {
            date = new Date();
        }
        calendarView.setDateSelected(date, true);
        calendarView.setCurrentDate(date);
        Log.d("FCProgramSettingFrag", "onDateStartItemClick: " + date);
        panel.setVisibility(View.VISIBLE);
        calendarFrame.setVisibility(View.VISIBLE);
        timePickerLayout.setVisibility(View.GONE);
        tabContainer.setVisibility(View.GONE);
        // Paired with slideViews(0, ...) in onVisibilityChanged when the fragment is hidden.
        slideViews(1, headerView, contentView);
        // Only the two date panels pass true together with a month text. onMonthChanged later
        // replaces that text through setSecondMenuExtraText.
        delegate.setSecondMenuVisible(true, true, getString(R.string.label_start_date_title), toMonthDay(startDateText.getText().toString()));
    }

    /**
     * Same as showStartDatePanel, except that editingStartDate is false, so picks go to the end
     * date.
     */
    private void showEndDatePanel() {
        if (isUnavailable()) {
            return;
        }
        calendarView.setPagingEnabled(true);
        initCalendar();
        dateEditing = true;
        editingStartDate = false;
        calendarView.clearSelection();
        Date date = parseDate(program.getEndDate());
        if (date == null) {
            date = new Date();
        }
        calendarView.setDateSelected(date, true);
        calendarView.setCurrentDate(date);
        Log.d("FCProgramSettingFrag", "onDateStopItemClick: " + date);
        panel.setVisibility(View.VISIBLE);
        calendarFrame.setVisibility(View.VISIBLE);
        timePickerLayout.setVisibility(View.GONE);
        tabContainer.setVisibility(View.GONE);
        slideViews(1, headerView, contentView);
        delegate.setSecondMenuVisible(true, true, getString(R.string.label_end_date_title), toMonthDay(endDateText.getText().toString()));
    }

    /**
     * Opens the time pickers on the stored start time. It first splits the seconds into hour,
     * minute and second: 3725 gives 1 hour, a remainder of 125, then 2 minutes and 5 seconds.
     */
    private void showStartTimePanel() {
        if (isUnavailable()) {
            return;
        }
        // initTimePickerData already sets the data and listeners; the setData calls after it
        // repeat that.
        initTimePickerData();
        editingStartTime = true;
        editingDuration = false;
        hourPicker.setData(hourItems);
        minutePicker.setData(minuteItems);
        secondPicker.setData(secondItems);
        int seconds = DateTimeUtils.parseDurationSeconds(program.getStartTime());
        int hour = seconds / 3600;
        int remainder = seconds - hour * 3600;
        int minute = remainder / 60;
        int second = remainder - (minute * 60);
        // Selects by position, which equals the value because each list starts at 00.
        hourPicker.setSelected(hour);
        minutePicker.setSelected(minute);
        secondPicker.setSelected(second);
        Log.d("FCProgramSettingFrag", "onTimeStartItemClick: " + hour + " " + minute + " " + second);
        panel.setVisibility(View.VISIBLE);
        calendarFrame.setVisibility(View.GONE);
        timePickerLayout.setVisibility(View.VISIBLE);
        tabContainer.setVisibility(View.GONE);
        slideViews(1, headerView, contentView);
        delegate.setSecondMenuVisible(true, false, getString(R.string.label_start_time_title), "");
    }

    /**
     * The mirror of showStartTimePanel. Clearing both flags routes onSelect to the end time.
     */
    private void showEndTimePanel() {
        if (isUnavailable()) {
            return;
        }
        initTimePickerData();
        editingStartTime = false;
        editingDuration = false;
        hourPicker.setData(hourItems);
        minutePicker.setData(minuteItems);
        secondPicker.setData(secondItems);
        int seconds = DateTimeUtils.parseDurationSeconds(program.getEndTime());
        int hour = seconds / 3600;
        int remainder = seconds - hour * 3600;
        int minute = remainder / 60;
        int second = remainder - (minute * 60);
        hourPicker.setSelected(hour);
        minutePicker.setSelected(minute);
        secondPicker.setSelected(second);
        Log.d("FCProgramSettingFrag", "onTimeStopItemClick: " + hour + " " + minute + " " + second);
        panel.setVisibility(View.VISIBLE);
        calendarFrame.setVisibility(View.GONE);
        timePickerLayout.setVisibility(View.VISIBLE);
        tabContainer.setVisibility(View.GONE);
        slideViews(1, headerView, contentView);
        delegate.setSecondMenuVisible(true, false, getString(R.string.label_end_time_title), "");
    }

    /**
     * Sets editingDuration, which makes onSelect read and write the play duration instead of
     * either time.
     */
    private void showPlayDurationPanel() {
        if (isUnavailable()) {
            return;
        }
        initTimePickerData();
        editingStartTime = false;
        editingDuration = true;
        hourPicker.setData(hourItems);
        minutePicker.setData(minuteItems);
        secondPicker.setData(secondItems);
        int seconds = DateTimeUtils.parseDurationSeconds(program.getPlayDuration());
        int hour = seconds / 3600;
        int remainder = seconds - hour * 3600;
        int minute = remainder / 60;
        int second = remainder - (minute * 60);
        hourPicker.setSelected(hour);
        minutePicker.setSelected(minute);
        secondPicker.setSelected(second);
        Log.d("FCProgramSettingFrag", "onPlayDurationItemClick: " + hour + " " + minute + " " + second);
        panel.setVisibility(View.VISIBLE);
        calendarFrame.setVisibility(View.GONE);
        timePickerLayout.setVisibility(View.VISIBLE);
        tabContainer.setVisibility(View.GONE);
        slideViews(1, headerView, contentView);
        delegate.setSecondMenuVisible(true, false, getString(R.string.play_duration), "");
    }

    /**
     * Hides the calendar and picker panel and shows the tab container with the week list.
     * selectTab(WEEK) then hides the tab bar, because the week list has no tabs.
     */
    private void showWeekPanel() {
        if (isUnavailable()) {
            return;
        }
        initProgramWeekAdapter();
        panel.setVisibility(View.GONE);
        tabContainer.setVisibility(View.VISIBLE);
        recyclerView.setAdapter(weekAdapter);
        selectTab(SettingTab.WEEK);
        slideViews(1, headerView, contentView);
        delegate.setSecondMenuVisible(true, false, getString(R.string.label_program_switch_title), "");
    }

    /**
     * Always opens on the border-type tab. The settings tab is reached from here through its tab
     * click.
     */
    private void showBorderPanel() {
        if (isUnavailable()) {
            return;
        }
        panel.setVisibility(View.GONE);
        tabContainer.setVisibility(View.VISIBLE);
        slideViews(1, headerView, contentView);
        delegate.setSecondMenuVisible(true, false, getString(R.string.label_program_border_title), "");
        showBorderTab();
    }

    /**
     * Reuses the cached adapter and just reattaches it, so each tab keeps the selection state of
     * its items.
     */
    private void showBorderTab() {
        initBorderTypeAdapter();
        recyclerView.setAdapter(borderTypeAdapter);
        selectTab(SettingTab.BORDER);
    }

    private void showSettingsTab() {
        initBorderEffectAdapter();
        recyclerView.setAdapter(borderEffectAdapter);
        selectTab(SettingTab.SETTINGS);
    }

    /**
     * Week labels are loaded once: the cn_week_titles array for the two Chinese language names,
     * en_week_titles otherwise. The listeners are re-registered on every opening.
     */
    private void initCalendar() {
        if (weekDayLabels == null) {
            String language = LanguageUtil.getLanguage(HDApplication.getAppContext());
            if (!language.equals("简体中文") && !language.equals("繁體中文")) {
                weekDayLabels = getResources().getStringArray(R.array.en_week_titles);
            } else {
                weekDayLabels = getResources().getStringArray(R.array.cn_week_titles);
            }
            calendarView.setWeekDayLabels(weekDayLabels);
        }
        calendarView.setOnDateChangedListener(this);
        calendarView.setOnMonthChangedListener(this);
    }

    /**
     * Rebuilds all three lists if any of them is null. The listeners and data are set again on
     * every call.
     */
    private void initTimePickerData() {
        if (hourItems == null || minuteItems == null || secondItems == null) {
            hourItems = new ArrayList<>();
            for (int hour = 0; hour < 24; hour++) {
                hourItems.add(formatTwoDigits(hour));
            }
            minuteItems = new ArrayList<>();
            for (int minute = 0; minute < 60; minute++) {
                minuteItems.add(formatTwoDigits(minute));
            }
            secondItems = new ArrayList<>();
            for (int second = 0; second < 60; second++) {
                secondItems.add(formatTwoDigits(second));
            }
        }
        hourPicker.setOnSelectListener(this);
        minutePicker.setOnSelectListener(this);
        secondPicker.setOnSelectListener(this);
        hourPicker.setData(hourItems);
        minutePicker.setData(minuteItems);
        secondPicker.setData(secondItems);
    }

    /**
     * The items are taken from the program only the first time the panel opens. After that,
     * onSwitchChanged keeps the items and the program in step.
     */
    private void initProgramWeekAdapter() {
        if (isUnavailable()) {
            return;
        }
        if (weekItems == null) {
            weekItems = MenuItemFactory.getProgramSwitchItems(program, getSafeContext());
        }
        if (weekAdapter == null) {
            weekAdapter = new ProgramWeekAdapter(weekItems);
        }
        weekAdapter.setOnSwitchChangeListener(this);
    }

    /**
     * The border items are built once from the program. The selection handlers below then change
     * their states in place.
     */
    private void initBorderTypeAdapter() {
        if (isUnavailable()) {
            return;
        }
        if (borderTypeItems == null) {
            borderTypeItems = MenuItemFactory.getBorderTypeItems(program, getSafeContext());
        }
        if (borderTypeAdapter == null) {
            borderTypeAdapter = new BorderTypeAdapter(borderTypeItems);
        }
        borderTypeAdapter.setListener(this);
    }

    /**
     * getBorderSpeedItems supplies the effect tab's items, including the NumberChooseModel at
     * position 1.
     */
    private void initBorderEffectAdapter() {
        if (isUnavailable()) {
            return;
        }
        if (borderEffectItems == null) {
            borderEffectItems = MenuItemFactory.getBorderSpeedItems(program, getSafeContext());
        }
        if (borderEffectAdapter == null) {
            borderEffectAdapter = new BorderEffectAdapter(getActivity(), borderEffectItems);
        }
        borderEffectAdapter.setListener(this);
    }

    /**
     * Returns null when the text does not parse, and callers fall back or skip in that case.
     * SimpleDateFormat is lenient by default, so "2024-13-01" rolls over into January 2025.
     */
    private Date parseDate(String dateText) {
        Date date = null;
        try {
            date = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(dateText);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Only the hide event does anything here. The flag is cleared after validation, so later hides
     * without a date edit skip the check.
     */
    @Override
    public void onVisibilityChanged(boolean visible) {
        if (!visible) {
            slideViews(0, headerView, contentView);
            calendarView.setPagingEnabled(false);
            if (dateEditing) {
                validateDateRange();
                dateEditing = false;
            }
        }
    }

    /**
     * Must run before onViewCreated for the rows to be filled. program is the view's own model, so
     * every edit here changes what the view shows.
     */
    public void setProgramView(ProgramView programView) {
        this.programView = programView;
        program = programView.getModel();
    }

    /**
     * With the border off, only the "no border" text is shown. With it on, the preview image is
     * shown; a null border image leaves whatever bitmap the ImageView already held.
     */
    private void updateBorderPreview() {
        if (isUnavailable()) {
            return;
        }
        if (!program.isBorderEnable()) {
            borderStatusText.setVisibility(View.VISIBLE);
            borderPreview.setVisibility(View.GONE);
            borderStatusText.setText(getString(R.string.no_border));
            return;
        }
        borderStatusText.setVisibility(View.GONE);
        borderPreview.setVisibility(View.VISIBLE);
        Bitmap bitmap = programView.getBorderImage();
        if (bitmap != null) {
            borderPreview.setImageBitmap(bitmap);
        }
    }

    /**
     * The bound that was just edited wins. If start 2024-05-10 is picked against end 2024-05-01,
     * the end becomes 2024-05-10; an end picked before the start moves the start instead. Equal
     * dates are left as they are.
     */
    private void validateDateRange() {
        if (isUnavailable()) {
            return;
        }
        Date startDate = parseDate(program.getStartDate());
        Date endDate = parseDate(program.getEndDate());
        // A stored date that does not parse (and was not picked again) cannot be compared: both stay.
        if (startDate == null || endDate == null) {
            return;
        }
        if (editingStartDate) {
            if (startDate.getTime() > endDate.getTime()) {
                program.setEndDate(program.getStartDate());
                // The row shows the stored dashed form, not the slash label that onDateSelected
                // uses.
                endDateText.setText(program.getEndDate());
            }
        } else if (endDate.getTime() < startDate.getTime()) {
            program.setStartDate(program.getEndDate());
            startDateText.setText(program.getStartDate());
        }
    }

    /**
     * The model gets "yyyy-MM-dd" and the row gets "yyyy/MM/dd". CalendarDay's month is
     * zero-based, so year 2024, month 2, day 5 gives "2024-03-05" and "2024/03/05".
     */
    @Override
    public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
        if (isUnavailable()) {
            return;
        }
        Calendar calendar = date.getCalendar();
        Log.d("FCProgramSettingFrag", "onDateSelected: " + calendar.getTime().toString());
        String label = date.getYear() + "/" + formatTwoDigits(date.getMonth() + 1) + "/" + formatTwoDigits(date.getDay());
        if (editingStartDate) {
            program.setStartDate(toDateString(calendar.getTime()));
            startDateText.setText(label);
        } else {
            program.setEndDate(toDateString(calendar.getTime()));
            endDateText.setText(label);
        }
    }

    @Override
    public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
        if (isUnavailable()) {
            return;
        }
        // Adds 1 to the zero-based month, so paging to month 2 of 2024 shows "2024/03".
        String headerText = date.getYear() + "/" + formatTwoDigits(date.getMonth() + 1);
        delegate.setSecondMenuExtraText(headerText);
    }

    @Override
    public void onSwitchChanged(boolean isChecked, ProgramSwitchModel model) {
        if (isUnavailable()) {
            return;
        }
        // Writes the program's day flag and the matching cached item together, so a later reopen
        // of the list shows the same state.
        switch (model.getType()) {
            case MON:
                program.playOnMonday = isChecked;
                ((ProgramSwitchModel) weekItems.get(0)).setSelectedState(isChecked);
                break;
            case TUE:
                program.playOnTuesday = isChecked;
                ((ProgramSwitchModel) weekItems.get(1)).setSelectedState(isChecked);
                break;
            case WED:
                program.playOnWednesday = isChecked;
                ((ProgramSwitchModel) weekItems.get(2)).setSelectedState(isChecked);
                break;
            case THUR:
                program.playOnThursday = isChecked;
                ((ProgramSwitchModel) weekItems.get(3)).setSelectedState(isChecked);
                break;
            case FRI:
                program.playOnFriday = isChecked;
                ((ProgramSwitchModel) weekItems.get(4)).setSelectedState(isChecked);
                break;
            case SAT:
                program.playOnSaturday = isChecked;
                ((ProgramSwitchModel) weekItems.get(5)).setSelectedState(isChecked);
                break;
            case SUN:
                program.playOnSunday = isChecked;
                ((ProgramSwitchModel) weekItems.get(6)).setSelectedState(isChecked);
                break;
            default:
                break;
        }
        // Redraws the list and rebuilds the summary row from the program's flags.
        weekAdapter.notifyDataSetChanged();
        playDaysText.setText(buildPlayDaysText(program));
    }

    /**
     * Marks the cancel item and clears every border type, turns the border off, then re-runs
     * ProgramLayout.applyLayout and refreshAreaViews so the areas are redrawn. The preview then
     * switches to the "no border" text.
     */
    @Override
    public void onCancelBorderSelected(CancelBorderTypeModel model) {
        if (isUnavailable()) {
            return;
        }
        model.setSelectedState(true);
        for (int i = 0; i < borderTypeItems.size(); i++) {
            if (borderTypeItems.get(i) instanceof BorderTypeModel) {
                BorderTypeModel borderItem = (BorderTypeModel) borderTypeItems.get(i);
                borderItem.setSelectedState(false);
            }
        }
        borderTypeAdapter.notifyDataSetChanged();
        programView.setBorderEnable(false);
        ProgramLayout.applyLayout(program, false);
        programView.refreshAreaViews();
        updateBorderPreview();
    }

    @Override
    public void onBorderTypeSelected(BorderTypeModel model) {
        if (isUnavailable()) {
            return;
        }
        // The item's "height" is taken as the border thickness and applied on both sides. A 64x32
        // program with a thickness of 12 keeps 8 pixels and passes; a thickness of 13 leaves 6, so
        // only a toast is shown and nothing changes.
        int space = (Integer) model.getBorderInfo().get("height");
        int width = program.getWidth();
        int height = program.getHeight();
        if (width - (space * 2) < 8 || height - (space * 2) < 8) {
            ToastUtils.showText(getString(R.string.border_too_big), Toast.LENGTH_SHORT);
            return;
        }
        // Position 0 is the cancel item, and picking a real border deselects it.
        CancelBorderTypeModel cancelItem = (CancelBorderTypeModel) borderTypeItems.get(0);
        cancelItem.setSelectedState(false);
        for (int i = 0; i < borderTypeItems.size(); i++) {
            if (borderTypeItems.get(i) instanceof BorderTypeModel) {
                BorderTypeModel item = (BorderTypeModel) borderTypeItems.get(i);
                // Selects the items whose group id and index within the group both match the
                // picked one, and deselects all others.
                boolean selected = item.getGroupId() == model.getGroupId()
                        && item.getIndexOfGroup() == model.getIndexOfGroup();
                item.setSelectedState(selected);
            }
        }
        borderTypeAdapter.notifyDataSetChanged();
        programView.setBorderEnable(true);
        // The scheme comes from the item type, and the border value is the index within the group
        // as a string.
        programView.setBorderType(toColorScheme(model.getItemType()));
        programView.setBorderValue(String.valueOf(model.getIndexOfGroup()));
        ProgramLayout.applyLayout(program, false);
        programView.refreshAreaViews();
        updateBorderPreview();
    }

    @Override
    public void onNumberChosen(NumberChooseModel model, int index) {
        if (isUnavailable()) {
            return;
        }
        ((NumberChooseModel) borderEffectItems.get(1)).setMiddleIndex(index);
        programView.setBorderSpeed(10 - index);
    }

    @Override
    public void onEffectSelected(BorderEffectModel model) {
        if (isUnavailable()) {
            return;
        }
        // Single choice by value: each effect item is selected only if its value equals the picked
        // one.
        for (int i = 0; i < borderEffectItems.size(); i++) {
            RecyclerViewDataModel item = borderEffectItems.get(i);
            if (item instanceof BorderEffectModel) {
                BorderEffectModel effectItem = (BorderEffectModel) item;
                effectItem.setSelectedState(effectItem.getValue() == model.getValue());
            }
        }
        borderEffectAdapter.notifyDataSetChanged();
        programView.setBorderEffect(BorderEffect.fromIndex(model.getValue()));
    }

    /**
     * Only the picker that fired changes its own unit; the other two units are kept from the
     * stored value. The base value comes from the start or end time, and the duration overrides it
     * when editingDuration is set.
     */
    @Override
    public void onSelect(PickerView picker, String text) {
        if (isUnavailable()) {
            return;
        }
        // The picker texts are the zero-padded numbers from initTimePickerData, so "07" parses to
        // 7.
        int value = Integer.parseInt(text);
        int seconds;
        if (editingStartTime) {
            seconds = DateTimeUtils.parseDurationSeconds(program.getStartTime());
        } else {
            seconds = DateTimeUtils.parseDurationSeconds(program.getEndTime());
        }
        if (editingDuration) {
            seconds = DateTimeUtils.parseDurationSeconds(program.getPlayDuration());
        }
        int hour = seconds / 3600;
        int remainder = seconds - hour * 3600;
        // Here minute holds the minute part in seconds. 3725 (01:02:05) gives hour 1, minute 120
        // and second 5.
        int minute = (remainder / 60) * 60;
        int second = remainder - minute;
        int total;
        // Subtracts the old unit and adds the new one. From 3725 with the minute picker on 30:
        // 3725 - 120 + 1800 = 5405, which is 01:30:05.
        if (picker == hourPicker) {
            total = seconds - (hour * 60 * 60) + (value * 60 * 60);
        } else if (picker == minutePicker) {
            total = seconds - minute + (value * 60);
        } else {
            total = seconds - second + value;
        }
        if (editingDuration) {
            // The duration never drops below one second, so setting all three pickers to 00 stores
            // 1 second.
            if (total <= 0) {
                total = 1;
            }
            String duration = DateTimeUtils.formatDuration(total);
            program.setPlayDuration(duration);
            playDurationText.setText(duration);
            return;
        }
        // Start and end times go through adjustTime against the opposite bound before they are
        // stored.
        if (editingStartTime) {
            String startTime = DateTimeUtils.formatDuration(adjustTime(total, true));
            program.setStartTime(startTime);
            startTimeText.setText(startTime);
        } else {
            String endTime = DateTimeUtils.formatDuration(adjustTime(total, false));
            program.setEndTime(endTime);
            endTimeText.setText(endTime);
        }
    }

    // Keeps the edited time apart from the opposite bound and wraps it into one day (in seconds).
    private int adjustTime(int value, boolean adjustStart) {
        int reference;
        if (adjustStart) {
            reference = DateTimeUtils.parseDurationSeconds(program.getEndTime());
        } else {
            reference = DateTimeUtils.parseDurationSeconds(program.getStartTime());
        }
        // The values are ints, so this branch means they are equal. With value equal to reference,
        // the inner condition reduces to adjustStart: a start equal to end 3600 becomes 3599, and
        // an end equal to start 3600 becomes 3601.
        if (Math.abs(value - reference) < 1) {
            value = value <= reference && (value < reference || adjustStart) ? reference - 1 : reference + 1;
        } else if (value + 86400 - reference < 1) {
            value = reference + 1;
        } else if (reference + 86400 - value < 1) {
            value = reference - 1;
        }
        // Wraps the value into 0..86399. A start of -1, from an end of 0, becomes 86399, and 86400
        // becomes 0.
        if (value < 0) {
            value += 86400;
        }
        return value >= 86400 ? value - 86400 : value;
    }
}
