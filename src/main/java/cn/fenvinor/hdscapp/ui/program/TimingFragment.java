/*
 * Edits a time widget's settings by binding a settings screen to the Time, Border and Background
 * models of one TimeArea. Each edit writes into those shared objects and then passes the changed
 * model to callback.refreshView. setArea must supply the area before the view is created:
 * isNotReady guards almost every handler, and refreshAll returns early without the area. Clicks on
 * the settings rows open popup menus, a color popup, the title editor, or one of the slide-in
 * panels (calendar, time pickers, time units, border and background lists), which share one
 * RecyclerView and one tab strip. Adapters and item lists are built on first use and then reused,
 * except the background settings items, which are rebuilt on every call; the fragment stays
 * registered on the event bus while its view exists.
 */
package cn.fenvinor.hdscapp.ui.program;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.fenvinor.hdscapp.HDApplication;
import cn.fenvinor.hdscapp.entity.event.WidgetMenuToggleEvent;
import cn.fenvinor.hdscapp.entity.model.BackgroundModel;
import cn.fenvinor.hdscapp.entity.model.BorderEffectModel;
import cn.fenvinor.hdscapp.entity.model.BorderTypeModel;
import cn.fenvinor.hdscapp.entity.model.CancelBorderTypeModel;
import cn.fenvinor.hdscapp.entity.model.ColorModel;
import cn.fenvinor.hdscapp.entity.model.NumberChooseModel;
import cn.fenvinor.hdscapp.entity.model.ProgramSwitchModel;
import cn.fenvinor.hdscapp.entity.model.RecyclerViewDataModel;
import cn.fenvinor.hdscapp.ui.adapter.BackgroundEffectAdapter;
import cn.fenvinor.hdscapp.ui.adapter.BackgroundSettingAdapter;
import cn.fenvinor.hdscapp.ui.adapter.BorderEffectAdapter;
import cn.fenvinor.hdscapp.ui.adapter.BorderTypeAdapter;
import cn.fenvinor.hdscapp.ui.adapter.FontColorAdapter;
import cn.fenvinor.hdscapp.ui.adapter.ItemSelectMenuAdapter;
import cn.fenvinor.hdscapp.ui.adapter.ProgramWeekAdapter;
import cn.fenvinor.hdscapp.ui.dialog.RichEditDialogFragment;
import cn.fenvinor.hdscapp.view.CustomSwitch;
import cn.fenvinor.hdscapp.view.dateview.MaterialCalendarView;
import cn.fenvinor.hdscapp.view.dateview.PickerView;
import cn.fenvinor.hdscapp.view.dateview.CalendarDay;
import cn.fenvinor.hdscapp.view.dateview.OnDateSelectedListener;
import cn.fenvinor.hdscapp.view.dateview.OnMonthChangedListener;
import cn.fenvinor.singlecolor.model.area.TimeArea;
import cn.fenvinor.singlecolor.model.effect.Background;
import cn.fenvinor.singlecolor.model.effect.Border;
import cn.fenvinor.singlecolor.model.widget.Time;

import cn.fenvinor.hdscapp.dialog.ItemSelectMenu;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import app.options.OptionLists;
import app.options.SettingItemFactory;
import app.options.ToastUtils;

import app.util.DateTimeUtils;
import app.util.LanguageUtil;

import event.EventBusManager;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.options.DisplayUtils;

/**
 * Implements the listener interfaces of its own adapters, calendar and pickers, so each of them
 * reports back into one of the override methods below; the callback field used throughout is
 * inherited from PlugFragment.
 */
public class TimingFragment extends PlugFragment implements FontColorAdapter.OnColorSelectedListener, OnDateSelectedListener, OnMonthChangedListener, PickerView.OnSelectListener, ProgramWeekAdapter.OnSwitchChangeListener, BorderTypeAdapter.BorderTypeListener, BorderEffectAdapter.EffectListener, BackgroundEffectAdapter.BackgroundEffectListener {
    private String[] weekDayLabels;
    /**
     * The area being edited and the three models taken from it by setArea; every handler changes
     * these same objects in place before asking the callback to redraw.
     */
    private TimeArea timeArea;
    private Time time;
    private Border border;
    private Background background;
    private FontColorAdapter colorAdapter;
    private List<ColorModel> colorModels;
    /**
     * Unscaled bitmap of the chosen border, used only for the preview image; null makes
     * refreshBorderPreview show the placeholder text instead.
     */
    private Bitmap borderBitmap;
    private BorderTypeAdapter borderTypeAdapter;
    private List<RecyclerViewDataModel> borderTypeItems;
    private BorderEffectAdapter borderEffectAdapter;
    private List<RecyclerViewDataModel> borderEffectItems;
    private BackgroundEffectAdapter backgroundEffectAdapter;
    private List<RecyclerViewDataModel> backgroundEffectItems;
    private BackgroundSettingAdapter backgroundSettingAdapter;
    private ProgramWeekAdapter programWeekAdapter;
    private List<RecyclerViewDataModel> programWeekItems;
    private List<String> backgroundEffectNames;
    private List<String> typeNames;
    private List<String> timeStyleNames;
    private List<String> alignNames;
    private List<String> fontSizes;
    /**
     * Zero-padded picker labels; a label's index equals its numeric value, which showTimePanel
     * relies on when it selects pickers by index.
     */
    private ArrayList<String> hourItems;
    private ArrayList<String> minuteItems;
    private ArrayList<String> secondItems;

    private LinearLayoutManager linearLayoutManager;
    private GridLayoutManager gridLayoutManager;
    private TextView titleText;
    private ItemSelectMenu colorPopup;
    /**
     * Swatch that the next color choice applies to; showTitleColorPanel and showTimeColorPanel set
     * it just before the color popup opens.
     */
    private View colorTargetView;
    /**
     * List shown by the first tab (border types or background effects); stays null until a border
     * or background panel has been opened.
     */
    private PanelKind currentPanel;
    /**
     * List shown by the second tab, always set together with currentPanel by showBorderPanel and
     * showBackgroundPanel.
     */
    private PanelKind settingsPanel;

    private View toolbarView;
    private View contentView;
    private View dateTimeContainer;
    private FrameLayout calendarContainer;
    private LinearLayout timePickerContainer;
    private MaterialCalendarView calendarView;
    private PickerView hourPicker;
    private PickerView minutePicker;
    private PickerView secondPicker;

    private View optionsPanel;
    private View timeUnitView;
    private RecyclerView listView;
    private View borderTypeTab;
    private View borderSettingsTab;
    private ImageView firstTabIcon;
    private ImageView secondTabIcon;

    private View effectiveDateRow;
    private TextView typeText;
    private TextView styleText;
    private TextView dateText;
    private TextView timeText;
    private TextView timeFormatText;
    private CustomSwitch accumulationSwitch;
    private CustomSwitch cycleSwitch;

    private View titleColorView;

    private View timeColorView;
    private TextView fontSizeText;
    private TextView alignText;

