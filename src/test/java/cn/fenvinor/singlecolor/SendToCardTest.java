package cn.fenvinor.singlecolor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.fenvinor.applibs.entity.model.simplecolor.SimpleColorCard;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;
import java.util.Arrays;

import animation.text.DataPackageUtil;
import cn.fenvinor.hdscapp.R;
import cn.fenvinor.hdscapp.ui.dialog.ReadBackProgramDialog;
import cn.fenvinor.hdscapp.ui.dialog.SendProgramDialog;
import app.options.DeviceLinkManager;
import app.tick.CardSearchTest;
import cards.CardStandIn;
import cards.SimpleColorCardStandIn;
import cn.fenvinor.singlecolor.model.Program;
import cn.fenvinor.singlecolor.model.Screen;
import cn.fenvinor.singlecolor.model.area.TextArea;
import cn.fenvinor.singlecolor.model.widget.Text;

/** A screen sent to the stand-in single-colour card, and read back from it into a screen. */
@RunWith(RobolectricTestRunner.class)
public class SendToCardTest {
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
        Screen screen = new Screen();
        screen.width = standIn.width;
        screen.height = standIn.height;
        screen.uuid = "00112233-4455-6677-8899-aabbccddeeff";
        Program program = screen.createDefaultProgram(context);
        screen.addChild(program);
        TextArea area = new TextArea();
        area.setRect(0, 0, screen.width, screen.height);
        Text text = Text.newInstance(context);
        text.content = "LED";
        area.setText(text);
        program.addChild(area);

        // The editor's send button opens this dialog on the connected card.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SendProgramDialog dialog = SendProgramDialog.newInstance(screen, card);
        dialog.show(activity.getSupportFragmentManager(), "SendProgramDialog");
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

        // The program list's read back: the dialog reads from the connected card and hands over
        // the screen it parsed.
        DeviceLinkManager.getInstance().selectCard(card.getCardId());
        Screen[] back = new Screen[1];
        ReadBackProgramDialog readBack = ReadBackProgramDialog.newInstance(read -> back[0] = read);
        readBack.show(activity.getSupportFragmentManager(), "ReadBackProgramDialog");
        shadowOf(Looper.getMainLooper()).idle();
        readBack.requireView().findViewById(R.id.btn_retry).performClick();
        for (int i = 0; i < 1200 && back[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertNotNull("nothing was read back", back[0]);
        assertEquals(screen.width, back[0].width);
        assertEquals("LED", ((TextArea) back[0].getChild(0).getChild(0)).getText().content);
    }
}
