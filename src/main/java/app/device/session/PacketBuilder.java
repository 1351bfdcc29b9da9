/*
 * Builds the request packets for the device protocol into a ByteBuffer supplied by the caller.
 * Each packet is a 2-byte total length, a 2-byte command code and an optional payload. The Command
 * enum pairs each code with a length: for fixed packets that is the full size, and for variable
 * ones it is just the header. Each build method clears the buffer, writes the packet and leaves
 * position 0 with the limit at the packet length, so the buffer can be sent as it is. The shared
 * instance holds no state, so the buffer is the only thing a call changes.
 */
package app.device.session;

import app.fullcolor.service.CardDataParser;

import java.nio.ByteBuffer;

public class PacketBuilder {
    /**
     * Each request's answer has the next code, e.g. 23 and 24 for opening a file. Lengths are full
     * packet sizes, e.g. kFileContentAnswer is 8: the header plus a 4-byte status. For
     * kFileContentAsk, kOpenFileAsk and kClientInfoAsk the 4 is only the header before a variable
     * payload.
     */
    public enum Command {
        kUnknow((short)-1,(short)4), 
        kVersionAsk((short)11,(short)8),
        kVersionAnswer((short)12,(short)8), 
        kUpdateProjectAsk((short)13,(short)4),
        kUpdateProjectAnswer((short)14,(short)8), 
        kFreeSpaceSizeAsk((short)15,(short)12),
        kFreeSpaceSizeAnswer((short)16,(short)8), 
        kFileListAsk((short)17,(short)4),
        kFileListAnswer((short)18,(short)5), 
        kImcompleteFileAsk((short)19,(short)4),
        kImcompleteFileAnswer((short)20,(short)13), 
        kRemoveFileListAsk((short)21,(short)8),
        kRemoveFileListAnswer((short)22,(short)8), 
        kOpenFileAsk((short)23,(short)4),
        kOpenFileAnswer((short)24,(short)8), 
        kFileContentAsk((short)25,(short)4),
        kFileContentAnswer((short)26,(short)8), 
        kCloseFileAsk((short)27,(short)4),
        kCloseFileAnswer((short)28,(short)8), 
        kTransEndAsk((short)29,(short)4),
        kRecvEndAnswer((short)30,(short)4), 
        kUpdateProjectQuit((short)31,(short)4),
        kProjectQuitAnswer((short)32,(short)4), 
        kLightSetInAsk((short)47,(short)4),
        kLightSetInAnswer((short)48,(short)8), 
        kLightSetOutAsk((short)49,(short)4),
        kLightSetOutAnswer((short)50,(short)8),
        kLightFileAsk((short)51,(short)5),
        kLightFileAnswer((short)52,(short)8), 
        kTimeSetInAsk((short)53,(short)4), 
        kTimeSetInAnswer((short)54,(short)8),
        kTimeSetOutAsk((short)55,(short)4),
        kTimeSetOutAnswer((short)56,(short)8), 
        kSetTimeAsk((short)57,(short)12),
        kSetTimeAnswer((short)58,(short)8), 
        kGetTimeAsk((short)59,(short)4),
        kGetTimeAnswer((short)60,(short)12),
        kTcpHeartbeatPacketAsk((short)95,(short)4),
        kTcpHeartbeatPacketAnswer((short)96,(short)4), 
        kDeviceRebootInAsk((short)104,(short)4),
        kDeviceRebootInAnswer((short)105,(short)8), 
        kRebootBackAsk((short)106,(short)4),
        kRebootBackAnswer((short)107,(short)25), 
        kRebootSetAsk((short)108,(short)25),
        kRebootSetAnswer((short)109,(short)8), 
        kSwitchScreenInAsk((short)126,(short)4),
        kSwitchScreenInAnswer((short)127,(short)8), 
        kSwitchScreenOutAsk((short)128,(short)4),
        kSwitchScreenOutAnswer((short)129,(short)8), 
        kSwitchScreenFileAsk((short)130,(short)5),
        kSwitchScreenFileAnswer((short)131,(short)8), 
        kContentStartAsk((short)0x200,(short)8),
        kContentStartAnswer((short)0x201,(short)6), 
        kContentDataAsk((short)0x202,(short)6),
        kContentDataAnswer((short)0x203,(short)6), 
        kContentEndAsk((short)0x204,(short)6),
        kContentEndAnswer((short)0x205,(short)6),
        kAppExternInAsk((short)0x206,(short)4),
        kAppExternInAnswer((short)0x207,(short)8),
        kAppExternOutAsk((short)0x208,(short)4), 
        kAppExternOutAnswer((short)0x209,(short)8),
        kTcpTransInAsk((short)0x300,(short)4),
        kTcpTransInAnswer((short)0x301,(short)8),
        kTestDeviceLockerAsk((short)0x40A,(short)4),
        kTestDeviceLockerAnswer((short)0x40B,(short)5),
        kCheckDeviceLockerAsk((short)0x40C,(short)4),
        kCheckDeviceLockerAnswer((short)0x40D,(short)5), 
        kClientInfoAsk((short)0x410,(short)4), 
        kClientInfoAnswer((short)0x411,(short)5);
        private final short code;
        private final short length;

