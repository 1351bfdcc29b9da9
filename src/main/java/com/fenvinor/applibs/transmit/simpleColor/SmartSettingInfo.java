/*
 * Holds the integer panel-drive parameters for one smart-setting session. The constructor fills
 * them with defaults, and plain getters and setters then read and overwrite them.
 * SmartSettingService creates one instance and clamps some inputs before storing them. It also
 * derives the snapshot count and scan data count from other fields in applyScanType, and hands the
 * whole object with the traced points to SmartSettingUtils to build the hardware file. No setter
 * here validates or clamps its argument, so every range rule lives in the caller.
 */
package com.fenvinor.applibs.transmit.simpleColor;

public class SmartSettingInfo {

    private int mColorType;             // 2：双基色，1：三基色，0：多基色
    private int mGrayLevel;             // 灰度级：数值 0~3，0:16灰，1:256灰，2:1024灰，3:4096灰
    private int mUnitWidth;             // 驱动IC级联驱动点数: 1~64
    private int mDataPolarity;          // 数据极点：数值 0~2，0：正常，1：三基色AB互换，2：不用138译码AB点亮
    private int mOePolarity;            // OE极点：数值 0~2，0:正常，1:不用138译码OE点亮，2:不用138译码OE不点亮
    /**
     * Rewritten by SmartSettingService.applyOEPolarity: 1 for OE index 0 or 1, 0 for index 2.
     */
    private int mUse138;                // 使用138：数值 0：不用，1：使用

    /**
     * applyChannelColor packs each channel index into its own 2-bit field of register 0x08, so
     * only values 0 to 3 keep the four fields from overlapping.
     */
    private int mAColorIndex;           // A色通道索引
    private int mBColorIndex;           // B色通道索引
    private int mCColorIndex;           // C色通道索引
    private int mDColorIndex;           // D色通道索引

    private int mRGBLightLine;          // 单个驱动点中RGB总点亮行数（RGB点数总高度）：1~32
    private int mScanLightLine;         // 扫描点亮总行：1~32
    /**
     * Written by applyScanType as the padding that rounds mUnitWidth up to a multiple of 8, e.g.
     * width 20 gives 4; stays 0 until then.
     */
    private int mSnapShotCount;         // 抓图循环次数(快照次数)
    private int mSnapShot;              // 快照开关：0：关闭，1：开启
    /**
     * Written by applyScanType as (mSnapShotCount + mUnitWidth) * mScanLightLine;
     * tracePointPopPoints trims the traced points to one less than this.
     */
    private int mScanDataCount;         // 扫描灯板上送像素点数据有效个数

    private int mDataMirror;            // 数据管镜像：数值 0：关闭，1：开启
    private int mClkMirror;             // 时钟管镜像：数值 0：关闭，1：开启
    private int mClockDelay;            // 时钟管延时

    private int mRefreshFrequency;      // 时钟频率：数值：0：正常，1：2倍，2：4倍
    private int mFrequency;             // 时钟频率：OE频率修调：1:正常，0:减半
    private int mLineBlanking;          // 时钟插空点数：设置数值（数据点数）

    private int mClkWidth;              // 时钟管宽调节:0~4 :50%,70%,80%,90%,100%
    private int mParameters1;           // 预留参数1
    private int mParameters2;           // 预留参数2
    private int mParameters3;           // 预留参数3
    private int mParameters4;           // 预留参数4


    /**
     * The argument uses its own numbering and is remapped to the field's: 0 becomes 2, 1 stays 1,
     * 2 becomes 0, and any other value falls back to 2, so new SmartSettingInfo(7) behaves like
     * new SmartSettingInfo(0).
     */
    public SmartSettingInfo(int colorType) {
        if (colorType == 0) {
            // 双基色
            mColorType = 2;
        } else if (colorType == 1) {
            // 三基色
            mColorType = 1;
        } else if (colorType == 2) {
            // 多基色
            mColorType = 0;
        } else {
            mColorType = 2;
        }

        // Defaults describe a unit 16 wide and 16 lines high with 138 decoding on and channels A
        // to C mapped to indices 1 to 3. The snapshot and scan data counts stay 0 until
        // applyScanType computes them.
        mGrayLevel = 1;

        mUnitWidth = 16;
        mDataPolarity = 0;
        mOePolarity = 0;
        mUse138 = 0x01;

        mAColorIndex = 1;
        mBColorIndex = 2;
        mCColorIndex = 3;
        mDColorIndex = 0;

        mRGBLightLine = 16;
        // A scan line count of 1 keeps the divisions in applyScanType and isPointComplete defined
        // before any scan type is chosen.
        mScanLightLine = 1;
        mSnapShotCount = 0;
        mSnapShot = 0;
        mScanDataCount = 0;

        mDataMirror = 0;
        mClkMirror = 0;
        mClockDelay = 0;

        mRefreshFrequency = 1;

        mFrequency = 0x01;
        mLineBlanking = 80;
        mClkWidth = 0;
        mParameters1 = 0x0;
        mParameters2 = 0x0;
        mParameters3 = 0x0;
        mParameters4 = 0x0;
    }

