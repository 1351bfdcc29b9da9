/*
 * Builds outgoing frames for a TCP command protocol inside a ByteBuffer that the caller supplies.
 * Each frame starts with a two-byte total length, then a two-byte command code from HProtocolCMD,
 * then any fixed payload. HProtocolCMD.GetCMD maps a received code back to its constant. Each Fill
 * method clears the buffer, writes the frame from offset zero, then sets position 0 and limit to
 * the frame length, so the buffer is ready to drain. Callers share one instance through
 * GetInstance; the only field is that static instance, so a call changes nothing but the buffer
 * passed in.
 */
package com.fenvinor.applibs.transmit.fullColor.TcpTrans;

import java.nio.ByteBuffer;

public class HProtocol {

    /**
     * Private, so instances come only from GetInstance.
     */
    private HProtocol() {
    }

    /**
     * Pairs each command code with its frame length in bytes, header included: kVersionAsk's 8 is
     * 2 for length, 2 for code and 4 for the version int. For kOpenFileAsk the length covers only
     * the header, because FillOpenFileAsk appends the file name after it.
     */
    public enum HProtocolCMD {
        /**
         * Fallback that GetCMD returns for any code not listed below.
         */
        kUnknow((short)-1, (short)4),

        // 版本号
        kVersionAsk((short)11, (short)8),
        kVersionAnswer((short)12, (short)8),

        // 文件信息, 大小
        kUpdateProjectAsk((short)13, (short)4),
        kUpdateProjectAnswer((short)14, (short)8),

        kFreeSpaceSizeAsk((short)15, (short)12),
        kFreeSpaceSizeAnswer((short)16, (short)8),

        kFileListAsk((short)17, (short)4),
        kFileListAnswer((short)18, (short)5),

        kImcompleteFileAsk((short)19, (short)4),
        kImcompleteFileAnswer((short)20, (short)13),

        kRemoveFileListAsk((short)21, (short)8),
        kRemoveFileListAnswer((short)22, (short)8),

        // 传输文件
        kOpenFileAsk((short)23, (short)4),
        kOpenFileAnswer((short)24, (short)8),

        kFileContentAsk((short)25, (short)4),
        kFileContentAnswer((short)26, (short)8),

        kCloseFileAsk((short)27, (short)4),
        kCloseFileAnswer((short)28, (short)8),

        // 传输结束
        kTransEndAsk((short)29, (short)4),
        kRecvEndAnswer((short)30, (short)4),

        // 退出更新
        kUpdateProjectQuit((short)31, (short)4),
        kProjectQuitAnswer((short)32, (short)4),

        // 开关屏文件上传
        kLightSetInAsk((short)47, (short)4),
        kLightSetInAnswer((short)48, (short)8),

        // 开关屏
        kLightSetOutAsk((short)49, (short)4),
        kLightSetOutAnswer((short)50, (short)8),

        // 开关屏文件加载
        kLightFileAsk((short)51, (short)5),
        kLightFileAnswer((short)52, (short)8),

        // 开关文件上传
        kTimeSetInAsk((short)53, (short)4),
        kTimeSetInAnswer((short)54, (short)8),

        // 开关时间
        kTimeSetOutAsk((short)55, (short)4),
        kTimeSetOutAnswer((short)56, (short)8),

        // 系统时间
        kSetTimeAsk((short)57, (short)12),
        kSetTimeAnswer((short)58, (short)8),

        kGetTimeAsk((short)59, (short)4),
        kGetTimeAnswer((short)60, (short)12),

        // 心跳包
        kTcpHeartbeatPacketAsk((short)95, (short)4),
        kTcpHeartbeatPacketAnswer((short)96, (short)4),

        // 定时重启
        kDeviceRebootInAsk((short)104, (short)4),
        kDeviceRebootInAnswer((short)105, (short)8),

        // 下次重启时间
        kRebootBackAsk((short)106, (short)4),
        kRebootBackAnswer((short)107, (short)25),

        /**
         * The 25 bytes match what FillRebootSetAsk writes: 4 header, 1 byte, two shorts of 2, four
         * single bytes, and three ints of 4.
         */
        kRebootSetAsk((short)108, (short)25), // 定时重启设置
        kRebootSetAnswer((short)109, (short)8),

