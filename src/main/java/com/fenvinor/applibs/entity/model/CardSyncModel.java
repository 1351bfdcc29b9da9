/*
 * Holds one connected card's settings and status in plain mutable fields, and adds helpers that
 * pack and unpack big-endian integers and bit flags. Each field has its own getter and setter,
 * which store and return values as given, with no range or cross-field checks. The helpers pair up
 * so that bytes written by one read back through the other: intTo2Bytes with getShortResult or
 * getShort, intTo3Byte with byteArray3ToInt, intTo4Bytes with getInt, and getSixBinaryToIntResult
 * with getSixBinaryResult. Array fields are kept and handed out by reference.
 */
package com.fenvinor.applibs.entity.model;

/**
 * This class stores information of a connected card.
 */
public class CardSyncModel {

    /**
     * Starts at 80 and keeps that value until setLineRemove runs; scanFrequence likewise starts at
     * 1 and ssFileId starts non-null, while every other field starts at zero, false or null.
     */
    private int lineRemove = 80;
    private String ssFileId = "";
    private int scanFrequence = 1;


    /**
     * Reads b[0], b[1] and b[2] as one unsigned 24-bit number, with b[0] most significant. Since
     * << binds tighter than &, each term is shifted first and then masked, which strips the sign
     * bits Java copies in from a negative byte. Example: {0x01, 0x02, (byte) 0xFF} gives 0x0102FF
     * = 66303. Results always fall in 0..16777215, bytes past the third are ignored, and a shorter
     * array throws ArrayIndexOutOfBoundsException.
     */
    public static int byteArray3ToInt(byte[] b) {

        return b[0] << 16 & 0xff0000 | b[1] << 8 & 0xff00 | b[2] << 0
                & 0xff;
    }

    /**
     * Gives the same result as byteArray3ToInt, but masks each byte to 0..255 before shifting; the
     * last term parses as (b[2] << 0) & 0xff, which equals b[2] & 0xff. Only the first three bytes
     * are read.
     */
    public static int byteArrayToInt(byte[] b) {

        return (b[0] & 0x000000ff) << 16 | (b[1] & 0x000000ff) << 8 | (b[2] << 0
                & 0x000000ff);
    }


    //3个字节按位组合成int，b[0]为最低位
    public static int getBinaryResult(byte[] b) {
        // With each byte 0 or 1, b[1] lands in bit 1 and b[2] in bit 2, so {1, 0, 1} gives 1 | 0 |
        // 4 = 5, within 0..7. A byte holding any other value ORs in all of its bits, so {2, 0, 0}
        // gives 2, the same as {0, 1, 0}.
        return b[0] & 0xff | (b[1] & 0xff) << 1 | (b[2] & 0xff) << 2;
    }

    //6个字节的二进制位转为int
    public static int getSixBinaryResult(byte[] b) {
        // Adds 2 to the power i for each b[i] that equals exactly 1, so b[0] is worth 1 and b[5]
        // is worth 32. Any other value, such as 2 or -1, counts as 0, unlike getBinaryResult,
        // which ORs raw bytes in. {1, 0, 1, 1, 0, 0} gives 1 + 4 + 8 = 13, results span 0..63, and
        // an array shorter than six throws ArrayIndexOutOfBoundsException.
        int resultTotal = 0;

        if (1 == b[0]) {

            resultTotal = 1;
        }
        if (1 == b[1]) {
            resultTotal = resultTotal + 2;
        }
        if (1 == b[2]) {
            resultTotal = resultTotal + 4;
        }
        if (1 == b[3]) {
            resultTotal = resultTotal + 8;
        }
        if (1 == b[4]) {
            resultTotal = resultTotal + 16;
        }
        if (1 == b[5]) {
            resultTotal = resultTotal + 32;
        }

        return resultTotal;
    }

