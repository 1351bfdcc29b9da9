/*
 * Decodes replies from a device. The constructor finds the head tag and checks the frame with
 * isValid. It then pulls out the uuid, command and reply state, and falls back to UNKNOWN and
 * INVALID_REPLY on any failure. getMessage exposes the payload. getReplyMessage reads a payload
 * into a CardSyncModel through flag bits that pick which fields follow, and getReplyScreenMessage
 * uses a fixed byte layout instead. Frame: tag at 0, uuid at 2, a short that must be 28 at 18,
 * command at 20, state at 21, message length at 22, message at 28, then a 2-byte sum and the end
 * byte.
 */
package com.fenvinor.applibs.transmit.simpleColor;

import com.fenvinor.applibs.entity.enumeration.ReplyState;
import com.fenvinor.applibs.entity.model.CardSyncModel;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

public class Reply {
    /**
     * Holds the whole received array with its limit set to the given length. All reads are
     * absolute, so the position stays 0 and getMessage's slice starts at the array's first byte.
     */
    private ByteBuffer mBuffer;
    private Command mCommand;
    private String mUuid;
    private ReplyState mReplyState;

    public Reply(byte[] data, int length) {
        try {
            mBuffer = ByteBuffer.wrap(data);
            ((Buffer) mBuffer).limit(length);
            // set position of head-tag
            int headPos = -1;
            // Scans for the first 'H' followed by 'R'. If none is found, headPos stays -1 and the
            // negative read in isValid throws, so the catch marks the reply invalid; reading
            // data[i + 1] past the array's end also lands there.
            for (int i = 0; i < length; i++) {
                if (data[i] == 'H' && data[i + 1] == 'R') {
                    headPos = i;
                    break;
                }
            }
            // The message length is the big-endian short 22 bytes after the head tag, and the
            // frame is 31 fixed bytes plus that length: a 5-byte message gives a 36-byte frame
            // whose end byte sits at offset 35.
            int messageLength = mBuffer.getShort(headPos + 22);
            if (!isValid(mBuffer, headPos, 31 + messageLength)) {
                mUuid = "";
                mCommand = Command.UNKNOWN;
                mReplyState = ReplyState.INVALID_REPLY;
                return;
            }
            // A duplicate positioned at the head tag yields a slice whose index 0 is the tag, so
            // parseUuidFromBytes can use fixed offsets; the slice's byte-order change does not
            // touch mBuffer's order.
            ByteBuffer frame = mBuffer.duplicate();
            ((Buffer) frame).position(headPos);
            mUuid = parseUuidFromBytes(frame.slice());
            mCommand = Command.mapIntToValue(mBuffer.get(headPos + 20));
            mReplyState = ReplyState.mapIntToValue(mBuffer.get(headPos + 21));
        } catch (Exception e) {
            mUuid = "";
            mCommand = Command.UNKNOWN;
            mReplyState = ReplyState.INVALID_REPLY;
        }
    }

    /**
     * Reverses Packet.parseUuidFromString. Bytes 2-9 are read little-endian as an int and two
     * shorts, and bytes 10-17 big-endian as two ints. Each is printed as zero-padded lowercase
     * hex, giving 32 characters, because %x prints negative shorts and ints in unsigned form.
     */
    private String parseUuidFromBytes(ByteBuffer buffer) {
        String uuid = "";
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        uuid += String.format("%08x", buffer.getInt(2));
        uuid += String.format("%04x", buffer.getShort(6));
        uuid += String.format("%04x", buffer.getShort(8));
        buffer.order(ByteOrder.BIG_ENDIAN);

        uuid += String.format("%08x", buffer.getInt(10));
        uuid += String.format("%08x", buffer.getInt(14));
        return uuid;
    }

