/*
 * Lets the user change the Wi-Fi password stored on a card and then reconnect the phone to that
 * network. onCreate reads the card id, SSID and current password from the intent, loads earlier
 * passwords from a local database, and works out sameWifi and canSetPassword. Confirming checks
 * the two inputs and, for simple-color cards, writes the password on a worker thread. The result
 * comes back through WifiPwdHandler on the main looper, which saves the password to history and
 * starts WifiConnector; after repeated connect failures the screen shows a reconnect guide.
 * showState switches among three panels: 0 is input, 1 is waiting and 2 is the result.
 */
package cn.fenvinor.hdscapp.ui.common;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.fullcolor.task.WifiConnector;

import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.entity.model.WifiPwdModel;
import cn.fenvinor.hdscapp.view.WifiReconnectGuideView;

import com.fenvinor.applibs.entity.Card;
import com.fenvinor.applibs.entity.enumeration.CardType;

import app.cardconfig.WifiSettingHelper;

import app.card.CardManager;

import app.options.DatabaseHelper;
import app.options.DatabaseUtil;
import app.options.ToastUtils;
import app.wifi.WifiUtils;

import app.util.KeyboardUtil;
import app.util.PasswordValidator;
import app.util.StatusBarHelper;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ModifyWifiPwdActivity extends AppCompatActivity implements TextWatcher, TextView.OnEditorActionListener {

    /**
     * These are three panels that showState shows one at a time: stepOneLayout for state 0,
     * loadingLayout for 1 and successLayout for 2.
     */
    private View stepOneLayout, successLayout, loadingLayout;
    private ScrollView contentScroll;
    private TextView ssidText, statusText, hintText;
    private EditText newPwdInput, confirmPwdInput;
    private Button confirmButton;

    /**
     * newPassword is set only after a successful card write in applySCPassword. savePassword and
     * reconnectWifi both read it.
     */
    private String cardId, wifiSsid, wifiPassword, newPassword;
    /**
     * Holds the rows of the WifiPwdRecording table as loaded in readIntentExtras. isNewPassword
     * scans this list to decide whether old rows must be deleted before an insert.
     */
    private List<WifiPwdModel> savedPasswords = new ArrayList<>();
    /**
     * Both are set by checkWifiConnection. sameWifi decides whether showSuccessView adds the
     * reconnect guide. When canSetPassword is false, getManufacturerCode returns 0.
     */
    private boolean sameWifi, canSetPassword;
    /**
     * Static, so the count is shared by every instance of this activity; onCreate resets it and
     * handleConnectResult decrements it on each failed connect.
     */
    private static int retryCount = 2;

    private WifiConnector wifiConfigurator;
    private CardType cardType;
    private DatabaseHelper dbHelper;
    /**
     * A WifiPwdHandler bound to the main looper. The worker thread and the connector callback post
     * messages here, so the follow-up UI work runs on the main thread.
     */
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarHelper.setup(this);
        setContentView(R.layout.activity_modify_wifi_pwd);
        retryCount = 2;
        initViews();
        // This must come after initViews, because readIntentExtras writes to ssidText and relies
        // on the views being found.
        readIntentExtras();
    }

    private void savePassword() {
        // If the password is already in the history, its old rows are deleted first. That way the
        // table keeps one row per password, now stamped with today's date.
        if (!isNewPassword(newPassword)) {
            String wPwd = "" + newPassword;
            String[] whereArgs = {wPwd};
            DatabaseUtil.delete(dbHelper, "WifiPwdRecording", "pwd=?", whereArgs);
        }
        // The date is stored as text in year/month/day form with slashes.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd");
        Date newDate = new Date(System.currentTimeMillis());
        String date = simpleDateFormat.format(newDate);
        ContentValues value = new ContentValues();
        value.put("pwd", newPassword);
        value.put("date", date);
        DatabaseUtil.insert(dbHelper, value, "WifiPwdRecording");
    }

    /**
     * Both fields need at least 8 characters, which also rules out empty input. This only decides
     * whether the confirm button is enabled; matching and character rules are checked later in
     * submitPassword.
     */
    private boolean isInputFilled() {
        return !TextUtils.isEmpty(newPwdInput.getText()) &&
                newPwdInput.getText().length() >= 8 &&
                !TextUtils.isEmpty(confirmPwdInput.getText()) &&
                confirmPwdInput.getText().length() >= 8;
    }

    private void checkWifiConnection() {
        String currentSsid = WifiUtils.getCurrentSsid(this);
        Log.d("ModifyWifiPwdActivity", "checkWifiConnection: current wifi >>> " + currentSsid);
        if (cardType == CardType.SIMPLE_COLOR) {
            // SC 卡：有原密码时才能设置
            sameWifi = true;
            canSetPassword = !TextUtils.isEmpty(wifiPassword);
        } else {
            // Other card types count as the same network only when the current SSID equals the
            // card's. wifiSsid is not null here because readIntentExtras replaces null with ""
            // before calling this method.
            sameWifi = wifiSsid.equals(currentSsid);
            canSetPassword = true;
        }
    }

    /**
     * Simple-color cards must pass isValidScPassword, and other cards must not fail
     * isInvalidPassword. Either failure shows the toast with the matching rule and returns false,
     * and submitPassword then turns the hint red.
     */
    private boolean validatePassword(String pwd) {
        if (cardType == CardType.SIMPLE_COLOR) {
            if (!PasswordValidator.isValidScPassword(pwd)) {
                ToastUtils.showText(getString(R.string.specification_wifi_pwd_sc), Toast.LENGTH_SHORT);
                return false;
            }
        } else {
            if (PasswordValidator.isInvalidPassword(pwd)) {
                ToastUtils.showText(getString(R.string.specification_wifi_pwd), Toast.LENGTH_SHORT);
                return false;
            }
        }
        return true;
    }

    /**
     * Shows the waiting panel and asks WifiConnector to join the card's SSID with the new
     * password; the outcome comes back through onWifiStatusCallback. If either value is null, no
     * connect is started and the waiting panel stays up.
     */
    private void reconnectWifi() {
        showState(1);
        statusText.setText(getString(R.string.tip_18));
        if (wifiSsid != null && newPassword != null) {
            wifiConfigurator.connect(wifiSsid, newPassword);
        }
    }

    /**
     * startActivity throws when no activity handles the system Wi-Fi settings action. The catch
     * shows a toast in that case instead.
     */
    private void openWifiSettings() {
        try {
            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(this, R.string.toast_yfb, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the code passed to WifiReconnectGuideView.setGuideType. It is 0 when setting is not
     * allowed or the manufacturer is not in the list; otherwise it is 1 to 5, chosen by a
     * case-insensitive match on Build.MANUFACTURER. String.valueOf turns null into "null", which
     * falls through to 0.
     */
    private int getManufacturerCode() {
        if (!canSetPassword)
            return 0;
        String brand = String.valueOf(Build.MANUFACTURER);
        if (brand.equalsIgnoreCase("HUAWEI")) {
            return 1;
        } else if (brand.equalsIgnoreCase("Xiaomi")) {
            return 2;
        } else if (brand.equalsIgnoreCase("OPPO")) {
            return 3;
        } else if (brand.equalsIgnoreCase("vivo")) {
            return 4;
        } else if (brand.equalsIgnoreCase("samsung")) {
            return 5;
        } else {
            return 0;
        }
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        cardId = intent.getStringExtra("CardId");
        wifiSsid = intent.getStringExtra("WiFiSSID");
        wifiPassword = intent.getStringExtra("WiFiPassword");

        Card card = CardManager.getInstance().getCard(cardId);
        // cardType is read once here and drives both validatePassword and checkWifiConnection, so
        // it must be set before checkWifiConnection runs below.
        cardType = card.getType();

        handler = new WifiPwdHandler(this);

        wifiConfigurator = new WifiConnector(this);
        // The connector's result is not handled directly but forwarded as a message, so
        // handleConnectResult runs on the handler's main looper.
        wifiConfigurator.setOnConnectListener((connected, status) -> this.onWifiStatusCallback(connected, status));

        if (wifiSsid == null) {
            wifiSsid = "";
        }
        ssidText.setText(wifiSsid);
        checkWifiConnection();
        // Opens version 1 of the history database. The query returns the pwd and date columns as
        // WifiPwdModel rows.
        dbHelper = new DatabaseHelper(getApplicationContext(), "WifiPwdRecording.db", null, 1);
        savedPasswords = DatabaseUtil.query(dbHelper, "WifiPwdRecording", new String[]{"pwd", "date"});
        Log.d("ModifyWifiPwdActivity", "old password count >>> " + savedPasswords.size());
    }

    private void initViews() {
        ssidText = findViewById(R.id.binding_success_wifi_name_text);
        newPwdInput = findViewById(R.id.et_new_wifi);
        confirmPwdInput = findViewById(R.id.et_confirm_wifi);
        hintText = findViewById(R.id.tv_new_wifi_hint);
        confirmButton = findViewById(R.id.btn_confirm_wifi_password);
        stepOneLayout = findViewById(R.id.step_one_holder);
        successLayout = findViewById(R.id.success_holder);
        loadingLayout = findViewById(R.id.step_two_holder);
        contentScroll = findViewById(R.id.view_content);
        statusText = findViewById(R.id.tv_continue_modify_status);

        // The activity itself watches both fields, so every edit re-evaluates the button state and
        // the 16-character cap.
        newPwdInput.addTextChangedListener(this);
        confirmPwdInput.addTextChangedListener(this);
        newPwdInput.setOnEditorActionListener(this);
        confirmPwdInput.setOnEditorActionListener(this);
        confirmButton.setOnClickListener(this::onConfirmClick);
        findViewById(R.id.btn_setting_offline_wifi).setOnClickListener(this::onWifiSettingsClick);
        findViewById(R.id.iv_back).setOnClickListener(this::onBackClick);

        showState(0);
    }

    /**
     * Returns false as soon as any saved row has an equal pwd, and true when the list is null or
     * empty. For example, with saved "abcdefgh" and input "abcdefgh", the result is false.
     */
    private boolean isNewPassword(String str) {
        if (this.savedPasswords != null && this.savedPasswords.size() > 0) {
            for (int i = 0; i < this.savedPasswords.size(); i++) {
                if (this.savedPasswords.get(i).getPwd().equals(str))
                    return false;
            }
        }
        return true;
    }

    private void onConfirmClick(View v) {
        submitPassword();
    }

    private void onWifiSettingsClick(View v) {
        openWifiSettings();
    }

    private void onBackClick(View v) {
        onBackPressed();
    }

    /**
     * Runs on the worker thread started by setScWifiPassword. It packs the card write result into
     * arg1 (0 for success, -1 for failure) under what 2. It sets newPassword only on success, so
     * the handler can reconnect with it.
     */
    private void applySCPassword(Card card, String password) {
        boolean result = WifiSettingHelper.setWifiPassword(card, password);
        Message message = Message.obtain();
        message.what = 2;
        message.arg1 = result ? 0 : -1;
        // Blocks only this worker thread for 10 seconds before posting; the waiting panel stays on
        // screen meanwhile.
        SystemClock.sleep(10 * 1000);
        if (result) {
            newPassword = password;
        }
        handler.sendMessage(message);
    }

    /**
     * Caps each field at 16 characters. It truncates the text and puts the cursor at the end. Only
     * the first over-long field is handled per call, and setText re-enters onTextChanged. truncated
     * works as a flag for whether truncation happened.
     */
    private void limitInputLength() {
        int truncated = 1;
        if (newPwdInput.getText().toString().length() > 16) {
            newPwdInput.setText(newPwdInput.getText().toString().substring(0, 16));
            newPwdInput.setSelection(16);
        } else if (confirmPwdInput.getText().toString().length() > 16) {
            confirmPwdInput.setText(confirmPwdInput.getText().toString().substring(0, 16));
            confirmPwdInput.setSelection(16);
        } else {
            truncated = 0;
        }
        if (truncated != 0) {
            ToastUtils.showText(getString(R.string.toast_wifi_pwd_length).replace("#count#", String.valueOf(16)), 0);
            hintText.setTextColor(Color.RED);
        }
    }

    /**
     * An example with retryCount at 2. The first failure tests 2 <= 1, which is false; the count
     * becomes 1 and reconnectWifi tries again. The second failure tests 1 <= 1, which is true; the
     * count becomes 0 and the result panel appears. A success at any point shows a toast and
     * leaves through onBackPressed. The status code is not used.
     */
    private void handleConnectResult(boolean connected, int status) {
        if (connected) {
            Toast.makeText(this, getString(R.string.toast_wifi_reconnected), Toast.LENGTH_SHORT).show();
            onBackPressed();
        } else if (retryCount-- <= 1) {
            Toast.makeText(this, getString(R.string.alert_wifi_pwd_check_hint), Toast.LENGTH_SHORT).show();
            showSuccessView();
        } else {
            reconnectWifi();
        }
    }

    /**
     * When fromguid is true, the result panel appears with a restart notice. Otherwise the input
     * panel returns, with content as the toast or the default failure text when content is empty.
     * The handler only ever calls this with false and "".
     */
    private void handleSetFailure(boolean fromguid, String content) {
        if (fromguid) {
            showSuccessView();
            Toast.makeText(this, getString(R.string.notify_card_restart), Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(content)) {
            showState(0);
            Toast.makeText(this, getString(R.string.toast_wifi_pwd_set_failure), Toast.LENGTH_SHORT).show();
        } else {
            showState(0);
            Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The checks run in order: the two inputs must match exactly, then validatePassword applies
     * the card-type rules, and only after both pass does startSetPassword run. A mismatch shows a
     * toast but leaves the hint color unchanged.
     */
    private void submitPassword() {
        KeyboardUtil.hideKeyboard(this, confirmPwdInput);
        String newPwd = newPwdInput.getText().toString();
        String confPwd = confirmPwdInput.getText().toString();

        if (!confPwd.equals(newPwd)) {
            ToastUtils.showText(getString(R.string.toast_new_wifi_password_not_same), Toast.LENGTH_SHORT);
        } else if (validatePassword(newPwd)) {
            startSetPassword();
        } else {
            hintText.setTextColor(Color.RED);
        }
    }

    /**
     * Maps connected to what 3 and a failure to what 4, with the error code carried in arg1.
     */
    private void onWifiStatusCallback(boolean connected, int errCode) {
        Message message = Message.obtain();
        if (connected) {
            message.what = 3;
            message.arg1 = errCode;
        } else {
            message.what = 4;
            message.arg1 = errCode;
        }
        handler.sendMessage(message);
    }

    private void setScWifiPassword(Card card, String password) {
        Log.d("ModifyWifiPwdActivity", "setSCWifiPassword");
        // The write runs on a new plain thread because applySCPassword blocks for its fixed wait.
        new Thread(() -> this.applySCPassword(card, password)).start();
    }

    /**
     * Shows the waiting panel first, then looks the card up again by cardId. A write is started
     * for simple-color cards.
     */
    private void startSetPassword() {
        showState(1);
        Card card = CardManager.getInstance().getCard(cardId);
        String newPwd = newPwdInput.getText().toString();
        if (card.getType() == CardType.SIMPLE_COLOR) {
            setScWifiPassword(card, newPwd);
        }
    }

    /**
     * Clears the scroll view's content. When sameWifi is true, it adds a guide view built from the
     * manufacturer code and the SSID; otherwise the scroll view stays empty.
     */
    private void showSuccessView() {
        showState(2);
        contentScroll.removeAllViews();
        if (sameWifi) {
            int manuType = getManufacturerCode();
            WifiReconnectGuideView wifiReconnectGuideView = new WifiReconnectGuideView(this);
            wifiReconnectGuideView.setGuideType(manuType);
            wifiReconnectGuideView.setSsid(wifiSsid);
            contentScroll.addView(wifiReconnectGuideView);
        }
    }

    /**
     * Selects the whole text so typing replaces it, then focuses the field and opens the keyboard.
     */
    private void selectAllAndFocus(EditText editText) {
        editText.setSelection(0, editText.getText().length());
        editText.requestFocus();
        KeyboardUtil.showKeyboard(this, editText);
    }

    /**
     * States 0, 1 and 2 each show exactly one panel; any other value hides all three.
     */
    private void showState(int state) {
        stepOneLayout.setVisibility(state == 0 ? View.VISIBLE : View.GONE);
        successLayout.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
        loadingLayout.setVisibility(state == 1 ? View.VISIBLE : View.GONE);
    }


    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        // Any editor action on the first field moves focus to the second, and on the second field
        // it submits. Returning true consumes the action so the default handling does not run.
        switch (textView.getId()) {
            case R.id.et_new_wifi:
                selectAllAndFocus(confirmPwdInput);
                break;
            case R.id.et_confirm_wifi:
                submitPassword();
                break;
            default:
                break;
        }

        return true;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Until both fields reach 8 characters, the button is faded to half opacity and does not
        // respond to clicks.
        if (isInputFilled()) {
            confirmButton.setAlpha(1f);
            confirmButton.setClickable(true);
        } else {
            confirmButton.setAlpha(0.5f);
            confirmButton.setClickable(false);
        }
        // Runs after the button update. Truncating calls setText, which fires this callback again
        // with the shortened text.
        limitInputLength();
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * Holds the activity only through a WeakReference, so pending messages do not keep it alive.
     * Messages that arrive after it is gone are dropped.
     */
    private static class WifiPwdHandler extends Handler {
        private WeakReference<ModifyWifiPwdActivity> activityRef;

        public WifiPwdHandler(ModifyWifiPwdActivity obj) {
            super(Looper.getMainLooper());
            activityRef = new WeakReference<>(obj);
        }

        @Override
        public void handleMessage(Message msg) {
            ModifyWifiPwdActivity obj = activityRef.get();
            if (obj == null)
                return;

            switch (msg.what) {
                // On a successful card write, the password is saved to history and the reconnect
                // starts. On failure, the input panel returns with the default failure toast.
                case 2:
                    boolean result = msg.arg1 == 0;
                    if (result) {
                        obj.savePassword();
                        obj.reconnectWifi();
                    } else {
                        obj.handleSetFailure(false, "");
                    }
                    break;
                case 3:
                    obj.handleConnectResult(true, msg.arg1);
                    break;
                case 4:
                    obj.handleConnectResult(false, msg.arg1);
                    break;
                default:
                    break;
            }
        }
    }
}
