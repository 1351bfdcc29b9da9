/*
 * Gates entry to the home screen behind phone verification and device registration. Sending a code
 * chains two requests: a default machine login for an access token, then an SMS request with that
 * token and the phone number. A successful SMS request starts a 120-second countdown that blocks
 * resending. Submitting checks the phone format, the code and the agreement box, logs in with
 * phone and code, and uses the returned token to register this device. A successful registration
 * saves the phone, updates DeviceInfo and opens HomeActivity. Request failures go through
 * showRequestError, which ends in a toast that also hides the loading view.
 */
package cn.fenvinor.hdscapp.ui.common;

import http.HttpCall;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.ui.HomeActivity;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import app.options.AsyncCallback;
import app.options.CertificateConfig;
import app.options.FenvinorApiClient;
import app.options.LaunchHelper;
import app.options.NetworkUtils;
import app.options.SystemUtils;
import app.options.ToastUtils;

import app.card.DeviceInfo;

import app.util.LanguageUtil;
import app.util.StatusBarHelper;

import org.json.JSONObject;

public class SafetyCertificateRegisteredActivity extends AppCompatActivity {

    private View loadingView;
    private TextView statusText;
    private EditText phoneInput;
    private EditText codeInput;
    private TextView sendCodeButton;
    private CheckBox agreeCheckBox;
    /**
     * Created during construction on the main thread, so countdown ticks run on the UI thread.
     */
    private Handler handler = new Handler();
    /**
     * Seconds left before a new code may be requested; 0 means no countdown is running.
     */
    private int countdownSeconds = 0;
    private Runnable countdownTask;
    /**
     * Loaded from deviceStore, or generated and saved on first run. It is replaced by the
     * machine_id returned after registration.
     */
    private String machineId;
    private String phoneNumber;
    private CertificateConfig deviceStore;
    /**
     * Token from the default machine login. It is assigned only when that response carries a JSON
     * body.
     */
    private String oauthToken;

    private void verifyPhoneCode() {
        // Checks run in order: phone format, non-empty code, agreement box. The first failure
        // shows its toast and stops before any request or loading view.
        if (!isValidPhone(phoneInput.getText().toString())) {
            ToastUtils.showText(getString(R.string.phone_authentication), Toast.LENGTH_SHORT);
            return;
        }
        if (TextUtils.isEmpty(codeInput.getText())) {
            ToastUtils.showText(getString(R.string.verification_code), Toast.LENGTH_SHORT);
            return;
        }
        if (!agreeCheckBox.isChecked()) {
            ToastUtils.showText(getString(R.string.read_and_agree), Toast.LENGTH_SHORT);
            return;
        }
        showLoading(getString(R.string.text_Loading));
        Map<String, String> params = new HashMap<>();
        params.put("Phone", phoneInput.getText().toString());
        params.put("Code", codeInput.getText().toString());
        FenvinorApiClient.loginWithPhone(params, new AsyncCallback.JsonCallback() {
            @Override
            public void onFailure(HttpCall call, Exception e) {
                showRequestError(-1, 1);
            }

            @Override
            public void onSuccess(int statusCode, JSONObject json) {
                // A 2xx with a non-empty access_token chains straight into registerDevice. A 2xx
                // without one is reported as 10000, a code no specific branch of showRequestError
                // matches, so it gets the generic type 1 message.
                if (statusCode >= 200 && statusCode < 300) {
                    String token = json != null ? json.optString("access_token") : "";
                    Log.d("SafetyCertificate", "onResponse: +++confirm");
                    if (!TextUtils.isEmpty(token)) {
                        registerDevice(token);
                    } else {
                        showRequestError(10000, 1);
                    }
                } else {
                    showRequestError(statusCode, 1);
                }
            }
        });
    }

    private void sendVerificationCode() {
        // Only emptiness is checked here; the phone format is checked at submit.
        if (TextUtils.isEmpty(phoneInput.getText())) {
            ToastUtils.showText(getString(R.string.phone_authentication), Toast.LENGTH_SHORT);
            return;
        }
        // A running countdown blocks a resend even apart from the button's clickable state.
        if (countdownSeconds > 0) {
            return;
        }
        showLoading(getString(R.string.text_Identify));
        this.requestMachineOauth();
    }

