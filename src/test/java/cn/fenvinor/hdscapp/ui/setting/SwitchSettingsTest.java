/*
 * Runs the screen on/off time screen against a linked card, seeded in setUp with 07:30:00 on,
 * 22:15:00 off and the flag true. openAndRead waits until the open row shows the card's time.
 * pickOpenHour opens the "switchOn" CalendarPickerDialog, drags its hour wheel and confirms, and
 * submit presses the ButtonGroup's second child. Two hours up must send 09:30 and finish the
 * screen. A card with a lockPassword must first ask for it: the times stay unchanged until "5678"
 * is entered, and then 08:30 goes through.
 */
package cn.fenvinor.hdscapp.ui.setting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import cn.fenvinor.hdscapp.LinkedCardScreens;
import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.StandIn;
import cn.fenvinor.hdscapp.ui.dialog.CalendarPickerDialog;
import cn.fenvinor.hdscapp.view.ButtonGroup;
import cn.fenvinor.hdscapp.view.SettingRowDate;
import cn.fenvinor.hdscapp.view.dateview.PickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import app.cardconfig.CardPacketBuilder;

/** The screen on/off times are read from the card, changed in the time picker and sent back. */
@RunWith(RobolectricTestRunner.class)
public class SwitchSettingsTest extends LinkedCardScreens {

    @Before
    public void setUp() {
        // Times are seconds since midnight: 7*3600+30*60 = 27000 and 22*3600+15*60 = 80100.
        standIn.switchTimes = CardPacketBuilder.buildSwitchBytes(7 * 3600 + 30 * 60, 22 * 3600 + 15 * 60, true);
    }

    /**
     * Reads the time text that a SettingRowDate row shows under its title.
     */
    private static String minor(SwitchSettingsActivity activity, int rowId) {
        return ((SettingRowDate) activity.findViewById(rowId)).getMinorTitle().getText().toString();
    }

    /** Drags the wheel up by the given number of items, as a finger would. */
    private static void drag(PickerView picker, int items) {
        // The wheel shows five items, so one item is a fifth of its height.
        float itemHeight = picker.getHeight() / 5f;
        long t = SystemClock.uptimeMillis();
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 300, 0));
        // Moving up by items*itemHeight from y 300 advances the hour by that many items: 2 takes 7
        // to 9.
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 300 - items * itemHeight, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, 300 - items * itemHeight, 0));
    }

    private SwitchSettingsActivity openAndRead() {
        SwitchSettingsActivity activity = screens.start(SwitchSettingsActivity.class);
        StandIn.waitFor(() -> "07:30:00".equals(minor(activity, R.id.SwitchSetting_Open_Time)));
        return activity;
    }

    private static void pickOpenHour(SwitchSettingsActivity activity, int itemsUp) {
        // The rows ignore taps within the throttle window after the device starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        activity.findViewById(R.id.SwitchSetting_Open_Time).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is found by the tag "switchOn" and must be a CalendarPickerDialog.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("switchOn");
        assertTrue(dialog instanceof CalendarPickerDialog);
        View view = dialog.getView();
        drag(view.findViewById(R.id.pk_hour), itemsUp);
        view.findViewById(R.id.btn_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void submit(SwitchSettingsActivity activity) {
        ButtonGroup group = activity.findViewById(R.id.ButtonGroup);
        group.getChildAt(1).performClick();
    }

    @Test
    public void timesAreReadChangedAndSent() {
        SwitchSettingsActivity activity = openAndRead();
        assertEquals("22:15:00", minor(activity, R.id.SwitchSetting_Close_Time));
        assertTrue(activity.findViewById(R.id.SwitchSetting_Open_Time).isEnabled());

        pickOpenHour(activity, 2);
        assertEquals("09:30:00", minor(activity, R.id.SwitchSetting_Open_Time));
        submit(activity);
        // 9*3600+30*60 = 34200, with the close time and flag unchanged.
        byte[] expected = CardPacketBuilder.buildSwitchBytes(9 * 3600 + 30 * 60, 22 * 3600 + 15 * 60, true);
        StandIn.waitFor(() -> java.util.Arrays.equals(expected, standIn.switchTimes));
        assertArrayEquals(expected, standIn.switchTimes);
        StandIn.waitFor(activity::isFinishing);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aLockedCardAsksForItsPasswordAndTheCommandGoesThroughWithIt() {
        standIn.lockPassword = "5678";
        SwitchSettingsActivity activity = openAndRead();
        pickOpenHour(activity, 1);
        submit(activity);
        StandIn.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("DeviceLockedPwdDialog") != null);
        DialogFragment lock = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DeviceLockedPwdDialog");
        assertNotNull("the locked card did not ask for its password", lock);
        // The card still holds the seeded times, so nothing reached it before the password was
        // given.
        assertArrayEquals(CardPacketBuilder.buildSwitchBytes(7 * 3600 + 30 * 60, 22 * 3600 + 15 * 60, true), standIn.switchTimes);

        ((EditText) lock.getView().findViewById(R.id.et_pwd_input)).setText("5678");
        lock.getView().findViewById(R.id.btn_confirm).performClick();
        // One item up gives 8*3600+30*60 = 30600.
        byte[] expected = CardPacketBuilder.buildSwitchBytes(8 * 3600 + 30 * 60, 22 * 3600 + 15 * 60, true);
        StandIn.waitFor(() -> java.util.Arrays.equals(expected, standIn.switchTimes));
        assertArrayEquals(expected, standIn.switchTimes);
    }
}
