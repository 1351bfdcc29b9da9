/*
 * Edits the scheduling and border settings of one Program in place, across two pages. The first
 * page holds switches and summary rows. The second holds a calendar, three time pickers, or a
 * RecyclerView listing week days, border types or border effects. A row click fills the second
 * page lazily, records in the mOpen flags which field is being edited, and asks the inherited home
 * delegate to show its secondary menu. Calendar, picker and adapter callbacks then write straight
 * into mProgram and its summary TextViews, and border changes are also passed to
 * mHomeDelegate.updateNode. setProgram and the delegate must be in place before the view is
 * created, since most handlers return early while either is null.
 */
package cn.fenvinor.hdscapp.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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

import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.adapter.BorderEffectAdapter;
import cn.fenvinor.hdscapp.adapter.BorderTypeAdapter;
import cn.fenvinor.hdscapp.adapter.ProgramWeekAdapter;
import cn.fenvinor.hdscapp.entity.event.WidgetMenuToggleEvent;
import cn.fenvinor.hdscapp.entity.model.BorderEffectModel;
import cn.fenvinor.hdscapp.entity.model.BorderTypeModel;
import cn.fenvinor.hdscapp.entity.model.CancelBorderTypeModel;
import cn.fenvinor.hdscapp.entity.model.HDNumberPickerModel;
import cn.fenvinor.hdscapp.entity.model.ProgramSwitchModel;
import cn.fenvinor.hdscapp.entity.model.RecyclerViewDataModel;
import cn.fenvinor.hdscapp.util.RecyclerViewDatasProvider;
import cn.fenvinor.hdscapp.util.ResourceProvider;
import cn.fenvinor.hdscapp.util.ToastUtils;
import cn.fenvinor.hdscapp.view.CustomSwitch;
import cn.fenvinor.hdscapp.view.dateview.CalendarDay;
import cn.fenvinor.hdscapp.view.dateview.MaterialCalendarView;
import cn.fenvinor.hdscapp.view.dateview.OnDateSelectedListener;
import cn.fenvinor.hdscapp.view.dateview.OnMonthChangedListener;
import cn.fenvinor.hdscapp.view.dateview.PickerView;
import cn.fenvinor.singlecolor.model.Program;

import com.fenvinor.applibs.common.util.DateHelper;
import com.fenvinor.applibs.common.util.LangHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The fragment implements the calendar, picker and adapter listener interfaces itself. Every
 * callback therefore lands here and reads the same flags to know which program field it should
 * update.
 */
