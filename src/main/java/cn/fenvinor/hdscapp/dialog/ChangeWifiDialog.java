/*
 * A dialog that scans for nearby Wi-Fi networks, lists them, and opens a connection dialog for a
 * chosen network that is not the current one. Each onStart shows a loading page and runs
 * LoadWiFiListTask. Its result is expected in onHandleMessage under MSG_CODE_LOAD_WIFI, and
 * handleWifiListResult then shows either the list or a no-Wi-Fi page. On the empty page,
 * analysisNoWifiReason picks a button state that onTxtButtonClick acts on: retry the scan, open
 * Wi-Fi settings, or open location settings. The loading, list and no-Wi-Fi views are shown one at
 * a time by the three show methods.
 */
package cn.fenvinor.hdscapp.dialog;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.adapter.WifiDialogAdapter;
import cn.fenvinor.hdscapp.base.BaseDialog;
import cn.fenvinor.hdscapp.task.LoadWiFiListTask;

public class ChangeWifiDialog extends BaseDialog {
    private static final String TAG = "ChangeWifiDialog";

    /**
     * The button states shared by handleWifiListResult, which sets the texts, and
     * onTxtButtonClick, which acts on the state.
     */
    private static final int STATE_RETRY = 0;
    private static final int STATE_ENABLE_WIFI = 1;
    private static final int STATE_ENABLE_LOCATION = 2;

    /**
     * This code is handed to the task and matched in onHandleMessage to recognise the scan result.
     */
    private static final int MSG_CODE_LOAD_WIFI = 0xFF01;

    private TextView mTxtTitle;
    private TextView mTxtProgress;
    private TextView mTxtMessage;
    private TextView mTxtButton;

    private View mLayoutLoading;
    private View mLayoutNoWifi;
    private RecyclerView mRecyclerView;
    private WifiDialogAdapter mAdapter;

    private LoadWiFiListTask mLoadWiFiListTask;

    /**
     * This starts at STATE_RETRY, the int default of 0, until a scan comes back empty.
     */
    private int mBtnState;

    public ChangeWifiDialog() {
    }

    public static ChangeWifiDialog newInstance() {
        ChangeWifiDialog dialog = new ChangeWifiDialog();
        Bundle arguments = new Bundle();
        dialog.setArguments(arguments);
        return dialog;
    }

    @Override
    protected Object setLayout() {
        return R.layout.dialog_change_wifi;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        initView(view);
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs again whenever the dialog becomes visible, including after the user returns
        // from a settings screen opened by the button, so the scan repeats with fresh state.
        loadWifiList(getContext());
    }

    private void initView(View view) {
        mTxtTitle = view.findViewById(R.id.txt_title);
        mTxtProgress = view.findViewById(R.id.txt_progress);
        mTxtMessage = view.findViewById(R.id.txt_message);
        mTxtButton = view.findViewById(R.id.txt_button);
        mLayoutLoading = view.findViewById(R.id.layout_loading);
        mLayoutNoWifi = view.findViewById(R.id.layout_no_wifi);

        mTxtButton.setOnClickListener(v -> onTxtButtonClick());

        // wifi list
        mRecyclerView = view.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new WifiDialogAdapter();
        mAdapter.setOnItemClickListener(this::onWifiItemClick);
        mRecyclerView.setAdapter(mAdapter);

    }

    private void loadWifiList(Context context) {
        showLoadingPage();
        // One task instance is created lazily and reused for every reload, including retries.
        if (null == mLoadWiFiListTask) {
            mLoadWiFiListTask = new LoadWiFiListTask(context, mHandler, MSG_CODE_LOAD_WIFI);
        }
        mLoadWiFiListTask.execute(null, 500);
    }