    //int型转为二进制 6个字节
    public static byte[] getSixBinaryToIntResult(int resultVal) {
        // Inverse of getSixBinaryResult: slot i receives (resultVal >> i) & 1, lowest bit first,
        // so 13 gives {1, 0, 1, 1, 0, 0}. Bits above 5 are dropped, so 77 (binary 1001101) yields
        // the same array as 13, and -1 yields six ones because >> copies the sign bit down.
        byte[] arrBuff = new byte[6];

        for (int i = 0; i < 6; i++) {

            arrBuff[i] = (byte) (resultVal >> i & 1);
        }
        return arrBuff;
    }


    /**
     * Seven independent byte values with plain accessors; getInt and getShort take their bytes as
     * arguments and do not read these fields, so callers must pass them in explicitly.
     */
    private byte byte1;
    private byte byte2;
    private byte byte3;
    private byte byte4;
    private byte byte5;
    private byte byte6;
    private byte byte7;

    public byte getByte1() {
        return byte1;
    }

    public byte getByte2() {
        return byte2;
    }

    public byte getByte3() {
        return byte3;
    }

    public byte getByte4() {
        return byte4;
    }

    public byte getByte5() {
        return byte5;
    }

    public byte getByte6() {
        return byte6;
    }

    public byte getByte7() {
        return byte7;
    }

    public void setByte1(byte byte1) {
        this.byte1 = byte1;
    }

    public void setByte2(byte byte2) {
        this.byte2 = byte2;
    }

    public void setByte3(byte byte3) {
        this.byte3 = byte3;
    }

    public void setByte4(byte byte4) {
        this.byte4 = byte4;
    }

    public void setByte5(byte byte5) {
        this.byte5 = byte5;
    }

    public void setByte6(byte byte6) {
        this.byte6 = byte6;
    }

    public void setByte7(byte byte7) {
        this.byte7 = byte7;
    }

    //4个字节转化成32位的int
    public int getInt(byte b1, byte b2, byte b3, byte b4) {
        // Joins four bytes with b1 most significant; masking each byte with 0xFF before shifting
        // keeps a negative byte from filling the higher bits with ones. Example: 0x12, 0x34, 0x56,
        // 0x78 gives 0x12345678, and a b1 of 0x80 or more gives a negative int. intTo4Bytes
        // reverses it, and it reads no instance state.
        return (((b1 & 0XFF) << 24) |
                ((b2 & 0xFF) << 16) |
                ((b3 & 0xFF) << 8) |
                (b4 & 0xFF));
    }

    //字节转化成16位的short
    public short getShort(byte b1, byte b2) {
        // b1 becomes the high byte and b2 the low byte; the cast to short turns values from 0x8000
        // up negative, so 0x01, 0x2C gives 300 but 0xFF, 0xFE gives -2.
        return (short) (((b1 & 0xFF) << 8) |
                (b2 & 0xFF));
    }

    //字节转化成16位的short
    public static short getShortResult(byte b1, byte b2) {
        // Static form of getShort with the same arithmetic. It reverses intTo2Bytes:
        // intTo2Bytes(300) = {0x01, 0x2C} reads back as 300, while 40000 reads back as 40000 -
        // 65536 = -25536.
        return (short) (((b1 & 0xFF) << 8) |
                (b2 & 0xFF));
    }

    //int的低16位转化成2个字节
    public static byte[] intTo2Bytes(int s) {
        // High byte first; bits above 15 are dropped, so 70000 (0x11170) gives {0x11, 0x70}, the
        // same bytes as 4464 (0x1170).
        byte[] targets = new byte[2];
        targets[0] = (byte) (s >> 8 & 0xFF);
        targets[1] = (byte) (s & 0xFF);
        return targets;
    }

