/*
 * Shows a dialog with a slider that sets a full-color card's brightness as a percentage and sends
 * each settled value to the card. Slider moves update the shown percentage and restart a 500 ms
 * delayed message, so a drag ends in a single send. The delayed send saves the value to
 * preferences and issues a luminance command only when the card is an online FullColorCard. The
 * card's reply comes back as another message, routed in onHandleMessage to handleSetResult, which
 * toasts the outcome or asks for a password and then resends. The busy flag spans one send and its
 * reply, and while it is set new sends are pushed back by a second.
 */
package cn.fenvinor.hdscapp.ui.fullcolor.setting;

import app.device.session.CommandResults;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import app.card.CardManager;
import app.card.CheckWiFiPrefs;
import app.fullcolor.service.FcDeviceService;
import app.options.DeviceStatusText;
import app.options.ImageState;
import app.options.ToastUtils;

import cn.fenvinor.hdscapp.HDApplication;
import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.base.TemplateDialog;
import cn.fenvinor.hdscapp.ui.dialog.DeviceLockedPwdDialog;

import com.fenvinor.applibs.entity.Card;
import com.fenvinor.applibs.entity.model.fullcolor.FullColorCard;
import com.fenvinor.applibs.entity.model.fullcolor.LightInfo;

public class FCBrightnessSettingDialog extends TemplateDialog {
    /**
     * Percentage currently shown and the value the delayed send uses; always slider progress plus
     * one.
     */
    private int brightness;
    private SeekBar seekBar;
    private TextView valueText;
    private SharedPreferences prefs;
    /**
     * Set when a command goes out and cleared when its reply is handled, so only one luminance
     * command is in flight at a time.
     */
    private boolean busy;
    private boolean initializing;
    private Card card;
    private ImageState passwordHelper;

    /**
     * Falls back to 50 when nothing was saved yet, so a first open shows 50% at progress 49.
     */
    private int getLastBrightness() {
        return getPrefs().getInt("FCLastSettingValue", 50);
    }

    /**
     * Opens the preferences file lazily on first use; mode 0 is the private mode.
     */
    private SharedPreferences getPrefs() {
        if (this.prefs == null) {
            this.prefs = HDApplication.getAppContext().getSharedPreferences("Brightness", 0);
        }
        return this.prefs;
    }

    /**
     * Needs initViews to have run first, because it reads and writes seekBar and valueText.
     */
    private void initData() {
        brightness = getLastBrightness();
        // Slider progress is one below the percentage, so the lowest position is 1%, never 0%.
        // Marks the next successful result as the startup one, so it shows no toast, but only when
        // setProgress actually changes progress and so schedules a send.
        initializing = seekBar.getProgress() != brightness - 1;
        // setProgress may fire onProgressChanged, which schedules a send of the restored value.
        seekBar.setProgress(brightness - 1);
        // Set directly because onProgressChanged does not fire when progress already equals the
        // restored value, which would leave the label empty.
        valueText.setText(brightness + "%");

        Bundle arguments = getArguments();
        if (arguments != null) {
            String cardId = arguments.getString("cardId");
            card = CardManager.getInstance().getCard(cardId);
        }
        // Loads the stored password state keyed by the card ID, so every send can attach a
        // remembered password.
        passwordHelper = new ImageState();
        if (this.card != null) {
            passwordHelper.load(card.getCardId());
        } else {
            passwordHelper.load("");
        }
    }

