/*
 * Edits the hardware parameters of the current controller card once a password fragment lets the
 * user through. A background thread reads the settings from the online card, or from a locally
 * saved JSON file or built-in defaults when there is no card, and posts them to a handler that
 * fills the form. Every widget callback writes into a separate "set" model copied from the read
 * one. Sending copies that model, attaches the chosen scan file's bytes, calls the device service
 * on another thread, and on success updates the card's cached params and rewrites the local JSON.
 * Handler messages then toast and either finish or hide the progress, and finishing posts a sticky
 * EventBus event with the screen size and color/gray levels.
 */
package cn.fenvinor.hdscapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenvinor.hdscapp.adapter.ItemSelectMenuAdapter;
import cn.fenvinor.hdscapp.base.BaseActivity;
import cn.fenvinor.hdscapp.dialog.ChangeWifiDialog;
import cn.fenvinor.hdscapp.dialog.ItemSelectMenu;
import cn.fenvinor.hdscapp.entity.event.DeviceChangeEvent;
import cn.fenvinor.hdscapp.entity.event.ScreenParamsEvent;
import cn.fenvinor.hdscapp.fragment.SettingsPasswordFragment;
import cn.fenvinor.hdscapp.util.DeviceLink;
import cn.fenvinor.hdscapp.util.HardwareSetFileUtils;
import cn.fenvinor.hdscapp.util.ToastUtils;
import cn.fenvinor.hdscapp.view.CustomSwitch;
import cn.fenvinor.hdscapp.view.HDNumberPicker;
import cn.fenvinor.hdscapp.view.HardwareItemSelect;
import cn.fenvinor.hdscapp.view.HardwareItemSwitch;

import com.fenvinor.applibs.common.SizeUtils;
import com.fenvinor.applibs.common.util.FileHelper;
import com.fenvinor.applibs.common.util.SystemBarHelper;
import com.fenvinor.applibs.entity.enumeration.DataProperty;
import com.fenvinor.applibs.entity.enumeration.ReplyState;
import com.fenvinor.applibs.entity.enumeration.ResultCode;
import com.fenvinor.applibs.entity.enumeration.TransmitState;
import com.fenvinor.applibs.entity.model.ResultMsg;
import com.fenvinor.applibs.entity.model.ScreenSettingModel;
import com.fenvinor.applibs.entity.model.simplecolor.HardwareSetFile;
import com.fenvinor.applibs.entity.model.simplecolor.ScreenSettingViewModel;
import com.fenvinor.applibs.entity.model.simplecolor.SimpleColorCard;
import com.fenvinor.applibs.transmit.simpleColor.ErrorMessageHelper;
import com.fenvinor.applibs.transmit.simpleColor.Reply;
import com.fenvinor.applibs.transmit.simpleColor.ScDeviceService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * The activity is the listener for the password fragment, the polarity switches, the item
 * selectors, the three pickers and the 138 switch. Callbacks that share an interface tell their
 * widgets apart by reference comparison with the fields below.
 */
