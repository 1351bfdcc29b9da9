package com.fenvinor.applibs.entity.model.simplecolor;

import androidx.annotation.NonNull;

import com.fenvinor.applibs.entity.Card;
import com.fenvinor.applibs.entity.enumeration.CardType;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single-colour card, filled from the "card" object that ScTickAdapter builds out of the
 * GET_PARAMETERS reply.
 */
public class SimpleColorCard extends Card {

    /**
     * Colour mode; the ordinal is the byte the card reports (0 single, 1 double, 2 RGB).
     */
    public enum ColorMode {
        SINGLE,
        DOUBLE,
        RGB;

        /**
         * The colour level, as programs and the card number it.
         */
        public int getIntValue() {
            return ordinal();
        }

        public static ColorMode mapIntToValue(int value) {
            ColorMode[] values = values();
            return value >= 0 && value < values.length ? values[value] : SINGLE;
        }
    }

    /**
     * Gray depth in bits, as programs and the card number it.
     */
    public enum GrayMode {
        OneBit(1),
        TwoBit(2),
        ThreeBit(3),
        FourBit(4),
        FiveBit(5),
        SixBit(6),
        SevenBit(7),
        EightBit(8);

        private final int bits;

        GrayMode(int bits) {
            this.bits = bits;
        }

        /**
         * The gray level in bits, as programs number it.
         */
        public int getIntValue() {
            return bits;
        }

        /**
         * Maps a gray level in bits (1..8); anything else is one bit.
         */
        public static GrayMode mapIntToValue(int bits) {
            for (GrayMode mode : values()) {
                if (mode.bits == bits) {
                    return mode;
                }
            }
            return OneBit;
        }
    }

    /**
     * Daily switch times, in seconds of the day.
     */
    public static class SwitchParams {
        private int switchOnTime;
        private int switchOffTime;
        private boolean enable;

        public SwitchParams() {
        }

        public SwitchParams(int switchOnTime, int switchOffTime, boolean enable) {
            this.switchOnTime = switchOnTime;
            this.switchOffTime = switchOffTime;
            this.enable = enable;
        }

        public int getSwitchOnTime() {
            return switchOnTime;
        }

        public int getSwitchOffTime() {
            return switchOffTime;
        }

        public boolean getEnable() {
            return enable;
        }

        public Calendar getSwitchOnCalendar() {
            return toCalendar(switchOnTime);
        }

        public Calendar getSwitchOffCalendar() {
            return toCalendar(switchOffTime);
        }

        /**
         * Today at the given second of the day.
         */
        private static Calendar toCalendar(int seconds) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, seconds / 3600);
            calendar.set(Calendar.MINUTE, seconds / 60 % 60);
            calendar.set(Calendar.SECOND, seconds % 60);
            return calendar;
        }

        void sync(JSONObject json) throws JSONException {
            switchOnTime = json.optInt("mSwitchOnTime", switchOnTime);
            switchOffTime = json.optInt("mSwitchOffTime", switchOffTime);
            enable = json.optBoolean("mEnable", enable);
        }
    }

    private final ScreenParams screenParams = new ScreenParams();
    private final SwitchParams switchParams = new SwitchParams();
    private String version = "";
    private int protocolVersion;
    private String xr809ChipId = "";
    private int screenStatus;
    private boolean deviceLockSupported;
    private boolean doubleScreen;
    private String programId;

    public SimpleColorCard(String cardId) {
        super(CardType.SIMPLE_COLOR, cardId);
    }

    @Override
    public void sync(@NonNull JSONObject json) {
        super.sync(json);
        JSONObject card = json.optJSONObject("card");
        if (card == null) {
            return;
        }
        try {
            screenParams.sync(card);
            if (card.has("switchPams")) {
                switchParams.sync(card.getJSONObject("switchPams"));
            }
            if (card.has("sc_version")) {
                version = card.getString("sc_version");
            }
            if (card.has("protocolVersion")) {
                protocolVersion = card.getInt("protocolVersion");
            }
            if (card.has("XR809ChipID")) {
                xr809ChipId = card.getString("XR809ChipID");
            }
            if (card.has("isScreenOpen")) {
                screenStatus = card.getInt("isScreenOpen");
            }
            if (card.has("enableDeviceLock")) {
                deviceLockSupported = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public ScreenParams getScreenParams() {
        return screenParams;
    }

    public SwitchParams getSwitchParams() {
        return switchParams;
    }

    public int getColorModeValue() {
        return screenParams.getColorMode().ordinal();
    }

    public int getGrayModeValue() {
        return getGrayModeValueByEnum(screenParams.getGrayMode());
    }

    public int getScreenTypeValue() {
        return screenParams.getScreenType();
    }

    public int getPlayModeValue() {
        return screenParams.getPlayMode();
    }

    public ColorMode getColorMode() {
        return screenParams.getColorMode();
    }

    public GrayMode getGrayMode() {
        return screenParams.getGrayMode();
    }

    public ColorMode getColorModeByValue(int value) {
        return ColorMode.mapIntToValue(value);
    }

    /**
     * Maps the byte the card reports (bits) to a gray mode.
     */
    public GrayMode getGrayModebyValue(int value) {
        return GrayMode.mapIntToValue(value);
    }

    public int getGrayModeValueByEnum(GrayMode grayMode) {
        return grayMode.getIntValue();
    }

    public int getProtocolVersion() {
        return protocolVersion;
    }

    public String getXR809ChipID() {
        return xr809ChipId;
    }

    /**
     * A card that reports an XR809 chip id carries the XR809 Wi-Fi module.
     */
    public boolean isXR809Series() {
        return xr809ChipId != null && xr809ChipId.length() != 0;
    }

    /**
     * Whether the screen shows different content on its two sides, as the program last sent says.
     */
    public boolean isDoubleScreen() {
        return doubleScreen;
    }

    public void setDoubleScreen(boolean doubleScreen) {
        this.doubleScreen = doubleScreen;
    }

    /**
     * Animated words need protocol version 1 or later.
     */
    public boolean isSupportAnimatedWord() {
        return protocolVersion >= 1;
    }

    /**
     * Cards whose search reply carries the lock flag take the device-lock variant of the frames,
     * locked or not.
     */
    @Override
    public boolean isSupportDeviceLock() {
        return deviceLockSupported;
    }

    @Override
    public int getScreenStatus() {
        return screenStatus;
    }

    @Override
    public String getVersion() {
        return version;
    }

    public String getProgramId() {
        return programId;
    }

    public void setProgramId(String programId) {
        this.programId = programId;
    }
}
