/*
 * Edits the properties of a temperature-and-humidity widget. It binds the fragment's views to the
 * TemperatureHumidity model, Border and Background that setArea takes from an area. Row clicks
 * open one of four things: a drop-down ItemSelectMenu, a shared colour popup, a rich-text editor
 * dialog, or a slide-out panel. The panel shows hardware type, border type/settings or background
 * effect/settings in one reused RecyclerView. Each edit writes into those shared objects and then
 * calls callback.refreshView. setArea must run before onViewCreated, or isUnavailable makes
 * updateUi and most handlers do nothing. EventBus is registered in onCreateView and unregistered
 * in onDestroyView, so WidgetMenuToggleEvent can slide the panel in and out.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import cn.fenvinor.hdscapp.ui.adapter.TempHardwareTypeAdapter;
import cn.fenvinor.hdscapp.ui.dialog.RichEditDialogFragment;
import cn.fenvinor.hdscapp.view.CustomSwitch;
import cn.fenvinor.singlecolor.model.area.TemperatureHumidityArea;
import cn.fenvinor.singlecolor.model.effect.Background;
import cn.fenvinor.singlecolor.model.effect.Border;
import cn.fenvinor.singlecolor.model.widget.TemperatureHumidity;

import cn.fenvinor.hdscapp.dialog.ItemSelectMenu;

import event.EventBusManager;

import java.util.List;

import app.options.OptionLists;
import app.options.SettingItemFactory;
import app.options.ToastUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.options.DisplayUtils;

/**
 * @name 温湿度小部件属性设置界面
 */
