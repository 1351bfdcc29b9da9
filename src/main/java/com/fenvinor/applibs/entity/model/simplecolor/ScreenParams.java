/*
 * Keeps the card's screen values that sync reads from a JSONObject, and the getters return them.
 * Top-level keys use optInt with the current value as the fallback, so an absent key keeps the
 * earlier value. The crossScreen, switchPams and brightNess objects work differently: when one is
 * present, all of its fields are overwritten and any missing inner key becomes 0 or false.
 * lineRemove and scanFrequence are never written by sync.
 */
package com.fenvinor.applibs.entity.model.simplecolor;

import com.fenvinor.applibs.entity.model.BrightModel;

import org.json.JSONObject;

/**
 * Screen, brightness and cross-screen parameters of a single-colour card, as the search reply
 * reports them. Only the keys present in a sync change a field.
 */
public class ScreenParams {
    /**
     * These are the values used until a sync brings colorMode or grayMode.
     */
    private SimpleColorCard.ColorMode colorMode = SimpleColorCard.ColorMode.SINGLE;
    private SimpleColorCard.GrayMode grayMode = SimpleColorCard.GrayMode.OneBit;
    private int screenType;
    private int playMode;
    private int oeProperty;
    private int dataProperty;
    private int isUsing138;
    private int lockProperty;
    private int freshFrequence;
    private int clkProperty;
    private int singleWidth;
    private int singleHeight;
    /**
     * Sync never changes these two, so getLineRemove always returns 80 and getScanFrequence always
     * returns 1.
     */
    private int lineRemove = 80;
    private int scanFrequence = 1;

    /**
     * These are set only when sync finds a crossScreen object.
     */
    private int topX, topY, topWidth, topHeight;
    private int middleX, middleY, middleWidth, middleHeight;
    private int bottomX, bottomY, bottomWidth, bottomHeight;

    private int switchOnTime, switchOffTime;
    private boolean enable;

    private int brightType;
    private boolean firstBrightEnable, secondBrightEnable, thirdBrightEnable;
    private int defaultBrightValue, firstBrightValue, secondBrightValue, thirdBrightValue;
    private int firstBrightTimeSeconds, secondBrightTimeSeconds, thirdBrightTimeSeconds;

    /**
     * card must not be null, because the first call on it would throw. The method throws nothing
     * for a bad value type: optInt falls back to its default when the value is not a number.
     */
    public void sync(JSONObject card) {
        // The has checks are needed because a plain optInt returns 0 for an absent key, which
        // would reset the mode. For example, grayMode 4 gives FourBit, while 0 or 9 gives OneBit,
        // and any colorMode outside the enum's range gives SINGLE.
        if (card.has("colorMode")) {
            colorMode = SimpleColorCard.ColorMode.mapIntToValue(card.optInt("colorMode"));
        }
        if (card.has("grayMode")) {
            grayMode = SimpleColorCard.GrayMode.mapIntToValue(card.optInt("grayMode"));
        }
        // The JSON key here is "screenMode", not "screenType", and "OEProperty" fills oeProperty.
        screenType = card.optInt("screenMode", screenType);
        playMode = card.optInt("playMode", playMode);
        oeProperty = card.optInt("OEProperty", oeProperty);
        dataProperty = card.optInt("dataProperty", dataProperty);
        isUsing138 = card.optInt("isUsing138", isUsing138);
        lockProperty = card.optInt("lockProperty", lockProperty);
        freshFrequence = card.optInt("freshFrequence", freshFrequence);
        clkProperty = card.optInt("clkProperty", clkProperty);
        singleWidth = card.optInt("singleWidth", singleWidth);
        singleHeight = card.optInt("singleHeight", singleHeight);
        // Each of the twelve fields is overwritten, so a crossScreen object that lacks "topX" sets
        // topX to 0.
        JSONObject cs = card.optJSONObject("crossScreen");
        if (cs != null) {
            topX = cs.optInt("topX");
            topY = cs.optInt("topY");
            topWidth = cs.optInt("topWidth");
            topHeight = cs.optInt("topHeight");
            middleX = cs.optInt("middleX");
            middleY = cs.optInt("middleY");
            middleWidth = cs.optInt("middleWidth");
            middleHeight = cs.optInt("middleHeight");
            bottomX = cs.optInt("bottomX");
            bottomY = cs.optInt("bottomY");
            bottomWidth = cs.optInt("bottomWidth");
            bottomHeight = cs.optInt("bottomHeight");
        }
        // optInt and optBoolean without a default give 0 or false for any key missing inside
        // switchPams.
        JSONObject sw = card.optJSONObject("switchPams");
        if (sw != null) {
            switchOnTime = sw.optInt("mSwitchOnTime");
            switchOffTime = sw.optInt("mSwitchOffTime");
            enable = sw.optBoolean("mEnable");
        }
        // brightType is kept as the raw int and turned into an enum only by getBrightType. Missing
        // inner keys become 0 or false here too.
        JSONObject br = card.optJSONObject("brightNess");
        if (br != null) {
            brightType = br.optInt("brightType");
            firstBrightEnable = br.optBoolean("isFirstBrightEnable");
            secondBrightEnable = br.optBoolean("isSecondBrightEnable");
            thirdBrightEnable = br.optBoolean("isThirdBrightEnable");
            defaultBrightValue = br.optInt("defaultBrightValue");
            firstBrightValue = br.optInt("firstBrightValue");
            secondBrightValue = br.optInt("secondBrightValue");
            thirdBrightValue = br.optInt("thirdBrightValue");
            firstBrightTimeSeconds = br.optInt("firstBrightTimeSeconds");
            secondBrightTimeSeconds = br.optInt("secondBrightTimeSeconds");
            thirdBrightTimeSeconds = br.optInt("thirdBrightTimeSeconds");
        }
    }

