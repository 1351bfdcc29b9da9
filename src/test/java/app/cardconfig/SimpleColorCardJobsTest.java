/*
 * Runs the single-colour card jobs against a card from CardStandIn: sending and reading back
 * programs, brightness, time, switch times, screen power, reboot, screen parameters, Wi-Fi
 * password, device lock, firmware and XR809 upgrades, and frame parsing. setUp starts the card,
 * finds it with the app's own search and builds a Handler that collects every message into a
 * shared list. Asynchronous jobs are checked with awaitMessage, which runs the Robolectric main
 * looper and scans that list. Synchronous requests are checked on the returned ResultMsg and on
 * the fields the card recorded. tearDown stops the card after each test, so each test starts from
 * a fresh card.
 */
package app.cardconfig;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fenvinor.applibs.entity.enumeration.DataProperty;
import com.fenvinor.applibs.entity.enumeration.GetResultType;
import com.fenvinor.applibs.entity.enumeration.ReplyState;
import com.fenvinor.applibs.entity.enumeration.ScreenSwitch;
import com.fenvinor.applibs.entity.enumeration.TransmitState;
import com.fenvinor.applibs.entity.model.CardSyncModel;
import com.fenvinor.applibs.entity.model.ResultMsg;
import com.fenvinor.applibs.entity.model.TimeSettingsModel;
import com.fenvinor.applibs.entity.model.TimeSwitchModel;
import com.fenvinor.applibs.entity.model.simplecolor.BrightSettingsViewModel;
import com.fenvinor.applibs.entity.model.simplecolor.ScreenSettingViewModel;
import com.fenvinor.applibs.entity.model.simplecolor.SimpleColorCard;
import com.fenvinor.applibs.entity.model.simplecolor.TimeSwitchViewModel;

import app.tick.CardSearchTest;
import cards.CardStandIn;
import cards.SimpleColorCardStandIn;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import cn.fenvinor.hdscapp.StandIn;

/** The single-colour card jobs, through the app's own classes, against the stand-in card. */
@RunWith(RobolectricTestRunner.class)
public class SimpleColorCardJobsTest {

    private SimpleColorCard card;
    /**
     * The card's recorded state (program, brightness, time, flags and counters) is what the
     * assertions read to see what arrived.
     */
    private SimpleColorCardStandIn standIn;
    /**
     * Filled by the handler from StandIn.keeping. Messages are never removed except by an explicit
     * clear, so a test that waits twice clears it in between.
     */
    private final List<Message> messages = new ArrayList<>();
    private Handler handler;

    @Before
    public void setUp() throws Exception {
        CardStandIn.start();
        standIn = CardStandIn.simpleColor();
        // The card is found by the same search the app uses, so the id and address the requests
        // send to come from a real reply.
        card = CardSearchTest.searchSimpleColorCard();
        assertNotNull("search did not find the single-colour card", card);
        handler = StandIn.keeping(messages);
    }

    @After
    public void tearDown() {
        CardStandIn.stop();
    }