public class TemperatureHumidityFragment extends PlugFragment implements FontColorAdapter.OnColorSelectedListener,
        BorderTypeAdapter.BorderTypeListener, BorderEffectAdapter.EffectListener,
        BackgroundEffectAdapter.BackgroundEffectListener, TempHardwareTypeAdapter.OnSelectionChangeListener {

    /**
     * Set only by setArea; its width and height limit which border images onBorderTypeSelected
     * accepts.
     */
    private TemperatureHumidityArea area;//温湿度小部件区域对象

    /**
     * Shared by colorAdapter and the loops in showColorPicker and onColorSelected, which rewrite
     * each item's selected flag in place.
     */
    private List<ColorModel> colorList;//颜色适配器数据对象
    private List<String> effectNames;//背景效果名称数据对象
    /**
     * Built once, on the first showColorPicker call, and reused for all four colour swatches; only
     * the anchor view changes.
     */
    private ItemSelectMenu colorPopup;//颜色选择框
    /**
     * The linear manager serves the hardware, border type, border settings and background settings
     * lists.
     */
    private LinearLayoutManager linearLayoutManager;
    /**
     * A three-column grid used only for the background effect list.
     */
    private GridLayoutManager gridLayoutManager;
    /**
     * Every text, colour, unit, correction, size, alignment and line-count edit is written here
     * before refreshView is called.
     */
    private TemperatureHumidity widgetModel;//温湿度小部件对象

    private FontColorAdapter colorAdapter;//颜色适配器对象
    private BorderTypeAdapter borderTypeAdapter;//边框类型适配器对象
    /**
     * The item at index 0 is cast to CancelBorderTypeModel in onBorderTypeSelected, so the factory
     * must put the cancel item first.
     */
    private List<RecyclerViewDataModel> borderTypeList;//边框类型数据对象
    private BorderEffectAdapter borderEffectAdapter;//边框效果适配器对象
    /**
     * The item at index 1 is cast to NumberChooseModel in onNumberChosen, so that position must
     * hold the speed chooser.
     */
    private List<RecyclerViewDataModel> borderEffectList;//边框效果数据对象
    private BackgroundEffectAdapter backgroundEffectAdapter;//背景效果适配器对象
    private List<RecyclerViewDataModel> backgroundEffectList;//背景效果数据对象
    private BackgroundSettingAdapter backgroundSettingAdapter;//背景设置适配器对象
    /**
     * A new instance is made on every showHardwarePanel call, so its selection always starts from
     * the model's current values.
     */
    private TempHardwareTypeAdapter hardwareTypeAdapter;//硬件类型适配器对象


    /**
     * These are the same objects the area holds, and handlers mutate their fields in place.
     */
    private Background background;//背景对象
    private Border border;//边框对象
    /**
     * Records which of the four swatches the open colour popup edits; onColorSelected compares it
     * against each swatch to pick the model field.
     */
    private View colorTargetView;


    private ImageView imageView;//边框图片视图
    /**
     * Holds the unscaled bitmap shown in the preview; null makes updateImageView show the hint
     * text instead.
     */
    private Bitmap borderBitmap;//边框图片对象

    /**
     * Decides what refreshPanel puts in the RecyclerView when the first tab is clicked.
     */
    private PanelType currentPanel;//当前第一个tab页面
    /**
     * Decides what refreshSettingsPanel shows when the second tab is clicked; it is set only by
     * showBorderPanel and showBackgroundPanel.
     */
    private PanelType currentSettingsPanel;//当前第二个tab页面
    /**
     * This view and tabsContainer are the pair every animateSlide call moves to open or close the
     * panel.
     */
    private View panelAnchorView;
    private View tabsContainer;
    private View tabsBar;
    private View firstTabView;//第一个tab背景对象
    private View secondTabView;//第二个tab背景对象
    private ImageView firstTabIcon;//第一个tab图标
    private ImageView secondTabIcon;//第二个tab图标
    private RecyclerView recyclerView;//tab页面recyclerView
    private ImageView hardwareIcon;//硬件类型图标
    private TextView typeText;//类型名称文本
    private LinearLayout layoutTypeA;//温度布局
    private LinearLayout layoutTypeB;//湿度布局
    private View layoutTypeC;//字体大小布局
    private View lineCountRow;//换行布局
    private TextView temperatureTitleText;//温度标题显示内容
    private View temperatureTitleColorView;//温度标题颜色视图
    private Button celsiusButton;//摄氏度按钮
    private Button fahrenheitButton;//华氏度按钮
    private View temperatureValueColorView;//温度数值颜色视图
    private TextView temperatureCorrectionText;//温度校准按钮
    private TextView humidityTitleText;//湿度标题显示内容
    private View humidityTitleColorView;//湿度标题颜色视图
    private View humidityValueView;//湿度数值颜色视图
    private TextView humidityCorrectionText;//湿度校准按钮
    private TextView fontSizeText;//字体大小按钮
    private TextView alignText;//对齐按钮
    private TextView lineCountText;//换行按钮
    private TextView imageHintText;//图片提示文本
    private TextView effectText;//效果文本
    private CustomSwitch changePositionSwitch;//位置交换开关

    /**
     * Must be set before showTextEditor runs, because onTextEdited uses it to choose between the
     * temperature and humidity title.
     */
    private TextView editTargetText;//编辑的文字视图对象

    /**
     * Holds signed offsets; the selected string is stripped of '+' and parsed into the integer
     * correction fields.
     */
    private List<String> correctionValues;//校准数据对象
    private List<String> fontSizeValues;//字号数据对象
    private List<String> alignValues;//对齐名称数据对象
    private List<String> typeNames;//类型名称数据对象
    private List<String> lineCountValues;//换行效果值数据对象

    /****************** 初始化 ********************************************************************************************************/

    private void initData() {
        // The check lets onCreateView run again for the same instance without registering the
        // subscriber a second time.
        if (!EventBusManager.getDefault().isRegistered(this)) {
            EventBusManager.getDefault().register(this);
        }
        // These lists go through getSafeContext, so they still load when no fragment context is
        // available.
        effectNames = OptionLists.getBackgroundEffectNames(getSafeContext());
        typeNames = OptionLists.getTemperatureHumidityTypes(getSafeContext());
        correctionValues = OptionLists.getSignedOffsets();
        fontSizeValues = OptionLists.getFontSizeValues();
        alignValues = OptionLists.getAlignNames(getSafeContext());
        lineCountValues = OptionLists.getLineCountNames(getSafeContext());
    }

    /**********************************************************************************************************/

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Runs before inflation so the option lists exist by the time onViewCreated calls
        // updateUi, which indexes into them.
        initData();
        return inflater.inflate(R.layout.fragment_program_temperature_humidity, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register in initData; after this, handleMessage stops receiving
        // WidgetMenuToggleEvent.
        if (EventBusManager.getDefault().isRegistered(this)) {
            EventBusManager.getDefault().unregister(this);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        panelAnchorView = view.findViewById(R.id.children_area);
        tabsContainer = view.findViewById(R.id.layout_program_widget_settings_tabs);
        // The hardware text label lives inside the shared tabs container and is hidden so only the
        // tab icons show.
        View hardwareTextView = tabsContainer.findViewById(R.id.tv_menu_item_text);
        //隐藏菜单项文字
        hardwareTextView.setVisibility(View.GONE);
        layoutTypeA = view.findViewById(R.id.temperature_title_container);
        layoutTypeB = view.findViewById(R.id.temperature_title_container_2);
        View temperatureValueView = view.findViewById(R.id.temperature_view);
        View correctionTempView = view.findViewById(R.id.temperature_unit_group);
        View humidityTitleView = view.findViewById(R.id.humidity_title_view);
        View humidityCorrectionView = view.findViewById(R.id.humidity_unit_group);
        View fontSizeView = view.findViewById(R.id.font_size_view);
        View alignView = view.findViewById(R.id.align_view);
        lineCountRow = view.findViewById(R.id.line_count_view);
        layoutTypeC = view.findViewById(R.id.font_align_line_container);
        changePositionSwitch = view.findViewById(R.id.change_position_switch);
        // Attached before updateUi calls setChecked with the stored value.
        changePositionSwitch.setOnCheckedChangeListener((cs, b) -> onChangePositionChecked(cs, b));
        typeText = view.findViewById(R.id.type_view);
        hardwareIcon = view.findViewById(R.id.iv_type);
        temperatureTitleText = view.findViewById(R.id.temperature_title_text);
        temperatureTitleColorView = view.findViewById(R.id.temperature_title_color);
        temperatureValueColorView = view.findViewById(R.id.temperature_value_color);
        celsiusButton = view.findViewById(R.id.celsius_button);
        fahrenheitButton = view.findViewById(R.id.fahrenheit_button);
        temperatureCorrectionText = view.findViewById(R.id.temperature_correction);
        humidityTitleText = view.findViewById(R.id.humidity_title_text);
        humidityTitleColorView = view.findViewById(R.id.humidity_title_color);
        humidityValueView = view.findViewById(R.id.humidity_view);
        humidityCorrectionText = view.findViewById(R.id.humidity_correction);
        fontSizeText = view.findViewById(R.id.font_size_text);
        alignText = view.findViewById(R.id.align_text);
        lineCountText = view.findViewById(R.id.line_count_text);
        imageHintText = view.findViewById(R.id.tv_changeable_border_hint);
        imageView = view.findViewById(R.id.iv_border_preview);
        effectText = view.findViewById(R.id.tv_background_effect_type);
        // These views belong to the slide-out panel and are reused by every panel type;
        // updatePanelTabs restyles them per type.
        tabsBar = tabsContainer.findViewById(R.id.tab_item_recyclerview_include);
        firstTabView = tabsContainer.findViewById(R.id.first_tv_business_text);
        secondTabView = tabsContainer.findViewById(R.id.second_tv_business_text);
        firstTabIcon = tabsContainer.findViewById(R.id.iv_business_item_icon);
        secondTabIcon = tabsContainer.findViewById(R.id.second_iv_business_item_icon);
        recyclerView = tabsContainer.findViewById(R.id.recycler_view);
        linearLayoutManager = new LinearLayoutManager(getActivity());
        // The layout managers are created once and swapped in and out of the single RecyclerView
        // per panel.
        gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        //设置点击事件
        temperatureValueView.setOnClickListener(v -> onHardwareTypeClick(v));
        temperatureTitleText.setOnClickListener(v -> onTitleClick(v));
        temperatureTitleColorView.setOnClickListener(v -> onTemperatureTitleColorClick(v));
        celsiusButton.setOnClickListener(this::onUnitClick);
        fahrenheitButton.setOnClickListener(this::onUnitClick);
        temperatureValueColorView.setOnClickListener(v -> onTemperatureValueColorClick(v));
        correctionTempView.setOnClickListener(v -> onTemperatureCorrectionClick(v));
        humidityTitleText.setOnClickListener(v -> onHumidityTitleClick(v));
        humidityTitleColorView.setOnClickListener(v -> onHumidityTitleColorClick(v));
        // The humidity title row opens the humidity value colour picker.
        humidityTitleView.setOnClickListener(v -> onHumidityValueColorClick(v));
        humidityCorrectionView.setOnClickListener(v -> onHumidityCorrectionClick(v));
        fontSizeView.setOnClickListener(v -> onFontSizeClick(v));
        alignView.setOnClickListener(v -> onAlignClick(v));
        lineCountRow.setOnClickListener(v -> onLineCountClick(v));
        //边框tab、背景效果tab
        View borderTab = view.findViewById(R.id.tab_left_view);
        View backgroundTab = view.findViewById(R.id.tab_right_view);
        borderTab.setOnClickListener(v -> onBorderTabClick(v));
        backgroundTab.setOnClickListener(v -> onBackgroundTabClick(v));

        // The two panel tabs reload the RecyclerView from currentPanel and currentSettingsPanel,
        // whatever panel was opened last.
        firstTabView.setOnClickListener(v -> onPrimaryTabClick(v));
        secondTabView.setOnClickListener(v -> onSecondaryTabClick(v));

        // Fills every control from the model; if setArea has not been called yet, isUnavailable
        // makes this a no-op.
        updateUi();
    }

    /**************** 事件处理 **********************************************************************************************************/

    /**
     * 温度校准下拉菜单
     */
    private void setTemperatureCorrection(int value) {
        if (isUnavailable()) {
            return;
        }
        // value is a menu index into correctionValues. For example, "+3" is stripped to "3" and
        // stored as 3, while the label keeps "+3".
        String item = correctionValues.get(value);
        if (item.contains("+")) {
            item = item.replace("+", "");
        }
        // The label shows the original string with its sign; only the stored value uses the
        // stripped form.
        temperatureCorrectionText.setText(correctionValues.get(value));
        widgetModel.temperatureCorrection = Integer.valueOf(item);
        // Each setter ends by handing the whole widget model to the callback, so the preview
        // redraws with every field.
        callback.refreshView(widgetModel);
    }

    /**
     * 湿度校准下拉菜单
     */
    private void setHumidityCorrection(int value) {
        if (isUnavailable()) {
            return;
        }
        String item = correctionValues.get(value);
        if (item.contains("+")) {
            item = item.replace("+", "");
        }
        humidityCorrectionText.setText(correctionValues.get(value));
        widgetModel.humidityCorrection = Integer.valueOf(item);
        callback.refreshView(widgetModel);
    }

    /**
     * 字号下拉菜单
     */
    private void setFontSize(int value) {
        if (isUnavailable()) {
            return;
        }
        String item = fontSizeValues.get(value);
        fontSizeText.setText(item);
        // The chosen string is parsed as an int, so fontSizeValues must hold only numeric strings.
        widgetModel.fontSize = Integer.valueOf(item);
        callback.refreshView(widgetModel);
    }

    /**
     * 对齐下拉菜单
     */
    private void setAlign(int value) {
        if (isUnavailable()) {
            return;
        }
        String item = alignValues.get(value);
        alignText.setText(item);
        // The menu index itself is stored, and updateUi maps it back with alignValues.get, so the
        // list order defines the meaning of alignType.
        widgetModel.alignType = value;
        callback.refreshView(widgetModel);
    }

    /**
     * 设置换行效果值
     */
    private void setLineCount(int lineCount) {
        if (isUnavailable()) {
            return;
        }
        String item = lineCountValues.get(lineCount);
        lineCountText.setText(item);
        // As with alignment, the stored value is the list index, which updateUi later uses to look
        // up the label.
        widgetModel.lineCount = lineCount;
        callback.refreshView(widgetModel);
    }

    /********** 对外供外部调用公共方法 ************************************************************************/

    public void setArea(TemperatureHumidityArea area) {
        // A null area throws here. The widget, border and background are cached as references, so
        // later edits change the area's own objects.
        this.area = area;
        this.widgetModel = area.getTemperatureHumidity();
        this.border = area.border;
        this.background = area.background;
    }

    /******************** 事件处理 *********************************************************************/

    /**
     * 温湿度_显示内容编辑
     */
    private void onTitleClick(View v) {
        showTemperatureTitleEditor();
    }

    /**
     * 温湿度_类型选择
     */
    private void onHardwareTypeClick(View view) {
        showHardwarePanel();
    }

    /**
     * 温湿度_单位按钮点击是的切换监听方法
     */
    private void onUnitClick(View view) {
        // Any view other than the Celsius button counts as Fahrenheit; 0 is Celsius and 1 is
        // Fahrenheit.
        if (view.getId() == R.id.celsius_button) {
            // Clicking the unit that is already active does nothing, which avoids a needless
            // refresh.
            if (widgetModel.temperatureUnit != 0) {
                celsiusButton.setBackgroundResource(R.drawable.popupwindow_icon_temperature_celsius_selected);
                fahrenheitButton.setBackgroundResource(R.drawable.popupwindow_icon_temperature_fahrenheit);
                widgetModel.temperatureUnit = 0;
                // updateUnitButtons repeats the background change and also sets the white and grey
                // text colours.
                updateUnitButtons();
                callback.refreshView(widgetModel);
            }
        } else if (widgetModel.temperatureUnit != 1) {
            fahrenheitButton.setBackgroundResource(R.drawable.popupwindow_icon_temperature_fahrenheit_selected);
            celsiusButton.setBackgroundResource(R.drawable.popupwindow_icon_temperature_celsius);
            widgetModel.temperatureUnit = 1;
            updateUnitButtons();
            callback.refreshView(widgetModel);
        }
    }


    /**
     * <p>
     * 温湿度_温度标题颜色选择
     */
    private void onTemperatureTitleColorClick(View view) {
        showTemperatureTitleColorPicker();
    }

    /**
     * 温湿度_温度数值颜色选择
     */
    private void onTemperatureValueColorClick(View view) {
        showTemperatureValueColorPicker();
    }

    /**
     * 温湿度_温度校准点击事件
     */
    private void onTemperatureCorrectionClick(View view) {
        showTemperatureCorrectionMenu();
    }

    /**
     * 温湿度_湿度标题编辑
     */
    private void onHumidityTitleClick(View view) {
        showHumidityTitleEditor();
    }

    /**
     * 温湿度_湿度标题颜色选择
     */
    private void onHumidityTitleColorClick(View view) {
        showHumidityTitleColorPicker();
    }

    /**
     * <p>
     * 温湿度_湿度数值颜色选择
     */
    private void onHumidityValueColorClick(View view) {
        showHumidityValueColorPicker();
    }

    /**
     * 温湿度_湿度校准点击事件
     */
    private void onHumidityCorrectionClick(View view) {
        showHumidityCorrectionMenu();
    }

    /**
     * 温湿度_字体大小按钮点击事件
     */
    private void onFontSizeClick(View view) {
        showFontSizeMenu();
    }

    /**
     * 温湿度_对齐按钮点击事件
     */
    private void onAlignClick(View view) {
        showAlignMenu();
    }

    /**
     * 温湿度_换行效果按钮点击事件
     */
    private void onLineCountClick(View view) {
        showLineCountMenu();
    }

    /**
     * 温湿度_交换位置开关改变事件
     */
    private void onChangePositionChecked(CustomSwitch swc, boolean isChecked) {
        // The stored flag copies isChecked, so the switch and widgetModel.changePosition stay in
        // the same state.
        widgetModel.changePosition = isChecked;
        callback.refreshView(widgetModel);
    }

    /**
     * <p>
     * 温湿度_边框tab点击事件
     */
    private void onBorderTabClick(View v) {
        showBorderPanel();
    }

    /**
     * <p>
     * 温湿度_背景效果tab点击事件
     */
    private void onBackgroundTabClick(View v) {
        showBackgroundPanel();
    }

    /**
     * <p>
     * 温湿度_tab页面---第一个tab点击
     */
    private void onPrimaryTabClick(View v) {
        refreshPanel();
    }

    /**
     * <p>
     * 温湿度_tab页面 ---第二个tab点击
     */
    private void onSecondaryTabClick(View v) {
        refreshSettingsPanel();
    }

    /******************************界面悬浮显示 ************************************************************/

    /**
     * <p>
     * 温湿度_编辑显示标题
     */
    private void showTemperatureTitleEditor() {
        if (isUnavailable()) {
            return;
        }
        // The target label is recorded first so that onTextEdited knows which title field the
        // result belongs to.
        editTargetText = temperatureTitleText;
        showTextEditor();
    }

    /**
     * 温湿度_类型选择悬浮界面
     */
    private void showHardwarePanel() {
        if (isUnavailable()) {
            return;
        }
        // The hardware panel has no second tab, so currentSettingsPanel is left as it was.
        currentPanel = PanelType.HARDWARE_TYPE;
        recyclerView.setLayoutManager(linearLayoutManager);
        hardwareTypeAdapter = new TempHardwareTypeAdapter(getSafeContext());
        hardwareTypeAdapter.setOnSelectionChangeListener(this);
        // Preselects the model's hardware type and layout type; later changes come back through
        // onSelectionChanged.
        hardwareTypeAdapter.select(widgetModel.hardwareType, widgetModel.type);
        recyclerView.setAdapter(hardwareTypeAdapter);

        // Direction 1 slides the panel in; handleMessage uses 0 to slide it out.
        animateSlide(1, panelAnchorView, tabsContainer);

        // updatePanelTabs with HARDWARE_TYPE hides the second tab.
        updatePanelTabs(currentPanel);
        // Tells the host that a widget menu is open and passes the panel's title string.
        callback.onWidgetMenuToggle(true, false, getString(R.string.screen_temperature_hardware_type), "");
    }

    /**
     * 温湿度_编辑显示标题
     */
    private void showHumidityTitleEditor() {
        // There is no availability check here; the one inside showTextEditor stops the dialog when
        // objects are missing.
        editTargetText = humidityTitleText;
        showTextEditor();
    }

    /**
     * <p>
     * 温湿度_温度标题颜色选择事件
     */
    private void showTemperatureTitleColorPicker() {
        colorTargetView = temperatureTitleColorView;
        // The current model colour is passed so the popup can highlight and scroll to the matching
        // swatch.
        showColorPicker(widgetModel.temperatureTitleColor, colorTargetView);
    }

    /**
     * <p>
     * 温湿度_温度数值颜色选择事件
     */
    private void showTemperatureValueColorPicker() {
        colorTargetView = temperatureValueColorView;
        showColorPicker(widgetModel.temperatureValueColor, colorTargetView);
    }

    /**
     * <p>
     * 温湿度_温度校准下拉菜单选项
     */
    private void showTemperatureCorrectionMenu() {
        if (isUnavailable()) {
            return;
        }
        ItemSelectMenu menu = new ItemSelectMenu(getActivity());
        menu.setWidth(DisplayUtils.dipToPx(HDApplication.getAppContext(), 156f));
        menu.setHeight(DisplayUtils.dipToPx(HDApplication.getAppContext(), 162f));
        // Falls back to the first entry when no offset matches. For example, a stored correction
        // of -2 stops the loop at the item "-2".
        int checkedIndex = 0;
        for (int i = 0; i < correctionValues.size(); i++) {
            String item = correctionValues.get(i);
            if (item.contains("+")) {
                item = item.replace("+", "");
            }
            if (Integer.valueOf(item).intValue() == widgetModel.temperatureCorrection) {
                checkedIndex = i;
                break;
            }
        }
        // The listener gets the chosen index, which setTemperatureCorrection turns back into an
        // integer.
        menu.setItems(correctionValues, checkedIndex, index -> {
            setTemperatureCorrection(index);
        }, ItemSelectMenuAdapter.MenuType.DEFAULT);
        // Scrolls so the selected offset is visible even in a long list within the 162dp height.
        menu.scrollToPosition(checkedIndex);
        menu.show(temperatureCorrectionText);
    }

    /**
     * <p>
     * 温湿度_湿度标题颜色选择
     */
    private void showHumidityTitleColorPicker() {
        colorTargetView = humidityTitleColorView;
        showColorPicker(widgetModel.humidityTitleColor, colorTargetView);
    }

    /**
     * <p>
     * 温湿度_湿度数值颜色选择
     */
    private void showHumidityValueColorPicker() {
        colorTargetView = humidityValueView;
        showColorPicker(widgetModel.humidityValueColor, colorTargetView);
    }

    /**
     * <p>
     * 温湿度_湿度校准下拉菜单选项
     */
    private void showHumidityCorrectionMenu() {
        if (isUnavailable()) {
            return;
        }
        ItemSelectMenu menu = new ItemSelectMenu(getActivity());
        menu.setWidth(DisplayUtils.dipToPx(HDApplication.getAppContext(), 156f));
        menu.setHeight(DisplayUtils.dipToPx(HDApplication.getAppContext(), 162f));
        // This mirrors the temperature search but compares against humidityCorrection and anchors
        // under the humidity label.
        int checkedIndex = 0;
        for (int i = 0; i < correctionValues.size(); i++) {
            String item = correctionValues.get(i);
            if (item.contains("+")) {
                item = item.replace("+", "");
            }
            if (Integer.valueOf(item).intValue() == widgetModel.humidityCorrection) {
                checkedIndex = i;
                break;
            }
        }
        menu.setItems(correctionValues, checkedIndex, index -> {
            setHumidityCorrection(index);
        }, ItemSelectMenuAdapter.MenuType.DEFAULT);
        menu.scrollToPosition(checkedIndex);
        menu.show(humidityCorrectionText);
    }

    /**
     * <p>
     * 温湿度_字号下拉菜单选项
     */
    private void showFontSizeMenu() {
        if (isUnavailable()) {
            return;
        }
        ItemSelectMenu menu = new ItemSelectMenu(getActivity());
        menu.setWidth(DisplayUtils.dipToPx(HDApplication.getAppContext(), 156f));
        menu.setHeight(DisplayUtils.dipToPx(HDApplication.getAppContext(), 162f));
        // Finds the entry whose numeric value equals the stored font size, falling back to index 0
        // when none does.
        int checkedIndex = 0;
        for (int i = 0; i < fontSizeValues.size(); i++) {
            if (Integer.valueOf(fontSizeValues.get(i)).intValue() == widgetModel.fontSize) {
                checkedIndex = i;
                break;
            }
        }
        menu.setItems(fontSizeValues, checkedIndex, index -> {
            setFontSize(index);
        }, ItemSelectMenuAdapter.MenuType.DEFAULT);
        menu.show(fontSizeText);
    }

    /**
     * <p>
     * 温湿度_对齐下拉菜单选项
     */
    private void showAlignMenu() {
        if (isUnavailable()) {
            return;
        }
        ItemSelectMenu menu = new ItemSelectMenu(getActivity());
        menu.setWidth(DisplayUtils.dipToPx(HDApplication.getAppContext(), 156f));
        menu.setHeight(DisplayUtils.dipToPx(HDApplication.getAppContext(), 120f));
        // alignType doubles as the checked index, because setAlign stores the index.
        menu.setItems(alignValues, widgetModel.alignType, pos -> {
            setAlign(pos);
        }, ItemSelectMenuAdapter.MenuType.DEFAULT);
        menu.show(alignText);
    }

    /**
     * <p>
     * 温湿度_换行效果下拉菜单选项
     */
    private void showLineCountMenu(){
        if (isUnavailable()) {
            return;
        }
        ItemSelectMenu menu = new ItemSelectMenu(getActivity());
        menu.setWidth(DisplayUtils.dipToPx(HDApplication.getAppContext(), 156f));
        menu.setHeight(DisplayUtils.dipToPx(HDApplication.getAppContext(), 80f));
        // lineCount is both the stored value and the checked index, as in setLineCount.
        menu.setItems(lineCountValues, widgetModel.lineCount, position -> {
            setLineCount(position);
        }, ItemSelectMenuAdapter.MenuType.DEFAULT);
        menu.show(lineCountText);
    }

    /**
     * <p>
     * 温湿度_边框类型/设置界面
     */
    private void showBorderPanel() {
        if (isUnavailable()) {
            return;
        }
        // Both fields are set together so the first tab shows border types and the second shows
        // border settings.
        currentPanel = PanelType.BORDER_TYPE;
        currentSettingsPanel = PanelType.BORDER_SETTINGS;
        // The list is loaded before the slide so the panel appears with its content already in
        // place.
        refreshPanel();
        animateSlide(1, panelAnchorView, tabsContainer);
        callback.onWidgetMenuToggle(true, false, getString(R.string.screen_border), "");
    }

    /**
     * <p>
     * 温湿度_背景类型/设置界面
     */
    private void showBackgroundPanel() {
        if (isUnavailable()) {
            return;
        }
        // Pairs the background effect grid with the background settings list for the two tabs.
        currentPanel = PanelType.BACKGROUND_EFFECT;
        currentSettingsPanel = PanelType.BACKGROUND_SETTINGS;
        refreshPanel();
        animateSlide(1, panelAnchorView, tabsContainer);
        callback.onWidgetMenuToggle(true, false, getString(R.string.screen_background), "");
    }

    /**
     * <p>
     * 温湿度_编辑框
     */
    private void showTextEditor() {
        if (isUnavailable()) {
            return;
        }
        RichEditDialogFragment fragment = new RichEditDialogFragment();
        Bundle argument = new Bundle();
        // The dialog starts from the label's current text and a fixed dark font colour; its result
        // arrives in onTextEdited.
        argument.putCharSequence("textContent", editTargetText.getText());
        argument.putInt("fontColor", Color.parseColor("#333333"));
        fragment.setArguments(argument);
        fragment.setResultListener(this::onTextEdited);
        // The host shows the dialog through its keyboard hook, not this fragment.
        callback.showKeyboard(fragment);
    }

    // -------------------------------------------------------------------
    // Panel refresh
    // -------------------------------------------------------------------

    /**
     * <p>
     * 温湿度_悬浮界面选项卡的内容逻辑请求
     */
    private void refreshPanel() {
        // 边框视图
        if (currentPanel == PanelType.BORDER_TYPE) {
            // The adapter is built lazily. Only border types and background effects are handled,
            // so a null or HARDWARE_TYPE value leaves the list unchanged.
            initBorderTypeAdapter();
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setAdapter(borderTypeAdapter);
            updatePanelTabs(PanelType.BORDER_TYPE);

        } else if (currentPanel == PanelType.BACKGROUND_EFFECT) {
            // 背景视图
            initBackgroundEffectAdapter();
            // Background effects use the three-column grid; every other list uses the linear
            // manager.
            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.setAdapter(backgroundEffectAdapter);
            updatePanelTabs(PanelType.BACKGROUND_EFFECT);
        }
    }

    /**
     * <p>
     * 温湿度界面2
     */
    private void refreshSettingsPanel() {
        if (currentSettingsPanel == PanelType.BORDER_SETTINGS) {
            // The border effect adapter is built only once, so its items keep their selection
            // flags across tab switches.
            initBorderEffectAdapter();
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setAdapter(borderEffectAdapter);
            updatePanelTabs(PanelType.BORDER_SETTINGS);
        } else if (currentSettingsPanel == PanelType.BACKGROUND_SETTINGS) {
            // This initializer also rebuilds the background detail items on each call.
            initBackgroundSettingAdapter();
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setAdapter(backgroundSettingAdapter);
            updatePanelTabs(PanelType.BACKGROUND_SETTINGS);
        }
    }

    /********* 初始化适配器 *********************************************************************/

    /**
     * <p>
     * 初始化颜色选择器
     */
    private void initFontColorAdapter() {
        if (isUnavailable()) {
            return;
        }
        // The adapter and colorList are built on first use only, with the callback's colour and
        // grey levels at that moment.
        if (colorAdapter == null) {
            colorList = OptionLists.getColorModels(callback.getColorLevel(), callback.getGrayLevel());
            colorAdapter = new FontColorAdapter(getActivity(), colorList);
            colorAdapter.setOnColorSelectedListener(this);
        }
    }

    /**
     * <p>
     * 初始化边框类型选择器
     */
    private void initBorderTypeAdapter() {
        if (isUnavailable()) {
            return;
        }
        // The list may already exist from updateBorderImage, which replaces it and nulls the
        // adapter so this step rebuilds the adapter around the new list.
        if (borderTypeList == null) {
            borderTypeList = SettingItemFactory.borderTypeItems(border, callback.getColorLevel(), getSafeContext());

        }
        if (borderTypeAdapter == null) {
            borderTypeAdapter = new BorderTypeAdapter(borderTypeList);
            borderTypeAdapter.setListener(this);
        }
    }

    /**
     * <p>
     * 初始化边框效果选择器
     */
    private void initBorderEffectAdapter() {
        if (isUnavailable()) {
            return;
        }
        // The list and adapter are created together once, from the border's state at that time.
        if (borderEffectAdapter == null) {
            borderEffectList = SettingItemFactory.borderSettingItems(border, getSafeContext());
            borderEffectAdapter = new BorderEffectAdapter(getActivity(), borderEffectList);
            borderEffectAdapter.setListener(this);
        }
    }

    /**
     * <p>
     * 初始化背景效果选择器
     */
    private void initBackgroundEffectAdapter() {
        if (isUnavailable()) {
            return;
        }
        if (backgroundEffectAdapter == null) {
            backgroundEffectList = SettingItemFactory.backgroundItems(background, getSafeContext());
            backgroundEffectAdapter = new BackgroundEffectAdapter(getActivity(), backgroundEffectList);
            backgroundEffectAdapter.setOnItemClickListener(this);
        }
    }

    /**
     * <p>
     * 初始化背景设置选择器
     */
    private void initBackgroundSettingAdapter() {
        if (isUnavailable()) {
            return;
        }
        if (backgroundSettingAdapter == null) {
            backgroundSettingAdapter = new BackgroundSettingAdapter(getActivity());
            // Each listener method writes one background field and pushes the whole background to
            // the callback.
            backgroundSettingAdapter.setListener(new BackgroundSettingAdapter.BackgroundSettingListener() {
                @Override
                public void onImageSelected(int index) {
                    if (isUnavailable()) {
                        return;
                    }
                    background.image = index;
                    callback.refreshView(background);
                }

                @Override
                public void onSpeedSelected(int speed) {
                    if (isUnavailable()) {
                        return;
                    }
                    background.speed = speed;
                    callback.refreshView(background);
                }

                @Override
                public void onColorSelected(int color) {
                    if (isUnavailable()) {
                        return;
                    }
                    background.imageColor = color;
                    callback.refreshView(background);
                }
            });
        }
        // The items are regenerated from the current background on every call, while the adapter
        // and its listener are kept.
        List<RecyclerViewDataModel> list = SettingItemFactory.backgroundDetailItems(background, callback.getColorLevel(), callback.getGrayLevel(), getSafeContext());
        backgroundSettingAdapter.setItems(list);
        backgroundSettingAdapter.notifyDataSetChanged();
    }

    /**
     * 边框类型点击事件
     */
    @Override
    public void onBorderTypeSelected(BorderTypeModel borderTypeModel) {
        if (isUnavailable()) {
            return;
        }
        // The "value" entry must hold a Bitmap. Its height divided by 6 is the border thickness
        // after scaling.
        Bitmap bitmap = (Bitmap) borderTypeModel.getBorderInfo().get("value");
        int size = bitmap.getHeight() / 6;
        // The area must keep at least 8 units inside a border on each side. For example, a
        // 60-pixel-high image gives size 10, so an area 27 wide leaves 7 and is rejected.
        if (area.width - 2 * size < 8 || area.height - 2 * size < 8) {
            ToastUtils.showText(getString(R.string.hint_insufficient_usable_area), Toast.LENGTH_SHORT);
            return;
        }

        ((CancelBorderTypeModel) (borderTypeList.get(0))).setSelectedState(false);
        // Exactly one border item stays selected: the one with the same group id and index within
        // the group.
        for (int i = 0; i < borderTypeList.size(); i++) {
            if (borderTypeList.get(i) instanceof BorderTypeModel) {
                BorderTypeModel model = (BorderTypeModel) borderTypeList.get(i);
                if (model.getGroupId() == borderTypeModel.getGroupId() && model.getIndexOfGroup() == borderTypeModel.getIndexOfGroup()) {
                    model.setSelectedState(true);
                    border.enable = true;
                    border.path = model.getBorderInfo().get("fullPath").toString();
                    // The border stores a copy scaled to one sixth in each dimension; length is
                    // the scaled width and size the scaled height, e.g. 10 for a 60-pixel-high
                    // image.
                    Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 6, bitmap.getHeight() / 6, true);
                    border.image = scaledBitmap;
                    border.length = scaledBitmap.getWidth();
                    border.size = scaledBitmap.getHeight();
                } else {
                    model.setSelectedState(false);
                }
            }
        }
        borderTypeAdapter.notifyDataSetChanged();
        // The preview shows the unscaled bitmap, not the one stored on the border.
        borderBitmap = bitmap;
        updateImageView();
        callback.refreshView(border);
    }

    /**
     * 取消边框类型点击事件
     */
    @Override
    public void onCancelBorderSelected(CancelBorderTypeModel borderTypeModel) {
        if (isUnavailable()) {
            return;
        }
        // Marks the cancel item and clears every border item, so the list shows "none" as the
        // choice.
        borderTypeModel.setSelectedState(true);
        for (int i = 0; i < borderTypeList.size(); i++) {
            if (borderTypeList.get(i) instanceof BorderTypeModel) {
                BorderTypeModel borderType = (BorderTypeModel) (borderTypeList.get(i));
                borderType.setSelectedState(false);
            }
        }
        borderTypeAdapter.notifyDataSetChanged();
        borderBitmap = null;
        updateImageView();

        // Only the enable flag is cleared; path and image stay on the border object.
        border.enable = false;
        callback.refreshView(border);

    }

    /**
     * 边框效果速度回调
     */
    @Override
    public void onNumberChosen(NumberChooseModel borderEffectModel, int value) {
        if (isUnavailable()) {
            return;
        }

        ((NumberChooseModel) (borderEffectList.get(1))).setMiddleIndex(value);
        border.speed = OptionLists.getNumbers1To9().get(value);
        callback.refreshView(border);
    }

    /**
     * 边框效果类型回调
     */
    @Override
    public void onEffectSelected(BorderEffectModel model) {
        if (isUnavailable()) {
            return;
        }

        // Single selection: only items whose value equals the chosen model's value are marked.
        for (int i = 0; i < borderEffectList.size(); i++) {
            RecyclerViewDataModel borderEffectModel = borderEffectList.get(i);
            if (borderEffectModel instanceof BorderEffectModel) {
                BorderEffectModel borderEffect = (BorderEffectModel) borderEffectModel;
                if (borderEffect.getValue() == model.getValue()) {
                    borderEffect.setSelectedState(true);
                } else {
                    borderEffect.setSelectedState(false);
                }
            }
        }
        borderEffectAdapter.notifyDataSetChanged();
        border.effects = model.getValue();
        callback.refreshView(border);
    }

    /**
     * 颜色选择回调
     */
    @Override
    public void onColorSelected(ColorModel model) {
        // The popup is dismissed before the availability check, so it closes even when no model is
        // loaded.
        if (colorPopup != null) {
            colorPopup.dismiss();
        }
        if (isUnavailable()) {
            return;
        }
        for (int i = 0; i < colorList.size(); i++) {
            // Matching compares colour strings, so every entry with the same string is marked
            // selected.
            colorList.get(i).setSelectState(colorList.get(i).getColor().equals(model.getColor()));
        }
        colorAdapter.notifyDataSetChanged();
        // The colour string must be parseable by Color.parseColor, which throws on malformed
        // input.
        int pickColor = Color.parseColor(model.getColor());
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(DisplayUtils.dipToPx(HDApplication.getAppContext(), 3f));
        gradientDrawable.setStroke(1, Color.parseColor("#d7d7d7"));
        gradientDrawable.setColor(pickColor);
        // The swatch gets a fresh drawable with rounded corners and a light 1px stroke, filled
        // with the picked colour.
        colorTargetView.setBackground(gradientDrawable);
        // View.equals is identity here, so the recorded swatch alone decides which of the four
        // colour fields changes; an unknown view changes none but still triggers a refresh.
        if (colorTargetView.equals(temperatureTitleColorView)) {
            widgetModel.temperatureTitleColor = pickColor;
        } else if (colorTargetView.equals(temperatureValueColorView)) {
            widgetModel.temperatureValueColor = pickColor;
        } else if (colorTargetView.equals(humidityTitleColorView)) {
            widgetModel.humidityTitleColor = pickColor;
        } else if (colorTargetView.equals(humidityValueView)) {
            widgetModel.humidityValueColor = pickColor;
        }
        callback.refreshView(widgetModel);
    }

    /**
     * <p>
     * 小部件菜单显示切换事件
     *
     * @param event 菜单切换事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMessage(WidgetMenuToggleEvent event) {
        // Events are delivered on the main thread; a show flag slides the panel in (1) and
        // otherwise slides it out (0).
        if (event.isWidgetMenuShowFlag()) {
            animateSlide(1, panelAnchorView, tabsContainer);
        } else {
            animateSlide(0, panelAnchorView, tabsContainer);
        }

    }

    /**
     * 背景效果点击
     */
    @Override
    public void onItemClick(BackgroundModel model) {
        if (isUnavailable()) {
            return;
        }

        // The effect list is single-select by indexOfGroup.
        for (int i = 0; i < backgroundEffectList.size(); i++) {
            RecyclerViewDataModel listItem = backgroundEffectList.get(i);
            if (listItem instanceof BackgroundModel) {
                BackgroundModel backgroundModel = (BackgroundModel) (listItem);
                if (backgroundModel.getIndexOfGroup() == model.getIndexOfGroup()) {
                    backgroundModel.setSelectedState(true);
                } else {
                    backgroundModel.setSelectedState(false);
                }
            }
        }
        backgroundEffectAdapter.notifyDataSetChanged();

        // Item 0 turns the background off. Other items map to effects = index - 1; for example,
        // item 3 stores effect 2.
        if (model.getIndexOfGroup() == 0) {
            background.enable = false;
        } else {
            background.enable = true;
            background.effects = model.getIndexOfGroup() - 1;
            Log.d("TemperatureHumidityFrag", "onEffectItemClick: " + background.effects);
        }
        callback.refreshView(background);
        // Updates the label by looking up effectNames at background.effects, so the names list
        // must line up with these effect numbers.
        updateEffectText();
    }

    /**
     * <p>
     * 编辑框编辑结束回调</p>
     *
     * @param text 编辑结束时获取的标题内容
     */
    public void onTextEdited(CharSequence text) {
        if (isUnavailable()) {
            return;
        }
        // The edited text goes back onto the same label that was opened; identity comparison then
        // picks the title field to store it in.
        String menuText = text.toString();
        editTargetText.setText(menuText);
        if (editTargetText.equals(temperatureTitleText)) {
            widgetModel.temperatureTitle = menuText;
        } else if (editTargetText.equals(humidityTitleText)) {
            widgetModel.humidityTitle = menuText;
        }
        callback.refreshView(widgetModel);
    }

    /**
     * 硬件类型和方向回调
     */
    @Override
    public void onSelectionChanged(int hardwareType, int type) {
        // There is no availability check, so this relies on the panel having been opened with a
        // loaded model.
        widgetModel.hardwareType = hardwareType;
        widgetModel.type = type;
        callback.refreshView(widgetModel);
        //更新方向
        updateTypeVisibility();
        typeText.setText(typeNames.get(widgetModel.type));
        // Hardware type 0 shows the full icon; any other value shows the simple one.
        int iconResId = widgetModel.hardwareType == 0 ?
                R.drawable.property_icon_temperature_humidity_fully : R.drawable.property_icon_temperature_humidity_simple;
        hardwareIcon.setImageResource(iconResId);

    }

    /**********************************************************************************************************/

    /**
     * 显示颜色选择弹窗并选中当前颜色
     */
    private void showColorPicker(int selectColor, View anchor) {
        // The adapter must exist before the popup is built, because the popup takes it as its
        // adapter.
        initFontColorAdapter();
        if (colorPopup == null) {
            colorPopup = new ItemSelectMenu(getActivity());
            colorPopup.setWidth(DisplayUtils.dipToPx(HDApplication.getAppContext(), 100f));
            colorPopup.setHeight(DisplayUtils.dipToPx(HDApplication.getAppContext(), 162f));
            colorPopup.setAdapter(colorAdapter);
        }
        // Marks each swatch whose parsed colour equals the current one. When several match, the
        // last one sets the scroll position; with no match it scrolls to the top.
        int checkedIndex = 0;
        for (int i = 0; i < colorList.size(); i++) {
            ColorModel listItem = colorList.get(i);
            if (Color.parseColor(listItem.getColor()) == selectColor) {
                checkedIndex = i;
                listItem.setSelectState(true);
            } else {
                listItem.setSelectState(false);
            }
        }
        colorAdapter.notifyDataSetChanged();
        colorPopup.scrollToPosition(checkedIndex);
        colorPopup.show(anchor);
    }

    /**
     * 根据温湿度区域类型更新UI
     */
    @SuppressLint("SetTextI18n")
    private void updateUi() {
        if (isUnavailable()) {
            return;
        }

        // Each swatch needs its own drawable, since setColor changes the drawable it is called on.
        GradientDrawable temperatureTitleColorDrawable = new GradientDrawable();
        temperatureTitleColorDrawable.setCornerRadius(DisplayUtils.dipToPx(HDApplication.getAppContext(), 3f));
        GradientDrawable temperatureValueColorDrawable = new GradientDrawable();
        temperatureValueColorDrawable.setCornerRadius(DisplayUtils.dipToPx(HDApplication.getAppContext(), 3f));
        GradientDrawable humidityTitleColorDrawable = new GradientDrawable();
        humidityTitleColorDrawable.setCornerRadius(DisplayUtils.dipToPx(HDApplication.getAppContext(), 3f));
        GradientDrawable humidityValueColorDrawable = new GradientDrawable();
        humidityValueColorDrawable.setCornerRadius(DisplayUtils.dipToPx(HDApplication.getAppContext(), 3f));

        // typeNames, alignValues and lineCountValues are indexed directly by the model fields, so
        // an out-of-range stored value throws.
        typeText.setText(typeNames.get(widgetModel.type));
        int iconResId = widgetModel.hardwareType == 0 ?
                R.drawable.property_icon_temperature_humidity_fully : R.drawable.property_icon_temperature_humidity_simple;
        hardwareIcon.setImageResource(iconResId);
        temperatureTitleText.setText(widgetModel.temperatureTitle);
        temperatureTitleColorDrawable.setColor(widgetModel.temperatureTitleColor);
        temperatureTitleColorView.setBackground((temperatureTitleColorDrawable));
        temperatureValueColorDrawable.setColor(widgetModel.temperatureValueColor);
        temperatureValueColorView.setBackground(temperatureValueColorDrawable);
        // Corrections are shown as plain integers, so a positive value loads without the '+' the
        // menu items carry.
        temperatureCorrectionText.setText(widgetModel.temperatureCorrection + "");
        humidityTitleText.setText(widgetModel.humidityTitle);
        humidityTitleColorDrawable.setColor(widgetModel.humidityTitleColor);
        humidityTitleColorView.setBackground(humidityTitleColorDrawable);
        humidityValueColorDrawable.setColor(widgetModel.humidityValueColor);
        humidityValueView.setBackground(humidityValueColorDrawable);
        humidityCorrectionText.setText(widgetModel.humidityCorrection + "");
        fontSizeText.setText(widgetModel.fontSize + "");
        alignText.setText(alignValues.get(widgetModel.alignType));
        lineCountText.setText(lineCountValues.get(widgetModel.lineCount));
        // Written after the switch listener has been attached in onViewCreated.
        changePositionSwitch.setChecked(widgetModel.changePosition);
        updateUnitButtons();
        updateTypeVisibility();
        // Rebuilds the border type list and finds the preview bitmap whose path matches the stored
        // border path.
        updateBorderImage();
        updateEffectText();

    }

    /**
     * 根据小部件类型边框类型，效果类型的选项卡
     */
    private void updatePanelTabs(PanelType type) {
        // Resets both tabs to visible and unselected first, so each case only has to mark its own
        // tab.
        tabsBar.setVisibility(View.VISIBLE);
        firstTabView.setVisibility(View.VISIBLE);
        secondTabView.setVisibility(View.VISIBLE);
        firstTabView.setBackgroundResource(R.drawable.shape_fragment_program_popupwindow);
        secondTabView.setBackgroundResource(R.drawable.shape_fragment_program_popupwindow);
        switch (type) {
            case HARDWARE_TYPE: {
                firstTabView.setBackgroundResource(R.drawable.shape_fragment_program_file_dir_selected);
                firstTabIcon.setImageResource(2131231065);
                // The hardware panel shows a single tab.
                secondTabView.setVisibility(View.GONE);
                break;
            }
            case BORDER_TYPE: {
                // Type panels highlight the first tab, settings panels the second, and each swaps
                // in the matching selected and plain icons.
                firstTabView.setBackgroundResource(R.drawable.shape_fragment_program_file_dir_selected);
                firstTabIcon.setImageResource(R.drawable.popupwindow_icon_border_type_seleted);
                secondTabIcon.setImageResource(R.drawable.popupwindow_icon_seting_background);
                break;
            }
            case BORDER_SETTINGS: {
                secondTabView.setBackgroundResource(R.drawable.shape_fragment_program_file_dir_selected);
                firstTabIcon.setImageResource(R.drawable.popupwindow_icon_border_type);
                secondTabIcon.setImageResource(R.drawable.popupwindow_icon_seting_background_seleted);
                break;
            }
            case BACKGROUND_EFFECT: {
                firstTabView.setBackgroundResource(R.drawable.shape_fragment_program_file_dir_selected);
                firstTabIcon.setImageResource(R.drawable.popupwindow_icon_background_effect_seleted);
                secondTabIcon.setImageResource(R.drawable.popupwindow_icon_seting_background);
                break;
            }
            case BACKGROUND_SETTINGS: {
                secondTabView.setBackgroundResource(R.drawable.shape_fragment_program_file_dir_selected);
                firstTabIcon.setImageResource(R.drawable.popupwindow_icon_background_effect);
                secondTabIcon.setImageResource(R.drawable.popupwindow_icon_seting_background_seleted);
                break;
            }

        }
    }

    private Context getSafeContext() {
        // Falls back to the application context when the fragment has no context, so resource
        // lookups still work after detach.
        Context currentContext = getContext();
        if (currentContext != null) {
            return currentContext;
        }
        return HDApplication.getAppContext();
    }

    private void updateUnitButtons() {
        // 0 highlights Celsius with white text; any other value highlights Fahrenheit.
        if (widgetModel.temperatureUnit == 0) {
            celsiusButton.setTextColor(Color.parseColor("#ffffff"));
            fahrenheitButton.setTextColor(Color.parseColor("#666666"));
            celsiusButton.setBackgroundResource(R.drawable.popupwindow_icon_temperature_celsius_selected);
            fahrenheitButton.setBackgroundResource(R.drawable.popupwindow_icon_temperature_fahrenheit);
        } else {
            celsiusButton.setTextColor(Color.parseColor("#666666"));
            fahrenheitButton.setTextColor(Color.parseColor("#ffffff"));
            celsiusButton.setBackgroundResource(R.drawable.popupwindow_icon_temperature_celsius);
            fahrenheitButton.setBackgroundResource(R.drawable.popupwindow_icon_temperature_fahrenheit_selected);
        }
    }

    private void updateTypeVisibility() {
        // Type 0 shows only the temperature rows, 1 only the humidity rows, and 2 shows both plus
        // the font, alignment and line-count rows; any other value leaves visibility unchanged.
        int type = widgetModel.type;
        if (type == 0) {
            layoutTypeA.setVisibility(View.VISIBLE);
            layoutTypeB.setVisibility(View.GONE);
            layoutTypeC.setVisibility(View.GONE);
            lineCountRow.setVisibility(View.GONE);
        } else if (type == 1) {
            layoutTypeA.setVisibility(View.GONE);
            layoutTypeB.setVisibility(View.VISIBLE);
            layoutTypeC.setVisibility(View.GONE);
            lineCountRow.setVisibility(View.GONE);
        } else if (type == 2) {
            layoutTypeA.setVisibility(View.VISIBLE);
            layoutTypeB.setVisibility(View.VISIBLE);
            layoutTypeC.setVisibility(View.VISIBLE);
            lineCountRow.setVisibility(View.VISIBLE);
        }
    }


    /**
     * 更新效果名称
     */
    private void updateEffectText() {
        if (isUnavailable()) {
            return;
        }
        // When enabled, the name is looked up by the effect number; otherwise the label shows the
        // "off" string in grey.
        String text = background.enable ? effectNames.get(background.effects) : getString(R.string.option_close);
        if (background.enable) {
            effectText.setTextColor(Color.parseColor("#333333"));
        } else {
            effectText.setTextColor(Color.parseColor("#999999"));
        }
        effectText.setText(text);
    }

    /**
     * 判断当前小部件相关对象是否不可用
     *
     * @return 有对象为空时返回true
     */
    private boolean isUnavailable() {
        // True when any of the callback, area, widget, border or background is null; most entry
        // points return early on it.
        return callback == null || area == null || widgetModel == null || border == null || background == null;
    }


    private void updateBorderImage() {
        if (isUnavailable()) {
            return;
        }
        // A disabled border always clears the preview.
        if (!border.enable) {
            borderBitmap = null;
        } else {
            // The list is rebuilt from the current border, and the adapter is dropped so
            // initBorderTypeAdapter wraps the new list next time.
            borderTypeList = SettingItemFactory.borderTypeItems(border, callback.getColorLevel(), getSafeContext());
            borderTypeAdapter = null;
            int size = borderTypeList.size();
            for (int i = 0; i < size; i++) {
                if (borderTypeList.get(i) instanceof BorderTypeModel) {
                    BorderTypeModel model = (BorderTypeModel) (borderTypeList.get(i));
                    // Looks for the entry whose full path equals the stored path; if none matches,
                    // borderBitmap keeps its previous value.
                    if (model.getBorderInfo().get("fullPath").toString().equals(border.path)) {
                        borderBitmap = (Bitmap) model.getBorderInfo().get("value");
                        break;
                    }
                }
            }
        }

        updateImageView();

    }

    private void updateImageView() {
        // A null bitmap swaps the preview for the custom-border hint text; otherwise the hint is
        // hidden and the image shown.
        if (borderBitmap == null) {
            imageHintText.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
            imageHintText.setText(getString(R.string.hint_custom_border));
        } else {
            imageHintText.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageBitmap(borderBitmap);
        }
    }

    /**********************************************************************************************************/

    private enum PanelType {
        /**
         * The type constants drive what the first tab shows, the settings constants the second,
         * and HARDWARE_TYPE has only one tab.
         */
        BORDER_TYPE,
        BORDER_SETTINGS,
        BACKGROUND_EFFECT,
        BACKGROUND_SETTINGS,
        HARDWARE_TYPE,
    }
}
