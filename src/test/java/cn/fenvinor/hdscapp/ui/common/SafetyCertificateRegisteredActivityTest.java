/*
 * Drives SafetyCertificateRegisteredActivity under Robolectric against StandIn's server, and fills
 * the phone field and ticks the agreement box on each screen it starts. One test requests a code,
 * reads that code from StandIn, then submits a wrong code followed by the right one. Another test
 * requests twice for the same phone. The last submits a ten-digit number. Each result is read from
 * the latest toast, the next started activity, the CertificateInfoConfig preferences or StandIn's
 * log.
 */
package cn.fenvinor.hdscapp.ui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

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

/** Phone registration: a code sent by SMS, refused when wrong, then the right one signs the device in. */
@RunWith(RobolectricTestRunner.class)
public class SafetyCertificateRegisteredActivityTest {

    /**
     * Eleven digits beginning with 1; the malformed test replaces it with ten digits beginning
     * with 2.
     */
    private static final String PHONE = "13912345678";

    @Rule
    public final Screens screens = new Screens();
    @Rule
    public final ExternalResource server = StandIn.server();
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Each call opens a new screen through the Screens rule, so the second test's two calls give
     * two screens that share one server.
     */
    private SafetyCertificateRegisteredActivity start() {
        SafetyCertificateRegisteredActivity activity =
                screens.start(SafetyCertificateRegisteredActivity.class);
        ((EditText) activity.findViewById(R.id.et_phone_number)).setText(PHONE);
        ((CheckBox) activity.findViewById(R.id.checkbox_agree)).setChecked(true);
        return activity;
    }

    private static void submit(SafetyCertificateRegisteredActivity activity, String code) {
        ((EditText) activity.findViewById(R.id.edittext_code)).setText(code);
        // Toasts are cleared before each tap, so callers can treat the first non-null latest toast
        // as the answer to this submission.
        ShadowToast.reset();
        activity.findViewById(R.id.tv_next).performClick();
    }

    @Test
    public void aWrongCodeIsRefusedAndTheRightOneSavesThePhoneAndOpensHome() throws Exception {
        SafetyCertificateRegisteredActivity activity = start();
        activity.findViewById(R.id.button_send_code).performClick();
        // The code is read from StandIn, not from the screen, so the test knows the right value
        // before it tries a wrong one.
        StandIn.await("the SMS", () -> StandIn.smsCode(PHONE) != null);
        String code = StandIn.smsCode(PHONE);
        TextView sendButton = activity.findViewById(R.id.button_send_code);
        // After a send, the button text must begin with 119 and the button must not be clickable.
        StandIn.await("the countdown", () -> sendButton.getText().toString().startsWith("119"));
        assertFalse(sendButton.isClickable());

        // Picks a code sure to differ from the real one: 111111 when the real code is 000000, and
        // 000000 otherwise.
        submit(activity, code.equals("000000") ? "111111" : "000000");
        StandIn.await("the refusal", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.request_fail_err_400_with_retry_text), ShadowToast.getTextOfLatestToast());
        // A null next activity shows the refusal opened no screen.
        assertNull(shadowOf(activity).getNextStartedActivity());

        submit(activity, code);
        // This uses peek rather than get, so the intent stays queued for the class check below.
        StandIn.await("home", () -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertEquals(PHONE, app.getSharedPreferences("CertificateInfoConfig", Context.MODE_PRIVATE)
                .getString("phone", ""));
        assertTrue(StandIn.logged("signed in for " + PHONE));
    }

    @Test
    public void aSecondCodeWithinAMinuteIsRefusedByTheServer() throws Exception {
        start().findViewById(R.id.button_send_code).performClick();
        StandIn.await("the SMS", () -> StandIn.smsCode(PHONE) != null);

        ShadowToast.reset();
        // A second screen asks for a code for the same phone straight away, and the server's
        // refusal must appear as the one-minute toast.
        start().findViewById(R.id.button_send_code).performClick();
        StandIn.await("the refusal", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.text_phone_number_one_minute_text), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aMalformedPhoneIsRefusedBeforeAnythingIsSent() {
        SafetyCertificateRegisteredActivity activity = start();
        ((EditText) activity.findViewById(R.id.et_phone_number)).setText("2391234567");
        submit(activity, "123456");
        assertEquals(app.getString(R.string.phone_authentication), ShadowToast.getTextOfLatestToast());
        // No token request is logged, so the format check stops the submission before the server
        // is reached.
        assertFalse(StandIn.logged("/oauth/token"));
    }
}
