/*
 * Checks where WelcomeActivity leads on start. The default time zone picks the path: Asia/Shanghai
 * shows the agreement dialog until it is accepted, and the other zones skip the dialog. A
 * non-China zone sends a device ticket and opens home, unless the location reply says china. The
 * agreement choice and phone live in the CertificateInfoConfig preferences. setUp starts StandIn,
 * whose log the tests search for the ticket. tearDown stops it and restores the JVM-wide default
 * zone.
 */
package cn.fenvinor.hdscapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.time.Duration;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.Screens;
import cn.fenvinor.hdscapp.StandIn;
import cn.fenvinor.hdscapp.ui.common.WxLoginActivity;
import server.StandInServer;

/** The start: the agreement gate in China, the location check and the device ticket elsewhere, then home. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Rule
    public final Screens screens = new Screens();

    /**
     * The default zone is global to the JVM, so the one found before the test is kept and restored
     * in tearDown.
     */
    private TimeZone zone;
    private Context app;

    @Before
    public void setUp() throws Exception {
        zone = TimeZone.getDefault();
        app = RuntimeEnvironment.getApplication();
        // Started before each activity so the requests made on start get answered and appear in
        // StandIn.logged.
        StandIn.start();
    }

    @After
    public void tearDown() {
        StandIn.stop();
        TimeZone.setDefault(zone);
    }

    /**
     * Holds isAgreeAgreement and the phone that WelcomeActivity reads on start.
     */
    private SharedPreferences certificate() {
        return app.getSharedPreferences("CertificateInfoConfig", Context.MODE_PRIVATE);
    }

    private WelcomeActivity start(String timeZone) {
        // Set before the start because the activity chooses its path while starting.
        TimeZone.setDefault(TimeZone.getTimeZone(timeZone));
        WelcomeActivity activity = screens.start(WelcomeActivity.class);
        // Runs the work posted during start, such as showing the agreement dialog.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static DialogFragment dialog(WelcomeActivity activity) {
        // Both agreement dialogs use this tag. After the first refusal, the lookup returns the
        // second dialog.
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("FirstEntryAuthorityDialog");
    }

    private static void click(DialogFragment dialog, int id) {
        dialog.requireView().findViewById(id).performClick();
        // Runs the commit and any activity start the click posted before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void acceptingTheAgreementSavesItAndOpensLogin() {
        WelcomeActivity activity = start("Asia/Shanghai");
        DialogFragment first = dialog(activity);
        assertNotNull(first);
        assertEquals(app.getString(R.string.good_warning),
                ((TextView) first.requireView().findViewById(R.id.id_title)).getText().toString());

        click(first, R.id.id_btn_yes);

        // The default of false means only a stored true passes.
        assertTrue(certificate().getBoolean("isAgreeAgreement", false));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WxLoginActivity.class.getName(), next.getComponent().getClassName());
        // The welcome screen finishes after handing over to login.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusingTwiceSavesTheRefusalAndClosesTheApp() {
        WelcomeActivity activity = start("Asia/Shanghai");
        click(dialog(activity), R.id.id_btn_no);
        DialogFragment second = dialog(activity);
        assertEquals(app.getString(R.string.privacy_agreement_hint),
                ((TextView) second.requireView().findViewById(R.id.id_title)).getText().toString());
        // One refusal only swaps the dialog; the app stays open.
        assertFalse(activity.isFinishing());

        click(second, R.id.id_btn_no);

        assertTrue(activity.isFinishing());
        // contains() proves the refusal was written, not just left unset. The default of true then
        // lets only a stored false pass.
        assertTrue(certificate().contains("isAgreeAgreement"));
        assertFalse(certificate().getBoolean("isAgreeAgreement", true));
        // Two seconds runs any delayed start; none may follow a refusal.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void agreeingInTheSecondDialogOpensLoginAndLaterStartsSkipTheDialog() {
        WelcomeActivity activity = start("Asia/Shanghai");
        click(dialog(activity), R.id.id_btn_no);
        click(dialog(activity), R.id.id_btn_yes);
        assertTrue(certificate().getBoolean("isAgreeAgreement", false));
        assertEquals(WxLoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Accepted but not logged in: the next start goes straight to login, never home.
        WelcomeActivity again = start("Asia/Shanghai");
        // Once agreement is saved, the dialog is skipped.
        assertNull(dialog(again));
        assertEquals(WxLoginActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        // The login start is the only one; no delayed home start follows it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void outsideChinaTheDeviceIsReportedAndHomeOpens() throws Exception {
        WelcomeActivity activity = start("Europe/Berlin");
        assertNull(dialog(activity));
        // Polls until the log holds a ticket entry; the first argument names what was awaited if
        // it times out.
        StandIn.await("the device ticket", () -> StandIn.logged("tick from "));

        // Home is started after a delay, so the clock is advanced 1500 ms to run it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));

        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // Home is started with FLAG_ACTIVITY_NEW_TASK.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aChinaLocationReplySendsTheStartToLoginInsteadOfHome() throws Exception {
        // The location reply is set to china, so it overrides the non-China time zone used below.
        StandInServer.setLocation("china");
        WelcomeActivity activity = start("America/New_York");

        // The reply arrives off the main thread. peekNextStartedActivity leaves the intent queued,
        // so getNextStartedActivity below still finds it.
        StandIn.await("login", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(WxLoginActivity.class.getName(), login.getComponent().getClassName());
        // Login is started with FLAG_ACTIVITY_CLEAR_TASK.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // This path sends no device ticket.
        assertFalse(StandIn.logged("tick from "));
    }

    @Test
    public void aLoggedInPhoneGoesHomeInChinaAndIsReportedWithItsNumber() throws Exception {
        // commit() writes synchronously, so the phone and agreement are stored before the activity
        // reads them.
        certificate().edit().putString("phone", "13800138000").putBoolean("isAgreeAgreement", true).commit();
        WelcomeActivity activity = start("Asia/Shanghai");
        assertNull(dialog(activity));
        // The ticket carries the stored phone number.
        StandIn.await("the device ticket", () -> StandIn.logged("13800138000"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));

        assertEquals(HomeActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