    public static byte[] intTo3Byte(int s) {
        // Takes the low 24 bits, most significant first: 66051 (0x010203) gives {0x01, 0x02,
        // 0x03}, and byteArray3ToInt restores any input in 0..16777215. Higher bits are lost, so
        // -1 gives {0xFF, 0xFF, 0xFF}, which reads back as 16777215.
        byte[] targets = new byte[3];
        targets[0] = (byte) (s >> 16 & 0xFF);
        targets[1] = (byte) (s >> 8 & 0xFF);
        targets[2] = (byte) (s >> 0 & 0xFF);
        return targets;
    }

    public static byte[] intTo4Bytes(int a) {

        // Takes all 32 bits, most significant first, so getInt restores every int exactly; -2
        // gives {0xFF, 0xFF, 0xFF, 0xFE}, with each slot holding the signed byte -1 or -2.
        return new byte[]{
                (byte) ((a >> 24) & 0xFF),
                (byte) ((a >> 16) & 0xFF),
                (byte) ((a >> 8) & 0xFF),
                (byte) (a & 0xFF)
        };
    }

    private boolean bUseTimerSwitch;            //定时开关屏
    /**
     * This array and the two int arrays below are set separately; nothing here makes their lengths
     * agree, and each stays null until its setter runs.
     */
    private boolean[] bArrUseBright;
    private int[] nArrBrightTime;
    private int[] nArrBrightValue;
    private int bUse138;            //138状态
    private int nLockingPolarity;
    private int nOEPolarity;

    /**
     * nCurPlayProgramIndex is stored apart from this count, and no check keeps it below
     * nProgramCount.
     */
    private int nProgramCount;
    private int nCurPlayProgramIndex;
    private int nBrightnessMode;                //亮度模式
    private int nCustomBrightValue;             //自定义亮度
    private int nShutDownTime;
    private int nBootuUpTime;
    private int nScreenWidth;
    private int nRefreshFrequency;
    private int nScreenHeight;
    private int nDataPolarity;
    private int nDataMirror;
    private int nCardType;
    private boolean isDoubleSidedScreen;

    //顶部，中部，底部区域
    private int nTopx;
    private int nTopy;
    private int nTopWidth;
    private int nTopHeight;
    private int nCenterX;              //中部区域x坐标
    private int nCenterY;
    private int nCenterWidth;
    private int nCenterHeight;
    private int nBottomX;
    private int nBottomY;
    private int nBottomWidth;
    private int nBottomHeight;

    private int clk;
    private int clkWidth;

    private int nPlayModel;

    /**
     * Both ports are plain ints; their setters accept any value, including ones outside 0..65535.
     */
    private int nUDPPort;
    private int nTCPPort;

    private boolean isRememberLastProgram;

    private int nScreenColor;
    private int nScreenType;
    private int curWidth;
    private int curHeight;
    private int singleWidth;
    private int singleHeight;
    private int nIPMode;
    /**
     * These string fields stay null until set; ssFileId is the only string with an initial value.
     */
    private String strCardID;
    private String strCardMAC;
    private String strCardName;
    private String strCardIp;
    private String strCardMask;
    private String strCardGate;
    private String strProductionDate;
    private String strVersion;
    private int nCardTemperature;   //板卡温度
    private int nCardHumidity;      //板卡湿度
    private int nCardTime;         //板卡时间

    /**
     * Kept by reference, like the brightness arrays, and null until setnButtonUsage runs.
     */
    private int[] nButtonUsage;
    private int nScreenGray;

    private int nCurDeviceStatus;

    private int nBaudRate0;
    private int nBaudRate1;

    /**
     * Returns the initial non-null value until setSsFileId replaces it; the setter also accepts
     * null.
     */
    public String getSsFileId() {
        return ssFileId;
    }

    public void setSsFileId(String ssFileId) {
        this.ssFileId = ssFileId;
    }


    /**
     * Hands out the stored array itself, so writing to its elements changes this model without a
     * setter call.
     */
    public boolean[] getbArrUseBright() {
        return bArrUseBright;
    }

