package cn.fenvinor.hdscapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import cn.fenvinor.hdscapp.LinkedCardScreens;
import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.ui.adapter.ProgramListAdapter;
import cn.fenvinor.singlecolor.model.Program;
import cn.fenvinor.singlecolor.model.Screen;

import org.junit.Before;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The program list over the single-colour editor: add, select, rename, reorder and delete programs. */
@RunWith(RobolectricTestRunner.class)
public class ProgramListFragmentTest extends LinkedCardScreens {

    private HomeActivity home;
    private ProgramEditFragment editor;

    @Before
    public void setUp() {
        // The single-colour stand-in card is the linked one, so home keeps the single-colour editor.
        home = screens.start(HomeActivity.class);
        settle();
        editor = (ProgramEditFragment) home.getSupportFragmentManager().findFragmentById(R.id.fl_content);
    }

    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    /** Opens the list the way the editor's title bar does, and lays its rows out. */
    private ProgramListFragment openList() {
        ProgramListFragment list = new ProgramListFragment();
        list.setController(editor);
        home.openFragment(list, 1);
        settle();
        RecyclerView rows = list.getView().findViewById(R.id.list_program);
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        rows.layout(0, 0, 1080, 1920);
        return list;
    }

    private static View row(ProgramListFragment list, int position) {
        RecyclerView rows = list.getView().findViewById(R.id.list_program);
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        rows.layout(0, 0, 1080, 1920);
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    private boolean isOpen(ProgramListFragment list) {
        return list.isAdded();
    }

    @Test
    public void addSelectRenameReorderAndDeletePrograms() {
        Screen screen = editor.getScreen();
        int start = screen.childCount();

        // New program: the list adds one and closes.
        ProgramListFragment list = openList();
        list.getView().findViewById(R.id.bottom_program_publish).performClick();
        settle();
        assertEquals(start + 1, screen.childCount());
        assertEquals(false, isOpen(list));
        Program first = (Program) screen.getChild(0);
        Program added = (Program) screen.getChild(screen.childCount() - 1);
        assertSame(added, editor.getProgram());

        // Select: tapping another program edits it and closes the list.
        list = openList();
        row(list, 0).performClick();
        settle();
        assertSame(first, editor.getProgram());
        assertEquals(false, isOpen(list));

        // Rename: tapping the selected program asks for a name of at most 16 characters.
        list = openList();
        row(list, 0).performClick();
        settle();
        DialogFragment rename = (DialogFragment) list.getChildFragmentManager().findFragmentByTag("CommonEditTextDialog");
        assertNotNull(rename);
        EditText input = rename.getDialog().findViewById(R.id.edit_txt_file);
        input.setText("Opening hours and prices");
        rename.getDialog().findViewById(R.id.save_btn).performClick();
        settle();
        assertEquals("Opening hours an", first.name);

        // Reorder: dragging the first row onto the second swaps the programs on the screen.
        RecyclerView rows = list.getView().findViewById(R.id.list_program);
        ProgramListAdapter adapter = (ProgramListAdapter) rows.getAdapter();
        adapter.onItemMove(rows.findViewHolderForAdapterPosition(0), rows.findViewHolderForAdapterPosition(1));
        assertSame(first, screen.getChild(1));

        // Delete: in delete mode a row's delete icon asks, and confirming removes the program.
        list.getView().findViewById(R.id.bottom_program_delete).performClick();
        settle();
        row(list, 1).findViewById(R.id.iv_program_delete).performClick();
        settle();
        DialogFragment confirm = (DialogFragment) list.getChildFragmentManager().findFragmentByTag("DeleteProgramDialog");
        assertNotNull(confirm);
        ViewGroup buttons = confirm.getView().findViewById(R.id.button_group);
        buttons.getChildAt(1).performClick();
        settle();
        assertEquals(start, screen.childCount());
        for (int i = 0; i < screen.childCount(); i++) {
            assertEquals(false, screen.getChild(i) == first);
        }
    }

    @Test
    public void theLastProgramCannotBeDeleted() {
        Screen screen = editor.getScreen();
        assertEquals(1, screen.childCount());
        ProgramListFragment list = openList();
        list.getView().findViewById(R.id.bottom_program_delete).performClick();
        settle();
        // No delete mode: the row keeps its select icon and the user is told why.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.iv_program_delete).getVisibility());
        assertEquals(list.getString(R.string.program_delete_last_tips), ShadowToast.getTextOfLatestToast());
        assertEquals(1, screen.childCount());
    }
}
