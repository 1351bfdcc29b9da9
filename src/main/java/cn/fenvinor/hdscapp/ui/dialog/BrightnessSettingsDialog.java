/*
 * Shows a seek bar that sets the linked card's brightness, debouncing slider movement through
 * handler messages and sending each request on a background thread. A slider move updates the
 * percentage label and schedules message 65282 after 500 ms. onHandleMessage turns that message
 * into applyBrightness, which saves the value to the "Brightness" preferences, picks up the
 * currently linked card and its stored password, and submits the request. The worker posts 65283
 * on success, or 65281 with the failed ResultMsg, so outcomes are handled on the handler rather
 * than the worker. Some failures open a password or Wi-Fi reminder dialog, and confirming that
 * dialog runs applyBrightness again with the current slider value.
 */
package cn.fenvinor.hdscapp.ui.dialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import cn.fenvinor.hdscapp.HDApplication;
import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.base.TemplateDialog;

import com.fenvinor.applibs.entity.enumeration.ReplyState;
import com.fenvinor.applibs.entity.enumeration.TransmitState;
import com.fenvinor.applibs.entity.model.CheckWifiResult;
import com.fenvinor.applibs.entity.model.ResultMsg;
import com.fenvinor.applibs.entity.model.simplecolor.BrightSettingsViewModel;
import com.fenvinor.applibs.entity.model.simplecolor.SimpleColorCard;

import app.cardconfig.CardSettingsRequests;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.options.WifiDialogs;
import app.options.DeviceLinkManager;
import app.options.ImageState;

import app.card.CheckWiFiPrefs;

public class BrightnessSettingsDialog extends TemplateDialog {
    /**
     * Holds the lock password used for requests; applyBrightness reloads it with load(cardId) when
     * the linked card changes, and the unlock dialog writes a new one before retrying.
     */
    private ImageState passwordHelper;
    private SharedPreferences preferences;
    /**
     * The card that requests go to; it stays null until applyBrightness finds a linked card, and
     * no request is sent before then.
     */
    private SimpleColorCard card;
    /**
     * Single-thread executor, so brightness requests run one at a time in submission order.
     */
    private ExecutorService executor;
    private TextView valueText;

    // 为true时表示上一次亮度设置尚未完成
    private volatile boolean settingInProgress;
    /**
     * Last slider percentage (progress plus 2), read when the delayed message fires and when a
     * prompt's confirmation retries the request.
     */
    private int brightness;
    // 恢复上次亮度值时不弹出设置成功的提示
    private boolean suppressToast;

    @Override
    protected Object getLayout() {
        return R.layout.fragment_bright_settings;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        passwordHelper=new ImageState();

        valueText = view.findViewById(R.id.text_hint);
        SeekBar brightSetter = view.findViewById(R.id.bright_setter);
        brightSetter.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Log.d("BrightnessSettingsDialo", "onProgressChanged::" + progress);
                // The slider is offset by 2, so progress 0 gives 2% and progress 48 gives 50%; the
                // lowest value ever sent is 2.
                brightness = progress + 2;
                valueText.setText(brightness + "%");
                // Removing the pending message before posting again debounces a drag, so only the
                // value the slider rests on for 500 ms causes a request.
                handler.removeMessages(65282);
                handler.sendEmptyMessageDelayed(65282, 500);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // With nothing saved this defaults to 50, so the slider is set to progress 48; when that
        // changes the progress, the listener schedules a request that re-applies the saved value.
        int lastSettingValue = getBrightnessPrefs().getInt("lastSettingValue", 50);
        brightSetter.setProgress(lastSettingValue - 2);
        // Only the first success after opening is silenced, because onBrightnessSet clears this
        // flag on that success; later successes show the toast.
        suppressToast = true;
    }