        // 开关屏文件上传
        kSwitchScreenInAsk((short)126, (short)4),
        kSwitchScreenInAnswer((short)127, (short)8),

        // 开关屏
        kSwitchScreenOutAsk((short)128, (short)4),
        kSwitchScreenOutAnswer((short)129, (short)8),

        // 开关屏文件加载
        kSwitchScreenFileAsk((short)130, (short)5),
        kSwitchScreenFileAnswer((short)131, (short)8),

        // 控制下发
        kContentStartAsk((short)512, (short)8),
        kContentStartAnswer((short)513, (short)6),

        kContentDataAsk((short)514, (short)6),
        kContentDataAnswer((short)515, (short)6),

        kContentEndAsk((short)516, (short)6),
        kContentEndAnswer((short)517, (short)6),

        kAppExternInAsk((short)518, (short)4),
        kAppExternInAnswer((short)519, (short)8),

        kAppExternOutAsk((short)520, (short)4),
        kAppExternOutAnswer((short)521, (short)8),

        kTcpTransInAsk((short)768, (short)4),
        kTcpTransInAnswer((short)769, (short)8);

        private short value_;
        private short cmdLen_;

        HProtocolCMD(short v, short len) {
            value_ = v;
            cmdLen_= len;
        }

        public short GetValue() {
            return value_;
        }

        public short GetLenght() {
            return cmdLen_;
        }

        /**
         * Linear scan over values(); all listed codes are distinct, so at most one constant
         * matches. An unlisted code such as 33 falls through to kUnknow, so callers test for
         * kUnknow rather than null.
         */
        static public HProtocolCMD GetCMD(short val) {
            for (HProtocolCMD p : HProtocolCMD.values()) {
                if (p.value_ == val)
                    return p;
            }

            return kUnknow;
        }
    }

    /**
     * Sends length 8, code 11 and PROTOCOL_VERSION_V1_2 as a four-byte int in the buffer's byte
     * order.
     */
    public void FillVersionAsk(ByteBuffer bufer) {
        short l = HProtocolCMD.kVersionAsk.GetLenght();
        // clear() resets position to 0 and limit to capacity, so the header lands at offset 0 even
        // if the buffer was left drained or half written. Capacity must be at least l, or the puts
        // throw BufferOverflowException.
        bufer.clear();

        bufer.putShort(l);
        bufer.putShort(HProtocolCMD.kVersionAsk.GetValue());
        bufer.putInt(PROTOCOL_VERSION_V1_2);

        // Rewinding and limiting to l leaves exactly the frame readable. Here position already
        // equals l, so this matches flip().
        bufer.position(0);
        bufer.limit(l);
    }

    /**
     * Header-only request of 4 bytes with no payload. The other Fill methods below that take no
     * argument besides the buffer have the same shape.
     */
    public void FillUpdateProjectAsk(ByteBuffer bufer) {
        short l = HProtocolCMD.kUpdateProjectAsk.GetLenght();
        bufer.clear();

        bufer.putShort(l);
        bufer.putShort(HProtocolCMD.kUpdateProjectAsk.GetValue());

        bufer.position(0);
        bufer.limit(l);
    }

    /**
     * freeSize goes out as an eight-byte long after the header, which makes up the 12 bytes of
     * kFreeSpaceSizeAsk.
     */
    public void FillFreeSpaceSizeAsk(ByteBuffer bufer, long freeSize) {
        short l = HProtocolCMD.kFreeSpaceSizeAsk.GetLenght();
        bufer.clear();

        bufer.putShort(l);
        bufer.putShort(HProtocolCMD.kFreeSpaceSizeAsk.GetValue());
        bufer.putLong(freeSize);

        bufer.position(0);
        bufer.limit(l);
    }

    public void FillFileListAsk(ByteBuffer bufer) {
        short l = HProtocolCMD.kFileListAsk.GetLenght();
        bufer.clear();
        bufer.putShort(l);
        bufer.putShort(HProtocolCMD.kFileListAsk.GetValue());

        bufer.position(0);
        bufer.limit(l);
    }

    public void FillImcompleteFileAsk(ByteBuffer bufer) {
        short l = HProtocolCMD.kImcompleteFileAsk.GetLenght();
        bufer.clear();
        bufer.putShort(l);
        bufer.putShort(HProtocolCMD.kImcompleteFileAsk.GetValue());
        
        bufer.position(0);
        bufer.limit(l);
    }

