/*
 * Decodes one reply frame received from a card. The constructor finds the frame marker, checks the
 * frame with verifyFrame and reads the card id, command, reply state and sequence number from
 * fixed offsets. On any failure it falls back to an empty id, UNKNOWN and INVALID_REPLY. The
 * offsets are: 16-byte id at 2, version at 18, command at 20, reply state at 21, payload length at
 * 22, sequence at 24, and payload from 28, followed by a two-byte checksum and a one-byte tail, so
 * a frame is its payload length plus 31 bytes. parseModel then turns a parameter reply into a
 * CardSyncModel.
 */
package app.cardconfig;

import com.fenvinor.applibs.entity.enumeration.ReplyState;
import com.fenvinor.applibs.entity.model.CardSyncModel;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

/**
 * 解析回复帧内容
 */
public class ReplyParser {
    private String cardId;
    private ProtocolCommand command;
    private ReplyState replyState;
    private int sequence;
    /**
     * Wraps the caller's array without copying, limited to the received length, so later reads see
     * the caller's bytes.
     */
    private ByteBuffer buffer;

    public ReplyParser(byte[] buffer, int length) {
        try {
            this.buffer = ByteBuffer.wrap(buffer);
            ((Buffer) this.buffer).limit(length);
            // Stays -1 when no marker pair is found; verifyFrame then either returns false because
            // fewer than 31 bytes arrived or throws on the read at index -1, and both routes end
            // in the invalid-reply fallback.
            int position = -1;

            for (int i = 0; i < length; i++) {
                if (buffer[i] == 'H' && buffer[i + 1] == 'R') {
                    position = i;
                    break;
                }
            }

            // The expected frame length is the big-endian payload length at marker offset 22 plus
            // 31; for a 10-byte payload, verifyFrame checks a 41-byte frame whose checksum sits at
            // offsets 38 to 39 and whose tail sits at 40.
            if (verifyFrame(this.buffer, position, this.buffer.getShort(position + 22) + 31)) {
                for (int i = 0; i < position; i++) {
                    this.buffer.get(i);
                }

                byte [] guidBytes = new byte[16];
                int npos = position + 2;
                // Copies from the raw array rather than through the buffer, starting two bytes
                // past the marker, so the id follows the two marker bytes.
                System.arraycopy(buffer, npos, guidBytes, 0, guidBytes.length);
                this.cardId = GuidUtils.toGuidString(guidBytes);
                this.command = ProtocolCommand.fromCode(this.buffer.get(position + 20));// 命令
                this.replyState = ReplyState.mapIntToValue(this.buffer.get(position + 21));// 回复状态
                // Set only for a valid frame; on the fallback paths the sequence keeps its default
                // of 0.
                this.sequence = this.buffer.getInt(position + 24);
            } else {
                this.cardId = "";
                this.command = ProtocolCommand.UNKNOWN;
                this.replyState = ReplyState.INVALID_REPLY;
            }
        } catch (Exception e) {
            this.cardId = "";
            this.command = ProtocolCommand.UNKNOWN;
            this.replyState = ReplyState.INVALID_REPLY;
        }
    }