    /**
     * Builds prefix + service + separator + privacy and marks both names as blue underlined links.
     * With lengths 6, 4 and 4, the service span is [6, 10), the separator sits at 10, and the
     * privacy span is [11, 15), which ends the 15-character text. The +1 skips the one-character
     * separator.
     */
    private SpannableString buildAgreementText() {
        String prefix = getString(R.string.read_agree_in_protocol);
        String service = getString(R.string.service_agreement);
        String privacy = getString(R.string.privacy_policy);
        String fullText = prefix + service + "、" + privacy;
        int linkColor = Color.parseColor("#3399ff");
        int servicePosStart = prefix.length();
        int servicePosEnd = prefix.length() + service.length();

        SpannableString spannableString = new SpannableString(fullText);
        spannableString.setSpan(new UnderlineSpan(), servicePosStart, servicePosEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
                                    @Override
                                    public void onClick(View widget) {
                                        startActivity(new Intent(getApplicationContext(), LoginServiceAgreementActivity.class));
                                    }
                                }, servicePosStart, servicePosEnd,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(linkColor), servicePosStart, servicePosEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        int privacyPosStart = prefix.length() + service.length() + 1;
        int privacyPosEnd = prefix.length() + service.length() + 1 + privacy.length();

        spannableString.setSpan(new UnderlineSpan(), privacyPosStart, privacyPosEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
                                    @Override
                                    public void onClick(View widget) {
                                        startActivity(new Intent(getApplicationContext(), PrivacyAgreementActivity.class));
                                    }
                                }, privacyPosStart, privacyPosEnd,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(linkColor), privacyPosStart, privacyPosEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableString;
    }

    private void requestPhoneCode(String token) {
        // An empty token sends nothing; the only caller passes a token it has already checked as
        // non-empty.
        if (!TextUtils.isEmpty(token)) {
            Map<String, String> params = new HashMap<>();
            params.put("Phone", phoneInput.getText().toString());
            params.put("Token", token);
            FenvinorApiClient.sendSmsCode(params, new AsyncCallback.JsonCallback() {
                @Override
                public void onFailure(HttpCall call, Exception e) {
                    showRequestError(-1, 2);
                }

                @Override
                public void onSuccess(int statusCode, JSONObject json) {
                    Log.d("SafetyCertificate", "onResponse: +++getPhoneCodeRequest");
                    if (statusCode >= 200 && statusCode < 300) {
                        // Loading is hidden on any 2xx before the body is examined.
                        loadingView.setVisibility(View.GONE);
                        if (json == null) {
                            showRequestError(10000, 2);
                        } else {
                            // A body without error_code reads as 0 through optInt and counts as
                            // success. The codes -1, -2, -3 and -100 map to the one-minute,
                            // one-hour, one-day and phone-error messages, and any other code gives
                            // the generic send failure.
                            int code = json.optInt("error_code");
                            if (code == 0) {
                                countdownSeconds = 120;
                                codeInput.requestFocus();
                                startCountdown();
                            } else if (code == -1) {
                                showMessage(getString(R.string.text_phone_number_one_minute_text));
                            } else if (code == -2) {
                                showMessage(getString(R.string.text_phone_number_one_hour_text));
                            } else if (code == -3) {
                                showMessage(getString(R.string.text_phone_number_one_day_text));
                            } else if (code == -100) {
                                showMessage(getString(R.string.text_phone_error_text));
                            } else {
                                showRequestError(10000, 2);
                            }
                        }
                    } else {
                        showRequestError(statusCode, 2);
                    }
                }
            });
        }
    }

    /**
     * Runs after initViews. It copies the stored identity into the DeviceInfo singleton and, when
     * there is no connection, shows a dialog that back or outside taps cannot dismiss.
     */
    private void initDeviceState() {
        loadDeviceIdentity();
        DeviceInfo.getInstance().setMachineId(machineId);
        DeviceInfo.getInstance().setPhone(phoneNumber);
        if (!NetworkUtils.isNetworkConnected(this)) {
            showPermissionDialog();
        }
    }

