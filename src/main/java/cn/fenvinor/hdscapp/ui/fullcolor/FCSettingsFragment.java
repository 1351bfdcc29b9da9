/*
 * Settings screen for a linked full-color card. Most rows open another activity or a dialog, while
 * screen on, screen off and time sync send commands to the card and report back through a
 * main-thread Handler. Each command hands FcDeviceService a request code (3 on, 4 off, 2 time)
 * together with the handler, and the reply arrives as a Message whose what is that code and whose
 * arg1 is a status code, which handleResult turns into a toast. When the card reports a missing or
 * wrong password, a password dialog opens and its result comes back through dispatchResult, which
 * stores the password and reruns the command for the same code. getOnlineCard caches the linked
 * card and keeps passwordHelper loaded for it, and a single RateLimiter throttles every tap.
 */
package cn.fenvinor.hdscapp.ui.fullcolor;

import app.device.session.CommandResults;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import cn.fenvinor.hdscapp.entity.model.TimeZoneModel;
import cn.fenvinor.hdscapp.ui.dialog.DeviceLockedPwdDialog;
import cn.fenvinor.hdscapp.ui.fullcolor.setting.FCBrightnessSettingDialog;
import cn.fenvinor.hdscapp.ui.fullcolor.setting.FCScreenOnOffActivity;
import cn.fenvinor.hdscapp.ui.fullcolor.setting.FCScreenParamsActivity;
import cn.fenvinor.hdscapp.ui.fullcolor.setting.FCWiFiSettingActivity;
import cn.fenvinor.hdscapp.ui.setting.AboutUsActivity;
import cn.fenvinor.hdscapp.ui.setting.CertificateAccountActivity;
import cn.fenvinor.hdscapp.ui.setting.FontManagementActivity;
import cn.fenvinor.hdscapp.ui.setting.LanguageSettingsActivity;
import cn.fenvinor.hdscapp.ui.setting.SharedSoftActivity;
import cn.fenvinor.hdscapp.ui.setting.UsingHelpActivity;
import cn.fenvinor.hdscapp.ui.setting.WifiPasswordActivity;

import com.galtedex.fullcolorprogram.model.Screen;
import com.fenvinor.applibs.entity.Card;
import com.fenvinor.applibs.entity.model.fullcolor.FullColorCard;
import com.fenvinor.applibs.entity.model.fullcolor.TimeInfo;

import home.HomeDelegate;

import delegate.FCSettingDelegate;
import delegate.PasswordResultListener;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import app.card.CheckWiFiPrefs;
import app.fullcolor.service.FcDeviceService;
import app.options.DeviceLinkManager;
import app.options.DeviceStatusText;
import app.options.ImageState;
import app.options.RateLimiter;
import app.options.SystemUtils;
import app.options.TimeZoneFormatter;
import app.options.TimeZoneLoader;
import app.options.ToastUtils;

public class FCSettingsFragment extends BaseFragment {
    private FCSettingDelegate controller;
    private HomeDelegate homeDelegate;
    private ImageView cardImage;
    /**
     * Password store for the cached card: created in onCreateView, reloaded by getOnlineCard when
     * the linked card changes, and written by handleSettingResult.
     */
    private ImageState passwordHelper;
    /**
     * Last FullColorCard returned by getOnlineCard; showPasswordDialog reads it, and each command
     * calls getOnlineCard before any reply can arrive.
     */
    private FullColorCard card;
    private TextView statusText;
    private View loadingView;
    private Handler handler;
    /**
     * One instance serves every row: navigation taps use isRapidRepeat(500), device commands use
     * isTooFrequent(4, 3000).
     */
    private final RateLimiter clickThrottle = new RateLimiter();

    /**
     * Runs on the main looper so handleMessage can touch views directly; the weak reference lets
     * the fragment be collected while messages are queued, and messages for a fragment that is
     * gone or not added are dropped.
     */
    private static class SettingsHandler extends Handler {
        private final WeakReference<FCSettingsFragment> fragmentRef;

