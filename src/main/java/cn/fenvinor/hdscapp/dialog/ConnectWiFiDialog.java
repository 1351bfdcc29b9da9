/*
 * Shows a dialog that joins the Wi-Fi network from a ScanResult and then waits for a display card
 * to come online. Once the view is created, autoConnect starts an attempt at once, using the saved
 * configuration if one exists and a built-in default password otherwise, while a loading view is
 * shown and the dialog cannot be cancelled. ConnectWifiTask reports the outcome to
 * onWifiConnectCompleted, which posts a message to UIHandler so the UI work runs on the main
 * thread. On failure the password view appears, and its confirm button works only for passwords of
 * 8 or more characters. On success ScanCardTask polls DeviceLink, and its finish message dismisses
 * the dialog.
 */
package cn.fenvinor.hdscapp.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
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

import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.task.ConnectWifiTask;
import cn.fenvinor.hdscapp.task.SimpleAsyncTask;
import cn.fenvinor.hdscapp.util.DeviceLink;
import cn.fenvinor.hdscapp.view.RotateImageView;

import com.fenvinor.applibs.entity.Card;
import com.fenvinor.applibs.entity.model.simplecolor.SimpleColorCard;

import java.lang.ref.WeakReference;

public class ConnectWiFiDialog extends DialogFragment {

    private static final String TAG = "ConnectWiFiDialog";
    private static final String ARG_SCAN_RESULT = "scan_result";

    private TextView mTxtTitle;
    private EditText mEdtWifiPwd;
    private Button mBtnConfirm;
    private TextView mTxtEnterSysWifi;
    private RotateImageView mImgProgress;
    private TextView mTxtLoading;

    /**
     * Set directly by newInstance for the first show and read back from the arguments in
     * onViewCreated when the fragment was recreated and the field is null.
     */
    private ScanResult mScanResult;

    private View mLayoutInputPwd;
    private View mLayoutLoading;
    private String mSsid;
    private InputMethodManager mInputMethodManager;

    private Handler mHandler;
    private ConnectWifiTask mConnectWifiTask;
    /**
     * True for attempts started by autoConnect and false for ones the user confirmed; it only
     * decides whether a non-timeout failure shows a toast.
     */
    private boolean mAutoConnect;

    /**
     * Values of Message.what handled by handleMessage; a failed message also carries the task's
     * error code in arg1.
     */
    private static final int MSG_CODE_CONNECT_SUCCESS = 1;
    private static final int MSG_CODE_CONNECT_FAILED = 2;
    private static final int MSG_CODE_SCAN_FINISH = 3;

