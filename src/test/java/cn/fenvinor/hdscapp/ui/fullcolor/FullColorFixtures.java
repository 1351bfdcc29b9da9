package cn.fenvinor.hdscapp.ui.fullcolor;

import static cn.fenvinor.hdscapp.Screens.find;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.text.SpannableString;

import com.galtedex.fullcolorprogram.model.Area;
import com.galtedex.fullcolorprogram.model.Clock;
import com.galtedex.fullcolorprogram.model.Program;
import com.galtedex.fullcolorprogram.model.Screen;
import com.galtedex.fullcolorprogram.model.Text;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.tick.ConnectionState;
import app.util.SpannableEffects;
import cn.fenvinor.hdscapp.ui.HomeActivity;

/**
 * What the full-colour tests share: as a rule, home screens opened on the full-colour editor and
 * destroyed after the test (so none stays on the event bus); the editor on an empty program; a
 * 128x64 screen of a text over a clock.
 */
public class FullColorFixtures extends ExternalResource {
    private final List<ActivityController<HomeActivity>> opened = new ArrayList<>();

    /** The home screen on the full-colour editor, with no card linked over it. */
    public ActivityController<HomeActivity> openHome() {
        Context context = RuntimeEnvironment.getApplication();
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

    @Override
    protected void after() {
        for (ActivityController<HomeActivity> controller : opened) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
    }

    /** The home screen's editor, its program emptied of areas and shown again. */
    public static FCProgramEditFragment editorOnAnEmptyProgram(HomeActivity home) {
        FCProgramEditFragment editor = find(home.getSupportFragmentManager(), FCProgramEditFragment.class);
        Program program = editor.getProgram();
        while (program.getChildCount() > 0) {
            program.removeNode(program.getChildAt(0));
        }
        editor.onProgramSelected(program);
        // Taps are throttled: the clock passes the throttle window before the next one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return editor;
    }

    /** One program: a text area of the words in the colour over a clock area, each 128x32. */
    public static Screen textOverClock(Context context, String words, int color) {
        Screen screen = new Screen();
        screen.setWidth(128);
        screen.setHeight(64);
        Program program = screen.createDefaultProgram(context);
        screen.addChild(program);
        Area textArea = new Area(4);
        textArea.setRect(0, 0, 128, 32);
        Text text = Text.newInstance(context);
        text.setSpannable(SpannableEffects.setTextColor(new SpannableString(words), color));
        textArea.addChild(text);
        program.addChild(textArea);
        Area clockArea = new Area(3);
        clockArea.setRect(0, 32, 128, 32);
        clockArea.addChild(Clock.newInstance(context));
        program.addChild(clockArea);
        return screen;
    }
}