    /**
     * Checks, counting from offset: the head tag, the end byte at the last index, the short at 18
     * against 28, the short at 22 against length - 31, and the checksum. A read beyond the limit
     * throws instead of returning false.
     */
    private boolean isValid(ByteBuffer buffer, int offset, int length) {
        if (buffer.limit() < 31) return false;
        if (buffer.getShort(offset) != 18514) return false;

        if (buffer.get(offset + length - 1) != (byte)0xaa) return false;

        if (buffer.getShort(18 + offset) != 28) {
            return false;
        }

        if (buffer.getShort(22 + offset) != (length - 31)) {
            return false;
        }

        int sum = 0;
        // Adds every byte before the 2-byte checksum as an unsigned value. The short comparison
        // means only the low 16 bits count, which matches how Packet.create truncates its own sum.
        for (int i = offset; i < offset + length - 3; i++) {
            sum += (buffer.get(i) & 0xff);
        }

        short reportsum = buffer.getShort(offset + length - 3);
        if (reportsum != (short)sum) {
            return false;
        }
        return true;
    }

    public String getUuid() {
        return mUuid;
    }

    /**
     * Returns true if the reply is a success reply.
     */
    public boolean isSuccess() {
        return getReplyState() == ReplyState.SUCCESS;
    }

    public Command getCommand() {
        return mCommand;
    }

    public ReplyState getReplyState() {
        return mReplyState;
    }

    /**
     * Maps a raw state code to a ReplyState without needing a Reply instance.
     */
    public static ReplyState getReplyState(int state) {
        return ReplyState.mapIntToValue(state);
    }

    /**
     * Shares mBuffer's content. Position 28 is the message start when the head tag sits at index
     * 0, and it is marked so reset() returns there. The limit drops the checksum and end byte.
     * array() on the result still returns the whole backing array, which both read methods depend
     * on.
     */
    public ByteBuffer getMessage() {
        ByteBuffer ret = mBuffer.slice();
        ((Buffer) ret).position(28);
        ((Buffer) ret).mark();
        ((Buffer) ret).limit(mBuffer.limit() - 3);
        return ret;
    }

    /**
     * Parsing stops at the first field whose bytes run past the array or whose text fails to
     * parse, and the model keeps every field set before that point.
     */
    public CardSyncModel getReplyMessage(ByteBuffer replyMsg) {
        CardSyncModel model = new CardSyncModel();
        try {
            readReplyMessage(model, replyMsg);
        } catch (IndexOutOfBoundsException | NegativeArraySizeException | NumberFormatException e) {
            // a reply shorter than its flags announce keeps the fields read so far
        }
        return model;
    }