        SettingsHandler(FCSettingsFragment fragment) {
            super(Looper.getMainLooper());
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            FCSettingsFragment fragment = fragmentRef.get();
            if (fragment == null || !fragment.isAdded()) {
                Log.d("SettingsFragment", "handleMessage: fragment is not added.");
                return;
            }
            // what 1 carries the loading text in obj; 2, 3 and 4 are command replies with the
            // request code in what and the status code in arg1; any other what is ignored.
            switch (msg.what) {
                case 1:
                    fragment.showLoading((String) msg.obj);
                    break;
                case 3:
                case 4:
                    fragment.hideLoading();
                    fragment.handleResult(msg.what, msg.arg1);
                    break;
                case 2:
                    fragment.hideLoading();
                    fragment.handleResult(msg.what, msg.arg1);
                    break;
                default:
                    break;
            }
        }
    }

    public void setController(FCSettingDelegate controller) {
        this.controller = controller;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof HomeDelegate) {
            homeDelegate = (HomeDelegate) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement mHomeDelegate");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Both are created here, before onViewCreated wires the clicks that use them.
        passwordHelper = new ImageState();
        handler = new SettingsHandler(this);
        return inflater.inflate(2131492982, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // A null token removes every pending callback and message, so replies that arrive
            // after this point are never handled.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The image is looked up in onViewCreated, which runs before onStart, and it is hidden
        // again on every start.
        cardImage.setVisibility(View.GONE);
    }

    private void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    /**
     * The overlay stays visible until a reply with what 2, 3 or 4 hides it.
     */
    private void showLoading(String msg) {
        loadingView.setVisibility(View.VISIBLE);
        statusText.setText(msg);
    }

    @SuppressLint("RtlHardcoded")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.screen_layout).setOnClickListener(this::onScreenParamsClick);
        view.findViewById(R.id.brightness_layout).setOnClickListener(this::onBrightnessClick);
        view.findViewById(R.id.send_params3_layout).setOnClickListener(this::onScreenOnClick);
        view.findViewById(R.id.send_params4_layout).setOnClickListener(this::onScreenOffClick);
        view.findViewById(R.id.screen_onoff_layout).setOnClickListener(this::onScreenOnOffClick);
        view.findViewById(R.id.sync_time_layout).setOnClickListener(this::onSyncClick);
        view.findViewById(R.id.wifi_setting_layout).setOnClickListener(this::onWifiSettingClick);
        view.findViewById(R.id.wifi_password_layout).setOnClickListener(this::onWifiPasswordClick);
        view.findViewById(R.id.font_setting_layout).setOnClickListener(this::onFontClick);
        view.findViewById(R.id.language_settings_layout).setOnClickListener(this::onLanguageClick);
        View sharedSoft = view.findViewById(R.id.sharedsoft_textview);
        sharedSoft.setOnClickListener(this::onSharedSoftClick);
        view.findViewById(R.id.help_textview).setOnClickListener(this::onUsingHelpClick);
        view.findViewById(R.id.about_textview).setOnClickListener(this::onAboutClick);
        view.findViewById(R.id.tab_setting).setOnClickListener(this::onHomeTabClick);
        loadingView = view.findViewById(R.id.lay_loading);
        statusText = view.findViewById(R.id.tv_loading);
        cardImage = view.findViewById(R.id.emptyImageView);

