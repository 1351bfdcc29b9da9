/*
 * Builds the fixed-layout byte blocks of a card configuration packet. buildCardParams assembles a
 * 66-byte parameter block from a SimpleColorCard and optional overrides. It takes its switch
 * section from buildSwitchBytes and its brightness section from buildBrightFromParams, which
 * repairs out-of-range screen values before buildBrightBytes encodes them. wrapWithLength prefixes
 * any block with two bytes carrying its length. All methods are static and share no state.
 */
package app.cardconfig;

import app.util.ByteUtil;

import com.fenvinor.applibs.entity.model.BrightModel;
import com.fenvinor.applibs.entity.model.CardSyncModel;
import com.fenvinor.applibs.entity.model.simplecolor.ScreenParams;
import com.fenvinor.applibs.entity.model.simplecolor.SimpleColorCard;

public class CardPacketBuilder {

    /**
     * Auto gives 1 and ByTimePeriod gives 2; Default, any other value and null give 0.
     */
    private static int brightTypeCode(BrightModel.BrightType type) {
        if (BrightModel.BrightType.Auto == type) {
            return 1;
        } else if (BrightModel.BrightType.ByTimePeriod == type) {
            return 2;
        }
        return 0;
    }

    /**
     * Lays out 14 bytes: the type code, an enable flag byte, three level bytes, then three 3-byte
     * start times at offsets 5, 8 and 11. enable, levels and startTimes need at least three
     * entries each, or an ArrayIndexOutOfBoundsException is thrown.
     */
    public static byte[] buildBrightBytes(
            BrightModel.BrightType brightType, int defaultLevel, boolean[] enable,
            int[] levels, int[] startTimes
    ) {
        int count = 14;
        byte[] bytes = new byte[count];
        bytes[0] = (byte) brightTypeCode(brightType);

        // The three enable flags become 0 or 1 in slot order and are merged into one byte by
        // CardSyncModel.getBinaryResult.
        byte flag = (byte) CardSyncModel.getBinaryResult(new byte[]{
                (byte) (enable[0] ? 1 : 0),
                (byte) (enable[1] ? 1 : 0),
                (byte) (enable[2] ? 1 : 0)
        });
        bytes[1] = flag;

        // In Default mode the first level byte carries defaultLevel instead of levels[0]. Levels
        // arrive doubled and are halved after device conversion, and integer division drops any
        // odd remainder.
        if (brightType == BrightModel.BrightType.Default) {
            bytes[2] = (byte) (ByteUtil.toDeviceLevel(defaultLevel) / 2);
        } else {
            bytes[2] = (byte) (ByteUtil.toDeviceLevel(levels[0]) / 2);
        }
        bytes[3] = (byte) (ByteUtil.toDeviceLevel(levels[1]) / 2);
        bytes[4] = (byte) (ByteUtil.toDeviceLevel(levels[2]) / 2);

        byte[] time1Bytes = CardSyncModel.intTo3Byte(startTimes[0]);
        bytes[5] = time1Bytes[0];
        bytes[6] = time1Bytes[1];
        bytes[7] = time1Bytes[2];

        byte[] time2Bytes = CardSyncModel.intTo3Byte(startTimes[1]);
        bytes[8] = time2Bytes[0];
        bytes[9] = time2Bytes[1];
        bytes[10] = time2Bytes[2];

        byte[] time3Bytes = CardSyncModel.intTo3Byte(startTimes[2]);
        bytes[11] = time3Bytes[0];
        bytes[12] = time3Bytes[1];
        bytes[13] = time3Bytes[2];

        return bytes;
    }

    /**
     * The length counts the two prefix bytes, so 14 data bytes give 16 at index 1. Only its low 8
     * bits are kept, so a total of 300 is stored as 44.
     */
    public static byte[] wrapWithLength(byte[] data) {
        byte[] wrapped = new byte[data.length + 2];
        wrapped[0] = 0;
        wrapped[1] = (byte) (wrapped.length);
        System.arraycopy(data, 0, wrapped, 2, data.length);
        return wrapped;
    }

