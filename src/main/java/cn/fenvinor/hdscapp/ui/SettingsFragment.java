/*
 * A settings screen for the selected single-color card, where each row either opens a settings
 * activity or sends a power-on, power-off or time-sync command to the card. A click first passes
 * the shared click throttle. Command clicks then record the command in pendingAction, show the top
 * status bar and run the send on a single background thread. The result comes back through
 * FragmentHandler on the main thread. There it becomes a toast, or a failure that opens the device
 * password dialog or the Wi-Fi reminder, whose callbacks replay the recorded command. The host
 * must implement HomeDelegate, and onViewCreated must run before onStart because onStart uses a
 * view looked up there.
 */
package cn.fenvinor.hdscapp.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import cn.fenvinor.hdscapp.HDApplication;
import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.base.BaseFragment;
import cn.fenvinor.hdscapp.ui.dialog.BrightnessSettingsDialog;
import cn.fenvinor.hdscapp.ui.dialog.DeviceLockedPwdDialog;
import cn.fenvinor.hdscapp.ui.dialog.ModifyWiFiPwdReminderDialog;
import cn.fenvinor.hdscapp.ui.setting.AboutUsActivity;
import cn.fenvinor.hdscapp.ui.setting.CertificateAccountActivity;
import cn.fenvinor.hdscapp.ui.setting.DownloadSourceFileActivity;
import cn.fenvinor.hdscapp.ui.setting.FirmwareActivity;
import cn.fenvinor.hdscapp.ui.setting.FontManagementActivity;
import cn.fenvinor.hdscapp.ui.setting.HardwareFileManagementActivity;
import cn.fenvinor.hdscapp.ui.setting.HardwareSettingsActivity;
import cn.fenvinor.hdscapp.ui.setting.LanguageSettingsActivity;
import cn.fenvinor.hdscapp.ui.setting.SharedSoftActivity;
import cn.fenvinor.hdscapp.ui.setting.SwitchSettingsActivity;
import cn.fenvinor.hdscapp.ui.setting.UsingHelpActivity;
import cn.fenvinor.hdscapp.ui.setting.WiFiSettingsActivity;
import cn.fenvinor.hdscapp.ui.setting.WifiPasswordActivity;
import cn.fenvinor.singlecolor.model.Screen;

import com.fenvinor.applibs.entity.Card;
import com.fenvinor.applibs.entity.enumeration.ReplyState;
import com.fenvinor.applibs.entity.enumeration.ScreenSwitch;
import com.fenvinor.applibs.entity.enumeration.TransmitState;
import com.fenvinor.applibs.entity.model.CheckWifiResult;
import com.fenvinor.applibs.entity.model.ResultMsg;
import com.fenvinor.applibs.entity.model.TimeSettingsModel;
import com.fenvinor.applibs.entity.model.simplecolor.SimpleColorCard;

import home.HomeDelegate;
import home.ProgramController;

import app.cardconfig.CardSettingsRequests;
import app.cardconfig.SimpleColorRebootSender;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.options.DeviceLinkManager;
import app.options.ImageState;
import app.options.NetworkUtils;
import app.options.RateLimiter;
import app.options.SystemUtils;
import app.options.ToastUtils;
import app.options.WifiDialogs;

import app.card.CheckWiFiPrefs;
import app.card.NoticePrefs;

/**
 * Commands read the device password from passwordHelper. getCurrentCard reloads it whenever the
 * selected card changes, so every command path calls getCurrentCard before sending.
 */
