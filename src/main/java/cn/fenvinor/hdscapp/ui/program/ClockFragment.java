/*
 * Editing screen for a clock widget: it shows the clock's current settings and, when an entry is
 * tapped, fills one shared RecyclerView with the matching option list. setClockArea supplies the
 * ClockArea and its clock, border and background, and every method that reads them first checks
 * isDataMissing. Each picker runs through an apply method in two modes: with confirm false it
 * marks the current value and opens the page, and with confirm true it writes the picked value and
 * passes the changed object to callback.refreshView. currentPage and detailPage record which list
 * each of the two tabs opens. An EventBus subscription and a time-zone broadcast receiver are
 * registered with the view and removed in onDestroyView.
 */
package cn.fenvinor.hdscapp.ui.program;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import app.clock.ClockChooseHelper;
import cn.fenvinor.hdscapp.entity.event.WidgetMenuToggleEvent;
import cn.fenvinor.hdscapp.entity.model.BackgroundModel;
import cn.fenvinor.hdscapp.entity.model.BorderEffectModel;
import cn.fenvinor.hdscapp.entity.model.BorderTypeModel;
import cn.fenvinor.hdscapp.entity.model.CancelBorderTypeModel;
import cn.fenvinor.hdscapp.entity.model.ClockChooseModel;
import cn.fenvinor.hdscapp.entity.model.ColorModel;
import cn.fenvinor.hdscapp.entity.model.FontSizeModel;
import cn.fenvinor.hdscapp.entity.model.NumberChooseModel;
import cn.fenvinor.hdscapp.entity.model.RecyclerViewDataModel;
import cn.fenvinor.hdscapp.ui.adapter.BackgroundEffectAdapter;
import cn.fenvinor.hdscapp.ui.adapter.BackgroundSettingAdapter;
import cn.fenvinor.hdscapp.ui.adapter.BorderEffectAdapter;
import cn.fenvinor.hdscapp.ui.adapter.BorderTypeAdapter;
import cn.fenvinor.hdscapp.ui.adapter.ClockFontColorAdapter;
import cn.fenvinor.hdscapp.ui.adapter.ClockFontSizeAdapter;
import cn.fenvinor.hdscapp.ui.adapter.ClockSettingAdapter;
import cn.fenvinor.hdscapp.ui.adapter.ItemSelectMenuAdapter;
import cn.fenvinor.hdscapp.view.CustomSwitch;
import cn.fenvinor.singlecolor.model.area.ClockArea;
import cn.fenvinor.singlecolor.model.effect.Background;
import cn.fenvinor.singlecolor.model.effect.Border;
import cn.fenvinor.singlecolor.model.widget.Clock;

import cn.fenvinor.hdscapp.dialog.ItemSelectMenu;

import event.EventBusManager;

import java.util.List;
import java.util.Map;

import app.options.OptionLists;
import app.options.SettingItemFactory;
import app.options.ToastUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.options.DisplayUtils;

/**
 * Implements the listener interfaces of every option adapter it creates, so each adapter reports
 * taps straight back here, and most of those callbacks forward to the matching apply method with
 * confirm set to true.
 */