    private static byte[] buildBrightFromParams(ScreenParams screenParams) {
        BrightModel.BrightType brightType = screenParams.getBrightType();
        boolean[] enable = {
                screenParams.getIsFirstBrightEnable(),
                screenParams.getIsSecondBrightEnable(),
                screenParams.getIsThirdBrightEnable()
        };
        // Levels are doubled here and halved again in buildBrightBytes.
        int[] levels = {
                screenParams.getFirstBrightValue() * 2,
                screenParams.getSecondBrightValue() * 2,
                screenParams.getThirdBrightValue() * 2
        };
        int defaultLevel = screenParams.getDefaultBrightValue() * 2;
        int[] startTimes = {
                screenParams.getFirstBrightTimeSeconds(),
                screenParams.getSecondBrightTimeSeconds(),
                screenParams.getThirdBrightTimeSeconds()
        };

        // A doubled level outside 2..98 falls back to 98. A raw 0 becomes 98, raw 1..49 pass
        // unchanged, and a raw 50 (doubled to 100) becomes 98.
        if (defaultLevel < 2 || defaultLevel > 98) {
            defaultLevel = 98;
        }
        for (int i = 0; i < 3; i++) {
            if (levels[i] < 2 || levels[i] > 98) {
                levels[i] = 98;
            }
        }
        // A start time outside 0..86400 is reset to 0 and its slot is disabled. A ByTimePeriod
        // screen then falls back to Default, so byte 2 carries defaultLevel instead of the first
        // level.
        for (int i = 0; i < 3; i++) {
            if (startTimes[i] < 0 || startTimes[i] > 86400) {
                startTimes[i] = 0;
                enable[i] = false;
                if (brightType == BrightModel.BrightType.ByTimePeriod) {
                    brightType = BrightModel.BrightType.Default;
                }
            }
        }

        return buildBrightBytes(brightType, defaultLevel, enable, levels, startTimes);
    }

    /**
     * Seven bytes: the on time at 0..2, the off time at 3..5, and the auto flag as 1 or 0 at 6.
     */
    public static byte[] buildSwitchBytes(int switchOn, int switchOff, boolean autoOn) {
        byte[] bytes = new byte[7];
        System.arraycopy(CardSyncModel.intTo3Byte(switchOn), 0, bytes, 0, 3);
        System.arraycopy(CardSyncModel.intTo3Byte(switchOff), 0, bytes, 3, 3);
        bytes[6] = (byte) (autoOn ? 1 : 0);
        return bytes;
    }

