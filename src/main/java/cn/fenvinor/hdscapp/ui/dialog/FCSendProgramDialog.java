/*
 * Shows progress while a program screen is sent to a card on a worker thread, and turns the task's
 * messages into dialog states. newInstance stores the screen and card. onViewCreated finds the
 * views, then initSend loads the saved password for the card id and starts a SendProgramTask whose
 * messages arrive through SendProgramHandler. A failure switches to a failure or Wi-Fi panel and
 * may open a follow-up dialog, either a device-lock password prompt or a Wi-Fi password reminder.
 * Each of those can lead back to retrySend, which sends again with the same screen and card.
 */
package cn.fenvinor.hdscapp.ui.dialog;

import app.device.session.CommandResults.SessionResultCode;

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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import app.card.CheckWiFiPrefs;
import app.fullcolor.task.SendProgramTask;
import app.options.DeviceLinkManager;
import app.options.DeviceStatusText;
import app.options.ImageState;
import app.options.ToastUtils;
import app.options.WifiDialogs;

import cn.fenvinor.hdscapp.HDApplication;
import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.base.BaseDialog;
import cn.fenvinor.hdscapp.view.RotateImageView;

import com.galtedex.fullcolorprogram.model.Screen;
import com.fenvinor.applibs.entity.Card;
import com.fenvinor.applibs.entity.model.CheckWifiResult;
import com.fenvinor.applibs.entity.model.fullcolor.FullColorCard;

import java.lang.ref.WeakReference;

/**全彩节目发送弹窗*/
public class FCSendProgramDialog extends BaseDialog {
    /**
     * Set only through newInstance, not through the arguments bundle; sendProgram dismisses the
     * dialog when it is null.
     */
    private Screen screen;
    /**
     * May be null when newInstance got none, in which case initSend falls back to the card from
     * DeviceLinkManager.
     */
    private Card card;
    private RotateImageView spinner;
    private TextView progressText;
    private TextView messageText;
    /**
     * Captured once in initSend. It decides whether a failure shows the error text panel or the
     * Wi-Fi panel; a missing WifiManager counts as enabled.
     */
    private boolean wifiEnabled;
    /**
     * Loaded with the card id. Its password is the one sendProgram gives the task, and the
     * lock dialog stores the entered password there.
     */
    private ImageState passwordHelper;

    /**
     * Each panel matches one state constant; updateState shows at most one of them.
     */
    private View sendingPanel;
    private View failurePanel;
    private View wifiPasswordPanel;

    /**打开Wi-Fi设置*/
    private void openWifiSettings() {
        // Opens the system Wi-Fi settings screen on top of the app.
        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }

    public static FCSendProgramDialog newInstance(Screen screen, Card card) {
        FCSendProgramDialog dialog = new FCSendProgramDialog();
        dialog.screen = screen;
        dialog.card = card;
        return dialog;
    }

    /**重新发送节目*/
    private void retrySend() {
        // Repeats the sending steps of initSend without reloading passwordHelper, so a password
        // just committed by the lock dialog is the one sent.
        CheckWiFiPrefs.enabled = true;
        updateState(STATE_SENDING);
        setCancelable(false);
        sendProgram(card.getCardId());
    }

    /**显示修改密码提醒*/
    private void showModifyWifiReminder(Object result) {
        // With no fragment manager, as after detaching, no reminder is shown and the failure panel
        // stays.
        FragmentManager fm = getFragmentManager();
        if (fm != null) {
            ModifyWiFiPwdReminderDialog dialog = new ModifyWiFiPwdReminderDialog();
            dialog.setListener(new ModifyWiFiPwdReminderDialog.ReminderListener() {
                @Override
                public void onConfirmed() {
                    // Confirming the reminder sends again; cancelling dismisses this dialog and
                    // opens the Wi-Fi password screen with the values carried in result.
                    retrySend();
                }
                @Override
                public void onCancelled() {
                    applyWifiCredentials(result);
                }
            });
            dialog.show(fm, "ModifyWiFiPwdReminderDialog");
        }
    }

    /**网传发送失败弹窗*/
    private static final int STATE_SEND_FAILURE = 2;
    /**Wi-Fi未开启时的发送失败弹窗 */
    private static final int STATE_SHOW_MODIFY_WIFI_PWD = 3;

    /**更新弹窗状态*/
    private void updateState(int newState) {
        // 显示时调用setAnimating(true)开始动画
        // 隐藏时要调用setAnimating(false)停止动画
        spinner.setAnimating(newState == STATE_SENDING);
        // STATE_SENDING, STATE_SEND_FAILURE and STATE_SHOW_MODIFY_WIFI_PWD each show one panel;
        // any other value hides all three.
        sendingPanel.setVisibility(newState == STATE_SENDING ? View.VISIBLE : View.GONE);
        failurePanel.setVisibility(newState == STATE_SEND_FAILURE ? View.VISIBLE : View.GONE);
        wifiPasswordPanel.setVisibility(newState == STATE_SHOW_MODIFY_WIFI_PWD ? View.VISIBLE : View.GONE);
    }

