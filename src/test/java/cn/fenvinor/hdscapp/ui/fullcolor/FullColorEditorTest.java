/*
 * Checks under Robolectric that the home screen opens the full-colour editor on a 128x64 default
 * screen and shows its program's name in the title. It then checks that a renamed program reaches
 * storage when the activity stops, and that a fresh home screen comes back with it. The fixture
 * rule destroys any home screen left open after the test, but this test destroys its first
 * controller itself before it opens the second.
 */
package cn.fenvinor.hdscapp.ui.fullcolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.TextView;

import com.galtedex.fullcolorprogram.model.Program;
import com.galtedex.fullcolorprogram.model.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.options.ScreenStorage;
import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.Screens;
import cn.fenvinor.hdscapp.ui.HomeActivity;

/** The full-color editor on the home screen: it opens on a screen and keeps it across a restart. */
@RunWith(RobolectricTestRunner.class)
public class FullColorEditorTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @org.junit.Rule
    public final FullColorFixtures fixtures = new FullColorFixtures();

    /**
     * Looks the editor up in the activity's fragment manager through Screens.find; the assertion
     * after it treats a null result as the editor not being shown.
     */
    private static FCProgramEditFragment editor(HomeActivity activity) {
        return Screens.find(activity.getSupportFragmentManager(), FCProgramEditFragment.class);
    }

    @Test
    public void editorOpensOnADefaultScreenAndKeepsItAcrossARestart() {
        ActivityController<HomeActivity> controller = fixtures.openHome();
        FCProgramEditFragment editor = editor(controller.get());
        assertNotNull("the full-color editor is not shown", editor);
        Screen screen = editor.getScreen();
        assertEquals(128, screen.getWidth());
        assertEquals(64, screen.getHeight());
        Program program = editor.getProgram();
        assertNotNull(program);
        TextView title = editor.getView().findViewById(R.id.fc_program_edit_title);
        assertEquals(program.getName(), title.getText().toString());

        // The rename goes straight to the model object the editor holds, and the test expects
        // pausing and stopping to write it out, so the stored screen is read only after stop.
        program.setName("Window");
        controller.pause().stop();
        Screen stored = ScreenStorage.loadDefaultScreen(context);
        assertNotNull(stored);
        assertEquals("Window", stored.getChildAt(0).getName());
        // Destroyed before the reopen so that the next openHome builds a new activity, whose
        // editor has to read the program back from storage.
        controller.destroy();

        FCProgramEditFragment reopened = editor(fixtures.openHome().get());
        assertEquals("Window", reopened.getProgram().getName());
    }
}
