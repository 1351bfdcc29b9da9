/*
 * Drives the full-colour editor through its own views to check image areas, custom areas holding
 * image widgets, and clock areas. Each test opens a home screen on an empty program, adds an area
 * through the add menu and the area-kind page, then taps settings rows and popup lists. The
 * picture picker itself never runs: pick reads the intent the page started and posts a
 * PictureSelectionEvent on the event bus carrying the chosen paths. savedArea stops the activity
 * and reads the default screen back from storage, and it is the last step of each test.
 */
package cn.fenvinor.hdscapp.ui.fullcolor;

import static cn.fenvinor.hdscapp.Screens.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galtedex.fullcolorprogram.model.Area;
import com.galtedex.fullcolorprogram.model.Clock;
import com.galtedex.fullcolorprogram.model.Image;
import com.galtedex.fullcolorprogram.model.Program;
import com.galtedex.fullcolorprogram.view.widget.AreaView;
import com.galtedex.fullcolorprogram.view.widget.ClockWidget;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.border.ExtendedTransitionEffect;
import app.border.PlaySpeed;
import app.border.TransitionEffect;
import app.options.FcOptionLists;
import app.options.ScreenStorage;
import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.entity.event.PictureSelectionEvent;
import cn.fenvinor.hdscapp.entity.model.PictureSelectionModel;
import cn.fenvinor.hdscapp.ui.HomeActivity;
import cn.fenvinor.hdscapp.ui.common.PictureSourceSelectionActivity;
import cn.fenvinor.hdscapp.ui.fullcolor.program.FCClockSettingFragment;
import cn.fenvinor.hdscapp.ui.fullcolor.program.FCCreateAreaFragment;
import cn.fenvinor.hdscapp.ui.fullcolor.program.FCCreateWidgetFragment;
import cn.fenvinor.hdscapp.ui.fullcolor.program.FCCustomAreaSettingFragment;
import cn.fenvinor.hdscapp.ui.fullcolor.program.FCImageSettingFragment;
import cn.fenvinor.hdscapp.view.recycleview.DragSortingItemTouchHelper;
import event.EventBusManager;

/** Pictures picked into image areas and custom areas, and the clock settings, in the full-colour editor. */
@RunWith(RobolectricTestRunner.class)
public class FullColorImageAndClockTest {
    private final Context context = RuntimeEnvironment.getApplication();
    @Rule
    public final FullColorFixtures fixtures = new FullColorFixtures();
    /**
     * The controller that openEditor stores; home() and savedArea read it, so openEditor has to
     * run first in each test or they throw on null.
     */
    private ActivityController<HomeActivity> opened;

    /** The editor opened on a program with no areas. */
    private FCProgramEditFragment openEditor() {
        opened = fixtures.openHome();
        return FullColorFixtures.editorOnAnEmptyProgram(home());
    }

    private HomeActivity home() {
        return opened.get();
    }