    /** Lets the main looper deliver messages until one matches, for up to 60 s. */
    private Message awaitMessage(java.util.function.Predicate<Message> match) throws InterruptedException {
        // 1200 rounds of 50 ms give the 60 s limit. Each round first lets the main looper deliver
        // anything posted by background threads, then checks every message kept so far.
        for (int i = 0; i < 1200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Message m : messages) {
                if (match.test(m)) {
                    return m;
                }
            }
            Thread.sleep(50);
        }
        // Null means no message matched in time. Callers assert on it, so a timeout fails instead
        // of hanging.
        return null;
    }

    private static String describe(Message message) {
        if (message.obj instanceof ResultMsg) {
            ResultMsg result = (ResultMsg) message.obj;
            // Gives "state/replyState" for a ResultMsg and "arg1/arg2" otherwise, used only in
            // assertion messages.
            return result.getState() + "/" + result.getReplyState();
        }
        return message.arg1 + "/" + message.arg2;
    }

    private File writeFile(String name, byte[] data) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(file.toPath(), data);
        return file;
    }

    private static byte[] bytes(int length) {
        byte[] data = new byte[length];
        for (int i = 0; i < length; i++) {
            // A fixed, non-repeating-looking pattern so a misplaced or dropped packet changes the
            // bytes. For example, i = 0 gives 7, i = 1 gives 38, and i = 9 gives 286, which wraps
            // to 30.
            data[i] = (byte) (i * 31 + 7);
        }
        return data;
    }

    @Test
    public void sendAProgramFileThenReadItBack() throws Exception {
        byte[] program = bytes(2500);
        File file = writeFile("program.bin", program);

        new CardSettingsRequests().sendProgramAsync(card, handler, file.getAbsolutePath(), "");
        // Waits for either the completion code 1000 or -1. The next line then requires 1000, so a
        // -1 failure shows up as an assertion error rather than a timeout.
        Message done = awaitMessage(m -> m.arg1 == 1000 || m.arg1 == -1);
        assertNotNull(done);
        assertEquals("the send reported a failure", 1000, done.arg1);
        assertArrayEquals(program, standIn.program);

        // The read-back runs synchronously after the send, so it must return exactly the 2500
        // bytes the card stored.
        ResultMsg read = new ReadBackTransmitter(card).readBackScreen();
        assertTrue(read.isSuccess());
        assertArrayEquals(program, (byte[]) read.getObj());
    }

    @Test
    public void aLostProgramPacketIsSentAgainFromWhereTheCardAsks() throws Exception {
        byte[] program = bytes(3500);
        File file = writeFile("program.bin", program);
        // The card is told to lose one data packet. The test passes only if the sender resends
        // from the packet the card asks for and the full 3500 bytes still arrive in order.
        standIn.loseDataPacket = 1;

        new CardSettingsRequests().sendProgramAsync(card, handler, file.getAbsolutePath(), "");
        Message done = awaitMessage(m -> m.arg1 == 1000 || m.arg1 == -1);
        assertEquals(1000, done.arg1);
        assertArrayEquals(program, standIn.program);
    }

    @Test
    public void setBrightness() {
        ResultMsg result = new CardSettingsRequests().setBrightness(new BrightSettingsViewModel(card, 60), "");
        assertTrue(result.isSuccess());
        // A setting of 60 is expected to arrive as 30 in the third brightness byte, with 0 in the
        // first.
        assertEquals(0, standIn.brightness[0]);
        assertEquals(30, standIn.brightness[2]);
    }

    @Test
    public void syncTime() {
        Calendar now = Calendar.getInstance();
        ResultMsg result = new CardSettingsRequests().setTime(new TimeSettingsModel(card, now), "");
        assertTrue(result.isSuccess());
        // The card's time is treated as an unsigned 32-bit count of seconds.
        long sent = standIn.time & 0xFFFFFFFFL;
        // Local wall-clock seconds are the UTC millis plus the zone offset, divided by 1000. The
        // check allows them to differ from the card's value by up to 3602 s.
        long local = (now.getTimeInMillis() + now.getTimeZone().getOffset(now.getTimeInMillis())) / 1000;
        assertTrue("time " + sent + " vs " + local, Math.abs(sent - local) <= 3600 + 2);
    }

    @Test
    public void setSwitchTimesThenReadThemBack() {
        Calendar on = Calendar.getInstance();
        // Only hour, minute and second are set, so the read-back is checked on hour and minute
        // alone and the date does not matter.
        on.set(Calendar.HOUR_OF_DAY, 7);
        on.set(Calendar.MINUTE, 30);
        on.set(Calendar.SECOND, 0);
        Calendar off = Calendar.getInstance();
        off.set(Calendar.HOUR_OF_DAY, 23);
        off.set(Calendar.MINUTE, 15);
        off.set(Calendar.SECOND, 0);
        CardSettingsRequests requests = new CardSettingsRequests();
        ResultMsg result = requests.setTimeSwitch(new TimeSwitchViewModel(true, card, on, off), "");
        assertTrue(result.isSuccess());

        // A fresh ResultMsg for the card id collects the outcome of the read, and its success is
        // checked separately from the returned model.
        ResultMsg read = new ResultMsg(card.getCardId());
        TimeSwitchModel model = requests.readTimeSwitch(read, GetResultType.FromSyncType.ordinal());
        assertTrue(read.isSuccess());
        TimeSwitchViewModel times = (TimeSwitchViewModel) model;
        assertTrue(times.getIsEnable());
        assertEquals(7, times.getOpenTime().get(Calendar.HOUR_OF_DAY));
        assertEquals(30, times.getOpenTime().get(Calendar.MINUTE));
        assertEquals(23, times.getCloseTime().get(Calendar.HOUR_OF_DAY));
        assertEquals(15, times.getCloseTime().get(Calendar.MINUTE));
    }

    @Test
    public void screenOffThenOnOverTcp() {
        SimpleColorRebootSender sender = new SimpleColorRebootSender(card);
        // Each call must succeed and leave the card's screen flag in the matching state, first off
        // and then on.
        assertTrue(sender.sendRebootWithScreen(ScreenSwitch.OFF).isSuccess());
        assertFalse(standIn.screenOn);
        assertTrue(sender.sendRebootWithScreen(ScreenSwitch.ON).isSuccess());
        assertTrue(standIn.screenOn);
    }

    @Test
    public void reboot() {
        assertTrue(new CardSettingsRequests().rebootCard(card, 0, "").isSuccess());
        // The counter proves the reboot reached the card exactly once.
        assertEquals(1, standIn.rebootCount);
    }

    @Test
    public void readThenSetScreenParameters() {
        CardSettingsRequests requests = new CardSettingsRequests();
        ResultMsg read = new ResultMsg(card.getCardId());
        ScreenSettingViewModel screen = (ScreenSettingViewModel) requests.readScreenSettings(read);
        // The starting parameters read from the card are 64 by 32 with high data polarity. Setting
        // 128 by 16 with the DOUBLE colour mode must then be recorded as width 128, height 16 and
        // colour mode 1.
        assertEquals(64, screen.getWidth());
        assertEquals(32, screen.getHeight());
        assertEquals(DataProperty.HighPolarity, screen.getHardWareSettingViewModel().getDataPolarity());

        ResultMsg set = requests.setScreenParameters(card, 128, 16, SimpleColorCard.ColorMode.DOUBLE,
                SimpleColorCard.GrayMode.OneBit, false, "");
        assertTrue(set.isSuccess());
        assertEquals(128, standIn.width);
        assertEquals(16, standIn.height);
        assertEquals(1, standIn.colorMode);
    }

    /** Asks the card for the parameter fields named by the flag bytes and returns what is read. */
    private CardSyncModel readParameters(byte[] flags) {
        // Builds a GET_PARAMETERS frame whose data is the flag bytes with a length prefix, and
        // sends it over UDP to the card's address.
        Frame frame = new Frame.Builder().setCommand(ProtocolCommand.GET_PARAMETERS)
                .setData(CardPacketBuilder.wrapWithLength(flags)).setCardId(card.getCardId()).build();
        ResultMsg result = new UdpCmdTransmitter(card.getNetParams().getIpAddress()).transmit(frame);
        assertTrue(result.isSuccess());
        // The parsed reply object is expected to be a CardSyncModel. Any other type fails here
        // with a ClassCastException.
        return (CardSyncModel) result.getObj();
    }

    @Test
    public void theScanFrequencyIsReadWhenTheFileIdIsNotAsked() {
        // Line remove (80) and the scan frequency (1), without the 16-byte file id.
        CardSyncModel read = readParameters(new byte[]{0, 0, 0, 0, 0x10, 0x02, 0});
        assertEquals(80, read.getLineRemove());
        assertEquals(1, read.getScanFrequence());
    }

    @Test
    public void theCardNameIsKeptApartFromTheCardId() {
        CardSyncModel read = readParameters(new byte[]{0, 0, 0x06, 0, 0});
        // The card id is the card's guid bytes decoded with the platform default charset. The name
        // must come back as its own field, not mixed into the id.
        assertEquals(new String(standIn.guid, java.nio.charset.Charset.defaultCharset()), read.getStrCardID());
        assertEquals(standIn.name, read.getStrCardName());
    }

    @Test
    public void smartSettingsWriteRegistersAndTheSettingData() throws Exception {
        SmartSettingService smart = new SmartSettingService(card, 64);
        smart.setHandler(handler);
        // Entering data-polarity setting mode is asynchronous. The first ResultMsg posted to the
        // handler reports it, and the card's register log must then equal the expected bytes
        // exactly.
        smart.enterDataPolaritySetting();
        Message entered = awaitMessage(m -> m.obj instanceof ResultMsg);
        assertTrue(((ResultMsg) entered.obj).isSuccess());
        byte[] expected = {(byte) 0xA5, 31, 0, 0, 0, 0, (byte) 0xA5, (byte) 0xA5, 6, 0, 0, 0, 0, (byte) 0xA5};
        assertArrayEquals(expected, standIn.smartRegisters.toByteArray());

        // Cleared so the next wait cannot match the ResultMsg from entering the mode.
        messages.clear();
        byte[] setting = bytes(2300);
        smart.sendSmartSettingData(setting);
        Message sent = awaitMessage(m -> m.obj instanceof ResultMsg);
        assertTrue(((ResultMsg) sent.obj).isSuccess());
        assertArrayEquals(setting, standIn.smartSettings);
    }

    @Test
    public void changeTheCardsWifiPassword() {
        assertTrue(WifiSettingHelper.setWifiPassword(card, "n3wPassw0rd"));
        assertTrue(standIn.wifiJson.contains("\"password\":\"n3wPassw0rd\""));
        // The password is checked twice: in the JSON the card received, and again through a fresh
        // read of the card's Wi-Fi settings.
        assertEquals("n3wPassw0rd", WifiSettingHelper.getWifiSettings(card.getIpAddress()).ap.password);
    }

    @Test
    public void aLockedCardRefusesSettingsUntilThePasswordIsGiven() throws Exception {
        CardSettingsRequests requests = new CardSettingsRequests();
        assertTrue(requests.setDeviceLock(card, null, "1234").isSuccess());
        assertEquals("1234", standIn.lockPassword);

        // On a locked card an empty password is refused with DEVICE_KEY_ERROR and PasswordNotSet.
        // A wrong one gives the same reply state but REPLY_ERROR. Neither reboots the card, and
        // only "1234" raises the count to 1.
        ResultMsg refused = requests.rebootCard(card, 0, "");
        assertFalse(refused.isSuccess());
        assertEquals(ReplyState.DEVICE_KEY_ERROR, refused.getReplyState());
        assertEquals(TransmitState.PasswordNotSet, refused.getState());

        ResultMsg wrong = requests.rebootCard(card, 0, "9999");
        assertEquals(ReplyState.DEVICE_KEY_ERROR, wrong.getReplyState());
        assertEquals(TransmitState.REPLY_ERROR, wrong.getState());
        assertEquals(0, standIn.rebootCount);

        assertTrue(requests.rebootCard(card, 0, "1234").isSuccess());
        assertEquals(1, standIn.rebootCount);
    }

    @Test
    public void firmwareUpgradeSendsTheImageInFirmwareMode() throws Exception {
        byte[] image = bytes(5000);
        File file = writeFile("firmware.bfu", image);
        FirmwareUpgrader upgrader = new FirmwareUpgrader(card, handler);
        upgrader.startUpgrade(file.getAbsolutePath(), "V4.30");
        // The wait ends on arg1 100 with arg2 200, or on any ResultMsg. The assertion then
        // requires arg2 200, and describe shows the ResultMsg states when it is not.
        Message done = awaitMessage(m -> m.arg1 == 100 && m.arg2 == 200 || m.obj instanceof ResultMsg);
        assertNotNull(done);
        assertEquals("upgrade failed: " + describe(done), 200, done.arg2);
        assertArrayEquals(image, standIn.firmware);
    }

    @Test
    public void xr809UpgradeBacksUpTheFlashServesTheImageAndRestores() throws Exception {
        // The flash is cloned before the upgrade, so the last assertion can show it was restored
        // to exactly its earlier contents.
        byte[] flashBefore = standIn.flash.clone();
        // The image starts with the version line "V4.40", and the card's version is expected to
        // read "V4.40" afterwards.
        byte[] image = ("V4.40\n" + "image body").getBytes(StandardCharsets.US_ASCII);
        File file = writeFile("xr809.img", image);
        new XR809UpgradeService(card, handler).startUpgrade(file.getAbsolutePath(), "V4.40");
        Message done = awaitMessage(m -> m.arg2 == 200 || m.obj instanceof ResultMsg);
        assertNotNull(done);
        assertArrayEquals(image, standIn.downloadedFirmware);
        assertEquals("upgrade failed: " + describe(done), 200, done.arg2);
        assertArrayEquals(image, standIn.downloadedFirmware);
        assertEquals("V4.40", standIn.version);
        assertArrayEquals(flashBefore, standIn.flash);
    }

    @Test
    public void aFileEndAnsweredWithAnEarlierPacketSendsThatPacketAgain() throws Exception {
        File file = writeFile("program.bin", bytes(2500));
        // The sender is stepped by hand with advance instead of run. Four steps bring a 2500-byte
        // file from the start to FILE_END.
        FileSender sender = new FileSender(file.getAbsolutePath(), card.getCardId(), "", false);
        for (int i = 0; i < 4; i++) {
            sender.advance();
        }
        assertEquals(ProtocolCommand.FILE_END, sender.getState());
        // The card asks for packet 1 again in answer to the end packet.
        sender.seekTo(1);
        assertEquals(ProtocolCommand.FILE_DATA, sender.getState());
    }

    @Test
    public void aReplyAfterLeadingBytesIsReadFromItsMarker() {
        // One stray byte, then "HR", the card id, version 0x001C, GET_PARAMETERS, success, an
        // empty body, sequence 7, the checksum and 0xAA.
        java.nio.ByteBuffer frame = java.nio.ByteBuffer.allocate(32);
        // The layout is 1 stray byte, then "HR", a 16-byte zero card id, version, command, result,
        // body length and sequence. That fills indices 0 to 28, so 29 bytes in all.
        frame.put((byte) 0).put((byte) 'H').put((byte) 'R').put(new byte[16]).putShort((short) 0x1C);
        frame.put((byte) ProtocolCommand.GET_PARAMETERS.getCode()).put((byte) 0).putShort((short) 0).putInt(7);
        int sum = 0;
        // The checksum sums indices 1 to 28, from 'H' through the sequence, leaving out the stray
        // byte. The 2-byte sum and 0xAA then fill indices 29 to 31 of the 32-byte buffer.
        for (int i = 1; i < 29; i++) {
            sum += frame.get(i) & 0xFF;
        }
        frame.putShort((short) sum).put((byte) 0xAA);
        // The parser is given the whole 32 bytes including the stray one, so it has to find the
        // "HR" marker itself.
        ReplyParser reply = new ReplyParser(frame.array(), 32);
        assertEquals(ReplyState.SUCCESS, reply.getReplyState());
        assertEquals(ProtocolCommand.GET_PARAMETERS, reply.getCommand());
        assertEquals(7, reply.getSequence());
    }
}
