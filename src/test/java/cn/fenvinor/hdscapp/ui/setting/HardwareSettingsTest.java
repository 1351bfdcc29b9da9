/*
 * Runs the hardware settings screen against a linked card: the test sets card-side values through
 * standIn and reads the app's view of them through card. open starts the activity with the card's
 * width and height as extras and waits for the read to end. Each test then changes one thing and
 * checks where it lands. Apply must send a settings file with the chosen scan priority at offset
 * 15 and store it in preferences. A flipped clock polarity must reach the card's params. Refresh
 * must show a height changed on the card. Save must send the group's files and leave the screen
 * open.
 */
package cn.fenvinor.hdscapp.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import cn.fenvinor.hdscapp.LinkedCardScreens;
import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.StandIn;
import cn.fenvinor.hdscapp.view.HardwareItemSwitch;
import com.fenvinor.applibs.service.imp.TickService;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The screen parameters are read from the card, edited and applied to it. */
@RunWith(RobolectricTestRunner.class)
public class HardwareSettingsTest extends LinkedCardScreens {

    private HardwareSettingsActivity open() {
        // ColorLevel 0 and GrayLevel 1 are fixed extras. Width and Height come from the card, so
        // the fields start at the card's size.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HardwareSettingsActivity.class)
                .putExtra("Width", card.getWidth()).putExtra("Height", card.getHeight())
                .putExtra("ColorLevel", 0).putExtra("GrayLevel", 1);
        HardwareSettingsActivity activity = screens.start(HardwareSettingsActivity.class, intent);
        // The width shows the intent's before the card is read: wait for the read to end.
        StandIn.waitFor(() -> activity.findViewById(R.id.progress_view).getVisibility() == View.GONE);
        return activity;
    }

    /**
     * Reads an EditText by id as a plain string, which the waits and assertions compare against.
     */
    private static String text(HardwareSettingsActivity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theCardsSettingsAreShownAndAnEditedOneIsApplied() throws Exception {
        // A two-bit card, as the next search reads it.
        standIn.grayMode = 2;
        ServiceController<TickService> search = Robolectric.buildService(TickService.class).create();
        StandIn.waitFor(() -> card.getGrayModeValue() == 2);
        search.destroy();
        HardwareSettingsActivity activity = open();
        // The fields are filled after the read, so the test polls for "64" before asserting both
        // sizes.
        StandIn.waitFor(() -> "64".equals(text(activity, R.id.width_edit)));
        assertEquals("64", text(activity, R.id.width_edit));
        assertEquals("32", text(activity, R.id.height_edit));

        // The third priority option is stored as 2: zero-based, the same value that the sent
        // file's byte 15 and the PriorityMode preference are checked for below.
        activity.findViewById(R.id.priority_third_select).performClick();
        activity.findViewById(R.id.apply_button).performClick();
        StandIn.waitFor(() -> standIn.smartSettings.length > 0);
        byte[] sent = standIn.smartSettings;
        // Requiring more than 60 bytes shows that a whole settings file arrived, not a short
        // packet, before byte 15 is read.
        assertTrue("no settings file reached the card", sent.length > 60);
        // Offset 15 of the settings file holds the scan priority the user picked.
        assertEquals(2, sent[15]);
        StandIn.waitFor(activity::isFinishing);
        assertTrue(activity.isFinishing());
        assertEquals(2, activity.getSharedPreferences("PriorityMode", 0).getInt("priorityType", -1));
        // The card's gray depth, in bits, is kept for the editor.
        assertEquals(2, card.getGrayModeValue());
    }

    @Test
    public void anAppliedClockPolarityIsKeptInTheCardsParams() {
        HardwareSettingsActivity activity = open();
        StandIn.waitFor(() -> "64".equals(text(activity, R.id.width_edit)));
        // Read after the fields are filled, so it is the card's current polarity rather than a
        // default.
        int before = card.getScreenParams().getClkProperty();
        HardwareItemSwitch clk = activity.findViewById(R.id.clk_polarity_switch);
        // Left is high polarity (1), right is low (0): pick the other one.
        if (before == 1) {
            clk.onRightSelected(clk);
        } else {
            clk.onLeftSelected(clk);
        }
        activity.findViewById(R.id.apply_button).performClick();
        StandIn.waitFor(activity::isFinishing);
        assertTrue(activity.isFinishing());
        // 1 - before flips the value: 1 gives 0 and 0 gives 1. This holds only while
        // getClkProperty returns 0 or 1.
        assertEquals(1 - before, card.getScreenParams().getClkProperty());
    }

    @Test
    public void refreshReadsTheCardAgain() {
        HardwareSettingsActivity activity = open();
        StandIn.waitFor(() -> "32".equals(text(activity, R.id.height_edit)));
        // The height changes on the card only after "32" was seen, so "48" can only appear through
        // a second read started by refresh.
        standIn.height = 48;
        activity.findViewById(R.id.refresh_text).performClick();
        StandIn.waitFor(() -> "48".equals(text(activity, R.id.height_edit)));
        assertEquals("48", text(activity, R.id.height_edit));
    }

    @Test
    public void saveWritesEveryFileOfTheGroupToTheCard() {
        HardwareSettingsActivity activity = open();
        StandIn.waitFor(() -> "64".equals(text(activity, R.id.width_edit)));
        activity.findViewById(R.id.save_button).performClick();
        String done = activity.getString(R.string.scan_group_file_success);
        // The files go out 4 s apart.
        for (int i = 0; i < 200 && !done.equals(ShadowToast.getTextOfLatestToast()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            StandIn.waitFor(() -> false, 50);
        }
        assertEquals(done, ShadowToast.getTextOfLatestToast());
        assertTrue(standIn.smartSettings.length > 60);
        // Unlike apply, save must keep the activity running.
        assertTrue("save leaves the screen open", !activity.isFinishing());
    }
}