    private TextView noImageText;
    private ImageView borderImageView;
    private TextView backgroundEffectText;

    /**
     * True while the callback or any of the four area models is missing; handlers then return
     * without changing anything.
     */
    private boolean isNotReady() {
        return this.callback == null || this.timeArea == null || this.time == null || this.border == null || this.background == null;
    }

    /**
     * Applies one time-unit switch by setting the matching show flag on time and mirroring it into
     * programWeekItems. Indices 0 to 4 must hold the day, hour, minute, second and millisecond
     * switches in that order, as SettingItemFactory.timeUnitItems builds them. After the switch,
     * the list is redrawn and the unit summary text is rebuilt from the updated flags.
     */
    @Override
    public void onSwitchChanged(boolean z, ProgramSwitchModel programSwitchModel) {
        if (isNotReady()) return;
        switch (programSwitchModel.getType()) {
            case DAY_UNIT: {
                time.showDay=(z);
                ((ProgramSwitchModel) this.programWeekItems.get(0)).setSelectedState(z);
            }break;
            case HOUR_UNIT: {
                time.showHour=(z);
                ((ProgramSwitchModel) programWeekItems.get(1)).setSelectedState(z);
            } break;
            case MINUTE_UNIT: {
                time.showMinute=(z);
                ((ProgramSwitchModel) programWeekItems.get(2)).setSelectedState(z);
            } break;
            case SECOND_UNIT: {
                time.showSecond=(z);
                ((ProgramSwitchModel) programWeekItems.get(3)).setSelectedState(z);
            } break;
            case MS_UNIT: {
                time.showMs=(z);
                ((ProgramSwitchModel) programWeekItems.get(4)).setSelectedState(z);
            } break;
            default:
                break;
        }
        this.programWeekAdapter.notifyDataSetChanged();
        this.timeFormatText.setText(OptionLists.getTimeUnitsText(this.time, getSafeContext()));
        this.callback.refreshView(this.time);
    }