    /*获取卡信息*/
    private CardSyncModel parseParams(ByteBuffer payloadBuffer) {
        // Reads a body made of a two-byte static length and five flag bytes, with two more flag
        // bytes when that length is 9. Optional fields follow, each present only when its flag bit
        // is set and packed in the fixed bit order below.
        CardSyncModel model = new CardSyncModel();
        short nStaticLen = 0;
        byte nFlag1 = 0;
        byte nFlag2 = 0;
        byte nFlag3 = 0;
        byte nFlag4 = 0;
        byte nFlag5 = 0;
        // Flags six and seven start at -1 and keep that value when the static block is not 9
        // bytes, which the later check treats as absent.
        byte nFlag6 = -1;
        byte nFlag7 = -1;
        int len = payloadBuffer.array().length;
        int head = 2 + 2 + 16 + 4;

        // The body runs from offset 28 (head 24 plus 4) to the end of the backing array, ignoring
        // the slice's limit; for a 60-byte array it is 32 bytes, and an array shorter than 28
        // throws NegativeArraySizeException, which parseModel turns into null.
        int nPackerBodyLen = len - head - 4;
        byte[] payload = new byte[nPackerBodyLen];
        byte[] buffer = payloadBuffer.array();

        int packbodypos = 0;
        for (int i=0;i<payload.length;i++) {
            payload[i] = buffer[i+head+packbodypos+4];
        }
        nStaticLen = model.getShort(payload[0], payload[1]);
        nFlag1 = payload[2];
        nFlag2 = payload[3];
        nFlag3 = payload[4];
        nFlag4 = payload[5];
        nFlag5 = payload[6];
        // True only for a 9-byte static block: two length bytes and seven flag bytes.
        if (nStaticLen - 2 == 7) {
            try {
                nFlag6 = payload[7];
                nFlag7 = payload[8];
            } catch (IndexOutOfBoundsException ex) {
                ex.printStackTrace();
            }
        }
        model.setByte1(nFlag1);
        model.setByte2(nFlag2);
        model.setByte3(nFlag3);
        model.setByte4(nFlag4);
        model.setByte5(nFlag5);
        model.setByte6(nFlag6);
        model.setByte7(nFlag7);
        // Optional fields start right after the static block; with nStaticLen 7 and a 32-byte
        // body, 25 bytes remain for them.
        int nSubContentLen = nPackerBodyLen - nStaticLen;
        byte[] subContentBuffer = new byte[nSubContentLen];
        for (int i = 0; i < nSubContentLen; i++) {
            subContentBuffer[i] = payload[i + nStaticLen];
        }
        // off advances by the width of each present field, so a field's position depends on which
        // earlier bits are set: with nFlag1 = 0x03, width sits at 0 to 1, height at 2 to 3, and
        // the next present field starts at 4.
        int off = 0;
        if ((nFlag1 & 0x01) == 0x01) {
            model.setnScreenWidth(model.getShort(subContentBuffer[off], subContentBuffer[off + 1]));
            off += 2;
        }

        if ((nFlag1 & 0x02) == 0x02) {
            model.setnScreenHeight(model.getShort(subContentBuffer[off], subContentBuffer[off + 1]));
            off += 2;
        }
        if ((nFlag1 & 0x04) == 0x04) {
            model.setnScreenColor(subContentBuffer[off]);
            off += 1;
        }
        if ((nFlag1 & 0x08) == 0x08) {
            model.setnScreenGray(subContentBuffer[off]);
            off += 1;
        }
        if ((nFlag1 & 0x10) == 0x10) {
            model.setnScreenType(subContentBuffer[off]);
            off += 1;
        }
        if ((nFlag1 & 0x20) == 0x20) {
            model.setnPlayModel(subContentBuffer[off]);
            off += 1;
        }
        if ((nFlag1 & 0x40) == 0x40) {
            model.setnOEPolarity(subContentBuffer[off]);
            off += 1;
        }
        if ((nFlag1 & 0x80) == 0x80) {
            model.setnDataPolarity(subContentBuffer[off]);
            off += 1;
        }
        if ((nFlag2 & 0x01) == 0x01) {
            model.setbUse138(subContentBuffer[off]);
            off += 1;
        }
        if ((nFlag2 & 0x02) == 0x02) {
            model.setnDataMirror(subContentBuffer[off]);
            off += 1;
        }
        if ((nFlag2 & 0x04) == 0x04) {
            model.setnLockingPolarity(subContentBuffer[off]);
            off += 1;
        }
        if ((nFlag2 & 0x08) == 0x08) {
            model.setnRefreshFrequency(subContentBuffer[off]);
            off += 1;
        }
        if ((nFlag2 & 0x10) == 0x10) {
            model.setnCardTime(model.getInt(subContentBuffer[off], subContentBuffer[off + 1], subContentBuffer[off + 2], subContentBuffer[off + 3]));
            off += 4;
        }
        if ((nFlag2 & 0x20) == 0x20) {
            // The 24-byte network block holds the mode in bytes 0 to 3, then address, mask and
            // gateway in 4 to 15, then the MAC in 16 to 21; bytes 22 and 23 are not read.
            byte[] btIP = new byte[24];
            for (int i = off; i < off + 24; i++) {
                btIP[i - off] = subContentBuffer[i];
            }
            // The mode joins the four byte values as decimal text and parses the result, so bytes
            // 0, 0, 0, 1 give "0001" and mode 1.
            String fmode = "";
            for (int i = 0; i < 4; i++) {
                fmode += (int) btIP[i];
            }
            model.setnIPMode(Integer.parseInt(fmode));
            model.setStrCardIp(String.valueOf(btIP[7] & 0xff) + "." + String.valueOf(btIP[6] & 0xff) + "." + String.valueOf(btIP[5] & 0xff) + "." + String.valueOf(btIP[4] & 0xff));
            model.setStrCardMask(String.valueOf(btIP[11] & 0xff) + "." + String.valueOf(btIP[10] & 0xff) + "." + String.valueOf(btIP[9] & 0xff) + "." + String.valueOf(btIP[8] & 0xff));
            model.setStrCardGate(String.valueOf(btIP[15] & 0xff) + "." + String.valueOf(btIP[14] & 0xff) + "." + String.valueOf(btIP[13] & 0xff) + "." + String.valueOf(btIP[12] & 0xff));
            // MAC parts are printed as hex without padding, so a byte 0x0A prints as "a" rather
            // than "0a".
            model.setStrCardMAC(Integer.toHexString(btIP[16] & 0xff) + "-" + Integer.toHexString(btIP[17] & 0xff) + "-" + Integer.toHexString(btIP[18] & 0xff) +
                    "-" + Integer.toHexString(btIP[19] & 0xff) + "-" + Integer.toHexString(btIP[20] & 0xff) + "-" + Integer.toHexString(btIP[21] & 0xff));
            off += 24;
        }
        if ((nFlag2 & 0x40) == 0x40) {
            model.setnCardTemperature(model.getInt(subContentBuffer[off], subContentBuffer[off + 1], subContentBuffer[off + 2], subContentBuffer[off + 3]));
            off += 4;
        }
        if ((nFlag2 & 0x80) == 0x80) {
            model.setnCardHumidity(model.getInt(subContentBuffer[off], subContentBuffer[off + 1], subContentBuffer[off + 2], subContentBuffer[off + 3]));
            off += 4;
        }
        if ((nFlag3 & 0x01) == 0x01) {
            model.setnBaudRate0(model.getInt(subContentBuffer[off], subContentBuffer[off + 1], subContentBuffer[off + 2], subContentBuffer[off + 3]));
            off += 4;
        }
        if ((nFlag3 & 0x02) == 0x02) {
            byte[] btUID = new byte[16];
            for (int i = 0; i < 16; i++) {
                btUID[i] = subContentBuffer[off + i];
            }
            // Decodes all 16 bytes with the platform default charset, with no trimming of zero
            // bytes.
            model.setStrCardID(new String(btUID, Charset.defaultCharset()));
            off += 16;
        }
        if ((nFlag3 & 0x04) == 0x04) {
            byte[] btScanBoard = new byte[72];
            for (int i = 0; i < 72; i++) {
                btScanBoard[i] = subContentBuffer[off + i];
            }
            model.setStrCardName(DeviceInfoUtil.readName(ByteBuffer.wrap(btScanBoard)));
            off += 72;
        }
        if ((nFlag3 & 0x08) == 0x08) {
            byte[] btMultipleScreen = new byte[24];
            for (int i = 0; i < 24; i++) {
                btMultipleScreen[i] = subContentBuffer[off + i];
            }
            // Three 8-byte rectangles in the order top, center, bottom, each given as x, y, width
            // and height.
            short x1 = 0, y1 = 0, w1 = 0, h1 = 0;
            x1 = model.getShort(btMultipleScreen[0], btMultipleScreen[1]);
            y1 = model.getShort(btMultipleScreen[2], btMultipleScreen[3]);
            w1 = model.getShort(btMultipleScreen[4], btMultipleScreen[5]);
            h1 = model.getShort(btMultipleScreen[6], btMultipleScreen[7]);
            short x2 = 0, y2 = 0, w2 = 0, h2 = 0;
            x2 = model.getShort(btMultipleScreen[8], btMultipleScreen[9]);
            y2 = model.getShort(btMultipleScreen[10], btMultipleScreen[11]);
            w2 = model.getShort(btMultipleScreen[12], btMultipleScreen[13]);
            h2 = model.getShort(btMultipleScreen[14], btMultipleScreen[15]);
            short x3 = 0, y3 = 0, w3 = 0, h3 = 0;
            x3 = model.getShort(btMultipleScreen[16], btMultipleScreen[17]);
            y3 = model.getShort(btMultipleScreen[18], btMultipleScreen[19]);
            w3 = model.getShort(btMultipleScreen[20], btMultipleScreen[21]);
            h3 = model.getShort(btMultipleScreen[22], btMultipleScreen[23]);
            model.setnTopx(x1);
            model.setnTopy(y1);
            model.setnTopWidth(w1);
            model.setnTopHeight(h1);
            model.setnCenterX(x2);
            model.setnCenterY(y2);
            model.setnCenterWidth(w2);
            model.setnCenterHeight(h2);
            model.setnBottomX(x3);
            model.setnBottomY(y3);
            model.setnBottomWidth(w3);
            model.setnBottomHeight(h3);
            off += 24;
        }
        if ((nFlag3 & 0x10) == 0x10) {
            model.setnTCPPort(model.getInt(subContentBuffer[off], subContentBuffer[off + 1], subContentBuffer[off + 2], subContentBuffer[off + 3]));
            off += 4;
            model.setnUDPPort(model.getInt(subContentBuffer[off], subContentBuffer[off + 1], subContentBuffer[off + 2], subContentBuffer[off + 3]));
            off += 4;
        }
        if ((nFlag3 & 0x20) == 0x20) {
            // Boot and shutdown times take 3 bytes each and reuse one scratch array; a switch byte
            // follows, and only a value of 1 means enabled.
            byte[] timeBytes = new byte[3];
            timeBytes[0] = subContentBuffer[off];
            timeBytes[1] = subContentBuffer[off + 1];
            timeBytes[2] = subContentBuffer[off + 2];
            model.setnBootuUpTime(CardSyncModel.byteArray3ToInt(timeBytes));
            off += 3;

            timeBytes[0] = subContentBuffer[off];
            timeBytes[1] = subContentBuffer[off + 1];
            timeBytes[2] = subContentBuffer[off + 2];
            model.setnShutDownTime(CardSyncModel.byteArray3ToInt(timeBytes));
            off += 3;
            model.setbUseTimerSwitch((subContentBuffer[off] == 1 ? true : false));
            off += 1;
        }
        if ((nFlag3 & 0x40) == 0x40) {
            byte[] bright = new byte[14];
            for (int i = 0; i < 14; i++) {
                bright[i] = subContentBuffer[off + i];
            }

            // The 14-byte block is laid out as mode, an enable mask whose bits 0 to 2 fill the
            // three flags, three level bytes, then three 3-byte times.
            model.setnBrightnessMode(bright[0]);
            boolean[] buse = new boolean[3];
            buse[0] = ((bright[1] >> 0) & 1) == 1;
            buse[1] = ((bright[1] >> 1) & 1) == 1;
            buse[2] = ((bright[1] >> 2) & 1) == 1;
            model.setbArrUseBright(buse);
            // Levels are stored halved and doubled here, so a byte of 50 gives 100, and the custom
            // value repeats the first level; bytes are signed, so 200 reads as -56 before
            // doubling.
            model.setnCustomBrightValue(bright[2] * 2);
            int[] ab = new int[3];
            ab[0] = bright[2] * 2;
            ab[1] = bright[3] * 2;
            ab[2] = bright[4] * 2;
            model.setnArrBrightValue(ab);
            int[] abt = new int[3];
            byte[] timeBytes = new byte[3];
            timeBytes[0] = bright[5];
            timeBytes[1] = bright[6];
            timeBytes[2] = bright[7];
            abt[0] = CardSyncModel.byteArray3ToInt(timeBytes);

            timeBytes[0] = bright[8];
            timeBytes[1] = bright[9];
            timeBytes[2] = bright[10];
            abt[1] = CardSyncModel.byteArray3ToInt(timeBytes);

            timeBytes[0] = bright[11];
            timeBytes[1] = bright[12];
            timeBytes[2] = bright[13];
            abt[2] = CardSyncModel.byteArray3ToInt(timeBytes);
            model.setnArrBrightTime(abt);
            off += 14;
        }
        if ((nFlag3 & 0x80) == 0x80) {
            int[] pin = new int[4];
            // Button bytes widen as signed values, so 0xFF becomes -1.
            pin[0] = subContentBuffer[off];
            pin[1] = subContentBuffer[off + 1];
            pin[2] = subContentBuffer[off + 2];
            pin[3] = subContentBuffer[off + 3];
            model.setnButtonUsage(pin);
            off += 4;
        }
        //nFlag4
        if ((nFlag4 & 0x01) == 0x01) {
            model.setnCardType(model.getShort(subContentBuffer[off], subContentBuffer[off + 1]));
            off += 2;
        }
        if ((nFlag4 & 0x02) == 0x02) {
            model.setnProgramCount(model.getShort(subContentBuffer[off], subContentBuffer[off + 1]));
            off += 2;
        }
        if ((nFlag4 & 0x04) == 0x04) {
            model.setnCurPlayProgramIndex(model.getShort(subContentBuffer[off], subContentBuffer[off + 1]));
            off += 2;
        }
        if ((nFlag4 & 0x08) == 0x08) {
            model.setnCurDeviceStatus(subContentBuffer[off]);
            off += 1;
        }
        if ((nFlag4 & 0x10) == 0x10) {
            model.setnBaudRate1(model.getInt(subContentBuffer[off], subContentBuffer[off + 1], subContentBuffer[off + 2], subContentBuffer[off + 3]));
            off += 4;
        }
        if ((nFlag4 & 0x20) == 0x20) {
            byte[] ver = new byte[32];
            // nindex ends at the first zero byte, which cuts the version text there; when no byte
            // is zero, all 32 bytes are used.
            int nindex = 32;
            for (int i = 0; i < 32; i++) {
                ver[i] = subContentBuffer[off + i];
                if (ver[i] == 0 & nindex > i) {
                    nindex = i;
                }
            }
            model.setStrVersion(new String(ver, 0, nindex));
            off += 32;
        }
        if ((nFlag4 & 0x40) == 0x40) {
            byte[] date = new byte[4];
            for (int i = 0; i < 4; i++) {
                date[i] = subContentBuffer[off + i];
            }
            model.setStrProductionDate(new String(date, Charset.defaultCharset()));
            off += 4;
        }
        if ((nFlag5 & 0x01) == 0x01) {

            // Single-byte fields here use off++, which reads and advances in one step.
            model.setCLK(subContentBuffer[off++]);
        }
        if ((nFlag5 & 0x02) == 0x02) {
            model.setClkWidth(subContentBuffer[off++]);
        }
        if ((nFlag5 & 0x04) == 0x04) {
            model.setCurWidth(model.getShort(subContentBuffer[off], subContentBuffer[off + 1]));
            off += 2;
        }
        if ((nFlag5 & 0x08) == 0x08) {
            model.setCurHeight(model.getShort(subContentBuffer[off], subContentBuffer[off + 1]));
            off += 2;
        }
        if ((nFlag5 & 0x10) == 0x10) {
            model.setLineRemove(subContentBuffer[off++]);
        }
        if ((nFlag5 & 0x20) == 0x20) {
            model.setSingleWidth(model.getShort(subContentBuffer[off], subContentBuffer[off + 1]));
            off += 2;
        }
        if ((nFlag5 & 0x40) == 0x40) {
            model.setSingleHeight(model.getShort(subContentBuffer[off], subContentBuffer[off + 1]));
            off += 2;
        }
        if ((nFlag5 & 0x80) == 0x80) {
            try {
                model.setSsFileId(String.valueOf(model.getInt(subContentBuffer[off], subContentBuffer[off + 1], subContentBuffer[off + 2], subContentBuffer[off + 3])));
            } catch (Exception e) {
                model.setSsFileId("");
            }
            // The file id field is 16 bytes; only its first 4 are read.
            off += 16;
        }
        // The -1 guard is needed because -1 has every bit set, so an absent flag six would
        // otherwise pass the 0x02 test.
        if (nFlag6 != -1 && (nFlag6 & 0x02) == 0x02) {
            model.setScanFrequence(subContentBuffer[off++]);
        }
        /*是否双面屏*/
        model.setDoubleSidedScreen(payload[64]==1?true:false);
        return model;
    }