public class SettingsFragment extends BaseFragment {
    /**
     * One limiter serves every row. Navigation rows call isRapidRepeat(500) and command rows call
     * isTooFrequent(4, 3000). A true result drops the click, and for commands it also shows a
     * toast.
     */
    private final RateLimiter clickThrottle = new RateLimiter();
    protected HomeDelegate homeDelegate;
    /**
     * Created in onAttach and keyed to a card id by load in getCurrentCard. The command senders
     * read its password, and retryPendingAction writes it.
     */
    private ImageState passwordHelper;
    /**
     * The card last returned by getCurrentCard. Comparing against it with equals decides whether
     * the stored password must be reloaded, and both dialogs take their card id from it.
     */
    private SimpleColorCard currentCard;
    private View loadingView;
    private TextView loadingText;
    /**
     * Created lazily by runInBackground as a single-thread executor and shut down in onDestroy. It
     * is recreated if a command is sent after shutdown.
     */
    private ExecutorService executor;
    /**
     * Created lazily by sendMessage. The constructor binds it to the main looper, so results
     * posted from the executor thread are handled on the UI thread.
     */
    private Handler handler;
    /**
     * Set from outside through setController. While it is null, the hardware settings screen opens
     * without screen extras.
     */
    private ProgramController screenProvider;
    /**
     * The last command sent: 0 power on, 1 power off, 2 time sync. It is written before each send
     * so the password and Wi-Fi dialogs can replay it. Its default of 0 selects power on.
     */
    private int pendingAction;
    private ImageView indicatorImage;

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Throws when the host does not implement HomeDelegate, so the fragment cannot be attached
     * without one. passwordHelper is created here, before any view exists, so every later click
     * finds it non-null.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof HomeDelegate) {
            homeDelegate = (HomeDelegate) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement mHomeDelegate");
        }
        passwordHelper = new ImageState();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_home_settings, container, false);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops queued results so no toast or dialog fires after destruction. shutdown lets a
        // running send finish, and any result it posts afterwards is discarded by
        // FragmentHandler's isAdded check.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (executor != null) {
            executor.shutdown();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // 设置帮助提示
        final boolean helpEnabled = NoticePrefs
                .isHelpEnabled(getContext());
        // indicatorImage is assigned in onViewCreated, so this relies on the view having been
        // created before onStart. The preference is re-read on every start, so a change made on
        // another screen shows up when the user returns.
        indicatorImage.setVisibility(helpEnabled ? View.VISIBLE : View.GONE);
    }

    @SuppressLint("RtlHardcoded")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 硬件设置
        view.findViewById(R.id.layout_setting_hardware).setOnClickListener((View v) ->
                onHardwareSettingsClick(v));
        // 亮度设置
        view.findViewById(R.id.layout_home_brightness).setOnClickListener((View v) -> onBrightnessClick(v));
        view.findViewById(R.id.layout_setting_device_awake).setOnClickListener(v -> onPowerOnClick(v));
        view.findViewById(R.id.layout_setting_device_shutdown).setOnClickListener(v -> onPowerOffClick(v));
        view.findViewById(R.id.layout_setting_switch).setOnClickListener(v -> onSwitchClick(v));
        // The row with this id starts a time sync on the device, not a Wi-Fi screen.
        view.findViewById(R.id.layout_setting_WIFI).setOnClickListener(v -> onTimeSyncClick(v));
        // The connection settings row opens the Wi-Fi settings activity.
        view.findViewById(R.id.layout_Connection_settings).setOnClickListener(v -> onWifiSettingsClick(v));
        view.findViewById(R.id.layout_setting_change_password).setOnClickListener(v -> onWifiPasswordClick(v));
        // 文件管理
        view.findViewById(R.id.layout_setting_filemanager).setOnClickListener((View v) -> onFileManagementClick(v));
        view.findViewById(R.id.layout_setting_hardware_update).setOnClickListener(v -> onFirmwareClick(v));
        view.findViewById(R.id.layout_setting_custom_fonts).setOnClickListener((View v) -> onFontClick(v));
        view.findViewById(R.id.layout_setting_download_pic).setOnClickListener((View v) -> onImageSourceClick
                (v));
        view.findViewById(R.id.layout_setting_download_movie).setOnClickListener((View v) -> onVideoSourceClick
                (v));
        view.findViewById(R.id.layout_setting_language).setOnClickListener((View v) -> onLanguageClick(v));
        final View itemShareSoft = view.findViewById(R.id.layout_setting_share);
        itemShareSoft.setOnClickListener((View v) -> onSharedSoftClick(v));
        view.findViewById(R.id.layout_setting_help).setOnClickListener((View v) -> onHelpClick(v));
        view.findViewById(R.id.layout_setting_about).setOnClickListener((View v) -> onAboutClick(v));
        view.findViewById(R.id.layout_setting_message).setOnClickListener((View v) -> onNotifyClick(v));

        // The status bar and its text are shared by all three commands. showLoading and
        // hideLoading toggle them.
        loadingView = view.findViewById(R.id.widget_top_bar);
        loadingText = view.findViewById(R.id.txt_status);
        indicatorImage = view.findViewById(R.id.imageView7);
        final View settingsItem = view.findViewById(R.id.layout_setting_certificate_account);
        settingsItem.setOnClickListener((View v) -> onCertificateClick(v));
        // The certificate account row is shown only when SystemUtils.isChina() returns true.
        settingsItem.setVisibility(SystemUtils.isChina() ? View.VISIBLE : View.GONE);
        // The share row keeps its click listener but is hidden in every case.
        itemShareSoft.setVisibility(View.GONE);
    }

    private void onHardwareSettingsClick(View view) {
        openHardwareSettings();
    }

    private void onFileManagementClick(View view) {
        openFileManagement();
    }

    private void onFontClick(View view) {
        openFontManagement();
    }

    private void onImageSourceClick(View view) {
        openImageSource();
    }

    private void onVideoSourceClick(View view) {
        openVideoSource();
    }

    private void onLanguageClick(View view) {
        openLanguageSettings();
    }

    private void onSharedSoftClick(View view) {
        openSharedSoft();
    }

    private void onHelpClick(View view) {
        openHelp();
    }

    private void onAboutClick(View view) {
        openAboutUs();
    }

    private void onNotifyClick(View view) {
        notifyHomeDelegate();
    }

    private void onCertificateClick(View item) {
        openCertificateAccount();
    }

    private void onPowerOnClick(View v) {
        startPowerOn();
    }

    private void onPowerOffClick(View v) {
        startPowerOff();
    }

    private void onSwitchClick(View v) {
        openSwitchSettings();
    }

    private void onTimeSyncClick(View v) {
        startTimeSync();
    }

    private void onWifiSettingsClick(View view) {
        openWifiSettings();
    }

    private void onWifiPasswordClick(View view) {
        openWifiPassword();
    }

    private void onFirmwareClick(View view) {
        openFirmware();
    }

    private void onBrightnessClick(View view) {
        showBrightnessDialog();
    }

    /**
     * Replays the command that last failed. The value from the password dialog is stored through
     * setPassword and committed, and the power and time senders read it back through getPassword
     * as the device password. pendingAction picks the command: 0 power on, 1 power off, 2 time
     * sync.
     */
    private void retryPendingAction(String password, Boolean rememberPassword) {
        // The password is stored and committed before the command restarts, because the senders
        // read it back through getPassword on the background thread.
        passwordHelper.setRememberPassword(rememberPassword);
        passwordHelper.setPassword(password);
        passwordHelper.commit();
        if (pendingAction == 0) {
            // 开机
            startPowerOn();
        } else if (pendingAction == 1) {
            // 关机
            startPowerOff();
        } else if (pendingAction == 2) {
            // Time sync is retried with CheckWiFiPrefs.enabled set, the same flag the Wi-Fi
            // reminder's confirm path sets. Any pendingAction value outside 0 to 2 stores the
            // password and sends nothing.
            CheckWiFiPrefs.enabled = true;
            // 重新尝试
            startTimeSync();
        }
    }

    /**
     * Unlike most rows, this one starts the activity through the fragment and plays a slide-out
     * exit animation. The rows that call getActivity().startActivity pass 0 as the exit animation
     * instead.
     */
    private void openAboutUs() {
        if (clickThrottle.isRapidRepeat(500)) {
            return;
        }
        Activity activity = getActivity();
        if (activity != null) {
            Intent intent = new Intent().setClass(activity, AboutUsActivity.class);
            startActivity(intent);
            activity.overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_left_out);
        }
    }

    private void openCertificateAccount() {
        if (clickThrottle.isRapidRepeat(500)) {
            return;
        }
        Activity activity = getActivity();
        if (activity != null) {
            Intent intent = new Intent().setClass(activity, CertificateAccountActivity.class);
            startActivity(intent);
            activity.overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_left_out);
        }
    }

    private void openFontManagement() {
        if (clickThrottle.isRapidRepeat(500)) {
            return;
        }
        if (getActivity() != null && isAdded()) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), FontManagementActivity.class);
            getActivity().startActivity(intent);
            getActivity().overridePendingTransition(R.anim.base_slide_right_in, 0);
        }
    }

    /**
     * Asks the host to show its page 2 instead of opening an activity. The throttle is not
     * consulted.
     */
    private void notifyHomeDelegate() {
        if (null != homeDelegate) {
            homeDelegate.switchPage(2);
        }
    }

    private void openVideoSource() {
        if (clickThrottle.isRapidRepeat(500)) {
            return;
        }
        // The checks run left to right, so the network toast appears only when the fragment is
        // attached. When no mobile or Wi-Fi network is active, nothing opens.
        if (null != getActivity() && isAdded() && checkNetworkAvailable()) {
            Intent intent = new Intent().setClass(getActivity(), DownloadSourceFileActivity.class);
            // The video row and the image row open the same activity with type 0. Only pictureType
            // differs: 1 here and 0 for images.
            intent.putExtra("type", 0);
            intent.putExtra("pictureType", 1);
            getActivity().startActivity(intent);
            getActivity().overridePendingTransition(R.anim.base_slide_right_in, 0);
        }
    }

    private void showBrightnessDialog() {
        if (clickThrottle.isRapidRepeat(500)) {
            return;
        }
        // Going through getCurrentCard also reloads the stored password if the selection changed.
        // A missing or offline card gets a toast and no dialog.
        Card card = getCurrentCard();
        if (card == null || !card.isOnline()) {
            Toast.makeText(HDApplication.getAppContext(), getString(R.string.tip_device_no_connect), Toast.LENGTH_SHORT).show();
            return;
        }
        FragmentManager fm = getFragmentManager();
        if (fm != null && isAdded()) {
            BrightnessSettingsDialog dialog = new BrightnessSettingsDialog();
            dialog.showFragment(fm, "BrightnessSettingsDialog");
        }
    }

    private void openImageSource() {
        if (clickThrottle.isRapidRepeat(500)) {
            return;
        }
        if (null != getActivity() && isAdded() && checkNetworkAvailable()) {
            Intent intent = new Intent().setClass(getActivity(), DownloadSourceFileActivity.class);
            intent.putExtra("type", 0);
            intent.putExtra("pictureType", 0);
            getActivity().startActivity(intent);
            getActivity().overridePendingTransition(R.anim.base_slide_right_in, 0);
        }
    }

    private void openFileManagement() {
        if (clickThrottle.isRapidRepeat(500)) {
            return;
        }
        if (getActivity() != null && isAdded()) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), HardwareFileManagementActivity.class);
            getActivity().startActivity(intent);
            getActivity().overridePendingTransition(R.anim.base_slide_right_in, 0);
        }
    }

    private void openHelp() {
        if (clickThrottle.isRapidRepeat(500)) {
            return;
        }
        Activity activity = getActivity();
        if (activity != null) {
            Intent intent = new Intent().setClass(activity, UsingHelpActivity.class);
            startActivity(intent);
            activity.overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_left_out);
        }
    }

    private void openLanguageSettings() {
        if (clickThrottle.isRapidRepeat(500)) {
            return;
        }
        if (null != getActivity() && isAdded()) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), LanguageSettingsActivity.class);
            getActivity().startActivity(intent);
            getActivity().overridePendingTransition(R.anim.base_slide_right_in, 0);
        }
    }

    private void openHardwareSettings() {
        if (clickThrottle.isRapidRepeat(500)) {
            return;
        }
        if (null != getActivity() && isAdded()) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), HardwareSettingsActivity.class);
            // 设置屏幕相关信息
            final ProgramController provider = screenProvider;
            if (provider != null) {
                final Screen screen = provider.getScreen();
                int width = screen.width;
                int height = screen.height;
                int colorLevel = screen.colorLevel;
                int grayLevel = screen.grayLevel;
                boolean isDoubleScreen = screen.isDoubleScreen;

                intent.putExtra("Width", width);
                intent.putExtra("Height", height);
                intent.putExtra("ColorLevel", colorLevel);
                intent.putExtra("GrayLevel", grayLevel);
                intent.putExtra("IsDoubleScreen",
                        isDoubleScreen);
            }

            getActivity().startActivity(intent);
            getActivity().overridePendingTransition(R.anim.base_slide_right_in, 0);
            // After the activity starts, the host is asked to switch to page 0, so returning from
            // hardware settings lands there.
            if (homeDelegate != null) {
                homeDelegate.switchPage(0);
            }
        }
    }

    private void openSharedSoft() {
        if (clickThrottle.isRapidRepeat(500)) {
            return;
        }
        if (null != getActivity() && isAdded()) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), SharedSoftActivity.class);
            getActivity().startActivity(intent);
            getActivity().overridePendingTransition(R.anim.base_slide_right_in, 0);
        }
    }

    private void openSwitchSettings() {
        if (clickThrottle.isRapidRepeat(500)) {
            return;
        }
        if (null != getActivity() && isAdded()) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), SwitchSettingsActivity.class);
            getActivity().startActivity(intent);
            getActivity().overridePendingTransition(R.anim.base_slide_right_in, 0);
        }
    }

    private void startTimeSync() {
        // Commands use the count-in-window limit rather than the 500 ms repeat check. When it
        // trips, the user sees the too-frequent toast and nothing is sent.
        if (clickThrottle.isTooFrequent(4, 3000)) {
            Toast.makeText(HDApplication.getAppContext(), getString(R.string.tip_wifi_too_frequently),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        SimpleColorCard card = getCurrentCard();
        if (card == null || !card.isOnline()) {
            Toast.makeText(HDApplication.getAppContext(), getString(R.string.tip_device_no_connect), Toast.LENGTH_SHORT).show();
            return;
        }
        // Recorded before sending so that a failure dialog shown later can replay this command.
        pendingAction = 2;
        showLoading(getString(R.string.tip_sending_msg));
        // The card is captured as a local, so the background send uses the card checked here even
        // if the selection changes meanwhile.
        runInBackground(() -> syncTime(card));
    }

    /**
     * Runs on the executor thread and reports through the handler only. A success posts what 2
     * with a string, which becomes a toast. A device-side failure posts what 1 with the ResultMsg
     * for handleTransmitResult. An exception posts what 2 with its text, so it is shown as a
     * toast.
     */
    private void syncTime(SimpleColorCard card) {
        try {
            // The timestamp sent is the phone's current time in the default time zone, read at the
            // moment the task runs.
            Calendar dateTime = Calendar.getInstance();
            CardSettingsRequests requests = new CardSettingsRequests();
            ResultMsg resultMsg = requests.setTime(new TimeSettingsModel(card, dateTime),
                    passwordHelper.getPassword());
            if (resultMsg.isSuccess()) {
                sendResult(2, getString(R.string.tip_set_time_success));
            } else {
                sendResult(1, resultMsg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            sendResult(2, e.toString());
        }
    }

    /**
     * Follows the same path as startTimeSync, with pendingAction 1.
     */
    private void startPowerOff() {
        if (clickThrottle.isTooFrequent(4, 3000)) {
            Toast.makeText(HDApplication.getAppContext(), getString(R.string.tip_wifi_too_frequently),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        SimpleColorCard card = getCurrentCard();
        if (card == null || !card.isOnline()) {
            Toast.makeText(HDApplication.getAppContext(), getString(R.string.tip_device_no_connect), Toast.LENGTH_SHORT).show();
            return;
        }
        pendingAction = 1;
        showLoading(getString(R.string.tip_sending_msg));
        runInBackground(() -> powerOffScreen(card));
    }

    private void powerOffScreen(SimpleColorCard card) {
        try {
            // Each send builds a new sender for the captured card and hands it the password loaded
            // for that card.
            SimpleColorRebootSender sender = new SimpleColorRebootSender(card);
            sender.setPassword(passwordHelper.getPassword());
            ResultMsg resultMsg = sender.sendRebootWithScreen(ScreenSwitch.OFF);
            if (resultMsg.isSuccess()) {
                // On success the numeric resource id is resolved and posted as what 2, so the text
                // is shown as a toast.
                sendResult(2, getString(2131689612));
            } else {
                sendResult(1, resultMsg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            sendResult(2, e.toString());
        }
    }

    /**
     * Follows the same path as startTimeSync, with pendingAction 0.
     */
    private void startPowerOn() {
        if (clickThrottle.isTooFrequent(4, 3000)) {
            Toast.makeText(HDApplication.getAppContext(), getString(R.string.tip_wifi_too_frequently),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        SimpleColorCard card = getCurrentCard();
        if (card == null || !card.isOnline()) {
            Toast.makeText(HDApplication.getAppContext(), getString(R.string.tip_device_no_connect),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        pendingAction = 0;
        showLoading(getString(R.string.tip_sending_msg));
        runInBackground(() -> powerOnScreen(card));
    }

    /**
     * Mirrors powerOffScreen but sends ScreenSwitch.ON. Results reach the handler as what 2 or
     * what 1 in the same way.
     */
    private void powerOnScreen(SimpleColorCard card) {
        try {
            SimpleColorRebootSender sender = new SimpleColorRebootSender(card);
            sender.setPassword(passwordHelper.getPassword());
            ResultMsg resultMsg = sender.sendRebootWithScreen(ScreenSwitch.ON);
            if (resultMsg.isSuccess()) {
                sendResult(2, getString(2131690090));
            } else {
                sendResult(1, resultMsg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            sendResult(2, e.toString());
        }
    }

    private void openFirmware() {
        if (clickThrottle.isRapidRepeat(500)) {
            return;
        }
        if (null != getActivity() && isAdded()) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), FirmwareActivity.class);
            getActivity().startActivity(intent);
            getActivity().overridePendingTransition(R.anim.base_slide_right_in, 0);
        }
    }

    private void openWifiPassword() {
        if (clickThrottle.isRapidRepeat(500)) {
            return;
        }
        if (null != getActivity() && isAdded()) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), WifiPasswordActivity.class);
            getActivity().startActivity(intent);
            getActivity().overridePendingTransition(R.anim.base_slide_right_in, 0);
        }
    }

    private void openWifiSettings() {
        if (clickThrottle.isRapidRepeat(500)) {
            return;
        }
        if (null != getActivity() && isAdded()) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), WiFiSettingsActivity.class);
            getActivity().startActivity(intent);
            getActivity().overridePendingTransition(R.anim.base_slide_right_in, 0);
        }
    }

    /**
     * Must be set before the hardware settings row is clicked for the screen size and color extras
     * to be included.
     */
    public void setController(ProgramController screenProvider) {
        this.screenProvider = screenProvider;
    }

    /**
     * Posts immediately: what 2 carries a String or Runnable for handleResult, and what 1 carries
     * a ResultMsg for handleTransmitResult.
     */
    private void sendResult(int what, Object result) {
        sendMessage(what, result, 0);
    }

    /**
     * Called from the executor thread, so the handler may be created there. It still dispatches on
     * the main looper. A delay of 0 sends at once, and any other value schedules the message.
     */
    private void sendMessage(int what, Object msg, long delay) {
        if (handler == null) {
            handler = new FragmentHandler(this);
        }
        Message message = Message.obtain();
        message.what = what;
        message.obj = msg;
        if (delay == 0) {
            handler.sendMessage(message);
        } else {
            handler.sendMessageDelayed(message, delay);
        }
    }

    /**
     * A String becomes a toast, a Runnable runs on the main thread, and any other object is
     * ignored. The status bar is hidden in every case, so each command ends with it closed.
     */
    private void handleResult(Object result) {
        if (result instanceof String) {
            Toast.makeText(HDApplication.getAppContext(), (String) result, Toast.LENGTH_SHORT).show();
        } else if (result instanceof Runnable) {
            ((Runnable) result).run();
        }
        hideLoading();
    }

    /**
     * Static, with only a weak reference to the fragment, so queued messages do not keep a
     * destroyed fragment alive. Messages that arrive after the fragment is detached are logged and
     * dropped.
     */
    private static class FragmentHandler extends Handler {
        private WeakReference<SettingsFragment> fragmentRef;

        FragmentHandler(SettingsFragment fragment) {
            // 设定为主线程Looper
            super(Looper.getMainLooper());
            fragmentRef = new WeakReference<SettingsFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            final SettingsFragment fragment = fragmentRef.get();
            if (fragment == null || !fragment.isAdded()) {
                Log.d("SettingsFragment", "handleMessage: fragment is not added.");
                return;
            }

            switch (msg.what) {
                case 2:
                    //清除消息
                    removeMessages(3);
                    fragment.handleResult(msg.obj);
                    break;
                case 1:
                    //清除消息
                    removeMessages(3);
                    fragment.handleTransmitResult((ResultMsg) msg.obj);
                    break;
                case 3:
                    // what 3 replaces the status text and keeps the bar visible.
                    fragment.showLoading((String) msg.obj);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * A single thread runs the submitted sends one at a time, in submission order. Two quick
     * clicks therefore never send to the device at the same moment.
     */
    private void runInBackground(Runnable task) {
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }
        executor.execute(task);
    }

    /**
     * Touches views, so it must run on the main thread. It is called from the click handlers and
     * from FragmentHandler, never from the executor.
     */
    private void showLoading(String status) {
        loadingView.setVisibility(View.VISIBLE);
        loadingText.setText(status);
    }

    private void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Confirming sets CheckWiFiPrefs.enabled and retries only a time sync, since power commands
     * are not replayed here. Cancelling opens the Wi-Fi password editor instead. If there is no
     * fragment manager, nothing is shown and the failure ends silently.
     */
    private void showModifyWifiReminder(Object args) {
        final FragmentManager fm = getFragmentManager();
        if (fm == null) {
            return;
        }
        ModifyWiFiPwdReminderDialog dialog = new ModifyWiFiPwdReminderDialog();
        dialog.setListener(new ModifyWiFiPwdReminderDialog.ReminderListener() {
            @Override
            public void onConfirmed() {
                CheckWiFiPrefs.enabled = true;
                if (pendingAction == 2) {
                    // 重新尝试
                    startTimeSync();
                }
            }

            @Override
            public void onCancelled() {
                retryWithWifiCredentials(args);
            }
        });
        dialog.show(fm, "ModifyWiFiPwdReminderDialog");
    }

    /**
     * When args is not a CheckWifiResult, the editor is opened with a null SSID and a null
     * password.
     */
    private void retryWithWifiCredentials(Object args) {
        String ssid = null;
        String pwd = null;
        if (args instanceof CheckWifiResult) {
            final CheckWifiResult wifi = (CheckWifiResult) args;
            ssid = wifi.getSSID();
            pwd = wifi.getPassword();
        }
        // 打开修改Wi-Fi密码窗口
        WifiDialogs.openModifyWifiPwd(
                getContext(),
                currentCard.getCardId(),
                ssid,
                pwd);
    }

    /**
     * 设置指定设备的密码
     */
    private void showDeviceLockedPwdDialog() {
        // Uses the child fragment manager, while the other dialogs use getFragmentManager.
        // Entering a password calls retryPendingAction, which stores it and resends the command
        // recorded in pendingAction.
        final FragmentManager fm = getChildFragmentManager();
        DeviceLockedPwdDialog dialog = DeviceLockedPwdDialog
                .newInstance(currentCard.getCardId());
        dialog.setListener((password, remember) -> retryPendingAction(password, remember));
        dialog.show(fm, "DeviceLockedPwdDialog");
    }

    /**
     * 检查网络是否可用
     */
    private boolean checkNetworkAvailable() {
        // Only a mobile or Wi-Fi connection counts as available. Any other network type, or none,
        // shows a toast and returns false.
        NetworkInfo active = NetworkUtils.getActiveNetwork(getActivity());
        if (!NetworkUtils.isMobileNetwork(active) && !NetworkUtils.isWifiNetwork(active)) {
            ToastUtils.showText(getString(R.string.tip_network_unavailable), Toast.LENGTH_SHORT);
            return false;
        }
        return true;
    }

    /**
     * 获取当前选择的卡
     */
    private SimpleColorCard getCurrentCard() {
        // Returns null when no card is selected. The password is reloaded only when the card
        // differs by equals, so repeated clicks on the same card keep a password entered through
        // the dialog.
        final SimpleColorCard card = DeviceLinkManager.getInstance().getSimpleColorCard();
        if (card == null) {
            return null;
        }
        if (!card.equals(currentCard)) {
            currentCard = card;
            passwordHelper.load(card.getCardId());
        }
        return card;
    }

    /**
     * 处理发送失败的结果
     */
    private void handleTransmitResult(ResultMsg result) {
        // The message is built before the branches but shown only when show stays true. Example:
        // REPLY_ERROR with DEVICE_KEY_ERROR opens the password dialog and also shows the toast.
        // PASSWORD_SIMPLE and WifiApPswSimple open the Wi-Fi reminder without a toast, and
        // PasswordNotSet opens the password dialog without a toast. Every other state only shows
        // the toast.
        final String message = result.getErrorMessage(getContext());
        // true: 显示错误提示
        boolean show;
        if (result.getState() == TransmitState.REPLY_ERROR) {
            final ReplyState state = result.getReplyState();
            if (state == ReplyState.DEVICE_KEY_ERROR) {
                // 显示密码错误对话框
                showDeviceLockedPwdDialog();
                show = true;
            } else if (state == ReplyState.PASSWORD_SIMPLE) {
                // 显示更改Wi-Fi对话框
                showModifyWifiReminder(result.getObj());
                show = false;
            } else {
                // 其他错误
                show = true;
            }
        } else if (result.getState() == TransmitState.WifiApPswSimple) {
            showModifyWifiReminder(result.getObj());
            show = false;
        } else if (result.getState() == TransmitState.PasswordNotSet) {
            // 显示密码设置对话框
            showDeviceLockedPwdDialog();
            show = false;
        } else {
            show = true;
        }
        if (show) {
            ToastUtils.showText(message, Toast.LENGTH_SHORT);
        }
        // Every branch ends here, so the status bar is hidden whether or not a dialog opens.
        hideLoading();
    }
}
