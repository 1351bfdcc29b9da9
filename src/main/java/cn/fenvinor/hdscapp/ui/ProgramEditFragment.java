/*
 * Edits one program of a single-colour LED screen: it loads or creates the stored Screen, draws
 * the current Program in a ScreenView, and keeps a two-level widget menu in step with that
 * program's areas. menuItems and menuFragments are index-aligned lists: index 0 is the program
 * entry and index i+1 belongs to the program's i-th area, and selectedMenuIndex points into both.
 * Menu taps, area clicks and drags, partition and swap dialogs, keyboard editors and the
 * area-creation screen all change the model and then call refreshView, which redraws the changed
 * node and saves the whole screen. Screen parameters also arrive as sticky EventBus events, with
 * the subscription held from onCreate to onDestroy.
 */
package cn.fenvinor.hdscapp.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import event.EventBusManager;

import cn.fenvinor.hdscapp.HDApplication;
import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.base.BaseFragment;
import cn.fenvinor.hdscapp.entity.enumeration.ControlAeaEditType;
import cn.fenvinor.hdscapp.entity.event.HandleKeyboardEvent;
import cn.fenvinor.hdscapp.entity.event.ScreenParamsEvent;
import cn.fenvinor.hdscapp.entity.event.TextFontSizeEvent;
import cn.fenvinor.hdscapp.entity.event.WidgetMenuToggleEvent;
import cn.fenvinor.hdscapp.entity.model.FirstMenuItemModel;
import cn.fenvinor.hdscapp.entity.model.ImageDragSortingModel;
import cn.fenvinor.hdscapp.ui.dialog.DeleteAreaDialog;
import cn.fenvinor.hdscapp.ui.dialog.HandleKeyboardFragment;
import cn.fenvinor.hdscapp.ui.dialog.InputEditFragment;
import cn.fenvinor.hdscapp.ui.dialog.PartitionAreaDialog;
import cn.fenvinor.hdscapp.ui.program.AnimatedWordFragment;
import cn.fenvinor.hdscapp.ui.program.ClockFragment;
import cn.fenvinor.hdscapp.ui.program.ControlAreaFragment;
import cn.fenvinor.hdscapp.ui.program.CountFragment;
import cn.fenvinor.hdscapp.ui.program.CreateAreaFragment;
import cn.fenvinor.hdscapp.ui.program.ImageFragment;
import cn.fenvinor.hdscapp.ui.program.PlugFragment;
import cn.fenvinor.hdscapp.ui.program.ProgramFragment;
import cn.fenvinor.hdscapp.ui.program.TemperatureHumidityFragment;
import cn.fenvinor.hdscapp.ui.program.TextFragment;
import cn.fenvinor.hdscapp.ui.program.TimingFragment;
import cn.fenvinor.hdscapp.view.CustomViewPager;
import cn.fenvinor.hdscapp.view.GuideMaskView;
import cn.fenvinor.hdscapp.view.WidgetMenuViewGroup;
import cn.fenvinor.singlecolor.model.Area;
import cn.fenvinor.singlecolor.model.Node;
import cn.fenvinor.singlecolor.model.Program;
import cn.fenvinor.singlecolor.model.Screen;
import cn.fenvinor.singlecolor.model.area.AnimationWordArea;
import cn.fenvinor.singlecolor.model.area.ClockArea;
import cn.fenvinor.singlecolor.model.area.CountArea;
import cn.fenvinor.singlecolor.model.area.ImageArea;
import cn.fenvinor.singlecolor.model.area.TemperatureHumidityArea;
import cn.fenvinor.singlecolor.model.area.TextArea;
import cn.fenvinor.singlecolor.model.area.TimeArea;
import cn.fenvinor.singlecolor.model.widget.Clock;
import cn.fenvinor.singlecolor.model.widget.Text;
import cn.fenvinor.singlecolor.view.ScreenView;

import com.fenvinor.applibs.entity.model.simplecolor.SimpleColorCard;

import home.HomeDelegate;
import home.ProgramController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import animation.text.SplitLayout;

import app.dialog.ResultListener;

import app.options.DeviceLinkManager;
import app.options.EventBusHelper;
import app.options.ScreenColorFilter;
import app.options.ScreenStorage;
import app.options.SplitLayoutHelper;
import app.options.ToastUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.card.NoticePrefs;

import listener.ImageItemListener;

import app.util.ClickUtils;
import app.options.DisplayUtils;
import app.util.LanguageUtil;
import app.util.StatusBarHelper;

/**
 * Implements the controller and listener interfaces so that child fragments, dialogs, the widget
 * menu and the screen view all call back into this one instance, which owns the shared screen,
 * program and selection state.
 */
