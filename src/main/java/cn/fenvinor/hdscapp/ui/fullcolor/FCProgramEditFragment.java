/*
 * Runs the full-color program editor: it loads a Screen, shows one of its Programs in a
 * ScreenView, and keeps a menu of that program and its areas in step with a matching list of
 * setting fragments in a pager. The lifecycle order matters: onCreate registers for bus events,
 * onCreateView creates the lists, and onViewCreated binds views, loads the screen and then applies
 * any screen size that arrived early. Area clicks on the canvas, menu taps and delete, add and
 * move actions all change the two lists, selectedIndex and selectedArea together. Keyboard input
 * is shown as a separate fragment, and its confirmation brings the canvas selection back.
 */
package cn.fenvinor.hdscapp.ui.fullcolor;

import android.content.Context;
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
import androidx.fragment.app.FragmentTransaction;

import cn.fenvinor.hdscapp.HDApplication;
import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.base.BaseFragment;
import cn.fenvinor.hdscapp.entity.event.HandleKeyboardEvent;
import cn.fenvinor.hdscapp.entity.event.ScreenParamsEvent;
import cn.fenvinor.hdscapp.ui.dialog.DeleteAreaDialog;
import cn.fenvinor.hdscapp.ui.dialog.HandleKeyboardFragment;
import cn.fenvinor.hdscapp.ui.dialog.PartitionAreaDialog;
import cn.fenvinor.hdscapp.ui.fullcolor.program.FCBaseSettingFragment;
import cn.fenvinor.hdscapp.ui.fullcolor.program.FCClockSettingFragment;
import cn.fenvinor.hdscapp.ui.fullcolor.program.FCCreateAreaFragment;
import cn.fenvinor.hdscapp.ui.fullcolor.program.FCCustomAreaSettingFragment;
import cn.fenvinor.hdscapp.ui.fullcolor.program.FCImageSettingFragment;
import cn.fenvinor.hdscapp.ui.fullcolor.program.FCProgramSettingFragment;
import cn.fenvinor.hdscapp.ui.fullcolor.program.FCTextSettingFragment;
import cn.fenvinor.hdscapp.ui.fullcolor.view.FCWidgetMenuViewGroup;
import cn.fenvinor.hdscapp.view.CustomViewPager;

import com.galtedex.fullcolorprogram.model.Area;
import com.galtedex.fullcolorprogram.model.Program;
import com.galtedex.fullcolorprogram.model.Screen;
import com.galtedex.fullcolorprogram.view.screen.ScreenView;
import com.galtedex.fullcolorprogram.view.widget.AreaView;
import com.galtedex.fullcolorprogram.view.widget.ProgramView;
import com.fenvinor.applibs.entity.Card;

import home.HomeDelegate;

import delegate.FCSettingDelegate;

import cn.fenvinor.hdscapp.entity.model.FirstMenuItemModel;

import event.EventBusManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import app.options.SplitLayoutHelper;
import app.options.ScreenStorage;
import app.options.DeviceLinkManager;
import app.options.EventBusHelper;
import app.options.ProgramLayout;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.util.StatusBarHelper;
import app.options.DisplayUtils;

/**
 * Acts as the delegate for every setting fragment it creates, as the listener for both menu
 * levels, and as the keyboard listener, so callbacks from all of these come back into the same
 * selection state.
 */
