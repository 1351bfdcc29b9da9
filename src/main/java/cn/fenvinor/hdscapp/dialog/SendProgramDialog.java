/*
 * Shows a transparent, untitled dialog that sends a Screen program to the currently linked card
 * and reports its progress and outcome. initData checks for a linked card and starts an
 * SCSendProgramTask on a worker thread. The task reports through ResultHandler, which turns each
 * message into a code and text for onSendStateUpdate. That method then switches the dialog between
 * its loading, result and no-WiFi layouts through showContent. The dialog cannot be cancelled
 * while a send is running.
 */
package cn.fenvinor.hdscapp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.fenvinor.hdscapp.HDApplication;
import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.task.SCSendProgramTask;
import cn.fenvinor.hdscapp.util.DeviceLink;
import cn.fenvinor.singlecolor.model.Screen;

import com.fenvinor.applibs.entity.model.ResultMsg;
import com.fenvinor.applibs.entity.model.simplecolor.SimpleColorCard;

import java.lang.ref.WeakReference;

public class SendProgramDialog extends DialogFragment {

    private static final String TAG = "SendProgramDialog";
    /**
     * Set only by newInstance and never put into the arguments, so a fragment that the system
     * recreates after a state restore has it as null.
     */
    private Screen mScreen;

    private TextView mTxtProgress;
    private TextView mTxtResultMsg;
    private View mLayoutLoading;
    private View mLayoutResult;
    private View mLayoutNoWiFi;

    private WifiManager mWifiManager;
    /**
     * Read once in initData, so it holds the WiFi state from when sending began. It is true when
     * WiFi is enabled, and also when no WifiManager is available.
     */
    private boolean mWifiStatus;


    /**
     * Passes the screen by direct field assignment rather than through a Bundle, which is why
     * onViewCreated has to handle a restored instance with no screen.
     */
    public static SendProgramDialog newInstance(Screen screen) {
        SendProgramDialog dialog = new SendProgramDialog();
        dialog.mScreen = screen;
        return dialog;
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        Window window = dialog.getWindow();
        if (window != null) {
            // The window is set up before the view is inflated: a transparent background lets the
            // layout's own shape show, and WRAP_CONTENT sizes the dialog to its content.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        return inflater.inflate(R.layout.dialog_send_program, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        // A restored instance has no screen to send, so it closes itself instead of starting a
        // task. The views are still bound first, because dismiss does not need them but initData
        // would.
        if (savedInstanceState != null && mScreen == null) {
            dismiss();
            return;
        }
        initData();
    }


    private void initView(@NonNull View view) {
        mTxtProgress = view.findViewById(R.id.txt_progress);
        mTxtResultMsg = view.findViewById(R.id.txt_result_message);
        mLayoutLoading = view.findViewById(R.id.layout_loading);
        mLayoutResult = view.findViewById(R.id.layout_result);
        mLayoutNoWiFi = view.findViewById(R.id.list_is_null);
        view.findViewById(R.id.btn_confirm).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.tv_set_wifi).setOnClickListener(v -> enterWifiSetting());
    }

    private void initData() {
        mWifiManager = (WifiManager) HDApplication.getApp().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        mWifiStatus = (mWifiManager == null) || mWifiManager.isWifiEnabled();

        // With no linked card, the result layout shows a "no matched device" message straight away
        // and no thread is started.
        SimpleColorCard currentCard = DeviceLink.getInstance().getCurrentCard();
        if (currentCard == null) {
            showContent(2);
            mTxtResultMsg.setText(getString(R.string.no_matched_device));
        } else {
            showContent(1);
            // Back and outside taps are blocked until onSendStateUpdate reports a final result and
            // turns cancelling back on.
            setCancelable(false);
            sendProgramToDevice(currentCard.getCardId());
        }

    }

    private void sendProgramToDevice(String cardId) {
        // The Handler is built here on the calling UI thread, so the task's messages and the UI
        // updates they cause run on the main looper even though the task itself runs on a
        // background thread.
        ResultHandler handler = new ResultHandler(getContext(), this::onSendStateUpdate);
        SCSendProgramTask sendProgramTask = new SCSendProgramTask(getContext(), handler);
        sendProgramTask.setScreen(mScreen);
        sendProgramTask.setCardId(cardId);
        Thread thread = new Thread(sendProgramTask);
        thread.setName("SCSendProgramThread");
        thread.start();
    }

    private void enterWifiSetting() {
        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }

    /**
     * Receives the codes that ResultHandler produces. Codes 0 to 99 update the progress text, for
     * example 45 becomes the sending_progress string followed by "45%". A negative code is a
     * failure, and 1000 is success. Results that arrive after the fragment is detached are
     * dropped, because getString would need an attached fragment.
     */
    private void onSendStateUpdate(int code, String message) {
        if (!isAdded()) {
            return;
        }
        if (code >= 0 && code <= 100) {
            String progressText = getString(R.string.sending_progress);
            progressText = progressText + code + "%";
            mTxtProgress.setText(progressText);
        } else if (code < 0) {
            // A failure while WiFi was off at the start shows the no-WiFi layout, whose button
            // opens the system WiFi settings, instead of the error text.
            if (mWifiStatus) {
                showContent(2);
                mTxtResultMsg.setText(message);
            } else {
                showContent(3);
            }
            setCancelable(true);
        } else {
            setCancelable(true);
            showContent(2);
            mTxtResultMsg.setText(HDApplication.getApp().getString(R.string.status_appExternSendSuccess));
        }

    }

    /**
     * Type 1 is loading, 2 is result and 3 is no-WiFi. Exactly one layout is visible for these
     * values, and any other value hides all three.
     */
    private void showContent(int type) {
        mLayoutLoading.setVisibility((type == 1) ? View.VISIBLE : View.GONE);
        mLayoutResult.setVisibility((type == 2) ? View.VISIBLE : View.GONE);
        mLayoutNoWiFi.setVisibility((type == 3) ? View.VISIBLE : View.GONE);
    }

    /**
     * Static, with a weak Context, so queued messages do not keep the dialog or its context alive.
     * The context may already be null when it is passed to getErrorMessage.
     */
    private static class ResultHandler extends Handler {

        private WeakReference<Context> mContext;
        private SendProgramCallback mCallback;

        public ResultHandler(Context context, SendProgramCallback callback) {
            mCallback = callback;
            mContext = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            Context context = mContext.get();
            // Maps msg.arg1 to callback codes. -1 becomes a failure whose text comes from a
            // ResultMsg or a String in msg.obj, with "" for anything else. 100 or more is reported
            // as 1000, so a task reporting 100 reaches the success branch rather than showing
            // "100%". Any other value is passed through unchanged as progress.
            if (msg.arg1 == -1) {
                String result;
                if (msg.obj instanceof ResultMsg) {
                    result = ((ResultMsg) msg.obj).getErrorMessage(context);
                } else if (msg.obj instanceof String) {
                    result = (String) msg.obj;
                } else {
                    result = "";
                }
                mCallback.onSendProgram(-1, result);
            } else if (msg.arg1 >= 100) {
                mCallback.onSendProgram(1000, null);
            } else {
                mCallback.onSendProgram(msg.arg1, null);
            }
        }
    }

    /**
     * Implemented by onSendStateUpdate through a method reference. The message is non-null only
     * for the -1 failure code.
     */
    public interface SendProgramCallback {

        void onSendProgram(int code, String message);
    }
}
