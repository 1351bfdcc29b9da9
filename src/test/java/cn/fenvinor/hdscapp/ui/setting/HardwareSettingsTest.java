package cn.fenvinor.hdscapp.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.Screens;

import com.fenvinor.applibs.entity.model.simplecolor.SimpleColorCard;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.options.DeviceLinkManager;
import app.tick.CardSearchTest;
import cards.CardStandIn;
import cards.SimpleColorCardStandIn;

/** The screen parameters are read from the card, edited and applied to it. */
@RunWith(RobolectricTestRunner.class)
public class HardwareSettingsTest {

    @Rule
    public final Screens screens = new Screens();

    private SimpleColorCardStandIn standIn;
    private SimpleColorCard card;

    @Before
    public void setUp() throws Exception {
        CardStandIn.start();
        standIn = CardStandIn.simpleColor();
        card = CardSearchTest.searchSimpleColorCard();
        assertNotNull(card);
        DeviceLinkManager.getInstance().selectCard(card.getCardId());
    }

    @After
    public void tearDown() {
        CardStandIn.stop();
    }

    private HardwareSettingsActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HardwareSettingsActivity.class)
                .putExtra("Width", card.getWidth()).putExtra("Height", card.getHeight())
                .putExtra("ColorLevel", 0).putExtra("GrayLevel", 1);
        return screens.start(HardwareSettingsActivity.class, intent);
    }

    private static String text(HardwareSettingsActivity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theCardsSettingsAreShownAndAnEditedOneIsApplied() {
        HardwareSettingsActivity activity = open();
        SourceDownloadTest.waitFor(() -> "64".equals(text(activity, R.id.width_edit)));
        assertEquals("64", text(activity, R.id.width_edit));
        assertEquals("32", text(activity, R.id.height_edit));

        activity.findViewById(R.id.priority_third_select).performClick();
        activity.findViewById(R.id.apply_button).performClick();
        SourceDownloadTest.waitFor(() -> standIn.smartSettings.length > 0);
        byte[] sent = standIn.smartSettings;
        assertTrue("no settings file reached the card", sent.length > 60);
        // Offset 15 of the settings file holds the scan priority the user picked.
        assertEquals(2, sent[15]);
        SourceDownloadTest.waitFor(activity::isFinishing);
        assertTrue(activity.isFinishing());
        assertEquals(2, activity.getSharedPreferences("PriorityMode", 0).getInt("priorityType", -1));
    }

    @Test
    public void refreshReadsTheCardAgain() {
        HardwareSettingsActivity activity = open();
        SourceDownloadTest.waitFor(() -> "32".equals(text(activity, R.id.height_edit)));
        standIn.height = 48;
        activity.findViewById(R.id.refresh_text).performClick();
        SourceDownloadTest.waitFor(() -> "48".equals(text(activity, R.id.height_edit)));
        assertEquals("48", text(activity, R.id.height_edit));
    }

    @Test
    public void saveWritesEveryFileOfTheGroupToTheCard() {
        HardwareSettingsActivity activity = open();
        SourceDownloadTest.waitFor(() -> "64".equals(text(activity, R.id.width_edit)));
        activity.findViewById(R.id.save_button).performClick();
        String done = activity.getString(R.string.scan_group_file_success);
        // The files go out 4 s apart.
        for (int i = 0; i < 200 && !done.equals(ShadowToast.getTextOfLatestToast()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            SourceDownloadTest.waitFor(() -> false, 50);
        }
        assertEquals(done, ShadowToast.getTextOfLatestToast());
        assertTrue(standIn.smartSettings.length > 60);
        assertTrue("save leaves the screen open", !activity.isFinishing());
    }
}
