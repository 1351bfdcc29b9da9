/*
 * Exercises program and area editing in the full-colour editor through its own views. It covers
 * the program list (add, rename, reorder, delete), adding areas up to four with the partition
 * dialog splitting the program, re-splitting, moving and deleting areas, and the settings page
 * whose date, time, week, loop and border choices land on the Program and in the exported XML.
 * Every tap is followed by idle(), which runs the main looper two seconds ahead. Dialogs are found
 * by fragment tag, and lists are laid out at 1080x1920 before their rows are read.
 */
package cn.fenvinor.hdscapp.ui.fullcolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static cn.fenvinor.hdscapp.ui.fullcolor.FullColorFixtures.editorOnAnEmptyProgram;
import static cn.fenvinor.hdscapp.Screens.find;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.galtedex.fullcolorprogram.model.Area;
import com.galtedex.fullcolorprogram.model.Clock;
import com.galtedex.fullcolorprogram.model.Program;
import com.galtedex.fullcolorprogram.model.Screen;
import com.galtedex.fullcolorprogram.model.Text;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import app.options.ProgramExporter;

import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.view.ButtonGroup;
import cn.fenvinor.hdscapp.ui.HomeActivity;
import cn.fenvinor.hdscapp.ui.dialog.CommonEditTextDialog;
import cn.fenvinor.hdscapp.ui.fullcolor.program.FCProgramSettingFragment;

