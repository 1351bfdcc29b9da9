/*
 * Drives the single-colour editor hosted in HomeActivity through its real views and dialogs under
 * Robolectric. setUp clears the tap time that ClickUtils remembers, marks no card online, starts
 * home and finds the ProgramEditFragment. Tests add areas through addArea, which taps more, then a
 * kind button, then the first split in PartitionAreaDialog once an area exists. They then check
 * the program's children, the copy that ScreenStorage.loadScreen gives back, and for pictures the
 * menu opened by a second tap. idle() moves the main looper on by 1.1 s, so delayed work runs and
 * the editor's one-second tap window has passed.
 */
package cn.fenvinor.singlecolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.graphics.Bitmap;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import org.greenrobot.eventbus.EventBus;
import cn.fenvinor.hdscapp.entity.event.PictureSelectionEvent;
import cn.fenvinor.hdscapp.entity.model.PictureSelectionModel;
import cn.fenvinor.hdscapp.ui.program.ImageFragment;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.options.ScreenStorage;
import app.tick.ConnectionState;
import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.Screens;
import cn.fenvinor.hdscapp.StandIn;
import app.util.ClickUtils;
import cn.fenvinor.hdscapp.ui.HomeActivity;
import cn.fenvinor.hdscapp.ui.ProgramEditFragment;
import cn.fenvinor.hdscapp.ui.dialog.DeleteAreaDialog;
import cn.fenvinor.hdscapp.ui.dialog.PartitionAreaDialog;
import cn.fenvinor.hdscapp.ui.program.CreateAreaFragment;
import cn.fenvinor.singlecolor.model.Area;
import cn.fenvinor.singlecolor.model.Program;
import cn.fenvinor.singlecolor.model.Screen;
import cn.fenvinor.singlecolor.model.area.AnimationWordArea;
import cn.fenvinor.singlecolor.model.area.ClockArea;
import cn.fenvinor.singlecolor.model.area.ImageArea;
import cn.fenvinor.singlecolor.model.area.TextArea;

/** The single-colour editor in the home screen: a new screen, its areas, and their moves. */
@RunWith(RobolectricTestRunner.class)
public class ProgramEditorTest {

    @Rule
    public final Screens screens = new Screens();

    /**
     * Set in setUp and shared by the helpers. activity is the home screen, and editor is its
     * single-colour editor fragment.
     */
    private HomeActivity activity;
    private ProgramEditFragment editor;

    private static void idle() {
        // 1100 ms is just over the editor's one-second window for dropped taps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    private <T extends Fragment> T find(Class<T> type) {
        // Looks only in the home activity's fragment manager. It returns null when the fragment is
        // not shown, which the asserts turn into messages.
        return Screens.find(activity.getSupportFragmentManager(), type);
    }

    @Before
    public void setUp() throws Exception {
        // The editor drops a tap within a second of the last one and keeps that time across tests
        // (and test classes), while the clock starts again with each test: it forgets it.
        StandIn.forget(ClickUtils.class);
        // Two seconds of looper time pass before home starts, more than the one-second window, so
        // a test's first tap is not dropped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // No card is online, as after a change of network: cards that earlier tests found stay
        // known to the app, and home's link would open the editor of their kind.
        ConnectionState.addBothCounts();
        activity = screens.start(HomeActivity.class);
        idle();
        editor = find(ProgramEditFragment.class);
        assertNotNull("the home screen has no single-colour editor", editor);
    }

    /** Taps "more", then the kind's button, then the first split the dialog offers. */
    private void addArea(int buttonId) throws InterruptedException {
        Program program = editor.getProgram();
        // The count before decides whether a split must be chosen, and lets the end of addArea
        // check that exactly one area was added.
        int before = program.childCount();
        idle();
        editor.onMoreClicked();
        idle();
        CreateAreaFragment create = find(CreateAreaFragment.class);
        assertNotNull("the create-area page did not open: " + before + " areas, toast " + ShadowToast.getTextOfLatestToast(), create);
        // The kind buttons drop taps within a second of wall-clock time of each other.
        Thread.sleep(1100);
        create.requireView().findViewById(buttonId).performClick();
        idle();
        // The first area needs no choice of split. From the second one on, the dialog opens and
        // its first cell is taken.
        if (before > 0) {
            PartitionAreaDialog dialog = find(PartitionAreaDialog.class);
            assertNotNull("the split dialog did not open for area " + (before + 1), dialog);
            RecyclerView grid = dialog.requireView().findViewById(R.id.grid_view);
            // Measuring at most 1920 high and laying out at the measured height binds the grid's
            // first cell, so it has a view holder to click.
            grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
            grid.layout(0, 0, 1080, grid.getMeasuredHeight());
            grid.findViewHolderForAdapterPosition(0).itemView.performClick();
            idle();
        }
        assertEquals(before + 1, program.childCount());
    }

    @Test
    public void newScreenHasOneProgramAndIsSaved() {
        Screen screen = editor.getScreen();
        assertEquals(1, screen.childCount());
        // The editor's current program is the screen's only one.
        assertEquals(editor.getProgram(), screen.getChild(0));
        // Opening the editor has already saved the new screen, so the stored program has the same
        // uuid.
        Screen saved = ScreenStorage.loadScreen(RuntimeEnvironment.getApplication());
        assertNotNull(saved);
        assertEquals(screen.getChild(0).uuid, saved.getChild(0).uuid);
    }

