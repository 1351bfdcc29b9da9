/*
 * Edits a full-color card's screen on/off schedule made of one enable switch plus a start time and
 * an end time. On create, loadCard takes the linked card; for an online FullColorCard it queries
 * the current schedule, otherwise it shows defaults. Query and set replies arrive as messages 1
 * and 2 on a handler that holds the activity weakly, and message 3 repeats the query when the
 * device reports busy. applyInfo fills the controls from the first enabled schedule item, and
 * submitSettings validates the row texts before sendSettings sends a one-item schedule. On a set
 * reply, success records the time on the card and closes, while password errors prompt for a
 * password and submit again.
 */
package cn.fenvinor.hdscapp.ui.fullcolor.setting;

import app.device.session.CommandResults;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import app.card.CheckWiFiPrefs;
import app.fullcolor.service.FcDeviceService;
import app.options.DeviceLinkManager;
import app.options.DeviceStatusText;
import app.options.ImageState;
import app.options.ToastUtils;
import password.ScreenPasswordListener;
import app.util.ClickThrottleListener;
import app.util.DateTimeUtils;
import app.util.StatusBarHelper;

import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.ui.dialog.CalendarPickerDialog;
import cn.fenvinor.hdscapp.ui.dialog.DeviceLockedPwdDialog;
import cn.fenvinor.hdscapp.view.ButtonGroup;
import cn.fenvinor.hdscapp.view.CustomSwitch;
import cn.fenvinor.hdscapp.view.SettingRowDate;