    public void FillOpenFileAsk(ByteBuffer bufer, String fileName) {
        // The length counts the name's bytes plus one terminating zero byte. For example, "a.txt"
        // gives 4 + 5 + 1 = 10.
        byte[] nameBytes = fileName.getBytes();
        // getBytes() uses the platform default charset, so for non-ASCII names the byte count, and
        // with it the frame length, can exceed the character count.
        int totalLen = HProtocolCMD.kOpenFileAsk.GetLenght() + nameBytes.length + 1;
        bufer.clear();
        bufer.putShort((short)totalLen);
        bufer.putShort(HProtocolCMD.kOpenFileAsk.GetValue());
        // The name is copied straight into the backing array at offset 4, which needs a heap
        // buffer with an accessible array. This bypasses the buffer's position, which stays at 4.
        System.arraycopy(nameBytes, 0, bufer.array(), HProtocolCMD.kOpenFileAsk.GetLenght(), nameBytes.length);
        // The terminator is set explicitly because clear() does not zero earlier contents.
        bufer.array()[totalLen-1] = 0;

        // Position is still 4 here, so flip() would expose only the header. Setting position and
        // limit directly exposes the whole totalLen frame.
        bufer.position(0);
        bufer.limit(totalLen);
    }

    public void FillCloseFileAsk(ByteBuffer bufer) {
        short l = HProtocolCMD.kCloseFileAsk.GetLenght();
        bufer.clear();
        bufer.putShort(l);
        bufer.putShort(HProtocolCMD.kCloseFileAsk.GetValue());
        
        bufer.position(0);
        bufer.limit(l);
    }

    public void FillTransEndAsk(ByteBuffer bufer) {
        short l = HProtocolCMD.kTransEndAsk.GetLenght();
        bufer.clear();
        bufer.putShort(l);
        bufer.putShort(HProtocolCMD.kTransEndAsk.GetValue());
        
        bufer.position(0);
        bufer.limit(l);
    }

    public void FillUpdateProjectQuit(ByteBuffer bufer) {
        short l = HProtocolCMD.kUpdateProjectQuit.GetLenght();
        bufer.clear();
        bufer.putShort(l);
        bufer.putShort(HProtocolCMD.kUpdateProjectQuit.GetValue());
        
        bufer.position(0);
        bufer.limit(l);
    }

    public void FillLightSetInAsk(ByteBuffer bufer) {
        short l = HProtocolCMD.kLightSetInAsk.GetLenght();
        bufer.clear();
        bufer.putShort(l);
        bufer.putShort(HProtocolCMD.kLightSetInAsk.GetValue());

        bufer.position(0);
        bufer.limit(l);
    }

    /**
     * The flag byte is inverted relative to bOpen: true writes 0 and false writes 1, which
     * completes the 5-byte frame.
     */
    public void FillLightFileAsk(ByteBuffer bufer, boolean bOpen) {
        short l = HProtocolCMD.kLightFileAsk.GetLenght();
        bufer.clear();
        bufer.putShort(l);
        bufer.putShort(HProtocolCMD.kLightFileAsk.GetValue());
        if (bOpen)
            bufer.put((byte)0);
        else
            bufer.put((byte)1);

        bufer.position(0);
        bufer.limit(l);
    }

    /**
     * Builds an answer on this side: the header plus a four-byte zero, 8 bytes in all.
     */
    public void FillFileContentAnswer(ByteBuffer bufer) {
        short l = HProtocolCMD.kFileContentAnswer.GetLenght();
        bufer.clear();

        bufer.putShort(l);
        bufer.putShort(HProtocolCMD.kFileContentAnswer.GetValue());
        bufer.putInt(0);

        bufer.position(0);
        bufer.limit(l);
    }

    public void FillTcpTransInAsk(ByteBuffer bufer) {
        short l = HProtocolCMD.kTcpTransInAsk.GetLenght();
        bufer.clear();

        bufer.putShort(l);
        bufer.putShort(HProtocolCMD.kTcpTransInAsk.GetValue());

        bufer.position(0);
        bufer.limit(l);
    }