    /**
     * Keeps the caller's array rather than a copy, so later changes made by the caller show up
     * here.
     */
    public void setbArrUseBright(boolean[] bArrUseBright) {
        this.bArrUseBright = bArrUseBright;
    }

    public int[] getnArrBrightTime() {
        return nArrBrightTime;
    }

    public void setnArrBrightTime(int[] nArrBrightTime) {
        this.nArrBrightTime = nArrBrightTime;
    }

    public int[] getnArrBrightValue() {
        return nArrBrightValue;
    }

    public void setnArrBrightValue(int[] nArrBrightValue) {
        this.nArrBrightValue = nArrBrightValue;
    }

    public int getbUse138() {
        return bUse138;
    }

    public void setbUse138(int bUse138) {
        this.bUse138 = bUse138;
    }

    public int getnLockingPolarity() {
        return nLockingPolarity;
    }

    public void setnLockingPolarity(int nLockingPolarity) {
        this.nLockingPolarity = nLockingPolarity;
    }

    public int getnOEPolarity() {
        return nOEPolarity;
    }

    public void setnOEPolarity(int nOEPolarity) {
        this.nOEPolarity = nOEPolarity;
    }

    public int getnBrightnessMode() {
        return nBrightnessMode;
    }

    public void setnBrightnessMode(int nBrightnessMode) {
        this.nBrightnessMode = nBrightnessMode;
    }

    public int getnCustomBrightValue() {
        return nCustomBrightValue;
    }

    public void setnCustomBrightValue(int nCustomBrightValue) {
        this.nCustomBrightValue = nCustomBrightValue;
    }

    public int getnShutDownTime() {
        return nShutDownTime;
    }

    public void setnShutDownTime(int nShutDownTime) {
        this.nShutDownTime = nShutDownTime;
    }

    public int getnProgramCount() {
        return nProgramCount;
    }

    public void setnProgramCount(int nProgramCount) {
        this.nProgramCount = nProgramCount;
    }

    public int getnCurPlayProgramIndex() {
        return nCurPlayProgramIndex;
    }

    public void setnCurPlayProgramIndex(int nCurPlayProgramIndex) {
        this.nCurPlayProgramIndex = nCurPlayProgramIndex;
    }

    public boolean getbUseTimerSwitch() {
        return bUseTimerSwitch;
    }

    public void setbUseTimerSwitch(boolean bUseTimerSwitch) {
        this.bUseTimerSwitch = bUseTimerSwitch;
    }


    //定时开关屏
    public int getnBootuUpTime() {
        return nBootuUpTime;
    }

    public void setnBootuUpTime(int nBootuUpTime) {
        this.nBootuUpTime = nBootuUpTime;
    }

    public int getnScreenWidth() {
        return nScreenWidth;
    }

    public void setnScreenWidth(int nScreenWidth) {
        this.nScreenWidth = nScreenWidth;
    }

    public int getnRefreshFrequency() {
        return nRefreshFrequency;
    }

    public void setnRefreshFrequency(int nRefreshFrequency) {
        this.nRefreshFrequency = nRefreshFrequency;
    }

    public int getnScreenHeight() {
        return nScreenHeight;
    }

    public void setnScreenHeight(int nScreenHeight) {
        this.nScreenHeight = nScreenHeight;
    }

    public int getnDataPolarity() {
        return nDataPolarity;
    }

    public void setnDataPolarity(int nDataPolarity) {
        this.nDataPolarity = nDataPolarity;
    }

    public int getnDataMirror() {
        return nDataMirror;
    }

    public void setnDataMirror(int nDataMirror) {
        this.nDataMirror = nDataMirror;
    }

    public int getnCardType() {
        return nCardType;
    }

    public void setnCardType(int nCardType) {
        this.nCardType = nCardType;
    }

    public boolean isDoubleSidedScreen() {
        return isDoubleSidedScreen;
    }

