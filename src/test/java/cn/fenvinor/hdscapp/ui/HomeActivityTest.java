package cn.fenvinor.hdscapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.StandIn;
import cn.fenvinor.hdscapp.ui.dialog.SelectDeviceDialog;
import cn.fenvinor.hdscapp.ui.fullcolor.FCProgramEditFragment;

import com.fenvinor.applibs.service.imp.TickService;

import app.card.CardManager;
import app.cardconfig.GuidUtils;
import app.options.DeviceLinkManager;
import app.options.ScreenStorage;
import cn.fenvinor.singlecolor.model.Program;
import cn.fenvinor.singlecolor.model.Screen;
import cards.CardStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;

/** The home screen: the editor it opens, the card it links, and its Wi-Fi and back buttons. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * One search per test, created in setUp and destroyed in tearDown.
     */
    private ServiceController<TickService> search;
    /**
     * Every home built through start(), so tearDown can destroy any a test left open.
     */
    private final java.util.List<ActivityController<HomeActivity>> opened = new java.util.ArrayList<>();
    private String simpleId;
    private String fullId;

    @Before
    public void setUp() throws Exception {
        CardStandIn.start();
        // Only full-colour cards of model QF4 are linked; the stand-in reports that model.
        CardStandIn.fullColor().modelId = 2;
        // The search must be running before the wait below, and the model change above must come
        // before it so the card is synced with the QF4 model.
        search = Robolectric.buildService(TickService.class).create();
        simpleId = GuidUtils.toGuidString(CardStandIn.simpleColor().guid);
        fullId = CardStandIn.fullColor().id;
        // Waits up to 100 × 100 ms for both cards. If they are not found it goes on anyway, and
        // the tests' own asserts then fail.
        for (int i = 0; i < 100 && !(found(simpleId) && found(fullId)); i++) {
            Thread.sleep(100);
        }
        // The single-colour card is the linked one when home opens.
        DeviceLinkManager.getInstance().selectCard(simpleId);
    }

    /**
     * A card counts as found only once it is in CardManager, has a model and is online; an entry
     * left by an earlier test may still be offline.
     */
    private static boolean found(String id) {
        return CardManager.getInstance().getCard(id) != null && CardManager.getInstance().getCard(id).getModel() != null
                && CardManager.getInstance().getCard(id).isOnline();
    }

    /** Starts home; every screen started is destroyed after the test, so it leaves the event bus. */
    private ActivityController<HomeActivity> start() {
        // setup() takes home through create, start and resume, as a launch would.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        opened.add(controller);
        return controller;
    }

    @After
    public void tearDown() {
        for (ActivityController<HomeActivity> controller : opened) {
            // A test may already have destroyed its home, as the first test does, and that one
            // must not be destroyed twice.
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        search.destroy();
        // The stand-in goes back to its own model for the tests after this one.
        CardStandIn.fullColor().modelId = 1;
        CardStandIn.stop();
    }

    /**
     * idleFor runs every main-looper task due within the next 600 ms of simulated time, not real
     * time.
     */
    private static void settle() {
        // Lets a second pass for the screen's tap guards and delivers the link's events.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /**
     * The editor is whichever fragment sits in the fl_content container.
     */
    private static Fragment editor(HomeActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fl_content);
    }

    @Test
    public void opensTheSingleColourEditorAndTheFullColourOneOnceAFullColourCardIsPicked() throws Exception {
        ActivityController<HomeActivity> controller = start();
        HomeActivity activity = controller.get();
        settle();
        assertTrue(editor(activity) instanceof ProgramEditFragment);
        // The header names the linked card, once the link reports it.
        TextView header = activity.findViewById(R.id.v_header_title);
        // The header text is set only once the link reports the card, which arrives on the main
        // looper, so waitFor runs the looper while polling.
        StandIn.waitFor(() -> CardStandIn.simpleColor().name.equals(header.getText().toString()));
        assertEquals(CardStandIn.simpleColor().name, ((TextView) activity.findViewById(R.id.v_header_title)).getText().toString());

        // Tapping the header lists the cards; the full-colour one is picked.
        activity.findViewById(R.id.fl_select_device).performClick();
        settle();
        SelectDeviceDialog dialog = (SelectDeviceDialog) activity.getSupportFragmentManager().findFragmentByTag("SelectDeviceDialog");
        assertNotNull(dialog);
        RecyclerView list = dialog.getView().findViewById(R.id.view_list);
        // The dialog's list fills as the cards come in; this polls up to 100 × 20 ms, running the
        // looper each time, until both rows exist.
        for (int i = 0; i < 100 && list.getAdapter().getItemCount() < 2; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A RecyclerView creates no view holders until it is measured and laid out, so without
        // this the lookup below returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        dialog.getView().findViewById(R.id.btn_confirm).performClick();
        // Switching editors follows the link change on the main looper, so this waits for the
        // full-colour editor to replace the single-colour one.
        StandIn.waitFor(() -> editor(activity) instanceof FCProgramEditFragment);

        assertTrue(editor(activity) instanceof FCProgramEditFragment);
        assertEquals(fullId, DeviceLinkManager.getInstance().getCard().getCardId());
        // The editor kind is kept for the next start.
        controller.pause().stop().destroy();
        opened.remove(controller);
        HomeActivity again = start().get();
        settle();
        assertTrue(editor(again) instanceof FCProgramEditFragment);
    }

    @Test
    public void wifiButtonOpensTheSystemWifiSettingsAndBackExitsOnlyOnASecondPressWithinTwoSeconds() throws Exception {
        HomeActivity activity = start().get();
        settle();
        activity.findViewById(R.id.btn_wifi).performClick();
        // Robolectric records the started intent instead of opening Settings, so the action can be
        // read back.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, started.getAction());

        // A single press only arms the exit.
        activity.onBackPressed();
        assertTrue(!activity.isFinishing());
        // Waiting 2.1 s lets the 2 s window lapse, so the next press counts as a first press again
        // and must not exit.
        Thread.sleep(2100);
        activity.onBackPressed();
        assertTrue(!activity.isFinishing());
        // This press comes within 2 s of the one before, so home finishes.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theScreenIsSavedWhenHomeStopsAndSendSavesThenOpensTheSendDialog() {
        ActivityController<HomeActivity> controller = start();
        HomeActivity activity = controller.get();
        settle();
        ProgramEditFragment single = (ProgramEditFragment) editor(activity);
        single.getProgram().name = "Saved on stop";
        // Stopping home is what saves the screen; the edited program is the screen's last child.
        controller.pause().stop();
        Screen saved = ScreenStorage.loadScreen(activity);
        assertEquals("Saved on stop", ((Program) saved.getChild(saved.childCount() - 1)).name);

        // Home is brought back to resumed so that the send button works.
        controller.start().resume();
        settle();
        single.getProgram().name = "Saved on send";
        activity.findViewById(R.id.btn_send).performClick();
        settle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("SendProgramDialog"));
        saved = ScreenStorage.loadScreen(activity);
        assertEquals("Saved on send", ((Program) saved.getChild(saved.childCount() - 1)).name);
    }

    @Test
    public void aRecreatedHomeKeepsItsOneEditor() {
        ActivityController<HomeActivity> controller = start();
        settle();
        // As after a rotation: the editor comes back with the saved state.
        controller.recreate();
        settle();
        // Counts the fragments placed in the editor container; if recreate added a new editor on
        // top of the restored one, the count would be 2.
        int editors = 0;
        for (Fragment fragment : controller.get().getSupportFragmentManager().getFragments()) {
            if (fragment.getId() == R.id.fl_content) {
                editors++;
            }
        }
        assertEquals(1, editors);
    }
}
