/*
 * Lists the firmware versions stored in the local database, lets the user pick one and push it to
 * the connected card, and shows download and upgrade progress. onCreate registers a listener with
 * the shared FirmwareDownloader. initData loads the list from the database and then asks the
 * downloader to check for updates, whose progress callbacks redraw or reload the list. An upgrade
 * loads the file and starts FirmwareUpgradeService on a worker thread. The service reports through
 * mHandler, and UIHandler turns those messages into handleUpdateResult calls on the handler's
 * thread. mListState records which of three content pages is showing, and mDisableClick blocks the
 * back button while an upgrade overlay is up.
 */
package cn.fenvinor.hdscapp;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.fenvinor.hdscapp.adapter.FirmwareAdapter;
import cn.fenvinor.hdscapp.base.BaseActivity;
import cn.fenvinor.hdscapp.entity.model.FirmwareModel;
import cn.fenvinor.hdscapp.util.DeviceLink;
import cn.fenvinor.hdscapp.util.FirmwareDownloader;

import com.fenvinor.applibs.common.util.SystemBarHelper;
import com.fenvinor.applibs.entity.model.ResultMsg;
import com.fenvinor.applibs.entity.model.simplecolor.SimpleColorCard;
import com.fenvinor.applibs.sc.firmware.FirmwareDbManager;
import com.fenvinor.applibs.sc.firmware.FirmwareHelper;
import com.fenvinor.applibs.sc.firmware.FirmwareInfo;
import com.fenvinor.applibs.sc.firmware.FirmwareVersion;
import com.fenvinor.applibs.transmit.simpleColor.FirmwareUpgradeService;
import com.fenvinor.applibs.transmit.simpleColor.ScDeviceService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FirmwareActivity extends BaseActivity {
    private static final String TAG = "FirmwareActivity";
    /**
     * Page indices for switchPage; the chosen one is also kept in mListState so download callbacks
     * know which view to update.
     */
    private static final int PAGE_LIST = 0;
    private static final int PAGE_EMPTY = 1;
    private static final int PAGE_MESSAGE = 2;
    private RecyclerView mRecyclerView;
    private FirmwareAdapter mAdapter;
    private SimpleColorCard mDevice;

    private TextView mTxtMessage;
    private TextView mTxtProgress;
    private View mLayoutLoading;
    private View mLayoutEmptyList;
    private TextView mTxtCurVersion;
    private Button mBtnUpdate;
    private View mBtnBack;

    private Handler mHandler;
    /**
     * Message code for a version read-back; UIHandler checks it first and treats any other message
     * as upgrade progress carried in arg1.
     */
    private static final int MESSAGE_CODE_READ_VERSION = 0xFF01;
    /**
     * Kept in a field because each evaluation of a method reference makes a new object, and
     * onDestroy must remove the same instance that onCreate added.
     */
    private FirmwareDownloader.DownloadListener mDownloadListener = this::onDownloadProgressUpdate;
    private FirmwareModel mFirmwareToUpdate;
    private int mListState;
    /**
     * Set only by showProgressView; while true, onBackPressed returns without leaving the page.
     */
    private boolean mDisableClick;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firmware);
        SystemBarHelper.integrationStatusBar(this);
        // Created before any upgrade can start, since FirmwareUpgradeService and readBackVersion
        // post to it.
        mHandler = new UIHandler(this);
        FirmwareDownloader.getInstance().addDownloadListener(mDownloadListener);
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this the singleton downloader would keep calling back into a destroyed activity.
        FirmwareDownloader.getInstance().removeDownloadListener(mDownloadListener);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.exit_to_right);
    }

    @Override
    public void onBackPressed() {
        // 升级过程中禁止返回
        if (mDisableClick) {
            Log.d(TAG, "onBackPressed:: updating firmware!");
            return;
        }
        super.onBackPressed();
    }

    private void initView() {
        mTxtCurVersion = (TextView) findViewById(R.id.txt_cur_version);

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mLayoutLoading = findViewById(R.id.layout_loading);
        mTxtProgress = (TextView) findViewById(R.id.txt_progress);
        mLayoutEmptyList = findViewById(R.id.layout_load_failed);
        mTxtMessage = (TextView) findViewById(R.id.txt_message);
        mBtnBack = findViewById(R.id.img_close_page);
        mBtnUpdate = (Button) findViewById(R.id.btn_update);

        // The empty listener makes the loading overlay consume taps, so the list and buttons
        // beneath it cannot be used during an upgrade.
        mLayoutLoading.setOnClickListener(v -> {});
        // Retry works only on the empty page: it shows the message page at 0% and restarts the
        // update check, whose progress arrives in onDownloadProgressUpdate.
        mLayoutEmptyList.setOnClickListener(v -> {
            if (mListState == PAGE_EMPTY) {
                switchPage(PAGE_MESSAGE);
                mTxtMessage.setText(getProgressText(0));
                FirmwareDownloader.getInstance().checkUpdates();
            }
        });

        mBtnBack.setOnClickListener(v -> onBackPressed());

        mBtnUpdate.setOnClickListener(v -> onUpdateClick());

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        this.mAdapter = new FirmwareAdapter();
        mRecyclerView.setAdapter(this.mAdapter);
    }

    /**
     * For example, progress 42 gives the downloading string followed by "42%".
     */
    private String getProgressText(int progress) {
        return getString(R.string.downloading) + progress + "%";
    }

    /**
     * Progress below 0 means the update download failed, 100 or more means it finished, and values
     * in between are percentages. On the list page, a finished download reloads the list, and any
     * other value, including a failure, goes to the adapter. On the message or empty page, failure
     * shows an error text, completion reloads the list, and other values update the percentage
     * text.
     */
    private void onDownloadProgressUpdate(int progress) {
        if (mListState == PAGE_LIST) {
            if (progress >= 100) {
                Log.d(TAG, "onDownloadProgressUpdate:: update list");
                loadFirmwareList();
                return;
            }
            mAdapter.setDownloadProgress(progress);
            mAdapter.notifyDataSetChanged();
            return;
        }
        // 下载更新失败
        if (progress < 0) {
            mTxtMessage.setText(getString(R.string.firmware_list_update_failed));
            return;
        }
        // 已下载
        if (progress >= 100) {
            loadFirmwareList();
        } else {
            mTxtMessage.setText(getProgressText(progress));
        }
    }

    /**
     * With no current card, mDevice stays null and loadFirmwareList falls back to listing every
     * known version.
     */
    private void initData() {
        mDevice = DeviceLink.getInstance().getCurrentCard();
        if (mDevice != null) {
            setCurVersion(mDevice.getVersion());
        }
        loadFirmwareList();
        FirmwareDownloader.getInstance().checkUpdates();
    }

    /**
     * With a device, only firmware files for its model id are listed, each joined to its version
     * record. When no version record exists, the entry gets an empty log, common set to true and
     * the file's own version name. Without a device, versions are listed with no file path, so
     * none can be upgraded, and the update button is hidden.
     */
    private void loadFirmwareList() {
        List<FirmwareModel> list = new ArrayList<>();
        FirmwareDbManager dbm = new FirmwareDbManager();
        // Picks the Chinese update log for a "zh" locale and the English one for any other
        // language.
        boolean isZh = "zh".equals(getResources().getConfiguration().locale.getLanguage());
        if (mDevice != null) {
            List<FirmwareInfo> infoList = dbm.getFirmwareList(mDevice.getModel().getId());
            for (int i = 0; i < infoList.size(); i++) {
                FirmwareInfo info = infoList.get(i);
                FirmwareModel model = new FirmwareModel();
                model.filePath = info.getFilePath();
                FirmwareVersion version = dbm.findVersionInfo(info.getVersionId());
                if (version != null) {
                    model.updateLog = isZh ? version.getUpdateLog() : version.getUpdateLogEn();
                    model.common = version.isCommon();
                    model.version = version.getVersionName();
                } else {
                    model.updateLog = "";
                    model.common = true;
                    model.version = info.getVersionName();
                }
                list.add(model);
            }
            mBtnUpdate.setVisibility(View.VISIBLE);
        } else {
            List<FirmwareVersion> versionList = dbm.getVersionList();
            for (int i = 0; i < versionList.size(); i++) {
                FirmwareVersion version = versionList.get(i);
                FirmwareModel model = new FirmwareModel();
                model.updateLog = isZh ? version.getUpdateLog() : version.getUpdateLogEn();
                model.common = version.isCommon();
                model.version = version.getVersionName();
                list.add(model);
            }
            mBtnUpdate.setVisibility(View.GONE);
        }
        // Sorts in ascending order of FirmwareHelper.parseVersionCode; a negative difference puts
        // o1 before o2.
        if (list.size() > 1) {
            Collections.sort(list, (o1, o2) -> FirmwareHelper.parseVersionCode(o1.version)
                    - FirmwareHelper.parseVersionCode(o2.version));
        }
        setFirmwareListData(list);
    }

    /**
     * A non-empty list shows the list page with the downloader's current progress. An empty list
     * shows the message page when a download is running (0 to 99), for example "…30%" at progress
     * 30. Otherwise it shows the empty page, which can be tapped to retry.
     */
    private void setFirmwareListData(List<FirmwareModel> dataList) {
        int progress = FirmwareDownloader.getInstance().getProgress();
        if (!dataList.isEmpty()) {
            switchPage(PAGE_LIST);
            mAdapter.setData(dataList);
            mAdapter.setDownloadProgress(progress);
            mAdapter.notifyDataSetChanged();
        } else {
            // 可能开始下载更新了
            if (progress >= 0 && progress < 100) {
                switchPage(PAGE_MESSAGE);
                mTxtMessage.setText(getProgressText(progress));
            } else {
                switchPage(PAGE_EMPTY);
            }
        }
    }

    /**
     * Exactly one of the three content views is visible afterwards; the loading overlay is
     * separate and is controlled by showProgressView.
     */
    private void switchPage(int pageIndex) {
        mTxtMessage.setVisibility(pageIndex == PAGE_MESSAGE ? View.VISIBLE : View.GONE);
        mLayoutEmptyList.setVisibility(pageIndex == PAGE_EMPTY ? View.VISIBLE : View.GONE);
        mRecyclerView.setVisibility(pageIndex == PAGE_LIST ? View.VISIBLE : View.GONE);
        mListState = pageIndex;
    }

    private void showProgressView(boolean isShow) {
        mDisableClick = isShow;
        mLayoutLoading.setVisibility(isShow ? View.VISIBLE : View.GONE);
        // Clears the text from a previous upgrade so stale progress is not shown when the overlay
        // reappears.
        mTxtProgress.setText("");
        mBtnUpdate.setEnabled(!isShow);
    }

    /**
     * Requires a present, online device and a selected firmware with a non-empty file path,
     * otherwise it only shows a toast. Loading the file and starting the service run on a new
     * thread, off the UI thread.
     */
    private void onUpdateClick() {
        if (mDevice == null || !mDevice.isOnline()) {
            showToast(getString(R.string.not_connect_to_device));
            return;
        }
        mFirmwareToUpdate = mAdapter.getSelectedFirmware();
        if (mFirmwareToUpdate == null || TextUtils.isEmpty(mFirmwareToUpdate.filePath)) {
            showToast(getString(R.string.not_select_valid_firmware));
            return;
        }
        showProgressView(true);
        new Thread(() -> {
            byte[] fileData = FirmwareHelper.loadFirmware(mFirmwareToUpdate.filePath);
            FirmwareUpgradeService service = new FirmwareUpgradeService(mDevice, fileData, mHandler);
            service.start();
        }).start();
    }

    /**
     * Reads the version on a worker thread and posts it with MESSAGE_CODE_READ_VERSION, so
     * setCurVersion runs on the handler's thread.
     */
    private void readBackVersion() {
        new Thread(() -> {
            ScDeviceService deviceService = new ScDeviceService();
            String version = deviceService.getDeviceVersion(mDevice);
            Message msg = Message.obtain();
            msg.what = MESSAGE_CODE_READ_VERSION;
            msg.obj = version;
            mHandler.sendMessage(msg);
        }).start();
    }

    /**
     * Holds the activity weakly so queued messages do not keep a finished activity alive; messages
     * that arrive after it is collected are dropped.
     */
    private static class UIHandler extends Handler {
        private WeakReference<FirmwareActivity> mWeakReference;
        UIHandler(FirmwareActivity activity) {
            mWeakReference = new WeakReference<>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            FirmwareActivity activity = mWeakReference.get();
            if (activity == null) {
                return;
            }
            if (msg.what == MESSAGE_CODE_READ_VERSION) {
                activity.setCurVersion((String) msg.obj);
                return;
            }

            // arg1 of -1 is an error whose text comes from a ResultMsg or a String in obj. Above
            // 100 is mapped to 1000, the success case, and 0 to 100 is passed on as progress.
            // Other negative values fall to the last branch and reach handleUpdateResult as errors
            // with no text.
            if (msg.arg1 == -1) {
                String errorMsg = "";
                if (msg.obj instanceof ResultMsg) {
                    errorMsg = ((ResultMsg) msg.obj).getErrorMessage(activity);
                } else if (msg.obj instanceof String) {
                    errorMsg = (String) msg.obj;
                }
                activity.handleUpdateResult(-1, errorMsg);
            } else if (msg.arg1 > 100) {
                //设备重启中
                activity.handleUpdateResult(1000, null);
            } else {
                activity.handleUpdateResult(msg.arg1, null);
            }
        }
    }

    /**
     * 0 to 99 shows the percentage, and exactly 100 means the transfer is done and the device is
     * rebooting. Negative values show the error and remove the overlay. Anything above 100, such
     * as the 1000 that UIHandler sends for arg1 150, counts as success.
     */
    private void handleUpdateResult(int progress, String errorMsg) {
        if (progress >= 0 && progress <= 100) {
            String text;
            if (progress == 100) {//传输完成
                text = getString(R.string.waiting_for_device_reboot);
            } else {
                text = getString(R.string.upgrade_progress_text) + progress + "%";
            }
            mTxtProgress.setText(text);
            return;
        }

        if (progress < 0) {
            showToast(errorMsg);
            showProgressView(false);
            return;
        }

        showToast(getString(R.string.upgrade_success));

        // 升级成功
        showProgressView(false);
        // The selected firmware's version is shown as current without reading it back from the
        // device.
        if (mFirmwareToUpdate != null && mFirmwareToUpdate.version != null) {
            setCurVersion(mFirmwareToUpdate.version);
        }
    }

    private void setCurVersion(String version) {
        mTxtCurVersion.setText(FirmwareHelper.getDisplayVersionName(version));
    }
}
