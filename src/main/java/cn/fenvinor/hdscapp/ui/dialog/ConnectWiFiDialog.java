/*
 * Joins the Wi-Fi network named by a ScanResult, then waits for the linked card to come online
 * before closing itself. onCreateView creates the DialogHandler and a WifiConnector whose results
 * arrive in onConnectResult. onViewCreated binds the views, reads the ssid and whether the network
 * is open, then calls autoConnect. autoConnect joins a saved network or an open one without user
 * input; otherwise the user types a password and taps connect. Each connect result becomes a
 * Message that dispatchMessage handles on the handler's thread: success starts CardOnlineWaiter,
 * failure shows the retry layout, and the waiter's final message dismisses the dialog.
 */
package cn.fenvinor.hdscapp.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.fullcolor.task.BackgroundTask;
import app.fullcolor.task.WifiConnector;
import app.options.DeviceLinkManager;
import app.tick.ConnectionState;
import app.wifi.WifiUtils;

import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.base.BaseDialog;
import cn.fenvinor.hdscapp.view.RotateImageView;

import com.fenvinor.applibs.entity.Card;

import java.lang.ref.WeakReference;

public class ConnectWiFiDialog extends BaseDialog {

    private static final String ARG_SCAN_RESULT = "scan_result";

    /**
     * Set by newInstance and kept in the arguments, so a recreated dialog reads it back. An
     * instance made by the no-argument constructor sees null here and uses an empty ssid.
     */
    private ScanResult scanResult;
    private TextView ssidView;
    private EditText passwordEdit;
    private Button connectButton;
    private RotateImageView loadingView;
    private View failedLayout;
    private View connectingLayout;
    private TextView statusText;
    private TextView settingsLink;
    private String ssid;
    private InputMethodManager inputMethodManager;
    /**
     * Created in onCreateView, so connectWithPassword and autoConnect can only run after that
     * point.
     */
    private WifiConnector wifiHelper;
    /**
     * True only while a saved configuration is being joined; onConnectFailed reads it to skip the
     * generic failure toast for that attempt.
     */
    private boolean autoConnecting;
    /**
     * Made with the no-argument Handler constructor in onCreateView, so it is bound to that
     * thread's looper. Results from WifiConnector and CardOnlineWaiter are handled there.
     */
    private Handler handler;
    /**
     * True when WifiUtils reports the scanned network as "OPEN"; autoConnect then joins it with an
     * empty password.
     */
    private boolean openNetwork = false;

    public ConnectWiFiDialog() {
        // must have a public no parameter constructor
    }

    /**
     * Message codes: 1 means the connect succeeded, 2 means it failed with the error code in arg1,
     * and 3 means the wait for the card is over. On 1 the status text changes, the ConnectionState
     * counts are raised and the background wait begins. The dialog only closes on 3.
     */
    private void dispatchMessage(Message message) {
        int what = message.what;
        switch (what) {
            case 1:
                statusText.setText(getString(R.string.obtaining_tv_program_list));
                ConnectionState.addBothCounts();
                new CardOnlineWaiter(handler).execute();
                break;
            case 2:
                int errorCode = message.arg1;
                onConnectFailed(errorCode);
                break;
            case 3:
                dismissAllowingStateLoss();
                break;
            default:
                break;
        }
    }

    private void onConnectClick(View v) {
        connectWithPassword();
    }

    private void onSettingsClick(View v) {
        openWifiSettings();
    }

