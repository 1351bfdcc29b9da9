/*
 * Lets the user change a full-color device's Wi-Fi SSID and password, each under its own switch.
 * On creation it reads locally recorded passwords from a SQLite table and, if the current card is
 * an online FullColorCard, asks FcDeviceService for the device's Wi-Fi info. Service replies come
 * back as messages on SettingHandler, which calls onWifiInfoResult or onSubmitResult on the UI
 * thread. submit() needs the read WifiInfo, because every field the user leaves unchanged is
 * copied from it into the write request. A successful write shows the success view and records the
 * written password with the day's date.
 */
package cn.fenvinor.hdscapp.ui.fullcolor.setting;

import app.device.session.CommandResults;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import cn.fenvinor.hdscapp.HDApplication;
import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.entity.model.WifiPwdModel;
import cn.fenvinor.hdscapp.ui.dialog.DeviceLockedPwdDialog;
import cn.fenvinor.hdscapp.view.CustomSwitch;

import com.fenvinor.applibs.entity.Card;
import com.fenvinor.applibs.entity.model.fullcolor.FullColorCard;
import com.fenvinor.applibs.entity.model.fullcolor.WifiInfo;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import listener.DeviceLockedPwdListener;

import app.options.DatabaseHelper;
import app.options.DatabaseUtil;
import app.options.DeviceLinkManager;
import app.options.DeviceStatusText;
import app.options.ImageState;
import app.options.ToastUtils;

import app.card.CheckWiFiPrefs;

import app.util.KeyboardUtil;
import app.util.PasswordValidator;
import app.util.StatusBarHelper;

import app.fullcolor.service.FcDeviceService;

public class FCWiFiSettingActivity extends AppCompatActivity implements TextWatcher {
    private static final String TAG = "FCWiFiSettingActivity";
    /**
     * Snapshot of the recorded passwords, filled once in initData; isNewPassword searches only
     * this list, so rows saved later are not in it.
     */
    private List<WifiPwdModel> wifiPwdList = new ArrayList();
    private Handler handler;
    private CustomSwitch passwordSwitch;
    private CustomSwitch ssidSwitch;
    private EditText passwordEdit;
    private EditText confirmPasswordEdit;
    private EditText ssidEdit;
    private LinearLayout wifiFormLayout;
    private View loadingView;
    private TextView loadingText;
    private View successView;
    private View ssidSection;
    private View ssidHintSection;
    private View passwordSection;
    private Button submitButton;
    private ImageState passwordHelper;
    private FullColorCard card;
    private WifiInfo wifiInfo;
    private int retryCount;
    private static final int MSG_SET_WIFI_RESULT = 2;
    private static final int MSG_DELAY_GET_INFO = 3;
    private static final int MSG_GET_WIFI_RESULT = 1;
    private String pwd;
    private DatabaseHelper databaseHelper;