    /**
     * A resized width or height of 0 means the card's own size is used. Any exception while
     * reading the card, such as a null size, switch or screen parameter object, is printed and
     * null is returned, so callers must check for null.
     */
    public static byte[] buildCardParams(
            SimpleColorCard simpleColorCard,
            int resizedWidth,
            int resizedHeight,
            boolean autoSwitch,
            SimpleColorCard.ColorMode newColorMode,
            SimpleColorCard.GrayMode newGrayMode
    ) {
        try {
            byte[] data = new byte[66];
            // Fixed 4-byte header; byte 3 holds 66, the length of this block.
            data[0] = 72;
            data[1] = 83;
            data[2] = 0;
            data[3] = 66;

            byte[] sizeW, sizeH;
            if (resizedWidth == 0) {
                sizeW = CardSyncModel.intTo2Bytes(simpleColorCard.getSize().getWidth());
            } else {
                sizeW = CardSyncModel.intTo2Bytes(resizedWidth);
            }
            if (resizedHeight == 0) {
                sizeH = CardSyncModel.intTo2Bytes(simpleColorCard.getSize().getHeight());
            } else {
                sizeH = CardSyncModel.intTo2Bytes(resizedHeight);
            }
            data[4] = sizeW[0];
            data[5] = sizeW[1];
            data[6] = sizeH[0];
            data[7] = sizeH[1];

            // Bytes 8..11 stay zero.
            for (int i = 0; i < 4; i++) {
                data[8 + i] = 0;
            }

            SimpleColorCard.SwitchParams switchParams = simpleColorCard.getSwitchParams();
            byte[] switchBytes = buildSwitchBytes(
                    switchParams.getSwitchOnTime(),
                    switchParams.getSwitchOffTime(),
                    switchParams.getEnable()
            );
            // The switch bytes fill 12..18, and the 14 brightness bytes follow at 19..32.
            System.arraycopy(switchBytes, 0, data, 12, switchBytes.length);

            ScreenParams screenParams = simpleColorCard.getScreenParams();
            byte[] brightBytes = buildBrightFromParams(screenParams);
            System.arraycopy(brightBytes, 0, data, 19, brightBytes.length);

            data[33] = (byte) simpleColorCard.getPlayModeValue();
            data[34] = (byte) simpleColorCard.getScreenTypeValue();

            // Offsets 35..58 hold twelve 2-byte values: x, y, width and height for the top, middle
            // and bottom regions in turn.
            byte[] topX = CardSyncModel.intTo2Bytes(screenParams.getTopX());
            data[35] = topX[0];
            data[36] = topX[1];
            byte[] topY = CardSyncModel.intTo2Bytes(screenParams.getTopY());
            data[37] = topY[0];
            data[38] = topY[1];

            topY = CardSyncModel.intTo2Bytes(screenParams.getTopY());
            data[37] = topY[0];
            data[38] = topY[1];

            byte[] topW = CardSyncModel.intTo2Bytes(screenParams.getTopWidth());
            data[39] = topW[0];
            data[40] = topW[1];
            byte[] topH = CardSyncModel.intTo2Bytes(screenParams.getTopHeight());
            data[41] = topH[0];
            data[42] = topH[1];

            byte[] midX = CardSyncModel.intTo2Bytes(screenParams.getMiddleX());
            data[43] = midX[0];
            data[44] = midX[1];
            byte[] midY = CardSyncModel.intTo2Bytes(screenParams.getMiddleY());
            data[45] = midY[0];
            data[46] = midY[1];
            byte[] midW = CardSyncModel.intTo2Bytes(screenParams.getMiddleWidth());
            data[47] = midW[0];
            data[48] = midW[1];
            byte[] midH = CardSyncModel.intTo2Bytes(screenParams.getMiddleHeight());
            data[49] = midH[0];
            data[50] = midH[1];

            byte[] botX = CardSyncModel.intTo2Bytes(screenParams.getBottomX());
            data[51] = botX[0];
            data[52] = botX[1];
            byte[] botY = CardSyncModel.intTo2Bytes(screenParams.getBottomY());
            data[53] = botY[0];
            data[54] = botY[1];
            byte[] botW = CardSyncModel.intTo2Bytes(screenParams.getBottomWidth());
            data[55] = botW[0];
            data[56] = botW[1];
            byte[] botH = CardSyncModel.intTo2Bytes(screenParams.getBottomHeight());
            data[57] = botH[0];
            data[58] = botH[1];

            // The stored modes are used unless an override is given. A color override is written
            // as its enum ordinal, and a gray override goes through getGrayModeValueByEnum.
            int usedDeepMode = simpleColorCard.getGrayModeValue();
            int usedColorMode = simpleColorCard.getColorModeValue();
            if (newColorMode != null) usedColorMode = newColorMode.ordinal();
            if (newGrayMode != null) usedDeepMode = simpleColorCard.getGrayModeValueByEnum(newGrayMode);

            data[59] = (byte) usedColorMode;
            data[60] = (byte) usedDeepMode;
            // Bytes 61..63 and 65 are reserved zeros; byte 64 is the auto-switch flag.
            data[61] = 0;
            data[62] = 0;
            data[63] = 0;
            data[64] = autoSwitch ? (byte) 1 : 0;
            data[65] = 0;
            return data;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