    /**
     * Selects a border image only if it fits the area. The border thickness is taken as one sixth
     * of the bitmap height. For example, a 48-pixel-tall bitmap gives 8, so an area 20 wide leaves
     * 20 - 16 = 4, which is below the minimum of 8, and only a toast is shown. Otherwise the item
     * with the same group id and index within its group is marked, and every other border type
     * item is cleared.
     */
    @Override
    public void onBorderTypeSelected(BorderTypeModel borderTypeModel) {
        if (isNotReady()) return;
        Bitmap bitmap=(Bitmap)borderTypeModel.getBorderInfo().get("value");
        int borderWidth=bitmap.getHeight()/3/2,areaWidth=timeArea.width,areaHeight=timeArea.height;
        if (areaWidth-borderWidth*2<8||areaHeight-borderWidth*2<8){
            ToastUtils.showText(getString(2131689647), 0);
        }else {
            ((CancelBorderTypeModel) this.borderTypeItems.get(0)).setSelectedState(false);
            for (int i = 0; i < this.borderTypeItems.size(); i++) {
                if (this.borderTypeItems.get(i) instanceof BorderTypeModel) {
                    BorderTypeModel typeModel = (BorderTypeModel) this.borderTypeItems.get(i);
                    if (typeModel.getGroupId() == borderTypeModel.getGroupId() && typeModel.getIndexOfGroup() == borderTypeModel.getIndexOfGroup()) {
                        typeModel.setSelectedState(true);
                        this.border.enable=(true);
                        this.border.path=(typeModel.getBorderInfo().get("fullPath").toString());
                        // Path, image, length and size are written only for the matching entry;
                        // length and size come from the copy scaled to one sixth, so a 96x48
                        // bitmap gives a 16x8 image.
                        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 3 / 2, bitmap.getHeight() / 3 / 2, true);
                        this.border.image=(scaledBitmap);
                        this.border.length=(scaledBitmap.getWidth());
                        this.border.size=(scaledBitmap.getHeight());
                    } else {
                        typeModel.setSelectedState(false);
                    }
                }
            }
            this.borderTypeAdapter.notifyDataSetChanged();
            // The preview keeps the unscaled bitmap, while border.image holds the scaled copy.
            borderBitmap = bitmap;
            refreshBorderPreview();
            this.callback.refreshView(this.border);
        }
    }

    /**
     * Delivered on the main thread by EventBus; a set flag passes mode 1 to animateSlide and a
     * cleared flag passes 0, and the show methods below also pass 1 when they open a panel.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMessage(WidgetMenuToggleEvent widgetMenuToggleEvent) {
        if (widgetMenuToggleEvent.isWidgetMenuShowFlag()) {
            this.animateSlide(1, this.toolbarView,this.contentView);
        } else {
            this.animateSlide(0, this.toolbarView,this.contentView);
        }
    }

    /**
     * Builds the background effect list and its adapter once, from the background state at that
     * moment; later calls return without rebuilding, and onItemClick keeps the selection inside
     * these same items.
     */
    private void initBackgroundEffects() {
        if (this.isNotReady()) return;
        if (this.backgroundEffectAdapter == null) {
            this.backgroundEffectItems = SettingItemFactory.backgroundItems(this.background, this.getSafeContext());
            this.backgroundEffectAdapter = new BackgroundEffectAdapter((Context)this.getActivity(), (List)this.backgroundEffectItems);
            this.backgroundEffectAdapter.setOnItemClickListener((BackgroundEffectAdapter.BackgroundEffectListener)this);
        }
    }

    /**
     * Creates the settings adapter once, with listeners that write image, speed or image color
     * into background. The items are rebuilt on every call from the current background and the
     * callback's color and gray levels, so reopening the tab always shows current values.
     */
    private void initBackgroundSettings() {
        if (this.isNotReady()) {
            return;
        }
        if (this.backgroundSettingAdapter == null) {
            this.backgroundSettingAdapter = new BackgroundSettingAdapter((Context)this.getActivity());
            this.backgroundSettingAdapter.setListener((BackgroundSettingAdapter.BackgroundSettingListener)new BackgroundSettingAdapter.BackgroundSettingListener() {
                @Override
                public void onImageSelected(int image) {
                    // Checked again when the event fires, because the listener outlives the call
                    // that created it.
                    if (isNotReady()) {
                        return;
                    }
                    background.image = image;
                    callback.refreshView(background);
                }

                @Override
                public void onSpeedSelected(int speed) {
                    if (isNotReady()) {
                        return;
                    }
                    background.speed = speed;
                    callback.refreshView(background);
                }

                @Override
                public void onColorSelected(int imageColor) {
                    if (isNotReady()) {
                        return;
                    }
                    background.imageColor = imageColor;
                    callback.refreshView(background);
                }
            });
        }
        List list = SettingItemFactory.backgroundDetailItems(this.background, this.callback.getColorLevel(), this.callback.getGrayLevel(), this.getSafeContext());
        this.backgroundSettingAdapter.setItems(list);
        this.backgroundSettingAdapter.notifyDataSetChanged();
    }

    /**
     * Builds the border effect list once; onNumberChosen and onEffectSelected later index into and
     * update these same items.
     */
    private void initBorderEffects() {
        if (isNotReady()) {
            return;
        }
        if (this.borderEffectAdapter == null) {
            this.borderEffectItems = SettingItemFactory.borderSettingItems(this.border, this.getSafeContext());
            this.borderEffectAdapter = new BorderEffectAdapter((Context)this.getActivity(), (List)this.borderEffectItems);
            this.borderEffectAdapter.setListener(this);
        }
    }

    /**
     * Items and adapter are created separately. refreshBorderImage replaces borderTypeItems and
     * sets borderTypeAdapter to null, so the next call wraps the new list in a fresh adapter.
     */
    private void initBorderTypes() {
        if (this.isNotReady()) {
            return;
        }
        if (this.borderTypeItems == null) {
            this.borderTypeItems = SettingItemFactory.borderTypeItems(this.border, this.callback.getColorLevel(),this.getSafeContext());
        }
        if (this.borderTypeAdapter == null) {
            this.borderTypeAdapter = new BorderTypeAdapter(this.borderTypeItems);
            this.borderTypeAdapter.setListener(this);
        }
    }

    private void initCalendar() {
        // Listeners and labels go to the current calendar view on every call; weekDayLabels
        // doubles as the run-once flag for loading the labels.
        this.calendarView.setOnDateChangedListener(this);
        this.calendarView.setOnMonthChangedListener(this);
        if (weekDayLabels == null) {
            String language = LanguageUtil.getLanguage((Context)this.getActivity());
            // Chooses between two label arrays by comparing the language name with two fixed
            // names; any other language gets the second array.
            if (language.equals("\u7b80\u4f53\u4e2d\u6587") || language.equals("\u7e41\u9ad4\u4e2d\u6587")) {
                this.weekDayLabels = this.getResources().getStringArray(2130903065);
            } else {
                this.weekDayLabels = this.getResources().getStringArray(2130903066);
            }
        }
        this.calendarView.setWeekDayLabels(this.weekDayLabels);
    }

    /**
     * Builds the palette once from the callback's color and gray levels; later calls reuse the
     * same models, so a change in those levels does not rebuild it.
     */
    private void initColorPalette() {
        if (this.isNotReady()) {
            return;
        }
        if (this.colorAdapter == null) {
            this.colorModels = OptionLists.getColorModels(this.callback.getColorLevel(), this.callback.getGrayLevel());
            this.colorAdapter = new FontColorAdapter((Context)this.getActivity(), this.colorModels);
            this.colorAdapter.setOnColorSelectedListener(this);
        }
    }

    /**
     * Fills all three label lists (24 hours, 60 minutes, 60 seconds, each padded such as 05) when
     * any of them is null. Listeners and data are reattached to the pickers on every call.
     */
    private void initTimePickers() {
        int i;
        if (this.hourItems == null || this.minuteItems == null || this.secondItems == null) {
            this.hourItems = new ArrayList<>();
            for (i = 0; i < 24; ++i) {
                String item = this.twoDigits(i);
                this.hourItems.add(item);
            }
            this.minuteItems = new ArrayList<>();
            for (i = 0; i < 60; ++i) {
                String item = this.twoDigits(i);
                this.minuteItems.add(item);
            }
            this.secondItems = new ArrayList<>();
            for (i = 0; i < 60; ++i) {
                String item = this.twoDigits(i);
                this.secondItems.add(item);
            }
        }
        this.hourPicker.setOnSelectListener(this);
        this.minutePicker.setOnSelectListener(this);
        this.secondPicker.setOnSelectListener(this);
        this.hourPicker.setData(this.hourItems);
        this.minutePicker.setData(this.minuteItems);
        this.secondPicker.setData(this.secondItems);
    }

    /**
     * Builds the time unit switch list once from the current time flags; onSwitchChanged keeps it
     * in step afterwards.
     */
    private void initWeekAdapter() {
        if (this.isNotReady()) {
            return;
        }
        if (this.programWeekAdapter == null) {
            this.programWeekItems = SettingItemFactory.timeUnitItems(this.time, this.getSafeContext());
            this.programWeekAdapter = new ProgramWeekAdapter(this.programWeekItems);
            this.programWeekAdapter.setOnSwitchChangeListener(this);
        }
    }

    /**
     * Handles a background effect tap. Group index 0 turns the background off. Any other index n
     * enables it with effect n - 1, so index 3 stores effect 2. refreshBackgroundText then looks
     * up backgroundEffectNames at that effect number, so the name list lines up with the group
     * index minus one.
     */
    @Override
    public void onItemClick(BackgroundModel backgroundModel) {
        if (this.isNotReady()) {
            return;
        }
        for (int i = 0; i < this.backgroundEffectItems.size(); ++i) {
            RecyclerViewDataModel recyclerViewDataModel = this.backgroundEffectItems.get(i);
            // Only BackgroundModel entries are touched; each one is marked or cleared by comparing
            // its group index with the tapped one.
            if (!(recyclerViewDataModel instanceof BackgroundModel)) continue;
            BackgroundModel item = (BackgroundModel)recyclerViewDataModel;
            boolean selected = item.getIndexOfGroup() == backgroundModel.getIndexOfGroup();
            item.setSelectedState(selected);
        }
        this.backgroundEffectAdapter.notifyDataSetChanged();
        if (backgroundModel.getIndexOfGroup() == 0) {
            this.background.enable = false;
        } else {
            this.background.enable = true;
            this.background.effects = backgroundModel.getIndexOfGroup() - 1;
            Log.d("TimingFragment", "onEffectItemClick: " + this.background.effects);
        }
        this.callback.refreshView(this.background);
        this.refreshBackgroundText();
    }

    /**
     * Removes the border by marking the cancel item, clearing every border type item, dropping the
     * preview bitmap and disabling border; border.path and border.image keep their previous
     * values.
     */
    @Override
    public void onCancelBorderSelected(CancelBorderTypeModel cancelBorderTypeModel) {
        if (this.isNotReady()) {
            return;
        }
        cancelBorderTypeModel.setSelectedState(true);
        for (int i = 0; i < this.borderTypeItems.size(); ++i) {
            if (!(this.borderTypeItems.get(i) instanceof BorderTypeModel)) continue;
            ((BorderTypeModel)this.borderTypeItems.get(i)).setSelectedState(false);
        }
        this.borderTypeAdapter.notifyDataSetChanged();
        this.borderBitmap = null;
        this.refreshBorderPreview();
        this.border.enable = false;
        this.callback.refreshView(this.border);
    }

    /**
     * Binds the views, wires each settings row to its show method, and fills the screen through
     * refreshAll. The RecyclerView starts with the linear layout manager, and only the background
     * effect list swaps in the grid manager.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle bundle) {
        super.onViewCreated(view, bundle);
        this.toolbarView = view.findViewById(2131296984);
        this.contentView = view.findViewById(2131296551);
        this.dateTimeContainer = this.contentView.findViewById(2131296750);
        this.calendarContainer = this.contentView.findViewById(2131296530);
        this.timePickerContainer = this.contentView.findViewById(2131296820);
        this.calendarView = this.contentView.findViewById(2131296837);
        this.hourPicker = this.contentView.findViewById(2131296597);
        this.minutePicker = this.contentView.findViewById(2131296846);
        this.secondPicker = this.contentView.findViewById(2131297000);
        this.optionsPanel = this.contentView.findViewById(2131296799);
        this.timeUnitView = this.contentView.findViewById(2131296999);
        this.listView = this.contentView.findViewById(2131296929);
        this.borderTypeTab = this.contentView.findViewById(2131296543);
        this.borderSettingsTab = this.contentView.findViewById(2131296544);
        this.firstTabIcon = this.contentView.findViewById(2131296634);
        this.secondTabIcon = this.contentView.findViewById(2131296635);
        this.linearLayoutManager = new LinearLayoutManager(this.getActivity());
        // Three columns, used only for the background effect list.
        this.gridLayoutManager = new GridLayoutManager(this.getActivity(), 3);

        View areaTypeView = view.findViewById(2131297294);
        View timeStyleView = view.findViewById(2131297124);
        View dateSelectView = view.findViewById(2131296457);
        View timeSelectView = view.findViewById(2131296459);
        View unitSelectView = view.findViewById(2131297122);
        View timeColorSelectView = view.findViewById(2131297120);
        View alignmentSelectView = view.findViewById(2131296332);
        View textSizeView = view.findViewById(2131296557);

        this.typeText = view.findViewById(2131297295);
        this.titleText = view.findViewById(2131296526);
        this.titleColorView = view.findViewById(2131296525);
        this.effectiveDateRow = view.findViewById(2131296444);
        this.styleText = view.findViewById(2131297123);
        this.dateText = view.findViewById(2131296458);
        this.timeText = view.findViewById(2131296460);
        this.timeFormatText = view.findViewById(2131296510);
        this.accumulationSwitch = view.findViewById(2131296309);
        this.cycleSwitch = view.findViewById(2131296445);
        this.timeColorView = view.findViewById(2131297121);
        this.fontSizeText = view.findViewById(2131296558);
        this.alignText = view.findViewById(2131296334);
        this.noImageText = view.findViewById(2131297153);
        this.borderImageView = view.findViewById(2131296622);
        this.backgroundEffectText = view.findViewById(2131297152);

        this.accumulationSwitch = view.findViewById(2131296309);
        // Both switches route to the toggle methods, which update time and redraw.
        this.accumulationSwitch.setOnCheckedChangeListener((customSwitch, isChecked) -> toggleAccumulation(customSwitch, isChecked));

        this.cycleSwitch = view.findViewById(2131296445);
        this.cycleSwitch.setOnCheckedChangeListener((customSwitch, isChecked) -> toggleCycle(customSwitch, isChecked));

        areaTypeView.setOnClickListener(v -> onTypeClick(v));
        this.titleText.setOnClickListener(v -> onTitleClick(v));
        this.titleColorView.setOnClickListener(v -> onTitleColorClick(v));
        timeStyleView.setOnClickListener(v -> onStyleClick(v));
        dateSelectView.setOnClickListener(v -> onDateClick(v));
        timeSelectView.setOnClickListener(v -> onTimeClick(v));
        unitSelectView.setOnClickListener(v -> onTimeUnitClick(v));
        timeColorSelectView.setOnClickListener(v -> onTimeColorClick(v));
        textSizeView.setOnClickListener(v -> onFontSizeClick(v));
        alignmentSelectView.setOnClickListener(v -> onAlignClick(v));
        view.findViewById(2131296945).setOnClickListener(v -> onBorderClick(v));
        view.findViewById(2131296944).setOnClickListener(v -> onBackgroundClick(v));
        this.borderTypeTab.setOnClickListener(v -> onFirstTabClick(v));
        this.borderSettingsTab.setOnClickListener(v -> onSecondTabClick(v));

        this.listView.setLayoutManager((RecyclerView.LayoutManager)this.linearLayoutManager);
        // Fills nothing if setArea has not run before this point.
        this.refreshAll();
    }

    /**
     * Reports the visible month as a year/MM title; the month value is increased by one before
     * padding, so a value of 2 shows as 03.
     */
    @Override
    public void onMonthChanged(MaterialCalendarView materialCalendarView, CalendarDay calendarDay) {
        if (this.isNotReady()) {
            return;
        }
        int year = calendarDay.getYear();
        int month = calendarDay.getMonth() + 1;
        String yearMonth = year + "/" + this.twoDigits(month);
        this.callback.onTitleChanged(yearMonth);
    }

    @Override
    public void onDateSelected(@NonNull MaterialCalendarView materialCalendarView, @NonNull CalendarDay calendarDay, boolean selected) {
        if (isNotReady()) return;
        Calendar calendar = calendarDay.getCalendar();
        int type = time.type;
        // Types 0 and 1 keep absolute stamps, the others keep effective offsets
        if (type != 0 && type != 1) {
            long selectedSeconds = calendar.getTimeInMillis() / 1000 + DateTimeUtils.getTimezoneOffsetSeconds();
            long todaySeconds = DateTimeUtils.getDayBoundaryMillis(true) / 1000;
            // Type 2 counts forward from the reference value returned by
            // DateTimeUtils.getDayBoundaryMillis(true), and the other relative types count
            // backward. A date on the wrong side gives a negative value, which is clamped to 0.
            // For example, a selection 259200 seconds past the reference (after the timezone
            // offset is added) with type 2 stores 259200 and shows 3 days.
            long offset = time.type == 2 ? selectedSeconds - todaySeconds : todaySeconds - selectedSeconds;
            if (offset < 0) {
                offset = 0;
            }
            this.time.effectiveDateStamp = offset;
            // Shows whole days only: the stamp is divided by 86400, the remainder is dropped, and
            // a suffix string is appended.
            dateText.setText((this.time.effectiveDateStamp / 86400) + getString(2131689666));
        } else {
            int year = calendarDay.getYear();
            int month = calendarDay.getMonth() + 1;
            int day = calendarDay.getDay();
            String date = year + "/" + this.twoDigits(month) + "/" + this.twoDigits(day);
            this.dateText.setText((CharSequence) date);
            // The label shows the calendar fields directly, while the stored stamp is epoch
            // seconds plus the timezone offset.
            this.time.dateStamp = calendar.getTimeInMillis() / 1000 + DateTimeUtils.getTimezoneOffsetSeconds();
        }
        this.callback.refreshView(this.time);
    }

    /**
     * Sets border speed from the number list entry at the chosen index; index 1 of
     * borderEffectItems must be the number chooser, otherwise the cast fails.
     */
    @Override
    public void onNumberChosen(NumberChooseModel numberChooseModel, int index) {
        if (this.isNotReady()) {
            return;
        }
        ((NumberChooseModel)this.borderEffectItems.get(1)).setMiddleIndex(index);
        this.border.speed = OptionLists.getNumbers1To9().get(index);
        this.callback.refreshView(this.border);
    }

    /**
     * Replaces one component of the stored seconds value. With a stamp of 3725 (1 h 2 min 5 s),
     * picking 30 on the minute picker removes 120, adds 1800 and stores 5405, which is 1 h 30 min
     * 5 s. A pick from any picker other than hour or minute is treated as seconds.
     */
    @Override
    public void onSelect(PickerView pickerView, String text) {
        if (this.isNotReady()) {
            return;
        }
        // Labels are zero-padded digits, so "05" parses to 5.
        int value = Integer.parseInt(text);
        int type = this.time.type;
        // Types 0 and 1 edit timeStamp; every other type edits effectiveTimeStamp, and the same
        // choice is made again when the result is stored.
        int stamp = (type != 0 && type != 1) ? this.time.effectiveTimeStamp : this.time.timeStamp;
        int hours = stamp / 3600;
        int remaining = stamp - hours * 3600;
        int minutes = remaining / 60;
        int minuteSeconds = minutes * 60;
        int seconds = remaining - minuteSeconds;
        int base;
        if (pickerView == this.hourPicker) {
            base = stamp - hours * 60 * 60;
            value = value * 60 * 60;
        } else if (pickerView == this.minutePicker) {
            base = stamp - minuteSeconds;
            value = value * 60;
        } else {
            base = stamp - seconds;
        }
        stamp = base + value;
        if (type != 0 && type != 1) {
            this.time.effectiveTimeStamp = stamp;
        } else {
            this.time.timeStamp = stamp;
        }
        this.refreshTimeText();
        this.callback.refreshView(this.time);
    }

    /**
     * Marks every effect item whose value equals the tapped one, clears the rest, and stores that
     * value as border.effects.
     */
    @Override
    public void onEffectSelected(BorderEffectModel borderEffectModel) {
        if (isNotReady()) return;
        for (int i = 0; i < this.borderEffectItems.size(); ++i) {
            RecyclerViewDataModel recyclerViewDataModel = this.borderEffectItems.get(i);
            if (!(recyclerViewDataModel instanceof BorderEffectModel)) continue;
            BorderEffectModel effectModel = (BorderEffectModel)recyclerViewDataModel;
            effectModel.setSelectedState(effectModel.getValue() == borderEffectModel.getValue());
        }
        this.borderEffectAdapter.notifyDataSetChanged();
        this.border.effects = borderEffectModel.getValue();
        this.callback.refreshView(this.border);
    }

    /**
     * The popup is dismissed first, even when the area is missing. Models are matched by comparing
     * their color strings with equals, so only an identical string counts as selected. The swatch
     * gets a rounded background with a 1-pixel stroke of a fixed color.
     */
    @Override
    public void onColorSelected(ColorModel colorModel) {
        if (this.colorPopup != null) {
            this.colorPopup.dismiss();
        }
        if (this.isNotReady()) {
            return;
        }
        for (int i = 0; i < this.colorModels.size(); ++i) {
            this.colorModels.get(i).setSelectState(this.colorModels.get(i).getColor().equals(colorModel.getColor()));
        }
        this.colorAdapter.notifyDataSetChanged();
        int color = Color.parseColor(colorModel.getColor());
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius((float)DisplayUtils.dipToPx(HDApplication.getAppContext(), 3.0f));
        gradientDrawable.setStroke(1, Color.parseColor("#d7d7d7"));
        gradientDrawable.setColor(color);
        this.colorTargetView.setBackground(gradientDrawable);
        // The parsed color goes to the title or the time color depending on colorTargetView; any
        // other target changes only the swatch.
        if (this.colorTargetView.equals((Object)this.titleColorView)) {
            this.time.timeTitleColor = color;
        } else if (this.colorTargetView.equals((Object)this.timeColorView)) {
            this.time.timeColor = color;
        }
        this.callback.refreshView(this.time);
    }

    /**
     * Pads values below 10 with a leading zero: 7 becomes 07, while 12 stays 12.
     */
    private String twoDigits(int value) {
        String text;
        if (value < 10) {
            text = "0" + value;
        } else {
            text = String.valueOf(value);
        }
        return text;
    }

    /**
     * Falls back to the application context while the fragment is detached, so label lookups never
     * receive a null context.
     */
    private Context getSafeContext() {
        Context context = this.getContext();
        return context == null ? HDApplication.getAppContext() : context;
    }

    /**
     * Result listener of the editor opened by showTitleEditor; writes the edited text to both the
     * label and time.timeTitle.
     */
    public void onTitleEdited(CharSequence charSequence) {
        if (this.isNotReady()) {
            return;
        }
        this.titleText.setText(charSequence);
        this.time.timeTitle = charSequence.toString();
        this.callback.refreshView(this.time);
    }

    /**
     * Registration is checked first because onCreateView can run again on the same instance after
     * onDestroyView; the label lists are reloaded each time so refreshAll can index them.
     */
    private void initRequiredData() {
        if (!EventBusManager.getDefault().isRegistered(this)) {
            EventBusManager.getDefault().register(this);
        }
        this.backgroundEffectNames = OptionLists.getManyLabels(getSafeContext());
        this.typeNames = OptionLists.getFourLabelsB(getSafeContext());
        this.timeStyleNames = OptionLists.getLanguageNames();
        this.fontSizes = OptionLists.getNumbers9To64();
        this.alignNames = OptionLists.getThreeLabels(getSafeContext());
    }

    /**
     * The index comes from the font size menu; the label text at that index is parsed back into
     * time.fontSize.
     */
    private void onFontSizeSelected(int index) {
        if (this.isNotReady()) {
            return;
        }
        String fontSize = this.fontSizes.get(index);
        this.time.fontSize = Integer.valueOf(fontSize);
        this.fontSizeText.setText((CharSequence)fontSize);
        this.callback.refreshView(this.time);
    }

    /**
     * The menu index is stored as the alignment type, and refreshAll later uses it as the index
     * into alignNames.
     */
    private void onAlignSelected(int alignType) {
        if (this.isNotReady()) {
            return;
        }
        String alignName = this.alignNames.get(alignType);
        this.time.alignType = alignType;
        this.alignText.setText((CharSequence)alignName);
        this.callback.refreshView(this.time);
    }

    /**
     * Changing the type changes which stamps the date and time rows show, so refreshTypeUi redraws
     * both of them.
     */
    private void onTypeSelected(int type) {
        if (this.isNotReady()) {
            return;
        }
        this.time.type = type;
        this.refreshTypeUi();
        this.callback.refreshView(this.time);
    }

    /**
     * The menu index is stored as timeStyle and later used as the index into timeStyleNames.
     */
    private void onStyleSelected(int timeStyle) {
        if (this.isNotReady()) {
            return;
        }
        String styleName = this.timeStyleNames.get(timeStyle);
        this.time.timeStyle = timeStyle;
        this.styleText.setText((CharSequence)styleName);
        this.callback.refreshView(this.time);
    }

    /**
     * Must run before the view is created, because refreshAll and every handler read the four
     * fields set here; border and background are the area's own objects, so edits reach the area
     * directly.
     */
    public void setArea(TimeArea timeArea) {
        this.timeArea = timeArea;
        this.time = timeArea.getTime();
        this.border = timeArea.border;
        this.background = timeArea.background;
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        // Runs before inflation so the label lists exist by the time onViewCreated calls
        // refreshAll.
        this.initRequiredData();
        return layoutInflater.inflate(2131492999, viewGroup, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in initRequiredData, so events stop once the view is gone.
        if (EventBusManager.getDefault().isRegistered(this)) {
            EventBusManager.getDefault().unregister(this);
        }
    }

/**
 * Inverts the stored flag on every change event; the isChecked value is not read.
 */
private void toggleAccumulation(CustomSwitch toggle, boolean isChecked) {
    this.time.timeAccumulation = !this.time.timeAccumulation;
    this.callback.refreshView(this.time);
}
private void toggleCycle(CustomSwitch toggle, boolean isChecked) {
    this.time.cycleTime = !this.time.cycleTime;
    this.callback.refreshView(this.time);
}

/**
 * Splits on "/" and joins only the first two parts with the delimiter, so a/b/c becomes a, the
 * delimiter, then b. Empty text returns an empty string, and text without "/" also returns an
 * empty string through the caught index exception.
 */
private String replaceDelimiter(String text, String delimiter) {
    if (TextUtils.isEmpty(text)) {
        return "";
    }
    try {
        String[] parts = text.split("/");
        return parts[0] + delimiter + parts[1];
    } catch (Exception e) {
        e.printStackTrace();
        return "";
    }
}

/**
 * Click wrappers forward to the show methods below; the clicked view is not used.
 */
private void onTypeClick(View view) {
    showTypeMenu();
}

private void onTitleClick(View view) {
    showTitleEditor();
}

private void onTitleColorClick(View view) {
    showTitleColorPanel();
}

private void onStyleClick(View view) {
    showStyleMenu();
}

private void onDateClick(View view) {
    showDatePanel();
}

private void onTimeClick(View view) {
    showTimePanel();
}

private void onTimeUnitClick(View view) {
    showTimeUnitPanel();
}

private void onTimeColorClick(View view) {
    showTimeColorPanel();
}

private void onFontSizeClick(View view) {
    showFontSizeMenu();
}

private void onAlignClick(View view) {
    showAlignMenu();
}

private void onBorderClick(View view) {
    showBorderPanel();
}

private void onBackgroundClick(View view) {
    showBackgroundPanel();
}

/**
 * Both tab handlers go through currentPanel and settingsPanel, so they act only after a border or
 * background panel has set those fields.
 */
private void onFirstTabClick(View view) {
    switchMainPanel();
}

private void onSecondTabClick(View view) {
    switchSubPanel();
}

/**
 * Anchored at typeText, with the current type highlighted; the chosen row index becomes the new
 * type.
 */
private void showTypeMenu() {
    if (isNotReady()) {
        return;
    }

    ItemSelectMenu menu = new ItemSelectMenu(getActivity());
    menu.setWidth(DisplayUtils.dipToPx(HDApplication.getAppContext(), 156));
    menu.setHeight(DisplayUtils.dipToPx(HDApplication.getAppContext(), 150));
    menu.setItems(
            typeNames,
            time.type,
            selectedIndex -> onTypeSelected(selectedIndex),
            ItemSelectMenuAdapter.MenuType.DEFAULT
    );
    menu.show(typeText);
}

/**
 * Seeds the editor with the current title text and a fixed font color; the edited text comes back
 * through onTitleEdited.
 */
private void showTitleEditor() {
    if (isNotReady()) {
        return;
    }

    RichEditDialogFragment dialog = new RichEditDialogFragment();
    Bundle args = new Bundle();
    args.putCharSequence("textContent", titleText.getText());
    args.putInt("fontColor", Color.parseColor("#333333"));
    dialog.setArguments(args);
    dialog.setResultListener(this::onTitleEdited);
    callback.showKeyboard(dialog);
}

private void showTitleColorPanel() {
    if (isNotReady()) {
        return;
    }

    // The target must be set before the popup opens, so onColorSelected knows which swatch and
    // field to update.
    colorTargetView = titleColorView;
    showColorPicker(time.timeTitleColor, colorTargetView);
}

private void showStyleMenu() {
    if (isNotReady()) {
        return;
    }

    ItemSelectMenu menu = new ItemSelectMenu(getActivity());
    menu.setWidth(DisplayUtils.dipToPx(HDApplication.getAppContext(), 100));
    menu.setHeight(DisplayUtils.dipToPx(HDApplication.getAppContext(), 120));
    menu.setItems(
            timeStyleNames,
            time.timeStyle,
            selectedIndex -> onStyleSelected(selectedIndex),
            ItemSelectMenuAdapter.MenuType.DEFAULT
    );
    menu.show(styleText);
}

/**
 * Opens the calendar at the stored date. The old selection is cleared so only one date is marked,
 * and setCurrentDate moves the visible month to that date. Relative types rebuild the date from
 * the day reference: type 2 adds the stored seconds and the others subtract them, so type 3 with
 * 172800 shows two days before the reference.
 */
private void showDatePanel() {
    if (isNotReady()) {
        return;
    }

    initCalendar();
    calendarView.clearSelection();

    Date displayDate;
    int type = time.type;
    if (type != 0 && type != 1) {
        if (type == 2) {
            displayDate = new Date(DateTimeUtils.getDayBoundaryMillis(true) + time.effectiveDateStamp * 1000L);
        } else {
            displayDate = new Date(DateTimeUtils.getDayBoundaryMillis(true) - time.effectiveDateStamp * 1000L);
        }
    } else {
        displayDate = new Date(time.dateStamp * 1000L);
    }

    calendarView.setDateSelected(displayDate, true);
    calendarView.setCurrentDate(displayDate);

    // replaceDelimiter cuts this down to its year and month parts before it goes to the menu
    // header.
    String dateFormatted = DateTimeUtils.formatDate(displayDate, "yyyy/MM/dd");

    animateSlide(1, toolbarView,contentView);
    dateTimeContainer.setVisibility(View.VISIBLE);
    calendarContainer.setVisibility(View.VISIBLE);
    timePickerContainer.setVisibility(View.GONE);
    optionsPanel.setVisibility(View.GONE);

    callback.onWidgetMenuToggle(true, true, getString(2131689675), replaceDelimiter(dateFormatted, "/"));
}

/**
 * Splits the stored seconds into the three picker positions, so 3725 selects hour 1, minute 2 and
 * second 5. Selecting by index works only because each label's index equals its value.
 */
private void showTimePanel() {
    if (isNotReady()) {
        return;
    }

    initTimePickers();
    hourPicker.setData(hourItems);
    minutePicker.setData(minuteItems);
    secondPicker.setData(secondItems);

    int type = time.type;
    int totalSeconds = (type != 0 && type != 1)
            ? time.effectiveTimeStamp
            : time.timeStamp;

    int hours = totalSeconds / 3600;
    int remaining = totalSeconds - hours * 3600;
    int minutes = remaining / 60;
    int seconds = remaining - minutes * 60;

    hourPicker.setSelected(hours);
    minutePicker.setSelected(minutes);
    secondPicker.setSelected(seconds);

    animateSlide(1, toolbarView,contentView);
    dateTimeContainer.setVisibility(View.VISIBLE);
    calendarContainer.setVisibility(View.GONE);
    timePickerContainer.setVisibility(View.VISIBLE);
    optionsPanel.setVisibility(View.GONE);

    callback.onWidgetMenuToggle(true, false, getString(2131689676), "");
}

/**
 * The time unit list uses the linear manager; passing TIME_UNIT makes updatePanelTabs hide
 * timeUnitView.
 */
private void showTimeUnitPanel() {
    if (isNotReady()) {
        return;
    }

    initWeekAdapter();

    animateSlide(1, toolbarView,contentView);
    dateTimeContainer.setVisibility(View.GONE);
    optionsPanel.setVisibility(View.VISIBLE);

    callback.onWidgetMenuToggle(true, false, getString(2131690364), "");

    listView.setLayoutManager(linearLayoutManager);
    listView.setAdapter(programWeekAdapter);

    updatePanelTabs(PanelKind.TIME_UNIT);
}

private void showTimeColorPanel() {
    if (isNotReady()) {
        return;
    }

    colorTargetView = timeColorView;
    showColorPicker(time.timeColor, colorTargetView);
}

/**
 * Finds the row whose numeric label equals time.fontSize; if no row matches, the first row is
 * highlighted.
 */
private void showFontSizeMenu() {
    if (isNotReady()) {
        return;
    }

    ItemSelectMenu menu = new ItemSelectMenu(getActivity());
    menu.setWidth(DisplayUtils.dipToPx(HDApplication.getAppContext(), 156));
    menu.setHeight(DisplayUtils.dipToPx(HDApplication.getAppContext(), 162));

    int selectedIndex = 0;
    for (int i = 0; i < fontSizes.size(); i++) {
        int value = Integer.valueOf(fontSizes.get(i));
        if (value == time.fontSize) {
            selectedIndex = i;
            break;
        }
    }

    menu.setItems(
            fontSizes,
            selectedIndex,
            fontSize -> onFontSizeSelected(fontSize),
            ItemSelectMenuAdapter.MenuType.DEFAULT
    );
    menu.show(fontSizeText);
}

private void showAlignMenu() {
    if (isNotReady()) {
        return;
    }

    ItemSelectMenu menu = new ItemSelectMenu(getActivity());
    menu.setWidth(DisplayUtils.dipToPx(HDApplication.getAppContext(), 156));
    menu.setHeight(DisplayUtils.dipToPx(HDApplication.getAppContext(), 120));
    menu.setItems(
            alignNames,
            time.alignType,
            alignType -> onAlignSelected(alignType),
            ItemSelectMenuAdapter.MenuType.DEFAULT
    );
    menu.show(alignText);
}

/**
 * Points the first tab at border types and the second at border settings, then opens the first
 * tab.
 */
private void showBorderPanel() {
    if (isNotReady()) {
        return;
    }

    dateTimeContainer.setVisibility(View.GONE);
    optionsPanel.setVisibility(View.VISIBLE);
    currentPanel = PanelKind.BORDER_TYPE;
    settingsPanel = PanelKind.BORDER_SETTINGS;
    switchMainPanel();
    animateSlide(1, toolbarView,contentView);
    callback.onWidgetMenuToggle(true, false, getString(2131689562), "");
}

/**
 * Points the first tab at background effects and the second at background settings, then opens the
 * first tab.
 */
private void showBackgroundPanel() {
    if (isNotReady()) {
        return;
    }

    dateTimeContainer.setVisibility(View.GONE);
    optionsPanel.setVisibility(View.VISIBLE);
    currentPanel = PanelKind.BACKGROUND_EFFECT;
    settingsPanel = PanelKind.BACKGROUND_SETTINGS;
    switchMainPanel();
    animateSlide(1, toolbarView,contentView);
    callback.onWidgetMenuToggle(true, false, getString(2131689553), "");
}

/**
 * Does nothing while currentPanel is null or TIME_UNIT.
 */
private void switchMainPanel() {
    if (currentPanel == PanelKind.BORDER_TYPE) {
        initBorderTypes();
        listView.setLayoutManager(linearLayoutManager);
        listView.setAdapter(borderTypeAdapter);
        updatePanelTabs(PanelKind.BORDER_TYPE);
    } else if (currentPanel == PanelKind.BACKGROUND_EFFECT) {
        initBackgroundEffects();
        listView.setLayoutManager(gridLayoutManager);
        listView.setAdapter(backgroundEffectAdapter);
        updatePanelTabs(PanelKind.BACKGROUND_EFFECT);
    }
}

/**
 * Does nothing while settingsPanel is null; both settings lists use the linear manager.
 */
private void switchSubPanel() {
    if (settingsPanel == PanelKind.BORDER_SETTINGS) {
        initBorderEffects();
        listView.setLayoutManager(linearLayoutManager);
        listView.setAdapter(borderEffectAdapter);
        updatePanelTabs(PanelKind.BORDER_SETTINGS);
    } else if (settingsPanel == PanelKind.BACKGROUND_SETTINGS) {
        initBackgroundSettings();
        listView.setLayoutManager(linearLayoutManager);
        listView.setAdapter(backgroundSettingAdapter);
        updatePanelTabs(PanelKind.BACKGROUND_SETTINGS);
    }
}

/**
 * Palette and popup are created once and reused. Each call re-marks the model whose parsed color
 * equals selectedColor and scrolls to it, or to row 0 when none matches. Callers check readiness
 * first, because otherwise initColorPalette leaves colorAdapter null.
 */
private void showColorPicker(int selectedColor, View anchorView) {
    initColorPalette();

    if (colorPopup == null) {
        colorPopup = new ItemSelectMenu(getActivity());
        colorPopup.setWidth(DisplayUtils.dipToPx(HDApplication.getAppContext(), 100));
        colorPopup.setHeight(DisplayUtils.dipToPx(HDApplication.getAppContext(), 162));
        colorPopup.setAdapter(colorAdapter);
    }

    int selectedIndex = 0;
    for (int i = 0; i < colorModels.size(); i++) {
        ColorModel color = colorModels.get(i);
        if (Color.parseColor(color.getColor()) == selectedColor) {
            color.setSelectState(true);
            selectedIndex = i;
        } else {
            color.setSelectState(false);
        }
    }

    colorAdapter.notifyDataSetChanged();
    colorPopup.scrollToPosition(selectedIndex);
    colorPopup.show(anchorView);
}

/**
 * Shows the effective date row only for types other than 0 and 1, then sets the type label, with
 * typeNames indexed by type.
 */
private void refreshTypeUi() {
    int type = time.type;
    if (type != 0 && type != 1) {
        effectiveDateRow.setVisibility(View.VISIBLE);
    } else {
        effectiveDateRow.setVisibility(View.GONE);
    }

    typeText.setText(typeNames.get(time.type));
    refreshTimeText();
}

/**
 * Types 0 and 1 format the absolute stamps through DateTimeUtils. Other types show whole days and
 * a split of effectiveTimeStamp, so 5405 shows as 1, 30 and 5, each followed by its suffix string.
 */
private void refreshTimeText() {
    int type = time.type;
    if (type == 0 || type == 1) {
        dateText.setText(DateTimeUtils.formatTimestamp(time.dateStamp, "yyyy/MM/dd"));
        timeText.setText(DateTimeUtils.formatDuration(time.timeStamp));
        return;
    }

    int days = (int) time.effectiveDateStamp / 86400;
    int totalSeconds = time.effectiveTimeStamp;
    int hours = totalSeconds / 3600;
    int minutes = (totalSeconds - hours * 3600) / 60;
    int seconds = totalSeconds - hours * 3600 - minutes * 60;

    dateText.setText(days + getString(2131689666));
    timeText.setText(hours + getString(2131689835) + minutes + getString(2131690001) + seconds + getString(2131690256));
}

/**
 * Without a bitmap, the placeholder text is shown and the image view is hidden.
 */
private void refreshBorderPreview() {
    if (borderBitmap == null) {
        noImageText.setVisibility(View.VISIBLE);
        borderImageView.setVisibility(View.GONE);
        noImageText.setText(getString(2131690062));
        return;
    }

    noImageText.setVisibility(View.GONE);
    borderImageView.setVisibility(View.VISIBLE);
    borderImageView.setImageBitmap(borderBitmap);
}

    /**
     * A disabled background shows a fixed string in the lighter text color; an enabled one shows
     * the effect name at index background.effects in the darker color.
     */
    private void refreshBackgroundText() {
        if (isNotReady()) {
            return;
        }

        String effectText = background.enable
                ? backgroundEffectNames.get(background.effects)
                : getString(2131690061);

        if (background.enable) {
            backgroundEffectText.setTextColor(Color.parseColor("#333333"));
        } else {
            backgroundEffectText.setTextColor(Color.parseColor("#999999"));
        }

        backgroundEffectText.setText(effectText);
    }

/**
 * Rebuilds the border type items from the current border and discards the adapter, so
 * initBorderTypes wraps the new list. The preview bitmap comes from the item whose fullPath equals
 * border.path; if none matches, borderBitmap keeps its previous value.
 */
private void refreshBorderImage() {
    if (isNotReady()) {
        return;
    }

    if (!border.enable) {
        borderBitmap = null;
    } else {
        borderTypeItems = SettingItemFactory.borderTypeItems(border, callback.getColorLevel(), getSafeContext());
        borderTypeAdapter = null;

        for (int i = 0; i < borderTypeItems.size(); i++) {
            if (!(borderTypeItems.get(i) instanceof BorderTypeModel)) {
                continue;
            }

            BorderTypeModel item = (BorderTypeModel) borderTypeItems.get(i);
            if (item.getBorderInfo().get("fullPath").toString().equals(border.path)) {
                borderBitmap = (Bitmap) item.getBorderInfo().get("value");
                break;
            }
        }
    }

    refreshBorderPreview();
}

    /**
     * Fills every row from the models: title and time swatches, style, unit summary, switches,
     * font size and alignment, and then the type, time text, border preview and background text.
     * The stored indices must have entries in timeStyleNames, alignNames and typeNames.
     */
    @SuppressLint("SetTextI18n")
    private void refreshAll() {
        if (isNotReady()) {
            return;
        }

        GradientDrawable titleColorDrawable = new GradientDrawable();
        titleColorDrawable.setCornerRadius(DisplayUtils.dipToPx(HDApplication.getAppContext(), 3));

        GradientDrawable timeColorDrawable = new GradientDrawable();
        timeColorDrawable.setCornerRadius(DisplayUtils.dipToPx(HDApplication.getAppContext(), 3));

        titleText.setText(time.timeTitle);
        titleColorDrawable.setColor(time.timeTitleColor);
        titleColorView.setBackground(titleColorDrawable);

        styleText.setText(timeStyleNames.get(time.timeStyle));
        timeFormatText.setText(OptionLists.getTimeUnitsText(time, getSafeContext()));

        accumulationSwitch.setChecked(time.timeAccumulation);
        cycleSwitch.setChecked(time.cycleTime);

        timeColorDrawable.setColor(time.timeColor);
        timeColorView.setBackground(timeColorDrawable);

        fontSizeText.setText("" + time.fontSize);
        alignText.setText(alignNames.get(time.alignType));

        refreshTypeUi();
        refreshTimeText();
        refreshBorderImage();
        refreshBackgroundText();
    }

    /**
     * Resets both tabs to the unselected background, then highlights the tab that matches the
     * panel and sets both icons; TIME_UNIT hides timeUnitView and highlights neither tab.
     */
    private void updatePanelTabs(PanelKind panelKind) {
        timeUnitView.setVisibility(View.VISIBLE);
        borderTypeTab.setVisibility(View.VISIBLE);
        borderSettingsTab.setVisibility(View.VISIBLE);

        borderTypeTab.setBackgroundResource(2131230855);
        borderSettingsTab.setBackgroundResource(2131230855);

        switch (panelKind) {
            case BORDER_TYPE:
                borderTypeTab.setBackgroundResource(2131230851);
                firstTabIcon.setImageResource(2131231061);
                secondTabIcon.setImageResource(2131231068);
                break;

            case BORDER_SETTINGS:
                borderSettingsTab.setBackgroundResource(2131230851);
                firstTabIcon.setImageResource(2131231062);
                secondTabIcon.setImageResource(2131231067);
                break;

            case TIME_UNIT:
                timeUnitView.setVisibility(View.GONE);
                break;

            case BACKGROUND_EFFECT:
                borderTypeTab.setBackgroundResource(2131230851);
                firstTabIcon.setImageResource(2131231059);
                secondTabIcon.setImageResource(2131231068);
                break;

            case BACKGROUND_SETTINGS:
                borderSettingsTab.setBackgroundResource(2131230851);
                firstTabIcon.setImageResource(2131231060);
                secondTabIcon.setImageResource(2131231067);
                break;

            default:
                break;
        }
    }

    /**
     * Lists that can fill the shared RecyclerView: BORDER_TYPE and BACKGROUND_EFFECT belong to the
     * first tab, BORDER_SETTINGS and BACKGROUND_SETTINGS to the second, and TIME_UNIT to neither.
     */
    private enum PanelKind {
        TIME_UNIT,
        BORDER_TYPE,
        BORDER_SETTINGS,
        BACKGROUND_EFFECT,
        BACKGROUND_SETTINGS
    }
}