    /**
     * The parameter name differs from the field name, so the unqualified name on the left is the
     * field itself.
     */
    public void setDoubleSidedScreen(boolean doubleSidedScreen) {
        isDoubleSidedScreen = doubleSidedScreen;
    }

    public int getnTopx() {
        return nTopx;
    }

    public void setnTopx(int nTopx) {
        this.nTopx = nTopx;
    }

    public int getnTopy() {
        return nTopy;
    }

    public void setnTopy(int nTopy) {
        this.nTopy = nTopy;
    }

    public int getnTopWidth() {
        return nTopWidth;
    }

    public void setnTopWidth(int nTopWidth) {
        this.nTopWidth = nTopWidth;
    }

    public int getnTopHeight() {
        return nTopHeight;
    }

    public void setnTopHeight(int nTopHeight) {
        this.nTopHeight = nTopHeight;
    }

    public int getnCenterX() {
        return nCenterX;
    }

    public void setnCenterX(int nCenterX) {
        this.nCenterX = nCenterX;
    }

    public int getnCenterY() {
        return nCenterY;
    }

    public void setnCenterY(int nCenterY) {
        this.nCenterY = nCenterY;
    }

    public int getnCenterWidth() {
        return nCenterWidth;
    }

    public void setnCenterWidth(int nCenterWidth) {
        this.nCenterWidth = nCenterWidth;
    }

    public int getnCenterHeight() {
        return nCenterHeight;
    }

    public void setnCenterHeight(int nCenterHeight) {
        this.nCenterHeight = nCenterHeight;
    }

    public int getnBottomX() {
        return nBottomX;
    }

    public void setnBottomX(int nBottomX) {
        this.nBottomX = nBottomX;
    }

    public int getnBottomY() {
        return nBottomY;
    }

    public void setnBottomY(int nBottomY) {
        this.nBottomY = nBottomY;
    }

    public int getnBottomWidth() {
        return nBottomWidth;
    }

    public void setnBottomWidth(int nBottomWidth) {
        this.nBottomWidth = nBottomWidth;
    }

    public int getnBottomHeight() {
        return nBottomHeight;
    }

    public void setnBottomHeight(int nBottomHeight) {
        this.nBottomHeight = nBottomHeight;
    }

    public int getCLK() {
        return clk;
    }

    public void setCLK(int CLK) {
        this.clk = CLK;
    }

    public int getClkWidth() {
        return clkWidth;
    }

    public void setClkWidth(int clkWidth) {
        this.clkWidth = clkWidth;
    }

    public int getnPlayModel() {
        return nPlayModel;
    }

    public void setnPlayModel(int nPlayModel) {
        this.nPlayModel = nPlayModel;
    }


    public int getnUDPPort() {
        return nUDPPort;
    }

    public void setnUDPPort(int nUDPPort) {
        this.nUDPPort = nUDPPort;
    }


    public int getnTCPPort() {
        return nTCPPort;
    }

    public void setnTCPPort(int nTCPPort) {
        this.nTCPPort = nTCPPort;
    }

    public boolean getIsRememberLastProgram() {
        return isRememberLastProgram;
    }

    /**
     * Paired with getIsRememberLastProgram; because the parameter name differs from the field
     * name, the bare name on the left refers to the field.
     */
    public void setRememberLastProgram(boolean rememberLastProgram) {
        isRememberLastProgram = rememberLastProgram;
    }


    public int getnScreenColor() {
        return nScreenColor;
    }

    public void setnScreenColor(int nScreenColor) {
        this.nScreenColor = nScreenColor;
    }


    public int getnScreenType() {
        return nScreenType;
    }

    public void setnScreenType(int nScreenType) {
        this.nScreenType = nScreenType;
    }

    public int getCurWidth() {
        return curWidth;
    }

    public void setCurWidth(int curWidth) {
        this.curWidth = curWidth;
    }

    public int getCurHeight() {
        return curHeight;
    }

