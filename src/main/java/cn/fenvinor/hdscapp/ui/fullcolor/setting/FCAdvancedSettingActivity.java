/*
 * Advanced settings for a full-colour card's FPGA. The page loads the current configuration
 * through FpgaSettingPresenter and shows it in a gamma slider, a fast-mode switch, a blank-pixel
 * input and three option pickers. Each edit updates the local CardSettings and is sent through the
 * presenter. Presenter replies arrive as Messages on the inherited handler and are routed by what
 * in onMessageReceived. Edits are ignored until a configuration has been parsed, which is what
 * isReady checks. Saving sends the full command string, and a password error opens a dialog whose
 * answer comes back through passwordCallback.
 */
package cn.fenvinor.hdscapp.ui.fullcolor.setting;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import callback.PasswordDialogCallback;

import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.ui.adapter.ItemSelectMenuAdapter;
import cn.fenvinor.hdscapp.ui.dialog.DeviceLockedPwdDialog;
import cn.fenvinor.hdscapp.view.AddAndSubtractInputView;
import cn.fenvinor.hdscapp.view.ButtonGroup;
import cn.fenvinor.hdscapp.view.CustomSwitch;

import app.device.session.CommandResults.SessionResultCode;

import app.options.DisplayUtils;

import app.options.DeviceStatusText;
import app.options.FcOptionLists;

import java.util.List;

import cn.fenvinor.hdscapp.dialog.ItemSelectMenu;

import app.fullcolor.service.CardSettings;
import app.fullcolor.service.FpgaSettingPresenter;

/**
 * 全彩屏-高级设置页
 */
public class FCAdvancedSettingActivity extends FcBaseSettingActivity {

    /**
     * Labels shared by all three pickers; an option's stored value is its index in this list.
     */
    private List<String> optionLabels;

    /**
     * Null until the loaded configuration is parsed; every edit handler checks it through isReady.
     */
    private CardSettings settings;
    /**
     * Created only in loadData and only when a card is present.
     */
    private FpgaSettingPresenter settingsController;

    private CustomSwitch enabledSwitch;             // 快速模式 开关
    private CustomSwitch hideSwitch;                // 隐藏模块 开关

    private SeekBar brightnessSeekBar;              // Gamma 滑动条
    private TextView brightnessValueText;           // Gamma 值 提示框

    /**
     * Blank-pixel count, limited to 0..10000.
     */
    private AddAndSubtractInputView valueInput;

    private TextView firstOptionText;               // 校正行数
    private TextView secondOptionText;              // 扫描规模
    private TextView thirdOptionText;