    private void showLoadingPage() {
        mLayoutLoading.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.GONE);
        mLayoutNoWifi.setVisibility(View.GONE);
        mTxtTitle.setText(getString(R.string.search_machine));
        mTxtProgress.setText(getString(R.string.searching_machine));
    }

    private void showWifiList() {
        mRecyclerView.setVisibility(View.VISIBLE);
        mLayoutLoading.setVisibility(View.GONE);
        mLayoutNoWifi.setVisibility(View.GONE);
        mTxtTitle.setText(getString(R.string.please_select_device));
    }

    private void showNoWifiPage() {
        mLayoutNoWifi.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.GONE);
        mLayoutLoading.setVisibility(View.GONE);
        mTxtTitle.setText(getString(R.string.search_machine));
    }

    // 开启wifi、定位权限 或 重新搜索 wifi列表
    private void onTxtButtonClick() {
        // STATE_RETRY rescans in place. The other two states only open a system settings screen,
        // and the rescan happens when onStart runs again on return.
        if (mBtnState == STATE_RETRY) {
            loadWifiList(getContext());
        } else if (mBtnState == STATE_ENABLE_WIFI) {
            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        } else if (mBtnState == STATE_ENABLE_LOCATION) {
            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        }
    }

    /**
     * Tapping the network already connected only closes the dialog. Any other network opens
     * ConnectWiFiDialog first, and this dialog is dismissed in both cases.
     */
    private void onWifiItemClick(ScanResult wifi, boolean currentWifi) {
        if (!currentWifi) {
            ConnectWiFiDialog dialog = ConnectWiFiDialog.newInstance(wifi);
            FragmentManager fragmentManager = getFragmentManager();
            if (fragmentManager != null) {
                dialog.show(fragmentManager, "ConnectWiFiDialog");
            } else {
                Log.w(TAG, "onWifiItemClick:: fragment manager is null!");
            }
        }

        dismiss();
    }

    @Override
    protected void onHandleMessage(Message msg) {
        if (msg.what == MSG_CODE_LOAD_WIFI) {
            LoadWiFiListTask.Result result = (LoadWiFiListTask.Result) msg.obj;
            handleWifiListResult(result);
        }
    }

    private void handleWifiListResult(LoadWiFiListTask.Result result) {
        // A null list and an empty list both lead to the no-Wi-Fi page.
        if (null != result.mWiFiList && !result.mWiFiList.isEmpty()) {
            showWifiList();
            mAdapter.setData(result.mWiFiList, result.mCurrentWiFi);
        } else {
            showNoWifiPage();
            // The state is stored before the texts are set, so the button's later click matches
            // the message shown.
            mBtnState = analysisNoWifiReason(result);
            if (mBtnState == STATE_RETRY) {
                mTxtMessage.setText(getString(R.string.no_matched_wifi_found));
                mTxtButton.setText(getString(R.string.retry));
            } else if (mBtnState == STATE_ENABLE_WIFI) {
                mTxtMessage.setText(getString(R.string.wifi_service_not_enabled));
                mTxtButton.setText(getString(R.string.open_wlan));
            } else if (mBtnState == STATE_ENABLE_LOCATION) {
                mTxtMessage.setText(getString(R.string.network_location_not_enabled));
                mTxtButton.setText(getString(R.string.enable_network_location));
            }
        }
    }

    /**
     * The checks run in order. A disabled Wi-Fi radio wins first. On Android 6.0 and above, a
     * missing coarse location permission triggers a runtime request and returns retry, so the user
     * can rescan after granting it. Next, a disabled network location provider asks for location
     * settings. Every other case, including a null activity, means the scan really found nothing
     * and returns retry.
     */
    private int analysisNoWifiReason(LoadWiFiListTask.Result result) {
        // wifi 服务没有开启
        if (!result.mWifiEnabled) {
            return STATE_ENABLE_WIFI;
        }

        // android 6.0 以上请求定位权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            FragmentActivity activity = getActivity();
            if (null != activity) {

                // 定位权限是否开启
                if (ContextCompat.checkSelfPermission(activity,
                        Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(activity,
                            new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                            0);
                    return STATE_RETRY;
                }

                // 网络定位模块是否开启
                LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
                // A null LocationManager skips this check and falls through to retry.
                if (null != locationManager && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    return STATE_ENABLE_LOCATION;
                }
            }
        }

        return STATE_RETRY;
    }

}
