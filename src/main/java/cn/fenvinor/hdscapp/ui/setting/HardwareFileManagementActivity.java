/*
 * Shows the locally available hardware set files in a selectable list and lets the user download
 * them again from a server. onCreate inflates the layout, wires the views and fills the list from
 * HardwareFileHelper.getFiles. The refresh button runs scanHardware, which checks connectivity,
 * shows a progress overlay and starts a DownloadFpgaFilesTask. The task's callback updates the
 * progress text and, when a result arrives, hides the overlay and turns the result code into a
 * toast. Only a result of 0 reloads the built-in files and rebuilds the list.
 */
package cn.fenvinor.hdscapp.ui.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.fullcolor.task.DownloadFpgaFilesTask;

import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.base.BaseActivity;
import cn.fenvinor.hdscapp.entity.model.RecyclerViewDataModel;
import cn.fenvinor.hdscapp.ui.adapter.HardwareScanAdapter;

import java.util.List;

import app.options.HardwareFileHelper;
import app.options.NetworkUtils;
import app.options.HardwareSetFileUtils;

import app.util.StatusBarHelper;

public class HardwareFileManagementActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private View progressView;
    private TextView progressText;
    private HardwareScanAdapter adapter;
    /**
     * The list most recently handed to the adapter; after a successful download it is replaced by
     * a freshly read list rather than changed in place.
     */
    private List<RecyclerViewDataModel> fileList;

    /**
     * Needs initViews to have run first, because recyclerView must already be found.
     */
    private void initList() {
        fileList = HardwareFileHelper.getFiles(this);
        adapter = new HardwareScanAdapter(this, fileList);
        adapter.setSelectMode(true);
        recyclerView.setAdapter(adapter);
    }

    private void initViews() {
        recyclerView = findViewById(R.id.recyclerView);
        progressView = findViewById(R.id.fullProgressContainer);
        progressText = findViewById(R.id.progressInfo);

        findViewById(R.id.btnReturn).setOnClickListener(this::onBackClick);
        findViewById(R.id.btnRefresh).setOnClickListener(this::onRefreshClick);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    private void onBackClick(View view) {
        finish();
    }

    private void onRefreshClick(View view) {
        scanHardware();
    }

    public void scanHardware() {
        // Returns before touching the UI, so the progress overlay is never shown while offline.
        if (!NetworkUtils.isNetworkConnected(this)) {
            Toast.makeText(this, R.string.network_not_reachable, Toast.LENGTH_SHORT).show();
            return;
        }

        progressView.setVisibility(View.VISIBLE);
        progressText.setText(getString(R.string.downloading));

        // Each refresh click creates and executes a new task with its own callback.
        DownloadFpgaFilesTask task = new DownloadFpgaFilesTask();
        DownloadFpgaFilesTask.DownloadCallback callback = new DownloadFpgaFilesTask.DownloadCallback() {
            @Override
            public void onProgress(int progress) {
                // A progress of 42 shows the download string followed by "42%".
                String msg = getString(R.string.download) + progress + "%";
                progressText.setText(msg);
            }

            @Override
            public void onResult(int result) {
                progressView.setVisibility(View.GONE);

                // Stays null for any result above 1, so no toast is shown in that case.
                String message = null;
                // Codes -1, -2 and -3 get specific messages; any other negative code, for example
                // -7, gets the generic download-failed message.
                if (result < 0) {
                    switch (result) {
                        case -1:
                            message = getString(R.string.unknown_error);
                            break;
                        case -2:
                            message = getString(R.string.connect_server_failed);
                            break;
                        case -3:
                            message = getString(R.string.network_failed);
                            break;
                        default:
                            message = getString(R.string.download_failed);
                            break;
                    }
                } else if (result == 0) {
                    message = getString(R.string.download_success);
                    // The built-in set is reloaded first, then the file list is re-read and pushed
                    // into the existing adapter with setItems.
                    HardwareSetFileUtils.getInstance().reloadBuiltInFiles(getApplicationContext(),
                            false);

                    fileList = HardwareFileHelper.getFiles(getApplicationContext());
                    adapter.setItems(fileList);
                } else if (result == 1) {
                    message = getString(R.string.already_up_to_date);
                }

                if (message != null) {
                    showToast(message);
                }
            }
        };
        task.setCallback(callback);
        task.execute();
    }


    @Override
    public void finish() {
        // The exit animation is set before super.finish here, while LanguageSettingsActivity sets
        // it afterwards.
        overridePendingTransition(0, R.anim.base_slide_from_bottom);
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarHelper.setup(this);
        setContentView(R.layout.activity_hardware_file_management);

        // initViews must come first, because initList attaches the adapter to the recycler view
        // found there.
        initViews();
        initList();
    }
}
