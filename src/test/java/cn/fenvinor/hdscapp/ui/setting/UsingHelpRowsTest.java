/*
 * Starts the help screen through the Screens rule after switching the help notice on, and checks
 * that opening the screen switched it off. It then clicks each of the three rows in turn and reads
 * the intent each click started from the activity's shadow. Robolectric records started intents
 * instead of launching them, so each getNextStartedActivity call takes the intent produced by the
 * click just before it.
 */
package cn.fenvinor.hdscapp.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.Screens;
import cn.fenvinor.hdscapp.ui.HomeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.card.NoticePrefs;

/** The help page turns the help notice off and leads to the instructions, the web help and the home guide. */
@RunWith(RobolectricTestRunner.class)
public class UsingHelpRowsTest {

    @Rule
    public final Screens screens = new Screens();

    @Test
    public void theRowsOpenTheirPages() {
        // Turning the notice on first means the assertFalse after start shows that the screen
        // itself cleared it, not that it was already off.
        NoticePrefs.setHelpEnabled(RuntimeEnvironment.getApplication(), true);
        UsingHelpActivity activity = screens.start(UsingHelpActivity.class);
        assertFalse(NoticePrefs.isHelpEnabled(activity));

        activity.findViewById(R.id.DescriptionExplainRow).performClick();
        assertEquals(UsingExplainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.DescriptionWebHelpRow).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        // The web row hands a fixed address to a viewer through ACTION_VIEW rather than naming one
        // of the app's own activities.
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://www.vendor.example/wechat/vxhelp/SingleColor_Contents.html", web.getDataString());
        activity.findViewById(R.id.DescriptionGoHomeRow).performClick();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // The home row asks HomeActivity for its guide through the mGuideStatus extra. A default
        // of false makes a missing extra fail the check.
        assertTrue(home.getBooleanExtra("mGuideStatus", false));
    }
}
