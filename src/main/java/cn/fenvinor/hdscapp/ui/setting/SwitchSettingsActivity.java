/*
 * Shows and edits a card's timed screen on/off schedule, made of an enable flag, an open time and
 * a close time. onCreate builds the handlers, then the views, then loads data, because loading
 * posts to getHandler and writes into the rows. When the card is online, a worker thread reads the
 * schedule and posts it to GetResultHandler, which fills the rows; offline, defaults are written
 * directly. Submitting validates the form, flips to a progress child, and a worker sends the
 * schedule with the stored password, posting the reply to SetResultHandler. Some replies open
 * password or Wi‑Fi dialogs whose actions lead back into another submit.
 */
package cn.fenvinor.hdscapp.ui.setting;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.base.BaseActivity;
import cn.fenvinor.hdscapp.ui.dialog.CalendarPickerDialog;
import cn.fenvinor.hdscapp.ui.dialog.DeviceLockedPwdDialog;
import cn.fenvinor.hdscapp.ui.dialog.ModifyWiFiPwdReminderDialog;
import cn.fenvinor.hdscapp.view.ButtonGroup;
import cn.fenvinor.hdscapp.view.CustomSwitch;
import cn.fenvinor.hdscapp.view.SettingRowDate;

import com.fenvinor.applibs.entity.enumeration.GetResultType;
import com.fenvinor.applibs.entity.enumeration.ReplyState;
import com.fenvinor.applibs.entity.enumeration.ResultCode;
import com.fenvinor.applibs.entity.enumeration.TransmitState;
import com.fenvinor.applibs.entity.model.CheckWifiResult;
import com.fenvinor.applibs.entity.model.ResultMsg;
import com.fenvinor.applibs.entity.model.simplecolor.SimpleColorCard;
import com.fenvinor.applibs.entity.model.simplecolor.TimeSwitchViewModel;

import app.cardconfig.CardSettingsRequests;
import app.card.CheckWiFiPrefs;
import app.options.DeviceLinkManager;
import app.options.ImageState;
import app.options.ToastUtils;
import app.options.WifiDialogs;
import app.util.ClickThrottleListener;
import app.util.DateTimeUtils;
import app.util.StatusBarHelper;

import listeners.DevicePwdCallback;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 开关屏设置页面
 */
public class SwitchSettingsActivity extends BaseActivity {

    /**
     * Created in onCreate, so it delivers submit replies on the main thread. It holds the activity
     * weakly so a pending message does not keep a finished activity alive, and it drops the
     * message once the activity has been collected.
     */
    private static class SetResultHandler extends Handler {

        private WeakReference<SwitchSettingsActivity> ownerRef;

        SetResultHandler(SwitchSettingsActivity owner) {
            ownerRef = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            SwitchSettingsActivity owner = ownerRef.get();
            if (owner != null) {
                owner.handleSetMessage(msg);
            }
        }
    }

    /**
     * Same pattern for read results; only requestTimeSwitch posts here, while the offline path in
     * initData calls handleGetMessage directly.
     */
    private static class GetResultHandler extends Handler {

        private WeakReference<SwitchSettingsActivity> ownerRef;

        GetResultHandler(SwitchSettingsActivity owner) {
            ownerRef = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            SwitchSettingsActivity owner = ownerRef.get();
            if (owner != null) {
                owner.handleGetMessage(msg);
            }
        }
    }

    private CustomSwitch enableSwitch;
    private SettingRowDate openTimeRow;
    private SettingRowDate closeTimeRow;
    private View loadingView;
    private ViewFlipper viewFlipper;
    private ButtonGroup buttonGroup;

    private Handler getHandler;
    private Handler setHandler;

    private FragmentManager fragmentManager;

    private SimpleColorCard simpleColorCard;

    /**
     * Both calendars start at the current time; handleGetMessage replaces them with the read or
     * locally stored calendars, and the picker dialogs both read their start time from them and
     * write into them.
     */
    private Calendar openCalendar = Calendar.getInstance();
    private Calendar closeCalendar = Calendar.getInstance();
    /**
     * Assigned on the worker in requestTimeSwitch and again on the main thread when the success
     * message is handled.
     */
    private TimeSwitchViewModel timeSwitchModel;

