/*
 * Picks entries from the language list, confirms with the ButtonGroup's second child, and checks
 * what LanguageUtil stores. Position 1 must store "zh" with system-following off, start
 * HomeActivity with FLAG_ACTIVITY_CLEAR_TOP and finish the screen. A screen started afterwards
 * must then show its back label in Chinese. Position 0, picked over a stored "ja", must turn
 * system-following back on and report LanguageUtil's default language. The tests share one Screens
 * rule and set all LanguageUtil state they rely on.
 */
package cn.fenvinor.hdscapp.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.Screens;
import cn.fenvinor.hdscapp.ui.HomeActivity;
import cn.fenvinor.hdscapp.view.ButtonGroup;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.util.LanguageUtil;

/** A language chosen in the list is kept, the app returns home, and the screens opened after it use the language. */
@RunWith(RobolectricTestRunner.class)
public class LanguageSettingsTest {

    @Rule
    public final Screens screens = new Screens();

    @Test
    public void theChosenLanguageIsKeptAndShownOnReturn() {
        LanguageSettingsActivity activity = screens.start(LanguageSettingsActivity.class);
        ListView list = activity.findViewById(R.id.languageListView);
        // The list holds 22 entries.
        assertEquals(22, list.getAdapter().getCount());
        // Fires the item listener with a null view, position 1 and id 1, with no layout needed.
        list.performItemClick(null, 1, 1);
        ButtonGroup group = activity.findViewById(R.id.buttonGroup);
        // Child 1 of the group is the confirm button in both tests.
        group.getChildAt(1).performClick();

        assertEquals("zh", LanguageUtil.getLanguage(RuntimeEnvironment.getApplication()));
        assertFalse(LanguageUtil.isFollowSystem(RuntimeEnvironment.getApplication()));
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // The flag bit is masked out, so other flags on the intent do not affect the check.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(activity.isFinishing());

        // Started after the change, so it is built with the stored language, and its back label
        // reads the translated text.
        UsingHelpActivity next = screens.start(UsingHelpActivity.class);
        TextView back = (TextView) ((android.view.ViewGroup) next.findViewById(R.id.BtnBack)).getChildAt(0);
        assertEquals("返回", back.getText().toString());
    }

    @Test
    public void followingTheSystemAgainUsesTheSystemsLanguage() {
        // Japanese with system-following off is stored before the screen opens, so picking
        // position 0 is a real change.
        LanguageUtil.setFollowSystem(RuntimeEnvironment.getApplication(), false);
        LanguageUtil.setLanguage(RuntimeEnvironment.getApplication(), "ja");
        LanguageSettingsActivity activity = screens.start(LanguageSettingsActivity.class);
        ((ListView) activity.findViewById(R.id.languageListView)).performItemClick(null, 0, 0);
        ((ButtonGroup) activity.findViewById(R.id.buttonGroup)).getChildAt(1).performClick();
        assertTrue(LanguageUtil.isFollowSystem(RuntimeEnvironment.getApplication()));
        assertEquals(LanguageUtil.getDefaultLanguage(), LanguageUtil.getLanguage(RuntimeEnvironment.getApplication()));
    }
}
