/*
 * Shows the font catalog in a three-column grid and lets the user download fonts that are not yet
 * local. If the font setting file is missing, it is downloaded first, and the page switches
 * between a spinner, an error frame that can be tapped to retry, and the grid. A list of five or
 * fewer fonts is treated as a failed load and fetched again on a worker thread. Item taps start
 * downloads through FontLibraryDownloadUtils, and progress returns as FontDownloadEvent over
 * EventBus on the main thread. The activity registers with EventBus in onCreate and unregisters in
 * onDestroy.
 */
package cn.fenvinor.hdscapp;

import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.fenvinor.hdscapp.adapter.FontManagementAdapter;
import cn.fenvinor.hdscapp.base.BaseActivity;
import cn.fenvinor.hdscapp.dialog.FontDownloadDialog;
import cn.fenvinor.hdscapp.util.FontLibraryDownloadUtils;
import cn.fenvinor.hdscapp.util.NetworkUtils;
import cn.fenvinor.hdscapp.util.ResourceProvider;
import cn.fenvinor.hdscapp.util.ToastUtils;

import com.fenvinor.applibs.common.util.SystemBarHelper;
import com.fenvinor.applibs.common.util.TypefaceManager;
import com.fenvinor.applibs.entity.model.FontDownloadEvent;
import com.fenvinor.applibs.entity.model.FontTypefaceModel;
import com.lzy.okhttpserver.download.DownloadInfo;
import com.lzy.okhttpserver.listener.DownloadListener;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FontManagementActivity extends BaseActivity implements FontManagementAdapter.OnFontManagementItemClickListener {
    private RecyclerView mRecyclerView;
    private FontManagementAdapter mAdapter;
    /**
     * Replaced by the download callback and by the background fetch; checkFontCount compares
     * references to tell whether it changed during a fetch.
     */
    private List<FontTypefaceModel> mTypefaceDatas;
    private FrameLayout mVFontDownloadState;
    private ProgressBar mProgressBar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initViews, because the adapter is built from this list.
        initVariables();
        initViews();
        // The guard avoids registering twice, which EventBus does not allow.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void initVariables() {
        mTypefaceDatas = ResourceProvider.getFontType();
    }

    private void initViews() {
        SystemBarHelper.integrationStatusBar(this);
        setContentView(R.layout.activity_font_management);
        findViewById(R.id.btn_back).setOnClickListener(this::closePage);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        mVFontDownloadState = (FrameLayout) findViewById(R.id.fl_load_font_fail);
        mVFontDownloadState.setOnClickListener(v -> {
            reDownloadFont();
        });
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view_font);
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        ((SimpleItemAnimator)mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        mAdapter = new FontManagementAdapter(this, mTypefaceDatas);
        mAdapter.setListener(this);
        mRecyclerView.setAdapter(mAdapter);
        // reDownloadFont does nothing when the setting file exists; checkFontCount then runs on
        // the initial list straight away.
        reDownloadFont();
        checkFontCount();
    }

    /**
     * When the file is missing, the spinner is shown until the download ends. On finish, the grid
     * is shown and fonts are reloaded from TypefaceManager before checkFontCount runs. On error,
     * the retry frame is shown, with a network toast only when no network is available.
     */
    private void reDownloadFont() {
        if (!TypefaceManager.checkFontSettingFileExist(this)) {
            Log.d("FontManagementActivity", "checkFontSettingFileExist: ");
            mProgressBar.setVisibility(View.VISIBLE);
            mVFontDownloadState.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.GONE);
            FontLibraryDownloadUtils.getInstance().downloadFontSetting(new DownloadListener() {
                @Override
                public void onProgress(DownloadInfo downloadInfo) {
                }

                @Override
                public void onFinish(DownloadInfo mDownloadInfo) {
                    mProgressBar.setVisibility(View.GONE);
                    mVFontDownloadState.setVisibility(View.GONE);
                    mRecyclerView.setVisibility(View.VISIBLE);
                    mTypefaceDatas = TypefaceManager.getInstance(FontManagementActivity.this).getAllFonts();
                    checkFontCount();
                }

                @Override
                public void onError(DownloadInfo mDownloadInfo, String errorMsg, Exception e) {
                    mProgressBar.setVisibility(View.GONE);
                    mVFontDownloadState.setVisibility(View.VISIBLE);
                    mRecyclerView.setVisibility(View.GONE);
                    if (!NetworkUtils.isNetworkAvailable(HDApplication.getApp())) {
                        ToastUtils.show(FontManagementActivity.this.getString(R.string.net_unavailable_check_now), Toast.LENGTH_SHORT);
                    }
                }
            });
        }
    }

    /**
     * For example, three entries start a background fetch through getNegativeAllFonts, applied
     * later on the UI thread, while twelve entries go straight to the adapter.
     */
    private void checkFontCount() {
        if (mTypefaceDatas.size() <= 5) {//数据获取失败，重新获取
            // Snapshot of the list reference this fetch replaces; the comparison below uses
            // reference identity, not list contents.
            final List<FontTypefaceModel> requested = mTypefaceDatas;
            new Thread(() -> {
                final List<FontTypefaceModel> fetched = TypefaceManager.getInstance(this).getNegativeAllFonts(FontManagementActivity.this);
                runOnUiThread(() -> {
                    // A list assigned while the fetch was running is newer and is kept.
                    if (mTypefaceDatas != requested) {
                        return;
                    }
                    mTypefaceDatas = fetched;
                    // Guards against the view or adapter being unset by the time the posted block
                    // runs.
                    if (mRecyclerView!=null && mAdapter!=null){
                        mAdapter.resetDatas(mTypefaceDatas);
                    }
                });

            }).start();
        } else {
            mAdapter.resetDatas(mTypefaceDatas);
        }
    }


    @Override
    public void onFontManagementItemClick(FontTypefaceModel item) {
        if (item.isLocalFont()) {
            return;
        }
        if (item.isDownloading()) {
            return;
        }
        if (item.isLocalFont() || item.isDownloading()) {
            return;
        }
        NetworkInfo networkInfo = NetworkUtils.getConnectedNetworkInfo(this);
        if (NetworkUtils.isMobile(networkInfo)) {
            FontDownloadDialog fontDownloadDialog =  new FontDownloadDialog();
            fontDownloadDialog.setOnHintDialogClickListener(isPositive -> {
                if (isPositive) {
                    item.setDownloading(true);
                    mAdapter.notifyItemChanged(item);
                    FontLibraryDownloadUtils.getInstance().configDownloadTask(item);
                }
            });
            fontDownloadDialog.show(getSupportFragmentManager(), "FontDownloadDialog");
        } else if (NetworkUtils.isWifi(networkInfo)) {
            item.setDownloading(true);
            mAdapter.notifyItemChanged(item);
            FontLibraryDownloadUtils.getInstance().configDownloadTask(item);
        } else {
            ToastUtils.show(getString(R.string.check_network_settings), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Runs on the main thread. The event's progress is always applied to its model. Success marks
     * the font as local, and an error clears the flags and shows a toast naming the font; both end
     * the downloading state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMessage(FontDownloadEvent downloadEvent) {
        // A null event is ignored.
        if (downloadEvent == null) {
            return;
        }
        FontTypefaceModel fontTypefaceModel = downloadEvent.model;
        fontTypefaceModel.setProgress(downloadEvent.progress);
        if (downloadEvent.success) {
            fontTypefaceModel.setDownloading(false);
            fontTypefaceModel.setLocalFont(true);
        }
        if (downloadEvent.error) {
            fontTypefaceModel.setDownloading(false);
            fontTypefaceModel.setLocalFont(false);
            ToastUtils.show(getString(R.string.input_fragment_download_font)
                    + fontTypefaceModel.getFontName() + getString(R.string.failed_word), Toast.LENGTH_SHORT);
        }
        if (mAdapter != null) {
            mAdapter.notifyItemChanged(fontTypefaceModel);
        }
    }

    private void closePage(View view) {
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.exit_to_right);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops download events from reaching a destroyed activity.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