public class HardwareSettingsActivity extends BaseActivity implements SettingsPasswordFragment.SettingsPasswordClickListener,
        HardwareItemSwitch.OnHardwareItemSwitchListener, HardwareItemSelect.OnHardwareItemSelectListener, HDNumberPicker.OnSelectedItemChangedListener, CustomSwitch.OnCheckedChangeListener {
    private static final String TAG = "HardwareSettings";
    /**
     * Codes for messages to SettingHandler: GET_SETTING after a completed read, GET_SETTING_ERROR
     * when the card read gives no model, and the two SET_SETTING codes chosen by whether the send
     * result's arg2 is zero.
     */
    private static final int GET_SETTING = 0x0001;
    private static final int GET_SETTING_ERROR = 0x0002;
    private static final int SET_SETTING_0 = 0x0003;
    private static final int SET_SETTING_1 = 0x0004;

    /**
     * Holds this activity as a Context for the lambdas and worker runnables, which would otherwise
     * capture their own `this`.
     */
    private Activity mActivity;
    private HardwareSetFileUtils mHardwareSetFileUtils;
    /**
     * Identifies the scan file whose bytes are sent with the parameters; `mFileIndex` is carried
     * along with it for logging.
     */
    private String mFileId;
    private String mFileIndex;
    /**
     * Fallback file id and index, used whenever no scan file is known or the lookup returns a
     * default entry.
     */
    private final String mDefaultFileId = "2";
    private final String mDefaultFileIndex = "5";
    /**
     * Default scan file paths: the first is used when `mSupportSmartSetting` is true, the one
     * below otherwise.
     */
    private final String mTxtFPGAPath = "FPGA-06-05_fpga.hds";

    private final String mTxtNoFPGAPath = "FPGA-06-05_nofpga.hds";
    /**
     * Path of the scan file currently in use; `bindDataToView` also uses it to label the scan
     * type.
     */
    private String mTxtFilePath;
    /**
     * Set when the default scan file had to be substituted, so that `bindDataToView` asks the user
     * to pick one; cleared once a file is resolved or picked.
     */
    private boolean mNeedSelectScanFile;

    // 设置密码页面
    private SettingsPasswordFragment mSettingsPwdFragment;

    // 设置页面
    private TextView mTvRead;
    /**
     * These view fields stay null until the password is accepted, because `lazyInitSettingsViews`
     * looks them up only then.
     */
    private EditText mEtWidth, mEtHeight;
    private View mVColorLevel, mVGrayLevel;
    private TextView mTvColorLevel, mTvGrayLevel;
    private LinearLayout mOpenMoreSetting, mMoreSettingContainer;
    private View mVScanType;
    private TextView mTvScanType;
    private HardwareItemSwitch mDataItemSwitch, mOEItemSwitch, mLMItemSwitch,
            mCLKItemSwitch, mDataMirrorItemSwitch;
    private HDNumberPicker mPickerLineRemove, mPickerClockFrequency, mPickerScanFrequency;
    private HardwareItemSelect mBalancedItemSelected, mBrightItemSelected, mSpeedItemSelected,
            mDefaultICItemSelected, m2038ICItemSelected;
    private CustomSwitch m138Switch;
    private Button mBtnSendHardwareParam;
    private View mVContent, mVProgress;
    private TextView mTvProgress;
    /**
     * Picker item lists loaded from string arrays. Each picker maps its position to a value in its
     * own way: line removal parses the item text, clock frequency is position + 1, and scan
     * frequency is the position itself.
     */
    private List<String> mLineRemoveDatas;
    private List<String> mClockFrequencyDatas;
    private List<String> mScanFrequencyDatas;

    /**
     * Screen size and color/gray levels start from the launching intent, are updated by the text
     * watchers and popup menus, and are returned in the ScreenParamsEvent that `finish` posts.
     */
    private int mScreenWidth;
    private int mScreenHeight;
    private int mColorLevel;
    private int mGrayLevel;

    // data
    private String mCardName = "";
    private String mCardId = "";
    private String mModelName = "";
    private boolean mSupportSmartSetting = false;
    /**
     * Request/response holder keyed by the card id for the online read.
     */
    private ResultMsg mResultMsg;
    private ScreenSettingModel mScreenSettingModel;
    private ScreenSettingViewModel mScreenSettingViewModel;
    /**
     * The get model holds what was read and is only adjusted for an invalid clock value. The set
     * model is a field-by-field copy that every widget callback mutates and that the send path
     * submits.
     */
    private ScreenSettingViewModel.HardWareSettingViewModel mGetHardWareSettingViewModel, mSetHardWareSettingViewModel;

    private Runnable mGetScreenSettingRunnable;
    private Thread mGetThread;
    private Runnable mSubmitRunnable;
    private Thread mSubmitThread;
    private SettingHandler mGetScreenSettingHandler;
    private SettingHandler mSubmitHandler;

    /**
     * True while a device-service call is running on a worker thread; `onDeviceChanged` ignores
     * device events while it is set.
     */
    private boolean mCommunicating = false;
    /**
     * Both places that start a read set this true first, so the file branch of the read runnable
     * is taken only when no current card can be found.
     */
    private boolean mReadParamsByCard = false;
    /**
     * Records whether the device dialog was opened from the send button, so that `onDeviceChanged`
     * resumes sending rather than reading.
     */
    private boolean mSendHardwareParams = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Variables come first because `initViews` only attaches the password fragment; the
        // settings widgets are wired later in `onSettingsPasswordPass`.
        initVariables();
        initViews();
    }

    private void initVariables() {
        // EventBus throws if the same subscriber registers twice, hence the check; `onDestroy`
        // unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        mActivity = this;
        mHardwareSetFileUtils = HardwareSetFileUtils.getInstance();

        // Snapshot of the currently linked card, which may be null. The read, send and
        // device-event paths fetch it again or replace it later.
        mDevice = DeviceLink.getInstance().getCurrentCard();
        if (mDevice != null) {
            mCardId = mDevice.getCardId();
            mCardName = mDevice.getName();
            if (mDevice.getModel() != null) {
                mModelName = mDevice.getModel().getName();
                // The smart-setting flag picks the FPGA or non-FPGA scan file paths and the
                // fallback clock frequency used by the read runnable.
                mSupportSmartSetting = mDevice.getModel().getSmartSeting();
            }
        }

        Intent intent = getIntent();
        // Defaults apply when the caller omits the extras: 8 for width and height, 0 for color
        // level and 1 for gray level.
        mScreenWidth = intent.getIntExtra("Width", 8);
        mScreenHeight = intent.getIntExtra("Height", 8);
        mColorLevel = intent.getIntExtra("ColorLevel", 0);
        mGrayLevel = intent.getIntExtra("GrayLevel", 1);

        // The array contents become picker items as-is; later lookups match values against these
        // strings.
        String[] lineRemoveArray = getResources().getStringArray(R.array.lineRemoveArray);
        mLineRemoveDatas = new ArrayList<>();
        Collections.addAll(mLineRemoveDatas, lineRemoveArray);

        String[] clockFrequencyArray = getResources().getStringArray(R.array.clockFrequencyArray);
        mClockFrequencyDatas = new ArrayList<>();
        Collections.addAll(mClockFrequencyDatas, clockFrequencyArray);

        String[] scanFrequencyArray = getResources().getStringArray(R.array.scanFrequencyArray);
        mScanFrequencyDatas = new ArrayList<>();
        Collections.addAll(mScanFrequencyDatas, scanFrequencyArray);
    }

    private void initViews() {
        setContentView(R.layout.activity_hardware_settings);
        SystemBarHelper.integrationStatusBar(this);
        // Only the password fragment is shown at first, placed over the settings layout in the
        // fragment container.
        mSettingsPwdFragment = new SettingsPasswordFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.fl_fragment_container, mSettingsPwdFragment);
        transaction.commit();
        // The listener is attached after `commit`, which is asynchronous, so it is in place before
        // the fragment can report a pass.
        mSettingsPwdFragment.setSettingsPasswordClickListener(this);
    }

    // 界面跳转 --密码界面到设置界面
    @Override
    public void onSettingsPasswordPass() {
        // Removing the fragment reveals the settings layout that was under it.
        if (mSettingsPwdFragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
            transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
            transaction.remove(mSettingsPwdFragment);
            transaction.commit();
        }

        // 初始化设置界面相关
        lazyInitSettingsViews();
        initSettingsViewListeners();
        // Both runnables and both handlers must exist before the read thread starts, because the
        // runnable posts to `mGetScreenSettingHandler` when it finishes.
        initRunnable();
        initHandler();

        // 读取设备参数
        showProgress(true, false);
        // The first read always targets the card, falling back to the file inside the runnable
        // when there is no card.
        mReadParamsByCard = true;
        mGetThread = new Thread(mGetScreenSettingRunnable);
        mGetThread.start();
    }

    // 初始化设置界面相关
    private void lazyInitSettingsViews() {
        // 初始化View
        mTvRead = findViewById(R.id.tv_read);
        mEtWidth = findViewById(R.id.et_screen_width);
        mEtHeight = findViewById(R.id.et_screen_height);
        mVColorLevel = findViewById(R.id.ll_screen_color);
        mVGrayLevel = findViewById(R.id.ll_screen_gray);
        mTvColorLevel = findViewById(R.id.tv_screen_color);
        mTvGrayLevel = findViewById(R.id.tv_screen_gray);
        mOpenMoreSetting = findViewById(R.id.ll_open_more_setting);
        mMoreSettingContainer = findViewById(R.id.ll_more_setting);
        mVScanType = findViewById(R.id.ll_scan_type);
        mTvScanType = findViewById(R.id.tv_scan_type);
        mDataItemSwitch = findViewById(R.id.hardware_item_switch_data);
        mOEItemSwitch = findViewById(R.id.hardware_item_switch_oe);
        mLMItemSwitch = findViewById(R.id.hardware_item_switch_lm);
        mCLKItemSwitch = findViewById(R.id.hardware_item_switch_clk);
        mDataMirrorItemSwitch = findViewById(R.id.hardware_item_switch_mirror);
        mPickerLineRemove = findViewById(R.id.picker_line_remove);
        mPickerClockFrequency = findViewById(R.id.picker_clock_frequency);
        mPickerScanFrequency = findViewById(R.id.picker_scan_frequency);
        mBalancedItemSelected = findViewById(R.id.hardware_item_balanced);
        mBrightItemSelected = findViewById(R.id.hardware_item_bright_priority);
        mSpeedItemSelected = findViewById(R.id.hardware_item_speed_priority);
        mDefaultICItemSelected = findViewById(R.id.hardware_item_default_ic);
        m2038ICItemSelected = findViewById(R.id.hardware_item_2038_ic);
        m138Switch = findViewById(R.id.switch_138);
        mBtnSendHardwareParam = findViewById(R.id.btn_send_param);
        mVContent = findViewById(R.id.scroll_view_content);
        mVProgress = findViewById(R.id.ll_progress);
        mTvProgress = findViewById(R.id.tv_loading);

        // 设置初始数据
        mPickerLineRemove.setItemList(mLineRemoveDatas);
        // Each picker shows five rows and starts at index 0 until `bindDataToView` applies the
        // values that were read.
        mPickerLineRemove.setDisplayCount(5);
        mPickerLineRemove.setSelectedIndex(0);
        mPickerLineRemove.setOnSelectedItemChangedListener(this);

        mPickerClockFrequency.setItemList(mClockFrequencyDatas);
        mPickerClockFrequency.setDisplayCount(5);
        mPickerClockFrequency.setSelectedIndex(0);
        mPickerClockFrequency.setOnSelectedItemChangedListener(this);

        mPickerScanFrequency.setItemList(mScanFrequencyDatas);
        mPickerScanFrequency.setDisplayCount(5);
        mPickerScanFrequency.setSelectedIndex(0);
        mPickerScanFrequency.setOnSelectedItemChangedListener(this);

        // The form shows the intent values at once, although the content stays hidden by the
        // progress view until the first read ends.
        mEtWidth.setText(String.valueOf(mScreenWidth));
        mEtHeight.setText(String.valueOf(mScreenHeight));
        mTvColorLevel.setText(mHardwareSetFileUtils.getColorName(mColorLevel));
        mTvGrayLevel.setText(mHardwareSetFileUtils.getGrayName(mGrayLevel));
    }

    private void initSettingsViewListeners() {
        // Closing goes through the overridden `finish`, so invalid width or height keeps the page
        // open.
        findViewById(R.id.img_close_page).setOnClickListener(v -> finish());
        mTvRead.setOnClickListener(v -> onReadParamClick());
        mEtWidth.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Each edit first resets the text to blue; `afterTextChanged` then turns it red if
                // the new value is out of range, so the color always reflects the latest text.
                mEtWidth.setTextColor(Color.parseColor("#0066ff"));
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty or non-numeric text leaves the width at 0, which the range check below
                // shows in red. For example, "abc" gives 0.
                int width = 0;
                try {
                    width = Integer.parseInt(mEtWidth.getText().toString());
                } catch (Exception ignored) {

                }
                // The allowed width range is 16 to 8192, the same range `checkScreenParams`
                // enforces.
                if (width < 16) {
                    mEtWidth.setTextColor(Color.RED);
                }

                if (width > 8192) {
                    mEtWidth.setTextColor(Color.RED);
                }
                // The field is updated even when the value is out of range; `checkScreenParams`
                // re-parses the text before sending or closing.
                mScreenWidth = width;
            }
        });

        mEtHeight.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                mEtHeight.setTextColor(Color.parseColor("#0066ff"));
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same pattern as width, with an allowed height range of 8 to 512.
                int height = 0;
                try {
                    height = Integer.parseInt(mEtHeight.getText().toString());
                } catch (Exception ignored) {

                }
                if (height < 8) {
                    mEtHeight.setTextColor(Color.RED);
                }

                if (height > 512) {
                    mEtHeight.setTextColor(Color.RED);
                }
                mScreenHeight = height;
            }
        });
        mVColorLevel.setOnClickListener(v -> {
            onColorLevelItemClick();
        });
        mVGrayLevel.setOnClickListener(v -> {
            onGrayLevelItemClick();
        });
        mOpenMoreSetting.setOnClickListener(v -> openMoreSettingClick());
        mVScanType.setOnClickListener(v -> onScanTypeItemClick());
        mDataItemSwitch.setOnHardwareItemSwitchListener(this);
        mOEItemSwitch.setOnHardwareItemSwitchListener(this);
        mLMItemSwitch.setOnHardwareItemSwitchListener(this);
        mCLKItemSwitch.setOnHardwareItemSwitchListener(this);
        mDataMirrorItemSwitch.setOnHardwareItemSwitchListener(this);
        mBalancedItemSelected.setOnHardwareItemSelectListener(this);
        mBrightItemSelected.setOnHardwareItemSelectListener(this);
        mSpeedItemSelected.setOnHardwareItemSelectListener(this);
        mDefaultICItemSelected.setOnHardwareItemSelectListener(this);
        m2038ICItemSelected.setOnHardwareItemSelectListener(this);
        m138Switch.setOnCheckedChangeListener(this);
        mBtnSendHardwareParam.setOnClickListener(v -> onSendHardwareParam());
    }

    private void initRunnable() {
        // Runs on a plain Thread, so it reaches the UI only through `mGetScreenSettingHandler` or
        // `runOnUiThread`.
        mGetScreenSettingRunnable = () -> {
            try {
                SystemClock.sleep(300);
                // Loads the scan-file tables for the current smart-setting mode before any lookup
                // by file id or path.
                mHardwareSetFileUtils.init(mActivity, mSupportSmartSetting);
                if (mReadParamsByCard) {
                    if (mDevice == null) {
                        mDevice = DeviceLink.getInstance().getCurrentCard();
                    }
                    if (mDevice != null) {
                        // On failure `getScreenParamByCard` has already posted GET_SETTING_ERROR,
                        // so returning here sends no GET_SETTING message.
                        boolean getSuccess = getScreenParamByCard();
                        if (!getSuccess) {
                            return;
                        }
                    } else {
                        mScreenSettingModel = getScreenParamByFile();
                    }
                } else {
                    mScreenSettingModel = getScreenParamByFile();
                }

                // The view-model fields change only when the result is a ScreenSettingViewModel.
                // On a first read with any other result they are still null, the lines below
                // throw, and the catch hides the progress.
                if (mScreenSettingModel != null && mScreenSettingModel instanceof ScreenSettingViewModel) {
                    mScreenSettingViewModel = (ScreenSettingViewModel) mScreenSettingModel;
                    mGetHardWareSettingViewModel = mScreenSettingViewModel.getHardWareSettingViewModel();
                }

                mFileId = mScreenSettingViewModel.getFileId();
                int clockFrequence = mGetHardWareSettingViewModel.getClockFrequence();
                // Valid clock values are 1 to 15, matching picker index + 1. An out-of-range value
                // becomes 6 with smart setting or 1 without; for example, 0 with smart setting
                // becomes 6, which later selects picker index 5.
                if (clockFrequence < 1 || clockFrequence > 15) {
                    if (mSupportSmartSetting) {
                        clockFrequence = 6;
                    } else {
                        clockFrequence = 1;
                    }
                }
                mGetHardWareSettingViewModel.setClockFrequence(clockFrequence);

                // Copies the corrected read values into the set model, so the set model starts
                // equal to what the form will show.
                initSetHardWareSettingViewModel(false);

                if (!TextUtils.isEmpty(mFileId)) {
                    HardwareSetFile hardwareSetFile = mHardwareSetFileUtils.getHardwareSetFileByFileId(mActivity, mFileId, mSupportSmartSetting);
                    // A lookup that returns a default-flagged entry means the read file id is not
                    // known locally. The defaults are then used and the user is prompted to choose
                    // a scan file.
                    if (hardwareSetFile.isDefaultValue()) {
                        mFileId = mDefaultFileId;
                        mTxtFilePath = mSupportSmartSetting ? mTxtFPGAPath : mTxtNoFPGAPath;
                        mFileIndex = mDefaultFileIndex;
                        mNeedSelectScanFile = true;
                    } else {
                        // A known file provides its own FPGA or non-FPGA path according to the
                        // card's smart-setting support.
                        mTxtFilePath = mSupportSmartSetting ? hardwareSetFile.getFileFPGAPath() : hardwareSetFile.getFileNoFPGAPath();
                        mFileIndex = hardwareSetFile.getFileIndex();
                        mNeedSelectScanFile = false;
                    }
                } else {
                    // If the read gave no file id at all, the same defaults and prompt apply.
                    mFileId = mDefaultFileId;
                    mTxtFilePath = mSupportSmartSetting ? mTxtFPGAPath : mTxtNoFPGAPath;
                    mFileIndex = mDefaultFileIndex;
                    mNeedSelectScanFile = true;
                }

                Log.d("Fenvinor-Screen", "FenvinorLog:回读:数据极性---->" + mGetHardWareSettingViewModel.getDataPolarity() + "\n" +
                        ",OE极性----> " + mGetHardWareSettingViewModel.getOEPolarity() + "\n" +
                        ",锁存极性----> " + mGetHardWareSettingViewModel.getLockMemeryPolarity() + "\n" +
                        ",CLK----> " + mGetHardWareSettingViewModel.getCLKPolarity() + "\n" +
                        ",138译码器" + mGetHardWareSettingViewModel.getisUsing138() + "\n" +
                        ",ic----> " + mGetHardWareSettingViewModel.getIcType() + "\n" +
                        ",line----> " + mGetHardWareSettingViewModel.getLineRemove() + "\n" +
                        ",memory----> " + mGetHardWareSettingViewModel.getMemorySize() + "\n" +
                        ",priority----> " + mGetHardWareSettingViewModel.getPriorityType() + "\n" +
                        ",scan----> " + mGetHardWareSettingViewModel.getScanFrequence() + "\n" +
                        ",clock----> " + mGetHardWareSettingViewModel.getClockFrequence() + "\n" +
                        ",fileId----> " + mFileId + "\n" +
                        ",fileIndex----> " + mFileIndex + "\n" +
                        ",strFilePath----> " + mTxtFilePath + "\n");
                // The handler binds only when arg1 is the Success ordinal. If the try block
                // throws, no message is sent; the catch hides the progress on the main thread.
                Message msg = Message.obtain();
                msg.arg1 = ResultCode.Success.ordinal();
                msg.what = GET_SETTING;
                mGetScreenSettingHandler.sendMessage(msg);
            } catch (Exception e) {
                Log.d(TAG, "initRunnable: read hardware fail");
                runOnUiThread(() -> showProgress(false, false));
            }
        };

        // Runs on its own Thread. Callers start it only after `mDevice` is non-null, which the
        // request below depends on.
        mSubmitRunnable = () -> {
            try {
                // If no scan file was ever resolved, the default file is sent.
                if (TextUtils.isEmpty(mFileId)) {
                    mTxtFilePath = mSupportSmartSetting ? mTxtFPGAPath : mTxtNoFPGAPath;
                    mFileId = mDefaultFileId;
                    mFileIndex = mDefaultFileIndex;
                }
                Log.d("Fenvinor-Screen", ",mTxtFilePath----> " + mTxtFilePath + "\n" +
                        ",mFileId----> " + mFileId + "\n" +
                        ",mFileIndex" + mFileIndex + "\n" +
                        ",mSupportSmartSetting----> " + mSupportSmartSetting + "\n");

                // The scan file's bytes are read fresh for each send and are attached to the
                // request as its file data.
                HardwareSetFile hardwareSetFile = mHardwareSetFileUtils.getHardwareSetFileByFileId(mActivity, mFileId, mSupportSmartSetting);
                byte[] hardwareFileToByte = mHardwareSetFileUtils.readHardwareFileToByte(mActivity, hardwareSetFile, mSupportSmartSetting);
                // This first instance exists only to construct the inner HardWareSettingViewModel,
                // which needs an enclosing instance; `m` is replaced just below.
                ScreenSettingViewModel m = new ScreenSettingViewModel();
                // Snapshot of the set model, so edits made while the request is in flight do not
                // change what is sent or recorded.
                ScreenSettingViewModel.HardWareSettingViewModel hardWareSettingViewModel = m.new HardWareSettingViewModel(
                        mSetHardWareSettingViewModel.getDataPolarity(),
                        mSetHardWareSettingViewModel.getOEPolarity(),
                        mSetHardWareSettingViewModel.getLockMemeryPolarity(),
                        mSetHardWareSettingViewModel.getCLKPolarity(),
                        mSetHardWareSettingViewModel.getDataMirrorPolarity(),
                        mSetHardWareSettingViewModel.getisUsing138(),
                        mSetHardWareSettingViewModel.getClockFrequence(),
                        mSetHardWareSettingViewModel.getLineRemove(),
                        mSetHardWareSettingViewModel.getScanFrequence(),
                        mSetHardWareSettingViewModel.getMemorySize(),
                        mSetHardWareSettingViewModel.getPriorityType(),
                        mSetHardWareSettingViewModel.getIcType()
                );

                // The request's size, gray mode and color mode come from the device object, not
                // from the edited width and height fields.
                m = new ScreenSettingViewModel(mDevice, mTxtFilePath,
                        mDevice.getSize().getWidth(), mDevice.getSize().getHeight(),
                        mDevice.getGrayMode(),
                        mDevice.getColorMode()
                );

                m.setHardWareSettingViewModel(hardWareSettingViewModel);
                m.setCreateFilePath(FileHelper.getSCFPGAFile(getBaseContext()));
                m.setFileData(hardwareFileToByte);

                m.setFileId(mFileId);
                mCommunicating = true;
                ResultMsg resultMsg;
                try {
                    // The finally block clears `mCommunicating` even when the call throws. In that
                    // case the outer catch only logs, and no handler message is sent.
                    resultMsg = new ScDeviceService().setHardwareParams(m);
                } finally {
                    mCommunicating = false;
                }
                // After a successful send, the card's cached screen-setting params are synced from
                // a JSON object. It stores the polarities as enum ordinals along with the sizes
                // and modes of the request model.
                if (resultMsg.isSuccess()){
                    SimpleColorCard.ScreenSettingParams screenSettingParams = mDevice.getScreenSettingParams();
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("filePath", m.getFilePath());
                    Log.d(TAG,"m.getFilePath(): "+m.getFilePath());
                    jsonObject.put("dataProperty",hardWareSettingViewModel.getDataPolarity().ordinal());
                    jsonObject.put("OEProperty",hardWareSettingViewModel.getOEPolarity().ordinal());
                    jsonObject.put("lockProperty",hardWareSettingViewModel.getLockMemeryPolarity().ordinal());
                    jsonObject.put("clkProperty",hardWareSettingViewModel.getCLKPolarity().ordinal());
                    jsonObject.put("dataMirrorPolarity",hardWareSettingViewModel.getDataMirrorPolarity().ordinal());
                    jsonObject.put("memorySize",hardWareSettingViewModel.getMemorySize());
                    jsonObject.put("lineRemove",hardWareSettingViewModel.getLineRemove());
                    jsonObject.put("clockFrequency",hardWareSettingViewModel.getClockFrequence());
                    jsonObject.put("scanFrequency",hardWareSettingViewModel.getScanFrequence());
                    jsonObject.put("priorityType",hardWareSettingViewModel.getPriorityType());
                    jsonObject.put("ICType",hardWareSettingViewModel.getIcType());
                    jsonObject.put("isUsing138Code",hardWareSettingViewModel.getisUsing138());
                    jsonObject.put("height",m.getHeight());
                    jsonObject.put("width",m.getWidth());
                    jsonObject.put("colorMode",m.getColorMode().ordinal());
                    jsonObject.put("grayMode",m.getGrayMode().ordinal());
                    jsonObject.put("singleWidth",m.getSingleWidth());
                    jsonObject.put("singleHeight",m.getSingleHeight());
                    screenSettingParams.sync(jsonObject);
                    // Builds the local JSON that `getScreenParamByFile` parses. Polarities are
                    // written as quoted enum names because the reader uses `DataProperty.valueOf`,
                    // and the numeric and boolean fields are written unquoted under the nested
                    // "hardWareSettingViewModel" key.
                    String s0 = "\"filePath\": " + "\"" + m.getFilePath() +"\"" + ",";
                    String s1 = "\"singleWidth\": " +  m.getSingleWidth() + ",";
                    String s2 = "\"singleHeight\": " + m.getSingleHeight()+ ",";
                    String s3 = "\"dataPolarity\": " + "\"" +mSetHardWareSettingViewModel.getDataPolarity() + "\"" +",";
                    String s4 = "\"OEPolarity\": " + "\"" +mSetHardWareSettingViewModel.getOEPolarity() + "\""+",";
                    String s5 = "\"lockProperty\": " + "\"" +mSetHardWareSettingViewModel.getLockMemeryPolarity() + "\""+",";
                    String s6 = "\"CLKPolarity\": " + "\"" +mSetHardWareSettingViewModel.getCLKPolarity() + "\""+",";
                    String s7 = "\"dataMirrorPolarity\": " + "\"" + mSetHardWareSettingViewModel.getDataMirrorPolarity() + "\""+",";
                    String s8 = "\"lineRemove\": " + mSetHardWareSettingViewModel.getLineRemove() + ",";
                    String s9 = "\"clockFrequency\": " + mSetHardWareSettingViewModel.getClockFrequence()+ ",";
                    String s10 = "\"scanFrequency\": " + mSetHardWareSettingViewModel.getScanFrequence()+ ",";
                    String s11 = "\"priorityType\": " + mSetHardWareSettingViewModel.getPriorityType()+ ",";
                    String s12 = "\"icType\": " + mSetHardWareSettingViewModel.getIcType()+ ",";
                    String s13 = "\"memorySize\": " + mSetHardWareSettingViewModel.getMemorySize()+ ",";
                    String s14 = "\"isUsing138\": " + mSetHardWareSettingViewModel.getisUsing138();
                    String jsonPath = FileHelper.getHardwareParamsPath(mActivity);
                    FileHelper.writeData("{"+s0+s1+s2+"\"hardWareSettingViewModel\": {"+ s3+s4+s5+s6+s7+s8+s9+s10+s11+s12+s13+s14+"}}",
                            jsonPath);
                }

                // A zero arg2 sends SET_SETTING_0 with the transmit state; any other value sends
                // SET_SETTING_1 with the reply state. The result object rides along so the handler
                // can read its reply code.
                Message msg = mSubmitHandler.obtainMessage();
                if (resultMsg.getArg2() == 0) {
                    msg.what = SET_SETTING_0;
                    msg.arg1 = resultMsg.getState().getIntValue();
                    msg.arg2 = resultMsg.getArg2();
                    msg.obj = resultMsg;
                } else {
                    msg.what = SET_SETTING_1;
                    msg.arg1 = resultMsg.getReplyState().getIntValue();
                    msg.arg2 = resultMsg.getArg2();
                    msg.obj = resultMsg;
                }
                mSubmitHandler.sendMessage(msg);
            } catch (Exception e) {
                Log.e("Fenvinor-Err", "screenParams onsubmit error");
            }
        };
    }

    private void initHandler() {
        // Both handlers are created on the main thread with Handler's no-argument constructor, so
        // they run `handleMessage` on the UI thread.
        mGetScreenSettingHandler = new SettingHandler(this);
        mSubmitHandler = new SettingHandler(this);
    }

    /**
     * With `b` true, the set model is rebuilt from the settings stored in the chosen scan file;
     * with `b` false, it is copied from the read model.
     */
    private void initSetHardWareSettingViewModel(boolean b) {
        if (b) {
            try {
                HardwareSetFile hardwareSetFile = mHardwareSetFileUtils.getHardwareSetFileByFileId(mActivity, mFileId, mSupportSmartSetting);
                byte[] hardwareFileToByte = mHardwareSetFileUtils.readHardwareFileToByte(mActivity, hardwareSetFile, mSupportSmartSetting);
                // The returned array is indexed by position, for example 0 for data polarity, 10
                // for clock and 13 for the file id. A value of 1 maps to HighPolarity (or true for
                // the 138 flag), and any other value maps to LowPolarity (or false).
                int[] hardwareSetting = mHardwareSetFileUtils.getHardwareSetting(hardwareFileToByte, mSupportSmartSetting);
                mSetHardWareSettingViewModel.setDataPolarity(hardwareSetting[0] == 1 ? DataProperty.HighPolarity : DataProperty.LowPolarity);
                mSetHardWareSettingViewModel.setOEPolarity(hardwareSetting[1] == 1 ? DataProperty.HighPolarity : DataProperty.LowPolarity);
                mSetHardWareSettingViewModel.setLockMemeryPolarity(hardwareSetting[2] == 1 ? DataProperty.HighPolarity : DataProperty.LowPolarity);
                mSetHardWareSettingViewModel.setCLKPolarity(hardwareSetting[3] == 1 ? DataProperty.HighPolarity : DataProperty.LowPolarity);
                mSetHardWareSettingViewModel.setDataMirrorPolarity(hardwareSetting[14] == 1 ? DataProperty.HighPolarity : DataProperty.LowPolarity);
                mSetHardWareSettingViewModel.setUsing138(hardwareSetting[4] == 1 ? true : false);
                mSetHardWareSettingViewModel.setIcType(hardwareSetting[5]);
                mSetHardWareSettingViewModel.setLineRemove(hardwareSetting[6]);
                mSetHardWareSettingViewModel.setMemorySize(hardwareSetting[7]);
                mSetHardWareSettingViewModel.setPriorityType(hardwareSetting[8]);
                mSetHardWareSettingViewModel.setScanFrequence(hardwareSetting[9]);
                mSetHardWareSettingViewModel.setClockFrequence(hardwareSetting[10]);
                // The file id is replaced by the id stored inside the file itself.
                mFileId = String.valueOf(hardwareSetting[13]);
            } catch (Exception e) {
                e.printStackTrace();
                mSetHardWareSettingViewModel = mScreenSettingViewModel.new HardWareSettingViewModel(
                        DataProperty.LowPolarity,
                        DataProperty.HighPolarity,
                        DataProperty.LowPolarity,
                        DataProperty.LowPolarity, DataProperty.LowPolarity,
                        true, 1, 80, 1, 1, 1, 0);
                mFileId = mDefaultFileId;
            }
        } else {
            // Copies the fields one by one into a new object, so the widget callbacks never change
            // the read model.
            mSetHardWareSettingViewModel = mScreenSettingViewModel.new HardWareSettingViewModel(
                    mGetHardWareSettingViewModel.getDataPolarity(),
                    mGetHardWareSettingViewModel.getOEPolarity(),
                    mGetHardWareSettingViewModel.getLockMemeryPolarity(),
                    mGetHardWareSettingViewModel.getCLKPolarity(),
                    mGetHardWareSettingViewModel.getDataMirrorPolarity(),
                    mGetHardWareSettingViewModel.getisUsing138(),
                    mGetHardWareSettingViewModel.getClockFrequence(),
                    mGetHardWareSettingViewModel.getLineRemove(),
                    mGetHardWareSettingViewModel.getScanFrequence(),
                    mGetHardWareSettingViewModel.getMemorySize(),
                    mGetHardWareSettingViewModel.getPriorityType(),
                    mGetHardWareSettingViewModel.getIcType()
            );
        }
    }

    private void bindDataToView(ScreenSettingViewModel.HardWareSettingViewModel hardwareSetting) {
        // The size and level fields are shown from the activity fields rather than from the given
        // model.
        mEtWidth.setText(String.valueOf(mScreenWidth));
        mEtHeight.setText(String.valueOf(mScreenHeight));
        mTvColorLevel.setText(mHardwareSetFileUtils.getColorName(mColorLevel));
        mTvGrayLevel.setText(mHardwareSetFileUtils.getGrayName(mGrayLevel));
        // A COMMON scan file is labeled by one of three known extras and keeps its previous label
        // if the extra matches none of them; any other file shows its own tag.
        HardwareSetFile byFilePath = mHardwareSetFileUtils.getHardwareSetFileByFilePath(mActivity, mTxtFilePath, mSupportSmartSetting);
        if (byFilePath.getFromType() == HardwareSetFile.Type.COMMON) {
            if ("\u03a65".equals(byFilePath.getExtra())) {
                mTvScanType.setText(getString(R.string.common_extra_P5));
            } else if ("P10".equals(byFilePath.getExtra())) {
                mTvScanType.setText(getString(R.string.common_extra_P10));
            } else if ("P16".equals(byFilePath.getExtra())) {
                mTvScanType.setText(getString(R.string.common_extra_P16));
            }
        } else {
            mTvScanType.setText(byFilePath.getTag());
        }
        // A switch is set to true when the polarity's ordinal is 1.
        mDataItemSwitch.switchState(hardwareSetting.getDataPolarity().ordinal() == 1);
        mOEItemSwitch.switchState(hardwareSetting.getOEPolarity().ordinal() == 1);
        mLMItemSwitch.switchState(hardwareSetting.getLockMemeryPolarity().ordinal() == 1);
        mCLKItemSwitch.switchState(hardwareSetting.getCLKPolarity().ordinal() == 1);
        mDataMirrorItemSwitch.switchState(hardwareSetting.getDataMirrorPolarity().ordinal() == 1);
        // The line-removal picker is located by text match, falling back to index 0 when the value
        // is not in the list.
        mPickerLineRemove.setSelectedIndex(getIndexByValue(mLineRemoveDatas, "" + hardwareSetting.getLineRemove()));
        // The clock index is the value minus 1, the inverse of `onSelectedItemChanged`, so 6
        // selects index 5; the scan frequency value is used directly as the index.
        mPickerClockFrequency.setSelectedIndex(hardwareSetting.getClockFrequence() - 1);
        mPickerScanFrequency.setSelectedIndex(hardwareSetting.getScanFrequence());
        m138Switch.setChecked(hardwareSetting.getisUsing138());

        mBalancedItemSelected.setSelectedState(false);
        mBrightItemSelected.setSelectedState(true);
        mSpeedItemSelected.setSelectedState(false);

        mDefaultICItemSelected.setSelectedState(true);
        m2038ICItemSelected.setSelectedState(false);

        // While the "more settings" opener is still visible the extra settings stay collapsed;
        // once it has been opened the opener is GONE and the container stays shown.
        if (mOpenMoreSetting.getVisibility() == View.VISIBLE) {
            mMoreSettingContainer.setVisibility(View.GONE);
        }

        // Shown after a default scan file was substituted; confirming opens the scan-file picker.
        if (mNeedSelectScanFile) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.scan_file_not_exist_please_select_one));
            builder.setPositiveButton(getString(R.string.confirm), (dialog, which) -> {
                onScanTypeItemClick();
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    // region button onclick
    private boolean checkScreenParams() {
        // Before the password is accepted the fields are null, and the check passes so the page
        // can still be closed.
        if (mEtWidth == null || mEtHeight == null) {
            return true;
        }
        String w = mEtWidth.getText().toString();
        String h = mEtHeight.getText().toString();

        if (TextUtils.isEmpty(w)) {
            ToastUtils.show(getString(R.string.width_cannot_be_empty), Toast.LENGTH_SHORT);
            return false;
        }
        if (TextUtils.isEmpty(h)) {
            ToastUtils.show(getString(R.string.height_cannot_be_empty), Toast.LENGTH_SHORT);
            return false;
        }

        // If either field fails to parse, width becomes 0 and the width message is shown. For
        // example, width "20" and height "x" gives width 0 and height 0.
        int width = 0, height = 0;
        try {
            width = Integer.parseInt(w);
            height = Integer.parseInt(h);
        } catch (Exception ignored) {
            width = 0;
        }

        // Lower bounds are checked before upper bounds, and width before height. The first failure
        // shows a toast, turns the field red and stops the check.
        if (width < 16) {
            ToastUtils.show(getString(R.string.width_cannot_be_less_than), Toast.LENGTH_SHORT);
            mEtWidth.setTextColor(Color.RED);
            return false;
        }
        if (height < 8) {
            ToastUtils.show(getString(R.string.height_cannot_be_less_than), Toast.LENGTH_SHORT);
            mEtHeight.setTextColor(Color.RED);
            return false;
        }

        if (width > 8192) {
            ToastUtils.show(getString(R.string.width_cannot_be_more_than), Toast.LENGTH_SHORT);
            mEtWidth.setTextColor(Color.RED);
            return false;
        }
        if (height > 512) {
            ToastUtils.show(getString(R.string.height_cannot_be_more_than), Toast.LENGTH_SHORT);
            mEtHeight.setTextColor(Color.RED);
            return false;
        }
        return true;
    }

    private void onReadParamClick() {
        // Without a current card the device dialog opens in read mode, and the read starts once
        // `onDeviceChanged` receives a device.
        if (mDevice == null) {
            mDevice = DeviceLink.getInstance().getCurrentCard();
            if (mDevice == null) {
                onSearchDevice(false);
            } else {
                // 点击读取按钮，读取硬件参数
                onReadParam();
            }
        } else {
            // 点击读取按钮，读取硬件参数
            onReadParam();
        }
    }

    private void onReadParam() {
        // 读取设备参数
        showProgress(true, false);
        mReadParamsByCard = true;
        // Each read runs on a new thread; the previous thread is not stopped.
        mGetScreenSettingHandler.removeCallbacks(mGetThread);
        mGetThread = new Thread(mGetScreenSettingRunnable);
        mGetThread.start();
    }

    private boolean getScreenParamByCard() {
        // Returns false after posting GET_SETTING_ERROR when the card gives no model. The caller
        // then ends the runnable without a GET_SETTING message.
        mResultMsg = new ResultMsg(mCardId);
        mScreenSettingModel = getScreenSettingByOnlineCard(mDevice, mResultMsg);
        if (mScreenSettingModel == null) {
            Message msg = Message.obtain();
            msg.what = GET_SETTING_ERROR;
            mGetScreenSettingHandler.sendMessage(msg);
            return false;
        }
        return true;
    }

    /**
     * The card that reads and sends target. It may be null until a card is linked or picked
     * through the dialog.
     */
    private SimpleColorCard mDevice;

    private void onSearchDevice(boolean sendHardwareParams) {
        // The flag must be set before the dialog opens, because the chosen device arrives later
        // through `onDeviceChanged`.
        mSendHardwareParams = sendHardwareParams;
        ChangeWifiDialog.newInstance().show(getSupportFragmentManager(), "ChangeWifiDialog");
    }

    /**
     * Delivered on the main thread. While a service call is running the event is dropped, so
     * `mDevice` is not replaced mid-call.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceChanged(DeviceChangeEvent e) {
        if (mCommunicating) {
            return;
        }
        mDevice = e.getDevice();
        if (mDevice != null) {
            mCardId = mDevice.getCardId();
            mCardName = mDevice.getName();
            if (mDevice.getModel() != null) {
                mModelName = mDevice.getModel().getName();
                mSupportSmartSetting = mDevice.getModel().getSmartSeting();
            }
            // Resumes whichever action opened the device dialog: reading by default, or sending
            // when the send button triggered the search.
            if (!mSendHardwareParams) {
                onReadParam();
            } else {
                sendHardwareParams();
            }
        }
    }

    private void onSendHardwareParam() {
        // Width and height are validated before any device lookup, so an invalid form never opens
        // the device dialog.
        if (!checkScreenParams()) {
            return;
        }

        if (mDevice == null) {
            mDevice = DeviceLink.getInstance().getCurrentCard();
            if (mDevice == null) {
                onSearchDevice(true);
            } else {
                sendHardwareParams();
            }
        } else {
            sendHardwareParams();
        }
    }

    private void sendHardwareParams() {
        // A new thread is created for each send. The progress shows "sending" and disables the
        // read link until the handler hides it.
        if (mSubmitThread == null) {
            mSubmitThread = new Thread(mSubmitRunnable);
        } else {
            mSubmitHandler.removeCallbacks(mSubmitThread);
            mSubmitThread = new Thread(mSubmitRunnable);
        }
        showProgress(true, true);
        mSubmitThread.start();
    }

    private void onColorLevelItemClick() {
        ItemSelectMenu itemMenu = new ItemSelectMenu(mActivity);
        // The popup is 154 × 120 dp and preselects the entry whose name matches the current color
        // level, defaulting to the first entry.
        int defaultWidth = SizeUtils.dip2px(mActivity, 154);
        int defaultHeight = SizeUtils.dip2px(mActivity, 120);

        itemMenu.setWidth(defaultWidth);
        itemMenu.setHeight(defaultHeight);

        List<String> colorNameList = mHardwareSetFileUtils.getColorNameList();
        int selectedIndex = 0;
        for (int i = 0; i < colorNameList.size(); i++) {
            if (mHardwareSetFileUtils.getColorName(mColorLevel).equals(colorNameList.get(i))) {
                selectedIndex = i;
                break;
            }
        }
        itemMenu.setDefaultAdapter(colorNameList, selectedIndex, button -> {
            mTvColorLevel.setText(colorNameList.get(button));
            // The chosen name is converted back to its level through the same utility that
            // produced the names.
            mColorLevel = mHardwareSetFileUtils.getColorInt(colorNameList.get(button));
        }, ItemSelectMenuAdapter.Type.DEFAULT);
        itemMenu.showAboveViewArrowRight(mTvColorLevel);
    }

    private void onGrayLevelItemClick() {
        ItemSelectMenu itemMenu = new ItemSelectMenu(mActivity);
        int defaultWidth = SizeUtils.dip2px(mActivity, 154);
        // Same as the color menu but taller (162 dp), and it also sets the selected position
        // explicitly before showing.
        int defaultHeight = SizeUtils.dip2px(mActivity, 162);

        itemMenu.setWidth(defaultWidth);
        itemMenu.setHeight(defaultHeight);
        List<String> grayNameList = mHardwareSetFileUtils.getGrayNameList();
        int selectedIndex = 0;
        for (int i = 0; i < grayNameList.size(); i++) {
            if (mHardwareSetFileUtils.getGrayName(mGrayLevel).equals(grayNameList.get(i))) {
                selectedIndex = i;
                break;
            }
        }
        itemMenu.setDefaultAdapter(grayNameList, selectedIndex, button -> {
            mTvGrayLevel.setText(grayNameList.get(button));
            mGrayLevel = mHardwareSetFileUtils.getGrayInt(grayNameList.get(button));
        }, ItemSelectMenuAdapter.Type.DEFAULT);
        itemMenu.setSelectPosition(selectedIndex);
        itemMenu.showAboveViewArrowRight(mTvGrayLevel);
    }

    private void onScanTypeItemClick() {
        // Clears focus from the size fields before leaving for the picker.
        mEtHeight.clearFocus();
        mEtWidth.clearFocus();
        Intent intent = new Intent();
        intent.setClass(this, HardwareScanActivity.class);
        intent.putExtra("fileId", mFileId);
        intent.putExtra("supportSmartSetting", mSupportSmartSetting);
        // Request code 0x1 is the one `onActivityResult` matches, together with result code 0x3.
        startActivityForResult(intent, 0x1);
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
    }

    private void openMoreSettingClick() {
        // The opener is hidden for good and the extra settings stay visible after this.
        mOpenMoreSetting.setVisibility(View.GONE);
        mMoreSettingContainer.setVisibility(View.VISIBLE);
        mMoreSettingContainer.requestLayout();
    }

    // region hardware views click
    @Override
    public void onHardwareItemSwitchCheckedChanged(View v, boolean isLeftSelected) {
        // Selecting the left side of any polarity switch means HighPolarity in the set model;
        // selecting the right side means LowPolarity.
        mEtHeight.clearFocus();
        mEtWidth.clearFocus();
        Log.d(TAG, "onHardwareItemSwitchCheckedChanged: " + v.toString() + ", isLeft: " + isLeftSelected);
        if (v == mDataItemSwitch) {
            mSetHardWareSettingViewModel.setDataPolarity(isLeftSelected ? DataProperty.HighPolarity : DataProperty.LowPolarity);
        } else if (v == mOEItemSwitch) {
            mSetHardWareSettingViewModel.setOEPolarity(isLeftSelected ? DataProperty.HighPolarity : DataProperty.LowPolarity);
        } else if (v == mLMItemSwitch) {
            mSetHardWareSettingViewModel.setLockMemeryPolarity(isLeftSelected ? DataProperty.HighPolarity : DataProperty.LowPolarity);
        } else if (v == mCLKItemSwitch) {
            mSetHardWareSettingViewModel.setCLKPolarity(isLeftSelected ? DataProperty.HighPolarity : DataProperty.LowPolarity);
        } else if (v == mDataMirrorItemSwitch) {
            mSetHardWareSettingViewModel.setDataMirrorPolarity(isLeftSelected ? DataProperty.HighPolarity : DataProperty.LowPolarity);
        }
    }

    @Override
    public void onSelectedItemChanged(View v, int position) {
        if (v == mPickerLineRemove) {
            int lineRemove;
            try {
                // The line-removal value is the picker's item text parsed as a number; non-numeric
                // text falls back to 80.
                lineRemove = Integer.parseInt(mLineRemoveDatas.get(position));
                Log.d(TAG, "onSelectedItemChanged: : 行消隐" + Integer.parseInt(mLineRemoveDatas.get(position)));
            } catch (NumberFormatException e) {
                lineRemove = 80;
                Log.d(TAG, "onSelectedItemChanged: : 行消隐错误" );
            }
            mSetHardWareSettingViewModel.setLineRemove(lineRemove);
        } else if (v == mPickerClockFrequency) {
            // Picker positions are zero-based and clock values start at 1, so position 5 stores 6.
            int clockFrequency = position + 1;

            Log.d(TAG, "onSelectedItemChanged: : 时钟" + clockFrequency);
            mSetHardWareSettingViewModel.setClockFrequence(clockFrequency);
        } else if (v == mPickerScanFrequency) {
            Log.d(TAG, "onSelectedItemChanged: : 扫描" + position);
            // The scan frequency is stored as the raw picker position.
            mSetHardWareSettingViewModel.setScanFrequence(position);
        }
    }

    @Override
    public void onHardwareItemSelectClick(HardwareItemSelect v) {
        Log.d(TAG, "onHardwareItemSelectClick: " + v.toString());
        // The three priority items act as one radio group and the two IC items as another.
        if (v == mBalancedItemSelected || v == mBrightItemSelected || v == mSpeedItemSelected) {
            // 亮度优化模式
            handlePriorityMode(v);
        } else if (v == mDefaultICItemSelected || v == m2038ICItemSelected) {
            handleICType(v);
        }
    }

    @Override
    public void onCheckedChanged(CustomSwitch cs, boolean b) {
        // The 138 switch's state goes straight into the set model.
        mSetHardWareSettingViewModel.setUsing138(b);
    }

    private void handlePriorityMode(HardwareItemSelect v) {
        // Exactly one of the three items ends up selected. Balanced, bright and speed store
        // priority types 0, 1 and 2.
        mBalancedItemSelected.setSelectedState(v == mBalancedItemSelected);
        mBrightItemSelected.setSelectedState(v == mBrightItemSelected);
        mSpeedItemSelected.setSelectedState(v == mSpeedItemSelected);
        if (v == mBalancedItemSelected) {
            mSetHardWareSettingViewModel.setPriorityType(0);
        } else if (v == mBrightItemSelected) {
            mSetHardWareSettingViewModel.setPriorityType(1);
        } else if (v == mSpeedItemSelected) {
            mSetHardWareSettingViewModel.setPriorityType(2);
        }
    }

    private void handleICType(HardwareItemSelect v) {
        // The default IC stores type 0 and the 2038 IC stores type 1, with only the tapped item
        // selected.
        m2038ICItemSelected.setSelectedState(v == m2038ICItemSelected);
        mDefaultICItemSelected.setSelectedState(v == mDefaultICItemSelected);
        if (v == mDefaultICItemSelected) {
            mSetHardWareSettingViewModel.setIcType(0);
        } else if (v == m2038ICItemSelected) {
            mSetHardWareSettingViewModel.setIcType(1);
        }
    }

    /**
     * Static, with a weak reference to the activity, so queued messages do not keep a closed
     * activity alive; messages that arrive after it is collected are dropped.
     */
    static class SettingHandler extends Handler {
        private WeakReference<HardwareSettingsActivity> mActivity;

        public SettingHandler(HardwareSettingsActivity activity) {
            this.mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            HardwareSettingsActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }

            switch (msg.what) {
                case HardwareSettingsActivity.GET_SETTING:
                    // Binds the read model only when arg1 is Success; the progress is hidden first
                    // so the content becomes visible.
                    if (msg.arg1 == ResultCode.Success.ordinal()) {
                        activity.showProgress(false, false);
                        activity.bindDataToView(activity.mGetHardWareSettingViewModel);
                    }
                    break;
                case HardwareSettingsActivity.GET_SETTING_ERROR:
                    ToastUtils.show(activity.getString(R.string.get_screen_params_fail), Toast.LENGTH_SHORT);
                    activity.showProgress(false, false);
                    break;

                case HardwareSettingsActivity.SET_SETTING_0:
                    TransmitState transmitState = TransmitState.mapIntToValue(msg.arg1);
                    // On success `finish` is called, which still runs the width and height
                    // validation.
                    if (TransmitState.SUCCESS == transmitState) {
                        String msgStr = activity.getString(R.string.error_SUCCESS);
                        ToastUtils.show(msgStr, Toast.LENGTH_SHORT);
                        activity.finish();
                    } else {
                        String errMsg;
                        // The error text comes from the reply code in the result's arg1 when the
                        // result object is attached, as it is for messages sent by the submit
                        // runnable.
                        if (msg.obj != null && msg.obj instanceof ResultMsg) {
                            ReplyState replyState = Reply.getReplyState(((ResultMsg) msg.obj).getArg1());
                            errMsg = ErrorMessageHelper.getStateString(replyState, activity);
                        } else {
                            errMsg = transmitState.getMessage(activity);
                        }
                        // A timeout always shows its own message instead of the one derived above.
                        if (TransmitState.TIME_OUT == transmitState) {
                            errMsg = activity.getString(R.string.sc_ts_timeout);
                            ToastUtils.show(errMsg, Toast.LENGTH_SHORT);
                        } else {
                            ToastUtils.show(errMsg, Toast.LENGTH_SHORT);
                        }
                        activity.showProgress(false, false);
                    }
                    break;

                case HardwareSettingsActivity.SET_SETTING_1:
                    // The reply-state text is shown even on success; SUCCESS closes the page and
                    // anything else just hides the progress.
                    ReplyState replyState = Reply.getReplyState(msg.arg1);
                    String errMsg = ErrorMessageHelper.getStateString(replyState, activity);
                    ToastUtils.show(errMsg, Toast.LENGTH_SHORT);
                    if (replyState == ReplyState.SUCCESS) {
                        activity.finish();
                    } else {
                        activity.showProgress(false, false);
                    }
                    break;

                default:
                    break;
            }

        }
    }

    // region data analyze
    private ScreenSettingModel getScreenSettingByOnlineCard(SimpleColorCard card, ResultMsg resultMsg) {
        ScreenSettingModel result = null;
        try {
            if (card.isOnline()) {
                mCommunicating = true;
                ScDeviceService service = new ScDeviceService();
                result = service.getScreenSetting(resultMsg);
                mCommunicating = false;
                return result;
            }
        } catch (Exception e) {
            mCommunicating = false;
            return null;
        } finally {
            mCommunicating = false;
        }
        return result;
    }

    // endregion

    private ScreenSettingViewModel getScreenParamByFile() {
        // Reads the JSON that a successful send wrote. Size and color/gray levels come from the
        // activity fields, and the file id from a lookup by the stored path. Missing required
        // keys, such as the polarities or clockFrequency, or an empty file, give the defaults.
        String filePath = FileHelper.getHardwareParamsPath(this);
        String s = mHardwareSetFileUtils.readSDFile(filePath);
        try {
            if (!TextUtils.isEmpty(s)) {
                JSONObject jsonObject = new JSONObject(s);
                ScreenSettingViewModel result = new ScreenSettingViewModel(
                        mCardName,
                        mCardId,
                        mModelName,
                        mScreenWidth,
                        mScreenHeight,
                        SimpleColorCard.GrayMode.mapIntToValue(mGrayLevel),
                        SimpleColorCard.ColorMode.mapIntToValue(mColorLevel),
                        jsonObject.getString("filePath")
                );
                HardwareSetFile hardwareSetFile = mHardwareSetFileUtils.getHardwareSetFileByFilePath(mActivity, jsonObject.getString("filePath"), mSupportSmartSetting);
                result.setFileId(hardwareSetFile.getFileId());
                // A stored single width or height of 0 or less makes both fall back to 2.
                if (jsonObject.getInt("singleWidth") > 0 && jsonObject.getInt("singleHeight") > 0) {
                    result.setSingleWidth(jsonObject.getInt("singleWidth"));
                    result.setSingleHeight(jsonObject.getInt("singleHeight"));
                } else {
                    result.setSingleWidth(2);
                    result.setSingleHeight(2);
                }
                JSONObject hardwareSetting = jsonObject.getJSONObject("hardWareSettingViewModel");
                result.setHardWareSettingViewModel(Objects.requireNonNull(result).new HardWareSettingViewModel(
                        DataProperty.valueOf(hardwareSetting.getString("dataPolarity")),
                        DataProperty.valueOf(hardwareSetting.getString("OEPolarity")),
                        DataProperty.valueOf(hardwareSetting.getString("lockProperty")),
                        DataProperty.valueOf(hardwareSetting.getString("CLKPolarity")),
                        DataProperty.valueOf(hardwareSetting.getString("dataMirrorPolarity")),
                        hardwareSetting.getBoolean("isUsing138"),
                        hardwareSetting.getInt("clockFrequency"),
                        hardwareSetting.optInt("lineRemove", 80),
                        hardwareSetting.optInt("scanFrequency", 1),
                        hardwareSetting.optInt("memorySize", 1),
                        hardwareSetting.optInt("priorityType", 1),
                        hardwareSetting.optInt("icType", 0)
                ));
                return result;
            } else {
                return getDefaultScreenSettingViewModel();
            }
        } catch (Exception e) {
            return getDefaultScreenSettingViewModel();
        }

    }

    /**
     * Same defaults as the failure branch of `initSetHardWareSettingViewModel`, with a 2 × 2
     * single size and the default file id.
     */
    private ScreenSettingViewModel getDefaultScreenSettingViewModel() {
        ScreenSettingViewModel result = new ScreenSettingViewModel(
                mCardName,
                mCardId,
                mModelName,
                mScreenWidth,
                mScreenHeight,
                SimpleColorCard.GrayMode.mapIntToValue(mGrayLevel),
                SimpleColorCard.ColorMode.mapIntToValue(mColorLevel)
        );
        result.setSingleWidth(2);
        result.setSingleHeight(2);
        result.setHardWareSettingViewModel(Objects.requireNonNull(result).new HardWareSettingViewModel(
                DataProperty.LowPolarity,
                DataProperty.HighPolarity,
                DataProperty.LowPolarity,
                DataProperty.LowPolarity,
                DataProperty.LowPolarity,
                true, 1, 80, 1, 1, 1, 0
        ));
        result.setFileId(mDefaultFileId);
        return result;
    }

    /**
     * Linear search by string equality that returns 0 when the value is absent, so an unknown
     * value selects the first item.
     */
    private int getIndexByValue(List<String> dataList, String value) {
        for (int i = 0; i < dataList.size(); i++) {
            if (value.equals(dataList.get(i))) {
                return i;
            }
        }
        return 0;
    }

    // region view progress
    private void showProgress(boolean show, boolean isSend) {
        // The content is hidden only during the first load: the tag changes from "first" to
        // "other" the first time progress is hidden. Later reads and sends show the progress while
        // the form stays visible.
        String tag = (String) mVContent.getTag();
        if (tag == null || "first".equals(tag)) {
            if (show) {
                mVContent.setVisibility(View.INVISIBLE);
                mVContent.setTag("first");
            } else {
                mVContent.setVisibility(View.VISIBLE);
                mVContent.setTag("other");
            }
        }
        mVProgress.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            if (isSend) {
                mTvProgress.setText(R.string.sending);
            } else {
                mTvProgress.setText(R.string.loading);
            }
        }
        // Only the read link is disabled while progress shows.
        controlReadEnable(!show);
    }

    private void controlReadEnable(boolean enable) {
        mTvRead.setEnabled(enable);
    }
    // endregion

    @Override
    public void onSettingsPasswordFragmentFinish() {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void finish() {
        // Invalid width or height blocks closing entirely, including from the close button and
        // from the handler's success path.
        if (!checkScreenParams()) {
            return;
        }
        super.finish();
        // Before the password is accepted the fields are null, so the page closes without posting
        // an event.
        if (mEtWidth == null || mEtHeight == null) {
            return;
        }
        ScreenParamsEvent screenParamsEvent = new ScreenParamsEvent();
        try {
            // Re-parses the text. If parsing fails, the values from the text watchers remain in
            // the fields.
            mScreenWidth = Integer.parseInt(mEtWidth.getText().toString());
            mScreenHeight = Integer.parseInt(mEtHeight.getText().toString());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        screenParamsEvent.width = mScreenWidth;
        screenParamsEvent.height = mScreenHeight;
        screenParamsEvent.colorLevel = mColorLevel;
        screenParamsEvent.grayLevel = mGrayLevel;
        // A sticky post lets a receiver that registers after this activity closes still get the
        // latest screen parameters.
        EventBus.getDefault().postSticky(screenParamsEvent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a picker result with code 0x3 and data is handled. An empty file id falls back to
        // the default file, and otherwise the path, id and index come from the file lookup.
        if (requestCode == 0x1 && resultCode == 0x3) {
            if (data == null) return;
            mFileId = data.getStringExtra("fileId");
            if (TextUtils.isEmpty(mFileId)) {
                mTxtFilePath = mSupportSmartSetting ? mTxtFPGAPath : mTxtNoFPGAPath;
                mFileId = mDefaultFileId;
                mFileIndex = mDefaultFileIndex;
            } else {
                HardwareSetFile hardwareSetFile = mHardwareSetFileUtils.getHardwareSetFileByFileId(mActivity, mFileId, mSupportSmartSetting);
                mTxtFilePath = mSupportSmartSetting ? hardwareSetFile.getFileFPGAPath() : hardwareSetFile.getFileNoFPGAPath();
                mFileId = hardwareSetFile.getFileId();
                mFileIndex = hardwareSetFile.getFileIndex();
            }
            mNeedSelectScanFile = false;
            // The set model is reloaded from the newly chosen file's stored settings and bound to
            // the form, replacing any unsent edits.
            initSetHardWareSettingViewModel(true);
            bindDataToView(mSetHardWareSettingViewModel);
            Log.d("Fenvinor-Screen", ",mTxtFilePath----> " + mTxtFilePath + "\n" +
                    ",mFileId----> " + mFileId + "\n" +
                    ",mFileIndex" + mFileIndex + "\n" +
                    ",mSupportSmartSetting----> " + mSupportSmartSetting + "\n");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in `initVariables`.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