    public SimpleColorCard.ColorMode getColorMode() { return colorMode; }
    public SimpleColorCard.GrayMode getGrayMode() { return grayMode; }
    public int getScreenType() { return screenType; }
    public int getPlayMode() { return playMode; }
    public int getOEProperty() { return oeProperty; }
    public int getDataProperty() { return dataProperty; }
    public int getIsUsing138() { return isUsing138; }
    public int getLockProperty() { return lockProperty; }
    /**
     * Returns freshFrequence, which is read from the "freshFrequence" key.
     */
    public int getClokcFrequence() { return freshFrequence; }
    public int getClkProperty() { return clkProperty; }
    public int getSingleWidth() { return singleWidth; }
    public int getSingleHeight() { return singleHeight; }
    public int getLineRemove() { return lineRemove; }
    public int getScanFrequence() { return scanFrequence; }

    public int getTopX() { return topX; }
    public int getTopY() { return topY; }
    public int getTopWidth() { return topWidth; }
    public int getTopHeight() { return topHeight; }
    public int getMiddleX() { return middleX; }
    public int getMiddleY() { return middleY; }
    public int getMiddleWidth() { return middleWidth; }
    public int getMiddleHeight() { return middleHeight; }
    public int getBottomX() { return bottomX; }
    public int getBottomY() { return bottomY; }
    public int getBottomWidth() { return bottomWidth; }
    public int getBottomHeight() { return bottomHeight; }

    public int getSwitchOnTime() { return switchOnTime; }
    public int getSwitchOffTime() { return switchOffTime; }
    public boolean getEnable() { return enable; }

    /**
     * The card's brightness type byte: 0 default, 1 automatic, 2 by time period.
     */
    public BrightModel.BrightType getBrightType() {
        // Maps the stored int to an enum constant by ordinal, so 0 gives the first constant. A
        // negative value, or one at or beyond the number of constants, gives Default, for example
        // -1 gives Default.
        BrightModel.BrightType[] types = BrightModel.BrightType.values();
        return brightType >= 0 && brightType < types.length ? types[brightType] : BrightModel.BrightType.Default;
    }
    public boolean getIsFirstBrightEnable() { return firstBrightEnable; }
    public boolean getIsSecondBrightEnable() { return secondBrightEnable; }
    public boolean getIsThirdBrightEnable() { return thirdBrightEnable; }
    public int getDefaultBrightValue() { return defaultBrightValue; }
    public int getFirstBrightValue() { return firstBrightValue; }
    public int getSecondBrightValue() { return secondBrightValue; }
    public int getThirdBrightValue() { return thirdBrightValue; }
    public int getFirstBrightTimeSeconds() { return firstBrightTimeSeconds; }
    public int getSecondBrightTimeSeconds() { return secondBrightTimeSeconds; }
    public int getThirdBrightTimeSeconds() { return thirdBrightTimeSeconds; }
}