    /**
     * Starts visible and swallows taps on the controls it covers; switching hide on removes it.
     */
    private View hiddenPanel;                     // 隐藏模块

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131492896);
        bindViews();
        loadData();
    }

    /**
     * 退出 点击事件
     */
    private void onResetClick(View button) {
        close();
    }

    private void onButtonGroupChanged(int buttonIndex) {
        // Index 0 closes the page; any other index saves to the card.
        if (buttonIndex == 0) {
            close();
        } else {
            submitSettings();
        }
    }

    private void onEnabledChanged(CustomSwitch button, boolean isChecked) {
        // Fast mode is applied to the local settings and sent to the card at once.
        if (isReady()) {
            settings.setFastMode(isChecked);
            settingsController.setFastMode(isChecked);
        }

    }

    // 拦截点击，不做处理
    private static void onEmptyClick(View view) {
    }

    /**
     * 页面绑定view
     */
    private void bindViews() {
        brightnessSeekBar = (SeekBar) findViewById(R.id.brightness_progressbar);
        brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Each step is 0.1 gamma from a base of 1: progress 0 gives 1.0 and progress
                    // 15 gives 2.5.
                    double newValue = 1 + progress / 10.0;
                    brightnessValueText.setText(String.valueOf(newValue));
                    if (isReady()) {
                        settings.setGamma(newValue);
                        // Each move cancels the pending message 13 and posts a new one, so the
                        // gamma command goes out only 500 ms after the slider stops.
                        if (handler.hasMessages(13)) {
                            handler.removeMessages(13);
                        }
                        Message message = new Message();
                        message.what = 13;
                        handler.sendMessageDelayed(message, 500);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        brightnessValueText = (TextView) findViewById(R.id.brightness_text);

        enabledSwitch = (CustomSwitch) findViewById(R.id.switch_enable);
        enabledSwitch.setOnCheckedChangeListener((button, isChecked) -> onEnabledChanged(button, isChecked));

        hideSwitch = (CustomSwitch) findViewById(R.id.switch_hide);
        hideSwitch.setOnCheckedChangeListener((button, isChecked) -> onHideChanged(button, isChecked));

        valueInput = (AddAndSubtractInputView) findViewById(R.id.input_value);
        valueInput.setMinimumValue(0);
        valueInput.setMaxValue(10000);
        valueInput.setOnNumChangeListener(value -> onValueChanged(value));

        firstOptionText = (TextView) findViewById(R.id.text_option1);

        hiddenPanel = findViewById(R.id.hide_view);
        // Clicks on the covering panel are consumed so the controls under it cannot be used.
        hiddenPanel.setOnClickListener(FCAdvancedSettingActivity::onEmptyClick);

        secondOptionText = (TextView) findViewById(R.id.text_option2);
        thirdOptionText = (TextView) findViewById(R.id.text_option3);

        findViewById(R.id.first_option_btn).setOnClickListener(this::onFirstOptionClick);
        findViewById(R.id.second_option_btn).setOnClickListener(this::onSecondOptionClick);
        findViewById(R.id.third_option_btn).setOnClickListener(this::onThirdOptionClick);
        findViewById(R.id.reset_btn).setOnClickListener(this::onResetClick);

        ButtonGroup buttonGroup = (ButtonGroup) findViewById(R.id.button_group);
        buttonGroup.setOnItemChangedListener(tag -> onButtonGroupChanged(tag));
    }

    private boolean isReady() {
        return (card != null && settings != null);
    }


    private void onHideChanged(CustomSwitch button, boolean isChecked) {
        if (isChecked) {
            hiddenPanel.setVisibility(View.GONE);
        } else {
            hiddenPanel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Skips the send when the value already matches the stored blank-pixel count.
     */
    private void onValueChanged(int newValue) {
        if (isReady() && settings.getBlankPixels() != newValue) {
            settings.setBlankPixels(newValue);
            settingsController.setBlankPixels(newValue);
        }
    }

    private void onFirstOptionClick(View button) {
        showFirstOptionMenu();
    }

    private void onSecondOptionClick(View button) {
        showSecondOptionMenu();
    }

    private void onThirdOptionClick(View button) {
        showThirdOptionMenu();
    }

    /**
     * 校正行数
     */
    private void setFirstOption(int newOption) {
        // newOption is both the label index and the value stored on the card.
        firstOptionText.setText(optionLabels.get(newOption));
        if (isReady()) {
            settings.setRowCount(newOption);
            settingsController.setRowCount(newOption);
        }
    }

    /**
     * 扫描规模
     */
    private void setSecondOption(int newOption) {
        secondOptionText.setText(optionLabels.get(newOption));
        if (isReady()) {
            settings.setScanDepth(newOption);
            settingsController.setScanDepth(newOption);
        }
    }

    private void setThirdOption(int newOption) {
        thirdOptionText.setText(optionLabels.get(newOption));
        if (isReady()) {
            settings.setPixelMode(newOption);
            settingsController.setPixelMode(newOption);
        }

    }

    /**
     * The password and remember flag are saved to passwordHelper first. A confirmed dialog resubmits
     * the settings; a cancelled one only hands the new password to the controller.
     */
    private void onPasswordResult(boolean isCancelled, String newPass, Boolean rememberPassword) {
        passwordHelper.setRememberPassword(rememberPassword);
        passwordHelper.setPassword(newPass);
        passwordHelper.save();

        if (!isCancelled) {
            submitSettings();
        } else {
            settingsController.setPassword(newPass);
        }
    }

    private void loadData() {
        // Labels are loaded first because showSettings indexes into them. The panel and switch are
        // reset, and without a card no request is made, so edits stay ignored.
        optionLabels = FcOptionLists.getTwoStateOptions(this);

        hiddenPanel.setVisibility(View.VISIBLE);
        hideSwitch.setChecked(false);

        if (card == null) {
            return;
        }

        showLoading();
        settingsController = new FpgaSettingPresenter(card, handler);
        // The saved password is set before the first request so the config read is authorised; the
        // loading indicator stays until message 0 arrives.
        settingsController.setPassword(passwordHelper.getPassword());
        settingsController.requestFpgaConfig();
    }


    private void showFirstOptionMenu() {

        ItemSelectMenu popupMenu = new ItemSelectMenu(this);
        popupMenu.setWidth(DisplayUtils.dipToPx(this, 154));
        popupMenu.setHeight(DisplayUtils.dipToPx(this, 80));

        // The current choice is found by matching the shown label; if nothing matches, index 0 is
        // preselected.
        String selectString = firstOptionText.getText().toString();
        int selectIndex = 0;
        for (int i = 0; i < optionLabels.size(); i++) {
            String s = optionLabels.get(i);
            if (selectString.equals(s)) {
                selectIndex = i;
                break;
            }
        }

        popupMenu.setItems(optionLabels, selectIndex, position -> setFirstOption(position), ItemSelectMenuAdapter.MenuType.DEFAULT);
        popupMenu.scrollToPosition(selectIndex);
        popupMenu.show(firstOptionText);
    }

    private void showSecondOptionMenu() {

        ItemSelectMenu popupMenu = new ItemSelectMenu(this);
        popupMenu.setWidth(DisplayUtils.dipToPx(this, 154));
        popupMenu.setHeight(DisplayUtils.dipToPx(this, 80));

        String selectString = secondOptionText.getText().toString();
        int selectIndex = 0;
        for (int i = 0; i < optionLabels.size(); i++) {
            String s = optionLabels.get(i);
            if (selectString.equals(s)) {
                selectIndex = i;
                break;
            }
        }

        popupMenu.setItems(optionLabels, selectIndex, position -> setSecondOption(position), ItemSelectMenuAdapter.MenuType.DEFAULT);
        popupMenu.scrollToPosition(selectIndex);
        popupMenu.show(secondOptionText);
    }


    private void showThirdOptionMenu() {

        ItemSelectMenu popupMenu = new ItemSelectMenu(this);
        popupMenu.setWidth(DisplayUtils.dipToPx(this, 154));
        popupMenu.setHeight(DisplayUtils.dipToPx(this, 80));

        String selectString = thirdOptionText.getText().toString();
        int selectIndex = 0;
        for (int i = 0; i < optionLabels.size(); i++) {
            String s = optionLabels.get(i);
            if (selectString.equals(s)) {
                selectIndex = i;
                break;
            }
        }

        popupMenu.setItems(optionLabels, selectIndex, position -> setThirdOption(position), ItemSelectMenuAdapter.MenuType.DEFAULT);
        popupMenu.scrollToPosition(selectIndex);
        popupMenu.show(thirdOptionText);
    }


    /**
     * Runs when the delayed message 13 fires: calls setPowerOn(false), sends the command built by
     * buildGrayCommands from the current settings, then calls setPowerOn(true).
     */
    private void sendPassword() {
        settingsController.setPowerOn(false);
        String command = settings.buildGrayCommands();
        settingsController.sendCommand(command);
        settingsController.setPowerOn(true);
    }

    /**
     * 弹出输入密码的界面
     */
    private void showPasswordDialog(boolean passwordWrong) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The dialog is keyed by the card id, and the callback carries the flag telling whether
        // the password was rejected.
        DeviceLockedPwdDialog dialog = DeviceLockedPwdDialog.newInstance(card.getCardId());
        dialog.setListener(new PasswordDialogCallback(this, passwordWrong));
        dialog.show(fragmentManager, "DeviceLockedPwdDialog");
    }


    /**
     * 保存配置到设备
     */
    private void submitSettings() {
        // An absent or offline card only gets a toast; nothing is sent.
        if (card == null || !card.isOnline()) {
            showToast(getString(2131690077));
            return;
        }

        if (settings == null || settingsController == null) {
            return;
        }

        showLoadingMessage(getString(2131689572));

        String configDate = settings.toCommandString();
        // The stored password is set before the config file goes, so the save is authorised.
        settingsController.setPassword(passwordHelper.getPassword());
        settingsController.saveConfigFile(configDate);
    }

    @Override
    protected void onMessageReceived(Message message) {
        if (message.what == 0) {
            handleSettingsResult(message);
            return;
        }

        if (message.what == 1) {
            handleSaveResult(message.arg1);
            return;
        }

        if (message.what == 13) {
            sendPassword();
            return;
        }

        SessionResultCode code = DeviceStatusText.statusFromCode(message.arg1);
        if (code != SessionResultCode.success) {
            showToast(DeviceStatusText.getStatusMessage(code));
            // Password problems on commands other than load and save reopen the dialog with the
            // rejected flag set.
            if (code == SessionResultCode.passwordNotSet || code == SessionResultCode.passwordWrong) {
                showPasswordDialog(true);
            }
        }
    }

    /**
     * On success the response is parsed into a new CardSettings, which showSettings installs and
     * which enables editing.
     */
    private void handleSettingsResult(Message message) {
        dismissLoading();

        SessionResultCode code = DeviceStatusText.statusFromCode(message.arg1);
        if (code == SessionResultCode.success) {
            String response = (String) message.obj;
            CardSettings cardSettings = new CardSettings();
            cardSettings.parseResponse(response);
            showSettings(cardSettings);
        } else {
            showToast(DeviceStatusText.getStatusMessage(code));
        }
    }

    /**
     * Success finishes the activity; a missing or wrong password reopens the dialog, this time
     * with the rejected flag false.
     */
    private void handleSaveResult(int result) {
        dismissLoading();

        SessionResultCode code = DeviceStatusText.statusFromCode(result);
        if (code == SessionResultCode.success) {
            showToast(getString(2131690236));
            finish();
        } else {
            showToast(DeviceStatusText.getStatusMessage(code));
            if (code == SessionResultCode.passwordNotSet || code == SessionResultCode.passwordWrong) {
                showPasswordDialog(false);
            }
        }
    }

    /**
     * Replaces the settings object, then copies its values into every control.
     */
    private void showSettings(CardSettings settings) {
        this.settings = settings;

        // Inverse of the slider mapping. Gamma 2.5 gives progress 15, and the result is rounded
        // to the nearest step.
        brightnessSeekBar.setProgress((int) Math.round(10 * (settings.getGamma() - 1)));
        brightnessValueText.setText(String.valueOf(settings.getGamma()));
        enabledSwitch.setChecked(settings.isFastMode());
        valueInput.setCurrentValue(settings.getBlankPixels());

        // The stored option values are used directly as indexes into the label list.
        firstOptionText.setText(optionLabels.get(settings.getRowCount()));
        thirdOptionText.setText(optionLabels.get(settings.getPixelMode()));

        secondOptionText.setText(optionLabels.get(settings.getScanDepth()));     // 扫描规模
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter is closed only if loadData created it.
        if (settingsController != null) {
            settingsController.close();
        }
    }

    /**
     * Static entry point through which the password dialog's callback reaches this activity's
     * private handler.
     */
    public static void passwordCallback(FCAdvancedSettingActivity activity, boolean isCancelled, String newPass, Boolean rememberPassword) {
        activity.onPasswordResult(isCancelled, newPass, rememberPassword);
    }
}
