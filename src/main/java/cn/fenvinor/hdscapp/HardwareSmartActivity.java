/*
 * Runs a step-by-step wizard that configures an LED control card's panel settings over a
 * SmartSettingService session. The steps are unit width, data polarity, OE polarity, an optional
 * color channel step, line height, scan type and point tracing. Each "next" handler stores the
 * value collected on its page, applies it to the session and enters the next session step. Each
 * "previous" handler re-enters or cancels the step it leaves. The pages are inflated once and
 * shown in a non-swipeable pager whose step indices shift when the color channel page is left out.
 * On completion the session produces FPGA and non-FPGA byte data, sends one of them to the card,
 * and a save dialog then writes both as user files, returns the file id with result code 4 and
 * closes the activity.
 */
package cn.fenvinor.hdscapp;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenvinor.hdscapp.adapter.HardwareSmartBrightLinesAdapter;
import cn.fenvinor.hdscapp.base.BaseActivity;
import cn.fenvinor.hdscapp.entity.model.NumberModel;
import cn.fenvinor.hdscapp.fragment.HardwareSmartSaveFragment;
import cn.fenvinor.hdscapp.util.DeviceLink;
import cn.fenvinor.hdscapp.util.HardwareSetFileUtils;
import cn.fenvinor.hdscapp.util.ToastUtils;
import cn.fenvinor.hdscapp.view.CustomViewPager;
import cn.fenvinor.hdscapp.view.HardwareItemColorChannel;
import cn.fenvinor.hdscapp.view.HardwareItemRadioGroup;
import cn.fenvinor.hdscapp.view.HardwareItemSelect;
import cn.fenvinor.hdscapp.view.TracePointView;

import com.fenvinor.applibs.common.util.DateHelper;
import com.fenvinor.applibs.common.util.KeyboardUtils;
import com.fenvinor.applibs.common.util.SystemBarHelper;
import com.fenvinor.applibs.entity.model.ResultMsg;
import com.fenvinor.applibs.entity.model.simplecolor.HardwareSetFile;
import com.fenvinor.applibs.entity.model.simplecolor.SimpleColorCard;
import com.fenvinor.applibs.transmit.simpleColor.SmartSettingService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 硬件信息 智能配置
 */