public class ProgramFragment extends PlugFragment implements OnDateSelectedListener, OnMonthChangedListener,
        PickerView.OnSelectListener, ProgramWeekAdapter.OnProgramWeekClick,
        BorderTypeAdapter.OnBorderTypeItemClickListener, BorderEffectAdapter.OnBorderEffectItemClickListener {

    private static final String TAG = "ProgramFragment";

    /**
     * mFirstView and mSecondView are the pair passed to the inherited pageSwitchingByPageIndex.
     * Index 1 is requested when a row is opened and index 0 when the widget menu is hidden.
     */
    private View mFirstView;
    private View mSecondView;
    // ====================
    // first view child
    private CustomSwitch mDateSwitch;
    private CustomSwitch mTimeSwitch;
    private View mVStartDate;
    private View mVStopDate;
    private View mVStartTime;
    private View mVStopTime;
    private View mVWeek;
    private TextView mTvStartDate;
    private TextView mTvStopDate;
    private TextView mTvStartTime;
    private TextView mTvStopTime;
    private TextView mTvWeek;
    private View mVBorder;
    private TextView mTvBorder;
    private ImageView mImgBorder;
    // ====================
    // second view child
    private View mDateTimeContainer; // 日期时间容器
    // 日期
    private FrameLayout mDateContainer;
    private MaterialCalendarView mDateView;
    // 时间
    private LinearLayout mTimeContainer;
    private PickerView mHourPickerView;
    private PickerView mMinutePickerView;
    private PickerView mSecondPickerView;
    // 每周播放 和 边框设置ViewContainer
    private View mOtherContainer;
    /**
     * Tab column holding the border-type and border-effect tabs; it is hidden while the week list
     * is shown.
     */
    private View mSecondLeftMenu;
    /**
     * One RecyclerView serves the week, border-type and border-effect lists; only its adapter is
     * swapped.
     */
    private RecyclerView mSecondRecyclerView;
    private View mSecondFirstView;
    private View mSecondSecondView;
    private ImageView mSecondFirstImg;
    private ImageView mSecondSecondImg;
    //====================
    // 数据类
    private String[] mDateViewWeekArrays;
    /**
     * Two-digit strings 00 to 23 for hours and 00 to 59 for minutes and seconds, built by
     * lazyInitTimePickerView.
     */
    private ArrayList<String> mHourList;
    private ArrayList<String> mMinuteList;
    private ArrayList<String> mSecondList;
    // 当前节目
    private Program mProgram;
    // 每周播放适配器
    private ProgramWeekAdapter mProgramWeekAdapter;
    /**
     * Seven ProgramSwitchModel entries, Monday at index 0 through Sunday at index 6, which
     * onWeekItemSwitch relies on when it updates by fixed index.
     */
    private List<RecyclerViewDataModel> mProgramWeekDatas;
    // 当前边框图片
    private Bitmap mCurrentBorderBitmap;
    // 边框类型适配器
    private BorderTypeAdapter mBorderTypeAdapter;
    /**
     * Index 0 is cast to CancelBorderTypeModel by onChooseBorderItemCLick; the remaining entries
     * include the BorderTypeModel items, found by instanceof checks.
     */
    private List<RecyclerViewDataModel> mBorderTypeDatas;
    // 边框设置Adapter
    private BorderEffectAdapter mBorderSettingsAdapter;
    /**
     * Index 1 is cast to the HDNumberPickerModel for speed; other entries may be BorderEffectModel
     * items.
     */
    private List<RecyclerViewDataModel> mBorderSettingsDatas;
    // *********************************
    // flag
    // 是否启动日期节目设置页面
    private boolean mOpenSetProgramDate;
    // 是否启动开始日期设置页面
    private boolean mOpenStartDateSetPageFlag;
    // 是否启动开始时间设置页面
    private boolean mOpenStartTimeSetPageFlag;

    /**
     * Registers for events before inflating, so a menu toggle can reach the fragment once the view
     * exists. initVariables checks registration first because EventBus rejects a second
     * registration of the same subscriber.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        initVariables();
        return inflater.inflate(R.layout.fragment_program, container, false);
    }

    private void initVariables() {
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    /**
     * Views and listeners are bound first. The first page is filled from mProgram only if the
     * delegate, the program and its border are all present; otherwise the rows keep their layout
     * defaults.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initialize view
        mFirstView = view.findViewById(R.id.scroll_view_first);
        mSecondView = view.findViewById(R.id.fl_second);

        mDateSwitch = ((CustomSwitch) view.findViewById(R.id.switch_appoint_date));
        mTimeSwitch = ((CustomSwitch) view.findViewById(R.id.switch_appoint_time));
        mVStartDate = view.findViewById(R.id.ll_start_date);
        mVStopDate = view.findViewById(R.id.ll_stop_date);
        mVStartTime = view.findViewById(R.id.ll_start_time);
        mVStopTime = view.findViewById(R.id.ll_stop_time);
        mVWeek = view.findViewById(R.id.ll_appoint_week);
        mTvStartDate = (TextView) view.findViewById(R.id.tv_start_date);
        mTvStopDate = (TextView) view.findViewById(R.id.tv_stop_date);
        mTvStartTime = (TextView) view.findViewById(R.id.tv_start_time);
        mTvStopTime = (TextView) view.findViewById(R.id.tv_stop_time);
        mTvWeek = (TextView) view.findViewById(R.id.tv_week);
        mVBorder = view.findViewById(R.id.ll_border);
        mTvBorder = (TextView) view.findViewById(R.id.tv_border_info_right);
        mImgBorder = ((ImageView) view.findViewById(R.id.img_border_info_right));

        mDateSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onDateSwitch(isChecked));
        mTimeSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onTimeSwitch(isChecked));
        mVStartDate.setOnClickListener(v -> onDateStartItemClick());
        mVStopDate.setOnClickListener(v -> onDateStopItemClick());
        mVStartTime.setOnClickListener(v -> onTimeStartItemClick());
        mVStopTime.setOnClickListener(v -> onTimeStopItemClick());
        mVWeek.setOnClickListener(v -> onWeekItemClick());
        mVBorder.setOnClickListener(v -> onBorderItemClick());

        mDateTimeContainer = mSecondView.findViewById(R.id.ll_date_time);
        mDateContainer = ((FrameLayout) mSecondView.findViewById(R.id.fl_date));
        mTimeContainer = (LinearLayout) mSecondView.findViewById(R.id.ll_time);
        mDateView = (MaterialCalendarView) mSecondView.findViewById(R.id.material_calendar_view);
        mHourPickerView = (PickerView) mSecondView.findViewById(R.id.hour_pv);
        mMinutePickerView = (PickerView) mSecondView.findViewById(R.id.minute_pv);
        mSecondPickerView = (PickerView) mSecondView.findViewById(R.id.second_pv);
        mOtherContainer = mSecondView.findViewById(R.id.ll_other);
        mSecondLeftMenu = mSecondView.findViewById(R.id.second_left_menu);
        mSecondRecyclerView = (RecyclerView) mSecondView.findViewById(R.id.recycler_view);
        mSecondFirstView = mSecondView.findViewById(R.id.fl_menu_0);
        mSecondSecondView = mSecondView.findViewById(R.id.fl_menu_1);
        mSecondFirstImg = (ImageView) mSecondView.findViewById(R.id.img_menu_0);
        mSecondSecondImg = (ImageView) mSecondView.findViewById(R.id.img_menu_1);

        mSecondFirstView.setOnClickListener(v -> borderTypeViewClick());
        mSecondSecondView.setOnClickListener(v -> borderSettingsViewClick());

        // initialize recyclerView
        mSecondRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // priority initialize data
        if (checkVarIllegal()) return;

        // Calendar paging stays off until a date row is opened; the date handlers turn it on and
        // the menu-hide event turns it off again.
        mDateView.setPagingEnabled(false);
        mDateSwitch.setChecked(mProgram.playByDate);
        controlDateInfoShowState(mProgram.playByDate);
        Calendar calendar = Calendar.getInstance();
        // Stored dates are seconds with DateHelper.getOffsetSeconds() added, so the offset is
        // removed before converting to milliseconds, the inverse of onDateSelected. The start is
        // then shown as its day at 00:00:00.
        calendar.setTimeInMillis((mProgram.startDate - DateHelper.getOffsetSeconds()) * 1000L);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        mTvStartDate.setText(DateHelper.dateToString(calendar.getTime(), "yyyy/MM/dd"));
        Calendar calendar1 = Calendar.getInstance();
        // The end date is normalised to 23:59:59 of its day, matching what onDateSelected stores
        // for an end date.
        calendar1.setTimeInMillis((mProgram.endDate - DateHelper.getOffsetSeconds()) * 1000L);
        calendar1.set(Calendar.HOUR_OF_DAY, 23);
        calendar1.set(Calendar.MINUTE, 59);
        calendar1.set(Calendar.SECOND, 59);
        mTvStopDate.setText(DateHelper.dateToString(calendar1.getTime(), "yyyy/MM/dd"));
        mTimeSwitch.setChecked(mProgram.playByTime);
        controlTimeInfoShowState(mProgram.playByTime);
        // startTime and endTime are seconds since midnight; for example 3725 is 1 hour, 2 minutes
        // and 5 seconds.
        mTvStartTime.setText(DateHelper.getHHMMSSBySeconds(mProgram.startTime));
        mTvStopTime.setText(DateHelper.getHHMMSSBySeconds(mProgram.endTime));
        mTvWeek.setText(ResourceProvider.getProgramWeekExtraInfo(mProgram));
        // When a border is enabled, this also rebuilds mBorderTypeDatas, so the border list
        // matches the program before it is first opened.
        loadCurrentBorderBitmap();
    }

    /**
     * A null week-label array marks that listeners and labels are not yet set on this calendar;
     * onDestroyView clears it so the next view is set up again. Chinese labels are used when the
     * app language is either Chinese display name, English ones otherwise.
     */
    private void lazyInitDateView() {
        if (mDateViewWeekArrays == null) {
            mDateView.setOnDateChangedListener(this);
            mDateView.setOnMonthChangedListener(this);
            String lang = LangHelper.getCurrentAppLanguage(getActivity());
            if (lang.equals("简体中文") || lang.equals("繁體中文"))
                mDateViewWeekArrays = getResources().getStringArray(R.array.week_cn);
            else
                mDateViewWeekArrays = getResources().getStringArray(R.array.week_en);
            mDateView.setWeekDayLabels(mDateViewWeekArrays);
        }
    }

    private void lazyInitTimePickerView() {
        // The lists and listeners are created once per view. The null check covers all three lists
        // together.
        if (mHourList == null || mMinuteList == null || mSecondList == null) {
            mHourList = new ArrayList<>();
            // Entry i reads as the number i after padding by formatTimeUnit, so onSelect can parse
            // the chosen text back to the unit value.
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

            // One listener serves all three pickers; onSelect tells them apart by reference.
            mHourPickerView.setOnSelectListener(this);
            mMinutePickerView.setOnSelectListener(this);
            mSecondPickerView.setOnSelectListener(this);

            mHourPickerView.setData(mHourList);
            mMinutePickerView.setData(mMinuteList);
            mSecondPickerView.setData(mSecondList);
        }
    }

    /**
     * Builds the week list from the program once per fragment. Later changes reach it through
     * onWeekItemSwitch, which edits both mProgram and this list.
     */
    private void lazyInitProgramWeekAdapter() {
        if (checkVarIllegal()) return;
        if (mProgramWeekAdapter == null) {
            mProgramWeekDatas = RecyclerViewDatasProvider.getProgramWeekModels(mProgram);
            mProgramWeekAdapter = new ProgramWeekAdapter(mProgramWeekDatas);
            mProgramWeekAdapter.setListener(this);
        }
    }

    /**
     * The list may already have been filled by loadCurrentBorderBitmap. The adapter wraps whatever
     * list is present when it is first created. The delegate's color level is passed along with
     * the program border.
     */
    private void lazyInitBorderTypeAdapter() {
        if (checkVarIllegal()) return;
        if (mBorderTypeDatas == null)
            mBorderTypeDatas = RecyclerViewDatasProvider.getBorderModels(mProgram.border, mHomeDelegate.getColorLevel());
        if (mBorderTypeAdapter == null) {
            mBorderTypeAdapter = new BorderTypeAdapter(mBorderTypeDatas);
            mBorderTypeAdapter.setListener(this);
        }
    }

    /**
     * The effect list and its adapter are built together on first use, from the current program
     * border.
     */
    private void lazyInitBorderEffectAdapter() {
        if (checkVarIllegal()) return;
        if (mBorderSettingsAdapter == null) {
            mBorderSettingsDatas = RecyclerViewDatasProvider.getBorderSettingModels(mProgram.border);
            mBorderSettingsAdapter = new BorderEffectAdapter(getActivity(), mBorderSettingsDatas);
            mBorderSettingsAdapter.setListener(this);
        }
    }

    /**
     * With the border disabled, the preview is cleared. Otherwise the border list is rebuilt,
     * pushed into an existing adapter, and scanned for the first BorderTypeModel whose fullPath
     * entry equals mProgram.border.path; its value bitmap becomes the preview. If nothing matches,
     * the previous bitmap stays. The first-page row is refreshed in either case.
     */
    private void loadCurrentBorderBitmap() {
        if (checkVarIllegal()) return;
        if (!mProgram.border.enable) {
            mCurrentBorderBitmap = null;
        } else {
            mBorderTypeDatas = RecyclerViewDatasProvider.getBorderModels(mProgram.border, mHomeDelegate.getColorLevel());
            if (mBorderTypeAdapter != null)
                mBorderTypeAdapter.setData(mBorderTypeDatas);
            int size = mBorderTypeDatas.size();
            for (int i = 0; i < size; i++) {
                if (mBorderTypeDatas.get(i) instanceof BorderTypeModel) {
                    BorderTypeModel model = ((BorderTypeModel) mBorderTypeDatas.get(i));
                    if (model.getBorderInfo().get("fullPath").toString().equals(mProgram.border.path)) {
                        mCurrentBorderBitmap = (Bitmap) model.getBorderInfo().get("value");
                        break;
                    }
                }
            }
        }
        controlBorderInfoShowState();
    }

    /**
     * Afterwards exactly one of the no-border text and the border image is visible.
     */
    private void controlBorderInfoShowState() {
        if (mCurrentBorderBitmap == null) {
            mTvBorder.setVisibility(View.VISIBLE);
            mImgBorder.setVisibility(View.GONE);
            mTvBorder.setText(getString(R.string.no_border));
        } else {
            mTvBorder.setVisibility(View.GONE);
            mImgBorder.setVisibility(View.VISIBLE);
            mImgBorder.setImageBitmap(mCurrentBorderBitmap);
        }
    }

    /**
     * Updates the visible rows, then stores the flag; both happen only when the program and
     * delegate are set.
     */
    private void onDateSwitch(boolean isChecked) {
        if (checkVarIllegal()) return;
        controlDateInfoShowState(isChecked);
        mProgram.playByDate = isChecked;
    }

    /**
     * GONE rather than INVISIBLE, so the hidden rows take no space on the first page.
     */
    private void controlDateInfoShowState(boolean isShow) {
        if (isShow) {
            mVStartDate.setVisibility(View.VISIBLE);
            mVStopDate.setVisibility(View.VISIBLE);
        } else {
            mVStartDate.setVisibility(View.GONE);
            mVStopDate.setVisibility(View.GONE);
        }
    }

    private void onTimeSwitch(boolean isChecked) {
        if (checkVarIllegal()) return;
        controlTimeInfoShowState(isChecked);
        mProgram.playByTime = isChecked;
    }

    private void controlTimeInfoShowState(boolean isShow) {
        if (isShow) {
            mVStartTime.setVisibility(View.VISIBLE);
            mVStopTime.setVisibility(View.VISIBLE);
        } else {
            mVStartTime.setVisibility(View.GONE);
            mVStopTime.setVisibility(View.GONE);
        }
    }

    /**
     * Prepares the calendar before switching pages. Paging is enabled, listeners and labels are
     * set lazily, and the flags route later onDateSelected calls to startDate and checkDateLegal
     * to its start branch.
     */
    private void onDateStartItemClick() {
        if (checkVarIllegal()) return;

        mDateView.setPagingEnabled(true);

        lazyInitDateView();
        mOpenSetProgramDate = true;
        mOpenStartDateSetPageFlag = true;    // 启动开始日期设置页面
        // Clearing first means only the stored start day is marked, not a day left over from an
        // earlier start or stop session.
        mDateView.clearSelection();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis((mProgram.startDate - DateHelper.getOffsetSeconds()) * 1000L);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        mDateView.setDateSelected(calendar.getTime(), true);
        mDateView.setCurrentDate(calendar.getTime());
        Log.d(TAG, "onDateStartItemClick: " + calendar.getTime());

        pageSwitchingByPageIndex(1, mFirstView, mSecondView);
        mDateTimeContainer.setVisibility(View.VISIBLE);
        mDateContainer.setVisibility(View.VISIBLE);
        mTimeContainer.setVisibility(View.GONE);
        mOtherContainer.setVisibility(View.GONE);
        // The menu's right-hand info is the year and month part of the shown start date;
        // onMonthChanged replaces it as the user pages.
        mHomeDelegate.toggleSecondAttrsMenu(true, true, getString(R.string.start_date), getShortRightInfo(mTvStartDate.getText().toString(), "/"));
    }

    private void onDateStopItemClick() {
        if (checkVarIllegal()) return;

        mDateView.setPagingEnabled(true);

        lazyInitDateView();
        mOpenSetProgramDate = true;
        // false routes onDateSelected to endDate and checkDateLegal to its end-date branch.
        mOpenStartDateSetPageFlag = false;     // 启动结束日期设置页面
        mDateView.clearSelection();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis((mProgram.endDate - DateHelper.getOffsetSeconds()) * 1000L);
        // The end day is normalised to 23:59:59, the same as on the first page.
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        mDateView.setDateSelected(calendar.getTime(), true);
        mDateView.setCurrentDate(calendar.getTime());
        Log.d(TAG, "onDateStopItemClick: " + calendar.getTime());

        pageSwitchingByPageIndex(1, mFirstView, mSecondView);
        mDateTimeContainer.setVisibility(View.VISIBLE);
        mDateContainer.setVisibility(View.VISIBLE);
        mTimeContainer.setVisibility(View.GONE);
        mOtherContainer.setVisibility(View.GONE);
        mHomeDelegate.toggleSecondAttrsMenu(true, true, getString(R.string.stop_date), getShortRightInfo(mTvStopDate.getText().toString(), "/"));
    }

    /**
     * Time pages reuse the lazily built lists and reapply them before the stored start time is
     * selected in each picker.
     */
    private void onTimeStartItemClick() {
        if (checkVarIllegal()) return;
        lazyInitTimePickerView();
        mOpenStartTimeSetPageFlag = true;      // 是否打开开始时间设置页面
        mHourPickerView.setData(mHourList);
        mMinutePickerView.setData(mMinuteList);
        mSecondPickerView.setData(mSecondList);
        // Integer division splits seconds since midnight: 3725 / 3600 = 1 hour, (3725 - 3600) / 60
        // = 2 minutes, and the remainder 3725 - 3600 - 120 = 5 seconds.
        int hour = mProgram.startTime / (60 * 60);
        int minute = (mProgram.startTime - hour * 60 * 60) / 60;
        int second = mProgram.startTime - hour * 60 * 60 - minute * 60;
        mHourPickerView.setSelected(hour);      // 该方法要求在setData之后执行
        mMinutePickerView.setSelected(minute);
        mSecondPickerView.setSelected(second);

        Log.d(TAG, "onTimeStartItemClick: " + hour + " " + minute + " " + second);
        pageSwitchingByPageIndex(1, mFirstView, mSecondView);
        mDateTimeContainer.setVisibility(View.VISIBLE);
        mDateContainer.setVisibility(View.GONE);
        mTimeContainer.setVisibility(View.VISIBLE);
        mOtherContainer.setVisibility(View.GONE);
        // Time pages pass no right-hand info, unlike the date pages.
        mHomeDelegate.toggleSecondAttrsMenu(true, false, getString(R.string.start_time), "");
    }

    private void onTimeStopItemClick() {
        if (checkVarIllegal()) return;

        lazyInitTimePickerView();
        // false makes onSelect write to endTime and mTvStopTime.
        mOpenStartTimeSetPageFlag = false;
        mHourPickerView.setData(mHourList);
        mMinutePickerView.setData(mMinuteList);
        mSecondPickerView.setData(mSecondList);
        int hour = mProgram.endTime / (60 * 60);
        int minute = (mProgram.endTime - hour * 60 * 60) / 60;
        int second = mProgram.endTime - hour * 60 * 60 - minute * 60;
        mHourPickerView.setSelected(hour);      // 该方法要求在setData之后执行
        mMinutePickerView.setSelected(minute);
        mSecondPickerView.setSelected(second);

        Log.d(TAG, "onTimeStartItemClick: " + hour + " " + minute + " " + second);
        pageSwitchingByPageIndex(1, mFirstView, mSecondView);
        mDateTimeContainer.setVisibility(View.VISIBLE);
        mDateContainer.setVisibility(View.GONE);
        mTimeContainer.setVisibility(View.VISIBLE);
        mOtherContainer.setVisibility(View.GONE);
        mHomeDelegate.toggleSecondAttrsMenu(true, false, getString(R.string.stop_time), "");
    }

    /**
     * Shows the RecyclerView page with the week list; the WEEK state hides the left tab menu.
     */
    private void onWeekItemClick() {
        if (checkVarIllegal()) return;

        lazyInitProgramWeekAdapter();

        pageSwitchingByPageIndex(1, mFirstView, mSecondView);
        mDateTimeContainer.setVisibility(View.GONE);
        mOtherContainer.setVisibility(View.VISIBLE);
        mHomeDelegate.toggleSecondAttrsMenu(true, false, getString(R.string.appoint_week_play), "");

        mSecondRecyclerView.setAdapter(mProgramWeekAdapter);
        controlBorderMoreMenuShowState(SecondMoreEnum.WEEK);
    }

    /**
     * Opens the same RecyclerView page as the week row, then defaults to the border-type tab
     * through borderTypeViewClick.
     */
    private void onBorderItemClick() {
        if (checkVarIllegal()) return;

        pageSwitchingByPageIndex(1, mFirstView, mSecondView);
        mDateTimeContainer.setVisibility(View.GONE);
        mOtherContainer.setVisibility(View.VISIBLE);
        mHomeDelegate.toggleSecondAttrsMenu(true, false, getString(R.string.border_setting_title), "");

        borderTypeViewClick();
    }

    /**
     * Pads to two digits: 7 becomes 07, while 12 stays 12.
     */
    private String formatTimeUnit(int i) {
        return i < 10 ? "0" + String.valueOf(i) : String.valueOf(i);
    }

    /**
     * 获取简短的右侧信息
     *
     * @param info      左侧信息字符串
     * @param separator 分隔符
     * @return 右侧信息
     */
    private String getShortRightInfo(String info, String separator) {
        // Splits on a slash and joins the first two parts with separator, so text in yyyy/MM/dd
        // form yields the year, the separator and the month. Empty or null text, or text with
        // fewer than two parts (which reaches the catch), yields an empty string.
        if (TextUtils.isEmpty(info)) return "";
        try {
            String[] split = info.split("/");
            return split[0] + separator + split[1];
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Runs once when the date page closes, not on each selection. If the field just edited has
     * crossed the other, the other is moved to the same day. A start after the end sets the end to
     * start + 86399 seconds, 23:59:59 of the start day, and copies the start text. An end before
     * the start sets the start to end - 86399 seconds, 00:00:00 of the end day.
     */
    private void checkDateLegal() {
        if (checkVarIllegal()) return;

        if (mOpenStartDateSetPageFlag) {
            if (mProgram.startDate > mProgram.endDate) {
                mProgram.endDate = mProgram.startDate + 24 * 60 * 60 - 1;
                mTvStopDate.setText(mTvStartDate.getText());
            }
        } else {
            if (mProgram.endDate < mProgram.startDate) {
                mProgram.startDate = mProgram.endDate - (24 * 60 * 60 - 1);
                mTvStartDate.setText(mTvStopDate.getText());
            }
        }
    }

    // --------------------------------------
    // second view
    private void borderTypeViewClick() {
        // Also the default tab when the border row opens; points the shared RecyclerView at the
        // border-type adapter.
        lazyInitBorderTypeAdapter();
        mSecondRecyclerView.setAdapter(mBorderTypeAdapter);
        controlBorderMoreMenuShowState(SecondMoreEnum.BORDER);
    }

    private void borderSettingsViewClick() {
        // Points the shared RecyclerView at the effect list and highlights the second tab.
        lazyInitBorderEffectAdapter();
        mSecondRecyclerView.setAdapter(mBorderSettingsAdapter);
        controlBorderMoreMenuShowState(SecondMoreEnum.SETTINGS);
    }

    /**
     * Passed to controlBorderMoreMenuShowState to choose the tab highlighting and whether the left
     * menu is shown.
     */
    private enum SecondMoreEnum {
        WEEK, BORDER, SETTINGS      // 三种状态：播放星期设置，边框类型设置，边框属性设置
    }

    /**
     * Resets the menu to visible with both tabs in the plain background, then applies one state.
     * WEEK hides the menu. BORDER and SETTINGS give their own tab the bottom-only background and
     * swap the selected and unselected icons. The default branch matches BORDER.
     */
    private void controlBorderMoreMenuShowState(SecondMoreEnum instance) {
        mSecondLeftMenu.setVisibility(View.VISIBLE);
        mSecondFirstView.setBackgroundResource(R.drawable.bg_rectangle_right_bottom_ff_stroke_e4);
        mSecondSecondView.setBackgroundResource(R.drawable.bg_rectangle_right_bottom_ff_stroke_e4);
        switch (instance) {
            case WEEK:
                mSecondLeftMenu.setVisibility(View.GONE);
                break;
            case BORDER:
                mSecondFirstView.setBackgroundResource(R.drawable.bg_rectangle_only_bottom_ff_stroke_e4);
                mSecondFirstImg.setBackgroundResource(R.drawable.menu_border_selected);
                mSecondSecondImg.setBackgroundResource(R.drawable.menu_setting_attribute_unselected);
                break;
            case SETTINGS:
                mSecondSecondView.setBackgroundResource(R.drawable.bg_rectangle_only_bottom_ff_stroke_e4);
                mSecondFirstImg.setBackgroundResource(R.drawable.menu_border_unselected);
                mSecondSecondImg.setBackgroundResource(R.drawable.menu_setting_attribute_selected);
                break;
            default:
                mSecondFirstView.setBackgroundResource(R.drawable.bg_rectangle_only_bottom_ff_stroke_e4);
                mSecondFirstImg.setBackgroundResource(R.drawable.menu_border_selected);
                mSecondSecondImg.setBackgroundResource(R.drawable.menu_setting_attribute_unselected);
                break;
        }
    }

    // --------------------------------------
    // every week
    @Override
    public void onWeekItemSwitch(boolean isSelected, ProgramSwitchModel data) {
        // For each day, writes both the program flag and the list entry at its fixed index, so the
        // adapter redraws with the new state. The first-page summary is then rebuilt from the
        // program; a type matching no case still triggers the refresh.
        if (checkVarIllegal()) return;

        switch (data.getType()) {
            case MON:
                mProgram.playOnMonday = isSelected;
                ((ProgramSwitchModel) mProgramWeekDatas.get(0)).setSelectedState(isSelected);
                break;
            case TUE:
                mProgram.playOnTuesday = isSelected;
                ((ProgramSwitchModel) mProgramWeekDatas.get(1)).setSelectedState(isSelected);
                break;
            case WED:
                mProgram.playOnWednesday = isSelected;
                ((ProgramSwitchModel) mProgramWeekDatas.get(2)).setSelectedState(isSelected);
                break;
            case THUR:
                mProgram.playOnThursday = isSelected;
                ((ProgramSwitchModel) mProgramWeekDatas.get(3)).setSelectedState(isSelected);
                break;
            case FRI:
                mProgram.playOnFriday = isSelected;
                ((ProgramSwitchModel) mProgramWeekDatas.get(4)).setSelectedState(isSelected);
                break;
            case SAT:
                mProgram.playOnSaturday = isSelected;
                ((ProgramSwitchModel) mProgramWeekDatas.get(5)).setSelectedState(isSelected);
                break;
            case SUN:
                mProgram.playOnSunday = isSelected;
                ((ProgramSwitchModel) mProgramWeekDatas.get(6)).setSelectedState(isSelected);
                break;
        }

        mProgramWeekAdapter.notifyDataSetChanged();
        mTvWeek.setText(ResourceProvider.getProgramWeekExtraInfo(mProgram));
    }

    // date view callback
    @Override
    public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
        // The month is incremented by one before padding, so a month value of 0 is shown as 01
        // after the year and a slash.
        if (checkVarIllegal()) return;
        String calendarFormat = date.getYear() + "/" + formatTimeUnit(date.getMonth() + 1);
        mHomeDelegate.updateSecondAttrsMenuInfo(calendarFormat);
    }

    // date view callback
    @Override
    public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date,
                               boolean selected) {
        // A start day is normalised to 00:00:00 and an end day to 23:59:59. Either is then stored
        // as seconds with DateHelper.getOffsetSeconds() added, the inverse of the conversion used
        // when showing dates. The text uses the same yyyy/MM/dd form as the first page.
        if (checkVarIllegal()) return;
        Calendar calendar = date.getCalendar();
        Log.d(TAG, "onDateSelected: " + calendar.getTime().toString());
        String calendarFormat = date.getYear() + "/" + formatTimeUnit(date.getMonth() + 1) + "/" + formatTimeUnit(date.getDay());
        if (mOpenStartDateSetPageFlag) {
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            mProgram.startDate = calendar.getTimeInMillis() / 1000L + DateHelper.getOffsetSeconds();
            mTvStartDate.setText(calendarFormat);
        } else {
            calendar.set(Calendar.HOUR_OF_DAY, 23);
            calendar.set(Calendar.MINUTE, 59);
            calendar.set(Calendar.SECOND, 59);
            mProgram.endDate = calendar.getTimeInMillis() / 1000L + DateHelper.getOffsetSeconds();
            mTvStopDate.setText(calendarFormat);
        }
    }

    // picker view callback
    @Override
    public void onSelect(PickerView pickerView, String text) {
        // Replaces one unit of the stored time and keeps the other two, by subtracting the old
        // unit's seconds and adding the new. With 3725 (01:02:05) and hour 03 chosen, the result
        // is 3725 + 10800 - 3600 = 10925, which is 03:02:05.
        if (checkVarIllegal()) return;
        // Picker entries are the padded strings from lazyInitTimePickerView, so parseInt reads 07
        // as 7.
        int i = Integer.parseInt(text);

        int current = mOpenStartTimeSetPageFlag ? mProgram.startTime : mProgram.endTime;
        int hour = current / 3600;
        int minute = (current - hour * 3600) / 60;
        int second = current - hour * 3600 - minute * 60;
        int result;

        if (pickerView == mHourPickerView) {         // 实现秒，方法同理
            result = current + i * 60 * 60 - hour * 60 * 60;
        } else if (pickerView == mMinutePickerView) {
            result = current + i * 60 - minute * 60;
        } else {
            // Any picker other than the hour and minute pickers is treated as the second picker.
            result = current + i - second;
        }

        String timeBySeconds = DateHelper.getHHMMSSBySeconds(result);
        Log.d(TAG, "onSelect: " + timeBySeconds);
        if (mOpenStartTimeSetPageFlag) {
            mProgram.startTime = result;
            mTvStartTime.setText(timeBySeconds);
        } else {
            mProgram.endTime = result;
            mTvStopTime.setText(timeBySeconds);
        }
    }

    // --------------------------------------
    // border type callback
    @Override
    public void onCancelBorderItemClick(CancelBorderTypeModel model) {
        // Marks the cancel entry selected and every BorderTypeModel unselected, so no border entry
        // stays chosen. It then clears the preview, disables the border and hands the border node
        // to the delegate.
        if (checkVarIllegal()) return;
        model.setSelectedState(true);

        for (int i = 0; i < mBorderTypeDatas.size(); i++) {
            if (mBorderTypeDatas.get(i) instanceof BorderTypeModel)
                ((BorderTypeModel) mBorderTypeDatas.get(i)).setSelectedState(false);
        }

        mBorderTypeAdapter.notifyDataSetChanged();
        mCurrentBorderBitmap = null;
        controlBorderInfoShowState();
        mProgram.border.enable = false;
        mHomeDelegate.updateNode(mProgram.border);
    }

    @Override
    public void onChooseBorderItemCLick(BorderTypeModel model) {
        // Rejects a border whose padding would leave less than 8 units of program width or height.
        // Padding is one sixth of the bitmap height, so a 48-pixel-high bitmap gives padding 8 and
        // needs a width and height of at least 24.
        if (checkVarIllegal()) return;
        Bitmap value = (Bitmap) model.getBorderInfo().get("value");
        int padding = value.getHeight() / 6;    // 周边预留 计算公式：padding * 2 < mProgram.width、mProgram.height
        // 判断添加的资源文件大小是否适合当前的节目大小
        if (mProgram.width - 2 * padding < 8 || mProgram.height - 2 * padding < 8) {
            ToastUtils.show(getString(R.string.could_not_add_border), Toast.LENGTH_SHORT);
            return;
        }
        ((CancelBorderTypeModel) mBorderTypeDatas.get(0)).setSelectedState(false);
        // Entries match on group id and index within the group. The matching entry sets the
        // program border, storing a copy scaled to one sixth in each dimension (48x48 becomes
        // 8x8), with its width as length and its height as size.
        for (int i = 0; i < mBorderTypeDatas.size(); i++) {
            if (mBorderTypeDatas.get(i) instanceof BorderTypeModel) {
                BorderTypeModel data = (BorderTypeModel) mBorderTypeDatas.get(i);
                if (data.getGroupId() == model.getGroupId() && data.getIndexOfGroup() == model.getIndexOfGroup()) {
                    data.setSelectedState(true);
                    mProgram.border.enable = true;
                    mProgram.border.path = data.getBorderInfo().get("fullPath").toString();
                    Bitmap resized = Bitmap.createScaledBitmap(value, value.getWidth() / 6, value.getHeight() / 6, true);
                    mProgram.border.image = resized;
                    mProgram.border.length = resized.getWidth();
                    mProgram.border.size = resized.getHeight();
                } else
                    data.setSelectedState(false);
            }
        }
        mBorderTypeAdapter.notifyDataSetChanged();
        // The preview keeps the full-size bitmap, while the program holds the scaled copy.
        mCurrentBorderBitmap = value;
        controlBorderInfoShowState();
        mHomeDelegate.updateNode(mProgram.border);
    }

    @Override
    public void onNumberChooseItemPosition(HDNumberPickerModel data, int position) {
        // The picker position indexes both the model at list index 1 and the speed value list, so
        // the two must share one ordering.
        if (checkVarIllegal()) return;
        ((HDNumberPickerModel) mBorderSettingsDatas.get(1)).setMiddleIndex(position);
        mProgram.border.speed = ResourceProvider.getBorderEffectSpeedValueList().get(position);
        mHomeDelegate.updateNode(mProgram.border);
    }

    @Override
    public void onEffectItemClick(BorderEffectModel data) {
        // Single choice by value: each BorderEffectModel whose value equals the clicked one is
        // selected and the rest cleared. The value is then stored and sent to the delegate.
        if (checkVarIllegal()) return;
        for (int i = 0; i < mBorderSettingsDatas.size(); i++) {
            RecyclerViewDataModel dataModel = mBorderSettingsDatas.get(i);
            if (dataModel instanceof BorderEffectModel) {
                BorderEffectModel model = (BorderEffectModel) dataModel;
                model.setSelectedState(model.getValue() == data.getValue());
            }
        }
        mBorderSettingsAdapter.notifyDataSetChanged();
        mProgram.border.effects = data.getValue();
        mHomeDelegate.updateNode(mProgram.border);
    }

    // --------------------------------------
    // util
    private boolean checkVarIllegal() {
        // True when the delegate, the program or its border is missing. Most entry points return
        // early on it, which covers the border fields they then read unchecked.
        return mHomeDelegate == null || mProgram == null || mProgram.border == null;
    }

    // --------------------------------------
    // event bus
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMessage(WidgetMenuToggleEvent event) {
        // Delivered on the main thread. Showing the widget menu shows the second page. Hiding it
        // returns to the first page and turns calendar paging off. If a date page was opened since
        // the last hide, it also reconciles the start and end dates once.
        if (event.isWidgetMenuShowFlag())
            pageSwitchingByPageIndex(1, mFirstView, mSecondView);
        else {
            pageSwitchingByPageIndex(0, mFirstView, mSecondView);
            mDateView.setPagingEnabled(false);
            if (mOpenSetProgramDate) {
                checkDateLegal();
                mOpenSetProgramDate = false;
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Unregisters to match onCreateView. Clearing the week labels and the hour list makes the
        // lazy initialisers run again for the next view, whose calendar and pickers are new
        // objects.
        super.onDestroyView();
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        mDateViewWeekArrays = null;
        mHourList = null;
    }

    /**
     * Stores the caller's Program reference, so edits made here apply to that object. Call this
     * before the view is created, or the first page is not filled.
     */
    public void setProgram(Program program) {
        mProgram = program;
    }
}
