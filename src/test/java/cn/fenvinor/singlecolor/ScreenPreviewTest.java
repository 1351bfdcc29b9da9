/*
 * Robolectric tests of the editor's screen preview and of screen storage. A helper builds a 64 x
 * 32 screen whose default program holds a red text area and a clock area, laid out with split mode
 * 1 and custom split type 0. The tests show that screen in a 640 x 320 ScreenView, count lit
 * pixels, drag the divider between the two areas, and save and reload the screen through
 * ScreenStorage. The last test draws humidity text with its painter alone. countLit, a threshold
 * count on the red channel, is the shared measure of what was drawn.
 */
package cn.fenvinor.singlecolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import animation.text.SplitLayout;
import app.animation.TemperatureHumidityPainter;
import app.options.ScreenStorage;
import cn.fenvinor.singlecolor.model.Area;
import cn.fenvinor.singlecolor.model.Program;
import cn.fenvinor.singlecolor.model.Screen;
import cn.fenvinor.singlecolor.model.area.ClockArea;
import cn.fenvinor.singlecolor.model.area.TextArea;
import cn.fenvinor.singlecolor.model.widget.Clock;
import cn.fenvinor.singlecolor.model.widget.TemperatureHumidity;
import cn.fenvinor.singlecolor.model.widget.Text;
import cn.fenvinor.singlecolor.view.AreaView;
import cn.fenvinor.singlecolor.view.ProgramView;
import cn.fenvinor.singlecolor.view.ScreenView;
import cn.fenvinor.hdscapp.Screens;

/** The editor's preview draws the program's areas, and a screen comes back whole from its XML. */
@RunWith(RobolectricTestRunner.class)
public class ScreenPreviewTest {

    @Rule
    public final Screens screens = new Screens();

    /**
     * applyLayout places the areas; the later assertions rely on it splitting the 64 columns into
     * two halves 32 wide, with the clock starting at x 32.
     */
    private Screen twoAreaScreen() {
        Screen screen = new Screen();
        screen.width = 64;
        screen.height = 32;
        Program program = screen.createDefaultProgram(RuntimeEnvironment.getApplication());
        screen.addChild(program);
        TextArea textArea = new TextArea();
        Text text = Text.newInstance(RuntimeEnvironment.getApplication());
        text.content = "HI";
        text.fontColor = Color.RED;
        textArea.setText(text);
        ClockArea clockArea = new ClockArea();
        clockArea.setClock(new Clock());
        program.addChild(textArea);
        program.addChild(clockArea);
        program.splitMode = 1;
        program.diySplitType = 0;
        SplitLayout.applyLayout(program, true);
        return screen;
    }

