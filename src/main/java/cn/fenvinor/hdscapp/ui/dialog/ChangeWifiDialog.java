/*
 * Scans for nearby Wi-Fi networks and lists them, or shows an empty panel with a hint and one
 * action button when none are found. Each onStart starts a LoadWifiListTask, which reports back
 * through the handler with message 65281. onHandleMessage passes the result to onScanResult, which
 * fills the list or records the reason for an empty result in lastStatus. The button acts on that
 * status by scanning again, opening Wi-Fi settings or opening location settings. Tapping a network
 * other than the connected one opens a connect dialog, and any tap closes this dialog.
 */
package cn.fenvinor.hdscapp.ui.dialog;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.fullcolor.task.LoadWifiListTask;

import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.base.BaseDialog;
import cn.fenvinor.hdscapp.base.TemplateDialog;
import cn.fenvinor.hdscapp.ui.adapter.WifiDialogAdapter;
import cn.fenvinor.hdscapp.view.RotateImageView;

public class ChangeWifiDialog extends TemplateDialog {
    private TextView titleText;
    private RotateImageView leftSpinner, rightSpinner;
    private TextView statusText;
    private TextView hintText, actionButton;
    private View loadingView, emptyView;
    private RecyclerView wifiList;
    private WifiDialogAdapter adapter;
    /**
     * Created on the first scan with the handler and message code 65281, then reused for every
     * later scan.
     */
    private LoadWifiListTask wifiScanner;
    // 0: 可重新扫描, 1: WiFi未打开, 2: 位置服务未开启
    private int lastStatus;

    @Override
    protected Object getLayout() {
        return R.layout.fragment_change_wifi;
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
    public void onStart() {
        super.onStart();
        // The scan starts on every onStart, so coming back from a settings screen rescans.
        startScan(getContext());
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The views are bound here, before onStart, so startScan can switch them to the loading
        // state.
        initViews(view);
    }

    private void initViews(View view) {
        titleText = view.findViewById(R.id.scan_wifi_title);
        leftSpinner = view.findViewById(R.id.spinner_left);
        rightSpinner = view.findViewById(R.id.spinner_right);
        statusText = view.findViewById(R.id.text_hint);
        hintText = view.findViewById(R.id.text_empty_hint);
        actionButton = view.findViewById(R.id.text_button);
        loadingView = view.findViewById(R.id.wifi_scan_layout);
        emptyView = view.findViewById(R.id.wifi_empty_layout);
        actionButton.setOnClickListener(this::onButtonClick);
        view.findViewById(R.id.text_refresh).setOnClickListener(this::onRefreshClick);

        wifiList = view.findViewById(R.id.wifi_list);
        wifiList.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new WifiDialogAdapter();
        adapter.setOnWifiSelectListener(this::onWifiItemClick);
        wifiList.setAdapter(adapter);
    }

    private void onButtonClick(View view) {
        handleAction();
    }

    private void onRefreshClick(View view) {
        refreshScan();
    }

    private void startScan(Context context) {
        showLoadingState();
        if (wifiScanner == null) {
            // The task keeps the context passed on the first scan; later scans reuse it.
            wifiScanner = new LoadWifiListTask(context, handler, 65281);
        }
        wifiScanner.executeDelayed(null, 500);
    }

    private void refreshScan() {
        startScan(getContext());
    }

    /**
     * Returns 1 when Wi-Fi is off, and 2 on API 23 and above when the network location provider is
     * off; otherwise it returns 0. A missing coarse location permission is requested and also
     * gives 0, so the button offers a rescan after the grant.
     */
    private int getWifiScanState(LoadWifiListTask.WifiListResult result) {
        if (!result.wifiEnabled) {
            return 1;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Activity activity = getActivity();
            if (activity != null) {
                if (ContextCompat.checkSelfPermission(activity,
                        Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(activity,
                            new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 0);
                    return 0;
                }
                LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
                if (manager != null && !manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    return 2;
                }
            }
        }
        return 0;
    }

    private void onScanResult(LoadWifiListTask.WifiListResult result) {
        // A null list and an empty list are treated the same way.
        if (result.wifiList == null || result.wifiList.isEmpty()) {
            showEmptyState();
            lastStatus = getWifiScanState(result);
            if (lastStatus == 0) {
                hintText.setText(getString(R.string.check_network_hint));
                actionButton.setText(getString(R.string.manual_search));
            } else if (lastStatus == 1) {
                hintText.setText(getString(R.string.check_wifi_hint));
                actionButton.setText(getString(R.string.open_wifi));
            } else if (lastStatus == 2) {
                hintText.setText(getString(R.string.change_wifi_tip));
                actionButton.setText(getString(R.string.to_settings));

            }
        } else {
            showListState();
            // The connected BSSID lets the adapter mark the current network, which it reports as
            // isCurrentHost on click.
            adapter.setResults(result.wifiList, result.connectedBssid);
            adapter.notifyDataSetChanged();
        }
    }

    private void handleAction() {
        // The branches follow lastStatus, so the button repeats the remedy for the last empty
        // result.
        if (lastStatus == 0) {
            startScan(getContext());
        } else if (lastStatus == 1) {
            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        } else if (lastStatus == 2) {
            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        }
    }

    private void onWifiItemClick(ScanResult result, boolean isCurrentHost) {
        if (!isCurrentHost) {
            // The connect dialog is shown through this dialog's own fragment manager rather than
            // the child one, because this dialog is dismissed right after.
            BaseDialog dialog = ConnectWiFiDialog.newInstance(result);
            FragmentManager manager = getFragmentManager();
            if (manager != null) {
                dialog.showFragment(manager, "ConnectWiFiDialog");
            } else {
                Log.w("ChangeWifiDialog", "onWifiItemClick:: fragment manager is null!");
            }
        }
        dismissAllowingStateLoss();
    }

    private void showLoadingState() {
        // Exactly one of the loading, list and empty views is visible at a time, and the spinners
        // animate only in this loading state.
        loadingView.setVisibility(View.VISIBLE);
        wifiList.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        titleText.setText(getString(R.string.scanning));
        statusText.setText(getString(R.string.wifi_scan_hint));
        leftSpinner.setAnimating(true);
        rightSpinner.setAnimating(true);
    }

    private void showEmptyState() {
        emptyView.setVisibility(View.VISIBLE);
        wifiList.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        titleText.setText(getString(R.string.scanning));
        leftSpinner.setAnimating(false);
        rightSpinner.setAnimating(false);
    }

    private void showListState() {
        wifiList.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        // Only the list state changes the title away from the scanning text.
        titleText.setText(getString(R.string.available_wifi));
        leftSpinner.setAnimating(false);
        rightSpinner.setAnimating(false);
    }

    @Override
    protected void onHandleMessage(Message msg) {
        // Other message codes are ignored.
        if (msg.what == 65281) {
            onScanResult((LoadWifiListTask.WifiListResult) msg.obj);
        }
    }
}