    private void executeInBackground(Runnable task) {
        // The executor is created lazily and replaced once it has been shut down, so a task is
        // never handed to a shut-down executor.
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }
        executor.execute(task);
    }

    @Override
    public void onDestroy() {
        if (executor != null) {
            // shutdown lets an already queued request finish but stops the executor from accepting
            // new tasks.
            executor.shutdown();
        }
        super.onDestroy();
    }

    private SharedPreferences getBrightnessPrefs() {
        // The preferences are cached on first use and taken from the application instance, not
        // from the dialog's context.
        if (preferences == null) {
            preferences = HDApplication.getInstance().getSharedPreferences("Brightness", Context.MODE_PRIVATE);
        }
        return preferences;
    }

    @Override
    protected void onHandleMessage(Message msg) {
        switch (msg.what) {
            case 65282:
                applyBrightness(brightness);
                break;
            case 65283:
                onBrightnessSet();
                break;
            case 65281:
                // Message 65281 carries the failed ResultMsg in obj, as posted by sendBrightness.
                handleSetResult((ResultMsg) msg.obj);
                break;
            default:
                break;
        }
    }

    /**
     * Chooses a prompt from the failure kind: a reply error with DEVICE_KEY_ERROR opens the
     * password dialog and still shows the tip; PASSWORD_SIMPLE or the WifiApPswSimple state opens
     * the Wi-Fi reminder without a toast; PasswordNotSet opens the password dialog without a
     * toast; every other failure only shows the tip.
     */
    private void handleSetResult(ResultMsg msg) {
        String tip = msg.getErrorMessage(HDApplication.getInstance());
        boolean toastTip = true;
        if (msg.getState() == TransmitState.REPLY_ERROR) {
            if (msg.getReplyState() == ReplyState.DEVICE_KEY_ERROR) {
                showDeviceLockedPwd();
            } else if (msg.getReplyState() == ReplyState.PASSWORD_SIMPLE) {
                showWifiPwdReminder(msg.getObj());
                toastTip = false;
            }
        } else if (msg.getState() == TransmitState.WifiApPswSimple) {
            showWifiPwdReminder(msg.getObj());
            toastTip = false;
        } else if (msg.getState() == TransmitState.PasswordNotSet) {
            showDeviceLockedPwd();
            toastTip = false;
        }
        if (toastTip) {
            Toast.makeText(HDApplication.getInstance(), tip, Toast.LENGTH_SHORT).show();
        }
    }

    private void showWifiPwdReminder(Object obj) {
        // The reminder uses this dialog's own fragment manager rather than the child one, and
        // nothing is shown when that manager is null.
        FragmentManager manager = getFragmentManager();
        if (manager != null) {
            ModifyWiFiPwdReminderDialog dialog = new ModifyWiFiPwdReminderDialog();
            dialog.setListener(new ModifyWiFiPwdReminderDialog.ReminderListener() {
                @Override
                public void onConfirmed() {
                    CheckWiFiPrefs.enabled = true;
                    // The retry sends the current slider value, which may differ from the value
                    // that failed.
                    applyBrightness(brightness);
                }

                @Override
                public void onCancelled() {
                    // Cancelling the reminder goes to the Wi-Fi password screen, passing along
                    // whatever result object came with the failure.
                    connectWifi(obj);
                }
            });
            dialog.show(manager, "ModifyWiFiPwdReminderDialog");
        }
    }

    /**
     * Runs on the worker thread; both outcomes are posted to the handler so that UI work such as
     * toasts and dialogs stays off this thread.
     */
    private void sendBrightness(int value) {
        BrightSettingsViewModel model = new BrightSettingsViewModel(card, value);
        ResultMsg msg = new CardSettingsRequests().setBrightness(
                model, passwordHelper.getPassword());
        // 设置失败
        if (!msg.isSuccess()) {
            Message message = Message.obtain();
            message.what = 65281;
            message.obj = msg;
            message.arg1 = -1;
            handler.sendMessage(message);
        } else {
            Log.d("BrightnessSettingsDialo", "setBrightness:: success!");
            handler.sendEmptyMessage(65283);
        }
        // Cleared only after the outcome is posted, so applyBrightness keeps deferring until this
        // request has returned.
        settingInProgress=false;
    }

    private void onBrightnessSet() {
        // The first success after a restore clears the flag instead of toasting.
        if (suppressToast) {
            suppressToast=false;
        }else {
            Toast.makeText(HDApplication.getInstance(), R.string.bright_settings_success, Toast.LENGTH_SHORT).show();
        }
    }

    private void applyBrightness(int value) {
        // While a request is running, the call reschedules itself 1000 ms later instead of
        // queueing a second request; when it finally runs, it reads the brightness field at that
        // moment, so only the newest value is sent.
        if (settingInProgress) {
            handler.removeMessages(65282);
            handler.sendEmptyMessageDelayed(65282, 1000);
            Log.d("BrightnessSettingsDialo", "setBrightness:: last task is not finish!");
            return;
        }
        Log.d("BrightnessSettingsDialo", "setBrightness::" + value);
        // The value is saved before sending, so the stored value is the last one requested,
        // whether or not the card accepts it.
        getBrightnessPrefs().edit().putInt("lastSettingValue", value).apply();
        SimpleColorCard currentCard = DeviceLinkManager.getInstance().getSimpleColorCard();
        // The lock password is reloaded for the new card id only when the linked card changed.
        if(currentCard!=null&&!currentCard.equals(card)){
            card = currentCard;
            passwordHelper.load(currentCard.getCardId());
        }
        // With no linked card, nothing is sent and settingInProgress stays false.
        if(card!=null){
            submitBrightness(value);
        }
    }

    private void submitBrightness(int value) {
        // The flag is set on the calling thread before the task is queued, so a delayed message
        // that arrives meanwhile is deferred instead of sending twice.
        settingInProgress = true;
        executeInBackground(() -> sendBrightness(value));
    }

    /**
     * 设备已加锁时输入密码，保存后重新设置亮度
     */
    private void showDeviceLockedPwd() {
        FragmentManager manager = getChildFragmentManager();
        // card is non-null here because a failure result only arrives after submitBrightness,
        // which requires a card.
        DeviceLockedPwdDialog dialog = DeviceLockedPwdDialog.newInstance(card.getCardId());
        dialog.setListener(new DeviceLockedPwdDialog.OnUnlockListener() {
            @Override
            public void onConfirmed(String pwd, Boolean rememberPassword) {
                // The entered password is stored through setPassword and passed to setBrightness
                // through getPassword.
                passwordHelper.setRememberPassword(rememberPassword);
                passwordHelper.setPassword(pwd);
                passwordHelper.commit();
                CheckWiFiPrefs.enabled = true;
                applyBrightness(brightness);
            }

            @Override
            public void onCancel() {
                // Cancelling the unlock also closes this brightness dialog.
                dismissAllowingStateLoss();
            }
        });
        dialog.show(manager, "DeviceLockedPwdDialog");
    }

    /**
     * 打开修改WiFi密码的界面
     */
    private void connectWifi(Object obj) {
        // ssid and password stay null unless the failure carried a CheckWifiResult, in which case
        // its values prefill the Wi-Fi password screen.
        String ssid = null;
        String password = null;
        if (obj instanceof CheckWifiResult) {
            CheckWifiResult result = (CheckWifiResult) obj;
            ssid = result.getSSID();
            password = result.getPassword();
        }
        WifiDialogs.openModifyWifiPwd(getContext(), card.getCardId(), ssid, password);
    }
}
