package cn.fenvinor.singlecolor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import com.fenvinor.applibs.entity.model.simplecolor.SimpleColorCard;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.Arrays;

import animation.text.DataPackageUtil;
import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.Screens;
import cn.fenvinor.hdscapp.ui.HomeActivity;
import app.util.ClickUtils;
import cn.fenvinor.hdscapp.StandIn;
import cn.fenvinor.hdscapp.ui.ProgramEditFragment;
import cn.fenvinor.hdscapp.ui.ProgramListFragment;
import cn.fenvinor.hdscapp.ui.dialog.ReadBackProgramDialog;
import cn.fenvinor.hdscapp.ui.dialog.SendProgramDialog;
import cn.fenvinor.hdscapp.ui.program.CreateAreaFragment;
import app.options.DeviceLinkManager;
import app.tick.CardSearchTest;
import cards.CardStandIn;
import cards.SimpleColorCardStandIn;
import cn.fenvinor.singlecolor.model.Screen;
import cn.fenvinor.singlecolor.model.area.TextArea;

/** A screen sent from the home editor to the stand-in single-colour card, and read back from it into the editor. */
@RunWith(RobolectricTestRunner.class)
public class SendToCardTest {

    @Rule
    public final Screens screens = new Screens();

    private final Context context = RuntimeEnvironment.getApplication();
    private SimpleColorCardStandIn standIn;
    private SimpleColorCard card;

    @Before
    public void setUp() throws Exception {
        CardStandIn.start();
        standIn = CardStandIn.simpleColor();
        // A card without the XR809 module keeps the read-back data with the program.
        standIn.modelId = 2;
        standIn.xr809Module = false;
        card = CardSearchTest.searchSimpleColorCard();
        assertNotNull("search did not find the single-colour card", card);
    }

    @After
    public void tearDown() {
        CardStandIn.stop();
    }

    @Test
    public void sentScreenIsOnTheCardAndReadsBack() throws Exception {
        // The home editor takes the linked card's size and gray mode as the card starts.
        DeviceLinkManager.getInstance().selectCard(card.getCardId());
        // The editor drops a tap within a second of the last one, kept across tests: forget it.
        StandIn.forget(ClickUtils.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        HomeActivity home = screens.start(HomeActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        ProgramEditFragment editor = Screens.find(home.getSupportFragmentManager(), ProgramEditFragment.class);
        assertNotNull(editor);
        int grayMode = standIn.grayMode;

        // A text area, added from the editor's "more" page, then the editor's send button.
        editor.onMoreClicked();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        CreateAreaFragment create = Screens.find(home.getSupportFragmentManager(), CreateAreaFragment.class);
        assertNotNull("the create-area page did not open", create);
        Thread.sleep(1100);
        create.requireView().findViewById(R.id.textButton).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Screen screen = editor.getScreen();
        // The words the text page's editor hands back.
        ((TextArea) editor.getProgram().getChild(0)).getText().content = "LED";
        home.findViewById(R.id.btn_send).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SendProgramDialog dialog = Screens.find(home.getSupportFragmentManager(), SendProgramDialog.class);
        assertNotNull("the send dialog did not open", dialog);
        String success = context.getString(R.string.send_program_success);
        TextView message = null;
        for (int i = 0; i < 1200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            message = dialog.getView() == null ? null : dialog.getView().findViewById(R.id.tvSendMessage);
            if (message != null && message.getText().length() > 0) {
                break;
            }
            Thread.sleep(50);
        }
        assertNotNull(message);
        assertEquals(success, message.getText().toString());
        assertEquals("the card's gray mode was rewritten", grayMode, standIn.grayMode);

        // The card holds the blocks DataPackageUtil made; only the zipped read-back data (whose
        // entry carries the time it was made) may differ from a second packing.
        byte[] held = standIn.program;
        byte[] made = new DataPackageUtil(context).generateData(screen, true);
        int readBackOffset = ByteBuffer.wrap(made).getInt(23);
        assertEquals('H', held[0]);
        assertEquals('C', held[1]);
        assertEquals(readBackOffset, ByteBuffer.wrap(held).getInt(23));
        assertArrayEquals(Arrays.copyOfRange(made, 27, readBackOffset),
                Arrays.copyOfRange(held, 27, readBackOffset));

        // Read back into the editor: the program list's read back fills the editor with the
        // screen from the card. The dialog starts the read as it opens.
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        home.findViewById(R.id.iv_nav_left).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ProgramListFragment list = Screens.find(home.getSupportFragmentManager(), ProgramListFragment.class);
        assertNotNull("the program list did not open", list);
        list.requireView().findViewById(R.id.tv_read_back).performClick();
        home.getSupportFragmentManager().executePendingTransactions();
        ReadBackProgramDialog readBack = Screens.find(home.getSupportFragmentManager(), ReadBackProgramDialog.class);
        assertNotNull("the read-back dialog did not open", readBack);
        for (int i = 0; i < 1200 && editor.getScreen() == screen; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        Screen back = editor.getScreen();
        assertNotSame("the read back did not fill the editor", screen, back);
        assertEquals(screen.width, back.width);
        assertEquals("LED", ((TextArea) back.getChild(0).getChild(0)).getText().content);
        assertEquals(back.getChild(back.childCount() - 1), editor.getProgram());
    }
}