        private Command(short code, short length){
            this.code = code;
            this.length = length;
        }

        /**
         * Scans every constant in turn. Any unlisted code maps to kUnknow rather than null, so
         * callers can switch on the result directly.
         */
        public static Command fromCode(short code){
            for (Command type : Command.values()) {
                if (type.code == code) {
                    return type;
                }
            }
            return kUnknow;
        }
        public short getLength(){
            return length;
        }
        public short getCode(){
            return code;
        }
    }
    private PacketBuilder(){
    }
    private static PacketBuilder instance = null;
    /**
     * Creates the one instance lazily. The null check is repeated inside the lock so that two
     * threads racing past the first check still create only one.
     */
    public static PacketBuilder getInstance(){
        if(instance == null){
            synchronized(PacketBuilder.class){
                if(instance == null)
                    instance = new PacketBuilder();
            }
        }
        return instance;
    }
    /**
     * A header-only request: the 4-byte length is the whole packet, so only the length and code
     * are written. Several builders below share this shape.
     */
    public void buildAppExternIn(ByteBuffer buf){
        Command command = Command.kAppExternInAsk;
        short length = command.getLength();
        buf.clear();
        buf.putShort(length);
        buf.putShort(command.getCode());
        buf.position(0);
        buf.limit(length);
    }

    /**
     * The payload is the bytes CardDataParser.md5Bytes returns for the password, plus a NUL
     * terminator. The length is first written as 4, then patched once the payload size is known,
     * e.g. a 16-byte digest gives 4 + 16 + 1 = 21.
     */
    public void buildCheckDeviceLocker(ByteBuffer buf, String pwd){
        Command command = Command.kCheckDeviceLockerAsk;
        short length = command.getLength();
        buf.clear();
        buf.putShort(length);
        buf.putShort(command.getCode());
        byte [] pwdbytes = CardDataParser.md5Bytes(pwd);
        buf.put(pwdbytes);
        buf.put((byte)0);
        int total = length + pwdbytes.length + 1;
        buf.putShort(0, (short)total);
        buf.position(0);
        buf.limit(total);
    }

    /**
     * The length is patched from the buffer position after the terminator. getBytes uses the
     * platform default charset, UTF-8 on Android, so "abc" gives 8 and non-ASCII text counts its
     * encoded bytes. Text too long for the buffer makes put throw BufferOverflowException.
     */
    public void buildClientInfo(ByteBuffer buf, String info){
        int length;
        buf.clear();
        buf.putShort((short)0);//这里先用长度位填充一个short
        buf.putShort(Command.kClientInfoAsk.getCode());//指令
        buf.put(info.getBytes());//消息内容
        buf.put((byte)0);//添加一个0表示结束
        length = buf.position();//之前放的长度，设置到已经填到buf中去的字节数
        buf.putShort(0, (short)length);
        buf.position(0);
        buf.limit(length);
    }