    private void initViews(@NonNull View view) {
        spinner = view.findViewById(R.id.id_loading_bar);
        progressText = view.findViewById(R.id.id_progress_tip);
        messageText = view.findViewById(R.id.id_tip);
        sendingPanel = view.findViewById(R.id.id_panel_sending);
        failurePanel = view.findViewById(R.id.id_panel_failure);
        wifiPasswordPanel = view.findViewById(R.id.id_panel_wifi_pwd);
        // This button only dismisses; it takes no part in sending.
        view.findViewById(R.id.id_btn_confirm).setOnClickListener(this::onCloseClick);

        // 打开Wi-Fi设置界面
        View btnWifiSetting = view.findViewById(R.id.id_btn_wifi_settings);
        btnWifiSetting.setOnClickListener(this::onWifiSettingsClick);
    }

    /**关闭按钮*/
    private void onCloseClick(final View v) {
        dismissAllowingStateLoss();
    }

    /**打开Wi-Fi设置*/
    private void onWifiSettingsClick(final View v) {
        openWifiSettings();
    }

    /**保存卡信息，为发送节目作准备*/
    private void initSend() {
        WifiManager wifiManager = (WifiManager) HDApplication.getAppContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        // A null WifiManager is treated as enabled, so errors then go to the text panel.
        wifiEnabled = (wifiManager == null) || wifiManager.isWifiEnabled();
        passwordHelper = new ImageState();
        if (this.card == null) {
            // 备份
            this.card = DeviceLinkManager.getInstance().getCard();
        }
        // Only a FullColorCard starts a send. Any other type, or no card at all, goes straight to
        // the failure panel with a fixed message.
        if (this.card instanceof FullColorCard) {
            String cardId = this.card.getCardId();
            passwordHelper.load(cardId);

            updateState(STATE_SENDING);
            // Cancel stays off while sending; onSendFailed and onSendFinished turn it back on.
            setCancelable(false);
            sendProgram(cardId);
        } else {
            updateState(STATE_SEND_FAILURE);
            messageText.setText(getString(2131690070));
        }
    }

    /**
     * The no-argument Handler constructor binds to the creating thread's looper. sendProgram
     * creates it from UI callbacks, so messages from the task thread are handled on the UI thread.
     */
    private static class SendProgramHandler extends Handler {
        private final WeakReference<FCSendProgramDialog> dialogRef;
        public SendProgramHandler(FCSendProgramDialog dialog) {
            super();
            this.dialogRef = new WeakReference<>(dialog);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            FCSendProgramDialog dialog = dialogRef.get();
            // Messages that arrive after the dialog is gone or detached are dropped.
            if (dialog == null || !dialog.isAdded())
                return;

            // The application context resolves strings without depending on the dialog's own
            // context.
            Context ctx = HDApplication.getAppContext();
            // For messages with what 15439, arg1 selects a fixed error string and any other code
            // gets a default one. All of them report a plain failure, code 0, with no result
            // object.
            if (msg.what == 15439) {
                String errorTip;
                switch (msg.arg1) {
                    case 3:
                    {
                        errorTip = ctx.getString(2131689755);
                        break;
                    }
                    case 7:
                    {
                        errorTip = ctx.getString(2131689752);
                        break;
                    }
                    case 4:
                    {
                        errorTip = ctx.getString(2131689753);
                        break;
                    }
                    case 5:
                    {
                        errorTip = ctx.getString(2131689754);
                        break;
                    }
                    case 6:
                    {
                        errorTip = ctx.getString(2131690405);
                        break;
                    }
                    case 8:
                    {
                        errorTip = ctx.getString(2131689691);
                        break;
                    }
                    case 9:
                    {
                        errorTip = ctx.getString(2131689688);
                        break;
                    }
                    case 10:
                    {
                        errorTip = ctx.getString(2131690435);
                        break;
                    }
                    default:
                    {
                        errorTip = ctx.getString(2131690100);
                        break;
                    }
                }
                dialog.onSendFailed(0, errorTip, null);
            } else if (msg.what == 100) {
                SessionResultCode resultCode = DeviceStatusText.statusFromCode(msg.arg1);
                if (resultCode == SessionResultCode.success || resultCode == SessionResultCode.appExternSendSuccess) {
                    if (msg.arg2 < 0) {
                        dialog.setProgressText(ctx.getString(2131690140));
                    } else if (msg.arg2 < 100) {
                        dialog.setProgressText(ctx.getString(2131690261) + msg.arg2 + "%");
                    } else if (msg.arg2 >= 1000) {
                        dialog.onSendFinished();
                    }
                } else {
                    String errorTip = DeviceStatusText.getStatusMessage(resultCode);
                    // Maps the status to an onSendFailed code: passwordNotSet 2, passwordWrong 3,
                    // wifiApPswTooSimple 1, anything else 0. msg.obj is passed on for the Wi-Fi
                    // reminder.
                    if (resultCode == SessionResultCode.passwordNotSet) {
                        dialog.onSendFailed(2, errorTip, msg.obj);
                    } else if (resultCode == SessionResultCode.passwordWrong) {
                        dialog.onSendFailed(3, errorTip, msg.obj);
                    } else if (resultCode == SessionResultCode.wifiApPswTooSimple) {
                        dialog.onSendFailed(1, errorTip, msg.obj);
                    } else {
                        dialog.onSendFailed(0, errorTip, msg.obj);
                    }
                }
            }
        }
    }

