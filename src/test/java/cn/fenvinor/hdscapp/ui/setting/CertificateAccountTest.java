/*
 * Exercises the account screen's two sign-out routes. signIn writes a CertificateConfig before the
 * screen starts, and the screen shows that saved account. confirm presses the positive button of
 * the latest AlertDialog and runs what the click posted. assertSignedOutToLogin reloads the
 * config, expects the phone and WeChat nickname cleared, and expects WxLoginActivity to have been
 * started with FLAG_ACTIVITY_CLEAR_TASK.
 */
package cn.fenvinor.hdscapp.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.Screens;
import cn.fenvinor.hdscapp.ui.common.WxLoginActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

import app.options.CertificateConfig;

/** The account screen shows who is signed in; logging out or clearing the cache signs out and opens the login. */
@RunWith(RobolectricTestRunner.class)
public class CertificateAccountTest {

    @Rule
    public final Screens screens = new Screens();

    /**
     * load() comes first so that fields not set here keep their saved values when save() writes
     * the config back.
     */
    private static void signIn(String phone, String nickname) {
        CertificateConfig config = new CertificateConfig(RuntimeEnvironment.getApplication());
        config.load();
        config.setPhone(phone);
        config.setWxNickname(nickname);
        config.setAgreeAgreement(true);
        config.save();
    }

    private static void confirm() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertSignedOutToLogin(CertificateAccountActivity activity) {
        // A fresh instance is loaded, so the check reads what the activity saved rather than
        // anything still held in memory.
        CertificateConfig config = new CertificateConfig(activity);
        config.load();
        assertEquals("", config.getPhone());
        assertEquals("", config.getWxNickname());
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(WxLoginActivity.class.getName(), login.getComponent().getClassName());
        // Masked, since other flags may be set alongside CLEAR_TASK.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void thePhoneIsShownAndLoggingOutOpensTheLogin() {
        signIn("13800000000", "Lamp maker");
        CertificateAccountActivity activity = screens.start(CertificateAccountActivity.class);
        assertEquals("13800000000", ((TextView) activity.findViewById(R.id.account_text)).getText().toString());
        activity.findViewById(R.id.certificate_account_activity_0101).performClick();
        confirm();
        assertSignedOutToLogin(activity);
    }

    @Test
    public void clearingTheCacheDeletesTheFilesAndSignsOut() throws Exception {
        // The phone is left empty, so the account text falls back to the nickname.
        signIn("", "Lamp maker");
        CertificateAccountActivity activity = screens.start(CertificateAccountActivity.class);
        assertEquals("Lamp maker", ((TextView) activity.findViewById(R.id.account_text)).getText().toString());
        // A file is written under program/ beforehand, so clearing the cache has something to
        // delete. mkdirs is needed because the folder may not exist yet.
        File kept = new File(activity.getExternalFilesDir(null), "program/p1.xml");
        kept.getParentFile().mkdirs();
        Files.write(kept.toPath(), new byte[]{1, 2, 3});
        activity.findViewById(R.id.certificate_account_activity_0240).performClick();
        confirm();
        assertFalse(kept.exists());
        assertSignedOutToLogin(activity);
    }
}
