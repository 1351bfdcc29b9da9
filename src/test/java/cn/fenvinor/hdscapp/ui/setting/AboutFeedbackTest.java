/*
 * Covers the About screen and the feedback form, using the Screens rule to start activities and
 * the StandIn server rule to receive posts. The About test reads the version label and checks the
 * intents that two clicks start. The feedback tests fill the form and submit. A complete form must
 * close the screen, show the success toast and leave one signed body on the server; an empty title
 * must be refused with nothing stored.
 */
package cn.fenvinor.hdscapp.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.Screens;
import cn.fenvinor.hdscapp.StandIn;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import app.options.SystemUtils;
import app.security.SignUtils;
import server.StandInServer;

/** About shows the version and leads to feedback, which is sent signed to the feedback server. */
@RunWith(RobolectricTestRunner.class)
public class AboutFeedbackTest {

    @Rule
    public final Screens screens = new Screens();
    @Rule
    public final ExternalResource server = StandIn.server();

    @Test
    public void aboutShowsTheVersionAndOpensFeedbackAndTheDialer() {
        AboutUsActivity about = screens.start(AboutUsActivity.class);
        String version = ((TextView) about.findViewById(R.id.version_text_view)).getText().toString();
        // Only containment is checked, so the label may carry text around the version name.
        assertTrue(version.contains(SystemUtils.getAppVersionName(about)));

        about.findViewById(R.id.about_us_activity_018d).performClick();
        // getNextStartedActivity hands the started intents out in order, so each click's intent is
        // read before the next click.
        Intent feedback = shadowOf(about).getNextStartedActivity();
        assertEquals(AboutFeedbackActivity.class.getName(), feedback.getComponent().getClassName());
        about.findViewById(R.id.about_us_activity_018e).performClick();
        Intent dial = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5550100", dial.getDataString());
    }

    @Test
    public void feedbackIsStoredByTheServerAndTheScreenCloses() throws Exception {
        AboutFeedbackActivity activity = screens.start(AboutFeedbackActivity.class);
        ((EditText) activity.findViewById(R.id.title_input)).setText("Screen flickers");
        ((EditText) activity.findViewById(R.id.content_input)).setText("After sending, the screen flickers twice.");
        ((EditText) activity.findViewById(R.id.contact_input)).setText("user@example.com");
        activity.findViewById(R.id.submit_button).performClick();
        // The submit reaches the server asynchronously, and the screen finishes only after a
        // reply, so the test waits on isFinishing.
        StandIn.waitFor(activity::isFinishing);
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.feedback_success), ShadowToast.getTextOfLatestToast());
        // Feedback bodies come back as raw strings, in the order the server received them.
        List<String> stored = StandInServer.feedback();
        assertEquals(1, stored.size());
        assertTrue(stored.get(0).contains("After sending, the screen flickers twice."));
        assertTrue(stored.get(0).contains("user@example.com"));
        com.google.gson.JsonObject body = new com.google.gson.Gson().fromJson(stored.get(0), com.google.gson.JsonObject.class);
        // The expected signature is rebuilt from the body's own version and datetime, so the check
        // does not depend on the clock at send time. The input is "app" + version + datetime + the
        // fixed suffix, passed to SignUtils.sign.
        assertEquals(SignUtils.sign("app" + body.get("version").getAsString() + body.get("datetime").getAsLong()
                + "FEEDBACK_SALT_PLACEHOLDER"), body.get("signature").getAsString());
    }

    @Test
    public void anEmptyTitleIsRefusedWithoutSending() throws Exception {
        AboutFeedbackActivity activity = screens.start(AboutFeedbackActivity.class);
        ((EditText) activity.findViewById(R.id.content_input)).setText("content");
        ((EditText) activity.findViewById(R.id.contact_input)).setText("contact");
        activity.findViewById(R.id.submit_button).performClick();
        // The refusal is checked with no wait, so the empty-title check must happen in the click
        // itself, before any request is made.
        assertEquals(activity.getString(R.string.feedback_title_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(0, StandInServer.feedback().size());
    }
}
