/*
 * Shows a three-column grid of fonts and downloads the ones that are not yet local. The list is
 * built on a worker thread in fetchFontList, which refreshes FontManager when FontDownloader asks
 * for it and then posts updateFontList to the main thread. Taps go through onFontClicked, which
 * starts FontDownloader at once on Wi-Fi or after a confirm dialog on mobile data. Progress comes
 * back as FontDownloadEvent on the event bus, and handleMessage updates that model and its grid
 * item.
 */
package cn.fenvinor.hdscapp.ui.setting;

import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import cn.fenvinor.hdscapp.HDApplication;
import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.base.BaseActivity;
import cn.fenvinor.hdscapp.ui.adapter.FontManagementAdapter;
import cn.fenvinor.hdscapp.ui.dialog.FontDownloadDialog;

import com.fenvinor.applibs.entity.model.FontDownloadEvent;
import com.fenvinor.applibs.entity.model.FontTypefaceModel;

import event.EventBusManager;

import java.util.List;

import app.options.FontDownloader;
import app.options.NetworkUtils;
import app.options.OptionLists;
import app.options.ToastUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.card.FontManager;

import app.util.StatusBarHelper;

/**
 * 功能描述：fonts manager
 */

public class FontManagementActivity extends BaseActivity implements
        FontManagementAdapter.OnFontClickListener {
    private FontManagementAdapter fontAdapter;
    private RecyclerView fontList;
    private FrameLayout emptyView;
    private List<FontTypefaceModel> fonts;
    private ProgressBar loadingBar;

    @Override
    public void finish() {
        super.finish();

        overridePendingTransition(0, R.anim.bottom_down);
    }

    /**
     * Runs on the main thread. Progress is stored on every event; success marks the font local,
     * and error marks it not local and shows a toast, and both end the downloading state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMessage(FontDownloadEvent event) {
        if (event == null) {
            return;
        }
        FontTypefaceModel model = event.model;
        model.setProgress(event.progress);
        Log.d("FontManagementActivity", "handleMessage: +++"+event.progress );
        if (event.success) {
            model.setDownloading(false);
            model.setLocalFont(true);
        }
        if (event.error) {
            model.setDownloading(false);
            model.setLocalFont(false);
            Toast.makeText(this, getString(R.string.fonts) + model.getFontName() + getString(R.string.text_download) + ":" + getString(R.string.app_set_failure), Toast.LENGTH_SHORT).show();
        }
        if (fontAdapter != null) {
            fontAdapter.refreshItem(model);
        }
    }

    @Override
    public void onFontClicked(FontTypefaceModel model) {
        // A font that is already local or still downloading ignores taps.
        if (model.isLocalFont()) {
            return;
        }
        if (model.isDownloading()) {
            return;
        }
        if (!model.isLocalFont()&&!model.isDownloading()){
            NetworkInfo networkInfo = NetworkUtils.getActiveNetwork(this);
            if (NetworkUtils.isMobileNetwork(networkInfo)){//移动网络
                FontDownloadDialog fontDownloadDialog = new FontDownloadDialog();

                fontDownloadDialog.setListener(arg -> onDownloadConfirmed(model,arg));

                fontDownloadDialog.showFragment(getSupportFragmentManager(), "FontDownloadDialog");
            }else if (NetworkUtils.isWifiNetwork(networkInfo)){//wifi网络
                model.setDownloading(true);//这里默认表示下载中
                fontAdapter.refreshItem(model);
                FontDownloader.getInstance().startDownload(model);
            }else {//非wifi或者移动网络
                ToastUtils.showText(getString(R.string.current_are_network_available), Toast.LENGTH_SHORT);
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // fonts must be loaded before initViews, which builds the adapter from it; the
        // registration check skips a second register call.
        loadFonts();
        initViews();
        if (!EventBusManager.getDefault().isRegistered(this)) {
            EventBusManager.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBusManager.getDefault().isRegistered(this)) {
            EventBusManager.getDefault().unregister(this);
        }
    }

    private void loadFonts() {
        fonts = OptionLists.getFontTypefaces();
    }

    private void initViews() {
        StatusBarHelper.setup(this);
        setContentView(R.layout.activity_font_management);
        findViewById(R.id.close_button).setOnClickListener(this::onCloseClick);
        loadingBar = findViewById(R.id.progressBar1);
        emptyView = findViewById(R.id.empty_view);
        emptyView.setOnClickListener(this::onRefreshClick);

        fontList = findViewById(R.id.font_list);
        fontList.setLayoutManager(new GridLayoutManager(this, 3));
        ((SimpleItemAnimator)fontList.getItemAnimator()).setSupportsChangeAnimations(false);
        fontAdapter = new FontManagementAdapter(this, fonts);
        fontAdapter.setOnFontClickListener(this);
        fontList.setAdapter(fontAdapter);

        refreshFonts();
    }

    private void onRefreshClick(View view) {
        refreshFonts();
    }

    /**
     * Runs on the main thread after fetchFontList. The list shown is reloaded from FontManager,
     * replacing the one from OptionLists, and an empty result shows the empty view, which retries
     * on tap.
     */
    private void updateFontList() {
        loadingBar.setVisibility(View.GONE);
        fonts = FontManager.getInstance(this).loadFonts();
        fontAdapter.setFonts(fonts);
        if (fontAdapter.getItemCount() > 0) {
            emptyView.setVisibility(View.GONE);
            fontList.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            fontList.setVisibility(View.GONE);
        }
    }

    /**
     * Runs on a worker thread, so the refresh happens off the main thread and only the view update
     * is posted back.
     */
    private void fetchFontList() {
        if (FontDownloader.getInstance().needsRefresh()) {
            FontManager.refresh(HDApplication.getAppContext());
        }
        runOnUiThread(this::updateFontList);
    }

    private void onCloseClick(View view) {
        finish();
    }
    /**
     * arg is the dialog's answer; only true marks the font as downloading and starts it.
     */
    private void onDownloadConfirmed(FontTypefaceModel model, boolean arg) {
        if (arg){
            model.setDownloading(true);
            fontAdapter.refreshItem(model);
            FontDownloader.getInstance().startDownload(model);
        }
    }

    /**
     * Both the grid and the empty view stay hidden while loading; updateFontList shows one of them
     * again.
     */
    private void refreshFonts() {
        loadingBar.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        fontList.setVisibility(View.GONE);
        new Thread(this::fetchFontList).start();
    }
}