    public static ConnectWiFiDialog newInstance(ScanResult scanResult) {
        ConnectWiFiDialog dialog = new ConnectWiFiDialog();
        dialog.scanResult = scanResult;
        Bundle args = new Bundle();
        args.putParcelable(ARG_SCAN_RESULT, scanResult);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Error code 2 always shows the password toast. Any other code shows the generic toast only
     * for a manual attempt, so a failed silent reconnect to a saved network just reveals the retry
     * layout.
     */
    private void onConnectFailed(int errorCode) {
        Log.d("ConnectWiFiDialog", "onConnectWifiFailed, error code: " + errorCode);
        // 2: 密码错误
        if (errorCode == 2) {
            Toast.makeText(getContext(), getString(R.string.wifi_password_error),
                    Toast.LENGTH_SHORT).show();
            showFailedState();
        } else {
            if (!autoConnecting) {
                Toast.makeText(getContext(), getString(R.string.connect_wifi_failed),
                        Toast.LENGTH_SHORT).show();
            }
            showFailedState();
        }
    }

    /**
     * Makes the dialog cancelable again after showConnectingState turned that off, so the user can
     * leave after a failure.
     */
    private void showFailedState() {
        failedLayout.setVisibility(View.VISIBLE);
        connectingLayout.setVisibility(View.GONE);
        loadingView.setAnimating(false);
        statusText.setText(getString(R.string.retry));
        setCancelable(true);
    }

    private void showConnectingState() {
        connectingLayout.setVisibility(View.VISIBLE);
        failedLayout.setVisibility(View.GONE);
        loadingView.setAnimating(true);
        statusText.setText(getString(R.string.retry));
        // While a connect runs, back or an outside touch cannot dismiss the dialog; only
        // showFailedState or message 3 ends this state.
        setCancelable(false);
    }

    /**
     * Clears autoConnecting so that a failure here is reported with a toast; the keyboard is
     * hidden first so it does not cover the connecting layout.
     */
    public void connectWithPassword() {
        String password = passwordEdit.getText().toString();
        if (TextUtils.isEmpty(password)) {
            password = "";
        }
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0);
        }
        autoConnecting = false;
        showConnectingState();
        wifiHelper.connect(ssid, password);
    }

    public void openWifiSettings() {
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        startActivity(intent);
        dismissAllowingStateLoss();
    }

    /**
     * Only builds a Message and posts it to the handler, so all view work happens in
     * dispatchMessage on the handler's thread whatever thread WifiConnector calls from. arg1 is
     * also filled on success, but only case 2 reads it.
     */
    public void onConnectResult(boolean result, int errorcode) {
        Message message = Message.obtain();
        if (result) {
            message.what = 1;
        } else {
            message.what = 2;
        }
        message.arg1 = errorcode;
        handler.sendMessage(message);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            Bundle savedInstanceState) {
        // The no-title feature is requested before any content is set. ADJUST_RESIZE lets the
        // window shrink above the keyboard so the password field stays visible.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window w = getDialog().getWindow();
        if (w != null) {
            w.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        handler = new DialogHandler(this);
        Activity activity = getActivity();
        if (activity != null) {
            inputMethodManager =
                    (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        wifiHelper = new WifiConnector(getContext());
        wifiHelper.setOnConnectListener(this::onConnectResult);
        return inflater.inflate(R.layout.dialog_connect, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ssidView = view.findViewById(R.id.ssid);
        passwordEdit = view.findViewById(R.id.password);
        connectButton = view.findViewById(R.id.btn_confirm);
        loadingView = view.findViewById(R.id.loading);
        failedLayout = view.findViewById(R.id.connect_failed_layout);
        connectingLayout = view.findViewById(R.id.connecting_layout);
        statusText = view.findViewById(R.id.status);
        settingsLink = view.findViewById(R.id.open_wifi_settings);
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty field keeps the button enabled, as for open networks, while 1 to 7
                // characters dim it and block clicks: "abc" disables it and "abcdefgh" enables it
                // again.
                if (!TextUtils.isEmpty(s) && s.length() < 8) {
                    connectButton.setAlpha(0.5f);
                    connectButton.setClickable(false);
                } else {
                    connectButton.setAlpha(1f);
                    connectButton.setClickable(true);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Starts enabled because the field is empty at this point and the watcher has not yet run.
        connectButton.setClickable(true);
        connectButton.setAlpha(1f);
        connectButton.setOnClickListener(this::onConnectClick);
        settingsLink.setOnClickListener(this::onSettingsClick);
        // Falls back to the parcelable in the arguments when the field is null, as after
        // recreation.
        if (scanResult == null && getArguments() != null) {
            scanResult = getArguments().getParcelable(ARG_SCAN_RESULT);
        }
        if (scanResult != null) {
            ssid = scanResult.SSID;
            ssidView.setText(ssid);
            openNetwork = WifiUtils.getSecurityType(scanResult).equals("OPEN");
        } else {
            ssid = "";
        }
        autoConnect();
    }

    /**
     * Looks up a saved configuration for the ssid, with networkId -1 standing for none. A saved
     * network is joined with connectSaved and an open one with an empty password; otherwise
     * nothing happens until the user taps connect.
     */
    private void autoConnect() {
        //自动连接
        WifiConfiguration conf = wifiHelper.findConfiguration(ssid);
        int netWorkId = conf != null ? conf.networkId : -1;
        Log.d("ConnectWiFiDialog", "autoConnect::" + netWorkId);
        if (netWorkId != -1) {
            autoConnecting = true;
            showConnectingState();
            wifiHelper.connectSaved(ssid, netWorkId);
        } else if (openNetwork) {
            Log.d("ConnectWiFiDialog", "autoConnect: +++open");
            autoConnecting = false;
            showConnectingState();
            wifiHelper.connect(ssid, "");
        }
    }

    /**
     * Holds the dialog weakly so pending messages do not keep it alive, and drops any message that
     * arrives once the dialog is collected or no longer added.
     */
    private static class DialogHandler extends Handler {
        private WeakReference<ConnectWiFiDialog> dialogRef;

        public DialogHandler(ConnectWiFiDialog dialog) {
            dialogRef = new WeakReference<>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            ConnectWiFiDialog dialog = dialogRef.get();
            if (dialog == null || !dialog.isAdded()) {
                return;
            }
            dialog.dispatchMessage(msg);
        }
    }

    /**
     * Runs through BackgroundTask and always ends by sending message 3, whether or not the card
     * came online.
     */
    private static class CardOnlineWaiter extends BackgroundTask<Object> {
        private Handler handler;

        public CardOnlineWaiter(Handler handler) {
            this.handler = handler;
        }

        private boolean isCardOnline() {
            Card card = DeviceLinkManager.getInstance().getCard();
            return card != null && card.isOnline();
        }

        @Override
        public void doInBackground(Object o) {
            // Waits a fixed 3000 ms, then polls every 500 ms until the card is online or more than
            // 9000 ms have passed. For a card that never appears, the checks at 3000, 3500 … 9000
            // ms keep waiting and the check at about 9500 ms breaks, so the dialog closes roughly
            // 9.5 s after the connect succeeded.
            long start = SystemClock.elapsedRealtime();
            SystemClock.sleep(3000);
            while (!isCardOnline()) {
                long waitedTime = SystemClock.elapsedRealtime() - start;
                Log.d("ConnectWiFiDialog", "doInBackground::waiting for card online: " + waitedTime);
                if (waitedTime > 9000) {
                    break;
                }
                SystemClock.sleep(500);
            }
            handler.sendEmptyMessage(3);
        }
    }
}
