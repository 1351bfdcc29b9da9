/*
 * Launch screen that loads the saved identity record and then takes one of three paths. In the
 * China region with no past login, it shows the agreement dialogs and sends the user to the login
 * screen. Outside China with no past login, it gets a default access token and asks for the IP
 * location, then either opens login or reports the device. Otherwise it reports the device
 * directly. In the last two paths a home-screen task is posted 1.5 seconds later and kept in
 * pendingTask, so onDestroy and the China-IP branch can cancel it, while a separate thread warms
 * border and font data.
 */
package cn.fenvinor.hdscapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import app.card.DeviceInfo;
import app.card.FontManager;
import app.options.FenvinorApiClient;
import app.options.AsyncCallback;
import app.options.CertificateConfig;
import app.options.FontDownloader;
import app.options.LaunchHelper;
import app.options.NetworkUtils;
import app.options.SystemUtils;
import app.util.BorderRepository;

import cn.fenvinor.hdscapp.HDApplication;
import cn.fenvinor.hdscapp.base.BaseActivity;
import cn.fenvinor.hdscapp.ui.common.WxLoginActivity;
import cn.fenvinor.hdscapp.ui.dialog.FirstEntryAuthorityDialog;

import http.HttpCall;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 启动页：
 * 1. 初始化应用标识，如果是中国IP下，需同意服务协议并登录才能进入主界面，如果不是中国IP，则先走ticket流程以及判断是中国IP走登录流程。
 */
