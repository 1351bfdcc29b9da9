/*
 * Checks which bundled help page UsingExplainActivity loads into its WebView, and which language a
 * screen's strings and configuration use. Each test runs once in the default English state and
 * again after LanguageUtil stops following the system and sets "zh" on the application. The change
 * is made on the application, so it reaches activities started after it. load() starts a fresh
 * help screen on each call and returns the last URL that its WebView shadow recorded.
 */
package cn.fenvinor.hdscapp.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.Screens;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;

import app.util.LanguageUtil;

/** The help page and the app's screens come in the language the app is set to. */
@RunWith(RobolectricTestRunner.class)
public class UsingHelpTest {

    @Rule
    public final Screens screens = new Screens();

    /**
     * A new activity is started on each call because the screen picks its page while it is being
     * built; a screen started earlier would still report the old language.
     */
    private String load() {
        UsingExplainActivity activity = screens.start(UsingExplainActivity.class);
        WebView web = activity.findViewById(R.id.UsingExplainWebView);
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void theBundledPageOfTheChosenLanguageIsShown() throws Exception {
        assertEquals("file:///android_asset/help/en/index2.html", load());
        LanguageUtil.setFollowSystem(RuntimeEnvironment.getApplication(), false);
        // Worked case: the default gives the page under help/en, and after "zh" the same page
        // comes from the help/ch folder, as the next assertion expects.
        LanguageUtil.setLanguage(RuntimeEnvironment.getApplication(), "zh");
        assertEquals("file:///android_asset/help/ch/index2.html", load());
        // The page the URL names is in the app's assets.
        try (InputStream page = RuntimeEnvironment.getApplication().getAssets().open("help/ch/index2.html")) {
            // Reads the whole asset as UTF-8 and looks for a known heading. An empty page or one
            // in the wrong encoding fails this check, as well as a missing file.
            assertTrue(new String(page.readAllBytes(), "UTF-8").contains("使用说明"));
        }
    }

    @Test
    public void aScreenOpenedAfterTheChoiceShowsTheChosenLanguage() {
        AboutFeedbackActivity before = screens.start(AboutFeedbackActivity.class);
        // The back button's label shows which strings are in force, and before the choice it is
        // English.
        assertEquals("Back", ((android.widget.TextView) before.findViewById(R.id.btn_back)).getText().toString());
        LanguageUtil.setFollowSystem(RuntimeEnvironment.getApplication(), false);
        LanguageUtil.setLanguage(RuntimeEnvironment.getApplication(), "zh");
        AboutFeedbackActivity after = screens.start(AboutFeedbackActivity.class);
        assertEquals("返回", ((android.widget.TextView) after.findViewById(R.id.btn_back)).getText().toString());
        // The new screen's first locale must be "zh", so its whole configuration follows the
        // choice and not just one string.
        assertEquals("zh", after.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }
}
