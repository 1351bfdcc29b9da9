/*
 * Covers the font screen, which lists the font server's fonts next to the bundled ones and
 * downloads one on a tap. Before each test the device goes on Wi-Fi, and FontManager and
 * FontDownloader are passed to StandIn.forget, so each test starts without fonts fetched earlier.
 * One test downloads a listed font and checks the file, FontManager and the row's icon. The other
 * taps a font the server lacks and expects a toast and no file.
 */
package cn.fenvinor.hdscapp.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.Screens;
import cn.fenvinor.hdscapp.StandIn;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import app.card.FontManager;
import app.options.FontDownloader;

/** The font server's fonts are listed next to the bundled ones and downloaded on a tap. */
@RunWith(RobolectricTestRunner.class)
public class FontManagementTest {

    @Rule
    public final Screens screens = new Screens();
    @Rule
    public final ExternalResource server = StandIn.server();

    @Before
    public void setUp() throws Exception {
        StandIn.onWifi();
        StandIn.forget(FontManager.class);
        StandIn.forget(FontDownloader.class);
    }

    /**
     * Finds a row by its shown name among the laid-out children only, so a row below 1920 px would
     * not be found. It returns null when the name is absent, which the waits treat as not ready
     * yet.
     */
    private static View row(RecyclerView list, String name) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (name.equals(((TextView) child.findViewById(R.id.txt_font_name)).getText().toString())) {
                return child;
            }
        }
        return null;
    }

    @Test
    public void serverFontsAreListedAndOneIsDownloaded() {
        FontManagementActivity activity = screens.start(FontManagementActivity.class);
        RecyclerView list = activity.findViewById(R.id.font_list);
        // The list becomes visible and fills asynchronously, so the wait covers both conditions.
        StandIn.waitFor(() -> list.getVisibility() == View.VISIBLE && row(list, "仿宋") != null);
        // Two items in total, counting the bundled fonts and the server's together.
        assertEquals(2, list.getAdapter().getItemCount());
        FontManager fonts = FontManager.getInstance(activity);
        assertFalse(fonts.hasFont("仿宋"));

        row(list, "仿宋").performClick();
        // The font is saved in FontManager's folder as fangsong.ttf.
        File file = new File(FontManager.getFontFolder(activity), "fangsong.ttf");
        StandIn.waitFor(() -> fonts.hasFont("仿宋"));
        assertTrue(file.isFile());
        assertTrue(fonts.hasFont("仿宋"));
        // Once the font is local, the row hides its download icon.
        assertEquals(View.GONE, row(list, "仿宋").findViewById(R.id.img_font_download).getVisibility());
    }

    @Test
    public void aFontTheServerDoesNotHaveIsReportedAndStaysRemote() {
        FontManagementActivity activity = screens.start(FontManagementActivity.class);
        RecyclerView list = activity.findViewById(R.id.font_list);
        StandIn.waitFor(() -> list.getVisibility() == View.VISIBLE && row(list, "黑体") != null);
        row(list, "黑体").performClick();
        // The failure is reported by a toast that names the font.
        StandIn.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("黑体"));
        assertFalse(FontManager.getInstance(activity).hasFont("黑体"));
        // A failed download leaves no file behind.
        assertFalse(new File(FontManager.getFontFolder(activity), "heiti.ttf").exists());
    }
}
