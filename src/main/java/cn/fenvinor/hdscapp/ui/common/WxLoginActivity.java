/*
 * Signs a user in with WeChat through the SDK and then registers the device with the app's own
 * backend. onCreate registers for events, binds views, creates the IWXAPI and builds the localized
 * label and agreement links. Tapping the WeChat button sends an authorization request, but only
 * while the terms box is checked. The SDK result comes back as a WeiXinModel event, and a
 * successful type-1 result opens HomeActivity and starts a chain of asynchronous calls: backend
 * login, app secret fetch, code-for-token exchange, token check with refresh, user info fetch and
 * device sign-in. Each step starts the next one from its success callback, and the tokenModel
 * field carries the exchanged token between steps.
 */
package cn.fenvinor.hdscapp.ui.common;

import http.HttpCall;
import http.HttpRequest;
import http.HttpResponse;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.entity.model.WeiXinAppSecret;
import cn.fenvinor.hdscapp.entity.model.WeiXinModel;
import cn.fenvinor.hdscapp.entity.model.WeiXinTokenModel;
import cn.fenvinor.hdscapp.entity.model.WeiXinUserInfoModel;
import cn.fenvinor.hdscapp.entity.model.WxMachineRegisterModel;
import cn.fenvinor.hdscapp.ui.HomeActivity;

import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;

import callback.ParsedCallback;
import event.EventBusManager;
import app.options.AsyncCallback;
import app.options.CertificateConfig;
import app.options.FenvinorApiClient;
import app.options.SystemUtils;
import app.options.ToastUtils;

import org.json.JSONObject;

import request.AppContext;

import app.util.LanguageUtil;
import app.util.StatusBarHelper;

import org.greenrobot.eventbus.Subscribe;

public class WxLoginActivity extends AppCompatActivity {

    private static final String TAG = "WxLoginActivity";
    /**
     * Created and loaded in setupWxApi; fetchUserInfo later writes the WeChat nickname into it and
     * saves it.
     */
    private CertificateConfig accountHelper;
    private ImageView wechatLoginButton;
    private TextView wechatLabel;
    private TextView certificateLink;
    /**
     * Filled by requestAccessToken on success; checkAuthToken's callback reads this field rather
     * than its own parameter.
     */
    private WeiXinTokenModel tokenModel;
    private CheckBox agreeCheckBox;

    private IWXAPI wxApi;
    private ImageView wechatIcon;

    private TextView agreementText;
    /**
     * elapsedRealtime of the last back press that showed the exit hint.
     */
    private long lastBackPressTime;


