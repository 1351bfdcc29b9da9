/*
 * Drives the full-colour smart hardware wizard and its controller against FullColorCardStandIn,
 * judging each step by the FPGA command frames the card logged. setUp starts the card, finds it by
 * search and selects it in DeviceLinkManager. The wizard tests open FCHardwareSmartActivity with
 * empty CardSettings, click through its pages fetched by tag with the shared page helper, and
 * trace with the shared tap helper. waitFor pumps the main looper while the card's threads work,
 * and cardGot searches the log afterwards. The controller test skips the activity and calls
 * syncSettings directly.
 */
package cn.fenvinor.hdscapp.ui.fullcolor.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static cn.fenvinor.hdscapp.ui.setting.HardwareSmartTest.page;
import static cn.fenvinor.hdscapp.ui.setting.HardwareSmartTest.tap;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvinor.applibs.entity.model.fullcolor.FullColorCard;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import app.fullcolor.service.CardSettings;
import app.fullcolor.service.SmartSettingController;
import app.options.DeviceLinkManager;
import app.tick.CardSearchTest;
import cards.CardStandIn;
import cards.FullColorCardStandIn;
import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.view.TracePointView;

/** The full-colour card's smart hardware wizard walks the card through its pages and sends the traced mapping. */
@RunWith(RobolectricTestRunner.class)
public class FCHardwareSmartTest {
    private FullColorCardStandIn standIn;
    private FullColorCard card;

    @Before
    public void setUp() throws Exception {
        CardStandIn.start();
        standIn = CardStandIn.fullColor();
        card = CardSearchTest.searchFullColorCard();
        assertNotNull(card);
        // The card is selected before any test runs, because the intent opening the wizard carries
        // only the settings and no card.
        DeviceLinkManager.getInstance().selectCard(card.getCardId());
    }

    @After
    public void tearDown() {
        CardStandIn.stop();
    }

    /**
     * Up to 200 rounds. Each round advances the main looper's clock 50 ms, so delayed posts fire,
     * and sleeps 50 ms of real time for the card's threads, about 10 s in all. It never fails on
     * its own, so every call is followed by an assertion. The final idle runs anything posted
     * during the last round.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean cardGot(String frame) {
        // The log is filled from the card's thread, so it is copied under its own lock before the
        // scan. A frame counts as received if it appears anywhere inside a logged command.
        synchronized (standIn.fpgaCommands) {
            for (String command : new ArrayList<>(standIn.fpgaCommands)) {
                if (command.contains(frame)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The list has no window, so it is measured and laid out at 1080×4000 for its view holders to
     * exist. Numbers are 1-based: pickNumber(page, 2) clicks the holder at adapter position 1.
     */
    private static void pickNumber(View page, int number) {
        RecyclerView list = page.findViewById(R.id.first_line_number_rv);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        list.findViewHolderForAdapterPosition(number - 1).itemView.findViewById(R.id.tv_number).performClick();
    }

