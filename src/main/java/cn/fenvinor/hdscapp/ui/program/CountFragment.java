/*
 * Edits the settings of a counter widget held in a CountArea: its type, title and colours, decimal
 * places, stepping, start and end values, font size and alignment, plus the area's border and
 * background. bindArea must run first, because each handler checks isNotReady and does nothing
 * while the area, its count, border or background, or the inherited callback, is missing. Each
 * edit writes straight into the shared Count, Border or Background object and then passes that
 * object to callback.refreshView. Pop-up menus and dialogs report back through listener methods.
 * The fields colorTarget and editTarget record which view opened them, and the bottom panel reuses
 * one RecyclerView, swapping adapters and layout managers between border and background option
 * lists.
 */
package cn.fenvinor.hdscapp.ui.program;

import android.annotation.SuppressLint;
import android.content.Context;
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

import event.EventBusManager;
import cn.fenvinor.hdscapp.HDApplication;
import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.entity.event.WidgetMenuToggleEvent;
import cn.fenvinor.hdscapp.entity.model.BackgroundModel;
import cn.fenvinor.hdscapp.entity.model.BorderEffectModel;
import cn.fenvinor.hdscapp.entity.model.BorderTypeModel;
import cn.fenvinor.hdscapp.entity.model.CancelBorderTypeModel;
import cn.fenvinor.hdscapp.entity.model.ColorModel;
import cn.fenvinor.hdscapp.entity.model.NumberChooseModel;
import cn.fenvinor.hdscapp.entity.model.RecyclerViewDataModel;
import cn.fenvinor.hdscapp.ui.adapter.BackgroundEffectAdapter;
import cn.fenvinor.hdscapp.ui.adapter.BackgroundSettingAdapter;
import cn.fenvinor.hdscapp.ui.adapter.BorderEffectAdapter;
import cn.fenvinor.hdscapp.ui.adapter.BorderTypeAdapter;
import cn.fenvinor.hdscapp.ui.adapter.FontColorAdapter;
import cn.fenvinor.hdscapp.ui.adapter.ItemSelectMenuAdapter;
import cn.fenvinor.hdscapp.ui.dialog.DecimalEditDialogFragment;
import cn.fenvinor.hdscapp.ui.dialog.RichEditDialogFragment;
import cn.fenvinor.hdscapp.view.CustomSwitch;
import cn.fenvinor.singlecolor.model.area.CountArea;
import cn.fenvinor.singlecolor.model.effect.Background;
import cn.fenvinor.singlecolor.model.effect.Border;
import cn.fenvinor.singlecolor.model.widget.Count;

import cn.fenvinor.hdscapp.dialog.ItemSelectMenu;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.options.OptionLists;
import app.options.SettingItemFactory;
import app.options.ToastUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.options.DisplayUtils;

/**
 * Acts as the listener for the colour, border type, border effect and background effect adapters,
 * so their selections arrive in the overridden methods below. Adapters, item lists and panel state
 * live in fields. onDestroyView does not clear them, so they outlast the views for as long as this
 * fragment instance lives.
 */
public class CountFragment extends PlugFragment implements FontColorAdapter.OnColorSelectedListener, BorderTypeAdapter.BorderTypeListener, BorderEffectAdapter.EffectListener, BackgroundEffectAdapter.BackgroundEffectListener {
    /**
     * Selects the list the first bottom tab shows: BORDER_TYPE or BACKGROUND_EFFECT, set by the
     * border and background tabs. While it is still null, showMainPanel matches no branch and
     * changes nothing.
     */
    private PanelType mainPanel;
    /**
     * Selects the list the second bottom tab shows. It is set together with mainPanel to
     * BORDER_SETTINGS or BACKGROUND_SETTINGS, and showSettingsPanel likewise does nothing while it
     * is null.
     */
    private PanelType subPanel;
    private BorderTypeAdapter borderTypeAdapter;
    /**
     * Built by SettingItemFactory from the current border. onBorderTypeSelected casts entry 0 to
     * the cancel item, and refreshBorderImage replaces the whole list whenever the border is
     * enabled.
     */
    private List<RecyclerViewDataModel> borderTypeItems;
    private BorderEffectAdapter borderEffectAdapter;
    /**
     * onNumberChosen casts entry 1 of this list to the speed chooser.
     */
    private List<RecyclerViewDataModel> borderEffectItems;
    private BackgroundEffectAdapter backgroundEffectAdapter;
    /**
     * Holds the background effect items; onItemClick keeps their selected flags in step with the
     * chosen group index.
     */
    private List<RecyclerViewDataModel> backgroundEffectItems;
    private BackgroundSettingAdapter backgroundSettingAdapter;
    /**
     * Looked up with background.effects, which is one less than the group index of the chosen
     * background item.
     */
    private List<String> backgroundEffectNames;
    private List<String> typeNames;
    private List<String> decimalPlacesNames;
    private List<String> fontSizeNames;
    private List<String> alignNames;
    private List<ColorModel> fontColors;
    private FontColorAdapter fontColorAdapter;
    private LinearLayoutManager linearLayoutManager;
    private GridLayoutManager gridLayoutManager;
    /**
     * Holds the colour swatch that opened the colour pop-up. onColorSelected compares it with
     * titleColorView and countColorView to decide which Count colour to set, so it must be
     * assigned before the pop-up is shown.
     */
    private View colorTarget;
    /**
     * Holds the text view whose value the decimal dialog is editing: steppingText, countStartText
     * or countEndText. onDecimalInputConfirmed uses it to choose the Count field and to show the
     * result.
     */
    private TextView editTarget;
    /**
     * Created on first use with fontColorAdapter as its list and reused for both swatches.
     */
    private ItemSelectMenu colorPopup;

