/*
 * Edits one text node of a full-color program area: it holds an AreaView, the Area model behind it
 * and the Text being edited, which must be set through bindArea or bindAreaAndText, together with
 * the base class's delegate, before the guarded actions do anything. Toolbar clicks open popup
 * menus (font, size, colors, speed, hold time, center correction) or slide to a sub panel whose
 * single RecyclerView is re-pointed at effect, border, neon or dazzling adapters. Each accepted
 * choice writes to the Text or the AreaView and then usually calls refreshPreview, which redraws
 * the node. Rich text editing runs in RichEditActivity and comes back through onActivityResult,
 * and font download progress arrives as EventBus events registered for the fragment's lifetime.
 */
package cn.fenvinor.hdscapp.ui.fullcolor.program;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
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
import cn.fenvinor.hdscapp.entity.model.BorderEffectModel;
import cn.fenvinor.hdscapp.entity.model.BorderTypeModel;
import cn.fenvinor.hdscapp.entity.model.CancelBorderTypeModel;
import cn.fenvinor.hdscapp.entity.model.ColorModel;
import cn.fenvinor.hdscapp.entity.model.EffectModel;
import cn.fenvinor.hdscapp.entity.model.FontAutoModel;
import cn.fenvinor.hdscapp.entity.model.FontSizeModel;
import cn.fenvinor.hdscapp.entity.model.NumberChooseModel;
import cn.fenvinor.hdscapp.entity.model.RecyclerViewDataModel;
import cn.fenvinor.hdscapp.ui.adapter.BorderEffectAdapter;
import cn.fenvinor.hdscapp.ui.adapter.BorderTypeAdapter;
import cn.fenvinor.hdscapp.ui.adapter.FontColorAdapter;
import cn.fenvinor.hdscapp.ui.adapter.FontTypeAdapter;
import cn.fenvinor.hdscapp.ui.adapter.ImageEffectAdapter;
import cn.fenvinor.hdscapp.ui.adapter.ItemSelectMenuAdapter;
import cn.fenvinor.hdscapp.ui.adapter.TextEffectAdapter;
import cn.fenvinor.hdscapp.ui.adapter.TextFontSizeAdapter;
import cn.fenvinor.hdscapp.ui.dialog.FontDownloadDialog;
import cn.fenvinor.hdscapp.ui.fullcolor.RichEditActivity;
import cn.fenvinor.hdscapp.ui.fullcolor.adapter.FCNeonDazzlingAdapter;
import cn.fenvinor.hdscapp.util.CustomLinearLayoutManager;
import cn.fenvinor.hdscapp.view.ColorEditText;
import cn.fenvinor.hdscapp.view.CustomHorizontalScrollView;
import cn.fenvinor.hdscapp.view.CustomSwitch;

import com.bumptech.glide.Glide;
import com.galtedex.fullcolorprogram.model.Area;
import com.galtedex.fullcolorprogram.model.Text;
import com.galtedex.fullcolorprogram.view.widget.AreaView;
import com.fenvinor.applibs.entity.model.FontDownloadEvent;
import com.fenvinor.applibs.entity.model.FontTypefaceModel;

import app.border.Alignment;
import app.border.BorderEffect;
import app.border.ColorScheme;
import app.border.ContinuousScrollEffect;
import app.border.ExtendedTransitionEffect;
import app.border.PlaySpeed;
import app.border.TransitionEffect;

import app.font.FontPreferences;

import cn.fenvinor.hdscapp.dialog.ItemSelectMenu;


import app.options.EventBusHelper;
import app.options.FontDownloader;
import app.options.MenuItemFactory;
import app.options.NetworkUtils;
import app.options.FcOptionLists;
import app.options.ToastUtils;

import app.options.DisplayUtils;
import app.util.LanguageUtil;
import app.util.SpannableEffects;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Besides being a settings fragment, it receives the border adapters' callbacks:
 * onBorderTypeSelected and onCancelBorderSelected from BorderTypeAdapter, and onEffectSelected and
 * onNumberChosen for the border settings list.
 */
