/*
 * Edits the basic screen parameters of a full-colour control card. onCreate binds the widgets,
 * takes width and height from the launching intent, and opens an FpgaSettingPresenter that
 * requests the card's configuration. Results come back as handler messages in onMessageReceived. A
 * successful settings reply is parsed into a CardSettings object that every control then reads and
 * writes; until it exists, isReady is false and control changes only update their labels. Most
 * edits go to the device at once through the presenter and are mirrored in settings. The save
 * button turns settings into one command string, and a password failure opens a dialog whose
 * result either updates the presenter's password or resends the settings.
 */
package cn.fenvinor.hdscapp.ui.fullcolor.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import app.card.CardUtils;
import app.device.session.CommandResults;
import app.fullcolor.service.CardSettings;
import app.fullcolor.service.FpgaSettingPresenter;
import app.options.DeviceStatusText;
import app.options.FcOptionLists;
import app.options.DisplayUtils;
import app.util.KeyboardUtil;

import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.entity.event.ScreenParamsEvent;
import cn.fenvinor.hdscapp.ui.adapter.ItemSelectMenuAdapter;
import cn.fenvinor.hdscapp.ui.dialog.DeviceLockedPwdDialog;
import cn.fenvinor.hdscapp.view.AddAndSubtractInputView;
import cn.fenvinor.hdscapp.view.ButtonGroup;
import cn.fenvinor.hdscapp.view.CustomSwitch;

import cn.fenvinor.hdscapp.dialog.ItemSelectMenu;

import event.EventBusManager;

import java.util.List;

import listener.PasswordListener;

/**
 * @brief FCScreenParamsActivity 全彩卡屏幕基础参数设置
 *
 */
public class FCScreenParamsActivity extends FcBaseSettingActivity implements TextView.OnEditorActionListener {
    /**
     * Width and height inputs. The editor action on either one moves focus to the other and
     * selects its text.
     */
    private EditText widthEdit;
    private EditText heightEdit;
    /**
     * Labels showing the chosen option of each selector. The menus find the current item by
     * comparing this text with the option list, so the text has to match a list entry exactly.
     */
    private TextView clockFrequencyText;
    private TextView firstSixText;
    private TextView binaryText;
    private TextView tripleText;
    /**
     * Brightness stepper that starts at 1 to 1000. Its maximum is replaced by
     * CardSettings.findMaxBrightness when settings are bound and after reversed, clock or gray
     * changes.
     */
    private AddAndSubtractInputView brightnessInput;
    private CustomSwitch reversedSwitch;
    private CustomSwitch doubleScanSwitch;

    /**
     * Last parsed size. applySizeInput sets both to 0 when either field is not a whole number.
     */
    private int width;
    private int height;
    /**
     * Option labels for the four selectors. clockFrequencies is swapped between a reversed and a
     * normal list, so the shown position can differ from the stored clock index by 6.
     */
    private List<String> clockFrequencies;
    private List<String> firstSixOptions;
    private List<String> binaryOptions;
    private List<String> tripleOptions;

    /**
     * Device configuration. It stays null until a settings reply succeeds or the hardware-smart
     * screen returns one, and isReady depends on it.
     */
    private CardSettings settings;