import com.fenvinor.applibs.entity.Card;
import com.fenvinor.applibs.entity.model.fullcolor.FullColorCard;
import com.fenvinor.applibs.entity.model.fullcolor.ScreenOnOffInfo;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class FCScreenOnOffActivity extends AppCompatActivity {
    private CustomSwitch enableSwitch;
    private SettingRowDate startRow;
    private SettingRowDate endRow;
    private View loadingView;
    /**
     * Formats picked times as HH:mm:ss into the row texts, which sendSettings later parses back
     * into seconds.
     */
    private SimpleDateFormat timeFormat;
    private Calendar startCalendar;
    private Calendar endCalendar;
    private Handler handler;
    private ViewFlipper flipper;
    private FullColorCard fullColorCard;
    /**
     * Counts busy retries of the query; it is never reset, so at most two retries happen over the
     * activity's life.
     */
    private int retryCount;
    private ImageState passwordHelper;

    /**
     * A null info turns the switch off and shows the default times 08:00:00 and 23:00:00.
     */
    private void applyInfo(@Nullable ScreenOnOffInfo info) {
        boolean enabled = info != null && info.isEnable();
        enableSwitch.setChecked(enabled);
        startRow.setEnabled(enabled);
        endRow.setEnabled(enabled);
        // Only the first enabled item is shown; any other items are ignored.
        ScreenOnOffInfo.ScreenOnOffItem item = findEnabledPloy(info);
        if (item != null) {
            int start = item.getStart();
            int end = item.getEnd();
            // Times are seconds of the day, so for example a start of 30600 shows as 08:30:00.
            setCalendarTime(startCalendar, start);
            setCalendarTime(endCalendar, end);
        } else {
            // set the default value
            startCalendar.set(Calendar.HOUR_OF_DAY, 8);
            startCalendar.set(Calendar.MINUTE, 0);
            startCalendar.set(Calendar.SECOND, 0);
            endCalendar.set(Calendar.HOUR_OF_DAY, 23);
            endCalendar.set(Calendar.MINUTE, 0);
            endCalendar.set(Calendar.SECOND, 0);
        }
        startRow.setMinorTitle(DateTimeUtils.formatTime(startCalendar));
        endRow.setMinorTitle(DateTimeUtils.formatTime(endCalendar));
    }

    private void loadCard() {
        Card card = DeviceLinkManager.getInstance().getCard();
        passwordHelper = new ImageState();
        // Any other card leaves fullColorCard null, so a later submit only shows the offline
        // toast.
        if (card instanceof FullColorCard && card.isOnline()) {
            fullColorCard = (FullColorCard) card;
            passwordHelper.load(fullColorCard.getCardId());
            queryInfo();
        } else {
            passwordHelper.load("");
            applyInfo(null);
        }
    }

    private void queryInfo() {
        // The loading overlay stays visible until handleQueryResult finishes without scheduling a
        // retry.
        showLoading(true);
        FcDeviceService deviceService = new FcDeviceService(fullColorCard, this);
        // The reply comes back as message 1, handled by handleQueryResult.
        deviceService.queryScreenSwitch(this.handler, 1);
    }

    private ScreenOnOffInfo.ScreenOnOffItem findEnabledPloy(ScreenOnOffInfo info) {
        List<ScreenOnOffInfo.ScreenOnOffItem> ploys = info != null ? info.getPloys() : null;
        if (ploys != null) {
            for (ScreenOnOffInfo.ScreenOnOffItem item : ploys) {
                if (item.isEnable()) {
                    return item;
                }
            }
        }
        return null;
    }

    private void initFields() {
        // The handler must exist before loadCard, because queryInfo hands it to the service.
        this.handler = new ActivityHandler(this);
        startCalendar = Calendar.getInstance();
        endCalendar = Calendar.getInstance();
        timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
    }

    private void initViews() {
        enableSwitch = findViewById(R.id.scren_switch);

        startRow = findViewById(R.id.start_time);
        endRow = findViewById(R.id.end_time);

        // The rows start disabled and are enabled only by the switch or by a loaded schedule that
        // is enabled.
        startRow.setEnabled(false);
        endRow.setEnabled(false);

        enableSwitch.setOnCheckedChangeListener(this::onSwitchChanged);
        startRow.setOnClickListener(new ClickThrottleListener(this::showStartPicker));
        endRow.setOnClickListener(new ClickThrottleListener(this::showEndPicker));

        loadingView = findViewById(R.id.loadingView);
        // Giving the overlay a click listener makes it consume taps, so the controls beneath it
        // cannot be used while it is visible.
        loadingView.setOnClickListener(FCScreenOnOffActivity::onDisabledClick);

        flipper = findViewById(R.id.view_flipper);
        ButtonGroup buttonGroup = findViewById(R.id.button_group);
        buttonGroup.setOnItemChangedListener(this::onButtonGroupChanged);

        View back = findViewById(R.id.tv_back);
        back.setOnClickListener(this::onBackClick);
    }

    /**
     * Toggling only enables or disables the rows; the chosen times are kept.
     */
    private void onSwitchChanged(CustomSwitch view, boolean checked) {
        startRow.setEnabled(checked);
        endRow.setEnabled(checked);
    }

    private void onStartTimePicked(CalendarPickerDialog dialog, int hour, int minute, int second) {
        startCalendar.set(Calendar.HOUR_OF_DAY, hour);
        startCalendar.set(Calendar.MINUTE, minute);
        startCalendar.set(Calendar.SECOND, second);
        // The row text is what gets sent, not the calendar, so it must be refreshed on every pick.
        startRow.setMinorTitle(timeFormat.format(startCalendar.getTime()));
    }

    private void showStartPicker(View view) {
        CalendarPickerDialog dialog = new CalendarPickerDialog();
        // The fields 11, 12 and 13 are Calendar.HOUR_OF_DAY, MINUTE and SECOND, so the picker
        // opens at the current start time.
        dialog.setInitialTime(startCalendar.get(11), startCalendar.get(12), startCalendar.get(13));
        dialog.setTimeListener(this::onStartTimePicked);

        FragmentManager manager = getSupportFragmentManager();
        dialog.showFragment(manager, "switchOn");
    }

    private void onEndTimePicked(CalendarPickerDialog dialog, int hour, int minute, int second) {
        endCalendar.set(Calendar.HOUR_OF_DAY, hour);
        endCalendar.set(Calendar.MINUTE, minute);
        endCalendar.set(Calendar.SECOND, second);
        endRow.setMinorTitle(timeFormat.format(endCalendar.getTime()));
    }

    private void showEndPicker(View view) {
        CalendarPickerDialog dialog = new CalendarPickerDialog();
        dialog.setInitialTime(endCalendar.get(11), endCalendar.get(12), endCalendar.get(13));
        dialog.setTimeListener(this::onEndTimePicked);

        FragmentManager manager = getSupportFragmentManager();
        dialog.showFragment(manager, "switchOff");
    }

    private static void onDisabledClick(View view) {
        Log.d("FCScreenOnOffActivity", "setting now, disable click.");
    }

    private void onBackClick(View view) {
        close();
    }

    private void onPasswordEntered(String password, Boolean selected) {
        this.passwordHelper.setRememberPassword(selected);
        this.passwordHelper.setPassword(password);
        this.passwordHelper.commit();
        CheckWiFiPrefs.enabled = true;

        submitSettings();
    }

    private void onButtonGroupChanged(int position) {
        if (position == 0) {
            close();
        } else {
            submitSettings();
        }
    }

    private void close() {
        finish();
    }

    /**
     * An equal start and end time is rejected only while the schedule is enabled; a disabled
     * schedule is sent as it is.
     */
    private void submitSettings() {
        if (fullColorCard == null || !fullColorCard.isOnline()) {
            ToastUtils.showText(getString(R.string.cab_on_found), Toast.LENGTH_SHORT);
            return;
        }
        if (enableSwitch.isChecked()) {
            String startTime = startRow.getMinorTitle().getText().toString();
            String endTime = endRow.getMinorTitle().getText().toString();
            // The times are compared as row text, for example "08:00:00" against "08:00:00".
            if (endTime.equals(startTime)) {
                Toast.makeText(this, getString(R.string.end_time_equal_start_time), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        sendSettings();
    }

    private void handleQueryResult(int resultCode, Object data) {
        CommandResults.SessionResultCode status = DeviceStatusText.statusFromCode(resultCode);
        Log.d("FCScreenOnOffActivity", "handleMessage::" + status);
        if (CommandResults.SessionResultCode.success != status) {
            // A busy device is queried again after one second while retryCount is below 2, and
            // loading stays visible; a third busy reply falls through to the toast and the
            // defaults.
            if (CommandResults.SessionResultCode.deviceOccupa == status && this.retryCount < 2) {
                Log.d("FCScreenOnOffActivity", "device occupy, retry later.");
                this.retryCount++;
                this.handler.sendEmptyMessageDelayed(3, 1000L);
                return;
            }
            ToastUtils.showTextShort(DeviceStatusText.getStatusMessage(status));
            applyInfo(null);
        } else {
            // A success reply without a ScreenOnOffInfo payload shows the defaults.
            if (data instanceof ScreenOnOffInfo) {
                applyInfo((ScreenOnOffInfo) data);
            } else {
                applyInfo(null);
            }
        }
        showLoading(false);
    }

    private void handleSetResult(int resultCode) {
        CommandResults.SessionResultCode status = DeviceStatusText.statusFromCode(resultCode);
        Log.d("FCScreenOnOffActivity", "handleMessage::" + status);
        if (CommandResults.SessionResultCode.success == status) {
            ToastUtils.showTextShort(getString(R.string.set_switch_screen_ok));
            // Stores the success moment on the card using the monotonic elapsedRealtime clock.
            fullColorCard.setLastSwitchSettingTime(SystemClock.elapsedRealtime());
            finish();
        } else {
            // Returns the flipper to child 0, undoing the switch to child 1 that sendSettings
            // made.
            flipper.setDisplayedChild(0);
            if (status == CommandResults.SessionResultCode.passwordNotSet) {
                showPasswordDialog();
            } else if (status == CommandResults.SessionResultCode.passwordWrong) {
                ToastUtils.showTextShort(DeviceStatusText.getStatusMessage(status));
                showPasswordDialog();
            } else {
                ToastUtils.showTextShort(DeviceStatusText.getStatusMessage(status));
            }
        }
    }

    /**
     * Splits seconds of the day into fields, for example 45296 gives 12 hours, a remainder of
     * 2096, 34 minutes and 56 seconds, which is 12:34:56.
     */
    private void setCalendarTime(Calendar calendar, int secondOfDay) {
        int hour = secondOfDay / 3600;
        int remainder = secondOfDay % 3600;
        int minute = remainder / 60;
        calendar.set(11, hour);
        calendar.set(12, minute);
        calendar.set(13, remainder % 60);
    }

    /**
     * Builds a schedule with a single item whose enable flag matches the switch, on both the item
     * and the info. If parsing or sending throws, the error is only logged and the flipper stays
     * on child 0.
     */
    private void sendSettings() {
        try {
            boolean enabled = enableSwitch.isChecked();
            String startTimeText = startRow.getMinorTitle().getText().toString();
            int startSeconds = DateTimeUtils.parseDurationSeconds(startTimeText);
            String endTimeText = endRow.getMinorTitle().getText().toString();
            int endSeconds = DateTimeUtils.parseDurationSeconds(endTimeText);
            ScreenOnOffInfo info = new ScreenOnOffInfo();
            info.setOpen(true);
            info.setEnable(enabled);
            List<ScreenOnOffInfo.ScreenOnOffItem> ploys = new ArrayList<>();
            ScreenOnOffInfo.ScreenOnOffItem item = new ScreenOnOffInfo.ScreenOnOffItem();
            item.setEnable(enabled);
            item.setStart(startSeconds);
            item.setEnd(endSeconds);
            ploys.add(item);
            info.setPloys(ploys);
            FcDeviceService deviceService = new FcDeviceService(fullColorCard, this);
            String password = passwordHelper.getPassword();
            // The reply comes back as message 2, handled by handleSetResult.
            deviceService.setSwitchScreen(info, handler, 2, password);
            flipper.setDisplayedChild(1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showPasswordDialog() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // fullColorCard is non-null here, because this is reached only from a set reply, and
        // sending requires an online card.
        DeviceLockedPwdDialog dialog = DeviceLockedPwdDialog.newInstance(fullColorCard.getCardId());
        dialog.setListener(new ScreenPasswordListener(this));
        dialog.show(fragmentManager, "DeviceLockedPwdDialog");
    }

    protected void showLoading(boolean on) {
        this.loadingView.setVisibility(on ? View.VISIBLE : View.GONE);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.slide_out_right);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarHelper.setup(this);

        setContentView(R.layout.activity_fc_scren_onoff);

        initFields();
        initViews();
        loadCard();
    }

    // Entry point for the password dialog listener.
    public static void dispatchPasswordEntered(FCScreenOnOffActivity activity, String password, Boolean selected) {
        activity.onPasswordEntered(password, selected);
    }

    /**
     * Holding the activity weakly keeps a pending message, such as the one-second retry, from
     * keeping a closed activity alive; once it has been collected, messages are dropped.
     */
    private static class ActivityHandler extends Handler {
        private final WeakReference<FCScreenOnOffActivity> activityRef;

        public ActivityHandler(FCScreenOnOffActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            FCScreenOnOffActivity activity = this.activityRef.get();
            if (activity == null) {
                return;
            }

            switch (msg.what) {
                case 1:
                    activity.handleQueryResult(msg.arg1, msg.obj);
                    break;
                case 2:
                    activity.handleSetResult(msg.arg1);
                    break;
                case 3:
                    activity.queryInfo();
                    break;
                default:
                    Log.w("FCScreenOnOffActivity", "handleMessage::unknown msg type: " + msg.what);
                    break;
            }
        }
    }
}