    private CountArea area;
    private Count count;
    private Border border;
    /**
     * Holds the full-size bitmap of the chosen border, shown in the preview. border.image holds a
     * copy scaled to one sixth, and null here means the no-border text is shown.
     */
    private Bitmap borderImage;
    private Background background;

    // Views
    private View panelMenu;
    /**
     * panelMenu and bottomPanel are the pair handed to animateSlide whenever the border or
     * background menu slides in or out.
     */
    private View bottomPanel;
    private TextView typeText;
    private TextView titleText;
    private View titleColorView;
    private TextView decimalPlacesText;
    private TextView steppingText;
    private TextView countStartText;
    private TextView countEndText;
    private View countColorView;
    private CustomSwitch lastCountSwitch;
    private TextView fontSizeText;
    private TextView alignText;
    private TextView emptyBorderText;
    private ImageView borderPreview;
    private TextView backgroundEffectText;
    private View tabBar;
    private View typeTab;
    private View settingsTab;
    private ImageView typeTabIcon;
    private ImageView settingsTabIcon;
    private RecyclerView optionList;

    /**
     * Caches the area's count, border and background so that every edit mutates those objects in
     * place. It does not touch any view, so it must run before onViewCreated for refreshViews to
     * fill the fields.
     */
    public void bindArea(CountArea area) {
        this.area = area;
        this.count = area.getCount();
        this.border = area.border;
        this.background = area.background;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Registration happens at view creation and is undone in onDestroyView, so
        // WidgetMenuToggleEvent reaches this fragment only while its view exists. loadData also
        // fills the name lists that refreshViews indexes, so it must run before onViewCreated.
        loadData();
        return inflater.inflate(R.layout.fragment_attribute_count, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The isRegistered check mirrors the guarded register in loadData, so unregister is only
        // called for a registered subscriber.
        if (EventBusManager.getDefault().isRegistered(this)) {
            EventBusManager.getDefault().unregister(this);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        panelMenu = view.findViewById(R.id.menu_panel);
        bottomPanel = view.findViewById(R.id.bottom_panel);
        bottomPanel.findViewById(R.id.shadow).setVisibility(View.GONE);

        typeText = view.findViewById(R.id.tv_type);
        titleText = view.findViewById(R.id.tv_title);
        titleColorView = view.findViewById(R.id.title_color);
        decimalPlacesText = view.findViewById(R.id.decimal_places);
        steppingText = view.findViewById(R.id.stepping);
        countStartText = view.findViewById(R.id.count_start);
        countEndText = view.findViewById(R.id.count_end);
        countColorView = view.findViewById(R.id.count_color);
        lastCountSwitch = view.findViewById(R.id.last_count_switch);
        fontSizeText = view.findViewById(R.id.font_size);
        alignText = view.findViewById(R.id.tv_align);
        emptyBorderText = view.findViewById(R.id.tv_no_border);
        borderPreview = view.findViewById(R.id.border_preview);
        backgroundEffectText = view.findViewById(R.id.tv_no_background);
        tabBar = bottomPanel.findViewById(R.id.tab_bar);
        typeTab = bottomPanel.findViewById(R.id.tab1);
        settingsTab = bottomPanel.findViewById(R.id.tab2);
        typeTabIcon = bottomPanel.findViewById(R.id.image_icon1);
        settingsTabIcon = bottomPanel.findViewById(R.id.image_icon2);
        optionList = bottomPanel.findViewById(R.id.option_list);
        // Two layout managers are kept because the background effect list uses a three-column grid
        // and the other lists are linear. showMainPanel and showSettingsPanel swap them on the
        // single optionList.
        linearLayoutManager = new LinearLayoutManager(getActivity());
        gridLayoutManager = new GridLayoutManager(getActivity(), 3);

        view.findViewById(R.id.layout_type).setOnClickListener(this::onTypeClick);
        titleText.setOnClickListener(this::onTitleClick);
        titleColorView.setOnClickListener(this::onTitleColorClick);
        view.findViewById(R.id.layout_decimal_places).setOnClickListener(this::onDecimalClick);
        steppingText.setOnClickListener(this::onStepClick);
        countStartText.setOnClickListener(this::onStartClick);
        countEndText.setOnClickListener(this::onEndClick);
        countColorView.setOnClickListener(this::onCountColorClick);
        lastCountSwitch.setOnCheckedChangeListener(this::onLastCountToggled);
        view.findViewById(R.id.layout_font_size).setOnClickListener(this::onFontSizeClick);
        view.findViewById(R.id.layout_align).setOnClickListener(this::onAlignClick);

        view.findViewById(R.id.border_tab).setOnClickListener(this::onBorderTabClick);
        view.findViewById(R.id.background_tab).setOnClickListener(this::onBackgroundTabClick);
        typeTab.setOnClickListener(this::onMainTabClick);
        settingsTab.setOnClickListener(this::onSettingsTabClick);
        // Fills every field from the bound Count, Border and Background. If bindArea has not run,
        // it returns early and the views keep their layout defaults.
        refreshViews();
    }

    private void onTypeClick(View view) {
        showTypeMenu();
    }

    private void onBorderTabClick(View view) {
        switchToBorderPanel();
    }

    private void onBackgroundTabClick(View view) {
        switchToBackgroundPanel();
    }

    private void onMainTabClick(View view) {
        showMainPanel();
    }

    private void onSettingsTabClick(View view) {
        showSettingsPanel();
    }

    private void onFontSizeClick(View view) {
        showFontSizeMenu();
    }

    /**
     * Writes the switch state into count without the readiness check the other handlers use, so
     * count must already be bound when the switch changes.
     */
    private void onLastCountToggled(CustomSwitch view, boolean isChecked) {
        count.lastCount = isChecked;
        callback.refreshView(count);
    }

    private void onCountColorClick(View view) {
        pickCountColor();
    }

    private void onEndClick(View view) {
        editCountEnd();
    }

    private void onStartClick(View view) {
        editCountStart();
    }

    private void onStepClick(View view) {
        editStepping();
    }

    private void onDecimalClick(View view) {
        showDecimalMenu();
    }

    private void onTitleColorClick(View view) {
        pickTitleColor();
    }

    private void onTitleClick(View view) {
        editTitle();
    }

    private void onAlignClick(View view) {
        showAlignMenu();
    }

    /**
     * The current alignType doubles as the highlighted row, so stored alignment values are
     * positions in alignNames.
     */
    private void showAlignMenu() {
        if (isNotReady()) {
            return;
        }
        ItemSelectMenu popMenu = new ItemSelectMenu(getActivity());
        // Pop-up sizes are given in dp and converted to pixels for the current display.
        popMenu.setWidth(DisplayUtils.dipToPx(HDApplication.getAppContext(), 156));
        popMenu.setHeight(DisplayUtils.dipToPx(HDApplication.getAppContext(), 110));
        popMenu.setItems(alignNames, count.alignType, this::onAlignSelected, ItemSelectMenuAdapter.MenuType.DEFAULT);
        popMenu.show(alignText);
    }

    /**
     * Stores the row index itself as alignType; refreshViews later reads alignNames at that index
     * to show the label.
     */
    private void onAlignSelected(int position) {
        if (isNotReady()) {
            return;
        }
        String selectedAlign = alignNames.get(position);
        count.alignType = position;
        alignText.setText(selectedAlign);
        callback.refreshView(count);
    }

    /**
     * Sets the main and settings panels as a pair, shows the main list, and slides the bottom
     * panel in with animateSlide argument 1, the same value handleMessage uses when the widget
     * menu is shown. It then asks the callback to show the widget menu titled with the background
     * label.
     */
    private void switchToBackgroundPanel() {
        if (isNotReady()) {
            return;
        }
        mainPanel = PanelType.BACKGROUND_EFFECT;
        subPanel = PanelType.BACKGROUND_SETTINGS;
        showMainPanel();
        animateSlide(1, panelMenu, bottomPanel);
        callback.onWidgetMenuToggle(true, false, getString(R.string.background), "");
    }

    /**
     * Border version of switchToBackgroundPanel: pairs BORDER_TYPE with BORDER_SETTINGS and titles
     * the menu with the border label.
     */
    private void switchToBorderPanel() {
        if (isNotReady()) {
            return;
        }
        mainPanel = PanelType.BORDER_TYPE;
        subPanel = PanelType.BORDER_SETTINGS;
        showMainPanel();
        animateSlide(1, panelMenu, bottomPanel);
        callback.onWidgetMenuToggle(true, false, getString(R.string.border), "");
    }

    /**
     * colorTarget is set before the picker opens so that the later onColorSelected writes
     * countColor.
     */
    private void pickCountColor() {
        if (isNotReady()) {
            return;
        }
        colorTarget = countColorView;
        showColorPicker(count.countColor, countColorView);
    }

    /**
     * editTarget is set before the dialog opens because onDecimalInputConfirmed reads it both to
     * pick the Count field and to display the clamped, formatted result.
     */
    private void editCountEnd() {
        if (isNotReady()) {
            return;
        }
        editTarget = countEndText;
        editDecimalValue();
    }

    /**
     * count.type is used directly as the highlighted row, and onTypeSelected stores the chosen row
     * back into it.
     */
    private void showTypeMenu() {
        if (isNotReady()) {
            return;
        }
        ItemSelectMenu popMenu = new ItemSelectMenu(getActivity());
        popMenu.setWidth(DisplayUtils.dipToPx(HDApplication.getAppContext(), 156));
        popMenu.setHeight(DisplayUtils.dipToPx(HDApplication.getAppContext(), 80));
        popMenu.setItems(typeNames, count.type, this::onTypeSelected, ItemSelectMenuAdapter.MenuType.DEFAULT);
        popMenu.show(typeText);
    }

    /**
     * Same flow as editCountEnd, but the result goes to countStart and is capped at countEnd.
     */
    private void editCountStart() {
        if (isNotReady()) {
            return;
        }
        editTarget = countStartText;
        editDecimalValue();
    }

    /**
     * The chosen position is stored as count.decimalPlaces. formatValue reads it as the number of
     * fraction digits: 0, 1 or 2, with any other value giving 3.
     */
    private void showDecimalMenu() {
        if (isNotReady()) {
            return;
        }
        ItemSelectMenu popMenu = new ItemSelectMenu(getActivity());
        popMenu.setWidth(DisplayUtils.dipToPx(HDApplication.getAppContext(), 100));
        popMenu.setHeight(DisplayUtils.dipToPx(HDApplication.getAppContext(), 142));
        popMenu.setItems(decimalPlacesNames, count.decimalPlaces, this::onDecimalPlacesSelected, ItemSelectMenuAdapter.MenuType.DEFAULT);
        popMenu.show(decimalPlacesText);
    }

    /**
     * colorTarget is set to the title swatch so that the picked colour lands in count.titleColor.
     */
    private void pickTitleColor() {
        if (isNotReady()) {
            return;
        }
        colorTarget = titleColorView;
        showColorPicker(count.titleColor, titleColorView);
    }

    /**
     * Opens the rich text dialog with the title as currently shown and a dark grey font colour.
     * The callback displays the dialog, and the typed result comes back through
     * onTitleInputConfirmed.
     */
    private void editTitle() {
        if (isNotReady()) {
            return;
        }
        RichEditDialogFragment richEditDialogFragment = new RichEditDialogFragment();
        Bundle args = new Bundle();
        args.putCharSequence("textContent", titleText.getText());
        args.putInt("fontColor", Color.parseColor("#333333"));
        richEditDialogFragment.setArguments(args);
        richEditDialogFragment.setResultListener(this::onTitleInputConfirmed);
        callback.showKeyboard(richEditDialogFragment);
    }

    /**
     * Looks for the row whose parsed number equals count.fontSize; if none matches, row 0 is
     * highlighted. For example, a fontSize of 12 stops the loop at the first entry that parses to
     * 12.
     */
    private void showFontSizeMenu() {
        if (isNotReady()) {
            return;
        }
        ItemSelectMenu popMenu = new ItemSelectMenu(getActivity());
        popMenu.setWidth(DisplayUtils.dipToPx(HDApplication.getAppContext(), 100));
        popMenu.setHeight(DisplayUtils.dipToPx(HDApplication.getAppContext(), 162));
        int position = 0;
        for (int i = 0; i < fontSizeNames.size(); i++) {
            // Integer.valueOf throws NumberFormatException for an entry that is not a plain
            // integer, so every font size name must be numeric.
            int fontSize = Integer.valueOf(fontSizeNames.get(i));
            if (fontSize == count.fontSize) {
                position = i;
                break;
            }
        }
        popMenu.setItems(fontSizeNames, position, this::onFontSizeSelected, ItemSelectMenuAdapter.MenuType.DEFAULT);
        popMenu.show(fontSizeText);
    }

    /**
     * Same flow as editCountEnd, but the result goes to count.stepping with no bound against the
     * start or end.
     */
    private void editStepping() {
        if (isNotReady()) {
            return;
        }
        editTarget = steppingText;
        editDecimalValue();
    }

    /**
     * Builds the adapter on first use, then points optionList at it and highlights the first tab.
     * Border types use the linear manager and background effects the three-column grid.
     */
    private void showMainPanel() {
        if (mainPanel == PanelType.BORDER_TYPE) {
            initBorderTypeList();
            optionList.setLayoutManager(linearLayoutManager);
            optionList.setAdapter(borderTypeAdapter);
            animatePanelIndicator(PanelType.BORDER_TYPE);
        } else if (mainPanel == PanelType.BACKGROUND_EFFECT) {
            initBackgroundEffectList();
            optionList.setLayoutManager(gridLayoutManager);
            optionList.setAdapter(backgroundEffectAdapter);
            animatePanelIndicator(PanelType.BACKGROUND_EFFECT);
        }
    }

    /**
     * Settings lists are always linear. Border effects are built once, while background settings
     * are rebuilt on every call.
     */
    private void showSettingsPanel() {
        if (subPanel == PanelType.BORDER_SETTINGS) {
            initBorderEffectList();
            optionList.setLayoutManager(linearLayoutManager);
            optionList.setAdapter(borderEffectAdapter);
            animatePanelIndicator(PanelType.BORDER_SETTINGS);
        } else if (subPanel == PanelType.BACKGROUND_SETTINGS) {
            initBackgroundSettingList();
            optionList.setLayoutManager(linearLayoutManager);
            optionList.setAdapter(backgroundSettingAdapter);
            animatePanelIndicator(PanelType.BACKGROUND_SETTINGS);
        }
    }

    /**
     * Items are built once from the background state at that moment. Later choices only change
     * their selected flags in onItemClick.
     */
    private void initBackgroundEffectList() {
        if (isNotReady()) {
            return;
        }
        if (backgroundEffectAdapter == null) {
            backgroundEffectItems = SettingItemFactory.backgroundItems(background, getSafeContext());
            backgroundEffectAdapter = new BackgroundEffectAdapter(getActivity(), backgroundEffectItems);
            backgroundEffectAdapter.setOnItemClickListener(this);
        }
    }

    /**
     * Unlike the other lists, items here are rebuilt on every call from the current background and
     * the callback's colour and grey levels. Only the adapter and its listener are created once.
     */
    private void initBackgroundSettingList() {
        if (isNotReady()) {
            return;
        }
        if (backgroundSettingAdapter == null) {
            backgroundSettingAdapter = new BackgroundSettingAdapter(getActivity());
            // Each listener callback stores the given index directly in the background and asks
            // the callback to redraw it, after the same readiness check as the rest of the
            // fragment.
            backgroundSettingAdapter.setListener(new BackgroundSettingAdapter.BackgroundSettingListener() {
                @Override
                public void onImageSelected(int index) {
                    if (isNotReady()) {
                        return;
                    }
                    background.image = index;
                    callback.refreshView(background);
                }

                @Override
                public void onSpeedSelected(int index) {
                    if (isNotReady()) {
                        return;
                    }
                    background.speed = index;
                    callback.refreshView(background);
                }

                @Override
                public void onColorSelected(int colorIndex) {
                    if (isNotReady()) {
                        return;
                    }
                    background.imageColor = colorIndex;
                    callback.refreshView(background);
                }
            });
        }
        List<RecyclerViewDataModel> data = SettingItemFactory.backgroundDetailItems(background, callback.getColorLevel(), callback.getGrayLevel(), getSafeContext());
        backgroundSettingAdapter.setItems(data);
        backgroundSettingAdapter.notifyDataSetChanged();
    }

    /**
     * Items come from the border state at first use, and this fragment is the listener for both
     * effect and speed choices.
     */
    private void initBorderEffectList() {
        if (isNotReady()) {
            return;
        }
        if (borderEffectAdapter == null) {
            borderEffectItems = SettingItemFactory.borderSettingItems(border, getSafeContext());
            borderEffectAdapter = new BorderEffectAdapter(getActivity(), borderEffectItems);
            borderEffectAdapter.setListener(this);
        }
    }

    /**
     * Reuses borderTypeItems if refreshBorderImage already built it, so the adapter and the
     * selection handlers work on that list. refreshViews runs in onViewCreated before a border tab
     * can be tapped, so an enabled border has its list ready by then.
     */
    private void initBorderTypeList() {
        if (isNotReady()) {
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
     * The colour list and its adapter are built once from the callback's colour and grey levels
     * and shared by the title and count swatches.
     */
    private void initFontColorList() {
        if (isNotReady()) {
            return;
        }
        if (fontColorAdapter == null) {
            fontColors = OptionLists.getColorModels(callback.getColorLevel(), callback.getGrayLevel());
            fontColorAdapter = new FontColorAdapter(getActivity(), fontColors);
            fontColorAdapter.setOnColorSelectedListener(this);
        }
    }

    /**
     * Marks every entry whose parsed colour equals the given value as selected and scrolls to the
     * last such entry. If nothing matches, no entry is marked and the list scrolls to position 0.
     */
    private void showColorPicker(int color, View target) {
        initFontColorList();
        // The pop-up is created once and keeps fontColorAdapter, so later calls only refresh
        // selection state and scroll before showing it at the new swatch.
        if (colorPopup == null) {
            colorPopup = new ItemSelectMenu(getActivity());
            colorPopup.setWidth(DisplayUtils.dipToPx(HDApplication.getAppContext(), 100));
            colorPopup.setHeight(DisplayUtils.dipToPx(HDApplication.getAppContext(), 162));
            colorPopup.setAdapter(fontColorAdapter);
        }
        int position = 0;
        for (int i = 0; i < fontColors.size(); i++) {
            ColorModel fontColor = fontColors.get(i);
            if (Color.parseColor(fontColor.getColor()) == color) {
                fontColor.setSelectState(true);
                position = i;
            } else {
                fontColor.setSelectState(false);
            }
        }
        fontColorAdapter.notifyDataSetChanged();
        colorPopup.scrollToPosition(position);
        colorPopup.show(target);
    }

    /**
     * callback comes from PlugFragment, and the other four are set together by bindArea. Every
     * user action below depends on this guard.
     */
    private boolean isNotReady() {
        return callback == null || area == null || count == null || border == null || background == null;
    }

    /**
     * Seeds the dialog with the text currently shown, which formatValue may already have cut to
     * fewer digits, and routes the typed value to onDecimalInputConfirmed.
     */
    private void editDecimalValue() {
        if (isNotReady()) {
            return;
        }
        DecimalEditDialogFragment decimalEditDialogFragment = new DecimalEditDialogFragment();
        Bundle args = new Bundle();
        args.putCharSequence("textContent", editTarget.getText());
        args.putInt("fontColor", Color.parseColor("#333333"));
        decimalEditDialogFragment.setArguments(args);
        decimalEditDialogFragment.setListener(this::onDecimalInputConfirmed);
        callback.showKeyboard(decimalEditDialogFragment);
    }

    @Override
    public void onEffectSelected(BorderEffectModel model) {
        if (isNotReady()) {
            return;
        }
        for (int i = 0; i < borderEffectItems.size(); i++) {
            RecyclerViewDataModel data = borderEffectItems.get(i);
            if (data instanceof BorderEffectModel) {
                BorderEffectModel effectModel = (BorderEffectModel) data;
                effectModel.setSelectedState(effectModel.getValue() == model.getValue());
            }
        }
        borderEffectAdapter.notifyDataSetChanged();
        border.effects = model.getValue();
        callback.refreshView(border);
    }

    @Override
    public void onColorSelected(ColorModel data) {
        if (colorPopup != null) {
            colorPopup.dismiss();
        }
        if (isNotReady()) {
            return;
        }
        for (int i = 0; i < fontColors.size(); i++) {
            // Selection is matched on the colour string, not on the object, so any entry with the
            // same text is marked.
            fontColors.get(i).setSelectState(fontColors.get(i).getColor().equals(data.getColor()));
        }
        fontColorAdapter.notifyDataSetChanged();
        int color = Color.parseColor(data.getColor());
        // The new swatch gets the same 3dp corners as in refreshViews, plus a 1px light grey
        // stroke.
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(DisplayUtils.dipToPx(HDApplication.getAppContext(), 3));
        shape.setStroke(1, Color.parseColor("#d7d7d7"));
        shape.setColor(color);
        colorTarget.setBackground(shape);
        // colorTarget is compared with the two swatch views to decide which Count colour receives
        // the value. Any other target changes only the swatch background.
        if (colorTarget.equals(titleColorView)) {
            count.titleColor = color;
        } else if (colorTarget.equals(countColorView)) {
            count.countColor = color;
        }
        callback.refreshView(count);
    }

    @Override
    public void onNumberChosen(NumberChooseModel model, int value) {
        if (isNotReady()) {
            return;
        }
        ((NumberChooseModel)borderEffectItems.get(1)).setMiddleIndex(value);
        border.speed = OptionLists.getNumbers1To9().get(value);
        callback.refreshView(border);
    }

    /**
     * Input that is not digits with an optional dot and fraction is ignored silently, so signs and
     * exponents never reach Float.parseFloat.
     */
    public void onDecimalInputConfirmed(CharSequence value) {
        String content = value.toString();
        if (isNotReady() || !isNumeric(content)) {
            return;
        }
        float countValue = Float.parseFloat(content);
        if (editTarget.equals(steppingText)) {
            // Stepping is stored as typed, with no comparison against start or end.
            count.stepping = countValue;
        } else if (editTarget.equals(countStartText)) {
            // start may not exceed end
            if (countValue > count.countEnd) {
                // Example: with countEnd at 10, entering 15 for the start stores 10.
                countValue = count.countEnd;
            }
            count.countStart = countValue;
        } else if (editTarget.equals(countEndText)) {
            // end may not fall below start
            if (countValue < count.countStart) {
                // Example: with countStart at 5, entering 2 for the end stores 5.
                countValue = count.countStart;
            }
            count.countEnd = countValue;
        }
        // Shows the formatted stored value, so a clamped or cut entry is visible at once.
        editTarget.setText(formatValue(countValue));
        callback.refreshView(count);
    }

    /**
     * EventBus delivers this on the main thread while the fragment is registered. A set show flag
     * selects animateSlide argument 1; otherwise 0.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMessage(WidgetMenuToggleEvent event) {
        if (event.isWidgetMenuShowFlag()) {
            animateSlide(1, panelMenu, bottomPanel);
        } else {
            animateSlide(0, panelMenu, bottomPanel);
        }
    }

    @Override
    public void onItemClick(BackgroundModel model) {
        if (isNotReady()) {
            return;
        }
        for (int i = 0; i < backgroundEffectItems.size(); i++) {
            RecyclerViewDataModel data = backgroundEffectItems.get(i);
            if (data instanceof BackgroundModel) {
                BackgroundModel backgroundModel = (BackgroundModel) data;
                backgroundModel.setSelectedState(backgroundModel.getIndexOfGroup() == model.getIndexOfGroup());
            }
        }
        backgroundEffectAdapter.notifyDataSetChanged();
        if (model.getIndexOfGroup() == 0) {
            background.enable = false;
        } else {
            background.enable = true;
            background.effects = model.getIndexOfGroup() - 1;
            Log.d("CountFragment", "onEffectItemClick: " + background.effects);
        }
        callback.refreshView(background);
        refreshBackgroundEffectText();
    }

    /**
     * toString keeps only the characters of the dialog result, so the title stored in count and
     * shown in titleText carries no styling.
     */
    public void onTitleInputConfirmed(CharSequence value) {
        if (isNotReady()) {
            return;
        }
        String title = value.toString();
        titleText.setText(title);
        count.countTitle = title;
        callback.refreshView(count);
    }

    @Override
    public void onCancelBorderSelected(CancelBorderTypeModel model) {
        if (isNotReady()) {
            return;
        }
        model.setSelectedState(true);
        for (int i = 0; i < borderTypeItems.size(); i++) {
            if (borderTypeItems.get(i) instanceof BorderTypeModel) {
                BorderTypeModel data = (BorderTypeModel) borderTypeItems.get(i);
                data.setSelectedState(false);
            }
        }
        borderTypeAdapter.notifyDataSetChanged();
        borderImage = null;
        refreshBorderPreview();
        border.enable = false;
        callback.refreshView(border);
    }

    @Override
    public void onBorderTypeSelected(BorderTypeModel model) {
        if (isNotReady()) {
            return;
        }
        Bitmap bitmap = (Bitmap) model.getBorderInfo().get("value");
        // trimSize equals the scaled height that becomes border.size below. Example: a 48px-high
        // bitmap gives 8, so an area 23 wide fails (23 - 16 = 7) and one 24 wide passes.
        int trimSize = bitmap.getHeight() / 6;
        if (area.width - trimSize * 2 < 8 || area.height - trimSize * 2 < 8) {
            ToastUtils.showText(getString(R.string.too_few_space_district), Toast.LENGTH_SHORT);
            return;
        }
        // Assumes entry 0 is the cancel item. Clearing it and then selecting the matching type
        // leaves one choice active.
        CancelBorderTypeModel data = (CancelBorderTypeModel) borderTypeItems.get(0);
        data.setSelectedState(false);
        for (int i = 0; i < borderTypeItems.size(); i++) {
            if (borderTypeItems.get(i) instanceof BorderTypeModel) {
                BorderTypeModel typeModel = (BorderTypeModel) borderTypeItems.get(i);
                // Items match on group id plus index within the group, not on reference, so a
                // model from a rebuilt list still finds its entry.
                if (typeModel.getGroupId() == model.getGroupId() && typeModel.getIndexOfGroup() == model.getIndexOfGroup()) {
                    typeModel.setSelectedState(true);
                    border.enable = true;
                    border.path = typeModel.getBorderInfo().get("fullPath").toString();
                    // Shrinks the bitmap to one sixth in each direction and takes length and size
                    // from the result. For example, 96x48 becomes 16x8, giving length 16 and size
                    // 8.
                    border.image = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 6, bitmap.getHeight() / 6, true);
                    border.length = border.image.getWidth();
                    border.size = border.image.getHeight();
                } else {
                    typeModel.setSelectedState(false);
                }
            }
        }
        borderTypeAdapter.notifyDataSetChanged();
        // The preview keeps the full-size bitmap, not the scaled copy stored in the border.
        borderImage = bitmap;
        refreshBorderPreview();
        callback.refreshView(border);
    }

    /**
     * Falls back to the application context while the fragment is detached, so the option lists
     * and setting items can still be built.
     */
    private Context getSafeContext() {
        Context context = getContext();
        if (context == null) {
            context = HDApplication.getAppContext();
        }
        return context;
    }

    /**
     * Registers for events once per view creation and loads the name lists that the menus and
     * refreshViews index by stored values.
     */
    private void loadData() {
        if (!EventBusManager.getDefault().isRegistered(this)) {
            EventBusManager.getDefault().register(this);
        }
        backgroundEffectNames = OptionLists.getBackgroundEffectNames(getSafeContext());
        typeNames = OptionLists.getCountTypes(getSafeContext());
        decimalPlacesNames = OptionLists.getDigitsZeroToThree();
        fontSizeNames = OptionLists.getNumbers9To64();
        alignNames = OptionLists.getAlignNames(getSafeContext());
    }

    @SuppressLint("SetTextI18n")
    private void refreshViews() {
        if (isNotReady()) {
            return;
        }
        // These swatches have only rounded corners; onColorSelected replaces them with a stroked
        // version when a colour is picked.
        GradientDrawable titleColorDrawable = new GradientDrawable();
        titleColorDrawable.setCornerRadius(DisplayUtils.dipToPx(HDApplication.getAppContext(), 3));
        GradientDrawable countColorDrawable = new GradientDrawable();
        countColorDrawable.setCornerRadius(DisplayUtils.dipToPx(HDApplication.getAppContext(), 3));
        typeText.setText(typeNames.get(count.type));
        titleText.setText(count.countTitle);
        titleColorDrawable.setColor(count.titleColor);
        titleColorView.setBackground(titleColorDrawable);
        decimalPlacesText.setText(decimalPlacesNames.get(count.decimalPlaces));
        steppingText.setText(formatValue(count.stepping));
        countStartText.setText(formatValue(count.countStart));
        countEndText.setText(formatValue(count.countEnd));
        countColorDrawable.setColor(count.countColor);
        countColorView.setBackground(countColorDrawable);
        lastCountSwitch.setChecked(count.lastCount);
        fontSizeText.setText(count.fontSize + "");
        alignText.setText(alignNames.get(count.alignType));
        refreshBorderImage();
        refreshBackgroundEffectText();
    }

    /**
     * Rebuilds borderTypeItems from the current border and takes the preview bitmap from the entry
     * whose fullPath equals border.path. If no entry matches, borderImage keeps its previous
     * value.
     */
    private void refreshBorderImage() {
        if (isNotReady()) {
            return;
        }
        if (!border.enable) {
            borderImage = null;
            refreshBorderPreview();
            return;
        }
        borderTypeItems = SettingItemFactory.borderTypeItems(border, callback.getColorLevel(), getSafeContext());
        int borderSize = borderTypeItems.size();
        for (int i = 0; i < borderSize; i++) {
            if (borderTypeItems.get(i) instanceof BorderTypeModel) {
                BorderTypeModel typeModel = (BorderTypeModel) borderTypeItems.get(i);
                if (typeModel.getBorderInfo().get("fullPath").toString().equals(border.path)) {
                    borderImage = (Bitmap) typeModel.getBorderInfo().get("value");
                    break;
                }
            }
        }
        refreshBorderPreview();
    }

    /**
     * 刷新背景效果文字
     */
    private void refreshBackgroundEffectText() {
        if (isNotReady()) {
            return;
        }
        // When the background is enabled, background.effects indexes backgroundEffectNames in dark
        // text. Otherwise the no-background string is shown in lighter grey.
        String effectStr = background.enable ? backgroundEffectNames.get(background.effects) : getString(R.string.no_background);
        if (background.enable) {
            backgroundEffectText.setTextColor(Color.parseColor("#333333"));
        } else {
            backgroundEffectText.setTextColor(Color.parseColor("#999999"));
        }
        backgroundEffectText.setText(effectStr);
    }

    /**
     * Shows either the bitmap or the no-border text, never both, and is called after each change
     * to borderImage.
     */
    private void refreshBorderPreview() {
        if (borderImage == null) {
            emptyBorderText.setVisibility(View.VISIBLE);
            borderPreview.setVisibility(View.GONE);
            emptyBorderText.setText(getString(R.string.no_border));
        } else {
            emptyBorderText.setVisibility(View.GONE);
            borderPreview.setVisibility(View.VISIBLE);
            borderPreview.setImageBitmap(borderImage);
        }
    }

    /**
     * Resets both tabs to inactive before highlighting one, so only the tab for the given panel
     * keeps the active background. Border panels use the sort icon and background panels the theme
     * icon on the first tab.
     */
    private void animatePanelIndicator(PanelType type) {
        tabBar.setVisibility(View.VISIBLE);
        typeTab.setVisibility(View.VISIBLE);
        settingsTab.setVisibility(View.VISIBLE);
        typeTab.setBackgroundResource(R.drawable.tab_bg_inactive);
        settingsTab.setBackgroundResource(R.drawable.tab_bg_inactive);
        switch (type) {
            case BORDER_TYPE: {
                typeTab.setBackgroundResource(R.drawable.tab_bg_active);
                typeTabIcon.setImageResource(R.drawable.icon_sort_active);
                settingsTabIcon.setImageResource(R.drawable.icon_effects_inactive);
                break;
            }
            case BORDER_SETTINGS: {
                settingsTab.setBackgroundResource(R.drawable.tab_bg_active);
                typeTabIcon.setImageResource(R.drawable.icon_sort_inactive);
                settingsTabIcon.setImageResource(R.drawable.icon_effects_active);
                break;
            }
            case BACKGROUND_EFFECT: {
                typeTab.setBackgroundResource(R.drawable.tab_bg_active);
                typeTabIcon.setImageResource(R.drawable.icon_theme_active);
                settingsTabIcon.setImageResource(R.drawable.icon_effects_inactive);
                break;
            }
            case BACKGROUND_SETTINGS: {
                settingsTab.setBackgroundResource(R.drawable.tab_bg_active);
                typeTabIcon.setImageResource(R.drawable.icon_theme_inactive);
                settingsTabIcon.setImageResource(R.drawable.icon_effects_active);
                break;
            }
        }
    }

    private boolean isNumeric(String content) {
        // Accepts one or more digits with an optional dot followed by at least one digit, such as
        // "12" or "0.5", and rejects "-3", ".5" and "5.".
        Pattern pattern = Pattern.compile("^[0-9]+(\\.[0-9]+)?$");
        Matcher isNum = pattern.matcher(content);
        return isNum.matches();
    }

    /**
     * Stores the row index as count.type, the same index refreshViews uses to pick the label.
     */
    private void onTypeSelected(int position) {
        if (isNotReady()) {
            return;
        }
        String selectedType = typeNames.get(position);
        count.type = position;
        typeText.setText(selectedType);
        callback.refreshView(count);
    }

    /**
     * Updates only its own label. The stepping, start and end texts keep their old format until
     * refreshViews runs again or a new edit formats them.
     */
    private void onDecimalPlacesSelected(int position) {
        if (isNotReady()) {
            return;
        }
        String selectedDecimal = decimalPlacesNames.get(position);
        count.decimalPlaces = position;
        decimalPlacesText.setText(selectedDecimal);
        callback.refreshView(count);
    }

    /**
     * Stores the parsed number rather than the row, unlike type, decimal places and alignment;
     * showFontSizeMenu parses the entries again to find the row.
     */
    private void onFontSizeSelected(int position) {
        if (isNotReady()) {
            return;
        }
        String selectedFontSize = fontSizeNames.get(position);
        count.fontSize = Integer.valueOf(selectedFontSize);
        fontSizeText.setText(selectedFontSize);
        callback.refreshView(count);
    }

    /**
     * Builds the BigDecimal from the float's string form, so 0.1f becomes 0.1 rather than its long
     * binary expansion, then cuts rather than rounds to the chosen digits. Example: 2.456 with two
     * places gives 2.45, and with zero places the int cast turns 3.7 into 3.
     */
    private String formatValue(float value) {
        String oldValue = String.valueOf(value);
        BigDecimal bigDecimal = new BigDecimal(oldValue);
        if (count.decimalPlaces == 0) {
            return String.valueOf((int) value);
        } else if (count.decimalPlaces == 1) {
            DecimalFormat decimalFormat = new DecimalFormat("0.0");
            return decimalFormat.format(bigDecimal.setScale(1, BigDecimal.ROUND_DOWN));
        } else if (count.decimalPlaces == 2) {
            DecimalFormat decimalFormat = new DecimalFormat("0.00");
            return decimalFormat.format(bigDecimal.setScale(2, BigDecimal.ROUND_DOWN));
        } else {
            DecimalFormat decimalFormat = new DecimalFormat("0.000");
            return decimalFormat.format(bigDecimal.setScale(3, BigDecimal.ROUND_DOWN));
        }
    }

    /**
     * mainPanel takes BORDER_TYPE or BACKGROUND_EFFECT, and subPanel takes BORDER_SETTINGS or
     * BACKGROUND_SETTINGS. animatePanelIndicator matches on those four to choose tab highlights
     * and icons.
     */
    private enum PanelType {
        BORDER_TYPE, BORDER_SETTINGS, BACKGROUND_EFFECT, BACKGROUND_SETTINGS, FIXED_TEXT_COLOR, COUNT_COLOR
    }
}