    /**
     * Connection that sends commands and reports results on handler. It is replaced on each
     * reconnect and closed before another setting screen opens or this one is destroyed.
     */
    private FpgaSettingPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fccard_screen_params);

        // Views must be bound before loadScreenParams writes into the edit fields and connects.
        bindViews();
        loadScreenParams();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // presenter is still null if no card was present when connectPresenter ran.
        if (presenter != null) {
            presenter.close();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 0 is the one openHardwareSmart uses. settings is replaced by the returned
        // "params" only when the result is RESULT_CANCELED and carries data.
        if (requestCode == 0 && resultCode == RESULT_CANCELED && data != null) {
            settings = (CardSettings) data.getSerializableExtra("params");
        }
    }

    @Override
    public void onBackPressed() {
        // Posts the size event when the entered size is supported. Back navigation goes ahead
        // either way.
        applySizeInput();
        super.onBackPressed();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returns true for every editor action, so the IME action only moves focus between the two
        // fields.
        int id = v.getId();
        if (id == R.id.width) {
            focusEditText(heightEdit);

        } else if (id == R.id.height) {
            focusEditText(widthEdit);
        }
        return true;
    }

    /**
     * 发送参数配置
     */
    private void sendSettings() {
        // Without an online card nothing is parsed or sent; a toast asks the user to connect.
        if (card == null || !card.isOnline()) {
            showToast(getString(R.string.text_connect_controller));
            return;
        }
        // Parses both fields and checks the pair against the card model. An unsupported or
        // unparsable size stops the save before any loading is shown.
        if (!applySizeInput()) {
            Toast.makeText(getApplicationContext(), getString(R.string.resolution_not_supported), Toast.LENGTH_SHORT).show();
            return;
        }

        // With no settings loaded or no presenter, the save does nothing and shows nothing.
        if (settings != null && presenter != null) {
            showLoadingMessage(getString(R.string.text_loading_save));
            String commandString = settings.toCommandString();
            // The password is set before the save command, which is taken from the settings
            // as they stand at this point.
            presenter.setPassword(passwordHelper.getPassword());

            presenter.saveConfigFile(commandString);
        }
    }

    @Override
    protected void onMessageReceived(Message msg) {
        // Code 0 carries a settings reply, 1 a save result, and 9 the delayed brightness posted by
        // onBrightnessChanged. Any other code is a command result with its status in arg1.
        int what = msg.what;
        if (what == 0) {
            handleSettingsResult(msg);
        } else if (what == 1) {
            handleSaveResult(msg.arg1);
        } else if (what == 9) {
            if (isReady()) {
                // Only the value left after debouncing reaches the device, and only once settings
                // are loaded.
                presenter.setBrightness(msg.arg1);
            }
        } else {
            // A successful command is only logged. A password failure opens the dialog with
            // isCommandRequest true, so the entered password only updates the presenter.
            CommandResults.SessionResultCode status = DeviceStatusText.statusFromCode(msg.arg1);
            if (status == CommandResults.SessionResultCode.success) {
                Log.d("FCScreenParamsActivity", "commandResult: +++" + msg.obj);
            } else {
                showToast(DeviceStatusText.getStatusMessage(status));
                if (status == CommandResults.SessionResultCode.passwordNotSet ||
                        status == CommandResults.SessionResultCode.passwordWrong) {
                    showPasswordDialog(true);
                }
            }
        }
    }

    /**
     * 处理设置结果
     */
    private void handleSettingsResult(Message msg) {
        // Ends the loading that connectPresenter showed. A fresh CardSettings is built from the
        // reply string, so nothing from earlier settings is kept.
        dismissLoading();
        CommandResults.SessionResultCode status = DeviceStatusText.statusFromCode(msg.arg1);
        if (status == CommandResults.SessionResultCode.success) {
            CardSettings newSettings = new CardSettings();
            newSettings.parseResponse((String) msg.obj);
            bindSettings(newSettings);
        } else {
            showToast(DeviceStatusText.getStatusMessage(status));
        }
    }

    /**
     * 处理保存结果
     */
    private void handleSaveResult(int resultCode) {
        // A successful save closes the screen. A password failure opens the dialog with
        // isCommandRequest false, so onPasswordResult resends the whole configuration.
        dismissLoading();
        CommandResults.SessionResultCode status = DeviceStatusText.statusFromCode(resultCode);
        if (status == CommandResults.SessionResultCode.success) {
            showToast(getString(R.string.save_success));
            finish();
        } else {
            showToast(DeviceStatusText.getStatusMessage(status));
            if (status == CommandResults.SessionResultCode.passwordNotSet || status == CommandResults.SessionResultCode.passwordWrong) {
                showPasswordDialog(false);
            }
        }
    }

    /**
     * 是否有控卡器且已加载参数，有才可以操作
     */
    private boolean isReady() {
        // Control handlers use this to decide whether a change goes into settings and the device
        // or only into the label.
        if (card == null) {
            return false;
        }
        return settings != null;
    }

    /**
     *打开密码弹窗
     */
    private void showPasswordDialog(boolean isCommandRequest) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The dialog is keyed by card's id, so card must be non-null when this runs.
        DeviceLockedPwdDialog deviceLockedPwdDialog = DeviceLockedPwdDialog.newInstance(card.getCardId());
        deviceLockedPwdDialog.setListener(new PasswordListener(this, isCommandRequest));
        deviceLockedPwdDialog.show(fragmentManager, "DeviceLockedPwdDialog");
    }

    /**
     * 全选输入框内容并显示键盘
     *
     * @param editText 当前输入框
     */
    private void focusEditText(EditText editText) {
        // Selecting the whole text lets typing replace the old value.
        editText.setSelection(0, editText.getText().length());
        editText.requestFocus();
        KeyboardUtil.showKeyboard(this, editText);
    }

    /**
     * 应用宽高改变
     *
     * @return 宽高是否有效
     */
    private boolean applySizeInput() {
        boolean valid = false;
        try {
            // If either field fails to parse, for example an empty width, both values are reset to
            // 0 before the support check.
            width = Integer.parseInt(widthEdit.getText().toString());
            height = Integer.parseInt(heightEdit.getText().toString());
        } catch (Exception ex) {
            width = 0;
            height = 0;
        }

        // Falls back to model QF4 when no card is attached.
        String cardModel = "QF4";
        if (card != null) {
            cardModel = card.getModelName();
        }
        // Only a supported size is published as a ScreenParamsEvent. With both fields empty, for
        // example, the check runs on 0 by 0.
        if (CardUtils.isResolutionSupported(width, height, cardModel)) {
            valid = true;
            ScreenParamsEvent event = new ScreenParamsEvent();
            event.width = width;
            event.height = height;
            EventBusManager.getDefault().post(event);
        }
        return valid;
    }

    /**
     * 绑定视图控件相应事件
     */
    private void bindViews() {
        widthEdit = findViewById(R.id.width);
        heightEdit = findViewById(R.id.height);
        widthEdit.setOnEditorActionListener(this);
        heightEdit.setOnEditorActionListener(this);

        clockFrequencyText = findViewById(R.id.clock_frequency);
        firstSixText = findViewById(R.id.first_six);
        binaryText = findViewById(R.id.binary);
        tripleText = findViewById(R.id.triple);


        brightnessInput = findViewById(R.id.brightness);
        // These bounds hold until bindSettings sets the maximum from the loaded configuration.
        brightnessInput.setMinimumValue(1);
        brightnessInput.setMaxValue(1000);
        brightnessInput.setOnNumChangeListener( value -> {
            onBrightnessChanged(value);
        });

        reversedSwitch = findViewById(R.id.reversed_switch);
        reversedSwitch.setOnCheckedChangeListener((switchView, isChecked) -> {
            onReversedChanged(switchView, isChecked);
        });

        doubleScanSwitch = findViewById(R.id.double_scan_switch);
        doubleScanSwitch.setOnCheckedChangeListener((switchView, isChecked) -> {
           onDoubleScanChanged(switchView, isChecked);
        });


        findViewById(R.id.clock_frequency_view).setOnClickListener(view -> {
            onClockFrequencyClick(view);
        });
        findViewById(R.id.first_six_view).setOnClickListener(view -> {
            onFirstSixClick(view);
        });
        findViewById(R.id.binary_view).setOnClickListener(view -> {
            onBinaryClick(view);
        });
        findViewById(R.id.triple_view).setOnClickListener(view -> {
            onTripleClick(view);
        });
        findViewById(R.id.open_common_module).setOnClickListener(view -> {
            onCommonModuleClick(view);
        });
        findViewById(R.id.open_hardware_smart).setOnClickListener(view -> {
            onHardwareSmartClick(view);
        });

        findViewById(R.id.advanced_settings).setOnClickListener(view -> {
            onAdvancedClick(view);
        });

        findViewById(R.id.back).setOnClickListener(view -> {
            onBackClick(view);
        });

        findViewById(R.id.reconnect).setOnClickListener(view -> {
            onReconnectClick(view);
        });


        ButtonGroup buttonGroup = findViewById(R.id.button_group);
        // Index 0 closes the screen; any other index saves.
        buttonGroup.setOnItemChangedListener(index -> {
           onButtonGroupChanged(index);
        });
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    private void onReconnectClick(View view) {
        // Ignores repeated taps within the fast-click window, so one tap does not open two
        // connections.
        if (isFastClick()) {
            return;
        }
        connectPresenter();
    }

    private void onButtonGroupChanged(int index) {
        if (index == 0) {
            close();
        } else {
            sendSettings();
        }
    }

    private void onBrightnessChanged(int currentValue) {
        if (isReady()) {
            // An unchanged value posts nothing. settings is updated at once, but the device only
            // gets the value once the delay expires.
            if (currentValue != settings.getBrightness()) {
                settings.setBrightness(currentValue);

                // 500ms内只会发送最后个亮度值
                if (handler.hasMessages(9)) {
                    handler.removeMessages(9);
                }
                // Example: values 300, 310 and 320 set 200 ms apart leave only the 320 message. It
                // arrives 500 ms after the last change.
                Message msg = new Message();
                msg.what = 9;
                msg.arg1 = currentValue;
                handler.sendMessageDelayed(msg, 500);
            }
        }
    }

    private void onReversedChanged(CustomSwitch compoundButton, boolean isChecked) {
        // The reversed flag picks the clock label list even before settings are loaded.
        if (isChecked) {
            clockFrequencies = FcOptionLists.getClockFrequencies(this, true);
        } else {
            clockFrequencies = FcOptionLists.getClockFrequencies(this, false);
        }
        if (isReady()) {
            settings.setReversed(isChecked);
            presenter.setReversed(isChecked);

            // Reversing can lower the brightness ceiling, so the clamp runs before the clock index
            // is adjusted.
            checkComputeMaxLuminance();

            // Reversed clock indices start at 6, so a lower stored index is moved to 6, which is
            // item 0 of the reversed list. For example, index 3 becomes 6 and the label shows that
            // list's first entry.
            if (isChecked && settings.getClockIndex() < 6) {
                clockFrequencyText.setText(clockFrequencies.get(0));
                settings.setClockIndex(6);
                presenter.setClockIndex(6);
            }
        }
    }

    private void onDoubleScanChanged(CustomSwitch compoundButton, boolean isChecked) {
        if (isReady()) {
            settings.setDoubleScan(isChecked);
            presenter.setDoubleScan(isChecked);
        }
    }

    private void onClockFrequencyClick(View view) {
        showClockFrequencyMenu();
    }

    private void onFirstSixClick(View view) {
        showFirstSixMenu();
    }

    private void onBinaryClick(View view) {
        showBinaryMenu();
    }

    private void onTripleClick(View view) {
        showTripleMenu();
    }

    private void onCommonModuleClick(View view) {
        openCommonModule();
    }

    private void onHardwareSmartClick(View view) {
        openHardwareSmart();
    }

    private void onAdvancedClick(View v) {
        openAdvancedSettings();
    }

    /**
     * 显示时钟频率菜单
     */
    private void showClockFrequencyMenu() {
        ItemSelectMenu popupMenu = new ItemSelectMenu(this);
        popupMenu.setWidth(DisplayUtils.dipToPx(this, 120));
        popupMenu.setHeight(DisplayUtils.dipToPx(this, 154));

        // The entry whose label equals the shown text is marked and scrolled to; if none matches,
        // item 0 is used.
        int currentPosition = 0;
        for (int i = 0; i < clockFrequencies.size(); i++) {
            if (clockFrequencyText.getText().toString().equals(clockFrequencies.get(i))) {
                currentPosition = i;
                break;
            }
        }

        popupMenu.setItems(clockFrequencies, currentPosition, index -> {
            // 设置时钟频率
            setClockFrequency(index);
        }, ItemSelectMenuAdapter.MenuType.DEFAULT);
        popupMenu.scrollToPosition(currentPosition);
        popupMenu.show(clockFrequencyText);
    }

    private void showFirstSixMenu() {
        ItemSelectMenu popupMenu = new ItemSelectMenu(this);
        popupMenu.setWidth(DisplayUtils.dipToPx(this, 154));
        popupMenu.setHeight(DisplayUtils.dipToPx(this, 162));

        int currentPosition = 0;
        for (int i = 0; i < firstSixOptions.size(); i++) {
            if (firstSixText.getText().toString().equals(firstSixOptions.get(i))) {
                currentPosition = i;
                break;
            }
        }

        popupMenu.setItems(firstSixOptions, currentPosition, index -> {
            // 设置前六位
            setFirstSixOption(index);
        }, ItemSelectMenuAdapter.MenuType.DEFAULT);
        popupMenu.scrollToPosition(currentPosition);
        popupMenu.show(firstSixText);
    }

    private void showBinaryMenu() {
        ItemSelectMenu popupMenu = new ItemSelectMenu(this);
        popupMenu.setWidth(DisplayUtils.dipToPx(this, 154));
        popupMenu.setHeight(DisplayUtils.dipToPx(this, 80));
        int currentPosition = 0;
        for (int i = 0; i < binaryOptions.size(); i++) {
            if (binaryText.getText().toString().equals(binaryOptions.get(i))) {
                currentPosition = i;
                break;
            }
        }

        popupMenu.setItems(binaryOptions, currentPosition, index -> {
            setBinaryOption(index);
        }, ItemSelectMenuAdapter.MenuType.DEFAULT);
        popupMenu.scrollToPosition(currentPosition);
        popupMenu.show(binaryText);
    }

    private void showTripleMenu() {
        ItemSelectMenu popupMenu = new ItemSelectMenu(this);
        popupMenu.setWidth(DisplayUtils.dipToPx(this, 154));
        popupMenu.setHeight(DisplayUtils.dipToPx(this, 120));
        int currentPosition = 0;
        for (int i = 0; i < tripleOptions.size(); i++) {
            if (tripleText.getText().toString().equals(tripleOptions.get(i))) {
                currentPosition = i;
                break;
            }
        }

        popupMenu.setItems(tripleOptions, currentPosition, index -> {
            setTripleOption(index);
        }, ItemSelectMenuAdapter.MenuType.DEFAULT);
        popupMenu.scrollToPosition(currentPosition);
        popupMenu.show(tripleText);
    }

    /**
     * index is a position in the current label list. With settings reversed it is shifted by 6
     * before storing, so item 2 becomes clock index 8. The same index is also sent as the gray
     * level.
     */
    private void setClockFrequency(int index) {
        clockFrequencyText.setText(clockFrequencies.get(index));
        if (isReady()) {
            if (settings.isReversed()) {
                index += 6;
            }
            settings.setClockIndex(index);
            presenter.setClockIndex(index);
            presenter.setGrayLevel(index);

            checkComputeMaxLuminance();
        }
    }


    /**
     * 设置前六位
     */
    private void setFirstSixOption(int index) {
        firstSixText.setText(firstSixOptions.get(index));
        // The menu position is used directly as the gray level.
        applyGrayLevel(index);
    }

    /**
     * 设置二进制
     */
    private void setBinaryOption(int index) {
        binaryText.setText(binaryOptions.get(index));
        if (isReady()) {
            // 扫描模式
            settings.setScanMode(index);
            presenter.setScanMode(index);
        }
    }

    private void setTripleOption(int index) {
        // The menu position is stored and sent unchanged as the line count.
        tripleText.setText(tripleOptions.get(index));
        if (isReady()) {
            // 行数
            settings.setLineCount(index);
            presenter.setLineCount(index);
        }
    }

    private void openAdvancedSettings() {
        // The connection is closed before another setting screen opens.
        if (presenter != null) {
            presenter.close();
        }
        Intent intent = new Intent(this, FCAdvancedSettingActivity.class);
        startActivity(intent);
    }

    private void openCommonModule() {
        if (presenter != null) {
            presenter.close();
        }
        Intent intent = new Intent(this, FCCommonModuleActivity.class);
        startActivity(intent);
    }

    private void openHardwareSmart() {
        if (presenter != null) {
            presenter.close();
        }
        Intent intent = new Intent(this, FCHardwareSmartActivity.class);
        // The current settings go to the hardware-smart screen, and request code 0 returns them
        // through onActivityResult.
        intent.putExtra("params", settings);
        startActivityForResult(intent, 0);
    }

    private void applyGrayLevel(int newValue) {
        if (isReady()) {
            settings.setGrayLevel(newValue);
            // Gamma is derived from the gray level through FcOptionLists.getScaleFactor.
            settings.setGamma(FcOptionLists.getScaleFactor(newValue));

            presenter.setGrayScale(newValue);
            // The gray command string is built after settings are updated. It is sent between
            // turning output power off and turning it back on.
            presenter.setPowerOn(false);
            String command = settings.buildGrayCommands();
            presenter.sendCommand(command);

            presenter.setPowerOn(true);

            checkComputeMaxLuminance();
        }
    }

    /**
     * 重新打开链接，加载设置参数
     */
    private void connectPresenter() {
        // Without a card no connection is made and presenter keeps its previous value.
        if (card == null) {
            return;
        }
        // Loading stays up until handleSettingsResult dismisses it.
        showLoading();

        if (presenter != null) {
            presenter.close();
        }
        // Any previous connection is closed first. The new one is bound to this card and posts its
        // results on handler.
        presenter = new FpgaSettingPresenter(card, handler);
        // The stored password is applied before the first request, so a locked card can answer.
        presenter.setPassword(passwordHelper.getPassword());
        presenter.requestFpgaConfig();
    }

    private void loadScreenParams() {
        Intent intent = getIntent();
        // Defaults to 128 by 64 when the launcher gives no size.
        width = intent.getIntExtra("Width", 128);
        height = intent.getIntExtra("Height", 64);

        widthEdit.setText(String.valueOf(width));
        heightEdit.setText(String.valueOf(height));


        // Clock labels start with the normal list; bindSettings switches to the reversed list if
        // the reply says so.
        clockFrequencies = FcOptionLists.getClockFrequencies(this, false);
        firstSixOptions = FcOptionLists.getFirstSixOptions(this);
        binaryOptions = FcOptionLists.getBinaryOptions(this);
        tripleOptions = FcOptionLists.getTripleOptions(this);

        connectPresenter();
    }

    /**
     *  密码弹窗回调
     */
    public static void passwordCallback(FCScreenParamsActivity fragment, boolean isCommandRequest, String password, Boolean saveFlag) {
        // Static entry that forwards a dialog result into the given instance.
        fragment.onPasswordResult(isCommandRequest, password, saveFlag);
    }

    /**
     * isCommandRequest tells which failure opened the dialog: true for a general command, false
     * for a save.
     */
    private void onPasswordResult(boolean isCommandRequest, String password, Boolean saveFlag) {
        // passwordHelper takes the new password and is reset before anything is resent, so the next
        // send uses it.
        passwordHelper.setRememberPassword(saveFlag);
        passwordHelper.setPassword(password);
        passwordHelper.commit();



        if (isCommandRequest) {
            // 更新连接使用的密码
            presenter.setPassword(password);
        } else {
            // 重新发送参数配置
            sendSettings();
        }
    }

    private void bindSettings(CardSettings newSettings) {
        settings = newSettings;
        // Reversed stored indices are 6 or more. For example, 8 shows label 2 of the reversed
        // list, while a value below 6 leaves the label as it was.
        if (newSettings.isReversed()) {
            clockFrequencies = FcOptionLists.getClockFrequencies(this, true);
            int index = newSettings.getClockIndex() - 6;
            if (index >= 0) {
                clockFrequencyText.setText(clockFrequencies.get(index));
            }
        } else {
            clockFrequencies = FcOptionLists.getClockFrequencies(this, false);
            // In normal mode the stored index is used directly as the label position.
            clockFrequencyText.setText(clockFrequencies.get(newSettings.getClockIndex()));
        }
        int grayLevel = newSettings.getGrayLevel();
        // The gray-level label comes from getOrdinalLabel, not from firstSixOptions.
        firstSixText.setText(FcOptionLists.getOrdinalLabel(grayLevel, this));
        binaryText.setText(binaryOptions.get(newSettings.getScanMode()));
        tripleText.setText(tripleOptions.get(newSettings.getLineCount()));

        // Clamps brightness to the computed maximum before showing it. For example, a stored 900
        // with a maximum of 700 shows 700. Here the clamped value is only written to settings, not
        // sent.
        int maxLuminance = settings.findMaxBrightness();
        if (settings.getBrightness() > maxLuminance) {
            settings.setBrightness(maxLuminance);
        }

        brightnessInput.setCurrentValue(settings.getBrightness());
        brightnessInput.setMaxValue(maxLuminance);
        reversedSwitch.setChecked(newSettings.isReversed());
        doubleScanSwitch.setChecked(newSettings.isDoubleScan());
    }

    /**
     * 参数变化后，重新计算最大亮度，当前亮度超过时降为最大亮度
     */
    private void checkComputeMaxLuminance() {
        // Runs after reversed, clock or gray changes. A clamp is also sent to the device, so
        // presenter must exist.
        int maxLuminance = settings.findMaxBrightness();
        brightnessInput.setMaxValue(maxLuminance);
        Log.d("FCScreenParamsActivity", "checkComputeMaxLuminance: +++" + maxLuminance);
        // Example: brightness 800 with a new maximum of 600 moves the stepper, settings and device
        // to 600; a brightness of 500 would be left alone.
        if (settings.getBrightness() > maxLuminance) {
            brightnessInput.setCurrentValue(maxLuminance);

            settings.setBrightness(maxLuminance);
            presenter.setBrightness(maxLuminance);
        }
    }

}
