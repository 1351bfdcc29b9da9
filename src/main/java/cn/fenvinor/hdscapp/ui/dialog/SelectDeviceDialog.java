/*
 * Scans for cards, lists them, and returns the checked ones to a listener. onViewCreated binds
 * views and clicks, reads the arguments into a filter, selection mode and default card ID, creates
 * the scan task with a result handler, and builds the list. Scans start on every resume and on
 * refresh. Results reach handleScanResult through DeviceListHandler, which pre-checks the default
 * card and updates the adapter and empty view. Confirm passes the checked cards to the listener
 * only when there are any, then dismisses.
 */
package cn.fenvinor.hdscapp.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.fullcolor.task.LoadCardListTask;

import app.options.ToastUtils;

import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.entity.model.DeviceListFilter;
import cn.fenvinor.hdscapp.ui.adapter.SelectDeviceListAdapter;
import cn.fenvinor.hdscapp.view.RotateImageView;

import com.fenvinor.applibs.common.model.CardConfig;

import java.lang.ref.WeakReference;
import java.util.List;

public class SelectDeviceDialog extends DialogFragment {

    private RecyclerView deviceList;
    private View emptyView;
    private RotateImageView loadingImage;//正在加载动画
    private View refreshButton;
    private ImageView wifiIcon;
    private TextView wifiText;
    private Button confirmButton;

    private CardSelectListener listener;
    private SelectDeviceListAdapter adapter;
    private DeviceListFilter filter;
    private LoadCardListTask scanner;

    /**
     * Read from the arguments; newInstance always sets it true, and setupList hands it to the
     * adapter as single-select.
     */
    private boolean radioMode;
    /**
     * Card ID to pre-check on each scan result; null leaves the check states as the scanner
     * returns them.
     */
    private String defaultSelected;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return inflater.inflate(R.layout.dialog_select_device, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Immediate scan in mode 0; requestScan drops it if the scanner is missing or a task is
        // still pending.
        requestScan(0, 0);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // initData must run before setupList because setupList reads radioMode, and before
        // onResume's scan because it creates the scanner.
        bindViews(view);
        bindClicks();
        initData();
        setupList();
    }

    private void setupList() {
        deviceList.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new SelectDeviceListAdapter();
        adapter.setSingleSelect(radioMode);
        deviceList.setAdapter(adapter);
    }

    private void bindClicks() {
        wifiIcon.setOnClickListener(this::onWifiIconClick);
        refreshButton.setOnClickListener(this::onRefreshClick);
        wifiText.setOnClickListener(this::onWifiTextClick);
        confirmButton.setOnClickListener(this::onConfirmClick);

    }

    private void initData() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            filter = (DeviceListFilter) arguments.getSerializable("filter");
            radioMode = arguments.getBoolean("radioMode");
            defaultSelected = arguments.getString("defaultSelected");
        }
        // newInstance never supplies a filter, so its dialogs scan with a default filter of device
        // type 0.
        if (filter == null) {
            filter = new DeviceListFilter();
            filter.setDeviceType(0);
        }
        // Results return through DeviceListHandler, which is created here on the main thread.
        scanner = new LoadCardListTask(getContext(), new DeviceListHandler(this), 1);
    }

    private void bindViews(View view) {
        deviceList = view.findViewById(R.id.view_list);
        emptyView = view.findViewById(R.id.layout_empty);
        loadingImage = view.findViewById(R.id.img_loading_animation);
        wifiIcon = view.findViewById(R.id.img_wifi);
        wifiText = view.findViewById(R.id.txt_open_wifi_settings);
        refreshButton = view.findViewById(R.id.btn_refresh);
        confirmButton = view.findViewById(R.id.btn_confirm);
    }

    private void onWifiIconClick(View view) {
        openWifiSettings();
    }

    private void onRefreshClick(View view) {
        // Refresh starts the spinner and scans after 1000 ms in mode 1; handleScanResult stops the
        // spinner and shows a toast for any nonzero mode.
        loadingImage.setAnimating(true);
        requestScan(1000, 1);
    }

    private void onWifiTextClick(View view) {
        openWifiSettings();
    }

    private void onConfirmClick(View view) {
        confirmSelection();
    }


    public interface CardSelectListener {
        void onCardsSelected(List<CardConfig> cards);
    }


    /**
     * Always single-select; defaultSelected may be null to skip pre-checking.
     */
    public static SelectDeviceDialog newInstance(String defaultSelected) {
        SelectDeviceDialog dialog = new SelectDeviceDialog();
        Bundle bundle = new Bundle();
        bundle.putBoolean("radioMode", true);
        bundle.putString("defaultSelected", defaultSelected);
        dialog.setArguments(bundle);
        return dialog;
    }

    private void confirmSelection() {
        List<CardConfig> cards = adapter.getCheckedDevices();
        // An empty selection dismisses without calling the listener.
        if (!cards.isEmpty() && listener != null) {
            listener.onCardsSelected(cards);
        }
        dismissAllowingStateLoss();
    }

    private void handleScanResult(LoadCardListTask.CardListResult result) {
        if (result.mode != 0) {
            ToastUtils.showTextShort(getString(R.string.t_select_choice));
        }
        loadingImage.setAnimating(false);
        List<CardConfig> cards = result.cards;
        // Every card's check state is overwritten, so only cards whose ID equals the default stay
        // checked and all others are cleared.
        if (this.defaultSelected != null) {
            for (CardConfig card : cards) {
                card.setChecked(card.getCardId().equals(this.defaultSelected));
            }
        }
        adapter.setDevices(cards);
        adapter.notifyDataSetChanged();
        showEmpty(cards.isEmpty());
    }

    private void showEmpty(boolean show) {
        if (show) {
            emptyView.setVisibility(View.VISIBLE);
            deviceList.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            deviceList.setVisibility(View.VISIBLE);
        }
    }

    private void openWifiSettings() {
        Activity activity = getActivity();
        if (activity != null) {
            // Any exception from starting the settings screen is printed and ignored, leaving the
            // dialog open.
            try {
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void requestScan(int delay, int mode) {
        // Overlapping requests are dropped, not queued; a refresh during a pending scan schedules
        // nothing new.
        if (scanner == null || scanner.hasPendingTasks()) {
            return;
        }
        scanner.setMode(mode);
        scanner.executeDelayed(filter, delay);
    }

    public void setListener(CardSelectListener listener) {
        this.listener = listener;
    }


    @Override
    public void show(FragmentManager manager, String tag) {
        // Commits with state loss allowed, so showing after the host saved its state does not
        // throw as a plain commit would.
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    private static class DeviceListHandler extends Handler {
        private final WeakReference<SelectDeviceDialog> dialogRef;

        DeviceListHandler(SelectDeviceDialog dialog) {
            dialogRef = new WeakReference<>(dialog);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            SelectDeviceDialog dialog = dialogRef.get();
            // Weak reference plus isAdded check: results that arrive after the dialog is gone are
            // discarded.
            if (dialog == null || !dialog.isAdded()) {
                return;
            }
            if (msg.what == 1) {
                dialog.handleScanResult((LoadCardListTask.CardListResult) msg.obj);
            }
        }
    }
}