public class HardwareSmartActivity extends BaseActivity implements TextWatcher, HardwareItemRadioGroup.OnHardwareItemRadioGroupListener,
        HardwareItemSelect.OnHardwareItemSelectListener, HardwareItemColorChannel.OnHardwareItemColorChannelListener,
        HardwareSmartBrightLinesAdapter.OnNumberItemClickListener, HardwareSmartSaveFragment.OnHardwareSmartSaveClickListener {

    private static final String TAG = "HardwareSmart";

    private TextView mTvStep;
    private CustomViewPager mViewPager;
    private ViewPagerAdapter mPagerAdapter;
    private View mUnitWidthPage;
    private View mDataPolarityPage;
    private View mOEPolarityPage;
    private View mColorChannelPage;
    private View mLineHeightPage;
    private View mScanTypePage;
    private View mTracePointPage;

    private SimpleColorCard mDevice;
    private LayoutInflater mInflater;

    //是否支持智能配置
    private boolean mSupportSmartSetting;
    /**
     * Integer color mode of the card. 0 drops the color channel page from the pager, and 1 keeps
     * the page but hides channels C and D.
     */
    private int mOriginalColorType;

    /**
     * These page indices are not final because ViewPagerAdapter's constructor decrements
     * TOTAL_PAGES and the three indices after the color page when that page is left out. For color
     * mode 0 they become 6, 3, 4 and 5.
     */
    private int TOTAL_PAGES = 7;
    private int UNIT_WIDTH_PAGE = 0;
    private int DATA_POLARITY_PAGE = 1;
    private int OE_POLARITY_PAGE = 2;
    private int COLOR_CHANNEL_PAGE = 3;
    private int LINE_HEIGHT_PAGE = 4;
    private int SCAN_TYPE_PAGE = 5;
    private int TRACE_POINT_PAGE = 6;

    private HardwareItemRadioGroup mCommonItemRadioGroup;
    private EditText mEditUnitBoard;

    private HardwareItemSelect mDataItemSelectedA;
    private HardwareItemSelect mDataItemSelectedB;
    private TextView mTvDataA;
    private TextView mTvDataB;

    private HardwareItemSelect mOEItemSelectedA;
    private HardwareItemSelect mOEItemSelectedB;
    private HardwareItemSelect mOEItemSelectedNoChanged;
    private TextView mTvOEA;
    private TextView mTvOEB;

    private HardwareItemColorChannel mColorChannelA;
    private HardwareItemColorChannel mColorChannelB;
    private HardwareItemColorChannel mColorChannelC;
    private HardwareItemColorChannel mColorChannelD;

    private RecyclerView mLoadWidthRecyclerView;
    private HardwareSmartBrightLinesAdapter mLoadWidthAdapter;
    private List<NumberModel> mLoadWidthNumbers;

    private RecyclerView mScanDecideRecyclerView;
    private HardwareSmartBrightLinesAdapter mScanDecideAdapter;
    private List<NumberModel> mScanDecideNumbers;
    /**
     * Tags handed to each HardwareSmartBrightLinesAdapter so the shared onNumberItemClick callback
     * can tell the line-height grid from the scan-type grid.
     */
    private final int ADAPTER_FROM_LOAD_WIDTH = 1;
    private final int ADAPTER_FROM_SCAN_DECIDE = 2;

    private TracePointView mTracePointView;
    private Button mBackPoint;
    private Button mInsetEmptyPoint;
    private Button mResetPoint;

    private FragmentManager mFragmentManager;
    private HardwareSmartSaveFragment mSaveConfigurationFragment;

    private SmartSettingService mSmartSetting;

    private List<String> mUnitBoardWidths; //单元板宽列表
    private int mCurrentPageIndex = 0;
    /**
     * Unit width in columns. 0 means no valid width is set yet, which happens while the edit box
     * is being typed in or is empty, and gotoUnitWidthNext blocks on it.
     */
    private int mCurrentUnitWidth = 16;
    /**
     * -1 until an item is selected. Data polarity uses 0 and 1 for A and B. OE polarity also uses
     * 2 for the "no change" item.
     */
    private int mCurrentDataSelectorIndex = -1;
    private int mCurrentOESelectorIndex = -1;
    /**
     * These four initial values must match the setSelectedColorChannel calls in initViewStep3,
     * because they are sent as-is if the user never taps a color.
     */
    private int mCurrentColorChannelAValue = 1;
    private int mCurrentColorChannelBValue = 2;
    private int mCurrentColorChannelCValue = 1;
    private int mCurrentColorChannelDValue = 2;
    /**
     * 0 means no number has been picked in the grid, and the next button on that page refuses to
     * continue. Otherwise the value is 1 to 32.
     */
    private int mCurrentLineHeightCount = 0;
    private int mCurrentScanTypeCount = 0;

    private byte[] mFpgaData;   //fpga格式模式
    private byte[] mNoFpgaData; //非fpga格式

    private HardwareSetFileUtils mHardwareSetFileUtils;
    private int mFileId;    //配置文件ID

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a current card and model there is nothing to configure, so the activity closes
        // before any layout is set.
        if (!initVariables()) {
            finish();
            return;
        }

        initViews();
    }


    private boolean initVariables() {

        // The session is opened here with the card's IP address, card id and color mode.
        // enterSmartSetting comes first, then enterUnitWidthSetting, because the wizard opens on
        // the unit width page.
        mDevice = DeviceLink.getInstance().getCurrentCard();
        if (mDevice == null || mDevice.getModel() == null)
            return false;

        String ipAddress = mDevice.getNetParams().getIpAddress();
        String cardId = mDevice.getCardId();
        // This flag decides which file set HardwareSetFileUtils works with and which of the two
        // generated byte arrays is sent to the card.
        mSupportSmartSetting = mDevice.getModel().getSmartSeting();
        mHardwareSetFileUtils = HardwareSetFileUtils.getInstance();
        mHardwareSetFileUtils.init(this, mSupportSmartSetting);

        mOriginalColorType = mDevice.getColorMode().getIntValue();
        mSmartSetting = new SmartSettingService(ipAddress, cardId,mOriginalColorType);
        // The handler holds the activity weakly, so results posted by the session after the
        // activity is gone are dropped.
        mSmartSetting.setHandler(new UIHandler(this));
        mSmartSetting.enterSmartSetting();
        mSmartSetting.enterUnitWidthSetting();


        // The order of this list is the radio group's position order. Position 0 is 16, which
        // matches the default mCurrentUnitWidth.
        mUnitBoardWidths = new ArrayList<>();
        mUnitBoardWidths.add("16");
        mUnitBoardWidths.add("32");
        mUnitBoardWidths.add("64");

        // Numbers 1 to 32 for the line-height grid. The indices 3, 7, 9, 15, 19 and 31 mark the
        // numbers 4, 8, 10, 16, 20 and 32 as highlighted.
        mLoadWidthNumbers = new ArrayList<>();
        for (int i = 0 ; i < 32 ; i++){
            NumberModel numberModel = new NumberModel();
            numberModel.setNum(i + 1);
            if (i == 3 || i == 7 || i == 9 || i == 15 || i == 19 || i == 31){
                numberModel.setHighlight(true);
            }else {
                numberModel.setHighlight(false);
            }
            mLoadWidthNumbers.add(numberModel);
        }

        // The same 1 to 32 set for the scan-type grid, with the numbers 1, 2 and 4 highlighted.
        mScanDecideNumbers = new ArrayList<>();
        for (int i = 0 ; i < 32 ; i ++){
            NumberModel numberModel = new NumberModel();
            numberModel.setNum(i + 1);
            if (i == 0 || i == 1 || i == 3){
                numberModel.setHighlight(true);
            }else {
                numberModel.setHighlight(false);
            }
            mScanDecideNumbers.add(numberModel);
        }

        mInflater = LayoutInflater.from(this);

        return true;
    }

    private void initViews() {
        setContentView(R.layout.activity_hardware_smart);
        SystemBarHelper.integrationStatusBar(this);

        mTvStep = (TextView) findViewById(R.id.tv_step);
        mViewPager = (CustomViewPager) findViewById(R.id.view_pager_smart);
        // Closing the page only finishes the activity. The session is cancelled in onDestroy.
        findViewById(R.id.img_close_page).setOnClickListener((v) -> finish());

        // All pages must be inflated and wired before initViewPager builds its adapter from them.
        initChildPages();
        initViewPager();
    }


    /*********************
     * 初始化所有子页面
     ********************/
    private void initChildPages() {
        // Pages are inflated without a parent because ViewPagerAdapter attaches and detaches them
        // itself.
        mUnitWidthPage = mInflater.inflate(R.layout.view_hardware_smart_step_0, null);
        mDataPolarityPage = mInflater.inflate(R.layout.view_hardware_smart_step_1, null);
        mOEPolarityPage = mInflater.inflate(R.layout.view_hardware_smart_step_2, null);
        mColorChannelPage = mInflater.inflate(R.layout.view_hardware_smart_step_3, null);
        mLineHeightPage = mInflater.inflate(R.layout.view_hardware_smart_step_4, null);
        mScanTypePage = mInflater.inflate(R.layout.view_hardware_smart_step_5, null);
        mTracePointPage = mInflater.inflate(R.layout.view_hardware_smart_step_6, null);

        initViewStep0();
        initViewStep1();
        initViewStep2();
        initViewStep3();
        initViewStep4();
        initViewStep5();
        initViewStep6();
    }

    /*** 初始化第一页：单元板宽设置 ***/
    private void initViewStep0() {
        mCommonItemRadioGroup = (HardwareItemRadioGroup) mUnitWidthPage.findViewById(R.id.hardware_item_radio_group);
        mEditUnitBoard = (EditText) mUnitWidthPage.findViewById(R.id.edit_unit_board);

        // Radio position 0 selects 16.
        mCommonItemRadioGroup.updateRadioGroupValues(mUnitBoardWidths, 0);
        mCommonItemRadioGroup.setOnCheckedChanged(this);
        // The lambda returns editTextTouch's false, so the EditText still gets the touch for focus
        // and cursor placement.
        mEditUnitBoard.setOnTouchListener((View v, MotionEvent event) -> editTextTouch(v, event));
        // The activity is the text watcher, so beforeTextChanged and afterTextChanged below drive
        // mCurrentUnitWidth for every edit.
        mEditUnitBoard.addTextChangedListener(this);

        mUnitWidthPage.findViewById(R.id.btn_next).setOnClickListener((v) -> gotoUnitWidthNext());
    }

    /*** 初始化第二页：数据极性 ***/
    private void initViewStep1() {
        mTvDataA = (TextView) mDataPolarityPage.findViewById(R.id.tv_a);
        mTvDataB = (TextView) mDataPolarityPage.findViewById(R.id.tv_b);
        mDataItemSelectedA = (HardwareItemSelect) mDataPolarityPage.findViewById(R.id.hardware_item_a_bright);
        mDataItemSelectedB = (HardwareItemSelect) mDataPolarityPage.findViewById(R.id.hardware_item_b_bright);

        mTvDataA.setOnClickListener((v) -> dataSettingClick(true));
        mTvDataB.setOnClickListener((v) -> dataSettingClick(false));
        // The listener is registered before performClick below, so the default click can reach
        // onHardwareItemSelectClick and set mCurrentDataSelectorIndex to 0.
        mDataItemSelectedA.setOnHardwareItemSelectListener(this);
        mDataItemSelectedB.setOnHardwareItemSelectListener(this);

        mDataPolarityPage.findViewById(R.id.btn_previous).setOnClickListener((v) -> gotoDataPolarityPrevious());
        mDataPolarityPage.findViewById(R.id.btn_next).setOnClickListener((v) -> gotoDataPolarityNext());

        // This simulates a tap on A so the page opens with A chosen. The index stays -1 only if
        // the view does not forward the click to its listener.
        mDataItemSelectedA.performClick();//默认选择A
    }

    /*** 初始化第三页：OE极性 ***/
    private void initViewStep2() {
        mTvOEA = (TextView) mOEPolarityPage.findViewById(R.id.tv_a);
        mTvOEB = (TextView) mOEPolarityPage.findViewById(R.id.tv_b);
        mOEItemSelectedA = (HardwareItemSelect) mOEPolarityPage.findViewById(R.id.hardware_item_a_bright);
        mOEItemSelectedB = (HardwareItemSelect) mOEPolarityPage.findViewById(R.id.hardware_item_b_bright);
        mOEItemSelectedNoChanged = (HardwareItemSelect) mOEPolarityPage.findViewById(R.id.hardware_item_no_change);

        mTvOEA.setOnClickListener((v) -> oeSettingClick(true));
        mTvOEB.setOnClickListener((v) -> oeSettingClick(false));
        mOEItemSelectedA.setOnHardwareItemSelectListener(this);
        mOEItemSelectedB.setOnHardwareItemSelectListener(this);
        mOEItemSelectedNoChanged.setOnHardwareItemSelectListener(this);

        mOEPolarityPage.findViewById(R.id.btn_previous).setOnClickListener((v) -> gotoOEPolarityPrevious());
        mOEPolarityPage.findViewById(R.id.btn_next).setOnClickListener((v) -> gotoOEPolarityNext());

        // This works as on the data page, but for the OE index, which starts at 0.
        mOEItemSelectedA.performClick();//默认选择A

    }

    /*** 初始化第四页：颜色通道 ***/
    private void initViewStep3() {
        mColorChannelA = (HardwareItemColorChannel) mColorChannelPage.findViewById(R.id.color_channel_a);
        mColorChannelB = (HardwareItemColorChannel) mColorChannelPage.findViewById(R.id.color_channel_b);
        mColorChannelC = (HardwareItemColorChannel) mColorChannelPage.findViewById(R.id.color_channel_c);
        mColorChannelD = (HardwareItemColorChannel) mColorChannelPage.findViewById(R.id.color_channel_d);

        mColorChannelPage.findViewById(R.id.btn_previous).setOnClickListener((v) -> gotoColorChannelPrevious());
        mColorChannelPage.findViewById(R.id.btn_next).setOnClickListener((v) -> gotoColorChannelNext());

        Log.d(TAG, "initViewStep3: " + mDevice.getColorModeValue());
        // Each channel builds its color choices from the card's color mode before any selection is
        // applied.
        mColorChannelA.generateColorChannelByColorMode(mDevice.getColorModeValue());
        mColorChannelB.generateColorChannelByColorMode(mDevice.getColorModeValue());
        mColorChannelC.generateColorChannelByColorMode(mDevice.getColorModeValue());
        mColorChannelD.generateColorChannelByColorMode(mDevice.getColorModeValue());

        mColorChannelA.setOnHardwareItemColorChannelListener(this);
        mColorChannelB.setOnHardwareItemColorChannelListener(this);
        mColorChannelC.setOnHardwareItemColorChannelListener(this);
        mColorChannelD.setOnHardwareItemColorChannelListener(this);

        // These defaults mirror the initial mCurrentColorChannel values of 1, 2, 1 and 2.
        mColorChannelA.setSelectedColorChannel(1);
        mColorChannelB.setSelectedColorChannel(2);
        mColorChannelC.setSelectedColorChannel(1);
        mColorChannelD.setSelectedColorChannel(2);
    }

    /*** 初始化第五页：行高设置 ***/
    private void initViewStep4() {
        mLoadWidthRecyclerView = (RecyclerView) mLineHeightPage.findViewById(R.id.view_pager);
        // Eight columns lay the 32 numbers out in four rows. The scan-type page below uses the
        // same layout.
        mLoadWidthRecyclerView.setLayoutManager(new GridLayoutManager(this,8));
        mLoadWidthAdapter = new HardwareSmartBrightLinesAdapter(this,mLoadWidthNumbers);
        mLoadWidthAdapter.setListener(this,ADAPTER_FROM_LOAD_WIDTH);
        mLoadWidthRecyclerView.setAdapter(mLoadWidthAdapter);

        mLineHeightPage.findViewById(R.id.btn_previous).setOnClickListener((v) -> gotoLineHeightPrevious());
        mLineHeightPage.findViewById(R.id.btn_next).setOnClickListener((v) -> gotoLineHeightNext());
    }

    /*** 初始化第六页：扫描类型 ***/
    private void initViewStep5() {
        mScanDecideRecyclerView = (RecyclerView) mScanTypePage.findViewById(R.id.view_pager);
        mScanDecideRecyclerView.setLayoutManager(new GridLayoutManager(this,8));
        mScanDecideAdapter = new HardwareSmartBrightLinesAdapter(this,mScanDecideNumbers);
        mScanDecideAdapter.setListener(this,ADAPTER_FROM_SCAN_DECIDE);
        mScanDecideRecyclerView.setAdapter(mScanDecideAdapter);

        mScanTypePage.findViewById(R.id.btn_previous).setOnClickListener((v) -> gotoScanTypePrevious());
        mScanTypePage.findViewById(R.id.btn_next).setOnClickListener((v) -> gotoScanTypeNext());
    }

    /*** 初始化第七页：描点 ***/
    private void initViewStep6() {
        mTracePointView = (TracePointView) mTracePointPage.findViewById(R.id.excel_view);
        mBackPoint = (Button) mTracePointPage.findViewById(R.id.btn_back);
        mInsetEmptyPoint = (Button) mTracePointPage.findViewById(R.id.btn_insert_empty_point);
        mResetPoint = (Button) mTracePointPage.findViewById(R.id.btn_reset);

        mTracePointView.setCellSize(35, 20);

        mBackPoint.setOnClickListener((v) -> onBackPointClick());
        mInsetEmptyPoint.setOnClickListener((v) -> onInsertEmptyPointClick());
        mResetPoint.setOnClickListener((v) -> onResetPointClick());

        // The callback links the view to mSmartSetting for grid size and point pushes and pops.
        mTracePointView.setCallback(new TracePointCallback());

        mTracePointPage.findViewById(R.id.btn_previous).setOnClickListener((v) -> gotoTracePointPrevious());
        mTracePointPage.findViewById(R.id.btn_complete).setOnClickListener((v) -> smartSettingComplete());
    }


    /**
     * 初始化页面
     */
    private void initViewPager() {
        // The adapter is created before showStep reads TOTAL_PAGES, so the step label already
        // reflects a dropped color page. For example, a mono card shows "6-1" on open.
        mPagerAdapter = new ViewPagerAdapter(mOriginalColorType);
        mViewPager.setAdapter(mPagerAdapter);

        //禁止手动左右滑动页
        mViewPager.setCanScroll(false);
        // Swiping is disabled, so pages change only through skipPage from the buttons.
        mViewPager.setCurrentItem(mCurrentPageIndex);
        showStep(true, TOTAL_PAGES, mCurrentPageIndex + 1);
    }

    /**
     * An inner, non-static class, because it reads the pre-inflated page views and lowers the
     * activity's page counters.
     */
    class ViewPagerAdapter extends PagerAdapter {

        private List<View> mViews;

        /**
         * Pages are listed in wizard order, and their position in mViews is the index the page
         * constants refer to.
         */
        public ViewPagerAdapter(int colorType) {
            mViews = new ArrayList<>();
            mViews.add(mUnitWidthPage);
            mViews.add(mDataPolarityPage);
            mViews.add(mOEPolarityPage);

            //根据不同颜色模式来选择是否添加颜色通道页
            if (colorType != 0) {
                // Included for every non-zero color mode.
                mViews.add(mColorChannelPage);
            } else {
                //单色屏无需配置颜色通道
                TOTAL_PAGES--;
                // With the color page gone, every page after OE polarity moves up by one position.
                LINE_HEIGHT_PAGE--;
                SCAN_TYPE_PAGE--;
                TRACE_POINT_PAGE--;
            }

            //双基色屏隐藏C、D两个通道
            if (colorType == 1) {
                // Hidden channels are not removed, so C and D keep their default values and are
                // still passed to setColorChannelIndex.
                mColorChannelPage.findViewById(R.id.color_channel_c).setVisibility(View.GONE);
                mColorChannelPage.findViewById(R.id.color_channel_d).setVisibility(View.GONE);

            }
            // These three pages are always present, after the optional color page.
            mViews.add(mLineHeightPage);
            mViews.add(mScanTypePage);
            mViews.add(mTracePointPage);
        }

        @Override
        public int getCount() {
            return mViews.size();
        }


        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The same view object is reused each time a position is shown, so it must be detached
            // by destroyItem before it is added again. Android rejects adding a view that already
            // has a parent.
            View pageView = mViews.get(position);
            container.addView(pageView);
            return pageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object pageView) {
            // This removes the stored view for the position rather than the passed object. Both
            // are the same view.
            container.removeView(mViews.get(position));
        }

        @Override
        public boolean isViewFromObject(View pageView, Object another) {
            // The page key returned by instantiateItem is the view itself, so identity comparison
            // is enough.
            return pageView == another;
        }
    }

    private void showSaveHardwareSmartConfigurationDialog() {

        // The manager is fetched lazily and kept, because onHardwareSmartSaveSureClick reuses it
        // to remove the dialog.
        if (mFragmentManager == null)
            mFragmentManager = getSupportFragmentManager();

        Bundle bundle = new Bundle();
        // The suggested name is the current date as eight digits followed by an underscore, for
        // the user to complete.
        String date = DateHelper.dateToString(new Date(), "yyyyMMdd");
        bundle.putString("SmartName", date + "_");
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        mSaveConfigurationFragment = new HardwareSmartSaveFragment();
        mSaveConfigurationFragment.setArguments(bundle);
        mSaveConfigurationFragment.setOnHardwareSmartSaveClickListener(this);
        // The fragment is added by tag with no container. The activity is registered as its
        // listener, so the confirm button lands in onHardwareSmartSaveSureClick.
        fragmentTransaction.add(mSaveConfigurationFragment, "save");
        fragmentTransaction.commit();
        // The keyboard is opened so the name can be typed straight away.
        KeyboardUtils.showSoftInput(this);
    }


    /**
     * Static so that it holds no implicit reference to the activity. Queued messages then cannot
     * keep a closed activity alive.
     */
    private static class UIHandler extends Handler {

        private WeakReference<HardwareSmartActivity> mWeakReference;

        public UIHandler(HardwareSmartActivity activity) {
            mWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            HardwareSmartActivity activity = mWeakReference.get();
            if (activity == null)
                return;

            // Only ResultMsg payloads are handled, and any other message is ignored.
            if (msg.obj == null || !(msg.obj instanceof ResultMsg))
                return;

            ResultMsg resultMsg = (ResultMsg) msg.obj;
            // A successful result has no visible effect. Only failures are toasted, with the
            // message resolved against the activity.
            if (!resultMsg.isSuccess()) {
                Toast.makeText(activity, resultMsg.getErrorMessage(activity), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /************ 第一页：单元板宽设置 ************/

    @Override
    public void onHardwareItemRadioGroupCheckedChanged(TextView label, int position) {
        // This runs when a radio item is checked. The radio state is updated first, and then the
        // width is parsed from the label list, so position 1 gives 32.
        try {
            mCommonItemRadioGroup.updateRadioGroupState(position);
            mCurrentUnitWidth = Integer.parseInt(mUnitBoardWidths.get(position));
        } catch (NumberFormatException exc) {
            // If the label is not a number, the code falls back to the first option, 16, both in
            // state and in UI.
            mCurrentUnitWidth = 16;
            mCommonItemRadioGroup.updateRadioGroupState(0);
        }
        // Choosing a preset hides any keyboard left open by the custom width box.
        KeyboardUtils.hideSoftInput(this);
    }

    /**
     * Touching the custom box deselects the presets and clears the width. afterTextChanged then
     * re-reads whatever is already typed, so an existing "48" becomes the width again at once.
     */
    private boolean editTextTouch(View v, MotionEvent event) {
        if (v == mEditUnitBoard) {
            mCommonItemRadioGroup.updateRadioGroupState(-1);
            mCurrentUnitWidth = 0;
            afterTextChanged(mEditUnitBoard.getText());
        }
        // Returning false leaves the touch unconsumed.
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Every edit first clears the preset selection and the width. afterTextChanged then
        // restores the width if the new text is valid, and an empty box leaves it at 0.
        mCommonItemRadioGroup.updateRadioGroupState(-1);
        mCurrentUnitWidth = 0;
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Empty text keeps the width at 0, which gotoUnitWidthNext then rejects.
        if (TextUtils.isEmpty(editable.toString()))
            return;

        try {
            // Accepted values are 1 to 64. For example, typing "70" rewrites the box to "16" and
            // puts the cursor at the end. That setText runs the watcher again, which parses "16"
            // and settles on 16.
            int value = Integer.parseInt(mEditUnitBoard.getText().toString());
            if (value <= 0 || value > 64) {
                mEditUnitBoard.setText(String.valueOf(16));
                mEditUnitBoard.setSelection(mEditUnitBoard.getText().length());
                value = 16;
            }
            mCurrentUnitWidth = value;
        } catch (NumberFormatException e) {
            mEditUnitBoard.setText("16");
            mCurrentUnitWidth = 16;
        }
    }


    /************ 第2页：数据极性 ************/
    @Override
    public void onHardwareItemSelectClick(HardwareItemSelect hardwareItemSelect) {
        // The data polarity and OE polarity pages share this callback. Identity against the stored
        // views picks the page, and each branch clears the other items on that page so only one
        // stays selected.
        if (hardwareItemSelect == mDataItemSelectedA) {
            mCurrentDataSelectorIndex = 0;
            mDataItemSelectedA.setSelectedState(true);
            mDataItemSelectedB.setSelectedState(false);
        } else if (hardwareItemSelect == mDataItemSelectedB) {
            mCurrentDataSelectorIndex = 1;
            mDataItemSelectedA.setSelectedState(false);
            mDataItemSelectedB.setSelectedState(true);
        } else if (hardwareItemSelect == mOEItemSelectedNoChanged) {
            mCurrentOESelectorIndex = 2;
            mOEItemSelectedNoChanged.setSelectedState(true);
            mOEItemSelectedA.setSelectedState(false);
            mOEItemSelectedB.setSelectedState(false);
        } else if (hardwareItemSelect == mOEItemSelectedA) {
            mCurrentOESelectorIndex = 0;
            mOEItemSelectedNoChanged.setSelectedState(false);
            mOEItemSelectedA.setSelectedState(true);
            mOEItemSelectedB.setSelectedState(false);
        } else if (hardwareItemSelect == mOEItemSelectedB) {
            mCurrentOESelectorIndex = 1;
            mOEItemSelectedNoChanged.setSelectedState(false);
            mOEItemSelectedA.setSelectedState(false);
            mOEItemSelectedB.setSelectedState(true);
        }
    }

    /**
     * 点击A/B颜色控制按钮，实现互斥操作
     */
    private void dataSettingClick(boolean isUIChangeA) {
        // The A/B labels are a separate toggle from the selectable items. The highlight is updated
        // locally, and the same choice is forwarded to the session at once, without touching
        // mCurrentDataSelectorIndex.
        setDataPolarityAB(isUIChangeA);
        // true selects A, and false selects B.
        mSmartSetting.switchDataPolarityAB(isUIChangeA);
    }

    /**
     * 点击A/B颜色控制按钮，实现互斥操作
     */
    private void oeSettingClick(boolean isUIChangeA) {
        setOEPolarityAB(isUIChangeA);
        mSmartSetting.switchOEPolarityAB(isUIChangeA);
    }


    /************ 第四页：颜色通道 ************/
    @Override
    public void onHardwareItemColorChannelClick(View view) {
        // Tapping a channel highlights it alone and tells the session which channel is active. A
        // to D map to 0 to 3.
        if (view == mColorChannelA) {
            setColorChannelABCD(0);
            mSmartSetting.switchColorChannelABCD(0);
        } else if (view == mColorChannelB) {
            setColorChannelABCD(1);
            mSmartSetting.switchColorChannelABCD(1);
        } else if (view == mColorChannelC) {
            setColorChannelABCD(2);
            mSmartSetting.switchColorChannelABCD(2);
        } else if (view == mColorChannelD) {
            setColorChannelABCD(3);
            mSmartSetting.switchColorChannelABCD(3);
        }
    }

    @Override
    public void onHardwareItemColorChannelColorItemClick(View view, int colorIndex) {
        // The picked color index is only stored here. It reaches the session in
        // gotoColorChannelNext through setColorChannelIndex.
        if (view == mColorChannelA) {
            mColorChannelA.setSelectedColorChannel(colorIndex);
            mCurrentColorChannelAValue = colorIndex;
        } else if (view == mColorChannelB) {
            mColorChannelB.setSelectedColorChannel(colorIndex);
            mCurrentColorChannelBValue = colorIndex;
        } else if (view == mColorChannelC) {
            mColorChannelC.setSelectedColorChannel(colorIndex);
            mCurrentColorChannelCValue = colorIndex;
        } else if (view == mColorChannelD) {
            mColorChannelD.setSelectedColorChannel(colorIndex);
            mCurrentColorChannelDValue = colorIndex;
        }
    }

    private void setDataPolarityAB(boolean areA) {
        // The chosen side gets the filled ring drawable with white text, and the other side gets
        // the grey ring with grey text.
        mTvDataA.setBackgroundResource(areA ? R.drawable.bg_ring_3399ff : R.drawable.bg_ring_d7);
        mTvDataA.setTextColor(Color.parseColor(areA ? "#FFFFFF" : "#666666"));
        mTvDataB.setBackgroundResource(areA ? R.drawable.bg_ring_d7 : R.drawable.bg_ring_3399ff);
        mTvDataB.setTextColor(Color.parseColor(areA ? "#666666" : "#FFFFFF"));
    }

    private void setOEPolarityAB(boolean areA) {
        mTvOEA.setBackgroundResource(areA ? R.drawable.bg_ring_3399ff : R.drawable.bg_ring_d7);
        mTvOEA.setTextColor(Color.parseColor(areA ? "#FFFFFF" : "#666666"));
        mTvOEB.setBackgroundResource(areA ? R.drawable.bg_ring_d7 : R.drawable.bg_ring_3399ff);
        mTvOEB.setTextColor(Color.parseColor(areA ? "#666666" : "#FFFFFF"));
    }


    private void setColorChannelABCD(int whichPressed) {
        // Exactly one of the four channels is shown as selected. Any value outside 0 to 3
        // deselects them all.
        mColorChannelA.setSelectedState(whichPressed == 0);
        mColorChannelB.setSelectedState(whichPressed == 1);
        mColorChannelC.setSelectedState(whichPressed == 2);
        mColorChannelD.setSelectedState(whichPressed == 3);
    }

    @Override
    public void onNumberItemClick(NumberModel numberModel , int adapterFrom) {
        // The tag given to each adapter in initViewStep4 and initViewStep5 picks which grid was
        // tapped.
        if (adapterFrom == ADAPTER_FROM_LOAD_WIDTH) {
            // Numbers run 1 to 32, so the model at index num - 1 is the tapped one. Tapping 8
            // selects index 7 and clears the other 31.
            mCurrentLineHeightCount = numberModel.getNum();
            Log.d(TAG, "onNumberItemClick: " + mCurrentLineHeightCount);
            for (int i = 0 ; i < mLoadWidthNumbers.size() ; i++){
                if (i == mCurrentLineHeightCount - 1) {
                    mLoadWidthNumbers.get(i).setSelectState(true);
                }else {
                    mLoadWidthNumbers.get(i).setSelectState(false);
                }
            }
            // The whole grid is refreshed because up to two items change state.
            mLoadWidthAdapter.notifyDataSetChanged();
        } else if (adapterFrom == ADAPTER_FROM_SCAN_DECIDE) {
            mCurrentScanTypeCount = numberModel.getNum();
            Log.d(TAG, "onNumberItemClick: " + mCurrentScanTypeCount);
            for (int i = 0 ; i < mScanDecideNumbers.size() ; i ++){
                if (i == mCurrentScanTypeCount - 1) {
                    mScanDecideNumbers.get(i).setSelectState(true);
                }else {
                    mScanDecideNumbers.get(i).setSelectState(false);
                }
            }
            mScanDecideAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onHardwareSmartSaveSureClick(String name) {
        // A name that already exists among the user's files for the current mode is refused, and
        // the dialog stays open for another name.
        if (mHardwareSetFileUtils
                .checkUserUserHardwareSetFileExist(name, this, mSupportSmartSetting)) {
            ToastUtils.show(getString(R.string.the_file_name_already_exists), Toast.LENGTH_SHORT);
            return;
        }

        try {
            // Both byte arrays produced in smartSettingComplete are saved under the user's name.
            // For example, "abc" becomes "abc_fpga.hds" and "abc_nofpga.hds".
            String fpgaBinName = name + "_fpga.hds";
            String noFpgaBinName = name + "_nofpga.hds";
            //保存到用户目录
            mHardwareSetFileUtils
                    .writeHardwareByteToFile(this, fpgaBinName, mFpgaData);
            mHardwareSetFileUtils
                    .writeHardwareByteToFile(this, noFpgaBinName, mNoFpgaData);

            //创建文件索引
            int fileId = mHardwareSetFileUtils.getUserHardwareSetFilesSize(this, mSupportSmartSetting);
            // The list size is read before this entry is added, so with 3 existing user files the
            // entry carries "3". mFileId is the id that createFileId generated and that was
            // embedded into the FPGA data.
            HardwareSetFile file = new HardwareSetFile(name, fpgaBinName,
                    noFpgaBinName, "", "",
                    String.valueOf(mFileId), String.valueOf(fileId),
                    mHardwareSetFileUtils.getFeatureBytes(mNoFpgaData, mSupportSmartSetting),
                    HardwareSetFile.Type.USER);
            //保存到索引中
            mHardwareSetFileUtils
                    .addUserHardwareSetFile(file, this, mSupportSmartSetting);
            //保存索引文件
            mHardwareSetFileUtils.saveUserHardwareSetFiles(this, mSupportSmartSetting);
        } catch (Exception e) {
            // A failed write is printed and the dialog stays open. No success toast, result or
            // finish follows.
            e.printStackTrace();
            return;
        }

        // This point is reached only after both writes and both index updates succeed.
        ToastUtils.show(getString(R.string.smart_settings_completed), Toast.LENGTH_SHORT);
        // The fragment is removed only if it is still attached. The reference is cleared either
        // way.
        if (mSaveConfigurationFragment != null) {
            FragmentTransaction transaction = mFragmentManager.beginTransaction();
            if (mSaveConfigurationFragment.isAdded()) {
                transaction.remove(mSaveConfigurationFragment);
                transaction.commit();
            }
            mSaveConfigurationFragment = null;
        }

        // The caller receives the generated mFileId under "fileId" with result code 4.
        Intent intent = new Intent();
        intent.putExtra("fileId", mFileId);
        setResult(4, intent);
        finish();
    }


    /*** 跳转到指定页 **/
    private void skipPage(int index) {
        // Indices outside the adapter's current page count are ignored. This also covers the
        // shifted indices of the mono layout.
        if (index < 0 || index > mPagerAdapter.getCount() - 1)
            return;

        mViewPager.setCurrentItem(index);
        mCurrentPageIndex = index;
        // The step label is 1-based and reads total then step, so the OE page of a seven-page
        // wizard shows "7-3".
        showStep(true, TOTAL_PAGES, mCurrentPageIndex + 1);
    }

    /*** 显示或隐藏步骤 ***/
    private void showStep(boolean visible, Integer totalValue, Integer stepValue) {
        if (visible) {
            if (totalValue == null || stepValue == null)
                return;

            // The Integer parameters allow null, and a null value leaves the label unchanged.
            String content = totalValue + "-" + stepValue;
            mTvStep.setVisibility(View.VISIBLE);
            mTvStep.setText(content);
        } else {
            mTvStep.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Bridges TracePointView to the session. Grid dimensions and scan data count come from
     * mSmartSetting, and point pushes and pops go straight back to it.
     */
    class TracePointCallback implements TracePointView.Callback {

        @Override
        public int getColumnCount() {
            // The values are read from the session on every call, so they reflect whatever scan
            // type was last applied.
            return mSmartSetting.getPointColumnCount();
        }

        @Override
        public int getRowCount() {
            return mSmartSetting.getPointRowCount();
        }

        @Override
        public int getScanDataCount() {
            return mSmartSetting.getScanDataCount();
        }

        @Override
        public void onPushPoint(Point point) {
            // A single point is forwarded in one call, and the list variant below forwards a
            // batch.
            mSmartSetting.tracePointPushNextPoint(point);
        }

        @Override
        public void onPushPoints(List<Point> pointList) {
            mSmartSetting.tracePointPushPointList(pointList);
        }

        @Override
        public void onPopPoint() {
            mSmartSetting.tracePointPopPoint();
        }

        @Override
        public void onPopPoints() {
            mSmartSetting.tracePointPopPoints();
        }
    }

    @Override
    protected void onDestroy() {

        // mSmartSetting is null when initVariables returned early, so cancellation happens only
        // for a session that was opened.
        if (mSmartSetting != null)
            mSmartSetting.cancelSmartSetting();

        super.onDestroy();
    }

    /**
     * 复位描点
     */
    private void onResetPointClick() {
        // Both sides are cleared, the drawn points and the session's trace state.
        mTracePointView.reset();
        mSmartSetting.tracePointReset();
    }

    /**
     * 插入空点
     */
    private void onInsertEmptyPointClick() {
        // Unlike reset, this calls only the view and not mSmartSetting directly. The same holds
        // for onBackPointClick.
        mTracePointView.pushEmptyPoint();
    }

    /**
     * 撤销描点
     */
    private void onBackPointClick() {
        mTracePointView.popPoint();
    }


    /***********************************************
     ************ 智能配置页之间的跳转实现 ************
     ***********************************************/
    /**
     * 单元板宽 -> 数据极性
     */
    private void gotoUnitWidthNext() {
        // This blocks only when no preset is chosen and the box is empty. While typing, a valid
        // value has already restored the width.
        if (mCurrentUnitWidth == 0 && TextUtils.isEmpty(mEditUnitBoard.getText().toString())) {
            ToastUtils.show(getString(R.string.please_enter_the_correct_cell_plate_width), Toast.LENGTH_SHORT);
            return;
        }

        // Entering the data page always resets the A/B toggle to A.
        setDataPolarityAB(true);
        skipPage(DATA_POLARITY_PAGE);
        // The width is set and applied before the session moves to the data polarity step.
        mSmartSetting.setUnitWidth(mCurrentUnitWidth);
        mSmartSetting.applyUnitWidth();
        mSmartSetting.enterDataPolaritySetting();
    }

    /**
     * 数据极性 -> 单元板宽页
     */
    private void gotoDataPolarityPrevious() {
        skipPage(UNIT_WIDTH_PAGE);
        mSmartSetting.enterUnitWidthSetting();
    }

    /**
     * 数据极性 -> OE极性
     */
    private void gotoDataPolarityNext() {
        // The selector index is sent as it stands, which is 0 after the default click in
        // initViewStep1.
        setOEPolarityAB(true);
        skipPage(OE_POLARITY_PAGE);
        // This runs after skipPage, so the page change does not wait for the session calls.
        mSmartSetting.setDataPolarityIndex(mCurrentDataSelectorIndex);
        mSmartSetting.applyDataPolarity();
        mSmartSetting.enterOEPolaritySetting();
    }

    /**
     * OE极性 -> 返回数据极性
     */
    private void gotoOEPolarityPrevious() {
        setDataPolarityAB(true);
        skipPage(DATA_POLARITY_PAGE);
        mSmartSetting.enterDataPolaritySetting();
    }

    /**
     * OE极性 -> 颜色通道
     */
    private void gotoOEPolarityNext() {
        // OE polarity is applied first, and only then does the session's isNeedSetColorChannel
        // decide the next page, not the color mode held in the activity.
        mSmartSetting.setOEPolarityIndex(mCurrentOESelectorIndex);
        mSmartSetting.applyOEPolarity();

        //处于OE极性配置下需根据情况跳转到颜色通道
        if (mSmartSetting.isNeedSetColorChannel()) {
            // Channel A is highlighted whenever the color page is entered.
            setColorChannelABCD(0);
            skipPage(COLOR_CHANNEL_PAGE);
            mSmartSetting.enterColorChannelSetting();
        } else {
            //无需配置颜色通道时直接选择行高
            skipPage(LINE_HEIGHT_PAGE);
        }
    }

    /**
     * 颜色通道 -> OE极性
     */
    private void gotoColorChannelPrevious() {
        // Going back cancels the color channel step before re-entering OE polarity.
        setOEPolarityAB(true);
        skipPage(OE_POLARITY_PAGE);
        // Cancel and enter run in this order, so the session leaves the channel step before
        // starting the OE step.
        mSmartSetting.cancelChannelColor();
        mSmartSetting.enterOEPolaritySetting();
    }

    /**
     * 颜色通道 -> 行高
     */
    private void gotoColorChannelNext() {
        skipPage(LINE_HEIGHT_PAGE);
        // These are the stored picks from onHardwareItemColorChannelColorItemClick, or the
        // defaults 1, 2, 1, 2. Channels hidden for dual color are sent too.
        int colorA = mCurrentColorChannelAValue;
        int colorB = mCurrentColorChannelBValue;
        int colorC = mCurrentColorChannelCValue;
        int colorD = mCurrentColorChannelDValue;
        // The indices are set before applyChannelColor runs, just as in the other steps.
        mSmartSetting.setColorChannelIndex(colorA, colorB, colorC, colorD);
        mSmartSetting.applyChannelColor();
    }

    /**
     * 行高 -> 返回颜色通道
     * 行高 -> 返回OE极性
     */
    private void gotoLineHeightPrevious() {
        // This uses the same session check as gotoOEPolarityNext, so going back returns to
        // whichever page came before line height.
        if (mSmartSetting.isNeedSetColorChannel()) {
            setColorChannelABCD(0);
            skipPage(COLOR_CHANNEL_PAGE);
            mSmartSetting.enterColorChannelSetting();
        } else {
            //不支持颜色通道配置返回OE极性配置
            setOEPolarityAB(true);
            skipPage(OE_POLARITY_PAGE);
            mSmartSetting.enterOEPolaritySetting();
        }
    }

    /**
     * 行高 -> 扫描方式
     */
    private void gotoLineHeightNext() {

        // 0 is the initial value, so a number must be tapped before continuing.
        if (mCurrentLineHeightCount == 0) {
            ToastUtils.show(getString(R.string.please_choose_a_height), Toast.LENGTH_SHORT);
            return;
        }

        // The chosen count is passed as the light line for the RGB line height.
        skipPage(SCAN_TYPE_PAGE);
        mSmartSetting.setLineHeightLightLine(mCurrentLineHeightCount);
        mSmartSetting.applyRGBLineHeight();
    }

    /**
     * 扫描方式 -> 返回行高
     */
    private void gotoScanTypePrevious() {
        skipPage(LINE_HEIGHT_PAGE);
        mSmartSetting.cancelScanType();
    }

    /**
     * 扫描方式 -> 描点
     */
    private void gotoScanTypeNext() {

        // This reuses the line-height prompt string when no scan-type number has been tapped.
        if (mCurrentScanTypeCount == 0) {
            ToastUtils.show(getString(R.string.please_choose_a_height), Toast.LENGTH_SHORT);
            return;
        }

        // The "insert empty point" button is shown only when the session reports a non-zero
        // snapshot count.
        skipPage(TRACE_POINT_PAGE);
        //插入空点按钮显隐
        mInsetEmptyPoint.setVisibility(mSmartSetting.getSnapShotCount() == 0 ? View.GONE : View.VISIBLE);

        // The scan type is applied before the view is reset. Counts the view reads back through
        // TracePointCallback therefore come from the applied scan type.
        mSmartSetting.setScanTypeLightLine(mCurrentScanTypeCount);
        mSmartSetting.applyScanType();
        // Each entry to the trace page starts from an empty trace, including re-entry after going
        // back.
        mTracePointView.reset();
    }

    /**
     * 描点 -> 扫描方式
     */
    private void gotoTracePointPrevious() {
        skipPage(SCAN_TYPE_PAGE);
        mSmartSetting.cancelTracePoint();
    }

    /**
     * 完成智能配置
     */
    private void smartSettingComplete() {
        // Completion is refused until the session reports that all points are traced.
        if (!mSmartSetting.isPointComplete()) {
            Toast.makeText(getApplicationContext(), getString(R.string.plot_point_is_not_completed), Toast.LENGTH_SHORT).show();
            return;
        }

        // The order matters here. The trace is finished first, then a file id is created, then the
        // FPGA data is built with that id, and the non-FPGA data is derived from the FPGA data.
        mSmartSetting.finishTracePoint();

        //生成配置文件id
        mFileId = mHardwareSetFileUtils.createFileId(this, mSupportSmartSetting);
        //保存Fpga格式模式
        mFpgaData = mSmartSetting.getFpgaFormatData(mFileId);
        // Both arrays are kept in fields, because the save dialog writes them later.
        Log.d(TAG, "smartSettingComplete::fpgaData: " + mFpgaData.length);
        //非fpga格式
        mNoFpgaData = mSmartSetting.getNormalFormatData(mFpgaData);
        // The non-FPGA array is built from mFpgaData, so it cannot be produced before the line
        // above.
        Log.d(TAG, "smartSettingComplete::noFpgaData: " + mNoFpgaData.length);
        // Only one format goes to the card, chosen by the model's smart-setting flag. The FPGA
        // data is sent when the flag is true.
        mSmartSetting.sendSmartSettingData(mSupportSmartSetting?mFpgaData:mNoFpgaData);

        // The data is sent to the card before the dialog opens. If the dialog is dismissed without
        // confirming, nothing is written to files.
        showSaveHardwareSmartConfigurationDialog();


    }

}
