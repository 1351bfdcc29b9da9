/*
 * Edits one animated-word widget on a display area and pushes every change to the host for
 * redrawing. setArea hands in the area, and the fragment keeps direct references to its word,
 * border and extended background. onViewCreated finds the controls and copies the model into them.
 * After that, each tap, popup choice or list pick writes a field in place and then calls
 * callback.refreshView. Border, picture and colorful backgrounds share one bottom list, whose
 * adapter and layout manager are swapped according to the current PanelType pair. An event-bus
 * subscription registered when the view is created (and dropped in onDestroyView) receives the
 * pictures chosen in the picture activities this fragment starts.
 */
package cn.fenvinor.hdscapp.ui.program;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import cn.fenvinor.hdscapp.HDApplication;
import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.entity.enumeration.ItemType;
import cn.fenvinor.hdscapp.entity.event.PictureSelectionEvent;
import cn.fenvinor.hdscapp.entity.event.WidgetMenuToggleEvent;
import cn.fenvinor.hdscapp.entity.model.BorderEffectModel;
import cn.fenvinor.hdscapp.entity.model.BorderTypeModel;
import cn.fenvinor.hdscapp.entity.model.CancelBorderTypeModel;
import cn.fenvinor.hdscapp.entity.model.ColorModel;
import cn.fenvinor.hdscapp.entity.model.EffectModel;
import cn.fenvinor.hdscapp.entity.model.FontAutoModel;
import cn.fenvinor.hdscapp.entity.model.FontSizeModel;
import cn.fenvinor.hdscapp.entity.model.NumberChooseModel;
import cn.fenvinor.hdscapp.entity.model.PictureSelectionModel;
import cn.fenvinor.hdscapp.entity.model.RecyclerViewDataModel;
import cn.fenvinor.hdscapp.ui.adapter.BackgroundImageAdapter;
import cn.fenvinor.hdscapp.ui.adapter.BorderEffectAdapter;
import cn.fenvinor.hdscapp.ui.adapter.BorderTypeAdapter;
import cn.fenvinor.hdscapp.ui.adapter.ColorfulTypeAdapter;
import cn.fenvinor.hdscapp.ui.adapter.ColorfulTypeSpeedAdapter;
import cn.fenvinor.hdscapp.ui.adapter.FontColorAdapter;
import cn.fenvinor.hdscapp.ui.adapter.FontTypeAdapter;
import cn.fenvinor.hdscapp.ui.adapter.ItemSelectMenuAdapter;
import cn.fenvinor.hdscapp.ui.adapter.TextEffectAdapter;
import cn.fenvinor.hdscapp.ui.adapter.TextFontSizeAdapter;
import cn.fenvinor.hdscapp.ui.common.PictureLocalSelectionActivity;
import cn.fenvinor.hdscapp.ui.common.PictureSourceSelectionActivity;
import cn.fenvinor.hdscapp.ui.dialog.RichEditDialogFragment;
import cn.fenvinor.hdscapp.ui.dialog.SelectImageTypeDialog;
import cn.fenvinor.hdscapp.util.CustomLinearLayoutManager;
import cn.fenvinor.hdscapp.view.ColorEditText;
import cn.fenvinor.hdscapp.view.CustomHorizontalScrollView;
import cn.fenvinor.hdscapp.view.CustomSwitch;
import cn.fenvinor.singlecolor.model.area.AnimationWordArea;
import cn.fenvinor.singlecolor.model.effect.Border;
import cn.fenvinor.singlecolor.model.effect.ExtBackground;
import cn.fenvinor.singlecolor.model.widget.AnimationWord;

import com.bumptech.glide.Glide;
import com.fenvinor.applibs.entity.model.FontTypefaceModel;

import cn.fenvinor.hdscapp.dialog.ItemSelectMenu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import app.options.ColorfulGifCatalog;
import app.options.NeonBackgroundStore;
import app.options.OptionLists;
import app.options.SettingItemFactory;
import app.options.ToastUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.dialog.ResultListener;

import app.card.FontManager;


import app.options.DisplayUtils;

import event.EventBusManager;


import app.font.FontPreferences;

/**
 * UI logic:
 * 1. Bind initial data to view (view initialization and data copy)
 * 2. Event handling (model changes)
 * 3. Show menu on view operation (set adapter and data for menu)
 */