    @Test
    public void eachAreaKindIsAddedWithTheSplitDialogUpToFour() throws Exception {
        addArea(R.id.textButton);
        addArea(R.id.clockButton);
        addArea(R.id.imageButton);
        addArea(R.id.animationButton);
        Program program = editor.getProgram();
        assertTrue(program.getChild(0) instanceof TextArea);
        assertTrue(program.getChild(1) instanceof ClockArea);
        assertTrue(program.getChild(2) instanceof ImageArea);
        assertTrue(program.getChild(3) instanceof AnimationWordArea);
        assertEquals(3, program.splitMode);
        // The areas share the screen without overlapping.
        int cells = 0;
        for (int i = 0; i < 4; i++) {
            Area area = program.getChild(i);
            // The areas' widths times heights, summed, must equal the screen's width times height.
            cells += area.width * area.height;
        }
        assertEquals(editor.getScreen().width * editor.getScreen().height, cells);

        // A fifth is refused.
        idle();
        editor.onMoreClicked();
        idle();
        assertEquals(4, program.childCount());
        // The refusal is shown as a toast, whose text is compared with the app string fetched by
        // that number.
        assertEquals(activity.getString(2131690084), ShadowToast.getTextOfLatestToast());

        // The saved screen has all four.
        Screen saved = ScreenStorage.loadScreen(RuntimeEnvironment.getApplication());
        // Reads the last program of the saved screen, the one the editor works on.
        assertEquals(4, saved.getChild(saved.childCount() - 1).childCount());
    }

    /**
     * Searches depth first and returns the first RecyclerView at or under view, or null when there
     * is none.
     */
    private static RecyclerView findList(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void swapAndDeleteAreas() throws Exception {
        addArea(R.id.textButton);
        addArea(R.id.clockButton);
        Program program = editor.getProgram();
        Area text = program.getChild(0);
        Area clock = program.getChild(1);
        int textX = text.x;
        idle();
        activity.findViewById(R.id.iv_swap).performClick();
        idle();
        // The swap exchanges both places in the program and positions on the screen, so the text
        // area now sits at index 1 and its x has changed.
        assertEquals(text, program.getChild(1));
        assertEquals(clock, program.getChild(0));
        assertTrue(text.x != textX);

        // The widget menu lists the program, then its areas; each area's entry has a delete icon.
        RecyclerView menu = findList(activity.findViewById(R.id.widget_menu));
        // The program plus two areas makes three entries. Position 2 is the second area, which
        // after the swap is the text area.
        assertEquals("menu entries", 3, menu.getAdapter().getItemCount());
        // The menu is scrolled to position 2 and laid out 200 high, so that entry is bound and its
        // delete icon can be clicked.
        menu.scrollToPosition(2);
        menu.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        menu.layout(0, 0, 1080, 200);
        menu.findViewHolderForAdapterPosition(2).itemView
                .findViewById(R.id.cell_second_page_menu_item_img_delete).performClick();
        idle();
        DeleteAreaDialog dialog = find(DeleteAreaDialog.class);
        assertNotNull("the delete dialog did not open", dialog);
        ViewGroup buttons = dialog.requireView().findViewById(R.id.button_group);
        // The second button of the group carries out the delete, as the count below shows.
        buttons.getChildAt(1).performClick();
        idle();
        assertEquals(1, program.childCount());
        // Deleting the text area leaves only the clock, now at index 0, and the saved copy has one
        // area too.
        assertEquals(clock, program.getChild(0));
        Screen saved = ScreenStorage.loadScreen(RuntimeEnvironment.getApplication());
        assertEquals(1, saved.getChild(saved.childCount() - 1).childCount());
    }

    /** Taps the first picture of the image page's list: a tap selects it, a second opens its copy/delete menu. */
    private void openPictureMenu(RecyclerView list) {
        // The list is measured and laid out again before each tap, since the first tap can change
        // its rows.
        for (int tap = 0; tap < 2; tap++) {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST));
            list.layout(0, 0, 1080, list.getMeasuredHeight());
            View picture = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.fl_container);
            // A zero height means the row was never laid out, and a tap on it would prove nothing.
            assertTrue("the picture has no room to tap", picture.getHeight() > 0);
            picture.performClick();
            idle();
        }
        // The drag bar becoming visible shows that the second tap opened the picture's menu.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.view_drag_item).getVisibility());
    }

    @Test
    public void picturesOfAnImageAreaAreCopiedAndDeletedFromTheirMenu() throws Exception {
        addArea(R.id.imageButton);
        ImageArea area = (ImageArea) editor.getProgram().getChild(0);
        List<PictureSelectionModel> pictures = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            PictureSelectionModel picture = new PictureSelectionModel();
            // Two small PNGs go to the files folder, and each model gets its file's path.
            picture.picturePath = new File(RuntimeEnvironment.getApplication().getFilesDir(), i + ".png").getPath();
            Bitmap bitmap = Bitmap.createBitmap(16, 8, Bitmap.Config.ARGB_8888);
            try (FileOutputStream out = new FileOutputStream(picture.picturePath)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            pictures.add(picture);
        }
        // The pickers hand the pictures to the page under the tag it gave them.
        EventBus.getDefault().post(new PictureSelectionEvent(23333, pictures));
        idle();
        // The event adds both pictures as children of the image area.
        assertEquals(2, area.childCount());
        RecyclerView list = find(ImageFragment.class).requireView().findViewById(R.id.imageListView);

        openPictureMenu(list);
        activity.findViewById(R.id.iv_drop_area).performClick();
        idle();
        // Copying appends a third child with the same path as the first picture.
        assertEquals(3, area.childCount());
        assertEquals(area.getChild(0).path, area.getChild(2).path);

        openPictureMenu(list);
        activity.findViewById(R.id.iv_drop_delete).performClick();
        idle();
        // Deleting the selected picture brings the area back to two children.
        assertEquals(2, area.childCount());
    }
}
