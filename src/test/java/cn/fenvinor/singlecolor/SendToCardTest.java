package cn.fenvinor.singlecolor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fenvinor.applibs.entity.model.ResultMsg;
import com.fenvinor.applibs.entity.model.simplecolor.SimpleColorCard;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import animation.text.DataPackageUtil;
import animation.text.ReadBackDataParser;
import app.cardconfig.ReadBackTransmitter;
import app.fullcolor.task.SendProgramTask2;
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
    private final List<Message> messages = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        CardStandIn.start();
        standIn = CardStandIn.simpleColor();
        // A card without the XR809 module keeps the read-back data with the program.
        standIn.modelId = 2;
        card = CardSearchTest.searchSimpleColorCard();
        assertNotNull("search did not find the single-colour card", card);
    }

    @After
    public void tearDown() {
        CardStandIn.stop();
    }

    private Message awaitResult() throws InterruptedException {
        for (int i = 0; i < 1200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Message m : messages) {
                if (m.arg1 == 1000 || m.arg1 == -1) {
                    return m;
                }
            }
            Thread.sleep(50);
        }
        return null;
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

        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(Message.obtain(msg));
            }
        };
        SendProgramTask2 task = new SendProgramTask2(context, handler);
        task.setScreen(screen);
        task.setCardId(card.getCardId());
        task.setProgramName("");
        Thread thread = new Thread(task);
        thread.start();
        Message done = awaitResult();
        assertNotNull(done);
        assertEquals("the send failed: " + done.obj, 1000, done.arg1);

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

        ResultMsg read = new ReadBackTransmitter(card).readBackScreen();
        assertEquals(true, read.isSuccess());
        ReadBackDataParser parser = new ReadBackDataParser(context);
        parser.setNewIds(true);
        Screen back = parser.parse((byte[]) read.getObj());
        assertNotNull(back);
        assertEquals(screen.width, back.width);
        assertEquals("LED", ((TextArea) back.getChild(0).getChild(0)).getText().content);
    }
}
