/*
 * Runs WxLoginActivity under Robolectric with StandIn's server and checks that the login is gated
 * on the agreement checkbox and on an installed package named com.tencent.mm. In the success test
 * the login tap starts WXEntryActivity, and the test replays that intent as a new screen. The
 * entry screen then finishes, the login screen opens HomeActivity, and the nickname is stored in
 * CertificateInfoConfig. A refusal is replayed as a WXEntryActivity intent that carries a command
 * type and an error code, and it must leave the login screen showing a toast with no next screen.
 */
package cn.fenvinor.hdscapp.ui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.CheckBox;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.Screens;
import cn.fenvinor.hdscapp.StandIn;
import cn.fenvinor.hdscapp.ui.HomeActivity;
import cn.fenvinor.hdscapp.wxapi.WXEntryActivity;

/** WeChat login: the agreement box and WeChat's presence gate it; the SDK stand-in's answer runs the chain. */
@RunWith(RobolectricTestRunner.class)
public class WxLoginActivityTest {

    /** Closed after each test, so no login screen stays registered for the next test's events. */
    @Rule
    public final Screens screens = new Screens();
    @Rule
    public final ExternalResource server = StandIn.server();
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Registers a bare PackageInfo under WeChat's package name with Robolectric's package manager.
     * The second test skips this step, so no WeChat is installed there.
     */
    private void installWeChat() {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(weChat);
    }

    private WxLoginActivity start() {
        WxLoginActivity screen = screens.start(WxLoginActivity.class);
        // Runs the work the screen posted while starting, so its views are ready before any tap.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static void tapLogin(WxLoginActivity activity, boolean agree) {
        ((CheckBox) activity.findViewById(R.id.agree_terms_checkbox)).setChecked(agree);
        activity.findViewById(R.id.wechat_login_button).performClick();
        // Runs the work the click posted, so its toast or started activity can be seen by the
        // asserts that follow.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void weChatLoginSavesTheNicknameSignsTheDeviceInAndOpensHome() throws Exception {
        installWeChat();
        // These preferences are written before the screen starts and read again at the end, to
        // show that the login keeps the agreement flag and device id while adding the nickname.
        SharedPreferences certificate = app.getSharedPreferences("CertificateInfoConfig", Context.MODE_PRIVATE);
        // As the start screen leaves them: the agreement accepted and the device id given.
        certificate.edit().putBoolean("isAgreeAgreement", true).putString("deviceId", "device-1").apply();
        WxLoginActivity activity = start();
        tapLogin(activity, true);

        // Read from the application's shadow; the class check below requires this intent to target
        // WXEntryActivity.
        Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        // Starting the entry screen with that intent delivers the answer, and the entry screen
        // must already be finishing.
        WXEntryActivity entry = screens.start(WXEntryActivity.class, answer);
        assertTrue(entry.isFinishing());

        assertEquals(HomeActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The device sign-in can only be seen through StandIn's log, so the test waits for the log
        // line instead of reading it at once.
        StandIn.await("the WeChat device sign-in", () -> StandIn.logged("signed in for WeChat user"));
        assertEquals("WeChat user 1", certificate.getString("wxNickname", ""));
        assertTrue(certificate.getBoolean("isAgreeAgreement", false));
        assertEquals("device-1", certificate.getString("deviceId", ""));
    }

    @Test
    public void loginNeedsTheAgreementTickedAndWeChatInstalled() {
        WxLoginActivity activity = start();
        tapLogin(activity, false);
        assertEquals(app.getString(R.string.please_read_agreement), ShadowToast.getTextOfLatestToast());

        tapLogin(activity, true);
        assertEquals(app.getString(R.string.check_not_install_wx), ShadowToast.getTextOfLatestToast());
        // No activity started, so the login stopped at the WeChat check.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aLoginRefusedInWeChatStaysOnTheLoginScreen() {
        WxLoginActivity activity = start();
        // Built directly, with no login tap before it, so only the entry screen's handling of a
        // refused answer is tested.
        Intent refused = new Intent(app, WXEntryActivity.class)
                .putExtra("wx_command_type", 1)
                .putExtra("wx_err_code", -4);
        // The login screen is already open and must respond with login_error while starting
        // nothing.
        screens.controller(WXEntryActivity.class, refused);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(app.getString(R.string.login_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