    public void buildCloseFile(ByteBuffer buf){
        Command command = Command.kCloseFileAsk;
        short length = command.getLength();
        buf.clear();
        buf.putShort(length);
        buf.putShort(command.getCode());
        buf.position(0);
        buf.limit(length);
    }

    /**
     * Echoes seq after the header; 4 + 2 bytes makes the 6 of kContentDataAnswer.
     */
    public void buildContentData(ByteBuffer buf, short seq){
        Command command = Command.kContentDataAnswer;
        short length = command.getLength();
        buf.clear();
        buf.putShort(length);
        buf.putShort(command.getCode());
        buf.putShort(seq);
        buf.position(0);
        buf.limit(length);
    }

    public void buildContentEndAnswer(ByteBuffer buf, short seq){
        Command command = Command.kContentEndAnswer;
        short length = command.getLength();
        buf.clear();
        buf.putShort(length);
        buf.putShort(command.getCode());
        buf.putShort(seq);
        buf.position(0);
        buf.limit(length);
    }

    /**
     * The parameter named length is a payload value written after the header; len is the 6-byte
     * packet size, and the two are unrelated.
     */
    public void buildContentEnd(ByteBuffer buf, short length){
        Command command = Command.kContentEndAsk;
        short len = command.getLength();
        buf.clear();
        buf.putShort(len);
        buf.putShort(command.getCode());
        buf.putShort(length);
        buf.position(0);
        buf.limit(len);
    }

    public void buildContentStartAnswer(ByteBuffer buf, short seq){
        Command command = Command.kContentStartAnswer;
        short length = command.getLength();
        buf.clear();
        buf.putShort(length);
        buf.putShort(command.getCode());
        buf.putShort(seq);
        buf.position(0);
        buf.limit(length);
    }

    /**
     * Width and height, as two shorts after the header, fill the 8 bytes of kContentStartAsk.
     */
    public void buildContentStart(ByteBuffer buf, short width, short height){
        Command command = Command.kContentStartAsk;
        short length = command.getLength();
        buf.clear();
        buf.putShort(length);
        buf.putShort(command.getCode());
        buf.putShort(width);
        buf.putShort(height);
        buf.position(0);
        buf.limit(length);
    }

    /**
     * Always reports status 0. FileTransferSession sends it to accept each uploaded chunk, and
     * once to invite the first.
     */
    public void buildFileContentAnswer(ByteBuffer buf){
        Command command = Command.kFileContentAnswer;
        short length = command.getLength();
        buf.clear();
        buf.putShort(length);
        buf.putShort(command.getCode());
        buf.putInt(0);
        buf.position(0);
        buf.limit(length);
    }

    public void buildFileList(ByteBuffer buf){
        Command command = Command.kFileListAsk;
        short length = command.getLength();
        buf.clear();
        buf.putShort(length);
        buf.putShort(command.getCode());
        buf.position(0);
        buf.limit(length);
    }

    public void buildGetTime(ByteBuffer buf){
        Command command = Command.kGetTimeAsk;
        short length = command.getLength();
        buf.clear();
        buf.putShort(length);
        buf.putShort(command.getCode());
        buf.position(0);
        buf.limit(length);
    }

    public void buildTcpHeartbeat(ByteBuffer buf){
        Command command = Command.kTcpHeartbeatPacketAsk;
        short length = command.getLength();
        buf.clear();
        buf.putShort(length);
        buf.putShort(command.getCode());
        buf.position(0);
        buf.limit(length);
    }