    @Override
    public void onBackPressed() {
        // Press back twice to exit
        long currentBackPressTime = SystemClock.elapsedRealtime();
        // Example: a press at 10000 ms shows the toast and stores 10000; a second press at 11500
        // ms is within 2000 ms and finishes the activity, while one at 12500 ms shows the toast
        // again and restarts the window.
        if (currentBackPressTime - lastBackPressTime > 2000) {
            Toast.makeText(this, getString(2131690126), Toast.LENGTH_SHORT).show();
            lastBackPressTime = currentBackPressTime;
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131492925);
        StatusBarHelper.setup(this);
        // The check stops a second registration if onCreate runs again; onDestroy undoes it with
        // the same check so events stop reaching a destroyed activity.
        if (!EventBusManager.getDefault().isRegistered(this)) {
            EventBusManager.getDefault().register(this);
        }
        // findViews must run first, because setupWxApi writes into the icon, label and agreement
        // views and setupListeners attaches handlers to the buttons.
        findViews();
        setupWxApi();
        setupListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBusManager.getDefault().isRegistered(this)) {
            EventBusManager.getDefault().unregister(this);
        }
    }

    /**
     * Receives the SDK login result from the event bus and ignores every type other than 1. Error
     * code 0 opens HomeActivity and starts the backend chain with the returned code; any other
     * code only shows a toast.
     */
    @Subscribe
    public void onEventMainThread(WeiXinModel weiXin) {
        Log.d(TAG, "onEventMainThread weiXin->type->:" + weiXin.getType());
        if (weiXin.getType() == 1) {// 1 -> WeChat login
            Log.d(TAG, "onEventMainThread weiXin->getErrorCode->:" + weiXin.getErrorCode());
            if (weiXin.getErrorCode() == 0) {
                startActivity(new Intent(WxLoginActivity.this, HomeActivity.class));
                requestWxAccessToken(weiXin);
            } else {
                ToastUtils.showTextShort(getString(2131689975));
            }
        }
    }

    private void setupWxApi() {
        // registerApp must run before sendReq so WeChat accepts requests from this app id; the
        // true argument turns on the SDK's signature check.
        wxApi = WXAPIFactory.createWXAPI(this, APP_ID, true);
        wxApi.registerApp(APP_ID);
        boolean isChinese = LanguageUtil.isChinese(this);

        // LanguageUtil picks between two icon resources and between the Chinese and English label.
        wechatIcon.setImageResource(isChinese ? 2131230817 : 2131230818);
        wechatLabel.setText(isChinese ? "微信登录" : "WeChat");

        // Agreement text with clickable links
        agreementText.setText(buildAgreementText());
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());

        // Loads stored account data here so that fetchUserInfo can add the nickname and save it.
        accountHelper = new CertificateConfig(this);
        accountHelper.load();
    }


    private void setupListeners() {
        wechatLoginButton.setOnClickListener(this::onWechatLoginClick);
        certificateLink.setOnClickListener(this::onCertificateLinkClick);
    }


    private void findViews() {
        wechatLoginButton = findViewById(R.id.wechat_login_button);
        wechatLabel = findViewById(R.id.wechat_label_textview);
        certificateLink = findViewById(R.id.certificate_link_textview);
        wechatIcon = findViewById(R.id.wechat_logo_imageview);

        agreeCheckBox = findViewById(R.id.agree_terms_checkbox);
        agreementText = findViewById(R.id.agreement_text);
    }

    /**
     * Joins three strings as first, second, the separator "、" and fourth. The second and fourth
     * pieces become blue, underlined links to the service agreement and privacy agreement screens.
     * Clicks only arrive because setupWxApi sets LinkMovementMethod on the TextView.
     */
    private SpannableString buildAgreementText() {
        // 1. Text to be dealt with
        String first = getString(2131690152);        // Before part
        String second = getString(2131690262); // Clicked part
        String fourth = getString(2131690129);  // Second clicked part

        String total = first + second + "、" + fourth; // Full text

        int colorBlue = Color.parseColor("#3399ff"); // Blue

        // 2. Calculate the start and end position of the second part
        int start = first.length();
        // Example: if first is 10 characters and second is 6, the first link spans indexes 10 to
        // 16, with the end exclusive.
        int end = first.length() + second.length();

        // 3. Create SpannableString with full text
        SpannableString spannable = new SpannableString(total);

        // 4. Set underlines for the second part
        spannable.setSpan(
                new UnderlineSpan(),
                start,
                end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        // 5. Set click events for the second part
        spannable.setSpan(
                new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View view) {
                        startActivity(new Intent(getApplicationContext(), LoginServiceAgreementActivity.class));
                    }
                },
                start,
                end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        // 6. Set the text color of the second part to blue
        spannable.setSpan(
                new ForegroundColorSpan(colorBlue),
                start,
                end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        // 7. Set underline, click event and blue color for the part after the separator
        int start2 = first.length() + second.length() + 1;
        // The +1 skips the one-character separator; with first 10, second 6 and fourth 8, the
        // second link spans 17 to 25 and the separator at 16 stays plain.
        int end2 = first.length() + second.length() + 1 + fourth.length();

        spannable.setSpan(
                new UnderlineSpan(),
                start2,
                end2,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                startActivity(new Intent(getApplicationContext(), PrivacyAgreementActivity.class));

            }
        }, start2, end2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannable.setSpan(
                new ForegroundColorSpan(colorBlue),
                start2,
                end2,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        return spannable;
    }


    private void onWechatLoginClick(View v) {
        // Nothing is sent to WeChat until the terms box is checked; otherwise a toast appears and
        // the click ends here.
        if (!agreeCheckBox.isChecked()) {
            ToastUtils.showText(getString(2131690120), Toast.LENGTH_SHORT);
            return;
        }

        if (wxApi.isWXAppInstalled()) {
            SendAuth.Req req = new SendAuth.Req();
            // The snsapi_userinfo scope lets fetchUserInfo read the profile later; state carries
            // the current time in milliseconds.
            req.scope = "snsapi_userinfo";
            req.state = String.valueOf(System.currentTimeMillis());
            wxApi.sendReq(req);
        } else {
            ToastUtils.showTextShort(getString(2131689591));
        }
    }

    private void onCertificateLinkClick(View v) {
        startActivity(new Intent(this, SafetyCertificateRegisteredActivity.class));
    }

    /**
     * Last WeChat call in the chain: reads the profile with the access token and openid, saves the
     * nickname and hands the profile to registerMachine.
     */
    private void fetchUserInfo(WeiXinTokenModel tokenModel) {
        String userInfoUrl = "https://api.weixin.qq.com/sns/userinfo?access_token="
                + tokenModel.getAccess_token() + "&openid="
                + tokenModel.getOpenid();
        AppContext.get(userInfoUrl)
                .enqueue(new ParsedCallback<WeiXinUserInfoModel>() {
                    @Override
                    public void onSuccess(WeiXinUserInfoModel model, HttpRequest request, HttpResponse response) {
                        accountHelper.setWxNickname(model.getNickname());
                        accountHelper.save();
                        registerMachine(model);
                    }

                    @Override
                    public WeiXinUserInfoModel parseResponse(HttpResponse response) throws IOException {
                        // Gson maps the JSON body onto the model; a non-2xx status or a missing
                        // body gives null instead.
                        if (response.isSuccessful() && response.body() != null) {
                            Gson gson = new Gson();
                            return gson.fromJson(response.body().string(), WeiXinUserInfoModel.class);
                        }
                        return null;
                    }
                });
    }

    /**
     * Runs when the token check reports a nonzero errcode. It trades the refresh token for a new
     * token and continues to fetchUserInfo only on a 2xx status. The new token goes straight to
     * fetchUserInfo and is not stored in tokenModel.
     */
    private void refreshAccessToken(WeiXinTokenModel tokenModel) {
        String refreshTokenUrl = "https://api.weixin.qq.com/sns/oauth2/refresh_token?appid=" + WxLoginActivity.APP_ID + "&grant_type=refresh_token" + "&refresh_token=" + tokenModel.getRefresh_token();
        AppContext.get(refreshTokenUrl)
                .enqueue(new ParsedCallback<WeiXinTokenModel>() {
                    @Override
                    public void onSuccess(WeiXinTokenModel model, HttpRequest request, HttpResponse response) {
                        Log.d(TAG, "getRefreshAuthorization->onSuccess->" + model.toString());
                        if (response.isSuccessful()) {
                            fetchUserInfo(model);
                        }
                    }

                    @Override
                    public WeiXinTokenModel parseResponse(HttpResponse response) throws IOException {
                        if (response.isSuccessful() && response.body() != null) {
                            Gson gson = new Gson();
                            return gson.fromJson(response.body().string(), WeiXinTokenModel.class);
                        }
                        return null;
                    }
                });
    }

    /**
     * Asks WeChat whether the token is still valid, parsing the reply into a WeiXinTokenModel only
     * to read errcode. Zero leads to fetchUserInfo and any other value to refreshAccessToken, both
     * with the tokenModel field, which is the same object requestAccessToken passes in.
     */
    private void checkAuthToken(WeiXinTokenModel tokenModel) {
        String authCheckUrl = "https://api.weixin.qq.com/sns/auth?access_token=" + tokenModel.getAccess_token() + "&openid=" + tokenModel.getOpenid();
        AppContext.get(authCheckUrl)
                .enqueue(new ParsedCallback<WeiXinTokenModel>() {
                    @Override
                    public void onSuccess(WeiXinTokenModel model, HttpRequest request, HttpResponse response) {
                        if (model.getErrcode() == 0) {
                            // Token is valid; proceed to fetch user info
                            fetchUserInfo(WxLoginActivity.this.tokenModel);
                        } else {
                            refreshAccessToken(WxLoginActivity.this.tokenModel);
                        }
                    }

                    @Override
                    public WeiXinTokenModel parseResponse(HttpResponse response) throws IOException {
                        if (response.isSuccessful() && response.body() != null) {
                            Gson gson = new Gson();
                            return gson.fromJson(response.body().string(), WeiXinTokenModel.class);
                        }
                        return null;
                    }
                });
    }

    /**
     * Trades the one-time code from the SDK, together with the secret fetched from the backend,
     * for an access token. On a 2xx reply the token is stored in tokenModel before checkAuthToken
     * runs, because that check's callback reads the field.
     */
    private void requestAccessToken(String code, String appSecret) {
        String url = "https://api.weixin.qq.com/sns/oauth2/access_token"
                + "?appid=" + WxLoginActivity.APP_ID
                + "&secret=" + appSecret
                + "&code=" + code
                + "&grant_type=authorization_code";
        AppContext.get(url)
                .enqueue(new ParsedCallback<WeiXinTokenModel>() {
                    @Override
                    public void onSuccess(WeiXinTokenModel model, HttpRequest request, HttpResponse response) {
                        if (response.isSuccessful()) {
                            tokenModel = model;
                            checkAuthToken(tokenModel);
                        }
                    }

                    @Override
                    public WeiXinTokenModel parseResponse(HttpResponse response) throws IOException {
                        if (response.isSuccessful() && response.body() != null) {
                            Gson gson = new Gson();
                            return gson.fromJson(response.body().string(), WeiXinTokenModel.class);
                        }
                        return null;
                    }
                });
    }

    /**
     * Fetches the WeChat app secret from the backend with the token from requestWxAccessToken.
     * Only a 2xx status with a parsed body continues to requestAccessToken with the same code. Any
     * other result shows a toast, and transport failures show the exception message.
     */
    private void requestAppSecret(String code, String token) {
        AsyncCallback callback = new AsyncCallback<WeiXinAppSecret>() {
            @Override
            public WeiXinAppSecret parseResponse(HttpCall call, HttpResponse response) {
                Log.d(TAG, "getWxLogin->onParseResponse-isSuccessful->" + response.isSuccessful());
                if (response.isSuccessful() && response.body() != null) {
                    // A failed body read is logged and null is returned, so a null bean reaching
                    // onSuccess takes the toast branch.
                    try {
                        Gson gson = new Gson();
                        return gson.fromJson(response.body().string(), WeiXinAppSecret.class);
                    } catch (IOException e) {
                        Log.e(TAG, "getWxLogin->onParseResponse->read body failed", e);
                    }
                }
                return null;
            }

            @Override
            public void onSuccess(int statusCode, WeiXinAppSecret responseBean) {
                if (statusCode >= 200 && statusCode < 300 && responseBean != null) {
                    requestAccessToken(code, responseBean.getData().getAppSecret());
                } else {
                    ToastUtils.showTextShort(getString(2131689975));
                }
            }

            @Override
            public void onFailure(HttpCall call, Exception exception) {
                ToastUtils.showTextShort(exception.getMessage());
            }
        };
        FenvinorApiClient.getWeChatAppSecret(token, callback);
    }

    /**
     * First step after the SDK result: logs in to the backend through loginDefault and passes the
     * backend access_token, together with the WeChat code, to requestAppSecret. A non-2xx reply
     * ends the chain without any message.
     */
    private void requestWxAccessToken(WeiXinModel weiXin) {
        AsyncCallback callback = new AsyncCallback.JsonCallback() {

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                if (statusCode >= 200 && statusCode < 300 && response != null) {
                    requestAppSecret(weiXin.getCode(), response.optString("access_token"));
                }
            }

            @Override
            public void onFailure(HttpCall call, Exception exception) {
                ToastUtils.showTextShort(exception.getMessage());
            }
        };
        FenvinorApiClient.loginDefault(callback);
    }

    /**
     * Builds the device record from the device id, WeChat openid, Android version and brand and
     * model. It then logs in to the backend again and posts the record with wxMachineSignIn.
     * Success is only logged, and a failure at either step shows the exception message.
     */
    private void registerMachine(WeiXinUserInfoModel weiXin) {
        WxMachineRegisterModel model = new WxMachineRegisterModel();
        model.machineId = SystemUtils.getDeviceId(this);
        model.wechatOpenid = weiXin.getOpenid();
        model.system = SystemUtils.getAndroidVersion();
        model.information = SystemUtils.getBrandAndModel();
        FenvinorApiClient.loginDefault(new AsyncCallback.JsonCallback() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                if (statusCode >= 200 && statusCode < 300 && response != null) {
                    // The sign-in uses the token from this second login, not the one fetched in
                    // requestWxAccessToken.
                    FenvinorApiClient.wxMachineSignIn(model, response.optString("access_token"), new AsyncCallback.ResponseCallback() {
                        @Override
                        public void onSuccess(int statusCode, HttpResponse response) {
                            Log.d(TAG, "getWxMachineRegister->certificateDeviceOauth->onResponse++++");
                        }

                        @Override
                        public void onFailure(HttpCall call, Exception exception) {
                            ToastUtils.showTextShort(exception.getMessage());
                        }
                    });
                }
            }

            @Override
            public void onFailure(HttpCall call, Exception exception) {
                ToastUtils.showTextShort(exception.getMessage());
            }
        });
    }

    /**
     * Used to create and register the IWXAPI and as the appid in the token exchange and refresh
     * URLs, so all of them name the same WeChat app.
     */
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
}