public class ClockFragment
        extends PlugFragment
        implements ClockSettingAdapter.ClockSettingListener,
        ClockFontSizeAdapter.FontSizeListener,
        ClockFontColorAdapter.ColorListener,
        BorderTypeAdapter.BorderTypeListener,
        BorderEffectAdapter.EffectListener,
        BackgroundEffectAdapter.BackgroundEffectListener {

    private static final String TAG = "ClockFragment";

    // region 控件
    private View menuView;
    /**
     * Container of the tab row, colour bar and shared option list; setBinders looks those views up
     * inside it instead of the whole fragment view. It is also the second view passed to
     * animateSlide together with menuView.
     */
    private View rootView;
    private ImageView typeOneIcon;
    private ImageView typeTwoIcon;
    private View timeZoneEntry;
    private View fontSizeEntry;
    private View clockStyleEntry;
    private View dateEntry;
    private View weekEntry;
    private View timeStyleEntry;
    private View lineCountEntry;
    private View spaceEntry;
    private View spaceRow;
    private TextView timeZoneText;
    private TextView fontSizeText;
    private TextView clockStyleText;
    private TextView dateText;
    private TextView weekText;
    private TextView timeText;
    private TextView lineCountText;
    private TextView spaceText;
    private CustomSwitch positionSwitch;
    private TextView borderHintText;
    private ImageView borderImage;
    private TextView effectText;
    private View firstTabRow;
    private View leftTab;
    private View rightTab;
    private View colorBar;
    private ImageView leftTabIcon;
    private ImageView rightTabIcon;
    private RecyclerView itemList;
    // endregion

    private SettingPage currentPage;
    /**
     * currentPage is the list the left tab opens and detailPage the list the right tab opens. The
     * show methods set them in pairs, for example DATE_STYLE with DATE_COLOR, and applyColor reads
     * detailPage to decide which clock colour it changes.
     */
    private SettingPage detailPage;

    /**
     * Stays null until setClockArea runs, and clock, border and background are copied from it at
     * that point. While any of them is null, isDataMissing makes nearly every method return
     * without doing anything.
     */
    private ClockArea clockArea;
    private Clock clock;
    private Border border;
    /**
     * Full-size border image shown in the preview slot. It is null when the border is off, and
     * refreshBorderImage shows the hint text instead.
     */
    private Bitmap borderBitmap;
    private Background background;

    /**
     * Each option list below is built the first time its ensure method runs and is then kept. Its
     * adapter shows the same list, so the selection flags changed by the apply methods show up
     * after notifyDataSetChanged.
     */
    private List<RecyclerViewDataModel> timeZoneItems;
    private ClockSettingAdapter timeZoneAdapter;
    private List<FontSizeModel> fontSizeItems;
    private ClockFontSizeAdapter fontSizeAdapter;
    private List<RecyclerViewDataModel> clockStyleItems;
    private ClockSettingAdapter clockStyleAdapter;
    private List<RecyclerViewDataModel> timeStyleItems;
    private ClockSettingAdapter timeStyleAdapter;
    private List<RecyclerViewDataModel> dateStyleItems;
    private ClockSettingAdapter dateStyleAdapter;
    private List<RecyclerViewDataModel> weekStyleItems;
    private ClockSettingAdapter weekStyleAdapter;
    private List<RecyclerViewDataModel> lineCountItems;
    private ClockSettingAdapter lineCountAdapter;
    private List<ColorModel> colorItems;
    private ClockFontColorAdapter fontColorAdapter;
    private BorderTypeAdapter borderTypeAdapter;
    private List<RecyclerViewDataModel> borderTypeItems;
    private BorderEffectAdapter borderEffectAdapter;
    private List<RecyclerViewDataModel> borderEffectItems;
    private BackgroundEffectAdapter backgroundEffectAdapter;
    private List<RecyclerViewDataModel> backgroundEffectItems;
    private BackgroundSettingAdapter backgroundSettingAdapter;
    /**
     * Names of the background effects, loaded in initEventBusAndData and indexed by
     * background.effects in refreshEffectText.
     */
    private List<String> effectNames;
    /**
     * All three layout managers belong to the one itemList and are swapped in and out as pages
     * change. A LayoutManager may be attached to only one RecyclerView at a time, which holds here
     * because itemList is the only view that uses them.
     */
    private LinearLayoutManager linearLayoutManager;
    private GridLayoutManager gridLayoutManager3;
    private GridLayoutManager gridLayoutManager6;

    /**
     * Identifies every page the shared option list can show. updatePageTabs switches on it to set
     * the tab icons, and the apply methods store it in currentPage or detailPage.
     */
    private enum SettingPage {
        TIME_ZONE, // 时区设置
        FONT_SIZE, // 字号选择
        CLOCK_STYLE, // 样式选择
        DATE_STYLE, // 日期选择
        DATE_COLOR, // 日期字体颜色
        WEEK_STYLE, // 星期风格选择
        WEEK_COLOR, // 星期颜色设置
        TIME_STYLE, // 时间选择
        TIME_COLOR, // 时间颜色
        NUMBER_SHOW_MODE, // 数字显示
        BORDER_TYPE, // 边框类型
        BORDER_SETTINGS, // 边框设置
        BACKGROUND_EFFECT, // 背景类型
        BACKGROUND_SETTINGS // 背景设置
    }

    /**
     * Keeps the time-zone display correct when the system time zone changes while this screen is
     * open.
     */
    private BroadcastReceiver timezoneReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction())) {// 切换时区
                Log.d(TAG, "onReceive: +++timeZone change");
                // Only a clock whose timeZoneId is 0 is recomputed here. For any other id the
                // stored offset is left alone because it does not depend on the system zone.
                if (clock != null && clock.timeZoneId == 0) {
                    clock.timeZoneOffset = (int) OptionLists.getTimezoneOffset(clock.timeZoneId, getSafeContext());
                    String timeZoneName = OptionLists.getTimezoneName(clock.timeZoneId, getSafeContext());
                    timeZoneText.setText(timeZoneName);
                    callback.refreshView(clock);
                    if (timeZoneAdapter != null) {
                        // The time-zone list is rebuilt from the updated clock rather than
                        // re-flagged, so its labels follow the new zone, and it is only pushed
                        // when the adapter has already been created.
                        timeZoneItems = SettingItemFactory.clockTimeZoneItems(clock, getSafeContext());
                        timeZoneAdapter.updateModels(timeZoneItems);
                    }
                }
            }
        }
    };

    /**
     * Registers on the EventBus and loads the effect names before the layout is inflated, so both
     * are ready before onViewCreated calls refreshViews.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        initEventBusAndData();
        return inflater.inflate(R.layout.fragment_program_edit_clock, container, false);
    }

    /**
     * Undoes the two registrations made when the view was set up: the EventBus subscriber and the
     * time-zone receiver.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (EventBusManager.getDefault().isRegistered(this)) {
            EventBusManager.getDefault().unregister(this);
        }
        // unregisterReceiver throws IllegalArgumentException if the receiver is not registered, so
        // this relies on onViewCreated having called registerTimeZoneReceiver first.
        getSafeContext().unregisterReceiver(timezoneReceiver);
    }

    /**
     * Order matters here: views are bound before listeners are attached and before refreshViews
     * writes to them, and the receiver is registered last.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setBinders(view);
        initEvent(view);
        refreshViews();
        registerTimeZoneReceiver();
    }

    /**
     * Falls back to the application context when the fragment is not attached, so OptionLists
     * lookups and receiver calls still get a non-null context.
     */
    private Context getSafeContext() {
        Context ctx = getContext();
        return ctx == null ? HDApplication.getAppContext() : ctx;
    }

    // region 绑定事件
    private void initEvent(View view) {
        // 时钟样式切换
        typeOneIcon.setOnClickListener(this::onTypeOneClick);
        // Each entry row opens its own option page. The two type icons switch clock.type, and the
        // switch toggles clock.changePosition.
        typeTwoIcon.setOnClickListener(this::onTypeTwoClick);
        // 时区
        timeZoneEntry.setOnClickListener(this::onTimeZoneEntryClick);
        // 字号
        fontSizeEntry.setOnClickListener(this::onFontSizeEntryClick);
        // 样式
        clockStyleEntry.setOnClickListener(this::onClockStyleEntryClick);
        // 日期显示
        dateEntry.setOnClickListener(this::onDateEntryClick);
        // 星期显示
        weekEntry.setOnClickListener(this::onWeekEntryClick);
        // 时间显示配置
        timeStyleEntry.setOnClickListener(this::onTimeStyleEntryClick);
        // 行数设置
        lineCountEntry.setOnClickListener(this::onLineCountEntryClick);
        // 行间距
        spaceEntry.setOnClickListener(this::onSpaceEntryClick);
        // 调整位置显示
        positionSwitch.setOnCheckedChangeListener(this::onPositionChanged);
        // 边框入口监听
        view.findViewById(2131296945).setOnClickListener(this::onBorderTypeClick);
        //背景入口监听
        view.findViewById(2131296944).setOnClickListener(this::onBackgroundEffectClick);
        // 切换下面动画数据选择标签
        leftTab.setOnClickListener(this::onLeftTabClick);
        // The left tab reopens the page in currentPage and the right tab opens the one in
        // detailPage, so what a tab shows depends on the last show method that ran.
        rightTab.setOnClickListener(this::onRightTabClick);
    }

    /**
     * Must run before initEvent and refreshViews, since both use these fields without checking for
     * null.
     */
    private void setBinders(View view) {
        // menuView and rootView are looked up by raw resource ids rather than R.id names, and
        // animateSlide takes them as its view pair.
        menuView = view.findViewById(2131296984);
        rootView = view.findViewById(2131296551);
        typeOneIcon = view.findViewById(R.id.type1);
        typeTwoIcon = view.findViewById(R.id.type2);
        timeZoneEntry = view.findViewById(R.id.time_zone_item);
        fontSizeEntry = view.findViewById(R.id.font_size_item);
        clockStyleEntry = view.findViewById(R.id.clock_style_item);
        dateEntry = view.findViewById(R.id.date_item);
        weekEntry = view.findViewById(R.id.week_item);
        timeStyleEntry = view.findViewById(R.id.time_format_item);
        lineCountEntry = view.findViewById(R.id.number_format_item);
        spaceEntry = view.findViewById(R.id.number_interval_item);
        spaceRow = view.findViewById(R.id.number_interval_parent);
        timeZoneText = view.findViewById(R.id.time_zone);
        fontSizeText = view.findViewById(R.id.font_size);
        clockStyleText = view.findViewById(R.id.tv_clock_style);
        dateText = view.findViewById(R.id.tv_date_style);
        weekText = view.findViewById(R.id.tv_week_style);
        timeText = view.findViewById(R.id.tv_time_format);
        lineCountText = view.findViewById(R.id.tv_number_format);
        spaceText = view.findViewById(R.id.tv_number_interval);
        positionSwitch = view.findViewById(R.id.check);
        borderHintText = view.findViewById(R.id.tv_click_config);
        borderImage = view.findViewById(R.id.time_board_img);
        effectText = view.findViewById(R.id.tv_temp_display_effect);

        // 多功能栏相关控件
        firstTabRow = rootView.findViewById(R.id.parent_first_rl);
        // The tab views, colour bar and list are searched inside rootView, so they must be
        // children of that container in the layout.
        leftTab = rootView.findViewById(R.id.left_tab);
        rightTab = rootView.findViewById(R.id.right_tab);
        leftTabIcon = rootView.findViewById(R.id.left_bg);
        rightTabIcon = rootView.findViewById(R.id.right_bg);
        colorBar = rootView.findViewById(R.id.color_config);
        itemList = rootView.findViewById(R.id.rv);

        // Built once per view creation: one linear list and grids of 3 and 6 columns. The
        // background effects use the 3-column grid, and the colour and font-size pages use the
        // 6-column grid.
        linearLayoutManager = new LinearLayoutManager(getActivity());
        gridLayoutManager3 = new GridLayoutManager(getActivity(), 3);
        gridLayoutManager6 = new GridLayoutManager(getActivity(), 6);
    }

    /**
     * Callback of the space popup. The chosen string is parsed as an integer, so for example
     * picking "4" stores 4 in clock.space and shows "4". A non-numeric entry would make
     * Integer.parseInt throw NumberFormatException.
     */
    private void onSpaceSelected(List<String> options, int position) {
        if (isDataMissing()) {
            return;
        }
        int space = Integer.parseInt(options.get(position));
        clock.space = space;
        callback.refreshView(clock);
        spaceText.setText(options.get(position));
    }
    // endregion

    // region 点击事件
    private void onTypeOneClick(View view) {
        // Type one maps to clock.type 1 and type two to 0, as set in setType.
        setType(true);
    }

    private void onTypeTwoClick(View view) {
        setType(false);
    }

    /**
     * The switch state is written straight into clock.changePosition without reloading the other
     * views.
     */
    private void onPositionChanged(CustomSwitch view, boolean isChecked) {
        setChangePosition(isChecked);
    }

    private void onBorderTypeClick(View view) {
        showBorderTypePage();
    }

    private void onBackgroundEffectClick(View view) {
        showBackgroundEffectPage();
    }

    /**
     * Reopens whatever page currentPage names. openCurrentPage has no branch for CLOCK_STYLE or
     * NUMBER_SHOW_MODE, so on those pages this tap leaves the list unchanged.
     */
    private void onLeftTabClick(View view) {
        openCurrentPage();
    }

    /**
     * openColorPage only handles the colour, border-settings and background-settings pages. After
     * the font-size page, where detailPage is FONT_SIZE, this tap leaves the list as it is.
     */
    private void onRightTabClick(View view) {
        openColorPage();
    }

    private void onTimeZoneEntryClick(View view) {
        showTimeZonePage();
    }

    private void onFontSizeEntryClick(View view) {
        showFontSizePage();
    }

    private void onClockStyleEntryClick(View view) {
        showClockStylePage();
    }

    private void onDateEntryClick(View view) {
        showDateStylePage();
    }

    private void onWeekEntryClick(View view) {
        showWeekStylePage();
    }

    private void onTimeStyleEntryClick(View view) {
        showTimeStylePage();
    }

    private void onLineCountEntryClick(View view) {
        showLineCountPage();
    }

    private void onSpaceEntryClick(View view) {
        showSpacePicker();
    }
    // endregion

    //region 页面实体初始化
    private void ensureBackgroundEffectAdapter() {
        // Builds the background effect list once from the current background. Later taps change
        // the selection flags in place through onItemClick.
        if (isDataMissing()) {
            return;
        }
        if (backgroundEffectAdapter == null) {
            backgroundEffectItems = SettingItemFactory.backgroundItems(background, getSafeContext());
            backgroundEffectAdapter = new BackgroundEffectAdapter(getActivity(), backgroundEffectItems);
            backgroundEffectAdapter.setOnItemClickListener(this);
        }
    }

    /**
     * Unlike the other ensure methods, this one rebuilds its items on every call, so the detail
     * page always reflects the current background and the colour and gray levels from callback.
     */
    private void ensureBackgroundSettingAdapter() {
        if (isDataMissing()) {
            return;
        }
        if (backgroundSettingAdapter == null) {
            backgroundSettingAdapter = new BackgroundSettingAdapter(getActivity());
            // Each setter writes one background field and passes the whole background to
            // callback.refreshView, and each checks isDataMissing again because a tap can arrive
            // after the area has been cleared.
            backgroundSettingAdapter.setListener(new BackgroundSettingAdapter.BackgroundSettingListener() {
                @Override
                public void onImageSelected(int image) {
                    if (isDataMissing()) {
                        return;
                    }
                    background.image = image;
                    callback.refreshView(background);
                }

                @Override
                public void onSpeedSelected(int speed) {
                    if (isDataMissing()) {
                        return;
                    }
                    background.speed = speed;
                    callback.refreshView(background);
                }

                @Override
                public void onColorSelected(int imageColor) {
                    if (isDataMissing()) {
                        return;
                    }
                    background.imageColor = imageColor;
                    callback.refreshView(background);
                }
            });
        }
        // Runs even when the adapter already exists, and is followed by notifyDataSetChanged so
        // the list redraws with the new items.
        List<RecyclerViewDataModel> detailItems = SettingItemFactory.backgroundDetailItems(background,
                callback.getColorLevel(), callback.getGrayLevel(), getSafeContext());
        backgroundSettingAdapter.setItems(detailItems);
        backgroundSettingAdapter.notifyDataSetChanged();
    }

    /**
     * The border settings list is created once, and onEffectSelected and onNumberChosen later
     * change its entries in place.
     */
    private void ensureBorderEffectAdapter() {
        if (isDataMissing()) {
            return;
        }
        if (borderEffectAdapter == null) {
            borderEffectItems = SettingItemFactory.borderSettingItems(border, getSafeContext());
            borderEffectAdapter = new BorderEffectAdapter(getActivity(), borderEffectItems);
            borderEffectAdapter.setListener(this);
        }
    }

    /**
     * The item list and the adapter are checked separately because refreshBorder may have built
     * borderTypeItems before any adapter exists. The adapter then picks up that list.
     */
    private void ensureBorderTypeAdapter() {
        if (isDataMissing()) {
            return;
        }
        if (borderTypeItems == null) {
            borderTypeItems = SettingItemFactory.borderTypeItems(border, callback.getColorLevel(), getSafeContext());
        }
        if (borderTypeAdapter == null) {
            borderTypeAdapter = new BorderTypeAdapter(borderTypeItems);
            borderTypeAdapter.setListener(this);
        }
    }

    /**
     * Style items come from SettingItemFactory using the current clock, and the fragment itself
     * listens for taps.
     */
    private void ensureClockStyleAdapter() {
        if (isDataMissing()) {
            return;
        }
        if (clockStyleAdapter == null) {
            clockStyleItems = SettingItemFactory.clockStyleItems(clock, getSafeContext());
            clockStyleAdapter = new ClockSettingAdapter(getActivity(), clockStyleItems);
            clockStyleAdapter.setListener(this);
        }
    }

    private void ensureDateStyleAdapter() {
        if (isDataMissing()) {
            return;
        }
        if (dateStyleAdapter == null) {
            dateStyleItems = SettingItemFactory.clockDateItems(clock, getSafeContext());
            dateStyleAdapter = new ClockSettingAdapter(getActivity(), dateStyleItems);
            dateStyleAdapter.setListener(this);
        }
    }

    /**
     * The only ensure method without an isDataMissing guard. It is only reached through
     * applyLineCount, which has already checked.
     */
    private void ensureLineCountAdapter() {
        if (lineCountAdapter == null) {
            lineCountItems = SettingItemFactory.clockLineItems(clock, getSafeContext());
            lineCountAdapter = new ClockSettingAdapter(getActivity(), lineCountItems);
            lineCountAdapter.setListener(this);
        }
    }

    private void ensureTimeStyleAdapter() {
        if (isDataMissing()) {
            return;
        }
        if (timeStyleAdapter == null) {
            timeStyleItems = SettingItemFactory.clockTimeItems(clock, getSafeContext());
            timeStyleAdapter = new ClockSettingAdapter(getActivity(), timeStyleItems);
            timeStyleAdapter.setListener(this);
        }
    }

    private void ensureWeekStyleAdapter() {
        if (isDataMissing()) {
            return;
        }
        if (weekStyleAdapter == null) {
            weekStyleItems = SettingItemFactory.clockWeekItems(clock, getSafeContext());
            weekStyleAdapter = new ClockSettingAdapter(getActivity(), weekStyleItems);
            weekStyleAdapter.setListener(this);
        }
    }

    /**
     * The colour list depends on callback's colour and gray levels read the first time this runs,
     * and the same adapter serves the date, week and time colour pages.
     */
    private void ensureFontColorAdapter() {
        if (isDataMissing()) {
            return;
        }
        if (fontColorAdapter == null) {
            // The same list is shared by all three colour pages, so applyColor resets every
            // entry's selection flag each time a page opens.
            colorItems = OptionLists.getColorModels(callback.getColorLevel(), callback.getGrayLevel());
            fontColorAdapter = new ClockFontColorAdapter(getActivity(), colorItems);
            fontColorAdapter.setListener(this);
        }
    }

    /**
     * Font sizes come from a fixed OptionLists list and do not depend on the clock.
     */
    private void ensureFontSizeAdapter() {
        if (isDataMissing()) {
            return;
        }
        if (fontSizeAdapter == null) {
            fontSizeItems = OptionLists.getFontSizeModels();
            fontSizeAdapter = new ClockFontSizeAdapter(getActivity(), fontSizeItems);
            fontSizeAdapter.setListener(this);
        }
    }

    /**
     * The time-zone items are built from the clock. After creation they are replaced only by the
     * timezone receiver.
     */
    private void ensureTimeZoneAdapter() {
        if (isDataMissing()) {
            return;
        }
        if (timeZoneAdapter == null) {
            timeZoneItems = SettingItemFactory.clockTimeZoneItems(clock, getSafeContext());
            timeZoneAdapter = new ClockSettingAdapter(getActivity(), timeZoneItems);
            timeZoneAdapter.setListener(this);
        }
    }

    /**
     * Works out which bitmap the preview slot should show from border.enable and border.path, then
     * updates the preview.
     */
    private void refreshBorder() {
        if (isDataMissing()) {
            return;
        }

        // A disabled border always clears the preview, whatever path is still stored in
        // border.path.
        if (!border.enable) {// 不启用边框
            borderBitmap = null;
        } else {
            // Rebuilt on each call so the items match the current colour level, and pushed to the
            // adapter only when it already exists.
            borderTypeItems = SettingItemFactory.borderTypeItems(border, callback.getColorLevel(), getSafeContext());
            if (borderTypeAdapter != null) {
                borderTypeAdapter.updateModels(borderTypeItems);
            }
            // Looks for the type whose "fullPath" equals border.path and uses its "value" bitmap.
            // Entries that are not BorderTypeModel, such as the cancel item, are skipped. If
            // nothing matches, borderBitmap keeps whatever it held before.
            int borderTypeSize = borderTypeItems.size();
            for (int i = 0; i < borderTypeSize; i++) {
                if (borderTypeItems.get(i) instanceof BorderTypeModel) {
                    BorderTypeModel typeModel = (BorderTypeModel) borderTypeItems.get(i);
                    if (typeModel.getBorderInfo().get("fullPath").toString().equals(border.path)) {
                        borderBitmap = (Bitmap) typeModel.getBorderInfo().get("value");
                        break;
                    }
                }
            }
        }
        refreshBorderImage();
    }
    // endregion

    // region 事件监听
    private void registerTimeZoneReceiver() {
        // 时区改变广播事件
        IntentFilter timeZoneFilter = new IntentFilter();
        // Listens only for ACTION_TIMEZONE_CHANGED. The receiver itself checks the action again
        // before acting.
        timeZoneFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        // Registered on the fragment's context when it is attached, and removed again in
        // onDestroyView.
        getSafeContext().registerReceiver(timezoneReceiver, timeZoneFilter);
    }

    // 注册监听
    private void initEventBusAndData() {
        // Checks isRegistered first so that a second onCreateView on the same instance does not
        // register twice, which EventBus would reject.
        if (!EventBusManager.getDefault().isRegistered(this)) {
            EventBusManager.getDefault().register(this);
        }
        // Loaded here because refreshEffectText, which runs from refreshViews, indexes into this
        // list.
        effectNames = OptionLists.getManyLabels(getSafeContext());
    }
    // endregion

    private void showBorderTypePage() {
        // Both border tabs are set before openCurrentPage, which reads currentPage to choose the
        // list and tabs.
        if (isDataMissing()) {
            return;
        }
        currentPage = SettingPage.BORDER_TYPE;
        detailPage = SettingPage.BORDER_SETTINGS;
        openCurrentPage();
        // The menu is opened with animateSlide(1, ...), the same value handleMessage uses when an
        // event asks for the menu to be shown.
        animateSlide(1, menuView, rootView);
        callback.onWidgetMenuToggle(true, false, getString(R.string.border_type), "");
    }

    /**
     * Shows the effect name in dark text when the background is on, and the "normal" string in
     * gray when it is off. effects is a zero-based index into effectNames, so effects 1 shows the
     * second name.
     */
    private void refreshEffectText() {
        if (isDataMissing()) {
            return;
        }
        String effectStr = background.enable ? effectNames.get(background.effects) : getString(R.string.normal);
        if (background.enable) {
            effectText.setTextColor(Color.parseColor("#333333"));
        } else {
            effectText.setTextColor(Color.parseColor("#999999"));
        }
        effectText.setText(effectStr);
    }

    /**
     * Same flow as showBorderTypePage: the background effect grid goes on the left tab and its
     * detail settings on the right tab.
     */
    private void showBackgroundEffectPage() {
        if (isDataMissing()) {
            return;
        }
        currentPage = SettingPage.BACKGROUND_EFFECT;
        detailPage = SettingPage.BACKGROUND_SETTINGS;
        openCurrentPage();
        animateSlide(1, menuView, rootView);
        callback.onWidgetMenuToggle(true, false, getString(R.string.background_effect), "");
    }

    /**
     * Writes the type, redraws the entry rows for the new type and then sends the clock to
     * callback, so the preview and this panel stay in step.
     */
    private void setType(boolean firstType) {
        if (isDataMissing()) {
            return;
        }
        clock.type = firstType ? 1 : 0;
        refreshViews();
        callback.refreshView(clock);
    }

    private void showClockStylePage() {
        applyClockStyle(false, null);
    }

    private void showDateStylePage() {
        applyDateStyle(false, null);
    }

    /**
     * Writes only the flag and sends the clock to callback.
     */
    private void setChangePosition(boolean swap) {
        if (isDataMissing()) {
            return;
        }
        clock.changePosition = swap;
        callback.refreshView(clock);
    }

    private void showFontSizePage() {
        applyFontSize(false, null);
    }

    /**
     * True if setClockArea has not run yet or callback is not set. Every guarded method treats
     * this as "do nothing".
     */
    private boolean isDataMissing() {
        return callback == null || clockArea == null || clock == null || border == null || background == null;
    }

    private void showLineCountPage() {
        applyLineCount(false, null);
    }

    /**
     * Opens a popup list of numbers for clock.space, sized 154 by 162 dp and anchored to the space
     * value text.
     */
    private void showSpacePicker() {
        if (isDataMissing()) {
            return;
        }
        ItemSelectMenu popupMenu = new ItemSelectMenu(getActivity());
        popupMenu.setWidth(DisplayUtils.dipToPx(getActivity(), 154.0F));
        popupMenu.setHeight(DisplayUtils.dipToPx(getActivity(), 162.0F));
        List<String> options = OptionLists.getNumbersZeroTo10();
        // Preselects the option whose text equals clock.space. If no entry matches, the first
        // entry stays selected.
        int selected = 0;
        for (int i = 0; i < options.size(); i++) {
            if (String.valueOf(clock.space).equals(options.get(i))) {
                selected = i;
                break;
            }
        }
        // The lambda keeps the same options list, so onSpaceSelected parses the string the user
        // actually saw.
        popupMenu.setItems(options, selected, position -> onSpaceSelected(options, position),
                ItemSelectMenuAdapter.MenuType.CLOCK_SPACE);

        // Scrolls so that the preselected entry is visible when the popup opens.
        popupMenu.scrollToPosition(selected);
        popupMenu.show(spaceText);
    }

    /**
     * Shows either the bitmap or the "select border" hint, never both. The two views are switched
     * between VISIBLE and GONE.
     */
    private void refreshBorderImage() {
        if (borderBitmap == null) {
            borderHintText.setVisibility(View.VISIBLE);
            borderImage.setVisibility(View.GONE);
            borderHintText.setText(getString(R.string.select_border));
        } else {
            borderHintText.setVisibility(View.GONE);
            borderImage.setVisibility(View.VISIBLE);
            borderImage.setImageBitmap(borderBitmap);
        }
    }

    private void showTimeStylePage() {
        applyTimeStyle(false, null);
    }

    /**
     * Sets the tab row back to a default state first (row and both tabs visible, unselected
     * backgrounds, colour bar hidden), so each case only has to change what differs.
     */
    private void updatePageTabs(SettingPage page) {
        // reset
        firstTabRow.setVisibility(View.VISIBLE);
        leftTab.setVisibility(View.VISIBLE);
        rightTab.setVisibility(View.VISIBLE);
        leftTab.setBackgroundResource(R.drawable.ic_setting_tab_bg);
        rightTab.setBackgroundResource(R.drawable.ic_setting_tab_bg);
        colorBar.setVisibility(View.GONE);

        // For example, TIME_ZONE hides the whole tab row, FONT_SIZE hides the left tab, and the
        // colour pages highlight the right tab and show the colour bar.
        switch (page) {
            case TIME_ZONE:
                firstTabRow.setVisibility(View.GONE);
                break;
            case FONT_SIZE:
                leftTab.setVisibility(View.GONE);
                rightTab.setBackgroundResource(R.drawable.setting_tab_selected);
                rightTabIcon.setImageResource(R.drawable.ic_font_size_layer_font_color);
                break;
            case CLOCK_STYLE:
            case NUMBER_SHOW_MODE:
                leftTab.setBackgroundResource(R.drawable.setting_tab_selected);
                leftTabIcon.setImageResource(R.drawable.ic_time_format_open_color);
                rightTab.setVisibility(View.GONE);
                break;
            case DATE_STYLE:
            case WEEK_STYLE:
            case TIME_STYLE:
                leftTab.setBackgroundResource(R.drawable.setting_tab_selected);
                leftTabIcon.setImageResource(R.drawable.ic_time_format_open_color);
                rightTabIcon.setImageResource(R.drawable.ic_time_format_color);
                colorBar.setVisibility(View.VISIBLE);
                break;
            case DATE_COLOR:
            case WEEK_COLOR:
            case TIME_COLOR:
                rightTab.setBackgroundResource(R.drawable.setting_tab_selected);
                leftTabIcon.setImageResource(R.drawable.ic_time_format_text_open);
                rightTabIcon.setImageResource(R.drawable.ic_time_format_text_color);
                colorBar.setVisibility(View.VISIBLE);
                break;
            case BORDER_TYPE:
                leftTab.setBackgroundResource(R.drawable.setting_tab_selected);
                leftTabIcon.setImageResource(R.drawable.ic_border_type_open);
                rightTabIcon.setImageResource(R.drawable.ic_border_type_selected);
                break;
            case BORDER_SETTINGS:
                rightTab.setBackgroundResource(R.drawable.setting_tab_selected);
                leftTabIcon.setImageResource(R.drawable.ic_border_type);
                rightTabIcon.setImageResource(R.drawable.ic_border_type_selected_color);
                break;
            case BACKGROUND_EFFECT:
                leftTab.setBackgroundResource(R.drawable.setting_tab_selected);
                leftTabIcon.setImageResource(R.drawable.ic_dynamic_effect);
                rightTabIcon.setImageResource(R.drawable.ic_border_type_selected);
                break;
            case BACKGROUND_SETTINGS:
                rightTab.setBackgroundResource(R.drawable.setting_tab_selected);
                leftTabIcon.setImageResource(R.drawable.ic_dynamic_effect_open);
                rightTabIcon.setImageResource(R.drawable.ic_border_type_selected_color);
                break;
            default:
                break;
        }
    }

    /**
     * Copies every clock value into its entry row and then updates the border preview and effect
     * text. It returns early while isDataMissing is true, so nothing is shown until setClockArea
     * has been called before the view exists.
     */
    @SuppressLint("SetTextI18n")
    private void refreshViews() {
        if (isDataMissing()) {
            return;
        }
        // Type 1 selects the first icon pair, shows the clock-style row and hides the time,
        // line-count and spacing rows. Type 0 does the reverse. The icon that is not selected is
        // drawn at 0.6 alpha.
        boolean firstType = clock.type == 1;
        typeOneIcon.setImageResource(firstType ? 2131230911 : 2131230912);
        typeTwoIcon.setImageResource(firstType ? 2131230914 : 2131230913);
        typeOneIcon.setAlpha(firstType ? 1.0F : 0.6F);
        typeTwoIcon.setAlpha(firstType ? 0.6F : 1.0F);
        if (firstType) {
            clockStyleEntry.setVisibility(View.VISIBLE);
            dateEntry.setBackgroundResource(R.drawable.setting_tab_selected);
            timeStyleEntry.setVisibility(View.GONE);
            lineCountEntry.setVisibility(View.GONE);
            spaceEntry.setVisibility(View.GONE);
            spaceRow.setVisibility(View.GONE);
            clockStyleText.setText(OptionLists.getOptionNameAt(clock.clockStyle, getSafeContext()));
        } else {
            clockStyleEntry.setVisibility(View.GONE);
            dateEntry.setBackgroundResource(2131230861);
            timeStyleEntry.setVisibility(View.VISIBLE);
            lineCountEntry.setVisibility(View.VISIBLE);
            spaceEntry.setVisibility(View.VISIBLE);
            // The spacing row is hidden when lineCount is 2, the same rule applyLineCount uses
            // when the count changes.
            spaceRow.setVisibility(clock.lineCount == 2 ? View.GONE : View.VISIBLE);
            positionSwitch.setChecked(clock.changePosition);
            if (clock.showTime) {
                // timeStyle is stored zero-based while the format list is one-based, because its
                // entry 0 means "don't show". For example, timeStyle 2 shows format 3.
                timeText.setText(OptionLists.getTimeFormatAt(clock.timeStyle + 1, getSafeContext()));
            } else {
                timeText.setText(getString(R.string.dont_show));
            }
            lineCountText.setText(OptionLists.getLineCountName(clock.lineCount, getSafeContext()));
            spaceText.setText(String.valueOf(clock.space));
        }
        // Recomputes timeZoneOffset from timeZoneId each time, so the offset stored in the clock
        // follows the id even without a broadcast.
        clock.timeZoneOffset = (int) OptionLists.getTimezoneOffset(clock.timeZoneId, getSafeContext());
        String timeZoneName = OptionLists.getTimezoneName(clock.timeZoneId, getSafeContext());
        timeZoneText.setText(timeZoneName);
        fontSizeText.setText(clock.fontSize + "px");
        if (clock.showDate) {
            dateText.setText(OptionLists.getDateFormat(clock.dateStyle + 1, getSafeContext()));
        } else {
            dateText.setText(getString(R.string.dont_show));
        }
        if (clock.showWeek) {
            weekText.setText(OptionLists.getWeekdayAt(clock.weekStyle + 1, getSafeContext()));
        } else {
            weekText.setText(getString(R.string.dont_show));
        }
        // The border preview and the effect text come from the border and background objects
        // rather than the clock, so they are refreshed separately.
        refreshBorder();
        refreshEffectText();
    }

    private void showTimeZonePage() {
        applyTimeZone(false, null);
    }

    private void showWeekStylePage() {
        applyWeekStyle(false, null);
    }

    /**
     * Shows the list for currentPage. It creates the adapter on demand and sets the matching
     * layout and tabs without changing any selection flags.
     */
    private void openCurrentPage() {
        if (currentPage == SettingPage.DATE_STYLE) {
            ensureDateStyleAdapter();
            itemList.setLayoutManager(linearLayoutManager);
            itemList.setAdapter(dateStyleAdapter);
            updatePageTabs(SettingPage.DATE_STYLE);
        } else if (currentPage == SettingPage.WEEK_STYLE) {
            ensureWeekStyleAdapter();
            itemList.setLayoutManager(linearLayoutManager);
            itemList.setAdapter(weekStyleAdapter);
            updatePageTabs(SettingPage.WEEK_STYLE);
        } else if (currentPage == SettingPage.TIME_STYLE) {
            ensureTimeStyleAdapter();
            itemList.setLayoutManager(linearLayoutManager);
            itemList.setAdapter(timeStyleAdapter);
            updatePageTabs(SettingPage.TIME_STYLE);
        } else if (currentPage == SettingPage.BORDER_TYPE) {
            ensureBorderTypeAdapter();
            itemList.setLayoutManager(linearLayoutManager);
            itemList.setAdapter(borderTypeAdapter);
            updatePageTabs(SettingPage.BORDER_TYPE);
        } else if (currentPage == SettingPage.BACKGROUND_EFFECT) {
            ensureBackgroundEffectAdapter();
            itemList.setLayoutManager(gridLayoutManager3);
            itemList.setAdapter(backgroundEffectAdapter);
            updatePageTabs(SettingPage.BACKGROUND_EFFECT);
        }
    }

    /**
     * Shows the list for detailPage. The three colour pages share one adapter, so
     * applyColor(false) then marks the swatch for the colour being edited.
     */
    private void openColorPage() {
        if (detailPage == SettingPage.DATE_COLOR) {
            ensureFontColorAdapter();
            itemList.setLayoutManager(gridLayoutManager6);
            itemList.setAdapter(fontColorAdapter);
            updatePageTabs(SettingPage.DATE_COLOR);
            // Called after updatePageTabs has shown the colour bar, so the bar picks up the
            // current colour right away.
            applyColor(false, null);
        } else if (detailPage == SettingPage.WEEK_COLOR) {
            ensureFontColorAdapter();
            itemList.setLayoutManager(gridLayoutManager6);
            itemList.setAdapter(fontColorAdapter);
            updatePageTabs(SettingPage.WEEK_COLOR);
            applyColor(false, null);
        } else if (detailPage == SettingPage.TIME_COLOR) {
            ensureFontColorAdapter();
            itemList.setLayoutManager(gridLayoutManager6);
            itemList.setAdapter(fontColorAdapter);
            updatePageTabs(SettingPage.TIME_COLOR);
            applyColor(false, null);
        } else if (detailPage == SettingPage.BORDER_SETTINGS) {
            ensureBorderEffectAdapter();
            itemList.setLayoutManager(linearLayoutManager);
            itemList.setAdapter(borderEffectAdapter);
            updatePageTabs(SettingPage.BORDER_SETTINGS);
        } else if (detailPage == SettingPage.BACKGROUND_SETTINGS) {
            ensureBackgroundSettingAdapter();
            itemList.setLayoutManager(linearLayoutManager);
            itemList.setAdapter(backgroundSettingAdapter);
            updatePageTabs(SettingPage.BACKGROUND_SETTINGS);
        }
    }

    /**
     * With confirm false this marks the current style and opens the style list; with confirm true
     * it writes the tapped style and sends the clock to callback. The other apply methods follow
     * the same two-mode pattern.
     */
    private void applyClockStyle(boolean confirm, Object model) {
        if (isDataMissing()) {
            return;
        }
        ensureClockStyleAdapter();
        // The tapped item's group index is both the position to mark and the value stored in
        // clock.clockStyle. Every item is cast to ClockChooseModel, so the list must hold only
        // that type.
        if (confirm) {
            ClockChooseModel chooseModel = (ClockChooseModel) model;
            for (int i = 0; i < clockStyleItems.size(); i++) {
                ((ClockChooseModel) clockStyleItems.get(i)).setSelectedState(chooseModel.getIndexOfGroup() == i);
            }
            clockStyleAdapter.notifyDataSetChanged();
            clockStyleText.setText(chooseModel.getName());
            clock.clockStyle = chooseModel.getIndexOfGroup();
            callback.refreshView(clock);
        } else {
            // When opening, the position to mark comes from OptionLists.indexOfValue applied to
            // clock.clockStyle rather than from clockStyle itself.
            for (int i = 0; i < clockStyleItems.size(); i++) {
                ((ClockChooseModel) clockStyleItems.get(i)).setSelectedState(
                        OptionLists.indexOfValue(clock.clockStyle, getSafeContext()) == i);
            }
            currentPage = SettingPage.CLOCK_STYLE;
            itemList.setLayoutManager(linearLayoutManager);
            itemList.setAdapter(clockStyleAdapter);
            clockStyleAdapter.notifyDataSetChanged();
            animateSlide(1, menuView, rootView);
            updatePageTabs(SettingPage.CLOCK_STYLE);
            callback.onWidgetMenuToggle(true, false, getString(R.string.clock_style), "");
        }
    }

    /**
     * Date page: list entry 0 means "don't show" and entry n means date format n, stored as
     * dateStyle n - 1.
     */
    private void applyDateStyle(boolean confirm, Object model) {
        if (isDataMissing()) {
            return;
        }
        ensureDateStyleAdapter();
        // The colour bar is set to the date colour on every call, so it is already correct when
        // the user switches to the colour tab.
        colorBar.setBackgroundColor(clock.dateColor);
        if (confirm) {
            ClockChooseModel chooseModel = (ClockChooseModel) model;
            for (int i = 0; i < dateStyleItems.size(); i++) {
                ((ClockChooseModel) dateStyleItems.get(i)).setSelectedState(chooseModel.getIndexOfGroup() == i);
            }
            dateStyleAdapter.notifyDataSetChanged();
            // Entry 0 only clears showDate and leaves dateStyle unchanged. Picking entry 3 sets
            // showDate and stores dateStyle 2, and refreshViews later shows format 2 + 1 = 3.
            if (chooseModel.getIndexOfGroup() == 0) {
                dateText.setText(getString(R.string.dont_show));
                clock.showDate = false;
            } else {
                dateText.setText(OptionLists.getDateFormat(chooseModel.getIndexOfGroup(), getSafeContext()));
                clock.showDate = true;
                clock.dateStyle = chooseModel.getIndexOfGroup() - 1;
            }
            callback.refreshView(clock);
        } else {
            // OptionLists.toOneBasedIfChecked turns showDate and dateStyle into the list position
            // to mark.
            int selectedIndex = OptionLists.toOneBasedIfChecked(clock.showDate, clock.dateStyle);
            for (int i = 0; i < dateStyleItems.size(); i++) {
                ((ClockChooseModel) dateStyleItems.get(i)).setSelectedState(selectedIndex == i);
            }
            // Pairs the date style list with the date colour page so the right tab edits
            // dateColor.
            currentPage = SettingPage.DATE_STYLE;
            detailPage = SettingPage.DATE_COLOR;
            itemList.setLayoutManager(linearLayoutManager);
            itemList.setAdapter(dateStyleAdapter);
            dateStyleAdapter.notifyDataSetChanged();
            animateSlide(1, menuView, rootView);
            updatePageTabs(currentPage);
            callback.onWidgetMenuToggle(true, false, getString(R.string.date_show), "");
        }
    }

    /**
     * With confirm true, the tapped colour string is parsed with Color.parseColor and stored in
     * the date, week or time colour named by detailPage. With confirm false, the swatch matching
     * the current colour is marked.
     */
    private void applyColor(boolean confirm, Object model) {
        if (isDataMissing()) {
            return;
        }
        ensureFontColorAdapter();
        if (confirm) {
            ColorModel chooseModel = (ColorModel) model;
            // Matching here compares colour strings, so swatches count as the same only if their
            // text is identical.
            for (int i = 0; i < colorItems.size(); i++) {
                colorItems.get(i).setSelectState(colorItems.get(i).getColor().equals(chooseModel.getColor()));
            }
            fontColorAdapter.notifyDataSetChanged();
            // Only DATE_COLOR, WEEK_COLOR and TIME_COLOR change the clock. For any other
            // detailPage the list is re-marked and the clock is sent to callback unchanged.
            switch (detailPage) {
                case DATE_COLOR:
                    clock.dateColor = Color.parseColor(chooseModel.getColor());
                    colorBar.setBackgroundColor(clock.dateColor);
                    break;
                case WEEK_COLOR:
                    clock.weekColor = Color.parseColor(chooseModel.getColor());
                    colorBar.setBackgroundColor(clock.weekColor);
                    break;
                case TIME_COLOR:
                    clock.timeColor = Color.parseColor(chooseModel.getColor());
                    colorBar.setBackgroundColor(clock.timeColor);
                    break;
                default:
                    break;
            }
            callback.refreshView(clock);
        } else {
            // Reads the colour being edited. Other pages fall back to 0.
            int color;
            switch (detailPage) {
                case DATE_COLOR:
                    color = clock.dateColor;
                    break;
                case WEEK_COLOR:
                    color = clock.weekColor;
                    break;
                case TIME_COLOR:
                    color = clock.timeColor;
                    break;
                default:
                    color = 0;
                    break;
            }

            // A stored colour of 0 is treated as unset and shown as red. For example, a new clock
            // with dateColor 0 shows a red bar and marks the swatch whose parsed value equals
            // Color.RED, if the list has one.
            color = color == 0 ? Color.RED : color;
            colorBar.setBackgroundColor(color);

            // Compares parsed integers, so exactly one swatch is marked when its colour matches,
            // and none when the colour is not in the list.
            for (int i = 0; i < colorItems.size(); i++) {
                ColorModel colorModel = colorItems.get(i);
                if (Color.parseColor(colorModel.getColor()) == color) {
                    colorModel.setSelectState(true);
                } else {
                    colorModel.setSelectState(false);
                }
            }
            fontColorAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Font sizes are matched by their pixel value, and the label is that value followed by "px",
     * for example "24px".
     */
    @SuppressLint("SetTextI18n")
    private void applyFontSize(boolean confirm, Object model) {
        if (isDataMissing()) {
            return;
        }
        ensureFontSizeAdapter();
        if (confirm) {
            FontSizeModel chooseModel = (FontSizeModel) model;
            for (int i = 0; i < fontSizeItems.size(); i++) {
                FontSizeModel fontSizeModel = fontSizeItems.get(i);
                // Marks every entry whose size equals the tapped size and clears all others.
                if (fontSizeModel.getSize() == chooseModel.getSize()) {
                    fontSizeModel.setSelectState(true);
                } else {
                    fontSizeModel.setSelectState(false);
                }
            }
            fontSizeText.setText(chooseModel.getSize() + "px");
            fontSizeAdapter.notifyDataSetChanged();
            clock.fontSize = chooseModel.getSize();
            callback.refreshView(clock);
        } else {
            // OptionLists.indexOfFontSize turns the stored size into the list position to mark.
            int selectedIndex = OptionLists.indexOfFontSize(clock.fontSize);
            for (int i = 0; i < fontSizeItems.size(); i++) {
                if (selectedIndex == i) {
                    fontSizeItems.get(i).setSelectState(true);
                } else {
                    fontSizeItems.get(i).setSelectState(false);
                }
            }
            // Only detailPage is set here, and the tab setup hides the left tab, so currentPage
            // keeps whatever value the previous page left in it.
            detailPage = SettingPage.FONT_SIZE;
            itemList.setLayoutManager(gridLayoutManager6);
            itemList.setAdapter(fontSizeAdapter);
            fontSizeAdapter.notifyDataSetChanged();
            animateSlide(1, menuView, rootView);
            updatePageTabs(SettingPage.FONT_SIZE);
            callback.onWidgetMenuToggle(true, false, getString(R.string.font_size), "");
        }
    }

    /**
     * Line-count page: the tapped group index is stored directly in clock.lineCount, with no
     * offset.
     */
    private void applyLineCount(boolean confirm, Object model) {
        if (isDataMissing()) {
            return;
        }
        ensureLineCountAdapter();
        if (confirm) {
            ClockChooseModel chooseModel = (ClockChooseModel) model;
            for (int i = 0; i < lineCountItems.size(); i++) {
                ((ClockChooseModel) lineCountItems.get(i)).setSelectedState(chooseModel.getIndexOfGroup() == i);
            }
            lineCountAdapter.notifyDataSetChanged();
            lineCountText.setText(OptionLists.getLineCountName(chooseModel.getIndexOfGroup(), getSafeContext()));
            clock.lineCount = chooseModel.getIndexOfGroup();

            // A count of 2 hides the spacing row. Any other count shows it, matching the rule in
            // refreshViews.
            if (clock.lineCount == 2) {
                spaceRow.setVisibility(View.GONE);
            } else {
                spaceRow.setVisibility(View.VISIBLE);
            }

            callback.refreshView(clock);
        } else {
            // Marks the entry at the index equal to clock.lineCount.
            for (int i = 0; i < lineCountItems.size(); i++) {
                ((ClockChooseModel) lineCountItems.get(i)).setSelectedState(clock.lineCount == i);
            }
            // The tab setup for this page hides the right tab, so detailPage is left unchanged.
            currentPage = SettingPage.NUMBER_SHOW_MODE;
            itemList.setLayoutManager(linearLayoutManager);
            itemList.setAdapter(lineCountAdapter);
            lineCountAdapter.notifyDataSetChanged();
            animateSlide(1, menuView, rootView);
            updatePageTabs(SettingPage.NUMBER_SHOW_MODE);
            callback.onWidgetMenuToggle(true, false, getString(R.string.number_format), "");
        }
    }

    /**
     * Time page, using the same convention as the date page: entry 0 means "don't show" and entry
     * n is stored as timeStyle n - 1, with its colour kept in timeColor.
     */
    private void applyTimeStyle(boolean confirm, Object model) {
        if (isDataMissing()) {
            return;
        }
        ensureTimeStyleAdapter();
        colorBar.setBackgroundColor(clock.timeColor);
        if (confirm) {
            ClockChooseModel chooseModel = (ClockChooseModel) model;
            for (int i = 0; i < timeStyleItems.size(); i++) {
                ((ClockChooseModel) timeStyleItems.get(i)).setSelectedState(chooseModel.getIndexOfGroup() == i);
            }
            timeStyleAdapter.notifyDataSetChanged();
            // Entry 0 only clears showTime, so the previous timeStyle comes back if time display
            // is turned on again.
            if (chooseModel.getIndexOfGroup() == 0) {
                clock.showTime = false;
                timeText.setText(getString(R.string.dont_show));
            } else {
                clock.showTime = true;
                clock.timeStyle = chooseModel.getIndexOfGroup() - 1;
                timeText.setText(OptionLists.getTimeFormatAt(chooseModel.getIndexOfGroup(), getSafeContext()));
            }
            callback.refreshView(clock);
        } else {
            // Uses OptionLists.toOneBasedIfSelected to turn showTime and timeStyle into the list
            // position to mark.
            int selectedIndex = OptionLists.toOneBasedIfSelected(clock.showTime, clock.timeStyle);
            for (int i = 0; i < timeStyleItems.size(); i++) {
                ((ClockChooseModel) timeStyleItems.get(i)).setSelectedState(selectedIndex == i);
            }
            currentPage = SettingPage.TIME_STYLE;
            detailPage = SettingPage.TIME_COLOR;
            itemList.setLayoutManager(linearLayoutManager);
            itemList.setAdapter(timeStyleAdapter);
            timeStyleAdapter.notifyDataSetChanged();
            animateSlide(1, menuView, rootView);
            updatePageTabs(currentPage);
            callback.onWidgetMenuToggle(true, false, getString(R.string.time_format), "");
        }
    }

    /**
     * Week page, using the same convention: entry 0 hides the weekday and entry n is stored as
     * weekStyle n - 1.
     */
    private void applyWeekStyle(boolean confirm, Object model) {
        if (isDataMissing()) {
            return;
        }
        ensureWeekStyleAdapter();
        colorBar.setBackgroundColor(clock.weekColor);
        if (confirm) {
            ClockChooseModel chooseModel = (ClockChooseModel) model;
            for (int i = 0; i < weekStyleItems.size(); i++) {
                ((ClockChooseModel) weekStyleItems.get(i)).setSelectedState(chooseModel.getIndexOfGroup() == i);
            }
            weekStyleAdapter.notifyDataSetChanged();
            // Picking entry 2 sets showWeek and stores weekStyle 1. Entry 0 only clears showWeek.
            if (chooseModel.getIndexOfGroup() == 0) {
                weekText.setText(getString(R.string.dont_show));
                clock.showWeek = false;
            } else {
                weekText.setText(OptionLists.getWeekdayAt(chooseModel.getIndexOfGroup(), getSafeContext()));
                clock.showWeek = true;
                clock.weekStyle = chooseModel.getIndexOfGroup() - 1;
            }
            callback.refreshView(clock);
        } else {
            // OptionLists.toOneBasedIfEnabled turns showWeek and weekStyle into the list position
            // to mark.
            int selectedIndex = OptionLists.toOneBasedIfEnabled(clock.showWeek, clock.weekStyle);
            for (int i = 0; i < weekStyleItems.size(); i++) {
                ((ClockChooseModel) weekStyleItems.get(i)).setSelectedState(selectedIndex == i);
            }
            currentPage = SettingPage.WEEK_STYLE;
            detailPage = SettingPage.WEEK_COLOR;
            itemList.setLayoutManager(linearLayoutManager);
            itemList.setAdapter(weekStyleAdapter);
            weekStyleAdapter.notifyDataSetChanged();
            animateSlide(1, menuView, rootView);
            updatePageTabs(currentPage);
            callback.onWidgetMenuToggle(true, false, getString(R.string.week_show), "");
        }
    }

    /**
     * Time zones are kept as an id plus an offset in the clock. The list position is found from
     * the id when opening, and the id and offset are read back from the option map when
     * confirming.
     */
    @SuppressLint("SetTextI18n")
    private void applyTimeZone(boolean confirm, Object model) {
        if (isDataMissing()) {
            return;
        }
        ensureTimeZoneAdapter();
        if (confirm) {
            ClockChooseModel chooseModel = (ClockChooseModel) model;
            int selectedIndex = chooseModel.getIndexOfGroup();
            for (int i = 0; i < timeZoneItems.size(); i++) {
                ((ClockChooseModel) timeZoneItems.get(i)).setSelectedState(selectedIndex == i);
            }
            timeZoneAdapter.notifyDataSetChanged();
            // The option map at the tapped index must hold "subName", "name", "id" and "value". A
            // missing key would make the toString call throw.
            Map selectTimeZone = (Map) OptionLists.getTimezoneOptions(getSafeContext()).get(chooseModel.getIndexOfGroup());
            timeZoneText.setText(selectTimeZone.get("subName").toString() + selectTimeZone.get("name").toString());

            // Both values are parsed from the map's strings, so the stored offset comes straight
            // from the chosen option instead of being recomputed as refreshViews does.
            clock.timeZoneId = Integer.parseInt(selectTimeZone.get("id").toString());
            clock.timeZoneOffset = Integer.parseInt(selectTimeZone.get("value").toString());
            callback.refreshView(clock);
        } else {
            int selectedIndex = OptionLists.indexOfTimezoneId(clock.timeZoneId, getSafeContext());
            for (int i = 0; i < timeZoneItems.size(); i++) {
                ((ClockChooseModel) timeZoneItems.get(i)).setSelectedState(selectedIndex == i);
            }
            // Neither currentPage nor detailPage is set here. The tab row is hidden on this page,
            // so neither tab can be tapped.
            itemList.setLayoutManager(linearLayoutManager);
            itemList.setAdapter(timeZoneAdapter);
            timeZoneAdapter.notifyDataSetChanged();
            updatePageTabs(SettingPage.TIME_ZONE);
            animateSlide(1, menuView, rootView);
            callback.onWidgetMenuToggle(true, false, getString(R.string.select_time_zone), "");
        }
    }

    /**
     * Rejects a border too thick for the area. The border width is the bitmap height divided by 6,
     * and at least 8 pixels must remain on each axis after removing it from both sides. For
     * example, a height of 48 gives a width of 8, so an area 20 wide leaves 20 - 16 = 4 and shows
     * the toast.
     */
    @Override
    public void onBorderTypeSelected(BorderTypeModel model) {
        if (isDataMissing()) {
            return;
        }
        Bitmap bitmap = (Bitmap) model.getBorderInfo().get("value");
        int borderWidth = bitmap.getHeight() / 6;
        if (clockArea.width - 2 * borderWidth < 8 || clockArea.height - 2 * borderWidth < 8) {
            ToastUtils.showText(getString(R.string.apply_only_diy_clock), Toast.LENGTH_SHORT);
        } else {
            // Assumes entry 0 of borderTypeItems is the cancel item. Any other type there would
            // make this cast throw ClassCastException.
            CancelBorderTypeModel cancel = (CancelBorderTypeModel) borderTypeItems.get(0);
            cancel.setSelectedState(false);
            for (int i = 0; i < borderTypeItems.size(); i++) {
                if (borderTypeItems.get(i) instanceof BorderTypeModel) {
                    BorderTypeModel typeModel = (BorderTypeModel) borderTypeItems.get(i);
                    // A type is identified by its group id together with its index in the group,
                    // since index values can repeat across groups.
                    if (typeModel.getGroupId() == model.getGroupId() && typeModel.getIndexOfGroup() == model.getIndexOfGroup()) {
                        typeModel.setSelectedState(true);
                        // 设置border属性
                        border.enable = true;
                        border.path = typeModel.getBorderInfo().get("fullPath").toString();
                        // 缩放边框
                        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 6,
                                bitmap.getHeight() / 6, true);
                        // The border stores a copy scaled to one sixth in both directions, with
                        // length taken from its width and size from its height. For example, a 120
                        // by 48 source becomes 20 by 8, giving length 20 and size 8.
                        border.image = scaled;
                        border.length = scaled.getWidth();
                        border.size = scaled.getHeight();
                    } else {
                        typeModel.setSelectedState(false);
                    }
                }
            }
            borderTypeAdapter.notifyDataSetChanged();
            // The preview keeps the full-size bitmap, while border.image holds the scaled copy.
            borderBitmap = bitmap;
            refreshBorderImage();
            callback.refreshView(border);
        }
    }

    /**
     * Turning the border off marks only the cancel item, clears every type, clears the preview and
     * then disables the border. border.path keeps its old value but is ignored while enable is
     * false.
     */
    @Override
    public void onCancelBorderSelected(CancelBorderTypeModel model) {
        if (isDataMissing()) {
            return;
        }
        model.setSelectedState(true);
        for (int i = 0; i < borderTypeItems.size(); i++) {
            if (borderTypeItems.get(i) instanceof BorderTypeModel) {
                ((BorderTypeModel) borderTypeItems.get(i)).setSelectedState(false);
            }
        }
        borderTypeAdapter.notifyDataSetChanged();
        borderBitmap = null;
        refreshBorderImage();
        border.enable = false;
        callback.refreshView(border);
    }

    @Override
    public void onDateSelected(ClockChooseModel model) {
        applyDateStyle(true, model);
    }

    @Override
    public void onWeekSelected(ClockChooseModel model) {
        applyWeekStyle(true, model);
    }

    /**
     * Assumes entry 1 of the border settings list is the NumberChooseModel that holds the speed
     * picker. The speed is the value at the same index in OptionLists.getNumbers1To9.
     */
    @Override
    public void onNumberChosen(NumberChooseModel model, int index) {
        if (isDataMissing()) {
            return;
        }
        ((NumberChooseModel) borderEffectItems.get(1)).setMiddleIndex(index);
        border.speed = OptionLists.getNumbers1To9().get(index);
        callback.refreshView(border);
    }

    /**
     * Effects are matched by value, not by position, and the value is written to border.effects.
     */
    @Override
    public void onEffectSelected(BorderEffectModel model) {
        if (isDataMissing()) {
            return;
        }
        for (int i = 0; i < borderEffectItems.size(); i++) {
            RecyclerViewDataModel dataModel = borderEffectItems.get(i);
            if (dataModel instanceof BorderEffectModel) {
                BorderEffectModel borderEffectModel = (BorderEffectModel) dataModel;
                borderEffectModel.setSelectedState(borderEffectModel.getValue() == model.getValue());
            }
        }
        borderEffectAdapter.notifyDataSetChanged();
        border.effects = model.getValue();
        callback.refreshView(border);
    }

    @Override
    public void onTimeSelected(ClockChooseModel model) {
        applyTimeStyle(true, model);
    }

    @Override
    public void onColorSelected(ColorModel model) {
        applyColor(true, model);
    }

    @Override
    public void onFontSizeSelected(FontSizeModel model) {
        applyFontSize(true, model);
    }

    @Override
    public void onClockStyleSelected(ClockChooseModel model) {
        applyClockStyle(true, model);
    }

    @Override
    public void onSingleLineSelected(ClockChooseModel model) {
        applyLineCount(true, model);
    }

    @Override
    public void onTimezoneSelected(ClockChooseModel model) {
        applyTimeZone(true, model);
    }

    /**
     * Handled by ClockChooseHelper, which receives this fragment and the tapped model.
     */
    @Override
    public void onAmPmSelected(ClockChooseModel model) {
        ClockChooseHelper.applyClockChoice(this, model);
    }

    /**
     * Handled by ClockChooseHelper.resetClockChoice with this fragment and the tapped model.
     */
    @Override
    public void onLunarSelected(ClockChooseModel model) {
        ClockChooseHelper.resetClockChoice(this, model);
    }

    /**
     * Runs on the main thread because it animates views. A true flag slides with 1 and a false
     * flag with 0.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMessage(WidgetMenuToggleEvent event) {
        if (event.isWidgetMenuShowFlag()) {
            animateSlide(1, menuView, rootView);
        } else {
            animateSlide(0, menuView, rootView);
        }
    }

    /**
     * Has to be called before the view is created for refreshViews to fill in anything. It reads
     * getClock(), border and background from the area once, so the fragment works on those same
     * objects.
     */
    public void setClockArea(ClockArea area) {
        this.clockArea = area;
        this.clock = area.getClock();
        this.border = area.border;
        this.background = area.background;
    }

    /**
     * Marks the tapped background item by its group index, then updates the background and the
     * effect text.
     */
    @Override
    public void onItemClick(BackgroundModel backgroundModel) {
        if (isDataMissing()) {
            return;
        }
        for (int i = 0; i < backgroundEffectItems.size(); i++) {
            RecyclerViewDataModel dataModel = backgroundEffectItems.get(i);
            if (dataModel instanceof BackgroundModel) {
                BackgroundModel model = (BackgroundModel) dataModel;
                model.setSelectedState(model.getIndexOfGroup() == backgroundModel.getIndexOfGroup());
            }
        }
        backgroundEffectAdapter.notifyDataSetChanged();
        // 第一项表示不启用背景
        if (backgroundModel.getIndexOfGroup() == 0) {
            // Entry 0 only turns the background off and keeps the previous effect index.
            background.enable = false;
        } else {
            background.enable = true;
            // Effects are zero-based after the "off" entry. For example, tapping entry 2 stores
            // effects 1, and refreshEffectText then shows effectNames at index 1.
            background.effects = backgroundModel.getIndexOfGroup() - 1;
            Log.d(TAG, "onEffectItemClick: " + background.effects);
        }
        callback.refreshView(background);
        refreshEffectText();
    }
}