public class FCTextSettingFragment extends FCBaseSettingFragment implements
        BorderTypeAdapter.BorderTypeListener,
        BorderEffectAdapter.EffectListener {

    /**
     * Labels on the main panel that show the current text effect, entrance effect, exit effect,
     * speed number and hold time; refreshAll fills them and the apply methods update them after
     * each choice.
     */
    private TextView textEffectText, inEffectText, outEffectText, speedText, holdTimeText;
    private AreaView areaView;
    /**
     * Model of areaView, read for its size and border state; text is the node all text edits go
     * to, usually the area's first child.
     */
    private Area area;
    private Text text;
    private ColorEditText contentEditText;
    private TextEffectAdapter textEffectAdapter;
    /**
     * Menu item lists are built once on first use and kept, and their selection flags are
     * rewritten in place before each display so the adapters show the current choice.
     */
    private List<RecyclerViewDataModel> textEffectItems;
    private ImageEffectAdapter inEffectAdapter;
    private List<RecyclerViewDataModel> inEffectItems;
    private ImageEffectAdapter outEffectAdapter;
    private List<RecyclerViewDataModel> outEffectItems;
    private FontColorAdapter textColorAdapter, backgroundColorAdapter;
    private BorderTypeAdapter borderTypeAdapter;
    private List<RecyclerViewDataModel> borderTypeItems;
    private BorderEffectAdapter borderEffectAdapter;
    private List<RecyclerViewDataModel> borderEffectItems;
    /**
     * Three layout managers for the one shared recyclerView: the linear one for effect and border
     * lists, the 3-column grid for dazzling icons and the custom one for the neon list; each panel
     * sets the one it needs before setting its adapter.
     */
    private LinearLayoutManager linearLayoutManager;
    private GridLayoutManager gridLayoutManager;
    private CustomLinearLayoutManager customLayoutManager;
    /**
     * Set together by showBorderPanel, showNeonPanel and showDazzlingPanel; refreshTabPanel reads
     * typeTab and showBorderSettingsPanel reads settingsTab, so both stay null until one of those
     * panels has been opened.
     */
    private PanelTab typeTab, settingsTab;
    private List<FontTypefaceModel> fontTypefaces;
    private FontTypeAdapter fontTypeAdapter;
    private TextFontSizeAdapter fontSizeAdapter;
    private List<RecyclerViewDataModel> fontSizeItems;
    private List<ColorModel> textColors, backgroundColors;
    private FCNeonDazzlingAdapter neonAdapter;
    /**
     * Each map carries an int under "tag", the value stored on the Text, and an int drawable id
     * under "res", the preview image; the same shape is used for dazzlingItems.
     */
    private List<Map<String, Object>> neonItems;
    private FCNeonDazzlingAdapter dazzlingAdapter;
    private List<Map<String, Object>> dazzlingItems;

    /**
     * Lazily builds the neon items and adapter, but re-attaches the click listener on every call
     * so selections always go to applyNeonEffect.
     */
    private void initNeonAdapter() {
        if (neonItems == null) {
            neonItems = MenuItemFactory.getNeonEffectMaps();
        }
        if (neonAdapter == null) {
            neonAdapter = new FCNeonDazzlingAdapter();
        }
        neonAdapter.setListener(this::applyNeonEffect);
    }

    /**
     * Linear search of the neon items for a matching "tag"; returns its "res" drawable, or 0 when
     * no item matches, which loadImageRes then treats as nothing to show. The list is built here
     * if the panel was never opened, because refreshAll calls this on view creation.
     */
    private int findNeonRes(int tag) {
        if (neonItems == null) {
            neonItems = MenuItemFactory.getNeonEffectMaps();
        }
        for (Map<String, Object> item : neonItems) {
            if ((int) item.get("tag") == tag) {
                return (int) item.get("res");
            }
        }
        return 0;
    }

    /**
     * Same pattern as initNeonAdapter for the dazzling icons, routing clicks to
     * applyDazzlingEffect.
     */
    private void initDazzlingAdapter() {
        if (dazzlingItems == null) {
            dazzlingItems = MenuItemFactory.getBorderIconList();
        }
        if (dazzlingAdapter == null) {
            dazzlingAdapter = new FCNeonDazzlingAdapter();
        }
        dazzlingAdapter.setListener(this::applyDazzlingEffect);
    }

    /**
     * Same lookup as findNeonRes over the dazzling icons: returns the drawable for a tag, or 0
     * when the tag is not in the list.
     */
    private int findDazzlingRes(int tag) {
        if (dazzlingItems == null) {
            dazzlingItems = MenuItemFactory.getBorderIconList();
        }
        for (Map<String, Object> item : dazzlingItems) {
            if ((int) item.get("tag") == tag) {
                return (int) item.get("res");
            }
        }
        return 0;
    }

    /**
     * Cached rich text of the node; refreshTextViews reloads it from text, getSpannableText fills
     * it lazily, and the formatting actions pass it to SpannableEffects before storing the result
     * back on text.
     */
    private Spannable spannableText;

    /**
     * Cached formatting read from the whole spannable in refreshTextViews; the toggles flip these
     * and the pickers compare against them to mark the selected entry.
     */
    private int textColor;

    private int fontSize;

    private boolean bold;

    private boolean italic;

    private boolean underline;

    private Layout.Alignment alignment;

    /**
     * Rotated arrow at the toolbar end; its view tag under textSettingArrowStateViewTag records
     * where the next arrow click should scroll.
     */
    private ImageView arrowIcon;

    private FrameLayout arrowFrame, fontFamilyFrame, fontSizeFrame;
    private TextView fontFamilyText, fontSizeText;
    private LinearLayout textColorLayout, backgroundColorLayout, boldLayout, italicLayout, underlineLayout;
    private LinearLayout alignLeftLayout, alignCenterLayout, alignRightLayout, alignTopLayout, alignMiddleLayout, alignBottomLayout;
    /**
     * Rows of the main panel whose visibility depends on single-line mode (see
     * refreshSingleLineViews), plus the three tab headers of the sub panel.
     */
    private View singleLineTopA, singleLineTopB, multiLineTopA, multiLineTopB, speedItem, holdTimeItem, centerItem, borderItem, neonItem, dazzlingItem, effectTabView, borderTabView, settingsTabView;
    private TextView centerCorrectionText, neonHintText, dazzlingHintText;
    private ImageView borderPreview, neonPreview, dazzlingPreview;
    private RecyclerView recyclerView;
    private ImageView tabIconLeft, tabIconRight;
    private CustomHorizontalScrollView toolbarScroll;
    private CustomSwitch singleLineSwitch, headTailSwitch;
    private View mainPanel, subPanel;


    /**
     * Registers with the event bus so handleMessage gets font download progress; onDestroy
     * unregisters, so events are delivered only between these two calls.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBusHelper.register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusHelper.unregister(this);
    }

    /**
     * When the fragment is hidden it slides back to position 0, the main panel, so it reappears
     * there after any panel opened with slideViews(1, ...).
     */
    @Override
    public void onVisibilityChanged(boolean isVisible) {
        if (!isVisible) {
            slideViews(0, mainPanel, subPanel);
        }
    }

    /**
     * Request code 100 is the one openRichEditor uses; the extra keys mirror the ones it sends,
     * and missing extras fall back to autoSize false and background 0.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && data != null) {
            CharSequence newText = data.getCharSequenceExtra("textContent");
            String fontName = data.getStringExtra("fontName");
            String vAlign = data.getStringExtra("verticalAlign");
            boolean autoSize = data.getBooleanExtra("autoSize", false);
            int bg = data.getIntExtra("textAreaBackground", 0);
            // The background is written to both the view and the model so the live view and the
            // saved Text agree without a redraw.
            areaView.setBackgroundColor(bg);
            text.setBackgroundColor(bg);

            SpannableString spannable = new SpannableString(newText);
            text.setSpannable(spannable);
            // lineCount 1 is the auto-size marker throughout this class and -1 means a fixed font
            // size, so the editor's autoSize flag maps straight onto it.
            text.setLineCount(autoSize ? 1 : -1);
            text.setFontFamily(fontName);
            // The chosen font also becomes the stored default font, the same as picking it from
            // the font menu in applyFontFamily.
            new FontPreferences(HDApplication.getAppContext()).setDefaultFont(fontName);
            text.setVerticalAlignStyle(parseVerticalAlign(vAlign));
            // The model is updated first, then the preview is redrawn and refreshTextViews
            // re-reads the new spannable so the toolbar shows its color, size and styles.
            refreshPreview();
            refreshTextViews();
        }
    }

    /**
     * Inverse of verticalAlignToString: "top" and "bottom" map to their alignments, and anything
     * else, including null and "middle", gives ALIGN_CENTER.
     */
    private Alignment parseVerticalAlign(String align) {
        if ("top".equals(align)) {
            return Alignment.ALIGN_TOP;
        } else if ("bottom".equals(align)) {
            return Alignment.ALIGN_BOTTOM;
        } else {
            return Alignment.ALIGN_CENTER;
        }
    }

    /**
     * Exactly one of the three vertical buttons lights up when the style is top, center or bottom;
     * any other value leaves all three plain.
     */
    private void highlightVerticalAlign(Text text) {
        Alignment align = text.getVerticalAlignStyle();
        highlightLayout(align == Alignment.ALIGN_TOP, alignTopLayout);
        highlightLayout(align == Alignment.ALIGN_CENTER, alignMiddleLayout);
        highlightLayout(align == Alignment.ALIGN_BOTTOM, alignBottomLayout);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_fc_text_setting, container, false);
    }

    /**
     * Finds every view, wires the listeners, builds the layout managers and then calls refreshAll;
     * if the area and text were not bound before this point, refreshAll returns early and the
     * controls keep their layout defaults.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mainPanel = view.findViewById(R.id.main_panel);
        subPanel = view.findViewById(R.id.ll_text_setting_sub);
        contentEditText = view.findViewById(R.id.et_text_setting_content);

        toolbarScroll = view.findViewById(R.id.scv_fc_text_setting);
        fontFamilyFrame = view.findViewById(R.id.fl_text_setting_font_family);
        fontSizeFrame = view.findViewById(R.id.fl_fc_text_font_size);
        textColorLayout = view.findViewById(R.id.ll_text_setting_text_color);
        backgroundColorLayout = view.findViewById(R.id.ll_fc_text_setting_background_color);
        boldLayout = view.findViewById(R.id.ll_text_setting_b);
        italicLayout = view.findViewById(R.id.ll_text_setting_i);
        underlineLayout = view.findViewById(R.id.ll_text_setting_u);
        alignLeftLayout = view.findViewById(R.id.ll_fc_text_setting_align_left);
        alignCenterLayout = view.findViewById(R.id.ll_fc_text_setting_align_center);
        alignRightLayout = view.findViewById(R.id.ll_fc_text_setting_align_right);
        alignTopLayout = view.findViewById(R.id.ll_fc_text_setting_align_top);
        alignMiddleLayout = view.findViewById(R.id.ll_fc_text_setting_align_middle);
        alignBottomLayout = view.findViewById(R.id.ll_fc_text_setting_align_bottom);
        arrowFrame = view.findViewById(R.id.fl_fc_text_setting_arrow);
        fontFamilyText = view.findViewById(R.id.tv_text_setting_font_family);
        fontSizeText = view.findViewById(R.id.tv_text_setting_font_size);
        arrowIcon = view.findViewById(R.id.iv_text_setting_arrow);
        // The result of this lookup is not kept; no field refers to the font size edit view.
        view.findViewById(R.id.ll_text_setting_font_size_edit);
        singleLineTopA = view.findViewById(R.id.ll_fc_text_setting_text_effect);
        singleLineTopB = view.findViewById(R.id.ll_text_setting_speed);
        multiLineTopA = view.findViewById(R.id.ll_fc_text_setting_in_effect);
        multiLineTopB = view.findViewById(R.id.ll_fc_text_setting_out_effect);
        speedItem = view.findViewById(R.id.ll_text_setting_hold_time);
        holdTimeItem = view.findViewById(R.id.ll_text_setting_center_correction);
        centerItem = view.findViewById(R.id.ll_text_setting_border);
        singleLineSwitch = view.findViewById(R.id.tsv_text_setting_single_line);
        headTailSwitch = view.findViewById(R.id.tsv_fc_text_setting_head_tail);
        textEffectText = view.findViewById(R.id.tv_text_effect_type);
        inEffectText = view.findViewById(R.id.tv_fc_text_setting_in_effect);
        outEffectText = view.findViewById(R.id.tv_fc_text_setting_out_effect);
        speedText = view.findViewById(R.id.tv_text_setting_speed);
        holdTimeText = view.findViewById(R.id.tv_text_setting_hold_time);
        centerCorrectionText = view.findViewById(R.id.tv_text_setting_center_correction);
        borderItem = view.findViewById(R.id.ll_fc_text_setting_border);
        neonHintText = view.findViewById(R.id.tv_fc_text_settings_neon_hint);
        borderHintText = view.findViewById(R.id.tv_text_settings_border_hint);
        borderPreview = view.findViewById(R.id.iv_fc_area_border);
        neonItem = view.findViewById(R.id.ll_fc_text_setting_neon);
        neonPreview = view.findViewById(R.id.iv_fc_neon_effect);
        dazzlingItem = view.findViewById(R.id.ll_fc_text_setting_dazzling);
        dazzlingHintText = view.findViewById(R.id.tv_fc_text_settings_dazzling_hint);
        dazzlingPreview = view.findViewById(R.id.iv_fc_dazzling_effect);

        // Keeps the arrow in step with manual scrolling: with content 1000 px wide in a 600 px
        // view, maxScroll is 400 and any offset past 200 shows the arrow as expanded. When the
        // content fits (maxScroll <= 0) the listener does nothing.
        toolbarScroll.setListener((l, t, oldl, oldt) -> {
            int maxScroll = toolbarScroll.getChildAt(0).getWidth() - toolbarScroll.getWidth();
            if (maxScroll <= 0) {
                return;
            }
            boolean state = l > maxScroll / 2;
            setArrowExpanded(state);
        });
        // Each view forwards to a one-line handler below, which calls the matching action; the
        // actions check isDataMissing themselves.
        arrowFrame.setOnClickListener(this::onArrowClick);
        contentEditText.setOnClickListener(this::onTextEditorClick);
        fontFamilyFrame.setOnClickListener(this::onFontFamilyClick);
        fontSizeFrame.setOnClickListener(this::onFontSizeClick);
        textColorLayout.setOnClickListener(this::onTextColorClick);
        backgroundColorLayout.setOnClickListener(this::onBackgroundColorClick);
        boldLayout.setOnClickListener(this::onBoldClick);
        italicLayout.setOnClickListener(this::onItalicClick);
        underlineLayout.setOnClickListener(this::onUnderlineClick);
        alignLeftLayout.setOnClickListener(this::onAlignLeftClick);
        alignCenterLayout.setOnClickListener(this::onAlignCenterClick);
        alignRightLayout.setOnClickListener(this::onAlignRightClick);
        alignTopLayout.setOnClickListener(this::onAlignTopClick);
        alignMiddleLayout.setOnClickListener(this::onAlignMiddleClick);
        alignBottomLayout.setOnClickListener(this::onAlignBottomClick);
        singleLineSwitch.setOnCheckedChangeListener(this::onSingleLineToggled);
        headTailSwitch.setOnCheckedChangeListener(this::onHeadTailToggled);
        singleLineTopB.setOnClickListener(this::onTextEffectClick);
        multiLineTopA.setOnClickListener(this::onInEffectClick);
        multiLineTopB.setOnClickListener(this::onOutEffectClick);
        speedItem.setOnClickListener(this::onSpeedClick);
        holdTimeItem.setOnClickListener(this::onHoldTimeClick);
        centerItem.setOnClickListener(this::onCenterCorrectionClick);
        borderItem.setOnClickListener(this::onBorderClick);
        neonItem.setOnClickListener(this::onNeonClick);
        dazzlingItem.setOnClickListener(this::onDazzlingClick);

        // These views live inside the sub panel: the shared list, the three tab headers and the
        // two header icons that highlightTab swaps.
        effectTabView = subPanel.findViewById(R.id.rl_fc_text_border_effect);
        recyclerView = subPanel.findViewById(R.id.rv_fc_text_border_effect);
        borderTabView = subPanel.findViewById(R.id.rl_fc_text_border_type);
        settingsTabView = subPanel.findViewById(R.id.rl_fc_text_border_settings);
        tabIconLeft = subPanel.findViewById(R.id.iv_fc_text_border_l);
        tabIconRight = subPanel.findViewById(R.id.iv_fc_text_border_r);
        borderTabView.setOnClickListener(this::onBorderTabClick);
        settingsTabView.setOnClickListener(this::onBorderSettingsTabClick);

        // The grid uses 3 columns; the custom manager is set vertical with scrolling enabled so
        // the neon list can scroll.
        linearLayoutManager = new LinearLayoutManager(getActivity());
        gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        customLayoutManager = new CustomLinearLayoutManager(getContext(), 3);
        customLayoutManager.setOrientation(RecyclerView.VERTICAL);
        customLayoutManager.setScrollEnabled(true);

        refreshAll();
    }

    /**
     * The handlers from here on only adapt listener signatures to the parameterless action
     * methods.
     */
    private void onArrowClick(View view) {
        toggleScrollPosition();
    }

    private void onTextEditorClick(View view) {
        openRichEditor();
    }

    private void onFontFamilyClick(View view) {
        showFontFamilyMenu();
    }

    private void onFontSizeClick(View view) {
        showFontSizeMenu();
    }

    private void onTextColorClick(View view) {
        showTextColorPicker();
    }

    private void onBackgroundColorClick(View view) {
        showBackgroundColorPicker();
    }

    private void onBoldClick(View view) {
        toggleBold();
    }

    private void onItalicClick(View view) {
        toggleItalic();
    }

    private void onUnderlineClick(View view) {
        toggleUnderline();
    }

    private void onAlignLeftClick(View view) {
        alignHorizontalLeft();
    }

    private void onAlignCenterClick(View view) {
        alignHorizontalCenter();
    }

    private void onAlignRightClick(View view) {
        alignHorizontalRight();
    }

    private void onAlignTopClick(View view) {
        alignVerticalTop();
    }

    private void onAlignMiddleClick(View view) {
        alignVerticalMiddle();
    }

    private void onAlignBottomClick(View view) {
        alignVerticalBottom();
    }

    private void onSingleLineToggled(CustomSwitch view, boolean isChecked) {
        applySingleLine(isChecked);
    }

    private void onHeadTailToggled(CustomSwitch view, boolean isChecked) {
        applyHeadTail(isChecked);
    }

    private void onTextEffectClick(View view) {
        showTextEffectPanel();
    }

    private void onInEffectClick(View view) {
        showInEffectPanel();
    }

    private void onOutEffectClick(View view) {
        showOutEffectPanel();
    }

    private void onSpeedClick(View view) {
        showSpeedMenu();
    }

    private void onHoldTimeClick(View view) {
        showHoldTimeMenu();
    }

    private void onCenterCorrectionClick(View view) {
        showCenterCorrectionMenu();
    }

    private void onBorderClick(View view) {
        showBorderPanel();
    }

    private void onNeonClick(View view) {
        showNeonPanel();
    }

    private void onDazzlingClick(View view) {
        showDazzlingPanel();
    }

    private void onBorderTabClick(View view) {
        refreshTabPanel();
    }

    private void onBorderSettingsTabClick(View view) {
        showBorderSettingsPanel();
    }

    // The arrow tag tells whether the next click scrolls the toolbar to its end
    private void toggleScrollPosition() {
        // No tag is stored until setArrowExpanded first runs, so a first click before any scroll
        // event scrolls to the end and marks the arrow expanded.
        Object tag = arrowIcon.getTag(R.id.textSettingArrowStateViewTag);
        if (tag == null) {
            toolbarScroll.scrollTo(toolbarScroll.getChildAt(0).getWidth(), 0);
            setArrowExpanded(true);
        }
        if (!(tag instanceof Boolean)) {
            toolbarScroll.scrollTo(toolbarScroll.getChildAt(0).getWidth(), 0);
            setArrowExpanded(true);
        } else {
            // setArrowExpanded stores the opposite of its argument, so clicks alternate: a true
            // tag scrolls to the end and becomes false, and the next click scrolls back to 0 and
            // sets it true again.
            boolean scrollToEnd = (Boolean) tag;
            setArrowExpanded(scrollToEnd);
            if (scrollToEnd) {
                toolbarScroll.scrollTo(toolbarScroll.getChildAt(0).getWidth(), 0);
            } else {
                toolbarScroll.scrollTo(0, 0);
            }
        }
    }

    /**
     * Rotation 180 marks the expanded state and stores false, meaning the next arrow click should
     * return to the start; the collapsed state stores true and rotation 0.
     */
    private void setArrowExpanded(boolean isExpand) {
        if (isExpand) {
            arrowIcon.setTag(R.id.textSettingArrowStateViewTag, false);
            arrowIcon.setRotation(180f);
        } else {
            arrowIcon.setTag(R.id.textSettingArrowStateViewTag, true);
            arrowIcon.setRotation(0f);
        }
    }

    /**
     * Sends the node's current rich text, font, vertical alignment, auto-size flag (lineCount ==
     * 1) and background to RichEditActivity under the keys onActivityResult reads back; it returns
     * without launching when the data is unbound or the fragment has no activity.
     */
    private void openRichEditor() {
        if (isDataMissing()) {
            return;
        }
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, RichEditActivity.class);
        intent.putExtra("textContent", getSpannableText());
        intent.putExtra("fontName", text.getFontFamily());
        intent.putExtra("verticalAlign", verticalAlignToString(text.getVerticalAlignStyle()));
        intent.putExtra("autoSize", text.getLineCount() == 1);
        intent.putExtra("textAreaBackground", text.getBackgroundColor());
        startActivityForResult(intent, 100);
        activity.overridePendingTransition(R.anim.activity_slide_in_right_anim, R.anim.activity_slide_out_left_anim);
    }

    /**
     * ALIGN_CENTER and any other value give "middle", which parseVerticalAlign turns back into
     * ALIGN_CENTER, so a round trip keeps top, center and bottom unchanged.
     */
    private String verticalAlignToString(Alignment align) {
        if (align == Alignment.ALIGN_TOP) {
            return "top";
        } else if (align == Alignment.ALIGN_BOTTOM) {
            return "bottom";
        } else {
            return "middle";
        }
    }

    /**
     * Loads the cache on first use and substitutes an empty SpannableString when the node has no
     * text, so the SpannableEffects calls never receive null.
     */
    private Spannable getSpannableText() {
        if (spannableText == null) {
            spannableText = text.getSpannable();
            if (spannableText == null) {
                spannableText = new SpannableString("");
            }
        }
        return spannableText;
    }

    /**
     * Full redraw of the main panel from the model: text controls, mode-dependent rows, switches,
     * effect labels and the neon, dazzling and border previews.
     */
    private void refreshAll() {
        if (isDataMissing()) {
            return;
        }
        refreshTextViews();
        refreshSingleLineViews();
        singleLineSwitch.setChecked(text.isSingleLine());
        headTailSwitch.setChecked(text.isHeadTail());
        textEffectText.setText(text.getTextEffectType().getResId());
        inEffectText.setText(text.getInEffectType().getResId());
        outEffectText.setText(text.getOutEffectType().getResId());
        // Speeds are shown 1-based: ordinal 0 displays "1", matching showSpeedMenu and applySpeed,
        // which subtract one again.
        speedText.setText(String.valueOf(text.getEffectSpeed().ordinal() + 1));
        holdTimeText.setText(text.getHoldTime() + getString(R.string.second));
        centerCorrectionText.setText(String.valueOf(text.getCenterCorrection()));
        // With dazzling enabled, the hint is hidden and the preview shows the drawable for the
        // stored tag; an unknown tag yields resource 0 and loadImageRes leaves the preview
        // unchanged.
        if (text.isEnableDazzling()) {
            dazzlingHintText.setVisibility(View.INVISIBLE);
            dazzlingPreview.setVisibility(View.VISIBLE);
            int res = findDazzlingRes(text.getDazzling());
            loadImageRes(dazzlingPreview, res);
        } else {
            dazzlingHintText.setVisibility(View.VISIBLE);
            dazzlingPreview.setVisibility(View.INVISIBLE);
        }
        if (text.isEnableNeonBG()) {
            neonHintText.setVisibility(View.INVISIBLE);
            neonPreview.setVisibility(View.VISIBLE);
            int res = findNeonRes(text.getNeonBG());
            loadImageRes(neonPreview, res);
        } else {
            neonHintText.setVisibility(View.VISIBLE);
            neonPreview.setVisibility(View.INVISIBLE);
        }
        refreshBorderView();
    }

    /**
     * Reloads the cached spannable, then reads color, size, bold, italic, underline and alignment
     * over the full range 0..length through SpannableEffects and paints the toolbar from those
     * values; for empty text the range is 0..0.
     */
    private void refreshTextViews() {
        spannableText = text.getSpannable();
        if (spannableText == null) {
            spannableText = new SpannableString("");
        }
        contentEditText.setText(spannableText);
        int start = 0;
        int end = spannableText.length();
        textColor = SpannableEffects.getTextColor(spannableText, start, end);
        fontSize = SpannableEffects.getTextSize(spannableText, start, end);
        bold = SpannableEffects.isBold(spannableText, start, end);
        italic = SpannableEffects.isItalic(spannableText, start, end);
        underline = SpannableEffects.isUnderline(spannableText, start, end);
        alignment = SpannableEffects.getAlignment(spannableText);
        fontFamilyText.setText(text.getFontFamily());
        // In auto-size mode the size box shows an auto label, in Chinese when the app language is
        // "zh" and in English otherwise, instead of the cached number.
        if (text.getLineCount() == 1) {
            String lang = LanguageUtil.getLanguage(getSafeContext());
            boolean isChinese = "zh".equals(lang);
            fontSizeText.setText(isChinese ? "自动" : "Auto");
        } else {
            fontSizeText.setText(String.valueOf(fontSize));
        }
        setColorSwatch(textColorLayout, textColor);
        setColorSwatch(backgroundColorLayout, text.getBackgroundColor());
        highlightLayout(bold, boldLayout);
        highlightLayout(italic, italicLayout);
        highlightLayout(underline, underlineLayout);
        highlightAlignment(alignment);
        highlightVerticalAlign(text);
    }

    /**
     * Marks a toolbar button by filling its first child with a fixed color; resource 0 removes
     * that background again.
     */
    private void highlightLayout(boolean isHighlight, LinearLayout layout) {
        if (isHighlight) {
            layout.getChildAt(0).setBackgroundColor(Color.parseColor("#4C3399ff"));
        } else {
            layout.getChildAt(0).setBackgroundResource(0);
        }
    }

    /**
     * ALIGN_NORMAL drives the left button and ALIGN_OPPOSITE the right one; a null or other
     * alignment leaves all three unmarked.
     */
    private void highlightAlignment(Layout.Alignment alignment) {
        highlightLayout(alignment == Layout.Alignment.ALIGN_NORMAL, alignLeftLayout);
        highlightLayout(alignment == Layout.Alignment.ALIGN_CENTER, alignCenterLayout);
        highlightLayout(alignment == Layout.Alignment.ALIGN_OPPOSITE, alignRightLayout);
    }

    /**
     * Color 0, such as the "#00000000" none item added in initBackgroundColorAdapter, shows the
     * transparent icon; any other color gets a swatch with 3 dp rounded corners and a 1 px grey
     * outline.
     */
    private void setColorSwatch(ViewGroup layout, int color) {
        if (color == 0) {
            layout.getChildAt(0).setBackgroundResource(R.drawable.icon_transparent);
        } else {
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setCornerRadius(DisplayUtils.dipToPx(HDApplication.getAppContext(), 3.0F));
            gradientDrawable.setStroke(1, Color.parseColor("#d7d7d7"));
            gradientDrawable.setColor(color);
            layout.getChildAt(0).setBackground(gradientDrawable);
        }
    }

    /**
     * Single-line mode shows the continuous text effect and its row and hides the entrance/exit
     * rows and holdTimeItem; multi-line mode does the reverse.
     */
    private void refreshSingleLineViews() {
        if (text.isSingleLine()) {
            singleLineTopA.setVisibility(View.VISIBLE);
            singleLineTopB.setVisibility(View.VISIBLE);
            multiLineTopA.setVisibility(View.GONE);
            multiLineTopB.setVisibility(View.GONE);
            holdTimeItem.setVisibility(View.GONE);
        } else {
            singleLineTopA.setVisibility(View.GONE);
            singleLineTopB.setVisibility(View.GONE);
            multiLineTopA.setVisibility(View.VISIBLE);
            multiLineTopB.setVisibility(View.VISIBLE);
            holdTimeItem.setVisibility(View.VISIBLE);
        }
        // Neon and dazzling rows stay visible only in single-line mode or when a multi-line text
        // enters with DISPLAY and leaves with CLEAN_NOW; resetEffectToggles uses the exact
        // negation of this test.
        if (text.isSingleLine() || (text.getInEffectType() == ExtendedTransitionEffect.DISPLAY && text.getOutEffectType() == TransitionEffect.CLEAN_NOW)) {
            dazzlingItem.setVisibility(View.VISIBLE);
            neonItem.setVisibility(View.VISIBLE);
        } else {
            dazzlingItem.setVisibility(View.GONE);
            neonItem.setVisibility(View.GONE);
        }
    }

    /**
     * When the neon and dazzling rows are about to be hidden, this also switches both effects off
     * on the model and resets their previews, so no hidden effect stays enabled. Callers run it
     * after changing the mode or effect and before refreshSingleLineViews.
     */
    private void resetEffectToggles() {
        if (!text.isSingleLine() && (text.getInEffectType() != ExtendedTransitionEffect.DISPLAY || text.getOutEffectType() != TransitionEffect.CLEAN_NOW)) {
            if (text.isEnableNeonBG()) {
                text.setEnableNeonBG(false);
                neonHintText.setVisibility(View.VISIBLE);
                neonPreview.setVisibility(View.INVISIBLE);
            }
            if (text.isEnableDazzling()) {
                text.setEnableDazzling(false);
                dazzlingHintText.setVisibility(View.VISIBLE);
                dazzlingPreview.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Marks the font whose name equals the node's font family and scrolls to it; when none
     * matches, nothing is marked and the list opens at index 0.
     */
    private void showFontFamilyMenu() {
        if (isDataMissing()) {
            return;
        }
        initFontAdapter();
        int selectedIndex = 0;
        for (int i = 0; i < fontTypefaces.size(); i++) {
            FontTypefaceModel item = fontTypefaces.get(i);
            if (item.getFontName().equals(text.getFontFamily())) {
                item.setSelectState(true);
                selectedIndex = i;
            } else {
                item.setSelectState(false);
            }
        }
        final ItemSelectMenu popup = new ItemSelectMenu(getActivity());
        popup.setWidth(DisplayUtils.dipToPx(HDApplication.getAppContext(), 175.0F));
        popup.setHeight(DisplayUtils.dipToPx(HDApplication.getAppContext(), 175.0F));
        // Change animations are switched off because refreshItem is called for each download
        // progress event while the popup may be open.
        RecyclerView.ItemAnimator itemAnimator = popup.getRecyclerView().getItemAnimator();
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        popup.setAdapter(fontTypeAdapter);
        popup.scrollToPosition(selectedIndex);
        int xOffset = DisplayUtils.dipToPx(HDApplication.getAppContext(), 20.0F);
        popup.showWithOffset(fontFamilyFrame, xOffset);
        // Installed fonts are applied and close the popup; fonts not yet on the device start a
        // download unless one is already running, and the popup stays open so progress can show.
        fontTypeAdapter.setOnFontTypeClickListener(item -> {
            if (item.isLocalFont()) {
                applyFontFamily(item);
                popup.dismiss();
            } else if (!item.isDownloading()) {
                downloadFont(item);
            }
        });
    }

    /**
     * Keeps the same list object once created because fontTypeAdapter was constructed with it;
     * later calls replace its contents in place with the current font list.
     */
    private void initFontAdapter() {
        List<FontTypefaceModel> fonts = FcOptionLists.getFontTypefaces();
        if (fontTypefaces == null) {
            fontTypefaces = fonts;
        } else {
            fontTypefaces.clear();
            fontTypefaces.addAll(fonts);
        }

        if (fontTypeAdapter == null) {
            fontTypeAdapter = new FontTypeAdapter(getActivity(), fontTypefaces);
        }
    }

    /**
     * On a mobile connection the download waits for the dialog's confirmation; on Wi-Fi it starts
     * at once; with neither, a no-network toast is shown. Either start marks the item downloading
     * and refreshes its row, and handleMessage later reports progress, success or error.
     */
    private void downloadFont(FontTypefaceModel item) {
        NetworkInfo network = NetworkUtils.getActiveNetwork(getContext());
        if (NetworkUtils.isMobileNetwork(network)) {
            FontDownloadDialog dialog = new FontDownloadDialog();
            dialog.setListener(confirm -> {
                if (confirm) {
                    item.setDownloading(true);
                    fontTypeAdapter.refreshItem(item);
                    FontDownloader.getInstance().startDownload(item);
                }
            });
            dialog.showFragment(getActivity().getSupportFragmentManager(), "FontDownloadHintDialog");
        } else if (NetworkUtils.isWifiNetwork(network)) {
            item.setDownloading(true);
            fontTypeAdapter.refreshItem(item);
            FontDownloader.getInstance().startDownload(item);
        } else {
            ToastUtils.showText(getString(R.string.no_network), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Stores the font on the node, redraws, remembers it as the default font and updates the font
     * label.
     */
    private void applyFontFamily(FontTypefaceModel item) {
        if (isDataMissing()) {
            return;
        }
        text.setFontFamily(item.getFontName());
        refreshPreview();
        new FontPreferences(HDApplication.getAppContext()).setDefaultFont(item.getFontName());
        fontFamilyText.setText(text.getFontFamily());
    }

    /**
     * The auto item is marked when lineCount is 1; a size item is marked only when lineCount is -1
     * and its size equals the cached fontSize, e.g. fixed mode with fontSize 16 marks the 16
     * entry. With no match the list opens at index 0.
     */
    private void showFontSizeMenu() {
        if (isDataMissing()) {
            return;
        }
        initFontSizeAdapter();
        int selectedIndex = 0;
        for (int i = 0; i < fontSizeItems.size(); i++) {
            RecyclerViewDataModel data = fontSizeItems.get(i);
            if (data.getItemType() == ItemType.FONT_AUTO) {
                FontAutoModel font = (FontAutoModel) data;
                if (text.getLineCount() == 1) {
                    font.setSelectState(true);
                    selectedIndex = i;
                } else {
                    font.setSelectState(false);
                }
            } else if (data.getItemType() == ItemType.FONT_SIZE) {
                FontSizeModel font = (FontSizeModel) data;
                if (text.getLineCount() == -1 && fontSize == font.getSize()) {
                    font.setSelectState(true);
                    selectedIndex = i;
                } else {
                    font.setSelectState(false);
                }
            }
        }
        final ItemSelectMenu popup = new ItemSelectMenu(getActivity());
        popup.setWidth(DisplayUtils.dipToPx(HDApplication.getAppContext(), 100.0F));
        popup.setHeight(DisplayUtils.dipToPx(HDApplication.getAppContext(), 162.0F));
        popup.setAdapter(fontSizeAdapter);
        popup.scrollToPosition(selectedIndex);
        // Popup offset is half the size box's width.
        int xOffset = fontSizeFrame.getWidth() / 2;
        popup.showWithOffset(fontSizeFrame, xOffset);
        fontSizeAdapter.setOnFontClickListener(new TextFontSizeAdapter.FontClickListener() {
            @Override
            public void onFontAutoClick(FontAutoModel model) {
                // Size 0 takes the auto branch of applyFontSize, since any size <= 0 means auto.
                applyFontSize(0);
                popup.dismiss();
            }

            @Override
            public void onFontSizeClick(FontSizeModel model) {
                applyFontSize(model.getSize());
                popup.dismiss();
            }
        });
    }

    private void initFontSizeAdapter() {
        if (fontSizeItems == null) {
            fontSizeItems = MenuItemFactory.getFontItems();
        }
        if (fontSizeAdapter == null) {
            fontSizeAdapter = new TextFontSizeAdapter(getActivity(), fontSizeItems);
        }
    }

    /**
     * Auto mode only sets lineCount 1 and leaves the spannable's sizes as they are; a positive
     * size updates the cache and label, applies the size through SpannableEffects, and switches to
     * fixed mode with lineCount -1.
     */
    private void applyFontSize(int size) {
        if (isDataMissing()) {
            return;
        }
        if (size <= 0) {
            text.setLineCount(1);
            refreshPreview();
            String lang = LanguageUtil.getLanguage(getSafeContext());
            boolean isChinese = "zh".equals(lang);
            fontSizeText.setText(isChinese ? "自动" : "Auto");
        } else {
            fontSize = size;
            fontSizeText.setText(String.valueOf(fontSize));
            Spannable spannable = getSpannableText();
            spannable = SpannableEffects.setTextSize(spannable, fontSize);
            text.setSpannable(spannable);
            text.setLineCount(-1);
            refreshPreview();
        }
    }

    /**
     * Compares each palette entry's parsed ARGB value with the cached textColor; an exact match is
     * marked and scrolled to, otherwise index 0 is shown with nothing marked.
     */
    private void showTextColorPicker() {
        if (isDataMissing()) {
            return;
        }
        initTextColorAdapter();
        int color = textColor;
        int selectedIndex = 0;
        for (int i = 0; i < textColors.size(); i++) {
            ColorModel item = textColors.get(i);
            if (Color.parseColor(item.getColor()) == color) {
                item.setSelectState(true);
                selectedIndex = i;
            } else {
                item.setSelectState(false);
            }
        }
        final ItemSelectMenu popup = new ItemSelectMenu(getActivity());
        popup.setWidth(DisplayUtils.dipToPx(HDApplication.getAppContext(), 100.0F));
        popup.setHeight(DisplayUtils.dipToPx(HDApplication.getAppContext(), 162.0F));
        popup.setAdapter(textColorAdapter);
        popup.scrollToPosition(selectedIndex);
        // Offset is the swatch button's x position plus half its width.
        int xOffset = (int) (textColorLayout.getX() + (textColorLayout.getWidth() / 2));
        popup.showWithOffset(textColorLayout, xOffset);
        textColorAdapter.setOnColorSelectedListener(colorItem -> {
            applyTextColor(colorItem);
            popup.dismiss();
        });
    }

    private void initTextColorAdapter() {
        if (textColors == null) {
            textColors = FcOptionLists.getColors();
        }
        if (textColorAdapter == null) {
            textColorAdapter = new FontColorAdapter(getActivity(), textColors);
        }
    }

    /**
     * Applies the color to the editor field and to the model's spannable, then redraws and
     * repaints the swatch.
     */
    public void applyTextColor(ColorModel item) {
        if (isDataMissing()) {
            return;
        }
        textColor = Color.parseColor(item.getColor());
        contentEditText.setTextColorForAll(textColor);
        Spannable spannable = getSpannableText();
        spannable = SpannableEffects.setTextColor(spannable, textColor);
        text.setSpannable(spannable);
        refreshPreview();
        setColorSwatch(textColorLayout, textColor);
    }

    /**
     * Selection is matched against the model's background color, so a background of 0 marks the
     * none entry at index 0.
     */
    private void showBackgroundColorPicker() {
        if (isDataMissing()) {
            return;
        }
        initBackgroundColorAdapter();
        int bg = text.getBackgroundColor();
        int selectedIndex = 0;
        for (int i = 0; i < backgroundColors.size(); i++) {
            ColorModel item = backgroundColors.get(i);
            if (Color.parseColor(item.getColor()) == bg) {
                item.setSelectState(true);
                selectedIndex = i;
            } else {
                item.setSelectState(false);
            }
        }
        final ItemSelectMenu popup = new ItemSelectMenu(getActivity());
        popup.setWidth(DisplayUtils.dipToPx(HDApplication.getAppContext(), 100.0F));
        popup.setHeight(DisplayUtils.dipToPx(HDApplication.getAppContext(), 162.0F));
        popup.setAdapter(backgroundColorAdapter);
        popup.scrollToPosition(selectedIndex);
        int xOffset = (int) (backgroundColorLayout.getX() + (backgroundColorLayout.getWidth() / 2));
        popup.showWithOffset(backgroundColorLayout, xOffset);
        backgroundColorAdapter.setOnColorSelectedListener(colorItem -> {
            applyBackgroundColor(colorItem);
            popup.dismiss();
        });
    }

    /**
     * Prepends a fully transparent none entry once; the null check keeps later calls from adding
     * it again.
     */
    private void initBackgroundColorAdapter() {
        if (backgroundColors == null) {
            backgroundColors = FcOptionLists.getColors();
            ColorModel noneItem = new ColorModel();
            noneItem.setColor("#00000000");
            backgroundColors.add(0, noneItem);
        }
        if (backgroundColorAdapter == null) {
            backgroundColorAdapter = new FontColorAdapter(getActivity(), backgroundColors);
        }
    }

    /**
     * Writes the color to both the model and the live view and repaints the swatch; no
     * refreshPreview call is made here.
     */
    private void applyBackgroundColor(ColorModel item) {
        if (isDataMissing()) {
            return;
        }
        int color = Color.parseColor(item.getColor());
        text.setBackgroundColor(color);
        areaView.setBackgroundColor(color);
        setColorSwatch(backgroundColorLayout, color);
    }

    /**
     * Flips the cached flag, marks the button, applies the new state to the spannable and stores
     * the result on the node before redrawing; italic and underline follow the same steps.
     */
    private void toggleBold() {
        if (isDataMissing()) {
            return;
        }
        this.bold = !this.bold;
        highlightLayout(this.bold, boldLayout);
        Spannable spannable = getSpannableText();
        spannable = SpannableEffects.setBold(spannable, this.bold);
        text.setSpannable(spannable);
        refreshPreview();
    }

    private void toggleItalic() {
        if (isDataMissing()) {
            return;
        }
        this.italic = !this.italic;
        highlightLayout(this.italic, italicLayout);
        Spannable spannable = getSpannableText();
        spannable = SpannableEffects.setItalic(spannable, this.italic);
        text.setSpannable(spannable);
        refreshPreview();
    }

    private void toggleUnderline() {
        if (isDataMissing()) {
            return;
        }
        this.underline = !this.underline;
        highlightLayout(this.underline, underlineLayout);
        Spannable spannable = getSpannableText();
        spannable = SpannableEffects.setUnderline(spannable, this.underline);
        text.setSpannable(spannable);
        refreshPreview();
    }

    /**
     * Horizontal alignment is stored inside the spannable through SpannableEffects, unlike
     * vertical alignment, which is a property of the Text.
     */
    private void alignHorizontalLeft() {
        if (isDataMissing()) {
            return;
        }
        this.alignment = Layout.Alignment.ALIGN_NORMAL;
        highlightAlignment(alignment);
        Spannable spannable = getSpannableText();
        spannable = SpannableEffects.setAlignment(spannable, alignment);
        text.setSpannable(spannable);
        refreshPreview();
    }

    private void alignHorizontalCenter() {
        if (isDataMissing()) {
            return;
        }
        this.alignment = Layout.Alignment.ALIGN_CENTER;
        highlightAlignment(alignment);
        Spannable spannable = getSpannableText();
        spannable = SpannableEffects.setAlignment(spannable, alignment);
        text.setSpannable(spannable);
        refreshPreview();
    }

    private void alignHorizontalRight() {
        if (isDataMissing()) {
            return;
        }
        this.alignment = Layout.Alignment.ALIGN_OPPOSITE;
        highlightAlignment(alignment);
        Spannable spannable = getSpannableText();
        spannable = SpannableEffects.setAlignment(spannable, alignment);
        text.setSpannable(spannable);
        refreshPreview();
    }

    /**
     * Vertical alignment is set on the Text itself, then the three vertical buttons are re-marked
     * from the model and the preview redrawn.
     */
    private void alignVerticalTop() {
        if (isDataMissing()) {
            return;
        }
        text.setVerticalAlignStyle(Alignment.ALIGN_TOP);
        highlightVerticalAlign(text);
        refreshPreview();
    }

    private void alignVerticalMiddle() {
        if (isDataMissing()) {
            return;
        }
        text.setVerticalAlignStyle(Alignment.ALIGN_CENTER);
        highlightVerticalAlign(text);
        refreshPreview();
    }

    private void alignVerticalBottom() {
        if (isDataMissing()) {
            return;
        }
        text.setVerticalAlignStyle(Alignment.ALIGN_BOTTOM);
        highlightVerticalAlign(text);
        refreshPreview();
    }

    /**
     * The mode is stored before resetEffectToggles so that check sees the new mode, and the rows
     * are refreshed last so neon and dazzling visibility matches the reset flags.
     */
    private void applySingleLine(boolean isSingle) {
        if (isDataMissing()) {
            return;
        }
        text.setSingleLine(isSingle);
        resetEffectToggles();
        refreshPreview();
        refreshSingleLineViews();
    }

    private void applyHeadTail(boolean isEnable) {
        if (isDataMissing()) {
            return;
        }
        text.setHeadTail(isEnable);
        refreshPreview();
    }

    /**
     * Marks the current continuous effect by value (a null effect marks nothing and opens at 0),
     * points the shared list at the text effect adapter, hides the effect tab header and slides to
     * the sub panel with its title.
     */
    private void showTextEffectPanel() {
        if (isDataMissing()) {
            return;
        }
        initTextEffectAdapter();
        ContinuousScrollEffect effect = text.getTextEffectType();
        int selectedIndex = 0;
        for (int i = 0; i < textEffectItems.size(); i++) {
            EffectModel item = (EffectModel) textEffectItems.get(i);
            if (effect != null && effect.getValue() == item.getValue()) {
                item.setSelectedState(true);
                selectedIndex = i;
            } else {
                item.setSelectedState(false);
            }
        }
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(textEffectAdapter);
        textEffectAdapter.notifyDataSetChanged();
        recyclerView.scrollToPosition(selectedIndex);
        highlightTab(PanelTab.EFFECT_EFFECT);
        slideViews(1, mainPanel, this.subPanel);
        delegate.setSecondMenuVisible(true, false, getString(R.string.fc_banner_text_effect), "");
    }

    /**
     * Converts the item value to the enum, stores it, updates the label and re-marks the list so
     * only items with that value stay selected.
     */
    private void applyTextEffect(EffectModel item) {
        if (isDataMissing()) {
            return;
        }
        ContinuousScrollEffect effect = ContinuousScrollEffect.fromValue(item.getValue());
        text.setTextEffectType(effect);
        textEffectText.setText(effect.getResId());
        for (int i = 0; i < textEffectItems.size(); i++) {
            EffectModel data = (EffectModel) textEffectItems.get(i);
            data.setSelectedState(data.getValue() == item.getValue());
        }
        textEffectAdapter.notifyDataSetChanged();
        refreshPreview();
    }

    /**
     * Same steps as showTextEffectPanel using the entrance effect list and its title.
     */
    private void showInEffectPanel() {
        if (isDataMissing()) {
            return;
        }
        initInEffectAdapter();
        ExtendedTransitionEffect effect = text.getInEffectType();
        int selectedIndex = 0;
        for (int i = 0; i < inEffectItems.size(); i++) {
            EffectModel item = (EffectModel) inEffectItems.get(i);
            if (effect != null && effect.getValue() == item.getValue()) {
                item.setSelectedState(true);
                selectedIndex = i;
            } else {
                item.setSelectedState(false);
            }
        }
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(inEffectAdapter);
        inEffectAdapter.notifyDataSetChanged();
        recyclerView.scrollToPosition(selectedIndex);
        highlightTab(PanelTab.EFFECT_EFFECT);
        slideViews(1, mainPanel, this.subPanel);
        delegate.setSecondMenuVisible(true, false, getString(R.string.fc_banner_in_effect), "");
    }

    /**
     * Entrance effect changes can leave the DISPLAY/CLEAN_NOW pair, so resetEffectToggles runs
     * right after the store and refreshSingleLineViews last to hide or show the neon and dazzling
     * rows.
     */
    private void applyInEffect(EffectModel item) {
        if (isDataMissing()) {
            return;
        }
        ExtendedTransitionEffect effect = ExtendedTransitionEffect.fromValue(item.getValue());
        text.setInEffectType(effect);
        resetEffectToggles();
        inEffectText.setText(effect.getResId());
        for (int i = 0; i < inEffectItems.size(); i++) {
            EffectModel data = (EffectModel) inEffectItems.get(i);
            data.setSelectedState(data.getValue() == item.getValue());
        }
        inEffectAdapter.notifyDataSetChanged();
        refreshPreview();
        refreshSingleLineViews();
    }

    /**
     * Same steps as showTextEffectPanel using the exit effect list and its title.
     */
    private void showOutEffectPanel() {
        if (isDataMissing()) {
            return;
        }
        initOutEffectAdapter();
        TransitionEffect effect = text.getOutEffectType();
        int selectedIndex = 0;
        for (int i = 0; i < outEffectItems.size(); i++) {
            EffectModel item = (EffectModel) outEffectItems.get(i);
            if (effect != null && effect.getValue() == item.getValue()) {
                item.setSelectedState(true);
                selectedIndex = i;
            } else {
                item.setSelectedState(false);
            }
        }
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(outEffectAdapter);
        outEffectAdapter.notifyDataSetChanged();
        recyclerView.scrollToPosition(selectedIndex);
        highlightTab(PanelTab.EFFECT_EFFECT);
        slideViews(1, mainPanel, this.subPanel);
        delegate.setSecondMenuVisible(true, false, getString(R.string.fc_banner_out_effect), "");
    }

    /**
     * Mirrors applyInEffect for the exit effect, including the neon and dazzling reset.
     */
    private void applyOutEffect(EffectModel item) {
        if (isDataMissing()) {
            return;
        }
        TransitionEffect effect = TransitionEffect.fromValue(item.getValue());
        text.setOutEffectType(effect);
        resetEffectToggles();
        outEffectText.setText(effect.getResId());
        for (int i = 0; i < outEffectItems.size(); i++) {
            EffectModel data = (EffectModel) outEffectItems.get(i);
            data.setSelectedState(data.getValue() == item.getValue());
        }
        outEffectAdapter.notifyDataSetChanged();
        refreshPreview();
        refreshSingleLineViews();
    }

    /**
     * The entrance list comes from getImageEffectItemsFrom1 and the exit list from
     * getImageEffectItems; the raw List cast passes the generic list to ImageEffectAdapter's
     * constructor.
     */
    private void initInEffectAdapter() {
        if (inEffectItems == null) {
            inEffectItems = MenuItemFactory.getImageEffectItemsFrom1(getSafeContext());
        }
        if (inEffectAdapter == null) {
            inEffectAdapter = new ImageEffectAdapter(getActivity(), (List) inEffectItems);
        }
        inEffectAdapter.setOnEffectClickListener(this::applyInEffect);
    }

    private void initOutEffectAdapter() {
        if (outEffectItems == null) {
            outEffectItems = MenuItemFactory.getImageEffectItems(getSafeContext());
        }
        if (outEffectAdapter == null) {
            outEffectAdapter = new ImageEffectAdapter(getActivity(), (List) outEffectItems);
        }
        outEffectAdapter.setOnEffectClickListener(this::applyOutEffect);
    }

    /**
     * SINGLE_BORDER gives PURITY, DOUBLE_BORDER gives MOTLEY and every other item type gives
     * TRICOLOR.
     */
    private ColorScheme toBorderType(ItemType itemType) {
        if (itemType == ItemType.SINGLE_BORDER) {
            return ColorScheme.PURITY;
        } else if (itemType == ItemType.DOUBLE_BORDER) {
            return ColorScheme.MOTLEY;
        } else {
            return ColorScheme.TRICOLOR;
        }
    }

    /**
     * Fills the sub panel for the current typeTab; a null typeTab leaves it as it was. For neon
     * and dazzling a disabled effect selects index 0, an enabled one selects its tag's index, and
     * a tag not found in the list falls back to index 1.
     */
    private void refreshTabPanel() {
        if (typeTab == PanelTab.BORDER_TYPE) {
            initBorderTypes();
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setAdapter(borderTypeAdapter);
            highlightTab(PanelTab.BORDER_TYPE);
        } else if (typeTab == PanelTab.NEON_TYPE) {
            initNeonAdapter();
            recyclerView.setLayoutManager(customLayoutManager);
            if (!text.isEnableNeonBG()) {
                neonAdapter.setData(neonItems, 0);
            } else {
                int neon = text.getNeonBG();
                int idx = indexOfTag(neonItems, neon);
                idx = idx != -1 ? idx : 1;
                neonAdapter.setData(neonItems, idx);
            }
            recyclerView.setAdapter(neonAdapter);
            highlightTab(PanelTab.NEON_TYPE);
        } else if (typeTab == PanelTab.DAZZLING_TYPE) {
            initDazzlingAdapter();
            recyclerView.setLayoutManager(gridLayoutManager);

            if (!text.isEnableDazzling()) {
                dazzlingAdapter.setData(dazzlingItems, 0);
            } else {
                int dazzling = text.getDazzling();
                int idx = indexOfTag(dazzlingItems, dazzling);
                idx = idx != -1 ? idx : 1;
                dazzlingAdapter.setData(dazzlingItems, idx);
            }
            recyclerView.setAdapter(dazzlingAdapter);
            highlightTab(PanelTab.DAZZLING_TYPE);
        }
    }

    /**
     * Loads a drawable id through Glide; a null view or id 0 is skipped and load errors are only
     * printed.
     */
    private void loadImageRes(ImageView imageView, int imgRes) {
        if (imageView == null || imgRes == 0) {
            return;
        }
        try {
            Glide.with(imageView).load(imgRes).into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first position whose "tag" equals the given value, or -1 when none does.
     */
    private int indexOfTag(List<Map<String, Object>> list, int tag) {
        for (int i = 0; i < list.size(); i++) {
            if ((int) (list.get(i).get("tag")) == tag) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Tag -1 is the off entry: it hides the preview, shows the hint and disables neon; any other
     * tag shows its drawable and stores the tag with neon enabled. The preview is redrawn in both
     * cases.
     */
    private void applyNeonEffect(Map<String, Object> item) {
        if (isDataMissing()) {
            return;
        }
        int tag = (int) item.get("tag");
        int res = (int) item.get("res");
        if (tag == -1) {
            neonHintText.setVisibility(View.VISIBLE);
            neonPreview.setVisibility(View.INVISIBLE);
            text.setEnableNeonBG(false);
        } else {
            neonHintText.setVisibility(View.INVISIBLE);
            neonPreview.setVisibility(View.VISIBLE);
            loadImageRes(neonPreview, res);
            text.setEnableNeonBG(true);
            text.setNeonBG(tag);
        }
        refreshPreview();
    }

    /**
     * Same handling as applyNeonEffect for the dazzling effect and its preview.
     */
    public void applyDazzlingEffect(Map<String, Object> item) {
        if (isDataMissing()) {
            return;
        }
        int tag = (int) item.get("tag");
        int res = (int) item.get("res");
        if (tag == -1) {
            dazzlingHintText.setVisibility(View.VISIBLE);
            dazzlingPreview.setVisibility(View.INVISIBLE);
            text.setEnableDazzling(false);
        } else {
            dazzlingHintText.setVisibility(View.INVISIBLE);
            dazzlingPreview.setVisibility(View.VISIBLE);
            loadImageRes(dazzlingPreview, res);
            text.setEnableDazzling(true);
            text.setDazzling(tag);
        }
        refreshPreview();
    }

    /**
     * Sets the neon pair of tabs before refreshTabPanel, which reads typeTab to choose the neon
     * list and layout.
     */
    private void showNeonPanel() {
        if (isDataMissing()) {
            return;
        }
        typeTab = PanelTab.NEON_TYPE;
        settingsTab = PanelTab.NEON_SETTINGS;
        refreshTabPanel();
        slideViews(1, mainPanel, this.subPanel);
        delegate.setSecondMenuVisible(true, false, getString(R.string.border_neon_effect), "");
    }

    /**
     * Sets the dazzling pair of tabs, fills the grid and slides to the sub panel.
     */
    private void showDazzlingPanel() {
        if (isDataMissing()) {
            return;
        }
        typeTab = PanelTab.DAZZLING_TYPE;
        settingsTab = PanelTab.DAZZLING_SETTINGS;
        refreshTabPanel();
        slideViews(1, mainPanel, this.subPanel);
        delegate.setSecondMenuVisible(true, false, getString(R.string.border_dazzling_effect), "");
    }

    /**
     * Preselects the entry equal to the 1-based speed, e.g. ordinal 4 matches "5"; the loop stops
     * at the first match and defaults to index 0.
     */
    private void showSpeedMenu() {
        if (isDataMissing()) {
            return;
        }
        List<String> itemList = FcOptionLists.getDigitsOneToNine();
        int selectedIndex = 0;
        for (int i = 0; i < itemList.size(); i++) {
            if (String.valueOf(text.getEffectSpeed().ordinal() + 1).equals(itemList.get(i))) {
                selectedIndex = i;
                break;
            }
        }
        final ItemSelectMenu popup = new ItemSelectMenu(getActivity());
        popup.setWidth(DisplayUtils.dipToPx(getActivity(), 154.0F));
        popup.setHeight(DisplayUtils.dipToPx(getActivity(), 162.0F));

        popup.setItems(itemList, selectedIndex, position -> {
            applySpeed(itemList, position);
        }, ItemSelectMenuAdapter.MenuType.SPEED);
        popup.scrollToPosition(selectedIndex);

        popup.show(speedText);
    }

    /**
     * Preselects the entry whose text equals the hold time as a plain integer string, defaulting
     * to index 0.
     */
    private void showHoldTimeMenu() {
        if (isDataMissing()) {
            return;
        }
        List<String> itemList = FcOptionLists.getPercentages();
        int selectedIndex = 0;
        for (int i = 0; i < itemList.size(); i++) {
            if (String.valueOf(text.getHoldTime()).equals(itemList.get(i))) {
                selectedIndex = i;
                break;
            }
        }
        final ItemSelectMenu popup = new ItemSelectMenu(getActivity());
        popup.setWidth(DisplayUtils.dipToPx(getActivity(), 154.0F));
        popup.setHeight(DisplayUtils.dipToPx(getActivity(), 162.0F));
        popup.setItems(itemList, selectedIndex, position -> {
            applyHoldTime(itemList, position);
        }, ItemSelectMenuAdapter.MenuType.HOLD_TIME);
        popup.scrollToPosition(selectedIndex);

        popup.show(holdTimeText);
    }

    /**
     * Matches the signed correction as text, e.g. -2 matches "-2", defaulting to index 0.
     */
    private void showCenterCorrectionMenu() {
        if (isDataMissing()) {
            return;
        }
        List<String> itemList = FcOptionLists.getSignedNumbers();
        int selectedIndex = 0;
        for (int i = 0; i < itemList.size(); i++) {
            if (String.valueOf(text.getCenterCorrection()).equals(itemList.get(i))) {
                selectedIndex = i;
                break;
            }
        }
        final ItemSelectMenu popup = new ItemSelectMenu(getActivity());
        popup.setWidth(DisplayUtils.dipToPx(HDApplication.getAppContext(), 154.0F));
        popup.setHeight(DisplayUtils.dipToPx(HDApplication.getAppContext(), 162.0F));
        popup.setItems(itemList, selectedIndex, position -> {
            applyCenterCorrection(itemList, position);
        }, ItemSelectMenuAdapter.MenuType.DEFAULT);
        popup.scrollToPosition(selectedIndex);

        popup.show(centerCorrectionText);
    }

    /**
     * Parses the chosen entry and converts it back to a 0-based index, so choosing "5" stores
     * PlaySpeed.fromIndex(4); the label shows the entry as chosen.
     */
    private void applySpeed(List<String> itemList, int selectedIndex) {
        if (isDataMissing()) {
            return;
        }
        int speed = Integer.parseInt(itemList.get(selectedIndex));
        text.setEffectSpeed(PlaySpeed.fromIndex(speed - 1));
        refreshPreview();
        speedText.setText(itemList.get(selectedIndex));
    }

    /**
     * Parses the chosen entry as whole seconds, stores it and shows it with the seconds suffix.
     */
    private void applyHoldTime(List<String> itemList, int selectedIndex) {
        if (isDataMissing()) {
            return;
        }
        int time = Integer.parseInt(itemList.get(selectedIndex));
        text.setHoldTime(time);
        refreshPreview();
        holdTimeText.setText(itemList.get(selectedIndex) + getString(R.string.second));
    }

    /**
     * Parses the signed entry, stores it, redraws and shows the parsed number.
     */
    private void applyCenterCorrection(List<String> itemList, int selectedIndex) {
        if (isDataMissing()) {
            return;
        }
        int correction = Integer.parseInt(itemList.get(selectedIndex));
        text.setCenterCorrection(correction);
        refreshPreview();
        centerCorrectionText.setText(String.valueOf(correction));
    }

    /**
     * Builds the continuous text effect items and adapter once and rebinds the click listener on
     * each call.
     */
    private void initTextEffectAdapter() {
        if (textEffectItems == null) {
            textEffectItems = MenuItemFactory.getTextEffectItems(getSafeContext());
        }
        if (textEffectAdapter == null) {
            textEffectAdapter = new TextEffectAdapter(getActivity(), textEffectItems);
        }
        textEffectAdapter.setOnEffectClickListener(this::applyTextEffect);
    }

    /**
     * Sets the border pair of tabs, fills the list with border types and slides to the sub panel.
     */
    private void showBorderPanel() {
        if (isDataMissing()) {
            return;
        }
        typeTab = PanelTab.BORDER_TYPE;
        settingsTab = PanelTab.BORDER_SETTINGS;
        refreshTabPanel();
        slideViews(1, mainPanel, this.subPanel);
        delegate.setSecondMenuVisible(true, false, getString(R.string.border_select_main), "");
    }

    private TextView borderHintText;

    /**
     * Guard used by the actions: the delegate comes from the base class and the other three from
     * bindArea or bindAreaAndText, and any of them being null makes the action a no-op.
     */
    private boolean isDataMissing() {
        return delegate == null || areaView == null || area == null || text == null;
    }

    /**
     * Starts from all three headers visible with white backgrounds, then marks the active one: the
     * effect case hides the effect header, type cases mark the border tab, the neon and dazzling
     * type cases also hide the settings tab, and settings cases mark the settings tab.
     */
    private void highlightTab(PanelTab menuType) {
        effectTabView.setVisibility(View.VISIBLE);
        borderTabView.setVisibility(View.VISIBLE);
        settingsTabView.setVisibility(View.VISIBLE);
        borderTabView.setBackgroundResource(R.drawable.selector_white);
        settingsTabView.setBackgroundResource(R.drawable.selector_white);
        switch (menuType) {
            case EFFECT_EFFECT:
                effectTabView.setVisibility(View.GONE);
                break;
            case BORDER_TYPE:
                borderTabView.setBackgroundResource(R.drawable.selector_transparent);
                tabIconLeft.setImageResource(R.drawable.selector_border_type_left);
                tabIconRight.setImageResource(R.drawable.selector_border_effect_right);
                break;
            case BORDER_SETTINGS:
                settingsTabView.setBackgroundResource(R.drawable.selector_transparent);
                tabIconLeft.setImageResource(R.drawable.selector_border_settings_left);
                tabIconRight.setImageResource(R.drawable.selector_border_speed_right);
                break;
            case NEON_TYPE:
            case DAZZLING_TYPE:
                borderTabView.setBackgroundResource(R.drawable.selector_transparent);
                tabIconLeft.setImageResource(R.drawable.selector_neon_icon_left);
                tabIconRight.setImageResource(R.drawable.selector_border_effect_right);
                settingsTabView.setVisibility(View.GONE);
                break;
            case NEON_SETTINGS:
            case DAZZLING_SETTINGS:
                settingsTabView.setBackgroundResource(R.drawable.selector_transparent);
                tabIconLeft.setImageResource(R.drawable.selector_neon_settings_left);
                tabIconRight.setImageResource(R.drawable.selector_border_speed_right);
                break;
        }
    }

    /**
     * Rejects borders that would leave less than 8 pixels inside: a 64 x 32 area accepts border
     * height 12 (32 - 24 = 8) but not 13 (32 - 26 = 6). Otherwise it unmarks the cancel item at
     * index 0, marks the item with the same group and index, and applies the border to the view.
     */
    @Override
    public void onBorderTypeSelected(BorderTypeModel data) {
        if (isDataMissing()) {
            return;
        }
        Map<String, Object> border = data.getBorderInfo();
        int borderWidth = (Integer) border.get("height");
        int workWidth = area.getWidth();
        int workHeight = area.getHeight();
        if (workWidth - 2 * borderWidth < 8 || workHeight - 2 * borderWidth < 8) {
            ToastUtils.showText(getString(R.string.resize_to_large_border), Toast.LENGTH_SHORT);
        } else {
            CancelBorderTypeModel item = (CancelBorderTypeModel) borderTypeItems.get(0);
            item.setSelectedState(false);
            for (int i = 0; i < borderTypeItems.size(); i++) {
                if (borderTypeItems.get(i) instanceof BorderTypeModel) {
                    BorderTypeModel model = (BorderTypeModel) borderTypeItems.get(i);
                    boolean sameGroup = model.getGroupId() == data.getGroupId();
                    boolean sameIdx = model.getIndexOfGroup() == data.getIndexOfGroup();
                    model.setSelectedState(sameGroup && sameIdx);
                }
            }
            borderTypeAdapter.notifyDataSetChanged();
            areaView.setBorderEnable(true);
            // The view gets the color scheme from the item type and the index within its group as
            // a string value.
            areaView.setBorderType(toBorderType(data.getItemType()));
            areaView.setBorderValue(String.valueOf(data.getIndexOfGroup()));
            refreshBorderView();
        }
    }

    /**
     * Marks the cancel item, unmarks every border type item, turns the border off on the view and
     * updates the border preview.
     */
    @Override
    public void onCancelBorderSelected(CancelBorderTypeModel data) {
        if (isDataMissing()) {
            return;
        }
        data.setSelectedState(true);
        for (int i = 0; i < borderTypeItems.size(); i++) {
            if (borderTypeItems.get(i) instanceof BorderTypeModel) {
                BorderTypeModel item = (BorderTypeModel) borderTypeItems.get(i);
                item.setSelectedState(false);
            }
        }
        borderTypeAdapter.notifyDataSetChanged();
        areaView.setBorderEnable(false);
        refreshBorderView();
    }

    /**
     * With the area's border off the hint reads no border; otherwise the view's border bitmap is
     * shown, and a null bitmap keeps whatever image was shown before.
     */
    private void refreshBorderView() {
        if (isDataMissing()) {
            return;
        }
        if (!area.isBorderEnable()) {
            borderHintText.setVisibility(View.VISIBLE);
            borderPreview.setVisibility(View.GONE);
            borderHintText.setText(getString(R.string.no_border));
        } else {
            borderHintText.setVisibility(View.GONE);
            borderPreview.setVisibility(View.VISIBLE);
            Bitmap borderBitmap = areaView.getBorderImage();
            if (borderBitmap != null) {
                borderPreview.setImageBitmap(borderBitmap);
            }
        }
    }

    /**
     * Only the border settings list is handled; for the neon and dazzling settings tabs this click
     * changes nothing.
     */
    private void showBorderSettingsPanel() {
        if (settingsTab == PanelTab.BORDER_SETTINGS) {
            initBorderEffectAdapter();
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setAdapter(borderEffectAdapter);
            highlightTab(PanelTab.BORDER_SETTINGS);
        }
    }

    /**
     * Marks the chosen effect by value across the border settings list and applies the matching
     * BorderEffect to the view.
     */
    @Override
    public void onEffectSelected(BorderEffectModel data) {
        if (isDataMissing()) {
            return;
        }
        for (int i = 0; i < borderEffectItems.size(); i++) {
            if (borderEffectItems.get(i) instanceof BorderEffectModel) {
                BorderEffectModel item = (BorderEffectModel) borderEffectItems.get(i);
                item.setSelectedState(item.getValue() == data.getValue());
            }
        }
        borderEffectAdapter.notifyDataSetChanged();
        areaView.setBorderEffect(BorderEffect.fromIndex(data.getValue()));
    }

    /**
     * Stores the chosen index on the number item at position 1 of the list, and the view gets 10
     * minus that index, so index 3 gives speed 7.
     */
    @Override
    public void onNumberChosen(NumberChooseModel data, int item) {
        if (isDataMissing()) {
            return;
        }
        NumberChooseModel nData = (NumberChooseModel) borderEffectItems.get(1);
        nData.setMiddleIndex(item);

        areaView.setBorderSpeed(10 - item);
    }

    /**
     * Border type items are built from the area at first use and then kept, so later size changes
     * do not rebuild them.
     */
    private void initBorderTypes() {
        if (isDataMissing()) {
            return;
        }
        if (borderTypeItems == null) {
            borderTypeItems = MenuItemFactory.getBorderTypeItems(area, getSafeContext());
        }
        if (borderTypeAdapter == null) {
            borderTypeAdapter = new BorderTypeAdapter(borderTypeItems);
        }
        borderTypeAdapter.setListener(this);
    }

    /**
     * Border settings items are built from the area once; the listener is rebound to this fragment
     * on every call.
     */
    private void initBorderEffectAdapter() {
        if (isDataMissing()) {
            return;
        }
        if (borderEffectItems == null) {
            borderEffectItems = MenuItemFactory.getBorderSpeedItems(area, getSafeContext());
        }
        if (borderEffectAdapter == null) {
            borderEffectAdapter = new BorderEffectAdapter(getActivity(), borderEffectItems);
        }
        borderEffectAdapter.setListener(this);
    }

    /**
     * Takes the area's first child as the edited Text; binding must come before onViewCreated for
     * refreshAll to fill the controls, since binding alone redraws nothing.
     */
    public void bindArea(AreaView areaView) {
        this.areaView = areaView;
        this.area = areaView.getModel();
        this.text = (Text) area.getChildAt(0);
    }

    /**
     * Same as bindArea but edits the given Text rather than the area's first child.
     */
    public void bindAreaAndText(AreaView areaView, Text text) {
        this.areaView = areaView;
        this.area = areaView.getModel();
        this.text = text;
    }

    /**
     * Redraws only the edited node in the area view; callers update the model before calling it.
     */
    private void refreshPreview() {
        areaView.showNode(text);
    }

    /**
     * Runs on the main thread; progress is copied to the event's font item every time, success
     * marks it installed, error marks it not installed and shows a toast, and the row refreshes
     * only if the font menu was opened before.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMessage(FontDownloadEvent event) {
        if (event == null) {
            return;
        }
        FontTypefaceModel item = event.model;
        item.setProgress(event.progress);
        if (event.success) {
            item.setDownloading(false);
            item.setLocalFont(true);
        }
        if (event.error) {
            item.setDownloading(false);
            item.setLocalFont(false);
            String reason = getString(R.string.font) + item.getFontName() + getString(R.string.download) + ":" + getString(R.string.download_error);
            ToastUtils.showText(reason, Toast.LENGTH_SHORT);
        }
        if (fontTypeAdapter != null) {
            fontTypeAdapter.refreshItem(item);
        }
    }

    /**
     * EFFECT_EFFECT serves the three effect lists; each TYPE/SETTINGS pair is chosen by the
     * matching show panel method and read by refreshTabPanel, showBorderSettingsPanel and
     * highlightTab.
     */
    private enum PanelTab {
        EFFECT_EFFECT,
        BORDER_TYPE,
        BORDER_SETTINGS,
        NEON_TYPE,
        NEON_SETTINGS,
        DAZZLING_TYPE,
        DAZZLING_SETTINGS
    }
}
