/*
 * Drives an interactive smart-setting session with a control card at a network address. Each step
 * stores a choice in a SmartSettingInfo, writes register values as 7-byte frames batched into one
 * buffer, and queues the buffer for sending on a single background thread. Later steps read values
 * that earlier ones stored, for example the snapshot and scan data counts applyScanType derives
 * for isPointComplete and tracePointPopPoints. Every send clears a shared error flag when queued
 * and sets it from the result when run, and register and data sends post their ResultMsg to the
 * optional Handler.
 */
package com.fenvinor.applibs.transmit.simpleColor;

import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fenvinor.applibs.common.util.HDByteBuffer;
import com.fenvinor.applibs.entity.model.ResultMsg;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class SmartSettingService {
    private static final String TAG = "SmartSettingService";

    private String mIpAddress;
    private String mCardId;
    /**
     * Created lazily by executeTask; a single thread keeps frames reaching the card in call order.
     */
    private ExecutorService mExecutor;
    /**
     * May stay null, in which case no result messages are posted.
     */
    private Handler mHandler;
    /**
     * Shared between the calling thread, which clears it when queuing, and the executor thread,
     * which sets it when a send fails; a task that finds it set returns without sending.
     */
    private AtomicBoolean mStateError = new AtomicBoolean(false);
    /**
     * Traced points in push order; register 15 receives only the size of this list, never the
     * coordinates.
     */
    private List<Point> mPoints;
    private SmartSettingInfo mInfo;

    /**
     * colorType uses the SmartSettingInfo constructor numbering (0, 1, 2), which is remapped
     * there; nothing is sent until a method is called.
     */
    public SmartSettingService(String address, String cardId, int colorType) {
        Log.d(TAG, "SmartSettingService::address: " + address + ", cardId: " + cardId);
        mIpAddress = address;
        mCardId = cardId;
        mInfo = new SmartSettingInfo(colorType);
        mPoints = new ArrayList<>();
    }

    public void setHandler(Handler hander) {
        mHandler = hander;
    }

    /**
     * The tracing grid is as wide as the stored unit width and as tall as the stored RGB light
     * line count.
     */
    public int getPointColumnCount() {
        return mInfo.getUnitWidth();
    }

    public int getPointRowCount() {
        return mInfo.getRGBLightLine();
    }

    public int getScanDataCount() {
        return mInfo.getScanDataCount();
    }

    public int getSnapShotCount() {
        return mInfo.getSnapShotCount();
    }

    /**
     * 进入智能配置模式
     */
    public void enterSmartSetting() {
        // Reboot state 5 enters the mode and cancelSmartSetting uses 6; reboots post no Handler
        // message.
        sendRebootCmd((byte) 5);
    }

    /**
     * 取消智能配置模式
     */
    public void cancelSmartSetting() {
        HDByteBuffer buffer = createBuffer();

        // Register 1 is reset to 0 and queued before the reboot with state 6, so the single thread
        // attempts the register write first.
        buffer.put(getPacket(1, 0));
        sendPacket(buffer.clip().array());

        sendRebootCmd((byte) 6);
    }

    /**
     * 进入驱动宽度(级联长度)设置
     */
    public void enterUnitWidthSetting() {
        Log.d(TAG, "enterUnitWidthSetting::");

        HDByteBuffer buffer = createBuffer();

        // 工作模式(0x01)
        buffer.put(getPacket(1, 1));
        // 点亮行数(0x04)
        buffer.put(getPacket(4, 16));
        // 点亮行数秒A(05)
        buffer.put(getPacket(5, 1));
        // 译码 ABCD(0X0D,1111)
        buffer.put(getPacket(13, 15));
        // TP点(0X1F)
        buffer.put(getPacket(31, 0));
        // 双通道扫描模式(0x20)
        buffer.put(getPacket(32, 0));
        // 扫描时点的行数（快照时）(0x21)
        buffer.put(getPacket(33, 0));
        sendPacket(buffer.clip().array());
    }

    /**
     * 驱动宽度(级联长度)设置
     *
     * @param value 范围: 1~64
     */
    public void setUnitWidth(int value) {
        Log.d(TAG, "setUnitWidth::" + value);
        // Out-of-range widths are replaced, not rejected: 0 or 65 both store 16. Nothing is sent
        // until applyUnitWidth.
        if (value < 1 || value > 64) {
            value = 16;
        }

        mInfo.setUnitWidth(value);
    }

    /**
     * 应用本次设置的驱动宽度
     */
    public void applyUnitWidth() {
        Log.d(TAG, "applyUnitWidth::");

        // 级联宽度设置
        int w = mInfo.getUnitWidth();
        // Width goes into bytes 3 and 1 with the fixed byte 0x20 in bytes 2 and 0. For w = 16 this
        // is 0x10201020, which getPacket writes low byte first as 20 10 20 10.
        int value = (w << 24);
        value |= (w << 8);
        value |= 0x00200000; // 位[23:16]
        value |= 0x20; // 低位L[7:0]

        HDByteBuffer buffer = createBuffer();
        // 点屏（拉LED屏）
        buffer.put(getPacket(22, mInfo.getColorType()));
        // 写（返回）寄存器地址(0e)
        buffer.put(getPacket(14, value));

        sendPacket(buffer.clip().array());
    }

    /**
     * 进入数据极点设置
     */
    public void enterDataPolaritySetting() {
        Log.d(TAG, "enterDataPolaritySetting::");

        HDByteBuffer buffer = createBuffer();

        // TP点(0X1F)
        buffer.put(getPacket(31, 0));
        // DATA极性AB(0x06)
        buffer.put(getPacket(6, 0));
        sendPacket(buffer.clip().array());
    }

    /**
     * 数据极点设置, AB切换
     *
     * @param isA
     */
    public void switchDataPolarityAB(boolean isA) {
        Log.d(TAG, "switchDataPolarityAB::");

        HDByteBuffer buffer = createBuffer();

        // Preview only: A writes 0 and B writes 1 to register 6, and the stored data polarity is
        // left unchanged.
        buffer.put(getPacket(6, isA ? 0x00 : 0x01));
        sendPacket(buffer.clip().array());
    }

    /**
     * 设置数据极性
     *
     * @param value 数据极性索引 0~2
     *              0:正常, 1:三基色AB互换, 2:不用138译码AB点亮
     *              <p>
     *              0X06 数据极性: 0：A正常，1：A取反
     */
    public void setDataPolarityIndex(int value) {
        Log.d(TAG, "setDataPolarityIndex::" + value);
        // Only stores the index; applyDataPolarity sends it to register 6 unchanged, so index 2
        // goes out as 2.
        mInfo.setDataPolarity(value);
    }

    /**
     * 应用数据极性
     */
    public void applyDataPolarity() {
        Log.d(TAG, "applyDataPolarity::");

        HDByteBuffer buffer = createBuffer();

        buffer.put(getPacket(6, mInfo.getDataPolarity()));
        sendPacket(buffer.clip().array());
    }

    /**
     * 进入OE极性配置
     * 所有点A点亮
     */
    public void enterOEPolaritySetting() {
        Log.d(TAG, "enterOEPolaritySetting::");
        // Starts the OE preview with A, i.e. register 7 = 0.
        switchOEPolarityAB(true);
    }

    /**
     * OE极性配置, AB切换
     *
     * @param isA
     */
    public void switchOEPolarityAB(boolean isA) {
        Log.d(TAG, "switchOEPolarityAB::" + isA);

        HDByteBuffer buffer = createBuffer();

        // Preview only; the choice made with setOEPolarityIndex is what applyOEPolarity sends.
        buffer.put(getPacket(7, isA ? 0x00 : 0x01));
        sendPacket(buffer.clip().array());
    }

    /**
     * 设置OE极性
     *
     * @param value 索引0~2
     */
    public void setOEPolarityIndex(int value) {
        Log.d(TAG, "setOEPolarityIndex::" + value);
        mInfo.setOePolarity(value);
    }

    /**
     * 应用OE极性设置
     * 0X07 OE极性 0：正常，1：取反
     * 0X05 138译码
     * 0X04 A点亮方式
     * 0X0B B点亮方式，不用138译码，二基色点A红灯，三基色点A绿灯，4，5，6，7不用
     * 0X0C C点亮方式，不用138译码，三基色点A蓝灯，4，5，6，7不用
     * 0X08 通道译码，0：由A-DA通道，1：由D-DA通道，2:由C-DA通道，3:由B-DA通道,4:A，5：B，6：C，7：D
     */
    public void applyOEPolarity() {
        Log.d(TAG, "applyOEPolarity::");

        int oePolarity = 0;
        int enable138 = 0;

        // Index 0 sends OE 0 with 138 on, and index 1 sends OE 1 with 138 on. Index 2 falls
        // through to default and sends OE 0 with 138 off. Any other index also sends OE 0 with 138
        // off but leaves the stored use138 flag as it was.
        switch (mInfo.getOePolarity()) {
            case 0: // 正常
                oePolarity = 0;
                enable138 = 1;
                mInfo.setUse138(0x01);
                break;

            case 1: // 不用138，AB点亮
                oePolarity = 0x01;
                enable138 = 1;
                mInfo.setUse138(0x01);
                break;

            case 2: // 不用138，OE不点亮
                mInfo.setUse138(0x00);
                // 继续执行 default
            default:
                oePolarity = 0x00;
                enable138 = 0;
                break;
        }

        HDByteBuffer buffer = createBuffer();

        buffer.put(getPacket(7, oePolarity));
        buffer.put(getPacket(5, enable138));
        if (enable138 == 0) { // 如果不开启138译码，则OE点亮行数设置为4
            buffer.put(getPacket(4, 0x04));
        }
        // For colour type 2, where no channel step follows, channel A is lit alone and register 8
        // gets 0x55, which is index 1 in every 2-bit field. All four channels are then re-enabled
        // and the TP point turned on, and the stored A index is set to 1 to match.
        if (!isNeedSetColorChannel()) { // 不需要设置通道，默认A点亮成绿色
            buffer.put(getPacket(13, 1));
            buffer.put(getPacket(8, 0x55));
            buffer.put(getPacket(13, 0x0F));
            buffer.put(getPacket(31, 0x01));
            mInfo.setAColorIndex(1);
        }
        sendPacket(buffer.clip().array());
    }

    /**
     * 判断是否需要设置A/B/C/D通道
     * 双基色设置，只需要设置A后颜色（BC前色）  AB有后前之分
     *
     * @return
     */
    public boolean isNeedSetColorChannel() {
        Log.d(TAG, "isNeedSetColorChannel::");

        // Only colour type 2 skips the channel step; after the constructor remapping, this is the
        // type built from argument 0 or from an unknown argument.
        if (mInfo.getColorType() == 2) {
            return false;
        }

        return true;
    }

    /**
     * 进入A/B/C/D通道颜色设置
     * 默认A点亮
     */
    public void enterColorChannelSetting() {
        Log.d(TAG, "enterColorChannelSetting::");
        switchColorChannelABCD(0);
    }

    /**
     * A/B/C/D通道颜色设置
     *
     * @param channelIndex 通道索引 0:A, 1:B, 2:C, 3:D
     */
    public void switchColorChannelABCD(int channelIndex) {
        Log.d(TAG, "switchColorChannelABCD::" + channelIndex);

        HDByteBuffer buffer = createBuffer();

        // 不用138译码，点亮
        int value = 0x01 << channelIndex;
        buffer.put(getPacket(13, value));
        sendPacket(buffer.clip().array());
    }

    /**
     * 设置颜色通道
     *
     * @param A A通道色索引
     * @param B B通道色索引
     * @param C C通道色索引
     * @param D D通道色索引
     */
    public void setColorChannelIndex(int A, int B, int C, int D) {
        Log.d(TAG, "setColorChannelIndex::");

        // Stored only; applyChannelColor packs and sends them.
        mInfo.setAColorIndex(A);
        mInfo.setBColorIndex(B);
        mInfo.setCColorIndex(C);
        mInfo.setDColorIndex(D);
    }

    /**
     * 应用颜色通道信息
     * 控制芯片端口类型(0X08):bit0-bit1：A色通道
     * bit2-bit3：B色通道
     * bit4-bit5：C色通道
     * bit6-bit7：D色通道
     * 不用138译码(0X0D)：bit0：A通道点亮使能，bit1：B通道点亮使能，bit2：C通道点亮使能，bit3：D通道点亮使能
     * TP点(0X1F)：0：无用，1：出TP点（亮白屏）
     */
    public void applyChannelColor() {
        Log.d(TAG, "applyChannelColor::");

        int aIndex = mInfo.getAColorIndex();
        int bIndex = mInfo.getBColorIndex();
        int cIndex = mInfo.getCColorIndex();
        int dIndex = mInfo.getDColorIndex();
        int colorIndex = 0;

        // Types 2 and 1 choose only A and B, so C's field repeats A and D's repeats B; e.g. A = 1,
        // B = 2 gives 1 | 8 | 16 | 128 = 0x99. Type 0 uses all four indices.
        if (mInfo.getColorType() == 2 ||
                mInfo.getColorType() == 1) {
            colorIndex |= (aIndex);
            colorIndex |= (bIndex << 2);
            colorIndex |= (bIndex << 6);
            colorIndex |= (aIndex << 4);
        } else {
            colorIndex |= (aIndex);
            colorIndex |= (bIndex << 2);
            colorIndex |= (cIndex << 4);
            colorIndex |= (dIndex << 6);
        }

        HDByteBuffer buffer = createBuffer();

        // The channel map is written first, then all four channels are re-enabled and the TP point
        // turned on, so the whole mapping shows at once.
        buffer.put(getPacket(8, colorIndex));
        buffer.put(getPacket(13, 0X0F));
        buffer.put(getPacket(31, 0x01));

        sendPacket(buffer.clip().array());
    }

    /**
     * 取消颜色通道信息
     * 不用138译码(0X0D)值：0X0F：ABCD通道点亮
     * 点亮行数秒A(0X05)
     * 点亮行数(0X04)
     */
    public void cancelChannelColor() {
        Log.d(TAG, "cancelChannelColor::");

        HDByteBuffer buffer = createBuffer();

        // Puts registers 13, 4 and 5 back to the values enterUnitWidthSetting wrote (15, 16 and
        // 1); stored channel indices are kept.
        buffer.put(getPacket(13, 0X0F));
        buffer.put(getPacket(4, 16));
        buffer.put(getPacket(5, 1));

        sendPacket(buffer.clip().array());
    }

    /**
     * 颜色通道设置完成后，进入高度设置
     *
     * @param line 点亮行高
     */
    public void setLineHeightLightLine(int line) {
        Log.d(TAG, "setLineHeightLightLine::" + line);

        // Values outside 1 to 32 become 1, so 0 or 40 both store 1; applyRGBLineHeight sends it.
        if (line < 1 || line > 32) {
            line = 1;
        }

        mInfo.setRGBLightLine(line);
    }

    /**
     * 应用RGB行高设置
     * 级联宽度：数据显示的关键配置
     * 点亮行数：数据显示的关键配置
     * 双通道扫描模式(0X20)：0：关闭，1：开启
     */
    public void applyRGBLineHeight() {
        Log.d(TAG, "applyRGBLineHeight::");

        // 级联宽度设置
        int w = mInfo.getUnitWidth();
        // Same layout as applyUnitWidth, but with the line count in bytes 2 and 0 instead of 0x20:
        // w = 16 and line = 8 give 0x10081008.
        int scan_data_width = (w << 24);
        scan_data_width |= (w << 8);

        // 点亮行数
        int line = mInfo.getRGBLightLine();
        scan_data_width |= (line << 16);
        scan_data_width |= line;

        HDByteBuffer buffer = createBuffer();

        buffer.put(getPacket(14, scan_data_width));
        buffer.put(getPacket(32, 0x01));

        sendPacket(buffer.clip().array());
    }

    /**
     * 设置扫描点亮行数
     *
     * @param line 扫描点亮行数
     */
    public void setScanTypeLightLine(int line) {
        Log.d(TAG, "setScanTypeLightLine::" + line);
        // Stored unchecked; applyScanType and isPointComplete divide by it, so 0 raises
        // ArithmeticException there.
        mInfo.setScanLightLine(line);
    }

    /**
     * 应用扫描方式参数
     * 点亮行数(04)：RGB行数 / 扫描点亮行数
     * 数据库使用(0X0F)
     * TP点(0X1F)：0：无用，1：出TP点（亮白屏）
     * 双通道扫描模式(0X20)：0：关闭双通道，1：开启
     */
    public void applyScanType() {
        Log.d(TAG, "applyScanType::");

        // Integer division: 16 RGB lines over a scan line count of 4 lights 4 lines, while a count
        // of 3 gives 5 and drops the remainder.
        int lineCount = mInfo.getRGBLightLine() / mInfo.getScanLightLine();

        HDByteBuffer buffer = createBuffer();

        // 扫描时点的行数（快照时） (0x21)
        buffer.put(getPacket(33, 1));
        // 点亮行数
        buffer.put(getPacket(4, lineCount));
        // 双通道扫描模式
        buffer.put(getPacket(32, 0));
        // TP点(0X1F)
        buffer.put(getPacket(31, 0));
        // 数据库使用
        buffer.put(getPacket(15, 0));

        int snapShotCount = 0;
        // Pads the width up to the next multiple of 8 with snapshot points: width 20 gives 20 & 7
        // = 4 and so 4 extra, width 16 gives none.
        int modulus = mInfo.getUnitWidth() & 0x07;
        if (modulus != 0) {
            snapShotCount = 8 - modulus;
        }

        // 快照次数
        mInfo.setSnapShotCount(snapShotCount);

        // 扫描有多少个点
        int scanDataCount = (snapShotCount + mInfo.getUnitWidth()) * mInfo.getScanLightLine();
        // With width 20, padding 4 and scan line count 4 this stores (4 + 20) * 4 = 96. Both
        // derived counts are set before the packet is queued, so they are ready when this returns.
        mInfo.setScanDataCount(scanDataCount);

        sendPacket(buffer.clip().array());
    }

    /**
     * 扫描方式取消
     * 双通道扫描模式(0X20)：0：关闭双通道，1：开启
     */
    public void cancelScanType() {
        Log.d(TAG, "cancelScanType::");

        HDByteBuffer buffer = createBuffer();

        // Counts stored by applyScanType stay as they were.
        buffer.put(getPacket(32, 0));
        sendPacket(buffer.clip().array());
    }

    /**
     * 取消打点定位
     */
    public void cancelTracePoint() {
        // Local points are cleared without writing register 15. The width and line register is
        // rewritten exactly as applyRGBLineHeight does, then registers 31 and 32 are set to 1 and
        // 33 to 0.
        mPoints.clear();

        int w = mInfo.getUnitWidth();
        int scan_data_width = (w << 24);
        scan_data_width |= (w << 8);

        int line = mInfo.getRGBLightLine();
        scan_data_width |= (line << 16);
        scan_data_width |= line;

        HDByteBuffer buffer = createBuffer();

        // 级联宽度设置
        buffer.put(getPacket(14, scan_data_width));
        // 示波器重新同步锁存标志 (0x1f)；
        buffer.put(getPacket(31, 1));
        // 快照标志
        buffer.put(getPacket(32, 1));
        // 扫描时点的行数（快照时） (0x21)
        buffer.put(getPacket(33, 0));

        sendPacket(buffer.clip().array());
    }

    /**
     * 完成打点定位
     */
    public void finishTracePoint() {
        HDByteBuffer buffer = createBuffer();

        // Register 1 goes back to 0 as in cancelSmartSetting and register 2 is set to 1. The
        // traced points are kept for getFpgaFormatData.
        buffer.put(getPacket(1, 0x00));
        buffer.put(getPacket(2, 0x01));
        sendPacket(buffer.clip().array());
    }

    /**
     * 推进下一个点
     *
     * @param point 点
     */
    public void tracePointPushNextPoint(Point point) {
        // Register 15 receives the count after adding, e.g. the third push sends 3; a duplicate
        // Point is added and counted like any other.
        mPoints.add(point);

        HDByteBuffer buffer = createBuffer();

        // A行哪个红点
        buffer.put(getPacket(15, mPoints.size()));
        sendPacket(buffer.clip().array());

        Log.d(TAG, "tracePointPushNextPoint:: point count: " + mPoints.size());
    }

    /**
     * 推进下一个点集合
     *
     * @param points 点集合
     */
    public void tracePointPushPointList(List<Point> points) {
        HDByteBuffer buffer = createBuffer();

        // Each packet carries one count write per added point, with the count rising by one each
        // time. Like the pop path, a packet is sent once past 900 bytes and a new one is started.
        for (int i = 0; i < points.size(); i++) {
            mPoints.add(points.get(i));
            // A行哪个红点
            buffer.put(getPacket(15, mPoints.size()));
            // Each write adds a 7-byte frame to a 1024-byte buffer, so closing a packet once past
            // 900 leaves room for the next frame. The index check leaves the last batch to the
            // send after the loop, which also runs for an empty list and then carries only the
            // header value.
            if (buffer.position() > 900 && i < points.size() - 1) {
                sendPacket(buffer.clip().array());
                buffer = createBuffer();
            }
        }
        sendPacket(buffer.clip().array());
        Log.d(TAG, "tracePointPushPointList:: point count: " + mPoints.size());
    }

    public void tracePointPopPoint() {
        // An empty list returns without sending, so register 15 is never asked to go below 0.
        if (mPoints.isEmpty()) {
            return;
        }

        HDByteBuffer buffer = createBuffer();

        mPoints.remove(mPoints.size() - 1);
        buffer.put(getPacket(15, mPoints.size()));
        sendPacket(buffer.clip().array());

        Log.d(TAG, "tracePointPopPoint:: point count: " + mPoints.size());
    }


    public void tracePointPopPoints() {
        // The target size is one less than the scan data count from applyScanType; while that
        // count is 0 nothing is removed or sent.
        int count = mInfo.getScanDataCount();
        count = count - 1;
        if (count < 0) {
            return;
        }

        HDByteBuffer buffer = createBuffer();

        // 每包不超过缓冲区容量，剩余的点递归发送
        while (mPoints.size() > count) {
            mPoints.remove(mPoints.size() - 1);
            buffer.put(getPacket(15, mPoints.size()));
            if (buffer.position() > 900) {
                break;
            }
        }

        // Also sent when no point was above the target, in which case the packet holds only the
        // header value.
        sendPacket(buffer.clip().array());

        Log.d(TAG, "tracePointPopPoint:: point count: " + mPoints.size());
        if (mPoints.size() > count) {
            tracePointPopPoints();
        }
    }

    /**
     * 重置
     */
    public void tracePointReset() {
        mPoints.clear();

        HDByteBuffer buffer = createBuffer();

        // 发送0
        buffer.put(getPacket(15, 0));
        sendPacket(buffer.clip().array());
    }

    /**
     * 指定完成
     */
    public boolean isPointComplete() {
        // Expected total is lit lines times points per scan pass: RGB 16, scan 4, width 20 and
        // padding 4 give (16 / 4) * ((20 + 4) * 4) = 384. The padding is whatever applyScanType
        // last stored, 0 before it runs.
        int n = mInfo.getRGBLightLine() / mInfo.getScanLightLine();
        n = n * ((mInfo.getUnitWidth() + mInfo.getSnapShotCount()) * mInfo.getScanLightLine());
        return mPoints.size() == n;
    }


    /**
     * A写的寄存器值
     *
     * @param addr 地址
     * @param data 值
     * @return
     */
    private byte[] getPacket(int addr, int data) {
        // Frame layout is a fixed 0xA5, the register address (low byte only), the 32-bit value low
        // byte first, then 0xA5 again; e.g. addr 15 with data 300 gives A5 0F 2C 01 00 00 A5.
        byte[] array = new byte[7];
        array[0] = (byte) 0xA5;
        array[1] = (byte) addr;
        array[2] = (byte) (data & 0x000000FF);
        array[3] = (byte) ((data >> 8) & 0x000000FF);
        array[4] = (byte) ((data >> 16) & 0x000000FF);
        array[5] = (byte) ((data >> 24) & 0x000000FF);
        array[6] = (byte) 0xA5;
        return array;
    }

    /**
     * 创建数据包
     *
     * @return
     */
    private HDByteBuffer createBuffer() {
        // Each packet gets a fresh 1024-byte buffer, and the 16-bit value 2 is written first, so
        // register frames follow it.
        HDByteBuffer buffer = HDByteBuffer.allocate(1024);
        // 目标端口
        buffer.putInt16(2);
        return buffer;
    }

    /**
     * 获取硬件格式的数据
     *
     * @param fileId
     * @return
     */
    public byte[] getFpgaFormatData(int fileId) {
        // Passes the current settings and traced points, so the result reflects whatever apply and
        // trace calls have run so far.
        return SmartSettingUtils.createHardwareFileData(mInfo, mPoints, fileId);
    }

    /**
     * 获取标准格式数据
     *
     * @param data
     * @return
     */
    public byte[] getNormalFormatData(byte[] data) {
        return SmartSettingUtils.getNormalFormatFromFpgaFormat(data);
    }

    /**
     * 发送数据包
     */
    private void sendPacket(final byte[] array) {
        // Cleared at queue time on the calling thread, so an earlier failure does not block this
        // packet. A failure in a task still ahead of it in the queue sets the flag again and makes
        // this task skip.
        mStateError.set(false);

        executeTask(new Runnable() {
            @Override
            public void run() {
                if (mStateError.get()) {
                    Log.w(TAG, "sendPacket::State error!");
                    return;
                }

                Packet packet = new Packet(Command.SEND_SMART_SETTING, mCardId, array);
                TransmitCmdService service = new TransmitCmdService(mIpAddress, packet.getData());
                ResultMsg result = service.run();
                mStateError.set(!result.isSuccess());

                if (mHandler != null) {
                    Message msg = Message.obtain();
                    // The Handler receives the ResultMsg as msg.obj with what left at 0, and
                    // handles it on its own thread.
                    msg.obj = result;
                    mHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * 重启
     */
    private void sendRebootCmd(final byte state) {
        mStateError.set(false);

        executeTask(new Runnable() {
            @Override
            public void run() {
                if (mStateError.get()) {
                    Log.w(TAG, "sendRebootCmd::State error!");
                    return;
                }

                // Payload is the byte 2 followed by the state byte (5 or 6 from the callers). A
                // failed reboot shows only through the error flag, since nothing is posted to the
                // Handler.
                byte[] array = {2, state};
                Packet packet = new Packet(Command.REBOOT, mCardId, array);
                TransmitCmdService service = new TransmitCmdService(mIpAddress, packet.getData());
                ResultMsg result = service.run();
                mStateError.set(!result.isSuccess());
            }
        });

    }

    /**
     * 发送智能配置数据
     *
     * @param data
     */
    public void sendSmartSettingData(final byte[] data) {
        mStateError.set(false);

        executeTask(new Runnable() {
            @Override
            public void run() {
                if (mStateError.get()) {
                    Log.w(TAG, "sendSmartSettingData::State error!");
                    return;
                }

                // Sent whole through TransmitSmartSettingsService rather than as register frames.
                // The array is captured by reference and read when the task runs, so changes made
                // to it before then are what gets sent.
                TransmitSmartSettingsService service = new TransmitSmartSettingsService(mIpAddress, data, mCardId);
                ResultMsg result = service.run();
                mStateError.set(!result.isSuccess());

                if (mHandler != null) {
                    Message msg = Message.obtain();
                    msg.obj = result;
                    mHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * 执行任务
     */
    private void executeTask(Runnable task) {
        // Recreated if shut down; one thread runs tasks strictly in submission order, which the
        // multi-step sequences and the error flag rely on.
        if (mExecutor == null || mExecutor.isShutdown()) {
            mExecutor = Executors.newSingleThreadExecutor();
        }

        mExecutor.execute(task);
    }

}