        View certificateLayout = view.findViewById(R.id.certificate_layout);
        certificateLayout.setOnClickListener(this::onCertificateClick);
        // The certificate row is shown only when SystemUtils.isChina() is true; the shared-soft
        // row keeps its listener but starts hidden.
        certificateLayout.setVisibility(SystemUtils.isChina() ? View.VISIBLE : View.GONE);
        sharedSoft.setVisibility(View.GONE);
    }

    private void onLanguageClick(View view) {
        openLanguageSettings();
    }

    private void openLanguageSettings() {
        // The throttle is checked first, then the attach state, because getActivity() returns null
        // once the fragment is detached.
        if (clickThrottle.isRapidRepeat(500)) {
            return;
        }
        if (getActivity() == null || !isAdded()) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(getActivity(), LanguageSettingsActivity.class);
        getActivity().startActivity(intent);
        getActivity().overridePendingTransition(2130771999, 0);
    }

    private void onFontClick(View view) {
        openFontManagement();
    }

    private void openFontManagement() {
        if (clickThrottle.isRapidRepeat(500)) {
            return;
        }
        if (getActivity() == null || !isAdded()) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(getActivity(), FontManagementActivity.class);
        getActivity().startActivity(intent);
        getActivity().overridePendingTransition(2130771999, 0);
    }

    private void onWifiPasswordClick(View view) {
        openWifiPassword();
    }

    private void openWifiPassword() {
        if (clickThrottle.isRapidRepeat(500)) {
            return;
        }
        if (getActivity() == null || !isAdded()) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(getActivity(), WifiPasswordActivity.class);
        getActivity().startActivity(intent);
        getActivity().overridePendingTransition(2130771999, 0);
    }

    private void onWifiSettingClick(View view) {
        openWifiSetting();
    }

    private void openWifiSetting() {
        if (clickThrottle.isRapidRepeat(500)) {
            return;
        }
        if (getActivity() == null || !isAdded()) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(getActivity(), FCWiFiSettingActivity.class);
        getActivity().startActivity(intent);
        getActivity().overridePendingTransition(2130771999, 0);
    }

    private void onSyncClick(View view) {
        onSyncTimeClick();
    }

    // 同步时间
    private void onSyncTimeClick() {
        // Command taps use isTooFrequent(4, 3000) and explain a refusal with a toast, while
        // navigation taps that are throttled are dropped silently.
        if (clickThrottle.isTooFrequent(4, 3000)) {
            Toast.makeText(HDApplication.getAppContext(), getString(2131690093), Toast.LENGTH_SHORT).show();
            return;
        }
        syncTime();
    }

    private void onScreenOnOffClick(View view) {
        openScreenOnOff();
    }

    private void openScreenOnOff() {
        if (clickThrottle.isRapidRepeat(500)) {
            return;
        }
        if (getActivity() == null || !isAdded()) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(getActivity(), FCScreenOnOffActivity.class);
        getActivity().startActivity(intent);
        getActivity().overridePendingTransition(2130771999, 0);
    }

    private void onScreenOffClick(View view) {
        sendScreenOff();
    }

    // 发送设置信息到卡
    private void sendScreenOff() {
        if (clickThrottle.isTooFrequent(4, 3000)) {
            Toast.makeText(HDApplication.getAppContext(), getString(2131690093), Toast.LENGTH_SHORT).show();
            return;
        }
        // getOnlineCard also reloads passwordHelper when the linked card changed, so the password
        // below belongs to this card.
        FullColorCard card = getOnlineCard();
        // The card must be a FullColorCard and online; otherwise a toast is shown and no loading
        // overlay appears.
        if (card == null || !card.isOnline()) {
            Toast.makeText(HDApplication.getAppContext(), getString(2131690077), Toast.LENGTH_SHORT).show();
            return;
        }
        // The overlay shown here is hidden only when the reply with what 4 reaches the handler.
        showLoading(getString(2131689572));
        new FcDeviceService(card, getContext()).turnScreenOff(
                handler,
                4,
                passwordHelper.getPassword()
        );
    }

    private void onScreenOnClick(View view) {
        sendScreenOn();
    }

    // 发送设置信息到卡
    private void sendScreenOn() {
        if (clickThrottle.isTooFrequent(4, 3000)) {
            Toast.makeText(HDApplication.getAppContext(), getString(2131690093), Toast.LENGTH_SHORT).show();
            return;
        }
        FullColorCard card = getOnlineCard();
        if (card == null || !card.isOnline()) {
            Toast.makeText(HDApplication.getAppContext(), getString(2131690077), Toast.LENGTH_SHORT).show();
            return;
        }
        showLoading(getString(2131689572));
        // Request code 3 comes back as msg.what, as in sendScreenOff.
        new FcDeviceService(card, getContext()).turnScreenOn(
                handler,
                3,
                passwordHelper.getPassword()
        );
    }

    private void onBrightnessClick(View view) {
        showBrightnessSettings();
    }

    // 屏幕亮度
    private void showBrightnessSettings() {
        if (clickThrottle.isRapidRepeat(500)) {
            return;
        }
        // The brightness dialog gets the card's id and is shown on the parent fragment manager,
        // and only while this fragment is added.
        Card current = getOnlineCard();
        if (current == null || !current.isOnline()) {
            Toast.makeText(HDApplication.getAppContext(), getString(2131690077), Toast.LENGTH_SHORT).show();
            return;
        }

        FragmentManager fm = getFragmentManager();
        if (fm != null && isAdded()) {
            FCBrightnessSettingDialog dialog = FCBrightnessSettingDialog.newInstance(current.getCardId());
            dialog.showFragment(fm, "FCBrightnessSettingDialog");
        }
    }

    private void onScreenParamsClick(View view) {
        openScreenParams();
    }

    private void openScreenParams() {
        if (clickThrottle.isRapidRepeat(500)) {
            return;
        }
        if (getActivity() == null || !isAdded()) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(getActivity(), FCScreenParamsActivity.class);
        // Width and height come from the controller's screen, which must be non-null when a
        // controller is set; the model name is added whenever a full-color card is linked, online
        // or not.
        if (controller != null) {
            Screen screen = controller.getScreen();
            int width = screen.getWidth();
            int height = screen.getHeight();
            intent.putExtra("Width", width);
            intent.putExtra("Height", height);
        }
        Card card = getOnlineCard();
        if (card != null) {
            intent.putExtra("CardModel", card.getModelName());
        }
        getActivity().startActivity(intent);
        getActivity().overridePendingTransition(2130771999, 0);
        // After the activity starts, the home delegate is asked for page 0.
        if (homeDelegate != null) {
            homeDelegate.switchPage(0);
        }
    }

    private void onSharedSoftClick(View view) {
        openSharedSoft();
    }

    private void openSharedSoft() {
        if (clickThrottle.isRapidRepeat(500)) {
            return;
        }
        if (getActivity() == null || !isAdded()) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(getActivity(), SharedSoftActivity.class);
        getActivity().startActivity(intent);
        getActivity().overridePendingTransition(2130771999, 0);
    }

    private void onUsingHelpClick(View view) {
        openUsingHelp();
    }

    private void openUsingHelp() {
        if (clickThrottle.isRapidRepeat(500)) {
            return;
        }
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // Passes isFCDevice as true and starts through the fragment's own startActivity, with both
        // an enter and an exit animation, unlike the rows above.
        Intent intent = new Intent().setClass(activity, UsingHelpActivity.class);
        intent.putExtra("isFCDevice", true);
        startActivity(intent);
        activity.overridePendingTransition(2130771999, 2130772003);
    }

    private void onAboutClick(View view) {
        openAboutUs();
    }

    private void openAboutUs() {
        if (clickThrottle.isRapidRepeat(500)) {
            return;
        }
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        Intent intent = new Intent().setClass(activity, AboutUsActivity.class);
        startActivity(intent);
        activity.overridePendingTransition(2130771999, 2130772003);
    }

    private void onHomeTabClick(View view) {
        notifyHomeTab();
    }

    private void notifyHomeTab() {
        if (homeDelegate != null) {
            // The settings tab asks the home delegate for page 2.
            homeDelegate.switchPage(2);
        }
    }

    private void onCertificateClick(View view) {
        openCertificateAccount();
    }

    private void openCertificateAccount() {
        if (clickThrottle.isRapidRepeat(500)) {
            return;
        }
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        Intent intent = new Intent().setClass(activity, CertificateAccountActivity.class);
        startActivity(intent);
        activity.overridePendingTransition(2130771999, 2130772003);
    }

    /**
     * Returns null unless the linked card is a FullColorCard. It does not check isOnline; callers
     * do. The card is cached, and passwordHelper reloads only when the linked card is not equal to the
     * cached one.
     */
    private FullColorCard getOnlineCard() {
        Card current = DeviceLinkManager.getInstance().getCard();
        if (!(current instanceof FullColorCard)) {
            return null;
        }
        if (!current.equals(card)) {
            card = (FullColorCard) current;
            passwordHelper.load(current.getCardId());
        }
        return card;
    }

    private void handleResult(int result, int errorCode) {
        // The status is derived from the reply's arg1; on success the toast is chosen by request
        // code 3, 4 or 2, and any other code gets a general text.
        CommandResults.SessionResultCode status = DeviceStatusText.statusFromCode(errorCode);
        if (CommandResults.SessionResultCode.success == status) {
            if (result == 3) {
                ToastUtils.showTextShort(getString(2131690090));
            } else if (result == 4) {
                ToastUtils.showTextShort(getString(2131689612));
            } else if (result == 2) {
                ToastUtils.showTextShort(getString(2131689645));
            } else {
                ToastUtils.showTextShort(getString(2131689745));
            }
        } else {
            // Every failure shows its status message, but only the two password statuses open the
            // dialog, which carries the original request code.
            ToastUtils.showTextShort(DeviceStatusText.getStatusMessage(status));
            // the device is locked: ask for the password and retry the command
            if (status == CommandResults.SessionResultCode.passwordNotSet
                    || status == CommandResults.SessionResultCode.passwordWrong) {
                showPasswordDialog(result);
            }
        }
    }

    private void showPasswordDialog(int result) {
        FragmentManager fm = getChildFragmentManager();
        // Reads the cached card, which the command that produced this reply set through
        // getOnlineCard.
        DeviceLockedPwdDialog dialog = DeviceLockedPwdDialog.newInstance(card.getCardId());
        // The listener holds this fragment and the request code, and it reaches
        // handleSettingResult through dispatchResult.
        dialog.setListener(new PasswordResultListener(this, result));
        dialog.show(fm, "DeviceLockedPwdDialog");
    }

    // 校准时间
    private void syncTime() {
        FullColorCard card = getOnlineCard();
        if (card == null || !card.isOnline()) {
            Toast.makeText(HDApplication.getAppContext(), getString(2131690077), Toast.LENGTH_SHORT).show();
            return;
        }
        showLoading(getString(2131689572));

        TimeInfo info = new TimeInfo();
        // The value sent is the current epoch time minus the zone's raw offset, which ignores
        // daylight saving. Example: in a UTC+8 zone the raw offset is 28,800,000 ms, so 28,800,000
        // is subtracted from the current time.
        long nowMs = Calendar.getInstance().getTimeInMillis();
        TimeZone zone = TimeZone.getDefault();
        info.setTime(nowMs - zone.getRawOffset());
        info.setEnableTime(true);
        info.setSyncType(TimeInfo.SyncType.kNone);
        info.setTimeZone(formatTimeZone(zone));

        FcDeviceService messageSender = new FcDeviceService(card, getContext());
        // Request code 2 makes handleResult pick the time toast, and a password retry for code 2
        // calls syncTime again.
        messageSender.setTime(info, handler, 2, passwordHelper.getPassword());
    }

    /**
     * Builds "(UTC)" for a zero raw offset, otherwise "(UTC" plus the formatted offset plus ")".
     * If an entry in the loaded list has exactly that text, its English region name is appended;
     * otherwise the bare label is returned.
     */
    private String formatTimeZone(TimeZone timezone) {
        int offset = timezone.getRawOffset();
        String timeZone;
        if (offset == 0) {
            timeZone = "(UTC)";
        } else {
            timeZone = "(UTC" + TimeZoneFormatter.formatTimeZoneOffset(offset) + ")";
        }
        List<TimeZoneModel> zones = TimeZoneLoader.getTimeZoneList(getResources());
        // Only the first matching entry is used, because the loop breaks on it.
        for (TimeZoneModel zone : zones) {
            if (timeZone.equals(zone.getTimeZone())) {
                timeZone = zone.getTimeZone() + zone.getRegionEn();
                break;
            }
        }
        return timeZone;
    }

    /**
     * Entry point for the password dialog's listener. It stores the password and remember flag, then reruns
     * the command named by resultId.
     */
    public static void dispatchResult(FCSettingsFragment host, int resultId, String password, Boolean rememberPassword) {
        host.handleSettingResult(resultId, password, rememberPassword);
    }

    private void handleSettingResult(int resultId, String password, Boolean rememberPassword) {
        // Committed before the resend, so the repeated command reads the new password.
        passwordHelper.setRememberPassword(rememberPassword);
        passwordHelper.setPassword(password);
        passwordHelper.commit();
        // Only codes 3, 4 and 2 are replayed, and any other code stores the password and sends
        // nothing. Screen on and off pass through the throttle again, while code 2 sets
        // CheckWiFiPrefs.enabled and calls syncTime directly without it.
        if (resultId == 3) {
            sendScreenOn();
        } else if (resultId == 4) {
            sendScreenOff();
        } else if (resultId == 2) {
            CheckWiFiPrefs.enabled = true;
            syncTime();
        }
    }
}
