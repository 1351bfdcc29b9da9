/*
 * Holds the panel-setup values that SmartSettingService reads and updates as it drives a card
 * through its setup steps, with defaults fixed in the constructor. Most fields are plain getter
 * and setter pairs. padding and paddedWidth are filled in by the service's scan-type step, and
 * getColorGroups turns colorGroupType into the per-group register values that the unit-width step
 * sends. Fields without setters keep the values the constructor gives them.
 */
package app.cardconfig;

import java.util.ArrayList;

public class SmartSettingParams {
    /**
     * The service packs the channel indices two bits each into one register value, so only 0 to 3
     * fits without spilling into the next channel's bits.
     */
    private int channelA, channelB, channelC, channelD;
    private int colorSwap;

    private int dataPolarityIndex, oePolarityMode, oePolarityIndex;

    /**
     * Holds the remapped mode, not the constructor argument: 0 becomes 2, 2 becomes 0, 1 stays 1,
     * and any other value becomes 2. The service treats mode 2 as needing no colour-channel step.
     */
    private int channelMode;
    private int colorGroupType;

    private int oeLevel;
    private int unitWidth;
    private int pixelLimit;

    /**
     * scanType divides lineHeight in the service's scan-line and trace-size arithmetic, so it must
     * not be 0.
     */
    private int lineHeight, scanType;

    private int ledType;
    private int lineCount, scanLines, blankLines;
    /**
     * padding is the number of columns needed to round unitWidth up to a multiple of 8, and
     * paddedWidth is (unitWidth + padding) times scanType. Both stay 0 until a setter writes them.
     */
    private int padding, extraRows, paddedWidth;
    private int brightness, refreshRate;
    private int gammaTable, gammaIndex;
    private int dataPolarityOption;

    public SmartSettingParams(int channelMode) {
        if (channelMode == 0) {
            this.channelMode = 2;
        } else if (channelMode == 1) {
            this.channelMode = 1;
        } else if (channelMode == 2) {
            this.channelMode = 0;
        } else {
            this.channelMode = 2;
        }

        // With these defaults (unit width 16, line height 16, scan type 1, padding 0), the
        // service's trace size works out to 16 × 16 = 256 points.
        oePolarityMode = 1;
        unitWidth = 16;
        colorGroupType = 0;
        dataPolarityIndex = 0;
        oePolarityIndex = 0;
        oeLevel = 1;

        channelA = 1;
        channelB = 2;
        channelC = 3;
        channelD = 0;
        lineHeight = 16;
        scanType = 1;
        dataPolarityOption = 1;
        colorSwap = 1;

        pixelLimit =  80;
        ledType = 0;
        this.lineCount = 0;
        this.scanLines = 0;
        this.blankLines = 0;
        padding = 0;
        extraRows = 0;
        paddedWidth = 0;
        gammaTable = 0;
        gammaIndex = 0;
        brightness = 0;
        refreshRate = 0;
    }

    public void setUnitWidth(int i) {
        unitWidth = i;
    }

    public void setLineHeight(int i) {
        lineHeight = i;
    }

    public void setChannelA(int i) {
        channelA = i;
    }

    public void setChannelB(int i) {
        channelB = i;
    }

    public void setChannelC(int i) {
        channelC = i;
    }

    public void setChannelD(int i) {
        channelD = i;
    }

    public void setDataPolarityIndex(int i) {
        dataPolarityIndex = i;
    }

    public void setOeLevel(int i) {
        oeLevel = i;
    }

    public void setOePolarityIndex(int i) {
        oePolarityIndex = i;
    }

    public void setColorGroupType(int i) {
        colorGroupType = i;
    }

    public void setPaddedWidth(int i) {
        paddedWidth = i;
    }

    public void setScanType(int i) {
        scanType = i;
    }

    public void setPadding(int i) {
        padding = i;
    }

    public int getScanType() {
        return scanType;
    }

    public int getChannelA() {
        return channelA;
    }

    public int getChannelB() {
        return channelB;
    }

    public int getChannelC() {
        return channelC;
    }

    public int getChannelD() {
        return channelD;
    }

    public int getOePolarityMode() {
        return oePolarityMode;
    }

    public int getDataPolarityIndex() {
        return dataPolarityIndex;
    }

    public int getDataPolarityOption() {
        return dataPolarityOption;
    }

    public int getOePolarityIndex() {
        return oePolarityIndex;
    }

    public int getUnitWidth() {
        return unitWidth;
    }

    public int getLineHeight() {
        return lineHeight;
    }

    public int getOeLevel() {
        return oeLevel;
    }

    public int getPaddedWidth() {
        return paddedWidth;
    }

    public int getChannelMode() {
        return channelMode;
    }

    public int getPadding() {
        return padding;
    }

    public int getColorSwap() {
        return colorSwap;
    }

    public int getPixelLimit() {
        return pixelLimit;
    }

    public int getLedType() {
        return ledType;
    }

    public int getLineCount() {
        return lineCount;
    }

    public int getScanLines() {
        return scanLines;
    }

    public int getBlankLines() {
        return blankLines;
    }

    public int getExtraRows() {
        return extraRows;
    }

    public int getColorGroupType() {
        return colorGroupType;
    }

    public int getGammaTable() {
        return gammaTable;
    }

    public int getGammaIndex() {
        return gammaIndex;
    }

    public int getBrightness() {
        return brightness;
    }

    public int getRefreshRate() {
        return refreshRate;
    }

    /**
     * Builds a new list on every call. Type 1 gives two groups, and the second has all three
     * values 0. Types 2, 3 and 5 give one group each. Type 4, type 0 and any other value give an
     * empty list. The service sends three register writes per group, so type 1 produces six
     * writes.
     */
    public ArrayList<ScreenCounters> getColorGroups() {
        ArrayList<ScreenCounters> colorGroups = new ArrayList<>();
        if (colorGroupType == 1) {
            ScreenCounters colorGroup = new ScreenCounters();
            colorGroup.setChannelId(65472);
            colorGroup.setPriority(59328);
            colorGroup.setScale(49088);
            colorGroups.add(colorGroup);
            ScreenCounters colorGroup1 = new ScreenCounters();
            // The all-zero second group is still added and counted, so the group count sent for
            // type 1 is 2.
            colorGroup1.setChannelId(0);
            colorGroup1.setPriority(0);
            colorGroup1.setScale(0);
            colorGroups.add(colorGroup1);
        } else if (colorGroupType == 2) {
            ScreenCounters colorGroup = new ScreenCounters();
            colorGroup.setChannelId(41728);
            colorGroup.setPriority(44932);
            colorGroup.setScale(44932);
            colorGroups.add(colorGroup);
        } else if (colorGroupType == 3) {
            ScreenCounters colorGroup = new ScreenCounters();
            colorGroup.setChannelId(41025);
            colorGroup.setPriority(42693);
            colorGroup.setScale(42693);
            colorGroups.add(colorGroup);
        } else if (colorGroupType == 4) {
            // 类型4没有颜色组
        } else if (colorGroupType == 5) {
            ScreenCounters colorGroup = new ScreenCounters();
            colorGroup.setChannelId(32107);
            colorGroup.setPriority(61803);
            colorGroup.setScale(60779);
            colorGroups.add(colorGroup);
        }
        return colorGroups;
    }
}