    @Test
    public void theWizardSendsTheTracedMappingAndHandsBackTheSettings() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FCHardwareSmartActivity.class)
                .putExtra("params", new CardSettings());
        // setup() takes the activity through create, start and resume, which is where the wizard
        // begins talking to the card.
        FCHardwareSmartActivity activity = Robolectric.buildActivity(FCHardwareSmartActivity.class, intent).setup().get();
        // Opening puts the card into its test mode.
        waitFor(() -> cardGot("A50101000000A5"));
        assertTrue(cardGot("A50101000000A5"));

        // 16 points per chip in the first mode: scan type 0, colour width 16.
        page(activity, "firstPage").findViewById(R.id.hardware_smart_number_save).performClick();
        page(activity, "secondPage").findViewById(R.id.section_model_select_two).performClick();
        page(activity, "secondPage").findViewById(R.id.hardware_smart_number_save).performClick();
        page(activity, "thirdPage").findViewById(R.id.hardware_smart_number_save).performClick();
        page(activity, "colorChannelPage").findViewById(R.id.hardware_smart_number_save).performClick();
        // Two lines lit by the first test, one by the second: two rows of 16 to trace.
        View firstLines = page(activity, "firstLinesPage");
        pickNumber(firstLines, 2);
        firstLines.findViewById(R.id.hardware_smart_number_save).performClick();
        View secondLines = page(activity, "secondLinesPage");
        pickNumber(secondLines, 1);
        secondLines.findViewById(R.id.hardware_smart_number_save).performClick();
        // The count frame is awaited only after both line pages are saved.
        waitFor(() -> cardGot("A50402000000A5"));
        assertTrue("the row count did not reach the card", cardGot("A50402000000A5"));
        assertEquals(View.GONE, page(activity, "tracePage").findViewById(R.id.recycle_button).getVisibility());

        TracePointView trace = page(activity, "tracePage").findViewById(R.id.hardware_smart_trace_point);
        // The trace view is measured and laid out at 700×400 so tap has real bounds to map onto.
        // The four taps reach both ends of both rows of 16.
        trace.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        trace.layout(0, 0, 700, 400);
        tap(trace, 0, 0);
        tap(trace, 15, 0);
        tap(trace, 15, 1);
        tap(trace, 0, 1);
        // Runs the work posted by the taps before the mapping frames are awaited.
        shadowOf(Looper.getMainLooper()).idle();

        // The 32nd point, traced on the first cell of the second row (cell 16), is mapped there.
        waitFor(() -> cardGot("A5101F001000A5"));
        assertTrue("the traced mapping did not reach the card", cardGot("A5101F001000A5"));
        assertTrue(cardGot("A5100F000F00A5"));
        // The completion dialog is looked up by its tag; confirming it is what closes the wizard.
        DialogFragment done = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("TracePointCompletedDialog");
        assertNotNull(done);
        done.getDialog().findViewById(R.id.confirmButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        ShadowActivity shadow = shadowOf(activity);
        // The result comes back under the same "params" key the wizard was opened with.
        CardSettings settings = (CardSettings) shadow.getResultIntent().getSerializableExtra("params");
        assertEquals(2, settings.getParam(4));
        assertEquals(0x10021002, settings.getParam(14));
        // Channels 1, 2, 1, 2 in four 2-bit fields.
        assertEquals(1 | 2 << 2 | 1 << 4 | 2 << 6, settings.getParam(8));
    }

    @Test
    public void settingsSentBeforeTheSessionIsMadeReachTheCardBeforeItReconnects() throws Exception {
        // The controller is built straight on the searched card with a main-looper handler,
        // without opening the wizard.
        SmartSettingController controller = new SmartSettingController(card, new Handler(Looper.getMainLooper()), 0);
        controller.setSettings(new CardSettings());
        // The first send opens the session; the reconnect that leaving the wizard asks for waits
        // for the queued commands, which take the card out of its test mode.
        controller.syncSettings();
        waitFor(() -> cardGot("A50100000000A5"));
        assertTrue("the card was left in its test mode", cardGot("A50100000000A5"));
    }

    @Test
    public void aTypedPointCountIsKeptWhenItsFieldIsTouchedAgain() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FCHardwareSmartActivity.class)
                .putExtra("params", new CardSettings());
        FCHardwareSmartActivity activity = Robolectric.buildActivity(FCHardwareSmartActivity.class, intent).setup().get();
        waitFor(() -> cardGot("A50101000000A5"));
        View first = page(activity, "firstPage");
        EditText number = first.findViewById(R.id.number_et);
        // The text is set directly and then touched, so the assertion checks that the touch does
        // not reset the typed value.
        number.setText("20");
        // A second touch, as to move the cursor, keeps the typed 20.
        long now = SystemClock.uptimeMillis();
        // A lone ACTION_DOWN at (1,1) with no matching ACTION_UP, which is enough to reach the
        // field's touch handling.
        number.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        first.findViewById(R.id.hardware_smart_number_save).performClick();
        // Colour width 20 in both bytes of the configuration word.
        waitFor(() -> cardGot("A50E10141014A5"));
        assertTrue("the typed point count did not reach the card", cardGot("A50E10141014A5"));
    }
}
