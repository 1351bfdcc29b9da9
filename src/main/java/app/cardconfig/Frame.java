/*
 * Builds the outgoing byte frames for commands sent to a card, and reads the reply index back out
 * of a frame. Both builders write a big-endian 'HT' header, the command code, the card id bytes
 * and a random session id, then the payload, a 16-bit byte-sum checksum and a trailing 0xAA. The
 * extended form also carries a password and device description block from buildInfoPayload.
 * Builder picks the extended form only when device lock is on and the command is one of the set
 * commands. Both builders place the session id at byte 23, so readReplyIndex works for either
 * form.
 */
package app.cardconfig;

import android.text.format.DateFormat;
import android.util.Log;

import app.card.DeviceInfo;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Date;
import java.util.Random;

public class Frame {

    /**
     * Holds null when building the frame threw, because both builders return null from their
     * catch.
     */
    public byte[] getData() {
        return data;
    }

    private byte[] data;

    private ProtocolCommand command;
    private String cardId;

    public Frame() {

    }

    /**
     * The 30 fixed bytes (4 prefix, 2 length, 1 command, 4 session id, 2 checksum, 1 end marker)
     * leave exactly 16 for the card id. If the id converts to more bytes, the puts overflow, and
     * the catch returns null. For iLength 5 the frame is 35 bytes, and its bytes 23..26 hold the
     * session id.
     */
    public static byte[] buildFrame(ProtocolCommand cmd, String strCardId, byte[] pBuffer, int iLength) {
        byte[] body;

        try {
            byte[] prefix = new byte[] {0x48, 0x54, 0x00, 0x1B}; // 'HT' + 0x001B

            // The random session id is what readReplyIndex later reads back to match replies to
            // this request.
            int iSessionId = new Random().nextInt();
            int iTotalLength = iLength + 26 + 4;
            ByteBuffer buf = ByteBuffer.allocate(iTotalLength);
            buf.put(prefix);
            buf.putChar((char) iTotalLength);
            buf.put((byte) cmd.getCode());
            buf.put(GuidUtils.fromGuidString(strCardId));
            buf.putInt(iSessionId);
            buf.put(pBuffer, 0, iLength);

            // The sum covers the whole capacity, but the checksum and end-marker slots are still
            // zero, so only header and payload bytes count. The char cast keeps the low 16 bits.
            int iSum = 0;
            for (int i = 0; i < buf.capacity(); ++i) {
                iSum += (buf.get(i) & 0xff);
            }
            buf.putChar((char) iSum);
            buf.put((byte) 0xAA);
            body = buf.array();
        } catch (Exception ex) {
            Log.e("Error", ex.getMessage());
            body = null;
        }
        return body;
    }

    /**
     * Layout: 'HT', 0x1F, total length, command, card id, session id, header-plus-payload length,
     * info length, payload, info, checksum, 0xAA. The 34 fixed bytes (31 header bytes plus 3
     * trailer bytes) again assume a 16-byte card id, matching the 31 + iLength field.
     */
    public static byte[] buildFrameWithExtra(ProtocolCommand cmd, String strCardId, byte[] pBuffer, int iLength,
                                             String pswd) {
        byte[] body;
        byte[] prefix = new byte[] {0x48, 0x54 }; // 'HT'

        try {
            byte[] infoData = buildInfoPayload(pswd, true);

            int iSessionId = new Random().nextInt();
            int iTotalLength = 34 + iLength + infoData.length;
            ByteBuffer buf = ByteBuffer.allocate(iTotalLength);
            buf.order(ByteOrder.BIG_ENDIAN);
            buf.put(prefix);
            buf.putShort((short) 0x1F);
            buf.putShort((short) iTotalLength);
            buf.put((byte) cmd.getCode());
            buf.put(GuidUtils.fromGuidString(strCardId));
            buf.putInt(iSessionId);
            buf.putShort((short) (31 + iLength));
            buf.putShort((short) infoData.length);
            buf.put(pBuffer, 0, iLength);
            buf.put(infoData);

            int iSum = 0;
            for (int i = 0; i < buf.capacity(); ++i) {
                iSum += (buf.get(i) & 0xff);
            }
            buf.putShort((short) iSum);
            buf.put((byte) 0xAA);
            body = buf.array();
        } catch (Exception ex) {
            body = null;
            ex.printStackTrace();
        }
        return body;
    }