    /**全彩节目发送中*/
    private static final int STATE_SENDING = 1;

    /**全彩节目发送失败*/
    private void onSendFailed(int code, String errorMsg, Object result) {
        // After any failure the user can cancel again, including with the back key.
        setCancelable(true);

        // With Wi-Fi off, the Wi-Fi panel replaces the error text, so errorMsg is not shown.
        if (wifiEnabled) {
            updateState(STATE_SEND_FAILURE);
            messageText.setText(errorMsg);
        } else {
            updateState(STATE_SHOW_MODIFY_WIFI_PWD);
        }

        // Codes 2 and 3 open the password prompt, code 3 after a toast. Code 1 opens the Wi-Fi
        // reminder, and code 0 leaves only the panel.
        switch (code) {
            case 2:
                showDeviceLockedPwdDialog();
                break;
            case 3:
                ToastUtils.showTextShort(getResources().getString(2131690456));
                //连接信息板密码错误，让用户重新输密码
                showDeviceLockedPwdDialog();
                break;
            case 1:
                showModifyWifiReminder(result);
                break;
        }
    }

    /**接收节目发完的消息*/
    private void onSendFinished() {
        setCancelable(true);
        // Reuses the failure panel, with its close button, to show the finishing message.
        updateState(STATE_SEND_FAILURE);
        messageText.setText(getString(2131690293));
    }

    /**设置发送进度文本*/
    private void setProgressText(String text){
        progressText.setText(text);
    }

    /**发送全彩节目*/
    private void sendProgram(String cardId) {
        // Without a screen there is nothing to send, so the dialog logs a warning and dismisses
        // without starting a task.
        if (screen == null) {
            Log.w("FCSendProgramDialog", "sendProgramToDevice: screen lost!");
            dismissAllowingStateLoss();
            return;
        }

        // 创建任务
        SendProgramHandler handler = new SendProgramHandler(this);
        SendProgramTask task = new SendProgramTask(HDApplication.getAppContext(), handler);
        task.setScreen(screen);
        task.setCardId(cardId);
        // The password is read when the task is built, so a retry picks up a newly committed
        // password.
        task.setPassword(passwordHelper.getPassword());

        // 发送节目
        Thread t = new Thread(task);
        t.setName("FCSendProgramThread");
        t.start();
    }

    /**显示设备锁密码输入弹窗*/
    private void showDeviceLockedPwdDialog() {
        FragmentManager fm = getFragmentManager();
        if (fm != null) {
            // card is non-null here, since a password failure can come only from a send, and
            // initSend starts one only for a FullColorCard.
            DeviceLockedPwdDialog dialog = DeviceLockedPwdDialog.newInstance(card.getCardId());
            dialog.setListener(new DeviceLockedPwdDialog.OnUnlockListener() {
                @Override
                public void onConfirmed(String password, Boolean isSavePwd) {
                    // The password is committed to passwordHelper before retrying, so the retry
                    // sends it as the key.
                    passwordHelper.setRememberPassword(isSavePwd);
                    passwordHelper.setPassword(password);
                    passwordHelper.commit();
                    retrySend();
                }
                @Override
                public void onCancel() {
                    // Cancelling the password prompt also closes this dialog.
                    dismissAllowingStateLoss();
                }
            });
            dialog.show(fm, "DeviceLockedPwdDialog");
        }
    }

    /**关闭弹窗并打开修改Wi-Fi密码界面*/
    private void applyWifiCredentials(Object result) {
        String ssid = null;
        String password = null;
        // Only a CheckWifiResult supplies values; otherwise ssid and password are passed on as
        // null.
        if (result instanceof CheckWifiResult) {
            ssid = ((CheckWifiResult) result).getSSID();
            password = ((CheckWifiResult) result).getPassword();
        }
        dismissAllowingStateLoss();

        Context context = getContext();
        WifiDialogs.openModifyWifiPwd(context, card.getCardId(), ssid, password);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        Window window = dialog.getWindow();
        if (window != null) {
            // The window resizes for the keyboard and wraps its content, with a transparent
            // background and no title.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
        }
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        return inflater.inflate(2131492951, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initSend calls updateState and sets message text, so it needs the views found by
        // initViews first.
        initViews(view);
        initSend();
    }
}
