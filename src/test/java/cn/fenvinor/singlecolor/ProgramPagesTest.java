/*
 * Robolectric tests that build a one-program screen and attach one editor page at a time to a bare
 * FragmentActivity with a recording ProgramController. Each test drives the page through clicks
 * and result callbacks and then asserts on the model objects the page edits. setUp gives each test
 * a fresh screen holding a default program. The controller answers getScreen, getProgram and the
 * colour and gray levels from those fields, and adds every node passed to refreshView to a list
 * the tests inspect. Helpers open a page, drain the main looper and tap a RecyclerView row after
 * forcing a layout; the last test uses the neon background store with no page.
 */
package cn.fenvinor.singlecolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.dialog.ResultListener;
import app.options.NeonBackgroundStore;
import cn.fenvinor.hdscapp.R;
import app.options.OptionLists;
import app.options.SettingItemFactory;
import cn.fenvinor.hdscapp.Screens;
import cn.fenvinor.hdscapp.dialog.ItemSelectMenu;
import cn.fenvinor.hdscapp.entity.model.BackgroundModel;
import cn.fenvinor.hdscapp.entity.model.ColorModel;
import cn.fenvinor.hdscapp.entity.model.EffectModel;
import cn.fenvinor.hdscapp.entity.model.FontSizeModel;
import cn.fenvinor.hdscapp.entity.model.BorderTypeModel;
import cn.fenvinor.hdscapp.entity.model.ImageDragSortingModel;
import cn.fenvinor.hdscapp.entity.model.RecyclerViewDataModel;
import cn.fenvinor.singlecolor.model.effect.Border;
import cn.fenvinor.hdscapp.ui.common.PictureLocalSelectionActivity;
import cn.fenvinor.hdscapp.ui.dialog.HandleKeyboardFragment;
import cn.fenvinor.hdscapp.ui.dialog.SelectImageTypeDialog;
import cn.fenvinor.hdscapp.ui.program.AnimatedWordFragment;
import cn.fenvinor.hdscapp.ui.program.ClockFragment;
import cn.fenvinor.hdscapp.ui.program.ImageFragment;
import cn.fenvinor.hdscapp.ui.program.PlugFragment;
import cn.fenvinor.hdscapp.ui.program.ProgramFragment;
import cn.fenvinor.hdscapp.ui.program.TextFragment;
import cn.fenvinor.hdscapp.ui.program.TemperatureHumidityFragment;
import cn.fenvinor.hdscapp.ui.program.TimingFragment;
import cn.fenvinor.singlecolor.model.area.TemperatureHumidityArea;
import cn.fenvinor.singlecolor.model.area.TimeArea;
import cn.fenvinor.singlecolor.model.widget.TemperatureHumidity;
import cn.fenvinor.singlecolor.model.widget.Time;
import cn.fenvinor.singlecolor.model.Program;
import cn.fenvinor.singlecolor.model.Screen;
import cn.fenvinor.singlecolor.model.area.AnimationWordArea;
import cn.fenvinor.singlecolor.model.area.ClockArea;
import cn.fenvinor.singlecolor.model.area.ImageArea;
import cn.fenvinor.singlecolor.model.area.TextArea;
import cn.fenvinor.singlecolor.model.effect.Background;
import cn.fenvinor.singlecolor.model.widget.AnimationWord;
import cn.fenvinor.singlecolor.model.widget.Clock;
import cn.fenvinor.singlecolor.model.widget.Text;
import home.ProgramController;
import listener.ImageItemListener;

