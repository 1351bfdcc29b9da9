/*
 * Lets the user view, edit and send a display card's hardware scan settings: signal polarities,
 * line blanking, clock, scan, priority, IC type, the 138 decoder and the screen size and color and
 * gray modes. onCreate runs initData, which reads the linked card and the intent extras, and then
 * initContent, which binds the views and queues readHardwareInfo on a single-thread executor. The
 * read fills fileHardwareModel and a working copy, editModel, then posts message 1 to readHandler
 * so the views are redrawn on the main thread. Listener callbacks write edits into editModel.
 * Apply sends one write, while Save steps writeNextFile through fileList with panelOpen set. Each
 * write posts message 3 or 4 to writeHandler, and handleResultMessage uses it to finish, retry or
 * advance; finish() validates the size and posts a ScreenParamsEvent.
 */
package cn.fenvinor.hdscapp.ui.setting;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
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

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import cn.fenvinor.hdscapp.base.BaseActivity;
import cn.fenvinor.hdscapp.entity.event.DeviceChangeEvent;
import cn.fenvinor.hdscapp.entity.event.ScreenParamsEvent;
import cn.fenvinor.hdscapp.ui.adapter.ItemSelectMenuAdapter;
import cn.fenvinor.hdscapp.ui.dialog.DeviceLockedPwdDialog;
import cn.fenvinor.hdscapp.ui.dialog.ModifyWiFiPwdReminderDialog;
import cn.fenvinor.hdscapp.view.CustomSwitch;
import cn.fenvinor.hdscapp.view.HDNumberPicker;
import cn.fenvinor.hdscapp.view.HardwareItemRadioGroup;
import cn.fenvinor.hdscapp.view.HardwareItemSelect;
import cn.fenvinor.hdscapp.view.HardwareItemSwitch;

import com.fenvinor.applibs.entity.Card;
import com.fenvinor.applibs.entity.CardModel;
import com.fenvinor.applibs.entity.enumeration.DataProperty;
import com.fenvinor.applibs.entity.enumeration.ReplyState;
import com.fenvinor.applibs.entity.enumeration.ResultCode;
import com.fenvinor.applibs.entity.enumeration.TransmitState;
import com.fenvinor.applibs.entity.model.CheckWifiResult;
import com.fenvinor.applibs.entity.model.ResultMsg;
import com.fenvinor.applibs.entity.model.ScreenSettingModel;
import com.fenvinor.applibs.entity.model.simplecolor.HardwareSetFile;
import com.fenvinor.applibs.entity.model.simplecolor.ScreenParams;
import com.fenvinor.applibs.entity.model.simplecolor.ScreenSettingViewModel;
import com.fenvinor.applibs.entity.model.simplecolor.SimpleColorCard;
import com.fenvinor.applibs.entity.model.simplecolor.SimpleColorCardModel;

import cn.fenvinor.hdscapp.dialog.ItemSelectMenu;

import event.EventBusManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import callback.PasswordCallback;

import app.options.HardwareFileHelper;
import app.options.WifiDialogs;
import app.options.DeviceLinkManager;
import app.options.ImageState;
import app.options.ToastUtils;
import app.options.HardwareSetFileUtils;
import app.cardconfig.CardSettingsRequests;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import app.card.CheckWiFiPrefs;

import app.util.StatusBarHelper;
import app.util.FileUtils;
import app.util.LanguageUtil;
import app.options.DisplayUtils;

public class HardwareSettingsActivity extends BaseActivity implements HardwareItemSwitch.HardwareItemSwitchListener, HardwareItemRadioGroup.OnItemSelectedListener, HardwareItemSelect.HardwareItemSelectListener, HDNumberPicker.OnItemSelectedListener, CustomSwitch.OnCheckedChangeListener {

    /**
     * 回读、写入
     */
    private MessageHandler readHandler;
    /**
     * Created in initHandlers on the main thread, like readHandler, so messages posted from
     * executor threads are handled on the main thread; writes post codes 3 and 4 here.
     */
    private MessageHandler writeHandler;
    private Runnable readRunnable;
    private Runnable writeRunnable;
    /**
     * Created lazily by runOnExecutor and shut down in onDestroy. Being single-threaded, a write
     * queued behind a read waits for it, so the two never touch editModel at the same time from
     * that executor.
     */
    private ExecutorService executor;

    /**
     * Width and height start from the intent extras "Width" and "Height" (default 8 each) and
     * follow the text fields through their watchers. finish() reports them in a ScreenParamsEvent.
     */
    private int width;
    private int height;
    /**
     * Mode indexes turned into labels by hardwareHelper; the intent defaults are 0 for color and 1
     * for gray, and readHardwareInfo replaces them only when reloadRequested is set.
     */
    private int colorLevel;
    private int grayLevel;
    /**
     * Group of hardware files shown: 0 pairs with the "All" label, 1 with "Custom" in
     * updateFileGroup, and 2 with the other named groups. It is passed to
     * HardwareFileHelper.getFiles and to the scan screen.
     */
    private int groupType;
    /**
     * Set by onFileGroupSelected; when true, picking an extra radio item switches the group label
     * back to "All" with groupType 0.
     */
    private boolean isSingleGroup;
    /**
     * True when HardwareFileHelper.getFiles returns at least one file for group type 1. It changes
     * the group menu names and how onFileGroupSelected maps a menu index to groupType.
     */
    private boolean supportsCustom;
    private boolean isChinese;
    /**
     * Kept only in the activity and reported through ScreenParamsEvent; it is not part of the
     * model sent to the card.
     */
    private boolean isDoubleScreen;
    /**
     * Picker labels from string-array resources. A line picker index maps to the number parsed
     * from its label, a clock index i maps to frequency i + 1, and a scan index is stored as is.
     */
    private List<String> lineItems;
    private List<String> clockItems;
    /**
     * The three fixed labels shown in extraRadioGroup; a selection is matched against
     * HardwareSetFile.getExtra() to find a file.
     */
    private List<String> extraList;
    private List<String> scanItems;
    /**
     * Files of the selected group. A batch save writes them in list order, and onSaveClick does
     * nothing while it is empty.
     */
    private List<HardwareSetFile> fileList = new ArrayList();

    //视图
    private TextView refreshText;
    private TextView colorLevelText;
    private EditText widthEdit;
    private EditText heightEdit;
    private View colorLevelArea;
    private View grayLevelArea;
    private TextView grayLevelText;
    private TextView groupNameText;
    private View scanArea;
    private TextView fileTagText;
    private HardwareItemSwitch dataPolaritySwitch;//数据极性
    private HardwareItemSwitch oePolaritySwitch;//使能极性
    private HardwareItemSwitch lockPolaritySwitch;//锁存极性
    private HardwareItemSwitch clkPolaritySwitch;//时钟极性
    private HardwareItemSwitch dataMirrorSwitch;//数据镜像
    private HardwareItemSelect priorityFirstSelect;//优先级
    private HardwareItemSelect prioritySecondSelect;//优先级
    private HardwareItemSelect priorityThirdSelect;//优先级
    private HardwareItemSelect icTypeSelect;//IC类型
    private HardwareItemSelect icTypeOtherSelect;//IC类型

    private HDNumberPicker linePicker;//行消隐
    private HDNumberPicker clockPicker;//时钟
    private HDNumberPicker scanPicker;//扫描
    private CustomSwitch using138Switch;//138译码器
    private CustomSwitch doubleScreenSwitch;//双屏异显

    private Button applyButton;
    private Button saveButton;
    private Button cancelButton;

    private View loadingView;
    private View progressView;
    private TextView loadingText;
    private HardwareItemRadioGroup extraRadioGroup;

    //数据层
    private SimpleColorCard card;
    private ScreenSettingModel currentModel;             //查询机型
    private ScreenSettingViewModel currentViewModel;    //查询详情
    private ScreenSettingViewModel.HardWareSettingViewModel fileHardwareModel;    //回读的硬件
    private ScreenSettingViewModel.HardWareSettingViewModel editModel;       //编辑中的硬件
    /**
     * Holds the ResultMsg for the latest card query; fetchCardModel creates a new one with cardId
     * for every query.
     */
    private ResultMsg lastResult = null;
    /**
     * Read by applyDefaultGroupFromHub to choose a default file group from the card's hub
     * scan-file type.
     */
    private CardModel cardModel;

    private boolean needsCard;                //是否需要刷新查询
    /**
     * When true, readHardwareInfo copies size, color mode and gray mode from the card's reply over
     * the current fields. initContent clears it so the first read keeps the intent values, and
     * reloadSettings sets it.
     */
    private boolean reloadRequested;
    /**
     * True for Apply, false for batch Save; after a successful single write, handleResultMessage
     * shows the reply text and finishes the activity.
     */
    private boolean finishAfterSave;
    /**
     * Batch-save mode. While set, each write result makes handleResultMessage call writeNextFile,
     * and writeHardwareInfo delays its result message by 4000 ms.
     */
    private boolean panelOpen;
    /**
     * Chooses the FPGA or non-FPGA path of every HardwareSetFile and the fallback clock frequency
     * (6 when set, 1 when not) in readHardwareInfo.
     */
    private boolean supportSmartSetting = false;
    /**
     * Set around card requests in requestModel and writeHardwareInfo; onDeviceChanged ignores
     * device events while it is true, so card, cardId and the model fields do not change during a
     * request.
     */
    private boolean requesting = false;
    /**
     * When true, refreshViews ends by calling applyDefaultGroupFromHub; it is set when a read
     * falls back to the default file and cleared when the user picks a file or group.
     */
    private boolean useDefaultFile = false;

    private View settingPanel;
    /**
     * Index into fileList of the file currently written in batch mode; -1 means none.
     * writeNextFile increments before use, so the first file written is index 0.
     */
    private int writeIndex = -1;

    private HardwareSetFileUtils hardwareHelper;

    /**
     * Holds the card password, loaded by card id in initData and updated by onPasswordVerified;
     * writeHardwareInfo passes getPassword() to sendScreenSettingFile.
     */
    private ImageState passwordHelper;
    private String cardId = "";
    private String cardName = "";
    private String modelName = "";
    /**
     * The current hardware file. Whenever a file cannot be resolved, the code falls back to id
     * "2", index "5" and the FPGA-06-05 path that matches supportSmartSetting.
     */
    private String fileId;
    private String filePath;
    private String fileIndex;