    /**
     * Loaded with the card id when the card is online. Its password is sent with every submit.
     */
    private ImageState passwordHelper;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switch_settings);
        // Handlers must exist before initData can post to them, and views must exist before any
        // result writes into the rows.
        initHandlers();
        initViews();
        initData();
    }

    private void initData() {
        simpleColorCard = DeviceLinkManager.getInstance().getSimpleColorCard();
        passwordHelper = new ImageState();
        // A card that is missing or offline skips the network read entirely.
        if (simpleColorCard != null && simpleColorCard.isOnline()) {
            passwordHelper.load(simpleColorCard.getCardId());
            fetchInBackground();
        } else {
            // Empty card id; handleGetMessage(null) then shows 08:00:00 and 23:00:00 with the
            // switch off and both rows disabled.
            passwordHelper.load("");
            handleGetMessage(null);
        }
    }

    /**
     * init EventHandler
     */
    private void initHandlers() {
        fragmentManager = getSupportFragmentManager();
        getHandler = new GetResultHandler(this);
        setHandler = new SetResultHandler(this);
    }

    /**
     * 开启后台任务线程，开始获取开关屏信息
     */
    private void fetchInBackground() {
        // The loading view stays visible until handleGetMessage hides it, whatever the outcome.
        setLoading(true);
        new Thread(this::requestTimeSwitch).start();
    }

    private void requestTimeSwitch() {
        try {
            CardSettingsRequests bll = new CardSettingsRequests();
            ResultMsg msgModel = new ResultMsg(simpleColorCard.getCardId());
            // Only reached when the card was online in initData, so simpleColorCard is non-null.
            // If the returned object is not a TimeSwitchViewModel, the cast throws and the catch
            // below posts the error code.
            timeSwitchModel = (TimeSwitchViewModel) bll.readTimeSwitch(msgModel, GetResultType.FromSyncType.ordinal());
            // what is the Success ordinal and obj is the model; handleGetMessage checks what
            // against the same ordinal.
            getHandler.obtainMessage(ResultCode.Success.ordinal(), timeSwitchModel).sendToTarget();
        } catch (Exception e) {
            // Any failure posts an error code with no obj, and handleGetMessage then falls back to
            // the card's locally held switch params.
            getHandler.obtainMessage(ResultCode.TIMESWITCH_GETERROR.ordinal()).sendToTarget();
        }
    }

    /**
     * handle switch state changed
     */
    private void onSwitchChanged(CustomSwitch v, boolean on) {
        // Keeps the time rows editable only while the schedule is enabled.
        openTimeRow.setEnabled(on);
        closeTimeRow.setEnabled(on);
    }

    /**
     * handle open time picked
     */
    private void onOpenTimePicked(CalendarPickerDialog dialog, int hour, int minute, int second) {
        openCalendar.set(Calendar.HOUR_OF_DAY, hour);
        openCalendar.set(Calendar.MINUTE, minute);
        openCalendar.set(Calendar.SECOND, second);
        // For example, hour 8, minute 5, second 0 gives "08:05:00". This row text is what
        // validateAndSubmit compares and what submitSwitchSettings parses.
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss", Locale.US);
        openTimeRow.setMinorTitle(format.format(openCalendar.getTime()));
    }

    /**
     * 初始化界面控件
     */
    private void initViews() {
        StatusBarHelper.setup(this);

        enableSwitch = findViewById(R.id.SwitchSetting_Enable_Switch);
        openTimeRow = findViewById(R.id.SwitchSetting_Open_Time);
        closeTimeRow = findViewById(R.id.SwitchSetting_Close_Time);
        // Both rows stay disabled until a result or the defaults set the switch state.
        openTimeRow.setEnabled(false);
        closeTimeRow.setEnabled(false);

        enableSwitch.setOnCheckedChangeListener((checkedSwitch, isChecked) ->
                onSwitchChanged(checkedSwitch, isChecked));
        openTimeRow.setOnClickListener(new ClickThrottleListener(v ->
                onOpenTimeClick(v)));
        closeTimeRow.setOnClickListener(new ClickThrottleListener(v ->
                onCloseTimeClick(v)));

        loadingView = findViewById(R.id.SwitchSetting_Loading);
        // A click listener makes the loading view consume taps that land on it; the handler only
        // logs.
        loadingView.setOnClickListener(v -> onLockedRowClick(v));

        viewFlipper = findViewById(R.id.SwitchSetting_ViewFlipper);
        buttonGroup = findViewById(R.id.ButtonGroup);
        // Index 0 leaves the page; any other index validates and submits.
        buttonGroup.setOnItemChangedListener(index -> onButtonGroupChanged(index));

        // 返回
        findViewById(R.id.SwitchSetting_Back).setOnClickListener(v ->
                onBackClick(v));
    }

    /**
     * handle close time picked
     */
    private void onCloseTimePicked(CalendarPickerDialog dialog, int hour, int minute, int second) {
        closeCalendar.set(Calendar.HOUR_OF_DAY, hour);
        closeCalendar.set(Calendar.MINUTE, minute);
        closeCalendar.set(Calendar.SECOND, second);
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss", Locale.US);
        // Same formatting as the open row, for example 23:00:00 for hour 23.
        closeTimeRow.setMinorTitle(format.format(closeCalendar.getTime()));
    }

    private void onOpenTimeClick(View v) {
        CalendarPickerDialog dialog = new CalendarPickerDialog();
        // The dialog opens at the currently held time; the tags "switchOn" and "switchOff" tell
        // the two pickers apart in the fragment manager.
        dialog.setInitialTime(openCalendar.get(Calendar.HOUR_OF_DAY),
                openCalendar.get(Calendar.MINUTE), openCalendar.get(Calendar.SECOND));
        dialog.setTimeListener((d, h, m, s) -> onOpenTimePicked(d, h, m, s));
        dialog.showFragment(fragmentManager, "switchOn");
    }

    private void onCloseTimeClick(View v) {
        CalendarPickerDialog dialog = new CalendarPickerDialog();
        dialog.setInitialTime(closeCalendar.get(Calendar.HOUR_OF_DAY),
                closeCalendar.get(Calendar.MINUTE), closeCalendar.get(Calendar.SECOND));
        dialog.setTimeListener((d, h, m, s) -> onCloseTimePicked(d, h, m, s));
        dialog.showFragment(fragmentManager, "switchOff");
    }

    private static void onLockedRowClick(View v) {
        Log.d("SwitchSettingsActivity", "setting now, disable click.");
    }

    private void onButtonGroupChanged(int index) {
        if (index == 0) {
            goBack();
        } else {
            validateAndSubmit();
        }
    }

    private void onBackClick(View v) {
        goBack();
    }

    /**
     * 将页面内显示的开关屏设置，提交
     */
    private void submitSwitchSettings() {
        // Runs on the worker started by startSubmit. The times are parsed from the rows' minor
        // titles. The reply is posted with what set to its TransmitState ordinal; an exception
        // posts SwitchSetError instead.
        try {
            CardSettingsRequests bll = new CardSettingsRequests();
            // The switch and the row texts are read when the worker runs, not when the submit was
            // requested.
            boolean isEnable = enableSwitch.isSwitchOn();
            // Row text such as "08:05:00" is turned back into a Calendar; any exception here lands
            // in the catch below.
            Calendar onCal = DateTimeUtils.parseTime(openTimeRow.getMinorTitle().getText().toString());
            Calendar offCal = DateTimeUtils.parseTime(closeTimeRow.getMinorTitle().getText().toString());
            TimeSwitchViewModel timeSwitch = new TimeSwitchViewModel(isEnable, simpleColorCard, onCal, offCal);
            // The password comes from passwordHelper, which was loaded with the card id, or
            // replaced by savePassword before a resubmit.
            ResultMsg msgModel = bll.setTimeSwitch(timeSwitch, passwordHelper.getPassword());
            // what carries the TransmitState ordinal, which handleSetMessage maps back with
            // mapIntToValue.
            setHandler.obtainMessage(msgModel.getState().ordinal(), msgModel).sendToTarget();
        } catch (Exception e) {
            setHandler.obtainMessage(ResultCode.SwitchSetError.ordinal()).sendToTarget();
        }
    }

    private void handleGetMessage(Message message) {
        // Hides the loading view for the offline, success and error cases alike.
        setLoading(false);
        if (message == null) {
            // Defaults used only when the card was offline at start.
            openCalendar.set(Calendar.HOUR_OF_DAY, 8);
            openCalendar.set(Calendar.MINUTE, 0);
            openCalendar.set(Calendar.SECOND, 0);
            closeCalendar.set(Calendar.HOUR_OF_DAY, 23);
            closeCalendar.set(Calendar.MINUTE, 0);
            closeCalendar.set(Calendar.SECOND, 0);
            openTimeRow.setMinorTitle(DateTimeUtils.formatTime(openCalendar));
            closeTimeRow.setMinorTitle(DateTimeUtils.formatTime(closeCalendar));
            enableSwitch.setChecked(false);
            openTimeRow.setEnabled(false);
            closeTimeRow.setEnabled(false);
        } else {
            Log.d("SwitchSettingsActivity", "handleGetMessage::" + message.what);
            // Any other code, here TIMESWITCH_GETERROR, takes the local fallback below.
            if (message.what == ResultCode.Success.ordinal()) {
                timeSwitchModel = (TimeSwitchViewModel) message.obj;
                openCalendar = timeSwitchModel.getOpenTime();
                closeCalendar = timeSwitchModel.getCloseTime();
                openTimeRow.setMinorTitle(DateTimeUtils.formatTime(openCalendar));
                closeTimeRow.setMinorTitle(DateTimeUtils.formatTime(closeCalendar));
                enableSwitch.setChecked(timeSwitchModel.getIsEnable());
                openTimeRow.setEnabled(timeSwitchModel.getIsEnable());
                closeTimeRow.setEnabled(timeSwitchModel.getIsEnable());
            } else {
                // 拿不到，就从本地读取
                SimpleColorCard.SwitchParams switchParams = simpleColorCard.getSwitchParams();
                // The card's stored switch params supply the times and the enable flag when the
                // read failed.
                openCalendar = switchParams.getSwitchOnCalendar();
                closeCalendar = switchParams.getSwitchOffCalendar();
                openTimeRow.setMinorTitle(DateTimeUtils.formatTime(openCalendar));
                closeTimeRow.setMinorTitle(DateTimeUtils.formatTime(closeCalendar));
                enableSwitch.setChecked(switchParams.getEnable());
                openTimeRow.setEnabled(switchParams.getEnable());
                closeTimeRow.setEnabled(switchParams.getEnable());
            }
        }
    }

    private void handleSetMessage(Message message) {
        Log.d("SwitchSettingsActivity", "handleSetMessage::" + message.what);
        // Returns the flipper to the form child before any outcome, so the form reappears after
        // failures as well.
        viewFlipper.setDisplayedChild(0);

        if (!(message.obj instanceof ResultMsg)) {
            // Posted by the submit worker's catch block; what is a ResultCode, not a TransmitState.
            Log.e("SwitchSettingsActivity", "submit failed without a reply");
            Toast.makeText(this, R.string.setup_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        // Only messages whose obj is a ResultMsg reach this point, so what is a TransmitState
        // ordinal.
        TransmitState state = TransmitState.mapIntToValue(message.what);
        if (state == TransmitState.SUCCESS) {
            Toast.makeText(this, R.string.ToastModifySuccess, Toast.LENGTH_SHORT).show();
            // On success the page closes after the toast.
            finish();
        } else {
            // hasHandled marks cases where a dialog replaces the toast. A REPLY_ERROR with
            // DEVICE_KEY_ERROR opens the locked dialog but leaves the flag false, so the toast
            // also shows. PASSWORD_SIMPLE shows only the reminder, and any other reply error shows
            // only the toast.
            boolean hasHandled = false;
            ResultMsg msg = (ResultMsg) message.obj;
            // The message text is resolved before branching so it is ready for the toast at the
            // end.
            String errorMessage = msg.getErrorMessage(this);
            if (msg.getState() == TransmitState.REPLY_ERROR) {
                ReplyState replyState = msg.getReplyState();
                if (replyState == ReplyState.DEVICE_KEY_ERROR) {
                    showDeviceLockedDialog();
                } else if (replyState == ReplyState.PASSWORD_SIMPLE) {
                    showWifiPwdReminder(msg.getObj());
                    hasHandled = true;
                }
            } else if (msg.getState() == TransmitState.WifiApPswSimple) { // 简单密码
                showWifiPwdReminder(msg.getObj());
                hasHandled = true;
            } else if (msg.getState() == TransmitState.PasswordNotSet) {
                showDeviceLockedDialog();
                hasHandled = true;
            }
            if (!hasHandled) {
                Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void showWifiPwdReminder(Object obj) {
        FragmentManager manager = getSupportFragmentManager();
        if (manager != null) {
            ModifyWiFiPwdReminderDialog dialog = new ModifyWiFiPwdReminderDialog();
            dialog.setListener(new ModifyWiFiPwdReminderDialog.ReminderListener() {
                @Override
                public void onConfirmed() {
                    // Confirming sets the shared CheckWiFiPrefs flag and submits the same schedule
                    // again.
                    CheckWiFiPrefs.enabled = true;
                    validateAndSubmit();
                }

                @Override
                public void onCancelled() {
                    // Cancelling opens the Wi‑Fi password editor, seeded from the reply object.
                    applyWifiPassword(obj);
                }
            });
            dialog.show(manager, "ModifyWiFiPwdReminderDialog");
        }
    }

    /**
     * Static entry point for code that holds the activity. It stores the password and
     * remember flag, then resubmits.
     */
    public static void savePasswordExternal(SwitchSettingsActivity activity, String password, Boolean selected) {
        activity.savePassword(password, selected);
    }

    /**
     * 保存配置
     */
    private void savePassword(String password, Boolean selected) {
        passwordHelper.setRememberPassword(selected);
        passwordHelper.setPassword(password);
        // Committed before validateAndSubmit, so the submit reads the new password from
        // passwordHelper.
        passwordHelper.commit();
        // Sets the same shared flag as confirming the Wi‑Fi reminder before resubmitting.
        CheckWiFiPrefs.enabled = true;
        validateAndSubmit();
    }

    private void goBack() {
        finish();
    }

    private void validateAndSubmit() {
        // Also guards every resubmit path, since the dialogs call back into this method.
        if (simpleColorCard == null || !simpleColorCard.isOnline()) {
            ToastUtils.showText(getString(R.string.ToastDeviceOffline), Toast.LENGTH_SHORT);
            return;
        }
        // The check runs only while the schedule is enabled; the row texts are compared as
        // strings, so "08:00:00" against "08:00:00" is rejected.
        if (enableSwitch.isSwitchOn()) { // 判断开机时间与关机时间是否设置一致
            String openTime = openTimeRow.getMinorTitle().getText().toString();
            String closeTime = closeTimeRow.getMinorTitle().getText().toString();
            if (closeTime.equals(openTime)) {
                Toast.makeText(this, getString(R.string.ToastTimeSwitchSame), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        startSubmit();
    }

    private void startSubmit() {
        // Child 1 stays shown until handleSetMessage switches back to child 0.
        viewFlipper.setDisplayedChild(1);
        new Thread(this::submitSwitchSettings).start();
    }

    protected void setLoading(boolean loading) {
        loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    private void showDeviceLockedDialog() {
        FragmentManager manager = getSupportFragmentManager();
        if (manager != null) {
            // A submit reply only exists after validateAndSubmit confirmed the card, so
            // simpleColorCard is non-null here.
            DeviceLockedPwdDialog dialog = DeviceLockedPwdDialog.newInstance(simpleColorCard.getCardId());
            dialog.setListener(new DevicePwdCallback(this));
            dialog.show(manager, "DeviceLockedPwdDialog");
        }
    }

    private void applyWifiPassword(Object obj) {
        // ssid and pwd stay null when the reply object is not a CheckWifiResult, including when it
        // is null.
        String ssid = null;
        String pwd = null;
        if (obj instanceof CheckWifiResult) {
            CheckWifiResult result = (CheckWifiResult) obj;
            ssid = result.getSSID();
            pwd = result.getPassword();
        }
        WifiDialogs.openModifyWifiPwd(this, simpleColorCard.getCardId(), ssid, pwd);
    }

    @Override
    public void finish() {
        super.finish();
        // Every exit, whether through back, the button group or success, passes through here and
        // plays the closing animation.
        overridePendingTransition(0, R.anim.activity_close_right_2_left);
    }
}