    public static ConnectWiFiDialog newInstance(ScanResult scanResult) {
        ConnectWiFiDialog dialog = new ConnectWiFiDialog();
        // The field serves the first show, and the parcelable argument lets the ScanResult survive
        // the fragment being recreated.
        dialog.mScanResult = scanResult;
        Bundle args = new Bundle();
        args.putParcelable(ARG_SCAN_RESULT, scanResult);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getDialog().getWindow();
        if (window != null) {
            // Adjust-resize keeps the password field above the soft keyboard, and the transparent
            // background lets the layout draw its own shape.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        // The handler and the task must exist before onViewCreated, because it calls autoConnect,
        // which uses both.
        mHandler = new UIHandler(this);
        FragmentActivity activity = getActivity();
        if (activity != null) {
            mInputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        }

        mConnectWifiTask = new ConnectWifiTask(getContext());
        // Completion goes through onWifiConnectCompleted, which turns it into a message, so the
        // view changes happen on the handler's (main) thread whatever thread reports the result.
        mConnectWifiTask.setWifiConnectListener(this::onWifiConnectCompleted);

        return inflater.inflate(R.layout.dialog_connect_wifi, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mTxtTitle = view.findViewById(R.id.txt_title);
        mEdtWifiPwd = view.findViewById(R.id.edt_wifi_pwd);
        mBtnConfirm = view.findViewById(R.id.btn_confirm);
        mImgProgress = view.findViewById(R.id.img_progress);
        mLayoutInputPwd = view.findViewById(R.id.layout_input_pwd);
        mLayoutLoading = view.findViewById(R.id.layout_loading);
        mTxtLoading = view.findViewById(R.id.txt_loading);
        mTxtEnterSysWifi = view.findViewById(R.id.txt_enter_sys_wifi);

        mEdtWifiPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Enables confirm only from 8 characters; for example, 7 typed characters leave it
                // at alpha 0.5 and not clickable, and an 8th restores alpha 1 and clicks.
                if (s != null && s.length() >= 8) {
                    mBtnConfirm.setAlpha(1F);
                    mBtnConfirm.setClickable(true);
                } else {
                    mBtnConfirm.setAlpha(0.5F);
                    mBtnConfirm.setClickable(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The watcher fires only on changes, so the starting disabled state has to be set here.
        mBtnConfirm.setClickable(false);
        mBtnConfirm.setAlpha(0.5f);
        mBtnConfirm.setOnClickListener(v -> onConfirm());
        mTxtEnterSysWifi.setOnClickListener(v -> onEnterSysWifiSetting());

        if (mScanResult == null && getArguments() != null) {
            mScanResult = getArguments().getParcelable(ARG_SCAN_RESULT);
        }
        if (mScanResult != null) {
            mSsid = mScanResult.SSID;
            mTxtTitle.setText(mSsid);
        } else {
            // Without a ScanResult the SSID is empty and autoConnect still runs with it.
            mSsid = "";
        }

        // Starts connecting as soon as the view is ready, so the password input is only shown
        // after an automatic attempt fails.
        autoConnect();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void autoConnect() {
        int networkId = mConnectWifiTask.findNetworkId(mSsid);
        Log.d(TAG, "autoConnect::" + networkId);
        // findNetworkId returning -1 means no saved configuration matched the SSID, so the fixed
        // password branch runs.
        if (networkId != -1) {
            // 连接保存的Wifi
            mAutoConnect = true;
            showLoadingView();
            mConnectWifiTask.connect(mSsid, networkId);
        } else {
            // 自动尝试默认密码进行连接
            mAutoConnect = true;
            showLoadingView();
            mConnectWifiTask.connect(mSsid, "88888888");
        }
    }

    public void onConfirm() {
        String wifiPwd = mEdtWifiPwd.getText().toString();
        // The button is disabled below 8 characters, but onConfirm is public and can be called
        // directly, so an empty password is still rejected here.
        if (TextUtils.isEmpty(wifiPwd)) {
            return;
        }
        if (mInputMethodManager != null) {
            mInputMethodManager.hideSoftInputFromWindow(mEdtWifiPwd.getWindowToken(), 0);
        }
        // Marks this as a manual attempt so that a plain failure shows the failure toast.
        mAutoConnect = false;
        showLoadingView();
        mConnectWifiTask.connect(mSsid, wifiPwd);
    }

    public void onEnterSysWifiSetting() {
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        startActivity(intent);
        // Dismisses right after starting the system Wi-Fi settings, leaving the connection to that
        // screen.
        dismiss();
    }

    private void showLoadingView() {
        mLayoutLoading.setVisibility(View.VISIBLE);
        mLayoutInputPwd.setVisibility(View.GONE);

        mImgProgress.setAnimating(true);
        mTxtLoading.setText(getString(R.string.wifi_connecting));
        // Blocks back and outside-touch dismissal while an attempt runs; showInputPwdView turns it
        // back on.
        setCancelable(false);
    }

    private void showInputPwdView() {
        mLayoutInputPwd.setVisibility(View.VISIBLE);
        mLayoutLoading.setVisibility(View.GONE);

        mImgProgress.setAnimating(false);
        // Resets the loading text, which the success path changes to the scan message, so the next
        // attempt starts with the connecting text.
        mTxtLoading.setText(getString(R.string.wifi_connecting));
        setCancelable(true);
    }

    public void onWifiConnectCompleted(boolean connectResult, int connectTimeout) {
        Message msg = Message.obtain();
        if (connectResult) {
            msg.what = MSG_CODE_CONNECT_SUCCESS;
        } else {
            msg.what = MSG_CODE_CONNECT_FAILED;
        }
        // The second parameter is passed through as the error code that onConnectWifiFailed
        // checks.
        msg.arg1 = connectTimeout;
        mHandler.sendMessage(msg);
    }

    private void onConnectWifiFailed(int errorCode) {
        Log.d(TAG, "onConnectWifiFailed, error code: " + errorCode);
        // 2: 连接超时
        if (errorCode == 2) {
            Toast.makeText(getContext(), getString(R.string.connect_wifi_timeout), Toast.LENGTH_SHORT).show();
            showInputPwdView();
        } else {
            // Timeouts always toast, but other failures toast only for manual attempts, so a
            // failed automatic try quietly falls back to the password view.
            if (!mAutoConnect) {
                Toast.makeText(getContext(), getString(R.string.wifi_connect_fail), Toast.LENGTH_SHORT).show();
            }
            showInputPwdView();
        }
    }

    private void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_CODE_CONNECT_SUCCESS:
                mTxtLoading.setText(getString(R.string.connect_success_scan_device));
                // Adds 10 to the shared Card.globalTick counter before the scan starts.
                Card.globalTick += 10;
                // The task gets only the handler, not the dialog, and reports back with
                // MSG_CODE_SCAN_FINISH.
                new ScanCardTask(mHandler).execute();
                break;
            case MSG_CODE_CONNECT_FAILED:
                onConnectWifiFailed(msg.arg1);
                break;
            case MSG_CODE_SCAN_FINISH:
                // Dismisses whether or not a card came online, because the scan task sends this
                // message on timeout as well.
                dismiss();
                break;
        }
    }

    private static class UIHandler extends Handler {
        /**
         * The weak reference keeps queued messages from holding the dialog; once it is collected,
         * messages are dropped.
         */
        private WeakReference<ConnectWiFiDialog> mWeakReference;

        public UIHandler(ConnectWiFiDialog dialog) {
            this.mWeakReference = new WeakReference<>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            ConnectWiFiDialog dialog = mWeakReference.get();
            if (dialog != null) {
                dialog.handleMessage(msg);
            }
        }
    }

    // 扫到屏幕
    private static class ScanCardTask extends SimpleAsyncTask<Object> {
        private Handler mHandler;

        public ScanCardTask(Handler handler) {
            mHandler = handler;
        }

        @Override
        public void doInBackground(Object o) {
            long currentTime = SystemClock.elapsedRealtime();
            // Waits 3 s before polling, then checks every 500 ms; the time is measured from before
            // the sleep, so checks run at about 3.0, 3.5 … 9.0 s and the loop ends at about 9.5 s
            // when no card is found.
            SystemClock.sleep(3000);
            while (!hasOnlineCard()) {
                long delta = SystemClock.elapsedRealtime() - currentTime;
                Log.d(TAG, "doInBackground::waiting for card online: " + delta);
                if (delta > 9000) {
                    break;
                }
                SystemClock.sleep(500);
            }

            // Sent whether the loop ended because a card was online or because time ran out.
            mHandler.sendEmptyMessage(MSG_CODE_SCAN_FINISH);
        }

        private boolean hasOnlineCard() {
            SimpleColorCard card = DeviceLink.getInstance().getCurrentCard();
            // A missing current card counts as not online, so polling goes on.
            return card != null && card.isOnline();
        }
    }

}
