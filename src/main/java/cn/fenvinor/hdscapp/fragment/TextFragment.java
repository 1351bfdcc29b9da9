/*
 * Edits one text area's text, border and background through a two-page panel, and hands each
 * change to the home delegate through updateNode. setTextArea must run before the view is created:
 * it caches the Text, Border and Background objects that onViewCreated reads to fill the first
 * page. checkVarIllegal guards nearly every handler against a missing delegate or missing area
 * parts. Taps on the first page do one of three things: open a pop-up ItemSelectMenu, toggle a
 * flag in place, or switch to the second page, where one RecyclerView is shared by lazily built
 * adapters for effects, borders and backgrounds. Text edits are debounced through a Handler, and
 * EventBus events bring font download progress, auto font size refreshes and page toggles.
 */
package cn.fenvinor.hdscapp.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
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

import cn.fenvinor.hdscapp.HDApplication;
import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.adapter.BackgroundEffectAdapter;
import cn.fenvinor.hdscapp.adapter.BackgroundSettingAdapter;
import cn.fenvinor.hdscapp.adapter.BorderEffectAdapter;
import cn.fenvinor.hdscapp.adapter.BorderTypeAdapter;
import cn.fenvinor.hdscapp.adapter.FontColorAdapter;
import cn.fenvinor.hdscapp.adapter.FontTypeAdapter;
import cn.fenvinor.hdscapp.adapter.ItemSelectMenuAdapter;
import cn.fenvinor.hdscapp.adapter.TextEffectAdapter;
import cn.fenvinor.hdscapp.adapter.TextFontSizeAdapter;
import cn.fenvinor.hdscapp.dialog.FontDownloadDialog;
import cn.fenvinor.hdscapp.dialog.ItemSelectMenu;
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
import cn.fenvinor.hdscapp.entity.model.HDNumberPickerModel;
import cn.fenvinor.hdscapp.entity.model.RecyclerViewDataModel;
import cn.fenvinor.hdscapp.util.FontLibraryDownloadUtils;
import cn.fenvinor.hdscapp.util.NetworkUtils;
import cn.fenvinor.hdscapp.util.RecyclerViewDatasProvider;
import cn.fenvinor.hdscapp.util.ResourceProvider;
import cn.fenvinor.hdscapp.util.ToastUtils;
import cn.fenvinor.hdscapp.view.CustomHorizontalScrollView;
import cn.fenvinor.hdscapp.view.CustomSwitch;
import cn.fenvinor.singlecolor.model.area.TextArea;
import cn.fenvinor.singlecolor.model.effect.Background;
import cn.fenvinor.singlecolor.model.effect.Border;
import cn.fenvinor.singlecolor.model.widget.Text;

import com.fenvinor.applibs.common.SizeUtils;
import com.fenvinor.applibs.entity.model.FontDownloadEvent;
import com.fenvinor.applibs.entity.model.FontTypefaceModel;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the listener for every adapter it builds and for the input edit dialog, so all list
 * selections in the pop-ups and on the second page come back to methods of this class.
 */
public class TextFragment extends PlugFragment implements FontTypeAdapter.OnTypefaceItemClickListener, FontColorAdapter.OnColorItemClickListener, TextFontSizeAdapter.OnFontSizeItemClickListener, InputEditFragment.IInputEditDialogCallback, TextEffectAdapter.OnEffectClickListener, BorderTypeAdapter.OnBorderTypeItemClickListener, BorderEffectAdapter.OnBorderEffectItemClickListener, BackgroundEffectAdapter.OnBackgroundEffectClickListener {

    private static final String TAG = "TextFragment";
    private final int UPDATE_EDIT_INTERVAL = 500; // 刷新编辑框的间隔,单位毫秒
    /**
     * Id for the next debounce message; onInputEditChange posts with this id, then increments it,
     * and cancels id msgCount - 1 first so only the latest edit stays pending.
     */
    private int msgCount = 0;
    /**
     * The whole area being edited; checkVarIllegal inspects it, and the text effect list and
     * border size check read it.
     */
    private TextArea mTextArea;
    /**
     * Cached by setTextArea from the area, and mutated in place by the text handlers before each
     * updateNode call.
     */
    private Text mText;
    /**
     * Cached border object from the area; border handlers change enable, path, image, speed and
     * effects on it and then pass it to updateNode.
     */
    private Border mBorder;
    /**
     * Cached background object from the area; background handlers set enable, effects and speed on
     * it.
     */
    private Background mBackground;

    /**
     * First page holding the property rows; pageSwitchingByPageIndex shows it with index 0, and
     * mSecondView with index 1.
     */
    private View mFirstView;
    /**
     * Second page: a two-tab left menu plus one RecyclerView whose adapter and layout manager are
     * swapped per menu.
     */
    private View mSecondView;

    private TextView mTvPreview;
    private CustomHorizontalScrollView mFontRichContainer;
    private FrameLayout mFontRichMoreView;
    private FrameLayout mFontTypeView;
    private FrameLayout mFontSizeView;
    private LinearLayout mFontColorView;
    private LinearLayout mFontBoldView;
    private LinearLayout mFontItalicView;
    private LinearLayout mFontUnderLineView;
    private LinearLayout mFontAlignLeftView;
    private LinearLayout mFontAlignCenterView;
    private LinearLayout mFontAlignRightView;
    private LinearLayout mFontAlignTopView;
    private LinearLayout mFontAlignMiddleView;
    private LinearLayout mFontAlignBottomView;

    private TextView mTvFontTypeName;
    private TextView mTvFontSize;
    private ImageView mIvFontRichMore;
    private View mVFontRotation;
    private View mVFontLetterSpace;
    private View mVFontLineSpace;
    private View mVEffect;
    private View mVEffectSpeed;
    private View mVHoldTime;
    private View mVHeadTail;
    private View mVClearImmediately;

    private TextView mTvFontRotation;
    private TextView mTvFontLetterSpace;
    private TextView mTvFontLineSpace;
    private TextView mTvEffect;
    private TextView mTvEffectSpeed;
    private TextView mTvHoldTime;

    private View mVBorder;
    private TextView mTvBorder;
    private ImageView mImgBorder;
    private View mVBackground;
    private TextView mTvBackground;

    private CustomSwitch mHeadTailSwitch;
    private CustomSwitch mClearImmediatelySwitch;

    /**
     * Rotation labels; onViewCreated and onFontRotationItemClick pick entries by position 0 to 3
     * for 0, 90, 180 and 270 degrees, while the selection callback maps a label back by comparing
     * it to string resources.
     */
    private List<String> mFontRotationList;
    /**
     * Letter spacing labels that must parse with Integer.parseInt, since the selection callback
     * stores the parsed value as letterSpacing.
     */
    private List<String> mLetterSpaceList;
    /**
     * Line spacing labels with the same rule: each entry must be an integer string.
     */
    private List<String> mLineSpaceList;
    /**
     * Each map carries an int under "value" (the effect code) and a label under "name"; lookups
     * scan the list for the current effect code.
     */
    private List<Map<String, Object>> mTextEffectList;
    /**
     * Background effect labels, indexed directly by mBackground.effects when the background is
     * enabled.
     */
    private List<String> mBgEffectList;
    /**
     * Lists shared with their adapters: the handlers change selection flags on these model
     * objects, then notify the adapter so it redraws them.
     */
    private List<RecyclerViewDataModel> mFontSizeDatas;
    private List<RecyclerViewDataModel> mTextEffectDatas;
    private List<FontTypefaceModel> mTypefaceDatas;
    private List<ColorModel> mColorDatas;
    private List<RecyclerViewDataModel> mBorderTypeDatas;
    private List<RecyclerViewDataModel> mBorderSettingsDatas;
    private List<RecyclerViewDataModel> mBackgroundEffectDatas;
    private List<RecyclerViewDataModel> mBackgroundSettingDatas;

    /**
     * Each adapter stays null until its menu is first opened; the lazyInit methods build it once
     * and later openings reuse it.
     */
    private FontTypeAdapter mFontTypeAdapter;
    private TextFontSizeAdapter mTextFontSizeAdapter;
    private FontColorAdapter mFontColorAdapter;
    private TextEffectAdapter mTextEffectAdapter;
    private BorderTypeAdapter mBorderTypeAdapter;
    private BorderEffectAdapter mBorderSettingsAdapter;
    private BackgroundEffectAdapter mBackgroundEffectAdapter;
    private BackgroundSettingAdapter mBackgroundSettingAdapter;

    private View mSecondLeftMenuContainer;
    private RecyclerView mSecondRecyclerView;
    private View mSecondFirstView;
    private View mSecondSecondView;
    private ImageView mSecondFirstImg;
    private ImageView mSecondSecondImg;

    /**
     * Both managers are created once per view so the shared RecyclerView can switch between them;
     * the 3-column grid is used only for background effects.
     */
    private LinearLayoutManager mSecondLayoutManager;
    private GridLayoutManager mSecondGridLayoutManager;

    /**
     * Which menu the left and right tabs of the second page open; onBorderItemClick and
     * onBackgroundItemClick set the pair before the page is shown.
     */
    private SecondViewMenu mSecondFirstType;
    private SecondViewMenu mSecondSecondType;

    /**
     * Full-size bitmap shown in the border row; null makes controlBorderInfoShowState show the "no
     * border" text instead.
     */
    private Bitmap mCurrentBorderBitmap;