    /**
     * The flag is inverted: true writes 0 and false writes 1, filling the fifth byte of
     * kLightFileAsk.
     */
    public void buildLightFile(ByteBuffer buf, boolean enable){
        Command command = Command.kLightFileAsk;
        short length = command.getLength();
        buf.clear();
        buf.putShort(length);
        buf.putShort(command.getCode());
        if(enable)
            buf.put((byte)0);
        else
            buf.put((byte)1);
        buf.position(0);
        buf.limit(length);
    }

    public void buildLightSetIn(ByteBuffer buf){
        Command command = Command.kLightSetInAsk;
        short length = command.getLength();
        buf.clear();
        buf.putShort(length);
        buf.putShort(command.getCode());
        buf.position(0);
        buf.limit(length);
    }

    /**
     * Writes the header, the path bytes and a NUL terminator, e.g. the 29-byte path
     * FileTransferSession passes gives 4 + 29 + 1 = 34. The path is copied into the backing array
     * without moving the position. The terminator is written explicitly because clear() only
     * resets indices and leaves old bytes in the array.
     */
    public void buildOpenFile(ByteBuffer buf, String path){
        Command command = Command.kOpenFileAsk;
        int length = command.getLength();
        byte[] pathBytes = path.getBytes();
        length += pathBytes.length + 1;
        buf.clear();
        buf.putShort((short)length);
        buf.putShort(command.getCode());
        System.arraycopy(pathBytes, 0, buf.array(), command.getLength(), pathBytes.length);
        buf.array()[length-1] = 0;
        buf.position(0);
        buf.limit(length);
    }

    /**
     * The header plus the 8 bytes of the long make the 12 of kSetTimeAsk; the value is written as
     * given.
     */
    public void buildSetTime(ByteBuffer buf, long time){
        Command command = Command.kSetTimeAsk;
        short length = command.getLength();
        buf.clear();
        buf.putShort(length);
        buf.putShort(command.getCode());
        buf.putLong(time);
        buf.position(0);
        buf.limit(length);
    }

    /**
     * The same inverted flag as buildLightFile. FileTransferSession passes uploading, so an upload
     * sends 0 and a download sends 1.
     */
    public void buildSwitchScreenFile(ByteBuffer buf, boolean enable){
        Command command = Command.kSwitchScreenFileAsk;
        short length = command.getLength();
        buf.clear();
        buf.putShort(length);
        buf.putShort(command.getCode());
        if(enable){
            buf.put((byte)0);
        }
        else 
            buf.put((byte)1);
        buf.position(0);
        buf.limit(length);
    }

    public void buildSwitchScreenIn(ByteBuffer buf){
        Command command = Command.kSwitchScreenInAsk;
        short length = command.getLength();
        buf.clear();
        buf.putShort(length);
        buf.putShort(command.getCode());
        buf.position(0);
        buf.limit(length);
    }

    public void buildTcpTransIn(ByteBuffer buf){
        Command command = Command.kTcpTransInAsk;
        short length = command.getLength();
        buf.clear();
        buf.putShort(length);
        buf.putShort(command.getCode());
        buf.position(0);
        buf.limit(length);
    }

    public void buildTestDeviceLocker(ByteBuffer buf){
        Command command = Command.kTestDeviceLockerAsk;
        short length = command.getLength();
        buf.clear();
        buf.putShort(length);
        buf.putShort(command.getCode());
        buf.position(0);
        buf.limit(length);
    }

    public void buildTimeSetIn(ByteBuffer buf){
        Command command = Command.kTimeSetInAsk;
        short length = command.getLength();
        buf.clear();
        buf.putShort(length);
        buf.putShort(command.getCode());
        buf.position(0);
        buf.limit(length);
    }

    /**
     * Appends a fixed 4-byte int after the header, filling the 8 bytes of kVersionAsk.
     */
    public void buildVersion(ByteBuffer buf){
        Command command = Command.kVersionAsk;
        short length = command.getLength();
        buf.clear();
        buf.putShort(length);
        buf.putShort(command.getCode());
        buf.putInt(0x1000007);
        buf.position(0);
        buf.limit(length);
    }
}
