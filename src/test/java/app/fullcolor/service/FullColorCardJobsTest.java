/*
 * Runs the full-colour card jobs through FcDeviceService against a card from CardStandIn: program
 * upload, box-player send, brightness, time, screen on/off schedules, screen power, Wi-Fi, device
 * lock, connect errors and FPGA configuration. Each job is started with a handler and a what code,
 * and its outcome comes back as a message whose arg1 is a SessionResultCode ordinal. awaitResult
 * runs the main looper until a final message for that what appears in the shared list. Results are
 * checked both on that message and on what the card recorded, such as program bytes, XML
 * fragments, counters and flags. A card is started before each test and stopped after it.
 */
package app.fullcolor.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fenvinor.applibs.entity.model.fullcolor.FullColorCard;
import com.fenvinor.applibs.entity.model.fullcolor.LightInfo;
import com.fenvinor.applibs.entity.model.fullcolor.ScreenOnOffInfo;
import com.fenvinor.applibs.entity.model.fullcolor.TimeInfo;
import com.fenvinor.applibs.entity.model.fullcolor.WifiInfo;
import com.fenvinor.applibs.transmit.fullColor.TcpTrans.HAppExtern;
import com.fenvinor.applibs.transmit.fullColor.TcpTrans.HTcpClient;

import app.device.session.CommandResults.SessionResultCode;
import app.tick.CardSearchTest;
import cards.CardStandIn;
import cards.FullColorCardStandIn;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import cn.fenvinor.hdscapp.StandIn;

/** The full-colour card jobs, through the app's own classes, against the stand-in card. */
@RunWith(RobolectricTestRunner.class)
public class FullColorCardJobsTest {

    private FullColorCard card;
    private FullColorCardStandIn standIn;
    private FcDeviceService service;
    /**
     * Messages from every job are kept here, and a test clears the list before reusing a what code
     * so an earlier result is not matched again.
     */
    private final List<Message> messages = new ArrayList<>();
    private Handler handler;

    @Before
    public void setUp() throws Exception {
        CardStandIn.start();
        standIn = CardStandIn.fullColor();
        card = CardSearchTest.searchFullColorCard();
        assertNotNull("search did not find the full-colour card", card);
        // One service per test, built for the card found by the app's own search and the
        // Robolectric application.
        service = new FcDeviceService(card, RuntimeEnvironment.getApplication());
        handler = StandIn.keeping(messages);
    }

    @After
    public void tearDown() {
        CardStandIn.stop();
    }

