/*
 * Drives the settings screen for one clock area. The first page summarises the clock, its border
 * and its background, and the second page shows one shared RecyclerView that swaps among lazily
 * built adapters for the time zone, font size, styles, colors, border and background options. A
 * first-page row tap calls a handle*State method with fromItem false, which marks the current
 * value in the list and opens the second page. An adapter callback calls the same method with
 * fromItem true, which writes the choice into the model, refreshes the first-page text and passes
 * the changed object to mHomeDelegate.updateNode. setClockArea must supply the models before the
 * view is created, because checkVarIllegal makes most handlers return early while any of them, or
 * the delegate, is null. mSecondFirstType and mSecondSecondType record what the two left-hand
 * buttons of the second page open, and the color handler reads mSecondSecondType to decide which
 * clock color a tap changes.
 */
package cn.fenvinor.hdscapp.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.adapter.BackgroundEffectAdapter;
import cn.fenvinor.hdscapp.adapter.BackgroundSettingAdapter;
import cn.fenvinor.hdscapp.adapter.BorderEffectAdapter;
import cn.fenvinor.hdscapp.adapter.BorderTypeAdapter;
import cn.fenvinor.hdscapp.adapter.ClockFontColorAdapter;
import cn.fenvinor.hdscapp.adapter.ClockFontSizeAdapter;
import cn.fenvinor.hdscapp.adapter.ClockSettingAdapter;
import cn.fenvinor.hdscapp.adapter.ItemSelectMenuAdapter;
import cn.fenvinor.hdscapp.dialog.ItemSelectMenu;
import cn.fenvinor.hdscapp.entity.event.WidgetMenuToggleEvent;
import cn.fenvinor.hdscapp.entity.model.BackgroundModel;
import cn.fenvinor.hdscapp.entity.model.BorderEffectModel;
import cn.fenvinor.hdscapp.entity.model.BorderTypeModel;
import cn.fenvinor.hdscapp.entity.model.CancelBorderTypeModel;
import cn.fenvinor.hdscapp.entity.model.ClockChooseModel;
import cn.fenvinor.hdscapp.entity.model.ColorModel;
import cn.fenvinor.hdscapp.entity.model.FontSizeModel;
import cn.fenvinor.hdscapp.entity.model.HDNumberPickerModel;
import cn.fenvinor.hdscapp.entity.model.RecyclerViewDataModel;
import cn.fenvinor.hdscapp.util.RecyclerViewDatasProvider;
import cn.fenvinor.hdscapp.util.ResourceProvider;
import cn.fenvinor.hdscapp.util.ToastUtils;
import cn.fenvinor.hdscapp.view.CustomSwitch;
import cn.fenvinor.singlecolor.model.area.ClockArea;
import cn.fenvinor.singlecolor.model.effect.Background;
import cn.fenvinor.singlecolor.model.effect.Border;
import cn.fenvinor.singlecolor.model.widget.Clock;

import com.fenvinor.applibs.common.SizeUtils;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The fragment registers itself as the listener on every adapter it builds, so the interface
 * methods further down receive the item taps from the second page and route them into the same
 * handlers the first page uses.
 */