    public void FillTimeSetInAsk(ByteBuffer bufer) {
        short l = HProtocolCMD.kTimeSetInAsk.GetLenght();
        bufer.clear();
        bufer.putShort(l);
        bufer.putShort(HProtocolCMD.kTimeSetInAsk.GetValue());

        bufer.position(0);
        bufer.limit(l);
    }

    public void FillGetTimeAsk(ByteBuffer bufer) {
        short l = HProtocolCMD.kGetTimeAsk.GetLenght();
        bufer.clear();
        bufer.putShort(l);
        bufer.putShort(HProtocolCMD.kGetTimeAsk.GetValue());

        bufer.position(0);
        bufer.limit(l);
    }

    /**
     * ts is written as a raw eight-byte long with no conversion, so the caller must pass the value
     * the peer expects. Header plus long gives 12 bytes.
     */
    public void FillSetTimeAsk(ByteBuffer bufer, long ts) {
        short l = HProtocolCMD.kSetTimeAsk.GetLenght();
        bufer.clear();
        bufer.putShort(l);
        bufer.putShort(HProtocolCMD.kSetTimeAsk.GetValue());
        bufer.putLong(ts);

        bufer.position(0);
        bufer.limit(l);
    }

    /**
     * Heartbeat frames are header-only, 4 bytes, the same size as the kTcpHeartbeatPacketAnswer
     * entry.
     */
    public void FillHeartBeat(ByteBuffer bufer) {
        short l = HProtocolCMD.kTcpHeartbeatPacketAsk.GetLenght();
        bufer.clear();
        bufer.putShort(l);
        bufer.putShort(HProtocolCMD.kTcpHeartbeatPacketAsk.GetValue());

        bufer.position(0);
        bufer.limit(l);
    }

    public void FillDeviceRebootInAsk(ByteBuffer bufer) {
        short l = HProtocolCMD.kDeviceRebootInAsk.GetLenght();
        bufer.clear();
        bufer.putShort(l);
        bufer.putShort(HProtocolCMD.kDeviceRebootInAsk.GetValue());

        bufer.position(0);
        bufer.limit(l);
    }

    public void FillRebootBackAsk(ByteBuffer bufer) {
        short l = HProtocolCMD.kRebootBackAsk.GetLenght();
        bufer.clear();
        bufer.putShort(l);
        bufer.putShort(HProtocolCMD.kRebootBackAsk.GetValue());

        bufer.position(0);
        bufer.limit(l);
    }

    /**
     * Serialises the session fields in a fixed order that the peer reads by position. Each field's
     * Java type must fit its put call: byte for put, short for putShort, int for putInt. Changing
     * a type changes the frame size away from the 25 in kRebootSetAsk.
     */
    public void FillRebootSetAsk(ByteBuffer bufer, HDeviceRebootNet.HRebootSession session) {
        short l = HProtocolCMD.kRebootSetAsk.GetLenght();
        bufer.clear();
        bufer.putShort(l);
        bufer.putShort(HProtocolCMD.kRebootSetAsk.GetValue());

        // reboot, then time zone index and correction, then hour, minute, second and ms as single
        // bytes; reordering these shifts every later field.
        bufer.put(session.reboot);
        bufer.putShort(session.timeZoneIndex);
        bufer.putShort(session.timeZoneCorrection);

        bufer.put(session.hour);
        bufer.put(session.minute);
        bufer.put(session.second);
        bufer.put(session.ms);

        // The three ints fill bytes 13 to 24, ending exactly at the limit of 25.
        bufer.putInt(session.ployIndex);
        bufer.putInt(session.delayDay);
        bufer.putInt(session.weekFlag);

        bufer.position(0);
        bufer.limit(l);
    }

    public void FillAppExternInAsk(ByteBuffer bufer) {
        short l = HProtocolCMD.kAppExternInAsk.GetLenght();
        bufer.clear();
        bufer.putShort(l);
        bufer.putShort(HProtocolCMD.kAppExternInAsk.GetValue());

        bufer.position(0);
        bufer.limit(l);
    }