/**
 * The settings pages of a clock area and of a program, each opened as the editor opens it, with a
 * controller that records what the page reports.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgramPagesTest {

    /**
     * Starts the activities the tests use, through screens.start.
     */
    @Rule
    public final Screens screens = new Screens();

    /**
     * Every node a page passes to refreshView, in call order; tests check membership and clear it
     * before a step whose own refresh they want to isolate.
     */
    private final List<Object> refreshed = new ArrayList<>();
    /**
     * Set in setUp and read through the controller at call time, so a page sees the very objects
     * the test asserts on.
     */
    private Screen screen;
    private Program program;

    /**
     * Only getScreen, getProgram, the two level getters and refreshView do anything; every other
     * callback is a no-op, so a page may call it without affecting the test.
     */
    private final ProgramController controller = new ProgramController() {
        @Override public Screen getScreen() { return screen; }
        @Override public Program getProgram() { return program; }
        @Override public void onScreenLoaded(Screen s) { }
        @Override public void onProgramLoaded(Program p) { }
        @Override public void onProgramReplaced(Program newProgram, Program deletedProgram) { }
        @Override public void onChildSwapped(int from, int to) { }
        @Override public void onProgramRenamed(Program p) { }
        @Override public void createNewProgram() { }
        @Override public void showWidgetGuide() { }
        // Read from the screen on each call, so setting screen.colorLevel before a page opens, as
        // textIsEdited does, changes what that page is told.
        @Override public int getColorLevel() { return screen.colorLevel; }
        @Override public int getGrayLevel() { return screen.grayLevel; }
        @Override public void refreshView(Object node) { refreshed.add(node); }
        @Override public void onWidgetMenuToggle(boolean show, boolean showAction, String actionText, String actionGif) { }
        @Override public void onTitleChanged(String title) { }
        @Override public void showKeyboard(HandleKeyboardFragment fragment) { }
        @Override public void setResultListener(ResultListener listener) { }
        @Override public void setSortingController(ImageItemListener c) { }
        @Override public void showImageSortMenu(ImageDragSortingModel model, int[] location) { }
    };

    @Before
    public void setUp() {
        // A new screen and program before every test, so edits made in one test never carry into
        // another.
        screen = new Screen();
        program = screen.createDefaultProgram(RuntimeEnvironment.getApplication());
        screen.addChild(program);
    }

    private static void idle() {
        // Robolectric's paused main looper runs posted tasks only when idled; this runs every task
        // already due, so work a click handler posts takes effect before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The callback is set before the commit, so it is in place from the page's first lifecycle
     * step; commitNow adds the page synchronously and idle then runs anything it posted while
     * starting.
     */
    private <T extends PlugFragment> T open(T page) {
        FragmentActivity activity = screens.start(FragmentActivity.class);
        page.setCallback(controller);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        idle();
        return page;
    }

    private static void clickItem(RecyclerView list, int position) {
        // A RecyclerView creates view holders only during layout, so the list is measured at 1080
        // px wide and up to 4000 px tall and laid out first; a position that does not fit in that
        // height gets no holder and the click line throws NullPointerException.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    @Test
    public void clockStyleAndDialAreChosen() {
        ClockArea area = new ClockArea();
        area.setRect(0, 0, 64, 32);
        Clock clock = new Clock();
        area.setClock(clock);
        program.addChild(area);
        ClockFragment page = new ClockFragment();
        page.setClockArea(area);
        open(page);

        // The style row opens its list in rv; tapping row 2 must set clockStyle to 2, refresh the
        // clock and fill the style name label.
        page.requireView().findViewById(R.id.clock_style_item).performClick();
        idle();
        clickItem(page.requireView().findViewById(R.id.rv), 2);
        assertEquals(2, clock.clockStyle);
        assertTrue(refreshed.contains(clock));
        String name = ((TextView) page.requireView().findViewById(R.id.tv_clock_style)).getText().toString();
        assertTrue(name, name.length() > 0);

        // Cleared so the following check proves the dial click itself refreshed the clock, not the
        // earlier style step.
        refreshed.clear();
        page.requireView().findViewById(R.id.type1).performClick();
        assertEquals(1, clock.type);
        assertTrue(refreshed.contains(clock));
    }

    @Test
    public void scheduleAndBorderOfTheProgram() {
        // The chained assignments give both screen and program a size of 128 x 64.
        screen.width = program.width = 128;
        screen.height = program.height = 64;
        ProgramFragment page = new ProgramFragment();
        page.setProgram(program);
        open(page);

        // Play-by-date starts off, and one click on its checkbox turns it on.
        assertTrue(!program.playByDate);
        page.requireView().findViewById(R.id.cb_play_by_date).performClick();
        assertTrue(program.playByDate);

        // The weekday list names the seven days, Monday first.
        page.requireView().findViewById(R.id.item_date_reset).performClick();
        idle();
        // The weekday list is shown in the same rv_border_type view that the border list uses
        // next.
        assertEquals(7, ((RecyclerView) page.requireView().findViewById(R.id.rv_border_type)).getAdapter().getItemCount());

        page.requireView().findViewById(R.id.item_border_type).performClick();
        idle();
        // The expected entries are rebuilt with the same factory and a fresh Border to find the
        // position of the first BorderTypeModel, since other kinds of entry may come before it;
        // this holds only while the page's list matches this one position for position.
        List<RecyclerViewDataModel> types = SettingItemFactory.borderTypeItems(new Border(), 0, RuntimeEnvironment.getApplication());
        int first = -1;
        // The loop stops at the first match because the condition requires first to still be
        // negative.
        for (int i = 0; i < types.size() && first < 0; i++) {
            if (types.get(i) instanceof BorderTypeModel) {
                first = i;
            }
        }
        assertTrue("no border to pick", first >= 0);
        clickItem(page.requireView().findViewById(R.id.rv_border_type), first);
        assertTrue(program.border.enable);
        // The path the page stores is the entry's fullPath from its info map.
        assertEquals(((BorderTypeModel) types.get(first)).getBorderInfo().get("fullPath"), program.border.path);
        assertEquals(2, program.border.size);
        assertTrue(refreshed.contains(program.border));
    }

    /** Opens a list from its row, then taps the first entry of the given kind. */
    private static void pick(PlugFragment page, int rowId, int listId, List<RecyclerViewDataModel> entries,
                             Class<?> kind) {
        page.requireView().findViewById(rowId).performClick();
        idle();
        // The same first-match search as in the border test, by any class; the entries must follow
        // the page's list order.
        int position = -1;
        for (int i = 0; i < entries.size() && position < 0; i++) {
            if (kind.isInstance(entries.get(i))) {
                position = i;
            }
        }
        // Failing here means the factory produced no entry of that class, which gives a clearer
        // message than a NullPointerException inside clickItem.
        assertTrue("nothing to pick in " + kind.getSimpleName(), position >= 0);
        clickItem(page.requireView().findViewById(listId), position);
    }

    @Test
    public void textIsEdited() {
        // Set before the page opens, because the controller reports it whenever the page asks.
        screen.colorLevel = 1;
        TextArea area = new TextArea();
        area.setRect(0, 0, 64, 32);
        Text text = Text.newInstance(RuntimeEnvironment.getApplication());
        area.setText(text);
        program.addChild(area);
        TextFragment page = new TextFragment();
        page.setTextArea(area);
        open(page);

        // The rich text editor hands back the content with its character colours.
        SpannableStringBuilder content = new SpannableStringBuilder("HELLO");
        // Only the first character, span 0 to 1, is green; the rest keep the default colour.
        content.setSpan(new ForegroundColorSpan(Color.GREEN), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        page.onRichTextResult(content);
        // idleFor advances the looper clock by 600 ms, so tasks the page posts with a delay of up
        // to that long also run, not only those due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals("HELLO", text.content);
        // fontColors holds one colour per character; index 0 is the green H.
        assertEquals(Color.GREEN, text.fontColors[0]);
        assertTrue(refreshed.contains(text));

        page.requireView().findViewById(R.id.ll_bold).performClick();
        assertTrue(text.bold);
        page.requireView().findViewById(R.id.ll_h_align_left).performClick();
        // Left alignment is stored as horizontal align 1.
        assertEquals(1, text.getHorizontalAlign());

        // The canvas rotation popup lists the four turns, the second being 90 degrees.
        page.requireView().findViewById(R.id.fl_canvas_rotate).performClick();
        idle();
        // The popup is taken as the latest PopupWindow Robolectric recorded and cast to
        // ItemSelectMenu; position 1 is the 90 degree turn.
        clickItem(((ItemSelectMenu) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()).getRecyclerView(), 1);
        assertEquals(90, text.canvasRotate);

        // The size row opens a popup list; a tap on its entry reaches the page as below.
        page.requireView().findViewById(R.id.fl_size).performClick();
        idle();
        // The list tap is simulated by calling onFontSizeClick directly with a size of 20; the
        // page must also reset lineCount to 0.
        FontSizeModel size = new FontSizeModel();
        size.setSize(20);
        page.onFontSizeClick(size);
        assertEquals(0, text.lineCount);
        assertEquals(20, text.fontSize);

        // So is a tap on the colour popup's entry.
        page.requireView().findViewById(R.id.ll_color).performClick();
        idle();
        // Built with the same arguments the test assumes the popup uses; entry 1's colour string,
        // parsed with Color.parseColor, must equal the stored fontColor.
        List<ColorModel> colours = OptionLists.getColorModels(1, 1);
        page.onColorSelected(colours.get(1));
        assertEquals(Color.parseColor(colours.get(1).getColor()), text.fontColor);

        // Cleared so finding the text below proves the effect pick refreshed it.
        refreshed.clear();
        pick(page, R.id.fl_effect, R.id.rv_data,
                SettingItemFactory.textAreaEffectItems(area, RuntimeEnvironment.getApplication()), EffectModel.class);
        assertTrue(refreshed.contains(text));

        // The text area's border entries are built with 1 where the program test used 0.
        pick(page, R.id.ll_border, R.id.rv_data,
                SettingItemFactory.borderTypeItems(new Border(), 1, RuntimeEnvironment.getApplication()), BorderTypeModel.class);
        assertTrue(area.border.enable);

        pick(page, R.id.fl_background_effect, R.id.rv_data,
                SettingItemFactory.backgroundItems(new Background(), RuntimeEnvironment.getApplication()), BackgroundModel.class);
        assertTrue(refreshed.contains(area.background));

        // The picture-background and colourful lists lay out their tiles, and the tool bar scrolls to its end.
        for (int row : new int[] {R.id.fl_background_type, R.id.fl_colorful_type}) {
            page.requireView().findViewById(row).performClick();
            idle();
            clickItem(page.requireView().findViewById(R.id.rv_data), 1);
        }
        assertTrue(area.extBackground.enableColorful);
        // No assertion follows; the click passes as long as it throws nothing.
        page.requireView().findViewById(R.id.fl_expand).performClick();
    }

    private static String writePng(String name) throws Exception {
        // Writes a 16 x 8 solid red PNG into the app's files directory and returns its absolute
        // path, the value the image area is later expected to store.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(16, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    @Test
    public void picturesPickedFromTheDocumentsJoinTheImageArea() throws Exception {
        ImageArea area = new ImageArea();
        area.setRect(0, 0, 64, 32);
        program.addChild(area);
        ImageFragment page = new ImageFragment();
        page.setImageArea(area);
        // Opened inline rather than through open, because the activity is needed later to find the
        // dialog and the started intent.
        FragmentActivity activity = screens.start(FragmentActivity.class);
        page.setCallback(controller);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        idle();

        // The list's last entry adds pictures; the dialog then offers the phone's documents.
        RecyclerView list = page.requireView().findViewById(R.id.imageListView);
        // The last adapter position is the entry that adds pictures.
        clickItem(list, list.getAdapter().getItemCount() - 1);
        SelectImageTypeDialog dialog = null;
        // The dialog is searched among the activity's fragments; if more than one matched, the
        // last one wins.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SelectImageTypeDialog) {
                dialog = (SelectImageTypeDialog) fragment;
            }
        }
        assertNotNull("the picture source dialog did not open", dialog);
        dialog.requireView().findViewById(R.id.btn_second_choice).performClick();
        idle();
        // Robolectric records started activities instead of running them; the next one must be the
        // local picture picker.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PictureLocalSelectionActivity.class.getName(), started.getComponent().getClassName());

        // The picker starts from the recorded intent so it gets the same extras; it in turn asks
        // for an activity result, which is read from its shadow.
        PictureLocalSelectionActivity picker = screens.start(PictureLocalSelectionActivity.class, started);
        ShadowActivity.IntentForResult request = shadowOf(picker).getNextStartedActivityForResult();
        String first = writePng("first.png");
        String second = writePng("second.png");
        Intent data = new Intent();
        // Two file URIs in one ClipData, the multiple-selection form: the first comes from
        // newRawUri and the second is added as a further item.
        ClipData clip = ClipData.newRawUri("pictures", Uri.fromFile(new File(first)));
        clip.addItem(new ClipData.Item(Uri.fromFile(new File(second))));
        data.setClipData(clip);
        // Delivers RESULT_OK with the clip to the picker, using the request's own intent so the
        // picker can match the result to what it asked for.
        shadowOf(picker).receiveResult(request.intent, Activity.RESULT_OK, data);
        idle();

        // Both pictures join the area in clip order and keep their file paths, and the second one
        // is refreshed.
        assertEquals(2, area.childCount());
        assertEquals(first, area.getChild(0).path);
        assertEquals(second, area.getChild(1).path);
        assertTrue(refreshed.contains(area.getChild(1)));
    }

    @Test
    public void animatedWordIsEdited() {
        AnimationWordArea area = new AnimationWordArea();
        area.setRect(0, 0, 64, 32);
        AnimationWord word = AnimationWord.newInstance(RuntimeEnvironment.getApplication());
        area.setAnimationWord(word);
        program.addChild(area);
        AnimatedWordFragment page = new AnimatedWordFragment();
        page.setArea(area);
        open(page);

        // The word's editor hands back the content.
        page.onContentEdited("GO");
        assertEquals("GO", word.content);
        assertTrue(refreshed.contains(word));

        page.requireView().findViewById(R.id.boldLayout).performClick();
        assertTrue(word.bold);

        // The effects are rebuilt to find the first EffectModel whose value is above 200, which
        // the test expects to be a continuous effect; if none exists, moving stays -1 and
        // clickItem fails.
        List<RecyclerViewDataModel> effects = SettingItemFactory.textEffectItems(word, RuntimeEnvironment.getApplication());
        int moving = -1;
        for (int i = 0; i < effects.size() && moving < 0; i++) {
            if (effects.get(i) instanceof EffectModel && ((EffectModel) effects.get(i)).getValue() > 200) {
                moving = i;
            }
        }
        page.requireView().findViewById(R.id.idlePatternLayout).performClick();
        idle();
        clickItem(page.requireView().findViewById(R.id.typeListView), moving);
        assertEquals(((EffectModel) effects.get(moving)).getValue(), word.effectType);
        assertTrue(word.isContinuousEffect());
        // No assertion; the click passes as long as it throws nothing.
        page.requireView().findViewById(R.id.expandLayout).performClick();
    }

    /** Timer and sensor areas come only from a saved screen; their pages still open their date and type lists. */
    @Test
    public void timerAndSensorPagesOpenTheirLists() {
        TimeArea timer = new TimeArea();
        timer.setRect(0, 0, 64, 32);
        // The area gets its Time widget before its page opens.
        timer.setTime(new Time());
        program.addChild(timer);
        TimingFragment timing = new TimingFragment();
        timing.setArea(timer);
        open(timing);
        timing.requireView().findViewById(R.id.date_select_view).performClick();
        idle();
        // isShown is true only when the view and all its ancestors are visible and attached to a
        // window.
        assertTrue(timing.requireView().findViewById(R.id.calendar_view).isShown());

        TemperatureHumidityArea sensor = new TemperatureHumidityArea();
        sensor.setRect(0, 0, 64, 32);
        // The sensor area holds one TemperatureHumidity child.
        sensor.addChild(new TemperatureHumidity());
        program.addChild(sensor);
        TemperatureHumidityFragment page = new TemperatureHumidityFragment();
        page.setArea(sensor);
        open(page);
        page.requireView().findViewById(R.id.temperature_view).performClick();
        idle();
        // No assertion; opening the type list and tapping its first entry must not throw.
        clickItem(page.requireView().findViewById(R.id.recycler_view), 0);
    }

    /** A chosen gif background of the user's stays chosen and a gif when its list is saved again. */
    @Test
    public void aUserGifBackgroundKeepsItsFlagsWhenItsListIsSavedAgain() throws Exception {
        // An empty file at a real path; the entry stores only the path.
        File gif = new File(RuntimeEnvironment.getApplication().getCacheDir(), "neon.gif");
        new FileOutputStream(gif).close();
        Map<String, Object> entry = new HashMap<>();
        // The flags go in as Boolean values, beside string value and tag fields.
        entry.put("value", "-1");
        entry.put("selected", true);
        entry.put("isGif", true);
        entry.put("tag", "1");
        entry.put("imagePath", gif.getAbsolutePath());
        List<Map<String, Object>> items = new ArrayList<>();
        items.add(entry);
        NeonBackgroundStore.saveItems(items);
        // The list as a page loads it, saved again when another picture is added.
        NeonBackgroundStore.saveItems(NeonBackgroundStore.getExistingItems());
        Map<String, Object> read = NeonBackgroundStore.getExistingItems().get(0);
        // After the second save, both flags read back as the string 1, not as Boolean.
        assertEquals("1", read.get("selected"));
        assertEquals("1", read.get("isGif"));
    }
}
