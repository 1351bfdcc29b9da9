/*
 * Builds the byte blocks sent to a single-colour card: a 7-byte power on/off schedule, a 14-byte
 * brightness block, a 66-byte screen parameter block that embeds both, and a command frame with a
 * 2-byte prefix. getParameterBytes reads its values from the SimpleColorCard and its ScreenParams
 * and lets the caller override width, height, colour mode and gray mode. It passes the schedule
 * and brightness parts to the other builders, so their layouts are defined in one place.
 */
package com.fenvinor.applibs.transmit.simpleColor;

import app.util.ByteUtil;
import com.fenvinor.applibs.entity.model.BrightModel;
import com.fenvinor.applibs.entity.model.CardSyncModel;
import com.fenvinor.applibs.entity.model.simplecolor.ScreenParams;
import com.fenvinor.applibs.entity.model.simplecolor.SimpleColorCard;

public class TransmitDataHelper {

    /**
     * Bytes 0-2 hold the on time and bytes 3-5 the off time, each packed by intTo3Byte; byte 6 is
     * 1 when enabled and 0 otherwise.
     */
    public static byte[] getTimeSwitchParams(int switchOnTime, int switchOfftime, boolean isEnable) {
        byte[] params = new byte[7];
        System.arraycopy(CardSyncModel.intTo3Byte(switchOnTime), 0, params, 0, 3);
        System.arraycopy(CardSyncModel.intTo3Byte(switchOfftime), 0, params, 3, 3);
        params[6] = isEnable ? (byte) 0x01 : 0x00;
        return params;
    }

    /**
     * Byte 0 is the type code, byte 1 the three enable flags combined by getBinaryResult, bytes
     * 2-4 the three levels and bytes 5-13 three 3-byte times. All three arrays need at least three
     * entries. For the Default type, byte 2 carries the default level in place of the first
     * period's level, while bytes 3 and 4 still come from the second and third periods.
     */
    public static  byte[] getBrightnessParams( BrightModel.BrightType brightType, int defaultBrightValue,boolean[] isBrightnessEnable,int[] brightnessValues ,int[] brightnessTime) {
        byte[] params = new byte[14];
        params[0] = (byte) getBrightType(brightType);
        params[1] = (byte) CardSyncModel.getBinaryResult(new byte[]{(byte) (isBrightnessEnable[0]?1:0),(byte) (isBrightnessEnable[1]?1:0),(byte) (isBrightnessEnable[2]?1:0)});
        if (brightType==BrightModel.BrightType.Default){
            // Each level goes through toDeviceLevel and is then halved by integer division, so an
            // odd device level loses its lowest bit.
            params[2] = (byte) (ByteUtil.toDeviceLevel(defaultBrightValue) / 2);
        }else {
            params[2] = (byte) (ByteUtil.toDeviceLevel(brightnessValues[0]) / 2);
        }
        params[3] =  (byte) (ByteUtil.toDeviceLevel(brightnessValues[1]) / 2);
        params[4] =  (byte) (ByteUtil.toDeviceLevel(brightnessValues[2]) / 2);
        byte[] time1 = CardSyncModel.intTo3Byte(brightnessTime[0]);
        params[5] = time1[0];
        params[6] = time1[1];
        params[7] = time1[2];
        byte[] time2 = CardSyncModel.intTo3Byte(brightnessTime[1]);
        params[8] = time2[0];
        params[9] = time2[1];
        params[10] = time2[2];
        byte[] time3 = CardSyncModel.intTo3Byte(brightnessTime[2]);
        params[11] = time3[0];
        params[12] = time3[1];
        params[13] = time3[2];
        return params;
    }