    private void initViews() {
        loadingView = findViewById(R.id.ll_loading);
        statusText = findViewById(R.id.tv_info);
        phoneInput = findViewById(R.id.et_phone_number);
        codeInput = findViewById(R.id.edittext_code);
        sendCodeButton = findViewById(R.id.button_send_code);
        sendCodeButton.setOnClickListener(this::onSendCodeClick);
        agreeCheckBox = findViewById(R.id.checkbox_agree);
        TextView textView = findViewById(R.id.text_agreement);
        textView.setText(buildAgreementText());
        // Without this movement method the ClickableSpans from buildAgreementText would not
        // receive taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        findViewById(R.id.tv_next).setOnClickListener(this::onSubmitClick);
        // The loading overlay starts hidden; showLoading reveals it for each request.
        loadingView.setVisibility(View.GONE);
    }

    private boolean isValidPhone(String phone) {
        // Accepts exactly 11 digits with a leading 1. For example, 12345678901 passes, while a
        // 10-digit string or one containing spaces or a plus sign fails.
        Pattern pattern = Pattern.compile("^1[0-9]\\d{9}$");
        return pattern.matcher(phone).matches();
    }

    private void onSendCodeClick(View v) {
        sendVerificationCode();
    }

    private void onSubmitClick(View v) {
        verifyPhoneCode();
    }

    private void openSettings(DialogInterface dialog, int which) {
        // Opens the system Settings screen through its standard action string.
        startActivity(new Intent("android.settings.SETTINGS"));
    }

    /**
     * Decrements before displaying. From 120, the first tick shows 119, and the tick that reaches
     * 0 shows 0 and posts once more. That last tick, about 120 seconds after the start, restores
     * the reacquire label and makes the button clickable again.
     */
    private void tickCountdown() {
        if (countdownSeconds > 0) {
            countdownSeconds -= 1;
            sendCodeButton.setText(countdownSeconds + getString(R.string.text_sec));
            handler.postDelayed(countdownTask, 1000);
        } else {
            sendCodeButton.setText(getString(R.string.phone_reacquire));
            sendCodeButton.setClickable(true);
        }
    }

    /**
     * A device id is generated with SystemUtils and saved only when none is stored, so later
     * launches reuse the stored id.
     */
    private void loadDeviceIdentity() {
        deviceStore = new CertificateConfig(this);
        deviceStore.load();
        phoneNumber = deviceStore.getPhone();
        machineId = deviceStore.getDeviceId();
        if (TextUtils.isEmpty(machineId)) {
            machineId = SystemUtils.getDeviceId(this);
            deviceStore.setDeviceId(machineId);
            deviceStore.save();
        }
    }

    // type: 0 机器授权, 1 手机号登录, 2 发送验证码, 3 注册设备
    private void showRequestError(int statusCode, int type) {
        // -1 marks transport failures and 5xx marks server errors, whatever the type. Below that,
        // the type selects 400/401-specific texts, and anything unmatched, including the 10000
        // used for unusable 2xx bodies, falls through to a per-type fallback. For example, (401,
        // 3) shows the 401 text, (403, 2) the send-verification failure, and (400, 0) the combined
        // 400/401 text.
        if (statusCode == -1) {
            showMessage(getString(R.string.request_fail_err_not_web_with_retry_text));
        } else if (statusCode >= 500 && statusCode < 600) {
            showMessage(getString(R.string.request_fail_err_500_with_retry_text));
        } else {
            if (type == 0) {
                if (statusCode == 400 || statusCode == 401) {
                    showMessage(getString(R.string.request_fail_err_400_401_with_retry_text));
                    return;
                }
            } else if (type == 1) {
                if (statusCode == 400) {
                    showMessage(getString(R.string.request_fail_err_400_with_retry_text));
                    return;
                }
                if (statusCode == 401) {
                    showMessage(getString(R.string.request_fail_err_400_401_with_retry_text));
                    return;
                }
            } else if (statusCode == 401) {
                showMessage(getString(R.string.request_fail_err_401_with_retry_text));
                return;
            }
            
            if (type == 0 || type == 1) {
                showMessage(getString(R.string.custom_error_with_retry_text));
            } else {
                showMessage(type == 2 ? getString(R.string.text_phone_Send_verification_failed) : getString(R.string.error_login_failed_with_retry_text));
            }
        }
    }

    private void showMessage(String message) {
        // Hiding the overlay here lets every error and notice path end the loading state.
        loadingView.setVisibility(View.GONE);
        ToastUtils.showText(message, Toast.LENGTH_SHORT);
    }

