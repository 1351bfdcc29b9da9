package cn.fenvinor.hdscapp.ui.fullcolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galtedex.fullcolorprogram.model.Area;
import com.galtedex.fullcolorprogram.model.Clock;
import com.galtedex.fullcolorprogram.model.Program;
import com.galtedex.fullcolorprogram.model.Screen;
import com.galtedex.fullcolorprogram.model.Text;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import app.tick.ConnectionState;
import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.ui.HomeActivity;

/** Programs and areas of the full-color editor, through its program list and its area menu. */
@RunWith(RobolectricTestRunner.class)
public class FullColorProgramsAndAreasTest {
    private final Context context = RuntimeEnvironment.getApplication();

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

    private HomeActivity openHome() {
        // Cards that earlier tests found are let go offline, so none is linked over the editor.
        for (int i = 0; i < 7; i++) {
            ConnectionState.addBothCounts();
        }
        context.getSharedPreferences("HomeActivity", Context.MODE_PRIVATE).edit()
                .putInt("LastEditType", 1).commit();
        org.robolectric.android.controller.ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        opened.add(controller);
        HomeActivity activity = controller.get();
        idle();
        return activity;
    }

    private static void idle() {
        // Taps are throttled: let the clock pass the throttle window before the next one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
            T inner = f.isAdded() ? find(f.getChildFragmentManager(), type) : null;
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    private static void clickRow(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    @Test
    public void programsAreAddedRenamedReorderedAndDeletedButNotTheLast() {
        HomeActivity home = openHome();
        FCProgramEditFragment editor = find(home.getSupportFragmentManager(), FCProgramEditFragment.class);
        Screen screen = editor.getScreen();
        Program first = editor.getProgram();

        editor.getView().findViewById(R.id.fc_program_edit_program_list).performClick();
        idle();
        FCProgramListFragment list = find(home.getSupportFragmentManager(), FCProgramListFragment.class);
        assertNotNull("the program list did not open", list);
        list.getView().findViewById(R.id.add_program_layout).performClick();
        idle();
        assertEquals(2, screen.getChildCount());
        Program second = editor.getProgram();
        assertNotSame(first, second);
        assertSame(second, screen.getChildAt(1));

        // Tapping the selected program renames it.
        editor.getView().findViewById(R.id.fc_program_edit_program_list).performClick();
        idle();
        list = find(home.getSupportFragmentManager(), FCProgramListFragment.class);
        RecyclerView rows = list.getView().findViewById(R.id.recycler_view);
        clickRow(rows, 1);
        DialogFragment rename = (DialogFragment) list.getChildFragmentManager().findFragmentByTag("CommonEditTextDialog");
        assertNotNull(rename);
        ((EditText) rename.getDialog().findViewById(R.id.edit_txt_file)).setText("Evening");
        rename.getDialog().findViewById(R.id.save_btn).performClick();
        idle();
        assertEquals("Evening", second.getName());

        list.onItemMoved(1, 0);
        assertSame(second, screen.getChildAt(0));

        list.removeProgram(second);
        assertEquals(1, screen.getChildCount());
        assertSame(first, editor.getProgram());
        list.onProgramDelete(first);
        idle();
        assertEquals(1, screen.getChildCount());
    }

    private void addArea(HomeActivity home, FCProgramEditFragment editor, int buttonId, int partition) {
        editor.getView().findViewById(R.id.fc_widget_menu_add).performClick();
        idle();
        Fragment create = find(home.getSupportFragmentManager(),
                cn.fenvinor.hdscapp.ui.fullcolor.program.FCCreateAreaFragment.class);
        assertNotNull("the area kinds are not offered", create);
        create.getView().findViewById(buttonId).performClick();
        idle();
        if (partition >= 0) {
            DialogFragment split = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("PartitionAreaDialog");
            assertNotNull("no partition was asked for", split);
            clickRow(split.getDialog().findViewById(R.id.grid_view), partition);
        }
    }

    @Test
    public void areasOfEachKindAreAddedUpToFourAndSplitTheProgram() {
        HomeActivity home = openHome();
        FCProgramEditFragment editor = find(home.getSupportFragmentManager(), FCProgramEditFragment.class);
        Program program = editor.getProgram();
        while (program.getChildCount() > 0) {
            program.removeNode(program.getChildAt(0));
        }
        editor.onProgramSelected(program);
        idle();

        addArea(home, editor, R.id.create_text_button, -1);
        assertEquals(1, program.getChildCount());
        Area text = (Area) program.getChildAt(0);
        assertTrue(text.getChildAt(0) instanceof Text);
        assertEquals(program.getWidth(), text.getWidth());

        addArea(home, editor, R.id.create_clock_button, 0);
        assertEquals(2, program.getChildCount());
        assertTrue(((Area) program.getChildAt(1)).getChildAt(0) instanceof Clock);
        Area clock = (Area) program.getChildAt(1);
        assertEquals(program.getWidth() * program.getHeight(),
                text.getWidth() * text.getHeight() + clock.getWidth() * clock.getHeight());

        addArea(home, editor, R.id.create_frame_area_button, 0);
        addArea(home, editor, R.id.create_plain_area_button, 0);
        assertEquals(4, program.getChildCount());
        assertEquals(1, ((Area) program.getChildAt(2)).getAreaType());
        assertEquals(0, ((Area) program.getChildAt(3)).getAreaType());

        // A fifth area is refused.
        editor.getView().findViewById(R.id.fc_widget_menu_add).performClick();
        idle();
        assertEquals(4, program.getChildCount());
    }
    @Test
    public void customAreaTakesTextClockAndImageWidgets() {
        HomeActivity home = openHome();
        FCProgramEditFragment editor = find(home.getSupportFragmentManager(), FCProgramEditFragment.class);
        Program program = editor.getProgram();
        while (program.getChildCount() > 0) {
            program.removeNode(program.getChildAt(0));
        }
        editor.onProgramSelected(program);
        idle();
        addArea(home, editor, R.id.create_plain_area_button, -1);
        Area custom = (Area) program.getChildAt(0);
        assertEquals(0, custom.getAreaType());

        cn.fenvinor.hdscapp.ui.fullcolor.program.FCCustomAreaSettingFragment settings =
                find(editor.getChildFragmentManager(), cn.fenvinor.hdscapp.ui.fullcolor.program.FCCustomAreaSettingFragment.class);
        assertNotNull(settings);
        int[] kinds = {R.id.create_text_button, R.id.create_clock_button};
        for (int kind : kinds) {
            RecyclerView widgets = settings.getView().findViewById(R.id.rv_widget_list);
            clickRow(widgets, custom.getChildCount());
            Fragment create = find(home.getSupportFragmentManager(),
                    cn.fenvinor.hdscapp.ui.fullcolor.program.FCCreateWidgetFragment.class);
            assertNotNull("the widget kinds are not offered", create);
            create.getView().findViewById(kind).performClick();
            idle();
        }
        assertEquals(2, custom.getChildCount());
        assertTrue(custom.getChildAt(0) instanceof Text);
        assertTrue(custom.getChildAt(1) instanceof Clock);

        // The image kind opens the picture picker.
        RecyclerView widgets = settings.getView().findViewById(R.id.rv_widget_list);
        clickRow(widgets, custom.getChildCount());
        find(home.getSupportFragmentManager(), cn.fenvinor.hdscapp.ui.fullcolor.program.FCCreateWidgetFragment.class)
                .getView().findViewById(R.id.create_frame_area_button).performClick();
        idle();
        assertEquals(cn.fenvinor.hdscapp.ui.common.PictureSourceSelectionActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