    private void readReplyMessage(CardSyncModel model, ByteBuffer replyMsg) {
        // replyMsg.array() is the whole backing array, so the copy starts at absolute index 28
        // whatever the buffer's position and runs to the array's end, trailing checksum bytes
        // included. An array shorter than 28 throws NegativeArraySizeException.
        byte[] reply = new byte[replyMsg.array().length - 24 - 4];
        byte[] msg = replyMsg.array();
        for (int i = 0; i < reply.length; i++) {
            reply[i] = msg[i + 24 + 4];
        }
        // reply[0..1] give the length of the flag block, counting these two bytes; flag bytes 1 to
        // 5 follow at reply[2..6].
        int nReplyLen = model.getShort(reply[0], reply[1]);
        byte byte1 = reply[2];
        byte byte2 = reply[3];
        byte byte3 = reply[4];
        byte byte4 = reply[5];
        byte byte5 = reply[6];
        // 0xFF marks byte6 and byte7 as absent. They are read only when the flag block is 9 bytes
        // long, that is two length bytes and seven flag bytes.
        byte byte6 = (byte) 0XFF;
        byte byte7 = (byte) 0xFF;
        if (nReplyLen - 2 == 7) {
            byte6 = reply[7];
            byte7 = reply[8];
        }
        model.setByte1(byte1);
        model.setByte2(byte2);
        model.setByte3(byte3);
        model.setByte4(byte4);
        model.setByte5(byte5);
        model.setByte6(byte6);
        model.setByte7(byte7);
        // Field data starts right after the flag block. A flag block longer than reply throws
        // NegativeArraySizeException.
        byte[] replyContent = new byte[reply.length - nReplyLen];
        for (int i = 0; i < reply.length - nReplyLen; i++) {
            replyContent[i] = reply[i + nReplyLen];
        }
        // Each set flag bit consumes a fixed number of bytes, checked from bit 0 upward and from
        // byte1 to byte5, so a field's position is the sum of the sizes of all earlier set flags.
        // For example, byte1 = 0x03 puts the width at 0-1, the height at 2-3 and the next field at
        // 4. Adding or reordering a field shifts every later one.
        int index = 0;
        if ((byte1 & 0x01) == 0x01) {
            model.setnScreenWidth(model.getShort(replyContent[index], replyContent[index + 1]));
            index += 2;
        }
        if ((byte1 & 0x02) == 0x02) {
            model.setnScreenHeight(model.getShort(replyContent[index], replyContent[index + 1]));
            index += 2;
        }
        if ((byte1 & 0x04) == 0x04) {
            model.setnScreenColor(replyContent[index]);
            index += 1;
        }
        if ((byte1 & 0x08) == 0x08) {
            model.setnScreenGray(replyContent[index]);
            index += 1;
        }
        if ((byte1 & 0x10) == 0x10) {
            model.setnScreenType(replyContent[index]);
            index += 1;
        }
        if ((byte1 & 0x20) == 0x20) {
            model.setnPlayModel(replyContent[index]);
            index += 1;
        }
        if ((byte1 & 0x40) == 0x40) {
            model.setnOEPolarity(replyContent[index]);
            index += 1;
        }
        if ((byte1 & 0x80) == 0x80) {
            model.setnDataPolarity(replyContent[index]);
            index += 1;
        }

        if ((byte2 & 0x01) == 0x01) {
            model.setbUse138(replyContent[index]);
            index += 1;
        }
        if ((byte2 & 0x02) == 0x02) {
            model.setnDataMirror(replyContent[index]);
            index += 1;
        }
        if ((byte2 & 0x04) == 0x04) {
            model.setnLockingPolarity(replyContent[index]);
            index += 1;
        }
        if ((byte2 & 0x08) == 0x08) {
            model.setnRefreshFrequency(replyContent[index]);
            index += 1;
        }
        if ((byte2 & 0x10) == 0x10) {
            model.setnCardTime(model.getInt(replyContent[index],
                    replyContent[index + 1], replyContent[index + 2],
                    replyContent[index + 3]));
            index += 4;
        }
        if ((byte2 & 0x20) == 0x20) {
            // A 24-byte block holds mode digits at 0-3, IP at 4-7, mask at 8-11, gateway at 12-15
            // and MAC at 16-21; bytes 22-23 are skipped by the 24-byte step.
            byte[] b = new byte[24];
            for (int i = index; i < index + 24; i++) {
                b[i - index] = replyContent[i];
            }
            String nIPModel = "";
            // Joins the decimal values of the four bytes as text, so 0,0,0,1 gives "0001" and mode
            // 1. A negative byte puts a minus sign inside the string, which throws
            // NumberFormatException and ends the parse.
            for (int i = 0; i < 4; i++) {
                nIPModel += b[i];
            }
            model.setnIPMode(Integer.parseInt(nIPModel));
            // Each address is stored low byte first, so bytes 4-7 holding 1, 1, 168, 192 print as
            // 192.168.1.1. MAC parts are unpadded hex, so 0x0A prints as "a".
            model.setStrCardIp(String.valueOf(b[7] & 0xff) + "." + String.valueOf(b[6] & 0xff) + "."
                    + String.valueOf(b[5] & 0xff) + "." + String.valueOf(b[4] & 0xff));
            model.setStrCardMask(String.valueOf(b[11] & 0xff) + "." + String.valueOf(b[10] & 0xff) + "."
                    + String.valueOf(b[9] & 0xff) + "." + String.valueOf(b[8] & 0xff));
            model.setStrCardGate(String.valueOf(b[15] & 0xff) + "." + String.valueOf(b[14] & 0xff) + "."
                    + String.valueOf(b[13] & 0xff) + "." + String.valueOf(b[12] & 0xff));
            model.setStrCardMAC(Integer.toHexString(b[16] & 0xff) + "-" + Integer.toHexString(b[17] & 0xff) + "-"
                    + Integer.toHexString(b[18] & 0xff) + "-" + Integer.toHexString(b[19] & 0xff) + "-"
                    + Integer.toHexString(b[20] & 0xff) + "-" + Integer.toHexString(b[21] & 0xff));
            index += 24;
        }
        if ((byte2 & 0x40) == 0x40) {
            model.setnCardTemperature(model.getInt(replyContent[index],
                    replyContent[index + 1], replyContent[index + 2],
                    replyContent[index + 3]));
            index += 4;
        }
        if ((byte2 & 0x80) == 0x80) {
            model.setnCardHumidity(model.getInt(replyContent[index],
                    replyContent[index + 1], replyContent[index + 2],
                    replyContent[index + 3]));
            index += 4;
        }
        if ((byte3 & 0x01) == 0x01) {
            model.setnBaudRate0(model.getInt(replyContent[index],
                    replyContent[index + 1], replyContent[index + 2],
                    replyContent[index + 3]));
            index += 4;
        }
        if ((byte3 & 0x02) == 0x02) {
            byte[] b = new byte[16];
            for (int i = 0; i < 16; i++) {
                b[i] = replyContent[index + i];
            }
            // The 16 ID bytes are decoded with the platform's default charset, including any
            // trailing padding bytes.
            model.setStrCardID(new String(b, Charset.defaultCharset()));
            index += 16;
        }
        if ((byte3 & 0x04) == 0x04) {
            byte[] b = new byte[72];
            for (int i = 0; i < 72; i++) {
                b[i] = replyContent[index + i];
            }
            model.setStrCardName(Misc.parseName(ByteBuffer.wrap(b)));
            index += 72;
        }
        if ((byte3 & 0x08) == 0x08) {
            byte[] b = new byte[24];
            for (int i = 0; i < 24; i++) {
                b[i] = replyContent[index + i];
            }
            // Twelve shorts: x, y, width and height of the top, center and bottom areas, in that
            // order.
            short nTopx = model.getShort(b[0], b[1]);
            short nTopy = model.getShort(b[2], b[3]);
            short nTopWidth = model.getShort(b[4], b[5]);
            short nTopHeight = model.getShort(b[6], b[7]);
            short nCenterX = model.getShort(b[8], b[9]);
            short nCenterY = model.getShort(b[10], b[11]);
            short nCenterWidth = model.getShort(b[12], b[13]);
            short nCenterHeight = model.getShort(b[14], b[15]);
            short nBottomX = model.getShort(b[16], b[17]);
            short nBottomY = model.getShort(b[18], b[19]);
            short nBottomWidth = model.getShort(b[20], b[21]);
            short nBottomHeight = model.getShort(b[22], b[23]);
            model.setnTopx(nTopx);
            model.setnTopy(nTopy);
            model.setnTopWidth(nTopWidth);
            model.setnTopHeight(nTopHeight);
            model.setnCenterX(nCenterX);
            model.setnCenterY(nCenterY);
            model.setnCenterWidth(nCenterWidth);
            model.setnCenterHeight(nCenterHeight);
            model.setnBottomX(nBottomX);
            model.setnBottomY(nBottomY);
            model.setnBottomWidth(nBottomWidth);
            model.setnBottomHeight(nBottomHeight);
            index += 24;
        }
        if ((byte3 & 0x10) == 0x10) {
            // One flag covers two 4-byte values, TCP port then UDP port, 8 bytes in all.
            model.setnTCPPort(model.getInt(replyContent[index],
                    replyContent[index + 1], replyContent[index + 2],
                    replyContent[index + 3]));
            index += 4;
            model.setnUDPPort(model.getInt(replyContent[index],
                    replyContent[index + 1], replyContent[index + 2],
                    replyContent[index + 3]));
            index += 4;
        }
        if ((byte3 & 0x20) == 0x20) {
            // Boot and shutdown times take 3 bytes each and the timer switch takes one, 7 bytes in
            // all; only the value 1 turns the switch on.
            model.setnBootuUpTime(CardSyncModel.byteArray3ToInt(new byte[]{replyContent[index], replyContent[index + 1], replyContent[index + 2]}));
            index += 3;
            model.setnShutDownTime(CardSyncModel.byteArray3ToInt(new byte[]{replyContent[index], replyContent[index + 1], replyContent[index + 2]}));
            index += 3;
            model.setbUseTimerSwitch(replyContent[index] == 1);
            index += 1;
        }
        if ((byte3 & 0x40) == 0x40) {
            // 14 bytes: a mode, a byte whose bits 0-2 enable three brightness slots, three
            // brightness bytes, then three 3-byte times. Brightness bytes are signed and doubled,
            // so 100 gives 200 and 0x80 gives -256. The custom value repeats slot 0.
            byte[] b = new byte[14];
            for (int i = 0; i < 14; i++) {
                b[i] = replyContent[index + i];
            }
            boolean[] bArrUseBright = new boolean[3];
            bArrUseBright[0] = ((b[1] >>> 0 & 1) == 1);
            bArrUseBright[1] = (((b[1] >>> 1) & 1) == 1);
            bArrUseBright[2] = (((b[1] >>> 2) & 1) == 1);
            int[] nArrBrightValue = new int[3];
            nArrBrightValue[0] = b[2] * 2;
            nArrBrightValue[1] = b[3] * 2;
            nArrBrightValue[2] = b[4] * 2;
            int[] nArrBrightTime = new int[3];
            nArrBrightTime[0] = CardSyncModel.byteArray3ToInt(new byte[]{b[5], b[6], b[7]});
            nArrBrightTime[1] = CardSyncModel.byteArray3ToInt(new byte[]{b[8], b[9], b[10]});
            nArrBrightTime[2] = CardSyncModel.byteArray3ToInt(new byte[]{b[11], b[12], b[13]});

            model.setnBrightnessMode(b[0]);
            model.setbArrUseBright(bArrUseBright);
            model.setnCustomBrightValue(b[2] * 2);
            model.setnArrBrightValue(nArrBrightValue);
            model.setnArrBrightTime(nArrBrightTime);
            index += 14;
        }
        if ((byte3 & 0x80) == 0x80) {
            int[] nButtonUsage = new int[4];
            // Button usages keep their signed byte values, so 0xFF becomes -1.
            nButtonUsage[0] = replyContent[index];
            nButtonUsage[1] = replyContent[index + 1];
            nButtonUsage[2] = replyContent[index + 2];
            nButtonUsage[3] = replyContent[index + 3];
            model.setnButtonUsage(nButtonUsage);
            index += 4;
        }
        if ((byte4 & 0x01) == 0x01) {
            model.setnCardType(model.getShort(replyContent[index],
                    replyContent[index + 1]));
            index += 2;
        }
        if ((byte4 & 0x02) == 0x02) {
            model.setnProgramCount(model.getShort(replyContent[index],
                    replyContent[index + 1]));
            index += 2;
        }
        if ((byte4 & 0x04) == 0x04) {
            model.setnCurPlayProgramIndex(model.getShort(replyContent[index],
                    replyContent[index + 1]));
            index += 2;
        }
        if ((byte4 & 0x08) == 0x08) {
            model.setnCurDeviceStatus(replyContent[index]);
            index += 1;
        }
        if ((byte4 & 0x10) == 0x10) {
            model.setnBaudRate1(model.getInt(replyContent[index],
                    replyContent[index + 1], replyContent[index + 2],
                    replyContent[index + 3]));
            index += 4;
        }
        if ((byte4 & 0x20) == 0x20) {
            byte[] b = new byte[32];
            for (int i = 0; i < 32; i++) {
                b[i] = replyContent[index + i];
            }
            String str = Misc.parseString(b);
            model.setStrVersion(str);
            index += 32;
        }
        if ((byte4 & 0x40) == 0x40) {
            byte[] b = new byte[4];
            for (int i = 0; i < 4; i++) {
                b[i] = replyContent[index + i];
            }
            // The four date bytes are decoded as text with the default charset.
            String productionDate = new String(b, Charset.defaultCharset());
            model.setStrProductionDate(productionDate);
            index += 4;
        }
        if ((byte5 & 0x01) == 0x01) {
            model.setCLK(replyContent[index]);
            index += 1;
        }
        if ((byte5 & 0x02) == 0x02) {
            model.setClkWidth(replyContent[index]);
            index += 1;
        }
        if ((byte5 & 0x04) == 0x04) {
            model.setCurWidth(model.getShort(replyContent[index],
                    replyContent[index + 1]));
            index += 2;
        }
        if ((byte5 & 0x08) == 0x08) {
            model.setCurHeight(model.getShort(replyContent[index],
                    replyContent[index + 1]));
            index += 2;
        }
        if ((byte5 & 0x10) == 0x10) {
            model.setLineRemove(replyContent[index]);
            index += 1;
        }
        if ((byte5 & 0x20) == 0x20) {
            model.setSingleWidth(model.getShort(replyContent[index],
                    replyContent[index + 1]));
            index += 2;
        }
        if ((byte5 & 0x40) == 0x40) {
            model.setSingleHeight(model.getShort(replyContent[index],
                    replyContent[index + 1]));
            index += 2;
        }

        if ((byte5 & 0x80) == 0x80) {
            try {
                // Only the first 4 of the 16 bytes form the file id. The inner catch turns a short
                // read into an empty id instead of ending the parse, and index still advances by
                // 16.
                model.setSsFileId(String.valueOf(
                        model.getInt(replyContent[index], replyContent[index + 1],
                                replyContent[index + 2], replyContent[index + 3])
                ));
            } catch (Exception e) {
                model.setSsFileId("");
            }
            index += 16;
        }

        // byte6 is checked only when present, and a received 0xFF looks the same as the absent
        // marker. Bit 0x02 reads the last field as one byte, so index is not advanced after it.
        if (byte6 != (byte) 0XFF) {
            if ((byte6 & 0x02) == 0x02) {
                model.setScanFrequence(replyContent[index]);
            }
        }
    }

