/*
 * Lets the user change the access-point name and/or password of the linked device over HTTP, then
 * has the phone join the changed network. onCreate runs initViews and then initData, which reads
 * the linked card and opens the password database. Pressing submit checks the input and builds a
 * request that leaves unchanged fields null. A worker thread then reads the device's current
 * settings, fills those gaps, posts the result and waits. Back on the UI thread,
 * handleSubmitResult saves the password and starts WifiConnector, whose onConnectResult callback
 * closes the screen. The worker thread writes wifiSsid and wifiPassword, and the UI thread reads
 * them afterwards.
 */
package cn.fenvinor.hdscapp.ui.setting;

import android.content.ContentValues;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import app.fullcolor.task.WifiConnector;

import cn.fenvinor.hdscapp.HDApplication;
import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.base.BaseActivity;
import com.fenvinor.applibs.entity.model.simplecolor.WiFiSettingModel;
import cn.fenvinor.hdscapp.entity.model.WifiPwdModel;
import cn.fenvinor.hdscapp.view.CustomSwitch;

import com.google.gson.Gson;
import com.fenvinor.applibs.entity.Card;
import com.fenvinor.applibs.entity.CardModel;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import app.options.DatabaseHelper;
import app.options.DatabaseUtil;
import app.options.DeviceLinkManager;
import app.options.ToastUtils;

import org.json.JSONObject;

import app.util.KeyboardUtil;
import app.util.PasswordValidator;
import app.util.StatusBarHelper;

