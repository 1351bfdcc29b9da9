/*
 * Lists the firmware versions for the connected card and runs both their download and the card
 * upgrade. Downloads go through the TransmitMonitor singleton, which reports back through
 * onDownloadProgress and onItemDownloadProgress; those reload or resort the rows and repaint the
 * adapter. An upgrade starts at startUpdate, which checks the Wi-Fi password on a worker thread.
 * It then runs an UpdateCardConfigTask, whose messages reach ActivityHandler on the main thread
 * and are routed to progress, result or error handling. The updating flag, set through
 * setUpdating, blocks the back key and the update button until a result or dialog clears it.
 */
package cn.fenvinor.hdscapp.ui.setting;

import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.fullcolor.task.UpdateCardConfigTask;

import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.base.BaseActivity;
import cn.fenvinor.hdscapp.entity.model.FirmwareModel;
import cn.fenvinor.hdscapp.ui.adapter.FirmwareAdapter;
import cn.fenvinor.hdscapp.ui.dialog.CommonHintDialog;
import cn.fenvinor.hdscapp.ui.dialog.DeviceLockedPwdDialog;
import cn.fenvinor.hdscapp.ui.dialog.ModifyWiFiPwdReminderDialog;

import com.fenvinor.applibs.common.model.DeviceExtInfo;
import com.fenvinor.applibs.entity.enumeration.ReplyState;
import com.fenvinor.applibs.entity.enumeration.TransmitState;
import com.fenvinor.applibs.entity.model.CheckWifiResult;
import com.fenvinor.applibs.entity.model.ResultMsg;
import com.fenvinor.applibs.entity.model.simplecolor.SimpleColorCard;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.cardconfig.CardSettingsRequests;

import app.card.DeviceInfoManager;

import app.options.DeviceLinkManager;
import app.options.ImageState;
import app.options.NetworkUtils;
import app.options.RateLimiter;
import app.options.ToastUtils;
import options.TransmitMonitor;
import app.options.WifiDialogs;
import app.wifi.WifiUtils;

import firmware.Firmware;
import firmware.FirmwareDbManager;
import firmware.FirmwareVersion;
import firmware.FirmwareXmlParser;

import callback.DeviceLockedPwdCallback;

import app.util.StatusBarHelper;

/**
 * 功能描述：固件升级管理activity
 */

