/*
 * Sends a full-colour program to the card found by search and checks what each party ended up
 * holding. SendProgramTask runs on its own thread and reports only through a handler on the main
 * looper, which copies each message into a list. The test pumps that looper until a finishing
 * message shows up. It then compares the config and files the FullColorCardStandIn received with
 * the files exported under the app's external files dir. Last, it waits for the account server's
 * program record and checks its card id, MD5 and name.
 */
package cn.fenvinor.hdscapp.ui.fullcolor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fenvinor.applibs.entity.model.fullcolor.FullColorCard;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.device.session.CommandResults.SessionResultCode;
import app.util.FileHasher;
import app.fullcolor.task.SendProgramTask;
import app.tick.CardSearchTest;
import cards.CardStandIn;
import cards.FullColorCardStandIn;
import cn.fenvinor.hdscapp.StandIn;
import server.StandInServer;

/**
 * Sending a full-color screen to the stand-in card: it then holds the config and every file, and the
 * account server holds the record of which program went to which card.
 */
@RunWith(RobolectricTestRunner.class)
public class SendFullColorProgramTest {
    /**
     * Brings the server up around each test, so the program record can be posted by the app and
     * read back through StandInServer.
     */
    @Rule
    public final ExternalResource server = StandIn.server();
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Written by the handler and read by the polling loop. Both run on the test thread, because
     * the handler only runs when the main looper is idled there.
     */
    private final List<Message> messages = new ArrayList<>();
    private FullColorCardStandIn standIn;
    private FullColorCard card;

    @Before
    public void setUp() throws Exception {
        // The card side must be started before the search in the next lines, or
        // searchFullColorCard has nothing to find.
        CardStandIn.start();
        standIn = CardStandIn.fullColor();
        card = CardSearchTest.searchFullColorCard();
        assertNotNull("search did not find the full-colour card", card);
    }

    @After
    public void tearDown() {
        CardStandIn.stop();
    }

    @Test
    public void sentScreenIsHeldByTheCard() throws Exception {
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // A copy is kept because the looper recycles the dispatched message once
                // handleMessage returns, which would blank its what and arg1.
                messages.add(Message.obtain(msg));
            }
        };
        SendProgramTask task = new SendProgramTask(context, handler);
        task.setCardId(card.getCardId());
        task.setScreen(FullColorFixtures.textOverClock(context, "SALE", Color.RED));
        // From here on, results arrive only as handler messages, so nothing is seen until the main
        // looper is idled.
        new Thread(task).start();

        Message done = null;
        // Up to 600 rounds of 50 ms, about 30 s. Each round runs the queued messages and then
        // rescans the whole list. Because every match is assigned, the last matching message wins.
        for (int i = 0; i < 600 && done == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Message m : messages) {
                // The wait ends on a what of 15439, or on a what of 100 whose arg1 is not the
                // plain success code. appExternSendSuccess is a different ordinal, so it ends the
                // wait; the assertions below then require exactly that outcome.
                if (m.what == 15439 || (m.what == 100 && m.arg1 != SessionResultCode.success.ordinal())) {
                    done = m;
                }
            }
            Thread.sleep(50);
        }
        assertNotNull("no result from the send", done);
        assertEquals(100, done.what);
        assertEquals(SessionResultCode.appExternSendSuccess.ordinal(), done.arg1);

        // The config arrives as raw bytes and is read as UTF-8 text so it can be searched for the
        // expected elements.
        String config = new String(standIn.program, StandardCharsets.UTF_8);
        assertTrue(config, config.contains("<config.boo"));
        assertTrue(config.contains("<Clock"));
        // The text's page, drawn by the exporter, is the one file the config names.
        assertEquals(1, standIn.programFiles.size());
        // Each received file must be named in the config as name="..." and match its exported copy
        // byte for byte.
        for (Map.Entry<String, byte[]> e : standIn.programFiles.entrySet()) {
            assertTrue(config.contains("name=\"" + e.getKey() + "\""));
            File sent = findExported(e.getKey());
            assertNotNull(e.getKey(), sent);
            assertArrayEquals(Files.readAllBytes(sent.toPath()), e.getValue());
        }

        // The record reaches the server after the send finishes, so the test polls until exactly
        // one has arrived.
        StandIn.waitFor(() -> programs().size() == 1);
        com.google.gson.JsonObject record = new com.google.gson.Gson().fromJson(programs().get(0), com.google.gson.JsonObject.class);
        assertEquals(card.getCardId(), record.get("cardId").getAsString());
        // The MD5 is taken over the config bytes as the card received them, not over any exported
        // file.
        assertEquals(FileHasher.md5(standIn.program), record.get("md5").getAsString());
        assertNotNull(findExported(record.get("name").getAsString()));
    }

    private static List<String> programs() {
        try {
            return StandInServer.programs();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Looks under program/card/<cardId> in the external files dir. It returns null when the file
     * is missing or is a directory, so callers can use assertNotNull.
     */
    private File findExported(String name) {
        File base = new File(context.getExternalFilesDir(null), "program/card/" + card.getCardId());
        File f = new File(base, name);
        return f.isFile() ? f : null;
    }
}
