/*
 * Edits one TextArea's text, border, background effect and extended colorful or GIF background
 * through a panel of rows, popup menus and a sliding sub-panel. setTextArea must supply the area
 * before anything can change, because most handlers first call isNotReady and return early. A
 * handler writes the chosen value into the shared text, border, background or area.extBackground
 * model, updates its own label or highlight, and passes the changed model to callback.refreshView.
 * Popups use ItemSelectMenu with option lists built in initData. The sub-panel switches one
 * RecyclerView between adapters according to tabState and settingsState, while EventBus messages
 * bring in picture picks, font download progress, auto font size changes and menu toggles.
 */
package cn.fenvinor.hdscapp.ui.program;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import cn.fenvinor.hdscapp.entity.event.TextFontSizeEvent;
import cn.fenvinor.hdscapp.entity.event.WidgetMenuToggleEvent;
import cn.fenvinor.hdscapp.entity.model.BackgroundModel;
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
import cn.fenvinor.hdscapp.ui.adapter.BackgroundEffectAdapter;
import cn.fenvinor.hdscapp.ui.adapter.BackgroundImageAdapter;
import cn.fenvinor.hdscapp.ui.adapter.BackgroundSettingAdapter;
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
import cn.fenvinor.hdscapp.ui.dialog.FontDownloadDialog;
import cn.fenvinor.hdscapp.ui.dialog.RichEditDialogFragment;
import cn.fenvinor.hdscapp.ui.dialog.SelectImageTypeDialog;
import cn.fenvinor.hdscapp.util.CustomLinearLayoutManager;
import cn.fenvinor.hdscapp.view.ColorEditText;
import cn.fenvinor.hdscapp.view.CustomHorizontalScrollView;
import cn.fenvinor.hdscapp.view.CustomSwitch;
import cn.fenvinor.singlecolor.model.area.TextArea;
import cn.fenvinor.singlecolor.model.effect.Background;
import cn.fenvinor.singlecolor.model.effect.Border;
import cn.fenvinor.singlecolor.model.effect.ExtBackground;
import cn.fenvinor.singlecolor.model.widget.Text;

import com.bumptech.glide.Glide;
import com.fenvinor.applibs.entity.model.FontDownloadEvent;
import com.fenvinor.applibs.entity.model.FontTypefaceModel;

import cn.fenvinor.hdscapp.dialog.ItemSelectMenu;

import event.EventBusManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import app.options.ColorfulGifCatalog;
import app.options.FontDownloader;
import app.options.NeonBackgroundStore;
import app.options.NetworkUtils;
import app.options.OptionLists;
import app.options.SettingItemFactory;
import app.options.ToastUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.dialog.ResultListener;

import app.card.FontManager;

import app.options.DisplayUtils;


import app.font.FontPreferences;

/**
 * 文本控件属性面板：包含文本编辑、字体颜色、效果、边框与背景相关配置。
 */