public class AnimatedWordFragment extends PlugFragment implements FontTypeAdapter.FontTypeClickListener,
        TextFontSizeAdapter.FontClickListener, FontColorAdapter.OnColorSelectedListener,
        TextEffectAdapter.EffectClickListener, BorderTypeAdapter.BorderTypeListener, BorderEffectAdapter.EffectListener, ColorfulTypeAdapter.OnColorfulItemSelectedListener,
        ColorfulTypeSpeedAdapter.OnSpeedSelectedListener, BackgroundImageAdapter.LongPressListener, ResultListener {

    /**
     * Widget area being edited, assigned only by setArea; while it is null, every isNotReady guard
     * makes user actions return without effect.
     */
    private AnimationWordArea area;
    /**
     * Word object taken from area; text, font, style, alignment and effect timing are written
     * straight into it before each refreshView call.
     */
    private AnimationWord word;
    /**
     * Same object as area.border, so enabling, choosing or timing a border here changes the area's
     * border directly.
     */
    private Border border;

    /**
     * Full-size bitmap of the chosen border type, shown in the border preview; null makes
     * refreshBorderImage show the empty label instead.
     */
    private Bitmap borderBitmap;
    /**
     * Effect entries, each map holding an int under "value" and a display name under "name";
     * getEffectName searches it.
     */
    private List<Map<String, Object>> effectTypeMaps;
    /**
     * Built-in background entries; a preset pick stores isAssetsBackground true so
     * findBackgroundMap searches this list.
     */
    private List<Map<String, Object>> assetsBackgroundMaps;
    /**
     * Backgrounds the user has added, kept in memory and saved through NeonBackgroundStore after
     * every add or remove; entries carry "tag", "value" ("-1") and "imagePath" strings.
     */
    private List<Map<String, Object>> userBackgroundMaps;
    /**
     * Set to area.extBackground by setArea; refreshTypeList, setupSpeedAdapter and bindData read
     * the enable flags and speeds from it.
     */
    private ExtBackground extBackground;

    private View toolbarView;
    private View contentView;
    private ColorEditText textEditor;
    private CustomHorizontalScrollView scrollView;

    private FrameLayout fontNameLayout;
    private FrameLayout fontSizeLayout;
    private LinearLayout fontColorLayout;
    private LinearLayout boldLayout;
    private LinearLayout italicLayout;
    private LinearLayout underlineLayout;
    private LinearLayout alignLeftLayout;
    private LinearLayout alignRightLayout;
    private LinearLayout alignCenterLayout;

    private TextView fontNameText;
    private TextView fontSizeText;
    private ImageView expandArrow;

    private View playCountRow;
    private View effectSpeedRow;
    private View holdTimeRow;
    private TextView frameCountText;
    private LinearLayout centerCorrectionLayout;
    private CustomSwitch hollowSwitch;

    private TextView effectTypeText;
    private TextView playCountText;
    private TextView effectSpeedText;
    private TextView holdTimeText;
    private TextView centerCorrectionText;

    private TextView borderEmptyText;
    private ImageView borderImage;
    private TextView backgroundEmptyText;
    private ImageView backgroundImage;
    private TextView colorfulEmptyText;
    private ImageView colorfulImage;

    private View effectPanel;
    private View typeTab;
    private View settingsTab;
    private ImageView typeTabIcon;
    private ImageView settingsTabIcon;
    private RecyclerView listView;

    /**
     * Panel the type tab shows; set together with settingsPanel by the border, picture and
     * colorful tab handlers so the two tabs can switch back and forth.
     */
    private PanelType currentPanel;
    /**
     * Panel the settings tab shows when refreshSettingsList runs.
     */
    private PanelType settingsPanel;
    private TextEffectAdapter effectAdapter;
    private List<RecyclerViewDataModel> effectModels;

    private BorderTypeAdapter borderTypeAdapter;
    private List<RecyclerViewDataModel> borderTypeModels;

    private BorderEffectAdapter borderEffectAdapter;
    private List<RecyclerViewDataModel> borderEffectModels;

    private ColorfulTypeAdapter colorfulTypeAdapter;
    private BackgroundImageAdapter backgroundImageAdapter;
    private ColorfulTypeSpeedAdapter colorfulSpeedAdapter;
    private LinearLayoutManager linearLayoutManager;
    private GridLayoutManager gridLayoutManager;
    private CustomLinearLayoutManager customLayoutManager;
    private List<RecyclerViewDataModel> speedModels;
    /**
     * List currently fed to the background or colorful adapter; setupBackgroundAdapter replaces it
     * on each call.
     */
    private List<Map<String, Object>> backgroundMaps;

    private ColorChangeListener colorChangeListener;

    /**
     * True while the colorful panel is active; onItemSelected and handleSpeedChange use it to
     * decide whether to write colorful fields or picture-background fields.
     */
    private boolean isColorfulMode;
    /**
     * Set when the fragment becomes visible before callback exists, so onAttach can finish
     * registering this fragment as the result listener.
     */
    private boolean pendingRegister;
    private List<FontTypefaceModel> fontTypefaces;
    private FontTypeAdapter fontTypeAdapter;
    private List<RecyclerViewDataModel> fontSizeModels;
    private TextFontSizeAdapter fontSizeAdapter;
    private List<ColorModel> colorModels;
    private FontColorAdapter fontColorAdapter;
    /**
     * Center-correction choices as strings; a chosen entry is parsed back to an int.
     */
    private List<String> centerCorrectionOptions;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Runs before inflation so the bus registration and the option lists exist before bindData
        // reads them.
        initData();
        return inflater.inflate(R.layout.fragment_widget_animated_word, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be looked up first because bindData writes into them.
        initViews(view);
        bindData();
    }

    /*================================== Tab ==================================*/

    private void selectBorderTab() {
        // Without an area there is nothing to edit, so the tab does nothing.
        if (isNotReady()) {
            return;
        }
        // Both panels are set at once, so the type and settings tabs later toggle within the
        // border group.
        currentPanel = PanelType.BORDER_TYPE;
        settingsPanel = PanelType.BORDER_SETTINGS;
        // Fills the shared list before the panel slides in.
        refreshTypeList();
        // Value 1 is the same argument handleMessage passes when the menu is to be shown, so the
        // bottom panel opens.
        this.animateSlide(1, this.toolbarView, this.contentView);
        // Tells the host the widget menu is open and gives it the border title to display.
        this.callback.onWidgetMenuToggle(true, false, this.getString(R.string.menu_border), "");
    }

    private void selectBackgroundTab() {
        if (isNotReady()) {
            return;
        }
        // Picture-background group: the type tab lists images and the settings tab lists the
        // speed.
        currentPanel = PanelType.BACKGROUND_TYPE;
        settingsPanel = PanelType.BACKGROUND_SETTINGS;
        refreshTypeList();
        animateSlide(1, toolbarView, contentView);
        callback.onWidgetMenuToggle(true, false, getString(R.string.menu_background), "");
    }

    /**
     * Colorful group uses its own catalog in the grid but the same speed chooser as pictures.
     */
    private void selectColorfulTab() {
        if (isNotReady()) {
            return;
        }
        currentPanel = PanelType.COLORFUL_TYPE;
        settingsPanel = PanelType.COLORFUL_SETTINGS;
        refreshTypeList();
        this.animateSlide(1, this.toolbarView, this.contentView);
        this.callback.onWidgetMenuToggle(true, false, this.getString(R.string.menu_colorful), "");
    }

    /**
     * Puts the list for currentPanel into the shared RecyclerView and highlights the type tab.
     * Each branch prepares its adapter first, because the adapters are built lazily, then picks a
     * layout manager. The three choices are a linear list for borders, the scroll-lockable manager
     * for pictures and a three-column grid for colorful images.
     */
    private void refreshTypeList() {
        if (currentPanel == PanelType.BORDER_TYPE) {
            ensureBorderTypeAdapter();
            this.listView.setLayoutManager(this.linearLayoutManager);
            this.listView.setAdapter(this.borderTypeAdapter);
            setTabState(PanelType.BORDER_TYPE);
        } else if (currentPanel == PanelType.BACKGROUND_TYPE) {
            // Rebuilds backgroundMaps as preset images followed by user images and clears
            // isColorfulMode.
            setupBackgroundAdapter(true);
            this.listView.setLayoutManager(this.customLayoutManager);
            // With the picture background off, position tag 0, which the selection callbacks treat
            // as the none entry, is selected.
            if (!this.extBackground.enableBackground) {
                this.backgroundImageAdapter.setData(this.backgroundMaps, 0);
            } else {
                // The stored path plus its preset/user flag locate the map, and that map's "tag"
                // string is parsed to mark the selected cell.
                Map<String, Object> backgroundMap = findBackgroundMap(this.area.extBackground.bgGifImagePath, this.area.extBackground.isAssetsBackground);
                this.backgroundImageAdapter.setData(this.backgroundMaps, Integer.parseInt((String) Objects.requireNonNull(backgroundMap.get("tag"))));
            }
            this.listView.setAdapter(this.backgroundImageAdapter);
            setTabState(PanelType.BACKGROUND_TYPE);
        } else if (currentPanel == PanelType.COLORFUL_TYPE) {
            // Passing false switches backgroundMaps to the colorful catalog and sets
            // isColorfulMode.
            setupBackgroundAdapter(false);
            this.listView.setLayoutManager(this.gridLayoutManager);
            if (!this.extBackground.enableColorful) {
                this.colorfulTypeAdapter.setItems(this.backgroundMaps, 0);
            } else {
                // A path no longer in the catalog yields null, which falls back to selection 0
                // below.
                Map<String, Object> backgroundMap = ColorfulGifCatalog.getInstance(this.getSafeContext()).findByImagePath(this.area.extBackground.colorfulImagePath);
                this.colorfulTypeAdapter.setItems(this.backgroundMaps, backgroundMap == null ? 0 : Integer.parseInt((String) Objects.requireNonNull(backgroundMap.get("tag"))));
            }
            this.listView.setAdapter(this.colorfulTypeAdapter);
            setTabState(PanelType.COLORFUL_TYPE);
        }
    }

    /**
     * Shows the settings list for settingsPanel. Borders use the border-effect adapter. Pictures
     * and colorful share one speed adapter, which setupSpeedAdapter rebuilds each time with the
     * speed of the active group.
     */
    private void refreshSettingsList() {
        if (settingsPanel == PanelType.BORDER_SETTINGS) {
            ensureBorderEffectAdapter();
            listView.setLayoutManager(linearLayoutManager);
            listView.setAdapter(borderEffectAdapter);
            setTabState(PanelType.BORDER_SETTINGS);
        } else if (settingsPanel == PanelType.BACKGROUND_SETTINGS) {
            setupSpeedAdapter(true);
            listView.setLayoutManager(linearLayoutManager);
            listView.setAdapter(colorfulSpeedAdapter);
            setTabState(PanelType.BACKGROUND_SETTINGS);
        } else if (settingsPanel == PanelType.COLORFUL_SETTINGS) {
            setupSpeedAdapter(false);
            listView.setLayoutManager(linearLayoutManager);
            listView.setAdapter(colorfulSpeedAdapter);
            setTabState(PanelType.COLORFUL_SETTINGS);
        }
    }

    /**
     * Resets both tabs to the normal background, then highlights the tab that matches the panel
     * and swaps the icons between border and background styles. The panel row starts visible for
     * every call, so only the effect list hides it.
     */
    private void setTabState(PanelType panelType) {
        effectPanel.setVisibility(View.VISIBLE);
        typeTab.setBackgroundResource(R.drawable.tab_bg_normal);
        settingsTab.setBackgroundResource(R.drawable.tab_bg_normal);
        switch (panelType) {
            // The effect list has no type/settings pair, so the tab row is hidden and the icons
            // are left as they were.
            case EFFECT_EFFECT:
                effectPanel.setVisibility(View.GONE);
                break;
            case BORDER_TYPE:
                typeTab.setBackgroundResource(R.drawable.tab_bg_selected);
                typeTabIcon.setImageResource(R.drawable.type_selected);
                settingsTabIcon.setImageResource(R.drawable.setting_nor);
                break;
            case BORDER_SETTINGS:
                settingsTab.setBackgroundResource(R.drawable.tab_bg_selected);
                typeTabIcon.setImageResource(R.drawable.type_nor);
                settingsTabIcon.setImageResource(R.drawable.setting_selected);
                break;
            // Picture and colorful type lists share the background-style icons.
            case BACKGROUND_TYPE:
            case COLORFUL_TYPE:
                typeTab.setBackgroundResource(R.drawable.tab_bg_selected);
                typeTabIcon.setImageResource(R.drawable.bg_selected);
                settingsTabIcon.setImageResource(R.drawable.setting_nor);
                break;
            case BACKGROUND_SETTINGS:
            case COLORFUL_SETTINGS:
                settingsTab.setBackgroundResource(R.drawable.tab_bg_selected);
                typeTabIcon.setImageResource(R.drawable.bg_nor);
                settingsTabIcon.setImageResource(R.drawable.setting_selected);
                break;
        }
    }

    /*============================== Menu Actions =============================*/

    private void showEffectMenu() {
        // Opens the effect list in the same slide-up panel that borders and backgrounds use.
        if (isNotReady()) {
            return;
        }
        animateSlide(1, toolbarView, contentView);
        // Built on first use together with effectTypeMaps and the effect models.
        ensureEffectAdapter();
        listView.setLayoutManager(linearLayoutManager);
        listView.setAdapter(effectAdapter);
        // Hides the tab row because effects have only one list.
        setTabState(PanelType.EFFECT_EFFECT);
        callback.onWidgetMenuToggle(true, false, getString(R.string.label_effect), "");
    }

    /**
     * Shows a popup of font typefaces and marks the one whose name equals word.fontName. The
     * adapter and list are rebuilt by ensureFontTypeAdapter on each call, so selection state is
     * reset here. If no name matches, nothing is marked and the menu scrolls to position 0.
     */
    private void showFontTypeMenu() {
        ensureFontTypeAdapter();
        if (isNotReady()) {
            return;
        }
        ItemSelectMenu popupMenu = new ItemSelectMenu(getActivity());
        popupMenu.setWidth(DisplayUtils.dipToPx(HDApplication.getAppContext(), 175));
        popupMenu.setHeight(DisplayUtils.dipToPx(HDApplication.getAppContext(), 175));
        // Stays 0 when the current font is not in the list.
        int selectedPosition = 0;
        RecyclerView menuRecyclerView = popupMenu.getRecyclerView();
        ((SimpleItemAnimator) menuRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        popupMenu.setAdapter(fontTypeAdapter);
        for (int i = 0; i < fontTypefaces.size(); i++) {
            FontTypefaceModel model = fontTypefaces.get(i);
            if (model.getFontName().equals(word.fontName)) {
                selectedPosition = i;
                model.setSelectState(true);
            } else {
                model.setSelectState(false);
            }
        }
        fontTypeAdapter.notifyDataSetChanged();
        popupMenu.scrollToPosition(selectedPosition);
        // Offset of 20 dp from the font-name control; the size and color menus instead offset by
        // half their anchor's width.
        int horizontalOffset = DisplayUtils.dipToPx(HDApplication.getAppContext(), 20);
        popupMenu.showWithOffset(fontNameLayout, horizontalOffset);
    }

    /**
     * Popup of font sizes with the entry equal to word.fontSize marked. The list can hold rows of
     * other item types, so only FONT_SIZE rows are cast and compared. Positions are list indices,
     * so a size at index 4 scrolls the menu to 4.
     */
    private void showFontSizeMenu() {
        ensureFontSizeAdapter();
        if (isNotReady()) {
            return;
        }
        ItemSelectMenu popupMenu = new ItemSelectMenu(getActivity());
        popupMenu.setWidth(DisplayUtils.dipToPx(HDApplication.getAppContext(), 100));
        popupMenu.setHeight(DisplayUtils.dipToPx(HDApplication.getAppContext(), 162));
        int selectedPosition = 0;
        popupMenu.setAdapter(fontSizeAdapter);
        for (int i = 0; i < fontSizeModels.size(); i++) {
            RecyclerViewDataModel model = fontSizeModels.get(i);
            if (model.getItemType() != ItemType.FONT_SIZE) {
                continue;
            }
            FontSizeModel fontSizeModel = (FontSizeModel) model;
            if (word.fontSize == fontSizeModel.getSize()) {
                fontSizeModel.setSelectState(true);
                selectedPosition = i;
            } else {
                fontSizeModel.setSelectState(false);
            }
        }
        fontSizeAdapter.notifyDataSetChanged();
        popupMenu.scrollToPosition(selectedPosition);
        popupMenu.showWithOffset(fontSizeLayout, fontSizeLayout.getWidth() / 2);
    }

    /**
     * Popup of palette colors; each entry's color string is parsed and compared with the int
     * word.fontColor, so a color missing from the palette leaves nothing marked and scrolls to 0.
     */
    private void showFontColorMenu() {
        ensureFontColorAdapter();
        if (isNotReady()) {
            return;
        }
        ItemSelectMenu popupMenu = new ItemSelectMenu(getActivity());
        popupMenu.setWidth(DisplayUtils.dipToPx(HDApplication.getAppContext(), 100));
        popupMenu.setHeight(DisplayUtils.dipToPx(HDApplication.getAppContext(), 162));
        int selectedPosition = 0;
        int currentFontColor = word.fontColor;
        popupMenu.setAdapter(fontColorAdapter);
        for (int i = 0; i < colorModels.size(); i++) {
            ColorModel model = colorModels.get(i);
            if (Color.parseColor(model.getColor()) == currentFontColor) {
                model.setSelectState(true);
                selectedPosition = i;
            } else {
                model.setSelectState(false);
            }
        }
        fontColorAdapter.notifyDataSetChanged();
        popupMenu.scrollToPosition(selectedPosition);
        // Anchors the popup at the horizontal middle of the swatch, using its x position plus half
        // its width.
        popupMenu.showWithOffset(fontColorLayout, (int) (fontColorLayout.getX() + fontColorLayout.getWidth() / 2));
    }

    /**
     * Popup of center-correction offsets. The current int is turned into a string and compared
     * with each option. The first equal entry becomes the selected index, or 0 if none matches.
     */
    private void showCenterCorrectionMenu() {
        if (isNotReady()) {
            return;
        }
        ItemSelectMenu menu = new ItemSelectMenu(getActivity());
        menu.setWidth(DisplayUtils.dipToPx(HDApplication.getAppContext(), 154));
        menu.setHeight(DisplayUtils.dipToPx(HDApplication.getAppContext(), 162));
        int index = 0;
        List<String> corrections = centerCorrectionOptions;
        for (int i = 0; i < corrections.size(); i++) {
            if (String.valueOf(word.centerCorrection).equals(corrections.get(i))) {
                index = i;
                break;
            }
        }
        // The chosen position is passed back to onCenterCorrectionSelected.
        menu.setItems(corrections, index, this::onCenterCorrectionSelected, ItemSelectMenuAdapter.MenuType.DEFAULT);
        menu.scrollToPosition(index);
        menu.show(centerCorrectionText);
    }

    /**
     * Parses the chosen option string to an int, so an option "-2" stores -2 in
     * word.centerCorrection. The word is redrawn and the label shows the same option text.
     */
    private void onCenterCorrectionSelected(int position) {
        if (isNotReady()) {
            return;
        }
        int value = Integer.parseInt(centerCorrectionOptions.get(position));
        word.centerCorrection = value;
        callback.refreshView(word);
        centerCorrectionText.setText(centerCorrectionOptions.get(position));
    }

    /**
     * Popup of frame counts from the tens option list, with the current count found by string
     * comparison, falling back to index 0.
     */
    private void showFrameCountMenu() {
        if (isNotReady()) {
            return;
        }
        ItemSelectMenu menu = new ItemSelectMenu(getActivity());
        menu.setWidth(DisplayUtils.dipToPx(HDApplication.getAppContext(), 154));
        menu.setHeight(DisplayUtils.dipToPx(HDApplication.getAppContext(), 162));
        int current = 0;
        List<String> frames = OptionLists.getTensOptions();
        for (int i = 0; i < frames.size(); i++) {
            if (String.valueOf(word.frameCount).equals(frames.get(i))) {
                current = i;
                break;
            }
        }
        menu.setItems(frames, current, index -> onFrameCountSelected(frames, index), ItemSelectMenuAdapter.MenuType.DEFAULT);
        menu.scrollToPosition(current);
        menu.show(frameCountText);
    }

    /**
     * Redraws only when the count actually changes, but the label is rewritten in both cases.
     */
    private void onFrameCountSelected(List<String> frames, int index) {
        String selected = frames.get(index);
        int newCount = Integer.parseInt(selected);
        if (newCount != word.frameCount) {
            word.frameCount = newCount;
            callback.refreshView(word);
        }
        frameCountText.setText(selected);
    }

    /**
     * Popup of hold times in seconds. The HOLD_TIME menu type is passed so the menu adapter can
     * render these entries differently.
     */
    private void showHoldTimeMenu() {
        if (isNotReady()) {
            return;
        }
        ItemSelectMenu menu = new ItemSelectMenu(getActivity());
        menu.setWidth(DisplayUtils.dipToPx(HDApplication.getAppContext(), 154));
        menu.setHeight(DisplayUtils.dipToPx(HDApplication.getAppContext(), 162));
        int current = 0;
        // Hold times are offered from the line-width option list, matched against word.holdTime as
        // strings.
        List<String> options = OptionLists.getLineWidthOptions();
        for (int i = 0; i < options.size(); i++) {
            if (String.valueOf(word.holdTime).equals(options.get(i))) {
                current = i;
                break;
            }
        }
        menu.setItems(options, current, index -> onHoldTimeSelected(options, index),
                ItemSelectMenuAdapter.MenuType.HOLD_TIME);
        menu.scrollToPosition(current);
        menu.show(holdTimeText);
    }

    /**
     * Stores the parsed seconds, redraws, and shows the value followed by the seconds unit, so "3"
     * becomes "3" plus unit_second.
     */
    private void onHoldTimeSelected(List<String> options, int index) {
        String selected = options.get(index);
        word.holdTime = Integer.valueOf(selected);
        callback.refreshView(word);
        holdTimeText.setText(String.format("%s%s", selected, getString(R.string.unit_second)));
    }

    /**
     * Popup of play counts from 1 to 10, with the current value found by string comparison.
     */
    private void showPlayCountMenu() {
        if (isNotReady()) {
            return;
        }
        ItemSelectMenu menu = new ItemSelectMenu(getActivity());
        menu.setWidth(DisplayUtils.dipToPx(HDApplication.getAppContext(), 154));
        menu.setHeight(DisplayUtils.dipToPx(HDApplication.getAppContext(), 162));
        int current = 0;
        List<String> options = OptionLists.getNumbers1To10();
        for (int i = 0; i < options.size(); i++) {
            if (String.valueOf(word.playCount).equals(options.get(i))) {
                current = i;
                break;
            }
        }
        menu.setItems(options, current, index -> onPlayCountSelected(options, index),
                ItemSelectMenuAdapter.MenuType.DEFAULT);
        menu.scrollToPosition(current);
        menu.show(playCountText);
    }

    /**
     * Parses the chosen entry into word.playCount and redraws before updating the label.
     */
    private void onPlayCountSelected(List<String> options, int index) {
        String selected = options.get(index);
        word.playCount = Integer.valueOf(selected);
        callback.refreshView(word);
        playCountText.setText(selected);
    }

    /**
     * Popup of effect speeds from the same 1-to-10 list as play counts, shown with the SPEED menu
     * type.
     */
    private void showSpeedMenu() {
        if (isNotReady()) {
            return;
        }
        ItemSelectMenu menu = new ItemSelectMenu(getActivity());
        menu.setWidth(DisplayUtils.dipToPx(HDApplication.getAppContext(), 154));
        menu.setHeight(DisplayUtils.dipToPx(HDApplication.getAppContext(), 162));
        int current = 0;
        List<String> options = OptionLists.getNumbers1To10();
        for (int i = 0; i < options.size(); i++) {
            if (String.valueOf(word.effectSpeed).equals(options.get(i))) {
                current = i;
                break;
            }
        }
        menu.setItems(options, current, index -> onEffectSpeedSelected(options, index),
                ItemSelectMenuAdapter.MenuType.SPEED);
        menu.scrollToPosition(current);
        menu.show(effectSpeedText);
    }

    /**
     * Parses the chosen entry into word.effectSpeed, redraws, then updates the label.
     */
    private void onEffectSpeedSelected(List<String> options, int index) {
        String selected = options.get(index);
        word.effectSpeed = Integer.valueOf(selected);
        callback.refreshView(word);
        effectSpeedText.setText(selected);
    }

    /**
     * Lets the user pick where a new background picture comes from. Either choice starts a picture
     * activity with tag 24444. The chosen pictures return as a PictureSelectionEvent, and
     * handleMessage only accepts that event when it carries the same tag, so the value must match
     * in both places.
     */
    private void showImageSourceDialog() {
        if (isNotReady()) {
            return;
        }
        SelectImageTypeDialog dialog = new SelectImageTypeDialog();
        dialog.setListener(new SelectImageTypeDialog.ImageTypeListener() {
            @Override
            public void onFirstChoice() {
                Intent intent = new Intent();
                intent.setClass(getActivity(), PictureSourceSelectionActivity.class);
                // Also passes the selected-count, GIF-filter and image-limit extras that the
                // source-selection screen reads.
                intent.putExtra("tag", 24444);
                intent.putExtra("SelectedPictureCount", 0);
                intent.putExtra("IsFilterGifBackground", 1);
                intent.putExtra("imageLimitCounts", 0);
                startActivity(intent);
                // Applies the app's own enter and exit animation to the transition.
                getActivity().overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit);
            }

            @Override
            public void onSecondChoice() {
                Intent intent = new Intent();
                // The local picker receives the same tag and image limit but none of the other
                // extras.
                intent.setClass(getActivity(), PictureLocalSelectionActivity.class);
                intent.putExtra("tag", 24444);
                intent.putExtra("imageLimitCounts", 0);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit);
            }
        });
        dialog.show(getFragmentManager(), "SelectImageTypeDialog");
    }

    /**
     * Opens the rich-text editor preloaded with the current text and font color. The host shows it
     * through showKeyboard, and the edited text comes back through onContentEdited.
     */
    private void showEditDialog() {
        if (isNotReady()) {
            return;
        }
        RichEditDialogFragment editDialog = new RichEditDialogFragment();
        Bundle args = new Bundle();
        args.putCharSequence("textContent", textEditor.getText());
        args.putInt("fontColor", word.fontColor);
        editDialog.setArguments(args);
        editDialog.setResultListener(this::onContentEdited);
        callback.showKeyboard(editDialog);
    }

    /**
     * Stores the edited content as plain text, redraws the widget, and then refills the on-screen
     * editor. One color is reapplied to the whole text so the editor keeps showing a single font
     * color.
     */
    public void onContentEdited(CharSequence content) {
        if (isNotReady()) {
            return;
        }
        // toString keeps only the characters, so any styling spans from the dialog are not kept in
        // the word.
        word.content = content.toString();
        callback.refreshView(word);
        textEditor.setText(word.content);
        textEditor.setTextColorForAll(word.fontColor);
    }

    /**
     * Scrolls the horizontal style toolbar to one end, using the Boolean stored on the arrow under
     * tag_expanded. TRUE scrolls to the right end and stores FALSE. FALSE scrolls back to 0 and
     * stores TRUE. When no tag has been stored yet, the toolbar is sent to the right end.
     */
    private void toggleScrollPosition() {
        Object arrowFlag = expandArrow.getTag(R.id.tag_expanded);
        if (arrowFlag == null) {
            // Scrolling by the child's full width is clamped by the scroll view, so it lands at
            // the right end.
            scrollView.scrollTo(scrollView.getChildAt(0).getWidth(), 0);
            setScrollArrowState(true);
        }
        if (arrowFlag instanceof Boolean) {
            boolean isExpanded = (boolean) arrowFlag;
            setScrollArrowState(isExpanded);
            if (isExpanded) {
                scrollView.scrollTo(scrollView.getChildAt(0).getWidth(), 0);
            } else {
                scrollView.scrollTo(0, 0);
            }
        } else {
            scrollView.scrollTo(scrollView.getChildAt(0).getWidth(), 0);
            setScrollArrowState(true);
        }
    }

    /**
     * Stores the opposite of the given state as the next toggle direction, and rotates the arrow
     * 180 degrees when the toolbar is at its right end. The scroll listener calls it too, so
     * manual scrolling keeps the arrow and the tag in step.
     */
    private void setScrollArrowState(boolean isExpanded) {
        if (isExpanded) {
            expandArrow.setTag(R.id.tag_expanded, Boolean.FALSE);
            expandArrow.setRotation(180);
        } else {
            expandArrow.setTag(R.id.tag_expanded, Boolean.TRUE);
            expandArrow.setRotation(0);
        }
    }

    /**
     * Flips bold, updates the highlight, then redraws; the italic and underline toggles work the
     * same way.
     */
    private void toggleBold() {
        if (isNotReady()) {
            return;
        }
        word.bold = !word.bold;
        setStyleSelected(word.bold, boldLayout);
        callback.refreshView(word);
    }

    private void toggleItalic() {
        if (isNotReady()) {
            return;
        }
        word.italic = !word.italic;
        setStyleSelected(word.italic, italicLayout);
        callback.refreshView(word);
    }

    private void toggleUnderline() {
        if (isNotReady()) {
            return;
        }
        word.underline = !word.underline;
        setStyleSelected(word.underline, underlineLayout);
        callback.refreshView(word);
    }

    /**
     * Highlights or clears the first child of a style control. Resource 0 removes any background,
     * so the child shows no highlight.
     */
    private void setStyleSelected(boolean selected, LinearLayout layout) {
        if (selected) {
            layout.getChildAt(0).setBackgroundColor(Color.parseColor("#4C3399ff"));
        } else {
            layout.getChildAt(0).setBackgroundResource(0);
        }
    }

    /**
     * Highlights the control for word.align, which uses 1 for left, 2 for center and 3 for right,
     * the same codes the align handlers write.
     */
    private void refreshAlign(AnimationWord word) {
        int align = word.align;
        setStyleSelected(align == 1, alignLeftLayout);
        setStyleSelected(align == 3, alignRightLayout);
        setStyleSelected(align == 2, alignCenterLayout);
    }

    private void alignLeft() {
        setAlign(1);
    }

    private void alignRight() {
        setAlign(3);
    }

    private void alignCenter() {
        setAlign(2);
    }

    /**
     * Stores the align code, refreshes all three highlights so the previous choice is cleared,
     * then redraws.
     */
    private void setAlign(int alignType) {
        if (isNotReady()) {
            return;
        }
        word.align = alignType;
        refreshAlign(word);
        callback.refreshView(word);
    }

    /**
     * Marks the tapped effect in the list and resets the timing fields to defaults for that kind
     * of effect. Type 0 gets a hold time of 3, and any other type gets hold time 1, play count 5
     * and speed 5. The redraw runs inside the loop for each model whose value matches the tapped
     * one. refreshEffectInfo then shows the new values and rows.
     */
    private void selectEffectOption(EffectModel effectModel) {
        if (isNotReady()) {
            return;
        }
        int effectType = effectModel.getValue();
        for (int i = 0; i < effectModels.size(); i++) {
            EffectModel model = (EffectModel) effectModels.get(i);
            model.setSelectedState(model.getValue() == effectType);
            if (model.getValue() == effectModel.getValue()) {
                word.effectType = effectType;
                // effect type 0 has no animation, only a hold time
                if (effectType == 0) {
                    word.holdTime = 3;
                } else {
                    word.holdTime = 1;
                    word.playCount = 5;
                    word.effectSpeed = 5;
                }
                callback.refreshView(word);
            }
        }
        effectAdapter.notifyDataSetChanged();
        refreshEffectInfo();
    }

    /**
     * Fills the effect summary rows. Effect type 0 shows only the hold-time row, while every other
     * type shows play count and speed instead.
     */
    private void refreshEffectInfo() {
        int effectType = word.effectType;
        effectTypeText.setText(getEffectName(effectType));
        playCountText.setText(String.valueOf(word.playCount));
        effectSpeedText.setText(String.valueOf(word.effectSpeed));
        // Builds the label from the number and the seconds unit, for example 1 becomes "1" plus
        // unit_second.
        String holdTime = word.holdTime + getString(R.string.unit_second);
        holdTimeText.setText(holdTime);
        playCountRow.setVisibility(effectType == 0 ? View.GONE : View.VISIBLE);
        effectSpeedRow.setVisibility(effectType == 0 ? View.GONE : View.VISIBLE);
        holdTimeRow.setVisibility(effectType == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Linear search of the effect maps by their int "value"; an unknown type gives an empty name,
     * so the label goes blank.
     */
    private String getEffectName(int type) {
        for (int i = 0; i < effectTypeMaps.size(); i++) {
            Map<String, Object> map = effectTypeMaps.get(i);
            if (type == (int) map.get("value")) {
                return Objects.requireNonNull(map.get("name")).toString();
            }
        }
        return "";
    }

    /**
     * Applies a chosen border image. The margin is one sixth of the source height, the same as the
     * height of the scaled border strip below. The area must keep at least 8 pixels inside both
     * margins, or the border is refused with a toast and nothing changes. For example, a
     * 60-pixel-high image gives a margin of 10, so an area 25 wide leaves 5 and is refused.
     */
    private void selectBorderType(BorderTypeModel model) {
        if (isNotReady()) {
            return;
        }
        Bitmap borderImage = (Bitmap) model.getBorderInfo().get("value");
        int margin = borderImage.getHeight() / 6;
        if (area.width - margin * 2 < 8 || area.height - margin * 2 < 8) {
            ToastUtils.showText(getString(R.string.hint_hierarchical_space), 0);
            return;
        }
        // The list starts with the cancel entry at index 0; it is deselected because a real border
        // is being chosen.
        CancelBorderTypeModel cancelModel = (CancelBorderTypeModel) borderTypeModels.get(0);
        cancelModel.setSelectedState(false);
        for (int i = 0; i < borderTypeModels.size(); i++) {
            if (!(borderTypeModels.get(i) instanceof BorderTypeModel)) {
                continue;
            }
            BorderTypeModel currentModel = (BorderTypeModel) borderTypeModels.get(i);
            // A border item is identified by its group id plus its index within the group, not by
            // object identity.
            if (currentModel.getGroupId() == model.getGroupId() && currentModel.getIndexOfGroup() == model.getIndexOfGroup()) {
                currentModel.setSelectedState(true);
                border.enable = true;
                border.path = currentModel.getBorderInfo().get("fullPath").toString();
                // Shrinks the image to a sixth in both directions, so a 120x60 source gives 20x10
                // and border.length 20, border.size 10.
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(borderImage, borderImage.getWidth() / 6,
                        borderImage.getHeight() / 6, true);
                border.image = scaledBitmap;
                border.length = scaledBitmap.getWidth();
                border.size = scaledBitmap.getHeight();
            } else {
                currentModel.setSelectedState(false);
            }
        }
        borderTypeAdapter.notifyDataSetChanged();
        // The preview keeps the full-size source bitmap, while border.image holds the scaled copy.
        borderBitmap = borderImage;
        refreshBorderImage();
        callback.refreshView(border);
    }

    /**
     * Switches the border preview between the empty label and the image held in borderBitmap.
     */
    private void refreshBorderImage() {
        if (borderBitmap == null) {
            borderEmptyText.setVisibility(View.VISIBLE);
            borderImage.setVisibility(View.GONE);
            borderEmptyText.setText(getString(R.string.label_select_border));
        } else {
            borderEmptyText.setVisibility(View.GONE);
            borderImage.setVisibility(View.VISIBLE);
            borderImage.setImageBitmap(borderBitmap);
        }
    }

    /**
     * Rebuilds the border preview from the model when the view is bound. A disabled border clears
     * the preview. An enabled one regenerates the border items for the current color level and
     * replaces the adapter's models if the adapter exists. It then takes the bitmap of the item
     * whose fullPath equals border.path, and leaves borderBitmap unchanged if none matches.
     */
    private void refreshBorderPreview() {
        if (!border.enable) {
            borderBitmap = null;
        } else {
            List<RecyclerViewDataModel> models = SettingItemFactory.borderTypeItems(border, callback.getColorLevel(), getSafeContext());
            borderTypeModels = models;
            if (borderTypeAdapter != null) {
                borderTypeAdapter.updateModels(models);
            }
            for (int i = 0; i < borderTypeModels.size(); i++) {
                if (borderTypeModels.get(i) instanceof BorderTypeModel) {
                    BorderTypeModel model = (BorderTypeModel) borderTypeModels.get(i);
                    if (model.getBorderInfo().get("fullPath").toString().equals(border.path)) {
                        borderBitmap = (Bitmap) model.getBorderInfo().get("value");
                        break;
                    }
                }
            }
        }
        refreshBorderImage();
    }

    /**
     * Marks only the border-effect item with the tapped value, stores that value in border.effects
     * and redraws the border.
     */
    private void selectBorderEffect(BorderEffectModel model) {
        if (isNotReady()) {
            return;
        }
        int effectValue = model.getValue();
        for (int i = 0; i < borderEffectModels.size(); i++) {
            RecyclerViewDataModel currentModel = borderEffectModels.get(i);
            if (currentModel instanceof BorderEffectModel) {
                BorderEffectModel borderEffectModel = (BorderEffectModel) currentModel;
                borderEffectModel.setSelectedState(borderEffectModel.getValue() == effectValue);
            }
        }
        borderEffectAdapter.notifyDataSetChanged();
        border.effects = effectValue;
        callback.refreshView(border);
    }

    /**
     * Preset cells pass a resource id as the int and a path string, and Glide loads the resource
     * id.
     */
    private void selectPresetBackground(int tag, int imagePath, String rawPath) {
        selectBackground(tag, imagePath, rawPath, true);
    }

    /**
     * User cells are loaded from the path string; the int argument is only forwarded.
     */
    private void selectUserBackground(int tag, int unused, String imagePath) {
        selectBackground(tag, unused, imagePath, false);
    }

    /**
     * Removes the first user background whose imagePath matches and reports whether one was
     * removed. Returning right after the removal ends the for-each loop before the list would be
     * iterated again after being changed.
     */
    private boolean removeUserBackground(String imagePath) {
        for (Map<String, Object> map : userBackgroundMaps) {
            if (imagePath.equals(map.get("imagePath"))) {
                return userBackgroundMaps.remove(map);
            }
        }
        return false;
    }

    /**
     * True when a user background with this exact path is already stored, so the same picture is
     * not added twice.
     */
    private boolean hasUserBackground(String imagePath) {
        for (Map<String, Object> map : userBackgroundMaps) {
            if (imagePath.equals(map.get("imagePath"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds newly picked pictures as user backgrounds and makes the last of them the current
     * background. Pictures already stored are dropped first; only stored entries are checked, not
     * duplicates within the same batch. New tags continue from the highest existing one, so with a
     * maximum of 103 two pictures get tags 104 and 105, and 105 becomes selected. The list is
     * saved, the combined list rebuilt, and the area redrawn with the new path.
     */
    private void onBackgroundImagesSelected(List<PictureSelectionModel> selections) {
        if (isNotReady()) {
            return;
        }
        if (selections == null || selections.size() == 0) {
            return;
        }
        List<PictureSelectionModel> filteredSelections = new ArrayList<>();
        for (PictureSelectionModel selection : selections) {
            if (!hasUserBackground(selection.picturePath)) {
                filteredSelections.add(selection);
            }
        }
        int selectionCount = filteredSelections.size();
        if (selectionCount == 0) {
            return;
        }
        int maxTag = maxUserBackgroundTag();
        List<Map<String, Object>> userBackgrounds = new ArrayList<>();
        for (int i = 0; i < selectionCount; i++) {
            PictureSelectionModel selection = filteredSelections.get(i);
            Map<String, Object> map = new HashMap<>();
            // The value "-1" marks an entry loaded from a file path; bindData uses it to decide
            // between a resource id and imagePath.
            map.put("value", String.valueOf(-1));
            map.put("selected", selection.selected);
            map.put("isGif", selection.isGif);
            map.put("tag", String.valueOf(maxTag + i + 1));
            map.put("imagePath", String.valueOf(selection.picturePath));
            userBackgrounds.add(map);
        }
        backgroundEmptyText.setVisibility(View.INVISIBLE);
        backgroundImage.setVisibility(View.VISIBLE);
        int lastIndex = selectionCount - 1;
        Glide.with(getSafeContext()).load(filteredSelections.get(lastIndex).picturePath).into(backgroundImage);
        userBackgroundMaps.addAll(userBackgrounds);
        NeonBackgroundStore.saveItems(userBackgroundMaps);
        setupBackgroundAdapter(true);
        backgroundImageAdapter.setData(backgroundMaps, maxTag + selectionCount);
        area.extBackground.enableBackground = true;
        area.extBackground.isAssetsBackground = false;
        area.extBackground.bgGifImagePath = filteredSelections.get(lastIndex).picturePath;
        callback.refreshView(area);
        backgroundImageAdapter.notifyDataSetChanged();
    }

    /**
     * Highest tag among user backgrounds, starting from 100, so with no user images the first new
     * one gets tag 101.
     */
    private int maxUserBackgroundTag() {
        int maxTag = 100;
        for (Map<String, Object> map : userBackgroundMaps) {
            int tag = Integer.parseInt(map.get("tag").toString());
            if (tag > maxTag) {
                maxTag = tag;
            }
        }
        return maxTag;
    }

    /**
     * Tag 0 is the none entry and turns the picture background off. Any other tag loads the
     * preview from the resource id for presets or from the path for user images. In both cases
     * rawPath and the preset flag are stored, which findBackgroundMap later uses to find the entry
     * again.
     */
    private void selectBackground(int tag, int imagePath, String rawPath, boolean fromPreset) {
        if (tag == 0) {
            backgroundEmptyText.setVisibility(View.VISIBLE);
            backgroundImage.setVisibility(View.INVISIBLE);
            area.extBackground.enableBackground = false;
            callback.refreshView(area);
        } else {
            backgroundEmptyText.setVisibility(View.INVISIBLE);
            backgroundImage.setVisibility(View.VISIBLE);
            if (fromPreset) {
                Glide.with(getSafeContext()).load(imagePath).into(backgroundImage);
            } else {
                Glide.with(getSafeContext()).load(rawPath).into(backgroundImage);
            }
            area.extBackground.enableBackground = true;
            area.extBackground.isAssetsBackground = fromPreset;
            area.extBackground.bgGifImagePath = rawPath;
            callback.refreshView(area);
        }
    }

    /**
     * Writes the chosen speed to the colorful or the picture field, depending on isColorfulMode
     * set when the speed list was built. The list index is mapped through the 1-to-20 list, so
     * index 4 takes its fifth element. The chooser model's middle index is updated so the list
     * shows the choice.
     */
    private void handleSpeedChange(int index) {
        if (isNotReady()) {
            return;
        }
        // The speed list holds exactly one chooser, created by setupSpeedAdapter.
        NumberChooseModel newModel = (NumberChooseModel) speedModels.get(0);
        newModel.setMiddleIndex(index);
        if (isColorfulMode) {
            area.extBackground.colorfulSpeed = (int) OptionLists.getNumbers1To20().get(index);
        } else {
            area.extBackground.bgSpeed = (int) OptionLists.getNumbers1To20().get(index);
        }
        callback.refreshView(area);
    }

    /*================================ Adapters =================================*/

    private void ensureBorderEffectAdapter() {
        // Builds the border settings list once from the current border; onNumberChosen relies on
        // its speed chooser sitting at index 1.
        if (isNotReady()) {
            return;
        }
        if (borderEffectAdapter == null) {
            borderEffectModels = SettingItemFactory.borderSettingItems(border, getSafeContext());
            borderEffectAdapter = new BorderEffectAdapter(getActivity(), borderEffectModels);
            borderEffectAdapter.setListener(this);
        }
    }

    /**
     * Border items may already exist from refreshBorderPreview and are reused; the adapter is
     * created once around that list.
     */
    private void ensureBorderTypeAdapter() {
        if (isNotReady()) {
            return;
        }
        if (borderTypeModels == null) {
            borderTypeModels = SettingItemFactory.borderTypeItems(border, callback.getColorLevel(), getSafeContext());
        }
        if (borderTypeAdapter == null) {
            borderTypeAdapter = new BorderTypeAdapter(borderTypeModels);
            borderTypeAdapter.setListener(this);
        }
    }

    /**
     * The palette depends on the host's color and gray levels and is built only once per fragment.
     */
    private void ensureFontColorAdapter() {
        if (isNotReady()) {
            return;
        }
        if (fontColorAdapter == null) {
            colorModels = OptionLists.getColorModels(callback.getColorLevel(), callback.getGrayLevel());
            fontColorAdapter = new FontColorAdapter(getActivity(), colorModels);
            fontColorAdapter.setOnColorSelectedListener(this);
        }
    }

    /**
     * Size items are built once around the size the word had at that moment; later selections only
     * change their marks.
     */
    private void ensureFontSizeAdapter() {
        if (isNotReady()) {
            return;
        }
        if (fontSizeAdapter == null) {
            fontSizeModels = SettingItemFactory.fontSizeItems(word.fontSize);
            fontSizeAdapter = new TextFontSizeAdapter(getActivity(), fontSizeModels);
            fontSizeAdapter.setOnFontClickListener(this);
        }
    }

    /**
     * Unlike the other adapters this one is recreated on each call, so the typeface list is
     * reloaded every time the font menu opens.
     */
    private void ensureFontTypeAdapter() {
        if (isNotReady()) {
            return;
        }
        fontTypefaces = OptionLists.getFontTypefaces();
        fontTypeAdapter = new FontTypeAdapter(getActivity(), fontTypefaces);
        fontTypeAdapter.setOnFontTypeClickListener(this);
    }

    /**
     * Creates a new single-item speed list and adapter on each call, seeded with the picture or
     * colorful speed. It also sets isColorfulMode so handleSpeedChange writes the matching field.
     */
    private void setupSpeedAdapter(boolean isBackground) {
        if (isNotReady()) {
            return;
        }
        isColorfulMode = !isBackground;
        int speed = isBackground ? extBackground.bgSpeed : extBackground.colorfulSpeed;
        speedModels = new ArrayList<>();
        speedModels.add(SettingItemFactory.borderSpeedChooser(speed));
        colorfulSpeedAdapter = new ColorfulTypeSpeedAdapter(getSafeContext(), speedModels);
        colorfulSpeedAdapter.setOnSpeedSelectedListener(this);
    }

    /**
     * Prepares the data for the picture or colorful list and sets isColorfulMode to match. The
     * picture list is rebuilt on every call as presets followed by user images, so additions and
     * removals show up. Its adapter and listeners are created only once. The colorful list is the
     * catalog's own item list.
     */
    private void setupBackgroundAdapter(boolean isBackground) {
        if (isNotReady()) {
            return;
        }
        isColorfulMode = !isBackground;
        if (isBackground) {
            List<Map<String, Object>> maps = new ArrayList<>();
            maps.addAll(assetsBackgroundMaps);
            maps.addAll(userBackgroundMaps);
            backgroundMaps = maps;
            if (backgroundImageAdapter == null) {
                backgroundImageAdapter = new BackgroundImageAdapter();
                // Preset taps, user taps, the add cell and long presses are each routed to their
                // own handler.
                backgroundImageAdapter.setSelectionListener(this::selectPresetBackground);
                backgroundImageAdapter.setAddClickListener(this::showImageSourceDialog);
                backgroundImageAdapter.setLongPressListener(this);
                backgroundImageAdapter.setItemClickListener(this::selectUserBackground);
            }
        } else {
            backgroundMaps = ColorfulGifCatalog.getInstance(getSafeContext()).items;
            if (colorfulTypeAdapter == null) {
                colorfulTypeAdapter = new ColorfulTypeAdapter();
                colorfulTypeAdapter.setOnItemSelectedListener(this);
            }
        }
    }

    /**
     * Built on first use; it also reloads effectTypeMaps and builds effect items marked from the
     * current word.
     */
    private void ensureEffectAdapter() {
        if (isNotReady()) {
            return;
        }
        if (effectAdapter == null) {
            effectTypeMaps = OptionLists.loadAnimatedWordEffects(getSafeContext());
            effectModels = SettingItemFactory.textEffectItems(word, getSafeContext());
            effectAdapter = new TextEffectAdapter(getActivity(), effectModels);
            effectAdapter.setOnEffectClickListener(this);
        }
    }

    /*================================== Utils ==================================*/

    private boolean isNotReady() {
        // Guards every action that touches the host or the model; callback comes from the parent
        // fragment and area/word from setArea.
        return callback == null || area == null || word == null;
    }

    /**
     * Registers for bus events only if not already registered, so recreating the view does not
     * register twice. It then loads the effect names, the preset and saved user backgrounds, and
     * the offset options.
     */
    private void initData() {
        if (!EventBusManager.getDefault().isRegistered(this)) {
            EventBusManager.getDefault().register(this);
        }

        effectTypeMaps = OptionLists.loadAnimatedWordEffects(getSafeContext());
        assetsBackgroundMaps = NeonBackgroundStore.createDefaultList();
        userBackgroundMaps = NeonBackgroundStore.getExistingItems();
        centerCorrectionOptions = OptionLists.getSignedOffsets();
    }

    /**
     * Copies the current model into every control when the view is created. A font that
     * FontManager does not know is replaced with "Arial" in the model before the name is shown.
     * The picture background is then restored from its stored path. When that entry can no longer
     * be found, the background is switched off, the area redrawn and a toast shown.
     */
    private void bindData() {
        if (isNotReady()) {
            return;
        }
        textEditor.setText(word.content);
        textEditor.setTextColorForAll(word.fontColor);
        if (!FontManager.getInstance(getContext()).hasFont(word.fontName)) {
            word.fontName = "Arial";
        }
        String fontName = TextUtils.isEmpty(word.fontName) ? "" : word.fontName;
        fontNameText.setText(fontName);
        // The swatch is a 3 dp rounded rectangle filled with the current font color.
        GradientDrawable fontColorShape = new GradientDrawable();
        fontColorShape.setCornerRadius(DisplayUtils.dipToPx(HDApplication.getAppContext(), 3));
        fontColorShape.setColor(word.fontColor);
        fontColorLayout.getChildAt(0).setBackground(fontColorShape);
        int font = word.fontSize;
        fontSizeText.setText(String.valueOf(font));
        setStyleSelected(word.bold, boldLayout);
        setStyleSelected(word.italic, italicLayout);
        setStyleSelected(word.underline, underlineLayout);
        refreshAlign(word);
        frameCountText.setText(String.valueOf(word.frameCount));
        centerCorrectionText.setText(String.valueOf(word.centerCorrection));
        hollowSwitch.setChecked(word.hollow);
        refreshBorderPreview();

        if (extBackground == null) {
            extBackground = new ExtBackground();
        }
        boolean showColorful = extBackground.enableColorful;
        boolean showBackground = extBackground.enableBackground;
        colorfulEmptyText.setVisibility(showColorful ? View.INVISIBLE : View.VISIBLE);
        backgroundEmptyText.setVisibility(showBackground ? View.INVISIBLE : View.VISIBLE);
        colorfulImage.setVisibility(showColorful ? View.VISIBLE : View.INVISIBLE);
        if (showColorful) {
            Map<String, Object> map = ColorfulGifCatalog.getInstance(getSafeContext()).findByImagePath(area.extBackground.colorfulImagePath);
            if (map != null) {
                // Colorful previews load the catalog entry's "value" string parsed as a resource
                // id.
                Glide.with(getSafeContext()).load(Integer.parseInt(Objects.requireNonNull((String) map.get("value")))).into(colorfulImage);
            }
        }
        backgroundImage.setVisibility(showBackground ? View.VISIBLE : View.INVISIBLE);
        if (showBackground) {
            Map<String, Object> backgroundMap = findBackgroundMap(area.extBackground.bgGifImagePath, area.extBackground.isAssetsBackground);
            if (backgroundMap != null) {
                int resId = Integer.parseInt((String) Objects.requireNonNull(backgroundMap.get("value")));
                // A value of -1 marks a user image, which is loaded from its stored path instead
                // of a resource.
                if (resId != -1) {
                    Glide.with(getSafeContext()).load(resId).into(backgroundImage);
                } else {
                    String rawPath = (String) backgroundMap.get("imagePath");
                    Glide.with(getSafeContext()).load(rawPath).into(backgroundImage);
                }
            } else {
                backgroundEmptyText.setVisibility(View.VISIBLE);
                backgroundImage.setVisibility(View.INVISIBLE);
                area.extBackground.enableBackground = false;
                callback.refreshView(area);
                Toast.makeText(getSafeContext(), getString(R.string.tip_transparent_background_file_has_been_deleted), Toast.LENGTH_SHORT).show();
            }
        }
        refreshEffectInfo();
    }

    /**
     * Searches the preset or the user list, by flag, for an entry whose imagePath equals the path,
     * returning null when nothing matches.
     */
    private Map<String, Object> findBackgroundMap(String rawPath, boolean fromPreset) {
        if (fromPreset) {
            for (Map<String, Object> map : assetsBackgroundMaps) {
                if (rawPath.equals(map.get("imagePath"))) {
                    return map;
                }
            }
        } else {
            for (Map<String, Object> map : userBackgroundMaps) {
                if (rawPath.equals(map.get("imagePath"))) {
                    return map;
                }
            }
        }
        return null;
    }

    /**
     * Looks up every control and wires its click to the matching handler. It also sets up the
     * shared list's three layout managers. Everything here must exist before bindData runs.
     */
    private void initViews(View view) {
        toolbarView = view.findViewById(R.id.includeToolbar);
        contentView = view.findViewById(R.id.coordinator);
        textEditor = view.findViewById(R.id.animatedContentText);
        scrollView = view.findViewById(R.id.scrollView);

        fontNameLayout = view.findViewById(R.id.fontNameLayout);
        fontSizeLayout = view.findViewById(R.id.fontSizeLayout);
        fontColorLayout = view.findViewById(R.id.fontColorLayout);
        boldLayout = view.findViewById(R.id.boldLayout);
        italicLayout = view.findViewById(R.id.italicLayout);
        underlineLayout = view.findViewById(R.id.underlineLayout);
        alignLeftLayout = view.findViewById(R.id.alignLeftLayout);
        alignRightLayout = view.findViewById(R.id.alignRightLayout);
        alignCenterLayout = view.findViewById(R.id.alignCenterLayout);

        fontNameText = view.findViewById(R.id.fontNameText);
        fontSizeText = view.findViewById(R.id.fontSizeText);
        expandArrow = view.findViewById(R.id.expandArrow);
        playCountRow = view.findViewById(R.id.playCountLayout);
        effectSpeedRow = view.findViewById(R.id.effectSpeedLayout);
        holdTimeRow = view.findViewById(R.id.holdTimeLayout);
        frameCountText = view.findViewById(R.id.frameCountText);
        centerCorrectionLayout = view.findViewById(R.id.centerCorrectionLayout);
        hollowSwitch = view.findViewById(R.id.hollowSwitch);
        // Writes the hollow flag into the word and redraws on every switch change.
        hollowSwitch.setOnCheckedChangeListener((cs, isChecked) -> {
            word.hollow = isChecked;
            callback.refreshView(word);
        });

        effectTypeText = view.findViewById(R.id.idlePatternText);
        playCountText = view.findViewById(R.id.playCountText);
        effectSpeedText = view.findViewById(R.id.effectSpeedText);
        holdTimeText = view.findViewById(R.id.holdTimeText);
        centerCorrectionText = view.findViewById(R.id.centerCorrectionText);

        borderEmptyText = view.findViewById(R.id.borderEmptyText);
        borderImage = view.findViewById(R.id.borderImage);
        backgroundEmptyText = view.findViewById(R.id.backgroundEmptyText);
        backgroundImage = view.findViewById(R.id.backgroundImage);
        colorfulEmptyText = view.findViewById(R.id.pictureEmptyText);
        colorfulImage = view.findViewById(R.id.pictureImage);

        // Keeps the arrow in step with manual scrolling. The overflow is the child width minus the
        // view width, and past half of it the toolbar counts as at the right. For example, a child
        // 800 wide in a 500 view gives 300, so scrollX 160 is past 150 and shows the right-end
        // state. Without overflow the arrow is left unchanged.
        scrollView.setListener((scrollX, scrollY, oldScrollX, oldScrollY) -> {
            int childWidth = scrollView.getChildAt(0).getWidth();
            int viewWidth = scrollView.getWidth();
            int diff = childWidth - viewWidth;
            if (diff <= 0) {
                return;
            }
            boolean isRight = scrollX > diff / 2;
            setScrollArrowState(isRight);
        });

        textEditor.setOnClickListener(v -> showEditDialog());
        fontNameLayout.setOnClickListener(v -> showFontTypeMenu());
        fontSizeLayout.setOnClickListener(v -> showFontSizeMenu());
        fontColorLayout.setOnClickListener(v -> showFontColorMenu());
        boldLayout.setOnClickListener(v -> toggleBold());
        italicLayout.setOnClickListener(v -> toggleItalic());
        underlineLayout.setOnClickListener(v -> toggleUnderline());
        alignLeftLayout.setOnClickListener(v -> alignLeft());
        alignRightLayout.setOnClickListener(v -> alignRight());
        alignCenterLayout.setOnClickListener(v -> alignCenter());
        centerCorrectionLayout.setOnClickListener(v -> showCenterCorrectionMenu());
        playCountRow.setOnClickListener(v -> showPlayCountMenu());
        effectSpeedRow.setOnClickListener(v -> showSpeedMenu());
        holdTimeRow.setOnClickListener(v -> showHoldTimeMenu());
        view.findViewById(R.id.countOfFramesLayout).setOnClickListener(v -> showFrameCountMenu());
        view.findViewById(R.id.expandLayout).setOnClickListener(v -> toggleScrollPosition());
        view.findViewById(R.id.idlePatternLayout).setOnClickListener(v -> showEffectMenu());
        // The border, picture and colorful rows open their panels through the tab handlers.
        view.findViewById(R.id.borderLayout).setOnClickListener(v -> selectBorderTab());
        view.findViewById(R.id.pictureLayout).setOnClickListener(v -> selectBackgroundTab());
        view.findViewById(R.id.backgroundLayout).setOnClickListener(v -> selectColorfulTab());

        effectPanel = contentView.findViewById(R.id.funcLayout);
        listView = contentView.findViewById(R.id.typeListView);
        typeTab = contentView.findViewById(R.id.typeTabLayout);
        settingsTab = contentView.findViewById(R.id.settingsTabLayout);
        typeTabIcon = contentView.findViewById(R.id.typeTabIcon);
        settingsTabIcon = contentView.findViewById(R.id.settingsTabIcon);
        // The two tabs swap the shared list between the type and settings lists of the current
        // group.
        typeTab.setOnClickListener(v -> refreshTypeList());
        settingsTab.setOnClickListener(v -> refreshSettingsList());
        linearLayoutManager = new LinearLayoutManager(getActivity());
        // Three columns for the colorful grid; the custom manager below serves the picture list
        // and can have scrolling turned off during a long press.
        gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        customLayoutManager = new CustomLinearLayoutManager(getSafeContext(), 3);
        customLayoutManager.setOrientation(CustomLinearLayoutManager.VERTICAL);
        customLayoutManager.setScrollEnabled(true);
    }

    /**
     * Takes the area to edit and caches its word, border and extended background. It switches off
     * area.background each time an area is set.
     */
    public void setArea(AnimationWordArea newArea) {
        area = newArea;
        word = area.getAnimationWord();
        border = area.border;
        area.background.enable = false;
        extBackground = area.extBackground;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        // pendingRegister is only set when setUserVisibleHint found no callback.
        super.onAttach(context);
        // complete a registration deferred by setUserVisibleHint
        if (pendingRegister) {
            pendingRegister = false;
            callback.setResultListener(this);
        }
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in initData so the fragment stops receiving events once its
        // views are gone.
        super.onDestroyView();
        if (EventBusManager.getDefault().isRegistered(this)) {
            EventBusManager.getDefault().unregister(this);
        }
    }

    /**
     * Registers this fragment as the host's result listener each time it becomes visible, or
     * defers that to onAttach when callback is still null.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (callback != null) {
                callback.setResultListener(this);
            } else {
                pendingRegister = true;
            }
        }
    }


    public void setColorChangeListener(ColorChangeListener listener) {
        colorChangeListener = listener;
    }

    /**
     * Falls back to the application context when the fragment is detached, so option lists and
     * Glide still get a context.
     */
    private Context getSafeContext() {
        Context context = getContext();
        return context == null ? HDApplication.getAppContext() : context;
    }

    /*================================== Adapter Listener ==================================*/

    @Override
    public void onResult(String result, boolean inUse) {
        // Handles the result for a user background with the given path. inUse tells whether it is
        // the background currently applied.
        if (isNotReady()) {
            return;
        }
        if (result == null) {
            return;
        }
        // The entry is removed from the in-memory list first; nothing else changes when the path
        // was not stored.
        boolean updated = removeUserBackground(result);
        if (inUse) {
            // Deleting the applied picture also turns the background off and selects the none
            // entry at position 0 before the list is rebuilt.
            if (updated) {
                backgroundEmptyText.setVisibility(View.VISIBLE);
                backgroundImage.setVisibility(View.INVISIBLE);
                area.extBackground.enableBackground = false;
                callback.refreshView(area);
                backgroundImageAdapter.setSelectedPosition(0);
                NeonBackgroundStore.saveItems(userBackgroundMaps);
                setupBackgroundAdapter(true);
                backgroundImageAdapter.removeByPath(result);
            }
        } else if (updated) {
            NeonBackgroundStore.saveItems(userBackgroundMaps);
            setupBackgroundAdapter(true);
            backgroundImageAdapter.removeByPath(result);
        }
        // Scrolling was locked by onLongPress, so it is turned back on after every result.
        customLayoutManager.setScrollEnabled(true);
    }

    @Override
    public void onFontTypeClick(FontTypefaceModel model) {
        // Marks only the clicked typeface by name, stores it in the word, and saves it as the
        // default font through FontPreferences.
        for (int i = 0; i < fontTypefaces.size(); i++) {
            fontTypefaces.get(i).setSelectState(model.getFontName().equals(fontTypefaces.get(i).getFontName()));
        }
        fontTypeAdapter.notifyDataSetChanged();
        word.fontName = model.getFontName();
        callback.refreshView(word);
        FontPreferences fontPreferences = new FontPreferences(HDApplication.getAppContext());
        fontPreferences.setDefaultFont(model.getFontName());
        fontSizeText.setText(String.valueOf(word.fontSize));
        String fontName = TextUtils.isEmpty(word.fontName) ? "" : word.fontName;
        fontNameText.setText(fontName);
    }

    @Override
    public void onFontAutoClick(FontAutoModel model) {

    }

    @Override
    public void onFontSizeClick(FontSizeModel model) {
        // Marks only size items equal to the clicked size, then stores that size in the word and
        // the label.
        for (int i = 0; i < fontSizeModels.size(); i++) {
            RecyclerViewDataModel dataModel = fontSizeModels.get(i);
            if (dataModel instanceof FontSizeModel) {
                FontSizeModel sizeModel = (FontSizeModel) dataModel;
                sizeModel.setSelectState(sizeModel.getSize() == model.getSize());
            }
        }
        fontSizeAdapter.notifyDataSetChanged();
        word.fontSize = model.getSize();
        callback.refreshView(word);
        fontSizeText.setText(String.valueOf(word.fontSize));
    }

    @Override
    public void onColorSelected(ColorModel model) {
        // Marks the clicked palette entry by its color string. The color is parsed to an int for
        // the word and the editor.
        for (int i = 0; i < colorModels.size(); i++) {
            colorModels.get(i).setSelectState(colorModels.get(i).getColor().equals(model.getColor()));
        }
        fontColorAdapter.notifyDataSetChanged();
        int fontColor = Color.parseColor(model.getColor());
        if (textEditor.isTextSelected()) {
            int start = textEditor.getSelectionStart();
            int end = textEditor.getSelectionEnd();
            word.fontColor = fontColor;
            textEditor.setTextColorForAll(fontColor);
        } else {
            word.fontColor = fontColor;
            textEditor.setTextColorForAll(fontColor);
        }
        callback.refreshView(word);
        // Redraws the swatch as a 3 dp rounded rectangle with a 1 pixel light stroke around the
        // new color.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(DisplayUtils.dipToPx(HDApplication.getAppContext(), 3));
        drawable.setStroke(1, Color.parseColor("#d7d7d7"));
        drawable.setColor(word.fontColor);
        fontColorLayout.getChildAt(0).setBackground(drawable);
    }

    @Override
    public void onEffectClick(EffectModel model) {
        selectEffectOption(model);
    }

    /**
     * Forwards a long-pressed colorful item to the color listener and locks the list's scrolling.
     * onDismiss or onResult turn scrolling back on; without a listener nothing changes.
     */
    @Override
    public void onLongPress(String colorfulCategory, int[] value, boolean visible) {
        if (isNotReady()) {
            return;
        }
        if (colorChangeListener != null) {
            colorChangeListener.onColorChanged(colorfulCategory, value, visible);
            customLayoutManager.setScrollEnabled(false);
        }
    }

    /**
     * Handles a pick in the colorful or picture grid, depending on isColorfulMode. Index 0
     * switches the chosen kind of background off. Otherwise the image is loaded from the resource
     * id in value, and the category string is stored as that background's path.
     */
    @Override
    public void onItemSelected(int selectedIndex, int value, String colorfulCategory) {
        if (isNotReady()) {
            return;
        }
        if (selectedIndex == 0) {
            if (isColorfulMode) {
                colorfulEmptyText.setVisibility(View.VISIBLE);
                colorfulImage.setVisibility(View.INVISIBLE);
                area.extBackground.enableColorful = false;
            } else {
                backgroundEmptyText.setVisibility(View.VISIBLE);
                backgroundImage.setVisibility(View.INVISIBLE);
                area.extBackground.enableBackground = false;
            }
        } else if (isColorfulMode) {
            colorfulEmptyText.setVisibility(View.INVISIBLE);
            colorfulImage.setVisibility(View.VISIBLE);
            Glide.with(getSafeContext()).load(value).into(colorfulImage);
            area.extBackground.enableColorful = true;
            area.extBackground.colorfulImagePath = colorfulCategory;
        } else {
            backgroundEmptyText.setVisibility(View.INVISIBLE);
            backgroundImage.setVisibility(View.VISIBLE);
            Glide.with(getSafeContext()).load(value).into(backgroundImage);
            area.extBackground.enableBackground = true;
            area.extBackground.bgGifImagePath = colorfulCategory;
        }
        callback.refreshView(area);
    }

    @Override
    public void onCancelBorderSelected(CancelBorderTypeModel model) {
        if (isNotReady()) {
            return;
        }
        model.setSelectedState(true);
        for (int i = 0; i < borderTypeModels.size(); i++) {
            if (borderTypeModels.get(i) instanceof BorderTypeModel) {
                ((BorderTypeModel) borderTypeModels.get(i)).setSelectedState(false);
            }
        }
        borderTypeAdapter.notifyDataSetChanged();
        borderBitmap = null;
        refreshBorderImage();
        border.enable = false;
        callback.refreshView(border);
    }

    @Override
    public void onBorderTypeSelected(BorderTypeModel model) {
        selectBorderType(model);
    }

    @Override
    public void onEffectSelected(BorderEffectModel model) {
        selectBorderEffect(model);
    }

    /**
     * Sets the border speed from the chooser at index 1 of the border settings, mapping the index
     * through the 1-to-9 list. For example, index 0 takes its first element.
     */
    @Override
    public void onNumberChosen(NumberChooseModel model, int selectedIndex) {
        if (isNotReady()) {
            return;
        }
        NumberChooseModel speedModel = (NumberChooseModel) borderEffectModels.get(1);
        speedModel.setMiddleIndex(selectedIndex);
        border.speed = OptionLists.getNumbers1To9().get(selectedIndex);
        callback.refreshView(border);
    }

    @Override
    public void onSpeedSelected(NumberChooseModel model, int position) {
        handleSpeedChange(position);
    }

    /**
     * Receives a long-pressed colorful item, including the value array and a visibility flag, from
     * onLongPress.
     */
    public interface ColorChangeListener {
        void onColorChanged(String items, int[] position, boolean showTitle);
    }

    @Override
    public void onDismiss() {
        // Restores list scrolling locked by a long press.
        customLayoutManager.setScrollEnabled(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMessage(WidgetMenuToggleEvent event) {
        if (event.isWidgetMenuShowFlag()) {
            this.animateSlide(1, this.toolbarView, this.contentView);
        } else {
            this.animateSlide(0, this.toolbarView, this.contentView);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMessage(PictureSelectionEvent event) {
        if (event == null) {
            return;
        }
        if (24444 == event.tag) {
            onBackgroundImagesSelected(event.selectedModels);
        }
    }

    /**
     * Lists the contents of the shared bottom list. The effect list stands alone, while borders,
     * pictures and colorful images each pair a type list with a settings list.
     */
    private enum PanelType {
        EFFECT_EFFECT,
        BORDER_TYPE,
        BORDER_SETTINGS,
        BACKGROUND_TYPE,
        BACKGROUND_SETTINGS,
        COLORFUL_TYPE,
        COLORFUL_SETTINGS
    }

}