    /**
     * Counts the pixels in columns left to right - 1, over every row, whose red channel exceeds
     * 128; red text and white dots count, a black background does not.
     */
    private static int countLit(Bitmap bitmap, int left, int right) {
        int lit = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = left; x < right; x++) {
                if (Color.red(bitmap.getPixel(x, y)) > 128) {
                    lit++;
                }
            }
        }
        return lit;
    }

    /** A screen view of 640 x 320 in the frame that an activity of its own shows. */
    private FrameLayout screenViewIn640x320() {
        // An activity of its own gives the view a window, which getRootView and
        // getLocationInWindow need.
        Activity activity = screens.start(Activity.class);
        FrameLayout root = new FrameLayout(activity);
        root.addView(new ScreenView(activity), new FrameLayout.LayoutParams(640, 320));
        activity.setContentView(root);
        return root;
    }

    @Test
    @Config(qualifiers = "w1280dp-h1440dp")
    public void previewDrawsEachArea() {
        FrameLayout root = screenViewIn640x320();
        ScreenView screenView = (ScreenView) root.getChildAt(0);
        Screen screen = twoAreaScreen();
        screenView.setModel(screen);
        screenView.updateModel(screen.getChild(0));
        // Twenty rounds, each advancing the looper 100 ms, sleeping 50 ms of real time and forcing
        // measure and layout, so work that depends on real time as well as looper time can finish
        // before drawing.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            try { Thread.sleep(50); } catch (InterruptedException e) { throw new AssertionError(e); }
            root.measure(View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 640, 320);
        }
        // A 64 x 32 screen in a 640 x 320 view is shown no smaller than its own size.
        assertTrue(screenView.getScale() >= 1);
        // The whole window, larger than the preview as on the home screen, is drawn in one pass, as
        // the start command's PNG draws it; each area shows its dots there as it does drawn alone.
        View window = root.getRootView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The ProgramView is the first child of the ScreenView's first child.
        ProgramView programView = (ProgramView) ((ViewGroup) screenView.getChildAt(0)).getChildAt(0);
        List<AreaView> areaViews = programView.getAreaViews();
        assertEquals(2, areaViews.size());
        for (AreaView areaView : areaViews) {
            // Each half is 32 screen pixels times the scale, truncated to int.
            assertEquals((int) (32 * screenView.getScale()), areaView.getWidth());
            int[] at = new int[2];
            areaView.getLocationInWindow(at);
            // Cuts the area's rectangle, at its window position, out of the whole-window bitmap.
            Bitmap area = Bitmap.createBitmap(bitmap, at[0], at[1], areaView.getWidth(), areaView.getHeight());
            Bitmap alone = Bitmap.createBitmap(areaView.getWidth(), areaView.getHeight(), Bitmap.Config.ARGB_8888);
            areaView.draw(new Canvas(alone));
            assertTrue(areaView.getArea() + " lit", countLit(area, 0, area.getWidth()) > 0);
            // Equal counts mean drawing the whole window gives each area the same dots as drawing
            // it alone.
            assertEquals(areaView.getArea() + " as drawn alone", countLit(alone, 0, alone.getWidth()), countLit(area, 0, area.getWidth()));
        }
    }

    @Test
    public void draggingTheDividerResizesAndSwappingExchangesAreas() {
        FrameLayout root = screenViewIn640x320();
        ScreenView screenView = (ScreenView) root.getChildAt(0);
        Screen screen = twoAreaScreen();
        Program program = screen.getChild(0);
        screenView.setModel(screen);
        screenView.updateModel(program);
        // A one-element array, so the lambda can increment it.
        int[] dragEnds = new int[1];
        screenView.setOnAreaDragListener(() -> dragEnds[0]++);
        for (int i = 0; i < 5; i++) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            root.measure(View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 640, 320);
        }
        Area left = program.getChild(0);
        Area right = program.getChild(1);
        screenView.selectArea(left);
        // Truncated so the touch points land on whole screen pixels.
        int scale = (int) screenView.getScale();
        ProgramView programView = (ProgramView) ((ViewGroup) screenView.getChildAt(0)).getChildAt(0);
        int[] at = new int[2];
        programView.getLocationInWindow(at);
        // x 32 screen pixels in is the divider between the halves, and y 16 is the vertical
        // middle.
        float x = at[0] + 32 * scale;
        float y = at[1] + 16 * scale;
        long t = android.os.SystemClock.uptimeMillis();
        screenView.handleTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        screenView.handleTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_MOVE, x + 8 * scale, y, 0));
        // The move of 8 screen pixels to the right takes left from width 32 to 40; right then
        // starts at 40 and shrinks from 32 to 24, and the ACTION_UP ends exactly one drag.
        screenView.handleTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_UP, x + 8 * scale, y, 0));
        assertEquals(40, left.width);
        assertEquals(40, right.x);
        assertEquals(24, right.width);
        assertEquals(1, dragEnds[0]);

        // Swapping moves the area to its neighbour's place in the layout and in the order.
        assertEquals(1, program.swapArea(left));
        assertEquals(right, program.getChild(0));
        assertEquals(0, right.x);
        assertEquals(40, right.width);
        assertEquals(40, left.x);
        // Updating the view with the swapped program keeps right's width of 40.
        screenView.updateModel(program);
        assertEquals(40, right.width);
    }

    @Test
    public void screenComesBackFromItsXmlAfterARestart() {
        Screen screen = twoAreaScreen();
        Program program = screen.getChild(0);
        // Each value is changed away from its default, so the reload proves it is stored.
        program.border.enable = true;
        program.playByDate = true;
        ((TextArea) program.getChild(0)).getText().setTextColor(Color.GREEN, 0, 1);
        assertTrue(ScreenStorage.saveScreen(RuntimeEnvironment.getApplication(), screen));

        // loadScreen takes only the context, so it reads back what saveScreen last wrote.
        Screen back = ScreenStorage.loadScreen(RuntimeEnvironment.getApplication());
        assertNotNull(back);
        Program p = back.getChild(0);
        assertEquals(program.name, p.name);
        assertEquals(1, p.splitMode);
        assertTrue(p.border.enable && p.playByDate);
        assertEquals(2, p.childCount());
        Text text = ((TextArea) p.getChild(0)).getText();
        assertEquals("HI", text.content);
        assertEquals(Color.GREEN, text.fontColors[0]);
        // x 32 shows the layout positions come back, not only the kinds of area.
        assertEquals(32, p.getChild(1).x);
        assertTrue(p.getChild(1) instanceof ClockArea);
    }

    @Test
    public void humidityTextSitsInTheMiddleOfItsArea() {
        TemperatureHumidity humidity = new TemperatureHumidity();
        humidity.type = 1;
        humidity.fontSize = 16;
        TemperatureHumidityPainter painter = new TemperatureHumidityPainter();
        painter.setModel(humidity);
        // Drawn alone at the 64 x 32 area size, with no view involved.
        painter.setSize(64, 32);
        painter.draw();
        Bitmap bitmap = painter.getBitmap();
        int top = -1;
        int bottom = -1;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            // Each row is cut into a bitmap one pixel tall and counted; top is the first lit row
            // and bottom the last.
            if (countLit(Bitmap.createBitmap(bitmap, 0, y, bitmap.getWidth(), 1), 0, bitmap.getWidth()) > 0) {
                if (top < 0) {
                    top = y;
                }
                bottom = y;
            }
        }
        assertTrue("the text is drawn", top >= 0);
        // "50%" stands on its baseline; its rows are as far from the top as from the bottom, give or
        // take the space that the font keeps above the digits.
        assertTrue("text rows " + top + ".." + bottom + " of 32", Math.abs(top - (31 - bottom)) <= 4);
    }
}
