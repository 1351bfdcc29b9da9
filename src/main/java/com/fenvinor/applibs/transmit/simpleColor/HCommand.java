/*
 * Holds integer codes as compile-time constants, so the compiler inlines each use, and changing a
 * value requires every user to be recompiled. All values are distinct but neither contiguous nor
 * in order. 13 to 15 come before 1, and 17, 20-25, 28-30, 34 and 39-47 are unused.
 */
package com.fenvinor.applibs.transmit.simpleColor;

///:处理页面设置,获取页面设置
public final class HCommand {
    ///:亮度处理
    public final static int  kBrainpowerChannel = 13; ///:获取指定通道号的亮度
    public final static int  kBrainpowerModule = 14; ///:获取指定扫描板的亮度
    public final static int  kBrainpowerTabelTest = 15; ///:测试亮度
    /**
     * kBrainpower is 1, while the related channel, module and table-test codes take 13 to 15.
     */
    public final static int kBrainpower = 1; ///:获取亮度值
    public final static int kSwitch = 2; ///:获取开关状态
    ///:获取各种ID信息
    public final static int kScreenSize = 3;///:获取显示屏大小
    public final static int kScan = 4;      ///:获取扫描板与图像大小
    public final static int kDecoder = 5;   ///:获取扫描板解码芯片与驱动信息
    public final static int kDataPolarity = 6; ///:获取数据极性
    public final static int kOEPolarity = 7;   ///:获取OE极性
    public final static int kChannelColor = 8; ///:获取扫描线号对应的颜色
    public final static int kLuminance = 9;    ///:获取显示屏指定位置的相对亮度
    public final static int kScanMode = 10;    ///:获取扫描板的扫描方式
    public final static int kDisplayMode = 11; ///:获取显示模式
    public final static int kDataClock = 12; ///:获取数据时钟
    public final static int kLookupTable = 16; ///:获取查找表
    public final static int kGrayLevel = 18; ///:获取灰度级
    public final static int kGammaRedLookupTable = 19; ///:获取Gamma修正查找表
    public final static int k20Group = 27; ///:获取20组亮度
    public final static int kRGBGroup = 31; ///:获取指定的RGB灰度级
    public final static int kScanCheck = 32; ///:获取扫描检测的结果
    public final static int kPaintPointStatus = 33;///得到扫描板各个坏点位置的亮度
    public final static int kExtendedHeight2 = 35;///获取扩展高度(新)
    public final static int kAGroupRGBNumber = 36;///获取每组RGB总数
    public final static int kSeriesConnection = 37;///广播获取串联级数
    public final static int kVitrualPixels = 38; ///<获取虚拟点数量
    public final static int kLookupTableY = 48; ///<获取Y查找表
    /**
     * Listed after 48 although its value is 26.
     */
    public final static int kSignalD = 26;
    ///:GAMMA无效值
    public final static int kGammaInvalid = 255;
    public final static int kMaxLuminance = 254; ///获取最大亮度
    public final static int kLuminancePer = 253; ///获取百分比亮度
}
