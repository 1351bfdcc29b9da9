/*
 * Drives WiFiSettingsActivity against the linked card that LinkedCardScreens sets up, whose
 * standIn field holds the card's Wi-Fi settings as JSON text in wifiJson. A submit with matching
 * passwords must change the "ap" object of that JSON and add one row to the WifiPwdRecording
 * table. A mismatch must only show a toast and leave both untouched. stored() and ap() read the
 * two sides back for the assertions.
 */
package cn.fenvinor.hdscapp.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import cn.fenvinor.hdscapp.LinkedCardScreens;
import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.StandIn;
import cn.fenvinor.hdscapp.entity.model.WifiPwdModel;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import app.options.DatabaseHelper;
import app.options.DatabaseUtil;
import cards.SimpleColorCardStandIn;

/** The card's access-point password is changed over its HTTP port and kept on the phone. */
@RunWith(RobolectricTestRunner.class)
public class WiFiSettingsTest extends LinkedCardScreens {

    /**
     * Opens the same database file, version 1 and table that the app writes, and reads the pwd and
     * date columns. An empty list means nothing was kept.
     */
    private static List<WifiPwdModel> stored() {
        DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication(), "WifiPwdRecording.db", null, 1);
        return DatabaseUtil.query(helper, "WifiPwdRecording", new String[]{"pwd", "date"});
    }

    private static JsonObject ap(SimpleColorCardStandIn standIn) {
        // Parses the current JSON on every call, so a wait can poll it until the card's answer
        // arrives.
        return JsonParser.parseString(standIn.wifiJson).getAsJsonObject().getAsJsonObject("ap");
    }

    @Test
    public void aNewPasswordIsSetOnTheCardAndStored() {
        WiFiSettingsActivity activity = screens.start(WiFiSettingsActivity.class);
        activity.findViewById(R.id.switch_pwd).performClick();
        ((EditText) activity.findViewById(R.id.et_pwd)).setText("Lamp2026x");
        ((EditText) activity.findViewById(R.id.et_pwd_again)).setText("Lamp2026x");
        activity.findViewById(R.id.btn_submit).performClick();

        // The new password reaches the card in the background, so the test polls for it instead of
        // asserting right after the click.
        StandIn.waitFor(() -> "Lamp2026x".equals(ap(standIn).get("password").getAsString()));
        assertEquals("Lamp2026x", ap(standIn).get("password").getAsString());
        // The name was left alone, so the card's own one is sent back with the new password.
        assertEquals("SC-standin", ap(standIn).get("ssid").getAsString());
        // The local row can be written after the card's JSON changes, so it is waited for
        // separately. A count of exactly one shows that a single submit stores a single row.
        StandIn.waitFor(() -> !stored().isEmpty());
        assertEquals(1, stored().size());
        assertEquals("Lamp2026x", stored().get(0).getPwd());
    }

    @Test
    public void mismatchedPasswordsAreRefusedBeforeTheCardIsAsked() {
        // Keeps the card's JSON text from before the submit, so the equality below shows that no
        // request changed it.
        String before = standIn.wifiJson;
        WiFiSettingsActivity activity = screens.start(WiFiSettingsActivity.class);
        activity.findViewById(R.id.switch_pwd).performClick();
        ((EditText) activity.findViewById(R.id.et_pwd)).setText("Lamp2026x");
        ((EditText) activity.findViewById(R.id.et_pwd_again)).setText("Lamp2026y");
        activity.findViewById(R.id.btn_submit).performClick();
        // The refusal shows the password_error string as the latest toast.
        assertEquals(activity.getString(R.string.password_error), ShadowToast.getTextOfLatestToast());
        assertEquals(before, standIn.wifiJson);
        // A refused submit also leaves the local table empty.
        assertTrue(stored().isEmpty());
    }
}
