/*
 * Hosts the single-colour screen editor. It loads or creates a Screen that ProgramManager persists
 * under an id kept in SharedPreferences, draws it in a ScreenView, and builds a bottom widget
 * menu: page 0 edits the current Program and each later page edits one of its Areas. Fragments,
 * dialogs and touches on the screen report edits through the delegate callbacks, and those paths
 * end in updateNode, which redraws the node and saves the whole screen. Device connections and
 * sticky screen-parameter events can change the size, colour level or gray level, which refits
 * colours and borders and rebuilds the menu. Full-screen fragments are layered one at a time by
 * switchFragment and dismissed by handleFragmentBackStack, which back presses consult first.
 */
package cn.fenvinor.hdscapp;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.AnimRes;
import android.support.annotation.AnimatorRes;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenvinor.hdscapp.base.BaseActivity;
import cn.fenvinor.hdscapp.dialog.ChangeWifiDialog;
import cn.fenvinor.hdscapp.dialog.DeleteAreaDialog;
import cn.fenvinor.hdscapp.dialog.SendProgramDialog;
import cn.fenvinor.hdscapp.entity.enumeration.ControlAeaEditType;
import cn.fenvinor.hdscapp.entity.event.DeviceUpdateEvent;
import cn.fenvinor.hdscapp.entity.event.HandleKeyboardEvent;
import cn.fenvinor.hdscapp.entity.event.ScreenParamsEvent;
import cn.fenvinor.hdscapp.entity.event.TextFontSizeEvent;
import cn.fenvinor.hdscapp.entity.event.WidgetMenuToggleEvent;
import cn.fenvinor.hdscapp.entity.model.ColorModel;
import cn.fenvinor.hdscapp.entity.model.FirstMenuItemModel;
import cn.fenvinor.hdscapp.entity.model.ImageDragSortingModel;
import cn.fenvinor.hdscapp.fragment.ClockFragment;
import cn.fenvinor.hdscapp.fragment.ControlAreaFragment;
import cn.fenvinor.hdscapp.fragment.CreateAreaFragment;
import cn.fenvinor.hdscapp.fragment.HandleKeyboardFragment;
import cn.fenvinor.hdscapp.fragment.ImageFragment;
import cn.fenvinor.hdscapp.fragment.InputEditFragment;
import cn.fenvinor.hdscapp.fragment.PlugFragment;
import cn.fenvinor.hdscapp.fragment.ProgramFragment;
import cn.fenvinor.hdscapp.fragment.ProgramListFragment;
import cn.fenvinor.hdscapp.fragment.SendProgramFragment;
import cn.fenvinor.hdscapp.fragment.SettingsFragment;
import cn.fenvinor.hdscapp.fragment.TextFragment;
import cn.fenvinor.hdscapp.listener.ExitAnimationListener;
import cn.fenvinor.hdscapp.listener.IDragSortingContextMenuListener;
import cn.fenvinor.hdscapp.util.DeviceLink;
import cn.fenvinor.hdscapp.util.ProgramManager;
import cn.fenvinor.hdscapp.util.ResourceProvider;
import cn.fenvinor.hdscapp.util.ToastUtils;
import cn.fenvinor.hdscapp.view.CustomViewPager;
import cn.fenvinor.hdscapp.view.WidgetMenuViewGroup;
import cn.fenvinor.singlecolor.model.Area;
import cn.fenvinor.singlecolor.model.Program;
import cn.fenvinor.singlecolor.model.Screen;
import cn.fenvinor.singlecolor.model.area.ClockArea;
import cn.fenvinor.singlecolor.model.area.ImageArea;
import cn.fenvinor.singlecolor.model.area.TextArea;
import cn.fenvinor.singlecolor.model.effect.Border;
import cn.fenvinor.singlecolor.model.widget.Clock;
import cn.fenvinor.singlecolor.model.widget.Text;
import cn.fenvinor.singlecolor.view.ScreenView;

import com.fenvinor.applibs.common.SizeUtils;
import com.fenvinor.applibs.common.ViewFuzzyHelper;
import com.fenvinor.applibs.common.util.ClickUtils;
import com.fenvinor.applibs.common.util.LangHelper;
import com.fenvinor.applibs.common.util.SystemBarHelper;
import com.fenvinor.applibs.entity.Size;
import com.fenvinor.applibs.entity.model.simplecolor.SimpleColorCard;
import com.fenvinor.applibs.service.imp.TickService;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 首页Activity (单色)
 */