public class ClockFragment extends PlugFragment
        implements ClockSettingAdapter.OnSubSettingItemClickListener,
        ClockFontSizeAdapter.OnFontSizeItemClickListener,
        ClockFontColorAdapter.OnColorItemClickListener,
        BorderTypeAdapter.OnBorderTypeItemClickListener,
        BorderEffectAdapter.OnBorderEffectItemClickListener,
        BackgroundEffectAdapter.OnBackgroundEffectClickListener {

    private static final String TAG = "ClockFragment";

    private ImageView mImgClassicClock;
    private ImageView mImgNumberClock;
    private View mVTimeZone;
    private View mVFontSize;
    private View mVClockStyle;
    private TextView mTvTimeZone;
    private TextView mTvFontSize;
    private TextView mTvClockStyle;
    private View mVTime;
    private View mVDate;
    private View mVWeek;
    private View mVNumberClockShowMode;
    private View mVNumberClockSpace;
    private TextView mTvTime;
    private TextView mTvDate;
    private TextView mTvWeek;
    private TextView mTvNumberClockShowMode;
    private TextView mTvNumberClockSpace;
    private View mVDateWeekChange;
    private TextView mTvBorder;
    private ImageView mImgBorder;
    private TextView mTvBackground;
    private View mFirstView;
    private View mSecondView;
    private View mSecondLeftMenuContainer;
    private View mSecondFirstView;
    private ImageView mSecondFirstImg;
    /**
     * Which list the first left button of the second page opens. The handle*State methods set it
     * in their init paths and the border and background row taps set it too; secondFirstViewClick
     * dispatches on it.
     */
    private SecondViewMenu mSecondFirstType;
    private View mSecondSecondView;
    private ImageView mSecondSecondImg;
    /**
     * Which list the second left button opens. handleFontColorState also switches on it to choose
     * among dateColor, weekColor and timeColor, so it has to be set by a date, week or time menu
     * before any color tap arrives.
     */
    private SecondViewMenu mSecondSecondType;
    /**
     * Small swatch beside the second button showing the current date, week or time color.
     * controlClockMoreMenuShowState hides it on every call and shows it again only for the style
     * and color menus of those three parts.
     */
    private View mFontCurrentColor;
    /**
     * The single RecyclerView behind every second-page list; each menu change sets its layout
     * manager and adapter again, so nothing about the previous list carries over except the
     * adapters' own data.
     */
    private RecyclerView mSecondRecyclerView;
    /**
     * Three-column grid for the background effect list; the six-column one below is used for font
     * sizes and colors, and the linear manager for every other list.
     */
    private GridLayoutManager mSecondGridLayoutManager3;
    private GridLayoutManager mSecondGridLayoutManager6;
    private LinearLayoutManager mSecondLayoutManager;
    /**
     * Each of these lists is built once together with its adapter and then mutated in place: the
     * handlers flip selection flags on its items and then call notifyDataSetChanged on the
     * matching adapter.
     */
    private List<RecyclerViewDataModel> mTimeZoneDatas;
    private List<RecyclerViewDataModel> mClassicClockStyleDatas;
    private List<RecyclerViewDataModel> mClockWeekDatas;
    private List<RecyclerViewDataModel> mClockDateDatas;
    private List<RecyclerViewDataModel> mClockTimeDatas;
    private List<RecyclerViewDataModel> mClockSingleLineDatas;
    private List<FontSizeModel> mFontSizeDatas;
    private ClockFontSizeAdapter mClockFontSizeAdapter;
    private ClockSettingAdapter mTimeZoneAdapter;
    /**
     * One color list and one adapter serve the date, week and time color menus alike;
     * handleFontColorState re-marks the selected item for whichever part is active each time a
     * color menu opens.
     */
    private List<ColorModel> mFontColorDatas;
    private ClockFontColorAdapter mFontColorAdapter;
    private ClockSettingAdapter mClockDateAdapter;
    private ClockSettingAdapter mClockWeekAdapter;
    private ClockSettingAdapter mClockTimeAdapter;
    private ClockSettingAdapter mClockSingleLineAdapter;
    private ClockSettingAdapter mClassicClockStyleAdapter;
    private CustomSwitch mDateWeekChange;

    /**
     * mClock, mBorder and mBackground are taken from mClockArea in setClockArea; the handlers
     * mutate these objects directly and then hand them to updateNode.
     */
    private Clock mClock;
    private ClockArea mClockArea;
    /**
     * 边框对象
     */
    private Border mBorder;
    /**
     * 背景对象
     */
    private Background mBackground;
    /**
     * 边框图片列表
     */
    private List<RecyclerViewDataModel> mBorderTypeDatas;
    /**
     * 边框特效和特效速度列表
     */
    private List<RecyclerViewDataModel> mBorderSettingsDatas;
    private BorderTypeAdapter mBorderTypeAdapter;
    private BorderEffectAdapter mBorderSettingsAdapter;
    /**
     * 背景特效列表
     */
    private List<RecyclerViewDataModel> mBackgroundEffectDatas;
    /**
     * 背景设置列表
     */
    private List<RecyclerViewDataModel> mBackgroundSettingDatas;
    private BackgroundEffectAdapter mBackgroundEffectAdapter;

    /**
     * 背景特效名称列表
     */
    private List<String> mBgEffectList;
    /**
     * Full-size thumbnail of the current border shown on the first page. Null means no border and
     * makes controlBorderInfoShowState show the no-border text instead of an image.
     */
    private Bitmap mCurrentBorderBitmap;
    private BackgroundSettingAdapter mBackgroundSettingAdapter;

    /**
     * 二级菜单的状态表示，用来获取二级菜单下面Adapter
     */
    private enum SecondViewMenu {
        /**
         * Each value names one second-page list. controlClockMoreMenuShowState maps it to which
         * left buttons and swatch are visible and which button is drawn as selected.
         */
        TIME_ZONE, FONT_SIZE, CLOCK_STYLE, DATE_STYLE, DATE_COLOR, WEEK_STYLE, WEEK_COLOR, TIME_STYLE, TIME_COLOR, NUMBER_SHOW_MODE, BORDER_TYPE, BORDER_SETTINGS, BACKGROUND_EFFECT, BACKGROUND_SETTINGS
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // EventBus registration happens here and is undone in onDestroyView, so each created view
        // holds at most one subscription.
        initVariables();
        return inflater.inflate(R.layout.fragment_clock, container, false);
    }

    private void initVariables() {
        // The isRegistered check keeps a repeated call from registering the same subscriber twice,
        // which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Effect names indexed by Background.effects; controlBackgroundInfoShowState reads them to
        // label the first-page background row.
        mBgEffectList = ResourceProvider.getBackgroundEffectList();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // First-page views: a scroll view of setting rows, each with a right-hand info text or
        // image that the handlers keep in step with the models.
        mFirstView = view.findViewById(R.id.scroll_view_first);
        mSecondView = view.findViewById(R.id.fl_second);
        mImgClassicClock = (ImageView) view.findViewById(R.id.img_classic);
        mImgNumberClock = (ImageView) view.findViewById(R.id.img_numeric);
        mVTimeZone = view.findViewById(R.id.ll_time_zone);
        mVFontSize = view.findViewById(R.id.ll_font_size);
        mVClockStyle = view.findViewById(R.id.ll_clock_style);
        mVDate = view.findViewById(R.id.ll_date);
        mVWeek = view.findViewById(R.id.ll_week);
        mVTime = view.findViewById(R.id.ll_time);
        mVNumberClockShowMode = view.findViewById(R.id.ll_number_show_mode);
        mVNumberClockSpace = view.findViewById(R.id.ll_number_space);
        mVDateWeekChange = view.findViewById(R.id.rl_date_week_change);
        mTvTimeZone = (TextView) view.findViewById(R.id.tv_time_zone_info_right);
        mTvFontSize = (TextView) view.findViewById(R.id.tv_font_size_info_right);
        mTvClockStyle = (TextView) view.findViewById(R.id.tv_clock_style_info_right);
        mTvDate = (TextView) view.findViewById(R.id.tv_date_info_right);
        mTvWeek = (TextView) view.findViewById(R.id.tv_week_info_right);
        mTvTime = (TextView) view.findViewById(R.id.tv_time_info_right);
        mTvNumberClockShowMode = (TextView) view.findViewById(R.id.tv_number_show_mode_info_right);
        mTvNumberClockSpace = (TextView) view.findViewById(R.id.tv_number_space_info_right);
        mDateWeekChange = (CustomSwitch) view.findViewById(R.id.switch_date_week_change);
        mTvBorder = (TextView) view.findViewById(R.id.tv_border_info_right);
        mImgBorder = (ImageView) view.findViewById(R.id.img_border_info_right);
        mTvBackground = (TextView) view.findViewById(R.id.tv_background_info_right);

        // Second-page views, all looked up inside mSecondView: the left menu with its two buttons
        // and icons, the color swatch and the shared list.
        mSecondLeftMenuContainer = mSecondView.findViewById(R.id.second_left_menu);
        mSecondFirstView = mSecondView.findViewById(R.id.fl_menu_0);
        mSecondSecondView = mSecondView.findViewById(R.id.fl_menu_1);
        mSecondFirstImg = (ImageView) mSecondView.findViewById(R.id.img_menu_0);
        mSecondSecondImg = (ImageView) mSecondView.findViewById(R.id.img_menu_1);
        mFontCurrentColor = mSecondView.findViewById(R.id.v_menu_1);

        mSecondRecyclerView = (RecyclerView) mSecondView.findViewById(R.id.recycler_view);
        // The layout managers are created once here and later swapped onto the same RecyclerView
        // as the menus change.
        mSecondLayoutManager = new LinearLayoutManager(getActivity());
        mSecondGridLayoutManager3 = new GridLayoutManager(getActivity(), 3);
        mSecondGridLayoutManager6 = new GridLayoutManager(getActivity(), 6);
        // Every row tap goes through a small no-argument handler; most of them call the matching
        // handle*State with fromItem false and no item.
        mImgClassicClock.setOnClickListener(v -> onClockTypeItemClick(true));
        mImgNumberClock.setOnClickListener(v -> onClockTypeItemClick(false));
        mVTimeZone.setOnClickListener(v -> onTimeZoneItemClick());
        mVFontSize.setOnClickListener(v -> onFontSizeItemClick());
        mVClockStyle.setOnClickListener(v -> onClockStyleItemClick());
        mVDate.setOnClickListener(v -> onDateItemClick());
        mVWeek.setOnClickListener(v -> onWeekItemClick());
        mVTime.setOnClickListener(v -> onTimeItemClick());
        mVNumberClockShowMode.setOnClickListener(v -> onNumberShowModeItemClick());
        mVNumberClockSpace.setOnClickListener(v -> onNumberSpaceItemClick());
        view.<CustomSwitch>findViewById(R.id.switch_date_week_change)
                .setOnCheckedChangeListener((buttonView, isChecked) -> onDateWeekChangeSwitch(isChecked));
        view.findViewById(R.id.rl_border).setOnClickListener(v -> onBorderItemClick());
        view.findViewById(R.id.rl_background).setOnClickListener(v -> onBackgroundItemClick());
        mSecondFirstView.setOnClickListener(v -> secondFirstViewClick());
        mSecondSecondView.setOnClickListener(v -> secondSecondViewClick());
        // Fills the first page from the current models. If setClockArea has not run yet,
        // checkVarIllegal makes this do nothing and the rows keep their layout defaults.
        controlFirstMenuShowState();
    }

    /**
     * Builds the list and its adapter on first use only. Later calls keep the existing list, so
     * selection flags set earlier stay on its items; the list is derived from mClock as it was at
     * that first call.
     */
    private void lazyInitTimeZoneAdapter() {
        if (checkVarIllegal()) return;
        if (mTimeZoneAdapter == null) {
            mTimeZoneDatas = RecyclerViewDatasProvider.getClockSubTimeZoneModels(mClock);
            mTimeZoneAdapter = new ClockSettingAdapter(getActivity(), mTimeZoneDatas);
            mTimeZoneAdapter.setListener(this);
        }
    }

    /**
     * Font sizes come from ResourceProvider rather than from the clock; which size is marked is
     * decided afterwards by handleFontSizeState.
     */
    private void lazyInitFontSizeAdapter() {
        if (checkVarIllegal()) return;
        if (mClockFontSizeAdapter == null) {
            mFontSizeDatas = ResourceProvider.getClockFontSize();
            mClockFontSizeAdapter = new ClockFontSizeAdapter(getActivity(), mFontSizeDatas);
            mClockFontSizeAdapter.setListener(this);
        }
    }

    private void lazyInitClassicClockStyleAdapter() {
        if (checkVarIllegal()) return;
        if (mClassicClockStyleAdapter == null) {
            mClassicClockStyleDatas = RecyclerViewDatasProvider.getClockSubClockStyleModels(mClock);
            mClassicClockStyleAdapter = new ClockSettingAdapter(getActivity(), mClassicClockStyleDatas);
            mClassicClockStyleAdapter.setListener(this);
        }
    }

    private void lazyInitClockTimeAdapter() {
        if (checkVarIllegal()) return;
        if (mClockTimeAdapter == null) {
            mClockTimeDatas = RecyclerViewDatasProvider.getClockSubTimeStyleModels(mClock);
            mClockTimeAdapter = new ClockSettingAdapter(getActivity(), mClockTimeDatas);
            mClockTimeAdapter.setListener(this);
        }
    }

    private void lazyInitClockDateAdapter() {
        if (checkVarIllegal()) return;
        if (mClockDateAdapter == null) {
            mClockDateDatas = RecyclerViewDatasProvider.getClockSubDateStyleModels(mClock);
            mClockDateAdapter = new ClockSettingAdapter(getActivity(), mClockDateDatas);
            mClockDateAdapter.setListener(this);
        }
    }

    private void lazyInitClockWeekAdapter() {
        if (checkVarIllegal()) return;
        if (mClockWeekAdapter == null) {
            mClockWeekDatas = RecyclerViewDatasProvider.getClockSubWeekStyleModels(mClock);
            mClockWeekAdapter = new ClockSettingAdapter(getActivity(), mClockWeekDatas);
            mClockWeekAdapter.setListener(this);
        }
    }

    /**
     * Unlike its siblings, this one does not call checkVarIllegal; its caller
     * handleSingleLineTypeState runs that check first.
     */
    private void lazyInitClockSingleLineAdapter() {
        if (mClockSingleLineAdapter == null) {
            mClockSingleLineDatas = RecyclerViewDatasProvider.getClockSubSingleLineStyleModels(mClock);
            mClockSingleLineAdapter = new ClockSettingAdapter(getActivity(), mClockSingleLineDatas);
            mClockSingleLineAdapter.setListener(this);
        }
    }

    /**
     * The colors are filtered by the delegate's color level and gray level, read once when the
     * list is built; a later change of those levels does not rebuild this list.
     */
    private void lazyInitFontColorAdapter() {
        if (checkVarIllegal()) return;
        if (mFontColorAdapter == null) {
            mFontColorDatas = ResourceProvider.getFilterColorList(mHomeDelegate.getColorLevel(), mHomeDelegate.getGrayLevel());
            mFontColorAdapter = new ClockFontColorAdapter(getActivity(), mFontColorDatas);
            mFontColorAdapter.setListener(this);
        }
    }

    private void lazyInitBorderTypeAdapter() {
        if (checkVarIllegal()) return;
        // The list may already have been filled by loadCurrentBorderBitmap(), which builds it on
        // first-page refreshes until this adapter exists. Here it is built only when still null.
        if (mBorderTypeDatas == null) {
            mBorderTypeDatas = RecyclerViewDatasProvider.getBorderModels(mBorder, mHomeDelegate.getColorLevel());
        }
        if (mBorderTypeAdapter == null) {
            mBorderTypeAdapter = new BorderTypeAdapter(mBorderTypeDatas);
            mBorderTypeAdapter.setListener(this);
        }
    }

    /**
     * Border settings list holding the effect items plus a number picker;
     * onNumberChooseItemPosition expects that picker at index 1.
     */
    private void lazyInitBorderEffectAdapter() {
        if (checkVarIllegal()) return;
        if (mBorderSettingsAdapter == null) {
            mBorderSettingsDatas = RecyclerViewDatasProvider.getBorderSettingModels(mBorder);
            mBorderSettingsAdapter = new BorderEffectAdapter(getActivity(), mBorderSettingsDatas);
            mBorderSettingsAdapter.setListener(this);
        }
    }

    /**
     * Background effect list; onEffectItemClick(BackgroundModel) treats position 0 as no
     * background and later positions as effects.
     */
    private void lazyInitBackgroundEffectAdapter() {
        if (checkVarIllegal()) return;
        if (mBackgroundEffectAdapter == null) {
            mBackgroundEffectDatas = RecyclerViewDatasProvider.getBackgroundEffectModels(mBackground);
            mBackgroundEffectAdapter = new BackgroundEffectAdapter(getActivity(), mBackgroundEffectDatas);
            mBackgroundEffectAdapter.setListener(this);
        }
    }

    /**
     * Speed changes from this adapter go to onBackgroundNumberChooseItemPosition through a method
     * reference, which keeps them apart from the border picker's onNumberChooseItemPosition.
     */
    private void lazyInitBackgroundSettingAdapter() {
        if (checkVarIllegal()) return;
        if (mBackgroundSettingAdapter == null) {
            mBackgroundSettingDatas = RecyclerViewDatasProvider.getBackgroundSettingModels(mBackground);
            mBackgroundSettingAdapter = new BackgroundSettingAdapter(getActivity(), mBackgroundSettingDatas);
            mBackgroundSettingAdapter.setListener(this::onBackgroundNumberChooseItemPosition);
        }
    }

    /**
     * 切换数字时钟和模拟时钟
     *
     * @param isClassicClock true 经典时钟 false 数字时钟
     */
    private void onClockTypeItemClick(boolean isClassicClock) {
        if (checkVarIllegal()) return;
        // Classic maps to type 1 and numeric to 0. The first page is redrawn from the new type
        // before the clock is passed to updateNode.
        mClock.type = isClassicClock ? 1 : 0;
        controlFirstMenuShowState();
        mHomeDelegate.updateNode(mClock);
    }

    /**
     * This handler and the six after it open the second page for their setting by passing fromItem
     * false and a null item.
     */
    private void onTimeZoneItemClick() {
        handleTimeZoneState(false, null);
    }

    private void onFontSizeItemClick() {
        handleFontSizeState(false, null);
    }

    private void onClockStyleItemClick() {
        handleClassicClockStyle(false, null);
    }

    private void onDateItemClick() {
        handleDateTypeState(false, null);
    }

    private void onWeekItemClick() {
        handleWeekTypeState(false, null);
    }

    private void onTimeItemClick() {
        handleTimeTypeState(false, null);
    }

    private void onNumberShowModeItemClick() {
        handleSingleLineTypeState(false, null);
    }

    /**
     * Spacing is chosen in a popup list anchored to the spacing text, not on the second page.
     */
    private void onNumberSpaceItemClick() {
        if (checkVarIllegal()) return;
        ItemSelectMenu itemSelectMenu = new ItemSelectMenu(getActivity());
        itemSelectMenu.setWidth(SizeUtils.dip2px(getActivity(), 154));
        itemSelectMenu.setHeight(SizeUtils.dip2px(getActivity(), 162));
        List<String> clockSpaceValueLists = ResourceProvider.getClockSpaceValueLists();
        // Finds the entry whose text equals the current space; if none matches, position 0 is
        // preselected. For example, with space 2 and an entry "2" at index 4, selectPosition
        // becomes 4.
        int selectPosition = 0;
        for (int i = 0; i < clockSpaceValueLists.size(); i++) {
            if (String.valueOf(mClock.space).equals(clockSpaceValueLists.get(i))) {
                selectPosition = i;
                break;
            }
        }
        // The callback runs later, so it checks the models again. Integer.parseInt expects each
        // entry to be a plain integer string; other text would throw NumberFormatException.
        itemSelectMenu.setDefaultAdapter(clockSpaceValueLists, selectPosition, position -> {
            if (checkVarIllegal()) return;
            int space = Integer.parseInt(clockSpaceValueLists.get(position));
            mClock.space = space;
            mHomeDelegate.updateNode(mClock);
            mTvNumberClockSpace.setText(clockSpaceValueLists.get(position));
        }, ItemSelectMenuAdapter.Type.CLOCK_SPACE);
        itemSelectMenu.setSelectPosition(selectPosition);
        itemSelectMenu.showAboveViewArrowRight(mTvNumberClockSpace);
    }

    /**
     * 日期和星期位置切换
     *
     * @param isChecked 是否交换日期和星期的位置
     */
    private void onDateWeekChangeSwitch(boolean isChecked) {
        if (checkVarIllegal()) return;
        // Only the flag is stored here; the row holding this switch is hidden whenever lineCount
        // is 2, see handleSingleLineTypeState.
        mClock.changePosition = isChecked;
        mHomeDelegate.updateNode(mClock);
    }

    /**
     * 边框点击事件 跳转到边框设置第二页
     */
    private void onBorderItemClick() {
        if (checkVarIllegal()) return;
        // Both button targets are set first, so secondFirstViewClick can open the border type list
        // with the first button drawn as selected and the second one ready for border settings.
        mSecondFirstType = SecondViewMenu.BORDER_TYPE;
        mSecondSecondType = SecondViewMenu.BORDER_SETTINGS;

        secondFirstViewClick();
        pageSwitchingByPageIndex(1, mFirstView, mSecondView);
        mHomeDelegate.toggleSecondAttrsMenu(true, false, getString(R.string.border_setting_title), "");
    }

    /**
     * 背景点击事件
     */
    private void onBackgroundItemClick() {
        if (checkVarIllegal()) return;
        // Same pattern as the border row: the first button opens background effects and the second
        // opens background settings.
        mSecondFirstType = SecondViewMenu.BACKGROUND_EFFECT;
        mSecondSecondType = SecondViewMenu.BACKGROUND_SETTINGS;

        secondFirstViewClick();
        pageSwitchingByPageIndex(1, mFirstView, mSecondView);
        mHomeDelegate.toggleSecondAttrsMenu(true, false, getString(R.string.background_setting_title), "");
    }

    /**
     * 二级菜单分别对应的Adapter分别为：DATE_STYLE  WEEK_STYLE  TIME_STYLE  BORDER_TYPE  BACKGROUND_EFFECT
     */
    private void secondFirstViewClick() {
        // Only the five types named above have branches. With CLOCK_STYLE or NUMBER_SHOW_MODE as
        // the first type, a tap on the first button leaves the page as it is.
        if (mSecondFirstType == SecondViewMenu.DATE_STYLE) { // 日期二级菜单显示
            lazyInitClockDateAdapter();
            // Each branch lazily builds its adapter, sets the layout manager and then the adapter,
            // and finally restyles the left buttons for that list.
            mSecondRecyclerView.setLayoutManager(mSecondLayoutManager);
            mSecondRecyclerView.setAdapter(mClockDateAdapter);
            controlClockMoreMenuShowState(SecondViewMenu.DATE_STYLE);
        } else if (mSecondFirstType == SecondViewMenu.WEEK_STYLE) { // 星期二级菜单显示
            lazyInitClockWeekAdapter();
            mSecondRecyclerView.setLayoutManager(mSecondLayoutManager);
            mSecondRecyclerView.setAdapter(mClockWeekAdapter);
            controlClockMoreMenuShowState(SecondViewMenu.WEEK_STYLE);
        } else if (mSecondFirstType == SecondViewMenu.TIME_STYLE) { // 时间二级菜单显示
            lazyInitClockTimeAdapter();
            mSecondRecyclerView.setLayoutManager(mSecondLayoutManager);
            mSecondRecyclerView.setAdapter(mClockTimeAdapter);
            controlClockMoreMenuShowState(SecondViewMenu.TIME_STYLE);
        } else if (mSecondFirstType == SecondViewMenu.BORDER_TYPE) { // 边框二级菜单显示
            lazyInitBorderTypeAdapter();
            mSecondRecyclerView.setLayoutManager(mSecondLayoutManager);
            mSecondRecyclerView.setAdapter(mBorderTypeAdapter);
            controlClockMoreMenuShowState(SecondViewMenu.BORDER_TYPE);
        } else if (mSecondFirstType == SecondViewMenu.BACKGROUND_EFFECT) {  // 背景特效二级菜单显示
            lazyInitBackgroundEffectAdapter();
            mSecondRecyclerView.setLayoutManager(mSecondGridLayoutManager3);
            mSecondRecyclerView.setAdapter(mBackgroundEffectAdapter);
            controlClockMoreMenuShowState(SecondViewMenu.BACKGROUND_EFFECT);
        }
    }

    /**
     * 二级菜单分别对应的Adapter分别为：DATE_COLOR  WEEK_COLOR  TIME_COLOR  BORDER_SETTINGS  BACKGROUND_SETTINGS
     */
    private void secondSecondViewClick() {
        // Date, week and time colors share one adapter. After switching to it,
        // handleFontColorState(false, null) re-marks the stored color for this part, since the
        // list may still carry the previous part's selection.
        if (mSecondSecondType == SecondViewMenu.DATE_COLOR) {
            lazyInitFontColorAdapter();
            mSecondRecyclerView.setLayoutManager(mSecondGridLayoutManager6);
            mSecondRecyclerView.setAdapter(mFontColorAdapter);
            controlClockMoreMenuShowState(SecondViewMenu.DATE_COLOR);
            handleFontColorState(false, null); // 按当前颜色刷新选中状态
        } else if (mSecondSecondType == SecondViewMenu.WEEK_COLOR) {
            lazyInitFontColorAdapter();
            mSecondRecyclerView.setLayoutManager(mSecondGridLayoutManager6);
            mSecondRecyclerView.setAdapter(mFontColorAdapter);
            controlClockMoreMenuShowState(SecondViewMenu.WEEK_COLOR);
            handleFontColorState(false, null);
        } else if (mSecondSecondType == SecondViewMenu.TIME_COLOR) {
            lazyInitFontColorAdapter();
            mSecondRecyclerView.setLayoutManager(mSecondGridLayoutManager6);
            mSecondRecyclerView.setAdapter(mFontColorAdapter);
            controlClockMoreMenuShowState(SecondViewMenu.TIME_COLOR);
            handleFontColorState(false, null);
        } else if (mSecondSecondType == SecondViewMenu.BORDER_SETTINGS) { // 边框特效二级菜单显示
            lazyInitBorderEffectAdapter();
            mSecondRecyclerView.setLayoutManager(mSecondLayoutManager);
            mSecondRecyclerView.setAdapter(mBorderSettingsAdapter);
            controlClockMoreMenuShowState(SecondViewMenu.BORDER_SETTINGS);
        } else if (mSecondSecondType == SecondViewMenu.BACKGROUND_SETTINGS) { // 背景设置二级菜单显示
            lazyInitBackgroundSettingAdapter();
            mSecondRecyclerView.setLayoutManager(mSecondLayoutManager);
            mSecondRecyclerView.setAdapter(mBackgroundSettingAdapter);
            controlClockMoreMenuShowState(SecondViewMenu.BACKGROUND_SETTINGS);
        }
    }

    /**
     * 第一页中的显示控制
     */
    @SuppressLint("SetTextI18n")
    private void controlFirstMenuShowState() {
        if (checkVarIllegal()) return;
        // Only type 1 counts as the classic clock; any other value takes the numeric branch.
        boolean isClassicClock = mClock.type == 1;
        mImgClassicClock.setImageResource(isClassicClock ? R.drawable.clock_style1_focused : R.drawable.clock_style1_unfocused);
        mImgNumberClock.setImageResource(isClassicClock ? R.drawable.clock_style2_unfocused : R.drawable.clock_style2_focused);
        mImgClassicClock.setAlpha(isClassicClock ? 1.0f : 0.6f);
        mImgNumberClock.setAlpha(isClassicClock ? 0.6f : 1.0f);
        if (isClassicClock) {
            mVClockStyle.setVisibility(View.VISIBLE); // 样式设置显示
            mVDate.setBackgroundResource(R.drawable.bg_rectangle_only_bottom_ff_stroke_e4); // 第一项日期item背景图调整
            mVTime.setVisibility(View.GONE);
            mVNumberClockShowMode.setVisibility(View.GONE);
            mVNumberClockSpace.setVisibility(View.GONE);
            mVDateWeekChange.setVisibility(View.GONE);
            mTvClockStyle.setText(ResourceProvider.getClassicClockStyleByIndex(mClock.clockStyle));
        } else {
            mVClockStyle.setVisibility(View.GONE);
            mVDate.setBackgroundResource(R.drawable.bg_rectangle_top_bottom_ff_stroke_e4);
            mVTime.setVisibility(View.VISIBLE);
            mVNumberClockShowMode.setVisibility(View.VISIBLE);
            mVNumberClockSpace.setVisibility(View.VISIBLE);
            // With two lines the date/week swap row is hidden; every other lineCount shows it, and
            // the switch is set from changePosition.
            mVDateWeekChange.setVisibility(mClock.lineCount == 2 ? View.GONE : View.VISIBLE);
            mDateWeekChange.setChecked(mClock.changePosition);
            if (mClock.showTime) {
                // Stored styles are offset by one from list positions because position 0 is the
                // not-shown entry: timeStyle 0 displays entry 1. The date and week rows below use
                // the same offset.
                mTvTime.setText(ResourceProvider.getTimeTypeByIndex(mClock.timeStyle + 1));
            } else {
                mTvTime.setText(getString(R.string.not_showing));
            }
            mTvNumberClockShowMode.setText(ResourceProvider.getSingleLineTypeByIndex(mClock.lineCount));
            mTvNumberClockSpace.setText(String.valueOf(mClock.space));
        }
        // Besides updating the display, this recomputes timeZoneOffset from timeZoneId on every
        // first-page refresh, narrowing the provider's value to int; the change is not sent
        // through updateNode here.
        mClock.timeZoneOffset = (int) ResourceProvider.getTimeZoneValueByTimeZoneId(mClock.timeZoneId);
        String timeZoneInfo = ResourceProvider.getTimeZoneInfoByTimeZoneId(mClock.timeZoneId);
        mTvTimeZone.setText(timeZoneInfo);

        // Font size is shown with a px suffix, the same format handleFontSizeState writes after a
        // pick.
        mTvFontSize.setText(mClock.fontSize + "px");

        if (mClock.showDate) {
            mTvDate.setText(ResourceProvider.getDataTypeByIndex(mClock.dateStyle + 1));
        } else {
            mTvDate.setText(getString(R.string.not_showing));
        }

        if (mClock.showWeek) {
            mTvWeek.setText(ResourceProvider.getWeekTypeByIndex(mClock.weekStyle + 1));
        } else {
            mTvWeek.setText(getString(R.string.not_showing));
        }

        // The border thumbnail and background text are refreshed last, each through its own method
        // so the border and background handlers can reuse them.
        loadCurrentBorderBitmap();
        // 背景第一页显示
        controlBackgroundInfoShowState();
    }

    /**
     * 加载当前边框的缩略图
     */
    private void loadCurrentBorderBitmap() {
        if (checkVarIllegal()) return;
        // A disabled border clears the thumbnail whatever path is still stored in mBorder.
        if (!mBorder.enable) { // 无边框
            mCurrentBorderBitmap = null;
        } else {
            // The border list is rebuilt from mBorder until the border-type adapter exists. After
            // that the adapter's list is kept, and the handlers keep its selection states current.
            if (mBorderTypeAdapter == null) {
                mBorderTypeDatas = RecyclerViewDatasProvider.getBorderModels(mBorder, mHomeDelegate.getColorLevel());
            }
            // Entries are matched by their fullPath against mBorder.path, and the matching entry's
            // bitmap becomes the thumbnail. Non-border entries such as the cancel item are
            // skipped, and if no path matches, the previous thumbnail is kept.
            for (int i = 0, size = mBorderTypeDatas.size(); i < size; i++) {
                if (mBorderTypeDatas.get(i) instanceof BorderTypeModel) {
                    BorderTypeModel borderTypeModel = (BorderTypeModel) mBorderTypeDatas.get(i);
                    Map<String, Object> borderInfo = borderTypeModel.getBorderInfo();
                    if (borderInfo.get("fullPath").toString().equals(mBorder.path)) {
                        mCurrentBorderBitmap = (Bitmap) borderInfo.get("value");
                        break;
                    }
                }
            }
        }
        controlBorderInfoShowState();
    }

    /**
     * 控制边框信息的显示状态（文字还是图片）
     */
    private void controlBorderInfoShowState() {
        // No checkVarIllegal here: it reads only the cached bitmap and the two first-page views,
        // so it runs the same before and after setClockArea.
        if (mCurrentBorderBitmap == null) { // 无边框
            mTvBorder.setVisibility(View.VISIBLE);
            mImgBorder.setVisibility(View.GONE);
            mTvBorder.setText(getString(R.string.no_border));
        } else {
            mTvBorder.setVisibility(View.GONE);
            mImgBorder.setVisibility(View.VISIBLE);
            mImgBorder.setImageBitmap(mCurrentBorderBitmap);
        }
    }

    private void controlBackgroundInfoShowState() {
        if (checkVarIllegal()) return;
        // effects indexes mBgEffectList directly. onEffectItemClick stores list position minus
        // one, so picking position 3 leads to mBgEffectList.get(2) here.
        String bgEffectInfo = mBackground.enable ? mBgEffectList.get(mBackground.effects) : getString(R.string.no_background);
        if (mBackground.enable) {
            // Enabled backgrounds are shown in dark text and disabled ones in light gray,
            // alongside the no-background label.
            mTvBackground.setTextColor(Color.parseColor("#333333"));
        } else {
            mTvBackground.setTextColor(Color.parseColor("#999999"));
        }
        mTvBackground.setText(bgEffectInfo);
    }

    /**
     * 控制第二页显示
     *
     * @param compareParam 二级菜单的状态
     */
    private void controlClockMoreMenuShowState(SecondViewMenu compareParam) {

        // Every call first resets both buttons to visible with the default stroke and hides the
        // swatch, so each case below only sets its differences from that baseline.
        mSecondLeftMenuContainer.setVisibility(View.VISIBLE);
        mSecondFirstView.setVisibility(View.VISIBLE);
        mSecondSecondView.setVisibility(View.VISIBLE);
        mSecondFirstView.setBackgroundResource(R.drawable.bg_rectangle_right_bottom_ff_stroke_e4);
        mSecondSecondView.setBackgroundResource(R.drawable.bg_rectangle_right_bottom_ff_stroke_e4);

        // 隐藏二级菜单下面字体颜色的展示
        this.mFontCurrentColor.setVisibility(View.GONE);

        switch (compareParam) {
            case TIME_ZONE: // 时区没有左侧菜单
                mSecondLeftMenuContainer.setVisibility(View.GONE);
                break;
            // The first button's image is left untouched for FONT_SIZE because that button is
            // hidden.
            case FONT_SIZE: // 字体大小菜单不需要第一个按钮
                mSecondFirstView.setVisibility(View.GONE);
                mSecondSecondView.setBackgroundResource(R.drawable.bg_rectangle_only_bottom_ff_stroke_e4);
                mSecondSecondImg.setImageResource(R.drawable.font_size_selected);
                break;
            case CLOCK_STYLE: // 当显示样式界面时候，第一项选中，第二项移除
            case NUMBER_SHOW_MODE: // 单排模式也是第一项选中第二项移除
                mSecondFirstView.setBackgroundResource(R.drawable.bg_rectangle_only_bottom_ff_stroke_e4);
                mSecondFirstImg.setImageResource(R.drawable.menu_more_selected);
                mSecondSecondView.setVisibility(View.GONE);
                break;
            case DATE_STYLE: // 当显示日期样式，第一项选中，第二项未选中
            case WEEK_STYLE:
            case TIME_STYLE:
                mSecondFirstView.setBackgroundResource(R.drawable.bg_rectangle_only_bottom_ff_stroke_e4);
                mSecondFirstImg.setImageResource(R.drawable.menu_more_selected); // 第一项选中
                mSecondSecondImg.setImageResource(R.drawable.menu_font_unselected); // 第二项未选中
                mFontCurrentColor.setVisibility(View.VISIBLE); // 颜色展示
                break;
            // The color menus draw the second button as selected and keep the swatch visible, so
            // the current color stays in view while picking.
            case DATE_COLOR:
            case WEEK_COLOR:
            case TIME_COLOR:
                mSecondSecondView.setBackgroundResource(R.drawable.bg_rectangle_only_bottom_ff_stroke_e4);
                mSecondFirstImg.setImageResource(R.drawable.menu_more_unselected); // 第一项未选中
                mSecondSecondImg.setImageResource(R.drawable.menu_font_selected); // 第二项选中
                mFontCurrentColor.setVisibility(View.VISIBLE); // 颜色展示
                break;
            case BORDER_TYPE: // 边框类型
                mSecondFirstView.setBackgroundResource(R.drawable.bg_rectangle_only_bottom_ff_stroke_e4);
                mSecondFirstImg.setImageResource(R.drawable.menu_border_selected); // 第一项选中
                mSecondSecondImg.setImageResource(R.drawable.menu_setting_attribute_unselected); // 第二项未选中
                break;
            case BORDER_SETTINGS: // 边框特效
                mSecondSecondView.setBackgroundResource(R.drawable.bg_rectangle_only_bottom_ff_stroke_e4);
                mSecondFirstImg.setImageResource(R.drawable.menu_border_unselected); // 第一项未选中
                mSecondSecondImg.setImageResource(R.drawable.menu_setting_attribute_selected); // 第二项选中
                break;
            case BACKGROUND_EFFECT:
                mSecondFirstView.setBackgroundResource(R.drawable.bg_rectangle_only_bottom_ff_stroke_e4);
                mSecondFirstImg.setImageResource(R.drawable.menu_background_selected); // 第一项选中
                mSecondSecondImg.setImageResource(R.drawable.menu_setting_attribute_unselected); // 第二项未选中
                break;
            case BACKGROUND_SETTINGS:
                mSecondSecondView.setBackgroundResource(R.drawable.bg_rectangle_only_bottom_ff_stroke_e4);
                mSecondFirstImg.setImageResource(R.drawable.menu_background_unselected); // 第一项未选中
                mSecondSecondImg.setImageResource(R.drawable.menu_setting_attribute_selected); // 第二项选中
                break;
            default:
                break;
        }
    }

    /**
     * The adapter callbacks below route item taps into the handle*State methods with fromItem true
     * and the tapped item.
     */
    @Override
    public void onTimeZoneItemClick(ClockChooseModel itemModel) {
        handleTimeZoneState(true, itemModel);
    }

    @Override
    public void onFontSizeItemClick(FontSizeModel itemModel) {
        handleFontSizeState(true, itemModel);
    }

    @Override
    public void onClassicClockStyleItemClick(ClockChooseModel itemModel) {
        handleClassicClockStyle(true, itemModel);
    }

    @Override
    public void onTimeItemClick(ClockChooseModel itemModel) {
        handleTimeTypeState(true, itemModel);
    }

    @Override
    public void onDateItemClick(ClockChooseModel itemModel) {
        handleDateTypeState(true, itemModel);
    }

    @Override
    public void onWeekItemClick(ClockChooseModel itemModel) {
        handleWeekTypeState(true, itemModel);
    }

    @Override
    public void onSingleLineItemClick(ClockChooseModel singleLineModel) {
        handleSingleLineTypeState(true, singleLineModel);
    }

    @Override
    public void onColorItemClick(ColorModel colorModel) {
        handleFontColorState(true, colorModel);
    }

    /**
     * 时区选择<br>更新第一页时区信息
     *
     * @param fromItem 是否为用户点击二级菜单选中的条目 true为选中后 false为初始化 即选中为本身存在的值
     * @param itemData 选中的条目，当初始化的时候为null
     */
    @SuppressLint("SetTextI18n")
    private void handleTimeZoneState(boolean fromItem, Object itemData) {
        if (checkVarIllegal()) return;
        lazyInitTimeZoneAdapter();
        if (fromItem) {
            ClockChooseModel itemModel = (ClockChooseModel) itemData;
            // indexOfGroup serves both as the adapter position and as the index into
            // ResourceProvider.getTimeZoneList, so the two lists must be in the same order.
            int parentId = itemModel.getIndexOfGroup();
            for (int i = 0; i < mTimeZoneDatas.size(); i++) {
                ((ClockChooseModel) mTimeZoneDatas.get(i)).setSelectedState(parentId == i);
            }
            mTimeZoneAdapter.notifyDataSetChanged();
            // The zone map supplies the display text as subName followed by name, and the string
            // fields id and value, which are parsed as ints; a non-integer string there throws
            // NumberFormatException.
            Map<String, Object> map = (Map<String, Object>) ResourceProvider.getTimeZoneList().get(itemModel.getIndexOfGroup());
            mTvTimeZone.setText(map.get("subName").toString() + map.get("name").toString());
            mClock.timeZoneId = Integer.parseInt(map.get("id").toString());
            mClock.timeZoneOffset = Integer.parseInt(map.get("value").toString());
            mHomeDelegate.updateNode(mClock);
        } else {
            // The init path finds the list position of the stored timeZoneId; if the provider
            // returns an index outside the list, no item is marked.
            int parentId = ResourceProvider.getTimeZoneIndex(mClock.timeZoneId);
            for (int i = 0; i < mTimeZoneDatas.size(); i++) {
                ((ClockChooseModel) mTimeZoneDatas.get(i)).setSelectedState(parentId == i);
            }
            // Time zone has no left menu, so neither mSecondFirstType nor mSecondSecondType is
            // changed here and they keep the values of the previous menu.
            mSecondRecyclerView.setLayoutManager(mSecondLayoutManager);
            mSecondRecyclerView.setAdapter(mTimeZoneAdapter);
            mTimeZoneAdapter.notifyDataSetChanged();
            controlClockMoreMenuShowState(SecondViewMenu.TIME_ZONE);
            pageSwitchingByPageIndex(1, mFirstView, mSecondView);
            mHomeDelegate.toggleSecondAttrsMenu(true, false, getString(R.string.timezone), "");
        }
    }

    /**
     * 字号选择<br>更新第一页字号
     *
     * @param fromItem 是否为用户点击二级菜单选中的条目 true为选中后 false为初始化 即选中为本身存在的值
     * @param itemData 选中的条目，当初始化的时候为null
     */
    private void handleFontSizeState(boolean fromItem, Object itemData) {
        if (checkVarIllegal()) return;
        lazyInitFontSizeAdapter();
        if (fromItem) {
            FontSizeModel fontSizeModel = (FontSizeModel) itemData;
            // Items are matched by equal size, so if the list held the same size twice, both
            // entries would be marked.
            for (int i = 0; i < mFontSizeDatas.size(); i++) {
                FontSizeModel model = mFontSizeDatas.get(i);
                if (model.getSize() == fontSizeModel.getSize()) {
                    model.setSelectState(true);
                } else {
                    model.setSelectState(false);
                }
            }
            mTvFontSize.setText(fontSizeModel.getSize() + "px");
            mClockFontSizeAdapter.notifyDataSetChanged();

            mClock.fontSize = fontSizeModel.getSize();
            mHomeDelegate.updateNode(mClock);
        } else {
            // The init path maps the stored fontSize back to a list position through
            // ResourceProvider and marks only that position.
            int parentId = ResourceProvider.getClockFontSizeIndex(mClock.fontSize);
            for (int i = 0; i < mFontSizeDatas.size(); i++) {
                if (parentId == i) {
                    mFontSizeDatas.get(i).setSelectState(true);
                } else {
                    mFontSizeDatas.get(i).setSelectState(false);
                }
            }
            // Only the second button is set to FONT_SIZE. The first button is hidden for this
            // menu, so mSecondFirstType keeps whatever the last menu left there.
            mSecondSecondType = SecondViewMenu.FONT_SIZE;
            mSecondRecyclerView.setLayoutManager(mSecondGridLayoutManager6);
            mSecondRecyclerView.setAdapter(mClockFontSizeAdapter);
            mClockFontSizeAdapter.notifyDataSetChanged();
            pageSwitchingByPageIndex(1, mFirstView, mSecondView);
            controlClockMoreMenuShowState(SecondViewMenu.FONT_SIZE);
            mHomeDelegate.toggleSecondAttrsMenu(true, false, getString(R.string.font_size), "");
        }
    }

    /**
     * 经典时钟样式选择<br>第一页样式字段更新
     *
     * @param fromItem 是否为用户点击二级菜单选中的条目 true为选中后 false为初始化 即选中为本身存在的值
     * @param itemData 选中的条目，当初始化的时候为null
     */
    private void handleClassicClockStyle(boolean fromItem, Object itemData) {
        if (checkVarIllegal()) return;
        lazyInitClassicClockStyleAdapter();
        if (fromItem) {
            ClockChooseModel itemModel = (ClockChooseModel) itemData;
            for (int i = 0; i < mClassicClockStyleDatas.size(); i++) {
                ((ClockChooseModel) mClassicClockStyleDatas.get(i)).setSelectedState(itemModel.getIndexOfGroup() == i);
            }
            mClassicClockStyleAdapter.notifyDataSetChanged();
            mTvClockStyle.setText(itemModel.getName());
            // The classic style stores the adapter position directly, with no not-shown offset,
            // while the init path maps clockStyle back through getClassicClockIndex.
            mClock.clockStyle = itemModel.getIndexOfGroup();
            mHomeDelegate.updateNode(mClock);
        } else {
            for (int i = 0; i < mClassicClockStyleDatas.size(); i++) {
                ((ClockChooseModel) mClassicClockStyleDatas.get(i)).setSelectedState(ResourceProvider.getClassicClockIndex(mClock.clockStyle) == i);
            }
            // Only the first button type is set; the second button is hidden for CLOCK_STYLE.
            mSecondFirstType = SecondViewMenu.CLOCK_STYLE;
            mSecondRecyclerView.setLayoutManager(mSecondLayoutManager);
            mSecondRecyclerView.setAdapter(mClassicClockStyleAdapter);
            mClassicClockStyleAdapter.notifyDataSetChanged();
            pageSwitchingByPageIndex(1, mFirstView, mSecondView);
            controlClockMoreMenuShowState(SecondViewMenu.CLOCK_STYLE);
            mHomeDelegate.toggleSecondAttrsMenu(true, false, getString(R.string.style_setting), "");
        }
    }

    /**
     * 时间类型选择<br>第一页时间风格更新，二级菜单字体颜色更新
     *
     * @param fromItem 是否为用户点击二级菜单选中的条目 true为选中后 false为初始化 即选中为本身存在的值
     * @param itemData 选中的条目，当初始化的时候为null
     */
    private void handleTimeTypeState(boolean fromItem, Object itemData) {
        if (checkVarIllegal()) return;
        lazyInitClockTimeAdapter();
        // The swatch is set to timeColor on every call, before either branch, so it shows that
        // color as soon as the time page opens; unlike the color handler, no fallback is applied
        // for 0.
        mFontCurrentColor.setBackgroundColor(mClock.timeColor);
        if (fromItem) {
            ClockChooseModel itemModel = (ClockChooseModel) itemData;
            for (int i = 0; i < mClockTimeDatas.size(); i++) {
                ((ClockChooseModel) mClockTimeDatas.get(i)).setSelectedState(itemModel.getIndexOfGroup() == i);
            }
            mClockTimeAdapter.notifyDataSetChanged();
            // Position 0 means not shown and leaves timeStyle as it was; a position n above 0
            // stores timeStyle n - 1. For example, position 3 sets timeStyle 2 and shows
            // getTimeTypeByIndex(3).
            if (itemModel.getIndexOfGroup() == 0) {
                mClock.showTime = false;
                mTvTime.setText(getString(R.string.not_showing));
            } else {
                mClock.showTime = true;
                mClock.timeStyle = itemModel.getIndexOfGroup() - 1;
                mTvTime.setText(ResourceProvider.getTimeTypeByIndex(itemModel.getIndexOfGroup()));
            }
            mHomeDelegate.updateNode(mClock);

        } else {
            // getClockTimeIndex folds showTime and timeStyle back into a list position for the
            // init selection.
            int parentId = ResourceProvider.getClockTimeIndex(mClock.showTime, mClock.timeStyle);
            for (int i = 0; i < mClockTimeDatas.size(); i++) {
                ((ClockChooseModel) mClockTimeDatas.get(i)).setSelectedState(parentId == i);
            }
            // The time menu pairs TIME_STYLE on the first button with TIME_COLOR on the second;
            // color taps rely on that pairing to write timeColor.
            mSecondFirstType = SecondViewMenu.TIME_STYLE;
            mSecondSecondType = SecondViewMenu.TIME_COLOR;
            mSecondRecyclerView.setLayoutManager(mSecondLayoutManager);
            mSecondRecyclerView.setAdapter(mClockTimeAdapter);
            mClockTimeAdapter.notifyDataSetChanged();
            pageSwitchingByPageIndex(1, mFirstView, mSecondView);
            controlClockMoreMenuShowState(mSecondFirstType);
            mHomeDelegate.toggleSecondAttrsMenu(true, false, getString(R.string.time), "");
        }
    }

    /**
     * 日期类型选择<br>第一页日期风格更新<br>二级菜单日期颜色更新
     *
     * @param fromItem 是否为用户点击二级菜单选中的条目 true为选中后 false为初始化 即选中为本身存在的值
     * @param itemData 选中的条目，当初始化的时候为null
     */
    private void handleDateTypeState(boolean fromItem, Object itemData) {
        if (checkVarIllegal()) return;
        lazyInitClockDateAdapter();
        mFontCurrentColor.setBackgroundColor(mClock.dateColor);
        if (fromItem) {
            ClockChooseModel itemModel = (ClockChooseModel) itemData;
            for (int i = 0; i < mClockDateDatas.size(); i++) {
                ((ClockChooseModel) mClockDateDatas.get(i)).setSelectedState(itemModel.getIndexOfGroup() == i);
            }
            mClockDateAdapter.notifyDataSetChanged();
            // Same offset rule as for time: position 0 hides the date, and a position n above 0
            // stores dateStyle n - 1 and shows getDataTypeByIndex(n).
            if (itemModel.getIndexOfGroup() == 0) {
                mTvDate.setText(getString(R.string.not_showing));
                mClock.showDate = false;
            } else {
                mTvDate.setText(ResourceProvider.getDataTypeByIndex(itemModel.getIndexOfGroup()));
                mClock.showDate = true;
                mClock.dateStyle = itemModel.getIndexOfGroup() - 1;
            }
            mHomeDelegate.updateNode(mClock);
        } else {
            int parentId = ResourceProvider.getClockDateIndex(mClock.showDate, mClock.dateStyle);
            for (int i = 0; i < mClockDateDatas.size(); i++) {
                ((ClockChooseModel) mClockDateDatas.get(i)).setSelectedState(parentId == i);
            }
            // DATE_COLOR on the second button makes later color taps write dateColor.
            mSecondFirstType = SecondViewMenu.DATE_STYLE;
            mSecondSecondType = SecondViewMenu.DATE_COLOR;
            mSecondRecyclerView.setLayoutManager(mSecondLayoutManager);
            mSecondRecyclerView.setAdapter(mClockDateAdapter);
            mClockDateAdapter.notifyDataSetChanged();
            pageSwitchingByPageIndex(1, mFirstView, mSecondView);
            controlClockMoreMenuShowState(mSecondFirstType);
            mHomeDelegate.toggleSecondAttrsMenu(true, false, getString(R.string.date), "");
        }
    }

    /**
     * 星期类型选择<br>第一页星期风格更新<br>二级菜单上面星期颜色更新
     *
     * @param fromItem 是否为用户点击二级菜单选中的条目 true为选中后 false为初始化 即选中为本身存在的值
     * @param itemData 选中的条目，当初始化的时候为null
     */
    private void handleWeekTypeState(boolean fromItem, Object itemData) {
        if (checkVarIllegal()) return;
        lazyInitClockWeekAdapter();
        mFontCurrentColor.setBackgroundColor(mClock.weekColor);
        if (fromItem) {
            ClockChooseModel itemModel = (ClockChooseModel) itemData;
            for (int i = 0; i < mClockWeekDatas.size(); i++) {
                ((ClockChooseModel) mClockWeekDatas.get(i)).setSelectedState(itemModel.getIndexOfGroup() == i);
            }
            mClockWeekAdapter.notifyDataSetChanged();
            // Same offset rule again: position 0 hides the week, and a position n above 0 stores
            // weekStyle n - 1.
            if (itemModel.getIndexOfGroup() == 0) {
                mTvWeek.setText(getString(R.string.not_showing));
                mClock.showWeek = false;
            } else {
                mTvWeek.setText(ResourceProvider.getWeekTypeByIndex(itemModel.getIndexOfGroup()));
                mClock.showWeek = true;
                mClock.weekStyle = itemModel.getIndexOfGroup() - 1;
            }
            mHomeDelegate.updateNode(mClock);
        } else {
            int parentId = ResourceProvider.getClockWeekIndex(mClock.showWeek, mClock.weekStyle);
            for (int i = 0; i < mClockWeekDatas.size(); i++) {
                ((ClockChooseModel) mClockWeekDatas.get(i)).setSelectedState(parentId == i);
            }
            // WEEK_COLOR on the second button makes later color taps write weekColor.
            mSecondFirstType = SecondViewMenu.WEEK_STYLE;
            mSecondSecondType = SecondViewMenu.WEEK_COLOR;
            mSecondRecyclerView.setLayoutManager(mSecondLayoutManager);
            mSecondRecyclerView.setAdapter(mClockWeekAdapter);
            mClockWeekAdapter.notifyDataSetChanged();
            pageSwitchingByPageIndex(1, mFirstView, mSecondView);
            controlClockMoreMenuShowState(mSecondFirstType);
            mHomeDelegate.toggleSecondAttrsMenu(true, false, getString(R.string.week), "");
        }
    }

    /**
     * 单排还是双排的选择<br>第一页双排还是单排的选择<br> 双排时候星期和日期切换隐藏
     *
     * @param fromItem     是否为用户点击二级菜单选中的条目 true为选中后 false为初始化 即选中为本身存在的值
     * @param singleLineItem 选中的条目，当初始化的时候为null
     */
    private void handleSingleLineTypeState(boolean fromItem, Object singleLineItem) {
        if (checkVarIllegal()) return;
        lazyInitClockSingleLineAdapter();
        if (fromItem) {
            ClockChooseModel singleLineModel = (ClockChooseModel) singleLineItem;
            for (int i = 0; i < mClockSingleLineDatas.size(); i++) {
                ((ClockChooseModel) mClockSingleLineDatas.get(i)).setSelectedState(singleLineModel.getIndexOfGroup() == i);
            }
            mClockSingleLineAdapter.notifyDataSetChanged();
            mTvNumberClockShowMode.setText(ResourceProvider.getSingleLineTypeByIndex(singleLineModel.getIndexOfGroup()));
            // lineCount stores the position directly, so position 2 is the value that hides the
            // date/week swap row, both here and in controlFirstMenuShowState.
            mClock.lineCount = singleLineModel.getIndexOfGroup();
            if (mClock.lineCount == 2) {
                mVDateWeekChange.setVisibility(View.GONE);
            } else {
                mVDateWeekChange.setVisibility(View.VISIBLE);
            }
            mHomeDelegate.updateNode(mClock);
        } else {
            for (int i = 0; i < mClockSingleLineDatas.size(); i++) {
                ((ClockChooseModel) mClockSingleLineDatas.get(i)).setSelectedState(mClock.lineCount == i);
            }
            // Only the first button type is set; the second button is hidden for NUMBER_SHOW_MODE.
            mSecondFirstType = SecondViewMenu.NUMBER_SHOW_MODE;
            mSecondRecyclerView.setLayoutManager(mSecondLayoutManager);
            mSecondRecyclerView.setAdapter(mClockSingleLineAdapter);
            mClockSingleLineAdapter.notifyDataSetChanged();
            pageSwitchingByPageIndex(1, mFirstView, mSecondView);
            controlClockMoreMenuShowState(SecondViewMenu.NUMBER_SHOW_MODE);
            mHomeDelegate.toggleSecondAttrsMenu(true, false, getString(R.string.show_mode), "");
        }
    }

    /**
     * 颜色选择<br>第一页颜色更新<br>二级菜单字体颜色更新
     *
     * @param fromItem 是否为用户点击二级菜单选中的条目 true为选中后 false为初始化 即选中为本身存在的值
     * @param itemData 选中的条目，当初始化的时候为null
     */
    private void handleFontColorState(boolean fromItem, Object itemData) {
        if (checkVarIllegal()) return;
        lazyInitFontColorAdapter();
        if (fromItem) {
            ColorModel itemModel = (ColorModel) itemData;
            for (int i = 0; i < mFontColorDatas.size(); i++) {
                // The pick path compares the color strings exactly, while the init path below
                // compares parsed int colors.
                mFontColorDatas.get(i).setSelectState(mFontColorDatas.get(i).getColor().equals(itemModel.getColor()));
            }
            mFontColorAdapter.notifyDataSetChanged();
            // The field written depends on mSecondSecondType; for any other value no color
            // changes, but the clock is still passed to updateNode.
            switch (mSecondSecondType) {
                case DATE_COLOR:
                    // Color.parseColor throws IllegalArgumentException for a string it cannot
                    // parse.
                    mClock.dateColor = Color.parseColor(itemModel.getColor());
                    mFontCurrentColor.setBackgroundColor(mClock.dateColor);
                    break;
                case WEEK_COLOR:
                    mClock.weekColor = Color.parseColor(itemModel.getColor());
                    mFontCurrentColor.setBackgroundColor(mClock.weekColor);
                    break;
                case TIME_COLOR:
                    mClock.timeColor = Color.parseColor(itemModel.getColor());
                    mFontCurrentColor.setBackgroundColor(mClock.timeColor);
                    break;
            }
            mHomeDelegate.updateNode(mClock);
        } else {
            // A stored color of 0 is treated as unset and shown as Color.RED, both for the swatch
            // and for choosing which list item is marked.
            int modelColor = 0;
            switch (mSecondSecondType) {
                case DATE_COLOR:
                    modelColor = mClock.dateColor;
                    break;
                case WEEK_COLOR:
                    modelColor = mClock.weekColor;
                    break;
                case TIME_COLOR:
                    modelColor = mClock.timeColor;
                    break;
            }
            modelColor = modelColor == 0 ? Color.RED : modelColor;
            this.mFontCurrentColor.setBackgroundColor(modelColor);
            for (int i = 0; i < mFontColorDatas.size(); i++) {
                ColorModel model = mFontColorDatas.get(i);
                if (Color.parseColor(model.getColor()) == modelColor) {
                    model.setSelectState(true);
                } else {
                    model.setSelectState(false);
                }
            }
            mFontColorAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCancelBorderItemClick(CancelBorderTypeModel itemModel) {
        if (checkVarIllegal()) return;
        // Marks the cancel entry and clears every border entry, then the first-page thumbnail
        // falls back to the no-border text.
        itemModel.setSelectedState(true);
        for (int i = 0; i < mBorderTypeDatas.size(); i++) {
            if (mBorderTypeDatas.get(i) instanceof BorderTypeModel) {
                BorderTypeModel borderTypeModel = (BorderTypeModel) mBorderTypeDatas.get(i);
                borderTypeModel.setSelectedState(false);
            }
        }
        mBorderTypeAdapter.notifyDataSetChanged();
        mCurrentBorderBitmap = null;
        controlBorderInfoShowState();
        // Only enable is cleared; path, image, length and size stay in mBorder.
        mBorder.enable = false;
        mHomeDelegate.updateNode(mBorder);
    }

    @Override
    public void onChooseBorderItemCLick(BorderTypeModel itemModel) {
        if (checkVarIllegal()) return;
        Map<String, Object> borderInfo = itemModel.getBorderInfo();
        // borderInfo supplies the full-size Bitmap under value and the path under fullPath.
        Bitmap bitmap = (Bitmap) borderInfo.get("value");
        // 减去两侧边框后剩余的宽或高不足8时，不能添加这个边框
        int borderSize = bitmap.getHeight() / 6;
        // Worked example: a 48-pixel-high bitmap gives borderSize 8. A 24x16 area leaves 24-16=8
        // and 16-16=0, so the height check fails and the toast shows; a 32x24 area leaves 16 and 8
        // and passes.
        int clockWidth = mClockArea.width;
        int clockHeight = mClockArea.height;
        if (clockWidth - borderSize * 2 >= 8 && clockHeight - borderSize * 2 >= 8) {
            // 取消选择取消选项
            CancelBorderTypeModel model = (CancelBorderTypeModel) mBorderTypeDatas.get(0);
            model.setSelectedState(false);
            for (int i = 0; i < mBorderTypeDatas.size(); i++) {
                if (mBorderTypeDatas.get(i) instanceof BorderTypeModel) {
                    BorderTypeModel borderTypeModel = (BorderTypeModel) mBorderTypeDatas.get(i);
                    // Items are matched by group id and index within the group, not by object
                    // identity.
                    if (borderTypeModel.getGroupId() == itemModel.getGroupId()
                            && borderTypeModel.getIndexOfGroup() == itemModel.getIndexOfGroup()) {
                        borderTypeModel.setSelectedState(true);
                        mBorder.enable = true;
                        mBorder.path = borderTypeModel.getBorderInfo().get("fullPath").toString();
                        // The stored image is the bitmap scaled to one sixth in each dimension,
                        // with length and size taken from its width and height. A 96x48 bitmap
                        // becomes 16x8, giving length 16 and size 8, the same size used in the fit
                        // check.
                        Bitmap filter = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 6, bitmap.getHeight() / 6, true);
                        mBorder.image = filter;
                        mBorder.length = filter.getWidth();
                        mBorder.size = filter.getHeight();
                    } else {
                        borderTypeModel.setSelectedState(false);
                    }
                }
            }
            mBorderTypeAdapter.notifyDataSetChanged();
            // The first page keeps the full-size bitmap as its thumbnail, while mBorder holds the
            // scaled copy.
            mCurrentBorderBitmap = bitmap;
            controlBorderInfoShowState();
            mHomeDelegate.updateNode(mBorder);
        } else {
            // A rejected border leaves the list, mBorder and the thumbnail unchanged.
            ToastUtils.show(getString(R.string.could_not_add_border), Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onEffectItemClick(BorderEffectModel itemModel) {
        if (checkVarIllegal()) return;
        for (int i = 0; i < mBorderSettingsDatas.size(); i++) {
            RecyclerViewDataModel dataModel = mBorderSettingsDatas.get(i);
            if (dataModel instanceof BorderEffectModel) {
                BorderEffectModel model = (BorderEffectModel) dataModel;
                // Effects are matched by value, and that value is what is stored in
                // mBorder.effects.
                if (model.getValue() == itemModel.getValue()) {
                    model.setSelectedState(true);
                } else {
                    model.setSelectedState(false);
                }
            }
        }
        mBorderSettingsAdapter.notifyDataSetChanged();
        mBorder.effects = itemModel.getValue();
        mHomeDelegate.updateNode(mBorder);
    }

    @Override
    public void onNumberChooseItemPosition(HDNumberPickerModel model, int position) {
        if (checkVarIllegal()) return;
        // The position indexes both the picker's middle item and the border speed value list; the
        // picker is expected at index 1 of the border settings list.
        HDNumberPickerModel numberPickerModel = (HDNumberPickerModel) mBorderSettingsDatas.get(1);
        numberPickerModel.setMiddleIndex(position);
        mBorder.speed = ResourceProvider.getBorderEffectSpeedValueList().get(position);
        mHomeDelegate.updateNode(mBorder);
    }

    @Override
    public void onEffectItemClick(BackgroundModel model) {
        if (checkVarIllegal()) return;
        for (int i = 0; i < mBackgroundEffectDatas.size(); i++) {
            RecyclerViewDataModel dataModel = mBackgroundEffectDatas.get(i);
            if (dataModel instanceof BackgroundModel) {
                BackgroundModel backgroundModel = (BackgroundModel) dataModel;
                // Background items are matched by their index within the group.
                backgroundModel.setSelectedState(backgroundModel.getIndexOfGroup() == model.getIndexOfGroup());
            }
        }
        mBackgroundEffectAdapter.notifyDataSetChanged();

        // Position 0 disables the background and leaves effects unchanged; a position n above 0
        // enables it with effects n - 1.
        if (model.getIndexOfGroup() == 0) {
            // 无背景
            mBackground.enable = false;
        } else {
            mBackground.enable = true;
            mBackground.effects = (model.getIndexOfGroup() - 1);
            Log.d(TAG, "onEffectItemClick: " + mBackground.effects);
        }
        mHomeDelegate.updateNode(mBackground);
        // The first-page text is refreshed from the new enable and effects values after
        // updateNode.
        controlBackgroundInfoShowState();
    }

    /**
     * Reached through the method reference set in lazyInitBackgroundSettingAdapter.
     */
    public void onBackgroundNumberChooseItemPosition(HDNumberPickerModel model, int position) {
        if (checkVarIllegal()) return;
        // The position indexes both the picker and the background speed value list; the picker is
        // expected at index 1 of the background settings list.
        HDNumberPickerModel numberPickerModel = (HDNumberPickerModel) mBackgroundSettingDatas.get(1);
        numberPickerModel.setMiddleIndex(position);
        mBackground.speed = ResourceProvider.getBackgroundEffectSpeedValueList().get(position);
        mHomeDelegate.updateNode(mBackground);
        Log.d(TAG, "onNumberChooseItemPosition: " + mBackground.speed);
    }

    /**
     * Returns true, meaning the handler must stop, when the delegate or any of the four area
     * models is null; the four models all come from setClockArea.
     */
    private boolean checkVarIllegal() {
        return mHomeDelegate == null || mClockArea == null || mClock == null || mBorder == null || mBackground == null;
    }

    /**
     * Delivered on the main thread, as view changes require: a true flag shows page index 1, and
     * false shows page index 0.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMessage(WidgetMenuToggleEvent menuToggleEvent) {
        if (menuToggleEvent.isWidgetMenuShowFlag()) {
            pageSwitchingByPageIndex(1, mFirstView, mSecondView);
        } else {
            pageSwitchingByPageIndex(0, mFirstView, mSecondView);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters to match the registration in onCreateView, so a later view creation
        // registers afresh.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Must run before onViewCreated for the first page to be filled. Border and background are the
     * area's own field objects, and the clock is whatever getClock returns; adapters already built
     * keep the lists derived from the earlier models.
     */
    public void setClockArea(ClockArea clockArea) {
        mClockArea = clockArea;
        mClock = mClockArea.getClock();
        mBorder = mClockArea.border;
        mBackground = mClockArea.background;
    }
}