    /**
     * First step of sending a code: the default login's token feeds requestPhoneCode. A 2xx that
     * leaves the token empty is reported as 10000 with type 0.
     */
    private void requestMachineOauth() {
        AsyncCallback.JsonCallback callback = new AsyncCallback.JsonCallback() {
            @Override
            public void onFailure(HttpCall call, Exception e) {
                showRequestError(-1, 0);
            }

            @Override
            public void onSuccess(int statusCode, JSONObject json) {
                if (statusCode >= 200 && statusCode < 300) {
                    if (json != null) {
                        oauthToken = json.optString("access_token");
                    }
                    Log.d("SafetyCertificate", "onResponse: +++machineOauthRequest++");
                    if (!TextUtils.isEmpty(oauthToken)) {
                        requestPhoneCode(oauthToken);
                    } else {
                        showRequestError(10000, 0);
                    }
                } else {
                    showRequestError(statusCode, 0);
                }
            }
        };
        FenvinorApiClient.loginDefault(callback);
    }

    /**
     * Sends machineId from SystemUtils.getDeviceId, system Android, and an information map of
     * software version, model and operator name. The request is authenticated with the token from
     * the phone login.
     */
    private void registerDevice(String token) {
        if (TextUtils.isEmpty(token)) {
            return;
        }
        Map<String, Object> information = new HashMap<>();
        information.put("Software Version", SystemUtils.getSystemVersion());
        information.put("Model", SystemUtils.getSystemModel());
        information.put("Mobile Network", SystemUtils.getOperatorName(this));
        
        Map<String, Object> params = new HashMap<>();
        params.put("machineId", SystemUtils.getDeviceId(this));
        params.put("system", "Android");
        params.put("information", information);
        
        FenvinorApiClient.signIn(params, token, new AsyncCallback.JsonCallback() {
            @Override
            public void onFailure(HttpCall call, Exception e) {
                showRequestError(-1, 3);
            }

            @Override
            public void onSuccess(int statusCode, JSONObject json) {
                Log.d("SafetyCertificate", "onResponse: +++registerDeviceRequest");
                if (statusCode >= 200 && statusCode < 300) {
                    loadingView.setVisibility(View.GONE);
                    if (json == null) {
                        showRequestError(10000, 3);
                    } else {
                        // error_code 0 completes registration with the returned machine_id. 1
                        // shows the quantity-limit message, and anything else shows the generic
                        // registration failure.
                        int code = json.optInt("error_code");
                        if (code == 0) {
                            machineId = json.optString("machine_id");
                            onRegisterSuccess();
                        } else if (code == 1) {
                            showMessage(getString(R.string.text_exceeding_quantity_control_text));
                        } else {
                            showRequestError(10000, 3);
                        }
                    }
                } else {
                    showRequestError(statusCode, 3);
                }
            }
        });
    }

    private void onRegisterSuccess() {
        // The phone is written to deviceStore only here, after registration succeeds, so an
        // abandoned attempt leaves the stored phone unchanged. prepareLaunch runs before
        // HomeActivity starts, and finish removes this screen from the back stack.
        String phone = phoneInput.getText().toString();
        deviceStore.setPhone(phone);
        deviceStore.save();
        DeviceInfo.getInstance().setPhone(phone);
        LaunchHelper.prepareLaunch(this);
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }

    private void showLoading(String message) {
        loadingView.setVisibility(View.VISIBLE);
        statusText.setText(message);
    }

    private void showPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.text_network_permissions));
        builder.setMessage(getString(R.string.text_Please_start_Variable_Data_Services));
        builder.setPositiveButton(R.string.A_set, this::openSettings);
        builder.setCancelable(false);
        builder.create().show();
    }

    private void startCountdown() {
        // The button is disabled before the first tick, which is posted immediately rather than
        // delayed.
        sendCodeButton.setClickable(false);
        countdownTask = this::tickCountdown;
        handler.post(countdownTask);
    }

    @Override
    public void onBackPressed() {
        // Back closes this screen directly instead of calling super.
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LanguageUtil.applyLanguage(this);
        setContentView(R.layout.activity_safety_certificate_registered);
        StatusBarHelper.setup(this);
        initViews();
        initDeviceState();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes a pending countdown tick so it does not touch views after destroy.
        handler.removeCallbacks(countdownTask);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Reports page pause and resume to the Umeng analytics agent, which pairs them for session
        // tracking.
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
