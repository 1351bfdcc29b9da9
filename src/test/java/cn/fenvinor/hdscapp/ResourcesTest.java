package cn.fenvinor.hdscapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The host starts the app's own Application, and the raw resource numbers in the code keep their meaning. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void applicationStartsAndRawNumbersResolveToTheirPinnedResources() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof HDApplication);
        assertEquals(app, HDApplication.getApp());
        // WelcomeActivity's dialog reads string 0x7f0f013f by number; it must stay the string of that name.
        assertEquals("good_warning", app.getResources().getResourceEntryName(0x7f0f013f));
    }
}