    private void initViews(@NonNull View view) {
        valueText = view.findViewById(R.id.txt_value);
        seekBar = view.findViewById(R.id.brightness_seek);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Log.d("FCBrightnessSetting", "onProgressChanged::" + progress);
                // For example, progress 0 shows 1% and progress 49 shows 50%.
                brightness = progress + 1;
                valueText.setText(brightness + "%");
                // Removing the pending message first restarts the 500 ms wait, so only the value
                // where the slider rests is sent.
                handler.removeMessages(65282);
                handler.sendEmptyMessageDelayed(65282, 500L);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // do nothing
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // do nothing
            }
        });
    }

    /**
     * The card ID goes into the fragment arguments, which the framework keeps when it re-creates
     * the dialog; initData reads it back.
     */
    public static FCBrightnessSettingDialog newInstance(String cardId) {
        FCBrightnessSettingDialog instance = new FCBrightnessSettingDialog();
        Bundle args = new Bundle();
        args.putString("cardId", cardId);
        instance.setArguments(args);
        return instance;
    }

    private void handleSetResult(int resultCode) {
        // A reply can arrive after the dialog is detached, and getString would then throw, so late
        // replies are ignored.
        if (!isAdded()) {
            return;
        }
        // Cleared before branching so that the password dialog's retry is not deferred as a busy
        // send.
        busy = false;
        CommandResults.SessionResultCode status = DeviceStatusText.statusFromCode(resultCode);
        if (CommandResults.SessionResultCode.success == status) {
            if (initializing) {
                initializing = false;
            } else {
                ToastUtils.showTextShort(getString(R.string.set_success));
            }
        } else if (status == CommandResults.SessionResultCode.passwordNotSet) {
            showPasswordDialog();
        } else if (status == CommandResults.SessionResultCode.passwordWrong) {
            ToastUtils.showTextShort(DeviceStatusText.getStatusMessage(status));
            showPasswordDialog();
        } else {
            ToastUtils.showTextShort(DeviceStatusText.getStatusMessage(status));
        }
    }

    private void setBrightness(int value) {
        // Sends are not queued; the retry in one second reads brightness at that moment, so it
        // sends the latest slider value.
        if (busy) {
            this.handler.removeMessages(65282);
            this.handler.sendEmptyMessageDelayed(65282, 1000L);
            Log.d("FCBrightnessSetting", "setBrightness:: last task is not finish!");
            return;
        }
        if (card instanceof FullColorCard && card.isOnline()) {
            // The value is saved only when a send is actually attempted, so an offline card leaves
            // the stored value unchanged.
            saveBrightness(value);

            sendBrightnessCommand(value);
        } else {
            // No send happens, so no startup result will arrive to clear the flag.
            initializing = false;
            ToastUtils.showTextShort(getString(R.string.cab_on_found));
        }
    }

    private void sendBrightnessCommand(int value) {
        Log.d("FCBrightnessSetting", "setBrightness::" + value);
        busy = true;
        LightInfo lightInfo = new LightInfo();
        lightInfo.setMode(LightInfo.LightInfoMode.kDefault);
        lightInfo.setDefaultValue(value);
        // A new service per send; its reply is posted with code 65281 and the result code in arg1,
        // which onHandleMessage passes to handleSetResult.
        FcDeviceService service = new FcDeviceService((FullColorCard) this.card, getContext());
        String password = passwordHelper.getPassword();
        service.setLuminance(lightInfo, this.handler, 65281, password);
    }

    private void saveBrightness(int value) {
        getPrefs().edit().putInt("FCLastSettingValue", value).apply();
    }

    private void showPasswordDialog() {
        FragmentManager manager = getChildFragmentManager();
        DeviceLockedPwdDialog dialog = DeviceLockedPwdDialog.newInstance(card.getCardId());
        dialog.setListener(new DeviceLockedPwdDialog.OnUnlockListener() {
            @Override
            public void onConfirmed(String password, Boolean selected) {
                // Stores the entered password, then resends the current brightness with it.
                passwordHelper.setRememberPassword(selected);
                passwordHelper.setPassword(password);
                passwordHelper.commit();
                CheckWiFiPrefs.enabled = true;
                setBrightness(brightness);
            }

            @Override
            public void onCancel() {
                // Cancelling the password prompt closes this brightness dialog as well.
                dismissAllowingStateLoss();
            }
        });
        dialog.show(manager, "DeviceLockedPwdDialog");
    }

    @Override
    protected Object getLayout() {
        return R.layout.dialog_fc_brightness;
    }

    @Override
    protected void onHandleMessage(Message msg) {
        // 65281 carries a command reply; 65282 is the delayed send scheduled by the slider or by a
        // busy retry.
        switch (msg.what) {
            case 65281:
                handleSetResult(msg.arg1);
                break;
            case 65282:
                setBrightness(brightness);
                break;
            default:
                break;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Views must be bound before initData restores the saved value into them.
        initViews(view);
        initData();
    }
}