    /**
     * 解析屏参数
     */
    private CardSyncModel parseScreenParams(ByteBuffer payloadBuffer) {
        // Takes the body the same way as parseParams, then reads a fixed layout without flags.
        // From offset 4 it reads width, height, four button bytes, boot and shutdown times, the
        // timer switch, brightness mode, mask, levels and times, play mode and screen type. Three
        // rectangles follow at 35 to 58, then color at 59, gray at 60 and the
        // remember-last-program byte at 61.
        CardSyncModel model = new CardSyncModel();
        /*获取屏参*/
        int len = payloadBuffer.array().length;
        int head = 2 + 2 + 16 + 4;

        int nPackerBodyLen = len - head - 4;
        byte[] payload = new byte[nPackerBodyLen];
        byte[] buffer = payloadBuffer.array();

        int packbodypos = 0;
        for (int i=0;i<payload.length;i++) {
            payload[i] = buffer[i+head+packbodypos+4];
        }
        // Body bytes 0 to 3 are skipped.
        int nbyte = 4;
        model.setnScreenWidth(model.getShort(payload[nbyte], payload[nbyte + 1]));
        nbyte += 2;
        model.setnScreenHeight(model.getShort(payload[nbyte], payload[nbyte + 1]));
        nbyte += 2;
        int[] pin = new int[4];
        pin[0] = payload[nbyte];
        pin[1] = payload[nbyte + 1];
        pin[2] = payload[nbyte + 2];
        pin[3] = payload[nbyte + 3];
        model.setnButtonUsage(pin);
        nbyte += 4;
        /*set shutdown switch*/
        byte[] shuresTime = new byte[3];
        shuresTime[0] = payload[nbyte];
        shuresTime[1] = payload[nbyte + 1];
        shuresTime[2] = payload[nbyte + 2];

        model.setnBootuUpTime(CardSyncModel.byteArray3ToInt(shuresTime));
        nbyte += 3;
        shuresTime[0] = payload[nbyte];
        shuresTime[1] = payload[nbyte + 1];
        shuresTime[2] = payload[nbyte + 2];
        model.setnShutDownTime(CardSyncModel.byteArray3ToInt(shuresTime));
        nbyte += 3;
        model.setbUseTimerSwitch((payload[nbyte] == 1 ? true : false));
        nbyte += 1;
        /*set brightness mode*/
        model.setnBrightnessMode(payload[nbyte]);
        nbyte += 1;
        boolean[] buse = new boolean[3];
        buse[0] = ((payload[nbyte] >> 0) & 1) == 1;
        buse[1] = ((payload[nbyte] >> 1) & 1) == 1;
        buse[2] = ((payload[nbyte] >> 2) & 1) == 1;
        model.setbArrUseBright(buse);
        nbyte += 1;
        // The custom level and the first level share the byte at nbyte, which moves on by 3 only
        // after all three levels are read.
        model.setnCustomBrightValue(payload[nbyte] * 2);
        int[] ab = new int[3];
        ab[0] = payload[nbyte] * 2;
        ab[1] = payload[nbyte + 1] * 2;
        ab[2] = payload[nbyte + 2] * 2;
        model.setnArrBrightValue(ab);
        nbyte += 3;
        int[] abt = new int[3];
        byte[] timeBytes = new byte[3];
        timeBytes[0] = payload[nbyte];
        timeBytes[1] = payload[nbyte + 1];
        timeBytes[2] = payload[nbyte + 2];
        abt[0] = CardSyncModel.byteArray3ToInt(timeBytes);
        nbyte += 3;

        timeBytes[0] = payload[nbyte];
        timeBytes[1] = payload[nbyte + 1];
        timeBytes[2] = payload[nbyte + 2];
        abt[1] = CardSyncModel.byteArray3ToInt(timeBytes);
        nbyte += 3;

        timeBytes[0] = payload[nbyte];
        timeBytes[1] = payload[nbyte + 1];
        timeBytes[2] = payload[nbyte + 2];
        abt[2] = CardSyncModel.byteArray3ToInt(timeBytes);
        nbyte += 3;
        model.setnArrBrightTime(abt);
        model.setnPlayModel((payload[nbyte]));
        nbyte += 1;
        /*get screen type*/
        model.setnScreenType(payload[nbyte]);
        nbyte += 1;
        short x1 = 0, y1 = 0, w1 = 0, h1 = 0;
        x1 = model.getShort(payload[nbyte], payload[nbyte + 1]);
        nbyte += 2;
        y1 = model.getShort(payload[nbyte], payload[nbyte + 1]);
        nbyte += 2;
        w1 = model.getShort(payload[nbyte], payload[nbyte + 1]);
        nbyte += 2;
        h1 = model.getShort(payload[nbyte], payload[nbyte + 1]);
        nbyte += 2;
        short x2 = 0, y2 = 0, w2 = 0, h2 = 0;
        x2 = model.getShort(payload[nbyte], payload[nbyte + 1]);
        nbyte += 2;
        y2 = model.getShort(payload[nbyte], payload[nbyte + 1]);
        nbyte += 2;
        w2 = model.getShort(payload[nbyte], payload[nbyte + 1]);
        nbyte += 2;
        h2 = model.getShort(payload[nbyte], payload[nbyte + 1]);
        nbyte += 2;
        short x3 = 0, y3 = 0, w3 = 0, h3 = 0;
        x3 = model.getShort(payload[nbyte], payload[nbyte + 1]);
        nbyte += 2;
        y3 = model.getShort(payload[nbyte], payload[nbyte + 1]);
        nbyte += 2;
        w3 = model.getShort(payload[nbyte], payload[nbyte + 1]);
        nbyte += 2;
        h3 = model.getShort(payload[nbyte], payload[nbyte + 1]);
        nbyte += 2;
        model.setnTopx(x1);
        model.setnTopy(y1);
        model.setnTopWidth(w1);
        model.setnTopHeight(h1);
        model.setnCenterX(x2);
        model.setnCenterY(y2);
        model.setnCenterWidth(w2);
        model.setnCenterHeight(h2);
        model.setnBottomX(x3);
        model.setnBottomY(y3);
        model.setnBottomWidth(w3);
        model.setnBottomHeight(h3);
        /*Screen color*/
        model.setnScreenColor(payload[nbyte++]);
        model.setnScreenGray(payload[nbyte++]);
        // Only a byte equal to 1 counts as true.
        model.setRememberLastProgram(payload[nbyte++]==1?true:false);
        /*是否双面屏*/
        model.setDoubleSidedScreen(payload[64]==1?true:false);
        return model;
    }