    /**
     * A payload array too short for the fixed layout keeps the fields set before the failing
     * index.
     */
    public CardSyncModel getReplyScreenMessage(ByteBuffer replyMsg) {
        CardSyncModel model = new CardSyncModel();
        try {
            readReplyScreenMessage(model, replyMsg);
        } catch (IndexOutOfBoundsException | NegativeArraySizeException e) {
            // a reply shorter than expected keeps the fields read so far
        }
        return model;
    }

    private void readReplyScreenMessage(CardSyncModel model, ByteBuffer replyMsg) {
        // Makes the same copy from absolute index 28 as readReplyMessage. Here reply[0..3] are
        // skipped and every field has a fixed offset up to reply[61], so a full read needs a
        // backing array of at least 90 bytes.
        byte[] reply = new byte[replyMsg.array().length - 24 - 4];
        byte[] msg = replyMsg.array();
        for (int i = 0; i < reply.length; i++) {
            reply[i] = msg[i + 24 + 4];
        }

        model.setnScreenWidth(model.getShort(reply[4], reply[5]));
        model.setnScreenHeight(model.getShort(reply[6], reply[7]));
        int[] nButtonUsage = new int[4];
        nButtonUsage[0] = reply[8];
        nButtonUsage[1] = reply[9];
        nButtonUsage[2] = reply[10];
        nButtonUsage[3] = reply[11];
        model.setnButtonUsage(nButtonUsage);
        model.setnBootuUpTime(CardSyncModel.byteArray3ToInt(new byte[]{reply[12], reply[13], reply[14]}));
        model.setnShutDownTime(CardSyncModel.byteArray3ToInt(new byte[]{reply[15], reply[16], reply[17]}));
        model.setbUseTimerSwitch(reply[18] == 1);
        model.setnBrightnessMode(reply[19]);
        boolean[] bArrUseBright = new boolean[3];
        // Bits 0-2 of reply[20] enable the three brightness slots.
        bArrUseBright[0] = ((reply[20] >>> 0 & 1) == 1);
        bArrUseBright[1] = (((reply[20] >>> 1) & 1) == 1);
        bArrUseBright[2] = (((reply[20] >>> 2) & 1) == 1);
        model.setbArrUseBright(bArrUseBright);
        // Brightness bytes are doubled as signed values, and the custom value repeats slot 0 from
        // reply[21].
        model.setnCustomBrightValue(reply[21] * 2);
        int[] nArrBrightValue = new int[3];
        nArrBrightValue[0] = reply[21] * 2;
        nArrBrightValue[1] = reply[22] * 2;
        nArrBrightValue[2] = reply[23] * 2;
        model.setnArrBrightValue(nArrBrightValue);
        int[] nArrBrightTime = new int[3];
        nArrBrightTime[0] = CardSyncModel.byteArray3ToInt(new byte[]{reply[24], reply[25], reply[26]});
        nArrBrightTime[1] = CardSyncModel.byteArray3ToInt(new byte[]{reply[27], reply[28], reply[29]});
        nArrBrightTime[2] = CardSyncModel.byteArray3ToInt(new byte[]{reply[30], reply[31], reply[32]});
        model.setnArrBrightTime(nArrBrightTime);
        model.setnPlayModel(reply[33]);
        model.setnScreenType(reply[34]);

        // reply[35..58] hold twelve shorts: x, y, width and height for the top, center and bottom
        // areas.
        short nTopx = model.getShort(reply[35], reply[36]);
        short nTopy = model.getShort(reply[37], reply[38]);
        short nTopWidth = model.getShort(reply[39], reply[40]);
        short nTopHeight = model.getShort(reply[41], reply[42]);
        short nCenterX = model.getShort(reply[43], reply[44]);
        short nCenterY = model.getShort(reply[45], reply[46]);
        short nCenterWidth = model.getShort(reply[47], reply[48]);
        short nCenterHeight = model.getShort(reply[49], reply[50]);
        short nBottomX = model.getShort(reply[51], reply[52]);
        short nBottomY = model.getShort(reply[53], reply[54]);
        short nBottomWidth = model.getShort(reply[55], reply[56]);
        short nBottomHeight = model.getShort(reply[57], reply[58]);
        model.setnTopx(nTopx);
        model.setnTopy(nTopy);
        model.setnTopWidth(nTopWidth);
        model.setnTopHeight(nTopHeight);
        model.setnCenterX(nCenterX);
        model.setnCenterY(nCenterY);
        model.setnCenterWidth(nCenterWidth);
        model.setnCenterHeight(nCenterHeight);
        model.setnBottomX(nBottomX);
        model.setnBottomY(nBottomY);
        model.setnBottomWidth(nBottomWidth);
        model.setnBottomHeight(nBottomHeight);
        model.setnScreenColor(reply[59]);
        model.setnScreenGray(reply[60]);
        model.setRememberLastProgram(reply[61]==1);          //reply[61] ---1  是上次播放记忆功能
    }

}
