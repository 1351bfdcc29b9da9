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

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.StandIn;
import cn.fenvinor.hdscapp.ui.HomeActivity;
import cn.fenvinor.hdscapp.wxapi.WXEntryActivity;

/** WeChat login: the agreement box and WeChat's presence gate it; the SDK stand-in's answer runs the chain. */
@RunWith(RobolectricTestRunner.class)
public class WxLoginActivityTest {

    private Context app;
    /** Destroyed after each test, so no login screen stays registered for the next test's events. */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        StandIn.start();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        StandIn.stop();
    }

    private void installWeChat() {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(weChat);
    }

    private WxLoginActivity start() {
        ActivityController<WxLoginActivity> screen = Robolectric.buildActivity(WxLoginActivity.class).setup();
        screens.add(screen);
        shadowOf(Looper.getMainLooper()).idle();
        return screen.get();
    }

    private static void tapLogin(WxLoginActivity activity, boolean agree) {
        ((CheckBox) activity.findViewById(R.id.agree_terms_checkbox)).setChecked(agree);
        activity.findViewById(R.id.wechat_login_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void weChatLoginSavesTheNicknameSignsTheDeviceInAndOpensHome() throws Exception {
        installWeChat();
        WxLoginActivity activity = start();
        tapLogin(activity, true);

        Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
        assertTrue(entry.isFinishing());

        assertEquals(HomeActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        SharedPreferences certificate = app.getSharedPreferences("CertificateInfoConfig", Context.MODE_PRIVATE);
        StandIn.await("the WeChat device sign-in", () -> StandIn.logged("signed in for WeChat user"));
        assertEquals("WeChat user 1", certificate.getString("wxNickname", ""));
    }

    @Test
    public void loginNeedsTheAgreementTickedAndWeChatInstalled() {
        WxLoginActivity activity = start();
        tapLogin(activity, false);
        assertEquals(app.getString(R.string.please_read_agreement), ShadowToast.getTextOfLatestToast());

        tapLogin(activity, true);
        assertEquals(app.getString(R.string.check_not_install_wx), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aLoginRefusedInWeChatStaysOnTheLoginScreen() {
        WxLoginActivity activity = start();
        Intent refused = new Intent(app, WXEntryActivity.class)
                .putExtra("wx_command_type", 1)
                .putExtra("wx_err_code", -4);
        Robolectric.buildActivity(WXEntryActivity.class, refused).setup();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(app.getString(R.string.login_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