    /**
     * Bytes 0-1 are 'H','S', 2-3 the block length 66, 4-5 width, 6-7 height, 8-11 zero, 12-18 the
     * on/off schedule and 19-32 brightness. Byte 33 is play mode, 34 screen type, and 35-58 hold
     * the x, y, width and height of the top, middle and bottom areas. Byte 59 is colour mode, 60
     * gray mode and 61-65 are reserved. Any exception while reading the card, such as a null part,
     * is printed and makes the result null.
     */
    public static byte[] getParameterBytes(SimpleColorCard simpleColorCard, int width, int height, SimpleColorCard.ColorMode colorMode, SimpleColorCard.GrayMode grayMode) {
        try {
            byte[] parameterBytes = new byte[66];
            parameterBytes[0] = 'H';
            parameterBytes[1] = 'S';
            parameterBytes[2] = 0x0;
            parameterBytes[3] = 66;

            byte[] dWidth;
            // A width or height of 0 means the card's own size is used instead.
            if (width == 0) {
                dWidth = CardSyncModel.intTo2Bytes(simpleColorCard.getSize().getWidth());
            } else {
                dWidth = CardSyncModel.intTo2Bytes(width);
            }
            byte[] dHeight;
            if (height == 0) {
                dHeight = CardSyncModel.intTo2Bytes(simpleColorCard.getSize().getHeight());
            } else {
                dHeight = CardSyncModel.intTo2Bytes(height);
            }
            parameterBytes[4] = dWidth[0];
            parameterBytes[5] = dWidth[1];
            parameterBytes[6] = dHeight[0];
            parameterBytes[7] = dHeight[1];
            for (int i = 0; i < 4; i++) {
                parameterBytes[8 + i] = 0;
            }
            byte[] switchParms = getTimeSwitchParams(simpleColorCard.getSwitchParams().getSwitchOnTime(),simpleColorCard.getSwitchParams().getSwitchOffTime(),simpleColorCard.getSwitchParams().getEnable());
            System.arraycopy(switchParms, 0, parameterBytes, 12, switchParms.length);
            byte[] brightModeParams = getScreenParamsBrightPartData(simpleColorCard.getScreenParams());
            System.arraycopy(brightModeParams, 0, parameterBytes, 19, brightModeParams.length);
            parameterBytes[33] = (byte) simpleColorCard.getPlayModeValue();
            parameterBytes[34] = (byte) simpleColorCard.getScreenTypeValue();
            // 图文屏属性
            byte[] topX = CardSyncModel.intTo2Bytes(simpleColorCard.getScreenParams().getTopX());
            parameterBytes[35] = topX[0];
            parameterBytes[36] = topX[1];
            byte[] topY = CardSyncModel.intTo2Bytes(simpleColorCard.getScreenParams().getTopY());
            parameterBytes[37] = topY[0];
            parameterBytes[38] = topY[1];
            topY = CardSyncModel.intTo2Bytes(simpleColorCard.getScreenParams().getTopY());
            parameterBytes[37] = topY[0];
            parameterBytes[38] = topY[1];

            byte[] topWidth = CardSyncModel.intTo2Bytes(simpleColorCard.getScreenParams().getTopWidth());
            parameterBytes[39] = topWidth[0];
            parameterBytes[40] = topWidth[1];

            byte[] topHeight = CardSyncModel.intTo2Bytes(simpleColorCard.getScreenParams().getTopHeight());
            parameterBytes[41] = topHeight[0];
            parameterBytes[42] = topHeight[1];

            byte[] middleX = CardSyncModel.intTo2Bytes(simpleColorCard.getScreenParams().getMiddleX());
            parameterBytes[43] = middleX[0];
            parameterBytes[44] = middleX[1];

            byte[] middleY = CardSyncModel.intTo2Bytes(simpleColorCard.getScreenParams().getMiddleY());
            parameterBytes[45] = middleY[0];
            parameterBytes[46] = middleY[1];

            byte[] middleWidth = CardSyncModel.intTo2Bytes(simpleColorCard.getScreenParams().getMiddleWidth());
            parameterBytes[47] = middleWidth[0];
            parameterBytes[48] = middleWidth[1];

            byte[] middleHeight = CardSyncModel.intTo2Bytes(simpleColorCard.getScreenParams().getMiddleHeight());
            parameterBytes[49] = middleHeight[0];
            parameterBytes[50] = middleHeight[1];

            byte[] bottomX = CardSyncModel.intTo2Bytes(simpleColorCard.getScreenParams().getBottomX());
            parameterBytes[51] = bottomX[0];
            parameterBytes[52] = bottomX[1];

            byte[] bottomY = CardSyncModel.intTo2Bytes(simpleColorCard.getScreenParams().getBottomY());
            parameterBytes[53] = bottomY[0];
            parameterBytes[54] = bottomY[1];

            byte[] bottomWidth = CardSyncModel.intTo2Bytes(simpleColorCard.getScreenParams().getBottomWidth());
            parameterBytes[55] = bottomWidth[0];
            parameterBytes[56] = bottomWidth[1];

            byte[] bottomHeight = CardSyncModel.intTo2Bytes(simpleColorCard.getScreenParams().getBottomHeight());
            parameterBytes[57] = bottomHeight[0];
            parameterBytes[58] = bottomHeight[1];
            int gMode = simpleColorCard.getGrayModeValue();
            int cMode = simpleColorCard.getColorModeValue();
            // A non-null colorMode is sent as its enum ordinal, while a non-null grayMode goes
            // through the card's own mapping. A null argument keeps the value stored on the card.
            if (colorMode != null) {
                cMode = colorMode.ordinal();
            }
            if (grayMode != null) {
                gMode = simpleColorCard.getGrayModeValueByEnum(grayMode);
            }
            parameterBytes[59] = (byte) cMode;
            parameterBytes[60] = (byte) gMode;
            // 预留字节
            parameterBytes[61] = 0x00;
            parameterBytes[62] = 0x00;
            parameterBytes[63] = 0x00;
            parameterBytes[64] = 0x00;
            parameterBytes[65] = 0x00;
            return parameterBytes;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Doubles each ScreenParams level before getBrightnessParams converts and halves it, so a
     * stored level of 10 reaches toDeviceLevel as 20.
     */
    private static byte[] getScreenParamsBrightPartData(ScreenParams params) {
        boolean[] isBrightnessEnable = new boolean[3];
        isBrightnessEnable[0] = params.getIsFirstBrightEnable();
        isBrightnessEnable[1] = params.getIsSecondBrightEnable();
        isBrightnessEnable[2] = params.getIsThirdBrightEnable();
        int[] brightnessValues = new int[3];
        brightnessValues[0] = 2 * params.getFirstBrightValue();
        brightnessValues[1] = 2 * params.getSecondBrightValue();
        brightnessValues[2] = 2 * params.getThirdBrightValue();
        int defaultBrightValue = 2 * params.getDefaultBrightValue();

        int[] brightnessTime = new int[3];
        // Times are read in seconds and later packed into three bytes each.
        brightnessTime[0] = params.getFirstBrightTimeSeconds();
        brightnessTime[1] = params.getSecondBrightTimeSeconds();
        brightnessTime[2] = params.getThirdBrightTimeSeconds();

        BrightModel.BrightType brightType = params.getBrightType();
        return getBrightnessParams(brightType, defaultBrightValue, isBrightnessEnable, brightnessValues, brightnessTime);
    }

    /**
     * Byte 1 counts the whole frame including the two prefix bytes and keeps only the low 8 bits.
     * For example, 5 content bytes give 00 07, and 300 give 00 2E.
     */
    public static byte[] getCommandBytes(byte[] content) {
        byte[] commandBytes = new byte[content.length + 2];
        commandBytes[0] = 0x00;
        commandBytes[1] = (byte) (content.length + 2);
        System.arraycopy(content, 0, commandBytes, 2, content.length);
        return commandBytes;
    }

    /**
     * Auto maps to 1 and ByTimePeriod to 2. Default, or any other value including null, maps to 0.
     */
    private static int getBrightType(BrightModel.BrightType brightType) {
        if (BrightModel.BrightType.Auto == brightType) {
            return 1;
        } else if (BrightModel.BrightType.ByTimePeriod == brightType) {
            return 2;
        } else {
            return 0;
        }
    }
}
