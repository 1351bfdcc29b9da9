/*
 * Reads and writes the current card's timed switch-on and switch-off setting. onCreate builds two
 * handlers on the main thread and wires the views. With no current card or an offline one, it
 * fills defaults. Otherwise it fetches the setting on a worker thread that reports back through
 * GetHandler to handleGetMessage. The two pickers edit mOnCalendar and mOffCalendar, which the
 * confirm path reads on a second worker thread whose result returns through SetHandler to
 * handleSetMessage. Both handlers hold the activity weakly and drop messages once it is gone.
 */
package cn.fenvinor.hdscapp;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;
import android.widget.ViewFlipper;

import cn.fenvinor.hdscapp.base.BaseActivity;
import cn.fenvinor.hdscapp.dialog.CalendarPickerDialog;
import cn.fenvinor.hdscapp.util.DeviceLink;
import cn.fenvinor.hdscapp.util.ToastUtils;
import cn.fenvinor.hdscapp.view.ButtonGroup;
import cn.fenvinor.hdscapp.view.CustomSwitch;
import cn.fenvinor.hdscapp.view.SettingRowDate;

import com.fenvinor.applibs.common.util.ClickProxy;
import com.fenvinor.applibs.common.util.DateHelper;
import com.fenvinor.applibs.common.util.SystemBarHelper;
import com.fenvinor.applibs.entity.enumeration.GetResultType;
import com.fenvinor.applibs.entity.enumeration.ResultCode;
import com.fenvinor.applibs.entity.enumeration.TransmitState;
import com.fenvinor.applibs.entity.model.ResultMsg;
import com.fenvinor.applibs.entity.model.simplecolor.SimpleColorCard;
import com.fenvinor.applibs.entity.model.simplecolor.TimeSwitchViewModel;
import com.fenvinor.applibs.transmit.simpleColor.ScDeviceService;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class SwitchSettingsActivity extends BaseActivity {

    private static final String TAG = "SwitchSettingsActivity";

    private CustomSwitch mEnable;
    private SettingRowDate mSwitchOn;
    private SettingRowDate mSwitchOff;

    private View mProgressView;
    private ViewFlipper mButtonFlipper;
    private ButtonGroup mButtonGroup;

    /**
     * Current card from DeviceLink, captured once in getDeviceInfo and reused by both worker
     * threads; a null or offline card blocks both reading and writing.
     */
    private SimpleColorCard mDevice;
    private TimeSwitchViewModel mModel;

    /**
     * The pickers and the no-device defaults edit only hour, minute and second.
     */
    private Calendar mOnCalendar = Calendar.getInstance();
    private Calendar mOffCalendar = Calendar.getInstance();
    private FragmentManager mFragmentManager;
    /**
     * Two handlers because msg.what means different things per path: a ResultCode ordinal for
     * reads, and a TransmitState or ResultCode ordinal for writes.
     */
    private Handler mGetHandler;
    private Handler mSetHandler;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_switch_settings);

        initVariables();
        initViews();
        // getDeviceInfo needs mGetHandler and the views, so it must come after both init steps.
        getDeviceInfo();
    }

    @Override
    public void finish() {
        super.finish();
        // No enter animation for the screen below, only this one sliding out to the right.
        overridePendingTransition(0, R.anim.exit_to_right);
    }

    private void initVariables() {
        mFragmentManager = getSupportFragmentManager();
        // Created with the no-argument constructor on the main thread, so their messages are
        // handled on the main looper, where touching views is allowed.
        mGetHandler = new GetHandler(this);
        mSetHandler = new SetHandler(this);
    }

    private void initViews() {
        SystemBarHelper.integrationStatusBar(this);
        mEnable = findViewById(R.id.switch_enable);

        mSwitchOn = findViewById(R.id.switch_on);
        mSwitchOff = findViewById(R.id.switch_off);

        // The time rows stay disabled until a read result or the enable switch turns them on.
        mSwitchOn.setEnabled(false);
        mSwitchOff.setEnabled(false);

        // The master switch only toggles whether the rows respond; it does not clear the chosen
        // times.
        mEnable.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mSwitchOn.setEnabled(isChecked);
            mSwitchOff.setEnabled(isChecked);
        });

        mSwitchOn.setOnClickListener(new ClickProxy((v) -> {

            CalendarPickerDialog calendarPickerDialog = new CalendarPickerDialog();
            // Opens the picker on the current on-time. The listener writes the choice back and
            // shows it as zero-padded 24-hour text, with Locale.US keeping the digits ASCII in any
            // device language.
            calendarPickerDialog.applyTime(mOnCalendar.get(Calendar.HOUR_OF_DAY),
                    mOnCalendar.get(Calendar.MINUTE),
                    mOnCalendar.get(Calendar.SECOND));
            calendarPickerDialog.setTimeSetListener((view, hourOfDay, minute, second) -> {
                mOnCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                mOnCalendar.set(Calendar.MINUTE, minute);
                mOnCalendar.set(Calendar.SECOND, second);

                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
                mSwitchOn.setMinorTitle(simpleDateFormat.format(mOnCalendar.getTime()));
            });
            calendarPickerDialog.show(mFragmentManager, "switchOn");
        }));


        // Same flow as the on-time row, for mOffCalendar.
        mSwitchOff.setOnClickListener(new ClickProxy((v) -> {
            CalendarPickerDialog calendarPickerDialog = new CalendarPickerDialog();
            calendarPickerDialog.applyTime(mOffCalendar.get(Calendar.HOUR_OF_DAY),
                    mOffCalendar.get(Calendar.MINUTE),
                    mOffCalendar.get(Calendar.SECOND));
            calendarPickerDialog.setTimeSetListener((view, hourOfDay, minute, second) -> {
                mOffCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                mOffCalendar.set(Calendar.MINUTE, minute);
                mOffCalendar.set(Calendar.SECOND, second);

                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
                mSwitchOff.setMinorTitle(simpleDateFormat.format(mOffCalendar.getTime()));
            });
            calendarPickerDialog.show(mFragmentManager, "switchOff");
        }));

        mProgressView = findViewById(R.id.ll_progress);
        // A click listener makes the overlay clickable, so taps on it are consumed while it is
        // shown instead of reaching the views below.
        mProgressView.setOnClickListener(view -> Log.d(TAG, "setting now, disable click."));

        mButtonFlipper = findViewById(R.id.base_action_flipper);
        mButtonGroup = findViewById(R.id.base_action_group);

        // Item 0 is cancel; any other position confirms.
        mButtonGroup.setOnItemChangedListener(position -> {
            if (position == 0) {
                onCancel();
            } else {
                onConfirm();
            }
        });

        findViewById(R.id.img_close_page).setOnClickListener(view -> onCancel());
    }

    private void getDeviceInfo() {
        mDevice = DeviceLink.getInstance().getCurrentCard();
        // Without an online card there is nothing to read, so a null message selects the default
        // 08:00:00 and 23:00:00 times in the disabled state.
        if (mDevice == null || !mDevice.isOnline()) {
            handleGetMessage(null);
            return;
        }
        getScreenOnOff();
    }

    protected void showProgress(final boolean show) {
        mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void onCancel() {
        finish();
    }

    private void onConfirm() {
        // Re-checked here because the card may have gone offline since the screen loaded.
        if (mDevice == null || !mDevice.isOnline()) {
            ToastUtils.show(getString(R.string.not_connect_to_device), Toast.LENGTH_SHORT);
            return;
        }
        setScreenOnOff();
    }

    private void setScreenOnOff() {
        // Shows flipper child 1 while the write runs; handleSetMessage restores child 0 on every
        // outcome.
        mButtonFlipper.setDisplayedChild(1);
        new Thread(() -> {
            try {

                ScDeviceService sdService = new ScDeviceService();
                boolean enable = mEnable.isChecked();

                String timeOpenTemp = DateHelper.formatHHmmss(mOnCalendar);
                String timeCloseTemp = DateHelper.formatHHmmss(mOffCalendar);
                Calendar timeOpen = DateHelper.getDateTimeHHmmss(timeOpenTemp);
                Calendar timeClose = DateHelper.getDateTimeHHmmss(timeCloseTemp);

                TimeSwitchViewModel switchModel = new TimeSwitchViewModel(enable, mDevice, timeOpen, timeClose);
                ResultMsg resultMsg = sdService.setTimeSwitch(switchModel);

                // On success or a device-side failure, the message carries the ResultMsg, and what
                // is its TransmitState ordinal.
                mSetHandler.obtainMessage(resultMsg.getState().ordinal(), resultMsg).sendToTarget();
            } catch (Exception ex) {
                // Any exception, including one from building the model, is reported with no obj
                // attached.
                mSetHandler.obtainMessage(ResultCode.SwitchSetError.ordinal()).sendToTarget();
            }
        }).start();
    }

    private void getScreenOnOff() {
        showProgress(true);
        new Thread(() -> {

            Message msg;
            try {
                ScDeviceService sdService = new ScDeviceService();
                ResultMsg resultMsg = new ResultMsg(mDevice.getCardId());
                // mModel is assigned here on the worker thread and again from the message on the
                // main thread in handleGetMessage.
                mModel = (TimeSwitchViewModel) sdService.getTimeSwitch(resultMsg, GetResultType.FromSyncType.ordinal());

                msg = mGetHandler.obtainMessage(ResultCode.Success.ordinal(), mModel);
            } catch (Exception ex) {
                // No obj on failure; handleGetMessage falls back to the card's own parameters for
                // any what other than Success.
                msg = mGetHandler.obtainMessage(ResultCode.TIMESWITCH_GETERROR.ordinal());
            }
            msg.sendToTarget();
        }).start();
    }

    private void handleSetMessage(Message msg) {
        Log.d(TAG, "handleSetMessage::" + msg.what);
        mButtonFlipper.setDisplayedChild(0);
        if (!(msg.obj instanceof ResultMsg)) {
            // Posted by the worker's catch block; what is a ResultCode, not a TransmitState.
            Toast.makeText(this, R.string.setup_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        // Only reached when obj is a ResultMsg, so what is a TransmitState ordinal here.
        TransmitState response = TransmitState.mapIntToValue(msg.what);
        if (response == TransmitState.SUCCESS) {
            Toast.makeText(this, R.string.sc_ts_switch_success, Toast.LENGTH_SHORT).show();
            // Only success closes the screen; on failure it stays open with the chosen times still
            // set.
            finish();
        }else {
            Toast.makeText(this, response.getMessage(this), Toast.LENGTH_SHORT).show();
        }
    }

    private void handleGetMessage(Message msg) {
        showProgress(false);

        // null comes only from getDeviceInfo when no online card exists; handler messages are
        // never null.
        if (msg == null) {
            mOnCalendar.set(Calendar.HOUR_OF_DAY, 8);
            mOnCalendar.set(Calendar.MINUTE, 0);
            mOnCalendar.set(Calendar.SECOND, 0);

            mOffCalendar.set(Calendar.HOUR_OF_DAY, 23);
            mOffCalendar.set(Calendar.MINUTE, 0);
            mOffCalendar.set(Calendar.SECOND, 0);

            mSwitchOn.setMinorTitle(DateHelper.getFormatHHmmss(mOnCalendar.getTimeInMillis()));
            mSwitchOff.setMinorTitle(DateHelper.getFormatHHmmss(mOffCalendar.getTimeInMillis()));

            mEnable.setChecked(false);
            mSwitchOn.setEnabled(false);
            mSwitchOff.setEnabled(false);
            return;
        }

        Log.d(TAG, "handleGetMessage::" + msg.what);
        // what is compared against ResultCode ordinals, matching how getScreenOnOff built the
        // message.
        if (msg.what == ResultCode.Success.ordinal()) {
            mModel = (TimeSwitchViewModel) msg.obj;
            // The calendar fields are replaced with the model's objects, so later picker edits
            // apply to these.
            mOnCalendar = mModel.getOpenTime();
            mOffCalendar = mModel.getCloseTime();

            mSwitchOn.setMinorTitle(DateHelper.formatHHmmss(mOnCalendar));
            mSwitchOff.setMinorTitle(DateHelper.formatHHmmss(mOffCalendar));
            mEnable.setChecked(mModel.getIsEnable());
            mSwitchOn.setEnabled(mModel.getIsEnable());
            mSwitchOff.setEnabled(mModel.getIsEnable());
            return;
        }

        // Reading from the device failed: fall back to the card's own switch parameters
        SimpleColorCard.SwitchParams switchParams = mDevice.new SwitchParams();

        // mDevice is non-null here, since the read thread only starts after getDeviceInfo found an
        // online card.
        mOnCalendar = switchParams.getSwitchOnCalendar();
        mOffCalendar = switchParams.getSwitchOffCalendar();

        mSwitchOn.setMinorTitle(DateHelper.getFormatHHmmss(mOnCalendar.getTimeInMillis()));
        mSwitchOff.setMinorTitle(DateHelper.getFormatHHmmss(mOffCalendar.getTimeInMillis()));

        mEnable.setChecked(switchParams.getEnable());
        mSwitchOn.setEnabled(switchParams.getEnable());
        mSwitchOff.setEnabled(switchParams.getEnable());
    }

    private static class GetHandler extends Handler {

        /**
         * Weak so a pending reply does not keep a finished activity alive; messages arriving after
         * it is collected are dropped.
         */
        private WeakReference<SwitchSettingsActivity> mWeakReference;

        GetHandler(SwitchSettingsActivity activity) {
            mWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SwitchSettingsActivity activity = mWeakReference.get();
            if (activity == null) {
                return;
            }
            activity.handleGetMessage(msg);
        }
    }

    private static class SetHandler extends Handler {

        /**
         * Same weak-reference pattern as GetHandler, routing write results to handleSetMessage.
         */
        private WeakReference<SwitchSettingsActivity> mWeakReference;

        SetHandler(SwitchSettingsActivity activity) {
            mWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SwitchSettingsActivity activity = mWeakReference.get();
            if (activity == null) {
                return;
            }
            activity.handleSetMessage(msg);
        }
    }


}