    /**
     * Produces a 17-byte header followed by the password, the device note and the OS version. The
     * length fields are written up front, and the offset fields are patched once the data
     * positions are known. With password "1234", the content offset is 17 and the note offset is
     * 21. A null password gives length 0, and the next offset is still 17. Text longer than the
     * 1024-byte scratch buffer throws BufferOverflowException, which the caller's catch turns into
     * a null frame.
     */
    private static byte[] buildInfoPayload(String pswd, boolean buildVersionAndDeviceName) {
        int contentOffset = 0;
        int contentLength = 0;
        int deviceVersionOffset = 0;
        int deviceVersionLength = 0;
        int deviceNoteOffset = 0;
        int deviceNoteLength = 0;
        byte[] contentBuffer = null;
        byte[] deviceVersionBuffer = null;
        byte[] deviceNoteBuffer = null;

        // 密码不为空时转换为字节
        if (pswd != null) {
            contentBuffer = pswd.getBytes();
            contentLength = contentBuffer.length;
        }

        DeviceInfo info = DeviceInfo.getInstance();
        String strDeviceName = info.getDeviceModel();
        String strVersion = info.getOsVersion();
        // getBytes uses the platform default charset, so the lengths are counted in encoded bytes,
        // not characters.
        if (strVersion != null) {
            deviceVersionBuffer = strVersion.getBytes();
            deviceVersionLength = deviceVersionBuffer.length;
        }
        if (buildVersionAndDeviceName) {
            // 设备描述格式：设备名，设备版本号，配置时间
            String content = strDeviceName + "," + strVersion + "," + DateFormat.format("yyyy/MM/dd HH:mm:ss", new Date());
            deviceNoteBuffer = content.getBytes();
            deviceNoteLength = deviceNoteBuffer.length;
        }

        // The header is 2+2+1+6*2 = 17 bytes, which is the 0x11 written as the first field.
        int numBytes = 1024;
        ByteBuffer buf = ByteBuffer.allocate(numBytes);
        buf.putShort((short) 0x11); // 总长度
        buf.putShort((short) 0x0001); // 类型
        buf.put((byte) 0x00); // 保留字
        buf.putShort((short) contentLength);
        buf.putShort((short) contentOffset);
        buf.putShort((short) deviceNoteLength);
        buf.putShort((short) deviceNoteOffset);
        buf.putShort((short) deviceVersionLength);
        buf.putShort((short) deviceVersionOffset);

        // put content
        contentOffset = buf.position();
        if (contentBuffer != null)
            buf.put(contentBuffer);
        // put device info
        deviceNoteOffset = buf.position();
        if (deviceNoteBuffer != null)
            buf.put(deviceNoteBuffer);
        // put version
        deviceVersionOffset = buf.position();
        if (deviceVersionBuffer != null)
            buf.put(deviceVersionBuffer);

        // final length
        int finalLength = buf.position();
        // set offsets
        buf.putShort(7, (short) contentOffset);
        buf.putShort(11, (short) deviceNoteOffset);
        buf.putShort(15, (short) deviceVersionOffset);

        byte[] pData = new byte[finalLength];
        System.arraycopy(buf.array(), 0, pData, 0, finalLength);

        return pData;
    }

    /**
     * Reads bytes 23..26 big-endian, which is where both builders put the session id. A null
     * buffer or one shorter than 27 bytes gives 0.
     */
    public static int readReplyIndex(byte[] pBuffer) {
        int iIndex = 0;
        if (pBuffer != null && pBuffer.length >= 27) {
            int iUlindex = pBuffer[23] & 0xFF;
            int iUhindex = pBuffer[24] & 0xFF;
            int iLindex = pBuffer[25] & 0xFF;
            int iHindex = pBuffer[26] & 0xFF;
            iIndex = (iUlindex << 24) | (iUhindex << 16) | (iLindex << 8) | iHindex;
        }
        return iIndex;
    }

    public int getReplyIndex() {
        return readReplyIndex(data);
    }

    /**
     * A null command matches none of these and yields false, so Builder falls back to the plain
     * frame.
     */
    private static boolean isSetCommand(ProtocolCommand cmd) {
        return cmd == ProtocolCommand.SET_HARDWARE_PARAMETER ||
                cmd == ProtocolCommand.FILE_START || cmd == ProtocolCommand.FILE_END ||
                cmd == ProtocolCommand.SET_GUID || cmd == ProtocolCommand.SET_CARD_NAME ||
                cmd == ProtocolCommand.SET_TIME_SWITCH ||
                cmd == ProtocolCommand.SET_IP_ADDRESS ||
                cmd == ProtocolCommand.SET_LISTEN_PORT ||
                cmd == ProtocolCommand.CLEAR_DATA ||
                cmd == ProtocolCommand.SET_SCREEN_PARAMETER ||
                cmd == ProtocolCommand.SET_TIME ||
                cmd == ProtocolCommand.SET_LUMINANCE ||
                cmd == ProtocolCommand.REBOOT ||
                cmd == ProtocolCommand.CHANGE_PROGRAM_INDEX ||
                cmd == ProtocolCommand.INIT_SEND_REAL_FILE ||
                cmd == ProtocolCommand.END_SEND_REAL_FILE ||
                cmd == ProtocolCommand.SEND_SMART_HEAD ||
                cmd == ProtocolCommand.COUNTING_TIMING ||
                cmd == ProtocolCommand.SET_PLAY_MODE ||
                cmd == ProtocolCommand.SET_DEVICE_LOCK ||
                cmd == ProtocolCommand.BIND_DEVICE;
    }

    public static class Builder {

        private ProtocolCommand command;
        private String cardId;
        private byte[] data;
        private int length;
        private String password;
        private boolean deviceLock;

        public Builder() {

        }

        /**
         * If no command was set, buildFrame's catch yields a frame whose data is null.
         */
        public Frame build() {
            byte[] data;
            if (deviceLock && isSetCommand(command)) {
                data = Frame.buildFrameWithExtra(command, cardId, this.data, length, password);

            } else {
                data = Frame.buildFrame(command, cardId, this.data, length);
            }
            Frame frame = new Frame();
            frame.data = data;
            frame.command = command;
            frame.cardId = cardId;
            return frame;
        }

        public Builder setCardId(String cardId) {
            this.cardId = cardId;
            return this;
        }

        public Builder setCommand(ProtocolCommand command) {
            this.command = command;
            return this;
        }

        /**
         * Uses the backing array up to the current position, so the buffer must be array-backed
         * and its written bytes must start at index 0.
         */
        public Builder setBuffer(ByteBuffer buf) {
            this.data = buf.array();
            this.length = buf.position();
            return this;
        }

        public Builder setData(byte[] data) {
            this.data = data;
            this.length = data.length;
            return this;
        }

        public Builder setDataRange(byte[] data, int length) {
            this.data = data;
            this.length = length;
            return this;
        }

        public Builder setDeviceLock(boolean deviceLock) {
            this.deviceLock = deviceLock;
            return this;
        }

        public Builder setPassword(String password) {
            this.password = password;
            return this;
        }
    }
}