    /** The first message of this what whose arg1 is not success-in-progress, for up to 30 s. */
    private Message awaitResult(int what) throws InterruptedException {
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Message m : messages) {
                // Success messages with arg2 other than -1 are treated as progress and skipped.
                // Any non-success code, or a success with arg2 -1, is final. 600 rounds of 50 ms
                // give the 30 s limit.
                if (m.what == what && (m.arg1 != SessionResultCode.success.ordinal() || m.arg2 == -1)) {
                    return m;
                }
            }
            Thread.sleep(50);
        }
        return null;
    }

    /** The first message of this what, for up to 30 s. */
    private Message awaitAny(int what) throws InterruptedException {
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Message m : messages) {
                // Unlike awaitResult, the first message with this what is returned, even a
                // progress one.
                if (m.what == what) {
                    return m;
                }
            }
            Thread.sleep(50);
        }
        return null;
    }

    private static SessionResultCode code(Message message) {
        // Maps arg1 back to the enum by ordinal. This throws ArrayIndexOutOfBoundsException on a
        // null message or on an arg1 outside the enum, which fails the test.
        return SessionResultCode.values()[message.arg1];
    }

    @Test
    public void sendAProgramFile() throws Exception {
        // Each byte is i * 13 truncated, so 20000 bytes give a varied pattern the card must store
        // exactly.
        byte[] program = new byte[20000];
        for (int i = 0; i < program.length; i++) {
            program[i] = (byte) (i * 13);
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "program.xml");
        Files.write(file.toPath(), program);

        service.uploadFile(handler, 7, file.getAbsolutePath(), null, "");
        Message done = awaitResult(7);
        assertNotNull(done);
        // A finished upload reports appExternSendSuccess, not plain success.
        assertEquals(SessionResultCode.appExternSendSuccess, code(done));
        assertArrayEquals(program, standIn.program);
    }

    @Test
    public void aBoxPlayerSendWithNoEndConfigSendsItsStartConfig() throws Exception {
        File start = new File(RuntimeEnvironment.getApplication().getCacheDir(), "play.xml");
        Files.write(start.toPath(), "<play/>".getBytes());
        HAppExtern extern = new HAppExtern(handler, 60);
        extern.SetDeviceAddress(card.getNetParams().getIpAddress(), 9527);
        extern.setKeepAlive(false);
        // An empty end-config path is passed, so only the start config "<play/>" is sent, and the
        // wait on what 60 must end with appExternSendSuccess.
        extern.SendToBoxPlayer(start.getAbsolutePath(), new String());
        assertEquals(HTcpClient.HErrorCode.appExternSendSuccess.ordinal(), awaitResult(60).arg1);
    }

    @Test
    public void setBrightness() throws Exception {
        LightInfo light = new LightInfo();
        light.setDefaultValue(55);
        service.setLuminance(light, handler, 2, "");
        assertEquals(SessionResultCode.success, code(awaitResult(2)));
        // The brightness goes to the card as XML, and 55 must appear as the default value element.
        assertTrue(standIn.luminance, standIn.luminance.contains("<default value=\"55\">"));
    }

    @Test
    public void syncTime() throws Exception {
        TimeInfo time = new TimeInfo();
        time.setTime(1700000000000L);
        time.setTimeZone("Europe/Berlin");
        service.setTime(time, handler, 3, "");
        assertEquals(SessionResultCode.success, code(awaitResult(3)));
        // Both the millisecond time and the zone name must reach the card unchanged.
        assertEquals(1700000000000L, standIn.time);
        assertEquals("Europe/Berlin", standIn.timeZone);
    }

    @Test
    public void setSwitchTimesThenReadThemBack() throws Exception {
        ScreenOnOffInfo info = new ScreenOnOffInfo();
        info.setEnable(true);
        ScreenOnOffInfo.ScreenOnOffItem item = new ScreenOnOffInfo.ScreenOnOffItem();
        // Start and end are seconds of the day, so 8 * 3600 is 08:00 and 22 * 3600 is 22:00. The
        // read-back must return exactly this one entry.
        item.setStart(8 * 3600);
        item.setEnd(22 * 3600);
        info.getPloys().add(item);
        service.setSwitchScreen(info, handler, 4, "");
        assertEquals(SessionResultCode.success, code(awaitResult(4)));

        service.queryScreenSwitch(handler, 5);
        Message read = awaitResult(5);
        assertEquals(SessionResultCode.success, code(read));
        ScreenOnOffInfo back = (ScreenOnOffInfo) read.obj;
        assertTrue(back.isEnable());
        assertEquals(1, back.getPloys().size());
        assertEquals(8 * 3600, back.getPloys().get(0).getStart());
        assertEquals(22 * 3600, back.getPloys().get(0).getEnd());
    }

    @Test
    public void firmwareBefore53TakesBrightnessTimeAndSwitchTimesAsFileSessions() throws Exception {
        // The card reports 5.2.0.0. A TickService search runs until the card object picks up that
        // version, polling up to 100 times at 100 ms (10 s), and is destroyed in finally even if
        // the version never arrives.
        standIn.version = "5.2.0.0";
        org.robolectric.android.controller.ServiceController<com.fenvinor.applibs.service.imp.TickService> search =
                org.robolectric.Robolectric.buildService(com.fenvinor.applibs.service.imp.TickService.class).create();
        try {
            for (int i = 0; i < 100 && !"5.2.0.0".equals(card.getVersion()); i++) {
                Thread.sleep(100);
            }
        } finally {
            search.destroy();
        }
        // With that version unsupported, the same settings calls are expected to go as file
        // sessions. The checks below compare the card's received files with the local files
        // written for this card.
        assertFalse(service.isVersionSupported());

        LightInfo light = new LightInfo();
        light.setDefaultValue(35);
        service.setLuminance(light, handler, 2, "");
        assertEquals(SessionResultCode.success, code(awaitResult(2)));
        String lightPath = app.util.FileUtils.getCardFilePath(RuntimeEnvironment.getApplication(), card,
                app.util.FileUtils.FileType.Luminance);
        assertArrayEquals(Files.readAllBytes(new File(lightPath).toPath()), standIn.luminanceFile);

        TimeInfo time = new TimeInfo();
        time.setTime(1600000000000L);
        service.setTime(time, handler, 3, "");
        assertEquals(SessionResultCode.success, code(awaitResult(3)));
        // Only the time is set here, with no zone, and the card must record the exact
        // milliseconds.
        assertEquals(1600000000000L, standIn.time);

        ScreenOnOffInfo info = new ScreenOnOffInfo();
        info.setEnable(true);
        ScreenOnOffInfo.ScreenOnOffItem item = new ScreenOnOffInfo.ScreenOnOffItem();
        item.setStart(9 * 3600);
        item.setEnd(21 * 3600);
        info.getPloys().add(item);
        service.setSwitchScreen(info, handler, 4, "");
        assertEquals(SessionResultCode.success, code(awaitResult(4)));
        String switchPath = app.util.FileUtils.getCardFilePath(RuntimeEnvironment.getApplication(), card,
                app.util.FileUtils.FileType.Switch);
        byte[] written = Files.readAllBytes(new File(switchPath).toPath());
        assertArrayEquals(written, standIn.switchFile);

        // The local switch file is deleted before the query, so the ploys checked below do not
        // rest on that file still being there.
        new File(switchPath).delete();
        service.queryScreenSwitch(handler, 5);
        Message read = awaitResult(5);
        assertEquals(SessionResultCode.success, code(read));
        ScreenOnOffInfo back = (ScreenOnOffInfo) read.obj;
        assertEquals(1, back.getPloys().size());
        assertEquals(9 * 3600, back.getPloys().get(0).getStart());
        assertEquals(21 * 3600, back.getPloys().get(0).getEnd());
    }

    @Test
    public void screenOffThenOn() throws Exception {
        service.turnScreenOff(handler, 4, "");
        assertEquals(SessionResultCode.success, code(awaitResult(4)));
        assertFalse(standIn.screenOn);
        // Off and on use different what codes (4 and 3), so each wait matches only its own job.
        service.turnScreenOn(handler, 3, "");
        assertEquals(SessionResultCode.success, code(awaitResult(3)));
        assertTrue(standIn.screenOn);
    }

    @Test
    public void changeTheCardsWifiPassword() throws Exception {
        service.queryDeviceInfo(handler, 1);
        Message read = awaitResult(1);
        assertEquals(SessionResultCode.success, code(read));
        WifiInfo wifi = (WifiInfo) read.obj;
        // The Wi-Fi settings are read first, and only the password is changed before writing them
        // back. The SSID must therefore survive unchanged in the XML the card receives.
        assertEquals("FC-standin", wifi.getAp().getSSID());

        wifi.getAp().setPassword("s3cret-pass");
        service.setWifi(wifi, handler, 2, "");
        assertEquals(SessionResultCode.success, code(awaitResult(2)));
        assertTrue(standIn.wifi, standIn.wifi.contains("password=\"s3cret-pass\""));
        assertTrue(standIn.wifi.contains("ssid=\"FC-standin\""));
    }

    @Test
    public void aLockedCardRefusesSettingsUntilThePasswordIsGiven() throws Exception {
        // With a lock set on the card, an empty password gives passwordNotSet and a wrong one
        // gives passwordWrong. Neither changes the screen, and only "4321" turns it off.
        standIn.lockPassword = "4321";
        service.turnScreenOn(handler, 3, "");
        assertEquals(SessionResultCode.passwordNotSet, code(awaitResult(3)));
        messages.clear();
        service.turnScreenOff(handler, 4, "1111");
        assertEquals(SessionResultCode.passwordWrong, code(awaitResult(4)));
        assertTrue(standIn.screenOn);
        messages.clear();
        service.turnScreenOff(handler, 4, "4321");
        assertEquals(SessionResultCode.success, code(awaitResult(4)));
        assertFalse(standIn.screenOn);
    }

    @Test
    public void aCardThatIsGoneGivesAConnectErrorAndALockedOneRefusesAProgram() throws Exception {
        standIn.lockPassword = "4321";
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "program.xml");
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        service.uploadFile(handler, 7, file.getAbsolutePath(), null, "");
        assertEquals(SessionResultCode.passwordNotSet, code(awaitResult(7)));
        // The refused upload must leave nothing stored on the card.
        assertEquals(0, standIn.program.length);

        messages.clear();
        FullColorCard gone = new FullColorCard(card.getCardId());
        gone.sync(new org.json.JSONObject("{\"net\":{\"ip\":\"127.0.0.3\"}}"));
        new FcDeviceService(gone, RuntimeEnvironment.getApplication()).turnScreenOn(handler, 3, "");
        assertEquals(SessionResultCode.connectError, code(awaitResult(3)));
    }

    @Test
    public void fpgaConfigurationIsSavedReloadedReadAndCommanded() throws Exception {
        // A saved config of one entry, register 9 = 0x28; the card reports it as that register's frame.
        String saved = "6D48" + "0100" + "08000000" + "09000000" + "28000000";
        service.sendText(saved, handler, 6, "");
        assertEquals(SessionResultCode.success, code(awaitResult(6)));
        // The saved text must reach the card unchanged and make it reload its FPGA configuration
        // once.
        assertEquals(saved, standIn.fpgaConfig);
        assertEquals(1, standIn.fpgaReloads);

        Handler presenterHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The message is copied with Message.obtain because the Looper recycles the
                // original after handleMessage returns.
                messages.add(Message.obtain(msg));
            }
        };
        messages.clear();
        FpgaSettingPresenter presenter = new FpgaSettingPresenter(card, presenterHandler);
        try {
            presenter.requestFpgaConfig();
            // The presenter reports the configuration it read with what 0. The card answers the
            // saved register entry with this frame string.
            Message config = awaitResult(0);
            assertEquals(SessionResultCode.success, code(config));
            assertEquals("A50928000000A5", config.obj);

            messages.clear();
            presenter.setBrightness(40);
            // The brightness command is read with awaitAny, because its message for what 2 may be
            // a success the filter in awaitResult would skip. The card's first recorded command
            // must equal the frame FrameBuilder gives for register 9 and value 40.
            Message command = awaitAny(2);
            assertEquals(SessionResultCode.success, code(command));
            assertEquals(FrameBuilder.buildCommand(9, 40), standIn.fpgaCommands.get(0));
        } finally {
            // Closed in finally so the presenter is released even when an assertion above fails.
            presenter.close();
        }
    }
}