    public void setCurHeight(int curHeight) {
        this.curHeight = curHeight;
    }

    public int getSingleWidth() {
        return singleWidth;
    }

    public void setSingleWidth(int singleWidth) {
        this.singleWidth = singleWidth;
    }

    public int getSingleHeight() {
        return singleHeight;
    }

    public void setSingleHeight(int singleHeight) {
        this.singleHeight = singleHeight;
    }

    public int getnIPMode() {
        return nIPMode;
    }

    public void setnIPMode(int nIPMode) {
        this.nIPMode = nIPMode;
    }

    public String getStrCardID() {
        return strCardID;
    }

    public void setStrCardID(String strCardID) {
        this.strCardID = strCardID;
    }

    public String getStrCardMAC() {
        return strCardMAC;
    }

    public void setStrCardMAC(String strCardMAC) {
        this.strCardMAC = strCardMAC;
    }

    public String getStrCardName() {
        return strCardName;
    }

    public void setStrCardName(String strCardName) {
        this.strCardName = strCardName;
    }

    public String getStrCardIp() {
        return strCardIp;
    }

    public void setStrCardIp(String strCardIp) {
        this.strCardIp = strCardIp;
    }

    public String getStrCardMask() {
        return strCardMask;
    }

    public void setStrCardMask(String strCardMask) {
        this.strCardMask = strCardMask;
    }

    public String getStrCardGate() {
        return strCardGate;
    }

    public void setStrCardGate(String strCardGate) {
        this.strCardGate = strCardGate;
    }

    public String getStrProductionDate() {
        return strProductionDate;
    }

    public void setStrProductionDate(String strProductionDate) {
        this.strProductionDate = strProductionDate;
    }

    public String getStrVersion() {
        return strVersion;
    }

    public void setStrVersion(String strVersion) {
        this.strVersion = strVersion;
    }

    public int getLineRemove() {
        return lineRemove;
    }

    public void setLineRemove(int lineRemove) {
        this.lineRemove = lineRemove;
    }

    public int getScanFrequence() {
        return scanFrequence;
    }

    public void setScanFrequence(int scanFrequence) {
        this.scanFrequence = scanFrequence;
    }

    public int getnCardTemperature() {
        return nCardTemperature;
    }

    /**
     * Temperature, humidity and time are stored exactly as given; this class applies no unit or
     * scale conversion.
     */
    public void setnCardTemperature(int nCardTemperature) {
        this.nCardTemperature = nCardTemperature;
    }

    public int getnCardHumidity() {
        return nCardHumidity;
    }

    public void setnCardHumidity(int nCardHumidity) {
        this.nCardHumidity = nCardHumidity;
    }

    public int getnCardTime() {
        return nCardTime;
    }

    public void setnCardTime(int nCardTime) {
        this.nCardTime = nCardTime;
    }

    /**
     * Returns the stored array itself, or null if setnButtonUsage was never called.
     */
    public int[] getnButtonUsage() {
        return nButtonUsage;
    }

    public void setnButtonUsage(int[] nButtonUsage) {
        this.nButtonUsage = nButtonUsage;
    }

    public int getnScreenGray() {
        return nScreenGray;
    }

    public void setnScreenGray(int nScreenGray) {
        this.nScreenGray = nScreenGray;
    }

    public int getnCurDeviceStatus() {
        return nCurDeviceStatus;
    }

    public void setnCurDeviceStatus(int nCurDeviceStatus) {
        this.nCurDeviceStatus = nCurDeviceStatus;
    }

    public int getnBaudRate0() {
        return nBaudRate0;
    }

    public void setnBaudRate0(int nBaudRate0) {
        this.nBaudRate0 = nBaudRate0;
    }

    public int getnBaudRate1() {
        return nBaudRate1;
    }

    public void setnBaudRate1(int nBaudRate1) {
        this.nBaudRate1 = nBaudRate1;
    }

}