    /**
     * contentId and typeId follow the header as two shorts, for 8 bytes.
     */
    public void FillContentStartAsk(ByteBuffer bufer, short contentId, short typeId) {
        short l = HProtocolCMD.kContentStartAsk.GetLenght();
        bufer.clear();
        bufer.putShort(l);
        bufer.putShort(HProtocolCMD.kContentStartAsk.GetValue());

        bufer.putShort(contentId);
        bufer.putShort(typeId);

        bufer.position(0);
        bufer.limit(l);
    }

    /**
     * Echoes contentId as a short after the header, giving 6 bytes. FillContentDataAnswer,
     * FillContentEndAsk and FillContentEndAnswer use the same layout with their own codes.
     */
    public void FillContentStartAnswer(ByteBuffer bufer, short contentId) {
        short l = HProtocolCMD.kContentStartAnswer.GetLenght();
        bufer.clear();
        bufer.putShort(l);
        bufer.putShort(HProtocolCMD.kContentStartAnswer.GetValue());

        bufer.putShort(contentId);

        bufer.position(0);
        bufer.limit(l);
    }

    /**
     * Same 6-byte layout as FillContentStartAnswer, with code 515.
     */
    public void FillContentDataAnswer(ByteBuffer bufer, short contentId) {
        short l = HProtocolCMD.kContentDataAnswer.GetLenght();
        bufer.clear();
        bufer.putShort(l);
        bufer.putShort(HProtocolCMD.kContentDataAnswer.GetValue());

        bufer.putShort(contentId);

        bufer.position(0);
        bufer.limit(l);
    }

    /**
     * Code 516 with the contentId of the transfer being closed, 6 bytes.
     */
    public void FillContentEndAsk(ByteBuffer bufer, short contentId) {
        short l = HProtocolCMD.kContentEndAsk.GetLenght();
        bufer.clear();
        bufer.putShort(l);
        bufer.putShort(HProtocolCMD.kContentEndAsk.GetValue());

        bufer.putShort(contentId);

        bufer.position(0);
        bufer.limit(l);
    }

    /**
     * Code 517 echoing contentId, 6 bytes.
     */
    public void FillContentEndAnswer(ByteBuffer bufer, short contentId) {
        short l = HProtocolCMD.kContentEndAnswer.GetLenght();
        bufer.clear();
        bufer.putShort(l);
        bufer.putShort(HProtocolCMD.kContentEndAnswer.GetValue());

        bufer.putShort(contentId);

        bufer.position(0);
        bufer.limit(l);
    }

    public void FillSwitchScreenInAsk(ByteBuffer bufer) {
        short l = HProtocolCMD.kSwitchScreenInAsk.GetLenght();
        bufer.clear();
        bufer.putShort(l);
        bufer.putShort(HProtocolCMD.kSwitchScreenInAsk.GetValue());

        bufer.position(0);
        bufer.limit(l);
    }

    /**
     * Same inverted flag as FillLightFileAsk: bOpen true writes 0, false writes 1, in a 5-byte
     * frame with code 130.
     */
    public void FillSwitchScreenFileAsk(ByteBuffer bufer, boolean bOpen) {
        short l = HProtocolCMD.kSwitchScreenFileAsk.GetLenght();
        bufer.clear();
        bufer.putShort(l);
        bufer.putShort(HProtocolCMD.kSwitchScreenFileAsk.GetValue());
        if (bOpen)
            bufer.put((byte)0);
        else
            bufer.put((byte)1);

        bufer.position(0);
        bufer.limit(l);
    }

    /**
     * Lazily created shared instance, assigned only inside GetInstance.
     */
    private static HProtocol instance_ = null;

    /**
     * Check, lock, check again. The outer test skips locking once the instance exists. The inner
     * test, under the class lock, stops two threads that both saw null from each creating an
     * instance.
     */
    public static HProtocol GetInstance() {
        if (instance_ == null) {
            synchronized(HProtocol.class) {
                if (instance_ == null)
                    instance_ = new HProtocol();
            }
        }

        return instance_;
    }

    /**
     * Version codes. Within this class only V1_2 is sent, by FillVersionAsk. The three values
     * differ only in the lowest byte: 0x01000000, 0x01000002 and 0x01000003.
     */
    public final static int PROTOCOL_VERSION_V1_0 = 16777216;
    public final static int PROTOCOL_VERSION_V1_2 = 16777218;
    public final static int PROTOCOL_VERSION_V1_3 = 16777219;
}