    private LinearLayout doubleScreenPanel;
    private Activity hostActivity;

    @Override
    public void onItemSelected(View view, int index) {

        int parseInt;

        if (view == linePicker) {
            try {
                parseInt = Integer.parseInt(this.lineItems.get(index));
                this.editModel.setLineRemove(parseInt);
                Log.d("HardwareSettings", "onSelectedItemChanged: : 行消隐" + parseInt);


            } catch (NumberFormatException e) {
                Log.d("HardwareSettings", "onSelectedItemChanged: : 行消隐错误");
                this.editModel.setLineRemove(80);
            }
        } else if (view == clockPicker) {
            int clk = index + 1;
            Log.d("HardwareSettings", "onSelectedItemChanged: : 时钟" + clk);
            this.editModel.setClockFrequence(index + 1);
        } else if (view == scanPicker) {
            Log.d("HardwareSettings", "onSelectedItemChanged: : 扫描" + index);
            this.editModel.setScanFrequence(index);
        }
    }

    @Override
    public void onItemSelected(TextView textView, int index) {
        Log.d("HardwareSettings", "onHardwareItemRadioGroupCheckedChanged: " + textView.getText().toString() + " ,index: " + index);
        this.extraRadioGroup.updateSelection(index);
        HardwareSetFile file = this.hardwareHelper.findByExtra(this.hostActivity, this.extraList.get(index), this.supportSmartSetting);

        // findByExtra can return a file whose extra differs from the chosen label, so the
        // highlight is moved to the label of the file actually returned; with no match the first
        // highlight stays.
        for (int i = 0; i < this.extraList.size(); ++i) {
            if (file.getExtra().equals(this.extraList.get(i))) {
                this.extraRadioGroup.updateSelection(i);
                break;
            }
        }

        this.fileTagText.setText(file.getTag());
        // Each file carries two paths; the FPGA one is used for cards that support smart setting.
        this.filePath = this.supportSmartSetting ? file.getFileFPGAPath() : file.getFileNoFPGAPath();
        this.fileId = file.getFileId();
        this.fileIndex = file.getFileIndex();
        // In a single-file group the choice no longer belongs to that group, so the label returns
        // to "All" with groupType 0.
        if (this.isSingleGroup) {
            this.groupType = 0;
            this.groupNameText.setText(this.isChinese ? "全部" : "All");
        }

        // loadFromCurrentFile needs the fileId set just above, and refreshViews reads filePath to
        // find the tag and extra it shows, so these calls must follow the assignments.
        this.loadFromCurrentFile();
        this.refreshViews(this.editModel);
    }

    @Override
    public void onItemSelected(HardwareItemSelect select) {
        Log.d("HardwareSettings", "onHardwareItemSelectClick: " + select.toString());

        if (select == this.priorityFirstSelect || select == this.prioritySecondSelect || select == this.priorityThirdSelect) {
            this.updatePrioritySelection(select);
            return;
        }

        if (select == this.icTypeSelect || select == this.icTypeOtherSelect) {
            this.updateIcTypeSelection(select);
        }
    }

    @Override
    public void onSwitchChanged(CustomSwitch customSwitch, boolean isChecked) {
        if (customSwitch.equals(this.using138Switch)) {
            this.editModel.setUsing138(isChecked);
            return;
        }
        if (customSwitch.equals(this.doubleScreenSwitch)) {
            this.isDoubleScreen = isChecked;
        }
    }

    @Override
    public void onSwitchChanged(View view, boolean isLeft) {
        this.heightEdit.clearFocus();
        this.widthEdit.clearFocus();
        Log.d("HardwareSettings", "onHardwareItemSwitchCheckedChanged: " + view.toString() + ", isLeft: " + isLeft);

        if (view == this.dataPolaritySwitch) {
            this.editModel.setDataPolarity(isLeft ? DataProperty.HighPolarity : DataProperty.LowPolarity);
            return;
        }

        if (view == this.oePolaritySwitch) {
            this.editModel.setOEPolarity(isLeft ? DataProperty.HighPolarity : DataProperty.LowPolarity);
            return;
        }

        if (view == this.lockPolaritySwitch) {
            this.editModel.setLockMemeryPolarity(isLeft ? DataProperty.HighPolarity : DataProperty.LowPolarity);
            return;
        }

        if (view == this.clkPolaritySwitch) {
            this.editModel.setCLKPolarity(isLeft ? DataProperty.HighPolarity : DataProperty.LowPolarity);
            return;
        }

        if (view == this.dataMirrorSwitch) {
            this.editModel.setDataMirrorPolarity(isLeft ? DataProperty.HighPolarity : DataProperty.LowPolarity);
        }
    }

    /**
     * Handler created with the no-argument constructor on the main thread, so its messages run
     * there. It holds the activity weakly so a message queued for up to 4000 ms does not keep a
     * destroyed activity alive; once the activity is collected, messages are dropped. Codes: 1
     * ends a read with a ResultCode ordinal in arg1, 2 means the card query failed, and 3 and 4
     * carry a write result.
     */
    static class MessageHandler extends Handler {

        private WeakReference<HardwareSettingsActivity> ref;

        public MessageHandler(HardwareSettingsActivity activity) {
            this.ref = new WeakReference(activity);
        }

        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            HardwareSettingsActivity activity = this.ref.get();
            if (activity == null) {
                return;
            }

            int what = msg.what;

