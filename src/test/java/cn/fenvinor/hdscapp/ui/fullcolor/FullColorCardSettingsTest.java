/*
 * Checks the full-colour settings screens and FcDeviceService against CardStandIn's full-colour
 * card, whose fields (fpgaConfig, fpgaCommands, fpgaReloads, wifi, luminance, screenOn, time)
 * serve both as its starting state and as the record of what it received. setUp starts the card,
 * sets its model to 2, finds it by search and selects it. tearDown stops the card and destroys the
 * home screen if a test built one. Most tests put a state on the card, open a screen, use waitFor
 * until the screen shows that state, change a control, and then wait for the card to record the
 * change, usually after the screen saves and finishes. The last test uses CardSettings alone.
 */
package cn.fenvinor.hdscapp.ui.fullcolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvinor.applibs.entity.model.fullcolor.FullColorCard;
import com.fenvinor.applibs.entity.model.fullcolor.ScreenOnOffInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import app.fullcolor.service.CardSettings;
import app.fullcolor.service.FcDeviceService;
import app.options.DeviceLinkManager;
import app.tick.CardSearchTest;
import cards.CardStandIn;
import cards.FullColorCardStandIn;
import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.ui.HomeActivity;
import cn.fenvinor.hdscapp.ui.fullcolor.setting.FCAdvancedSettingActivity;
import cn.fenvinor.hdscapp.ui.fullcolor.setting.FCBrightnessSettingDialog;
import cn.fenvinor.hdscapp.ui.fullcolor.setting.FCCommonModuleActivity;
import cn.fenvinor.hdscapp.ui.fullcolor.setting.FCScreenOnOffActivity;
import cn.fenvinor.hdscapp.ui.fullcolor.setting.FCScreenParamsActivity;
import cn.fenvinor.hdscapp.ui.fullcolor.setting.FCWiFiSettingActivity;
import cn.fenvinor.hdscapp.view.AddAndSubtractInputView;
import cn.fenvinor.hdscapp.view.ButtonGroup;
import cn.fenvinor.hdscapp.view.CustomSwitch;
import cn.fenvinor.hdscapp.view.SettingRowDate;

/** The full-colour card's settings screens read from the stand-in card and write to it. */
@RunWith(RobolectricTestRunner.class)
public class FullColorCardSettingsTest {
    /**
     * Tests set its starting state and read back what the screens sent it.
     */
    private FullColorCardStandIn standIn;
    /**
     * The card as the search returned it. It is passed to FcDeviceService and supplies the card
     * id.
     */
    private FullColorCard card;
    /**
     * Only the settings hub test builds this, so in every other test it stays null, which tearDown
     * checks.
     */
    private ActivityController<HomeActivity> home;

    @Before
    public void setUp() throws Exception {
        CardStandIn.start();
        standIn = CardStandIn.fullColor();
        standIn.modelId = 2; // QF4, the full-colour model the home screen links
        // Fails here if the search did not find the card.
        card = CardSearchTest.searchFullColorCard();
        assertNotNull(card);
        // Most screens below are started without an intent naming a card; this selection is made
        // before any of them opens.
        DeviceLinkManager.getInstance().selectCard(card.getCardId());
    }

    @After
    public void tearDown() {
        // Skips tests that built no home screen, and skips one that is already destroyed, since
        // that cannot be paused and stopped again.
        if (home != null && !home.get().isDestroyed()) {
            home.pause().stop().destroy();
        }
        CardStandIn.stop();
    }