    /**
     * Runs only after a successful write and takes the password from the pwd field that submit()
     * set, so the record matches what was actually sent.
     */
    private void saveWifiPassword() {
        // Drop an existing record of the same password so it is stored only once
        if(!isNewPassword(pwd)) {
          DatabaseUtil.delete(databaseHelper, "WifiPwdRecording","pwd=?",new String[]{""+pwd});
        }
        // Locale.ENGLISH keeps the stored date in ASCII digits whatever the device language is.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                "yyyy/MM/dd",Locale.ENGLISH);
        Date date = new Date(System.currentTimeMillis());
        ContentValues values = new ContentValues();
        values.put("pwd", pwd);
        values.put("date", simpleDateFormat.format(date));
        DatabaseUtil.insert(databaseHelper, values, "WifiPwdRecording");
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Caps both password fields at 16 characters. Typing a 17th character cuts the text back
        // to its first 16, moves the cursor to the end and shows the tip. The setText call fires
        // this listener again, but the text is now 16 long, so it does not loop. Only one field is
        // checked per call, the password field first.
        String tip = getString(R.string.hint_max_numbers_tip).replace("#count#", String.valueOf(16));
        if (passwordEdit.getText().toString().length() > 16) {
            passwordEdit.setText(passwordEdit.getText().toString().substring(0, 16));
            passwordEdit.setSelection(16);
            ToastUtils.showTextShort(tip);
            return;
        } else if (confirmPasswordEdit.getText().toString().length() > 16) {
            confirmPasswordEdit.setText(confirmPasswordEdit.getText().toString().substring(0, 16));
            confirmPasswordEdit.setSelection(16);
            ToastUtils.showTextShort(tip);
            return;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * The reply arrives as MSG_GET_WIFI_RESULT, with the status code in arg1 and the info object
     * in obj. It is also re-run after a delay when the device reports it is busy.
     */
    private void loadWifiInfo() {
        setLoading(true, getString(R.string.tip_data_loading));
        FcDeviceService wifiService = new FcDeviceService(card, this);
        wifiService.queryDeviceInfo(handler, MSG_GET_WIFI_RESULT);
    }

    private void hideKeyboard() {
        KeyboardUtil.hideKeyboard(HDApplication.getContext(), getWindow().getDecorView());
    }

    /**
     * Must run after initViews, because loadWifiInfo shows the loading view and the reply writes
     * into ssidEdit.
     */
    private void initData() {
        databaseHelper = new DatabaseHelper(getApplicationContext(), "WifiPwdRecording.db", null, 1);
        wifiPwdList = DatabaseUtil.query(databaseHelper, "WifiPwdRecording", new String[]{"pwd", "date"});
        handler = new SettingHandler(this);
        passwordHelper = new ImageState();
        Card currentCard = DeviceLinkManager.getInstance().getCard();
        // When there is no online full-color card, card stays null and no info is requested, so
        // submit() later shows the offline tip.
        if (currentCard instanceof FullColorCard && currentCard.isOnline()) {
            card = (FullColorCard) currentCard;
            passwordHelper.load(card.getCardId());
            loadWifiInfo();
        } else {
            // An empty id marks passwordHelper as having no device.
            passwordHelper.load("");
        }
    }

    private void initViews() {
        passwordSwitch = findViewById(R.id.passwordSwitch);
        ssidSwitch = findViewById(R.id.ssidSwitch);
        passwordEdit = findViewById(R.id.passwordEdit);
        passwordEdit.addTextChangedListener(this);
        confirmPasswordEdit = findViewById(R.id.confirmPasswordEdit);
        confirmPasswordEdit.addTextChangedListener(this);
        ssidEdit = findViewById(R.id.ssidEdit);
        loadingView = findViewById(R.id.loadingView);
        loadingText = findViewById(R.id.loadingText);
        ssidSection = findViewById(R.id.ssidSection);
        ssidHintSection = findViewById(R.id.ssidHintSection);
        passwordSection = findViewById(R.id.passwordSection);
        submitButton = findViewById(R.id.submitButton);
        wifiFormLayout = findViewById(R.id.wifiFormLayout);
        successView = findViewById(R.id.successView);
        passwordSwitch.setOnCheckedChangeListener((cs, b) -> {
            onPasswordSwitchChanged(cs, b);
        });
        ssidSwitch.setOnCheckedChangeListener((cs, b) -> {
            onSsidSwitchChanged(cs, b);
        });
        // These calls come after the listeners are attached, so any change callback the switch
        // raises runs the hide and disable logic.
        passwordSwitch.setChecked(false);
        ssidSwitch.setChecked(false);
        findViewById(R.id.backLayout).setOnClickListener(v -> onBackClicked(v));
        findViewById(R.id.wifiSettingsButton).setOnClickListener(v -> onWifiSettingsClicked(v));
        submitButton.setOnClickListener(v -> onSubmitClicked(v));

    }

    /**
     * Returns true for a null or empty list. Otherwise it returns false as soon as one recorded
     * entry equals pwd exactly.
     */
    private boolean isNewPassword(String pwd) {
        if (wifiPwdList != null&&wifiPwdList.size()>0) {
            for (int i=0;i< wifiPwdList.size();i++){
                if (wifiPwdList.get(i).getPwd().equals(pwd)){
                    return false;
                }
            }

        }
        return true;
    }

    /**
     * The result is reversed from what the name suggests: true means the input was rejected and a
     * toast was shown, and false means submit() may go on.
     */
    private boolean validateInput() {
        if (ssidSwitch.isChecked()) {
            String ssid = ssidEdit.getText().toString();
            if (ssid.length() == 0) {
                ToastUtils.showText(getString(R.string.tip_ssid_empty), Toast.LENGTH_SHORT);
                return true;
            }
            // Allows only ASCII letters, digits, underscore and hyphen, and at least one of them.
            // For example "my_ap-1" passes, while "my ap" fails on the space.
            Pattern p = Pattern.compile("^[A-Za-z0-9_-]+$");
            Matcher m = p.matcher(ssid);
            if (!m.matches()) {
                ToastUtils.showText(getString(R.string.tip_ssid_error_because_only_numbers_letters_and_under_lines_can_be_included_), Toast.LENGTH_SHORT);
                return true;
            }
        }
        if (passwordSwitch.isChecked()) {
            String password = passwordEdit.getText().toString();
            String confirmPassword = confirmPasswordEdit.getText().toString();
            if (!password.equals(confirmPassword)) {
                ToastUtils.showText(getString(R.string.tip_two_input_not_same), Toast.LENGTH_SHORT);
                return true;
            }
            // An empty password passes both the match check and this length check when the confirm
            // field is empty too. Whether it is then refused rests on PasswordValidator.isTooSimple.
            if (!password.isEmpty() && password.length() < 8) {
                ToastUtils.showText(getString(R.string.tip_password_more_or_equal_eight_digits), Toast.LENGTH_SHORT);
                return true;
            }
            if (PasswordValidator.isTooSimple(password)) {
                ToastUtils.showText(getString(R.string.tip_the_password_is_weak_use_a_strong_password), Toast.LENGTH_SHORT);
                return true;
            }
        } else {
            // With the password switch off, the device's current password is kept, so a weak one
            // blocks even a change to the SSID alone.
            if (wifiInfo != null && PasswordValidator.isTooSimple(wifiInfo.getAp().getPassword())) {
                ToastUtils.showText(getString(R.string.tip_device_wifi_password_is_weak), Toast.LENGTH_SHORT);
                return true;
            }
        }
        return false;
    }

    /**
     * The submit button looks disabled only when both switches are off. setSubmitEnabled changes
     * only its look, not whether it can be clicked.
     */
    private void onSsidSwitchChanged(CustomSwitch cs, boolean b) {
        if (b) {
            setSubmitEnabled(true);
            ssidSection.setVisibility(View.VISIBLE);
            ssidHintSection.setVisibility(View.VISIBLE);
        } else {
            if (!passwordSwitch.isChecked()) {
                setSubmitEnabled(false);
            }
            ssidSection.setVisibility(View.GONE);
            ssidHintSection.setVisibility(View.GONE);
            hideKeyboard();
        }
    }

    private void onPasswordSwitchChanged(CustomSwitch cs, boolean b) {
        if (b) {
            setSubmitEnabled(true);
            passwordSection.setVisibility(View.VISIBLE);
        } else {
            if (!ssidSwitch.isChecked()) {
                setSubmitEnabled(false);
            }
            passwordSection.setVisibility(View.GONE);
            hideKeyboard();
        }
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    private void onWifiSettingsClicked(View view) {
        openWifiSettings();
    }

    private void onSubmitClicked(View view) {
        submit();
    }

    /**
     * Holds the activity through a WeakReference so that pending delayed messages do not keep a
     * closed screen alive. Messages that arrive after it has been collected are dropped.
     */
    private static class SettingHandler extends Handler {
        private final WeakReference<FCWiFiSettingActivity> activityRef;

        public SettingHandler(FCWiFiSettingActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            FCWiFiSettingActivity activity = this.activityRef.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case MSG_GET_WIFI_RESULT:
                    activity.onWifiInfoResult(msg.arg1, msg.obj);
                    break;
                case MSG_SET_WIFI_RESULT:
                    activity.onSubmitResult(msg.arg1);
                    break;
                case MSG_DELAY_GET_INFO:
                    activity.loadWifiInfo();
                    break;
                default:
                    Log.d(TAG, "handleMessage:: unknown msg type: " + msg.what);
                    break;
            }
        }
    }

    /**
     * Stores the entered device-lock password and remember flag and marks the Wi-Fi check
     * enabled, then runs the same path as the submit button.
     */
    public static void applySettings(FCWiFiSettingActivity activity, String password, Boolean rememberPassword) {
        activity.sendSettings(password, rememberPassword);
    }

    private void sendSettings(String password, Boolean rememberPassword) {
        passwordHelper.setRememberPassword(rememberPassword);
        passwordHelper.setPassword(password);
        passwordHelper.save();
        CheckWiFiPrefs.enabled = true;
        submit();
    }

    private void openWifiSettings() {
        Intent i = new Intent(Settings.ACTION_WIFI_SETTINGS);
        startActivity(i);
    }

    /**
     * A busy reply is retried while retryCount is below 2, one second apart. A first and a second
     * busy reply each schedule a retry and keep the loading view up. A third shows the status text
     * and hides the loading view. A success whose object is not a WifiInfo leaves wifiInfo null,
     * and then submit() does nothing.
     */
    private void onWifiInfoResult(int statusCode, Object infoObj) {
        CommandResults.SessionResultCode status = DeviceStatusText.statusFromCode(statusCode);
        if (CommandResults.SessionResultCode.success != status) {
            // Device busy: retry a limited number of times
            if (CommandResults.SessionResultCode.deviceOccupa == status && retryCount < 2) {
                Log.d(TAG, "device occupy, retry later.");
                retryCount++;
                handler.sendEmptyMessageDelayed(MSG_DELAY_GET_INFO, 1000);
                return;
            } else {
                ToastUtils.showTextShort(DeviceStatusText.getStatusMessage(status));
            }
        } else {
            if (infoObj instanceof WifiInfo) {
                wifiInfo = (WifiInfo) infoObj;
                ssidEdit.setText(wifiInfo.getAp().getSSID());
            }
        }
        setLoading(false, null);
    }

    /**
     * passwordNotSet and passwordWrong both open the device-lock password dialog, and the wrong
     * case shows the status text first. Any other failure only shows that text.
     */
    private void onSubmitResult(int statusCode) {
        setLoading(false, null);
        CommandResults.SessionResultCode status = DeviceStatusText.statusFromCode(statusCode);
        if (status == CommandResults.SessionResultCode.success) {
            showSuccessView();
            saveWifiPassword();
        } else if (status == CommandResults.SessionResultCode.passwordNotSet) {
            showPasswordDialog();
        } else if (status == CommandResults.SessionResultCode.passwordWrong) {
            ToastUtils.showTextShort(DeviceStatusText.getStatusMessage(status));
            showPasswordDialog();
        } else {
            ToastUtils.showTextShort(DeviceStatusText.getStatusMessage(status));
        }
    }

    /**
     * The guards run in order: offline card, then neither switch on (the screen closes), then no
     * info read yet (a silent return), then validation.
     */
    private void submit() {
        if (card == null || !card.isOnline()) {
            ToastUtils.showText(getString(R.string.tip_fc_device_is_offline), Toast.LENGTH_SHORT);
            return;
        }
        if (!ssidSwitch.isChecked() && !passwordSwitch.isChecked()) {
            onBackPressed();
            return;
        }
        if (wifiInfo == null) {
            Log.d(TAG, "onSubmit: not get wifi info!");
            return;
        }
        if (validateInput()) {
            Log.d(TAG, "onSubmit: illegal params!");
            return;
        }
        // Each switch picks between the typed value and the value read from the device. For
        // example, with only the SSID switch on, the request carries the new SSID and the device's
        // existing password. Encryption, IP and channel are always copied over.
        WifiInfo wifiInfoToWrite = new WifiInfo();
        wifiInfoToWrite.setMode(0);
        wifiInfoToWrite.setEnable(true);
        wifiInfoToWrite.setValid(true);
        if (ssidSwitch.isChecked()) {
            wifiInfoToWrite.getAp().setSSID(ssidEdit.getText().toString());
        } else {
            wifiInfoToWrite.getAp().setSSID(wifiInfo.getAp().getSSID());
        }
        if (passwordSwitch.isChecked()) {
            wifiInfoToWrite.getAp().setPassword(passwordEdit.getText().toString());
        } else {
            wifiInfoToWrite.getAp().setPassword(wifiInfo.getAp().getPassword());
        }
        wifiInfoToWrite.getAp().setEncryption(wifiInfo.getAp().getEncryption());
        wifiInfoToWrite.getAp().setIp(wifiInfo.getAp().getIp());
        wifiInfoToWrite.getAp().setChannel(wifiInfo.getAp().getChannel());
        wifiInfoToWrite.getAp().getSSID();
        // Kept for saveWifiPassword after the write succeeds.
        pwd = wifiInfoToWrite.getAp().getPassword();
        setLoading(true, getString(R.string.tip_configuring));
        try {
            FcDeviceService wifiService = new FcDeviceService(card, this);
            wifiService.setWifi(wifiInfoToWrite, handler, MSG_SET_WIFI_RESULT, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * card is non-null here, because this is reached only from a submit result and submit()
     * returns early when card is null.
     */
    private void showPasswordDialog() {
        FragmentManager manager = getSupportFragmentManager();
        DeviceLockedPwdDialog dialog = DeviceLockedPwdDialog.newInstance(card.getCardId());
        dialog.setListener(new DeviceLockedPwdListener(this));
        dialog.show(manager, "DeviceLockedPwdDialog");
    }

    /**
     * The text is updated only when showing the view. Hiding it leaves the last message in place.
     */
    private void setLoading(boolean loading, String msg) {
        if (loading) {
            loadingText.setText(msg);
            loadingView.setVisibility(View.VISIBLE);
        } else {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the form for the rest of this screen's life, since nothing shown here makes it visible
     * again.
     */
    private void showSuccessView() {
        loadingView.setVisibility(View.GONE);
        wifiFormLayout.setVisibility(View.GONE);
        successView.setVisibility(View.VISIBLE);
    }

    private void setSubmitEnabled(boolean enabled) {
        if (enabled) {
            submitButton.setTextColor(Color.WHITE);
            submitButton.getBackground().setLevel(1);
        } else {
            submitButton.setTextColor(0xff666666);
            submitButton.getBackground().setLevel(0);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // No enter animation; the closing screen uses the bottom slide-out animation.
        overridePendingTransition(0, R.anim.bottom_silent_out);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarHelper.setup(this);
        setContentView(R.layout.fc_wifi_setting_layout);
        initViews();
        initData();
    }
}