            switch (what) {
                case 1:

                    // On success the screen shows the values read back. On failure it shows
                    // editModel, which the catch block of readHardwareInfo has already reset to
                    // defaults.
                    if (msg.arg1 == ResultCode.Success.ordinal()) {
                        activity.setLoading(false, false);
                        activity.refreshViews(activity.fileHardwareModel);
                        return;
                    }
                    activity.setLoading(false, false);
                    ToastUtils.showResText(2131689785, 0);
                    activity.refreshViews(activity.editModel);
                    break;
                // Posted by fetchCardModel when the card returns no model; that read then ends
                // without a code 1 message.
                case 2:
                    ToastUtils.showText(activity.getString(2131689788), 0);
                    activity.setLoading(false, false);
                    break;
                // Both codes take the same path; writeHardwareInfo picks 4 only when the result's
                // arg2 is nonzero.
                case 3:
                case 4:
                    activity.handleResultMessage(msg);
                    break;
            }
        }
    }

    /**
     * Registering this no-op listener makes settingPanel clickable, so taps that land on the panel
     * while a batch save runs are consumed by it.
     */
    private static void onEmptyClick(View view) {
    }

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        this.initData();
        this.initContent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBusManager.getDefault().isRegistered(this)) {
            EventBusManager.getDefault().unregister(this);
        }
        if (this.executor != null) {
            this.executor.shutdown();
        }
    }

    @Override
    public void onBackPressed() {
        if (this.panelOpen) {
            this.panelOpen = false;
            this.writeIndex = -1;
        }
        super.onBackPressed();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceChanged(DeviceChangeEvent event) {
        if (this.requesting) {
            return;
        }
        Card device = event.getDevice();
        if (device instanceof SimpleColorCard) {
            this.card = (SimpleColorCard) device;
            this.cardId = this.card.getCardId();
            this.cardName = this.card.getName();
            if (this.card.getModel() != null) {
                this.cardModel = this.card.getModel();
                this.modelName = this.card.getModel().getName();
                this.supportSmartSetting = ((SimpleColorCardModel) this.card.getModel()).isSupportSmartSetting();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == 3) {
            if (data == null) {
                return;
            }
            int returnType = data.getIntExtra("returnType", 0);
            this.fileId = data.getStringExtra("fileId");
            if (returnType > 0) {
                this.updateFileGroup(returnType);
            }
            // Example: the scan screen returns no fileId, so the default triple ("2", "5", the
            // FPGA-06-05 path) is used; otherwise the path and index come from the file with that
            // id.
            if (TextUtils.isEmpty(this.fileId)) {
                this.filePath = this.supportSmartSetting ? "FPGA-06-05_fpga.hds" : "FPGA-06-05_nofpga.hds";
                this.fileId = "2";
                this.fileIndex = "5";
            } else {
                HardwareSetFile file = this.hardwareHelper.findById(this.hostActivity, this.fileId, this.supportSmartSetting);
                this.filePath = this.supportSmartSetting ? file.getFileFPGAPath() : file.getFileNoFPGAPath();
                this.fileId = file.getFileId();
                this.fileIndex = file.getFileIndex();
            }
            // Cleared so refreshViews keeps the group the user picked instead of reapplying the
            // hub default.
            this.useDefaultFile = false;
            // fromFile true reparses the chosen file into the existing editModel and replaces
            // fileId with the id stored in that file.
            this.loadHardwareSettings(true);
            this.refreshViews(this.editModel);
            Log.d("Fenvinor-Screen",
                    ",mTxtFilePath----> "
                            + this.filePath
                            + "\n,mFileId----> "
                            + this.fileId
                            + "\n,mFileIndex"
                            + this.fileIndex
                            + "\n,mSupportSmartSetting----> "
                            + this.supportSmartSetting + "\n");
        }
    }

    /**
     * Collects the starting state before any view exists: EventBus registration, the linked card
     * and its model flags, the intent extras, the picker item lists and the "All" file list.
     */
    private void initData() {
        if (!EventBusManager.getDefault().isRegistered(this)) {
            EventBusManager.getDefault().register(this);
        }

        this.hostActivity = this;
        this.passwordHelper = new ImageState();

        this.hardwareHelper = HardwareSetFileUtils.getInstance();
        this.card = DeviceLinkManager.getInstance().getSimpleColorCard();
        if (this.card != null) {
            this.cardId = this.card.getCardId();
            this.cardName = this.card.getName();
            if (this.card.getModel() != null) {
                this.cardModel = this.card.getModel();
                this.modelName = this.cardModel.getName();
                this.supportSmartSetting = ((SimpleColorCardModel) this.card.getModel()).isSupportSmartSetting();
            }

            // Loads the stored password for this card id, so a later write can send it without
            // asking.
            this.passwordHelper.load(this.card.getCardId());
        }

        Intent intent = this.getIntent();
        // Fallback extras when the caller passes none: 8 by 8, color mode 0, gray mode 1, single
        // screen.
        this.width = intent.getIntExtra("Width", 8);
        this.height = intent.getIntExtra("Height", 8);
        this.colorLevel = intent.getIntExtra("ColorLevel", 0);
        this.grayLevel = intent.getIntExtra("GrayLevel", 1);
        this.isDoubleScreen = intent.getBooleanExtra("IsDoubleScreen", false);

        String[] lineRemoves = this.getResources().getStringArray(2130903059);
        this.lineItems = new ArrayList();
        Collections.addAll(this.lineItems, lineRemoves);

        String[] clocks = this.getResources().getStringArray(2130903046);
        this.clockItems = new ArrayList();
        Collections.addAll(this.clockItems, clocks);

        this.extraList = new ArrayList();
        this.extraList.add("φ4.75(φ3.75)");
        this.extraList.add("P10");
        this.extraList.add("P10 16188B");

        String[] scans = this.getResources().getStringArray(2130903060);
        this.scanItems = new ArrayList();
        Collections.addAll(this.scanItems, scans);
        // Chinese UI text is used when LanguageUtil reports the language code "zh"; otherwise the
        // English labels are shown.
        this.isChinese = "zh".equals(LanguageUtil.getLanguage(this));
        this.groupType = 0;

        // supportSmartSetting is set earlier in this method from the card model, because getFiles
        // returns paths for that setting. A non-empty custom group (type 1) turns on
        // supportsCustom.
        this.fileList = HardwareFileHelper.getFiles(this, "", 0, this.supportSmartSetting);
        List list = HardwareFileHelper.getFiles(this, "", 1, this.supportSmartSetting);
        this.supportsCustom = list.size() > 0;
    }

    /**
     * 刷新视图
     */
    private void refreshViews(ScreenSettingViewModel.HardWareSettingViewModel hardWareSettingViewModel) {
        this.widthEdit.setText(String.valueOf(this.width));
        this.heightEdit.setText(String.valueOf(this.height));
        this.colorLevelText.setText(this.hardwareHelper.getModeName(this.colorLevel, this));
        this.grayLevelText.setText(this.hardwareHelper.getScanModeName(this.grayLevel, this));
        this.doubleScreenSwitch.setChecked(this.isDoubleScreen);

        HardwareSetFile file = this.hardwareHelper.findByPath(this.hostActivity, this.filePath, this.supportSmartSetting);

        // Clears the radio group first, so a file whose extra matches none of the three labels
        // shows no selection.
        this.extraRadioGroup.updateSelection(-1);
        for (int i = 0; i < extraList.size(); i++) {
            if (file.getExtra().equals(this.extraList.get(i))) {
                this.extraRadioGroup.updateSelection(i);
            }
        }
        this.fileTagText.setText(file.getTag());

        this.dataPolaritySwitch.setLeftChecked(hardWareSettingViewModel.getDataPolarity().ordinal() == 1);
        this.oePolaritySwitch.setLeftChecked(hardWareSettingViewModel.getOEPolarity().ordinal() == 1);
        this.lockPolaritySwitch.setLeftChecked(hardWareSettingViewModel.getLockMemeryPolarity().ordinal() == 1);
        this.clkPolaritySwitch.setLeftChecked(hardWareSettingViewModel.getCLKPolarity().ordinal() == 1);
        this.dataMirrorSwitch.setLeftChecked(hardWareSettingViewModel.getDataMirrorPolarity().ordinal() == 1);

        // Line values are matched by text, e.g. 80 becomes "80" and selects that label's index; an
        // absent value selects index 0.
        this.linePicker.setSelectedIndex(this.indexOfItem(this.lineItems, hardWareSettingViewModel.getLineRemove() + ""));
        this.clockPicker.setSelectedIndex(hardWareSettingViewModel.getClockFrequence() - 1);
        this.scanPicker.setSelectedIndex(hardWareSettingViewModel.getScanFrequence());

        this.using138Switch.setChecked(hardWareSettingViewModel.getisUsing138());

        this.priorityFirstSelect.setSelectedState(hardWareSettingViewModel.getPriorityType() == 0);
        this.prioritySecondSelect.setSelectedState(hardWareSettingViewModel.getPriorityType() == 1);
        this.priorityThirdSelect.setSelectedState(hardWareSettingViewModel.getPriorityType() == 2);
        // IC types 0 and 3 both light the first select, because updateIcTypeByFileId can store 3
        // and the UI has no control of its own for it.
        this.icTypeSelect.setSelectedState(hardWareSettingViewModel.getIcType() == 0 || hardWareSettingViewModel.getIcType() == 3);
        this.icTypeOtherSelect.setSelectedState(hardWareSettingViewModel.getIcType() == 1);
        if (this.useDefaultFile) {
            this.applyDefaultGroupFromHub();
        }
    }

    /**
     * Chooses the group from the card model's hub scan-file type. Types 1 and 2 select group 2
     * with a "Single Color" or "Full Color" label and reload fileList under that name. Any other
     * type selects "All" with groupType 0 and leaves fileList unchanged. With no card model only
     * the label is reset.
     */
    private void applyDefaultGroupFromHub() {
        if (this.cardModel != null) {
            int hubType = this.cardModel.getHubSupportScanFileType();
            if (hubType == 1) {
                this.groupType = 2;
                this.groupNameText.setText(this.isChinese ? "单双色" : "Single Color");
                // getFiles receives the label text as the group name, so the label must be set
                // before this call.
                this.fileList = HardwareFileHelper.getFiles(this, this.groupNameText.getText().toString(), this.groupType, this.supportSmartSetting);
            } else if (hubType == 2) {
                this.groupType = 2;
                this.groupNameText.setText(this.isChinese ? "三基色" : "Full Color");
                this.fileList = HardwareFileHelper.getFiles(this, this.groupNameText.getText().toString(), this.groupType, this.supportSmartSetting);
            } else {
                this.groupType = 0;
                this.groupNameText.setText(this.isChinese ? "全部" : "All");
            }
        } else {
            this.groupNameText.setText(this.isChinese ? "全部" : "All");
        }
    }


    /**
     * Toggles the progress view and its text and disables the refresh trigger while loading.
     * loadingView follows its tag: while the tag is null or "first", loading hides the view and
     * keeps "first". The first non-loading call shows it and tags it "other", after which its
     * visibility is left alone.
     */
    private void setLoading(boolean loading, boolean saving) {
        String tag = (String) loadingView.getTag();

        if (tag == null || "first".equals(tag)) {
            if (loading) {
                this.loadingView.setVisibility(View.INVISIBLE);
                this.loadingView.setTag("first");
            } else {
                this.loadingView.setVisibility(View.VISIBLE);
                this.loadingView.setTag("other");
            }
        }

        this.progressView.setVisibility(loading ? View.VISIBLE : View.GONE);
        if (loading) {
            if (saving) {
                this.loadingText.setText(2131690260);
            } else {
                this.loadingText.setText(2131689968);
            }
        }

        this.setSaveEnabled(!loading);
    }

    /**
     * Checks the size text before a write or finish. It returns true when the views are not bound
     * yet and false after a toast when a field is empty or out of range. The accepted ranges are
     * width 16 to 8192 and height 8 to 512, both inclusive, so 15 by 8 fails on width and 16 by 8
     * passes.
     */
    private boolean validateInputs() {
        if (this.widthEdit == null || this.heightEdit == null) {
            return true;
        }

        String widthText = this.widthEdit.getText().toString();
        String heightText = this.heightEdit.getText().toString();

        if (TextUtils.isEmpty(widthText)) {
            ToastUtils.showText(getString(2131690432), 0);
            return false;
        }
        if (TextUtils.isEmpty(heightText)) {
            ToastUtils.showText(getString(2131689821), 0);
            return false;
        }

        int width = 0;
        int height = 0;

        // A parse failure in either field sets width to 0, so the check that follows reports it as
        // a width error.
        try {
            width = Integer.parseInt(widthText);
            height = Integer.parseInt(heightText);
        } catch (Exception e) {
            width = 0;
        }

        if (width < 16) {
            ToastUtils.showText(getString(2131690433), 0);
            this.widthEdit.setTextColor(-65536);
            return false;
        }
        if (height < 8) {
            ToastUtils.showText(getString(2131689822), 0);
            this.heightEdit.setTextColor(-65536);
            return false;
        }
        if (width > 8192) {
            ToastUtils.showText(getString(2131690434), 0);
            this.widthEdit.setTextColor(-65536);
            return false;
        }
        if (height > 512) {
            ToastUtils.showText(getString(2131689823), 0);
            this.heightEdit.setTextColor(-65536);
            return false;
        }
        return true;
    }

    /**
     * Order matters: the layout and views come first, then the listeners. The runnables and
     * handlers must exist before the first read is queued, because readHardwareInfo posts to
     * readHandler. needsCard set and reloadRequested cleared make that read query the card but
     * keep the intent's size and modes.
     */
    private void initContent() {
        this.setContentView(2131492905);
        StatusBarHelper.setup(this);
        this.findViews();
        this.bindListeners();
        this.initRunnables();
        this.initHandlers();
        this.setLoading(true, false);
        this.needsCard = true;
        this.reloadRequested = false;
        this.runOnExecutor(this.readRunnable);
    }

    private void initHandlers() {
        this.readHandler = new MessageHandler(this);
        this.writeHandler = new MessageHandler(this);
    }

    private void initRunnables() {
        // Built once and reused, so every read and every write goes through the same two methods
        // on the executor.
        this.readRunnable = () -> HardwareSettingsActivity.this.readHardwareInfo();
        this.writeRunnable = () -> HardwareSettingsActivity.this.writeHardwareInfo();
    }

    /**
     * Recreates the executor when it is missing or shut down, so work can still be queued after
     * onDestroy has shut it down.
     */
    private void runOnExecutor(Runnable runnable) {
        if (this.executor == null || this.executor.isShutdown()) {
            this.executor = Executors.newSingleThreadExecutor();
        }

        this.executor.execute(runnable);
    }

    /**
     * 真正读取硬件信息
     */
    private void readHardwareInfo() {
        try {
            SystemClock.sleep(300L);
            this.hardwareHelper.ensureLoaded(this.hostActivity, this.supportSmartSetting);

            if (this.needsCard) {
                if (this.card == null) {
                    this.card = DeviceLinkManager.getInstance().getSimpleColorCard();
                }

                if (this.card != null) {
                    // A false result means message 2 is already queued, so returning here avoids
                    // also sending message 1.
                    if (!this.fetchCardModel()) {
                        return;
                    }
                } else {
                    this.currentModel = this.loadSavedModel();
                }
            } else {
                this.currentModel = this.loadSavedModel();
            }

            // requestModel returns a plain ScreenSettingModel type, so the hardware part is taken
            // only when the object is the view-model subtype.
            if (this.currentModel != null && this.currentModel instanceof ScreenSettingViewModel) {
                this.currentViewModel = (ScreenSettingViewModel) this.currentModel;
                this.fileHardwareModel = this.currentViewModel.getHardWareSettingViewModel();
            }

            this.fileId = this.currentViewModel.getFileId();

            if (this.reloadRequested) {
                this.width = this.currentViewModel.getWidth();
                this.height = this.currentViewModel.getHeight();
                this.colorLevel = this.currentViewModel.getColorMode().getIntValue();
                this.grayLevel = this.currentViewModel.getGrayMode().getIntValue();
            }

            // Clock values outside 1 to 15 are replaced: 0 becomes 6 with smart setting or 1
            // without, while 15 is kept.
            int clockFrequence = this.fileHardwareModel.getClockFrequence();
            if (clockFrequence < 1 || clockFrequence > 15) {
                clockFrequence = this.supportSmartSetting ? 6 : 1;
            }

            this.fileHardwareModel.setClockFrequence(clockFrequence);
            // The priority saved by savePriorityAndApply (default 1 when never saved) replaces
            // whatever the card or file reported.
            SharedPreferences pref = this.getSharedPreferences("PriorityMode", 0);
            int priorityType = pref.getInt("priorityType", 1);
            this.fileHardwareModel.setPriorityType(priorityType);

            // Builds editModel as a separate copy of fileHardwareModel, so edits do not change the
            // read-back values shown after a failed write.
            this.loadHardwareSettings(false);
            String fpgaPath = "FPGA-06-05_fpga.hds";

            // The default file triple is used when no id was read or when the file found for the
            // id reports isDefaultValue; either way useDefaultFile makes refreshViews apply the
            // hub group.
            if (!TextUtils.isEmpty(this.fileId)) {
                HardwareSetFile file = this.hardwareHelper.findById(this.hostActivity, this.fileId, this.supportSmartSetting);
                if (file.isDefaultValue()) {
                    this.fileId = "2";
                    this.filePath = this.supportSmartSetting ? fpgaPath : "FPGA-06-05_nofpga.hds";
                    this.fileIndex = "5";
                    this.useDefaultFile = true;
                } else {
                    this.filePath = this.supportSmartSetting ? file.getFileFPGAPath() : file.getFileNoFPGAPath();
                    this.fileIndex = file.getFileIndex();
                    this.useDefaultFile = false;
                }
            } else {
                this.fileId = "2";
                this.filePath = this.supportSmartSetting ? fpgaPath : "FPGA-06-05_nofpga.hds";
                this.fileIndex = "5";
                this.useDefaultFile = true;
            }

            Log.d("Fenvinor-Screen",
                    "FenvinorLog:回读:数据极性---->"
                            + this.fileHardwareModel.getDataPolarity()
                            + "\n,OE极性----> "
                            + this.fileHardwareModel.getOEPolarity()
                            + "\n,锁存极性----> "
                            + this.fileHardwareModel.getLockMemeryPolarity()
                            + "\n,CLK----> "
                            + this.fileHardwareModel.getCLKPolarity()
                            + "\n,138译码器"
                            + this.fileHardwareModel.getisUsing138()
                            + "\n,ic----> "
                            + this.fileHardwareModel.getIcType()
                            + "\n,line----> "
                            + this.fileHardwareModel.getLineRemove()
                            + "\n,memory----> "
                            + this.fileHardwareModel.getMemorySize()
                            + "\n,priority----> "
                            + this.fileHardwareModel.getPriorityType()
                            + "\n,scan----> "
                            + this.fileHardwareModel.getScanFrequence()
                            + "\n,clock----> "
                            + this.fileHardwareModel.getClockFrequence()
                            + "\n,fileId----> "
                            + this.fileId
                            + "\n,fileIndex----> "
                            + this.fileIndex
                            + "\n,strFilePath----> "
                            + this.filePath
                            + "\n"
            );

            // arg1 carries the ResultCode ordinal that case 1 of MessageHandler compares against
            // Success.
            Message message = Message.obtain();
            message.arg1 = ResultCode.Success.ordinal();
            message.what = 1;
            this.readHandler.sendMessage(message);
        } catch (Exception e) {
            Log.d("HardwareSettings", "initRunnable: read hardware fail");
            this.resetToDefaultFile();
            this.useDefaultFile = true;
            Message message = Message.obtain();
            message.arg1 = ResultCode.UnknownError.ordinal();
            message.what = 1;
            this.readHandler.sendMessage(message);
        }

    }

    /**
     * Sets the default file triple, id "2", index "5" and the FPGA or non-FPGA FPGA-06-05 path,
     * and replaces editModel with defaults.
     */
    private void resetToDefaultFile() {
        this.fileId = "2";
        this.fileIndex = "5";
        String filePath = "FPGA-06-05_nofpga.hds";
        if (this.supportSmartSetting) {
            filePath = "FPGA-06-05_fpga.hds";
        }

        this.filePath = filePath;
        this.resetHardwareViewModel();
    }

    private void resetHardwareViewModel() {
        this.editModel = new ScreenSettingViewModel.HardWareSettingViewModel(DataProperty.LowPolarity, DataProperty.HighPolarity, DataProperty.LowPolarity, DataProperty.LowPolarity, DataProperty.LowPolarity, true, 1, 80, 1, 1, 1, 0);
    }

    /**
     * Fills editModel either from a hardware file or as a copy of fileHardwareModel, then applies
     * updateIcTypeByFileId either way. In the file branch, the parsed field indexes are 0 data, 1
     * OE, 2 lock, 3 CLK, 4 138, 5 IC, 6 line, 7 memory, 8 priority, 9 scan, 10 clock, 13 file id
     * and 14 mirror. A field value of 1 means HighPolarity and any other value LowPolarity.
     */
    private void loadHardwareSettings(boolean fromFile) {
        if (fromFile) {
            try {
                HardwareSetFile fileInfo = this.hardwareHelper.findById(this.hostActivity, this.fileId, this.supportSmartSetting);
                byte[] fileData = this.hardwareHelper.readHardwareFileBytes(this.hostActivity, fileInfo, this.supportSmartSetting);
                int[] fields = this.hardwareHelper.parseFileInfoFields(fileData, this.supportSmartSetting);
                this.editModel.setDataPolarity(fields[0] == 1 ? DataProperty.HighPolarity : DataProperty.LowPolarity);
                this.editModel.setOEPolarity(fields[1] == 1 ? DataProperty.HighPolarity : DataProperty.LowPolarity);
                this.editModel.setLockMemeryPolarity(fields[2] == 1 ? DataProperty.HighPolarity : DataProperty.LowPolarity);
                this.editModel.setCLKPolarity(fields[3] == 1 ? DataProperty.HighPolarity : DataProperty.LowPolarity);
                this.editModel.setDataMirrorPolarity(fields[14] == 1 ? DataProperty.HighPolarity : DataProperty.LowPolarity);
                this.editModel.setUsing138(fields[4] == 1);
                this.editModel.setIcType(fields[5]);
                this.editModel.setLineRemove(fields[6]);
                this.editModel.setMemorySize(fields[7]);
                this.editModel.setPriorityType(fields[8]);
                this.editModel.setScanFrequence(fields[9]);
                this.editModel.setClockFrequence(fields[10]);
                this.fileId = String.valueOf(fields[13]);
            } catch (Exception e) {
                e.printStackTrace();
                this.resetHardwareViewModel();
                this.fileId = "2";
            }
        } else {
            this.editModel = new ScreenSettingViewModel.HardWareSettingViewModel(this.fileHardwareModel.getDataPolarity(), this.fileHardwareModel.getOEPolarity(), this.fileHardwareModel.getLockMemeryPolarity(), this.fileHardwareModel.getCLKPolarity(),
                    this.fileHardwareModel.getDataMirrorPolarity(), this.fileHardwareModel.getisUsing138(),
                    this.fileHardwareModel.getClockFrequence(),
                    this.fileHardwareModel.getLineRemove(),
                    this.fileHardwareModel.getScanFrequence(),
                    this.fileHardwareModel.getMemorySize(),
                    this.fileHardwareModel.getPriorityType(),
                    this.fileHardwareModel.getIcType());
        }

        // Unlike loadFromFile, this step runs whatever IC type was parsed, so the file id decides
        // the IC type on this path.
        this.updateIcTypeByFileId();
    }

    /**
     * Returns null without a request when the card is offline and returns null on any exception.
     * The finally block clears requesting on every exit, including the offline return.
     */
    private ScreenSettingModel requestModel(SimpleColorCard card, ResultMsg resultMsg) {
        try {
            if (!card.isOnline()) {
                return null;
            }
            this.requesting = true;
            return new CardSettingsRequests().readScreenSettings(resultMsg);
        } catch (Exception e) {
            return null;
        } finally {
            this.requesting = false;
        }
    }

    /**
     * @return 开始一个新的刷新查询是否成功
     */
    private boolean fetchCardModel() {
        // A new ResultMsg tagged with cardId is passed into each query and kept in lastResult.
        this.lastResult = new ResultMsg(this.cardId);
        this.currentModel = this.requestModel(this.card, this.lastResult);
        if (this.currentModel == null) {
            Message message = Message.obtain();
            message.what = 2;
            this.readHandler.sendMessage(message);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Rebuilds a model from the JSON file that writeHardwareInfo writes after a successful send.
     * Size and modes come from the activity fields, not the file. Required keys are filePath,
     * singleWidth, singleHeight, the hardware object, its five polarity names, isUsing138 and
     * clockFrequency. Line, scan, memory, priority and IC fall back to 80, 1, 1, 1 and 0. Empty
     * content, bad JSON, a missing required key or an unknown polarity name all give
     * createDefaultModel.
     */
    private ScreenSettingViewModel loadSavedModel() {
        String filePath = FileUtils.getScreenSettingFilePath(this);
        String content = this.hardwareHelper.readFileAsString(filePath);
        ScreenSettingViewModel model;

        try {
            if (TextUtils.isEmpty(content)) {
                model = this.createDefaultModel();
            } else {
                JSONObject config = new JSONObject(content);
                model = new ScreenSettingViewModel(
                        this.cardName,
                        this.cardId,
                        this.modelName,
                        this.width,
                        this.height,
                        SimpleColorCard.GrayMode.mapIntToValue(this.grayLevel),
                        SimpleColorCard.ColorMode.mapIntToValue(this.colorLevel),
                        config.getString("filePath"));
                model.setFileId(
                        this.hardwareHelper.findByPath(
                                this.hostActivity,
                                config.getString("filePath"), this.supportSmartSetting)
                                .getFileId());

                // A single-panel size is kept only when both parts are positive; otherwise both
                // become 2, e.g. 32 by 0 becomes 2 by 2.
                if (config.getInt("singleWidth") > 0 && config.getInt("singleHeight") > 0) {
                    model.setSingleWidth(config.getInt("singleWidth"));
                    model.setSingleHeight(config.getInt("singleHeight"));
                } else {
                    model.setSingleWidth(2);
                    model.setSingleHeight(2);
                }

                JSONObject hw = config.getJSONObject("hardWareSettingViewModel");
                model.setHardWareSettingViewModel(
                        new ScreenSettingViewModel.HardWareSettingViewModel(
                                DataProperty.valueOf(hw.getString("dataPolarity")),
                                DataProperty.valueOf(hw.getString("OEPolarity")),
                                DataProperty.valueOf(hw.getString("lockProperty")),
                                DataProperty.valueOf(hw.getString("CLKPolarity")),
                                DataProperty.valueOf(hw.getString("dataMirrorPolarity")),
                                hw.getBoolean("isUsing138"),
                                hw.getInt("clockFrequency"),
                                hw.optInt("lineRemove", 80),
                                hw.optInt("scanFrequency", 1),
                                hw.optInt("memorySize", 1),
                                hw.optInt("priorityType", 1),
                                hw.optInt("icType", 0)));
            }
        } catch (Exception e) {
            model = this.createDefaultModel();
        }

        return model;
    }

    /**
     * Default model when nothing was saved or the saved file cannot be read: current size and
     * modes, single size 2 by 2, the same hardware defaults as resetHardwareViewModel and file id
     * "2".
     */
    private ScreenSettingViewModel createDefaultModel() {
        ScreenSettingViewModel model = new ScreenSettingViewModel(
                this.cardName,
                this.cardId,
                this.modelName,
                this.width,
                this.height,
                SimpleColorCard.GrayMode.mapIntToValue(this.grayLevel),
                SimpleColorCard.ColorMode.mapIntToValue(this.colorLevel));
        model.setSingleWidth(2);
        model.setSingleHeight(2);
        model.setHardWareSettingViewModel(
                new ScreenSettingViewModel.HardWareSettingViewModel(
                        DataProperty.LowPolarity,
                        DataProperty.HighPolarity,
                        DataProperty.LowPolarity,
                        DataProperty.LowPolarity,
                        DataProperty.LowPolarity,
                        true,
                        1,
                        80,
                        1,
                        1,
                        1,
                        0));
        model.setFileId("2");
        return model;
    }

    /**
     * 真正写入硬件信息
     */
    private void writeHardwareInfo() {
        try {
            if (TextUtils.isEmpty(this.fileId)) {
                this.filePath = this.supportSmartSetting ? "FPGA-06-05_fpga.hds" : "FPGA-06-05_nofpga.hds";
                this.fileId = "2";
                this.fileIndex = "5";
            }

            Log.d("Fenvinor-Screen",
                    ",mTxtFilePath----> "
                            + this.filePath
                            + "\n,mFileId----> "
                            + this.fileId
                            + "\n,mFileIndex"
                            + this.fileIndex
                            + "\n,mSupportSmartSetting----> "
                            + this.supportSmartSetting + "\n");

            HardwareSetFile fileInfo = this.hardwareHelper.findById(this.hostActivity, this.fileId, this.supportSmartSetting);
            byte[] fileData = this.hardwareHelper.readHardwareFileBytes(this.hostActivity, fileInfo, this.supportSmartSetting);

            // A snapshot of editModel taken before the request, so edits made on the main thread
            // while the request runs do not change the values sent or synced.
            ScreenSettingViewModel.HardWareSettingViewModel copyModel = new ScreenSettingViewModel.HardWareSettingViewModel(
                    this.editModel.getDataPolarity(),
                    this.editModel.getOEPolarity(),
                    this.editModel.getLockMemeryPolarity(),
                    this.editModel.getCLKPolarity(),
                    this.editModel.getDataMirrorPolarity(),
                    this.editModel.getisUsing138(),
                    this.editModel.getClockFrequence(),
                    this.editModel.getLineRemove(),
                    this.editModel.getScanFrequence(),
                    this.editModel.getMemorySize(),
                    this.editModel.getPriorityType(),
                    this.editModel.getIcType());

            // The size and modes sent come from the card object, not from the width and height
            // fields edited on this screen.
            Card device = this.card;
            ScreenSettingViewModel model = new ScreenSettingViewModel(
                    device,
                    this.filePath,
                    device.getSize().getWidth(),
                    this.card.getSize().getHeight(),
                    this.card.getGrayMode(),
                    this.card.getColorMode());
            model.setHardWareSettingViewModel(copyModel);
            model.setCreateFilePath(FileUtils.getCreateFilePath(this.getBaseContext()));
            model.setFileData(fileData);
            model.setFileId(this.fileId);

            requesting = true;
            ResultMsg result;
            try {
                result = new CardSettingsRequests().sendScreenSettingFile(model, this.passwordHelper.getPassword());
            } finally {
                requesting = false;
            }

            // Polarities are synced as enum ordinals and color mode as its ordinal, while gray
            // mode is synced as its int value.
            if (result.isSuccess()) {
                ScreenParams settingParams = this.card.getScreenParams();
                JSONObject filePathJson = new JSONObject();
                filePathJson.put("filePath", model.getFilePath());
                Log.d("HardwareSettings", "m.getFilePath(): " + model.getFilePath());

                filePathJson.put("dataProperty", copyModel.getDataPolarity().ordinal());
                filePathJson.put("OEProperty", copyModel.getOEPolarity().ordinal());
                filePathJson.put("lockProperty", copyModel.getLockMemeryPolarity().ordinal());
                filePathJson.put("clkProperty", copyModel.getCLKPolarity().ordinal());
                filePathJson.put("dataMirrorPolarity", copyModel.getDataMirrorPolarity().ordinal());
                filePathJson.put("memorySize", copyModel.getMemorySize());
                filePathJson.put("lineRemove", copyModel.getLineRemove());
                filePathJson.put("clockFrequency", copyModel.getClockFrequence());
                filePathJson.put("scanFrequency", copyModel.getScanFrequence());
                filePathJson.put("priorityType", copyModel.getPriorityType());
                filePathJson.put("ICType", copyModel.getIcType());
                filePathJson.put("isUsing138Code", copyModel.getisUsing138());
                filePathJson.put("height", model.getHeight());
                filePathJson.put("width", model.getWidth());
                filePathJson.put("colorMode", model.getColorMode().ordinal());
                filePathJson.put("grayMode", model.getGrayMode().getIntValue());
                filePathJson.put("singleWidth", model.getSingleWidth());
                filePathJson.put("singleHeight", model.getSingleHeight());
                settingParams.sync(filePathJson);
                // Builds the text by hand, e.g. {"filePath": "p","singleWidth": 2,"singleHeight":
                // 2,"hardWareSettingViewModel": {"dataPolarity": "…",…,"isUsing138": true}}. The
                // key names must match what loadSavedModel reads. Every part except the last ends
                // with a comma, so ic138Str must stay last.
                String fpStr = "\"filePath\": \"" + model.getFilePath() + "\",";
                String singleWidthStr = "\"singleWidth\": " + model.getSingleWidth() + ",";
                String singleHeightStr = "\"singleHeight\": " + model.getSingleHeight() + ",";
                String dpStr = "\"dataPolarity\": \"" + this.editModel.getDataPolarity() + "\",";
                String opStr = "\"OEPolarity\": \"" + this.editModel.getOEPolarity() + "\",";
                String lpStr = "\"lockProperty\": \"" + this.editModel.getLockMemeryPolarity() + "\",";
                String cpStr = "\"CLKPolarity\": \"" + this.editModel.getCLKPolarity() + "\",";
                String mpStr = "\"dataMirrorPolarity\": \"" + this.editModel.getDataMirrorPolarity() + "\",";
                String lineRemoveStr = "\"lineRemove\": " + this.editModel.getLineRemove() + ",";
                String clockFrequencyStr = "\"clockFrequency\": " + this.editModel.getClockFrequence() + ",";
                String scanFrequencyStr = "\"scanFrequency\": " + this.editModel.getScanFrequence() + ",";
                String priorityTypeStr = "\"priorityType\": " + this.editModel.getPriorityType() + ",";
                String icTypeStr = "\"icType\": " + this.editModel.getIcType() + ",";
                String memoryStr = "\"memorySize\": " + this.editModel.getMemorySize() + ",";
                String ic138Str = "\"isUsing138\": " + this.editModel.getisUsing138();
                String p = FileUtils.getScreenSettingFilePath(this.hostActivity);
                String content = "{" + fpStr + singleWidthStr + singleHeightStr + "\"hardWareSettingViewModel\": {" + dpStr + opStr + lpStr + cpStr + mpStr + lineRemoveStr + clockFrequencyStr + scanFrequencyStr + priorityTypeStr + icTypeStr + memoryStr + ic138Str + "}}";
                FileUtils.writeFile(content, p);
            }

            // Codes 3 and 4 differ only in whether arg2 is zero; both carry the ResultMsg, which
            // handleResultMessage needs to tell success from failure.
            Message message = this.writeHandler.obtainMessage();
            if (result.getArg2() == 0) {
                message.what = 3;
                message.arg1 = result.getState().getIntValue();
                message.arg2 = result.getArg2();
                message.obj = result;
            } else {
                message.what = 4;
                message.arg1 = result.getState().getIntValue();
                message.arg2 = result.getArg2();
                message.obj = result;
            }

            // In batch mode each result is held back 4000 ms, so the next file's write, started
            // when the result is handled, begins at least that long after the previous send
            // returns.
            if (this.panelOpen) {
                this.writeHandler.sendMessageDelayed(message, 4000L);
            } else {
                this.writeHandler.sendMessage(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Message message = Message.obtain();
            message.what = 3;
            message.arg1 = TransmitState.UNKNOWN.getIntValue();
            if (this.panelOpen) {
                this.writeHandler.sendMessageDelayed(message, 4000L);
            } else {
                this.writeHandler.sendMessage(message);
            }
        }
    }

    /**
     * Looks up every control by id and sets up the pickers and initial labels. The lists,
     * isChinese and the size and mode fields must already be set by initData.
     */
    private void findViews() {

        this.refreshText = this.findViewById(2131297224);
        this.widthEdit = this.findViewById(2131296508);
        this.heightEdit = this.findViewById(2131296507);
        this.colorLevelArea = this.findViewById(2131296809);
        this.grayLevelArea = this.findViewById(2131296810);
        this.colorLevelText = this.findViewById(2131297231);
        this.grayLevelText = this.findViewById(2131297232);

        CustomSwitch panelSwitch = this.findViewById(2131296855);
        // The listener shows or hides doubleScreenPanel to match the switch.
        panelSwitch.setOnCheckedChangeListener((customSwitch, isChecked) -> {
            HardwareSettingsActivity.this.updateDoubleScreenPanel(customSwitch, isChecked);
        });
        panelSwitch.setChecked(true);

        this.doubleScreenPanel = this.findViewById(2131296792);
        this.saveButton = this.findViewById(2131296370);
        this.applyButton = this.findViewById(2131296393);
        this.cancelButton = this.findViewById(2131296397);

        this.settingPanel = this.findViewById(2131296656);
        this.settingPanel.setOnClickListener(view -> {
            HardwareSettingsActivity.onEmptyClick(view);
        });

        this.groupNameText = this.findViewById(2131297228);
        this.extraRadioGroup = this.findViewById(2131296584);
        this.groupNameText.setText(this.isChinese ? "全部" : "All");
        this.scanArea = this.findViewById(2131296808);
        this.fileTagText = this.findViewById(2131297230);
        this.dataPolaritySwitch = this.findViewById(2131296588);
        this.oePolaritySwitch = this.findViewById(2131296591);
        this.lockPolaritySwitch = this.findViewById(2131296589);
        this.clkPolaritySwitch = this.findViewById(2131296587);
        this.dataMirrorSwitch = this.findViewById(2131296590);

        this.linePicker = this.findViewById(2131296912);
        this.clockPicker = this.findViewById(2131296911);
        this.scanPicker = this.findViewById(2131296913);

        this.priorityFirstSelect = this.findViewById(2131296579);
        this.prioritySecondSelect = this.findViewById(2131296580);
        this.priorityThirdSelect = this.findViewById(2131296586);
        this.icTypeSelect = this.findViewById(2131296581);
        this.icTypeOtherSelect = this.findViewById(2131296576);

        this.using138Switch = this.findViewById(2131297047);
        this.doubleScreenSwitch = this.findViewById(2131297057);
        this.loadingView = this.findViewById(2131296983);
        this.progressView = this.findViewById(2131296803);
        this.loadingText = this.findViewById(2131297206);

        // The radio group starts with no selection (-1); refreshViews selects the item matching
        // the current file after the first read.
        this.extraRadioGroup.setItems(this.extraList, -1);

        this.linePicker.setItemList(this.lineItems);
        this.linePicker.setDisplayCount(5);
        // Each picker shows 5 rows and starts at index 0 until the first read result redraws it.
        this.linePicker.setSelectedIndex(0);
        this.linePicker.setOnSelectedItemChangedListener(this);

        this.clockPicker.setItemList(this.clockItems);
        this.clockPicker.setDisplayCount(5);
        this.clockPicker.setSelectedIndex(0);
        this.clockPicker.setOnSelectedItemChangedListener(this);

        this.scanPicker.setItemList(this.scanItems);
        this.scanPicker.setDisplayCount(5);
        this.scanPicker.setSelectedIndex(0);
        this.scanPicker.setOnSelectedItemChangedListener(this);

        // Shows the intent values right away, before the background read completes.
        this.widthEdit.setText(String.valueOf(this.width));
        this.heightEdit.setText(String.valueOf(this.height));
        this.colorLevelText.setText(this.hardwareHelper.getModeName(this.colorLevel, this));
        this.grayLevelText.setText(this.hardwareHelper.getScanModeName(this.grayLevel, this));
        this.doubleScreenSwitch.setChecked(this.isDoubleScreen);
    }

    /**
     * Wires the controls to their handlers. The size watchers restore the normal color when
     * editing starts and recolor the field on out-of-range values. They store every parsed value,
     * even an out-of-range one, in width or height, so validateInputs is what blocks a bad size.
     */
    private void bindListeners() {
        this.findViewById(2131296625).setOnClickListener(view -> HardwareSettingsActivity.this.onBackClick(view));
        this.refreshText.setOnClickListener(view -> HardwareSettingsActivity.this.onSettingsClick(view));
        this.widthEdit.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                HardwareSettingsActivity.this.widthEdit.setTextColor(Color.parseColor("#0066ff"));
            }

            // Text that is empty or not a number counts as 0, e.g. "" stores width 0 and "9000"
            // stores 9000; both are recolored.
            public void afterTextChanged(Editable s) {
                int parsedWidth = 0;

                try {
                    parsedWidth = Integer.parseInt(HardwareSettingsActivity.this.widthEdit.getText().toString());
                } catch (Exception exception) {
                }

                if (parsedWidth < 16) {
                    HardwareSettingsActivity.this.widthEdit.setTextColor(-65536);
                }

                if (parsedWidth > 8192) {
                    HardwareSettingsActivity.this.widthEdit.setTextColor(-65536);
                }

                HardwareSettingsActivity.this.width = parsedWidth;
            }
        });
        this.heightEdit.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                HardwareSettingsActivity.this.heightEdit.setTextColor(Color.parseColor("#0066ff"));
            }

            // Same rule for height with the range 8 to 512; e.g. "600" is recolored but still
            // stored.
            public void afterTextChanged(Editable s) {
                int parsedHeight = 0;

                try {
                    parsedHeight = Integer.parseInt(HardwareSettingsActivity.this.heightEdit.getText().toString());
                } catch (Exception exception) {
                }

                if (parsedHeight < 8) {
                    HardwareSettingsActivity.this.heightEdit.setTextColor(-65536);
                }

                if (parsedHeight > 512) {
                    HardwareSettingsActivity.this.heightEdit.setTextColor(-65536);
                }

                HardwareSettingsActivity.this.height = parsedHeight;
            }
        });
        this.colorLevelArea.setOnClickListener(view -> HardwareSettingsActivity.this.onColorLevelClick(view));
        this.grayLevelArea.setOnClickListener(view -> HardwareSettingsActivity.this.onGrayLevelClick(view));
        this.findViewById(2131296807).setOnClickListener(view -> HardwareSettingsActivity.this.onFileGroupClick(view));
        this.scanArea.setOnClickListener(view -> HardwareSettingsActivity.this.onScanClick(view));
        this.extraRadioGroup.setOnCheckedChanged(this);
        this.dataPolaritySwitch.setOnHardwareItemSwitchListener(this);
        this.oePolaritySwitch.setOnHardwareItemSwitchListener(this);
        this.lockPolaritySwitch.setOnHardwareItemSwitchListener(this);
        this.clkPolaritySwitch.setOnHardwareItemSwitchListener(this);
        this.dataMirrorSwitch.setOnHardwareItemSwitchListener(this);
        this.priorityFirstSelect.setOnHardwareItemSelectListener(this);
        this.prioritySecondSelect.setOnHardwareItemSelectListener(this);
        this.priorityThirdSelect.setOnHardwareItemSelectListener(this);
        this.icTypeSelect.setOnHardwareItemSelectListener(this);
        this.icTypeOtherSelect.setOnHardwareItemSelectListener(this);
        this.using138Switch.setOnCheckedChangeListener(this);
        this.doubleScreenSwitch.setOnCheckedChangeListener(this);
        this.applyButton.setOnClickListener(view -> HardwareSettingsActivity.this.onApplyClick(view));
        this.saveButton.setOnClickListener(view -> HardwareSettingsActivity.this.onSaveClick(view));
        this.cancelButton.setOnClickListener(view -> HardwareSettingsActivity.this.onCancelClick(view));
    }

    @Override
    public void finish() {
        if (!this.validateInputs()) {
            return;
        }

        super.finish();

        if (this.widthEdit != null && this.heightEdit != null) {
            ScreenParamsEvent event = new ScreenParamsEvent();

            try {
                this.width = Integer.parseInt(this.widthEdit.getText().toString());
                this.height = Integer.parseInt(this.heightEdit.getText().toString());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            event.width = this.width;
            event.height = this.height;
            event.colorLevel = this.colorLevel;
            event.grayLevel = this.grayLevel;
            event.isDoubleScreen = this.isDoubleScreen;

            EventBusManager.getDefault().post(event);
        }
    }

    // 操作

    private void onCancelClick(View view) {
        this.setPanelOpen(false);
    }

    private void onBackClick(View view) {
        this.finish();
    }

    private void onSettingsClick(View view) {
        this.refreshCardSettings();
    }

    private void onColorLevelClick(View view) {
        this.showColorLevelMenu();
    }

    private void onGrayLevelClick(View view) {
        this.showGrayLevelMenu();
    }

    private void onFileGroupClick(View view) {
        this.showFileGroupMenu();
    }

    private void onScanClick(View view) {
        this.openScanActivity();
    }

    /**
     * Starts a batch save over fileList with writeIndex at -1 from setPanelOpen, so the first
     * writeNextFile call writes index 0. It needs valid sizes, a card and at least one file.
     */
    private void onSaveClick(View view) {
        if (this.ensureCardReady() && this.fileList.size() > 0) {
            this.finishAfterSave = false;
            this.setPanelOpen(true);
            this.writeNextFile();
        }
    }

    /**
     * Single write of the current editModel; finishAfterSave makes a successful reply close the
     * screen.
     */
    private void onApplyClick(View view) {
        this.finishAfterSave = true;
        this.applySettings();
    }

    private void updateDoubleScreenPanel(CustomSwitch customSwitch, boolean isChecked) {
        this.doubleScreenPanel.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        this.doubleScreenPanel.requestLayout();
    }

    /**
     * The label is shown and then mapped back to a mode index by name, so the menu names must be
     * the ones hardwareHelper can resolve.
     */
    private void onColorLevelSelected(List list, int index) {
        this.colorLevelText.setText((CharSequence) list.get(index));
        this.colorLevel = this.hardwareHelper.getModeIndex((String) list.get(index), this);
    }

    private void onGrayLevelSelected(List list, int index) {
        this.grayLevelText.setText((CharSequence) list.get(index));
        this.grayLevel = this.hardwareHelper.getScanModeIndex((String) list.get(index), this);
    }

    /**
     * Maps a menu index to groupType. Without custom files, index 0 gives 0 and any other index
     * gives 2, and indexes 0 and 1 are single groups. With custom files the index is capped at 2
     * (0, 1, 2, 2…), and indexes 0 and 2 are single groups. E.g. with custom files, index 3 gives
     * groupType 2 and isSingleGroup false. The first file of the new group is then loaded into
     * editModel; an empty group leaves the editor unchanged.
     */
    private void onFileGroupSelected(List list, int index) {
        if (!this.supportsCustom) {
            if (index == 0) {
                this.groupType = 0;
            } else {
                this.groupType = 2;
            }

            this.isSingleGroup = index == 0 || index == 1;
        } else {
            this.groupType = Math.min(index, 2);
            this.isSingleGroup = index == 0 || index == 2;
        }

        String groupName = (String) list.get(index);
        this.groupNameText.setText(groupName);
        this.fileList = HardwareFileHelper.getFiles(this, groupName, this.groupType, this.supportSmartSetting);
        if (this.fileList.size() > 0) {
            HardwareSetFile file = this.fileList.get(0);
            this.filePath = this.supportSmartSetting ? file.getFileFPGAPath() : file.getFileNoFPGAPath();
            this.useDefaultFile = false;
            this.loadFromFile(file);
            this.refreshViews(this.editModel);
        }
    }

    /**
     * Keeps exactly one of the two IC selects on and stores 0 or 1 to match.
     */
    private void updateIcTypeSelection(HardwareItemSelect select) {
        this.icTypeOtherSelect.setSelectedState(select == this.icTypeOtherSelect);
        this.icTypeSelect.setSelectedState(select == this.icTypeSelect);
        if (select == this.icTypeSelect) {
            this.editModel.setIcType(0);
        } else if (select == this.icTypeOtherSelect) {
            this.editModel.setIcType(1);
        }
    }

    /**
     * Keeps exactly one of the three priority selects on and stores priority 0, 1 or 2 to match.
     */
    private void updatePrioritySelection(HardwareItemSelect select) {
        this.priorityFirstSelect.setSelectedState(select == this.priorityFirstSelect);
        this.prioritySecondSelect.setSelectedState(select == this.prioritySecondSelect);
        this.priorityThirdSelect.setSelectedState(select == this.priorityThirdSelect);
        if (select == this.priorityFirstSelect) {
            this.editModel.setPriorityType(0);
        } else if (select == this.prioritySecondSelect) {
            this.editModel.setPriorityType(1);
        } else if (select == this.priorityThirdSelect) {
            this.editModel.setPriorityType(2);
        }
    }

    /**
     * Preselects the entry whose name equals the current color mode's name, or entry 0 when none
     * does.
     */
    private void showColorLevelMenu() {
        ItemSelectMenu menu = new ItemSelectMenu(this.hostActivity);
        menu.setWidth(DisplayUtils.dipToPx(this.hostActivity, 154.0F));
        menu.setHeight(DisplayUtils.dipToPx(this.hostActivity, 120.0F));
        List names = this.hardwareHelper.getModeNames(this);
        int selected = 0;

        for (int i = 0; i < names.size(); ++i) {
            if (this.hardwareHelper.getModeName(this.colorLevel, this).equals(names.get(i))) {
                selected = i;
                break;
            }
        }

        menu.setItems(names, selected, index -> HardwareSettingsActivity.this.onColorLevelSelected(names, index), ItemSelectMenuAdapter.MenuType.DEFAULT);
        menu.show(this.colorLevelText);
    }

    /**
     * Same as the color menu but for gray modes, and the menu also scrolls to the preselected
     * entry.
     */
    private void showGrayLevelMenu() {
        ItemSelectMenu menu = new ItemSelectMenu(this.hostActivity);
        menu.setWidth(DisplayUtils.dipToPx(this.hostActivity, 154.0F));
        menu.setHeight(DisplayUtils.dipToPx(this.hostActivity, 162.0F));
        List names = this.hardwareHelper.getScanModeNames(this);
        int selected = 0;

        for (int i = 0; i < names.size(); ++i) {
            if (this.hardwareHelper.getScanModeName(this.grayLevel, this).equals(names.get(i))) {
                selected = i;
                break;
            }
        }

        menu.setItems(names, selected, index -> HardwareSettingsActivity.this.onGrayLevelSelected(names, index), ItemSelectMenuAdapter.MenuType.DEFAULT);
        menu.scrollToPosition(selected);
        menu.show(this.grayLevelText);
    }

    /**
     * Preselects the entry equal to the current label; indexOf gives -1 when the label is not
     * among the names, which is passed on as is.
     */
    private void showFileGroupMenu() {
        List list = HardwareFileHelper.getGroupNames(this.supportsCustom, this.isChinese);
        ItemSelectMenu menu = new ItemSelectMenu(this);
        menu.setWidth(DisplayUtils.dipToPx(this.hostActivity, 140.0F));
        menu.setHeight(DisplayUtils.dipToPx(this.hostActivity, 220.0F));
        int selected = list.indexOf(this.groupNameText.getText().toString());
        menu.setItems(list, selected, index -> HardwareSettingsActivity.this.onFileGroupSelected(list, index), ItemSelectMenuAdapter.MenuType.DEFAULT);
        menu.scrollToPosition(selected);
        menu.show(this.groupNameText);
    }

    /**
     * Re-reads from the card with the group reset to "All". Setting reloadRequested lets the
     * card's size and modes replace the ones on screen.
     */
    private void reloadSettings() {
        this.setLoading(true, false);
        this.groupType = 0;
        this.fileList = HardwareFileHelper.getFiles(this, "", 0, this.supportSmartSetting);
        this.groupNameText.setText(this.isChinese ? "全部" : "All");
        this.needsCard = true;
        this.reloadRequested = true;
        this.runOnExecutor(this.readRunnable);
    }

    /**
     * Looks up the linked card if none is held; with still no card it opens the system Wi-Fi
     * settings instead of reading.
     */
    private void refreshCardSettings() {
        if (this.card == null) {
            this.card = DeviceLinkManager.getInstance().getSimpleColorCard();
            if (this.card == null) {
                this.openWifiSettings(false);
            } else {
                this.reloadSettings();
            }
        } else {
            this.reloadSettings();
        }
    }

    /**
     * Request code 1 pairs with onActivityResult. The current file, smart-setting flag, modes and
     * group go along so the scan screen can list matching files.
     */
    private void openScanActivity() {
        this.heightEdit.clearFocus();
        this.widthEdit.clearFocus();
        Intent intent = new Intent();
        intent.setClass(this, HardwareScanActivity.class);
        intent.putExtra("fileId", this.fileId);
        intent.putExtra("supportSmartSetting", this.supportSmartSetting);
        intent.putExtra("colorLevel", this.colorLevel);
        intent.putExtra("grayLevel", this.grayLevel);
        intent.putExtra("groupName", this.groupNameText.getText().toString());
        intent.putExtra("groupType", this.groupType);
        this.startActivityForResult(intent, 1);
        this.overridePendingTransition(2130771999, 2130772000);
    }

    /**
     * Opens the system Wi-Fi settings screen through the platform's WIFI_SETTINGS intent action.
     */
    private void openWifiSettings(boolean v) {
        // 跳转到系统WiFi设置页面
        Intent intent = new Intent("android.settings.WIFI_SETTINGS");
        startActivity(intent);
    }

    private void applySettings() {
        if (this.ensureCardReady()) {
            this.savePriorityAndApply();
        }
    }

    /**
     * Stores the chosen priority under "PriorityMode" so the next readHardwareInfo applies it over
     * the card's value, then shows the saving text and queues the write.
     */
    private void savePriorityAndApply() {
        SharedPreferences.Editor editor = this.getSharedPreferences("PriorityMode", 0).edit();
        editor.putInt("priorityType", this.editModel.getPriorityType());
        editor.apply();
        this.setLoading(true, true);
        this.runOnExecutor(this.writeRunnable);
    }

    /**
     * One batch step: it advances writeIndex, loads that file's own settings into editModel and
     * queues a write. Each file is therefore sent with its own values, not the user's edits.
     * Example with three files: indexes 0, 1 and 2 show "1/3", "2/3" and "3/3" on the cancel
     * button. The fourth call finds index 3, closes the panel and shows the completion toast.
     */
    private void writeNextFile() {
        if (!this.panelOpen) {
            return;
        }

        ++this.writeIndex;
        if (this.writeIndex < this.fileList.size()) {
            HardwareSetFile file = this.fileList.get(this.writeIndex);
            this.filePath = this.supportSmartSetting ? file.getFileFPGAPath() : file.getFileNoFPGAPath();
            this.loadFromFile(file);
            this.refreshViews(this.editModel);
            String progress = this.writeIndex + 1 + "/" + this.fileList.size();
            this.cancelButton.setText(String.format("%s (%s)", this.getString(2131690329), progress));
            this.runOnExecutor(this.writeRunnable);
        } else {
            this.setPanelOpen(false);
            Toast.makeText(this.hostActivity, this.getString(2131690247), 0).show();
        }
    }

    /**
     * 0 and 8 are the platform's View.VISIBLE and View.GONE, so the panel and the Save and Apply
     * buttons swap places. Closing also resets writeIndex to -1 so the next batch starts at the
     * first file.
     */
    private void setPanelOpen(boolean open) {
        this.panelOpen = open;
        if (!open) {
            this.writeIndex = -1;
        }

        this.settingPanel.setVisibility(open ? 0 : 8);
        this.saveButton.setVisibility(open ? 8 : 0);
        this.applyButton.setVisibility(open ? 8 : 0);
    }

    /**
     * Called after the scan screen returns. Type 1 switches to the custom group when it has files.
     * Any other type re-queries the current group; when it is now empty, the code falls back to
     * "All" and turns supportsCustom off. In a non-empty custom group its first file is taken.
     */
    private void updateFileGroup(int returnType) {
        if (returnType == 1) {
            this.fileList = HardwareFileHelper.getFiles(this, "", 1, this.supportSmartSetting);
            if (this.fileList.size() > 0) {
                this.groupType = 1;
                this.supportsCustom = true;
                this.groupNameText.setText(this.isChinese ? "自定义" : "Custom");
            }
        } else {
            this.fileList = HardwareFileHelper.getFiles(this, this.groupNameText.getText().toString(), this.groupType, this.supportSmartSetting);
            if (this.fileList.size() == 0) {
                this.groupType = 0;
                this.supportsCustom = false;
                this.groupNameText.setText(this.isChinese ? "全部" : "All");
                this.fileList = HardwareFileHelper.getFiles(this, this.groupNameText.getText().toString(), this.groupType, this.supportSmartSetting);
            } else if (this.groupType == 1) {
                HardwareSetFile file = this.fileList.get(0);
                this.fileId = file.getFileId();
                this.filePath = this.supportSmartSetting ? file.getFileFPGAPath() : file.getFileNoFPGAPath();
            }
        }
    }

    /**
     * Validates sizes, then takes the linked card if none is held. With no card it opens Wi-Fi
     * settings and returns false.
     */
    private boolean ensureCardReady() {
        if (!this.validateInputs()) {
            return false;
        } else if (this.card == null && (this.card = DeviceLinkManager.getInstance().getSimpleColorCard()) == null) {
            this.openWifiSettings(true);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Overrides editModel's IC type from the current file id: the ids in the first list give 1,
     * the single id checked next gives 3 and any other id gives 0.
     */
    private void updateIcTypeByFileId() {
        if (!"1495179581".equals(this.fileId) && !"1511317843".equals(this.fileId) && !"1511317738".equals(this.fileId) && !"1527070402".equals(this.fileId) && !"1527070417".equals(this.fileId) && !"1527070386".equals(this.fileId) && !"1527070375".equals(this.fileId) && !"1553139130".equals(this.fileId)) {
            if ("1553238278".equals(this.fileId)) {
                this.editModel.setIcType(3);
            } else {
                this.editModel.setIcType(0);
            }
        } else {
            this.editModel.setIcType(1);
        }

        Log.d("HardwareSettings", "setICTypeByFileId: FileId: " + this.fileId + ", IC type: " + this.editModel.getIcType());
    }

    /**
     * Linear search by equals; an item not in the list returns 0, not -1, so callers always get a
     * usable picker index.
     */
    private int indexOfItem(List<String> list, String item) {
        for (int i = 0; i < list.size(); ++i) {
            if (item.equals(list.get(i))) {
                return i;
            }
        }

        return 0;
    }

    /**
     * Parses one hardware file into the existing editModel using the same field indexes as
     * loadHardwareSettings. Any read or parse error leaves the default model with file id "2".
     */
    private void loadFromFile(HardwareSetFile file) {
        try {
            byte[] fileData = this.hardwareHelper.readHardwareFileBytes(this.hostActivity, file, this.supportSmartSetting);
            int[] fields = this.hardwareHelper.parseFileInfoFields(fileData, this.supportSmartSetting);
            this.editModel.setDataPolarity(fields[0] == 1 ? DataProperty.HighPolarity : DataProperty.LowPolarity);
            this.editModel.setOEPolarity(fields[1] == 1 ? DataProperty.HighPolarity : DataProperty.LowPolarity);
            this.editModel.setLockMemeryPolarity(fields[2] == 1 ? DataProperty.HighPolarity : DataProperty.LowPolarity);
            this.editModel.setCLKPolarity(fields[3] == 1 ? DataProperty.HighPolarity : DataProperty.LowPolarity);
            this.editModel.setDataMirrorPolarity(fields[14] == 1 ? DataProperty.HighPolarity : DataProperty.LowPolarity);
            this.editModel.setUsing138(fields[4] == 1);
            this.editModel.setIcType(fields[5]);
            this.editModel.setLineRemove(fields[6]);
            this.editModel.setMemorySize(fields[7]);
            this.editModel.setPriorityType(fields[8]);
            this.editModel.setScanFrequence(fields[9]);
            this.editModel.setClockFrequence(fields[10]);
            // The file-id override only runs when the file itself reports IC type 0. It uses this
            // file's own id, taken from fields[13] first.
            this.fileId = String.valueOf(fields[13]);
            if (this.editModel.getIcType() == 0) {
                this.updateIcTypeByFileId();
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.resetHardwareViewModel();
            this.fileId = "2";
        }
    }

    /**
     * Resolves the file for the current fileId before parsing; a lookup error ends with the same
     * defaults as a parse error.
     */
    private void loadFromCurrentFile() {
        try {
            HardwareSetFile file = this.hardwareHelper.findById(this.hostActivity, this.fileId, this.supportSmartSetting);
            this.loadFromFile(file);
        } catch (Exception e) {
            e.printStackTrace();
            this.resetHardwareViewModel();
            this.fileId = "2";
        }

    }

    /**
     * Enables or disables the refresh trigger, so a new read cannot be started from it while
     * loading.
     */
    private void setSaveEnabled(boolean enabled) {
        this.refreshText.setEnabled(enabled);
    }

    /**
     * Reacts to a write result on the main thread. Success advances a batch or, after Apply, shows
     * the reply text and finishes. Failures open the password or Wi-Fi reminder dialogs for the
     * states that need them. A timeout ends a batch, while other failures move a batch to the next
     * file. Both failures and the no-ResultMsg case hide loading, and a toast is shown unless a
     * Wi-Fi reminder or the password-not-set dialog replaces it.
     */
    private void handleResultMessage(Message message) {
        Object obj = message.obj;
        if (obj instanceof ResultMsg) {
            ResultMsg result = (ResultMsg) obj;
            String errorMessage = result.getErrorMessage(this);
            boolean showToast = true;
            if (result.isSuccess()) {
                if (this.panelOpen) {
                    this.writeNextFile();
                } else if (this.finishAfterSave) {
                    ToastUtils.showText(errorMessage, 0);
                    this.finish();
                }
            } else {
                ReplyState replyState;
                if (result.getState() == TransmitState.REPLY_ERROR) {
                    replyState = result.getReplyState();
                    // A wrong device key opens the password dialog and still shows the error
                    // toast, unlike PasswordNotSet below.
                    if (replyState == ReplyState.DEVICE_KEY_ERROR) {
                        this.showDeviceLockedPwdDialog();
                    } else if (replyState == ReplyState.PASSWORD_SIMPLE) {
                        this.showWifiPwdReminder(result.getObj());
                        showToast = false;
                    } else if (this.panelOpen) {
                        this.writeNextFile();
                    }
                } else if (result.getState() == TransmitState.WifiApPswSimple) {
                    this.showWifiPwdReminder(result.getObj());
                    showToast = false;
                } else if (result.getState() == TransmitState.PasswordNotSet) {
                    this.showDeviceLockedPwdDialog();
                    showToast = false;
                } else if (result.getState() == TransmitState.TIME_OUT) {
                    if (this.panelOpen) {
                        this.setPanelOpen(false);
                    }
                } else if (this.panelOpen) {
                    this.writeNextFile();
                }

                if (showToast) {
                    ToastUtils.showText(errorMessage, 0);
                }

                this.setLoading(false, false);
            }
        } else {
            String stateMessage = TransmitState.mapIntToValue(message.arg1).getMessage(this);
            ToastUtils.showText(stateMessage, 0);
            this.setLoading(false, false);
            if (this.panelOpen) {
                this.writeNextFile();
            }
        }
    }

    /**
     * Cancel leads to connectWifi, which opens the dialog for changing the Wi-Fi password. Confirm
     * sets CheckWiFiPrefs.enabled and retries. A batch restarts from its first file because
     * writeIndex is reset to -1; otherwise Apply runs again.
     */
    private void showWifiPwdReminder(Object checkResult) {
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        ModifyWiFiPwdReminderDialog dialog = new ModifyWiFiPwdReminderDialog();
        dialog.setListener(new ModifyWiFiPwdReminderDialog.ReminderListener() {
            @Override
            public void onCancelled() {
                HardwareSettingsActivity.this.connectWifi(checkResult);
            }

            @Override
            public void onConfirmed() {
                CheckWiFiPrefs.enabled = true;
                if (HardwareSettingsActivity.this.panelOpen) {
                    HardwareSettingsActivity.this.writeIndex = -1;
                    HardwareSettingsActivity.this.writeNextFile();
                } else {
                    HardwareSettingsActivity.this.applySettings();
                }

            }
        });
        dialog.show(fragmentManager, "ModifyWiFiPwdReminderDialog");
    }

    /**
     * Passes the SSID and password from a CheckWifiResult; for any other object both stay null.
     */
    private void connectWifi(Object checkResult) {
        boolean isWifiResult = checkResult instanceof CheckWifiResult;
        String ssid = null;
        String password = null;
        if (isWifiResult) {
            CheckWifiResult ckwResult = (CheckWifiResult) checkResult;
            ssid = ckwResult.getSSID();
            password = ckwResult.getPassword();
        }

        WifiDialogs.openModifyWifiPwd(this, this.card.getCardId(), ssid, password);
    }

    /**
     * Asks for the device password; the dialog's listener is a PasswordCallback built around this
     * activity.
     */
    private void showDeviceLockedPwdDialog() {
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        DeviceLockedPwdDialog dialog = DeviceLockedPwdDialog.newInstance(this.cardId);
        dialog.setListener(new PasswordCallback(this));
        dialog.show(fragmentManager, "DeviceLockedPwdDialog");
    }

    /**
     * Static entry point that lets outside code reach the private onPasswordVerified.
     */
    public static void verifyPassword(HardwareSettingsActivity activity, String pwd, Boolean rememberPassword) {
        activity.onPasswordVerified(pwd, rememberPassword);
    }

    /**
     * After storing the password, it retries the pending work the same way as the Wi-Fi reminder:
     * a batch restarts from its first file, otherwise Apply runs again.
     */
    private void onPasswordVerified(String pwd, Boolean rememberPassword) {
        // The password is stored in passwordHelper, from which writeHardwareInfo passes it to
        // sendScreenSettingFile.
        this.passwordHelper.setRememberPassword(rememberPassword);
        this.passwordHelper.setPassword(pwd);
        this.passwordHelper.commit();
        CheckWiFiPrefs.enabled = true;
        if (this.panelOpen) {
            this.writeIndex = -1;
            this.writeNextFile();
        } else {
            this.applySettings();
        }

    }

}