    private TextUpdateHandler mHandler;

    /**
     * Names the content of the second page; controlSecondMenuShowState picks the tab highlight and
     * icons from it.
     */
    private enum SecondViewMenu {
        EFFECT_EFFECT,
        BORDER_TYPE,
        BORDER_SETTINGS,
        BACKGROUND_EFFECT,
        BACKGROUND_SETTINGS
    }

    /**
     * Holds the fragment only weakly, so a delayed debounce message does not keep a destroyed
     * fragment in memory.
     */
    static class TextUpdateHandler extends Handler {
        WeakReference<TextFragment> textFragmentWeakReference;

        TextUpdateHandler(TextFragment fragment) {
            textFragmentWeakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The message id and what are ignored; when the message is delivered it sends whatever
            // mText holds at that time, which is the latest edited content.
            TextFragment fragment = textFragmentWeakReference.get();
            if (fragment != null) {
                fragment.mHomeDelegate.updateNode(fragment.mText);
            }
        }

    }

    public TextFragment() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Runs before inflating so the event registration, the handler and the label lists exist
        // by the time onViewCreated reads them.
        initVariables();
        return inflater.inflate(R.layout.fragment_text, container, false);
    }

    private void initVariables() {
        // EventBus throws if the same subscriber registers twice, so registration only happens
        // when it is not already in place.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // A fresh handler is made for each view creation; it posts to the thread it was created
        // on, the main thread for a fragment.
        mHandler = new TextUpdateHandler(this);
        // Each list is fetched from ResourceProvider once per view creation and read by the rows
        // and menus below.
        mFontRotationList = ResourceProvider.getTextRotationList();
        mLetterSpaceList = ResourceProvider.getTextLetterSpaceList();
        mLineSpaceList = ResourceProvider.getTextLineSpaceList();
        mTextEffectList = ResourceProvider.getTextEffects();
        mBgEffectList = ResourceProvider.getBackgroundEffectList();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Views and listeners are all bound before the data check, so the layout works even when
        // no area has been set; only the value filling below depends on the data.
        super.onViewCreated(view, savedInstanceState);
        mFirstView = view.findViewById(R.id.scroll_view_first);
        mSecondView = view.findViewById(R.id.fl_second);
        mTvPreview = (TextView) view.findViewById(R.id.tv_txt_preview);
        mFontRichContainer = (CustomHorizontalScrollView) view.findViewById(R.id.scroll_view_font_rich);
        mFontTypeView = (FrameLayout) view.findViewById(R.id.fl_font_type);
        mFontSizeView = (FrameLayout) view.findViewById(R.id.fl_font_size);
        mFontColorView = (LinearLayout) view.findViewById(R.id.ll_font_color);
        mFontBoldView = (LinearLayout) view.findViewById(R.id.ll_font_bold);
        mFontItalicView = (LinearLayout) view.findViewById(R.id.ll_font_italic);
        mFontUnderLineView = (LinearLayout) view.findViewById(R.id.ll_font_under_line);
        mFontAlignLeftView = (LinearLayout) view.findViewById(R.id.ll_font_align_left);
        mFontAlignCenterView = (LinearLayout) view.findViewById(R.id.ll_font_align_center);
        mFontAlignRightView = (LinearLayout) view.findViewById(R.id.ll_font_align_right);
        mFontAlignTopView = (LinearLayout) view.findViewById(R.id.ll_font_align_top);
        mFontAlignMiddleView = (LinearLayout) view.findViewById(R.id.ll_font_align_middle);
        mFontAlignBottomView = (LinearLayout) view.findViewById(R.id.ll_font_align_bottom);
        mFontRichMoreView = (FrameLayout) view.findViewById(R.id.fl_font_more_settings);
        mTvFontTypeName = (TextView) view.findViewById(R.id.tv_font_name);
        mTvFontSize = (TextView) view.findViewById(R.id.tv_font_size);
        mIvFontRichMore = (ImageView) view.findViewById(R.id.iv_font_rich_more);
        mVFontRotation = view.findViewById(R.id.ll_font_rotation);
        mVFontLetterSpace = view.findViewById(R.id.ll_font_letter_space);
        mVFontLineSpace = view.findViewById(R.id.ll_font_line_space);
        mVEffect = view.findViewById(R.id.ll_effect_name);
        mVEffectSpeed = view.findViewById(R.id.ll_effect_speed);
        mVHoldTime = view.findViewById(R.id.ll_effect_hold_time);
        mVHeadTail = view.findViewById(R.id.ll_head_tail);
        mVClearImmediately = view.findViewById(R.id.ll_clear_immediately);

        mTvFontRotation = (TextView) view.findViewById(R.id.tv_font_rotation);
        mTvFontLetterSpace = (TextView) view.findViewById(R.id.tv_font_letter_space);
        mTvFontLineSpace = (TextView) view.findViewById(R.id.tv_font_line_space);
        mTvEffect = (TextView) view.findViewById(R.id.tv_effect_name);
        mTvEffectSpeed = (TextView) view.findViewById(R.id.tv_effect_speed);
        mTvHoldTime = (TextView) view.findViewById(R.id.tv_effect_hold_time);
        mVBorder = view.findViewById(R.id.ll_border);
        mTvBorder = (TextView) view.findViewById(R.id.tv_border_info_right);
        mImgBorder = (ImageView) view.findViewById(R.id.img_border_info_right);
        mVBackground = view.findViewById(R.id.ll_background);
        mTvBackground = (TextView) view.findViewById(R.id.tv_background_info_right);

        mHeadTailSwitch = (CustomSwitch) view.findViewById(R.id.switch_head_tail);
        mClearImmediatelySwitch = (CustomSwitch) view.findViewById(R.id.switch_clear_immediately);

        // The rich-text scroller reports scroll changes so the "more" arrow can flip direction as
        // the user scrolls.
        mFontRichContainer.setListener(this::onRichScrollChanged);
        mFontRichMoreView.setOnClickListener(v -> onFontRichMoreItemClick());
        mTvPreview.setOnClickListener(v -> onTextPreviewItemClick());
        mFontTypeView.setOnClickListener(v -> onFontTypeItemClick());
        mFontSizeView.setOnClickListener(v -> onFontSizeItemClick());
        mFontColorView.setOnClickListener(v -> onFontColorItemClick());
        mFontBoldView.setOnClickListener(v -> onFontBoldItemClick());
        mFontItalicView.setOnClickListener(v -> onFontItalicItemClick());
        mFontUnderLineView.setOnClickListener(v -> onFontUnderLineClick());
        mFontAlignLeftView.setOnClickListener(v -> onFontAlignLeftClick());
        mFontAlignCenterView.setOnClickListener(v -> onFontAlignCenterClick());
        mFontAlignRightView.setOnClickListener(v -> onFontAlignRightClick());
        mFontAlignTopView.setOnClickListener(v -> onFontAlignTopClick());
        mFontAlignMiddleView.setOnClickListener(v -> onFontAlignMiddleClick());
        mFontAlignBottomView.setOnClickListener(v -> onFontAlignBottomClick());
        mVFontRotation.setOnClickListener(v -> onFontRotationItemClick());
        mVFontLetterSpace.setOnClickListener(v -> onFontLetterSpaceItemClick());
        mVFontLineSpace.setOnClickListener(v -> onFontLineSpaceItemClick());
        mVEffect.setOnClickListener(v -> onEffectItemClick());
        mVEffectSpeed.setOnClickListener(v -> onEffectSpeedItemClick());
        mVHoldTime.setOnClickListener(v -> onEffectHoldTimeItemClick());

        // Switch changes go straight to the handlers, which write the flag and call updateNode.
        mHeadTailSwitch.setOnCheckedChangeListener((cs, isChecked) -> onHeadTailSwitch(isChecked));
        mClearImmediatelySwitch.setOnCheckedChangeListener((cs, isChecked) -> onClearImmediatelySwitch(isChecked));
        mVBorder.setOnClickListener(v -> onBorderItemClick());
        mVBackground.setOnClickListener(v -> onBackgroundItemClick());

        mSecondLeftMenuContainer = mSecondView.findViewById(R.id.second_left_menu);
        mSecondRecyclerView = (RecyclerView) mSecondView.findViewById(R.id.recycler_view);
        mSecondFirstView = mSecondView.findViewById(R.id.fl_menu_0);
        mSecondSecondView = mSecondView.findViewById(R.id.fl_menu_1);
        mSecondFirstImg = (ImageView) mSecondView.findViewById(R.id.img_menu_0);
        mSecondSecondImg = (ImageView) mSecondView.findViewById(R.id.img_menu_1);

        mSecondFirstView.setOnClickListener(v -> secondFirstViewClick());
        mSecondSecondView.setOnClickListener(v -> secondSecondViewClick());

        // Created here rather than per menu, because secondFirstViewClick and
        // secondSecondViewClick swap these same instances on the RecyclerView.
        mSecondLayoutManager = new LinearLayoutManager(getActivity());
        mSecondGridLayoutManager = new GridLayoutManager(getActivity(), 3);

        // Without a delegate or a complete area, the rows keep their layout defaults and no values
        // are filled in.
        if (checkVarIllegal()) {
            return;
        }

        // 显示初始值.
        mTvPreview.setText(mText.content);
        // Maps the rotation to a label index: 90 gives 1, 180 gives 2, 270 gives 3, and any other
        // value, including 0, shows entry 0.
        int index = 0;
        if (mText.rotate == 90) {
            index = 1;
        } else if (mText.rotate == 180) {
            index = 2;
        } else if (mText.rotate == 270) {
            index = 3;
        }
        mTvFontRotation.setText(mFontRotationList.get(index));
        mTvFontLetterSpace.setText(String.valueOf(mText.letterSpacing));
        mTvFontLineSpace.setText(String.valueOf(mText.lineSpacing));
        // A null or empty font name shows as an empty label.
        mTvFontTypeName.setText(TextUtils.isEmpty(mText.fontName) ? "" : mText.fontName);
        // The color swatch is a rounded rectangle with a 3 dp corner, filled with the font color
        // and set on the first child of the color row; onColorItemClick rebuilds it the same way.
        GradientDrawable oval = new GradientDrawable();
        oval.setCornerRadius(SizeUtils.dip2px(HDApplication.getApp(), 3));
        oval.setColor(mText.fontColor);
        mFontColorView.getChildAt(0).setBackground(oval);
        mTvFontSize.setText(String.valueOf(mText.fontSize));
        // Bold, italic and underline each highlight their own button; the alignment helpers then
        // highlight one of three buttons per axis.
        updateOperateBarBarShowState(mText.bold, mFontBoldView);
        updateOperateBarBarShowState(mText.italic, mFontItalicView);
        updateOperateBarBarShowState(mText.underline, mFontUnderLineView);
        updateOperateBarFontHorizontalAlignBarShowState(mText);
        updateOperateBarFontVerticalAlignBarShowState(mText);
        // Finds the label whose "value" equals the current effect code; if none matches, the label
        // stays empty. The (int) cast requires every "value" to be an Integer.
        String effect = "";
        for (int i = 0; i < mTextEffectList.size(); i++) {
            Map<String, Object> stringObjectMap = mTextEffectList.get(i);
            if (mText.effects.effect == (int) stringObjectMap.get("value")) {
                effect = stringObjectMap.get("name").toString();
                break;
            }
        }
        mTvEffect.setText(effect);
        mTvEffectSpeed.setText(String.valueOf(mText.effects.speed));
        mTvHoldTime.setText(mText.effects.holdTime + getString(R.string.second));

        // Both switches are set from the stored flags before the row visibility below is worked
        // out.
        mHeadTailSwitch.setChecked(mText.effects.headtail);
        mClearImmediatelySwitch.setChecked(mText.effects.clearImmediately);

        // Effect type 0 hides hold time and clear-immediately and shows head-tail; type 1 does the
        // reverse. This block is repeated in onEffectItemClick(EffectModel), and the two copies
        // must agree.
        if (mText.effects.type == 0) { // 对应滚动效果
            mVHoldTime.setVisibility(View.GONE);
            mVClearImmediately.setVisibility(View.GONE);
            mVHeadTail.setVisibility(View.VISIBLE);
            // For effect code 204 the head-tail flag is also forced to false and its row hidden.
            if (mText.effects.effect == 204) {
                mText.effects.headtail = false;
                mVHeadTail.setVisibility(View.GONE);
            }
        } else if (mText.effects.type == 1) {
            mVHeadTail.setVisibility(View.GONE);
            mVHoldTime.setVisibility(View.VISIBLE);
            mVClearImmediately.setVisibility(View.VISIBLE);
        }

        // Loading the border bitmap also refreshes the border row, and the background row is
        // refreshed right after, so both summaries match the model.
        loadCurrentBorderBitmap();
        controlBackgroundInfoShowState();
    }

    /**
     * 初始化特殊效果适配器.
     */
    private void lazyInitTextEffectAdapter() {

        if (checkVarIllegal()) {
            return;
        }

        // The effect list is built from the area only on first use; later openings show the same
        // model objects with their current selection flags.
        if (mTextEffectAdapter == null) {
            mTextEffectDatas = RecyclerViewDatasProvider.getTextEffectModels(mTextArea);
            mTextEffectAdapter = new TextEffectAdapter(getActivity(), mTextEffectDatas);
            mTextEffectAdapter.setListener(this);
        }
    }

    /**
     * 初始化字体列表.
     */
    private void lazyInitFontTypeAdapter() {

        if (checkVarIllegal()) {
            return;
        }

        if (mFontTypeAdapter == null) {
            // The typeface list comes from ResourceProvider once; download state changes are
            // written onto these same FontTypefaceModel objects.
            mTypefaceDatas = ResourceProvider.getFontType();
            mFontTypeAdapter = new FontTypeAdapter(getActivity(), mTypefaceDatas);
            mFontTypeAdapter.setListener(this);
        }
    }

    private void lazyInitFontSizeAdapter() {

        if (checkVarIllegal()) {
            return;
        }

        if (mTextFontSizeAdapter == null) {
            // Size models are built from the Text as it is on first opening; onFontSizeItemClick
            // re-marks the selection each time the menu opens.
            mFontSizeDatas = RecyclerViewDatasProvider.getTextSizeModels(mText);
            mTextFontSizeAdapter = new TextFontSizeAdapter(getActivity(), mFontSizeDatas);
            mTextFontSizeAdapter.setListener(this);
        }
    }

    private void lazyInitFontColorAdapter() {

        if (checkVarIllegal()) {
            return;
        }

        if (mFontColorAdapter == null) {

            // 过滤颜色表.
            mColorDatas = ResourceProvider.getFilterColorList(mHomeDelegate.getColorLevel(), mHomeDelegate.getGrayLevel());
            mFontColorAdapter = new FontColorAdapter(getActivity(), mColorDatas);
            mFontColorAdapter.setListener(this);
        }
    }

    private void lazyInitBorderTypeAdapter() {

        if (checkVarIllegal()) {
            return;
        }

        // The list may already exist because loadCurrentBorderBitmap built it; in that case the
        // adapter shares those same model objects.
        if (mBorderTypeDatas == null) {
            mBorderTypeDatas = RecyclerViewDatasProvider.getBorderModels(mBorder, mHomeDelegate.getColorLevel());
        }
        if (mBorderTypeAdapter == null) {
            mBorderTypeAdapter = new BorderTypeAdapter(mBorderTypeDatas);
            mBorderTypeAdapter.setListener(this);
        }
    }

    private void lazyInitBorderEffectAdapter() {

        if (checkVarIllegal()) {
            return;
        }

        if (mBorderSettingsAdapter == null) {
            // Border settings models are built once from mBorder; onNumberChooseItemPosition and
            // onEffectItemClick(BorderEffectModel) update items of this list.
            mBorderSettingsDatas = RecyclerViewDatasProvider.getBorderSettingModels(mBorder);
            mBorderSettingsAdapter = new BorderEffectAdapter(getActivity(), mBorderSettingsDatas);
            mBorderSettingsAdapter.setListener(this);
        }
    }

    private void lazyInitBackgroundEffectAdapter() {
        if (checkVarIllegal()) {
            return;
        }

        if (mBackgroundEffectAdapter == null) {
            // Background effect models are built once from mBackground and laid out in the
            // 3-column grid.
            mBackgroundEffectDatas = RecyclerViewDatasProvider.getBackgroundEffectModels(mBackground);
            mBackgroundEffectAdapter = new BackgroundEffectAdapter(getActivity(), mBackgroundEffectDatas);
            mBackgroundEffectAdapter.setListener(this);
        }
    }

    private void lazyInitBackgroundSettingAdapter() {
        if (checkVarIllegal()) {
            return;
        }

        if (mBackgroundSettingAdapter == null) {
            mBackgroundSettingDatas = RecyclerViewDatasProvider.getBackgroundSettingModels(mBackground);
            mBackgroundSettingAdapter = new BackgroundSettingAdapter(getActivity(), mBackgroundSettingDatas);
            // The listener is a method reference to onBackgroundNumberChooseItemPosition, because
            // the border picker callback name is already used by the border settings adapter.
            mBackgroundSettingAdapter.setListener(this::onBackgroundNumberChooseItemPosition);
        }
    }

    /**
     * 初始化当前边框图片图片.
     */
    private void loadCurrentBorderBitmap() {

        if (checkVarIllegal()) {
            return;
        }

        // When a border is enabled, the list is rebuilt and the entry whose "fullPath" equals
        // mBorder.path supplies the preview bitmap; if no entry matches, mCurrentBorderBitmap
        // keeps its previous value.
        if (mBorder.enable) {
            mBorderTypeDatas = RecyclerViewDatasProvider.getBorderModels(mBorder, mHomeDelegate.getColorLevel());
            int size = mBorderTypeDatas.size();
            for (int i = 0; i < size; i++) {
                if (mBorderTypeDatas.get(i) instanceof BorderTypeModel) {
                    BorderTypeModel borderTypeModel = (BorderTypeModel) mBorderTypeDatas.get(i);
                    if (borderTypeModel.getBorderInfo().get("fullPath").toString().equals(mBorder.path)) {
                        // The "value" entry of the border info map must be a Bitmap; the cast
                        // fails otherwise.
                        mCurrentBorderBitmap = (Bitmap) borderTypeModel.getBorderInfo().get("value");
                        break;
                    }
                }
            }
        } else {
            // A disabled border clears the preview, so the row shows the "no border" text.
            mCurrentBorderBitmap = null;
        }

        // Refreshes the row after the bitmap is chosen, so the row reflects mCurrentBorderBitmap.
        controlBorderInfoShowState();
    }

    /**
     * 控制边框图片显示状态.
     */
    private void controlBorderInfoShowState() {
        // Exactly one of the text and the image is visible: text when there is no bitmap, image
        // otherwise.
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
     * 控制背景特效显示状态.
     */
    private void controlBackgroundInfoShowState() {
        if (checkVarIllegal()) {
            return;
        }

        // When enabled, mBackground.effects must be a valid index into mBgEffectList;
        // onEffectItemClick(BackgroundModel) sets it to the group index minus one.
        String txt = mBackground.enable
                ? mBgEffectList.get(mBackground.effects)
                : getString(R.string.no_background);

        // Enabled backgrounds get darker label text than the "no background" label.
        if (mBackground.enable) {
            mTvBackground.setTextColor(Color.parseColor("#333333"));
        } else {
            mTvBackground.setTextColor(Color.parseColor("#999999"));
        }

        mTvBackground.setText(txt);
    }

    /**
     * 文字预览选项点击.
     */
    private void onTextPreviewItemClick() {

        if (checkVarIllegal()) {
            return;
        }

        // Null content becomes an empty string so the dialog always gets a string argument; edits
        // come back through onInputEditChange and onInputEditDialogSure.
        String textContent = TextUtils.isEmpty(mText.content) ? "" : mText.content;
        InputEditFragment fragment = new InputEditFragment();
        Bundle args = new Bundle();
        args.putString("textContent", textContent);
        fragment.setArguments(args);
        fragment.setInputEditDialogCallback(this);
        mHomeDelegate.showDialogFragment(fragment);
    }

    /**
     * 富文本选项滚动事件.
     */
    private void onRichScrollChanged(int left, int top, int oldLeft, int oldTop) {
        // i is the largest possible horizontal scroll; when the content fits the viewport (i <=
        // 0), the arrow state is left alone.
        int fulWidth = mFontRichContainer.getChildAt(0).getWidth();
        int scrollViewWidth = mFontRichContainer.getWidth();
        int i = fulWidth - scrollViewWidth;
        if (i <= 0) {
            return;
        }

        // The arrow flips once the scroll passes half the range; for example, content 800 px wide
        // in a 500 px viewport gives i = 300, so any left above 150 marks the strip as scrolled
        // right.
        toggleFontRichMoreSettingsIconShowState(left > i / 2);
    }

    /**
     * 富文本更多选项点击.
     */
    private void onFontRichMoreItemClick() {
        // The tag records what the next tap should do: true scrolls to the right end, false
        // scrolls back to the start, and a missing tag is handled like a scroll to the right.
        Object tag = mIvFontRichMore.getTag(R.id.sc_text_fragment_scroll_tag);
        if (tag == null) {
            mFontRichContainer.scrollTo(mFontRichContainer.getChildAt(0).getWidth(), 0);
            toggleFontRichMoreSettingsIconShowState(true);
        }

        if (!(tag instanceof Boolean)) {
            mFontRichContainer.scrollTo(mFontRichContainer.getChildAt(0).getWidth(), 0);
            toggleFontRichMoreSettingsIconShowState(true);
        } else {
            // The icon state is set from the tag before scrolling, which stores the opposite
            // action for the next tap.
            boolean isScrollRight = (boolean) tag;
            toggleFontRichMoreSettingsIconShowState(isScrollRight);
            if (isScrollRight) {
                mFontRichContainer.scrollTo(mFontRichContainer.getChildAt(0).getWidth(), 0);
            } else {
                mFontRichContainer.scrollTo(0, 0);
            }
        }
    }

    /**
     * Stores the reverse of the current position as the next action: at the right end the tag
     * becomes false and the arrow turns 180 degrees, otherwise the tag becomes true and the
     * rotation resets.
     */
    private void toggleFontRichMoreSettingsIconShowState(boolean isScrollRight) {
        if (isScrollRight) {
            mIvFontRichMore.setTag(R.id.sc_text_fragment_scroll_tag, false);
            mIvFontRichMore.setRotation(180);
        } else {
            mIvFontRichMore.setTag(R.id.sc_text_fragment_scroll_tag, true);
            mIvFontRichMore.setRotation(0);
        }
    }

    /**
     * 字体类型点击.
     */
    private void onFontTypeItemClick() {
        // The adapter is prepared before the guard; lazyInitFontTypeAdapter has its own guard, so
        // the adapter stays null when data is missing.
        lazyInitFontTypeAdapter();

        if (checkVarIllegal()) {
            return;
        }

        ItemSelectMenu itemSelectMenu = new ItemSelectMenu(getActivity());
        itemSelectMenu.setWidth(SizeUtils.dip2px(getActivity(), 175));
        itemSelectMenu.setHeight(SizeUtils.dip2px(getActivity(), 175));
        ((SimpleItemAnimator) itemSelectMenu.getRecyclerView().getItemAnimator()).setSupportsChangeAnimations(false);
        itemSelectMenu.setCustomAdapter(mFontTypeAdapter);

        // Marks only the typeface whose name equals the Text's font name; with no match, no item
        // is marked and the menu scrolls to position 0.
        int selectPosition = 0;
        int size = mTypefaceDatas.size();
        for (int i = 0; i < size; i++) {
            FontTypefaceModel fontTypefaceModel = mTypefaceDatas.get(i);
            if (fontTypefaceModel.getFontName().equals(mText.fontName)) {
                fontTypefaceModel.setSelectState(true);
                selectPosition = i;
            } else {
                fontTypefaceModel.setSelectState(false);
            }
        }
        mFontTypeAdapter.notifyDataSetChanged();
        itemSelectMenu.setSelectPosition(selectPosition);

        // The pop-up arrow sits 20 dp in from the left of the font type view.
        int dip2px = SizeUtils.dip2px(HDApplication.getApp(), 20);
        itemSelectMenu.showAboveViewArrowLeft(mFontTypeView, dip2px);
    }

    private void onFontSizeItemClick() {
        lazyInitFontSizeAdapter();

        if (checkVarIllegal()) {
            return;
        }

        ItemSelectMenu itemSelectMenu = new ItemSelectMenu(getActivity());
        itemSelectMenu.setWidth(SizeUtils.dip2px(getActivity(), 100));
        itemSelectMenu.setHeight(SizeUtils.dip2px(getActivity(), 162));
        itemSelectMenu.setCustomAdapter(mTextFontSizeAdapter);

        // A later match overwrites selectPosition, and with no match the menu opens at position 0.
        int selectPosition = 0;
        int size = mFontSizeDatas.size();
        for (int i = 0; i < size; i++) {
            RecyclerViewDataModel recyclerViewDataModel = mFontSizeDatas.get(i);
            switch (recyclerViewDataModel.getItemType()) {
                case FONT_AUTO:
                    FontAutoModel fontAutoModel = (FontAutoModel) recyclerViewDataModel;
                    // The auto entry is selected while lineCount is 1, the value
                    // onFontAutoItemClick sets.
                    if (mText.lineCount == 1) {
                        fontAutoModel.setSelectState(true);
                        selectPosition = i;
                    } else {
                        fontAutoModel.setSelectState(false);
                    }
                    break;
                case FONT_SIZE:
                    FontSizeModel fontSizeModel = (FontSizeModel) recyclerViewDataModel;
                    // A fixed size entry is selected only when lineCount is 0 and its size equals
                    // the Text's fontSize; for example, fontSize 16 with lineCount 0 selects the
                    // entry whose size is 16.
                    if (mText.lineCount == 0 && mText.fontSize == fontSizeModel.getSize()) {
                        fontSizeModel.setSelectState(true);
                        selectPosition = i;
                    } else {
                        fontSizeModel.setSelectState(false);
                    }
                    break;
                default:
                    break;
            }
        }
        mTextFontSizeAdapter.notifyDataSetChanged();
        itemSelectMenu.setSelectPosition(selectPosition);
        // The arrow points at the horizontal middle of the size view.
        itemSelectMenu.showAboveViewArrowLeft(mFontSizeView, mFontSizeView.getWidth() / 2);
    }

    private void onFontColorItemClick() {
        lazyInitFontColorAdapter();

        if (checkVarIllegal()) {
            return;
        }

        ItemSelectMenu itemSelectMenu = new ItemSelectMenu(getActivity());
        itemSelectMenu.setWidth(SizeUtils.dip2px(getActivity(), 100));
        itemSelectMenu.setHeight(SizeUtils.dip2px(getActivity(), 162));
        itemSelectMenu.setCustomAdapter(mFontColorAdapter);

        // Each palette string is parsed to an int and compared with the stored font color, so a
        // color outside the filtered palette leaves nothing marked.
        int fontColorVal = mText.fontColor;
        int size = mColorDatas.size();
        int selectPosition = 0;
        for (int i = 0; i < size; i++) {
            ColorModel colorModel = mColorDatas.get(i);
            if (Color.parseColor(colorModel.getColor()) == fontColorVal) {
                colorModel.setSelectState(true);
                selectPosition = i;
            } else {
                colorModel.setSelectState(false);
            }
        }
        mFontColorAdapter.notifyDataSetChanged();
        itemSelectMenu.setSelectPosition(selectPosition);
        // The arrow offset is the color view's x position plus half its width.
        itemSelectMenu.showAboveViewArrowLeft(mFontColorView, (int) (mFontColorView.getX() + mFontColorView.getWidth() / 2));
    }

    private void onFontBoldItemClick() {

        if (checkVarIllegal()) {
            return;
        }

        // Style toggles flip the flag, repaint the button and push the change at once, without the
        // debounce used for text content.
        mText.bold = !mText.bold;
        updateOperateBarBarShowState(mText.bold, mFontBoldView);
        mHomeDelegate.updateNode(mText);
    }

    private void onFontItalicItemClick() {

        if (checkVarIllegal()) {
            return;
        }

        mText.italic = !mText.italic;
        updateOperateBarBarShowState(mText.italic, mFontItalicView);
        mHomeDelegate.updateNode(mText);
    }

    private void onFontUnderLineClick() {

        if (checkVarIllegal()) {
            return;
        }

        mText.underline = !mText.underline;
        updateOperateBarBarShowState(mText.underline, mFontUnderLineView);
        mHomeDelegate.updateNode(mText);
    }

    private void onFontAlignLeftClick() {

        if (checkVarIllegal()) {
            return;
        }

        // Horizontal codes used here: left is 1, center is 3 and right is 2, the same values
        // updateOperateBarFontHorizontalAlignBarShowState checks.
        mText.setHorizontalAlign(1);
        updateOperateBarFontHorizontalAlignBarShowState(mText);
        mHomeDelegate.updateNode(mText);
    }

    private void onFontAlignCenterClick() {

        if (checkVarIllegal()) {
            return;
        }

        mText.setHorizontalAlign(3);
        updateOperateBarFontHorizontalAlignBarShowState(mText);
        mHomeDelegate.updateNode(mText);
    }

    private void onFontAlignRightClick() {

        if (checkVarIllegal()) {
            return;
        }

        mText.setHorizontalAlign(2);
        updateOperateBarFontHorizontalAlignBarShowState(mText);
        mHomeDelegate.updateNode(mText);
    }

    private void onFontAlignTopClick() {

        if (checkVarIllegal()) {
            return;
        }

        // Vertical codes used here: top is 256, middle is 768 and bottom is 512, the same values
        // updateOperateBarFontVerticalAlignBarShowState checks.
        mText.setVerticalAlign(256);
        updateOperateBarFontVerticalAlignBarShowState(mText);
        mHomeDelegate.updateNode(mText);
    }

    private void onFontAlignMiddleClick() {

        if (checkVarIllegal()) {
            return;
        }

        mText.setVerticalAlign(768);
        updateOperateBarFontVerticalAlignBarShowState(mText);
        mHomeDelegate.updateNode(mText);
    }

    private void onFontAlignBottomClick() {

        if (checkVarIllegal()) {
            return;
        }

        mText.setVerticalAlign(512);
        updateOperateBarFontVerticalAlignBarShowState(mText);
        mHomeDelegate.updateNode(mText);
    }

    /**
     * The highlight is a fixed background color on the first child; background resource 0 removes
     * it.
     */
    private void updateOperateBarBarShowState(boolean enable, LinearLayout view) {
        if (enable) {
            view.getChildAt(0).setBackgroundColor(Color.parseColor("#4C3399ff"));
        } else {
            view.getChildAt(0).setBackgroundResource(0);
        }
    }

    private void updateOperateBarFontHorizontalAlignBarShowState(Text text) {
        // At most one of the three buttons is highlighted; a code other than 1, 2 or 3 leaves all
        // three plain.
        int align = text.getHorizontalAlign();
        updateOperateBarBarShowState(align == 1, mFontAlignLeftView);
        updateOperateBarBarShowState(align == 3, mFontAlignCenterView);
        updateOperateBarBarShowState(align == 2, mFontAlignRightView);
    }

    private void updateOperateBarFontVerticalAlignBarShowState(Text text) {
        int align = text.getVerticalAlign();
        updateOperateBarBarShowState(align == 256, mFontAlignTopView);
        updateOperateBarBarShowState(align == 768, mFontAlignMiddleView);
        updateOperateBarBarShowState(align == 512, mFontAlignBottomView);
    }

    /**
     * 字体旋转点击
     */
    private void onFontRotationItemClick() {

        if (checkVarIllegal()) {
            return;
        }

        ItemSelectMenu itemSelectMenu = new ItemSelectMenu(getActivity());
        itemSelectMenu.setWidth(SizeUtils.dip2px(getActivity(), 154));
        itemSelectMenu.setHeight(SizeUtils.dip2px(getActivity(), 162));
        // Same angle-to-position mapping as onViewCreated; other angles open the list at 0.
        int selectPosition = 0;
        if (mText.rotate == 90) {
            selectPosition = 1;
        } else if (mText.rotate == 180) {
            selectPosition = 2;
        } else if (mText.rotate == 270) {
            selectPosition = 3;
        }
        ItemSelectMenuAdapter.Type type = ItemSelectMenuAdapter.Type.DEFAULT;
        itemSelectMenu.setDefaultAdapter(mFontRotationList, selectPosition, position -> {

            if (checkVarIllegal()) {
                return;
            }

            // The label is mapped back to degrees by comparing it with the four string resources;
            // a label matching none leaves rotate unchanged, but the update is still pushed and
            // the label shown.
            String rotationTxt = mFontRotationList.get(position);
            if (rotationTxt.equals(getString(R.string.text_no_rotation))) {
                mText.rotate = 0;
            } else if (rotationTxt.equals(getString(R.string.text_90_degree))) {
                mText.rotate = 90;
            } else if (rotationTxt.equals(getString(R.string.text_180_degree))) {
                mText.rotate = 180;
            } else if (rotationTxt.equals(getString(R.string.text_270_degree))) {
                mText.rotate = 270;
            }
            mHomeDelegate.updateNode(mText);
            mTvFontRotation.setText(rotationTxt);
        }, type);
        itemSelectMenu.showAboveViewArrowRight(mTvFontRotation);
    }

    /**
     * 字体间距.
     */
    private void onFontLetterSpaceItemClick() {

        if (checkVarIllegal()) {
            return;
        }

        ItemSelectMenu itemSelectMenu = new ItemSelectMenu(getActivity());
        itemSelectMenu.setWidth(SizeUtils.dip2px(getActivity(), 154));
        itemSelectMenu.setHeight(SizeUtils.dip2px(getActivity(), 162));
        // The current spacing is matched as a string, for example letterSpacing 2 matches the
        // entry "2"; with no match the list opens at 0.
        int selectPosition = 0;
        for (int i = 0; i < mLetterSpaceList.size(); i++) {
            if ((String.valueOf(mText.letterSpacing)).equals(mLetterSpaceList.get(i))) {
                selectPosition = i;
                break;
            }
        }

        ItemSelectMenuAdapter.Type type = ItemSelectMenuAdapter.Type.DEFAULT;
        itemSelectMenu.setDefaultAdapter(mLetterSpaceList, selectPosition, position -> {

            if (checkVarIllegal()) {
                return;
            }

            // Integer.parseInt throws if an entry is not an integer string.
            int hSpace = Integer.parseInt(mLetterSpaceList.get(position));
            mText.letterSpacing = hSpace;
            mHomeDelegate.updateNode(mText);
            mTvFontLetterSpace.setText(mLetterSpaceList.get(position));
        }, type);
        // The selection is set again after the adapter is attached.
        itemSelectMenu.setSelectPosition(selectPosition);
        itemSelectMenu.showAboveViewArrowRight(mTvFontLetterSpace);
    }

    /**
     * 行间距.
     */
    private void onFontLineSpaceItemClick() {

        if (checkVarIllegal()) {
            return;
        }

        ItemSelectMenu itemSelectMenu = new ItemSelectMenu(getActivity());
        itemSelectMenu.setWidth(SizeUtils.dip2px(getActivity(), 154));
        itemSelectMenu.setHeight(SizeUtils.dip2px(getActivity(), 162));
        int selectPosition = 0;
        for (int i = 0; i < mLineSpaceList.size(); i++) {
            if ((String.valueOf(mText.lineSpacing)).equals(mLineSpaceList.get(i))) {
                selectPosition = i;
                break;
            }
        }
        ItemSelectMenuAdapter.Type type = ItemSelectMenuAdapter.Type.DEFAULT;
        itemSelectMenu.setDefaultAdapter(mLineSpaceList, selectPosition, position -> {

            if (checkVarIllegal()) {
                return;
            }

            int lSpace = Integer.parseInt(mLineSpaceList.get(position));
            mText.lineSpacing = lSpace;
            mHomeDelegate.updateNode(mText);
            mTvFontLineSpace.setText(mLineSpaceList.get(position));
        }, type);
        itemSelectMenu.setSelectPosition(selectPosition);
        itemSelectMenu.showAboveViewArrowRight(mTvFontLineSpace);
    }

    /**
     * 特殊效果.
     */
    private void onEffectItemClick() {

        if (checkVarIllegal()) {
            return;
        }

        // Switches to the second page, then attaches the effect adapter with the linear manager;
        // EFFECT_EFFECT hides the left tab menu because effects have a single list.
        pageSwitchingByPageIndex(1, mFirstView, mSecondView);
        lazyInitTextEffectAdapter();
        mSecondRecyclerView.setLayoutManager(mSecondLayoutManager);
        mSecondRecyclerView.setAdapter(mTextEffectAdapter);
        controlSecondMenuShowState(SecondViewMenu.EFFECT_EFFECT);
        // Passes the effects title to the delegate's second attribute menu.
        mHomeDelegate.toggleSecondAttrsMenu(true, false, getString(R.string.effects_title), "");
    }

    /**
     * 特殊效果速度.
     */
    private void onEffectSpeedItemClick() {

        if (checkVarIllegal()) {
            return;
        }

        ItemSelectMenu itemSelectMenu = new ItemSelectMenu(getActivity());
        itemSelectMenu.setWidth(SizeUtils.dip2px(getActivity(), 154));
        itemSelectMenu.setHeight(SizeUtils.dip2px(getActivity(), 162));
        // The speed list is fetched on each opening; the current speed is matched by its string
        // form.
        List<String> effectSpeedValueLists = ResourceProvider.getEffectSpeedValueLists();

        int selectPosition = 0;
        for (int i = 0; i < effectSpeedValueLists.size(); i++) {
            if ((String.valueOf(mText.effects.speed)).equals(effectSpeedValueLists.get(i))) {
                selectPosition = i;
                break;
            }
        }
        // SPEED and HOLD_TIME select the menu adapter's styles, while the rotation and spacing
        // menus use DEFAULT.
        ItemSelectMenuAdapter.Type type = ItemSelectMenuAdapter.Type.SPEED;
        itemSelectMenu.setDefaultAdapter(effectSpeedValueLists, selectPosition, sPosition -> {

            if (checkVarIllegal()) {
                return;
            }

            // The chosen entry is parsed to an int speed, so every entry must be an integer
            // string.
            int speed = Integer.parseInt(effectSpeedValueLists.get(sPosition));
            mText.effects.speed = speed;
            mHomeDelegate.updateNode(mText);
            mTvEffectSpeed.setText(effectSpeedValueLists.get(sPosition));
        }, type);
        itemSelectMenu.setSelectPosition(selectPosition);
        itemSelectMenu.showAboveViewArrowRight(mTvEffectSpeed);
    }

    /**
     * 特殊效果停留时间.
     */
    private void onEffectHoldTimeItemClick() {

        if (checkVarIllegal()) {
            return;
        }

        ItemSelectMenu itemSelectMenu = new ItemSelectMenu(getActivity());
        itemSelectMenu.setWidth(SizeUtils.dip2px(getActivity(), 154));
        itemSelectMenu.setHeight(SizeUtils.dip2px(getActivity(), 162));
        List<String> effectStopTimeValueLists = ResourceProvider.getEffectStopTimeValueLists();

        int selectPosition = 0;
        for (int i = 0; i < effectStopTimeValueLists.size(); i++) {
            if ((String.valueOf(mText.effects.holdTime)).equals(effectStopTimeValueLists.get(i))) {
                selectPosition = i;
                break;
            }
        }
        ItemSelectMenuAdapter.Type type = ItemSelectMenuAdapter.Type.HOLD_TIME;
        itemSelectMenu.setDefaultAdapter(effectStopTimeValueLists, selectPosition, sPosition -> {

            if (checkVarIllegal()) {
                return;
            }

            // The hold time entry is parsed to an int and stored; the row label adds the seconds
            // suffix.
            int hTime = Integer.parseInt(effectStopTimeValueLists.get(sPosition));
            mText.effects.holdTime = hTime;
            mHomeDelegate.updateNode(mText);
            mTvHoldTime.setText(effectStopTimeValueLists.get(sPosition) + getString(R.string.second));
        }, type);
        itemSelectMenu.setSelectPosition(selectPosition);
        itemSelectMenu.showAboveViewArrowRight(mTvHoldTime);
    }

    /**
     * 首尾跟播开关.
     */
    private void onHeadTailSwitch(boolean flag) {

        if (checkVarIllegal()) {
            return;
        }

        // Switch flags are pushed immediately and do not touch row visibility.
        mText.effects.headtail = flag;
        mHomeDelegate.updateNode(mText);
    }

    /**
     * 立即清除开关.
     */
    private void onClearImmediatelySwitch(boolean flag) {

        if (checkVarIllegal()) {
            return;
        }

        mText.effects.clearImmediately = flag;
        mHomeDelegate.updateNode(mText);
    }

    /**
     * 边框选项点击事件.
     */
    private void onBorderItemClick() {

        if (checkVarIllegal()) {
            return;
        }

        // Both tab types must be set before secondFirstViewClick, which chooses its adapter from
        // mSecondFirstType; the border type tab opens first.
        mSecondFirstType = SecondViewMenu.BORDER_TYPE;
        mSecondSecondType = SecondViewMenu.BORDER_SETTINGS;
        secondFirstViewClick();
        pageSwitchingByPageIndex(1, mFirstView, mSecondView);
        mHomeDelegate.toggleSecondAttrsMenu(true, false, getString(R.string.border_setting_title), "");
    }

    /**
     * 背景选项点击事件.
     */
    private void onBackgroundItemClick() {
        if (checkVarIllegal()) {
            return;
        }

        // The background tab pair is set in the same order, so the background effect grid opens
        // first.
        mSecondFirstType = SecondViewMenu.BACKGROUND_EFFECT;
        mSecondSecondType = SecondViewMenu.BACKGROUND_SETTINGS;
        secondFirstViewClick();
        pageSwitchingByPageIndex(1, mFirstView, mSecondView);
        mHomeDelegate.toggleSecondAttrsMenu(true, false, getString(R.string.background_setting_title), "");
    }

    /**
     * Dispatches on mSecondFirstType; when it is null or EFFECT_EFFECT, nothing changes.
     */
    private void secondFirstViewClick() {
        if (mSecondFirstType == SecondViewMenu.BORDER_TYPE) {
            lazyInitBorderTypeAdapter();
            mSecondRecyclerView.setLayoutManager(mSecondLayoutManager);
            mSecondRecyclerView.setAdapter(mBorderTypeAdapter);
            controlSecondMenuShowState(SecondViewMenu.BORDER_TYPE);
        } else if (mSecondFirstType == SecondViewMenu.BACKGROUND_EFFECT) {
            lazyInitBackgroundEffectAdapter();
            // Background effects use the 3-column grid; every other list on this page uses the
            // linear manager.
            mSecondRecyclerView.setLayoutManager(mSecondGridLayoutManager);
            mSecondRecyclerView.setAdapter(mBackgroundEffectAdapter);
            controlSecondMenuShowState(SecondViewMenu.BACKGROUND_EFFECT);
        }
    }

    /**
     * Dispatches on mSecondSecondType, so the right tab opens border settings or background
     * settings depending on the menu last opened.
     */
    private void secondSecondViewClick() {
        if (mSecondSecondType == SecondViewMenu.BORDER_SETTINGS) {
            lazyInitBorderEffectAdapter();
            mSecondRecyclerView.setLayoutManager(mSecondLayoutManager);
            mSecondRecyclerView.setAdapter(mBorderSettingsAdapter);
            controlSecondMenuShowState(SecondViewMenu.BORDER_SETTINGS);
        } else if (mSecondSecondType == SecondViewMenu.BACKGROUND_SETTINGS) {
            lazyInitBackgroundSettingAdapter();
            mSecondRecyclerView.setLayoutManager(mSecondLayoutManager);
            mSecondRecyclerView.setAdapter(mBackgroundSettingAdapter);
            controlSecondMenuShowState(SecondViewMenu.BACKGROUND_SETTINGS);
        }
    }

    /**
     * Resets the container to visible and both tabs to the unselected background, then marks one
     * tab, so no earlier highlight carries over.
     */
    private void controlSecondMenuShowState(SecondViewMenu secondViewMenu) {
        mSecondLeftMenuContainer.setVisibility(View.VISIBLE);
        mSecondFirstView.setBackgroundResource(R.drawable.bg_rectangle_right_bottom_ff_stroke_e4);
        mSecondSecondView.setBackgroundResource(R.drawable.bg_rectangle_right_bottom_ff_stroke_e4);
        switch (secondViewMenu) {
            case EFFECT_EFFECT:
                mSecondLeftMenuContainer.setVisibility(View.GONE);
                break;
            case BORDER_TYPE:
                mSecondFirstView.setBackgroundResource(R.drawable.bg_rectangle_only_bottom_ff_stroke_e4);
                mSecondFirstImg.setImageResource(R.drawable.menu_border_selected);
                mSecondSecondImg.setImageResource(R.drawable.menu_setting_attribute_unselected);
                break;
            case BORDER_SETTINGS:
                mSecondSecondView.setBackgroundResource(R.drawable.bg_rectangle_only_bottom_ff_stroke_e4);
                mSecondFirstImg.setImageResource(R.drawable.menu_border_unselected);
                mSecondSecondImg.setImageResource(R.drawable.menu_setting_attribute_selected);
                break;
            case BACKGROUND_EFFECT:
                mSecondFirstView.setBackgroundResource(R.drawable.bg_rectangle_only_bottom_ff_stroke_e4);
                mSecondFirstImg.setImageResource(R.drawable.menu_background_selected);
                mSecondSecondImg.setImageResource(R.drawable.menu_setting_attribute_unselected);
                break;
            case BACKGROUND_SETTINGS:
                mSecondSecondView.setBackgroundResource(R.drawable.bg_rectangle_only_bottom_ff_stroke_e4);
                mSecondFirstImg.setImageResource(R.drawable.menu_background_unselected);
                mSecondSecondImg.setImageResource(R.drawable.menu_setting_attribute_selected);
                break;
        }
    }

    @Override
    public void onInputEditChange(String text) {

        if (checkVarIllegal()) {
            return;
        }

        // An unchanged text returns early, so it neither repaints the preview nor queues an
        // update.
        if (text.equals(mText.content)) {
            return;
        }
        mTvPreview.setText(text);
        mText.content = text;
        // Debounce: each edit cancels the previous pending id and posts a new one 500 ms later.
        // For example, edits at 0 ms and 200 ms post id 0, then remove it and post id 1, so a
        // single updateNode runs at 700 ms.
        if (msgCount != 0) {
            mHandler.removeMessages(msgCount - 1);
        }
        mHandler.sendEmptyMessageDelayed(msgCount, UPDATE_EDIT_INTERVAL);
        msgCount++;
    }

    @Override
    public void onInputEditDialogSure(String text) {
        // Confirming the dialog goes through the same debounce, so the final text reaches the node
        // up to 500 ms later, or not again if it equals the current content.
        onInputEditChange(text);
    }

    @Override
    public void onColorItemClick(ColorModel model) {

        if (checkVarIllegal()) {
            return;
        }

        int size = mColorDatas.size();
        for (int i = 0; i < size; i++) {
            // Marks the entry whose color equals the clicked model's color and clears all others,
            // then redraws the list.
            mColorDatas.get(i).setSelectState(mColorDatas.get(i).getColor() == model.getColor());
        }
        mFontColorAdapter.notifyDataSetChanged();
        // The stored font color is the parsed int form of the palette string; the swatch is then
        // rebuilt with the same 3 dp rounded rectangle as onViewCreated.
        mText.fontColor = Color.parseColor(model.getColor());
        mHomeDelegate.updateNode(mText);
        GradientDrawable oval = new GradientDrawable();
        oval.setCornerRadius(SizeUtils.dip2px(HDApplication.getApp(), 3));
        oval.setColor(mText.fontColor);
        mFontColorView.getChildAt(0).setBackground(oval);
    }

    @Override
    public void onTypefaceItemClick(FontTypefaceModel model) {

        if (checkVarIllegal()) {
            return;
        }

        // Three cases: a local font is applied; a font not yet downloading starts a download
        // depending on the network; a font already downloading is ignored.
        if (model.isLocalFont()) {
            for (int i = 0; i < mTypefaceDatas.size(); i++) {
                // Selection is by font name, so exactly the entries named like the clicked font
                // are marked.
                mTypefaceDatas.get(i).setSelectState(model.getFontName().equals(mTypefaceDatas.get(i).getFontName()));
            }
            mFontTypeAdapter.notifyDataSetChanged();
            mText.fontName = model.getFontName();
            mHomeDelegate.updateNode(mText);
            mTvFontSize.setText(String.valueOf(mText.fontSize));
            mTvFontTypeName.setText(TextUtils.isEmpty(mText.fontName) ? "" : mText.fontName);
        } else if (!model.isDownloading()) {
            NetworkInfo networkInfo = NetworkUtils.getConnectedNetworkInfo(getContext());
            // A mobile connection asks for confirmation first, Wi-Fi starts the download directly,
            // and no connection, or one that is neither, shows the check-network toast.
            if (networkInfo != null && NetworkUtils.isMobile(networkInfo)) {
                FontDownloadDialog hintDialog = new FontDownloadDialog();
                hintDialog.setOnHintDialogClickListener(isOk -> {
                    if (isOk) {
                        // Marking the model as downloading before starting sends repeated taps on
                        // the same font to the ignored branch; progress and the result arrive as
                        // FontDownloadEvent.
                        model.setDownloading(true);
                        mFontTypeAdapter.notifyItemChanged(model);
                        FontLibraryDownloadUtils.getInstance().configDownloadTask(model);
                    }
                });
                hintDialog.show(getActivity().getSupportFragmentManager(), "FontDownloadHintDialog");
            } else if (networkInfo != null && NetworkUtils.isWifi(networkInfo)) {
                model.setDownloading(true);
                mFontTypeAdapter.notifyItemChanged(model);
                FontLibraryDownloadUtils.getInstance().configDownloadTask(model);
            } else {
                ToastUtils.show(getString(R.string.check_network_settings), Toast.LENGTH_SHORT);
            }
        }
    }

    @Override
    public void onFontAutoItemClick(FontAutoModel model) {

        if (checkVarIllegal()) {
            return;
        }

        // Auto size clears every fixed size entry and marks the auto entry; lineCount 1 records
        // auto mode, and the resulting size comes back through TextFontSizeEvent.
        int size = mFontSizeDatas.size();
        for (int i = 0; i < size; i++) {
            RecyclerViewDataModel recyclerViewDataModel = mFontSizeDatas.get(i);
            if (recyclerViewDataModel instanceof FontSizeModel) {
                ((FontSizeModel) recyclerViewDataModel).setSelectState(false);
            } else if (recyclerViewDataModel instanceof FontAutoModel) {
                ((FontAutoModel) recyclerViewDataModel).setSelectState(true);
            }
        }
        mTextFontSizeAdapter.notifyDataSetChanged();

        mText.lineCount = 1;
        mHomeDelegate.updateNode(mText);
        // The label shows the current fontSize at once, and handleMessage(TextFontSizeEvent)
        // refreshes it when a new size is reported.
        mTvFontSize.setText(String.valueOf(mText.fontSize));
    }

    @Override
    public void onFontSizeItemClick(FontSizeModel model) {

        if (checkVarIllegal()) {
            return;
        }

        // Marks only the entry with the clicked size and clears the auto entry.
        int size = mFontSizeDatas.size();
        for (int i = 0; i < size; i++) {
            RecyclerViewDataModel recyclerViewDataModel = mFontSizeDatas.get(i);
            if (recyclerViewDataModel instanceof FontSizeModel) {
                ((FontSizeModel) recyclerViewDataModel).setSelectState(((FontSizeModel) recyclerViewDataModel).getSize() == model.getSize());
            } else if (recyclerViewDataModel instanceof FontAutoModel) {
                ((FontAutoModel) recyclerViewDataModel).setSelectState(false);
            }
        }
        mTextFontSizeAdapter.notifyDataSetChanged();

        // A fixed size stores the size and sets lineCount to 0, the two conditions
        // onFontSizeItemClick uses to mark it when the menu reopens.
        mText.fontSize = model.getSize();
        mText.lineCount = 0;
        mHomeDelegate.updateNode(mText);
        mTvFontSize.setText(String.valueOf(mText.fontSize));
    }

    @Override
    public void onEffectItemClick(EffectModel model) {

        if (checkVarIllegal()) {
            return;
        }

        int size = mTextEffectDatas.size();
        for (int i = 0; i < size; i++) {
            // Every item of mTextEffectDatas is cast to EffectModel, so that list must hold only
            // EffectModel entries.
            EffectModel effectModel = (EffectModel) mTextEffectDatas.get(i);
            effectModel.setSelectedState(effectModel.getValue() == model.getValue());
            if (effectModel.getValue() == model.getValue()) {
                // For the matching entry, the effect settings are derived from its code: type 0
                // when ResourceProvider.checkInstanceOfContinueEffect accepts it, otherwise 1;
                // random when the code is 200; displayStatic and clearImmediately off when the
                // code is 0.
                mText.effects.type = ResourceProvider.checkInstanceOfContinueEffect(model.getValue()) ? 0 : 1;
                mText.effects.effect = model.getValue();
                mText.effects.random = model.getValue() == 200;
                mText.effects.displayStatic = model.getValue() == 0;
                mText.effects.clearImmediately = model.getValue() != 0;
            }
        }
        mTextEffectAdapter.notifyDataSetChanged();

        // Row visibility follows the new type with the same rules as onViewCreated, including
        // forcing head-tail off for effect code 204.
        if (mText.effects.type == 0) {
            mVHoldTime.setVisibility(View.GONE);
            mVClearImmediately.setVisibility(View.GONE);
            mVHeadTail.setVisibility(View.VISIBLE);
            if (mText.effects.effect == 204) {
                mText.effects.headtail = false;
                mVHeadTail.setVisibility(View.GONE);
            }
        } else if (mText.effects.type == 1) {
            mVHeadTail.setVisibility(View.GONE);
            mVHoldTime.setVisibility(View.VISIBLE);
            mVClearImmediately.setVisibility(View.VISIBLE);
        }

        // 更新显示.
        String effectName = "";
        for (int i = 0; i < mTextEffectList.size(); i++) {
            Map<String, Object> stringObjectMap = mTextEffectList.get(i);
            if (mText.effects.effect == (int) stringObjectMap.get("value")) {
                effectName = stringObjectMap.get("name").toString();
                break;
            }
        }
        mTvEffect.setText(effectName);
        mHeadTailSwitch.setChecked(mText.effects.headtail);
        mClearImmediatelySwitch.setChecked(mText.effects.clearImmediately);

        // One update is sent after all effect fields are written.
        mHomeDelegate.updateNode(mText);
    }

    @Override
    public void onCancelBorderItemClick(CancelBorderTypeModel model) {
        if (checkVarIllegal()) {
            return;
        }

        // Cancelling marks the cancel entry and clears every border entry, then disables the
        // border and pushes the Border object.
        model.setSelectedState(true);

        for (int i = 0; i < mBorderTypeDatas.size(); i++) {
            if (mBorderTypeDatas.get(i) instanceof BorderTypeModel) {
                ((BorderTypeModel) mBorderTypeDatas.get(i)).setSelectedState(false);
            }
        }

        mBorderTypeAdapter.notifyDataSetChanged();
        // The preview is cleared before the row refresh, so the row shows the "no border" text.
        mCurrentBorderBitmap = null;
        controlBorderInfoShowState();
        mBorder.enable = false;
        mHomeDelegate.updateNode(mBorder);
    }

    @Override
    public void onChooseBorderItemCLick(BorderTypeModel borderTypeModel) {

        if (checkVarIllegal()) {
            return;
        }

        // The border thickness is the bitmap height divided by 6, and the area must keep at least
        // 8 by 8 inside it. For example, a height of 12 gives 2: a 64 by 16 area leaves 60 by 12
        // and is accepted, while a 64 by 10 area leaves 60 by 6 and is refused.
        Bitmap bitmap = (Bitmap) borderTypeModel.getBorderInfo().get("value");
        int dotSize = bitmap.getHeight() / 6;
        int width = mTextArea.width - 2 * dotSize;
        int height = mTextArea.height - 2 * dotSize;
        if (width >= 8 && height >= 8) {
            ((CancelBorderTypeModel) mBorderTypeDatas.get(0)).setSelectedState(false);
            for (int i = 0; i < mBorderTypeDatas.size(); i++) {
                if (mBorderTypeDatas.get(i) instanceof BorderTypeModel) {
                    BorderTypeModel borderType = (BorderTypeModel) mBorderTypeDatas.get(i);
                    // Entries are matched by group id and index within the group; only the match
                    // is marked and written into mBorder.
                    if (borderType.getGroupId() == borderTypeModel.getGroupId() && borderType.getIndexOfGroup() == borderTypeModel.getIndexOfGroup()) {
                        borderType.setSelectedState(true);
                        mBorder.enable = true;
                        mBorder.path = borderType.getBorderInfo().get("fullPath").toString();
                        // The border stored on the model is scaled to one sixth in both
                        // directions. For example, a 120 by 12 bitmap becomes 20 by 2, giving
                        // length 20 and size 2.
                        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 6, bitmap.getHeight() / 6, true);
                        mBorder.image = scaledBitmap;
                        mBorder.length = scaledBitmap.getWidth();
                        mBorder.size = scaledBitmap.getHeight();
                    } else {
                        borderType.setSelectedState(false);
                    }
                }
            }
            mBorderTypeAdapter.notifyDataSetChanged();
            // The unscaled bitmap is kept for the preview row, while mBorder.image holds the
            // scaled copy.
            mCurrentBorderBitmap = bitmap;
            controlBorderInfoShowState();
            mHomeDelegate.updateNode(mBorder);
        } else {
            // When the area is too small for the border, nothing is selected or changed and only a
            // toast appears.
            ToastUtils.show(getString(R.string.could_not_add_border), Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onNumberChooseItemPosition(HDNumberPickerModel model, int middleIndex) {
        if (checkVarIllegal()) {
            return;
        }

        ((HDNumberPickerModel) mBorderSettingsDatas.get(1)).setMiddleIndex(middleIndex);
        // Assumes item 1 of the settings list is the number picker; the picked index selects the
        // speed from ResourceProvider's border speed list.
        mBorder.speed = (int) ResourceProvider.getBorderEffectSpeedValueList().get(middleIndex);
        mHomeDelegate.updateNode(mBorder);
    }

    @Override
    public void onEffectItemClick(BorderEffectModel model) {
        if (checkVarIllegal()) {
            return;
        }

        // Marks only the border effect whose value equals the clicked one, then stores that value
        // as the border effect.
        int size = mBorderSettingsDatas.size();
        for (int i = 0; i < size; i++) {
            RecyclerViewDataModel recyclerViewModel = mBorderSettingsDatas.get(i);
            if (recyclerViewModel instanceof BorderEffectModel) {
                ((BorderEffectModel) recyclerViewModel).setSelectedState(((BorderEffectModel) recyclerViewModel).getValue() == model.getValue());
            }
        }
        mBorderSettingsAdapter.notifyDataSetChanged();
        mBorder.effects = model.getValue();
        mHomeDelegate.updateNode(mBorder);
    }

    /**
     * Background picker callback wired in lazyInitBackgroundSettingAdapter; it assumes item 1 of
     * the settings list is the picker.
     */
    public void onBackgroundNumberChooseItemPosition(HDNumberPickerModel model, int middleIndex) {
        if (checkVarIllegal()) {
            return;
        }

        ((HDNumberPickerModel) mBackgroundSettingDatas.get(1)).setMiddleIndex(middleIndex);
        // The picked index selects the speed from the background speed list, and the value is
        // logged after the update.
        mBackground.speed = ResourceProvider.getBackgroundEffectSpeedValueList().get(middleIndex);
        mHomeDelegate.updateNode(mBackground);
        Log.d(TAG, "onNumberChooseItemPosition: " + mBackground.speed);
    }

    @Override
    public void onEffectItemClick(BackgroundModel model) {
        if (checkVarIllegal()) {
            return;
        }

        // Selection is by index within the group, so exactly the clicked position is marked.
        int size = mBackgroundEffectDatas.size();
        for (int i = 0; i < size; i++) {
            RecyclerViewDataModel recyclerViewModel = mBackgroundEffectDatas.get(i);
            if (recyclerViewModel instanceof BackgroundModel) {
                ((BackgroundModel) recyclerViewModel).setSelectedState(((BackgroundModel) recyclerViewModel).getIndexOfGroup() == model.getIndexOfGroup());
            }
        }
        mBackgroundEffectAdapter.notifyDataSetChanged();
        // Group index 0 turns the background off; any other index enables it with effects set to
        // index minus one. For example, index 3 stores 2, and the row then shows
        // mBgEffectList.get(2).
        if (model.getIndexOfGroup() == 0) {
            mBackground.enable = false;
        } else {
            mBackground.enable = true;
            mBackground.effects = model.getIndexOfGroup() - 1;
            Log.d(TAG, "onEffectItemClick: " + mBackground.effects);
        }
        // The row summary is refreshed before the update is pushed, so it matches the new enable
        // and effect values.
        controlBackgroundInfoShowState();
        mHomeDelegate.updateNode(mBackground);
    }

    /**
     * Returns true, meaning "stop", when the delegate or the area, or the area's text, border or
     * background, is missing. It checks the area's current fields, while the handlers act on the
     * objects cached by setTextArea.
     */
    private boolean checkVarIllegal() {
        return mHomeDelegate == null || mTextArea == null || mTextArea.getText() == null || mTextArea.border == null || mTextArea.background == null;
    }

    /**
     * Runs on the main thread and does not depend on the area, so it also updates models while no
     * area is set.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMessage(FontDownloadEvent event) {
        if (event == null) {
            return;
        }

        FontTypefaceModel model = event.model;

        // Progress is stored on every event; success marks the font local, error marks it not
        // local and shows a failure toast, and either one clears the downloading flag.
        model.setProgress(event.progress);
        if (event.success) {
            model.setDownloading(false);
            model.setLocalFont(true);
        }
        if (event.error) {
            model.setDownloading(false);
            model.setLocalFont(false);
            ToastUtils.show(getString(R.string.input_fragment_download_font) + model.getFontName() + getString(R.string.failed_word), Toast.LENGTH_SHORT);
        }
        // The list is refreshed only if the typeface adapter has been built.
        if (mFontTypeAdapter != null) {
            mFontTypeAdapter.notifyItemChanged(model);
        }
    }

    /**
     * The fontSize label is refreshed only while the Text is in auto mode (lineCount 1).
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMessage(TextFontSizeEvent event) {

        if (checkVarIllegal()) {
            return;
        }

        if (mText.lineCount != 1) {
            return;
        }

        if (event == null || event.text == null) {
            return;
        }

        // Reference comparison ignores size events for any Text other than the one being edited.
        if (event.text != mText) {
            return;
        }

        mTvFontSize.setText(String.valueOf(mText.fontSize));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMessage(WidgetMenuToggleEvent widgetMenuToggleEvent) {
        // The flag chooses the page: second page when set, first page otherwise.
        if (widgetMenuToggleEvent.isWidgetMenuShowFlag()) {
            pageSwitchingByPageIndex(1, mFirstView, mSecondView);
        } else {
            pageSwitchingByPageIndex(0, mFirstView, mSecondView);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters on view destruction, the counterpart of the registration in initVariables,
        // so events stop reaching the fragment while it has no view.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Must be called before the view is created so that onViewCreated can fill its values; a null
     * area throws at the getText call.
     */
    public void setTextArea(TextArea textArea) {
        mTextArea = textArea;
        mText = mTextArea.getText();
        mBorder = mTextArea.border;
        mBackground = mTextArea.background;
    }
}