public class FCProgramEditFragment extends BaseFragment implements FCSettingDelegate,
        FCWidgetMenuViewGroup.FirstMenuClickListener,
        FCWidgetMenuViewGroup.SecondMenuClickListener,
        HandleKeyboardFragment.KeyboardListener {
    private static final String TAG = "FCProgramEditFragment";

    /**
     * Set in onAttach from the host activity and used to push, pop and open the editor's other
     * pages.
     */
    private HomeDelegate homeDelegate;
    private TextView titleView;
    private TextView areaInfoText;
    private TextView scaleText;
    private ImageView programListIcon;
    private ImageView settingsButton;
    private ImageView hideView;
    private ImageView partitionButton;
    private ImageView moveButton;
    private FCWidgetMenuViewGroup menuView;
    private CustomViewPager pager;
    private ScreenView screenView;
    private View overlayView;
    
    /**
     * Either loaded from storage or built by createDefaultScreen, and never null after loadScreen;
     * handleMessage uses a null value to tell that the view is not ready yet.
     */
    private Screen screen;
    private Program program;
    private ProgramView programView;
    /**
     * Matched by index with settingFragments: index 0 is always the program entry, and area
     * entries follow in the program's child order.
     */
    private List<FirstMenuItemModel> menuItems;
    private List<FCBaseSettingFragment> settingFragments;
    /**
     * Index into both menuItems and settingFragments of the entry marked selected; 0 means the
     * program entry is selected.
     */
    private int selectedIndex;
    /**
     * Null while the program entry is selected; otherwise it is the area whose bounds are shown in
     * areaInfoText.
     */
    private Area selectedArea;
    /**
     * Holds a sticky size event that arrived before the screen was loaded, until onViewCreated
     * applies it.
     */
    private ScreenParamsEvent pendingScreenParams;
    
    private HandleKeyboardFragment keyboardFragment;
    /**
     * keyboardShown is true while a keyboard fragment added by showKeyboard is open, and
     * inputActive is true once the soft keyboard has been reported visible; onKeyboardChanged
     * needs both to auto-confirm.
     */
    private boolean keyboardShown;
    private boolean inputActive = false;
    
    /**
     * Added to a touch's y in onViewTouch to move it into the same coordinate frame as the title
     * bar's on-screen rectangles.
     */
    private int statusBarHeight;

    private void openSettings() {
        // isFastClick drops repeated taps, so a double tap cannot open two settings pages.
        if (isFastClick()) {
            return;
        }
        FCSettingsFragment fragment = new FCSettingsFragment();
        fragment.setController(this);
        homeDelegate.openFragment(fragment, 2);
    }

    private void openPartitionDialog() {
        if (program == null || programView == null) {
            return;
        }
        // The chosen fill and split modes are applied to the current areas only; unlike
        // onAreaCreated, no new area is added.
        PartitionAreaDialog dialog = PartitionAreaDialog.newInstance(
            (fillMode, splitMode) -> applySplitMode(fillMode, splitMode),
            SplitLayoutHelper.getFullColorPartitionTypes(program, false)
        );
        dialog.showFragment(getFragmentManager(), "PartitionAreaDialog");
    }

    /**
     * Sends both lists to the menu view and then selects the page, so the pager shows the fragment
     * for selectedIndex.
     */
    private void refreshMenu() {
        menuView.setFirstMenuData(menuItems);
        menuView.setFragments(settingFragments);
        menuView.selectPage(selectedIndex);
    }

    /**
     * Builds a fresh ProgramView before loadProgramAreas runs, because addAreaFragment looks up
     * each AreaView in programView and the program setting fragment is given programView.
     */
    private void switchProgram(@NonNull Program target) {
        Log.d(TAG, "switchProgram: " + target.getName());
        program = target;
        // Stored on the screen so loadScreen opens this program again next time.
        screen.setLastEditProgram(program);
        setProgramTitle(program.getName());
        programView = new ProgramView(getContext(), program);
        screenView.setProgramView(programView);
        for (int i = 0; i < program.getChildCount(); i++) {
            Area area = (Area) program.getChildAt(i);
            AreaView areaView = new AreaView(getContext(), area);
            programView.addChildView(areaView);
            areaView.updateLayout();
            // Each area view first shows the first child of its area.
            areaView.setDisplayedChild(area.getChildAt(0));
        }
        loadProgramAreas(target);
        updateNavButtons();
    }

    private void updateAreaInfo(Area area) {
        // Formats as "x,y w,h"; with no area selected it shows the whole screen, for example "0,0
        // 128,64" for a 128 by 64 screen.
        String info = area != null
                ? area.getX() + "," + area.getY() + " " + area.getWidth() + "," + area.getHeight()
                : "0,0 " + screen.getWidth() + "," + screen.getHeight();
        areaInfoText.setText(info);
    }

    private void updateNavButtons() {
        // Move and partition only make sense with two or more areas, so one area or none hides
        // both buttons.
        boolean hasMultipleAreas = program != null && program.getChildCount() > 1;
        moveButton.setVisibility(hasMultipleAreas ? View.VISIBLE : View.GONE);
        partitionButton.setVisibility(hasMultipleAreas ? View.VISIBLE : View.GONE);
    }

    private void updateScaleText(float scale) {
        // Converts the zoom factor to a truncated percentage: 1.5 gives "150%" and 0.755 gives
        // "75%".
        scaleText.setText((int) (scale * 100) + "%");
    }

    /**
     * Makes the area fill the program inside its border; for a 128 by 64 program with a 2-pixel
     * border, the area gets (2,2) and size 124 by 60.
     */
    private void initAreaBounds(Area area) {
        int borderOffset = program.isBorderEnable() ? program.getBorderSize() : 0;
        area.setX(borderOffset);
        area.setY(borderOffset);
        area.setWidth(program.getWidth() - 2 * borderOffset);
        area.setHeight(program.getHeight() - 2 * borderOffset);
        
        // Creates the AreaView here, so addArea and addAreaFragment can later find it through
        // programView.findAreaView.
        AreaView areaView = new AreaView(requireContext(), area);
        programView.addChildView(areaView);
        areaView.updateLayout();
        areaView.setDisplayedChild(area.getChildAt(0));
    }

    /**
     * Adds one menu entry and one setting fragment for the area at the same time, which keeps the
     * two lists the same length; an area type that matches no case adds nothing to either.
     */
    private void addAreaFragment(Area area, boolean selected) {
        AreaView areaView = programView.findAreaView(area);
        switch (area.getAreaType()) {
            case Area.CUSTOM_AREA:
                menuItems.add(new FirstMenuItemModel(getString(R.string.string_area),
                        true, selected, area));
                FCCustomAreaSettingFragment customFragment = new FCCustomAreaSettingFragment();
                customFragment.setAreaView(areaView);
                customFragment.setDelegate(this);
                settingFragments.add(customFragment);
                break;
            case Area.IMAGE_AREA:
                menuItems.add(new FirstMenuItemModel(getString(R.string.string_image),
                        true, selected, area));
                FCImageSettingFragment imageFragment = new FCImageSettingFragment();
                imageFragment.setAreaView(areaView);
                imageFragment.setDelegate(this);
                settingFragments.add(imageFragment);
                break;
            case Area.CLOCK_AREA:
                menuItems.add(new FirstMenuItemModel(getString(R.string.string_clock),
                        true, selected, area));
                FCClockSettingFragment clockFragment = new FCClockSettingFragment();
                clockFragment.bindArea(areaView);
                clockFragment.setDelegate(this);
                settingFragments.add(clockFragment);
                break;
            case Area.TEXT_AREA:
                menuItems.add(new FirstMenuItemModel(getString(R.string.string_text),
                         true, selected, area));
                FCTextSettingFragment textFragment = new FCTextSettingFragment();
                textFragment.bindArea(areaView);
                textFragment.setDelegate(this);
                settingFragments.add(textFragment);
                break;
        }
    }

    private void moveSelectedArea() {
        if (program == null || programView == null) {
            return;
        }
        // menu index 0 is the program entry, so area indices are shifted by one
        int oldIndex = program.indexOfChild(selectedArea) + 1;
        int newIndex = ProgramLayout.switchArea(program, selectedArea) + 1;
        // The swap changes which area is drawn in front, so the views are re-stacked and the
        // selection cover is redrawn.
        programView.bringAreaViewsToFront();
        screenView.updateCover();
        updateAreaInfo(selectedArea);
        if (oldIndex != 0 && newIndex != 0) {
            // Swapping the entries in both lists keeps each menu entry paired with its fragment
            // after the areas trade places.
            Collections.swap(menuItems, oldIndex, newIndex);
            Collections.swap(settingFragments, oldIndex, newIndex);
            selectedIndex = newIndex;
            refreshMenu();
        }
    }

    private Screen createDefaultScreen() {
        // Builds a fallback screen of 128 by 64 pixels with a random id and one default program.
        Screen newScreen = new Screen();
        newScreen.setWidth(128);
        newScreen.setHeight(64);
        newScreen.setId(UUID.randomUUID().toString());
        Program defaultProgram = newScreen.createDefaultProgram(requireContext());
        newScreen.addChild(defaultProgram);
        return newScreen;
    }

    private void bindListeners(View root) {
        titleView.setOnClickListener(v -> onTitleClicked(v));
        programListIcon.setOnClickListener(v -> onProgramListIconClicked(v));
        settingsButton.setOnClickListener(v -> onSettingsClicked(v));
        partitionButton.setOnClickListener(v -> onPartitionClicked(v));
        moveButton.setOnClickListener(v -> onMoveClicked(v));
        menuView.setFirstMenuClickListener(this);
        menuView.setSecondMenuClickListener(this);
        screenView.setOnAreaClickListener(areaView -> onAreaViewClicked(areaView));
        screenView.addZoomStateListener(() -> onScreenAreaChanged());
        screenView.addScaleListener(scale -> onScaleChanged(scale));
    }

    private void loadScreen() {
        // Falls back to a new default screen when storage has none.
        screen = ScreenStorage.loadDefaultScreen(HDApplication.getAppContext());
        if (screen == null) {
            screen = createDefaultScreen();
        }
        // A connected card's size and model take priority over the stored screen size.
        Card card = DeviceLinkManager.getInstance().getFullColorCard();
        if (card != null) {
            setScreenSize(card.getWidth(), card.getHeight(), card.getModelName());
        }
        screenView.setContentSize(screen.getWidth(), screen.getHeight());
        updateScaleText(screenView.getScale());
        updateAreaInfo(selectedArea);
        // Picks the program in this order: the last edited one, then the screen's first program,
        // then a new default program that is added to the screen.
        Program targetProgram = screen.getLastEditProgram();
        if (targetProgram == null) {
            if (screen.getChildCount() > 0) {
                targetProgram = (Program) screen.getChildAt(0);
            } else {
                targetProgram = screen.createDefaultProgram(requireContext());
                screen.addChild(targetProgram);
            }
        }
        switchProgram(targetProgram);
    }

    private void loadProgramAreas(Program target) {
        // Both lists are cleared together and rebuilt with the program entry first, which is the
        // order the index shift in moveSelectedArea relies on.
        menuItems.clear();
        settingFragments.clear();
        FirstMenuItemModel programMenuItem = new FirstMenuItemModel(getString(R.string.string_program),
                false, true, target);
        menuItems.add(programMenuItem);
        FCProgramSettingFragment programSettingFragment = new FCProgramSettingFragment();
        programSettingFragment.setDelegate(this);
        programSettingFragment.setProgramView(programView);
        settingFragments.add(programSettingFragment);
        for (int i = 0; i < target.getChildCount(); i++) {
            Area area = (Area) target.getChildAt(i);
            // When the program has any area, the first area takes the selection from the program
            // entry and selectedIndex becomes 1.
            if (i == 0) {
                programMenuItem.setSelectedState(false);
                addAreaFragment(area, true);
                selectedIndex = 1;
                selectedArea = area;
            } else {
                addAreaFragment(area, false);
            }
        }
        refreshMenu();
    }

    /**
     * Runs from onCreateView, so the lists exist before initViews passes settingFragments to
     * setupViewPager.
     */
    private void initLists() {
        menuItems = new ArrayList<>();
        settingFragments = new ArrayList<>();
        statusBarHeight = StatusBarHelper.getStatusBarHeight(requireContext());
    }

    private void initViews(View view) {
        titleView = (TextView) view.findViewById(R.id.fc_program_edit_title);
        programListIcon = (ImageView) view.findViewById(R.id.fc_program_edit_program_list);
        settingsButton = (ImageView) view.findViewById(R.id.fc_program_edit_settings);
        hideView = (ImageView) view.findViewById(R.id.fc_program_edit_close);
        screenView = (ScreenView) view.findViewById(R.id.fc_program_edit_screen);
        partitionButton = (ImageView) view.findViewById(R.id.fc_program_edit_partition);
        moveButton = (ImageView) view.findViewById(R.id.fc_program_edit_move);
        menuView = (FCWidgetMenuViewGroup) view.findViewById(R.id.fc_program_edit_menu);
        pager = (CustomViewPager) view.findViewById(R.id.fc_program_edit_vp);
        areaInfoText = (TextView) view.findViewById(R.id.fc_program_edit_area_text);
        scaleText = (TextView) view.findViewById(R.id.fc_program_edit_scale);
        overlayView = view.findViewById(R.id.fc_program_edit_overlay);
        // Links the menu view to the pager through the child fragment manager, so the setting
        // pages belong to this fragment.
        menuView.setupViewPager(getChildFragmentManager(), pager, settingFragments);
        bindListeners(view);
    }

    private void onTitleClicked(View v) {
        openProgramList();
    }

    private void onProgramListIconClicked(View v) {
        openProgramList();
    }

    private void onSettingsClicked(View v) {
        openSettings();
    }

    private void onPartitionClicked(View v) {
        openPartitionDialog();
    }

    private void onMoveClicked(View v) {
        moveSelectedArea();
    }

    /**
     * Runs when the partition dialog returns for a newly created area: the split modes are set
     * first, the area gets full inner bounds and its view, then the layout divides the space and
     * the area joins the menu.
     */
    private void applySplitAndAdd(Area area, int fillMode, int splitMode) {
        program.setSplitMode(fillMode);
        program.setDiySplitType(splitMode);
        initAreaBounds(area);
        ProgramLayout.applyLayout(program, true);
        addArea(area);
    }

    private void confirmDeleteArea(FirstMenuItemModel menuItem, int position) {
        removeMenuItem(menuItem, position);
    }

    /**
     * Reapplies the layout to the existing areas; the views are brought to front and the cover is
     * redrawn because the area bounds may have changed.
     */
    private void applySplitMode(int fillMode, int splitMode) {
        program.setSplitMode(fillMode);
        program.setDiySplitType(splitMode);
        ProgramLayout.applyLayout(program, true);
        programView.bringAreaViewsToFront();
        screenView.updateCover();
        updateAreaInfo(selectedArea);
    }

    /**
     * Finds the menu entry whose node equals the clicked area; the loop counts settingFragments
     * but reads menuItems, so it depends on the two lists having the same length.
     */
    private void onAreaViewClicked(AreaView areaView) {
        if (areaView == null) {
            return;
        }
        selectedArea = areaView.getModel();
        for (int i = 0; i < settingFragments.size(); i++) {
            FirstMenuItemModel menuItem = menuItems.get(i);
            if (menuItem.getNode().equals(selectedArea)) {
                // Closes an open second-level menu first, so the newly selected page does not stay
                // locked.
                if (menuView.isSecondMenuShown()) {
                    unlockEditing();
                }
                onFirstMenuItemSelected(menuItem, i);
                // editArea is called even when onFirstMenuItemSelected returns early because the
                // entry was already selected.
                screenView.editArea(selectedArea);
                break;
            }
        }
    }

    private void onAreaCreated(Area area) {
        // The create-area page is popped before any check, so it closes even when no area came
        // back.
        homeDelegate.popFragment();
        if (area == null || program == null) {
            return;
        }
        // The first area needs no partition choice: it uses split mode 0 and takes the whole inner
        // area of the program.
        if (program.getChildCount() == 0) {
            program.setSplitMode(0);
            initAreaBounds(area);
            addArea(area);
            return;
        }
        // With areas already present, the new area is only added once the user picks a partition
        // in the dialog.
        PartitionAreaDialog dialog = PartitionAreaDialog.newInstance(
            (fillMode, splitMode) -> applySplitAndAdd(area, fillMode, splitMode),
            SplitLayoutHelper.getFullColorPartitionTypes(program, true)
        );
        dialog.showFragment(getFragmentManager(), "PartitionAreaDialog");
    }

    private void onScreenAreaChanged() {
        updateAreaInfo(selectedArea);
    }

    /**
     * Removes the area's view and, if any areas remain, recomputes the split mode and layout for
     * them; then fixes the menu selection.
     */
    private void removeMenuItem(FirstMenuItemModel menuItem, int position) {
        if (menuView.isSecondMenuShown()) {
            unlockEditing();
        }
        if (program != null) {
            AreaView areaView = programView.findAreaView((Area) menuItem.getNode());
            if (areaView != null) {
                programView.removeChildView(areaView);
                if (program.getChildCount() > 0) {
                    SplitLayoutHelper.applyFullColorSplitMode(program);
                    ProgramLayout.applyLayout(program, true);
                    programView.bringAreaViewsToFront();
                }
            }
        }
        menuItems.remove(menuItem);
        // If a different entry was removed, selectedIndex is moved to wherever the selected entry
        // now sits; for example, removing A from [P, A, B*] leaves [P, B*] with selectedIndex 1.
        if (!menuItem.isSelectedState()) {
            for (int i = 0; i < menuItems.size(); i++) {
                if (menuItems.get(i).isSelectedState()) {
                    selectedIndex = i;
                    break;
                }
            }
        } else {
            // If the removed entry was selected, the selection falls back to the program entry at
            // index 0.
            if (menuItems.size() > 0) {
                menuItems.get(0).setSelectedState(true);
            }
            selectedIndex = 0;
        }
        // The fragment is removed by position, while the menu entry was removed by identity; the
        // size check avoids an exception for a stale position.
        if (position < settingFragments.size()) {
            settingFragments.remove(position);
        }
        refreshMenu();
        // Index 0 means the program is selected, so the area selection and its info text are
        // cleared.
        if (selectedIndex == 0) {
            selectedArea = null;
            screenView.refresh();
            updateAreaInfo(null);
        } else {
            screenView.updateCover();
            updateAreaInfo(selectedArea);
        }
        updateNavButtons();
    }

    private void addArea(Area area) {
        programView.bringAreaViewsToFront();
        screenView.editArea(area);
        // Captured before the new entry is appended, so it is the position addAreaFragment gives
        // to the new area.
        int newIndex = menuItems.size();
        for (int i = 0; i < newIndex; i++) {
            menuItems.get(i).setSelectedState(false);
        }
        addAreaFragment(area, true);
        selectedIndex = newIndex + 1;
        refreshMenu();
        updateNavButtons();
    }

    private void onScaleChanged(float scale) {
        updateScaleText(scale);
    }

    /**
     * Fragments the pager has not attached yet are skipped, since they cannot react to the change.
     */
    private void setSettingsEnabled(boolean enabled) {
        for (int i = 0; i < settingFragments.size(); i++) {
            FCBaseSettingFragment fragment = settingFragments.get(i);
            if (fragment == null || !fragment.isAdded()) {
                continue;
            }
            fragment.onVisibilityChanged(enabled);
        }
    }

    private void openProgramList() {
        if (isFastClick()) {
            return;
        }
        FCProgramListFragment fragment = new FCProgramListFragment();
        fragment.setController(this);
        homeDelegate.openFragment(fragment, 1);
    }

    /**
     * Stops pager swiping and shows the second-level menu, so the user stays on the current
     * setting page until unlockEditing runs.
     */
    public void lockEditing(boolean menuIconEnabled, String secondMenuTitle, String containerTag) {
        pager.setCanScroll(false);
        menuView.showSecondMenu(true, menuIconEnabled, secondMenuTitle, containerTag);
        setSettingsEnabled(true);
    }

    @Override
    public void setSecondMenuExtraText(String tag) {
        menuView.setSecondMenuExtraText(tag);
    }

    @Override
    public void setProgramTitle(String title) {
        titleView.setText(title == null ? "" : title);
    }

    /**
     * Each side is raised to at least 8 pixels, so (4, 64) becomes (8, 64); the screen and views
     * are only updated when the size really changes.
     */
    public void setScreenSize(int width, int height, String cardModel) {
        if (width < 8) width = 8;
        if (height < 8) height = 8;
        if (screen.getWidth() != width || screen.getHeight() != height) {
            screen.setScreenSize(width, height);
            screenView.setContentSize(width, height);
            if (programView != null) {
                programView.refreshAreaViews();
            }
            updateAreaInfo(selectedArea);
        }
        // A null model leaves the stored card model unchanged, which is how bus events resize
        // without touching it.
        if (cardModel != null) {
            screen.setCardModel(cardModel);
        }
    }

    @Override
    public void onKeyboardChanged(boolean visible) {
        // When the soft keyboard hides while an input session from showKeyboard is active, the
        // input is confirmed automatically.
        if (!visible && inputActive && keyboardShown && keyboardFragment != null) {
            keyboardFragment.onConfirm();
            inputActive = false;
        }
        if (visible) {
            inputActive = true;
        }
        // The overlay is hidden while the keyboard is visible and shown again when it closes.
        overlayView.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void onProgramSelected(Program program) {
        switchProgram(program);
    }

    @Override
    public void setSecondMenuVisible(boolean menuIconEnabled, boolean visible, String secondMenuTitle,
            String containerTag) {
        // The visible argument becomes lockEditing's menu-icon flag; a false menuIconEnabled
        // always unlocks.
        if (menuIconEnabled) {
            lockEditing(visible, secondMenuTitle, containerTag);
        } else {
            unlockEditing();
        }
    }

    @Override
    public void showKeyboard(HandleKeyboardFragment keyboardFragment) {
        if (isFastClick()) {
            return;
        }
        this.keyboardFragment = keyboardFragment;
        // The keyboard is added as a fragment with no container, and commitAllowingStateLoss lets
        // the commit go through even after the host's state has been saved.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        keyboardFragment.setKeyboardListener(this);
        transaction.add(keyboardFragment, "InputEditFragment");
        transaction.commitAllowingStateLoss();
        keyboardShown = true;
        EventBusManager.getDefault().post(new HandleKeyboardEvent(null));
    }

    @Override
    public void onConfirmed() {
        // Redraws the canvas with the confirmed input and selects the current area again, then
        // resets every keyboard flag.
        screenView.refresh();
        screenView.selectArea(selectedArea);
        keyboardFragment = null;
        keyboardShown = false;
        inputActive = false;
        overlayView.setVisibility(View.VISIBLE);
    }

    public void unlockEditing() {
        pager.setCanScroll(true);
        menuView.showSecondMenu(false, false, "", "");
        setSettingsEnabled(false);
    }

    @Override
    public void onAddClick() {
        if (isFastClick() || program == null) {
            return;
        }
        // A program may hold at most 4 areas.
        if (program.getChildCount() >= 4) {
            showToast(getString(R.string.string_area_most));
            return;
        }
        // Refuses to add an area when no partition type is available for adding one.
        if (SplitLayoutHelper.getFullColorPartitionTypes(program, true).isEmpty()) {
            showToast(getString(R.string.string_partition_not));
            return;
        }
        FCCreateAreaFragment createFragment = new FCCreateAreaFragment();
        createFragment.setCallback(area -> onAreaCreated(area));
        homeDelegate.pushFragment(createFragment);
    }

    @Override
    public Screen getScreen() {
        return screen;
    }

    @Override
    public void onFirstMenuItemSelected(FirstMenuItemModel menuItem, int position) {
        // Selecting the entry that is already selected does nothing.
        if (program == null || position == selectedIndex) {
            return;
        }
        for (int i = 0; i < menuItems.size(); i++) {
            menuItems.get(i).setSelectedState(i == position);
        }
        selectedIndex = position;
        menuView.setFirstMenuData(menuItems);
        menuView.selectPage(selectedIndex);
        
        // The entry's node type decides the canvas state: a Program clears the area selection, and
        // an Area selects it and shows its bounds.
        if (menuItem.getNode() instanceof Program) {
            selectedArea = null;
            screenView.refresh();
            updateAreaInfo(null);
        } else if (menuItem.getNode() instanceof Area) {
            selectedArea = (Area) menuItem.getNode();
            screenView.selectArea(selectedArea);
            updateAreaInfo(selectedArea);
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void handleMessage(ScreenParamsEvent event) {
        // The sticky event is removed so that it is handled only once.
        EventBusManager.getDefault().removeStickyEvent(ScreenParamsEvent.class);
        // Registration in onCreate can deliver the sticky event before onViewCreated has loaded
        // the screen, so the size is held until then.
        if (screen == null) {
            pendingScreenParams = event;
            return;
        }
        setScreenSize(event.width, event.height, null);
    }

    @Override
    public Program getProgram() {
        return program;
    }

    @Override
    public void onClick() {
        unlockEditing();
    }

    @Override
    public void onAttach(@NonNull Context activity) {
        super.onAttach(activity);
        // The host activity must implement HomeDelegate; otherwise attaching throws.
        if (activity instanceof HomeDelegate) {
            homeDelegate = (HomeDelegate) activity;
            return;
        }
        throw new RuntimeException(activity + " must implement IHomeDelegate");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, which covers the whole span in which
        // handleMessage may be called.
        EventBusHelper.register(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        initLists();
        return inflater.inflate(R.layout.fragment_fc_program_edit, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusHelper.unregister(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        hideView.setVisibility(View.GONE);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        loadScreen();
        // Applied after loadScreen, so a size sent by the bus overrides the stored or card size.
        if (pendingScreenParams != null) {
            ScreenParamsEvent pending = pendingScreenParams;
            pendingScreenParams = null;
            setScreenSize(pending.width, pending.height, null);
        }
    }

    @Override
    public void onFirstMenuItemIconClick(FirstMenuItemModel menuItem, int position) {
        DeleteAreaDialog dialog = new DeleteAreaDialog();
        // The area is deleted only after the user confirms in the dialog.
        dialog.setListener(() -> confirmDeleteArea(menuItem, position));
        dialog.show(getFragmentManager(), "DeleteAreaDialog");
    }


    // Touches in the title bar trigger its buttons; the rest is forwarded to the screen view.
    @Override
    public boolean onViewTouch(View v, MotionEvent event) {
        // y is shifted by the status bar height; x is used as given.
        int eventX = (int) event.getX();
        int eventY = (int) (event.getY() + statusBarHeight);
        int[] itemPos = new int[2];
        v.getLocationOnScreen(itemPos);
        int startPosX = itemPos[0];
        int startPosY = itemPos[1];
        int titleHeight = DisplayUtils.dipToPx(requireContext(), 44.0f);
        int screenBottom = (int) getResources().getDimension(R.dimen.hd_container_top_height);
        int[] iconPos = new int[2];
        programListIcon.getLocationOnScreen(iconPos);
        // The program-list and settings hit areas are squares 44 dp wide, measured from each
        // button's top-left corner on screen.
        Rect iconRect = new Rect(iconPos[0], iconPos[1], iconPos[0] + titleHeight,
                iconPos[1] + titleHeight);
        int[] settingsPos = new int[2];
        settingsButton.getLocationOnScreen(settingsPos);
        Rect settingRect = new Rect(settingsPos[0], settingsPos[1], settingsPos[0] + titleHeight,
                settingsPos[1] + titleHeight);
        int[] titlePos = new int[2];
        titleView.getLocationOnScreen(titlePos);
        Rect titleRect = new Rect(titlePos[0], titlePos[1], titlePos[0] + titleView.getWidth(),
                titlePos[1] + titleView.getHeight());
        // Any touch at or above the container's top height is consumed here, even if it hits no
        // button, and the keyboard is closed before a page opens.
        if (eventY <= screenBottom) {
            if (iconRect.contains(eventX, eventY) || titleRect.contains(eventX, eventY)) {
                onKeyboardChanged(false);
                openProgramList();
            }
            if (settingRect.contains(eventX, eventY)) {
                onKeyboardChanged(false);
                openSettings();
            }
            return true;
        }
        // The offset is the difference between this view's and the screen view's on-screen
        // positions; with v at (0,0) and screenView at (0,200), a touch at y 500 reaches the
        // screen view at y 300.
        screenView.getLocationOnScreen(itemPos);
        event.offsetLocation(startPosX - itemPos[0], startPosY - itemPos[1]);
        return screenView.onCoverTouchEvent(event);
    }

    @Override
    public HomeDelegate getHomeDelegate() {
        return homeDelegate;
    }
}