public class WelcomeActivity extends BaseActivity {
    private static final String TAG = "WelcomeActivity";
    /**
     * Created and loaded in initDeviceManager; every dialog callback and report reads or saves
     * through it, so it must be set before any of them run.
     */
    private CertificateConfig deviceManager;
    /**
     * Created with the activity on the main thread, so the delayed home task also runs on the main
     * thread.
     */
    private Handler handler = new Handler();
    /**
     * Holds the delayed home task; it stays null until scheduleHome runs, and removing a null
     * callback removes nothing.
     */
    private Runnable pendingTask;
    /**
     * Filled from isAgreeAgreement in initDeviceManager; true means the agreement was already
     * accepted, so showAuthorityDialog goes straight to login.
     */
    private boolean isFirstLaunch;
    /**
     * Set to true only when the location lookup answers "china"; while true, goHome does nothing.
     */
    private boolean isChinaIp = false;
    private String phone, machineId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131492922);
        // The background warm-up is started before the launch flow and has no ordering with it.
        initInBackground();
        startLaunchFlow();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the pending home task so it cannot start an activity after this screen is
        // destroyed.
        handler.removeCallbacks(pendingTask);
    }

    private void startLaunchFlow() {
        // Must run first, because it fills machineId, phone and deviceManager, which the next
        // lines and every later step read.
        initDeviceManager();
        DeviceInfo.getInstance().setMachineId(machineId);
        DeviceInfo.getInstance().setPhone(phone);
        boolean isChina = SystemUtils.isChina();
        boolean isLoginSuccess = deviceManager.isLoggedIn();
        //中国区域且没有登录成功过，先走协议弹窗/登录流程
        if (isChina && !isLoginSuccess) {
            showAuthorityDialog();
        } else {
            //非中国区域且没有登录成功过，先检查IP归属；否则直接上报
            if (!isChina && !isLoginSuccess) {
                checkChinaIp();
            } else {
                requestDeviceTicket();
            }
            // Home is scheduled whether or not the network calls finish; if the China answer
            // arrives after the 1.5 s delay, the home task has already run.
            scheduleHome();
        }
    }


    private void showAuthorityDialog() {
        // False means the agreement has not been accepted yet, so the two-step dialog is shown;
        // true goes straight to login.
        if (!isFirstLaunch) {
            FirstEntryAuthorityDialog dialog = FirstEntryAuthorityDialog
                    .newPrivacyInstance(
                            getString(2131689791),
                            getString(2131690430),
                            getString(2131690344),
                            getString(2131689695),
                            getString(2131689523)
                    );
            dialog.setListener(this::onFirstDialogResult);
            dialog.show(getSupportFragmentManager(), "FirstEntryAuthorityDialog");
            // Not cancelable, so the user must press one of the dialog's buttons to continue.
            dialog.setCancelable(false);
        } else {
            //如果已经确认过同意协议，登录没成功过，直接进登录页面(国内)
            startActivity(new Intent(this, WxLoginActivity.class));
            finish();
        }
    }

    private void onFirstDialogResult(int which) {
        // A result of 0 from the first dialog opens a second confirmation dialog; any other result
        // records acceptance, saves it and opens login.
        if (which == 0) {
            FirstEntryAuthorityDialog dialog = FirstEntryAuthorityDialog
                    .newInstance(
                            getString(2131690130),
                            getString(2131690132),
                            getString(2131689696),
                            getString(2131689524)
                    );
            dialog.setListener(this::onPrivacyConfirmed);
            dialog.show(getSupportFragmentManager(), "FirstEntryAuthorityDialog");
            dialog.setCancelable(false);
        } else {
            deviceManager.setAgreeAgreement(true);
            deviceManager.save();
            startActivity(new Intent(this, WxLoginActivity.class));
            finish();
        }
    }


    private void onPrivacyConfirmed(int which) {
        // 根据回调，保存同意状态到本地
        if (which == 0) {
            // A result of 0 stores refusal and closes this screen without opening login; any other
            // result stores acceptance and opens login. Both paths reach the save below, because
            // finish does not end the method.
            deviceManager.setAgreeAgreement(false);
            finish();
        } else {
            deviceManager.setAgreeAgreement(true);
            startActivity(new Intent(this, WxLoginActivity.class));
            finish();
        }
        deviceManager.save();
    }

    private void goHome() {
        // When the IP is Chinese, navigation is left to launchLoginForChina, so home is not
        // opened.
        if (!isChinaIp) {
            Intent intent = new Intent(this, HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        }
    }

    private void goLogin() {
        // Starts from the application context, which needs FLAG_ACTIVITY_NEW_TASK; CLEAR_TASK
        // removes this screen along with the rest of the task, so no finish call is needed.
        Intent intent = new Intent(HDApplication.getAppContext(), WxLoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * 登录授权,返回access_token
     */
    private void checkChinaIp() {
        // With no network, no token or IP check is attempted, but the home timer already scheduled
        // still fires.
        if (!NetworkUtils.isNetworkConnected(this)) {
            Log.d(TAG, "checkChinaIpAddress: network not available!");
            return;
        }

        FenvinorApiClient.loginDefault(new AsyncCallback.JsonCallback() {
            @Override
            public void onFailure(HttpCall call, Exception e) {
                Log.d(TAG, "onFail: +++machineOauthRequest");
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                // A non-2xx status stops here, and an empty or missing token stops below, so the
                // location is only asked for with a non-empty token.
                if (statusCode < 200 || statusCode >= 300) return;
                String accessToken = "";
                if (response != null) {
                    accessToken = response.optString("access_token");
                }
                Log.d(TAG, "onResponse: +++machineOauthRequest");
                if (!TextUtils.isEmpty(accessToken)) {
                    checkIpAddress(accessToken);
                }
            }
        });
    }

    /**
     * 检查IP地址，是否为中国
     */
    private void checkIpAddress(String accessToken) {
        FenvinorApiClient.getLocation(accessToken, new AsyncCallback.JsonCallback() {
            @Override
            public void onFailure(HttpCall call, Exception e) {
                Log.d(TAG, "onFailure: +++checkIpAddressRequest");
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                if (statusCode < 200 || statusCode >= 300) return;
                if (response != null) {
                    // optInt yields 0 when error_code is absent, so a response without it is
                    // treated as success.
                    int errorValue = response.optInt("error_code");
                    if (errorValue == 0) {
                        final String ip = response.optString("location");
                        // Only the exact lowercase string "china" leads to login; any other value,
                        // including an empty one when the key is absent, reports the device
                        // ticket.
                        if (ip.equals("china")) {
                            isChinaIp = true;
                            launchLoginForChina();
                        } else {
                            reportDeviceTicket(accessToken);
                        }
                        Log.d(TAG, "onResponse: +++checkIpAddressRequest+++" + ip);
                    }
                }
            }
        });

    }

    private void requestDeviceTicket() {
        if (!NetworkUtils.isNetworkConnected(this)) {
            Log.d(TAG, "doReport: network not available!");
            return;
        }

        FenvinorApiClient.loginDefault(new AsyncCallback.JsonCallback() {
            @Override
            public void onFailure(HttpCall call, Exception e) {
                Log.d(TAG, "onFailure: +++machineOauthRequest");
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                if (statusCode < 200 || statusCode >= 300) return;
                String accessToken = "";
                if (response != null) {
                    accessToken = response.optString("access_token");
                }
                Log.d(TAG, "onResponse: +++machineOauthRequest");
                // The token is passed even when empty, since reportDeviceTicket itself returns
                // early on an empty token.
                reportDeviceTicket(accessToken);
            }
        });
    }

    /**
     * 获取本地标识
     */
    private void initDeviceManager() {
        deviceManager = new CertificateConfig(this);
        deviceManager.load();
        phone = deviceManager.getPhone();
        machineId = deviceManager.getDeviceId();
        isFirstLaunch = deviceManager.isAgreeAgreement();
        // When no device id is stored, one is taken from SystemUtils and saved at once, so later
        // launches reuse the same id.
        if (TextUtils.isEmpty(machineId)) {
            machineId = SystemUtils.getDeviceId(this);
            deviceManager.setDeviceId(machineId);
            deviceManager.save();
        }
    }

    /*
     * 后台初始化一些数据
     * */
    private void initInBackground() {
        Thread backgroundThread = new Thread() {
            @Override
            public void run() {
                // Called only for the side effect of creating the repository singleton with the
                // application context.
                BorderRepository.getInstance(getApplicationContext());
                // Fonts are loaded only when none are present yet and the downloader reports it is
                // ready.
                if (!FontManager.hasFonts(getApplicationContext()) && FontDownloader.getInstance().isReady()) {
                    FontManager.getInstance(getApplicationContext()).loadFonts();
                }
            }
        };
        backgroundThread.start();
    }

    private void reportDeviceTicket(String accessToken) {
        // Nothing is sent without both a token and a machine id; phone is optional and added below
        // only when non-empty.
        if (TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(machineId)) return;
        Map<String, String> machinePostParams = new HashMap<>();
        machinePostParams.put("machineId", machineId);
        String clientVersion = SystemUtils.getAppVersionName(this);
        machinePostParams.put("clientVersion", clientVersion);
        //手机号不为空时一并上报
        if (!TextUtils.isEmpty(phone)) {
            machinePostParams.put("phone", phone);
        }

        // The result is only logged; the status code is not checked and no state changes.
        FenvinorApiClient.sendMachineTick(machinePostParams, accessToken, new AsyncCallback.JsonCallback() {
            @Override
            public void onFailure(HttpCall call, Exception e) {
                Log.d(TAG, "onFailure: +++reportDeviceTicket");
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                Log.d(TAG, "onResponse: +++reportDeviceTicket");
            }
        });
    }

    private void scheduleHome() {
        LaunchHelper.prepareLaunch(this);
        pendingTask = this::goHome;
        // Posts goHome 1500 ms later and keeps the runnable so it can be removed by onDestroy or
        // launchLoginForChina.
        handler.postDelayed(pendingTask, 1500);
    }

    private void launchLoginForChina() {
        // Cancels the home timer first so home cannot open, then runs goLogin on a new thread;
        // goLogin uses the application context with NEW_TASK.
        handler.removeCallbacks(pendingTask);
        Runnable loginTask = this::goLogin;
        new Thread(loginTask).start();
    }
 }