    /**
     * Moves the main looper's clock two seconds ahead and runs whatever became due, which also
     * carries it past the tap throttle.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * Gives the view an exact 1080x4000 size and lays it out so that a RecyclerView binds rows and
     * findViewHolderForAdapterPosition can return them; the tall height lets long lists bind many
     * rows at once.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 4000);
    }

    /**
     * The scroll comes between two layouts because a row outside the laid-out window has no view
     * holder; for such a position findViewHolderForAdapterPosition returns null and the click
     * throws.
     */
    private static void clickRow(RecyclerView list, int position) {
        layout(list);
        list.scrollToPosition(position);
        layout(list);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    /** Taps the row of a list whose text is the given one. */
    private static void clickRowWithText(RecyclerView list, String text) {
        // Walks the rows by position, laying out and scrolling to each, because only bound rows
        // can be searched; the first row whose text matches is tapped, and if no row matches an
        // AssertionError fails the test.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            layout(list);
            list.scrollToPosition(i);
            layout(list);
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            if (hasText(row, text)) {
                row.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no row reads " + text);
    }

    /**
     * Depth-first search of the view tree; a TextView matches only when its whole text equals the
     * given one, because contentEquals rejects partial text.
     */
    private static boolean hasText(View view, String text) {
        if (view instanceof TextView) {
            return text.contentEquals(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Picks the row at the position in the popup list shown last. */
    private void clickPopupRow(int position) {
        // Robolectric's application shadow keeps the most recently shown popup, so the tap just
        // before must have opened one, or an older popup would be used.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("no popup list was shown", popup);
        clickRow(popup.getContentView().findViewById(R.id.recycler_view), position);
    }

    /** One step of a drag, as the list's touch helper reports it to the adapter. */
    private static void drag(RecyclerView list, int from, int to) {
        layout(list);
        ((DragSortingItemTouchHelper.DragSortListener) list.getAdapter()).onMove(list,
                list.findViewHolderForAdapterPosition(from), list.findViewHolderForAdapterPosition(to));
        idle();
    }

    /**
     * Depth-first search of the preview for the AreaView whose model is this very Area object
     * (compared by identity, not equality); returns null if no view matches.
     */
    private static AreaView areaView(View root, Area area) {
        if (root instanceof AreaView && ((AreaView) root).getModel() == area) {
            return (AreaView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                AreaView found = areaView(((ViewGroup) root).getChildAt(i), area);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Opens the add menu and taps the area-kind button, then returns the program's last child,
     * expecting a new area to be appended at the end.
     */
    private Area addArea(FCProgramEditFragment editor, int buttonId) {
        editor.getView().findViewById(R.id.fc_widget_menu_add).performClick();
        idle();
        find(home().getSupportFragmentManager(), FCCreateAreaFragment.class).getView().findViewById(buttonId).performClick();
        idle();
        Program program = editor.getProgram();
        return (Area) program.getChildAt(program.getChildCount() - 1);
    }

    private String writePng(String name) throws Exception {
        // An 8x8 PNG written to the app's files directory, so the picked path names a real,
        // decodable file.
        File file = new File(context.getFilesDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    /** The picker the page opened hands back these files, under the tag it was given, as the pickers do. */
    private Intent pick(String... paths) {
        // Takes the next started intent, which the shadow hands out only once, and checks that it
        // targets the picture picker.
        Intent request = shadowOf(home()).getNextStartedActivity();
        assertNotNull("the picture picker was not opened", request);
        assertEquals(PictureSourceSelectionActivity.class.getName(), request.getComponent().getClassName());
        List<PictureSelectionModel> models = new ArrayList<>();
        for (String path : paths) {
            PictureSelectionModel model = new PictureSelectionModel();
            model.picturePath = path;
            models.add(model);
        }
        // Echoes the request's int extra "tag", or 0 if it is absent, so that the page which
        // opened the picker recognises the answer; the request is returned so that callers can
        // check its other extras.
        EventBusManager.getDefault().post(new PictureSelectionEvent(request.getIntExtra("tag", 0), models));
        idle();
        return request;
    }

    private Area savedArea(int index) {
        // Stopping the activity is what the test expects to save the editor; the area then comes
        // from the stored screen's last-edited program, not from the in-memory models.
        opened.pause().stop();
        Program program = ScreenStorage.loadDefaultScreen(context).getLastEditProgram();
        return (Area) program.getChildAt(index);
    }

    @Test
    public void picturesPickedIntoAnImageAreaTakeEffectsAndAreReorderedAndDeleted() throws Exception {
        FCProgramEditFragment editor = openEditor();
        Area area = addArea(editor, R.id.create_frame_area_button);
        assertEquals(Area.IMAGE_AREA, area.getAreaType());
        FCImageSettingFragment settings = find(editor.getChildFragmentManager(), FCImageSettingFragment.class);
        View view = settings.getView();
        RecyclerView images = view.findViewById(R.id.recycler_view_2);

        clickRow(images, 0);
        String a = writePng("a.png");
        String b = writePng("b.png");
        String c = writePng("c.png");
        Intent request = pick(a, b, c);
        // The picker is asked for at most 10 pictures for an image area.
        assertEquals(10, request.getIntExtra("imageLimitCounts", 0));
        // Each picked file becomes an Image child of the area, in pick order; the last one, c, is
        // the one the preview shows.
        assertEquals(3, area.getChildCount());
        Image last = (Image) area.getChildAt(2);
        assertEquals(c, last.getFilePath());
        assertSame(last, areaView(editor.getView(), area).getCurrentView().getModel());

        // The newest picture is selected: its entry and exit effects, speed, hold time and aspect are set.
        view.findViewById(R.id.begin_effect).performClick();
        idle();
        RecyclerView effects = view.findViewById(R.id.recycler_view);
        clickRowWithText(effects, context.getString(ExtendedTransitionEffect.DISPLAY.getResId()));
        view.findViewById(R.id.end_effect).performClick();
        idle();
        clickRowWithText(effects, context.getString(TransitionEffect.NOT_CLEAN.getResId()));
        view.findViewById(R.id.play_speed).performClick();
        // Speed popup row 2 is checked below against PlaySpeed.fromIndex(2).
        clickPopupRow(2);
        view.findViewById(R.id.keep_play).performClick();
        // Hold-time popup row 12 is expected to set a hold time of 12.
        clickPopupRow(12);
        view.findViewById(R.id.image_keep_aspect).performClick();
        assertEquals(ExtendedTransitionEffect.DISPLAY, last.getInEffectType());
        assertEquals(TransitionEffect.NOT_CLEAN, last.getOutEffectType());
        assertEquals(PlaySpeed.fromIndex(2), last.getEffectSpeed());
        assertEquals(12, last.getHoldTime());
        assertTrue(last.isKeepAspectRadio());

        // Dragging the last picture to the front moves its node; deleting the last one selects its neighbour.
        drag(images, 2, 1);
        // Trace of the order: a,b,c becomes a,c,b after the first step and c,a,b after the second.
        drag(images, 1, 0);
        assertSame(last, area.getChildAt(0));
        // The row at position 2 (b) is tapped twice, and the popup shown after the second tap is
        // taken as its menu; tapping that popup's content deletes b.
        clickRow(images, 2);
        clickRow(images, 2);
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().performClick();
        idle();
        // Deleting b leaves c,a, and its neighbour a becomes the picture the preview shows.
        assertEquals(2, area.getChildCount());
        assertEquals(a, ((Image) area.getChildAt(1)).getFilePath());
        assertSame(area.getChildAt(1), areaView(editor.getView(), area).getCurrentView().getModel());

        // The stored copy keeps the reorder and the settings: index 0 is c, the picture whose
        // effects, hold time and aspect were set.
        Image saved = (Image) savedArea(0).getChildAt(0);
        assertEquals(c, saved.getFilePath());
        assertEquals(TransitionEffect.NOT_CLEAN, saved.getOutEffectType());
        assertEquals(12, saved.getHoldTime());
        assertTrue(saved.isKeepAspectRadio());
    }

    @Test
    public void picturesPickedIntoACustomAreaBecomeImageWidgetsWithTheirOwnSettings() throws Exception {
        FCProgramEditFragment editor = openEditor();
        Area area = addArea(editor, R.id.create_plain_area_button);
        FCCustomAreaSettingFragment settings = find(editor.getChildFragmentManager(), FCCustomAreaSettingFragment.class);
        // On an empty custom area, row 0 of the widget list opens the widget-kind page, where the
        // image kind uses the create_frame_area_button id.
        clickRow(settings.getView().findViewById(R.id.rv_widget_list), 0);
        find(home().getSupportFragmentManager(), FCCreateWidgetFragment.class).getView()
                .findViewById(R.id.create_frame_area_button).performClick();
        idle();
        String a = writePng("a.png");
        String b = writePng("b.png");
        pick(a, b);

        // Each picked file becomes a separate Image widget of the custom area, in pick order.
        assertEquals(2, area.getChildCount());
        Image first = (Image) area.getChildAt(0);
        Image second = (Image) area.getChildAt(1);
        assertEquals(a, first.getFilePath());
        assertEquals(b, second.getFilePath());
        assertSame(second, areaView(editor.getView(), area).getCurrentView().getModel());

        // The newest picture's settings open below the list; they change that picture only.
        FCImageSettingFragment image = find(settings.getChildFragmentManager(), FCImageSettingFragment.class);
        assertNotNull("the picture's settings did not open", image);
        image.getView().findViewById(R.id.image_keep_aspect).performClick();
        image.getView().findViewById(R.id.keep_play).performClick();
        // Hold-time popup row 9 is expected to set a hold time of 9 on the second picture only.
        clickPopupRow(9);
        assertTrue(second.isKeepAspectRadio());
        assertEquals(9, second.getHoldTime());
        // The first picture keeps its defaults: no kept aspect and a hold time of 5.
        assertFalse(first.isKeepAspectRadio());
        assertEquals(5, first.getHoldTime());

        // Read back from storage after the stop, the second widget keeps both its path and its
        // aspect flag.
        Area saved = savedArea(0);
        assertEquals(b, ((Image) saved.getChildAt(1)).getFilePath());
        assertTrue(((Image) saved.getChildAt(1)).isKeepAspectRadio());
    }

    @Test
    public void clockSettingsReachTheClockItsPreviewAndTheSavedScreen() {
        FCProgramEditFragment editor = openEditor();
        Area area = addArea(editor, R.id.create_clock_button);
        Clock clock = (Clock) area.getChildAt(0);
        View view = find(editor.getChildFragmentManager(), FCClockSettingFragment.class).getView();
        RecyclerView options = view.findViewById(R.id.clock_set_items);

        // The clock type changes on the tap itself, with no list to pick from.
        view.findViewById(R.id.digital_clock).performClick();
        assertEquals(Clock.ClockType.DIGITAL_CLOCK, clock.getClockType());
        // Searches the time-zone list from index 1 for the entry whose subName is "(UTC+08:00)";
        // the loop stops at the first hit, and if none is found zone stays -1 and the clickRow
        // below fails.
        int zone = -1;
        List<Map<String, Object>> zones = FcOptionLists.getTimeZoneList(context);
        for (int i = 1; i < zones.size() && zone < 0; i++) {
            zone = "(UTC+08:00)".equals(zones.get(i).get("subName")) ? i : -1;
        }
        // Each option button reloads the same clock_set_items list, so each row index below
        // belongs to the list that the tap just before it loaded.
        view.findViewById(R.id.time_zone_set).performClick();
        clickRow(options, zone);
        view.findViewById(R.id.date_set).performClick();
        // Row 3 of the date list; the asserts expect it to turn the date on with date format 2.
        clickRow(options, 3);
        view.findViewById(R.id.time_color).performClick();
        idle();
        // Row 4 of the colour list is checked below against the fifth FcOptionLists colour, parsed
        // by Color.parseColor, as the date colour.
        clickRow(options, 4);
        view.findViewById(R.id.time_set).performClick();
        // Row 2 of the time list is expected as time format 1.
        clickRow(options, 2);
        // The switch toggles, so the expected value is the negation of the one read before the
        // tap, not a fixed value.
        boolean time24 = clock.isTime24();
        view.findViewById(R.id.twenty_four_hour_system_switch).performClick();
        view.findViewById(R.id.fixed_text).performClick();
        idle();
        // The fixed-text editor is found by the tag "InputEditFragment" in the editor's parent
        // fragment manager; its text is set and then confirmed with btn_finished.
        View editor2 = editor.getParentFragmentManager().findFragmentByTag("InputEditFragment").getView();
        ((TextView) editor2.findViewById(R.id.edit_text)).setText("Noon");
        editor2.findViewById(R.id.btn_finished).performClick();
        idle();

        // The zone id is expected to be the list index the row was picked at, and the zone string
        // "+08:00".
        assertEquals(zone, clock.getTimeZoneId());
        assertEquals("+08:00", clock.gettimeZone());
        assertTrue(clock.isDateVisible());
        assertEquals(2, clock.getDateFormat());
        int red = android.graphics.Color.parseColor(FcOptionLists.getColors().get(4).getColor());
        assertEquals(red, clock.getDateColor());
        assertEquals(1, clock.getTimeFormat());
        assertEquals(!time24, clock.isTime24());
        assertEquals("Noon", clock.getFixedText());
        assertEquals(FcOptionLists.getTimeZoneName(zone, context),
                ((TextView) view.findViewById(R.id.tv_time_zone)).getText().toString());
        // The area's preview must be a ClockWidget bound to the same Clock object, so changes to
        // the model reach it directly.
        View preview = areaView(editor.getView(), area).getCurrentView();
        assertTrue(preview instanceof ClockWidget);
        assertSame(clock, ((ClockWidget) preview).getModel());

        Clock saved = (Clock) savedArea(0).getChildAt(0);
        assertEquals(Clock.ClockType.DIGITAL_CLOCK, saved.getClockType());
        assertEquals(zone, saved.getTimeZoneId());
        assertEquals("+08:00", saved.gettimeZone());
        assertEquals(2, saved.getDateFormat());
        assertEquals(red, saved.getDateColor());
        assertEquals(1, saved.getTimeFormat());
        assertEquals(!time24, saved.isTime24());
        assertEquals("Noon", saved.getFixedText());
    }
}