    /**
     * 检查校验数据
     */
    private boolean verifyFrame(ByteBuffer buffer, int start, int length) {
        // No frame can be shorter than 31 bytes, the header, checksum and tail around an empty
        // payload; this checks the whole limit, not the bytes after start.
        if (buffer.limit() < 31) return false;
        // 首字节标识
        if (buffer.getShort(start) != 0x4852) return false;
        // 尾字节标识
        if (buffer.get(start + length - 1) != (byte) 0xaa) return false;
        // 版本字节标识
        if (buffer.getShort(start + 18) != 0x001c) return false;

        if (buffer.getShort(start + 22) != length - 31) return false;

        // The checksum is the unsigned sum of every byte from start up to, but not including, the
        // checksum, cut to 16 bits; a sum of 70000 compares as 4464.
        int sum = 0;
        for (int i = start; i < start + length - 3; i++) {
            sum += (buffer.get(i) & 0x00ff);
        }
        return buffer.getShort(start + length - 3) == (short) sum;
    }

    /**
     * 命令
     */
    public ProtocolCommand getCommand() {
        return this.command;
    }

    /**
     * 获取回复内容
     */
    public ByteBuffer getPayloadBuffer() {
        // slice() starts at the buffer's position, which stays 0 because the constructor uses only
        // absolute reads, so offset 28 and limit - 3 count from the start of the received bytes;
        // the view leaves out the checksum and tail, and the mark lets a caller reset() to the
        // payload start.
        ByteBuffer cloned = this.buffer.slice();
        ((Buffer) cloned).position(28);
        ((Buffer) cloned).mark();
        ((Buffer) cloned).limit(this.buffer.limit() - 3);
        return cloned;
    }

    /**
     * 流水号
     */
    public int getSequence() {
        return this.sequence;
    }

    /**
     * 回复状态
     */
    public ReplyState getReplyState() {
        return this.replyState;
    }

    /**
     * 卡片ID
     */
    public String getCardId() {
        return cardId;
    }

    /**
     * 返回是否为成功回复
     */
    public boolean isSuccess() {
        return getReplyState() == ReplyState.SUCCESS;
    }

    // 获取解析对象
    public CardSyncModel parseModel() {
        // Only GET_PARAMETERS and GET_SCREEN_PARAMETER replies produce a model; any other command,
        // or a body too short for the fields being read, yields null.
        try {
            switch (this.command) {
                case GET_PARAMETERS:
                    return parseParams(getPayloadBuffer());
                case GET_SCREEN_PARAMETER:
                    return parseScreenParams(getPayloadBuffer());
            }
        } catch (IndexOutOfBoundsException | NegativeArraySizeException e) {
            return null;
        }
        return null;
    }
}
