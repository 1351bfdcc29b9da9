/*
 * Lists either the picture or the video source files held by SourceDownloadManager in a
 * four-column grid, and lets the user download one item or all of them. onCreate runs initData,
 * then initViews, which picks the mode from the intent and calls refresh, and only then registers
 * on the event bus. refresh shows the loading bar and moves the sync check to a worker thread,
 * whose result comes back through runOnUiThread to updateList. Download results arrive as
 * SourceFileDownloadEvent on the main thread and are written into the same model objects the
 * adapter shows.
 */
package cn.fenvinor.hdscapp.ui.setting;

import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.base.BaseActivity;
import cn.fenvinor.hdscapp.entity.event.SourceFileDownloadEvent;
import cn.fenvinor.hdscapp.entity.model.DownloadSourceModel;
import cn.fenvinor.hdscapp.ui.adapter.SourceFileShowAdapter;

import event.EventBusManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import app.options.NetworkUtils;
import app.options.RateLimiter;
import app.options.SourceDownloadManager;
import app.options.ToastUtils;
import app.util.StatusBarHelper;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DownloadSourceFileActivity extends BaseActivity implements SourceFileShowAdapter.OnFileClickListener {
    private SourceFileShowAdapter adapter;
    /**
     * Throttles downloadAll so that repeated taps within the 500 window passed to isRapidRepeat
     * are ignored.
     */
    private RateLimiter clickGuard;
    private ProgressBar loadingBar;
    private FrameLayout emptyView;
    /**
     * True for the picture list and false for video; set only in initViews from listType, and read
     * by every manager call that has a picture and a video variant.
     */
    private boolean pictureMode = false;
    private float itemSize;
    /**
     * Starts empty and is replaced by the manager's list on each updateList, so it is the same
     * list the adapter shows.
     */
    private List<DownloadSourceModel> sourceModels;
    private RecyclerView recyclerView;
    private TextView titleText;
    /**
     * Read from the type extra; only a value of 1 makes finish set a result.
     */
    private int sourceType;
    private int listType;

    private void onBackClick(View view) {
        finish();
    }

    private void onDownloadAllClick(View view) {
        downloadAll();
    }

    /**
     * Returns at once on an empty list. It stops at the first model that downloadModel refuses,
     * which happens only when no mobile or Wi-Fi network is active, so the user gets one network
     * toast instead of one per file.
     */
    private void downloadAll() {
        if (this.clickGuard.isRapidRepeat(500)) {
            return;
        }
        if (this.sourceModels.size() == 0) {
            return;
        }
        Iterator<DownloadSourceModel> it = this.sourceModels.iterator();
        while (it.hasNext()) {
            DownloadSourceModel model = it.next();
            if (!downloadModel(model)) {
                return;
            }
        }
    }

    /**
     * Models that are already local or already downloading are skipped and still count as success,
     * so downloadAll moves past them. Otherwise the model is flagged as downloading and redrawn
     * before the manager call, so a second tap or a later downloadAll skips it until an event
     * clears the flag.
     */
    private boolean downloadModel(DownloadSourceModel model) {
        if (!model.isLocalFile() && !model.isDownloading()) {
            NetworkInfo info = NetworkUtils.getActiveNetwork(this);
            if (!NetworkUtils.isMobileNetwork(info) && !NetworkUtils.isWifiNetwork(info)) {
                ToastUtils.showText(getString(R.string.sourcefile_network_exception), 0);
                return false;
            }
            model.setDownloading(true);
            this.adapter.notifyFileChanged(model);
            if (this.pictureMode) {
                SourceDownloadManager.getInstance().downloadPictureModel(model);
            } else {
                SourceDownloadManager.getInstance().downloadVideoModel(model);
            }
        }
        return true;
    }

    private void onRefreshClick(View view) {
        refresh();
    }

    /**
     * Runs on the UI thread with the sync result. A non-empty list shows the grid. An empty one
     * shows the empty view, which also acts as a retry button, and adds an error toast only when
     * the sync reported no sources.
     */
    private void updateList(boolean isCompleted) {
        this.loadingBar.setVisibility(8);
        if (this.pictureMode) {
            this.sourceModels = SourceDownloadManager.getInstance().getPictureModels();
        } else {
            this.sourceModels = SourceDownloadManager.getInstance().getVideoModels();
        }
        this.adapter.setFiles(this.sourceModels);
        if (this.adapter.getItemCount() > 0) {
            this.emptyView.setVisibility(8);
            this.recyclerView.setVisibility(0);
            return;
        }
        if (!isCompleted) {
            ToastUtils.showText(getString(R.string.sourcefile_reload_source_file_error), 0);
        }
        this.emptyView.setVisibility(0);
        this.recyclerView.setVisibility(8);
    }

    private void loadListInBackground() {
        final boolean isCompleted = checkAndSyncFiles();
        runOnUiThread(new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                DownloadSourceFileActivity.this.updateList(isCompleted);
            }
        });
    }

    /**
     * Switches the loading bar, empty view and grid into their loading state first, then runs the
     * sync on a new thread so the manager calls don't block the UI thread.
     */
    private void refresh() {
        this.loadingBar.setVisibility(0);
        this.emptyView.setVisibility(8);
        this.recyclerView.setVisibility(8);
        new Thread(new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                DownloadSourceFileActivity.this.loadListInBackground();
            }
        }).start();
    }

    /**
     * Runs on the worker thread. Downloads start only when the manager reports sources for the
     * current mode, and the returned flag tells updateList whether to show the error toast.
     */
    private boolean checkAndSyncFiles() {
        boolean hasSources;
        if (this.pictureMode) {
            hasSources = SourceDownloadManager.getInstance().hasPictureSources();
        } else {
            hasSources = SourceDownloadManager.getInstance().hasVideoSources();
        }
        if (hasSources) {
            if (this.pictureMode) {
                SourceDownloadManager.startPictureDownload(this);
            } else {
                SourceDownloadManager.startVideoDownload(this);
            }
        }
        return hasSources;
    }

    private void initData() {
        this.sourceModels = new ArrayList<>();
        this.clickGuard = new RateLimiter();
        this.sourceType = getIntent().getIntExtra("type", 0);
        // 0 lists pictures and 1 videos, as SettingsFragment sends them. Any other listType leaves
        // the title unchanged and pictureMode false, so the video list is used.
        this.listType = getIntent().getIntExtra("pictureType", -1);
        // itemSize splits the screen width among four columns after removing five gaps of 4dp,
        // each rounded to whole pixels. For example, with density 2.0 and width 1080: 4 * 2.0 =
        // 8.0, (int) 8.5 = 8, so (1080 - 16 - 24) / 4 = 260 pixels per item.
        float density = getResources().getDisplayMetrics().density;
        int width = getWindow().getWindowManager().getDefaultDisplay().getWidth();
        float halfWidth = 4.0f * density;
        int i = (int) (0.5f + halfWidth);
        this.itemSize = (width - (i * 2) - (i * 3)) / 4.0f;
    }

    private void initViews() {
        setContentView(2131492895);
        StatusBarHelper.setup(this);
        findViewById(2131296625).setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View view) {
                DownloadSourceFileActivity.this.onBackClick(view);
            }
        });
        TextView downloadTextView = findViewById(2131297162);
        downloadTextView.getPaint().setFlags(8);
        downloadTextView.getPaint().setAntiAlias(true);
        downloadTextView.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View view) {
                DownloadSourceFileActivity.this.onDownloadAllClick(view);
            }
        });
        this.loadingBar = findViewById(2131296918);
        this.emptyView = findViewById(2131296538);
        this.titleText = findViewById(2131297255);
        this.emptyView.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View view) {
                DownloadSourceFileActivity.this.onRefreshClick(view);
            }
        });
        this.recyclerView = findViewById(2131296962);
        // Four columns, matching the four-way split used to compute itemSize in initData.
        this.recyclerView.setLayoutManager(new GridLayoutManager(this, 4, 1, false));
        RecyclerView.ItemAnimator itemAnimator = this.recyclerView.getItemAnimator();
        // The cast to SimpleItemAnimator needs the default animator to be present. Turning off
        // change animations lets notifyFileChanged redraw an item in place, without a fade, each
        // time its download state flips.
        Objects.requireNonNull(itemAnimator);
        ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        this.adapter = new SourceFileShowAdapter(this);
        this.adapter.setItemSize((int) this.itemSize);
        this.adapter.setOnFileClickListener(this);
        this.recyclerView.setAdapter(this.adapter);
        int i = this.listType;
        if (i != 0) {
            if (i == 1) {
                this.titleText.setText(getString(R.string.sourcefile_video_title));
                this.pictureMode = false;
            }
        } else {
            this.titleText.setText(getString(R.string.sourcefile_picture_title));
            this.pictureMode = true;
        }
        // refresh runs after pictureMode is set, so the sync and the list load use the chosen
        // mode.
        refresh();
    }

    @Override // android.app.Activity
    public void finish() {
        // Callers that opened the screen with type 1 get result -1; for any other type no result
        // is set here.
        if (this.sourceType == 1) {
            setResult(-1);
        }
        super.finish();
        overridePendingTransition(2130771998, 2130772001);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMessage(SourceFileDownloadEvent event) {
        if (event == null) {
            return;
        }
        DownloadSourceModel model = event.sourceModel;
        if (event.success) {
            model.setDownloading(false);
            model.setLocalFile(true);
        }
        if (event.error) {
            model.setDownloading(false);
            model.setLocalFile(false);
            ToastUtils.showText(getString(R.string.sourcefile_download_error_title) + ":" + getString(R.string.sourcefile_download_error_msg), 0);
        }
        if (this.adapter != null) {
            this.adapter.notifyFileChanged(model);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        initViews();
        // Registers after initViews, and checks first so the same instance is never registered
        // twice.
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

    @Override // cn.fenvinor.hdscapp.ui.adapter.SourceFileShowAdapter.OnFileClickListener
    public void onFileClick(DownloadSourceModel model) {
        downloadModel(model);
    }
}
