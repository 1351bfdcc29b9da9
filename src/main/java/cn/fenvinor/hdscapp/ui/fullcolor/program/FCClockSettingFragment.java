/*
 * Edits one clock element of a full-color program area. bindArea or bindAreaAndClock attaches an
 * AreaView and its Clock. The screen copies the clock's settings into labels and switches, and
 * writes each change back to the Clock before calling persistClock; border choices go directly to
 * the AreaView instead. Tapping a row opens the shared RecyclerView optionList, whose adapter and
 * layout manager are swapped for each setting, and currentTab and currentColorTab record which
 * style list and which color list the two tab rows reopen. Option lists and adapters are built
 * lazily, kept for the fragment's lifetime, and call back into this fragment through the listener
 * interfaces it implements, while a receiver registered with the view updates the time zone label
 * when the system zone changes.
 */
package cn.fenvinor.hdscapp.ui.fullcolor.program;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.fenvinor.hdscapp.HDApplication;
import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.entity.enumeration.ItemType;
import cn.fenvinor.hdscapp.entity.model.BorderEffectModel;
import cn.fenvinor.hdscapp.entity.model.BorderTypeModel;
import cn.fenvinor.hdscapp.entity.model.CancelBorderTypeModel;
import cn.fenvinor.hdscapp.entity.model.ClockChooseModel;
import cn.fenvinor.hdscapp.entity.model.ColorModel;
import cn.fenvinor.hdscapp.entity.model.FontSizeModel;
import cn.fenvinor.hdscapp.entity.model.NumberChooseModel;
import cn.fenvinor.hdscapp.entity.model.RecyclerViewDataModel;
import cn.fenvinor.hdscapp.ui.adapter.BorderEffectAdapter;
import cn.fenvinor.hdscapp.ui.adapter.BorderTypeAdapter;
import cn.fenvinor.hdscapp.ui.adapter.ClockFontColorAdapter;
import cn.fenvinor.hdscapp.ui.adapter.ClockFontSizeAdapter;
import cn.fenvinor.hdscapp.ui.adapter.ClockSettingAdapter;
import cn.fenvinor.hdscapp.ui.adapter.FontColorAdapter;
import cn.fenvinor.hdscapp.ui.adapter.ItemSelectMenuAdapter;
import cn.fenvinor.hdscapp.ui.dialog.RichEditDialogFragment;
import cn.fenvinor.hdscapp.view.CustomSwitch;

import com.galtedex.fullcolorprogram.model.Area;
import com.galtedex.fullcolorprogram.model.Clock;
import com.galtedex.fullcolorprogram.view.widget.AreaView;

import app.border.BorderEffect;
import app.border.ColorScheme;

import cn.fenvinor.hdscapp.dialog.ItemSelectMenu;

import java.util.List;
import java.util.Map;

import app.options.FcOptionLists;
import app.options.MenuItemFactory;
import app.options.ToastUtils;

import app.options.DisplayUtils;

/**
 * One instance listens to every option list it builds: each loader hands this fragment to its
 * adapter through setListener, so all selections arrive at the on...Selected methods below.
 */
public class FCClockSettingFragment extends FCBaseSettingFragment implements ClockSettingAdapter.ClockSettingListener, ClockFontSizeAdapter.FontSizeListener, ClockFontColorAdapter.ColorListener, BorderTypeAdapter.BorderTypeListener, BorderEffectAdapter.EffectListener {

    private View fontSizeButton;
    private TextView fontSizeText;
    private CustomSwitch showNumberSwitch;
    /**
     * Vertical list layout, reused for the time zone, date, week, time, lunar, AM/PM, border type
     * and border effect lists whenever optionList's adapter is swapped.
     */
    private LinearLayoutManager linearLayoutManager;
    private AreaView areaView;
    private RecyclerView optionList;
    /**
     * optionPanel and optionContainer are always passed together to slideViews: 1 when a settings
     * list opens, 0 when the fragment becomes hidden.
     */
    private View optionPanel;
    private View analogPanel;
    private View optionContainer;
    private ImageView analogIcon;
    private ImageView digitalIcon;
    private View timeZoneButton;
    private TextView timeZoneText;
    private View dateButton;
    private TextView dateText;
    private View weekButton;
    private TextView weekText;
    private View timeButton;
    private TextView timeText;
    private View lunarButton;
    private TextView lunarText;
    private View ampmButton;
    private TextView ampmText;
    private View spaceButton;
    private TextView spaceText;
    private CustomSwitch time24Switch;
    private CustomSwitch singleLineSwitch;
    private CustomSwitch weekFrontSwitch;
    private TextView fixedText;
    private View fixedTextColorView;
    private TextView borderHintText;
    private ImageView borderImage;
    private View digitalPanel;
    private View colorRow;
    private View timeZoneRow;
    private View styleRow;
    private ImageView styleIcon;
    private ImageView rowIcon;
    /**
     * Color strip for the element whose list is open; updateSettingTabs shows it only for the
     * date, week, time, lunar and AM/PM style and color tabs.
     */
    private View colorBar;
    private View digitalOnlyPanel;

    /**
     * Each list and adapter pair stays null until its loader first runs and is then kept, so
     * selection flags written into the list are what the adapter shows after notifyDataSetChanged.
     */
    private ClockSettingAdapter amPmAdapter;
    private List<RecyclerViewDataModel> amPmModels;
    private ClockSettingAdapter dateAdapter;
    private List<RecyclerViewDataModel> dateModels;
    private ClockSettingAdapter weekAdapter;
    private List<RecyclerViewDataModel> weekModels;
    private ClockSettingAdapter timeAdapter;
    private List<RecyclerViewDataModel> timeModels;
    private ClockSettingAdapter lunarAdapter;
    private List<RecyclerViewDataModel> lunarModels;
    /**
     * One color list feeds both clockColorAdapter and fontColorAdapter, so each picker rewrites
     * every selection flag on it before it is shown.
     */
    private List<ColorModel> colorModels;
    private ClockFontColorAdapter clockColorAdapter;
    private List<FontSizeModel> fontSizeModels;
    private ClockFontSizeAdapter fontSizeAdapter;
    private List<RecyclerViewDataModel> timeZoneModels;
    private ClockSettingAdapter timeZoneAdapter;
    /**
     * Six-column grid used for the clock color swatches and the font size choices.
     */
    private GridLayoutManager gridLayoutManager;
    /**
     * Style tab that tapping styleRow reopens through restoreStyleList; set by the date, week,
     * time, lunar, AM/PM and border entry points.
     */
    private SettingTab currentTab;
    /**
     * Color tab that tapping colorRow reopens through restoreColorList, and also the field
     * updateColorSelection switches on to decide which clock color to read or write; the font size
     * and border screens store FONT_SIZE and BORDER_SETTINGS here.
     */
    private SettingTab currentColorTab;
    private FontColorAdapter fontColorAdapter;
    private BorderTypeAdapter borderTypeAdapter;
    private List<RecyclerViewDataModel> borderTypeModels;
    private BorderEffectAdapter borderEffectAdapter;
    private List<RecyclerViewDataModel> borderEffectModels;
    /**
     * Set only by bindArea or bindAreaAndClock; until then isDataMissing is true and most handlers
     * return without effect.
     */
    private Clock clock;
    private Area area;

