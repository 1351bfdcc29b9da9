/*
 * Checks the settings panel of the editor screen: each item opens its screen, passes its extras or
 * sends its command to the linked card. setUp starts HomeActivity, takes the ProgramEditFragment
 * from fl_content and opens a SettingsFragment with that editor as its controller. Taps go through
 * tap(), which first moves the main-looper clock past the tap guard. The tests then read the
 * activity the host started, or wait on the card state held in the inherited standIn. The
 * inherited screens starts the activity.
 */
package cn.fenvinor.hdscapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import cn.fenvinor.hdscapp.LinkedCardScreens;
import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.StandIn;
import cn.fenvinor.hdscapp.ui.setting.AboutUsActivity;
import cn.fenvinor.hdscapp.ui.setting.CertificateAccountActivity;
import cn.fenvinor.hdscapp.ui.setting.DownloadSourceFileActivity;
import cn.fenvinor.hdscapp.ui.setting.FirmwareActivity;
import cn.fenvinor.hdscapp.ui.setting.FontManagementActivity;
import cn.fenvinor.hdscapp.ui.setting.HardwareFileManagementActivity;
import cn.fenvinor.hdscapp.ui.setting.HardwareSettingsActivity;
import cn.fenvinor.hdscapp.ui.setting.LanguageSettingsActivity;
import cn.fenvinor.hdscapp.ui.setting.SwitchSettingsActivity;
import cn.fenvinor.hdscapp.ui.setting.UsingHelpActivity;
import cn.fenvinor.hdscapp.ui.setting.WiFiSettingsActivity;
import cn.fenvinor.hdscapp.ui.setting.WifiPasswordActivity;
import cn.fenvinor.singlecolor.model.Screen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The settings panel of the single-colour editor: each item opens its screen or runs its command. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest extends LinkedCardScreens {

    /**
     * Its shadow records every activity the panel starts, and opened() reads from it.
     */
    private HomeActivity home;
    private ProgramEditFragment editor;
    private SettingsFragment settings;

    @Before
    public void setUp() {
        home = screens.start(HomeActivity.class);
        // Lets the fragment transaction commit. Without it, findFragmentById can still return
        // null.
        shadowOf(Looper.getMainLooper()).idle();
        // The editor supplies the screen whose width and height the hardware item passes on.
        editor = (ProgramEditFragment) home.getSupportFragmentManager().findFragmentById(R.id.fl_content);
        openSettings();
    }

    @After
    public void tearDown() {
        // Only the locked-card test sets a password. It is put back here so that password does not
        // carry over to later tests.
        standIn.lockPassword = "";
    }

    /** Opens the panel the way the editor's settings button does. */
    private void openSettings() {
        settings = SettingsFragment.newInstance();
        // The hardware item sends the size of this controller's screen, as eachItemOpensItsScreen
        // checks against editor.getScreen().
        settings.setController(editor);
        home.openFragment(settings, 2);
        // The panel's view must exist before tap() calls getView().
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Each item ignores a tap within 500 ms of the last one. */
    private void tap(int id) {
        // A 600 ms advance is more than the 500 ms guard, so every tap counts, even two in a row
        // on the same item.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        settings.getView().findViewById(id).performClick();
    }

    private Intent opened() {
        // Each call takes the started intent off the queue, or returns null when none is waiting.
        // So every check sees only what its own tap opened.
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void eachItemOpensItsScreen() {
        // Pairs of item view id and the activity class that item should start.
        Object[][] items = {
                {R.id.layout_setting_switch, SwitchSettingsActivity.class},
                {R.id.layout_Connection_settings, WiFiSettingsActivity.class},
                {R.id.layout_setting_change_password, WifiPasswordActivity.class},
                {R.id.layout_setting_filemanager, HardwareFileManagementActivity.class},
                {R.id.layout_setting_hardware_update, FirmwareActivity.class},
                {R.id.layout_setting_custom_fonts, FontManagementActivity.class},
                {R.id.layout_setting_language, LanguageSettingsActivity.class},
                {R.id.layout_setting_help, UsingHelpActivity.class},
                {R.id.layout_setting_about, AboutUsActivity.class},
                {R.id.layout_setting_certificate_account, CertificateAccountActivity.class},
        };
        for (Object[] item : items) {
            tap((Integer) item[0]);
            Intent intent = opened();
            // Checked first so a failure names the item, instead of getComponent() throwing on
            // null.
            assertNotNull("nothing opened for " + ((Class<?>) item[1]).getSimpleName(), intent);
            assertEquals(((Class<?>) item[1]).getName(), intent.getComponent().getClassName());
        }

        // The two download items open the source list for pictures (0) and videos (1).
        tap(R.id.layout_setting_download_pic);
        Intent pictures = opened();
        assertEquals(DownloadSourceFileActivity.class.getName(), pictures.getComponent().getClassName());
        // The default of -1 makes a missing extra fail rather than pass as 0.
        assertEquals(0, pictures.getIntExtra("pictureType", -1));
        tap(R.id.layout_setting_download_movie);
        assertEquals(1, opened().getIntExtra("pictureType", -1));

        // Hardware settings get the screen's size and levels, and the panel closes.
        Screen screen = editor.getScreen();
        tap(R.id.layout_setting_hardware);
        Intent hardware = opened();
        assertEquals(HardwareSettingsActivity.class.getName(), hardware.getComponent().getClassName());
        assertEquals(screen.width, hardware.getIntExtra("Width", -1));
        assertEquals(screen.height, hardware.getIntExtra("Height", -1));
        // Runs the panel's removal before isAdded() is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(settings.isAdded());
    }

    @Test
    public void screenOffOnAndTimeSyncReachTheCardAtMostFourTimesInThreeSeconds() {
        tap(R.id.layout_setting_device_shutdown);
        // The command reaches the card off the main thread, so the test waits for the card's state
        // to change.
        StandIn.waitFor(() -> !standIn.screenOn);
        assertFalse(standIn.screenOn);
        tap(R.id.layout_setting_device_awake);
        StandIn.waitFor(() -> standIn.screenOn);
        assertTrue(standIn.screenOn);
        // Cleared so that any non-zero value afterwards shows a time sync arrived.
        standIn.time = 0;
        tap(R.id.layout_setting_WIFI);
        StandIn.waitFor(() -> standIn.time != 0);
        assertTrue(standIn.time != 0);

        // Four commands within three seconds pass; the fifth is refused.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        for (int i = 0; i < 4; i++) {
            // These clicks skip tap(), so the clock does not move between them and all five fall
            // in one window.
            settings.getView().findViewById(R.id.layout_setting_device_awake).performClick();
        }
        settings.getView().findViewById(R.id.layout_setting_device_awake).performClick();
        // Only the latest toast is read, which must be the refusal of the fifth click.
        assertEquals(settings.getString(R.string.tip_wifi_too_frequently), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLockedCardAsksForItsPasswordAndTheCommandIsSentAgainWithIt() {
        // A password no other test stores for this card, so a remembered one does not open the lock.
        standIn.lockPassword = "2468";
        tap(R.id.layout_setting_device_shutdown);
        // The dialog appears only after the card's locked reply comes back.
        StandIn.waitFor(() -> settings.getChildFragmentManager().findFragmentByTag("DeviceLockedPwdDialog") != null);
        DialogFragment lock = (DialogFragment) settings.getChildFragmentManager().findFragmentByTag("DeviceLockedPwdDialog");
        assertNotNull("the locked card did not ask for its password", lock);
        // The screen is still on, so the command did not take effect without the password.
        assertTrue(standIn.screenOn);
        ((EditText) lock.getView().findViewById(R.id.et_pwd_input)).setText("2468");
        // Confirming sends the shutdown again, this time with the entered password.
        lock.getView().findViewById(R.id.btn_confirm).performClick();
        StandIn.waitFor(() -> !standIn.screenOn);
        assertFalse(standIn.screenOn);
    }
}