public class ProgramEditFragment extends BaseFragment implements ProgramController,
        WidgetMenuViewGroup.FirstMenuListener, WidgetMenuViewGroup.SecondMenuListener,
        ScreenView.AreaClickListener, ScreenView.AreaDragListener,
        ScreenView.ScreenScaleListener, CreateAreaFragment.AreaCreatedListener,
        HandleKeyboardFragment.KeyboardListener, ControlAreaFragment.ControlAreaListener,
        TextFragment.SelectionCallback, AnimatedWordFragment.ColorChangeListener {

    /**
     * Set through setResultListener; it gets the GIF popup's result in disableBgGif and its
     * dismissal in hideGifPopup.
     */
    private ResultListener areaController;
    /**
     * Set through setSortingController; it receives the copy or delete request for the image item
     * held in dragPreviewView's tag.
     */
    private ImageItemListener sortingController;
    private GuideMaskView guideMask;
    private Screen screen;
    private Program program;
    /**
     * Area whose settings page is active; null when the program entry at menu index 0 is selected
     * or the program has no areas.
     */
    private Area selectedArea;
    /**
     * Compared in showImageSortMenu to stop the sort popup running past the right edge.
     */
    private int screenWidthPx;
    /**
     * Added to the touch Y in onViewTouch before it is compared with on-screen button positions.
     */
    private int statusBarHeight;
    /**
     * Shared index into menuItems and menuFragments, and the page the settings pager is moved to.
     */
    private int selectedMenuIndex;
    private HomeDelegate homeDelegate;
    private FragmentManager fragmentManager;
    /**
     * Editor added by showKeyboard; onConfirmed clears it, and syncControlAreaRect and
     * onAreaSelected check its type.
     */
    private HandleKeyboardFragment keyboardFragment;

    // View refs
    private TextView titleText;
    private ImageView programListButton;
    private ImageView settingsButton;
    private ImageView statusIcon;
    private ScreenView screenView;
    /**
     * Despite its name, a click on this button opens the partition dialog.
     */
    private ImageView moveUpButton;
    /**
     * A click on this button swaps the selected area with another through swapSelectedArea.
     */
    private ImageView moveDownButton;
    private View bottomBar;
    private WidgetMenuViewGroup widgetMenu;
    private CustomViewPager settingsPager;
    private TextView areaRectText;
    private TextView scaleText;
    /**
     * Its tag holds the ImageDragSortingModel that showImageSortMenu stored, read back when the
     * item is dropped or deleted.
     */
    private View dragPreviewView;
    /**
     * Its tag holds the GIF path passed to showGifPopup, later matched against each area's
     * background GIF path.
     */
    private View gifPopupView;
    private View dragTargetView;
    /**
     * Its tag is "1" for a background GIF and "0" otherwise, turned back into a boolean in
     * disableBgGif.
     */
    private View gifToggleView;
    private View dropToAreaView;
    private View dropToDeleteView;
    private View gifDisableView;
    private View dismissView;

    // Menu data
    private List<FirstMenuItemModel> menuItems;
    /**
     * Settings pages, kept index-for-index with menuItems: every add, remove and swap changes both
     * lists together.
     */
    private List<PlugFragment> menuFragments;
    /**
     * Width of the sort popup, used to centre it on the touch point and to detect a right-edge
     * overflow.
     */
    private int dragWidth;
    private int dragOffsetY;
    /**
     * True between showKeyboard and onConfirmed; while set, area highlighting uses selectArea
     * instead of focusArea.
     */
    private boolean keyboardActive = false;
    /**
     * Records that the soft keyboard was shown since the last confirm, so its hiding commits the
     * open editor only once.
     */
    private boolean keyboardVisible = false;


    /**
     * Reads the help preference on every start, so the status icon reflects a change made while
     * another screen was open.
     */
    @Override
    public void onStart() {
        super.onStart();
        boolean enabled = NoticePrefs.isHelpEnabledOrDefault(getContext());
        statusIcon.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    /**
     * Sticky, so parameters posted before this fragment registered are still delivered; when the
     * screen is not loaded yet the event is ignored and stays sticky.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void handleMessage(ScreenParamsEvent event) {
        if (event == null || screen == null) return;
        // Only a difference in size, colour level, gray level or double-screen flag is applied; an
        // identical event leaves the model untouched.
        if (event.width != screen.width || event.height != screen.height
                || event.colorLevel != screen.colorLevel || event.grayLevel != screen.grayLevel
                || event.isDoubleScreen != screen.isDoubleScreen) {
            applyScreenParams(event.width, event.height, event.colorLevel, event.grayLevel, event.isDoubleScreen);
            // The sticky copy is dropped only after it was applied, so it won't be delivered again
            // on a later registration.
            EventBusManager.getDefault().removeStickyEvent(ScreenParamsEvent.class);
        }
    }

    // --- Lifecycle ---

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host activity must implement HomeDelegate, because opening fragments, capturing the
        // screen and the guide all go through it; any other host fails at attach time.
        if (!(context instanceof HomeDelegate)) {
            throw new RuntimeException(context + " must implement IHomeDelegate");
        }
        homeDelegate = (HomeDelegate) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering in onCreate keeps the subscription through view re-creation; it pairs with
        // the unregister in onDestroy.
        EventBusHelper.register(this);
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Runs before inflation because it creates the menu lists that initViews hands to the
        // widget menu.
        initDisplayMetrics();
        return inflater.inflate(2131492990, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: views must exist before loadScreenData can apply card parameters, and
        // refreshScreen needs both the views and the loaded screen.
        initViews(view);
        loadScreenData();
        refreshScreen();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusHelper.unregister(this);
    }

    // --- Init ---

    private void initDisplayMetrics() {
        screenWidthPx = getResources().getDisplayMetrics().widthPixels;
        int heightPixels = getResources().getDisplayMetrics().heightPixels;
        statusBarHeight = StatusBarHelper.getStatusBarHeight(requireContext());
        dragWidth = getResources().getDimensionPixelSize(2131165521);
        dragOffsetY = getResources().getDimensionPixelSize(2131165520);
        menuItems = new ArrayList<>();
        menuFragments = new ArrayList<>();
        // This manager later hosts the keyboard editor fragments added in showKeyboard.
        fragmentManager = getFragmentManager();
    }

    private void initViews(View view) {
        titleText = view.findViewById(R.id.tv_title);
        programListButton = view.findViewById(R.id.iv_nav_left);
        settingsButton = view.findViewById(R.id.iv_bar_right);
        statusIcon = view.findViewById(R.id.iv_status);
        screenView = view.findViewById(R.id.screen);
        moveUpButton = view.findViewById(R.id.iv_down);
        moveDownButton = view.findViewById(R.id.iv_swap);
        bottomBar = view.findViewById(R.id.bottom_bar);
        widgetMenu = view.findViewById(R.id.widget_menu);
        settingsPager = view.findViewById(R.id.vp_settings);
        areaRectText = view.findViewById(R.id.tv_area_rect);
        scaleText = view.findViewById(R.id.tv_scale);
        dragPreviewView = view.findViewById(R.id.view_drag_item);
        gifPopupView = view.findViewById(R.id.gif_popup);
        dragTargetView = view.findViewById(R.id.drag_item);
        gifToggleView = view.findViewById(R.id.iv_gif);
        dropToAreaView = view.findViewById(R.id.iv_drop_area);
        dropToDeleteView = view.findViewById(R.id.iv_drop_delete);
        gifDisableView = view.findViewById(R.id.gif_disable);
        dismissView = view.findViewById(R.id.view_dismiss);

        // The pager is driven by the child fragment manager and the shared menuFragments list;
        // later changes to that list are pushed with updateFragments.
        widgetMenu.bindViewPager(getChildFragmentManager(), settingsPager, menuFragments);
        bindClickListeners(view);
    }

    private void bindClickListeners(View view) {
        titleText.setOnClickListener(this::onTitleClick);
        programListButton.setOnClickListener(this::onProgramListClick);
        settingsButton.setOnClickListener(this::onSettingsClick);
        view.findViewById(R.id.view_gif_dismiss).setOnClickListener(this::onGifPopupClose);
        moveUpButton.setOnClickListener(this::onPartitionClick);
        moveDownButton.setOnClickListener(this::onSwapClick);
        dismissView.setOnClickListener(this::onDismissClick);
        dropToAreaView.setOnClickListener(this::onDropAreaClick);
        dropToDeleteView.setOnClickListener(this::onDropDeleteClick);
        gifDisableView.setOnClickListener(this::onGifDisableClick);

        widgetMenu.setFirstListener(this);
        widgetMenu.setSecondListener(this);
        widgetMenu.setSecondListener(this);
        // From here on the screen view reports area clicks, drags and scale changes back into this
        // instance.
        screenView.setOnAreaClickListener(this);
        screenView.setOnAreaDragListener(this);
        screenView.setOnScreenScaleChangedListener(this);
    }


    /**
     * Falls back to a new default screen when nothing is stored, applies a connected card's size
     * and colour modes, and makes the last program current.
     */
    private void loadScreenData() {
        screen = ScreenStorage.loadScreen(HDApplication.getAppContext());
        if (screen == null) {
            createDefaultScreen();
        }
        SimpleColorCard card = DeviceLinkManager.getInstance().getSimpleColorCard();
        if (card != null) {
            // The card supplies width, height and colour modes, but the stored double-screen flag
            // is kept as it was.
            applyScreenParams(card.getWidth(), card.getHeight(), card.getColorModeValue(), card.getGrayModeValue(), screen.isDoubleScreen);
        }
        Program lastProgram = screen.getChild(screen.childCount() - 1);
        // When getChild returns null, program keeps the value createDefaultScreen set, or stays
        // unset.
        if (lastProgram != null) {
            program = lastProgram;
        }
    }

    // --- Menu helpers ---

    private void addAreaMenuItem(Area area, boolean selected) {
        if (area == null) return;
        FirstMenuItemModel menuItem = null;
        if (area instanceof TextArea) {
            menuItem = new FirstMenuItemModel(getString(2131690345), true, selected, area);
            TextFragment fragment = new TextFragment();
            // The fragment's callback is this instance, so its edits return through refreshView
            // and the other ProgramController methods.
            fragment.setCallback(this);
            fragment.setSelectionCallback(this);
            fragment.setTextArea((TextArea) area);
            menuFragments.add(fragment);
        } else if (area instanceof ImageArea) {
            menuItem = new FirstMenuItemModel(getString(2131689847), true, selected, area);
            ImageFragment fragment = new ImageFragment();
            fragment.setCallback(this);
            fragment.setImageArea((ImageArea) area);
            menuFragments.add(fragment);
        } else if (area instanceof ClockArea) {
            menuItem = new FirstMenuItemModel(getString(2131689602), true, selected, area);
            ClockFragment fragment = new ClockFragment();
            fragment.setCallback(this);
            fragment.setClockArea((ClockArea) area);
            menuFragments.add(fragment);
        } else if (area instanceof TemperatureHumidityArea) {
            menuItem = new FirstMenuItemModel(getString(2131690339), true, selected, area);
            TemperatureHumidityFragment fragment = new TemperatureHumidityFragment();
            fragment.setCallback(this);
            fragment.setArea((TemperatureHumidityArea) area);
            menuFragments.add(fragment);
        } else if (area instanceof TimeArea) {
            menuItem = new FirstMenuItemModel(getString(2131690182), true, selected, area);
            TimingFragment fragment = new TimingFragment();
            fragment.setCallback(this);
            fragment.setArea((TimeArea) area);
            menuFragments.add(fragment);
        } else if (area instanceof CountArea) {
            menuItem = new FirstMenuItemModel(getString(2131690177), true, selected, area);
            CountFragment fragment = new CountFragment();
            fragment.setCallback(this);
            fragment.bindArea((CountArea) area);
            menuFragments.add(fragment);
        } else if (area instanceof AnimationWordArea) {
            menuItem = new FirstMenuItemModel(getString(2131689532), true, selected, area);
            AnimatedWordFragment fragment = new AnimatedWordFragment();
            fragment.setCallback(this);
            fragment.setColorChangeListener(this);
            fragment.setArea((AnimationWordArea) area);
            menuFragments.add(fragment);
        }

        if (menuItem != null) {
            menuItems.add(menuItem);
        }
    }

    /**
     * Rebuilds both menu lists from scratch for the given program: the program entry first, then
     * one entry per area in child order, with the first area preselected. For a program with three
     * areas this gives four entries, selectedMenuIndex 1 and selectedArea set to child 0; with no
     * areas the program entry stays selected at index 0.
     */
    private void loadProgramMenu(Program selectedProgram) {
        if (selectedProgram == null) return;

        program = selectedProgram;
        // Cleared first so a program without areas leaves no stale selection from the previous
        // program.
        selectedArea = null;
        menuItems.clear();
        menuFragments.clear();

        FirstMenuItemModel programMenuItem = new FirstMenuItemModel(
                getString(2131689829),
                false,
                true,
                selectedProgram);
        selectedMenuIndex = 0;
        menuItems.add(programMenuItem);

        ProgramFragment programFragment = new ProgramFragment();
        programFragment.setCallback(this);
        programFragment.setProgram(selectedProgram);
        menuFragments.add(programFragment);

        int count = selectedProgram.childCount();
        for (int i = 0; i < count; i++) {
            Area area = selectedProgram.getChild(i);
            // The program entry loses its selection only inside the loop, so it stays selected
            // exactly when the program has no areas.
            programMenuItem.setSelectedState(false);
            boolean selected = (i == 0);
            if (selected) {
                addAreaMenuItem(area, true);
                selectedMenuIndex = i + 1;
                selectedArea = area;
            } else {
                addAreaMenuItem(area, false);
            }
        }

        // Scrolling is re-enabled because showWidgetMenu may have locked the pager before the
        // rebuild.
        settingsPager.setCanScroll(true);
        widgetMenu.resetToFirstPage();
        widgetMenu.setFirstMenuDatas(menuItems);
        widgetMenu.updateFragments(menuFragments);
        // The widget menu gets the new items, then the new fragments, and only then is moved to
        // the selected page.
        widgetMenu.setSettingsViewPagerSkipToPage(selectedMenuIndex);
    }

    /**
     * Builds a 128 by 64 screen with colour level 0, gray level 1, one panel and a random UUID,
     * adds one default program, and saves it right away so the next start loads it.
     */
    private void createDefaultScreen() {
        screen = new Screen();
        screen.width = 128;
        screen.height = 64;
        screen.colorLevel = 0;
        screen.grayLevel = 1;
        screen.isDoubleScreen = false;
        screen.uuid = UUID.randomUUID().toString();
        program = screen.createDefaultProgram(requireContext());
        screen.addChild(program);
        ScreenStorage.saveScreen(getContext(), screen);
    }

    // --- Screen data ---

    @SuppressLint("SetTextI18n")
    private void refreshScreen() {
        screenView.setModel(screen);
        if (program != null) {
            ScreenColorFilter.filterColors(screen, requireContext());
            refreshView(program);
            setTitleText(program.name);
            // The float scale becomes a truncated percentage: 1.5 shows "150%".
            scaleText.setText(((int) (screenView.getScale() * 100.0f)) + "%");
            loadProgramMenu(program);
        }
        // The cast gives both branches of the conditional the common type Node.
        updateCoordinateText(selectedArea != null ? (Node) selectedArea : program);

        if (selectedArea != null) {
            screenView.clearSelection();
            // clearSelection comes first so only the selected area stays highlighted.
            screenView.focusArea(selectedArea);
        }
    }

    /**
     * Both buttons are hidden first and shown again only for two or more areas, so a program
     * reduced to one area hides them.
     */
    private void updateMoveButtons() {
        moveDownButton.setVisibility(View.GONE);
        moveUpButton.setVisibility(View.GONE);
        if (program != null && program.childCount() > 1) {
            moveDownButton.setVisibility(View.VISIBLE);
            moveUpButton.setVisibility(View.VISIBLE);
        }
    }

    // --- Area operations ---

    private void selectNewArea(Area area) {
        if (area instanceof ClockArea) {
            Clock clock = ((ClockArea) area).getClock();
            String language = LanguageUtil.getLanguage(requireContext());
            // Languages other than Chinese use week style 2
            if (!"\u7b80\u4f53\u4e2d\u6587".equals(language)
                    && !"\u7e41\u9ad4\u4e2d\u6587".equals(language)) {
                clock.weekStyle = 2;
            }
        }

        // Every current entry is deselected before the new one is appended, so only the new area's
        // entry is marked selected.
        int size = menuItems.size();
        for (int i = 0; i < size; i++) {
            menuItems.get(i).setSelectedState(false);
        }
        addAreaMenuItem(area, true);
        widgetMenu.setFirstMenuDatas(menuItems);
        widgetMenu.updateFragments(menuFragments);
        selectedMenuIndex = size + 1;
        widgetMenu.setSettingsViewPagerSkipToPage(selectedMenuIndex);
        // Redraws and saves the program, which now contains the new area.
        refreshView(program);
        notifyTextFontSize();
        screenView.clearSelection();
        screenView.selectArea(area);

    }

    /**
     * Removes an area entry, its settings fragment and the area itself from the program. When the
     * removed entry was selected, selection falls back to the program entry at 0; otherwise the
     * still-selected entry's index is recomputed because it may have shifted. For example,
     * removing entry 1 from [program, A, B selected, C] leaves B at index 1.
     */
    private void removeMenuItem(FirstMenuItemModel itemModel, int index) {
        if (widgetMenu.isSecondPageShown()) {
            // The second-level page is closed first so it doesn't keep showing settings for an
            // area that is about to go.
            hideWidgetMenu();
        }
        menuItems.remove(itemModel);
        if (itemModel.isSelectedState() && menuItems != null && menuItems.size() > 0) {
            menuItems.get(0).setSelectedState(true);
            selectedMenuIndex = 0;
            selectedArea = null;
        } else {
            for (int i = 0; i < menuItems.size(); i++) {
                if (menuItems.get(i).isSelectedState()) {
                    selectedMenuIndex = i;
                    break;
                }
            }
        }
        widgetMenu.setFirstMenuDatas(menuItems);
        widgetMenu.setSettingsViewPagerSkipToPage(selectedMenuIndex);
        // The fragment is removed by the same index the item had, which keeps the two lists
        // aligned.
        menuFragments.remove(index);
        widgetMenu.updateFragments(menuFragments);
        if (program == null) {
            return;
        }
        program.removeChild((Area) itemModel.getNode());
        // The remaining areas are re-split into the program's layout; with none left the layout
        // step is skipped.
        if (program.childCount() > 0) {
            SplitLayoutHelper.applySingleColorSplitMode(program);
            SplitLayout.applyLayout(program, true);
        }
        refreshView(program);
        if (selectedMenuIndex == 0) {
            updateCoordinateText(program);
        } else {
            updateCoordinateText(selectedArea);
        }
    }

    /**
     * Used from the partition dialog after area creation: the new area joins the program, the
     * chosen split mode and type are stored, and all areas are laid out again before the new one
     * is selected.
     */
    private void addAreaWithSplit(Area area, int splitMode, int diySplitType) {
        program.addChild(area);
        program.splitMode = splitMode;
        program.diySplitType = diySplitType;
        SplitLayout.applyLayout(program, true);
        selectNewArea(area);
    }

    /**
     * Menu positions equal child index plus one because the program entry occupies index 0. For
     * example, swapping child 0 into position 1 swaps menu entries 1 and 2 and moves
     * selectedMenuIndex to 2; a result of -1 from either call gives 0 and leaves the menu
     * untouched.
     */
    private void swapSelectedArea() {
        if (program != null) {
            int index1 = program.indexOf(selectedArea) + 1;
            int index2;
            index2 = program.swapArea(selectedArea) + 1;
            refreshView(program);
            // Same rule as in selectMenuItem: selectArea while an editor is open, focusArea
            // otherwise.
            if (keyboardActive) {
                screenView.selectArea(selectedArea);
            } else {
                screenView.focusArea(selectedArea);
            }
            updateCoordinateText(selectedArea);
            if (index1 != 0 && index2 != 0) {
                Collections.swap(menuItems, index1, index2);
                Collections.swap(menuFragments, index1, index2);
                selectedMenuIndex = index2;
                widgetMenu.setFirstMenuDatas(menuItems);
                widgetMenu.updateFragments(menuFragments);
                widgetMenu.setSettingsViewPagerSkipToPage(selectedMenuIndex);
            }
        }
    }

    // --- Screen params ---

    public void applyScreenParams(int width, int height, int colorLevel, int grayLevel, boolean isDoubleScreen) {
        if (width < 16) width = 16;
        if (height < 8) height = 8;

        if (screen.width != width || screen.height != height || screen.colorLevel != colorLevel
                || screen.grayLevel != grayLevel || screen.isDoubleScreen != isDoubleScreen) {
            screen.width = width;
            screen.height = height;
            screen.colorLevel = colorLevel;
            screen.grayLevel = grayLevel;
            screen.isDoubleScreen = isDoubleScreen;

            refreshView(screen);
            refreshScreen();
        }
    }

    /**
     * Same clamping and refresh as applyScreenParams, but the double-screen flag is left
     * unchanged.
     */
    public void updateScreenSize(int width, int height, int colorLevel, int grayLevel) {
        if (width < 16) width = 16;
        if (height < 8) height = 8;

        if (screen.width != width || screen.height != height || screen.colorLevel != colorLevel
                || screen.grayLevel != grayLevel) {
            screen.width = width;
            screen.height = height;
            screen.colorLevel = colorLevel;
            screen.grayLevel = grayLevel;

            refreshView(screen);
            refreshScreen();
        }
    }

    // --- Coordinate display ---

    private void updateCoordinateText(Node node) {
        if (node == null) return;
        String coords = "0,0" + " " + screen.width + "," + screen.height;
        if (node instanceof Area) {
            Area area = (Area) node;
            coords = area.x + "," + area.y + " " + area.width + "," + area.height;
        }
        areaRectText.setText(coords);
    }

    /**
     * Pushes the selected area's current rectangle into an open ControlAreaFragment so its fields
     * match what a click or drag left on screen.
     */
    private void syncControlAreaRect() {
        if (selectedArea == null) return;
        updateCoordinateText(selectedArea);
        if (keyboardFragment != null && keyboardFragment instanceof ControlAreaFragment) {
            ControlAreaFragment control = (ControlAreaFragment) keyboardFragment;
            control.setValues(selectedArea.x, selectedArea.y, selectedArea.width, selectedArea.height);
        }
    }

    /**
     * Only a single-line text area posts a font-size event; other areas and multi-line text post
     * nothing.
     */
    private void notifyTextFontSize() {
        if (selectedArea == null || !(selectedArea instanceof TextArea)) return;
        Text text = ((TextArea) selectedArea).getText();
        if (text.lineCount != 1) return;
        TextFontSizeEvent event = new TextFontSizeEvent();
        event.text = text;
        EventBusManager.getDefault().post(event);
    }

    public void setTitleText(String name) {
        // A null name shows as an empty title.
        titleText.setText(name == null ? "" : name);
    }

    // --- GIF ---

    private void showGifPopup(String gifName, int[] touchOnScreen, boolean isBgGif) {
        gifPopupView.setTag(gifName);
        gifToggleView.setTag(isBgGif ? "1" : "0");
        int padding = DisplayUtils.dipToPx(requireContext(), 5.0f);
        gifToggleView.setBackgroundResource(2131231179);
        gifToggleView.setPadding(padding, padding, padding, padding);
        gifPopupView.setVisibility(View.VISIBLE);
        int x = touchOnScreen[0];
        int y = touchOnScreen[1];
        float left = (float) x - ((float) gifToggleView.getWidth() / 2);
        float top = y - ((float) gifToggleView.getHeight());
        gifToggleView.setX(left);
        gifToggleView.setY(top);
    }

    /**
     * Also tells areaController the popup closed, so it can reset whatever started the popup.
     */
    private void hideGifPopup() {
        gifPopupView.setVisibility(View.GONE);
        if (areaController != null) {
            areaController.onDismiss();
        }
    }

    /**
     * Reports the result, then turns off the background of every area in the current program whose
     * background GIF path equals the popup's tag; each changed area is redrawn and saved.
     */
    private void disableBgGif() {
        if (areaController != null) {
            areaController.onResult((String) gifPopupView.getTag(), gifToggleView.getTag().equals("1"));
            int count = program.childCount();
            for (int i = 0; i < count; i++) {
                Area area = program.getChild(i);
                if (area.extBackground.bgGifImagePath.equals(gifPopupView.getTag().toString())) {
                    area.extBackground.enableBackground = false;
                    refreshView(area);
                }
            }
        }
        hideGifPopup();
    }

    // --- Drag ---

    private void dropDragItemToArea() {
        if (sortingController != null) {
            sortingController.onItemCopy((ImageDragSortingModel) dragPreviewView.getTag());
        }
        hideDragView();
    }

    private void deleteDragItem() {
        if (sortingController != null) {
            sortingController.onItemDelete((ImageDragSortingModel) dragPreviewView.getTag());
        }
        hideDragView();
    }

    private void hideDragView() {
        dragPreviewView.setVisibility(View.GONE);
    }

    // --- Title / list ---

    private void onTitleClick(View v) {
        openProgramList(false);
    }

    private void onProgramListClick(View v) {
        openProgramList(false);
    }

    /**
     * Debounced; the guide flag reaches the list screen as the "mGuideStatus" argument, and the
     * list gets this instance as its controller so it can call onProgramLoaded and the other
     * program callbacks.
     */
    private void openProgramList(boolean guide) {
        if (isFastClick()) return;
        ProgramListFragment fragment = new ProgramListFragment();
        fragment.setController(this);
        Bundle arguments = new Bundle();
        arguments.putBoolean("mGuideStatus", guide);
        fragment.setArguments(arguments);
        homeDelegate.openFragment(fragment, 1);
    }

    // --- Settings ---

    private void onSettingsClick(View v) {
        openSettings();
    }

    /**
     * Debounced like openProgramList; settings are opened through the home delegate with this
     * instance as controller.
     */
    private void openSettings() {
        if (isFastClick()) return;
        SettingsFragment fragment = SettingsFragment.newInstance();
        fragment.setController(this);
        homeDelegate.openFragment(fragment, 2);
    }

    // --- Partition ---

    private void onPartitionClick(View v) {
        showPartitionDialog();
    }

    /**
     * Does nothing without a current program; the chosen split is applied by applySplitMode.
     */
    private void showPartitionDialog() {
        if (program != null) {
            PartitionAreaDialog.newInstance(this::applySplitMode,
                            SplitLayoutHelper.getSingleColorPartitionTypes(program, false))
                    .showFragment(getFragmentManager(), "PartitionAreaDialog");
        }
    }

    /**
     * Stores the split from the dialog, lays out the existing areas again, then redraws, saves and
     * refreshes the coordinate text.
     */
    private void applySplitMode(int splitMode, int diySplitType) {
        program.splitMode = splitMode;
        program.diySplitType = diySplitType;
        SplitLayout.applyLayout(program, true);
        refreshView(program);
        updateCoordinateText(selectedArea);
    }

    // --- Swap ---

    private void onSwapClick(View v) {
        swapSelectedArea();
    }

    // --- Dismiss ---

    private void onDismissClick(View v) {
        hideDragView();
    }

    // --- Drop ---

    private void onDropAreaClick(View v) {
        dropDragItemToArea();
    }

    private void onDropDeleteClick(View v) {
        deleteDragItem();
    }

    // --- GIF click ---

    private void onGifPopupClose(View v) {
        hideGifPopup();
    }

    private void onGifDisableClick(View v) {
        disableBgGif();
    }

    // --- Guide ---

    private void onGuideTipClick(View view) {
        guideMask.hide();
    }

    private void onGuideFinished() {
        guideMask.hide();
        homeDelegate.hideGuide();
    }

    /**
     * Builds a rectangular mask that spotlights the widget menu with a custom tip view above it;
     * dismissing it in any way calls onGuideFinished, which also ends the guide on the host.
     */
    @Override
    public void showWidgetGuide() {
        homeDelegate.showSecondGuide();
        View guideView = LayoutInflater.from(getContext()).inflate(2131493120, null);
        TextView tipText = guideView.findViewById(2131297240);
        guideMask = GuideMaskView.GuideBuilder.newInstance(getContext())
                .setTargetView(widgetMenu)
                .setCancelable(true)
                .setCustomGuideView(guideView)
                .setDirection(GuideMaskView.GuidePosition.TOP_CENTER)
                .setShape(GuideMaskView.GuideShape.RECTANGULAR)
                .setBgColor(getResources().getColor(2131099852))
                .setOnDismissListener(this::onGuideFinished)
                .build();
        guideMask.show();
        // A tap on the tip text closes the mask, which in turn fires the dismiss listener.
        tipText.setOnClickListener(this::onGuideTipClick);
    }

    // --- First menu ---

    private void selectMenuItem(FirstMenuItemModel itemModel, int index) {
        if (widgetMenu.isSecondPageShown()) {
            hideWidgetMenu();
        }
        if (program == null) {
            return;
        }
        if (selectedMenuIndex == index) {
            return;
        }
        for (int i = 0, size = menuItems.size(); i < size; i++) {
            FirstMenuItemModel menuItem = menuItems.get(i);
            menuItem.setSelectedState(menuItem == itemModel);
        }
        widgetMenu.setFirstMenuDatas(menuItems);
        widgetMenu.updateFragments(menuFragments);
        selectedMenuIndex = index;
        widgetMenu.setSettingsViewPagerSkipToPage(index);
        if (itemModel.getNode() instanceof Program) {
            program = (Program) itemModel.getNode();
            screenView.clearSelection();
            updateCoordinateText(program);
        } else if (itemModel.getNode() instanceof Area) {
            selectedArea = (Area) itemModel.getNode();
            if (keyboardActive) {
                screenView.selectArea(selectedArea);
            } else {
                screenView.focusArea(selectedArea);
            }
            updateCoordinateText(selectedArea);
        }
    }

    // --- Program callbacks ---

    @Override
    public void onProgramLoaded(Program program) {
        this.program = program;
        if (program != null) {
            refreshScreen();
        }
    }

    @Override
    public void onProgramReplaced(Program newProgram, Program selectedProgram) {
        screen.removeChild(selectedProgram);
        this.program = newProgram;
        refreshScreen();
    }

    @Override
    public void onProgramRenamed(Program program) {
        // Checked by reference, so renaming a program other than the shown one leaves the title
        // alone.
        if (this.program == program) {
            setTitleText(this.program.name);
        }
    }

    @Override
    public void setResultListener(ResultListener listener) {
        this.areaController = listener;
    }

    @Override
    public void setSortingController(ImageItemListener controller) {
        this.sortingController = controller;
    }

    // --- Keyboard ---

    @Override
    public void onKeyboardChanged(boolean show) {
        if (!show && keyboardVisible && keyboardActive && keyboardFragment != null) {
            keyboardFragment.onConfirm();
            keyboardVisible = false;
        }
        if (show) {
            keyboardVisible = true;
        }
        bottomBar.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
    }

    public void onTextEdited() {
        notifyTextFontSize();
    }

    @Override
    public void showKeyboard(HandleKeyboardFragment fragment) {
        if (!ClickUtils.getInstance().isValidClick()) {
            return;
        }
        screenView.selectArea(selectedArea);
        keyboardFragment = fragment;
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (fragment instanceof ControlAreaFragment) {
            transaction.add(fragment, "ControlAreaFragment");
        } else {
            fragment.setKeyboardListener(this);
            transaction.add(fragment, "InputEditFragment");
        }
        transaction.commitAllowingStateLoss();
        keyboardActive = true;
        EventBusManager.getDefault().postSticky(new HandleKeyboardEvent(program));
    }

    @Override
    public void onConfirmed() {
        screenView.clearSelection();
        screenView.focusArea(selectedArea);
        keyboardFragment = null;
        keyboardActive = false;
        keyboardVisible = false;
        bottomBar.setVisibility(View.VISIBLE);
    }

    // --- Area callbacks ---

    @Override
    public void onAreaClicked() {
        syncControlAreaRect();
    }

    @Override
    public void onAreaDragEnd() {
        refreshView(program);
    }

    @Override
    public void onValuesChanged(int x, int y, int width, int height) {
        if (selectedArea == null) {
            return;
        }
        selectedArea.x = x;
        selectedArea.y = y;
        selectedArea.width = width;
        selectedArea.height = height;
        refreshView(selectedArea);
        onConfirmed();
    }

    @Override
    public void onAreaSelected(Area area) {
        selectedArea = area;
        for (int i = 0; i < menuFragments.size(); i++) {
            FirstMenuItemModel menuItem = menuItems.get(i);
            if (menuItem.getNode() == area) {
                if (widgetMenu.isSecondPageShown()) {
                    hideWidgetMenu();
                }
                selectMenuItem(menuItem, i);
                screenView.selectArea(selectedArea);
                break;
            }
        }
        if (keyboardFragment != null && keyboardFragment instanceof InputEditFragment) {
            onKeyboardChanged(false);
        }
    }

    // --- First menu callbacks ---

    @Override
    public void onFirstMenuSelected(FirstMenuItemModel item, int index) {
        selectMenuItem(item, index);
    }

    @Override
    public void onFirstMenuDelete(FirstMenuItemModel item, int index) {
        DeleteAreaDialog dialog = new DeleteAreaDialog();
        dialog.setListener(() -> removeMenuItem(item, index));
        dialog.showFragment(getFragmentManager(), "DeleteAreaDialog");
    }

    // --- Area creation ---

    @Override
    public void onAreaCreated(Area area) {
        homeDelegate.popFragment();
        if (area == null) {
            return;
        }
        if (program == null) {
            return;
        }
        if (program.childCount() == 0) {
            program.splitMode = 0;
            program.addChild(area);
            selectNewArea(area);
        } else {
            PartitionAreaDialog.newInstance(
                    (mode, type) -> addAreaWithSplit(area, mode, type),
                    SplitLayoutHelper.getSingleColorPartitionTypes(program, true)
            ).showFragment(getFragmentManager(), "PartitionAreaDialog");
        }
    }

    // --- Scale ---

    @Override
    public void onScaleChanged(int scale) {
        // An integer scale of 2 shows "200%".
        scaleText.setText(scale * 100 + "%");
    }

    // --- Area values ---

    @Override
    public void onValueCommitted(ControlAeaEditType type, int value) {
        if (selectedArea == null) return;
        Log.d("ProgramEditFragment", "onControlAreaValue: " + type.name() + " ,value " + value);
        switch (type) {
            case X:
                selectedArea.x = value;
                break;
            case Y:
                selectedArea.y = value;
                break;
            case W:
                selectedArea.width = value;
                break;
            case H:
                selectedArea.height = value;
                break;
        }
        refreshView(selectedArea);
        updateCoordinateText(selectedArea);
    }

    // --- GIF popup ---

    @Override
    public void onSelected(String path, int[] touchOnScreen, boolean gifBackground) {
        // Both the text selection callback and the animated-word colour callback open the same GIF
        // popup at the touch point.
        showGifPopup(path, touchOnScreen, gifBackground);
    }

    @Override
    public void onColorChanged(String path, int[] touchOnScreen, boolean gifBackground) {
        showGifPopup(path, touchOnScreen, gifBackground);
    }

    // --- Image sorting ---

    @Override
    public void showImageSortMenu(ImageDragSortingModel model, int[] location) {
        dragPreviewView.setTag(model);
        int left = location[0] - dragWidth / 2;
        int top = location[1] - dragOffsetY;
        int padding = DisplayUtils.dipToPx(requireContext(), 5.0f);
        // Shift the popup and pick the arrow background when it would leave the screen
        if (left < 0) {
            dragTargetView.setBackgroundResource(2131231180);
            left = (int) (location[0] - getResources().getDisplayMetrics().density * 20.0f);
        } else if (dragWidth + left >= screenWidthPx) {
            left = (int) (location[0] - getResources().getDisplayMetrics().density * 88.0f);
            dragTargetView.setBackgroundResource(2131231181);
        } else {
            dragTargetView.setBackgroundResource(2131231178);
        }
        dragTargetView.setPadding(padding, padding, padding, padding);
        dragPreviewView.setVisibility(View.VISIBLE);
        dragTargetView.setX(left);
        dragTargetView.setY(top);
    }

    // --- WidgetMenu ---

    @Override
    public void onWidgetMenuToggle(boolean show, boolean showAction, String actionText, String actionGif) {
        if (show) {
            showWidgetMenu(showAction, actionText, actionGif);
        } else {
            hideWidgetMenu();
        }
    }

    @Override
    public void onTitleChanged(String title) {
        widgetMenu.setActionText(title);
    }

    @Override
    public void onBarButtonClicked() {
        hideWidgetMenu();
    }

    /**
     * Locks the pager while the second-level title is shown, so a swipe can't switch to another
     * item's page.
     */
    public void showWidgetMenu(boolean showAction, String actionText, String actionGif) {
        settingsPager.setCanScroll(false);
        widgetMenu.showTitle(true, showAction, actionText, actionGif);
    }

    /**
     * Unlocks the pager, clears the title and posts a WidgetMenuToggleEvent so subscribers know
     * the second level closed.
     */
    public void hideWidgetMenu() {
        settingsPager.setCanScroll(true);
        widgetMenu.showTitle(false, false, "", "");
        EventBusManager.getDefault().post(new WidgetMenuToggleEvent(false));
    }

    // --- Misc ---

    public void openProgramListWithGuide() {
        openProgramList(true);
    }

    @Override
    public void onScreenLoaded(Screen screen) {
        this.screen = screen;
        Program lastProgram = screen.getChild(screen.childCount() - 1);
        if (lastProgram != null) {
            program = lastProgram;
            refreshScreen();
        }
    }

    @Override
    public void createNewProgram() {
        program = screen.createDefaultProgram(requireContext());
        screen.addChild(program);
        refreshScreen();
    }

    @Override
    public void onMoreClicked() {
        if (program != null && program.childCount() >= 4) {
            ToastUtils.showText(getString(2131690084), 0);
            return;
        }
        if (!ClickUtils.getInstance().isValidClick()) {
            return;
        }
        if (SplitLayoutHelper.getSingleColorPartitionTypes(program, true).isEmpty()) {
            showToast(getString(2131689657));
            return;
        }
        Bitmap capture = homeDelegate.captureScreen();
        CreateAreaFragment fragment = CreateAreaFragment.newInstance(capture, screen.width, screen.height);
        fragment.setListener(this);
        homeDelegate.pushFragment(fragment);
    }

    @Override
    public void onChildSwapped(int from, int to) {
        screen.swapChild(from, to);
    }

    @Override
    public int getColorLevel() {
        return screen.colorLevel;
    }

    @Override
    public int getGrayLevel() {
        return screen.grayLevel;
    }

    @Override
    public Screen getScreen() {
        return screen;
    }

    @Override
    public Program getProgram() {
        return program;
    }

    @Override
    public void refreshView(Object node) {
        if (node == null) return;
        screenView.updateModel(node);
        if (node instanceof Program) {
            updateMoveButtons();
        }
        ScreenStorage.saveScreen(requireContext(), screen);
    }

    // --- Touch ---

    @Override
    public boolean onViewTouch(View view, MotionEvent event) {
        int rawX = (int) event.getX();
        int rawY = (int) (event.getY() + statusBarHeight);
        int[] parentLoc = new int[2];
        view.getLocationOnScreen(parentLoc);
        int parentX = parentLoc[0];
        int parentY = parentLoc[1];
        int size44 = DisplayUtils.dipToPx(requireContext(), 44.0f);
        int statusBarThreshold = (int) getResources().getDimension(2131165267);

        int[] leftBtnLoc = new int[2];
        programListButton.getLocationOnScreen(leftBtnLoc);
        int leftStartX = leftBtnLoc[0];
        int leftStartY = leftBtnLoc[1];
        Rect leftBtnRect = new Rect(leftStartX, leftStartY, leftStartX + size44, leftStartY + size44);

        int[] rightBtnLoc = new int[2];
        settingsButton.getLocationOnScreen(rightBtnLoc);
        int rightStartX = rightBtnLoc[0];
        int rightStartY = rightBtnLoc[1];
        Rect rightBtnRect = new Rect(rightStartX, rightStartY, rightStartX + size44, rightStartY + size44);

        int[] titleLoc = new int[2];
        titleText.getLocationOnScreen(titleLoc);
        Rect titleRect = new Rect(titleLoc[0], titleLoc[1],
                titleLoc[0] + titleText.getWidth(), titleLoc[1] + titleText.getHeight());

        // Touches in the title bar hit its buttons; the rest go to the screen view
        if (rawY <= statusBarThreshold) {
            if (leftBtnRect.contains(rawX, rawY) || titleRect.contains(rawX, rawY)) {
                // The keyboard is treated as hidden first, so an open editor commits before the
                // list or settings screen opens.
                onKeyboardChanged(false);
                openProgramList(false);
            }
            if (rightBtnRect.contains(rawX, rawY)) {
                onKeyboardChanged(false);
                openSettings();
            }
        } else {
            int[] screenLoc = new int[2];
            screenView.getLocationOnScreen(screenLoc);
            // Converts the event from the touched view's coordinates into the screen view's: with
            // the view at (0,100) and the screen view at (0,300), y 450 becomes 250.
            event.offsetLocation(parentX - screenLoc[0], parentY - screenLoc[1]);
            return screenView.handleTouchEvent(event);
        }
        // Title-bar touches are always reported as consumed, even when they hit no button.
        return true;
    }
}