    /** The card's screen on/off schedule as FcDeviceService reads it back. */
    private ScreenOnOffInfo readSchedule() throws InterruptedException {
        List<Message> messages = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The looper recycles a message once handleMessage returns, so a copy is kept in
                // order to hold on to its obj.
                messages.add(Message.obtain(msg));
            }
        };
        new FcDeviceService(card, RuntimeEnvironment.getApplication()).queryScreenSwitch(handler, 9);
        // Only the first message is read, and its obj is cast to the schedule type.
        waitFor(() -> !messages.isEmpty());
        return (ScreenOnOffInfo) messages.get(0).obj;
    }

    /** Runs the main looper until the condition holds, for up to 30 s. */
    private static void waitFor(java.util.function.BooleanSupplier condition) {
        // Each pass moves the main looper's clock forward 50 ms and also sleeps 50 ms of real
        // time, so both scheduled work and other threads make progress; 600 passes add up to 30 s.
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            // The clock moves with the wait, so delayed messages (debounces, retries) come due.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // On interrupt it returns at once and skips the final idle.
                return;
            }
        }
        // A last idle runs whatever was posted as the condition came true or as the passes ran
        // out. waitFor never fails on its own, so each caller asserts afterwards.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String minor(FragmentActivity activity, int rowId) {
        return ((SettingRowDate) activity.findViewById(rowId)).getMinorTitle().getText().toString();
    }

    /** The number that the input view shows in its field (between its minus and plus). */
    private static String shown(AddAndSubtractInputView input) {
        return ((TextView) input.getChildAt(1)).getText().toString();
    }

    @Test
    public void screenOnOffScheduleIsReadAndSwitchedOff() throws Exception {
        ScreenOnOffInfo info = new ScreenOnOffInfo();
        info.setEnable(true);
        ScreenOnOffInfo.ScreenOnOffItem item = new ScreenOnOffInfo.ScreenOnOffItem();
        item.setEnable(true);
        // Times are seconds since midnight. 7 × 3600 + 30 × 60 = 27000 shows as 07:30:00, and 22 ×
        // 3600 + 15 × 60 = 80100 shows as 22:15:00.
        item.setStart(7 * 3600 + 30 * 60);
        item.setEnd(22 * 3600 + 15 * 60);
        info.getPloys().add(item);
        List<Message> done = new ArrayList<>();
        new FcDeviceService(card, RuntimeEnvironment.getApplication()).setSwitchScreen(info,
                new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        done.add(msg);
                    }
                }, 8, "");
        // The schedule is on the card before the screen opens, so the screen must read it from the
        // card.
        waitFor(() -> !done.isEmpty());

        FCScreenOnOffActivity activity = Robolectric.setupActivity(FCScreenOnOffActivity.class);
        waitFor(() -> "07:30:00".equals(minor(activity, R.id.start_time)));
        assertEquals("22:15:00", minor(activity, R.id.end_time));
        CustomSwitch enable = activity.findViewById(R.id.scren_switch);
        assertTrue(enable.isChecked());

        // Switching off and tapping the group's second button must finish the screen and leave the
        // card's schedule disabled.
        enable.setChecked(false);
        ((ButtonGroup) activity.findViewById(R.id.button_group)).getChildAt(1).performClick();
        waitFor(activity::isFinishing);
        assertTrue(activity.isFinishing());
        // Read back through a new FcDeviceService rather than from the screen.
        assertFalse(readSchedule().isEnable());
    }

    @Test
    public void brightnessSliderIsSentToTheCard() {
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        FCBrightnessSettingDialog dialog = FCBrightnessSettingDialog.newInstance(card.getCardId());
        dialog.show(host.getSupportFragmentManager(), "brightness");
        shadowOf(Looper.getMainLooper()).idle();
        SeekBar seek = dialog.getDialog().findViewById(R.id.brightness_seek);
        // Progress 41 is expected to reach the card as 42, one more than the slider's value.
        seek.setProgress(41);
        waitFor(() -> standIn.luminance.contains("<default value=\"42\">"));
        assertTrue(standIn.luminance, standIn.luminance.contains("<default value=\"42\">"));
    }

    @Test
    public void wifiNameAndPasswordAreReadAndChanged() {
        FCWiFiSettingActivity activity = Robolectric.setupActivity(FCWiFiSettingActivity.class);
        EditText ssid = activity.findViewById(R.id.ssidEdit);
        // FC-standin is the name the card holds before the test changes it.
        waitFor(() -> "FC-standin".equals(ssid.getText().toString()));
        assertEquals("FC-standin", ssid.getText().toString());

        ((CustomSwitch) activity.findViewById(R.id.ssidSwitch)).setChecked(true);
        ssid.setText("Shop-LED");
        ((CustomSwitch) activity.findViewById(R.id.passwordSwitch)).setChecked(true);
        ((EditText) activity.findViewById(R.id.passwordEdit)).setText("Shop2024x");
        ((EditText) activity.findViewById(R.id.confirmPasswordEdit)).setText("Shop2024x");
        activity.findViewById(R.id.submitButton).performClick();
        waitFor(() -> standIn.wifi.contains("Shop-LED"));
        assertTrue(standIn.wifi, standIn.wifi.contains("ssid=\"Shop-LED\""));
        assertTrue(standIn.wifi, standIn.wifi.contains("password=\"Shop2024x\""));
    }

    @Test
    public void wifiPasswordSwitchHidesThePasswordFields() {
        FCWiFiSettingActivity activity = Robolectric.setupActivity(FCWiFiSettingActivity.class);
        CustomSwitch password = activity.findViewById(R.id.passwordSwitch);
        // Two taps bring the switch back to where it started, and the password section must then
        // be hidden while the SSID section stays shown.
        password.performClick();
        password.performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.passwordSection).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ssidSection).getVisibility());
    }

    /** Puts an FPGA config on the card, as the app saves one: register, value pairs. */
    private void cardConfig(int... registerValues) {
        CardSettings settings = new CardSettings();
        // Values are read two at a time, so an odd count throws on the missing last value. For
        // example, cardConfig(9, 60) sets register 9 to 60.
        for (int i = 0; i < registerValues.length; i += 2) {
            settings.setParam(registerValues[i], registerValues[i + 1]);
        }
        // The config is placed directly on the card, and the screen then reads it from there.
        standIn.fpgaConfig = settings.toCommandString();
    }

    @Test
    public void screenParamsAreReadChangedLiveAndSaved() {
        // clock 2, brightness 60, scan mode 1, lines 2, double scan off
        cardConfig(40, 2, 9, 60, 11, 1, 5, 2, 27, 0);
        FCScreenParamsActivity activity = Robolectric.setupActivity(FCScreenParamsActivity.class);
        TextView clock = activity.findViewById(R.id.clock_frequency);
        // The clock value 2 must show as 20.8Mhz, and this text is also the sign that reading has
        // finished.
        waitFor(() -> "20.8Mhz".equals(clock.getText().toString()));
        assertEquals("20.8Mhz", clock.getText().toString());
        assertEquals("60", shown(activity.findViewById(R.id.brightness)));
        assertEquals(activity.getString(R.string.option_hidden),
                ((TextView) activity.findViewById(R.id.binary)).getText().toString());
        assertEquals(activity.getString(R.string.option_true),
                ((TextView) activity.findViewById(R.id.triple)).getText().toString());

        // Tapping the switch must send a command to the card at once, before any save.
        activity.findViewById(R.id.double_scan_switch).performClick();
        waitFor(() -> standIn.fpgaCommands.contains("A51B01000000A5"));
        assertTrue(standIn.fpgaCommands.toString(), standIn.fpgaCommands.contains("A51B01000000A5"));

        ((ButtonGroup) activity.findViewById(R.id.button_group)).getChildAt(1).performClick();
        waitFor(activity::isFinishing);
        assertTrue(activity.isFinishing());
        // The live command and the save together must count exactly one reload.
        assertEquals(1, standIn.fpgaReloads);
        assertTrue(standIn.fpgaConfig, standIn.fpgaConfig.contains("1B00000001000000"));
    }

    @Test
    public void advancedSettingsAreReadChangedLiveAndSaved() {
        // rows custom, scan depth follows, pixel mode custom, 20 blank pixels
        cardConfig(73, 1, 6, 0, 7, 1, 74, 20);
        FCAdvancedSettingActivity activity = Robolectric.setupActivity(FCAdvancedSettingActivity.class);
        AddAndSubtractInputView blank = activity.findViewById(R.id.input_value);
        // The blank pixel value 20 from the config appears in the input's field.
        waitFor(() -> "20".equals(shown(blank)));
        assertEquals("20", shown(blank));
        String custom = activity.getString(R.string.option_label_custom);
        assertEquals(custom, ((TextView) activity.findViewById(R.id.text_option1)).getText().toString());
        assertEquals(activity.getString(R.string.label_option_title_follow_global),
                ((TextView) activity.findViewById(R.id.text_option2)).getText().toString());
        assertEquals(custom, ((TextView) activity.findViewById(R.id.text_option3)).getText().toString());

        // The third child, after the field, is the plus. One tap raises the value from 20 and
        // sends it live.
        blank.getChildAt(2).performClick();
        waitFor(() -> standIn.fpgaCommands.contains("A54A15000000A5"));
        assertTrue(standIn.fpgaCommands.toString(), standIn.fpgaCommands.contains("A54A15000000A5"));

        ((ButtonGroup) activity.findViewById(R.id.button_group)).getChildAt(1).performClick();
        waitFor(activity::isFinishing);
        assertTrue(activity.isFinishing());
        assertEquals(1, standIn.fpgaReloads);
        assertTrue(standIn.fpgaConfig, standIn.fpgaConfig.contains("4A00000015000000"));
    }

    @Test
    public void chosenCommonModuleIsSavedOnTheCard() {
        FCCommonModuleActivity activity = Robolectric.setupActivity(FCCommonModuleActivity.class);
        RecyclerView modules = activity.findViewById(R.id.rv_common_module);
        // Idling lets the list lay out its rows, so the first row exists as a child.
        shadowOf(Looper.getMainLooper()).idle();
        modules.getChildAt(0).performClick();
        ((ButtonGroup) activity.findViewById(R.id.buttonGroup)).getChildAt(1).performClick();
        waitFor(activity::isFinishing);
        assertTrue(activity.isFinishing());
        // the module file ss_files/module_1.hds, as hex
        assertEquals("6D4803001800000028000000060000000B000000010000000500000001000000", standIn.fpgaConfig);
        assertEquals(1, standIn.fpgaReloads);
    }

    @Test
    public void settingsHubSwitchesTheScreenSyncsTimeAndResizesTheEditor() {
        // LastEditType is committed before the home screen is built. The loop below needs an
        // FCProgramEditFragment among the fragments; otherwise editor stays null and the settings
        // click throws.
        RuntimeEnvironment.getApplication().getSharedPreferences("HomeActivity", Context.MODE_PRIVATE).edit()
                .putInt("LastEditType", 1).commit();
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        FCProgramEditFragment editor = null;
        for (androidx.fragment.app.Fragment f : home.get().getSupportFragmentManager().getFragments()) {
            editor = f instanceof FCProgramEditFragment ? (FCProgramEditFragment) f : editor;
        }
        editor.getView().findViewById(R.id.fc_program_edit_settings).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The send_params4 and send_params3 layouts turn the card's screen off and then on again,
        // and each wait ends when screenOn flips.
        home.get().findViewById(R.id.send_params4_layout).performClick();
        waitFor(() -> !standIn.screenOn);
        assertFalse(standIn.screenOn);
        home.get().findViewById(R.id.send_params3_layout).performClick();
        waitFor(() -> standIn.screenOn);
        assertTrue(standIn.screenOn);
        home.get().findViewById(R.id.sync_time_layout).performClick();
        waitFor(() -> standIn.time != 0);
        // The expected time is now minus the default zone's raw offset, which is eight hours less
        // for UTC+8. The card's time must fall within 60 000 ms of it.
        long cardTime = System.currentTimeMillis() - TimeZone.getDefault().getRawOffset();
        assertTrue(standIn.time + " " + cardTime, Math.abs(standIn.time - cardTime) < 60_000);
        assertTrue(standIn.timeZone, standIn.timeZone.startsWith("(UTC"));

        // Moves the looper clock forward one second so that work the earlier taps scheduled comes
        // due before the next tap.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        home.get().findViewById(R.id.screen_layout).performClick();
        Intent opened = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(FCScreenParamsActivity.class.getName(), opened.getComponent().getClassName());
        // The hub's intent is replayed to build the params screen, and that screen must show the
        // editor's current width.
        FCScreenParamsActivity params = Robolectric.buildActivity(FCScreenParamsActivity.class, opened).setup().get();
        assertEquals(String.valueOf(editor.getScreen().getWidth()),
                ((EditText) params.findViewById(R.id.width)).getText().toString());
        ((EditText) params.findViewById(R.id.width)).setText("96");
        // After the width is changed to 96, going back must carry the new width into the editor's
        // screen.
        params.findViewById(R.id.back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(96, editor.getScreen().getWidth());
    }

    @Test
    public void aLockedCardTakesScreenParamsOnceItsPasswordIsGiven() {
        // Sets only brightness 60 and double scan off; brightness is what the wait below watches
        // for.
        cardConfig(9, 60, 27, 0);
        // a password no other test stores for this card
        standIn.lockPassword = "1357";
        FCScreenParamsActivity activity = Robolectric.setupActivity(FCScreenParamsActivity.class);
        waitFor(() -> "60".equals(shown(activity.findViewById(R.id.brightness))));
        activity.findViewById(R.id.double_scan_switch).performClick();
        // Changing a live setting on the locked card must bring up the password dialog, which is
        // found by its tag.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("DeviceLockedPwdDialog") != null);
        DialogFragment lock = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DeviceLockedPwdDialog");
        assertNotNull("the locked card did not ask for its password", lock);
        ((EditText) lock.getView().findViewById(R.id.et_pwd_input)).setText("1357");
        // With the card's password entered, the save below must reach the card.
        lock.getView().findViewById(R.id.btn_confirm).performClick();

        ((ButtonGroup) activity.findViewById(R.id.button_group)).getChildAt(1).performClick();
        waitFor(activity::isFinishing);
        assertTrue(activity.isFinishing());
        assertTrue(standIn.fpgaConfig, standIn.fpgaConfig.contains("1B00000001000000"));
    }

    /** Gray level 2 (eight levels) at gamma 2.3: the table runs from level 0 to level 7, and 2.3 is kept as 13 tenths. */
    @Test
    public void theGrayTableStaysInItsLevelsAndKeepsTheGamma() {
        CardSettings settings = new CardSettings();
        settings.setParam(18, 2);
        settings.setGamma(2.3);
        assertEquals(13, settings.getParam(255));
        // Only the two ends of the command string are checked, not the levels between them.
        String commands = settings.buildGrayCommands();
        assertTrue(commands, commands.startsWith("A51300000000A5"));
        assertTrue(commands, commands.endsWith("A51307000700A5"));
    }
}
