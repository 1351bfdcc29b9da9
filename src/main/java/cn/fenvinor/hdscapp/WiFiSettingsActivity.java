/*
 * Lets the user change the Wi-Fi access-point name and password of the currently selected online
 * device over HTTP. Two switches show or hide the name and password rows. On submit the input is
 * checked, a request model is built, and a worker thread reads the device's current settings with
 * GET, fills every field still null from them, posts the merged JSON back, and reports the outcome
 * on the UI thread. initData must run before any submit, because it sets the URL, the SSID prefix
 * and the two flags that onSubmit checks.
 */
package cn.fenvinor.hdscapp;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenvinor.hdscapp.base.BaseActivity;
import cn.fenvinor.hdscapp.util.DeviceLink;
import cn.fenvinor.hdscapp.util.ToastUtils;
import cn.fenvinor.hdscapp.view.CustomSwitch;

import com.google.gson.Gson;
import com.fenvinor.applibs.common.util.KeyboardUtils;
import com.fenvinor.applibs.common.util.SystemBarHelper;
import com.fenvinor.applibs.entity.CardModel;
import com.fenvinor.applibs.entity.model.simplecolor.SimpleColorCard;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class WiFiSettingsActivity extends BaseActivity
{
    private static final String TAG = "WiFiSettingsActivity";
    private CustomSwitch mSwitchPassword;
    private CustomSwitch mSwitchSsid;
    private EditText mEdtPassword;
    private EditText mEdtPassword2;
    private EditText mEdtSsid;
    private Button mBtnSure;
    private View mLoadingView;
    private TextView mTxtProgress;
    private View mItemNewPassword;
    private View mItemConfirmPassword;
    private View mItemNewName;
    /**
     * Base URL of the device, built in initData from its IP address and PORT; empty when there is
     * no online card.
     */
    private String mRequestUrl;
    /**
     * Required start of every new SSID: the model name plus an underscore; empty when offline.
     */
    private String mSsidPrefix;
    /**
     * Stays false when the device is offline, so onSubmit refuses the request in that case too.
     */
    private boolean mSupportWifi;
    private boolean mDeviceOnline;
    /**
     * Both the GET read-back and the POST update go to this same port with no extra path.
     */
    private static final int PORT = 6104;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        initViews();
        initData();
    }

    /**
     * Sets the exit animation for every close, including the automatic one in onSettingFinish.
     */
    @Override
    public void finish()
    {
        super.finish();
        overridePendingTransition(0, R.anim.exit_to_right);
    }

    private void initViews()
    {
        setContentView(R.layout.activity_wifi_settings);
        SystemBarHelper.integrationStatusBar(this);
        mSwitchPassword = (CustomSwitch) findViewById(R.id.switch_pwd);
        mSwitchSsid = (CustomSwitch) findViewById(R.id.switch_name);
        mEdtPassword = (EditText) findViewById(R.id.et_new_pwd);
        mEdtPassword2 = (EditText) findViewById(R.id.et_confirm_new_pwd);
        mEdtSsid = (EditText) findViewById(R.id.et_new_name);
        mLoadingView = findViewById(R.id.ll_progress);
        mTxtProgress = (TextView) findViewById(R.id.tv_loading);
        mItemNewPassword = findViewById(R.id.ll_new_pwd);
        mItemConfirmPassword = findViewById(R.id.ll_confirm_new_pwd);
        mItemNewName = findViewById(R.id.ll_new_name);
        mBtnSure = (Button) findViewById(R.id.btn_sure);

        // Each switch shows or hides its own input rows; the button's look tracks whether at least
        // one switch is on.
        mSwitchPassword.setOnCheckedChangeListener((buttonView, isChecked) ->
        {
            if (isChecked)
            {
                switchSureButtonState(true);
                mItemNewPassword.setVisibility(View.VISIBLE);
                mItemConfirmPassword.setVisibility(View.VISIBLE);
            }
            else
            {
                // Turning this switch off greys the button only if the other switch is also off.
                if (!mSwitchSsid.isChecked())
                    switchSureButtonState(false);
                mItemNewPassword.setVisibility(View.GONE);
                mItemConfirmPassword.setVisibility(View.GONE);
                hideSoftInput();
            }
        });
        mSwitchSsid.setOnCheckedChangeListener((buttonView, isChecked) ->
        {
            if (isChecked)
            {
                switchSureButtonState(true);
                mItemNewName.setVisibility(View.VISIBLE);
            }
            else
            {
                if (!mSwitchPassword.isChecked())
                    switchSureButtonState(false);
                mItemNewName.setVisibility(View.GONE);
                hideSoftInput();
            }
        });
        // Runs after the listeners are attached, so any callback these calls trigger also applies
        // the hidden-row, grey-button state.
        mSwitchPassword.setChecked(false);
        mSwitchSsid.setChecked(false);

        findViewById(R.id.img_close_page).setOnClickListener(c -> onBackPressed());
        mBtnSure.setOnClickListener(c -> onSubmit());
    }

    /**
     * Changes only the text colour and the background drawable level (1 enabled, 0 disabled); the
     * click listener stays attached either way, so onSubmit still runs on a grey button.
     */
    private void switchSureButtonState(boolean enable)
    {
        if (enable)
        {
            mBtnSure.setTextColor(Color.WHITE);
            mBtnSure.getBackground().setLevel(1);
        }
        else
        {
            mBtnSure.setTextColor(0xff666666);
            mBtnSure.getBackground().setLevel(0);
        }
    }

    private void hideSoftInput()
    {
        KeyboardUtils.hideSoftInput(HDApplication.getApp(), getWindow().getDecorView());
    }

    /**
     * Reads the current card once when the screen is created; later changes to the card are not
     * seen by this screen.
     */
    private void initData()
    {
        SimpleColorCard card = DeviceLink.getInstance().getCurrentCard();
        if (card == null || !card.isOnline())
        {
            mRequestUrl = "";
            mSsidPrefix = "";
            mDeviceOnline = false;
            return;
        }

        mDeviceOnline = true;
        CardModel model = card.getModel();
        mSupportWifi = model.isSupportWiFi();
        // Only a toast here; the screen stays open and onSubmit later refuses because mSupportWifi
        // is false.
        if (!mSupportWifi)
        {
            ToastUtils.show(getString(R.string.the_dev_not_support_wifi), Toast.LENGTH_SHORT);
        }
        mRequestUrl = "http://" + card.getNetParams().getIpAddress() + ":" + PORT;
        String modelName = model.getName();
        // The model name is used as is except for one name that maps to a different prefix.
        // Example: model "A1" gives prefix "A1_", which is also prefilled into the name field.
        mSsidPrefix = ("W60-75".equals(modelName) ? "W607" : modelName) + "_";
        mEdtSsid.setText(mSsidPrefix);
    }

    private void showProgressView(boolean isShow)
    {
        if (isShow)
        {
            mLoadingView.setVisibility(View.VISIBLE);
        }
        else
        {
            mLoadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Checks only the sections whose switch is on, shows a toast for the first failed rule and
     * returns false. Example with prefix "A1_": "A1_" is rejected as empty, "B2_x" fails the
     * prefix rule, "A1_my-ap" fails the character rule, and "A1_home" passes.
     */
    private boolean isParamsLegal()
    {
        if (mSwitchSsid.isChecked())
        {
            String newSsid = mEdtSsid.getText().toString();
            if (newSsid.length() == 0 || newSsid.equals(mSsidPrefix))
            {
                ToastUtils.show(getString(R.string.wifi_name_cannot_be_empty), Toast.LENGTH_SHORT);
                return false;
            }
            else if (!newSsid.startsWith(mSsidPrefix))
            {
                ToastUtils.show(getString(R.string.wifi_name_contract), Toast.LENGTH_SHORT);
                return false;
            }
            else if (!Pattern.compile("^[A-Za-z0-9_]+$").matcher(newSsid).matches())
            {
                ToastUtils.show(getString(R.string.wifi_name_contains_illegal_char), Toast.LENGTH_SHORT);
                return false;
            }
        }
        if (mSwitchPassword.isChecked())
        {
            String newPwd = mEdtPassword.getText().toString();
            String confirmPwd = mEdtPassword2.getText().toString();
            if (!newPwd.equals(confirmPwd))
            {
                ToastUtils.show(getString(R.string.the_pwd_entered_twice_is_inconsistent), Toast.LENGTH_SHORT);
                return false;
            }
            else if (newPwd.length() > 0 && newPwd.length() < 8)
            {
                ToastUtils.show(getString(R.string.illegal_wifi_password_length), Toast.LENGTH_SHORT);
                return false;
            }
            else if (!Pattern.compile("^[A-Za-z0-9_]*$").matcher(newPwd).matches())
            {
                ToastUtils.show(getString(R.string.wifi_password_contains_illegal_char), Toast.LENGTH_SHORT);
                return false;
            }
        }
        return true;
    }

    private void onSubmit()
    {
        // Both flags come from initData; an offline device and one without Wi-Fi support get the
        // same toast.
        if (!mDeviceOnline || !mSupportWifi)
        {
            Log.d(TAG, "onSubmit::device not online or not support wifi!");
            ToastUtils.show(getString(R.string.not_connect_to_device), Toast.LENGTH_SHORT);
            return;
        }
        if (!isParamsLegal())
        {
            Log.d(TAG, "onSubmit::illegal params!");
            return;
        }

        // Null fields mark values the user did not change; the worker thread fills them from the
        // device before sending.
        WiFiSettingModel requestModel = new WiFiSettingModel();
        requestModel.ap = new WiFiSettingModel.APModel();
        if (mSwitchSsid.isChecked())
            requestModel.ap.ssid = mEdtSsid.getText().toString();
        else requestModel.ap.ssid = null;

        if (mSwitchPassword.isChecked())
            requestModel.ap.password = mEdtPassword.getText().toString();
        else requestModel.ap.password = null;

        requestModel.ap.ip = null;
        requestModel.ap.netmask = null;
        requestModel.station = new WiFiSettingModel.StationModel();
        requestModel.station.status = null;
        // The station part is always sent with enable "false"; its other fields stay null.
        requestModel.station.enable = "false";
        requestModel.station.ssid = null;
        requestModel.station.password = null;

        // The loading view stays up until onSettingFinish hides it on the UI thread.
        showProgressView(true);
        new Thread(() ->
        {
            // Fields left unset are filled from the device's current settings
            WiFiSettingModel readBackModel = parseGetResult(sendGetRequest(mRequestUrl));
            // A failed or unparsable read-back aborts before any POST, so no partial settings are
            // sent.
            if (readBackModel == null)
            {
                runOnUiThread(() -> onSettingFinish(false));
                return;
            }
            if (requestModel.ap.ssid == null)
                requestModel.ap.ssid = readBackModel.ap.ssid;
            if (requestModel.ap.password == null)
                requestModel.ap.password = readBackModel.ap.password;
            if (requestModel.ap.ip == null)
                requestModel.ap.ip = readBackModel.ap.ip;
            if (requestModel.ap.netmask == null)
                requestModel.ap.netmask = readBackModel.ap.netmask;

            // Gson leaves out null fields by default, so the station ssid, password and status do
            // not appear in the JSON body.
            String requestContent = new Gson().toJson(requestModel);
            Log.d(TAG, "onSubmit::ssid=" + requestModel.ap.ssid);
            boolean result = parseSetResult(sendPostRequest(mRequestUrl, requestContent));
            // The result is copied into a final local so the lambda can carry it to the UI thread.
            runOnUiThread(() -> onSettingFinish(result));
        }).start();
    }

    /**
     * Closes the screen on both success and failure, so a failed attempt cannot be retried here
     * without reopening it.
     */
    private void onSettingFinish(boolean isSuccess)
    {
        showProgressView(false);
        if (isSuccess)
            ToastUtils.show(getString(R.string.wifi_setting_success), Toast.LENGTH_SHORT);
        else
            ToastUtils.show(getString(R.string.wifi_setting_failed), Toast.LENGTH_SHORT);
        finish();
    }

    /**
     * Returns null when the body is null, is not valid JSON, or lacks the ap or station object;
     * callers can then read ap and station without null checks.
     */
    private WiFiSettingModel parseGetResult(String result)
    {
        Log.d(TAG, "onReadBackFinish::" + (result != null));
        WiFiSettingModel model = null;
        try
        {
            // Gson returns null for a null string and throws on malformed JSON; both cases end in
            // the null return below.
            model = new Gson().fromJson(result, WiFiSettingModel.class);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        if (model == null || model.ap == null || model.station == null)
            return null;
        return model;
    }

    /**
     * True only when the body is a JSON object whose "success" value reads as "true"; a missing
     * key, bad JSON or a null body gives false.
     */
    private boolean parseSetResult(String result)
    {
        Log.d(TAG, "parseSetResult::" + result);
        if (result == null)
            return false;
        String success = null;
        try
        {
            JSONObject json = new JSONObject(result);
            // org.json's getString converts a boolean true to "true", so both true and "true"
            // count as success.
            success = json.getString("success");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return success != null && "true".equals(success);
    }

    private String sendGetRequest(String path)
    {
        HttpURLConnection conn = null;
        String content = null;
        try
        {
            URL url = new URL(path);
            conn = (HttpURLConnection) url.openConnection();
            // The read-back allows 9 seconds each for connecting and reading, longer than the 5
            // seconds used for the POST.
            conn.setReadTimeout(9000);
            conn.setConnectTimeout(9000);
            conn.setRequestMethod("GET");
            conn.setUseCaches(false);
            conn.connect();
            // Any status other than 200 leaves content null, which parseGetResult then treats as a
            // failure.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK)
            {
                InputStream is = conn.getInputStream();
                content = readStream(is);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (conn != null)
                conn.disconnect();
        }
        return content;
    }

    private String sendPostRequest(String path, String data)
    {
        String content = null;
        HttpURLConnection conn = null;
        try
        {
            // The bytes are encoded before the connection opens, so Content-Length matches the
            // exact UTF-8 byte count sent.
            byte[] postData = data.getBytes("UTF-8");
            URL url = new URL(path);
            conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(5000);
            conn.setConnectTimeout(5000);
            conn.setRequestMethod("POST");
            conn.setUseCaches(false);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json;charset=utf-8");
            conn.setRequestProperty("Content-Length", String.valueOf(postData.length));
            // The body has to be written and closed before getResponseCode, because reading the
            // status ends the request.
            DataOutputStream os = new DataOutputStream(conn.getOutputStream());
            os.write(postData, 0, postData.length);
            os.flush();
            os.close();
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK)
            {
                InputStream is = conn.getInputStream();
                content = readStream(is);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (conn != null)
                conn.disconnect();
        }
        return content;
    }

    /**
     * Copies the stream in 1 KB chunks until end of stream, closes it, and decodes the bytes with
     * the platform default charset.
     */
    private String readStream(InputStream is) throws IOException
    {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        int buff = 0;
        byte[] buffer = new byte[1024];
        while ((buff = is.read(buffer)) != -1)
            bo.write(buffer, 0, buff);

        bo.close();
        is.close();
        return new String(bo.toByteArray());
    }

    //region Model
    static class WiFiSettingModel
    {
        public APModel ap;
        public StationModel station;

        static class APModel
        {
            public String ssid;
            public String password;
            public String ip;
            public String netmask;

            /**
             * Compares the four fields with isTextEqual, so a null field equals an empty one. Its
             * parameter type is APModel, so it overloads rather than overrides Object.equals and
             * is chosen only when the argument's static type is APModel.
             */
            public boolean equals(APModel model)
            {
                return model != null &&
                    isTextEqual(model.ssid, ssid) &&
                    isTextEqual(model.password, password) &&
                    isTextEqual(model.ip, ip) &&
                    isTextEqual(model.netmask, netmask);
            }
        }

        static class StationModel
        {
            public String enable;
            public String ssid;
            public String password;
            public Integer status;

            /**
             * Compares enable, ssid and password with isTextEqual; status is not compared.
             */
            public boolean equals(StationModel model)
            {
                return model != null &&
                    isTextEqual(model.enable, enable) &&
                    isTextEqual(model.ssid, ssid) &&
                    isTextEqual(model.password, password);
            }
        }

        /**
         * Treats null and "" as equal: isTextEqual(null, "") is true, and isTextEqual("a", null)
         * is false.
         */
        static boolean isTextEqual(String t1, String t2)
        {
            if (TextUtils.isEmpty(t1))
                return TextUtils.isEmpty(t2);
            return t1.equals(t2);
        }
    }
    //endregion
}