    // 广播接收器
    private final BroadcastReceiver timeZoneReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the system time zone change broadcast is handled; any other action that reaches
            // this receiver is ignored.
            if (Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction())) {
                Log.d("FCClockSettingFragment", "onReceive: timeZone change");
                // Only a clock whose stored time zone index is 0 is refreshed; clocks with any
                // other index keep their label and list unchanged.
                if (clock != null && clock.getTimeZoneId()==0){
                    String timeZoneName = FcOptionLists.getTimeZoneName(clock.getTimeZoneId(), getSafeContext());
                    timeZoneText.setText(timeZoneName);
                    // The clock is handed to the area view again, even though no clock field was
                    // changed, so the area sees the same clock after the zone change.
                    persistClock();
                    // The adapter exists only after the time zone list has been opened once; if it
                    // has, the models are rebuilt from the clock so the list labels match the new
                    // zone.
                    if (timeZoneAdapter != null){
                        timeZoneModels = MenuItemFactory.getTimeZoneItems(clock,getSafeContext());
                        timeZoneAdapter.updateModels(timeZoneModels);
                    }
                }
            }
        }
    };

    /**
     * Copies every clock field into the panel: the chosen type controls which panels are visible,
     * and each optional element shows its format name or the hide text. It returns silently until
     * area, view and clock are bound.
     */
    @SuppressLint("SetTextI18n")
    private void refreshClockInfo() {
        if (isDataMissing()) {
            return;
        }
        // Any type other than ANALOG_CLOCK is treated as digital here, so both icons and all
        // panels follow from this one flag.
        boolean isAnalog = clock.getClockType() == Clock.ClockType.ANALOG_CLOCK;
        analogIcon.setImageResource(isAnalog ? R.drawable.floating_right_spin_box_selected : R.drawable.floating_right_spin_box);
        digitalIcon.setImageResource(isAnalog ? R.drawable.floating_right_the_numerical : R.drawable.floating_right_the_numerical_selected);
        // The selected icon is drawn fully opaque and the other at 60% alpha, so the current type
        // is visible even before the drawable swap is noticed.
        analogIcon.setAlpha(isAnalog ? 1.0f : 0.6f);
        digitalIcon.setAlpha(isAnalog ? 0.6f : 1.0f);
        // The analog layout shows the AM/PM row and hides the time row and the digital-only panel;
        // the digital layout does the reverse.
        if (isAnalog) {
            analogPanel.setVisibility(View.VISIBLE);
            digitalPanel.setVisibility(View.GONE);
            ampmButton.setVisibility(View.VISIBLE);
            timeButton.setVisibility(View.GONE);
            digitalOnlyPanel.setVisibility(View.GONE);
        } else {
            analogPanel.setVisibility(View.GONE);
            digitalPanel.setVisibility(View.VISIBLE);
            ampmButton.setVisibility(View.GONE);
            timeButton.setVisibility(View.VISIBLE);
            digitalOnlyPanel.setVisibility(View.VISIBLE);
        }
        // The stored time zone id is used as an index into FcOptionLists' names, the same index
        // onTimezoneSelected stores.
        String timeZoneName = FcOptionLists.getTimeZoneName(clock.getTimeZoneId(), getSafeContext());
        timeZoneText.setText(timeZoneName);
        // Font size is shown with a px suffix, for example 16 becomes "16px".
        fontSizeText.setText(clock.getFontSize() + "px");
        // A null fixed text is shown as an empty label rather than the word null.
        fixedText.setText(clock.getFixedText() != null ? clock.getFixedText() : "");
        // The swatch is a rounded rectangle of 3 dp radius with a 1 px grey outline, filled with
        // the fixed text color; applyFixedTextColor rebuilds the same drawable after a change.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(DisplayUtils.dipToPx(HDApplication.getAppContext(), 3.0f));
        drawable.setStroke(1, Color.parseColor("#d7d7d7"));
        drawable.setColor(clock.getFixedTextColor());
        fixedTextColorView.setBackground(drawable);
        showNumberSwitch.setChecked(clock.isShowNumber());
        // Date, week and time labels show the format name for the stored format index when
        // visible, otherwise the shared hide text.
        if (clock.isDateVisible()) {
            dateText.setText(FcOptionLists.getDateFormatAt(clock.getDateFormat(), getSafeContext()));
        } else {
            dateText.setText(getString(R.string.hide));
        }
        if (clock.isWeekVisible()) {
            weekText.setText(FcOptionLists.getWeekFormatAt(clock.getWeekFormat(), getSafeContext()));
        } else {
            weekText.setText(getString(R.string.hide));
        }
        if (clock.isTimeVisible()) {
            timeText.setText(FcOptionLists.getTimeFormatAt(clock.getTimeFormat(), getSafeContext()));
        } else {
            timeText.setText(getString(R.string.hide));
        }
        // Lunar and AM/PM have no format, only a visible flag, so their labels are either the
        // display text or the hide text.
        if (clock.isLunarVisible()) {
            lunarText.setText(getString(R.string.display));
        } else {
            lunarText.setText(getString(R.string.hide));
        }
        if (clock.isAmpmVisible()) {
            ampmText.setText(getString(R.string.display));
        } else {
            ampmText.setText(getString(R.string.hide));
        }
        singleLineSwitch.setChecked(clock.isShowSingleLine());
        spaceText.setText(String.valueOf(clock.getSpace()));
        weekFrontSwitch.setChecked(clock.isWeekFront());
        time24Switch.setChecked(clock.isTime24());
    }

    /**
     * When the area border is off, a hint text replaces the preview; when on, the preview bitmap
     * comes from the area view, and a null bitmap leaves the previous image in place.
     */
    private void refreshBorderView() {
        if (isDataMissing()) {
            return;
        }
        if (!area.isBorderEnable()) {
            borderHintText.setVisibility(View.VISIBLE);
            borderImage.setVisibility(View.GONE);
            borderHintText.setText(getString(R.string.shezhiyangshi));
            return;
        }
        borderHintText.setVisibility(View.GONE);
        borderImage.setVisibility(View.VISIBLE);
        // Called after the border setters on areaView, so the bitmap read here reflects the latest
        // type and value.
        Bitmap borderImg = areaView.getBorderImage();
        if (borderImg != null) {
            borderImage.setImageBitmap(borderImg);
        }
    }

    /**
     * Called once from onViewCreated after bindViews, so all view fields are set before any
     * refresh reads them.
     */
    private void refreshAllViews() {
        refreshClockInfo();
        refreshBorderView();
    }

    /**
     * Guard used by nearly every handler: delegate comes from the base class, and areaView, area
     * and clock come from the bind methods.
     */
    private boolean isDataMissing() {
        return delegate == null || areaView == null || area == null || clock == null;
    }

    /**
     * Every clock edit ends here so the area view receives the changed clock; border edits do not
     * pass through this method and call areaView setters directly.
     */
    private void persistClock() {
        areaView.showNode(clock);
    }

    /**
     * No action is taken; in this class the clock type changes only through the analog and digital
     * icons via setClockType.
     */
    @Override
    public void onClockStyleSelected(ClockChooseModel item) {
    }

    // Single-line display is set by its switch on this screen, so the list never offers it.
    @Override
    public void onSingleLineSelected(ClockChooseModel item) {
    }

    /**
     * Click handlers below only forward to the matching show or apply method, which performs the
     * isDataMissing check.
     */
    private void onAnalogClick(View v) {
        setClockType(true);
    }

    private void onDigitalClick(View v) {
        setClockType(false);
    }

    private void onTimeZoneClick(View v) {
        showTimeZoneSettings();
    }

    private void onFontSizeClick(View v) {
        showFontSizeSettings();
    }

    private void onFixedTextClick(View v) {
        showFixedTextEditor();
    }

    private void onFixedTextColorClick(View v) {
        showFixedTextColorPicker();
    }

    private void onShowNumberChanged(CustomSwitch view, boolean isOn) {
        applyShowNumber(isOn);
    }

    private void onDateClick(View v) {
        showDateSettings();
    }

    private void onWeekClick(View v) {
        showWeekSettings();
    }

    private void onTimeClick(View v) {
        showTimeSettings();
    }

    private void onLunarClick(View v) {
        showLunarSettings();
    }

    private void onAmPmClick(View v) {
        showAmPmSettings();
    }

    private void onSingleLineChanged(CustomSwitch view, boolean isOn) {
        applySingleLine(isOn);
    }

    private void onSpaceClick(View v) {
        showSpaceSettings();
    }

    private void onWeekFrontChanged(CustomSwitch view, boolean isOn) {
        applyWeekFront(isOn);
    }

    private void onTime24Changed(CustomSwitch view, boolean isOn) {
        applyTime24(isOn);
    }

    private void onBorderTypeClick(View v) {
        showBorderTypeSettings();
    }

    private void onStyleRowClick(View v) {
        restoreStyleList();
    }

    private void onColorRowClick(View v) {
        restoreColorList();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The receiver is registered once per view and unregistered in onDestroyView, keeping
        // registration tied to the view lifecycle rather than the fragment's.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        // Registered on the fragment's context before the layout is inflated, so a zone change
        // during inflation still reaches the receiver.
        getSafeContext().registerReceiver(timeZoneReceiver, intentFilter);//注冊廣播
        return inflater.inflate(R.layout.fragment_full_color_clock_setting, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Balances the registration made in onCreateView; each created view registers exactly
        // once.
        getSafeContext().unregisterReceiver(timeZoneReceiver);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be bound before refreshAllViews, which writes into every label and switch
        // found here.
        bindViews(view);
        refreshAllViews();
    }

    /**
     * Looks up every control in the inflated layout and wires each one to its handler; the tab
     * rows, icons, color bar and option list are searched inside optionContainer.
     */
    private void bindViews(View view) {
        optionPanel = view.findViewById(R.id.rlTitle);
        optionContainer = view.findViewById(R.id.clock_container);
        analogIcon = view.findViewById(R.id.iv_spin_box);
        digitalIcon = view.findViewById(R.id.digital_clock);
        timeZoneButton = view.findViewById(R.id.time_zone_set);
        fontSizeButton = view.findViewById(R.id.clock_size_set);
        analogPanel = view.findViewById(R.id.spin_clock_type);
        dateButton = view.findViewById(R.id.date_set);
        weekButton = view.findViewById(R.id.week_set);
        timeButton = view.findViewById(R.id.time_set);
        lunarButton = view.findViewById(R.id.lunar_set);
        ampmButton = view.findViewById(R.id.am_pm_set);
        digitalPanel = view.findViewById(R.id.clock_type_dia);
        spaceButton = view.findViewById(R.id.space_other_clock);
        view.findViewById(R.id.space_set);
        digitalOnlyPanel = view.findViewById(R.id.other_clock_type);
        timeZoneText = view.findViewById(R.id.tv_time_zone);
        fontSizeText = view.findViewById(R.id.tv_clock_size_set);
        fixedText = view.findViewById(R.id.fixed_text);
        fixedTextColorView = view.findViewById(R.id.fixed_text_color);
        showNumberSwitch = view.findViewById(R.id.scale_number_switch);
        dateText = view.findViewById(R.id.tv_date);
        weekText = view.findViewById(R.id.tv_week);
        timeText = view.findViewById(R.id.tv_time);
        lunarText = view.findViewById(R.id.tv_lunar);
        ampmText = view.findViewById(R.id.tv_ampm);
        singleLineSwitch = view.findViewById(R.id.single_number_switch);
        spaceText = view.findViewById(R.id.tv_space);
        weekFrontSwitch = view.findViewById(R.id.week_first_switch);
        time24Switch = view.findViewById(R.id.twenty_four_hour_system_switch);
        borderHintText = view.findViewById(R.id.tvBorderHint);
        borderImage = view.findViewById(R.id.ivBorder);
        // The time zone, style and color tab rows and the shared option list live in
        // optionContainer, the panel that slideViews reveals.
        timeZoneRow = optionContainer.findViewById(R.id.rl_time_zone);
        styleRow = optionContainer.findViewById(R.id.time_zone);
        colorRow = optionContainer.findViewById(R.id.time_color);
        styleIcon = optionContainer.findViewById(R.id.iv_spin);
        rowIcon = optionContainer.findViewById(R.id.iv_digital);
        colorBar = optionContainer.findViewById(R.id.view_clock_color);
        optionList = optionContainer.findViewById(R.id.clock_set_items);
        // Both layout managers are created once and reused; optionList switches between them when
        // it changes adapter.
        linearLayoutManager = new LinearLayoutManager(getActivity());
        gridLayoutManager = new GridLayoutManager(getActivity(), 6);
        // Method references route each tap or switch change to a small handler that forwards to a
        // show or apply method.
        analogIcon.setOnClickListener(this::onAnalogClick);
        digitalIcon.setOnClickListener(this::onDigitalClick);
        timeZoneButton.setOnClickListener(this::onTimeZoneClick);
        fontSizeButton.setOnClickListener(this::onFontSizeClick);
        fixedText.setOnClickListener(this::onFixedTextClick);
        fixedTextColorView.setOnClickListener(this::onFixedTextColorClick);
        // Switch listeners fire with the new state, which is written straight into the clock by
        // the matching apply method.
        showNumberSwitch.setOnCheckedChangeListener(this::onShowNumberChanged);
        dateButton.setOnClickListener(this::onDateClick);
        weekButton.setOnClickListener(this::onWeekClick);
        timeButton.setOnClickListener(this::onTimeClick);
        lunarButton.setOnClickListener(this::onLunarClick);
        ampmButton.setOnClickListener(this::onAmPmClick);
        singleLineSwitch.setOnCheckedChangeListener(this::onSingleLineChanged);
        spaceButton.setOnClickListener(this::onSpaceClick);
        weekFrontSwitch.setOnCheckedChangeListener(this::onWeekFrontChanged);
        time24Switch.setOnCheckedChangeListener(this::onTime24Changed);
        view.findViewById(R.id.border_set).setOnClickListener(this::onBorderTypeClick);
        styleRow.setOnClickListener(this::onStyleRowClick);
        colorRow.setOnClickListener(this::onColorRowClick);
    }

    /**
     * Reopens the style list for the element last opened. Each branch loads its models if needed,
     * sets the linear layout and adapter, and marks the tab. A null currentTab matches no branch
     * and leaves optionList as it is.
     */
    private void restoreStyleList() {
        if (currentTab == SettingTab.DATE_STYLE) {
            loadDateOptions();
            optionList.setLayoutManager(linearLayoutManager);
            optionList.setAdapter(dateAdapter);
            updateSettingTabs(SettingTab.DATE_STYLE);
        } else if (currentTab == SettingTab.WEEK_STYLE) {
            loadWeekOptions();
            optionList.setLayoutManager(linearLayoutManager);
            optionList.setAdapter(weekAdapter);
            updateSettingTabs(SettingTab.WEEK_STYLE);
        } else if (currentTab == SettingTab.TIME_STYLE) {
            loadTimeOptions();
            optionList.setLayoutManager(linearLayoutManager);
            optionList.setAdapter(timeAdapter);
            updateSettingTabs(SettingTab.TIME_STYLE);
        } else if (currentTab == SettingTab.LUNAR_STYLE) {
            loadLunarOptions();
            optionList.setLayoutManager(linearLayoutManager);
            optionList.setAdapter(lunarAdapter);
            updateSettingTabs(SettingTab.LUNAR_STYLE);
        } else if (currentTab == SettingTab.AM_PM_STYLE) {
            loadAmPmOptions();
            optionList.setLayoutManager(linearLayoutManager);
            optionList.setAdapter(amPmAdapter);
            updateSettingTabs(SettingTab.AM_PM_STYLE);
        } else if (currentTab == SettingTab.BORDER_TYPE) {
            loadBorderTypes();
            optionList.setLayoutManager(linearLayoutManager);
            optionList.setAdapter(borderTypeAdapter);
            updateSettingTabs(SettingTab.BORDER_TYPE);
        }
    }

    /**
     * Reopens the color list for the element last opened: the five element tabs share one swatch
     * adapter in the grid, while BORDER_SETTINGS shows the border effect list in the linear
     * layout.
     */
    private void restoreColorList() {
        if (currentColorTab == SettingTab.DATE_COLOR) {
            loadClockColors();
            optionList.setLayoutManager(gridLayoutManager);
            optionList.setAdapter(clockColorAdapter);
            updateSettingTabs(SettingTab.DATE_COLOR);
            // Passing false only syncs the swatch selection and color bar with the clock's stored
            // color; nothing is written to the clock.
            updateColorSelection(false, null);
        } else if (currentColorTab == SettingTab.WEEK_COLOR) {
            loadClockColors();
            optionList.setLayoutManager(gridLayoutManager);
            optionList.setAdapter(clockColorAdapter);
            updateSettingTabs(SettingTab.WEEK_COLOR);
            updateColorSelection(false, null);
        } else if (currentColorTab == SettingTab.TIME_COLOR) {
            loadClockColors();
            optionList.setLayoutManager(gridLayoutManager);
            optionList.setAdapter(clockColorAdapter);
            updateSettingTabs(SettingTab.TIME_COLOR);
            updateColorSelection(false, null);
        } else if (currentColorTab == SettingTab.LUNAR_COLOR) {
            loadClockColors();
            optionList.setLayoutManager(gridLayoutManager);
            optionList.setAdapter(clockColorAdapter);
            updateSettingTabs(SettingTab.LUNAR_COLOR);
            updateColorSelection(false, null);
        } else if (currentColorTab == SettingTab.AM_PM_COLOR) {
            loadClockColors();
            optionList.setLayoutManager(gridLayoutManager);
            optionList.setAdapter(clockColorAdapter);
            updateSettingTabs(SettingTab.AM_PM_COLOR);
            updateColorSelection(false, null);
        } else if (currentColorTab == SettingTab.BORDER_SETTINGS) {
            loadBorderEffects();
            optionList.setLayoutManager(linearLayoutManager);
            optionList.setAdapter(borderEffectAdapter);
            updateSettingTabs(SettingTab.BORDER_SETTINGS);
        }
    }

    /**
     * Resets all three tab rows to visible with a grey border and hides the color bar, then the
     * case for the given tab hides, highlights or re-icons rows, so each call fully decides the
     * tab row state.
     */
    private void updateSettingTabs(SettingTab tab) {
        timeZoneRow.setVisibility(View.VISIBLE);
        styleRow.setVisibility(View.VISIBLE);
        colorRow.setVisibility(View.VISIBLE);
        styleRow.setBackgroundResource(R.drawable.shape_edit_text_border_gray);
        colorRow.setBackgroundResource(R.drawable.shape_edit_text_border_gray);
        colorBar.setVisibility(View.GONE);
        // A tab with no case keeps the reset state, with all rows visible, grey and the color bar
        // hidden.
        switch (tab) {
            case TIME_ZONE:
                timeZoneRow.setVisibility(View.GONE);
                break;
            case FONT_SIZE:
                styleRow.setVisibility(View.GONE);
                colorRow.setBackgroundResource(R.drawable.shape_edit_text_border_red);
                rowIcon.setImageResource(R.drawable.floating_right_font_selected);
                break;
            case CLOCK_STYLE:
            // Clock style and number display share a layout: style row highlighted, color row
            // hidden.
            case NUMBER_SHOW_MODE:
                styleRow.setBackgroundResource(R.drawable.shape_edit_text_border_red);
                styleIcon.setImageResource(R.drawable.floating_right_style_selected);
                colorRow.setVisibility(View.GONE);
                break;
            // Style tabs of the five clock elements highlight the style row and show the color bar
            // so the element's current color stays visible.
            case DATE_STYLE:
            case WEEK_STYLE:
            case TIME_STYLE:
            case LUNAR_STYLE:
            case AM_PM_STYLE:
                styleRow.setBackgroundResource(R.drawable.shape_edit_text_border_red);
                styleIcon.setImageResource(R.drawable.floating_right_style_selected);
                rowIcon.setImageResource(R.drawable.floating_right_style_rectangle_selected);
                colorBar.setVisibility(View.VISIBLE);
                break;
            // Color tabs of the same elements highlight the color row instead, with the same color
            // bar.
            case DATE_COLOR:
            case WEEK_COLOR:
            case TIME_COLOR:
            case LUNAR_COLOR:
            case AM_PM_COLOR:
                colorRow.setBackgroundResource(R.drawable.shape_edit_text_border_red);
                styleIcon.setImageResource(R.drawable.floating_right_color_selected);
                rowIcon.setImageResource(R.drawable.floating_right_style_rectangle_unselected);
                colorBar.setVisibility(View.VISIBLE);
                break;
            case BORDER_TYPE:
                styleRow.setBackgroundResource(R.drawable.shape_edit_text_border_red);
                styleIcon.setImageResource(R.drawable.floating_right_border_style_selected);
                rowIcon.setImageResource(R.drawable.floating_right_spin_box_unselected);
                break;
            case BORDER_SETTINGS:
                colorRow.setBackgroundResource(R.drawable.shape_edit_text_border_red);
                styleIcon.setImageResource(R.drawable.floating_right_speed_selected);
                rowIcon.setImageResource(2131231067);
                break;
            case BACKGROUND_EFFECT:
                styleRow.setBackgroundResource(R.drawable.shape_edit_text_border_red);
                styleIcon.setImageResource(R.drawable.floating_right_effects_selected);
                rowIcon.setImageResource(R.drawable.floating_right_spin_box_unselected);
                break;
            case BACKGROUND_SETTINGS:
                colorRow.setBackgroundResource(R.drawable.shape_edit_text_border_red);
                styleIcon.setImageResource(R.drawable.floating_right_set_selected);
                rowIcon.setImageResource(2131231067);
                break;
        }
    }

    /**
     * Applies a border type after checking it fits. The chosen item's "height" entry must hold an
     * Integer, since it is unboxed directly.
     */
    @Override
    public void onBorderTypeSelected(BorderTypeModel item) {
        if (isDataMissing()) {
            return;
        }
        Map<String, Object> info = item.getBorderInfo();
        int bandHeight = (int) info.get("height");
        int bandWidth = area.getWidth();
        int bandWidth1 = area.getHeight();
        // The area must keep at least 8 pixels on each axis inside a border drawn on both sides.
        // For example a 64x32 area with border height 12 passes (64−24=40, 32−24=8), while height
        // 13 fails (32−26=6) and shows the too-small toast without changing anything.
        if (bandWidth - (bandHeight * 2) < 4 * 2 || bandWidth1 - (bandHeight * 2) < 4 * 2) {
            ToastUtils.showText(getString(R.string.areasmall), Toast.LENGTH_SHORT);
            return;
        }
        ((CancelBorderTypeModel) borderTypeModels.get(0)).setSelectedState(false);
        // Just before this loop the entry at index 0 is cast to CancelBorderTypeModel and cleared,
        // so the border type list must start with the cancel entry. The loop then marks an entry
        // selected only when both its group id and its index in the group match.
        for (int i = 0; i < borderTypeModels.size(); i++) {
            if (borderTypeModels.get(i) instanceof BorderTypeModel) {
                BorderTypeModel borderItem = (BorderTypeModel) borderTypeModels.get(i);
                borderItem.setSelectedState(borderItem.getGroupId() == item.getGroupId() && borderItem.getIndexOfGroup() == item.getIndexOfGroup());
            }
        }
        borderTypeAdapter.notifyDataSetChanged();
        // Enable, type and value are set before refreshBorderView reads the preview bitmap, so the
        // preview matches the new border; the value sent is the index within the group as text.
        areaView.setBorderEnable(true);
        areaView.setBorderType(toBorderStyle(item.getItemType()));
        areaView.setBorderValue(String.valueOf(item.getIndexOfGroup()));
        refreshBorderView();
    }

    /**
     * Date list entry 0 means hidden and entry n means format n−1; the same mapping is reversed in
     * showDateSettings.
     */
    @Override
    public void onDateSelected(ClockChooseModel dateItem) {
        if (isDataMissing()) {
            return;
        }
        // Selection is by position: the entry whose position equals the chosen item's index in its
        // group is marked, all others are cleared.
        for (int i = 0; i < dateModels.size(); i++) {
            ((ClockChooseModel) dateModels.get(i)).setSelectedState(dateItem.getIndexOfGroup() == i);
        }
        dateAdapter.notifyDataSetChanged();
        // For example picking entry 3 makes the date visible with format 2, and the label shows
        // format 2's name.
        if (dateItem.getIndexOfGroup() == 0) {
            clock.setDateVisible(false);
            dateText.setText(getString(R.string.hide));
        } else {
            clock.setDateVisible(true);
            clock.setDateFormat(dateItem.getIndexOfGroup() - 1);
            dateText.setText(FcOptionLists.getDateFormatAt(clock.getDateFormat(), getSafeContext()));
        }
        persistClock();
    }

    /**
     * Same mapping as dates: entry 0 hides the week, entry n sets week format n−1 and shows it.
     */
    @Override
    public void onWeekSelected(ClockChooseModel weekItem) {
        if (isDataMissing()) {
            return;
        }
        for (int i = 0; i < weekModels.size(); i++) {
            ((ClockChooseModel) weekModels.get(i)).setSelectedState(weekItem.getIndexOfGroup() == i);
        }
        weekAdapter.notifyDataSetChanged();
        if (weekItem.getIndexOfGroup() == 0) {
            clock.setWeekVisible(false);
            weekText.setText(getString(R.string.hide));
        } else {
            clock.setWeekVisible(true);
            clock.setWeekFormat(weekItem.getIndexOfGroup() - 1);
            weekText.setText(FcOptionLists.getWeekFormatAt(clock.getWeekFormat(), getSafeContext()));
        }
        persistClock();
    }

    /**
     * Same mapping as dates: entry 0 hides the time, entry n sets time format n−1 and shows it.
     */
    @Override
    public void onTimeSelected(ClockChooseModel timeItem) {
        if (isDataMissing()) {
            return;
        }
        for (int i = 0; i < timeModels.size(); i++) {
            ((ClockChooseModel) timeModels.get(i)).setSelectedState(timeItem.getIndexOfGroup() == i);
        }
        timeAdapter.notifyDataSetChanged();
        if (timeItem.getIndexOfGroup() == 0) {
            clock.setTimeVisible(false);
            timeText.setText(getString(R.string.hide));
        } else {
            clock.setTimeVisible(true);
            clock.setTimeFormat(timeItem.getIndexOfGroup() - 1);
            timeText.setText(FcOptionLists.getTimeFormatAt(clock.getTimeFormat(), getSafeContext()));
        }
        persistClock();
    }

    /**
     * The chosen position is used both to mark the list and to read the matching entry of
     * FcOptionLists' time zone list, so both lists must be in the same order.
     */
    @Override
    public void onTimezoneSelected(ClockChooseModel timeZoneItem) {
        if (isDataMissing()) {
            return;
        }
        int selectedIndex = timeZoneItem.getIndexOfGroup();
        for (int i = 0; i < timeZoneModels.size(); i++) {
            ((ClockChooseModel) timeZoneModels.get(i)).setSelectedState(selectedIndex == i);
        }
        timeZoneAdapter.notifyDataSetChanged();
        Map<String, Object> map = FcOptionLists.getTimeZoneList(getSafeContext()).get(selectedIndex);
        String subName = (String) map.get("subName");
        String name = (String) map.get("name");
        // The label is the entry's subName followed directly by its name.
        timeZoneText.setText(subName + name);
        // The zone id is the part of subName from character 4 up to the first closing parenthesis;
        // for example a subName of "(GMT+08:00)…" gives "+08:00". A subName without ")" or shorter
        // than that would throw here. The position itself is stored along with the id, and later
        // read back by getTimeZoneId.
        String zoneId = subName.substring(4, subName.indexOf(")"));
        clock.setTimeZoneId(zoneId, selectedIndex);
        persistClock();
    }

    /**
     * Lunar has two entries: 0 hides it, any other entry shows it.
     */
    @Override
    public void onLunarSelected(ClockChooseModel lunarItem) {
        if (isDataMissing()) {
            return;
        }
        for (int i = 0; i < lunarModels.size(); i++) {
            ((ClockChooseModel) lunarModels.get(i)).setSelectedState(lunarItem.getIndexOfGroup() == i);
        }
        lunarAdapter.notifyDataSetChanged();
        if (lunarItem.getIndexOfGroup() == 0) {
            clock.setLunarVisible(false);
            lunarText.setText(getString(R.string.hide));
        } else {
            clock.setLunarVisible(true);
            lunarText.setText(getString(R.string.display));
        }
        persistClock();
    }

    /**
     * AM/PM has two entries: 0 hides it, any other entry shows it.
     */
    @Override
    public void onAmPmSelected(ClockChooseModel amPmItem) {
        if (isDataMissing()) {
            return;
        }
        for (int i = 0; i < amPmModels.size(); i++) {
            ((ClockChooseModel) amPmModels.get(i)).setSelectedState(amPmItem.getIndexOfGroup() == i);
        }
        amPmAdapter.notifyDataSetChanged();
        if (amPmItem.getIndexOfGroup() == 0) {
            clock.setAmpmVisible(false);
            ampmText.setText(getString(R.string.hide));
        } else {
            clock.setAmpmVisible(true);
            ampmText.setText(getString(R.string.display));
        }
        persistClock();
    }

    /**
     * A swatch tap from the clock color grid; updateColorSelection applies it to whichever element
     * currentColorTab names.
     */
    @Override
    public void onColorSelected(ColorModel colorItem) {
        updateColorSelection(true, colorItem);
    }

    /**
     * Marks every font size entry equal to the chosen size, then stores that size on the clock and
     * updates the px label.
     */
    @Override
    public void onFontSizeSelected(FontSizeModel fontSizeItem) {
        if (isDataMissing()) {
            return;
        }
        // Ensures fontSizeModels and the adapter exist before the loop, because this callback does
        // not go through showFontSizeSettings.
        loadFontSizes();
        for (int i = 0; i < fontSizeModels.size(); i++) {
            FontSizeModel item = fontSizeModels.get(i);
            item.setSelectState(item.getSize() == fontSizeItem.getSize());
        }
        fontSizeText.setText(fontSizeItem.getSize() + "px");
        fontSizeAdapter.notifyDataSetChanged();
        clock.setFontSize(fontSizeItem.getSize());
        persistClock();
    }

    /**
     * Entry 1 of the border effect list must be the NumberChooseModel speed picker, since it is
     * cast directly.
     */
    @Override
    public void onNumberChosen(NumberChooseModel numberItem, int index) {
        if (isDataMissing()) {
            return;
        }
        // Speed runs opposite to the picked index: index 0 gives 10, index 3 gives 7, index 10
        // gives 0.
        int value = 10 - index;
        ((NumberChooseModel) borderEffectModels.get(1)).setMiddleIndex(index);
        areaView.setBorderSpeed(value);
    }

    /**
     * Marks only the effect entries whose value equals the chosen one; other entry kinds in the
     * list, such as the speed picker, are skipped by the type check.
     */
    @Override
    public void onEffectSelected(BorderEffectModel effectItem) {
        if (isDataMissing()) {
            return;
        }
        for (int i = 0; i < borderEffectModels.size(); i++) {
            RecyclerViewDataModel model = borderEffectModels.get(i);
            if (model instanceof BorderEffectModel) {
                BorderEffectModel borderEffectModel = (BorderEffectModel) model;
                borderEffectModel.setSelectedState(borderEffectModel.getValue() == effectItem.getValue());
            }
        }
        borderEffectAdapter.notifyDataSetChanged();
        // The effect's value is converted to a BorderEffect through BorderEffect.fromIndex and
        // sent to the area view.
        areaView.setBorderEffect(BorderEffect.fromIndex(effectItem.getValue()));
    }

    /**
     * Selecting the cancel entry marks it and clears every border type entry, then turns the
     * border off so refreshBorderView shows the hint text instead of a preview.
     */
    @Override
    public void onCancelBorderSelected(CancelBorderTypeModel cancelItem) {
        if (isDataMissing()) {
            return;
        }
        cancelItem.setSelectedState(true);
        for (int i = 0; i < borderTypeModels.size(); i++) {
            if (borderTypeModels.get(i) instanceof BorderTypeModel) {
                ((BorderTypeModel) borderTypeModels.get(i)).setSelectedState(false);
            }
        }
        borderTypeAdapter.notifyDataSetChanged();
        areaView.setBorderEnable(false);
        refreshBorderView();
    }

    /**
     * Loader pattern used by all the load methods: build the model list from the clock on first
     * use, wrap it in an adapter once, and re-attach this fragment as listener on every call.
     */
    private void loadAmPmOptions() {
        if (isDataMissing()) {
            return;
        }
        if (amPmModels == null) {
            amPmModels = MenuItemFactory.getAmPmItems(clock,getSafeContext());
        }
        if (amPmAdapter == null) {
            amPmAdapter = new ClockSettingAdapter(getActivity(), amPmModels);
        }
        amPmAdapter.setListener(this);
    }

    private void loadDateOptions() {
        if (isDataMissing()) {
            return;
        }
        if (dateModels == null) {
            dateModels = MenuItemFactory.getDateItems(clock,getSafeContext());
        }
        if (dateAdapter == null) {
            dateAdapter = new ClockSettingAdapter(getActivity(), dateModels);
        }
        dateAdapter.setListener(this);
    }

    private void loadWeekOptions() {
        if (isDataMissing()) {
            return;
        }
        if (weekModels == null) {
            weekModels = MenuItemFactory.getWeekItems(clock,getSafeContext());
        }
        if (weekAdapter == null) {
            weekAdapter = new ClockSettingAdapter(getActivity(), weekModels);
        }
        weekAdapter.setListener(this);
    }

    private void loadTimeOptions() {
        if (isDataMissing()) {
            return;
        }
        if (timeModels == null) {
            timeModels = MenuItemFactory.getTimeItems(clock,getSafeContext());
        }
        if (timeAdapter == null) {
            timeAdapter = new ClockSettingAdapter(getActivity(), timeModels);
        }
        timeAdapter.setListener(this);
    }

    private void loadLunarOptions() {
        if (isDataMissing()) {
            return;
        }
        if (lunarModels == null) {
            lunarModels = MenuItemFactory.getLunarItems(clock,getSafeContext());
        }
        if (lunarAdapter == null) {
            lunarAdapter = new ClockSettingAdapter(getActivity(), lunarModels);
        }
        lunarAdapter.setListener(this);
    }

    private void loadClockColors() {
        if (isDataMissing()) {
            return;
        }
        if (colorModels == null) {
            colorModels = FcOptionLists.getColors();
        }
        if (clockColorAdapter == null) {
            clockColorAdapter = new ClockFontColorAdapter(getActivity(), colorModels);
        }
        clockColorAdapter.setListener(this);
    }

    /**
     * Font sizes do not depend on the clock, so this loader has no isDataMissing check and can be
     * called by onFontSizeSelected as well.
     */
    private void loadFontSizes() {
        if (fontSizeModels == null) {
            fontSizeModels = FcOptionLists.getFontSizes();
        }
        if (fontSizeAdapter == null) {
            fontSizeAdapter = new ClockFontSizeAdapter(getActivity(), fontSizeModels);
        }
        fontSizeAdapter.setListener(this);
    }

    private void loadTimeZones() {
        if (isDataMissing()) {
            return;
        }
        if (timeZoneModels == null) {
            timeZoneModels = MenuItemFactory.getTimeZoneItems(clock,getSafeContext());
        }
        if (timeZoneAdapter == null) {
            timeZoneAdapter = new ClockSettingAdapter(getActivity(), timeZoneModels);
        }
        timeZoneAdapter.setListener(this);
    }

    /**
     * Border effect and speed entries are built from the area rather than the clock.
     */
    private void loadBorderEffects() {
        if (isDataMissing()) {
            return;
        }
        if (borderEffectModels == null) {
            borderEffectModels = MenuItemFactory.getBorderSpeedItems(area,getSafeContext());
        }
        if (borderEffectAdapter == null) {
            borderEffectAdapter = new BorderEffectAdapter(getActivity(), borderEffectModels);
        }
        borderEffectAdapter.setListener(this);
    }

    /**
     * Shares colorModels with the clock color grid; picks from this adapter go to
     * applyFixedTextColor rather than onColorSelected.
     */
    private void loadFontColors() {
        if (isDataMissing()) {
            return;
        }
        if (colorModels == null) {
            colorModels = FcOptionLists.getColors();
        }
        if (fontColorAdapter == null) {
            fontColorAdapter = new FontColorAdapter(getActivity(), colorModels);
        }
        fontColorAdapter.setOnColorSelectedListener(this::applyFixedTextColor);
    }

    /**
     * Border type entries are built from the area, and the adapter takes only the list, without an
     * activity.
     */
    private void loadBorderTypes() {
        if (isDataMissing()) {
            return;
        }
        if (borderTypeModels == null) {
            borderTypeModels = MenuItemFactory.getBorderTypeItems(area,getSafeContext());
        }
        if (borderTypeAdapter == null) {
            borderTypeAdapter = new BorderTypeAdapter(borderTypeModels);
        }
        borderTypeAdapter.setListener(this);
    }

    /**
     * Changes the clock type, then refreshClockInfo swaps icons and panels before persistClock
     * sends the clock to the area view.
     */
    private void setClockType(boolean analogOn) {
        if (isDataMissing()) {
            return;
        }
        clock.setClockType(analogOn ? Clock.ClockType.ANALOG_CLOCK : Clock.ClockType.DIGITAL_CLOCK);
        refreshClockInfo();
        persistClock();
    }

    /**
     * Opens the time zone list with the stored zone position marked and scrolled into view.
     */
    private void showTimeZoneSettings() {
        if (isDataMissing()) {
            return;
        }
        loadTimeZones();
        // The stored time zone id serves as the list position; a value outside the list's range
        // marks nothing and skips the scroll.
        int selectedIndex = clock.getTimeZoneId();
        for (int i = 0; i < timeZoneModels.size(); i++) {
            ClockChooseModel item = (ClockChooseModel) timeZoneModels.get(i);
            item.setSelectedState(selectedIndex == i);
        }
        optionList.setLayoutManager(linearLayoutManager);
        optionList.setAdapter(timeZoneAdapter);
        timeZoneAdapter.notifyDataSetChanged();
        if (selectedIndex >= 0 && selectedIndex < timeZoneModels.size()) {
            optionList.scrollToPosition(selectedIndex);
        }
        updateSettingTabs(SettingTab.TIME_ZONE);
        slideViews(1, optionPanel, optionContainer);
        delegate.setSecondMenuVisible(true, false, getString(2131690367), "");
    }

    /**
     * Opens the font size grid with the clock's size marked; getFontSizeIndex maps the size to a
     * list position.
     */
    private void showFontSizeSettings() {
        if (isDataMissing()) {
            return;
        }
        loadFontSizes();
        int selectedIndex = FcOptionLists.getFontSizeIndex(clock.getFontSize());
        for (int i = 0; i < fontSizeModels.size(); i++) {
            FontSizeModel item = fontSizeModels.get(i);
            item.setSelectState(selectedIndex == i);
        }
        // Font size is tracked in currentColorTab, and the FONT_SIZE tab hides the style row and
        // highlights the color row.
        currentColorTab = SettingTab.FONT_SIZE;
        optionList.setLayoutManager(gridLayoutManager);
        optionList.setAdapter(fontSizeAdapter);
        fontSizeAdapter.notifyDataSetChanged();
        if (selectedIndex >= 0 && selectedIndex < fontSizeModels.size()) {
            optionList.scrollToPosition(selectedIndex);
        }
        updateSettingTabs(currentColorTab);
        slideViews(1, optionPanel, optionContainer);
        delegate.setSecondMenuVisible(true, false, getString(R.string.ziti_fontsize), "");
    }

    /**
     * Opens a text dialog seeded with the current fixed text and a fixed font color; the result is
     * applied by applyFixedText through the delegate's showKeyboard.
     */
    private void showFixedTextEditor() {
        if (isDataMissing()) {
            return;
        }
        RichEditDialogFragment dialog = new RichEditDialogFragment();
        Bundle args = new Bundle();
        args.putCharSequence("textContent", fixedText.getText());
        args.putInt("fontColor", -13421773);
        dialog.setArguments(args);
        dialog.setResultListener(this::applyFixedText);
        delegate.showKeyboard(dialog);
    }

    /**
     * Shows a popup of color swatches anchored at the color swatch view, with the entry matching
     * the clock's fixed text color marked.
     */
    private void showFixedTextColorPicker() {
        if (isDataMissing()) {
            return;
        }
        loadFontColors();
        int currentColor = clock.getFixedTextColor();
        int selectedIndex = 0;
        // Colors are compared as parsed integers; if none matches, every entry is cleared and the
        // popup scrolls to position 0.
        for (int i = 0; i < colorModels.size(); i++) {
            ColorModel model = colorModels.get(i);
            if (Color.parseColor(model.getColor()) == currentColor) {
                model.setSelectState(true);
                selectedIndex = i;
            } else {
                model.setSelectState(false);
            }
        }
        ItemSelectMenu popupWindow = new ItemSelectMenu(getActivity());
        // The popup is 100 by 162 dp, converted to pixels for the current screen.
        popupWindow.setWidth(DisplayUtils.dipToPx(getSafeContext(), 100.0f));
        popupWindow.setHeight(DisplayUtils.dipToPx(getSafeContext(), 162.0f));
        popupWindow.setAdapter(fontColorAdapter);
        popupWindow.scrollToPosition(selectedIndex);
        popupWindow.show(fixedTextColorView);
    }

    /**
     * Sets both tabs for borders so the style row reopens border types and the color row reopens
     * border effects, then builds the border type list through restoreStyleList.
     */
    private void showBorderTypeSettings() {
        if (isDataMissing()) {
            return;
        }
        currentTab = SettingTab.BORDER_TYPE;
        currentColorTab = SettingTab.BORDER_SETTINGS;
        restoreStyleList();
        slideViews(1, optionPanel, optionContainer);
        delegate.setSecondMenuVisible(true, false, getString(R.string.editView_border), "");
    }

    /**
     * Opens the date list with the current choice marked and sets both tabs so the style and color
     * rows reopen date lists.
     */
    private void showDateSettings() {
        if (isDataMissing()) {
            return;
        }
        loadDateOptions();
        // Reverse of onDateSelected: a hidden date selects entry 0, a visible one with format 2
        // selects entry 3.
        int selectedIndex = clock.isDateVisible() ? clock.getDateFormat() + 1 : 0;
        for (int i = 0; i < dateModels.size(); i++) {
            ((ClockChooseModel) dateModels.get(i)).setSelectedState(selectedIndex == i);
        }
        // The color bar is painted before the tab switch so it already shows the date color when
        // updateSettingTabs makes it visible.
        colorBar.setBackgroundColor(clock.getDateColor());
        currentTab = SettingTab.DATE_STYLE;
        currentColorTab = SettingTab.DATE_COLOR;
        optionList.setLayoutManager(linearLayoutManager);
        optionList.setAdapter(dateAdapter);
        dateAdapter.notifyDataSetChanged();
        if (selectedIndex >= 0 && selectedIndex < dateModels.size()) {
            optionList.scrollToPosition(selectedIndex);
        }
        updateSettingTabs(currentTab);
        slideViews(1, optionPanel, optionContainer);
        delegate.setSecondMenuVisible(true, false, getString(R.string.date_setting), "");
    }

    /**
     * Same as showDateSettings for the week: entry 0 is hidden, otherwise format + 1, and the
     * color row reopens week colors.
     */
    private void showWeekSettings() {
        if (isDataMissing()) {
            return;
        }
        loadWeekOptions();
        int selectedIndex = clock.isWeekVisible() ? clock.getWeekFormat() + 1 : 0;
        for (int i = 0; i < weekModels.size(); i++) {
            ((ClockChooseModel) weekModels.get(i)).setSelectedState(selectedIndex == i);
        }
        colorBar.setBackgroundColor(clock.getWeekColor());
        currentTab = SettingTab.WEEK_STYLE;
        currentColorTab = SettingTab.WEEK_COLOR;
        optionList.setLayoutManager(linearLayoutManager);
        optionList.setAdapter(weekAdapter);
        weekAdapter.notifyDataSetChanged();
        if (selectedIndex >= 0 && selectedIndex < weekModels.size()) {
            optionList.scrollToPosition(selectedIndex);
        }
        updateSettingTabs(currentTab);
        slideViews(1, optionPanel, optionContainer);
        delegate.setSecondMenuVisible(true, false, getString(R.string.week_setting), "");
    }

    /**
     * Same as showDateSettings for the time: entry 0 is hidden, otherwise format + 1, and the
     * color row reopens time colors.
     */
    private void showTimeSettings() {
        if (isDataMissing()) {
            return;
        }
        loadTimeOptions();
        int selectedIndex = clock.isTimeVisible() ? clock.getTimeFormat() + 1 : 0;
        for (int i = 0; i < timeModels.size(); i++) {
            ((ClockChooseModel) timeModels.get(i)).setSelectedState(selectedIndex == i);
        }
        colorBar.setBackgroundColor(clock.getTimeColor());
        currentTab = SettingTab.TIME_STYLE;
        currentColorTab = SettingTab.TIME_COLOR;
        optionList.setLayoutManager(linearLayoutManager);
        optionList.setAdapter(timeAdapter);
        timeAdapter.notifyDataSetChanged();
        if (selectedIndex >= 0 && selectedIndex < timeModels.size()) {
            optionList.scrollToPosition(selectedIndex);
        }
        updateSettingTabs(currentTab);
        slideViews(1, optionPanel, optionContainer);
        delegate.setSecondMenuVisible(true, false, getString(R.string.time_setting), "");
    }

    /**
     * Lunar and AM/PM lists have two entries, so the visible flag alone decides the selection: 1
     * when visible, 0 when hidden.
     */
    private void showLunarSettings() {
        if (isDataMissing()) {
            return;
        }
        loadLunarOptions();
        int selectedIndex = clock.isLunarVisible() ? 1 : 0;
        for (int i = 0; i < lunarModels.size(); i++) {
            ((ClockChooseModel) lunarModels.get(i)).setSelectedState(selectedIndex == i);
        }
        colorBar.setBackgroundColor(clock.getLunarColor());
        currentTab = SettingTab.LUNAR_STYLE;
        currentColorTab = SettingTab.LUNAR_COLOR;
        optionList.setLayoutManager(linearLayoutManager);
        optionList.setAdapter(lunarAdapter);
        updateSettingTabs(currentTab);
        slideViews(1, optionPanel, optionContainer);
        delegate.setSecondMenuVisible(true, false, getString(R.string.lunar), "");
    }

    /**
     * Same as showLunarSettings for AM/PM, with the color row reopening AM/PM colors and a literal
     * title.
     */
    private void showAmPmSettings() {
        if (isDataMissing()) {
            return;
        }
        loadAmPmOptions();
        int selectedIndex = clock.isAmpmVisible() ? 1 : 0;
        for (int i = 0; i < amPmModels.size(); i++) {
            ((ClockChooseModel) amPmModels.get(i)).setSelectedState(selectedIndex == i);
        }
        colorBar.setBackgroundColor(clock.getAmpmColor());
        currentTab = SettingTab.AM_PM_STYLE;
        currentColorTab = SettingTab.AM_PM_COLOR;
        optionList.setLayoutManager(linearLayoutManager);
        optionList.setAdapter(amPmAdapter);
        updateSettingTabs(currentTab);
        slideViews(1, optionPanel, optionContainer);
        delegate.setSecondMenuVisible(true, false, "AM/PM", "");
    }

    /**
     * Shows a popup of number strings with the clock's spacing marked; the choice is applied by
     * applySpace.
     */
    private void showSpaceSettings() {
        if (isDataMissing()) {
            return;
        }
        List<String> options = FcOptionLists.getNumberStrings();
        int selectedIndex = 0;
        // Spacing is matched by comparing its decimal text with each option; no match leaves
        // position 0 selected.
        for (int i = 0; i < options.size(); i++) {
            if (String.valueOf(clock.getSpace()).equals(options.get(i))) {
                selectedIndex = i;
                break;
            }
        }
        ItemSelectMenu popupWindow = new ItemSelectMenu(getActivity());
        popupWindow.setWidth(DisplayUtils.dipToPx(getActivity(), 154.0f));
        popupWindow.setHeight(DisplayUtils.dipToPx(getActivity(), 162.0f));
        // The lambda captures the same options list so applySpace can read the chosen string back
        // by position.
        popupWindow.setItems(options, selectedIndex, value -> applySpace(options, value), ItemSelectMenuAdapter.MenuType.CLOCK_SPACE);
        popupWindow.scrollToPosition(selectedIndex);
        popupWindow.show(spaceText);
    }

    /**
     * With selected true, stores the tapped swatch's color on the element named by currentColorTab
     * and persists it; with false, only marks the swatch and paints the color bar to match the
     * stored color.
     */
    private void updateColorSelection(boolean selected, Object item) {
        if (isDataMissing()) {
            return;
        }
        // Ensures the color list and adapter exist, since this can run from restoreColorList
        // before the grid was ever shown.
        loadClockColors();
        if (selected) {
            ColorModel colorItem = (ColorModel) item;
            for (int i = 0; i < colorModels.size(); i++) {
                ColorModel model = colorModels.get(i);
                // The tapped swatch is matched by its color string here, while the sync branch
                // below compares parsed integers.
                model.setSelectState(model.getColor().equals(colorItem.getColor()));
            }
            clockColorAdapter.notifyDataSetChanged();
            // A tab outside the five element colors, such as FONT_SIZE or BORDER_SETTINGS, changes
            // no clock color, but persistClock still runs.
            switch (currentColorTab) {
                case DATE_COLOR:
                    clock.setDateColor(Color.parseColor(colorItem.getColor()));
                    colorBar.setBackgroundColor(clock.getDateColor());
                    break;
                case WEEK_COLOR:
                    clock.setWeekColor(Color.parseColor(colorItem.getColor()));
                    colorBar.setBackgroundColor(clock.getWeekColor());
                    break;
                case TIME_COLOR:
                    clock.setTimeColor(Color.parseColor(colorItem.getColor()));
                    colorBar.setBackgroundColor(clock.getTimeColor());
                    break;
                case LUNAR_COLOR:
                    clock.setLunarColor(Color.parseColor(colorItem.getColor()));
                    colorBar.setBackgroundColor(clock.getLunarColor());
                    break;
                case AM_PM_COLOR:
                    clock.setAmpmColor(Color.parseColor(colorItem.getColor()));
                    colorBar.setBackgroundColor(clock.getAmpmColor());
                    break;
            }
            persistClock();
        } else {
            // The color starts at 0 and stays 0 for any tab outside the five element colors.
            int color = 0;
            switch (currentColorTab) {
                case DATE_COLOR:
                    color = clock.getDateColor();
                    break;
                case WEEK_COLOR:
                    color = clock.getWeekColor();
                    break;
                case TIME_COLOR:
                    color = clock.getTimeColor();
                    break;
                case LUNAR_COLOR:
                    color = clock.getLunarColor();
                    break;
                case AM_PM_COLOR:
                    color = clock.getAmpmColor();
                    break;
            }
            // A stored color of 0 is shown and matched as Color.RED, so 0 never appears as a
            // transparent bar.
            if (color == 0) {
                color = Color.RED;
            }
            colorBar.setBackgroundColor(color);
            // Each swatch is parsed and compared as an integer with the color chosen above;
            // swatches that do not match are cleared.
            for (int i = 0; i < colorModels.size(); i++) {
                ColorModel colorItem = colorModels.get(i);
                colorItem.setSelectState(Color.parseColor(colorItem.getColor()) == color);
            }
            clockColorAdapter.notifyDataSetChanged();
        }
    }

    private void applySingleLine(boolean isSingleLine) {
        if (isDataMissing()) {
            return;
        }
        clock.setShowSingleLine(isSingleLine);
        persistClock();
    }

    /**
     * Turning numbers on also sets the hour scale type to 3, and turning them off sets it to 0, so
     * the two fields always change together here.
     */
    private void applyShowNumber(boolean isShowNumber) {
        if (isDataMissing()) {
            return;
        }
        clock.setShowNumber(isShowNumber);
        if (isShowNumber) {
            clock.setHourScaleType(3);
        } else {
            clock.setHourScaleType(0);
        }
        persistClock();
    }

    private void applyWeekFront(boolean isWeekFront) {
        if (isDataMissing()) {
            return;
        }
        clock.setWeekFront(isWeekFront);
        persistClock();
    }

    private void applyTime24(boolean isTime24) {
        if (isDataMissing()) {
            return;
        }
        clock.setTime24(isTime24);
        persistClock();
    }

    /**
     * Parses the chosen option string as an int; for example, if the chosen option is "2", spacing
     * becomes 2 and the label shows "2". A non-numeric option would throw before anything is
     * stored.
     */
    private void applySpace(List<String> options, int selectedIndex) {
        if (isDataMissing()) {
            return;
        }
        int value = Integer.parseInt(options.get(selectedIndex));
        clock.setSpace(value);
        persistClock();
        spaceText.setText(options.get(selectedIndex));
    }

    /**
     * Marks the swatch with the same color string in the shared color list, stores the parsed
     * color as the fixed text color, then redraws the swatch view.
     */
    private void applyFixedTextColor(ColorModel item) {
        if (isDataMissing()) {
            return;
        }
        for (int i = 0; i < colorModels.size(); i++) {
            colorModels.get(i).setSelectState(colorModels.get(i).getColor().equals(item.getColor()));
        }
        fontColorAdapter.notifyDataSetChanged();
        int color = Color.parseColor(item.getColor());
        clock.setFixedTextColor(color);
        persistClock();
        // Builds the same rounded, grey-outlined swatch as refreshClockInfo, filled from the clock
        // after the update.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(DisplayUtils.dipToPx(HDApplication.getAppContext(), 3.0f));
        drawable.setStroke(1, Color.parseColor("#d7d7d7"));
        drawable.setColor(clock.getFixedTextColor());
        fixedTextColorView.setBackground(drawable);
    }

    /**
     * The label keeps the CharSequence as returned by the dialog, while the clock stores it as a
     * plain String.
     */
    private void applyFixedText(CharSequence text) {
        if (isDataMissing()) {
            return;
        }
        fixedText.setText(text);
        clock.setFixedText(text.toString());
        persistClock();
    }

    /**
     * Maps a border item type to a color scheme: single border gives PURITY, double border gives
     * MOTLEY, and any other type, including null, gives TRICOLOR.
     */
    private ColorScheme toBorderStyle(ItemType itemType) {
        if (itemType == ItemType.SINGLE_BORDER) {
            return ColorScheme.PURITY;
        }
        if (itemType == ItemType.DOUBLE_BORDER) {
            return ColorScheme.MOTLEY;
        }
        return ColorScheme.TRICOLOR;
    }

    /**
     * Binds to an area view and takes its first child as the clock, so that child must be a Clock
     * or the cast throws.
     */
    public void bindArea(AreaView ac) {
        this.areaView = ac;
        this.area = ac.getModel();
        this.clock = (Clock) area.getChildAt(0);
    }

    /**
     * Binds to an area view with a clock given by the caller, without reading the area's children.
     */
    public void bindAreaAndClock(AreaView ac, Clock clock) {
        this.areaView = ac;
        this.area = ac.getModel();
        this.clock = clock;
    }

    /**
     * When the fragment becomes hidden, slideViews is called with 0 so the option list panel is
     * closed before it is shown again.
     */
    @Override
    public void onVisibilityChanged(boolean visible) {
        if (!visible) {
            slideViews(0, optionPanel, optionContainer);
        }
    }

    /**
     * Names each screen the shared option list can show; updateSettingTabs styles the tab rows
     * from it, and currentTab and currentColorTab store one value each.
     */
    private enum SettingTab {
        TIME_ZONE,
        FONT_SIZE,
        CLOCK_STYLE,
        DATE_STYLE,
        DATE_COLOR,
        WEEK_STYLE,
        WEEK_COLOR,
        TIME_STYLE,
        TIME_COLOR,
        LUNAR_STYLE,
        LUNAR_COLOR,
        AM_PM_STYLE,
        AM_PM_COLOR,
        NUMBER_SHOW_MODE,
        BORDER_TYPE,
        BORDER_SETTINGS,
        BACKGROUND_EFFECT,
        BACKGROUND_SETTINGS
    }
}