public class FirmwareActivity extends BaseActivity implements
        FirmwareAdapter.OnFirmwareClickListener,
        TransmitMonitor.TransmitListener {
    private FirmwareAdapter adapter;

    private static final String TAG = "FirmwareActivity";
    /**
     * List view states for showState; listState keeps the current one so retry taps and download
     * callbacks know which view is on screen.
     */
    private static final int STATE_FIRMWARE_LIST = 0;
    private static final int STATE_NO_DATA = 1;
    private static final int STATE_ERROR = 2;
    /**
     * Value from TransmitMonitor.getProgress() that updateListView treats as having no progress to
     * push to the adapter.
     */
    private static final int PROGRESS_UNKNOWN = 1000;

    /**
     * What-codes checked by ActivityHandler before any arg fields; MSG_UPDATE_STATE carries the
     * Wi-Fi password check result from sendUpdateResult.
     */
    private static final int MSG_ACTIVITY_CARD_ICCID = 0xFF01;
    private static final int MSG_UPDATE_STATE = 10000;

    private TextView versionText;
    private TextView errorText;
    private View emptyLayout;
    private RecyclerView firmwareList;
    private TextView emptyText;
    private View progressView;
    private TextView statusText;
    private View backButton;
    private Button updateButton;
    private LinearLayout contentLayout;
    private TextView infoLabel;

    private int listState;
    private SimpleColorCard card;
    /**
     * Firmware chosen in startUpdate; startUpdateTask and the success branch of
     * updateUpgradeProgress read it, so it must be set before a task is built.
     */
    private FirmwareModel selectedModel;
    /**
     * Last task built by startUpdateTask; onActivityResult executes this same task again rather
     * than building a new one.
     */
    private UpdateCardConfigTask updateTask;
    /**
     * Per-card saved password and remember flag, loaded in loadCard and written by
     * applyUpgradeOptions.
     */
    private ImageState passwordHelper;
    /**
     * Handler every UpdateCardConfigTask reports to; it is created in onCreate on the main thread,
     * so its messages are handled there.
     */
    private Handler handler;
    /**
     * SSID captured when an upgrade starts, used by startFinishUpgradeActivity when the reboot
     * result carries none.
     */
    private String wifiSsid;
    /**
     * Set from the start of an upgrade until a result, an error or a dialog clears it;
     * onBackPressed ignores the back key while it is set.
     */
    private boolean updating;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firmware);
        StatusBarHelper.setup(this);

        handler = new FirmwareActivity.ActivityHandler(this);

        TransmitMonitor.getInstance().addListener(this);

        // initViews must run before loadCard, because loadCard uses the adapter and the layout
        // views.
        initViews();
        loadCard();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregister so the monitor stops calling into a destroyed activity.
        TransmitMonitor.getInstance().removeListener(this);
    }

    @Override
    public void finish() {
        super.finish();

        overridePendingTransition(0, R.anim.bottom_down);
    }
    @Override
    public void onDownloadRequested(FirmwareModel model, int position) {
        if (new RateLimiter().isRapidRepeat(500)) {
            return;
        }
        // A download needs a mobile or Wi-Fi connection; any other network state only shows a
        // toast.
        NetworkInfo networkInfo = NetworkUtils.getActiveNetwork(this);
        if (!NetworkUtils.isMobileNetwork(networkInfo)
                && !NetworkUtils.isWifiNetwork(networkInfo)) {
            ToastUtils.showText(getString(R.string.current_are_network_available), Toast.LENGTH_SHORT);
            return;
        }
        // Only a version that has files and has not started (progress 0) starts a download.
        // Setting progress to 1 marks the row as started before the monitor reports, so a repeat
        // tap is ignored. A failed download resets progress to 0 in onItemDownloadProgress, which
        // makes the row tappable again.
        if (model.list.size()>0) {
            if (model.progress==0) {
                model.progress = 1;
                adapter.notifyItemChanged(position);
                TransmitMonitor.getInstance().startDownload(model,model.version);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the FinishUpgradeActivity launch in startFinishUpgradeActivity; with
        // result code 1 the existing task runs again, but only when it has no pending tasks.
        if (requestCode==1&&resultCode==1){
            if (updateTask !=null&&!updateTask.hasPendingTasks()){
                setUpdating(true);
                updateTask.execute();
            }

        }
    }

    @Override
    public void onBackPressed() {
        // The on-screen back button reaches this check too, through onBackClick.
        if (updating) {
            Log.d(TAG, "onBackPressed:: updating firmware!");
            return;
        }
        super.onBackPressed();
    }

    /**
     * 加载到的是当前所连接卡的数据
     */
    private void loadCard() {
        // With no linked card the version area is hidden and rows can't be selected, and
        // loadFirmwareList falls back to listing every stored version. passwordHelper is loaded
        // even then, with a null id.
        card = DeviceLinkManager.getInstance().getSimpleColorCard();
        passwordHelper = new ImageState();
        String cardId = null;
        if (card != null) {
            cardId = card.getCardId();
        }
        passwordHelper.load(cardId);
        if (card != null) {
            showVersion(card.getVersion());
            adapter.setSelectable(true);
            contentLayout.setVisibility(View.VISIBLE);
            infoLabel.setVisibility(View.VISIBLE);
            versionText.setVisibility(View.VISIBLE);
        } else {
            contentLayout.setVisibility(View.GONE);
            infoLabel.setVisibility(View.GONE);
            versionText.setVisibility(View.GONE);
            emptyText.setText(getString(R.string.app_current_no_hd_card));
            adapter.setSelectable(false);
        }

        loadFirmwareList();
        TransmitMonitor.getInstance().reset();
    }

    private void initViews() {
        emptyText = findViewById(R.id.empty_text);
        contentLayout = findViewById(R.id.contentLayout);
        infoLabel = findViewById(R.id.infoLabel);
        versionText = findViewById(R.id.versionText);
        firmwareList = findViewById(R.id.firmware_list);
        progressView = findViewById(R.id.progressLayout);
        statusText = findViewById(R.id.statusText);
        emptyLayout = findViewById(R.id.emptyLayout);
        errorText = findViewById(R.id.errorText);
        backButton = findViewById(R.id.back_button);
        updateButton = findViewById(R.id.update_button);

        // Giving the progress overlay a click listener makes it clickable, so taps on it are
        // consumed instead of reaching the views underneath.
        progressView.setOnClickListener(FirmwareActivity::onNoopClick);
        emptyLayout.setOnClickListener(this::onRetryClick);
        backButton.setOnClickListener(this::onBackClick);
        updateButton.setOnClickListener(this::onUpdateButtonClick);
        firmwareList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new FirmwareAdapter();
        adapter.setOnFirmwareClickListener(this);
        firmwareList.setAdapter(adapter);
    }

    private void onRetryClick(View view) {
        if (listState == STATE_NO_DATA) {
            showState(STATE_ERROR);
            TransmitMonitor.getInstance().reset();
        }
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    private void onUpdateButtonClick(View view) {
        startUpdate();

    }

    /**
     * Orders rows by descending progress, then by descending version code. For example a
     * downloaded row (100) comes before one at 0, and between two rows at equal progress the one
     * with the higher versionToCode value comes first.
     */
    private static int compareFirmwareModels(FirmwareModel o1,
                                             FirmwareModel o2) {
        int n = o2.progress - o1.progress;
        if (n == 0) {
            int v1 = FirmwareXmlParser.versionToCode(o1.version);
            int v2 = FirmwareXmlParser.versionToCode(o2.version);
            return v2 - v1;
        }
        return n;
    }

    /**
     * Same ordering as compareFirmwareModels; used when rows are resorted after a per-version
     * progress update.
     */
    private static int compareFirmwareModelsByProgress(FirmwareModel o1,
                                                       FirmwareModel o2) {
        int n = o2.progress - o1.progress;
        if (n == 0) {
            int v1 = FirmwareXmlParser.versionToCode(o1.version);
            int v2 = FirmwareXmlParser.versionToCode(o2.version);
            return v2 - v1;
        }
        return n;
    }

    /**
     * Runs on the worker thread started by startUpdate and hands its result to the given handler
     * instead of touching views. arg1 is 0 when the Wi-Fi password check succeeds and -1
     * otherwise, and obj carries the result object that connectWifi later reads.
     */
    private void sendUpdateResult(FirmwareActivity.ActivityHandler handler) {
        CardSettingsRequests protocol = new CardSettingsRequests();
        ResultMsg result = protocol.validateWifiPassword(card);
        Message msg = Message.obtain();
        msg.what = MSG_UPDATE_STATE;
        msg.arg1 = result.isSuccess() ? 0 : -1;
        msg.obj = result.getObj();
        handler.sendMessage(msg);
    }

    private static void onNoopClick(View view) {

    }

    /**
     * The choices are committed before the task is created, because startUpdateTask() reads the
     * password from passwordHelper.
     */
    private void applyUpgradeOptions(String password, Boolean selected) {
        passwordHelper.setRememberPassword(selected);
        passwordHelper.setPassword(password);
        passwordHelper.commit();

        setUpdating(true);
        startUpdateTask();
    }

    /**
     * Static entry point that hands a password dialog's outcome to this activity; the choices are
     * committed and a new task is started.
     */
    public static void onPasswordDialogResult(FirmwareActivity activity, String password, Boolean selected) {
        activity.applyUpgradeOptions(password, selected);
    }

    /**
     * Choice 0 clears the card's unfinished-upgrade flag and saves the device list without
     * upgrading; any other choice restarts the whole upgrade from startUpdate.
     */
    private void onFinishUpgradeChoice(int choice) {
        if (choice == 0) {
            DeviceInfoManager manager = DeviceInfoManager.getInstance();
            DeviceExtInfo booton = manager.findDevice(card.getCardId());
            if (booton != null) {
                booton.setXR809UpgradeNotFinish(false);
                manager.saveDevices();
            }
        } else {
            startUpdate();
        }
    }

    /**
     * With a card, one row is built per firmware of the card's model; without one, one row per
     * stored version that has at least one file. Update logs use the Chinese text only when the
     * locale language is zh.
     */
    private void loadFirmwareList() {
        List<FirmwareModel> firmwares = new ArrayList<>();

        FirmwareDbManager manager = new FirmwareDbManager();

        boolean isChinese = "zh".equals(getResources().getConfiguration().locale.getLanguage());

        if (card != null){
            // 获取当前卡的 model id
            int modelId = card.getModel().getId();
            Log.i(TAG, "loadFirmwareList: //////"+modelId);
            List<Firmware> firmwareList = manager.listFirmwareByModel(modelId);
            for (int index=0;index<firmwareList.size();index++){
                Firmware firmware = firmwareList.get(index);
                FirmwareModel firmwareModel = new FirmwareModel();
                firmwareModel.filePath = firmware.getFilePath();
                FirmwareVersion version = manager.findVersion(firmware.getVersionId());
                if (version != null) {
                    if (isChinese) {
                        firmwareModel.updateLog = version
                                .getUpdateLog();
                    } else {
                        firmwareModel.updateLog = version
                                .getUpdateLogEn();
                    }

                    firmwareModel.common = version.isCommon();
                    firmwareModel.version = version
                            .getVersionName();
                    firmwareModel.list=manager.listFirmwareByVersionName(version.getVersionName());

                    // A row counts as downloaded (100) only if every file of its version has
                    // download state 100; one unfinished file makes it 0. An empty file list
                    // leaves it at 100.
                    int progress=100;
                    for (Firmware model:firmwareModel.list){
                        if (model.getDownloadState()!=100){
                            progress=0;
                        }
                    }
                    firmwareModel.progress=progress;

                } else {
                    // Without version data the row keeps the firmware's own version name and gets
                    // an empty file list, so onDownloadRequested never starts a download for it.
                    firmwareModel.updateLog = "";
                    firmwareModel.common = true;
                    firmwareModel.version = firmware.getVersionName();
                    firmwareModel.list=new ArrayList<>();
                }
                firmwares.add(firmwareModel);
            }
            updateButton.setVisibility(View.VISIBLE);
        }else {
            List<FirmwareVersion> versions = manager.listVersions();
            for (int index=0;index<versions.size();index++){
                FirmwareVersion version = versions.get(index);
                FirmwareModel firmwareModel = new FirmwareModel();
                if (isChinese) {
                    firmwareModel.updateLog = version
                            .getUpdateLog();
                } else {
                    firmwareModel.updateLog = version
                            .getUpdateLogEn();
                }

                firmwareModel.common = version.isCommon();
                firmwareModel.version = version
                        .getVersionName();
                List<Firmware> list=manager.listFirmwareByVersionName(version.getVersionName());
                firmwareModel.list=list;
                int progress=100;
                for (Firmware model:list){//如果没下载完成就显示下载固件
                    if (model.getDownloadState()!=100){
                        progress=0;
                    }
                }
                firmwareModel.progress=progress;
                if (firmwareModel.list.size()>0){
                    firmwares.add(firmwareModel);
                }

            }
            updateButton.setVisibility(View.GONE);
        }

        if (firmwares.size()>1){
            Collections.sort(firmwares, (o1, o2) -> compareFirmwareModels(o1,o2));
        }

        updateListView(firmwares);
    }

    /**
     * Checks run in order: card online, a selected row with a file path, then the file on disk.
     * Each failure shows a toast and returns before updating is set.
     */
    private void startUpdate() {
        if (card == null || !card.isOnline()) {
            showToast(getString(R.string.app_current_no_card_online));
            return;
        }
        selectedModel = adapter.getSelectedFirmware();
        if (selectedModel == null || TextUtils.isEmpty(selectedModel.filePath)) {
            showToast(getString(R.string.app_current_no_select_firmware));
            return;
        }

        File file = new File(selectedModel.filePath);
        Log.i(TAG, "onUpdateClick: +++"+selectedModel.filePath);
        if (!file.exists()) {
            showToast(getString(R.string.app_firmware_not_exist));
            return;
        }
        setUpdating(true);
        // The SSID is captured before the worker thread starts, so startFinishUpgradeActivity has
        // a fallback if the reboot result names none.
        wifiSsid = WifiUtils.getCurrentSsid(this);
        Log.d(TAG, "onUpdateClick: current wifi: " + wifiSsid);
        // A fresh handler is built here on the main thread, so the worker's MSG_UPDATE_STATE reply
        // is handled on the main thread by handleUpdateMessage.
        FirmwareActivity.ActivityHandler handler = new FirmwareActivity.ActivityHandler(this);
        new Thread(() -> sendUpdateResult(handler)).start();
    }

    private void updateUpgradeProgress(int state, int progress) {
        // State 200 ends an upgrade that worked. States 101–105 are progress stages, and
        // 103–105 append the percent, for example "…45%". Unknown states clear the text.
        if (state == 200) {
            showToast(getString(R.string.upgrade_success));
            setUpdating(false);
            // The version shown after success is the selected firmware's, not one read back from
            // the card.
            if (selectedModel != null && selectedModel.version != null) {
                showVersion(selectedModel.version);
            }
            return;
        }

        String progressText;
        switch (state) {
            case 101:
                progressText = getString(R.string.app_prepare_firmware);
                break;
            case 102:
                progressText = getString(R.string.app_upgrad_pkg_uploading);
                break;
            case 103:
                progressText = getString(R.string.app_upgrc_going) + progress
                        + "%";
                break;

            case 104:
                progressText = getString(R.string.app_resetting) + progress
                        + "%";
                break;

            case 105:
                progressText = getString(R.string.app_reset_hd_card) + progress
                        + "%";
                break;
            default:
                progressText = "";
                break;
        }
        statusText.setText(progressText);
    }

    /**
     * Results are checked in priority order. A missing or wrong device password asks for the
     * password, with a toast only for the wrong key. A lost connection on reboot opens
     * FinishUpgradeActivity. An unfinished earlier upgrade on this card offers to continue.
     * Anything else shows the error.
     */
    private void handleResultMsg(ResultMsg msg) {
        String errorMessage = msg.getErrorMessage(this);

        if (msg.getState() == TransmitState.PasswordNotSet
                || msg.getReplyState() == ReplyState.DEVICE_KEY_ERROR) {
            showPasswordDialog();
            setUpdating(false);
            if (msg.getReplyState() == ReplyState.DEVICE_KEY_ERROR) {
                showToast(errorMessage);
            }
            return;
        }
        if (msg.getState() == TransmitState.RebootLostConnect) {
            // The message object is the SSID to reconnect to; null falls back to wifiSsid.
            startFinishUpgradeActivity((String) msg.getObj());
            setUpdating(false);
            return;
        }

        // card is non-null here, since an upgrade only starts after startUpdate has checked it.
        DeviceInfoManager manager = DeviceInfoManager.getInstance();
        DeviceExtInfo booton = manager.findDevice(card.getCardId());

        if (booton != null && booton.isXR809UpgradeNotFinish()) {
            setUpdating(false);
            showRebootHint();
            return;
        }

        showErrorAndStop(errorMessage);
    }

    private void showErrorAndStop(String message) {
        setUpdating(false);
        showToast(message);
    }

    private void showVersion(String version) {
        version = FirmwareXmlParser.formatVersion(version);
        versionText.setText(version);
    }

    /**
     * 更新的是升级固件列表，并不是升级的界面
     */
    private void updateListView(List<FirmwareModel> firmwares) {
        // With rows, the monitor's overall progress is pushed to the adapter unless it is
        // PROGRESS_UNKNOWN. With no rows, a progress from 0 to 99 shows the error text view.
        // Anything else shows the retry layout: a negative value, 100 or more, or
        // PROGRESS_UNKNOWN.
        int n = TransmitMonitor.getInstance().getProgress();
        if (!firmwares.isEmpty()) {
            showState(STATE_FIRMWARE_LIST);
            adapter.setFirmwares(firmwares);
            if (n != PROGRESS_UNKNOWN){
                adapter.setStatus(n);
            }
            adapter.notifyDataSetChanged();
        } else {
            if (n >= 0 && n < 100) {
                showState(STATE_ERROR);
            } else {
                showState(STATE_NO_DATA);
            }
        }
    }

    private void showPasswordDialog() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm != null) {
            DeviceLockedPwdDialog dlg = DeviceLockedPwdDialog.newInstance(card.getCardId());
            dlg.setListener(new DeviceLockedPwdCallback(this));
            dlg.show(fm, "DeviceLockedPwdDialog");
        }
    }

    /**
     * When obj is not a CheckWifiResult, the Wi-Fi dialog opens with a null SSID and password.
     */
    private void connectWifi(Object obj) {
        String ssid = null;
        String pwd = null;
        String cardId = card.getCardId();
        if (obj instanceof CheckWifiResult) {
            CheckWifiResult res = (CheckWifiResult) obj;
            ssid = res.getSSID();
            pwd = res.getPassword();
        }
        WifiDialogs.openModifyWifiPwd(this, cardId, ssid, pwd);
    }

    /**
     * The status text is cleared on every call, so each stage of an upgrade starts with an empty
     * line until updateUpgradeProgress writes it.
     */
    private void setUpdating(boolean b) {
        updating = b;
        progressView.setVisibility(b ? View.VISIBLE : View.GONE);
        statusText.setText("");
        updateButton.setEnabled(!b);
    }

    private void startFinishUpgradeActivity(String ssid) {
        if (ssid == null) {
            ssid = wifiSsid;
        }
        Intent intent = new Intent(this, FinishUpgradeActivity.class);
        intent.putExtra("WifiSSID", ssid);
        // Request code 1 is the one onActivityResult waits for.
        startActivityForResult(intent, 1);
    }

    private void showRebootHint() {
        CommonHintDialog dialog = CommonHintDialog.newInstance(getString(R.string.app_firmware_update_title),
                getString(R.string.app_reboot_unfinished_tips),
                getString(R.string.app_discard_upgrade),
                getString(R.string.app_continue_upgrade));
        dialog.setListener(this::onFinishUpgradeChoice);
        dialog.show(getSupportFragmentManager(), "CommonHintDialog");
    }

    /**
     * 每次执行前都重新创建升级任务
     */
    private void startUpdateTask() {
        // Precondition: selectedModel is set and passwordHelper holds the password to send. The
        // task reports to the handler field, so its messages go to ActivityHandler on the main
        // thread.
        updateTask = new UpdateCardConfigTask(card, handler);
        updateTask.setPassword(passwordHelper.getPassword());
        updateTask.setPaths(selectedModel.filePath, selectedModel.version);
        updateTask.execute();
    }

    private void showState(int state) {
        // Exactly one of the three views is visible; listState records which one, for onRetryClick
        // and onDownloadProgress.
        errorText.setVisibility(state == STATE_ERROR ? View.VISIBLE : View.GONE);
        emptyLayout.setVisibility(state == STATE_NO_DATA ? View.VISIBLE : View.GONE);
        firmwareList
                .setVisibility(state == STATE_FIRMWARE_LIST ? View.VISIBLE : View.GONE);
        listState = state;
    }

    private void showWifiError(int where) {
        // Negative progress codes from a failed download: -1, -2 and -3 each get their own toast,
        // and other values show nothing.
        if (where == -1) {
            ToastUtils.showText(getString(R.string.app_wifi_password_reset_failed), Toast.LENGTH_SHORT);
        }
        if (where == -2) {
            ToastUtils.showText(getString(R.string.app_wifi_password_binding), Toast.LENGTH_SHORT);
        }
        if (where == -3) {
            ToastUtils.showText(getString(R.string.app_wifi_connection_failed), Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onDownloadProgress(int progress) {
        // In the list state, a finished download reloads the rows from the database, while partial
        // progress only repaints. Outside it, a negative value shows the check-failed text and 100
        // or more rebuilds the list.
        if (listState == STATE_FIRMWARE_LIST) {
            if (progress >= 100) {
                Log.d(TAG, "onDownloadProgressUpdate:: update list");
                loadFirmwareList();
            } else {
                adapter.setStatus(progress);
                adapter.notifyDataSetChanged();
            }
        } else {
            if (progress < 0) {
                errorText.setText(getString(R.string.app_check_update_failed));
            } else if (progress >= 100) {
                loadFirmwareList();
            }
        }
    }

    @Override
    public void onItemDownloadProgress(int progress, String version) {
        // A copy of the adapter's rows is edited and resorted, then handed back through
        // updateListView. The loop does not stop early, so when two rows share a version name the
        // last match is updated.
        List<FirmwareModel> firmwares = new ArrayList<>();
        firmwares.addAll(adapter.getFirmwares());
        FirmwareModel model=null;
        for (FirmwareModel firmwareModel:firmwares){
            if (firmwareModel.version.equals(version)){
                model=firmwareModel;
            }
        }

        if (model!=null){
            Log.i(TAG, "onItemDownloadProgressUpdate: +++进度"+progress+"+++position"+version+"+++version"+model.version+"+++data"+firmwares.size());
            // A failed download drops the row back to 0, which lets onDownloadRequested start it
            // again; the negative code then picks the toast in showWifiError.
            if (progress<0){
                model.progress=0;
            }else {
                model.progress=progress;
            }
            if (firmwares.size()>1){//对集合里面的所有数据进行排序
                Collections.sort(firmwares, (o1, o2) -> compareFirmwareModelsByProgress(o1,o2));
            }
            updateListView(firmwares);
            if (progress<0){
                showWifiError(progress);
            }
        }

    }

    /**
     * Holds the activity weakly so queued messages do not keep it alive; a message that arrives
     * after it is collected is dropped.
     */
    private static class ActivityHandler extends Handler {
        private WeakReference<FirmwareActivity> activityRef;

        ActivityHandler(FirmwareActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            FirmwareActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // Routing order matters: what-codes come first, then any message with both arg fields
            // not -1 counts as a progress update, with arg2 as the state and arg1 as the percent.
            // Message int fields default to 0, so a ResultMsg or String reaches its branch only
            // when arg1 or arg2 is -1.
            if (msg.what == MSG_ACTIVITY_CARD_ICCID) {
                activity.showVersion((String) msg.obj);
            } else if (msg.what == MSG_UPDATE_STATE) {
                activity.handleUpdateMessage(msg);
            } else if (msg.arg1 != -1 && msg.arg2 != -1) {
                activity.updateUpgradeProgress(msg.arg2, msg.arg1);
            } else if (msg.obj instanceof ResultMsg) {
                activity.handleResultMsg((ResultMsg) msg.obj);
            } else if (msg.obj instanceof String) {
                activity.showErrorAndStop((String) msg.obj);
            }
        }
    }

    /**
     * arg1 0 means the Wi-Fi password check passed, and the task starts at once. Otherwise
     * updating is cleared and the reminder dialog decides between upgrading anyway and opening the
     * Wi-Fi password dialog.
     */
    private void handleUpdateMessage(Message msg) {
        if (msg.arg1 == 0) {
            startUpdateTask();
        } else {
            setUpdating(false);
            showWifiPwdReminder(msg.obj);
        }
    }

    private void showWifiPwdReminder(Object result) {
        FragmentManager manager = getSupportFragmentManager();
        ModifyWiFiPwdReminderDialog dialog = new ModifyWiFiPwdReminderDialog();
        dialog.setListener(new ModifyWiFiPwdReminderDialog.ReminderListener() {
            @Override
            public void onConfirmed() {
                // Confirming sets the updating state again, which handleUpdateMessage cleared,
                // before the task is built.
                setUpdating(true);
                startUpdateTask();
            }

            @Override
            public void onCancelled() {
                connectWifi(result);
            }
        });
        dialog.show(manager, "ModifyWiFiPwdReminderDialog");
    }
}