public class TextFragment extends PlugFragment implements FontTypeAdapter.FontTypeClickListener,
        FontColorAdapter.OnColorSelectedListener, TextFontSizeAdapter.FontClickListener,
        TextEffectAdapter.EffectClickListener, ResultListener,
        BorderTypeAdapter.BorderTypeListener, BorderEffectAdapter.EffectListener,
        BackgroundEffectAdapter.BackgroundEffectListener, ColorfulTypeAdapter.OnColorfulItemSelectedListener,
        ColorfulTypeSpeedAdapter.OnSpeedSelectedListener, BackgroundImageAdapter.LongPressListener {

    /**
     * Names which list the shared settingsList shows. Each show...Panel method stores a left-tab
     * value in tabState and a right-tab value in settingsState, and updateTabIcons greys whichever
     * tab the shown value belongs to. EFFECT_EFFECT is used only by showEffectPanel and hides the
     * tab bar altogether.
     */
    private enum PanelState {
        EFFECT_EFFECT,
        BORDER_TYPE, BORDER_SETTINGS,
        BACKGROUND_EFFECT, BACKGROUND_TYPE, BACKGROUND_SETTINGS,
        COLORFUL_TYPE, COLORFUL_SETTINGS,
        BACKGROUND_SPEED_SETTINGS
    }

    /**
     * Receives a long-pressed background image from onLongPress: the image path, the position
     * array reported by the image adapter, and as the third argument the adapter's isUserImage
     * flag. The receiver is installed through setSelectionCallback, and nothing is sent while it
     * is null.
     */
    public interface SelectionCallback {
        void onSelected(String path, int[] extras, boolean isDelete);
    }

    /**
     * Used as the Message what-code for RefreshHandler. Each rich-text result posts the current
     * count and removes the message posted under the previous count, so at most one delayed
     * refresh is pending at a time.
     */
    private int textChangeCount = 0;
    /**
     * The area being edited. setTextArea fills text from getText() and border and background from
     * the area's fields, and the handlers below change those objects in place before asking the
     * callback to redraw.
     */
    private TextArea area;
    private Text text;
    private Border border;
    private Background background;
    private ExtBackground extBackgroundCache;

    /**
     * Recreated in initData on every onCreateView; it holds this fragment only weakly and
     * re-renders text when a delayed message fires.
     */
    private RefreshHandler refreshHandler;

    /**
     * Set together by showBorderPanel, showBackgroundEffectPanel, showBackgroundPanel and
     * showColorfulPanel. The left tab replays tabState through updateTabContent and the right tab
     * replays settingsState through updateSettingsContent, so both stay null until one of those
     * panels has been opened.
     */
    private PanelState tabState;
    private PanelState settingsState;

    /**
     * Full-size bitmap of the chosen border pattern, shown in the border preview row. null means
     * no border and makes updateBorderPreview show the placeholder text instead of the image.
     */
    private Bitmap borderBitmap;

    /**
     * Set when the fragment becomes visible while callback is still null; onAttach then performs
     * the deferred listener registration and clears the flag so it happens once.
     */
    private boolean pendingRegister;

    private SelectionCallback selectionCallback;

    private CustomHorizontalScrollView toolbarScroll;
    /**
     * mainPanel holds the property rows and subPanel the tab bar with settingsList; the
     * show...Panel methods and the menu toggle event slide between the two with animateSlide.
     */
    private View mainPanel;
    private View subPanel;
    private ColorEditText textEditor;
    private FrameLayout expandArea;
    private ImageView expandIcon;

    private TextView canvasRotateText;
    private TextView rotateText;
    private TextView letterSpacingText;
    private TextView lineSpacingText;
    private TextView xElongateText;
    private TextView yElongateText;
    private TextView centerCorrectionText;
    private TextView effectText;
    private TextView speedText;
    private TextView holdTimeText;
    private TextView fontNameText;
    private TextView fontSizeText;

    private FrameLayout fontFrame;
    private FrameLayout sizeFrame;
    private LinearLayout colorLayout;
    private LinearLayout boldLayout;
    private LinearLayout italicLayout;
    private LinearLayout underlineLayout;
    private LinearLayout hAlignLeftLayout;
    private LinearLayout hAlignRightLayout;
    private LinearLayout hAlignCenterLayout;
    private LinearLayout vAlignTopLayout;
    private LinearLayout vAlignBottomLayout;
    private LinearLayout vAlignMiddleLayout;

    private TextView noBackgroundText;
    private ImageView backgroundImage;

    /**
     * Label lists built in initData. Popups find the current model value by comparing its decimal
     * string with each label, and the setters parse the picked label back into an int, so every
     * label in the numeric lists must be a plain integer.
     */
    private List<String> rotateOptions;
    private List<String> backgroundEffectNames;
    private List<String> letterSpacingOptions;
    private List<String> lineSpacingOptions;
    private List<String> xElongateOptions;
    private List<String> yElongateOptions;
    private List<String> centerCorrectionOptions;

    private View canvasRotateRow;
    private View rotateRow;
    private View letterSpacingRow;
    private View lineSpacingRow;
    private View xElongateRow;
    private View yElongateRow;
    private View centerCorrectionRow;
    private View effectRow;
    private View speedRow;
    private View holdTimeRow;
    private View headTailRow;
    private View clearRow;
    private View borderRow;
    private View backgroundEffectRow;
    private View backgroundTypeRow;
    private View colorfulTypeRow;

    private CustomSwitch headTailSwitch;
    private CustomSwitch clearSwitch;
    private CustomSwitch reverseSwitch;
    private CustomSwitch mirrorSwitch;

    private TextView noColorfulText;
    private ImageView colorfulImage;
    private TextView backgroundTypeText;

    private TextView imagePlaceholderText;
    private ImageView borderPreview;

    private View tabContainer;
    private RecyclerView settingsList;
    private View leftTab;
    private View rightTab;
    private ImageView leftTabIcon;
    private ImageView rightTabIcon;

    /**
     * Three layout managers are kept so settingsList can switch between a vertical list, a
     * three-column grid for effect and colorful tiles, and the custom manager for background
     * images whose scrolling onLongPress turns off and onResult and onDismiss turn back on.
     */
    private LinearLayoutManager linearLayoutManager;
    private GridLayoutManager gridLayoutManager;
    private CustomLinearLayoutManager customLayoutManager;

    /**
     * Adapters are created lazily by the ensure... methods. Most are built once and reused, but
     * ensureFontTypeAdapter, ensureColorfulTypeAdapter and ensureBgSpeedAdapter build a fresh
     * adapter on every call, so their model lists reflect the state at the moment the panel opens.
     */
    private FontTypeAdapter fontTypeAdapter;
    private TextFontSizeAdapter fontSizeAdapter;
    private FontColorAdapter fontColorAdapter;
    private TextEffectAdapter effectAdapter;

    private BorderEffectAdapter borderEffectAdapter;
    private List<RecyclerViewDataModel> borderEffectModels;
    private List<RecyclerViewDataModel> fontSizeModels;
    private List<RecyclerViewDataModel> effectModels;
    private List<FontTypefaceModel> fontModels;
    private List<ColorModel> colorModels;

    private ColorfulTypeAdapter colorfulTypeAdapter;
    private ColorfulTypeSpeedAdapter colorfulSpeedAdapter;
    private BackgroundEffectAdapter backgroundEffectAdapter;
    private BorderTypeAdapter borderTypeAdapter;
    private BackgroundSettingAdapter backgroundSettingAdapter;
    private ColorfulTypeSpeedAdapter bgSpeedAdapter;

    private List<RecyclerViewDataModel> borderTypeModels;
    private List<RecyclerViewDataModel> colorfulSpeedModels;
    private List<RecyclerViewDataModel> backgroundEffectModels;
    private List<RecyclerViewDataModel> bgSpeedModels;

    /**
     * systemImages are the built-in backgrounds and userImages the user-added ones that
     * NeonBackgroundStore.saveItems persists. imageItems is the list last given to the active
     * image adapter: either the merged system-plus-user list from refreshBackgroundImages or the
     * ColorfulGifCatalog items. Entries use the keys value, tag and imagePath, and user entries
     * also carry selected and isGif.
     */
    private List<Map<String, Object>> systemImages;
    private List<Map<String, Object>> userImages;
    private List<Map<String, Object>> imageItems;
    /**
     * Maps with name and value keys. refreshViews and onEffectClick scan it to turn
     * text.effects.effect into a label, and the label stays empty when no value matches.
     */
    private List<Map<String, Object>> effectOptions;

    private BackgroundImageAdapter backgroundImageAdapter;

    /**
     * Completes a registration deferred by setUserVisibleHint: if the fragment became visible
     * before callback was available, this registers it as the callback's result listener now and
     * resets pendingRegister.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (pendingRegister) {
            pendingRegister = false;
            callback.setResultListener(this);
        }
    }

    /**
     * initData runs here, before the layout is inflated, so the option lists, the refresh handler
     * and the image lists exist by the time onViewCreated calls refreshViews. It also registers
     * with the EventBus, which onDestroyView undoes.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        initData();
        return inflater.inflate(R.layout.fragment_layout_text, container, false);
    }

    /**
     * Unregisters from the EventBus so posted events stop reaching views that are gone; initData
     * registers again on the next onCreateView, and the isRegistered checks keep the two calls
     * paired.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (EventBusManager.getDefault().isRegistered(this)) {
            EventBusManager.getDefault().unregister(this);
        }
    }

    /**
     * Looks up every row, binds each to its handler, creates the layout managers and finally calls
     * refreshViews so the widgets show the current model. If setTextArea has not been called yet,
     * refreshViews returns at once and the rows keep their layout defaults.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mainPanel = view.findViewById(R.id.ll_text_content);
        subPanel = view.findViewById(R.id.rl_tools_bar);
        textEditor = view.findViewById(R.id.et_text_editor);
        toolbarScroll = view.findViewById(R.id.hsv_tools_bar);
        fontFrame = view.findViewById(R.id.fl_font);
        sizeFrame = view.findViewById(R.id.fl_size);
        colorLayout = view.findViewById(R.id.ll_color);
        boldLayout = view.findViewById(R.id.ll_bold);
        italicLayout = view.findViewById(R.id.ll_italic);
        underlineLayout = view.findViewById(R.id.ll_underline);
        hAlignLeftLayout = view.findViewById(R.id.ll_h_align_left);
        hAlignRightLayout = view.findViewById(R.id.ll_h_align_right);
        hAlignCenterLayout = view.findViewById(R.id.ll_h_align_middle);
        vAlignTopLayout = view.findViewById(R.id.ll_v_align_top);
        vAlignBottomLayout = view.findViewById(R.id.ll_v_align_bottom);
        vAlignMiddleLayout = view.findViewById(R.id.ll_v_align_middle);
        expandArea = view.findViewById(R.id.fl_expand);
        fontNameText = view.findViewById(R.id.tv_font_name);
        fontSizeText = view.findViewById(R.id.tv_font_size);
        expandIcon = view.findViewById(R.id.iv_expand);
        noBackgroundText = view.findViewById(R.id.tv_no_background);
        backgroundImage = view.findViewById(R.id.iv_background);

        canvasRotateRow = view.findViewById(R.id.fl_canvas_rotate);
        rotateRow = view.findViewById(R.id.ll_rotate);
        letterSpacingRow = view.findViewById(R.id.ll_letter_spacing);
        lineSpacingRow = view.findViewById(R.id.ll_line_spacing);
        xElongateRow = view.findViewById(R.id.ll_x_elongate);
        yElongateRow = view.findViewById(R.id.ll_y_elongate);
        centerCorrectionRow = view.findViewById(R.id.fl_center_correction);
        effectRow = view.findViewById(R.id.fl_effect);
        speedRow = view.findViewById(R.id.fl_speed);
        holdTimeRow = view.findViewById(R.id.fl_hold_time);
        headTailRow = view.findViewById(R.id.fl_head_tail);
        clearRow = view.findViewById(R.id.fl_clear);

        canvasRotateText = view.findViewById(R.id.tv_canvas_rotate);
        rotateText = view.findViewById(R.id.tv_rotate);
        letterSpacingText = view.findViewById(R.id.tv_letter_spacing);
        lineSpacingText = view.findViewById(R.id.tv_line_spacing);
        xElongateText = view.findViewById(R.id.tv_x_elongate);
        yElongateText = view.findViewById(R.id.tv_y_elongate);
        centerCorrectionText = view.findViewById(R.id.tv_center_correction);
        effectText = view.findViewById(R.id.tv_effect);
        speedText = view.findViewById(R.id.tv_speed);
        holdTimeText = view.findViewById(R.id.tv_hold_time);

        borderRow = view.findViewById(R.id.ll_border);
        imagePlaceholderText = view.findViewById(R.id.tv_image_placeholder);
        borderPreview = view.findViewById(R.id.iv_border_preview);

        backgroundEffectRow = view.findViewById(R.id.fl_background_effect);
        backgroundTypeRow = view.findViewById(R.id.fl_background_type);
        colorfulTypeRow = view.findViewById(R.id.fl_colorful_type);
        backgroundTypeText = view.findViewById(R.id.tv_background_type);
        noColorfulText = view.findViewById(R.id.tv_no_colorful);
        colorfulImage = view.findViewById(R.id.iv_colorful);

        headTailSwitch = view.findViewById(R.id.s_head_tail);
        clearSwitch = view.findViewById(R.id.s_clear);
        reverseSwitch = view.findViewById(R.id.s_reverse);
        mirrorSwitch = view.findViewById(R.id.s_mirror);

        // Every horizontal scroll of the toolbar re-evaluates which way the expand arrow should
        // point.
        toolbarScroll.setListener((l, t, oldl, oldt) -> onScrollChanged(l, t, oldl, oldt));
        expandArea.setOnClickListener(this::onExpandClick);
        textEditor.setOnClickListener(this::onTextEditClick);
        fontFrame.setOnClickListener(this::onFontRowClick);
        sizeFrame.setOnClickListener(this::onFontSizeRowClick);
        colorLayout.setOnClickListener(this::onFontColorRowClick);
        boldLayout.setOnClickListener(this::onBoldClick);
        italicLayout.setOnClickListener(this::onItalicClick);
        underlineLayout.setOnClickListener(this::onUnderlineClick);
        hAlignLeftLayout.setOnClickListener(this::onAlignLeftClick);
        hAlignRightLayout.setOnClickListener(this::onAlignRightClick);
        hAlignCenterLayout.setOnClickListener(this::onAlignCenterClick);
        vAlignTopLayout.setOnClickListener(this::onAlignTopClick);
        vAlignBottomLayout.setOnClickListener(this::onAlignBottomClick);
        vAlignMiddleLayout.setOnClickListener(this::onAlignMiddleClickRow);
        canvasRotateRow.setOnClickListener(this::onCanvasRotateClick);
        rotateRow.setOnClickListener(this::onRotateClick);
        letterSpacingRow.setOnClickListener(this::onLetterSpacingClick);
        lineSpacingRow.setOnClickListener(this::onLineSpacingClick);
        xElongateRow.setOnClickListener(this::onXElongateClick);
        yElongateRow.setOnClickListener(this::onYElongateClick);
        centerCorrectionRow.setOnClickListener(this::onCenterCorrectionClick);
        effectRow.setOnClickListener(this::onEffectRowClick);
        speedRow.setOnClickListener(this::onSpeedRowClick);
        holdTimeRow.setOnClickListener(this::onHoldTimeRowClick);
        headTailSwitch.setOnCheckedChangeListener(this::onHeadTailChanged);
        clearSwitch.setOnCheckedChangeListener(this::onClearChanged);
        borderRow.setOnClickListener(this::onBorderRowClick);
        backgroundEffectRow.setOnClickListener(this::onBackgroundEffectRowClick);
        backgroundTypeRow.setOnClickListener(this::onBackgroundTypeRowClick);
        colorfulTypeRow.setOnClickListener(this::onColorfulTypeRowClick);
        reverseSwitch.setOnCheckedChangeListener(this::onReverseOrderChanged);
        mirrorSwitch.setOnCheckedChangeListener(this::onMirrorChanged);

        // The tab bar and the shared list live inside subPanel. The left tab replays the list held
        // in tabState and the right tab the one in settingsState.
        tabContainer = subPanel.findViewById(R.id.ll_tab);
        settingsList = subPanel.findViewById(R.id.rv_data);
        leftTab = subPanel.findViewById(R.id.fl_left_tab);
        rightTab = subPanel.findViewById(R.id.fl_right_tab);
        leftTabIcon = subPanel.findViewById(R.id.iv_left_tab);
        rightTabIcon = subPanel.findViewById(R.id.iv_right_tab);
        leftTab.setOnClickListener(this::onBorderTabClick);
        rightTab.setOnClickListener(this::onBackgroundTabClick);

        linearLayoutManager = new LinearLayoutManager(getActivity());
        // Three columns are used for the background effect and colorful tile grids.
        gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        customLayoutManager = new CustomLinearLayoutManager(getContext(), 3);
        customLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        customLayoutManager.setScrollEnabled(true);

        refreshViews();
    }

    /**
     * Each time the fragment becomes visible it registers itself as the callback's result
     * listener, so results reach whichever tab is showing. If callback is still null, the flag
     * defers the registration to onAttach.
     */
    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        if (visible) {
            if (callback != null) {
                callback.setResultListener(this);
            } else {
                pendingRegister = true;
            }
        }
    }

    /**
     * Falls back to the application context when the fragment is not attached, so catalog lookups
     * and Glide loads made from late callbacks still get a context.
     */
    private Context getSafeContext() {
        Context context = getContext();
        if (context == null) {
            context = HDApplication.getAppContext();
        }
        return context;
    }

    /**
     * Builds the option and image lists and the refresh handler. It calls getString, so it needs
     * the fragment attached, which holds when onCreateView calls it. Because it runs on each view
     * creation, the lists and the handler are rebuilt every time.
     */
    private void initData() {
        if (extBackgroundCache == null) {
            extBackgroundCache = new ExtBackground();
        }
        // The guard keeps a second onCreateView from registering the same subscriber twice.
        if (!EventBusManager.getDefault().isRegistered(this)) {
            EventBusManager.getDefault().register(this);
        }
        refreshHandler = new RefreshHandler(this);
        // The order 0, 90, 180, 270 degrees must match the indexes returned by rotationToIndex,
        // which the popups and labels use to pick an entry.
        rotateOptions = Arrays.asList(getString(R.string.fragmenttext_rotate_0), getString(R.string.fragmenttext_rotate_90),
                getString(R.string.fragmenttext_rotate_180), getString(R.string.fragmenttext_rotate_270));
        letterSpacingOptions = OptionLists.getSignedNumbers9To99();
        lineSpacingOptions = OptionLists.getSignedNumbers9To99Copy();
        xElongateOptions = OptionLists.getNumbersMinus9To50();
        yElongateOptions = OptionLists.getNumbersMinus9To50Copy();
        centerCorrectionOptions = OptionLists.getSignedNumbers99();
        effectOptions = OptionLists.getCombinedOptions(getSafeContext());
        backgroundEffectNames = OptionLists.getManyLabels(getSafeContext());

        // systemImages is a fresh default list each time, while userImages is loaded from what
        // NeonBackgroundStore saved and is the list that onResult and onPictureSelected change and
        // save back.
        systemImages = NeonBackgroundStore.createDefaultList();
        userImages = NeonBackgroundStore.getExistingItems();
    }

    /**
     * Must be called before the panel can act, because isNotReady stays true until area has a
     * text, border and background. The handlers write into these objects directly.
     */
    public void setTextArea(TextArea textArea) {
        this.area = textArea;
        this.text = textArea.getText();
        this.border = area.border;
        this.background = area.background;
    }

    /**
     * Pushes the whole model into the widgets and repairs a few states on the way. An unknown font
     * becomes Arial, effect code 0xCC forces headtail off, a missing extBackground is created, and
     * a background entry that can no longer be found turns the background off with a toast.
     */
    private void refreshViews() {
        if (isNotReady()) {
            return;
        }
        textEditor.setText(text.getAttributeText());
        // rotationToIndex sends any angle other than 90, 180 or 270 to index 0, so an angle such
        // as 45 shows the 0-degree label.
        canvasRotateText.setText(rotateOptions.get(rotationToIndex(text.canvasRotate)));
        rotateText.setText(rotateOptions.get(rotationToIndex(text.rotate)));
        letterSpacingText.setText(String.valueOf(text.letterSpacing));
        lineSpacingText.setText(String.valueOf(text.lineSpacing));
        xElongateText.setText(String.valueOf(text.xElongate));
        yElongateText.setText(String.valueOf(text.yElongate));
        centerCorrectionText.setText(String.valueOf(text.centerCorrection));

        // The fallback changes text.fontName itself, not only the label, so the font popup and
        // later renders also see Arial.
        if (!FontManager.getInstance(getContext()).hasFont(text.fontName)) {
            text.fontName = "Arial";
        }
        fontNameText.setText(TextUtils.isEmpty(text.fontName) ? "" : text.fontName);

        // Rounded swatch in the first child of colorLayout showing text.fontColor; the 3 dp radius
        // is converted to pixels for the current screen.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(DisplayUtils.dipToPx(HDApplication.getAppContext(), 3));
        drawable.setColor(text.fontColor);
        colorLayout.getChildAt(0).setBackground(drawable);

        fontSizeText.setText(String.valueOf(text.fontSize));
        highlightLayout(text.bold, boldLayout);
        highlightLayout(text.italic, italicLayout);
        highlightLayout(text.underline, underlineLayout);
        updateHorizontalAlignHighlight(text);
        updateVerticalAlignHighlight(text);

        // The first option whose value equals the effect code supplies the label; with no match
        // the label is left empty.
        String effectName = "";
        for (int i = 0; i < effectOptions.size(); i++) {
            Map<String, Object> option = effectOptions.get(i);
            if (text.effects.effect == (int) option.get("value")) {
                effectName = option.get("name").toString();
                break;
            }
        }
        effectText.setText(effectName);
        speedText.setText(String.valueOf(text.effects.speed));
        // The hold time is shown with the seconds suffix string appended, so a holdTime of 3
        // displays as 3 followed by that suffix.
        holdTimeText.setText(text.effects.holdTime + getString(R.string.fragmentimage_s));

        headTailSwitch.setChecked(text.effects.headtail);
        clearSwitch.setChecked(text.effects.clearImmediately);
        reverseSwitch.setChecked(text.reverseOrder);
        mirrorSwitch.setChecked(text.mirror);

        // Type 0 shows the head-tail switch and hides hold time and clear; type 1 does the
        // reverse. Any other type leaves the three rows as they were, and effect 0xCC under type 0
        // also hides head-tail and resets its flag in the model.
        if (text.effects.type == 0) {
            holdTimeRow.setVisibility(View.GONE);
            clearRow.setVisibility(View.GONE);
            headTailRow.setVisibility(View.VISIBLE);
            if (text.effects.effect == 0xCC) {
                text.effects.headtail = false;
                headTailRow.setVisibility(View.GONE);
            }
        } else if (text.effects.type == 1) {
            headTailRow.setVisibility(View.GONE);
            holdTimeRow.setVisibility(View.VISIBLE);
            clearRow.setVisibility(View.VISIBLE);
        }

        refreshBorder();
        updateBackgroundTypeText();
        // When SettingItemFactory.resetImageColorIfMissing returns true for this background and
        // the callback's colour and gray levels, the background is re-rendered with the changed
        // colour.
        if (SettingItemFactory.resetImageColorIfMissing(background, callback.getColorLevel(), callback.getGrayLevel())) {
            callback.refreshView(background);
        }
        // A null extBackground is replaced here so the flag reads below and the panel handlers
        // that dereference area.extBackground can proceed.
        if (area.extBackground == null) {
            area.extBackground = new ExtBackground();
        }
        boolean showColorful = area.extBackground.enableColorful;
        boolean showBackground = area.extBackground.enableBackground;
        noColorfulText.setVisibility(showColorful ? View.INVISIBLE : View.VISIBLE);
        noBackgroundText.setVisibility(showBackground ? View.INVISIBLE : View.VISIBLE);
        if (showColorful) {
            colorfulImage.setVisibility(View.VISIBLE);
            // The catalog entry's value string is parsed as a drawable resource id for Glide. If
            // no entry matches the stored path, the image view stays visible with whatever it
            // showed before.
            Map<String, Object> colorfulItem = ColorfulGifCatalog.getInstance(getSafeContext()).findByImagePath(area.extBackground.colorfulImagePath);
            if (colorfulItem != null) {
                String resId = (String) colorfulItem.get("value");
                Glide.with(getSafeContext()).load(Integer.parseInt(resId)).into(colorfulImage);
            }
        } else {
            colorfulImage.setVisibility(View.INVISIBLE);
        }
        backgroundImage.setVisibility(showBackground ? View.VISIBLE : View.INVISIBLE);
        if (showBackground) {
            // The lookup searches systemImages or userImages depending on isAssetsBackground. A
            // value of -1 is what onPictureSelected stores for user images, so those load from
            // their imagePath while built-in ones load by resource id.
            Map<String, Object> backgroundItem = findImageEntry(area.extBackground.bgGifImagePath, area.extBackground.isAssetsBackground);
            if (backgroundItem != null) {
                int resId = Integer.parseInt((String) backgroundItem.get("value"));
                if (resId != -1) {
                    Glide.with(getSafeContext()).load(resId).into(backgroundImage);
                } else {
                    String path = (String) backgroundItem.get("imagePath");
                    Glide.with(getSafeContext()).load(path).into(backgroundImage);
                }
            } else {
                // The stored path is in neither list, so the background is switched off in the
                // model, the area is redrawn and a toast reports that the image source failed.
                noBackgroundText.setVisibility(View.VISIBLE);
                backgroundImage.setVisibility(View.INVISIBLE);
                area.extBackground.enableBackground = false;
                callback.refreshView(area);
                Toast.makeText(getContext(), getString(R.string.image_source_error), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Shows the effect name at index background.effects when the background effect is on,
     * otherwise the no-effect string, in dark text for on and light gray for off. onItemClick
     * stores the menu index minus one, so picking menu item 3 displays
     * backgroundEffectNames.get(2).
     */
    private void updateBackgroundTypeText() {
        if (isNotReady()) {
            return;
        }
        String typeName = background.enable ? backgroundEffectNames.get(background.effects) : getString(R.string.no_effect);
        if (background.enable) {
            backgroundTypeText.setTextColor(Color.parseColor("#333333"));
        } else {
            backgroundTypeText.setTextColor(Color.parseColor("#999999"));
        }
        backgroundTypeText.setText(typeName);
    }

    /**
     * Guard used by nearly every handler: the panel cannot act until callback exists and
     * setTextArea has given an area with text, border and background. It does not check that the
     * views have been created.
     */
    private boolean isNotReady() {
        return callback == null || area == null || area.getText() == null || area.border == null || area.background == null;
    }

    /**
     * maxScroll is how far the content overflows the viewport; content 1000 px wide in a 600 px
     * viewport gives 400, and any scroll beyond 200 flips the arrow to point back. When the
     * content fits, maxScroll is zero or less and the arrow is left alone.
     */
    private void onScrollChanged(int l, int t, int oldl, int oldt) {
        int maxScroll = toolbarScroll.getChildAt(0).getWidth() - toolbarScroll.getWidth();
        if (maxScroll <= 0) {
            return;
        }
        boolean expand = l > maxScroll / 2;
        setExpandState(expand);
    }

    // 图标标签保存下一次点击的方向：true 滚到末尾，false 滚回开头
    private void setExpandState(boolean expand) {
        // Reaching the far half turns the arrow 180 degrees and stores false, so the next click
        // scrolls back to the start.
        if (expand) {
            expandIcon.setTag(R.id.tag_expand, false);
            expandIcon.setRotation(180);
        } else {
            expandIcon.setTag(R.id.tag_expand, true);
            expandIcon.setRotation(0);
        }
    }

    private void onExpandClick(View v) {
        toggleExpand();
    }

    /**
     * With no tag yet, before any scroll or click, the toolbar jumps to its end and the arrow
     * turns back. A Boolean tag true scrolls to the end and false to the start, and setExpandState
     * stores the opposite direction for the next click. Example: tag true scrolls to the end, sets
     * the tag to false and rotates the arrow 180 degrees.
     */
    private void toggleExpand() {
        Object tag = expandIcon.getTag(R.id.tag_expand);
        if (tag == null) {
            toolbarScroll.scrollTo(toolbarScroll.getChildAt(0).getWidth(), 0);
            setExpandState(true);
        }
        if (tag instanceof Boolean) {
            boolean expand = (Boolean) tag;
            setExpandState(expand);
            if (expand) {
                toolbarScroll.scrollTo(toolbarScroll.getChildAt(0).getWidth(), 0);
            } else {
                toolbarScroll.scrollTo(0, 0);
            }
        } else {
            toolbarScroll.scrollTo(toolbarScroll.getChildAt(0).getWidth(), 0);
            setExpandState(true);
        }
    }

    private void onTextEditClick(View v) {
        openRichEditDialog();
    }

    /**
     * Seeds the dialog with the editor's current styled text and the text's default colour, and
     * routes its result to onRichTextResult. callback.showKeyboard receives the dialog to present.
     */
    private void openRichEditDialog() {
        if (isNotReady()) {
            return;
        }
        RichEditDialogFragment dialog = new RichEditDialogFragment();
        Bundle args = new Bundle();
        args.putCharSequence("textContent", textEditor.getText());
        args.putInt("fontColor", text.fontColor);
        dialog.setArguments(args);
        dialog.setResultListener(this::onRichTextResult);
        callback.showKeyboard(dialog);
    }

    // 富文本编辑器返回后调用
    public void onRichTextResult(CharSequence charSequence) {
        if (isNotReady()) {
            return;
        }
        // The model and the editor are updated at once, but the canvas redraw below is delayed so
        // quick successive edits trigger one render.
        text.setAttributeText(charSequence);
        textEditor.setText(text.getAttributeText());
        // Debounce: each result removes the message posted under the previous count and posts one
        // under the current count 500 ms later. Three edits 100 ms apart post 0, then remove 0 and
        // post 1, then remove 1 and post 2, so a single refresh runs 500 ms after the last edit.
        if (textChangeCount != 0) {
            refreshHandler.removeMessages(textChangeCount - 1);
        }
        refreshHandler.sendEmptyMessageDelayed(textChangeCount, 500);
        textChangeCount++;
    }

    private void onFontRowClick(View v) {
        showFontPopup();
    }

    /**
     * ensureFontTypeAdapter rebuilds fontModels on every opening. The loop then marks the entry
     * whose name equals text.fontName and scrolls to it, falling back to row 0 when no name
     * matches.
     */
    private void showFontPopup() {
        ensureFontTypeAdapter();
        if (isNotReady()) {
            return;
        }
        ItemSelectMenu popup = new ItemSelectMenu(getActivity());
        popup.setWidth(DisplayUtils.dipToPx(HDApplication.getAppContext(), 175));
        popup.setHeight(DisplayUtils.dipToPx(HDApplication.getAppContext(), 175));
        ((SimpleItemAnimator) popup.getRecyclerView().getItemAnimator()).setSupportsChangeAnimations(false);
        popup.setAdapter(fontTypeAdapter);
        int selectedIndex = 0;
        for (int i = 0; i < fontModels.size(); i++) {
            FontTypefaceModel model = fontModels.get(i);
            if (model.getFontName().equals(text.fontName)) {
                model.setSelectState(true);
                selectedIndex = i;
            } else {
                model.setSelectState(false);
            }
        }
        fontTypeAdapter.notifyDataSetChanged();
        popup.scrollToPosition(selectedIndex);
        int xoff = DisplayUtils.dipToPx(HDApplication.getAppContext(), 20);
        popup.showWithOffset(fontFrame, xoff);
    }

    private void onFontSizeRowClick(View v) {
        showFontSizePopup();
    }

    /**
     * The selection mirrors text.lineCount: 1 selects the auto entry, 0 selects the size entry
     * equal to text.fontSize. Example: lineCount 0 and fontSize 16 select the 16 entry; any other
     * lineCount selects nothing and the list scrolls to row 0. The popup is offset by half the
     * size row's width.
     */
    private void showFontSizePopup() {
        ensureFontSizeAdapter();
        if (isNotReady()) {
            return;
        }
        ItemSelectMenu popup = new ItemSelectMenu(getActivity());
        popup.setWidth(DisplayUtils.dipToPx(HDApplication.getAppContext(), 100));
        popup.setHeight(DisplayUtils.dipToPx(HDApplication.getAppContext(), 162));
        popup.setAdapter(fontSizeAdapter);
        int selectedIndex = 0;
        for (int i = 0; i < fontSizeModels.size(); i++) {
            RecyclerViewDataModel model = fontSizeModels.get(i);
            if (model.getItemType() == ItemType.FONT_AUTO) {
                FontAutoModel autoModel = (FontAutoModel) model;
                if (text.lineCount == 1) {
                    autoModel.setSelectState(true);
                    selectedIndex = i;
                } else {
                    autoModel.setSelectState(false);
                }
            } else if (model.getItemType() == ItemType.FONT_SIZE) {
                FontSizeModel sizeModel = (FontSizeModel) model;
                if (text.lineCount == 0 && text.fontSize == sizeModel.getSize()) {
                    sizeModel.setSelectState(true);
                    selectedIndex = i;
                } else {
                    sizeModel.setSelectState(false);
                }
            }
        }
        fontSizeAdapter.notifyDataSetChanged();
        popup.scrollToPosition(selectedIndex);
        popup.showWithOffset(sizeFrame, sizeFrame.getWidth() / 2);
    }

    private void onFontColorRowClick(View v) {
        showFontColorPopup();
    }

    /**
     * Each ColorModel holds a colour string; parsing it and comparing with text.fontColor finds
     * the current entry, or row 0 when none matches. The popup's x offset is the colour row's x
     * position plus half its width. The colour list itself is built once for the callback's colour
     * and gray levels.
     */
    private void showFontColorPopup() {
        ensureFontColorAdapter();
        if (isNotReady()) {
            return;
        }
        ItemSelectMenu popup = new ItemSelectMenu(getActivity());
        popup.setWidth(DisplayUtils.dipToPx(HDApplication.getAppContext(), 100));
        popup.setHeight(DisplayUtils.dipToPx(HDApplication.getAppContext(), 162));
        popup.setAdapter(fontColorAdapter);
        int selectedIndex = 0;
        int color = text.fontColor;
        for (int i = 0; i < colorModels.size(); i++) {
            ColorModel model = colorModels.get(i);
            if (Color.parseColor(model.getColor()) == color) {
                model.setSelectState(true);
                selectedIndex = i;
            } else {
                model.setSelectState(false);
            }
        }
        fontColorAdapter.notifyDataSetChanged();
        popup.scrollToPosition(selectedIndex);
        popup.showWithOffset(colorLayout, (int) (colorLayout.getX() + colorLayout.getWidth() / 2));
    }

    private void onBoldClick(View v) {
        toggleBold();
    }

    /**
     * Flips the flag in the model, repaints the highlight and re-renders the text; italic and
     * underline follow the same three steps.
     */
    private void toggleBold() {
        if (isNotReady()) {
            return;
        }
        text.bold = !text.bold;
        highlightLayout(text.bold, boldLayout);
        callback.refreshView(text);
    }

    private void onItalicClick(View v) {
        toggleItalic();
    }

    private void toggleItalic() {
        if (isNotReady()) {
            return;
        }
        text.italic = !text.italic;
        highlightLayout(text.italic, italicLayout);
        callback.refreshView(text);
    }

    private void onUnderlineClick(View v) {
        toggleUnderline();
    }

    private void toggleUnderline() {
        if (isNotReady()) {
            return;
        }
        text.underline = !text.underline;
        highlightLayout(text.underline, underlineLayout);
        callback.refreshView(text);
    }

    private void onAlignLeftClick(View v) {
        alignLeft();
    }

    /**
     * The horizontal codes used here are 1 for left, 2 for centre and 3 for right, the same values
     * updateHorizontalAlignHighlight compares to choose which button to highlight.
     */
    private void alignLeft() {
        if (isNotReady()) {
            return;
        }
        text.setHorizontalAlign(1);
        updateHorizontalAlignHighlight(text);
        callback.refreshView(text);
    }

    private void onAlignRightClick(View v) {
        alignRight();
    }

    private void alignRight() {
        if (isNotReady()) {
            return;
        }
        text.setHorizontalAlign(3);
        updateHorizontalAlignHighlight(text);
        callback.refreshView(text);
    }

    private void onAlignCenterClick(View v) {
        alignCenter();
    }

    private void alignCenter() {
        if (isNotReady()) {
            return;
        }
        text.setHorizontalAlign(2);
        updateHorizontalAlignHighlight(text);
        callback.refreshView(text);
    }

    private void onAlignTopClick(View v) {
        alignTop();
    }

    /**
     * The vertical codes are 256 for top, 512 for middle and 768 for bottom, matching the
     * comparisons in updateVerticalAlignHighlight.
     */
    private void alignTop() {
        if (isNotReady()) {
            return;
        }
        text.setVerticalAlign(256);
        updateVerticalAlignHighlight(text);
        callback.refreshView(text);
    }

    private void onAlignBottomClick(View v) {
        alignBottom();
    }

    private void alignBottom() {
        if (isNotReady()) {
            return;
        }
        text.setVerticalAlign(768);
        updateVerticalAlignHighlight(text);
        callback.refreshView(text);
    }

    private void onAlignMiddleClickRow(View v) {
        alignMiddle();
    }

    private void alignMiddle() {
        if (isNotReady()) {
            return;
        }
        text.setVerticalAlign(512);
        updateVerticalAlignHighlight(text);
        callback.refreshView(text);
    }

    private void onCanvasRotateClick(View v) {
        showCanvasRotatePopup();
    }

    /**
     * Preselects the entry for the current canvas angle through rotationToIndex and hands
     * setCanvasRotate the tapped index.
     */
    private void showCanvasRotatePopup() {
        if (isNotReady()) {
            return;
        }
        ItemSelectMenu popup = new ItemSelectMenu(getActivity());
        popup.setWidth(DisplayUtils.dipToPx(HDApplication.getAppContext(), 154));
        popup.setHeight(DisplayUtils.dipToPx(HDApplication.getAppContext(), 162));
        int selectedIndex = rotationToIndex(text.canvasRotate);
        popup.setItems(rotateOptions, selectedIndex, this::setCanvasRotate, ItemSelectMenuAdapter.MenuType.DEFAULT);
        popup.show(canvasRotateText);
    }

    /**
     * Maps the tapped label back to degrees by comparing it with the four rotate strings. A label
     * matching none leaves canvasRotate unchanged but the text is still re-rendered and the label
     * shown.
     */
    private void setCanvasRotate(int position) {
        if (isNotReady()) {
            return;
        }
        String selected = rotateOptions.get(position);
        if (selected.equals(getString(R.string.fragmenttext_rotate_0))) {
            text.canvasRotate = 0;
        } else if (selected.equals(getString(R.string.fragmenttext_rotate_90))) {
            text.canvasRotate = 90;
        } else if (selected.equals(getString(R.string.fragmenttext_rotate_180))) {
            text.canvasRotate = 180;
        } else if (selected.equals(getString(R.string.fragmenttext_rotate_270))) {
            text.canvasRotate = 270;
        }
        callback.refreshView(text);
        canvasRotateText.setText(selected);
    }

    private void onRotateClick(View v) {
        showRotatePopup();
    }

    private void showRotatePopup() {
        if (isNotReady()) {
            return;
        }
        ItemSelectMenu popup = new ItemSelectMenu(getActivity());
        popup.setWidth(DisplayUtils.dipToPx(HDApplication.getAppContext(), 154));
        popup.setHeight(DisplayUtils.dipToPx(HDApplication.getAppContext(), 162));
        int selectedIndex = rotationToIndex(text.rotate);
        popup.setItems(rotateOptions, selectedIndex, this::setRotate, ItemSelectMenuAdapter.MenuType.DEFAULT);
        popup.show(rotateText);
    }

    /**
     * Same label-to-angle mapping as setCanvasRotate, but it writes text.rotate rather than
     * text.canvasRotate.
     */
    private void setRotate(int position) {
        if (isNotReady()) {
            return;
        }
        String selected = rotateOptions.get(position);
        if (selected.equals(getString(R.string.fragmenttext_rotate_0))) {
            text.rotate = 0;
        } else if (selected.equals(getString(R.string.fragmenttext_rotate_90))) {
            text.rotate = 90;
        } else if (selected.equals(getString(R.string.fragmenttext_rotate_180))) {
            text.rotate = 180;
        } else if (selected.equals(getString(R.string.fragmenttext_rotate_270))) {
            text.rotate = 270;
        }
        callback.refreshView(text);
        rotateText.setText(selected);
    }

    private void onLetterSpacingClick(View v) {
        showLetterSpacingPopup();
    }

    /**
     * Finds the current value by comparing its decimal string with each option; a value whose
     * string appears in no option preselects row 0.
     */
    private void showLetterSpacingPopup() {
        if (isNotReady()) {
            return;
        }
        ItemSelectMenu popup = new ItemSelectMenu(getActivity());
        popup.setWidth(DisplayUtils.dipToPx(HDApplication.getAppContext(), 154));
        popup.setHeight(DisplayUtils.dipToPx(HDApplication.getAppContext(), 162));
        int selectedIndex = 0;
        for (int i = 0; i < letterSpacingOptions.size(); i++) {
            if (String.valueOf(text.letterSpacing).equals(letterSpacingOptions.get(i))) {
                selectedIndex = i;
                break;
            }
        }
        popup.setItems(letterSpacingOptions, selectedIndex, this::setLetterSpacing, ItemSelectMenuAdapter.MenuType.DEFAULT);
        popup.scrollToPosition(selectedIndex);
        popup.show(letterSpacingText);
    }

    /**
     * The option is parsed with Integer.parseInt, so each label must be a plain integer; the same
     * parsed label is written to the model and shown as the row text.
     */
    private void setLetterSpacing(int index) {
        if (isNotReady()) {
            return;
        }
        int value = Integer.parseInt(letterSpacingOptions.get(index));
        text.letterSpacing = value;
        callback.refreshView(text);
        letterSpacingText.setText(letterSpacingOptions.get(index));
    }

    private void onLineSpacingClick(View v) {
        showLineSpacingPopup();
    }

    /**
     * Same lookup as the letter spacing popup, applied to text.lineSpacing and the line spacing
     * options.
     */
    private void showLineSpacingPopup() {
        if (isNotReady()) {
            return;
        }
        ItemSelectMenu popup = new ItemSelectMenu(getActivity());
        popup.setWidth(DisplayUtils.dipToPx(HDApplication.getAppContext(), 154));
        popup.setHeight(DisplayUtils.dipToPx(HDApplication.getAppContext(), 162));
        int selectedIndex = 0;
        for (int i = 0; i < lineSpacingOptions.size(); i++) {
            if (String.valueOf(text.lineSpacing).equals(lineSpacingOptions.get(i))) {
                selectedIndex = i;
                break;
            }
        }
        popup.setItems(lineSpacingOptions, selectedIndex, this::setLineSpacing, ItemSelectMenuAdapter.MenuType.DEFAULT);
        popup.scrollToPosition(selectedIndex);
        popup.show(lineSpacingText);
    }

    private void setLineSpacing(int index) {
        if (isNotReady()) {
            return;
        }
        int value = Integer.parseInt(lineSpacingOptions.get(index));
        text.lineSpacing = value;
        callback.refreshView(text);
        lineSpacingText.setText(lineSpacingOptions.get(index));
    }

    private void onXElongateClick(View v) {
        showXElongatePopup();
    }

    /**
     * xElongate and yElongate use their own option lists built in initData; the preselection falls
     * back to row 0 when the current value is not among them.
     */
    private void showXElongatePopup() {
        if (isNotReady()) {
            return;
        }
        ItemSelectMenu popup = new ItemSelectMenu(getActivity());
        popup.setWidth(DisplayUtils.dipToPx(HDApplication.getAppContext(), 154));
        popup.setHeight(DisplayUtils.dipToPx(HDApplication.getAppContext(), 162));
        int selectedIndex = 0;
        for (int i = 0; i < xElongateOptions.size(); i++) {
            if (String.valueOf(text.xElongate).equals(xElongateOptions.get(i))) {
                selectedIndex = i;
                break;
            }
        }
        popup.setItems(xElongateOptions, selectedIndex, this::setXElongate, ItemSelectMenuAdapter.MenuType.DEFAULT);
        popup.scrollToPosition(selectedIndex);
        popup.show(xElongateText);
    }

    private void setXElongate(int index) {
        if (isNotReady()) {
            return;
        }
        String value = xElongateOptions.get(index);
        text.xElongate = Integer.parseInt(value);
        callback.refreshView(text);
        xElongateText.setText(value);
    }

    private void onYElongateClick(View v) {
        showYElongatePopup();
    }

    private void showYElongatePopup() {
        if (isNotReady()) {
            return;
        }
        ItemSelectMenu popup = new ItemSelectMenu(getActivity());
        popup.setWidth(DisplayUtils.dipToPx(HDApplication.getAppContext(), 154));
        popup.setHeight(DisplayUtils.dipToPx(HDApplication.getAppContext(), 162));
        int selectedIndex = 0;
        for (int i = 0; i < yElongateOptions.size(); i++) {
            if (String.valueOf(text.yElongate).equals(yElongateOptions.get(i))) {
                selectedIndex = i;
                break;
            }
        }
        popup.setItems(yElongateOptions, selectedIndex, this::setYElongate, ItemSelectMenuAdapter.MenuType.DEFAULT);
        popup.scrollToPosition(selectedIndex);
        popup.show(yElongateText);
    }

    private void setYElongate(int index) {
        if (isNotReady()) {
            return;
        }
        String value = yElongateOptions.get(index);
        text.yElongate = Integer.parseInt(value);
        callback.refreshView(text);
        yElongateText.setText(value);
    }

    private void onCenterCorrectionClick(View v) {
        showCenterCorrectionPopup();
    }

    /**
     * Centre correction uses the same string match and parse round trip as the spacing popups,
     * over its own option list.
     */
    private void showCenterCorrectionPopup() {
        if (isNotReady()) {
            return;
        }
        ItemSelectMenu popup = new ItemSelectMenu(getActivity());
        popup.setWidth(DisplayUtils.dipToPx(HDApplication.getAppContext(), 154));
        popup.setHeight(DisplayUtils.dipToPx(HDApplication.getAppContext(), 162));
        int selectedIndex = 0;
        for (int i = 0; i < centerCorrectionOptions.size(); i++) {
            if (String.valueOf(text.centerCorrection).equals(centerCorrectionOptions.get(i))) {
                selectedIndex = i;
                break;
            }
        }
        popup.setItems(centerCorrectionOptions, selectedIndex, this::setCenterCorrection, ItemSelectMenuAdapter.MenuType.DEFAULT);
        popup.scrollToPosition(selectedIndex);
        popup.show(centerCorrectionText);
    }

    private void setCenterCorrection(int index) {
        if (isNotReady()) {
            return;
        }
        int value = Integer.parseInt(centerCorrectionOptions.get(index));
        text.centerCorrection = value;
        callback.refreshView(text);
        centerCorrectionText.setText(centerCorrectionOptions.get(index));
    }

    private void onEffectRowClick(View v) {
        showEffectPanel();
    }

    /**
     * Unlike the other sub-panels it sets neither tabState nor settingsState; EFFECT_EFFECT hides
     * the tab bar, so only the effect list is shown, and the callback is told to show the menu
     * with the effect title.
     */
    private void showEffectPanel() {
        if (isNotReady()) {
            return;
        }
        animateSlide(1, mainPanel, subPanel);
        ensureEffectAdapter();
        settingsList.setLayoutManager(linearLayoutManager);
        settingsList.setAdapter(effectAdapter);
        updateTabIcons(PanelState.EFFECT_EFFECT);
        callback.onWidgetMenuToggle(true, false, getString(R.string.fragmenttext_show_effect), "");
    }

    private void onSpeedRowClick(View v) {
        showSpeedPopup();
    }

    private void showSpeedPopup() {
        if (isNotReady()) {
            return;
        }
        ItemSelectMenu popup = new ItemSelectMenu(getActivity());
        popup.setWidth(DisplayUtils.dipToPx(getActivity(), 154));
        popup.setHeight(DisplayUtils.dipToPx(getActivity(), 162));
        // Speed choices come from OptionLists.getFontSizeValues. The list is captured by the
        // lambda below, so setSpeed parses the same list the user saw.
        List<String> speedOptions = OptionLists.getFontSizeValues();
        int selectedIndex = 0;
        for (int i = 0; i < speedOptions.size(); i++) {
            if (String.valueOf(text.effects.speed).equals(speedOptions.get(i))) {
                selectedIndex = i;
                break;
            }
        }
        popup.setItems(speedOptions, selectedIndex, index -> setSpeed(speedOptions, index), ItemSelectMenuAdapter.MenuType.SPEED);
        popup.scrollToPosition(selectedIndex);
        popup.show(speedText);
    }

    private void setSpeed(List<String> options, int index) {
        if (isNotReady()) {
            return;
        }
        int value = Integer.parseInt(options.get(index));
        text.effects.speed = value;
        callback.refreshView(text);
        speedText.setText(options.get(index));
    }

    private void onHoldTimeRowClick(View v) {
        showHoldTimePopup();
    }

    private void showHoldTimePopup() {
        if (isNotReady()) {
            return;
        }
        ItemSelectMenu popup = new ItemSelectMenu(getActivity());
        popup.setWidth(DisplayUtils.dipToPx(getActivity(), 154));
        popup.setHeight(DisplayUtils.dipToPx(getActivity(), 162));
        // Hold time choices come from OptionLists.getLineWidthOptions; the label gets the seconds
        // suffix the same way refreshViews shows it.
        List<String> holdTimeOptions = OptionLists.getLineWidthOptions();
        int selectedIndex = 0;
        for (int i = 0; i < holdTimeOptions.size(); i++) {
            if (String.valueOf(text.effects.holdTime).equals(holdTimeOptions.get(i))) {
                selectedIndex = i;
                break;
            }
        }
        popup.setItems(holdTimeOptions, selectedIndex, index -> setHoldTime(holdTimeOptions, index), ItemSelectMenuAdapter.MenuType.HOLD_TIME);
        popup.scrollToPosition(selectedIndex);
        popup.show(holdTimeText);
    }

    private void setHoldTime(List<String> options, int index) {
        if (isNotReady()) {
            return;
        }
        int value = Integer.parseInt(options.get(index));
        text.effects.holdTime = value;
        callback.refreshView(text);
        holdTimeText.setText(options.get(index) + getString(R.string.fragmentimage_s));
    }

    private void onHeadTailChanged(CustomSwitch item, boolean isChecked) {
        setHeadTail(isChecked);
    }

    /**
     * Writes the head-tail flag straight into the effect settings; refreshViews and onEffectClick
     * set this switch from the model, and this handler writes changes from the user back.
     */
    private void setHeadTail(boolean isChecked) {
        if (isNotReady()) {
            return;
        }
        text.effects.headtail = isChecked;
        callback.refreshView(text);
    }

    private void onClearChanged(CustomSwitch item, boolean isChecked) {
        setClearImmediately(isChecked);
    }

    private void setClearImmediately(boolean clear) {
        if (isNotReady()) {
            return;
        }
        text.effects.clearImmediately = clear;
        callback.refreshView(text);
    }

    private void onReverseOrderChanged(CustomSwitch item, boolean isChecked) {
        if (isNotReady()) {
            return;
        }
        text.reverseOrder = isChecked;
        callback.refreshView(text);
    }

    private void onMirrorChanged(CustomSwitch item, boolean isChecked) {
        if (isNotReady()) {
            return;
        }
        text.mirror = isChecked;
        callback.refreshView(text);
    }

    private void onBorderRowClick(View v) {
        showBorderPanel();
    }

    /**
     * Fixes which two lists the tabs show, shows the left one first, then slides subPanel in and
     * tells the callback to show the menu with the border title.
     */
    private void showBorderPanel() {
        if (isNotReady()) {
            return;
        }
        tabState = PanelState.BORDER_TYPE;
        settingsState = PanelState.BORDER_SETTINGS;
        updateTabContent();
        animateSlide(1, mainPanel, subPanel);
        callback.onWidgetMenuToggle(true, false, getString(R.string.fragment_item_border), "");
    }

    private void onBackgroundEffectRowClick(View v) {
        showBackgroundEffectPanel();
    }

    /**
     * Pairs the background effect grid on the left with the background detail settings on the
     * right.
     */
    private void showBackgroundEffectPanel() {
        if (isNotReady()) {
            return;
        }
        tabState = PanelState.BACKGROUND_EFFECT;
        settingsState = PanelState.BACKGROUND_SETTINGS;
        updateTabContent();
        animateSlide(1, mainPanel, subPanel);
        callback.onWidgetMenuToggle(true, false, getString(R.string.background_effect), "");
    }

    private void onBackgroundTypeRowClick(View v) {
        showBackgroundPanel();
    }

    /**
     * Pairs the background image list on the left with the background GIF speed chooser on the
     * right.
     */
    private void showBackgroundPanel() {
        if (isNotReady()) {
            return;
        }
        tabState = PanelState.BACKGROUND_TYPE;
        settingsState = PanelState.BACKGROUND_SPEED_SETTINGS;
        updateTabContent();
        animateSlide(1, mainPanel, subPanel);
        callback.onWidgetMenuToggle(true, false, getString(R.string.background), "");
    }

    private void onColorfulTypeRowClick(View v) {
        showColorfulPanel();
    }

    /**
     * Pairs the colorful catalog grid on the left with the colorful speed chooser on the right.
     */
    private void showColorfulPanel() {
        if (isNotReady()) {
            return;
        }
        tabState = PanelState.COLORFUL_TYPE;
        settingsState = PanelState.COLORFUL_SETTINGS;
        updateTabContent();
        animateSlide(1, mainPanel, subPanel);
        callback.onWidgetMenuToggle(true, false, getString(R.string.colorful_border), "");
    }

    private void onBorderTabClick(View v) {
        updateTabContent();
    }

    private void onBackgroundTabClick(View v) {
        updateSettingsContent();
    }

    /**
     * Attaches the adapter and layout manager for tabState. For BACKGROUND_TYPE the selected
     * position is the stored entry's tag, or 0 while the background is off; for COLORFUL_TYPE it
     * is the catalog entry's tag, or 0 when off or not found. With tabState still null nothing
     * changes.
     */
    private void updateTabContent() {
        if (tabState == PanelState.BORDER_TYPE) {
            ensureBorderTypeAdapter();
            settingsList.setLayoutManager(linearLayoutManager);
            settingsList.setAdapter(borderTypeAdapter);
            updateTabIcons(PanelState.BORDER_TYPE);
        } else if (tabState == PanelState.BACKGROUND_EFFECT) {
            ensureBackgroundEffectAdapter();
            settingsList.setLayoutManager(gridLayoutManager);
            settingsList.setAdapter(backgroundEffectAdapter);
            updateTabIcons(PanelState.BACKGROUND_EFFECT);
        } else if (tabState == PanelState.BACKGROUND_TYPE) {
            // refreshBackgroundImages must run first: it rebuilds imageItems as the merged list
            // and creates backgroundImageAdapter if it does not exist yet.
            refreshBackgroundImages();
            settingsList.setLayoutManager(customLayoutManager);
            if (!area.extBackground.enableBackground) {
                backgroundImageAdapter.setData(imageItems, 0);
            } else {
                Map<String, Object> item = findImageEntry(area.extBackground.bgGifImagePath, area.extBackground.isAssetsBackground);
                backgroundImageAdapter.setData(imageItems, Integer.parseInt((String) Objects.requireNonNull(item.get("tag"))));
            }
            settingsList.setAdapter(backgroundImageAdapter);
            updateTabIcons(PanelState.BACKGROUND_TYPE);
        } else if (tabState == PanelState.COLORFUL_TYPE) {
            ensureColorfulTypeAdapter();
            settingsList.setLayoutManager(gridLayoutManager);
            if (!area.extBackground.enableColorful) {
                colorfulTypeAdapter.setItems(imageItems, 0);
            } else {
                Map<String, Object> item = ColorfulGifCatalog.getInstance(getSafeContext()).findByImagePath(area.extBackground.colorfulImagePath);
                colorfulTypeAdapter.setItems(imageItems, item == null ? 0 : Integer.parseInt((String) item.get("tag")));
            }
            settingsList.setAdapter(colorfulTypeAdapter);
            updateTabIcons(PanelState.COLORFUL_TYPE);
        }
    }

    /**
     * Attaches the right-tab adapter for settingsState, each in the vertical list layout; with
     * settingsState still null nothing changes.
     */
    private void updateSettingsContent() {
        if (settingsState == PanelState.BORDER_SETTINGS) {
            ensureBorderEffectAdapter();
            settingsList.setLayoutManager(linearLayoutManager);
            settingsList.setAdapter(borderEffectAdapter);
            updateTabIcons(PanelState.BORDER_SETTINGS);
        } else if (settingsState == PanelState.BACKGROUND_SETTINGS) {
            updateBackgroundSettings();
            settingsList.setLayoutManager(linearLayoutManager);
            settingsList.setAdapter(backgroundSettingAdapter);
            updateTabIcons(PanelState.BACKGROUND_SETTINGS);
        } else if (settingsState == PanelState.COLORFUL_SETTINGS) {
            ensureColorfulSpeedAdapter();
            settingsList.setLayoutManager(linearLayoutManager);
            settingsList.setAdapter(colorfulSpeedAdapter);
            updateTabIcons(PanelState.COLORFUL_SETTINGS);
        } else if (settingsState == PanelState.BACKGROUND_SPEED_SETTINGS) {
            ensureBgSpeedAdapter();
            settingsList.setLayoutManager(linearLayoutManager);
            settingsList.setAdapter(bgSpeedAdapter);
            updateTabIcons(PanelState.BACKGROUND_SPEED_SETTINGS);
        }
    }

    /**
     * Resets both tabs to white, then greys the active side and sets both icons for the state.
     * BORDER_TYPE, BACKGROUND_EFFECT, BACKGROUND_TYPE and COLORFUL_TYPE grey the left tab, the
     * four settings states grey the right one, and EFFECT_EFFECT hides the bar.
     */
    private void updateTabIcons(PanelState state) {
        tabContainer.setVisibility(View.VISIBLE);
        leftTab.setBackgroundResource(R.drawable.bg_white_block);
        rightTab.setBackgroundResource(R.drawable.bg_white_block);
        switch (state) {
            case EFFECT_EFFECT:
                tabContainer.setVisibility(View.GONE);
                break;
            case BORDER_TYPE:
                leftTab.setBackgroundResource(R.drawable.bg_gray_block);
                leftTabIcon.setImageResource(R.mipmap.v4_border_type);
                rightTabIcon.setImageResource(R.mipmap.v4_border_4);
                break;
            case BORDER_SETTINGS:
                rightTab.setBackgroundResource(R.drawable.bg_gray_block);
                leftTabIcon.setImageResource(R.mipmap.v4_border_0);
                rightTabIcon.setImageResource(R.mipmap.v4_border_3);
                break;
            case BACKGROUND_EFFECT:
                leftTab.setBackgroundResource(R.drawable.bg_gray_block);
                leftTabIcon.setImageResource(R.mipmap.v4_border_9);
                rightTabIcon.setImageResource(R.mipmap.v4_border_4);
                break;
            case BACKGROUND_SETTINGS:
                rightTab.setBackgroundResource(R.drawable.bg_gray_block);
                leftTabIcon.setImageResource(R.mipmap.v4_border_10);
                rightTabIcon.setImageResource(R.mipmap.v4_border_3);
                break;
            case BACKGROUND_TYPE:
                leftTab.setBackgroundResource(R.drawable.bg_gray_block);
                leftTabIcon.setImageResource(R.mipmap.v4_border_9);
                rightTabIcon.setImageResource(R.mipmap.v4_border_4);
                break;
            case BACKGROUND_SPEED_SETTINGS:
                rightTab.setBackgroundResource(R.drawable.bg_gray_block);
                leftTabIcon.setImageResource(R.mipmap.v4_border_10);
                rightTabIcon.setImageResource(R.mipmap.v4_border_3);
                break;
            case COLORFUL_TYPE:
                leftTab.setBackgroundResource(R.drawable.bg_gray_block);
                leftTabIcon.setImageResource(R.mipmap.v4_border_9);
                rightTabIcon.setImageResource(R.mipmap.v4_border_4);
                break;
            case COLORFUL_SETTINGS:
                rightTab.setBackgroundResource(R.drawable.bg_gray_block);
                leftTabIcon.setImageResource(R.mipmap.v4_border_10);
                rightTabIcon.setImageResource(R.mipmap.v4_border_3);
                break;
        }
    }

    /**
     * Built once from the border's state at first use. Position 1 of borderEffectModels must be
     * the NumberChooseModel that onNumberChosen casts.
     */
    private void ensureBorderEffectAdapter() {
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
     * Built once. applyBackgroundImage and resetBackground call it before onItemClick, because
     * onItemClick walks backgroundEffectModels.
     */
    private void ensureBackgroundEffectAdapter() {
        if (isNotReady()) {
            return;
        }
        if (backgroundEffectAdapter == null) {
            backgroundEffectModels = SettingItemFactory.backgroundItems(background, getSafeContext());
            backgroundEffectAdapter = new BackgroundEffectAdapter(getActivity(), backgroundEffectModels);
            backgroundEffectAdapter.setOnItemClickListener(this);
        }
    }

    /**
     * Unlike the other ensure methods this rebuilds fontModels and the adapter on every call, so
     * each popup opening starts from the current font list.
     */
    private void ensureFontTypeAdapter() {
        if (isNotReady()) {
            return;
        }
        fontModels = OptionLists.getFontTypefaces();
        fontTypeAdapter = new FontTypeAdapter(getActivity(), fontModels);
        fontTypeAdapter.setOnFontTypeClickListener(this);
    }

    /**
     * Built once, using the callback's colour and gray levels at that moment.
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

    private void ensureFontSizeAdapter() {
        if (isNotReady()) {
            return;
        }
        if (fontSizeAdapter == null) {
            fontSizeModels = SettingItemFactory.fontItems(text);
            fontSizeAdapter = new TextFontSizeAdapter(getActivity(), fontSizeModels);
            fontSizeAdapter.setOnFontClickListener(this);
        }
    }

    /**
     * effectOptions is refreshed alongside the models so the label lookup in onEffectClick matches
     * the listed effects.
     */
    private void ensureEffectAdapter() {
        if (isNotReady()) {
            return;
        }
        if (effectAdapter == null) {
            effectOptions = OptionLists.getCombinedOptions(getSafeContext());
            effectModels = SettingItemFactory.textAreaEffectItems(area, getSafeContext());
            effectAdapter = new TextEffectAdapter(getActivity(), effectModels);
            effectAdapter.setOnEffectClickListener(this);
        }
    }

    /**
     * Auto sizing sets lineCount to 1. The label shows the current fontSize, and the
     * TextFontSizeEvent handler keeps it updated while lineCount stays 1.
     */
    @Override
    public void onFontAutoClick(FontAutoModel autoModel) {
        if (isNotReady()) {
            return;
        }
        for (int i = 0; i < fontSizeModels.size(); i++) {
            RecyclerViewDataModel model = fontSizeModels.get(i);
            if (model instanceof FontSizeModel) {
                FontSizeModel sizeModel = (FontSizeModel) model;
                sizeModel.setSelectState(false);
            } else if (model instanceof FontAutoModel) {
                FontAutoModel current = (FontAutoModel) model;
                current.setSelectState(true);
            }
        }
        fontSizeAdapter.notifyDataSetChanged();
        text.lineCount = 1;
        callback.refreshView(text);
        fontSizeText.setText(String.valueOf(text.fontSize));
    }

    /**
     * A fixed size sets lineCount to 0 with the chosen size. Entries are marked by comparing
     * sizes, so every entry with that size would show as selected.
     */
    @Override
    public void onFontSizeClick(FontSizeModel sizeModel) {
        if (isNotReady()) {
            return;
        }
        for (int i = 0; i < fontSizeModels.size(); i++) {
            RecyclerViewDataModel model = fontSizeModels.get(i);
            if (model instanceof FontSizeModel) {
                FontSizeModel current = (FontSizeModel) model;
                current.setSelectState(current.getSize() == sizeModel.getSize());
            } else if (model instanceof FontAutoModel) {
                FontAutoModel current = (FontAutoModel) model;
                current.setSelectState(false);
            }
        }
        fontSizeAdapter.notifyDataSetChanged();
        text.fontSize = sizeModel.getSize();
        text.lineCount = 0;
        callback.refreshView(text);
        fontSizeText.setText(String.valueOf(text.fontSize));
    }

    /**
     * With a selection in the editor only that range is recoloured, in both the model and the
     * editor; selecting characters 2 to 5 recolours just those. Otherwise the whole text and its
     * colour change. The swatch is then redrawn from text.fontColor with a 1 px light border.
     */
    @Override
    public void onColorSelected(ColorModel colorModel) {
        if (isNotReady()) {
            return;
        }
        for (int i = 0; i < colorModels.size(); i++) {
            colorModels.get(i).setSelectState(colorModels.get(i).getColor().equals(colorModel.getColor()));
        }
        fontColorAdapter.notifyDataSetChanged();
        int color = Color.parseColor(colorModel.getColor());
        if (textEditor.isTextSelected()) {
            int start = textEditor.getSelectionStart();
            int end = textEditor.getSelectionEnd();
            text.setTextColor(color, start, end);
            textEditor.setTextColorForRange(color, start, end);
        } else {
            text.setTextColor(color);
            textEditor.setTextColorForAll(color);
        }
        callback.refreshView(text);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(DisplayUtils.dipToPx(HDApplication.getAppContext(), 3));
        drawable.setStroke(1, Color.parseColor("#d7d7d7"));
        drawable.setColor(text.fontColor);
        colorLayout.getChildAt(0).setBackground(drawable);
    }

    /**
     * Applies the tapped effect code. OptionLists.isSpecialCode chooses type 0 or 1, code 200 sets
     * random, code 0 sets displayStatic and turns clearImmediately off, and codes 34 and 35 get
     * speed 1000 with hold 0 while all others reset to speed 10 and hold 3. Example: tapping 34
     * leaves clearImmediately true and shows speed 1000 and hold 0.
     */
    @Override
    public void onEffectClick(EffectModel effectModel) {
        if (isNotReady()) {
            return;
        }
        for (int i = 0; i < effectModels.size(); i++) {
            EffectModel model = (EffectModel) effectModels.get(i);
            model.setSelectedState(model.getValue() == effectModel.getValue());
            if (model.getValue() == effectModel.getValue()) {
                boolean staticEffect = OptionLists.isSpecialCode(effectModel.getValue());
                text.effects.type = staticEffect ? 0 : 1;
                text.effects.effect = effectModel.getValue();
                text.effects.random = effectModel.getValue() == 200;
                text.effects.displayStatic = effectModel.getValue() == 0;
                text.effects.clearImmediately = effectModel.getValue() != 0;
                if (effectModel.getValue() == 34 || effectModel.getValue() == 35) {
                    text.effects.speed = 1000;
                    text.effects.holdTime = 0;
                    holdTimeText.setText(0 + getString(R.string.fragmentimage_s));
                    speedText.setText(Integer.toString(text.effects.speed));
                } else {
                    text.effects.speed = 10;
                    text.effects.holdTime = 3;
                    holdTimeText.setText(3 + getString(R.string.fragmentimage_s));
                    speedText.setText(Integer.toString(text.effects.speed));
                }
            }
        }
        effectAdapter.notifyDataSetChanged();
        // Same row visibility rules as refreshViews, re-applied because the type and effect may
        // have just changed.
        if (text.effects.type == 0) {
            holdTimeRow.setVisibility(View.GONE);
            clearRow.setVisibility(View.GONE);
            headTailRow.setVisibility(View.VISIBLE);
            if (text.effects.effect == 0xCC) {
                text.effects.headtail = false;
                headTailRow.setVisibility(View.GONE);
            }
        } else if (text.effects.type == 1) {
            headTailRow.setVisibility(View.GONE);
            holdTimeRow.setVisibility(View.VISIBLE);
            clearRow.setVisibility(View.VISIBLE);
        }
        String effectName = "";
        for (int i = 0; i < effectOptions.size(); i++) {
            Map<String, Object> option = effectOptions.get(i);
            if (text.effects.effect == (int) option.get("value")) {
                effectName = option.get("name").toString();
                break;
            }
        }
        effectText.setText(effectName);
        headTailSwitch.setChecked(text.effects.headtail);
        clearSwitch.setChecked(text.effects.clearImmediately);
        callback.refreshView(text);
    }

    /**
     * The border thickness is one sixth of the pattern's height, matching the 1/6 scaled copy
     * stored in border.image, and the area must keep at least 8 px inside both borders. Example: a
     * 60 px high pattern gives a 10 px border, so an area 27 px wide (27 - 20 = 7) is rejected
     * with a toast.
     */
    @Override
    public void onBorderTypeSelected(BorderTypeModel typeModel) {
        if (isNotReady()) {
            return;
        }
        Bitmap bitmap = (Bitmap) typeModel.getBorderInfo().get("value");
        int borderSize = bitmap.getHeight() / 6;
        if (area.width - borderSize * 2 < 8 || area.height - borderSize * 2 < 8) {
            ToastUtils.showText(getString(R.string.fragmentitem_update_fail), Toast.LENGTH_SHORT);
            return;
        }
        ((CancelBorderTypeModel) borderTypeModels.get(0)).setSelectedState(false);
        for (int i = 0; i < borderTypeModels.size(); i++) {
            if (borderTypeModels.get(i) instanceof BorderTypeModel) {
                BorderTypeModel model = (BorderTypeModel) borderTypeModels.get(i);
                // Patterns are matched by group id and index within the group. The scaled copy's
                // width and height become border.length and border.size, while the full-size
                // bitmap is kept for the preview.
                if (model.getGroupId() == typeModel.getGroupId() && model.getIndexOfGroup() == typeModel.getIndexOfGroup()) {
                    model.setSelectedState(true);
                    border.enable = true;
                    border.path = model.getBorderInfo().get("fullPath").toString();
                    Bitmap scaled = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 6, bitmap.getHeight() / 6, true);
                    this.border.image = scaled;
                    this.border.length = scaled.getWidth();
                    this.border.size = scaled.getHeight();
                } else {
                    model.setSelectedState(false);
                }
                Log.d("TextFragment", "onChooseBorderItemCLick: +++item+++" + model.isSelectedState() + "/" + model.getIndexOfGroup() + "/" + model.getGroupName());
            }
        }
        borderTypeAdapter.notifyDataSetChanged();
        borderBitmap = bitmap;
        updateBorderPreview();
        callback.refreshView(border);
    }

    /**
     * With a border enabled, rebuilds the pattern models for the current colour level, pushes them
     * into an existing adapter and finds the preview bitmap by comparing each fullPath with
     * border.path. If no path matches, borderBitmap keeps whatever value it had.
     */
    private void refreshBorder() {
        if (isNotReady()) {
            return;
        }
        if (!border.enable) {
            borderBitmap = null;
        } else {
            borderTypeModels = SettingItemFactory.borderTypeItems(border, callback.getColorLevel(), getSafeContext());
            if (borderTypeAdapter != null) {
                borderTypeAdapter.updateModels(borderTypeModels);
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
        updateBorderPreview();
    }

    private void updateBorderPreview() {
        if (borderBitmap == null) {
            imagePlaceholderText.setVisibility(View.VISIBLE);
            borderPreview.setVisibility(View.GONE);
            imagePlaceholderText.setText(getString(R.string.fragment_image_border));
        } else {
            imagePlaceholderText.setVisibility(View.GONE);
            borderPreview.setVisibility(View.VISIBLE);
            borderPreview.setImageBitmap(borderBitmap);
        }
    }

    /**
     * The models are built on first use unless refreshBorder already built them; the adapter is
     * built once and refreshBorder later feeds it new models through updateModels.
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
     * A local font is selected, applied and saved as the default. A font that is downloading
     * ignores the tap. Otherwise the network decides: mobile data asks for confirmation, Wi-Fi
     * starts the download at once, and no network, or any other kind, shows a toast. Progress
     * comes back through FontDownloadEvent.
     */
    @Override
    public void onFontTypeClick(FontTypefaceModel item) {
        if (isNotReady()) {
            return;
        }
        if (item.isLocalFont()) {
            for (int i = 0; i < fontModels.size(); i++) {
                fontModels.get(i).setSelectState(item.getFontName().equals(fontModels.get(i).getFontName()));
            }
            fontTypeAdapter.notifyDataSetChanged();
            text.fontName = item.getFontName();
            callback.refreshView(text);
            new FontPreferences(HDApplication.getAppContext()).setDefaultFont(item.getFontName());
            fontSizeText.setText(String.valueOf(text.fontSize));
            fontNameText.setText(TextUtils.isEmpty(text.fontName) ? "" : text.fontName);
        } else if (item.isDownloading()) {
            return;
        } else {
            NetworkInfo networkInfo = NetworkUtils.getActiveNetwork(getContext());
            if (networkInfo != null && NetworkUtils.isMobileNetwork(networkInfo)) {
                FontDownloadDialog dialog = new FontDownloadDialog();
                dialog.setListener(confirmed -> onFontDownloadConfirmed(item, confirmed));
                dialog.showFragment(getActivity().getSupportFragmentManager(), "FontDownloadHintDialog");
            } else if (networkInfo != null && NetworkUtils.isWifiNetwork(networkInfo)) {
                item.setDownloading(true);
                fontTypeAdapter.refreshItem(item);
                FontDownloader.getInstance().startDownload(item);
            } else {
                ToastUtils.showText(getString(R.string.no_network), Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Declining the dialog leaves the item as it was, so a later tap asks again.
     */
    private void onFontDownloadConfirmed(FontTypefaceModel item, boolean confirmed) {
        if (confirmed) {
            item.setDownloading(true);
            fontTypeAdapter.refreshItem(item);
            FontDownloader.getInstance().startDownload(item);
        }
    }

    /**
     * Handles a result naming a user background path. The entry is removed from userImages first;
     * when flag is true and something was removed, the background is also switched off and the
     * selection reset to 0 before the list is saved and rebuilt. Past the two guards, scrolling is
     * re-enabled, undoing onLongPress.
     */
    @Override
    public void onResult(String result, boolean flag) {
        if (isNotReady()) {
            return;
        }
        if (result == null) {
            return;
        }
        boolean removed = removeImageEntry(result);
        if (flag) {
            if (removed) {
                noBackgroundText.setVisibility(View.VISIBLE);
                backgroundImage.setVisibility(View.INVISIBLE);
                area.extBackground.enableBackground = false;
                callback.refreshView(area);
                backgroundImageAdapter.setSelectedPosition(0);
                NeonBackgroundStore.saveItems(userImages);
                refreshBackgroundImages();
                backgroundImageAdapter.removeByPath(result);
            }
        } else if (removed) {
            NeonBackgroundStore.saveItems(userImages);
            refreshBackgroundImages();
            backgroundImageAdapter.removeByPath(result);
        }
        customLayoutManager.setScrollEnabled(true);
    }

    /**
     * Marks the cancel entry, clears every pattern, drops the preview and disables the border
     * before redrawing it.
     */
    @Override
    public void onCancelBorderSelected(CancelBorderTypeModel item) {
        if (isNotReady()) {
            return;
        }
        item.setSelectedState(true);
        for (int i = 0; i < borderTypeModels.size(); i++) {
            if (borderTypeModels.get(i) instanceof BorderTypeModel) {
                ((BorderTypeModel) borderTypeModels.get(i)).setSelectedState(false);
            }
        }
        borderTypeAdapter.notifyDataSetChanged();
        borderBitmap = null;
        updateBorderPreview();
        border.enable = false;
        callback.refreshView(border);
    }

    /**
     * Marks only the entries whose value equals the tapped one and stores that value as the border
     * effect.
     */
    @Override
    public void onEffectSelected(BorderEffectModel item) {
        if (isNotReady()) {
            return;
        }
        for (int i = 0; i < borderEffectModels.size(); i++) {
            RecyclerViewDataModel model = borderEffectModels.get(i);
            if (model instanceof BorderEffectModel) {
                BorderEffectModel effectModel = (BorderEffectModel) model;
                effectModel.setSelectedState(effectModel.getValue() == item.getValue());
            }
        }
        borderEffectAdapter.notifyDataSetChanged();
        border.effects = item.getValue();
        callback.refreshView(border);
    }

    /**
     * position indexes OptionLists.getNumbers1To9, so the stored speed is the list entry at that
     * position; the chooser at position 1 of borderEffectModels is moved to the same position.
     */
    @Override
    public void onNumberChosen(NumberChooseModel item, int position) {
        if (isNotReady()) {
            return;
        }
        ((NumberChooseModel) borderEffectModels.get(1)).setMiddleIndex(position);
        border.speed = OptionLists.getNumbers1To9().get(position);
        callback.refreshView(border);
    }

    /**
     * The listener is attached once, but the items are rebuilt on every call from the current
     * background and colour and gray levels, so the list reflects changes made since it was last
     * shown.
     */
    private void updateBackgroundSettings() {
        if (isNotReady()) {
            return;
        }
        if (backgroundSettingAdapter == null) {
            backgroundSettingAdapter = new BackgroundSettingAdapter(getActivity());
            backgroundSettingAdapter.setListener(new BackgroundSettingAdapter.BackgroundSettingListener() {
                @Override
                public void onImageSelected(int imageIndex) {
                    if (isNotReady()) {
                        return;
                    }
                    background.image = imageIndex;
                    callback.refreshView(background);
                }

                @Override
                public void onSpeedSelected(int speedIndex) {
                    if (isNotReady()) {
                        return;
                    }
                    background.speed = speedIndex;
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
        List<RecyclerViewDataModel> items = SettingItemFactory.backgroundDetailItems(background, callback.getColorLevel(), callback.getGrayLevel(), getSafeContext());
        backgroundSettingAdapter.setItems(items);
        backgroundSettingAdapter.notifyDataSetChanged();
    }

    /**
     * imageItems is shared with the background image tab; each tab reassigns it before handing it
     * to its adapter, so here it becomes the colorful catalog list.
     */
    private void ensureColorfulTypeAdapter() {
        if (isNotReady()) {
            return;
        }
        imageItems = ColorfulGifCatalog.getInstance(getSafeContext()).items;
        colorfulTypeAdapter = new ColorfulTypeAdapter();
        colorfulTypeAdapter.setOnItemSelectedListener(this);
    }

    /**
     * Index 0 is the none entry and turns the colorful layer off; any other index loads its
     * drawable and stores its path. The text is re-rendered afterwards.
     */
    @Override
    public void onItemSelected(int imageIndex, int drawableResId, String imagePath) {
        if (isNotReady()) {
            return;
        }
        if (imageIndex == 0) {
            noColorfulText.setVisibility(View.VISIBLE);
            colorfulImage.setVisibility(View.INVISIBLE);
            area.extBackground.enableColorful = false;
        } else {
            noColorfulText.setVisibility(View.INVISIBLE);
            colorfulImage.setVisibility(View.VISIBLE);
            Glide.with(getSafeContext()).load(drawableResId).into(colorfulImage);
            area.extBackground.enableColorful = true;
            area.extBackground.colorfulImagePath = imagePath;
        }
        callback.refreshView(text);
    }

    /**
     * Built once from colorfulSpeed at first use; the chooser is the single model at position 0.
     */
    private void ensureColorfulSpeedAdapter() {
        if (isNotReady()) {
            return;
        }
        if (colorfulSpeedAdapter == null) {
            colorfulSpeedModels = new ArrayList<>();
            colorfulSpeedModels.add(SettingItemFactory.borderSpeedChooser(area.extBackground.colorfulSpeed));
            colorfulSpeedAdapter = new ColorfulTypeSpeedAdapter(getSafeContext(), colorfulSpeedModels);
            colorfulSpeedAdapter.setOnSpeedSelectedListener(this);
        }
    }

    /**
     * position indexes OptionLists.getIntegers1To10 and the chooser at position 0 is moved to
     * match.
     */
    @Override
    public void onSpeedSelected(NumberChooseModel item, int position) {
        if (isNotReady()) {
            return;
        }
        ((NumberChooseModel) colorfulSpeedModels.get(0)).setMiddleIndex(position);
        area.extBackground.colorfulSpeed = OptionLists.getIntegers1To10().get(position);
        callback.refreshView(text);
    }

    /**
     * Menu index 0 turns the background effect off; any other index n enables it with effect n - 1
     * and turns the extended GIF background off, so the two never stay on together through this
     * path. Example: index 4 stores background.effects 3.
     */
    @Override
    public void onItemClick(BackgroundModel item) {
        if (isNotReady()) {
            return;
        }
        for (int i = 0; i < backgroundEffectModels.size(); i++) {
            RecyclerViewDataModel model = backgroundEffectModels.get(i);
            if (model instanceof BackgroundModel) {
                BackgroundModel effectModel = (BackgroundModel) model;
                effectModel.setSelectedState(effectModel.getIndexOfGroup() == item.getIndexOfGroup());
            }
        }
        backgroundEffectAdapter.notifyDataSetChanged();
        if (item.getIndexOfGroup() == 0) {
            background.enable = false;
        } else {
            background.enable = true;
            background.effects = item.getIndexOfGroup() - 1;
            Log.d("TextFragment", "onEffectItemClick: " + background.effects);
            noBackgroundText.setVisibility(View.VISIBLE);
            backgroundImage.setVisibility(View.INVISIBLE);
            area.extBackground.enableBackground = false;
            callback.refreshView(area);
        }
        updateBackgroundTypeText();
        callback.refreshView(background);
    }

    /**
     * Rebuilt on every call from the current bgSpeed so the chooser opens at the stored value.
     */
    private void ensureBgSpeedAdapter() {
        if (isNotReady()) {
            return;
        }
        int speed = area.extBackground.bgSpeed;
        bgSpeedModels = new ArrayList<>();
        bgSpeedModels.add(SettingItemFactory.borderSpeedChooser(speed));
        bgSpeedAdapter = new ColorfulTypeSpeedAdapter(getContext(), bgSpeedModels);
        bgSpeedAdapter.setOnSpeedSelectedListener((item, position) -> {
            onBgSpeedSelected(item, position);
        });
    }

    /**
     * Same position-to-value mapping as the colorful speed, written to bgSpeed and redrawn through
     * the area.
     */
    private void onBgSpeedSelected(NumberChooseModel item, int position) {
        if (isNotReady()) {
            return;
        }
        ((NumberChooseModel) bgSpeedModels.get(0)).setMiddleIndex(position);
        area.extBackground.bgSpeed = OptionLists.getIntegers1To10().get(position);
        callback.refreshView(area);
    }

    /**
     * Linear search by imagePath in the built-in or user list, returning null when absent. path
     * must be non-null because equals is called on it.
     */
    public Map<String, Object> findImageEntry(String path, boolean isAssets) {
        if (isAssets) {
            for (Map<String, Object> item : systemImages) {
                if (path.equals((String) item.get("imagePath"))) {
                    return item;
                }
            }
        } else {
            for (Map<String, Object> item : userImages) {
                if (path.equals((String) item.get("imagePath"))) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Checks user images only; onPictureSelected uses it to skip pictures already added.
     */
    private boolean containsImagePath(String path) {
        for (Map<String, Object> item : userImages) {
            if (path.equals((String) item.get("imagePath"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns straight after remove, so the for-each loop never continues over a list it has just
     * changed, which would throw ConcurrentModificationException.
     */
    private boolean removeImageEntry(String path) {
        for (Map<String, Object> item : userImages) {
            if (path.equals((String) item.get("imagePath"))) {
                return userImages.remove(item);
            }
        }
        return false;
    }

    /**
     * The result never drops below 100, so the first user image is tagged 101. Example: existing
     * tags 101 and 103 give 103, and two new pictures then get 104 and 105.
     */
    private int getMaxUserTag() {
        int maxTag = 100;
        for (Map<String, Object> item : userImages) {
            int tag = Integer.parseInt(item.get("tag").toString());
            if (tag > maxTag) {
                maxTag = tag;
            }
        }
        return maxTag;
    }

    /**
     * Builds a new merged list each call with built-in entries first, then user ones. The adapter
     * is created once with four listeners: selection of a built-in image, click on a user image,
     * the add button and long press. It does not give the adapter data; callers call setData.
     */
    private void refreshBackgroundImages() {
        if (isNotReady()) {
            return;
        }
        List<Map<String, Object>> fullList = new ArrayList<>();
        fullList.addAll(systemImages);
        fullList.addAll(userImages);
        imageItems = fullList;
        if (backgroundImageAdapter == null) {
            backgroundImageAdapter = new BackgroundImageAdapter();
            backgroundImageAdapter.setSelectionListener((flag, imageIndex, imagePath) -> applyAssetBackground(flag, imageIndex, imagePath));
            backgroundImageAdapter.setAddClickListener(this::showImageSourceDialog);
            backgroundImageAdapter.setLongPressListener(this);
            backgroundImageAdapter.setItemClickListener((flag, imageIndex, imagePath) -> applyUserBackground(flag, imageIndex, imagePath));
        }
    }

    /**
     * Both choices start a picker activity with tag 25555; the picked images come back as a
     * PictureSelectionEvent carrying the same tag, which handleMessage routes to
     * onPictureSelected.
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
                intent.putExtra("tag", 25555);
                intent.putExtra("SelectedPictureCount", 0);
                intent.putExtra("IsFilterGifBackground", 1);
                intent.putExtra("imageLimitCounts", 0);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.window_in, R.anim.window_out);
            }

            @Override
            public void onSecondChoice() {
                Intent intent = new Intent();
                intent.setClass(getActivity(), PictureLocalSelectionActivity.class);
                intent.putExtra("tag", 25555);
                intent.putExtra("imageLimitCounts", 0);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.window_in, R.anim.window_out);
            }
        });
        dialog.show(getFragmentManager(), "SelectImageTypeDialog");
    }

    /**
     * For built-in images imageIndex is the drawable resource id that applyBackgroundImage gives
     * to Glide.
     */
    private void applyAssetBackground(int flag, int imageIndex, String imagePath) {
        applyBackgroundImage(flag, imageIndex, imagePath, true);
    }

    /**
     * Re-enables the image list scrolling that onLongPress turned off.
     */
    @Override
    public void onDismiss() {
        customLayoutManager.setScrollEnabled(true);
    }

    private void applyUserBackground(int flag, int imageIndex, String imagePath) {
        applyBackgroundImage(flag, imageIndex, imagePath, false);
    }

    /**
     * Scrolling is locked only when a receiver is set, and stays locked until onResult or
     * onDismiss unlocks it.
     */
    @Override
    public void onLongPress(String path, int[] position, boolean isUserImage) {
        if (isNotReady()) {
            return;
        }
        if (selectionCallback != null) {
            selectionCallback.onSelected(path, position, isUserImage);
            customLayoutManager.setScrollEnabled(false);
        }
    }

    /**
     * flag 0 turns the GIF background off. Any other flag shows the image, stores its path and
     * source kind, then selects menu index 0 in the effect list through onItemClick, so the
     * background effect ends up disabled while the GIF background is on.
     */
    private void applyBackgroundImage(int flag, int imageIndex, String imagePath, boolean isAssets) {
        if (flag == 0) {
            noBackgroundText.setVisibility(View.VISIBLE);
            backgroundImage.setVisibility(View.INVISIBLE);
            area.extBackground.enableBackground = false;
            callback.refreshView(area);
        } else {
            noBackgroundText.setVisibility(View.INVISIBLE);
            backgroundImage.setVisibility(View.VISIBLE);
            if (isAssets) {
                Glide.with(getSafeContext()).load(imageIndex).into(backgroundImage);
            } else {
                Glide.with(getSafeContext()).load(imagePath).into(backgroundImage);
            }
            area.extBackground.enableBackground = true;
            area.extBackground.isAssetsBackground = isAssets;
            area.extBackground.bgGifImagePath = imagePath;
            callback.refreshView(area);
            ensureBackgroundEffectAdapter();
            BackgroundModel backgroundModel = new BackgroundModel();
            backgroundModel.setIndexOfGroup(0);
            onItemClick(backgroundModel);
            background.enable = false;
            updateBackgroundTypeText();
            callback.refreshView(background);
        }
    }

    /**
     * Adds only pictures whose paths are not yet in userImages, tags them after the current
     * highest tag, saves the list and makes the last new picture the active background. Example:
     * highest tag 103 and two new pictures give tags 104 and 105, and the adapter selects 105
     * (baseTag plus newCount).
     */
    private void onPictureSelected(List<PictureSelectionModel> models) {
        if (isNotReady()) {
            return;
        }
        if (models == null || models.size() == 0) {
            return;
        }
        List<PictureSelectionModel> newItems = new ArrayList<>();
        for (PictureSelectionModel item : models) {
            if (!containsImagePath(item.picturePath)) {
                newItems.add(item);
            }
        }
        int newCount = newItems.size();
        if (newCount == 0) {
            return;
        }
        int baseTag = getMaxUserTag();
        List<Map<String, Object>> newEntries = new ArrayList<>();
        for (int i = 0; i < newCount; i++) {
            PictureSelectionModel selection = newItems.get(i);
            Map<String, Object> entry = new HashMap<>();
            // A value of -1 marks a user entry, which refreshViews loads by imagePath instead of
            // by resource id.
            entry.put("value", String.valueOf(-1));
            entry.put("selected", selection.selected);
            entry.put("isGif", selection.isGif);
            entry.put("tag", String.valueOf(baseTag + i + 1));
            entry.put("imagePath", String.valueOf(selection.picturePath));
            newEntries.add(entry);
        }
        noBackgroundText.setVisibility(View.INVISIBLE);
        backgroundImage.setVisibility(View.VISIBLE);
        Glide.with(getSafeContext()).load(newItems.get(newCount - 1).picturePath).into(backgroundImage);
        userImages.addAll(newEntries);
        NeonBackgroundStore.saveItems(userImages);
        refreshBackgroundImages();
        backgroundImageAdapter.setData(imageItems, baseTag + newCount);
        area.extBackground.enableBackground = true;
        area.extBackground.isAssetsBackground = false;
        area.extBackground.bgGifImagePath = newItems.get(newCount - 1).picturePath;
        callback.refreshView(area);
        backgroundImageAdapter.notifyDataSetChanged();
        resetBackground();
    }

    /**
     * Selects menu index 0 in the background effect list so the effect is off while a picked
     * picture is the background; the effect adapter must exist first because onItemClick walks its
     * models.
     */
    private void resetBackground() {
        ensureBackgroundEffectAdapter();
        BackgroundModel backgroundModel = new BackgroundModel();
        backgroundModel.setIndexOfGroup(0);
        onItemClick(backgroundModel);
        background.enable = false;
        updateBackgroundTypeText();
        callback.refreshView(background);
    }

    /**
     * Exactly one of the three buttons is highlighted for codes 1, 2 and 3; any other code
     * highlights none.
     */
    private void updateHorizontalAlignHighlight(Text targetText) {
        int hAlign = targetText.getHorizontalAlign();
        highlightLayout(hAlign == 1, hAlignLeftLayout);
        highlightLayout(hAlign == 3, hAlignRightLayout);
        highlightLayout(hAlign == 2, hAlignCenterLayout);
    }

    private void updateVerticalAlignHighlight(Text targetText) {
        int vAlign = targetText.getVerticalAlign();
        highlightLayout(vAlign == 256, vAlignTopLayout);
        highlightLayout(vAlign == 768, vAlignBottomLayout);
        highlightLayout(vAlign == 512, vAlignMiddleLayout);
    }

    /**
     * The first child of the layout carries the highlight: a fixed translucent colour when on, and
     * no background when off.
     */
    private void highlightLayout(boolean add, LinearLayout layout) {
        if (add) {
            layout.getChildAt(0).setBackgroundColor(Color.parseColor("#4C3399ff"));
        } else {
            layout.getChildAt(0).setBackgroundResource(0);
        }
    }

    /**
     * Holds the fragment through a weak reference so a pending delayed message does not keep a
     * destroyed fragment alive. Every message, whatever its what-code, simply re-renders
     * fragment.text.
     */
    static class RefreshHandler extends Handler {
        WeakReference<TextFragment> fragmentRef;

        RefreshHandler(TextFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            TextFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.callback.refreshView(fragment.text);
            }
        }
    }

    /**
     * Turns an angle into a rotateOptions index: 90 gives 1, 180 gives 2, 270 gives 3, and any
     * other value gives 0.
     */
    private int rotationToIndex(int rotation) {
        if (rotation == 90) {
            return 1;
        }
        if (rotation == 180) {
            return 2;
        }
        if (rotation == 270) {
            return 3;
        }
        return 0;
    }

    /**
     * Only matters in auto size mode (lineCount 1), where the font size changes on its own. The
     * event must carry this very Text instance, compared by reference, before the size label is
     * updated.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMessage(TextFontSizeEvent event) {
        if (isNotReady()) {
            return;
        }
        if (text.lineCount != 1) {
            return;
        }
        if (event != null && event.text != null) {
            if (event.text == text) {
                fontSizeText.setText(String.valueOf(text.fontSize));
            }
        }
    }

    /**
     * Only events tagged 25555, the tag set by showImageSourceDialog's pickers, are treated as
     * background picks.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMessage(PictureSelectionEvent event) {
        if (event == null) {
            return;
        }
        if (25555 == event.tag) {
            onPictureSelected(event.selectedModels);
        }
    }

    /**
     * A show flag slides subPanel in with the same call the show...Panel methods make; otherwise
     * the panel slides back with 0.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMessage(WidgetMenuToggleEvent event) {
        if (event.isWidgetMenuShowFlag()) {
            animateSlide(1, mainPanel, subPanel);
        } else {
            animateSlide(0, mainPanel, subPanel);
        }
    }

    /**
     * Progress is copied to the event's model on every event. Success marks the font local; an
     * error clears the downloading state and shows a toast with the font name. The row is
     * refreshed only if the font adapter exists.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMessage(FontDownloadEvent event) {
        if (event == null) {
            return;
        }
        FontTypefaceModel model = event.model;
        model.setProgress(event.progress);
        if (event.success) {
            model.setDownloading(false);
            model.setLocalFont(true);
        }
        if (event.error) {
            model.setDownloading(false);
            model.setLocalFont(false);
            ToastUtils.showText(getString(R.string.fragmenttextitem_text) + model.getFontName() + getString(R.string.text_size) + ":" + getString(R.string.font_type_download_failed), Toast.LENGTH_SHORT);
        }
        if (fontTypeAdapter != null) {
            fontTypeAdapter.refreshItem(model);
        }
    }

    /**
     * Installs the receiver for long-pressed images; with none set, onLongPress does nothing.
     */
    public void setSelectionCallback(SelectionCallback callback) {
        this.selectionCallback = callback;
    }
}
