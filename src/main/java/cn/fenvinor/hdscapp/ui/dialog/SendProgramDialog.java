/*
 * Shows a dialog that sends a program for a Screen to a single-color card on a background thread,
 * then reports progress, errors and recovery steps. onViewCreated binds the views and calls
 * prepareSend, which picks the card, loads its stored device password into deviceAuth and starts
 * sendProgramToDevice. The task posts messages to SendProgressHandler, which turns them into
 * onSendProgress calls or opens the device password dialog or the Wi-Fi password reminder. Both
 * dialogs can lead back to startSending, so one dialog instance may send several times. showState
 * switches between the loading, message and retry panels.
 */
package cn.fenvinor.hdscapp.ui.dialog;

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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import app.fullcolor.task.SimpleColorSendProgramTask;

import cn.fenvinor.hdscapp.HDApplication;
import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.base.BaseDialog;
import cn.fenvinor.hdscapp.view.RotateImageView;
import cn.fenvinor.singlecolor.model.Screen;

import com.fenvinor.applibs.entity.Card;
import com.fenvinor.applibs.entity.enumeration.ReplyState;
import com.fenvinor.applibs.entity.enumeration.TransmitState;
import com.fenvinor.applibs.entity.model.CheckWifiResult;
import com.fenvinor.applibs.entity.model.ResultMsg;
import com.fenvinor.applibs.entity.model.simplecolor.SimpleColorCard;

import java.lang.ref.WeakReference;

import app.options.WifiDialogs;
import app.options.DeviceLinkManager;
import app.options.ImageState;
import app.options.ToastUtils;

import app.card.CheckWiFiPrefs;

public class SendProgramDialog extends BaseDialog {
    private ImageState deviceAuth;

    private RotateImageView loadingIcon;
    private TextView progressText;
    private TextView messageText;
    private View loadingContainer;
    private View errorPanel;
    private View retryPanel;

    /**
     * Read once in prepareSend. When a send fails, true shows the error text in the message panel
     * and false shows the retry panel.
     */
    private boolean wifiEnabled;

    /**
     * Set only by newInstance as plain fields, not saved in the arguments bundle. prepareSend
     * falls back to DeviceLinkManager's card when card is null, and sendProgramToDevice dismisses
     * the dialog when screen is null.
     */
    private Card card;
    private Screen screen;

    private void closeDialog(View view) {
        dismissAllowingStateLoss();
    }

    private void onWifiSettingsClick(View view) {
        openWifiSettings();
    }

    /**
     * Receives -1 with an error text for a failure, 0 to 99 for progress, and 1000 once the task
     * reports 100 or more, as mapped by SendProgressHandler.
     */
    public interface ProgressCallback {
        void onProgress(int progress, String message);
    }

    private void openWifiSettings() {
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        startActivity(intent);
    }

    /**
     * Confirming resends with the current settings, and cancelling passes the task's result object
     * on to applyWifiInfoAndResend. Nothing is shown if the fragment manager is gone.
     */
    private void showWifiPwdReminder(Object passwordInput) {
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager == null) {
            return;
        }