public class HomeActivity extends BaseActivity implements
        WidgetMenuViewGroup.OnWidgetsMenuFirstMenuClickListener,
        WidgetMenuViewGroup.OnWidgetsMenuSecondMenuClickListener, ScreenView.OnScreenScaleChangedListener, // 缩放变化
        ScreenView.OnAreaClickListener, ScreenView.OnAreaDragListener, IHomeDelegate,
        CreateAreaFragment.CreateAreaDelegate,
        ExitAnimationListener,
        HandleKeyboardFragment.IHandleKeyboardCallback,
        ControlAreaFragment.IControlAreaDialogCallback,
        SendProgramFragment.SendProgramDelegate {

    private static final String TAG = "HomeActivity";
    private TextView mTvTitle, mTvDeviceName, mTvDeviceVersion;

    /**
     * 自定义区域可创建的最大数量
     */
    private static final int CUSTOM_AREA_LIMIT_COUNTS = 2;

    /**
     * Support fragment manager shared by the full-screen fragments, the keyboard-editing fragments
     * and the dialogs shown from this activity.
     */
    private FragmentManager mFragmentManager; // add, remove, getFragments
    private Screen mScreen; //真实的单色屏
    private Program mCurrentProgram; // 当前的节目
    private Area mCurrentArea; //当前选中的区域
    /**
     * Holds at most one full-screen fragment. switchFragment replaces it, and
     * handleFragmentBackStack or removeSettingsFragment remove it. Null means nothing is layered
     * over the editor.
     */
    private Fragment mCurrentFragment; // show的
    /**
     * Set by showDialogFragment and cleared by onDialogFragmentSureClick. Its runtime type decides
     * whether drag updates (ControlAreaFragment) or keyboard commits (InputEditFragment) are
     * routed to it.
     */
    private HandleKeyboardFragment mHandleKeyboardFragment;
    /**
     * True from showDialogFragment until the edit is confirmed. While it is true, choosing an area
     * in the menu puts that area into edit mode instead of only selecting it.
     */
    private boolean mHandleKeyboardDialogFragmentOpen = false;
    /**
     * Set when the soft keyboard is reported shown during an edit, so that a later hide can commit
     * the edit through onSureClick.
     */
    private boolean mHandleKeyboardDialogFragmentKeyboardOpen = false;

    /**
     * Only one of the two status-bar values is non-zero: on KITKAT and above
     * mReverseSystemStatusHeight holds the bar height, below it mSystemStatusHeight holds it.
     */
    private int mScreenW, mScreenH, mSystemStatusHeight, mReverseSystemStatusHeight;
    /**
     * Index into both menu lists: 0 is the Program page and the area at child index i is page i +
     * 1.
     */
    private int mCurrentPageIndex;
    /**
     * Kept parallel to mWidgetsViewPagerDatas, with the same length and order, so item k in one
     * list matches page k in the other. onAreaClick and the delete callback rely on this.
     */
    private List<FirstMenuItemModel> mWidgetsMenuFirstMenuDatas; // Settings区域的1级菜单数据
    /**
     * This same list instance is handed to the widget menu in initViews, so it is refilled in
     * place and then pushed again with resetSettingsDatas.
     */
    private List<PlugFragment> mWidgetsViewPagerDatas; // Settings区域的viewpager数据

    /**
     * Started in every onStart and stopped in onDestroy.
     */
    private Intent mSearchCardService; //搜索卡服务

    /**
     * Root frame whose children are reordered with bringChildToFront to choose whether the main
     * editor or the animated fragment container is on top.
     */
    private FrameLayout mFlRoot;
    private FrameLayout mFlMain;
    private ImageView mIvProgramMenu, mIvSettings, mIvSwapArea;
    private ScreenView mScreenView;
    private CustomViewPager mWidgetsViewPager;
    private WidgetMenuViewGroup mWidgetsMenuViewGroup;
    private FrameLayout mFullScreenContainer, mFullScreenContainerAnim;
    private View mVEditAttrsContainer;

    /**
     * 当前设备
     */
    private SimpleColorCard mDevice;
    /**
     * Time in milliseconds of the last back press that showed the exit toast. A second press
     * within 2000 ms exits.
     */
    private long mExitTime;
    // 长按屏幕上某个区域弹出菜单
    // copy，delete
    private View mContextMenuView, mContextMenuViewBack, mContextMenuContainer,
            mCopyNodeView, mDeleteNodeView;
    /**
     * Pixel size of the long-press menu, used to centre it above the touch point and to detect
     * when it would run past a screen edge.
     */
    private int mContextMenuViewWidth, mContextMenuViewHeight;
    /**
     * Supplied by whichever view registers through setContextMenuListener. It receives copy and
     * delete for the model stored in the menu container's tag.
     */
    private IDragSortingContextMenuListener mContextMenuListener;
    //program:立即发送后，在进度中返回此界面，屏幕编辑应处于不可编辑状态
    private boolean mProgramSending;

    /**
     * The order of steps matters: views must exist before getScreen and bindData fill them, and
     * the sticky parameters are applied only after a screen exists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Permission requests are asynchronous, so creation carries on without waiting for the
        // user's answer.
        checkPermission();
        initVariables();
        initViews();
        getScreen();
        bindData();
        // Registering in initVariables already hands any sticky ScreenParamsEvent to
        // handleMessage, but at that moment mScreen is still null and the event is ignored. This
        // call applies it once the screen is loaded.
        handleMessage(EventBus.getDefault().getStickyEvent(ScreenParamsEvent.class));
    }

    @Override
    protected void onStart() {
        // Runs on every start. Starting an already running service only delivers another start
        // command to it.
        super.onStart();
        //搜索设备
        startService(mSearchCardService);
        DeviceLink.getInstance().init();
    }

    private void initVariables() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(HomeActivity.this);
        }
        // Raw display size in pixels. mScreenW is used to keep the long-press menu inside the
        // right edge.
        mScreenW = getResources().getDisplayMetrics().widthPixels;
        mScreenH = getResources().getDisplayMetrics().heightPixels;
        //高版本 如全屏模式
        mSystemStatusHeight = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) ? 0 : SystemBarHelper.getStatusBarHeight(this);
        // Status-bar height used to shift dialog-container touches into screen coordinates. With
        // the integrated status bar on KITKAT and above, content starts under the bar.
        mReverseSystemStatusHeight = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) ? SystemBarHelper.getStatusBarHeight(this) : 0;
        mContextMenuViewWidth = getResources().getDimensionPixelSize(R.dimen.single_context_menu_width);
        mContextMenuViewHeight = getResources().getDimensionPixelSize(R.dimen.single_context_menu_height);
        mWidgetsMenuFirstMenuDatas = new ArrayList<>();
        mWidgetsViewPagerDatas = new ArrayList<>();
        mFragmentManager = getSupportFragmentManager();
        // Intent kept so that the same service can be stopped in onDestroy.
        mSearchCardService = new Intent(this, TickService.class);
    }

    private void initViews() {
        // Must come before every findViewById call below.
        setContentView(R.layout.activity_home);

        SystemBarHelper.integrationStatusBar(this);
        mFlRoot = (FrameLayout) findViewById(R.id.fl_root);
        mFlMain = (FrameLayout) findViewById(R.id.fl_main);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mIvProgramMenu = (ImageView) findViewById(R.id.iv_program_menu);
        mIvSettings = (ImageView) findViewById(R.id.iv_setting);
        mScreenView = (ScreenView) findViewById(R.id.screen_view);
        mIvSwapArea = (ImageView) findViewById(R.id.iv_area_exchange_position);
        mVEditAttrsContainer = findViewById(R.id.ll_edit_attr_container);
        mWidgetsMenuViewGroup = (WidgetMenuViewGroup) findViewById(R.id.sc_widget_menu_vg);
        mWidgetsViewPager = (CustomViewPager) findViewById(R.id.vp_view_pager);
        mTvDeviceName = (TextView) findViewById(R.id.tv_device_name);
        mTvDeviceVersion = (TextView) findViewById(R.id.tv_device_version);
        mContextMenuContainer = findViewById(R.id.view_context_menu);
        mContextMenuView = findViewById(R.id.ll_context_menu);
        mCopyNodeView = findViewById(R.id.fl_copy_node);
        mDeleteNodeView = findViewById(R.id.fl_delete_node);
        mContextMenuViewBack = findViewById(R.id.view_context_menu_bg_back);
        mFullScreenContainer = (FrameLayout) findViewById(R.id.fl_full_screen_container);
        mFullScreenContainerAnim = (FrameLayout) findViewById(R.id.fl_full_screen_container_anim);
        // Passes the live page list, so later clear and add calls on mWidgetsViewPagerDatas change
        // what the menu holds.
        mWidgetsMenuViewGroup.setSettingsViewPager(getSupportFragmentManager(),
                mWidgetsViewPager, mWidgetsViewPagerDatas);
        initListeners();
    }

    private void initListeners() {
        // 顶部传屏布局
        findViewById(R.id.iv_program_menu).setOnClickListener(v -> openProgramListClick());
        findViewById(R.id.iv_setting).setOnClickListener(v -> openSettingsClick());
        findViewById(R.id.btn_search_device).setOnClickListener(v -> searchDeviceClick());
        findViewById(R.id.btn_send_program).setOnClickListener(v -> sendProgramClick());
        mIvSwapArea.setOnClickListener(v -> areaExchangePositionClick());
        // Tapping the title opens the program list, the same as the menu icon.
        mTvTitle.setOnClickListener(v -> openProgramListClick());
        // 长按区域弹出菜单
        mContextMenuViewBack.setOnClickListener(v -> onHideDragSortingItemContextMenu());
        // A tap on the animated container outside its fragment dismisses the top fragment.
        mFullScreenContainerAnim.setOnClickListener(v -> handleFragmentBackStack());
        mCopyNodeView.setOnClickListener(v -> onCopyNodeClick());
        mDeleteNodeView.setOnClickListener(v -> onDeleteNodeClick());
        // The activity listens to both menu levels and to the ScreenView's click, drag and scale
        // events.
        mWidgetsMenuViewGroup.setFirstListener(this);
        mWidgetsMenuViewGroup.setSecondListener(this);
        mScreenView.setOnAreaClickListener(this);
        mScreenView.setOnAreaDragListener(this);
        mScreenView.setOnScreenScaleChangedListener(this);
    }

    /**
     * 获取Screen
     */
    private void getScreen() {
        // The screen id is the only value stored here. The screen itself is loaded from
        // ProgramManager.
        SharedPreferences sp = getSharedPreferences("Screen", Context.MODE_PRIVATE);
        String screenId = sp.getString("ScreenId", "");
        // A first run with no stored id, or a stored screen that no longer loads, both fall back
        // to a new default screen.
        if (TextUtils.isEmpty(screenId)) {
            createDefaultScreen(sp);
        } else {
            mScreen = ProgramManager.loadScreen(HDApplication.getApp(), screenId);
            if (mScreen == null) {
                createDefaultScreen(sp);
            }
            // 默认选中最后一个节目
            Program child = mScreen.getChild(mScreen.childCount() - 1);
            if (child != null) {
                mCurrentProgram = child;
            }
        }
    }

    //创建默认的Screen
    private void createDefaultScreen(SharedPreferences sp) {
        // The default panel is 128 x 64 with colorLevel 0 and grayLevel 1, until a device or a
        // parameter event changes it.
        mScreen = new Screen();
        mScreen.width = 128;
        mScreen.height = 64;
        mScreen.colorLevel = 0;
        mScreen.grayLevel = 1;
        // The random UUID becomes both the storage key and the id written to preferences below.
        mScreen.uuid = UUID.randomUUID().toString();

        mCurrentProgram = mScreen.createDefaultProgram(HomeActivity.this);
        // The default program is created and added as the screen's child, so the screen always
        // starts with one program.
        mScreen.addChild(mCurrentProgram);

        SharedPreferences.Editor edit = sp.edit();
        edit.putString("ScreenId", mScreen.uuid);
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        edit.apply();

        // Saved straight away so that the id just stored in preferences always points to a
        // loadable screen.
        ProgramManager.saveScreen(getApplicationContext(), mScreen);
    }

    /**
     * mCurrentArea is reset first and then set again by initWidgetsMenu to the program's first
     * area, if any. For a program with two areas, area 0 ends selected on page 1; with no areas
     * the Program page stays selected and no area is highlighted.
     */
    @SuppressLint("SetTextI18n")
    private void bindData() {
        mCurrentArea = null;
        mScreenView.setModel(mScreen);
        if (mCurrentProgram != null) {
            // Colours and borders are fitted before updateNode saves, so the stored screen always
            // matches the current colour and gray levels.
            fitColorLevelAndGrayLevel(mScreen);

            updateNode(mCurrentProgram);
            // Shows an empty title when the program has no name.
            mTvTitle.setText(TextUtils.isEmpty(mCurrentProgram.name) ? "" : mCurrentProgram.name);
            initWidgetsMenu(mCurrentProgram);
        }
        if (mCurrentArea != null) {
            mScreenView.clearCoverMask();
            mScreenView.selectArea(mCurrentArea);
        }
    }

    /**
     * 根据当前的颜色等级，修改边框的颜色
     * 设备变更或者设备参数改变时须做出相应调整
     */
    private void adjustBorderByColorLevel(int colorLevel, Border border) {
        // Border paths fall into families by path prefix. Those under "borders/m" are remapped
        // only when colorLevel is 0, those under "borders/t" only when colorLevel is below 2, and
        // "borders/p" and every other path are left as they are. For example, at colorLevel 1 an
        // "m" border stays and a "t" border is swapped.
        if (border.path.contains("borders/m")) {
            if (colorLevel >= 1) {
                // 不用继续替换
                return;
            }
            // 查找当前边框的index
            int index = ResourceProvider.findBorderIndexByBorderPath(border.path);
            // 根据index找到当前颜色等级下边框的路径
            border.path = ResourceProvider.findBorderIndexByBorderPath(
                    ResourceProvider.getBorderListsByCurrentColorLevel(colorLevel), index);
            //重新加载
            border.loadBorder(getResources());
            //重新设置参数
            updateNode(border);
        } else if (border.path.contains("borders/p")) {
            return; // ignore
        } else if (border.path.contains("borders/t")) {
            if (colorLevel >= 2) {
                return;
            }
            // 根据当前的index切换到对应边框
            int index = ResourceProvider.findBorderIndexByBorderPath(border.path);
            border.path = ResourceProvider.findBorderIndexByBorderPath(
                    ResourceProvider.getBorderListsByCurrentColorLevel(colorLevel), index);
            //重新加载
            border.loadBorder(getResources());
            //重新设置参数
            updateNode(border);
        }
    }

    /**
     * 根据screen的参数，调整各个区域的样式等
     */
    private void fitColorLevelAndGrayLevel(Screen screen) {
        // Visits every program and each of its areas, fitting borders and replacing any text or
        // clock colour that is not allowed at the current colour and gray levels.
        if (screen == null) return;
        int colorLevel = screen.colorLevel;
        // Fallback for any colour missing from the allowed list. It is assigned without checking
        // it against that list.
        int defaultColor = Color.RED;
        // Allowed colours for this colour-level and gray-level pair. Each colour check below
        // compares against this one list.
        List<ColorModel> filterColorList =
                ResourceProvider.getFilterColorList(colorLevel, screen.grayLevel);
        for (int i = 0; i < screen.childCount(); i++) { // 遍历多个节目
            Program program = screen.getChild(i);
            // Program borders are fitted as well as area borders.
            adjustBorderByColorLevel(colorLevel, program.border);
            for (int j = 0; j < program.childCount(); j++) { // 遍历节目下多个区域
                // A null child is skipped. Image areas have only their border adjusted.
                Area area = (Area) program.getChild(j);
                if (area != null) {
                    adjustBorderByColorLevel(colorLevel, area.border);

                    if (area instanceof TextArea) {
                        Text text = ((TextArea) area).getText();
                        text.fontColor =
                                colorExist(filterColorList, text.fontColor) ?
                                        text.fontColor : defaultColor;
                    } else if (area instanceof ClockArea) {
                        Clock clock = ((ClockArea) area).getClock();
                        clock.titleColor =
                                colorExist(filterColorList, clock.titleColor) ?
                                        clock.titleColor : defaultColor;
                        clock.ampmColor =
                                colorExist(filterColorList, clock.ampmColor) ?
                                        clock.ampmColor : defaultColor;
                        clock.dateColor =
                                colorExist(filterColorList, clock.dateColor) ?
                                        clock.dateColor : defaultColor;
                        clock.weekColor =
                                colorExist(filterColorList, clock.weekColor) ?
                                        clock.weekColor : defaultColor;
                        clock.timeColor =
                                colorExist(filterColorList, clock.timeColor) ?
                                        clock.timeColor : defaultColor;
                        clock.hourColor =
                                colorExist(filterColorList, clock.hourColor) ?
                                        clock.hourColor : defaultColor;
                        clock.minuteColor =
                                colorExist(filterColorList, clock.minuteColor) ?
                                        clock.minuteColor : defaultColor;
                        clock.secondColor =
                                colorExist(filterColorList, clock.secondColor) ?
                                        clock.secondColor : defaultColor;
                    }
                }
            }
        }
    }

    /**
     * 文字设置大小 面板更新
     */
    private void updateTextSizeByAutoHeight() {
        // Only text areas have a font size tied to their height. The instanceof check also rejects
        // null.
        if (mCurrentArea == null || !(mCurrentArea instanceof TextArea)) return;
        Text text = ((TextArea) mCurrentArea).getText();
        if (text.lineCount != 1) return; //only auto height mode effected
        // The event carries the Text model, so its subscriber can refresh the font-size panel
        // after the area's height changed.
        TextFontSizeEvent textFontSizeEvent = new TextFontSizeEvent();
        textFontSizeEvent.text = text;
        EventBus.getDefault().post(textFontSizeEvent);
    }

    /**
     * Linear scan that parses each colour string with Color.parseColor on every call, and returns
     * false for an empty list. parseColor throws IllegalArgumentException for a string it cannot
     * parse.
     */
    private boolean colorExist(List<ColorModel> colorList, int targetColor) {
        boolean exist = false;
        for (int index = 0; index < colorList.size(); index++) {
            if (Color.parseColor(colorList.get(index).getColor()) == targetColor) {
                exist = true;
                break;
            }
        }
        return exist;
    }

    /**
     * 根据当前program 初始化下方菜单部分,program->area
     */
    private void initWidgetsMenu(Program program) {
        // Rebuilds both menu lists from scratch. The Program item and page go at index 0, then one
        // item and one page per supported area in child order. With no areas, page 0 is selected;
        // otherwise the first area is selected and the Program item is cleared.
        if (program == null) return;
        mCurrentProgram = program;
        mWidgetsMenuFirstMenuDatas.clear();
        mWidgetsViewPagerDatas.clear();
        // 默认选中program
        FirstMenuItemModel firstMenuItemModel =
                new FirstMenuItemModel(getString(R.string.home_program), false, true, program);
        mCurrentPageIndex = 0;
        mWidgetsMenuFirstMenuDatas.add(firstMenuItemModel);
        ProgramFragment programFragment = new ProgramFragment();
        programFragment.setProgram(program);
        mWidgetsViewPagerDatas.add(programFragment);

        int childCount = program.childCount();
        for (int i = 0; i < childCount; i++) {
            Area area = (Area) program.getChild(i);
            // 存在区域时program不再选中
            firstMenuItemModel.setSelectedState(false);
            if (i == 0) { // 默认序号为0的Area为选中状态
                initWidgetsMenu(area, true);
                mCurrentPageIndex = i + 1;
                mCurrentArea = area;
            } else {
                initWidgetsMenu(area, false);
            }
        }
        // The order matters: page state is reset and both lists are pushed before jumping, so the
        // jump targets a page that exists.
        mWidgetsViewPager.setCanScroll(true);
        mWidgetsMenuViewGroup.resetPageState();
        mWidgetsMenuViewGroup.setFirstMenuDatas(mWidgetsMenuFirstMenuDatas);
        mWidgetsMenuViewGroup.resetSettingsDatas(mWidgetsViewPagerDatas);
        mWidgetsMenuViewGroup.setSettingsViewPagerSkipToPage(mCurrentPageIndex);
    }

    /**
     * 初始化下方菜单部分,area
     */
    private void initWidgetsMenu(Area area, boolean selectedState) {
        // Appends to both lists, or to neither, for areas that are not text, image or clock, which
        // keeps the item and page lists the same length.
        if (area == null) return;
        FirstMenuItemModel firstMenuItemModel = null;
        if (area instanceof TextArea) {
            firstMenuItemModel =
                    new FirstMenuItemModel(getString(R.string.text), true, selectedState, area);
            TextFragment textFragment = new TextFragment();
            textFragment.setTextArea((TextArea) area);
            mWidgetsViewPagerDatas.add(textFragment);
        } else if (area instanceof ImageArea) {
            firstMenuItemModel =
                    new FirstMenuItemModel(getString(R.string.image), true, selectedState, area);
            ImageFragment imageFragment = new ImageFragment();
            imageFragment.setImageArea((ImageArea) area);
            mWidgetsViewPagerDatas.add(imageFragment);
        } else if (area instanceof ClockArea) {
            firstMenuItemModel =
                    new FirstMenuItemModel(getString(R.string.clock), true, selectedState, area);
            ClockFragment clockFragment = new ClockFragment();
            clockFragment.setClockArea((ClockArea) area);
            mWidgetsViewPagerDatas.add(clockFragment);
        }
        if (firstMenuItemModel != null) mWidgetsMenuFirstMenuDatas.add(firstMenuItemModel);
    }

    /**
     * 正在控制区域尺寸
     */
    private void handleControlAreaValue() {
        // Sends the live geometry of the dragged area to an open ControlAreaFragment so its value
        // controls follow the drag. Any other keyboard fragment is ignored.
        if (mCurrentArea == null) return;
        if (mHandleKeyboardFragment == null) return;
        if (mHandleKeyboardFragment instanceof ControlAreaFragment) {
            ((ControlAreaFragment) mHandleKeyboardFragment).onAreaDragging(
                    mCurrentArea.x, mCurrentArea.y, mCurrentArea.width, mCurrentArea.height);
        }
    }

    // 传屏布局
    private void openProgramListClick() {
        // Slides in from the left inside the animated container. The exit-animation listener
        // brings the main frame back to the front when it closes.
        ProgramListFragment f = new ProgramListFragment();
        f.setExitAnimationListener(this);
        switchFragment(f, R.anim.enter_from_left, 0);
    }

    private void openSettingsClick() {
        // Slides in from the right. handleFragmentBackStack later uses the matching exit animation
        // to the right.
        SettingsFragment settingsFragment = SettingsFragment.newInstance();
        settingsFragment.setExitAnimationListener(this);
        switchFragment(settingsFragment, R.anim.enter_from_right, 0);
    }

    /**
     * 交换区域
     */
    private void areaExchangePositionClick() {
        if (mCurrentProgram == null) return;
        // swapArea changes the model, and updateNode on the Program both redraws and refreshes the
        // swap button's visibility.
        mCurrentProgram.swapArea();
        updateNode(mCurrentProgram);
    }

    private void searchDeviceClick() {
        ChangeWifiDialog.newInstance().show(mFragmentManager, "ChangeWifiDialog");
    }

    /**
     * A deep copy is sent so that further edits do not change the data being transmitted. If the
     * copy is null, the live screen is used.
     */
    private void sendProgramClick() {
        Screen screenClone = (Screen) mScreen.deepCopy();
        SendProgramDialog.newInstance(screenClone == null ? mScreen : screenClone)
                .show(getSupportFragmentManager(), "SendProgramDialog");
    }

    //region ……………………………………………………………监听接收消息…………………………………………………………………………………………………………

    /**
     * 设备更新（连接）
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceUpdate(DeviceUpdateEvent event) {
        // A null device means disconnected. A device whose card id differs from the stored one, or
        // the first device seen, resets the screen to its size and levels. The same card id only
        // refreshes the name and version labels.
        SimpleColorCard device = event.getDevice();
        if (device != null) {
            setCurDeviceInfo(device.getName(), device.getVersion());
            boolean connectAnotherDevice = false;
            if (mDevice == null) {
                connectAnotherDevice = true;
                mDevice = device;
            } else {
                String curId = mDevice.getCardId();
                String id = device.getCardId();
                if (curId.equals(id)) connectAnotherDevice = false;
                else {
                    connectAnotherDevice = true;
                    mDevice = device;
                }
            }
            if (connectAnotherDevice) {
                //更新屏参数
                Size size = mDevice.getSize();
                resetScreenParams(size.getWidth(), size.getHeight(),
                        mDevice.getColorModeValue(), mDevice.getGrayModeValue());
            }
        } else { // 与设备断开连接
            mDevice = null;
            setCurDeviceInfo(null, null);
        }
    }

    /**
     * With no name the label shows the not-connected text in red; otherwise it shows the name in
     * opaque ARGB 0xFF0066FF. A null version hides the version label.
     */
    private void setCurDeviceInfo(String name, String version) {
        if (name == null) {
            mTvDeviceName.setText(getString(R.string.not_connect_to_device));
            mTvDeviceName.setTextColor(Color.RED);
        } else {
            mTvDeviceName.setText(name);
            mTvDeviceName.setTextColor(0xFF0066FF);
        }
        if (version == null) {
            mTvDeviceVersion.setText("");
            mTvDeviceVersion.setVisibility(View.GONE);
        } else {
            mTvDeviceVersion.setText(version);
            mTvDeviceVersion.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 更改宽高，颜色等级，灰度等级
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void handleMessage(ScreenParamsEvent event) {
        // Sticky, so the latest parameters reach this activity even if they were posted before it
        // registered. An event matching the current screen returns before the removal below and
        // stays sticky.
        if (event == null || mScreen == null) return;
        if (event.width == mScreen.width
                && event.height == mScreen.height &&
                event.colorLevel == mScreen.colorLevel &&
                event.grayLevel == mScreen.grayLevel
        ) return;

        // After a change is applied, the sticky event is removed so it is not delivered again on a
        // later registration.
        resetScreenParams(event.width, event.height,
                event.colorLevel, event.grayLevel);
        //消耗
        EventBus.getDefault().removeStickyEvent(ScreenParamsEvent.class);
    }

    /**
     * 重新设置设备参数。
     * 如尺寸，颜色等级，灰度等级
     *
     * @param width
     * @param height
     * @param colorLevel
     * @param grayLevel
     */
    private void resetScreenParams(int width, int height, int colorLevel, int grayLevel) {
        // Only a real change triggers work. updateNode redraws and saves the screen, and bindData
        // refits colours and borders and rebuilds the widget menu for the new levels.
        if (mScreen.width != width
                || mScreen.height != height
                || mScreen.colorLevel != colorLevel
                || mScreen.grayLevel != grayLevel
        ) {
            mScreen.width = width;
            mScreen.height = height;
            mScreen.colorLevel = colorLevel;
            mScreen.grayLevel = grayLevel;
            updateNode(mScreen);
            bindData();
        }

    }
    //endregion

    //IHomeDelegate,节目编辑部分 对应调用部分
    //region ………………………………………………………………IHomeDelegate 调用部分………………………………………………………………………………………………

    @Override
    public Screen getCurrentScreen() {
        // Shared with the fragments through IHomeDelegate. They get the live model, not a copy.
        return mScreen;
    }

    @Override
    public Program getCurrentProgram() {
        return mCurrentProgram;
    }

    @Override
    public void setCurrentProgram(Program program, boolean finish) {
        // A null program is stored but leaves the UI unchanged. Otherwise the whole editor is
        // rebound, and finish also closes the top fragment such as the program list.
        mCurrentProgram = program;
        if (mCurrentProgram == null) return;
        bindData();
        if (finish) handleFragmentBackStack();
    }

    @Override
    public void addNewProgram() {
        // The new program becomes current, is appended to the screen, and the editor rebinds
        // before the program list closes.
        mCurrentProgram = mScreen.createDefaultProgram(HomeActivity.this);
        mScreen.addChild(mCurrentProgram);
        bindData();
        handleFragmentBackStack();
    }

    @Override
    public void deleteProgram(Program currentProgram, Program deleteProgram) {
        // The caller chooses the program that becomes current after the deletion.
        mScreen.removeChild(deleteProgram);
        mCurrentProgram = currentProgram;
        bindData();
    }

    @Override
    public void swapProgram(int program1Index, int program2Index) {
        // Only reorders the screen's children: nothing is redrawn or saved here.
        mScreen.swapChild(program1Index, program2Index);
    }

    @Override
    public Area getCurrentArea() {
        return mCurrentArea;
    }

    /**
     * 点击屏幕上的区域，切换到对应菜单并进入编辑状态
     */
    @Override
    public void onAreaClick(Area area) {
        // Finds the menu item whose node is the clicked area by identity, looping over the page
        // count while reading the item list, which relies on the two lists staying the same
        // length. If no item matches, only mCurrentArea changes.
        mCurrentArea = area;
        int size = mWidgetsViewPagerDatas.size();
        for (int index = 0; index < size; index++) {
            FirstMenuItemModel itemModel = mWidgetsMenuFirstMenuDatas.get(index);
            if (itemModel.getNode() == area) {
                // 为当前点击区域
                if (mWidgetsMenuViewGroup.checkShowSecondMenu()) closeWidgetsMenuSecondMenu();
                // 处理选中效果的显示
                onWidgetToggle(itemModel, index);
                // After onWidgetToggle selects the area, it is put straight into edit mode.
                mScreenView.editArea(mCurrentArea);
                break;
            }
        }
        // Clicking another area while text input is open is treated like hiding the keyboard,
        // which may commit the pending text edit.
        if (mHandleKeyboardFragment != null) {
            if (mHandleKeyboardFragment instanceof InputEditFragment) {
                onHandleKeyboardShow(false);
            }
        }
    }

    @Override
    public void onAreaDragStart() {
    }

    @Override
    public void onAreaDragging() {
        // Called for each drag step so that an open size-control panel shows the values as they
        // change.
        handleControlAreaValue();
    }

    @Override
    public void onAreaDragEnd() {
        // A drag can change a text area's height, so the auto-height font size is refreshed when
        // the drag ends.
        updateTextSizeByAutoHeight();
    }

    /**
     * 节点（Area or Program 或 Screen）数据改变
     */
    @Override
    public void updateNode(Object node) {
        // Every edit path ends here. Each call redraws the node and saves the whole screen, so
        // persistence happens after every single change.
        if (node == null) return;
        mScreenView.updateData(node);
        if (node instanceof Program) { // 当前节点更新的是Program，此处交换区域按钮显示与否
            controlIvSwapAreaShowState();
        }
        ProgramManager.saveScreen(getApplicationContext(), mScreen);
    }

    private void controlIvSwapAreaShowState() {
        // The swap button is shown only when the current program has at least two areas, since
        // there is nothing to swap otherwise.
        mIvSwapArea.setVisibility(View.GONE);
        if (mCurrentProgram != null && mCurrentProgram.childCount() > 1)
            mIvSwapArea.setVisibility(View.VISIBLE);
    }

    /**
     * --------CreateAreaFragment 调用--------
     */
    @Override
    public void onAreaCreated(Area area) {
        // The creation fragment is closed first, even when creation was cancelled with a null
        // area.
        switchFragment(null); // 移除顶部fragment
        if (area == null) return;
        if (mCurrentProgram == null) return;

        mCurrentProgram.addChild(area);
        if (area instanceof ClockArea) {
            Clock clock = ((ClockArea) area).getClock();
            // 非中文语言时修改星期样式
            String lang = LangHelper.getCurrentAppLanguage(HomeActivity.this);
            // Compares the app language with the two escaped language names. In any other language
            // the clock's weekStyle is set to 2.
            boolean isCNLang = ("\u7b80\u4f53\u4e2d\u6587".equals(lang)
                    || "\u7e41\u9ad4\u4e2d\u6587".equals(lang)
            );
            if (!isCNLang) clock.weekStyle = 2;
        }
        // The count is taken before the new area is appended. Every existing item is deselected so
        // that only the new item is selected.
        int oldItemCounts = mWidgetsMenuFirstMenuDatas.size();
        for (int index = 0; index < oldItemCounts; index++) {
            FirstMenuItemModel model = mWidgetsMenuFirstMenuDatas.get(index);
            model.setSelectedState(false);
        }
        initWidgetsMenu(area, true);
        mWidgetsMenuViewGroup.setFirstMenuDatas(mWidgetsMenuFirstMenuDatas);
        mWidgetsMenuViewGroup.resetSettingsDatas(mWidgetsViewPagerDatas);
        mCurrentPageIndex = oldItemCounts + 1;
        mWidgetsMenuViewGroup.setSettingsViewPagerSkipToPage(mCurrentPageIndex);
        updateNode(mCurrentProgram);

        // Text size is refreshed for new text areas, and the new area is opened in edit mode with
        // the mask cleared.
        updateTextSizeByAutoHeight();
        mScreenView.clearCoverMask();
        mScreenView.editArea(area);
    }
    //endregion

    /**
     * 第一级菜单状态，FirstMenuView的点击
     */
    @Override
    public void onWidgetsMenuFirstMenuItemClick(FirstMenuItemModel item, int index) {
        // Menu taps and area clicks on the screen share onWidgetToggle, so both select the same
        // way.
        onWidgetToggle(item, index);
    }

    private void onWidgetToggle(FirstMenuItemModel item, int index) {
        // Any open second-level menu is closed first. Tapping the item that is already on the
        // current page then changes nothing else.
        if (mWidgetsMenuViewGroup.checkShowSecondMenu()) closeWidgetsMenuSecondMenu();
        if (mCurrentProgram == null) return;
        if (mCurrentPageIndex == index) return; // 当前选中的再次回调

        int oldItemCounts = mWidgetsMenuFirstMenuDatas.size();
        // Exactly one item, matched by identity, ends selected.
        for (int newIndex = 0; newIndex < oldItemCounts; newIndex++) {
            FirstMenuItemModel model = mWidgetsMenuFirstMenuDatas.get(newIndex);
            model.setSelectedState(model == item);
        }

        mWidgetsMenuViewGroup.setFirstMenuDatas(mWidgetsMenuFirstMenuDatas);
        mCurrentPageIndex = index;
        mWidgetsMenuViewGroup.setSettingsViewPagerSkipToPage(mCurrentPageIndex);

        // A Program item clears the screen mask. An Area item is edited if a keyboard panel is
        // open and only selected otherwise.
        if (item.getNode() instanceof Program) {
            mCurrentProgram = (Program) item.getNode();
            mScreenView.clearCoverMask();
        } else if (item.getNode() instanceof Area) {
            mCurrentArea = (Area) item.getNode();
            if (mHandleKeyboardDialogFragmentOpen) {
                mScreenView.editArea(mCurrentArea);
            } else {
                mScreenView.selectArea(mCurrentArea);
            }
        }
    }

    /**
     * 第一级菜单删除回调，使用的item的ivDelete
     */
    @Override
    public void onWidgetsMenuFirstMenuItemDeleteClick(FirstMenuItemModel item, int index) {
        // Nothing changes until the dialog confirms. The item is then removed from the item list
        // by object and its page by position, which is the same slot because the lists are
        // parallel.
        DeleteAreaDialog deleteAreaDialog = new DeleteAreaDialog();
        deleteAreaDialog.setListener(() -> {
            if (mWidgetsMenuViewGroup.checkShowSecondMenu()) closeWidgetsMenuSecondMenu();

            mWidgetsMenuFirstMenuDatas.remove(item);
            // If the deleted item was selected, selection moves to item 0, the Program, and page
            // 0. Otherwise the selected item's new position is found after the shift.
            if (item.isSelectedState()) {
                mCurrentArea = null;
                if (mWidgetsMenuFirstMenuDatas != null &&
                        mWidgetsMenuFirstMenuDatas.size() > 0) {
                    // 移除相关及相关View后，默认选中第一个
                    mWidgetsMenuFirstMenuDatas.get(0).setSelectedState(true);
                    mCurrentPageIndex = 0;
                }
            } else {
                for (int newIndex = 0; newIndex < mWidgetsMenuFirstMenuDatas.size(); newIndex++) {
                    // 查看删除后当前索引
                    if (mWidgetsMenuFirstMenuDatas.get(newIndex).isSelectedState()) {
                        mCurrentPageIndex = newIndex;
                        break;
                    }
                }
            }
            mWidgetsMenuViewGroup.setFirstMenuDatas(mWidgetsMenuFirstMenuDatas);
            mWidgetsMenuViewGroup.setSettingsViewPagerSkipToPage(mCurrentPageIndex);
            mWidgetsViewPagerDatas.remove(index);
            mWidgetsMenuViewGroup.resetSettingsDatas(mWidgetsViewPagerDatas);

            // The menu has already been updated when there is no program, so the model is left
            // untouched in that case.
            if (mCurrentProgram == null) return;
            mCurrentProgram.removeChild((Area) item.getNode());
            updateNode(mCurrentProgram);
        });
        deleteAreaDialog.show(getSupportFragmentManager(), "DeleteAreaDialog");
    }

    /**
     * 第一级菜单添加回调
     */
    @Override
    public void onWidgetsMenuFirstMenuAddAreaClick() {
        //限制，添加限定的区域
        if (mCurrentProgram != null && mCurrentProgram.childCount() >= CUSTOM_AREA_LIMIT_COUNTS) {
            // Reached when the current program already has two or more areas. A program with two
            // areas cannot get a third.
            ToastUtils.show(
                    getString(R.string.only_add_up_to_2_areas),
                    Toast.LENGTH_SHORT);
            return;
        }

        // Ignores rapid repeated taps so the creation fragment is not opened twice.
        if (!ClickUtils.getInstance().checkValidClick()) return;
        // The blurred snapshot of the whole window is handed to the creation fragment, and the new
        // area is bounded by the screen width and height.
        Bitmap firstMenuItemBlurBitmap = getRootViewBlurBitmap();
        switchFragment(
                CreateAreaFragment.newInstance(
                        firstMenuItemBlurBitmap, mScreen.width, mScreen.height)
        );
    }

    /**
     * 二级菜单关闭
     */
    @Override
    public void onWidgetsMenuSecondMenuCloseClick() {
        closeWidgetsMenuSecondMenu();
    }

    /**
     * fragment二级菜单某个项点击，更新二级菜单某个项数据
     */
    @Override
    public void updateSecondAttrsMenuInfo(final String value) {
        // Forwards the value of the item picked in a fragment so that the open second-level menu
        // shows it.
        mWidgetsMenuViewGroup.updateSecondAttrsMenuInfo(value);
    }

    /**
     * 打开二级菜单
     */
    public void openWidgetsMenuSecondMenu(
            boolean editable, final String label, final String value) {
        // Paging is locked while the second-level menu is open so that a swipe cannot move to
        // another area's page.
        mWidgetsViewPager.setCanScroll(false);
        mWidgetsMenuViewGroup.toggleSecondAttrsMenu(
                true, editable, label, value);
    }

    /**
     * 关闭二级菜单
     */
    public void closeWidgetsMenuSecondMenu() {
        // Unlocks paging, collapses the menu and posts WidgetMenuToggleEvent(false) so subscribers
        // know the menu closed.
        mWidgetsViewPager.setCanScroll(true);
        mWidgetsMenuViewGroup.toggleSecondAttrsMenu(
                false, false, "", "");
        EventBus.getDefault().post(new WidgetMenuToggleEvent(false));
    }

    @Override
    public void toggleSecondAttrsMenu(boolean expand, boolean editable, String label, String value) {
        // Lets fragments open or close the second-level menu through one call.
        if (expand) openWidgetsMenuSecondMenu(editable, label, value);
        else closeWidgetsMenuSecondMenu();
    }

    //开始编辑
    @Override
    public void showDialogFragment(HandleKeyboardFragment f) {
        // Double taps are ignored. The area is put into edit mode before the panel appears.
        if (!ClickUtils.getInstance().checkValidClick()) return;

        mScreenView.editArea(mCurrentArea);

        mHandleKeyboardFragment = f;
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        // The fragment is added by tag with no container. Only ControlAreaFragment and
        // InputEditFragment are added; any other type is stored in mHandleKeyboardFragment but the
        // commit adds nothing.
        if (f instanceof ControlAreaFragment) ft.add(f, "ControlAreaFragment");
        else if (f instanceof InputEditFragment) {
            ((InputEditFragment) f).setCallback(HomeActivity.this);
            ft.add(f, "InputEditFragment");
        }
        ft.commitAllowingStateLoss();
        mHandleKeyboardDialogFragmentOpen = true;
        // Posted sticky so that a subscriber registering later still receives the program being
        // edited.
        EventBus.getDefault().postSticky(new HandleKeyboardEvent(mCurrentProgram));
    }

    //编辑结束
    @Override
    public void onDialogFragmentSureClick() {
        // 结束编辑的输入法标志
        mScreenView.clearCoverMask(); // 消除编辑框
        // Returns the area from edit mode to plain selection and resets all three keyboard-panel
        // fields so the next edit starts clean.
        mScreenView.selectArea(mCurrentArea);

        mHandleKeyboardFragment = null;
        mHandleKeyboardDialogFragmentOpen = false;
        mHandleKeyboardDialogFragmentKeyboardOpen = false;
        mVEditAttrsContainer.setVisibility(View.VISIBLE);
    }

    /**
     * 左右滑动，编辑具体参数，移动框、更改大小
     *
     * @param type
     * @param value
     */
    @Override
    public void onControlAreaValue(ControlAeaEditType type, int value) {
        // Changes one field per call without range checks and redraws and saves each time. For
        // example, type W with value 64 sets the width to 64.
        if (mCurrentArea == null) return;
        Log.d(TAG, "onControlAreaValue: " + type.name() + " ,value " + value);
        switch (type) {
            case X:
                mCurrentArea.x = value;
                break;
            case Y:
                mCurrentArea.y = value;
                break;
            case W:
                mCurrentArea.width = value;
                break;
            case H:
                mCurrentArea.height = value;
                break;
        }
        updateNode(mCurrentArea);
    }

    /**
     * 确认区域的位置与大小
     *
     * @param x
     * @param y
     * @param width
     * @param height
     */
    @Override
    public void onControlAreaValueSure(int x, int y, int width, int height) {
        // Applies all four values at once and then ends editing as a confirmation would.
        if (mCurrentArea == null) return;
        mCurrentArea.x = x;
        mCurrentArea.y = y;
        mCurrentArea.width = width;
        mCurrentArea.height = height;
        updateNode(mCurrentArea);
        onDialogFragmentSureClick();
    }

    /**
     * 第一级弹窗时弹出的键盘
     *
     * @param show
     */
    @Override
    public void onHandleKeyboardShow(boolean show) {
        // A hide after the keyboard has been shown, while a panel is still open, commits the edit
        // through the fragment's onSureClick. A hide with no prior show only makes the attribute
        // container visible again.
        if (!show && mHandleKeyboardDialogFragmentKeyboardOpen && mHandleKeyboardDialogFragmentOpen
                && mHandleKeyboardFragment != null) {
            // 键盘弹出过 && 弹窗已经弹出，点击了空白区域，需要完成键盘编辑
            mHandleKeyboardFragment.onSureClick();
            mHandleKeyboardDialogFragmentKeyboardOpen = false;
        }
        if (show) {
            mHandleKeyboardDialogFragmentKeyboardOpen = true;
        }
        // The attribute container is made invisible while the keyboard is up and visible
        // otherwise.
        mVEditAttrsContainer.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * 弹窗容器的触摸事件：标题栏内的点击转给对应按钮，其余转给屏幕视图
     */
    @Override
    public boolean onDispatchDialogFragmentContainerTouchEvent(View view, MotionEvent event) {
        // The y coordinate gets the status-bar offset so it can be compared with the screen
        // positions of the title-bar views.
        int touchX = (int) event.getX();
        int touchY = (int) (event.getY() + mReverseSystemStatusHeight);
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int containerX = location[0];
        int containerY = location[1];
        // The menu and settings hit boxes are 44 dp squares taken from the icons' top-left corners
        // on screen.
        int iconSize = SizeUtils.dip2px(this, 44);
        int titleHeight = (int) getResources().getDimension(R.dimen.common_title_height);
        int[] menuLocation = new int[2];
        mIvProgramMenu.getLocationOnScreen(menuLocation);
        Rect menuRect = new Rect(menuLocation[0], menuLocation[1],
                menuLocation[0] + iconSize, menuLocation[1] + iconSize);
        int[] settingsLocation = new int[2];
        mIvSettings.getLocationOnScreen(settingsLocation);
        Rect settingsRect = new Rect(settingsLocation[0], settingsLocation[1],
                settingsLocation[0] + iconSize, settingsLocation[1] + iconSize);
        int[] titleLocation = new int[2];
        mTvTitle.getLocationOnScreen(titleLocation);
        Rect titleRect = new Rect(titleLocation[0], titleLocation[1],
                titleLocation[0] + mTvTitle.getWidth(), titleLocation[1] + mTvTitle.getHeight());
        // Touches in the title bar are always consumed. Only those over the menu icon, title or
        // settings icon do anything, and each first ends keyboard editing.
        if (touchY <= titleHeight) {
            if (menuRect.contains(touchX, touchY) || titleRect.contains(touchX, touchY)) {
                onHandleKeyboardShow(false);
                openProgramListClick();
            }
            if (settingsRect.contains(touchX, touchY)) {
                onHandleKeyboardShow(false);
                openSettingsClick();
            }
            return true;
        }
        mScreenView.getLocationOnScreen(location);
        // The rest are shifted from container coordinates into ScreenView coordinates. For
        // example, with the container at y 0 and the screen view at y 300, a touch at y 500
        // reaches the view at y 200.
        event.offsetLocation(containerX - location[0], containerY - location[1]);
        return mScreenView.handleTouchEvent(event);
    }

    /**
     * 长按菜单
     */
    @Override
    public void setContextMenuListener(IDragSortingContextMenuListener contextMenuListener) {
        // Stored until replaced. The copy and delete buttons call it only when it is non-null.
        mContextMenuListener = contextMenuListener;
    }

    //region ……………………………………………………………长按ImageDragSortingItemView显示顺序菜单…………………………………………………………………………

    @Override
    public void onShowDragSortingItemContextMenu(ImageDragSortingModel imageModel, int[] location) {
        // The model rides in the container's tag until copy or delete reads it back. The menu is
        // centred above the anchor point, and on pre-KITKAT devices y also subtracts the status
        // bar.
        mContextMenuContainer.setTag(imageModel);
        int x = location[0] - mContextMenuViewWidth / 2;
        int y = location[1] - mContextMenuViewHeight - mSystemStatusHeight;
        int padding = SizeUtils.dip2px(this, 5);
        // Near the left edge the menu starts 20 dp left of the anchor with a left-pointing
        // background. Near the right edge it starts 88 dp left of the anchor. For example, with a
        // 200 px menu and the anchor at x 60, x would be -40, so the left case applies.
        if (x < 0) {
            mContextMenuView.setBackgroundResource(R.drawable.single_context_menu_left_bg_for_image);
            x = (int) (location[0] - 20 * getResources().getDisplayMetrics().density);
        } else if (x + mContextMenuViewWidth >= mScreenW) {
            x = (int) (location[0] - 88 * getResources().getDisplayMetrics().density);
            mContextMenuView.setBackgroundResource(R.drawable.single_context_menu_right_bg);
        } else mContextMenuView.setBackgroundResource(R.drawable.single_context_menu_bg);
        // Padding is set again after the background change, because setting a background resource
        // can replace the view's padding.
        mContextMenuView.setPadding(padding, padding, padding, padding);
        mContextMenuContainer.setVisibility(View.VISIBLE);
        mContextMenuView.setX(x);
        mContextMenuView.setY(y);
    }

    private void onHideDragSortingItemContextMenu() {
        mContextMenuContainer.setVisibility(View.GONE);
    }

    /**
     * 长按快速显示对话框内Copy按钮
     */
    private void onCopyNodeClick() {
        // The menu closes whether or not a listener is set.
        if (mContextMenuListener != null)
            mContextMenuListener.onCopyNodeClick((ImageDragSortingModel) mContextMenuContainer.getTag());
        onHideDragSortingItemContextMenu();
    }

    /**
     * 长按快速显示对话框内删除按钮
     */
    private void onDeleteNodeClick() {
        if (mContextMenuListener != null)
            mContextMenuListener.onDeleteNodeClick((ImageDragSortingModel) mContextMenuContainer.getTag());
        onHideDragSortingItemContextMenu();
    }
    //endregion

    /**
     * 缩放比例变化回调
     */
    @Override
    public void onScreenScaleChanged(int offsetScalePercent) {

    }


    /**
     * ------CreateAreaFragment.CreateAreaDelegate--------
     */
    @Override
    public Bitmap getRootViewBlurBitmap() {
        // Blurred snapshot of the whole decor view, used as the background of the area-creation
        // fragment.
        return ViewFuzzyHelper.getBlurBitmap(getWindow().getDecorView());
    }

    @Override
    public int getColorLevel() {
        // The creation fragment reads the current levels so it offers only styles that fit the
        // panel.
        return mScreen.colorLevel;
    }

    @Override
    public int getGrayLevel() {
        return mScreen.grayLevel;
    }

    @Override
    public void onExitAnimationStart() {

    }

    /**
     * -------ExitAnimationListener--------
     */
    @Override
    public void onExitAnimationEnd() {
        // Puts the main frame back above the animated container once a slide-out ends, so the
        // editor receives touches again.
        mFlRoot.bringChildToFront(mFlMain);
    }

    @Override
    public void removeSettingsFragment() {
        // Removes the top fragment only when it is a SettingsFragment. The main frame is raised
        // either way.
        mFlRoot.bringChildToFront(mFlMain);
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        if (mCurrentFragment != null && mCurrentFragment.isAdded()
                && mCurrentFragment instanceof SettingsFragment) {
            ft.remove(mCurrentFragment);
            ft.commitAllowingStateLoss();
            mCurrentFragment = null;
        }
    }

    /**
     * -------SendFragmentDelegate
     */
    @Override
    public void onSendProgramFinish() {
        // Clears the sending flag before closing, because handleFragmentBackStack refuses to close
        // the send screen while it is set.
        mProgramSending = false;
        switchFragment(null);
    }

    @Override
    public void onSendProgramState(boolean sending) {
        // While true, back presses and outside taps cannot close the send screen.
        mProgramSending = sending;
    }

    /**
     * 带动画切换fragment
     */
    private void switchFragment(Fragment targetFragment,
                                @AnimRes @AnimatorRes int enterAnim, @AnimRes @AnimatorRes int exitAnim) {
        // Brings the animated container to the top and fades it in over 300 ms. The fragment's own
        // enter animation plays inside it.
        mFlRoot.bringChildToFront(mFullScreenContainerAnim); // 最顶部
        ObjectAnimator animator = ObjectAnimator.ofFloat(mFullScreenContainerAnim, "alpha", 0f, 1f);
        animator.setDuration(300);
        animator.start();

        FragmentTransaction ft = mFragmentManager.beginTransaction();
        ft.setCustomAnimations(enterAnim, exitAnim); // enter exit
        // Removing and adding happen in one transaction, so exactly one full-screen fragment is
        // tracked. A null target only removes the current one.
        if (mCurrentFragment != null && mCurrentFragment.isAdded()) {
            ft.remove(mCurrentFragment);
            mCurrentFragment = null;
        }
        if (targetFragment != null) {
            ft.add(mFullScreenContainerAnim.getId(), targetFragment, targetFragment.getTag());
            mCurrentFragment = targetFragment;
        }
        ft.commitAllowingStateLoss();
    }

    /**
     * 默认方式切换fragment
     *
     * @param targetFragment
     */
    private void switchFragment(Fragment targetFragment) {
        // Uses the static full-screen container with a fade and does not change the z-order of the
        // root frame's children.
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out); // enter exit
        //current若存在删除
        if (mCurrentFragment != null && mCurrentFragment.isAdded()) {
            ft.remove(mCurrentFragment);
            mCurrentFragment = null;
        }
        if (targetFragment != null) {
            ft.add(mFullScreenContainer.getId(), targetFragment, targetFragment.getTag());
            mCurrentFragment = targetFragment;
        }
        ft.commitAllowingStateLoss();
    }

    /**
     * 返回键、点外部事件
     *
     * @return
     */
    private boolean handleFragmentBackStack() {
        // Returns false when no full-screen fragment is showing, leaving the caller to handle the
        // back press itself. Returns true after closing the fragment, or when the send screen is
        // kept open during a send.
        FragmentTransaction ft = mFragmentManager.beginTransaction();

        if (mCurrentFragment == null
                || !mCurrentFragment.isAdded()
        ) return false; // 交给activity处理
        if (mCurrentFragment instanceof SendProgramFragment) {
            //不退出传送界面
            if (mProgramSending) return true;
        }

        // The exit animation mirrors the entry: the program list leaves to the left, settings to
        // the right, and others fade.
        if (mCurrentFragment instanceof ProgramListFragment) {
            ft.setCustomAnimations(0, R.anim.exit_to_left);
        } else if (mCurrentFragment instanceof SettingsFragment) {
            ft.setCustomAnimations(0, R.anim.exit_to_right);
        } else {
            ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out); // enter exit
        }
        ft.remove(mCurrentFragment);
        ft.commitAllowingStateLoss();
        mCurrentFragment = null;
        return true;
    }

    /**
     * 调用系统返回时
     */
    @Override
    public void onBackPressed() {
        // Order of handling: the top fragment first, then the long-press menu, then the
        // second-level menu, and finally the two-press exit.
        if (handleFragmentBackStack()) return; //dealed by fragment
        //ContextMenuContainer
        if (mContextMenuContainer.getVisibility() == View.VISIBLE) {
            mContextMenuContainer.setVisibility(View.GONE);
            return;
        }

        if (mWidgetsMenuViewGroup.checkShowSecondMenu()) {
            closeWidgetsMenuSecondMenu();
            return;
        }
        long mNowTime = System.currentTimeMillis();
        // For example, a press at t=10000 shows the toast; the next at 11500 is 1500 ms later and
        // exits, while one at 12500 would show the toast again.
        if ((mNowTime - mExitTime) > 2000) {
            ToastUtils.show(getString(R.string.press_again_to_exit), Toast.LENGTH_SHORT);
            mExitTime = mNowTime;
        } else {
            super.onBackPressed();
            finish();
        }
    }

    @Override
    public void finish() {
        // Saves the screen on every finish, so the last edits persist even if no updateNode ran
        // after them.
        if (mScreen != null)
            ProgramManager.saveScreen(getApplicationContext(), mScreen);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the device-search service started in onStart and drops the EventBus registration
        // made in initVariables.
        if (mSearchCardService != null)
            stopService(mSearchCardService);
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);

    }

    /**
     * checkPermission
     */
    private void checkPermission() {
        // Requests only the listed permissions that are not yet granted, all in one request with
        // request code 0. Nothing is requested when all are granted.
        List<String> permissions = new ArrayList<>();
        //Android 中调用了 WiFi 相关的 API，所以需要申请一些联网、Wi-Fi 相关的权限。
        permissions.add(Manifest.permission.INTERNET);
        permissions.add(Manifest.permission.ACCESS_NETWORK_STATE);
        permissions.add(Manifest.permission.CHANGE_NETWORK_STATE);
        permissions.add(Manifest.permission.CHANGE_WIFI_MULTICAST_STATE);
        permissions.add(Manifest.permission.CHANGE_WIFI_STATE);
        permissions.add(Manifest.permission.ACCESS_WIFI_STATE);
        permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        //文件读写需要该权限
        permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permissions.add(Manifest.permission.WAKE_LOCK);
        permissions.add(Manifest.permission.VIBRATE);
        permissions.add(Manifest.permission.READ_PHONE_STATE);
        //若没有允许权限,则请求权限
        List<String> validPermissions = new ArrayList<>();
        for (int i = 0; i < permissions.size(); i++) {
            String key = permissions.get(i);
            if (ContextCompat.checkSelfPermission(this, key)
                    != PackageManager.PERMISSION_GRANTED) {
                Log.d("Home", "checkPermission::not granted permission: " + key);
                validPermissions.add(key);
            }
        }
        int permissionsSize = validPermissions.size();
        if (permissionsSize > 0) {
            ActivityCompat.requestPermissions(
                    HomeActivity.this,
                    validPermissions.toArray(new String[permissionsSize]),
                    0);  //第三个参数是请求码
        }
    }
}
