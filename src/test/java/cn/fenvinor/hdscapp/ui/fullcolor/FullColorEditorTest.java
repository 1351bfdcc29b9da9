package cn.fenvinor.hdscapp.ui.fullcolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galtedex.fullcolorprogram.model.Program;
import com.galtedex.fullcolorprogram.model.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.options.ScreenStorage;
import app.tick.ConnectionState;
import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.ui.HomeActivity;

/** The full-color editor on the home screen: it opens on a screen and keeps it across a restart. */
@RunWith(RobolectricTestRunner.class)
public class FullColorEditorTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static FCProgramEditFragment editor(HomeActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof FCProgramEditFragment) {
                return (FCProgramEditFragment) f;
            }
        }
        return null;
    }

    /** Every home screen opened is destroyed after the test, so none stays on the event bus. */
    private final java.util.List<org.robolectric.android.controller.ActivityController<HomeActivity>> opened =
            new java.util.ArrayList<>();

    @org.junit.After
    public void destroyOpened() {
        for (org.robolectric.android.controller.ActivityController<HomeActivity> controller : opened) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
    }

    private ActivityController<HomeActivity> openHome() {
        // Cards that earlier tests found are let go offline, so none is linked over the editor.
        for (int i = 0; i < 7; i++) {
            ConnectionState.addBothCounts();
        }
        context.getSharedPreferences("HomeActivity", Context.MODE_PRIVATE).edit()
                .putInt("LastEditType", 1).commit();
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        opened.add(controller);
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    @Test
    public void editorOpensOnADefaultScreenAndKeepsItAcrossARestart() {
        ActivityController<HomeActivity> controller = openHome();
        FCProgramEditFragment editor = editor(controller.get());
        assertNotNull("the full-color editor is not shown", editor);
        Screen screen = editor.getScreen();
        assertEquals(128, screen.getWidth());
        assertEquals(64, screen.getHeight());
        Program program = editor.getProgram();
        assertNotNull(program);
        TextView title = editor.getView().findViewById(R.id.fc_program_edit_title);
        assertEquals(program.getName(), title.getText().toString());

        program.setName("Window");
        controller.pause().stop();
        Screen stored = ScreenStorage.loadDefaultScreen(context);
        assertNotNull(stored);
        assertEquals("Window", stored.getChildAt(0).getName());
        controller.destroy();

        FCProgramEditFragment reopened = editor(openHome().get());
        assertEquals("Window", reopened.getProgram().getName());
    }
}