public class WiFiSettingsActivity extends BaseActivity implements
        TextWatcher {
    /**
     * Snapshot of the WifiPwdRecording rows, loaded once in initData; isNewPassword checks against
     * it, and saveConnectedPassword does not refresh it.
     */
    private List<WifiPwdModel> savedPasswords = new ArrayList<>();
    /**
     * Base URL for both the GET and the POST, on port 6104 of the card's IP, or empty when no
     * online card was found.
     */
    private String deviceUrl;
    /**
     * Model name plus an underscore, e.g. model "W60-75" gives "W60-75_"; it prefills the SSID
     * field, and validation rejects an SSID equal to the prefix alone.
     */
    private String ssidPrefix;
    private WifiConnector deviceConnection;

    /**
     * submit requires both flags to be true; when the card is offline supportsWifi keeps its
     * default false.
     */
    private boolean deviceOnline;
    private boolean supportsWifi;

    private CustomSwitch pwdSwitch;
    private CustomSwitch ssidSwitch;
    private EditText pwdInput;
    private EditText pwdConfirmInput;
    private EditText ssidInput;
    private View loadingView;
    private TextView statusText;
    private View pwdLayout;
    private View pwdHintLayout;
    private View ssidLayout;
    private Button submitButton;
    private LinearLayout statusLayout;
    private DatabaseHelper dbHelper;

    /**
     * The values actually sent to the device; submitSettings sets them on the worker thread before
     * handleSubmitResult uses them on the UI thread.
     */
    private String wifiSsid;
    private String wifiPassword;

    /**
     * Any existing row with the same password is deleted before the insert, so a reused password
     * is stored once, carrying the latest date.
     */
    private void saveConnectedPassword() {
        if (!isNewPassword(wifiPassword)) {
            DatabaseUtil.delete(dbHelper, "WifiPwdRecording", "pwd=?", new String[]{"" + wifiPassword});
        }
        // The date is stored at day precision as text.
        SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd");
        Date date = new Date(System.currentTimeMillis());
        ContentValues values = new ContentValues();
        values.put("pwd", wifiPassword);
        values.put("date", df.format(date));
        DatabaseUtil.insert(dbHelper, values, "WifiPwdRecording");
    }

    /**
     * The result arrives through the onConnectResult listener registered in initData; if either
     * value is null only the status text changes and the connector is not called.
     */
    private void connectSpecifiedWifi() {
        setStatus(1);
        Log.d("WiFiSettingsActivity", "connectionSpecifiedSCWifi: wifiSSID+++" + wifiSsid);
        if (wifiPassword != null && wifiSsid != null) {
            deviceConnection.connect(wifiSsid, wifiPassword);
        }
    }


    private void hideSoftKeyboard() {
        KeyboardUtil.hideKeyboard(HDApplication.getAppContext(), getWindow().getDecorView());
    }

    /**
     * Must run after initViews because it writes the prefix into ssidInput; the database name and
     * table are shared with WifiPasswordActivity.
     */
    private void initData() {
        dbHelper = new DatabaseHelper(this.getApplicationContext(), "WifiPwdRecording.db", null, 1);
        savedPasswords = DatabaseUtil.query(dbHelper, "WifiPwdRecording", new String[]{"pwd", "date"});
        deviceConnection = new WifiConnector(this);
        deviceConnection.setOnConnectListener(this::onConnectResult);

        Card card = DeviceLinkManager.getInstance().getSimpleColorCard();
        if (card == null || !card.isOnline()) {
            deviceUrl = "";
            ssidPrefix = "";
            deviceOnline = false;
        } else {
            deviceOnline = true;
            CardModel model = card.getModel();
            supportsWifi = model.isSupportWiFi();
            // Only warns; submit is still blocked later by the supportsWifi check.
            if (!supportsWifi) {
                ToastUtils.showText(getString(R.string.the_device_doesnot_have_wifi_module), 0);
            }
            deviceUrl = "http://" + card.getNetParams().getIpAddress() + ":6104";
            ssidPrefix = model.getName() +  "_";
            ssidInput.setText(ssidPrefix);
        }
    }

    /**
     * Both password fields share this activity as their TextWatcher, and both switches are set
     * off, so nothing is sent until the user turns one on.
     */
    private void initViews() {
        setContentView(R.layout.activity_wifi_setting);
        StatusBarHelper.setup(this);
        pwdSwitch = findViewById(R.id.switch_pwd);
        ssidSwitch = findViewById(R.id.switch_ssid);
        pwdInput = findViewById(R.id.et_pwd);
        pwdInput.addTextChangedListener(this);
        pwdConfirmInput = findViewById(R.id.et_pwd_again);
        pwdConfirmInput.addTextChangedListener(this);
        ssidInput = findViewById(R.id.et_ssid);
        loadingView = findViewById(R.id.layout_loading);
        statusText = findViewById(R.id.tv_status);
        pwdLayout = findViewById(R.id.layout_pwd);
        pwdHintLayout = findViewById(R.id.tv_pwd_hint);
        ssidLayout = findViewById(R.id.layout_ssid);
        submitButton = findViewById(R.id.btn_submit);
        statusLayout = findViewById(R.id.ll_network_connection_failure);
        ScrollView scrollView = findViewById(R.id.scroll_view);
        pwdSwitch.setOnCheckedChangeListener(this::onPwdSwitchChanged);
        ssidSwitch.setOnCheckedChangeListener(this::onSsidSwitchChanged);
        pwdSwitch.setChecked(false);
        ssidSwitch.setChecked(false);
        findViewById(R.id.iv_back).setOnClickListener(this::onBackClick);
        submitButton.setOnClickListener(this::onSubmitClick);
    }

    /**
     * A linear scan of the cached list; a null or empty list counts every password as new.
     */
    private boolean isNewPassword(String newPwd) {
        if (savedPasswords != null && savedPasswords.size() > 0) {
            for (int i = 0; i < savedPasswords.size(); i++) {
                if (savedPasswords.get(i).getPwd().equals(newPwd)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Checks run in order, and the first failure shows a toast and returns false. With prefix
     * "W60-75_", the SSID "W60-75_Shop1" passes, while "W60-75_ shop" fails the character pattern
     * because of the space.
     */
    private boolean validateInput() {
        if (ssidSwitch.isChecked()) {
            String ssid = ssidInput.getText().toString();
            if (ssid.length() == 0 || ssid.equals(ssidPrefix)) {
                ToastUtils.showText(getString(R.string.wifi_name_length_tips), 0);
                return false;
            }
            if (!hasValidSsidPrefix(ssid, ssidPrefix)) {
                ToastUtils.showText(getString(R.string.ssid_prefix_error).replace("#", ssidPrefix), 0);
                return false;
            }
            Pattern p = Pattern.compile("^[A-Za-z0-9_-]+$");
            if (!p.matcher(ssid).matches()) {
                ToastUtils.showText(getString(R.string.wifi_name_format_error), 0);
                return false;
            }
        }
        // The length cap of 16 is enforced while typing by onTextChanged, so only the lower bound
        // is checked here.
        if (pwdSwitch.isChecked()) {
            String pwd = pwdInput.getText().toString();
            String confirmPwd = pwdConfirmInput.getText().toString();
            if (!pwd.equals(confirmPwd)) {
                ToastUtils.showText(getString(R.string.password_error), 0);
                return false;
            }
            // An empty password skips this length check but still has to pass PasswordValidator.
            if (pwd.length() > 0 && pwd.length() < 8) {
                ToastUtils.showText(getString(R.string.the_password_length_is_8_16_bits_or_can_be_null), 0);
                return false;
            }
            if (!PasswordValidator.isValid(pwd)) {
                ToastUtils.showText(getString(R.string.password_format_error), 0);
                return false;
            }
        }
        return true;
    }

    /**
     * Two prefixes also accept a shorter alternative, e.g. prefix "W60-75_" accepts "W607_Room";
     * any other prefix must match exactly at the start.
     */
    private boolean hasValidSsidPrefix(String ssid, String prefix) {
        if ("W60-75_".equals(prefix)) {
             return ssid.startsWith("W60-75_") || ssid.startsWith("W607_");
        } else if ("W62-75_".equals(prefix)) {
            return ssid.startsWith("W62-75_") || ssid.startsWith("W627_");
        }
        return ssid.startsWith(prefix);
    }

    /**
     * The button looks active while either switch is on, so turning one switch off greys it only
     * when the other is also off.
     */
    private void onPwdSwitchChanged(CustomSwitch customSwitch, boolean isChecked) {
        if (isChecked) {
            updateSubmitButton(true);
            pwdLayout.setVisibility(View.VISIBLE);
            pwdHintLayout.setVisibility(View.VISIBLE);
        } else {
            if (!ssidSwitch.isChecked()) {
                updateSubmitButton(false);
            }
            pwdLayout.setVisibility(View.GONE);
            pwdHintLayout.setVisibility(View.GONE);
            hideSoftKeyboard();
        }
    }

    private void onSsidSwitchChanged(CustomSwitch customSwitch, boolean isChecked) {
        if (isChecked) {
            updateSubmitButton(true);
            ssidLayout.setVisibility(View.VISIBLE);
        } else {
            if (!pwdSwitch.isChecked()) {
                updateSubmitButton(false);
            }
            ssidLayout.setVisibility(View.GONE);
            hideSoftKeyboard();
        }
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    private void onSubmitClick(View view) {
        submit();
    }

    private void onSetFailed() {
        handleSubmitResult(false);
    }

    private void onSetFinished(boolean success) {
        handleSubmitResult(success);
    }

    /**
     * Runs on the thread started by submit, so the network calls and sleeps stay off the main
     * thread and UI work goes through runOnUiThread. A failed or incomplete GET ends the attempt
     * before anything is posted.
     */
    private void submitSettings(WiFiSettingModel request) {
        String getResult = httpGet(deviceUrl);
        Log.i( "WiFiSettingsActivity", "onSubmit/////: " + (getResult != null));
        WiFiSettingModel currentSettings = parseWifiSettings(getResult);
        Log.i("WiFiSettingsActivity", "onSubmit: " + currentSettings);
        if (currentSettings == null) {
            runOnUiThread(this::onSetFailed);
            return;
        }
        // If only the password switch is on, for example, ssid is null here and the device's
        // current SSID is copied in, so the POST always carries all four ap fields.
        if (request.ap.ssid == null) {
            request.ap.ssid = currentSettings.ap.ssid;
        }
        if (request.ap.password == null) {
            request.ap.password = currentSettings.ap.password;
        }
        if (request.ap.ip == null) {
            request.ap.ip = currentSettings.ap.ip;
        }
        if (request.ap.netmask == null) {
            request.ap.netmask = currentSettings.ap.netmask;
        }
        wifiPassword = request.ap.password;
        wifiSsid = request.ap.ssid;
        String postParams = new Gson().toJson(request);
        Log.d("WiFiSettingsActivity", "onSubmit::++++" + postParams.length());
        String postResult = httpPost(deviceUrl, postParams);
        // This fixed wait happens whatever the POST returned; a success adds the second wait, so a
        // successful submit reaches the UI about 20 s after the POST.
        SystemClock.sleep(10000);
        final boolean success = parseSetResponse(postResult);
        if (success) {
            // The further 10 s before the phone joins is waited here too, not on the main thread.
            SystemClock.sleep(10000);
        }
        runOnUiThread(() -> onSetFinished(success));
    }

    /**
     * The password is saved before the connection is tried, so it is recorded even if joining
     * later fails; connectSpecifiedWifi then switches the status from 2 to 1.
     */
    private void handleSubmitResult(boolean success) {
        setLoading(false);
        if (success) {
            setStatus(2);
            saveConnectedPassword();
            connectSpecifiedWifi();
        } else {
            ToastUtils.showText(getString(R.string.setup_failed), 0);
        }
    }

    /**
     * Guards run in this order: an offline or unsupported device gets a toast, no switch on just
     * leaves the screen, and invalid input stops with the validator's toast.
     */
    private void submit() {
        if (!deviceOnline || !supportsWifi) {
            Log.d("WiFiSettingsActivity", "onSubmit::device not online or not support wifi!");
            ToastUtils.showText(getString(R.string.failed_server_offline_message), 0);
            return;
        }
        if (!ssidSwitch.isChecked() && !pwdSwitch.isChecked()) {
            onBackPressed();
            return;
        }
        if (!validateInput()) {
            Log.d("WiFiSettingsActivity", "onSubmit::illegal params!");
            return;
        }
        // Null ap fields are filled from the device's current settings in submitSettings; the
        // station part is always sent with enable "false" and null credentials.
        final WiFiSettingModel params = new WiFiSettingModel();
        params.ap = new WiFiSettingModel.APModel();
        if (ssidSwitch.isChecked()) {
            params.ap.ssid = ssidInput.getText().toString();
        } else {
            params.ap.ssid = null;
        }
        if (pwdSwitch.isChecked()) {
            params.ap.password = pwdInput.getText().toString();
        } else {
            params.ap.password = null;
        }
        params.ap.ip = null;
        params.ap.netmask = null;
        params.station = new WiFiSettingModel.StationModel();
        params.station.status = null;
        params.station.enable = "false";
        params.station.ssid = null;
        params.station.password = null;
        setLoading(true);
        new Thread(() -> submitSettings(params)).start();
    }

    /**
     * Returns null when the body is null or unparsable, or when it lacks either the ap or the
     * station object, and submitSettings treats that as a failed setup.
     */
    private WiFiSettingModel parseWifiSettings(String result) {
        Log.i("WiFiSettingsActivity", "onReadBackFinish::" + (result != null));
        WiFiSettingModel settingsInfo = null;
        try {
            settingsInfo = new Gson().fromJson(result, WiFiSettingModel.class);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        Log.i("WiFiSettingsActivity", "parseGetResult://// " + settingsInfo);
        if (settingsInfo != null && settingsInfo.ap != null && settingsInfo.station != null) {
            return settingsInfo;
        }
        return null;
    }

    /**
     * Success means the "success" value reads as the text "true"; a missing key or invalid JSON
     * throws, is caught, and yields false.
     */
    private boolean parseSetResponse(String result) {
        Log.d("WiFiSettingsActivity", "parseSetResult::" + result);
        if (result == null) {
            return false;
        }
        boolean isSuccess = false;
        String success = null;
        try {
            JSONObject jsonObject = new JSONObject(result);
            success = jsonObject.getString("success");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if ("true".equals(success)) {
            isSuccess = true;
        }
        return isSuccess;
    }

    /**
     * Copies in 1 KB chunks until read returns -1, closes both streams and decodes with the
     * platform default charset.
     */
    private String readStream(InputStream stream) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] bytes = new byte[1024];
        int length;
        while ((length = stream.read(bytes)) != -1) {
            output.write(bytes, 0, length);
        }
        output.close();
        stream.close();
        return new String(output.toByteArray());
    }

    /**
     * Uses 9 s connect and read timeouts and returns the body only for HTTP 200; any other code or
     * exception gives null, and the connection is disconnected in every case.
     */
    private String httpGet(String url) {
        String result;
        HttpURLConnection urlConn = null;
        try {
            URL u = new URL(url);
            urlConn = (HttpURLConnection) u.openConnection();
            urlConn.setReadTimeout(9000 /*milliseconds*/);
            urlConn.setConnectTimeout(9000 /* milliseconds */);
            urlConn.setRequestMethod("GET");
            urlConn.setUseCaches(false);
            urlConn.connect();
            if (urlConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                result = readStream(urlConn.getInputStream());
                return result;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (urlConn != null) {
                urlConn.disconnect();
            }
        }
        return null;
    }

    /**
     * Content-Length is the UTF-8 byte count rather than the character count, so non-ASCII SSIDs
     * or passwords are measured correctly; timeouts are 5 s, and the return rules match httpGet.
     */
    private String httpPost(String url, String params) {
        String result;
        HttpURLConnection urlConn = null;
        try {
            byte[] data = params.getBytes("UTF-8");
            URL u = new URL(url);
            urlConn = (HttpURLConnection) u.openConnection();
            urlConn.setReadTimeout(5000 /*milliseconds*/);
            urlConn.setConnectTimeout(5000 /* milliseconds */);
            urlConn.setRequestMethod("POST");
            urlConn.setUseCaches(false);
            urlConn.setDoInput(true);
            urlConn.setDoOutput(true);
            urlConn.setRequestProperty("Content-Type", "application/json;charset=utf-8");
            urlConn.setRequestProperty("Content-Length", String.valueOf(data.length));
            DataOutputStream dos = new DataOutputStream(urlConn.getOutputStream());
            dos.write(data, 0, data.length);
            dos.flush();
            dos.close();
            if (urlConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                result = readStream(urlConn.getInputStream());
                return result;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (urlConn != null) {
                urlConn.disconnect();
            }
        }
        return null;
    }

    private void setLoading(boolean showLoading) {
        if (showLoading) {
            loadingView.setVisibility(View.VISIBLE);
        } else {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * 0 shows the failure layout, 1 means waiting for the phone to join, and 2 means the device is
     * connecting; any other value changes nothing.
     */
    private void setStatus(int s) {
        if (s == 0) {
            statusText.setText("");
            loadingView.setVisibility(View.INVISIBLE);
            statusLayout.setVisibility(View.VISIBLE);
        } else if (s == 1) {
            statusText.setText(getString(R.string.waiting_for_connection));
            loadingView.setVisibility(View.VISIBLE);
            statusLayout.setVisibility(View.INVISIBLE);
        } else if (s == 2){
            statusText.setText(getString(R.string.the_device_is_connecting_to_the_network_at_the_moment));
            loadingView.setVisibility(View.VISIBLE);
            statusLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The background drawable's level selects its enabled or disabled look; the button stays
     * clickable either way.
     */
    private void updateSubmitButton(boolean enable) {
        if (enable) {
            submitButton.setTextColor(0xFFffffff);
            submitButton.getBackground().setLevel(1);
        } else {
            submitButton.setTextColor(0xFF666666);
            submitButton.getBackground().setLevel(0);
        }
    }

    /**
     * Maps the connector's codes 0 to 7 to messages and returns null for any other code; the
     * result is only logged.
     */
    private String getFailureReason(int reason) {
        switch (reason) {
            case 0:
                return getString(R.string.connection_unknown_error);
            case 1:
                return getString(R.string.connection_enterprise_not_support);
            case 2:
                return getString(R.string.connection_open_not_support);
            case 3:
                return getString(R.string.connection_encrypt_not_support);
            case 4:
                return getString(R.string.error_device_type);
            case 5:
                return getString(R.string.wifi_name_error);
            case 6:
                return getString(R.string.wifi_password_not_default);
            case 7:
                return getString(R.string.wifi_password_error);
            default:
                return null;
        }
    }

    /**
     * Both outcomes show a toast and close the activity; only the message differs.
     */
    public void onConnectResult(boolean success, int failReason) {
        Log.d("WiFiSettingsActivity", "Connection failure reason:" + getFailureReason(failReason));
        if (success) {
            Toast.makeText(this, getString(R.string.connection_success), 0).show();
            this.finish();
        } else {
            Toast.makeText(this, getString(R.string.connection_failure), 0).show();
            this.finish();
        }
    }

    /**
     * Applies the slide-out exit animation after the normal finish.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.push_top_out);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        initData();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Caps both password fields at 16 characters; pasting 20 characters keeps the first 16, moves
     * the cursor to the end and shows the tip. The setText call triggers this method again, but
     * the length is then 16, so it does not loop. The early return leaves the confirm field to be
     * checked on a later call.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        int PWshort = 16;
        String tips = getString(R.string.pw_length_tips).replace("#count#", String.valueOf(PWshort));
        if (pwdInput.getText().toString().length() > PWshort) {
            pwdInput.setText(pwdInput.getText().toString().substring(0, PWshort));
            pwdInput.setSelection(PWshort);
            ToastUtils.showText(tips, 0);
            return;
        }
        if (pwdConfirmInput.getText().toString().length() > PWshort) {
            pwdConfirmInput.setText(pwdConfirmInput.getText().toString().substring(0, PWshort));
            pwdConfirmInput.setSelection(PWshort);
            ToastUtils.showText(tips, 0);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