    public int getColorType() {
        return mColorType;
    }

    /**
     * Takes the stored numbering (2, 1, 0), not the constructor's, and applies no remapping.
     */
    public void setColorType(int colorType) {
        mColorType = colorType;
    }

    public int getUnitWidth() {
        return mUnitWidth;
    }

    /**
     * Stored as given; SmartSettingService.setUnitWidth is the path that replaces values outside 1
     * to 64 with 16.
     */
    public void setUnitWidth(int unitWidth) {
        mUnitWidth = unitWidth;
    }

    public int getDataPolarity() {
        return mDataPolarity;
    }

    public void setDataPolarity(int dataPolarity) {
        mDataPolarity = dataPolarity;
    }

    public int getOePolarity() {
        return mOePolarity;
    }

    public void setOePolarity(int oePolarity) {
        mOePolarity = oePolarity;
    }

    public int getUse138() {
        return mUse138;
    }

    public void setUse138(int use138) {
        mUse138 = use138;
    }

    public int getAColorIndex() {
        return mAColorIndex;
    }

    public void setAColorIndex(int AColorIndex) {
        mAColorIndex = AColorIndex;
    }

    public int getBColorIndex() {
        return mBColorIndex;
    }

    public void setBColorIndex(int BColorIndex) {
        mBColorIndex = BColorIndex;
    }

    public int getCColorIndex() {
        return mCColorIndex;
    }

    public void setCColorIndex(int CColorIndex) {
        mCColorIndex = CColorIndex;
    }

    public int getDColorIndex() {
        return mDColorIndex;
    }

    public void setDColorIndex(int DColorIndex) {
        mDColorIndex = DColorIndex;
    }

    public int getRGBLightLine() {
        return mRGBLightLine;
    }

    /**
     * Stored as given; setLineHeightLightLine in the service maps values outside 1 to 32 to 1.
     */
    public void setRGBLightLine(int RGBLightLine) {
        mRGBLightLine = RGBLightLine;
    }

    public int getScanLightLine() {
        return mScanLightLine;
    }

    /**
     * Accepts 0 unchecked, which the service later divides by.
     */
    public void setScanLightLine(int scanLightLine) {
        mScanLightLine = scanLightLine;
    }

    public int getSnapShotCount() {
        return mSnapShotCount;
    }

    /**
     * Within the service only applyScanType writes this; isPointComplete reads whatever was stored
     * last.
     */
    public void setSnapShotCount(int snapShotCount) {
        mSnapShotCount = snapShotCount;
    }

    public int getSnapShot() {
        return mSnapShot;
    }

    public void setSnapShot(int snapShot) {
        mSnapShot = snapShot;
    }

    public int getScanDataCount() {
        return mScanDataCount;
    }

    public void setScanDataCount(int scanDataCount) {
        mScanDataCount = scanDataCount;
    }

    public int getDataMirror() {
        return mDataMirror;
    }

    public void setDataMirror(int dataMirror) {
        mDataMirror = dataMirror;
    }

    public int getClkMirror() {
        return mClkMirror;
    }

    public void setClkMirror(int clkMirror) {
        mClkMirror = clkMirror;
    }

    public int getClockDelay() {
        return mClockDelay;
    }

    public void setClockDelay(int clockDelay) {
        mClockDelay = clockDelay;
    }

    public int getRefreshFrequency() {
        return mRefreshFrequency;
    }

    public void setRefreshFrequency(int refreshFrequency) {
        mRefreshFrequency = refreshFrequency;
    }

    public int getFrequency() {
        return mFrequency;
    }

    public void setFrequency(int Frequency) {
        mFrequency = Frequency;
    }

    public int getClkWidth() {
        return mClkWidth;
    }

    public void setClkWidth(int clkWidth) {
        mClkWidth = clkWidth;
    }

    public int getLineBlanking() {
        return mLineBlanking;
    }

    public void setLineBlanking(int lineBlanking) {
        mLineBlanking = lineBlanking;
    }

    public int getParameters1() {
        return mParameters1;
    }

    public void setParameters1(int parameters) {
        mParameters1 = parameters;
    }

    public int getParameters2() {
        return mParameters2;
    }

    public void setParameters2(int parameters) {
        mParameters2 = parameters;
    }

    public int getParameters3() {
        return mParameters3;
    }

    public void setParameters3(int parameters) {
        mParameters3 = parameters;
    }

    public int getParameters4() {
        return mParameters4;
    }

    public void setParameters4(int parameters) {
        mParameters4 = parameters;
    }

    public int getGrayLevel() {
        return mGrayLevel;
    }

    public void setGrayLevel(int grayLevel) {
        mGrayLevel = grayLevel;
    }

}