        ModifyWiFiPwdReminderDialog dialog = new ModifyWiFiPwdReminderDialog();
        dialog.setListener(new ModifyWiFiPwdReminderDialog.ReminderListener() {
            @Override
            public final void onConfirmed() {
                SendProgramDialog.this.startSending();
            }

            @Override
            public final void onCancelled() {
                SendProgramDialog.this.applyWifiInfoAndResend(passwordInput);
            }
        });
        dialog.show(fragmentManager, "ModifyWiFiPwdReminderDialog");
    }



    private void prepareSend() {
        WifiManager wifiManager = (WifiManager) HDApplication.getAppContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            // With no WifiManager the Wi-Fi state is unknown and is treated as enabled, so
            // failures show their message instead of the retry panel.
            this.wifiEnabled = true;
        } else {
            this.wifiEnabled = wifiManager.isWifiEnabled();
        }

        // Loaded per card before sending, because sendProgramToDevice passes
        // deviceAuth.getPassword() to the task.
        deviceAuth = new ImageState();
        if (card == null) {
            card = DeviceLinkManager.getInstance().getCard();
        }

        // Only a SimpleColorCard is sent. Any other card type, including a null fallback, ends in
        // the message panel with the not-supported text and leaves cancelability unchanged.
        if (card instanceof SimpleColorCard) {
            deviceAuth.load(card.getCardId());

            showState(1);
            // Kept non-cancelable while the task runs; onSendProgress makes it cancelable again on
            // failure or completion.
            setCancelable(false);

            sendProgramToDevice(card.getCardId());
        } else {
            showState(2);
            messageText.setText(getString(R.string.device_not_supported));
        }
    }

    private void bindViews(@NonNull View view) {
        loadingIcon = view.findViewById(R.id.rivProgress);
        progressText = view.findViewById(R.id.tvSendProgress);
        messageText = view.findViewById(R.id.tvSendMessage);
        loadingContainer = view.findViewById(R.id.loadingContainer);
        errorPanel = view.findViewById(R.id.errorPanel);
        retryPanel = view.findViewById(R.id.retryPanel);
        View closeButton = view.findViewById(R.id.btOk);
        closeButton.setOnClickListener(view1 -> closeDialog(view1));
        View wifiSettingsLink = view.findViewById(R.id.tvWifiSettings);
        wifiSettingsLink.setOnClickListener(view1 -> onWifiSettingsClick(view1));
    }

    public static SendProgramDialog newInstance(Screen screen, Card card) {
        SendProgramDialog dialog = new SendProgramDialog();
        dialog.screen = screen;
        dialog.card = card;
        return dialog;
    }

    /**
     * A Handler made with the no-argument constructor delivers messages on the thread that created
     * it. Here that is the main thread, because sendProgramToDevice is reached from onViewCreated
     * and from dialog callbacks. The dialog is held weakly, and messages are dropped once it is
     * collected or detached.
     */
    private static class SendProgressHandler extends Handler {
        private WeakReference<SendProgramDialog> dialogRef;
        private ProgressCallback listener;

        public SendProgressHandler(SendProgramDialog dialog, ProgressCallback callback) {
            this.listener = callback;
            this.dialogRef = new WeakReference<>(dialog);
        }

        @Override
        public void handleMessage(@NonNull Message message) {
            SendProgramDialog dialog = dialogRef.get();
            if (dialog == null || !dialog.isAdded()) {
                return;
            }

            // arg1 carries the percentage, and -1 marks a failure; obj then holds either a
            // ResultMsg or a plain String.
            int progress = message.arg1;
            if (progress == -1) {
                String feedbackText = "";
                // Cleared for the cases that already show their own panel and follow-up dialog, so
                // the generic -1 callback does not overwrite that message.
                boolean isReplyError = true;
                Object messageObject = message.obj;
                if (messageObject instanceof ResultMsg) {
                    ResultMsg resultMsg = (ResultMsg) messageObject;
                    feedbackText = resultMsg.getErrorMessage(HDApplication.getAppContext());
                    if (resultMsg.getState() == TransmitState.REPLY_ERROR) {
                        ReplyState replyState = resultMsg.getReplyState();
                        // A wrong device key opens the password dialog and still falls through to
                        // the -1 callback, so the panel also shows the error.
                        if (replyState == ReplyState.DEVICE_KEY_ERROR) {
                            dialog.showDeviceLockedPwdDialog();
                            ToastUtils.showText(feedbackText, Toast.LENGTH_SHORT);
                        } else if (replyState == ReplyState.PASSWORD_SIMPLE) {
                            dialog.showState(2);
                            dialog.messageText.setText(feedbackText);
                            dialog.showWifiPwdReminder(resultMsg.getObj());
                            isReplyError = false;
                        }
                    } else if (resultMsg.getState() == TransmitState.WifiApPswSimple) {
                        dialog.showState(2);
                        dialog.messageText.setText(feedbackText);
                        dialog.showWifiPwdReminder(resultMsg.getObj());
                        isReplyError = false;
                    } else if (resultMsg.getState() == TransmitState.PasswordNotSet) {
                        dialog.showState(2);
                        dialog.messageText.setText(feedbackText);
                        dialog.showDeviceLockedPwdDialog();
                        isReplyError = false;
                    }
                } else if (messageObject instanceof String) {
                    feedbackText = (String) messageObject;
                }
                if (isReplyError) {
                    listener.onProgress(-1, feedbackText);
                }

            } else if (progress >= 100) {
                listener.onProgress(1000, null);  // 完成进度了就回调1000
            } else {
                listener.onProgress(progress, null);
            }
        }
    }

    private void startSending() {
        // Sets the shared static CheckWiFiPrefs.enabled flag before resending. This runs after the
        // Wi-Fi reminder is confirmed or a device password is entered.
        CheckWiFiPrefs.enabled = true;
        showState(1);
        setCancelable(false);
        sendProgramToDevice(card.getCardId());  // 重新发布节目
    }

    private void onSendProgress(int progress, String message) {
        if (!isAdded()) {
            return;
        }

        // Completion arrives as 1000, above this range, because the handler maps 100 and higher to
        // 1000. For example, a task report of 100 lands in the final branch and shows the success
        // text.
        boolean isPercent = progress >= 0 && progress <= 100;
        if (isPercent) {
            String percentText = getString(R.string.send_program_processing) + progress + "%";
            progressText.setText(percentText);
        } else if (progress < 0) {
            if (wifiEnabled) {
                showState(2);
                messageText.setText(message);
            } else {
                showState(3);
            }
            setCancelable(true);
        } else {
            setCancelable(true);
            showState(2);
            messageText.setText(getString(R.string.send_program_success));
        }
    }

    private void sendProgramToDevice(String cardId) {
        if (screen == null) {
            Log.w("SendProgramDialog", "sendProgramToDevice: screen lost!");
            dismissAllowingStateLoss();
            return;
        }

        // Each send makes a new handler and task, so a resend after a password prompt starts
        // fresh. The password is read from deviceAuth at this moment.
        SendProgressHandler handler = new SendProgressHandler(this, (progress, message) -> onSendProgress(progress, message));
        SimpleColorSendProgramTask sendProgramTask = new SimpleColorSendProgramTask(getContext(), handler);
        sendProgramTask.setPassword(deviceAuth.getPassword());
        sendProgramTask.setScreen(screen);
        sendProgramTask.setCardId(cardId);
        // The task runs on its own named thread and reports back only through the handler.
        Thread t = new Thread(sendProgramTask);
        t.setName("SCSendProgramThread");
        t.start();
    }

    /**
     * 1 shows the animated loading view, 2 the message panel and 3 the retry panel. Any other
     * value hides all three and stops the animation.
     */
    private void showState(int state) {
        loadingIcon.setAnimating(state == 1);
        loadingContainer.setVisibility(state == 1 ? View.VISIBLE : View.GONE);
        errorPanel.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
        retryPanel.setVisibility(state == 3 ? View.VISIBLE : View.GONE);
    }

    /**
     * Opened for a wrong or unset device password. Cancelling it closes this dialog as well.
     */
    private void showDeviceLockedPwdDialog() {
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager == null) {
            return;
        }

        DeviceLockedPwdDialog dialog = DeviceLockedPwdDialog.newInstance(card.getCardId());
        dialog.setListener(new DeviceLockedPwdDialog.OnUnlockListener() {
            @Override
            public void onConfirmed(String devicePassword, Boolean rememberPassword) {
                // The password is committed before resending, because sendProgramToDevice reads it
                // back through deviceAuth.getPassword().
                SendProgramDialog.this.deviceAuth.setRememberPassword(rememberPassword);
                deviceAuth.setPassword(devicePassword);
                deviceAuth.commit();

                startSending();
            }

            @Override
            public void onCancel() {
                dismissAllowingStateLoss();
            }
        });
        dialog.show(fragmentManager, "DeviceLockedPwdDialog");
    }

    /**
     * Without a CheckWifiResult both values stay null. This dialog is dismissed first, then the
     * Wi-Fi password dialog opens through WifiDialogs with the card id and any SSID and password
     * found.
     */
    private void applyWifiInfoAndResend(Object passwordInput) {
        String wifiSsid = null;
        String wifiPassword = null;
        if (passwordInput instanceof CheckWifiResult) {
            CheckWifiResult checkWifiResult = (CheckWifiResult) passwordInput;
            wifiSsid = checkWifiResult.getSSID();
            wifiPassword = checkWifiResult.getPassword();
        }

        dismissAllowingStateLoss();
        WifiDialogs.openModifyWifiPwd(getContext(), card.getCardId(), wifiSsid, wifiPassword);
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Requests no title before the layout is inflated. The transparent window background lets
        // only the layout's own background show, and the window is sized to its content.
        Dialog dialog = getDialog();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return inflater.inflate(R.layout.dialog_send, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bindViews(view);
        // Views must be bound first, because prepareSend calls showState and may set messageText.
        prepareSend();
    }
}