/** Programs, their schedule and their areas in the full-color editor, through its program list, settings page and area menu. */
@RunWith(RobolectricTestRunner.class)
public class FullColorProgramsAndAreasTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @org.junit.Rule
    public final FullColorFixtures fixtures = new FullColorFixtures();

    private HomeActivity openHome() {
        // The fixture rule keeps the controller and destroys it after the test; the idle lets
        // pending work finish before the test starts tapping.
        HomeActivity activity = fixtures.openHome().get();
        idle();
        return activity;
    }

    private static void idle() {
        // Taps are throttled: let the clock pass the throttle window before the next one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static RecyclerView laidOut(RecyclerView list) {
        // Gives the list an exact 1080x1920 size and lays it out so that its visible rows are
        // bound; no scrolling is done here, so a row past that height has no view holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private static void clickRow(RecyclerView list, int position) {
        // A position without a bound row makes findViewHolderForAdapterPosition return null, and
        // the click throws.
        laidOut(list).findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    @Test
    public void programsAreAddedRenamedReorderedAndDeletedButNotTheLast() {
        HomeActivity home = openHome();
        FCProgramEditFragment editor = find(home.getSupportFragmentManager(), FCProgramEditFragment.class);
        Screen screen = editor.getScreen();
        Program first = editor.getProgram();

        // The program-list button opens FCProgramListFragment in the activity's manager; adding a
        // program there makes it the editor's current program and appends it as the screen's
        // second child.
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
        // Row 1 is the selected second program, so this tap opens the rename dialog, which is
        // found by tag in the list's child manager.
        clickRow(rows, 1);
        DialogFragment rename = (DialogFragment) list.getChildFragmentManager().findFragmentByTag("CommonEditTextDialog");
        assertNotNull(rename);
        ((EditText) rename.getDialog().findViewById(R.id.edit_txt_file)).setText("Evening");
        rename.getDialog().findViewById(R.id.save_btn).performClick();
        idle();
        assertEquals("Evening", second.getName());

        // onItemMoved is called directly, as a drag would call it, and moves the renamed program
        // to the front.
        list.onItemMoved(1, 0);
        assertSame(second, screen.getChildAt(0));

        // Select all shows each row's delete button; a deletion is confirmed first.
        list.getView().findViewById(R.id.select_all).performClick();
        idle();
        // After the move, row 0 holds the second program; its delete button is expected to be
        // visible once select all has been tapped.
        View deleteButton = laidOut(rows).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_delete);
        assertEquals(View.VISIBLE, deleteButton.getVisibility());
        deleteButton.performClick();
        idle();
        DialogFragment delete = (DialogFragment) list.getChildFragmentManager().findFragmentByTag("DeleteProgramDialog");
        ((ButtonGroup) delete.getDialog().findViewById(R.id.button_group)).getChildAt(1).performClick();
        idle();
        assertEquals(1, screen.getChildCount());
        assertSame(first, editor.getProgram());
        // Deleting the only program left is refused, so the count stays at 1.
        list.onProgramDelete(first);
        idle();
        assertEquals(1, screen.getChildCount());
    }

    @Test
    public void aRenameDialogDoesNotOutliveItsListener() {
        ActivityController<HomeActivity> controller = fixtures.openHome();
        idle();
        FCProgramEditFragment editor = find(controller.get().getSupportFragmentManager(), FCProgramEditFragment.class);
        editor.getView().findViewById(R.id.fc_program_edit_program_list).performClick();
        idle();
        FCProgramListFragment list = find(controller.get().getSupportFragmentManager(), FCProgramListFragment.class);
        clickRow(list.getView().findViewById(R.id.recycler_view), 0);
        assertNotNull(list.getChildFragmentManager().findFragmentByTag("CommonEditTextDialog"));
        // As after a rotation: the dialog comes back without the listener that would take its text.
        controller.recreate();
        idle();
        assertNull(find(controller.get().getSupportFragmentManager(), CommonEditTextDialog.class));
    }

    /**
     * Adds an area of the kind the button names; a partition below 0 skips the partition dialog,
     * which the tests use for the first area of an empty program, and any other value taps that
     * cell of the dialog's grid.
     */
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
        FCProgramEditFragment editor = editorOnAnEmptyProgram(home);
        Program program = editor.getProgram();

        addArea(home, editor, R.id.create_text_button, -1);
        assertEquals(1, program.getChildCount());
        Area text = (Area) program.getChildAt(0);
        assertTrue(text.getChildAt(0) instanceof Text);
        // A lone area spans the program's full width.
        assertEquals(program.getWidth(), text.getWidth());

        addArea(home, editor, R.id.create_clock_button, 0);
        assertEquals(2, program.getChildCount());
        assertTrue(((Area) program.getChildAt(1)).getChildAt(0) instanceof Clock);
        Area clock = (Area) program.getChildAt(1);
        // With two areas, their pixel counts add up to the program's, so the split uses the whole
        // program.
        assertEquals(program.getWidth() * program.getHeight(),
                text.getWidth() * text.getHeight() + clock.getWidth() * clock.getHeight());

        addArea(home, editor, R.id.create_frame_area_button, 0);
        addArea(home, editor, R.id.create_plain_area_button, 0);
        assertEquals(4, program.getChildCount());
        // As this test reads them, the frame-area button gives area type 1 and the plain-area
        // button type 0.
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
        FCProgramEditFragment editor = editorOnAnEmptyProgram(home);
        Program program = editor.getProgram();
        addArea(home, editor, R.id.create_plain_area_button, -1);
        Area custom = (Area) program.getChildAt(0);
        assertEquals(0, custom.getAreaType());

        cn.fenvinor.hdscapp.ui.fullcolor.program.FCCustomAreaSettingFragment settings =
                find(editor.getChildFragmentManager(), cn.fenvinor.hdscapp.ui.fullcolor.program.FCCustomAreaSettingFragment.class);
        assertNotNull(settings);
        // Each pass taps the row just after the last widget, at the custom area's child count, as
        // the add row, and then picks a kind on FCCreateWidgetFragment.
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
        // Only the started intent is checked: no picture comes back, so no image widget is added.
        assertEquals(cn.fenvinor.hdscapp.ui.common.PictureSourceSelectionActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void areasAreReSplitToTheChosenLayoutAndMoved() {
        HomeActivity home = openHome();
        FCProgramEditFragment editor = editorOnAnEmptyProgram(home);
        Program program = editor.getProgram();
        addArea(home, editor, R.id.create_text_button, -1);
        addArea(home, editor, R.id.create_clock_button, 0);
        // Three rows.
        addArea(home, editor, R.id.create_frame_area_button, 1);
        Area text = (Area) program.getChildAt(0);
        Area clock = (Area) program.getChildAt(1);
        Area image = (Area) program.getChildAt(2);
        // In the three-row layout the image area spans the full width of 128.
        assertEquals(128, image.getWidth());

        // Re-split into three columns.
        editor.getView().findViewById(R.id.fc_program_edit_partition).performClick();
        idle();
        DialogFragment split = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("PartitionAreaDialog");
        clickRow(split.getDialog().findViewById(R.id.grid_view), 0);
        // Cell 0 gives three columns; 128 does not divide by three, so the first two columns are
        // 42 wide and the last takes the remaining 128-84=44.
        assertRect(text, 0, 0, 42, 64);
        assertRect(clock, 42, 0, 42, 64);
        assertRect(image, 84, 0, 44, 64);

        // The new area is the selected one: moving it trades places with the next, the first.
        editor.getView().findViewById(R.id.fc_program_edit_move).performClick();
        idle();
        // Moving swaps both the order and the rectangles of the image and the text: the image
        // takes the first column and the text the last one, 44 wide; the clock is not checked.
        assertSame(image, program.getChildAt(0));
        assertSame(text, program.getChildAt(2));
        assertRect(image, 0, 0, 42, 64);
        assertRect(text, 84, 0, 44, 64);

        // Deleting the clock (its menu entry is the third) splits the program between the other two.
        ViewGroup menuBar = editor.getView().findViewById(R.id.fc_program_edit_menu);
        // The bar's entry list: the program's entry, then one per area.
        RecyclerView menu = (RecyclerView) ((ViewGroup) menuBar.getChildAt(1)).getChildAt(0);
        // The menu entries now run program, image, clock, text, so entry 2 is the clock.
        menu.scrollToPosition(2);
        laidOut(menu).findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.cell_second_page_menu_item_img_delete).performClick();
        idle();
        DialogFragment delete = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("DeleteAreaDialog");
        ((ViewGroup) delete.getDialog().findViewById(R.id.button_group)).getChildAt(1).performClick();
        idle();
        assertEquals(2, program.getChildCount());
        assertRect(image, 0, 0, 64, 64);
        assertRect(text, 64, 0, 64, 64);
    }

    private static void assertRect(Area area, int x, int y, int width, int height) {
        // Position and size are compared as one string, so a failure shows all four values at
        // once.
        assertEquals(x + "," + y + " " + width + "x" + height,
                area.getX() + "," + area.getY() + " " + area.getWidth() + "x" + area.getHeight());
    }

    /** The program's settings page, turned to. */
    private static View schedulePage(FCProgramEditFragment editor) {
        ((ViewPager) editor.getView().findViewById(R.id.fc_program_edit_vp)).setCurrentItem(0);
        idle();
        return find(editor.getChildFragmentManager(), FCProgramSettingFragment.class).getView();
    }

    /** Drags the picker by a number of items, up (to later ones) when positive. */
    private static void drag(View picker, int items) {
        picker.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(250, View.MeasureSpec.EXACTLY));
        picker.layout(0, 0, 500, 250);
        // Five items show, so each is 50 high.
        float to = 125 - 50 * items;
        long t = SystemClock.uptimeMillis();
        // All three events share one timestamp and an x of 250, so the gesture is a straight
        // vertical move.
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 250, 125, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 250, to, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 250, to, 0));
    }

    /** Picks a start or end day of the shown month (15 and 20 are never another month's). */
    private static void pickDay(View page, int row, String day) {
        // Tapping the row opens the calendar; findViewsWithText also matches cells that merely
        // contain the text, so the equals check keeps only the exact day, and the first such cell
        // is tapped.
        page.findViewById(row).performClick();
        ArrayList<View> cells = new ArrayList<>();
        page.findViewById(R.id.canlendarView).findViewsWithText(cells, day, View.FIND_VIEWS_WITH_TEXT);
        for (View cell : cells) {
            if (((TextView) cell).getText().toString().equals(day)) {
                cell.performClick();
                break;
            }
        }
    }

    @Test
    public void programScheduleIsKeptByTheProgramAndExported() throws Exception {
        HomeActivity home = openHome();
        FCProgramEditFragment editor = find(home.getSupportFragmentManager(), FCProgramEditFragment.class);
        Program program = editor.getProgram();
        View page = schedulePage(editor);
        View back = editor.getView().findViewById(R.id.fc_widget_menu_back);
        // The month prefix the exported dates are expected to start with, as "yyyy-MM-", followed
        // by the picked day.
        String month = new SimpleDateFormat("yyyy-MM-", Locale.ENGLISH).format(new Date());

        page.findViewById(R.id.fcps_single_date).performClick();
        pickDay(page, R.id.rlDateStart, "15");
        pickDay(page, R.id.rlDateStop, "20");
        back.performClick();
        // The calendar's bar shows the month it opens on, also for a picked day.
        page.findViewById(R.id.rlDateStart).performClick();
        ArrayList<View> shown = new ArrayList<>();
        editor.getView().findViewById(R.id.fc_program_edit_menu)
                .findViewsWithText(shown, month.substring(0, 7).replace('-', '/'), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, shown.size());
        back.performClick();
        page.findViewById(R.id.fcps_single_clock).performClick();
        page.findViewById(R.id.rlTimeStart).performClick();
        // The export below expects a start time of 08:30:00 after these two drags.
        drag(page.findViewById(R.id.pvHour), 8);
        drag(page.findViewById(R.id.pvMinute), 30);
        page.findViewById(R.id.rlTimeStop).performClick();
        // Moving the end hour 6 down from the 23:59:59 end gives the 17:59:59 the export expects.
        drag(page.findViewById(R.id.pvHour), -6);
        page.findViewById(R.id.rlPlayWeek).performClick();
        RecyclerView days = page.findViewById(R.id.rvProgramTabInfos);
        // Turning off the switch in row 6, the seventh row, accounts for the single 0 at the end
        // of playWeek="1111110" in the export.
        laidOut(days).findViewHolderForAdapterPosition(6).itemView.findViewById(R.id.switchview).performClick();
        page.findViewById(R.id.fcps_single_loop).performClick();
        page.findViewById(R.id.rlPlayDuration).performClick();
        // The export expects a play duration of 00:02:30 after this drag.
        drag(page.findViewById(R.id.pvMinute), 2);
        back.performClick();
        idle();

        // With verification off, the config file is written under the cache directory; the XML is
        // searched for the attributes as one exact substring, so their order and spacing matter.
        ProgramExporter exporter = new ProgramExporter(context);
        exporter.setVerify(false);
        File config = exporter.export(editor.getScreen(), new File(context.getCacheDir(), "schedule"), true);
        String xml = new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8);
        assertTrue(xml, xml.contains("playMode=\"1\" playCount=\"1\" playDuration=\"00:02:30\" playByDate=\"true\" startDate=\""
                + month + "15\" endDate=\"" + month + "20\" playByTime=\"true\" startTime=\"08:30:00\" endTime=\"17:59:59\""
                + " playByWeek=\"true\" playWeek=\"1111110\""));
        assertEquals(program.getName(), editor.getScreen().getChildAt(0).getName());
    }

    @Test
    public void scheduleKeepsStartBeforeEndAndADuration() {
        HomeActivity home = openHome();
        FCProgramEditFragment editor = find(home.getSupportFragmentManager(), FCProgramEditFragment.class);
        Program program = editor.getProgram();
        View page = schedulePage(editor);
        View back = editor.getView().findViewById(R.id.fc_widget_menu_back);

        // An end before the start brings the start to it once the calendar closes.
        pickDay(page, R.id.rlDateStart, "20");
        back.performClick();
        pickDay(page, R.id.rlDateStop, "15");
        back.performClick();
        idle();
        // The start date follows the end date back to the 15th, so the two are equal.
        assertTrue(program.getStartDate().endsWith("-15"));
        assertEquals(program.getStartDate(), program.getEndDate());

        // A start on the end (23:59:59) goes a second before it.
        page.findViewById(R.id.rlTimeStart).performClick();
        // Start dragged to 23:59:59, which equals the end; the model is expected to hold 23:59:58.
        drag(page.findViewById(R.id.pvHour), 23);
        drag(page.findViewById(R.id.pvMinute), 59);
        drag(page.findViewById(R.id.pvSecond), 59);
        assertEquals("23:59:58", program.getStartTime());

        // A duration of nothing plays for a second.
        page.findViewById(R.id.rlPlayDuration).performClick();
        drag(page.findViewById(R.id.pvSecond), -30);
        assertEquals("00:00:01", program.getPlayDuration());
    }

    @Test
    public void anUnreadableStoredDateSurvivesItsCalendar() {
        HomeActivity home = openHome();
        FCProgramEditFragment editor = find(home.getSupportFragmentManager(), FCProgramEditFragment.class);
        Program program = editor.getProgram();
        // A date in a slash form, unlike the dash dates the export writes; closing the calendar
        // with no day picked must leave it as it is.
        program.setStartDate("2024/03/05");
        View page = schedulePage(editor);
        // Closed without a day picked.
        page.findViewById(R.id.rlDateStart).performClick();
        editor.getView().findViewById(R.id.fc_widget_menu_back).performClick();
        idle();
        assertEquals("2024/03/05", program.getStartDate());
    }

    @Test
    public void programBorderInsetsItsAreas() {
        HomeActivity home = openHome();
        FCProgramEditFragment editor = editorOnAnEmptyProgram(home);
        Program program = editor.getProgram();
        addArea(home, editor, R.id.create_text_button, -1);
        Area text = (Area) program.getChildAt(0);
        View page = schedulePage(editor);
        page.findViewById(R.id.rlProgramBorder).performClick();
        idle();
        RecyclerView borders = page.findViewById(R.id.rvProgramTabInfos);

        // "No border", the tricolour heading, then its first border (two pixels wide).
        clickRow(borders, 2);
        assertTrue(program.isBorderEnable());
        // The first border is 2 pixels wide and insets the area by 2 on each side: 128-2*2=124
        // wide and 64-2*2=60 high, starting at (2,2).
        assertRect(text, 2, 2, 124, 60);
        // Row 0, no border, gives the area the full 128x64 back.
        clickRow(borders, 0);
        assertFalse(program.isBorderEnable());
        assertRect(text, 0, 0, 128, 64);
    }
}
