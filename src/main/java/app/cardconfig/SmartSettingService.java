/*
 * Drives a card through an interactive panel-setup sequence. Each public step encodes register
 * writes into a packet, and the packets go out over UDP on one background thread in call order,
 * with each result posted to an optional Handler. SmartSettingParams holds the values the steps
 * read and update. tracePoints mirrors the point count that register 15 writes tell the card, and
 * buildSmartSettingData later turns params and points into the settings data that
 * sendSmartSettingData transmits. Packets are built on the calling thread, so params and
 * tracePoints change before the matching send runs.
 */
package app.cardconfig;

import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fenvinor.applibs.entity.Card;
import com.fenvinor.applibs.entity.enumeration.ReplyState;
import com.fenvinor.applibs.entity.enumeration.TransmitState;
import com.fenvinor.applibs.entity.model.ResultMsg;

import app.util.BufferWriter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class SmartSettingService {
    private String cardId;
    private String ipAddress;
    private String password;
    private boolean supportDeviceLock;
    /**
     * Each send method sets this to false before queuing, and the queued task reads it and then
     * writes it. It is atomic because the caller's thread and the executor thread both touch it.
     */
    private AtomicBoolean hasError = new AtomicBoolean(false);
    private SmartSettingParams params;
    private Handler handler;
    private ExecutorService executor;
    /**
     * The points picked so far, in order. Every change to this list sends its new size to register
     * 15, so the card and the list agree on the count.
     */
    private List<Point> tracePoints;
    private Card card;

    public SmartSettingService(Card ss, int width) {
        card = ss;
        ipAddress = ss.getIpAddress();
        cardId = ss.getCardId();
        supportDeviceLock = ss.isSupportDeviceLock();
        // The width argument goes to SmartSettingParams as its channel-mode selector, which remaps
        // 0 and 2.
        params = new SmartSettingParams(width);
        tracePoints = new ArrayList<>(); // 用于跟踪点的列表
    }


    /**
     * Queues one packet as a UDP frame carrying the card id, password and device-lock flag. A
     * device-key error while no password is set becomes PasswordNotSet. The task stores the
     * outcome in hasError and passes the result to the handler as Message.obj.
     */
    private void sendSmartSettingPacket(byte[] data) {
        hasError.set(false);
        runInBackground(new Runnable() {
            @Override
            public void run() {
                if (hasError.get()) {
                    Log.w("SmartSettingService", "sendPacket::State error!");
                    return;
                }
                Frame frame = new Frame.Builder()
                        .setCommand(ProtocolCommand.SEND_SMART_SETTING)
                        .setData(data)
                        .setCardId(cardId)
                        .setPassword(password)
                        .setDeviceLock(supportDeviceLock)
                        .build();
                UdpCmdTransmitter cmdTransmitter = new UdpCmdTransmitter(ipAddress);
                ResultMsg result = cmdTransmitter.transmit(frame);
                ReplyState state = result.getReplyState();
                if (state == ReplyState.DEVICE_KEY_ERROR && (password == null || password.length() == 0)) {
                    result.setState(TransmitState.PasswordNotSet);
                }
                hasError.set(!result.isSuccess());

                if (handler != null) {
                    // Message.obtain reuses a pooled message, and the ResultMsg is delivered on
                    // the thread the handler is bound to.
                    Message msg = Message.obtain();
                    msg.obj = result;
                    handler.sendMessage(msg);
                }
            }
        });

    }

    /**
     * Every packet starts with a single byte 2 followed by 7-byte register commands. The 1024-byte
     * capacity covers the 900-byte split used below, since a split packet ends at most at 1 + 7 ×
     * 129 = 904 bytes.
     */
    private BufferWriter newCommandBuffer() {
        BufferWriter buffer = BufferWriter.allocate(1024);
        buffer.putByte(2);
        return buffer;
    }

    /**
     * A single-thread executor runs tasks one at a time in submission order, which keeps packets
     * in the order the steps were called. The executor is created on first use and recreated if it
     * has been shut down.
     */
    private void runInBackground(Runnable task) {
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }
        executor.execute(task);
    }

    /**
     * Sends the full settings data through SmartSettingsTransmitter for the card instead of as a
     * UDP frame. Its result is passed on without the PasswordNotSet mapping.
     */
    public void sendSmartSettingData(byte[] data) {
        hasError.set(false);
        runInBackground(new Runnable() {
            @Override
            public void run() {
                if (hasError.get()) {
                    Log.w("SmartSettingService", "sendSmartSettingData::State error!");
                    return;
                }
                SmartSettingsTransmitter transmitter = new SmartSettingsTransmitter(card);
                transmitter.setPassword(password);
                ResultMsg result = transmitter.transmit(data);
                hasError.set(!result.isSuccess());

                if (handler != null) {
                    Message msg = Message.obtain();
                    msg.obj = result;
                    handler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Queues a reboot frame with payload [2, rebootType]. Its result only updates hasError and is
     * not posted to the handler.
     */
    private void sendRebootCommand(byte rebootType) {
        hasError.set(false);
        runInBackground(new Runnable() {
            @Override
            public void run() {
                if (hasError.get()) {
                    Log.w("SmartSettingService", "sendRebootCmd::State error!");
                    return;
                }
                byte[] data = new byte[2];
                data[0] = 2;
                data[1] = rebootType; // 设置重启类型

                Frame frame = new Frame.Builder()
                        .setCommand(ProtocolCommand.REBOOT)
                        .setData(data)
                        .setCardId(cardId)
                        .setDeviceLock(supportDeviceLock)
                        .setPassword(password)
                        .build();
                UdpCmdTransmitter cmdTransmitter = new UdpCmdTransmitter(ipAddress);
                ResultMsg result = cmdTransmitter.transmit(frame);
                hasError.set(!result.isSuccess());
            }
        });

    }

    // 设置相关方法
    public void setPassword(String password) {
        this.password = password;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Returns true for every mode except 2, which SmartSettingParams assigns for a constructor
     * argument of 0 or any unknown value.
     */
    public boolean isNeedSetColorChannel() {
        Log.d("SmartSettingService", "isNeedSetColorChannel::");
        return params.getChannelMode() != 2;
    }

    /**
     * The trace is complete when the point count equals (lineHeight / scanType, truncated) ×
     * (unitWidth + padding) × scanType. padding comes from applyScanType and is 0 before that step
     * runs. Example: height 16, scan type 4, width 20 and padding 4 give 4 × 24 × 4 = 384.
     */
    public boolean isTraceComplete() {
        int unitSize = params.getLineHeight();
        int requiredSize = unitSize / params.getScanType() *
                (params.getUnitWidth() + params.getPadding())*params.getScanType();
        return tracePoints.size() == requiredSize;
    }

    /**
     * Hands the current params and the full point list to FrameEncoder, where the point
     * coordinates are used; the card itself has only received counts.
     */
    public byte[] buildSmartSettingData(int fileId) {
        return FrameEncoder.encodeFrame(params, tracePoints, fileId);
    }

    public void setColorChannelIndex(int a, int b, int c, int d) {
        Log.d("SmartSettingService", "setColorChannelIndex::");
        params.setChannelA(a);
        params.setChannelB(b);
        params.setChannelC(c);
        params.setChannelD(d);
    }

    public void setDataPolarityIndex(int index) {
        Log.d("SmartSettingService", "setDataPolarityIndex::" + index);
        params.setDataPolarityIndex(index);
    }

    public void setLineHeightLightLine(int height) {
        Log.d("SmartSettingService", "setLineHeightLightLine::" + height);
        // Heights outside 1 to 32 fall back to 1, which keeps the height within the byte it
        // occupies in register 14.
        if (height<1||height>32){
            height = 1;
        }
        params.setLineHeight(height);
    }

    public void setOEPolarityIndex(int index) {
        Log.d("SmartSettingService", "setOEPolarityIndex::" + index);
        params.setOePolarityIndex(index);
    }

    public void setScanTypeLightLine(int type) {
        Log.d("SmartSettingService", "setScanTypeLightLine::" + type);
        params.setScanType(type);
    }

    public void setUnitWidth(int width, int index) {
        Log.d("SmartSettingService", "setUnitWidth::" + width);
        // Widths outside 1 to 128 fall back to 16. The colour-group type is stored whatever the
        // width and is read later by applyUnitWidth.
        if (width<1||width>128){
            width = 16;
        }
        params.setUnitWidth(width);
        params.setColorGroupType(index);
    }

    public void switchColorChannelABCD(int channel) {
        Log.d("SmartSettingService", "switchColorChannelABCD::" + channel);
        BufferWriter buffer = newCommandBuffer();
        // Uses one bit per channel: channel 0 writes 1 and channel 3 writes 8. applyChannelColor
        // later writes 0x0F to select all four channels again.
        int data = 1 << channel;
        buffer.putBytes(buildRegisterCommand(13, data));
        byte[] finalData = buffer.flip().toByteArray();
        sendSmartSettingPacket(finalData);
    }

    public void switchDataPolarityAB(boolean enable) {
        Log.d("SmartSettingService", "switchDataPolarityAB::");
        BufferWriter buffer = newCommandBuffer();
        // true writes 0 to register 6 and false writes 1.
        buffer.putBytes(buildRegisterCommand(6, enable ? 0 : 1));
        byte[] data = buffer.flip().toByteArray();
        sendSmartSettingPacket(data);
    }

    public void switchOEPolarityAB(boolean enable) {
        Log.d("SmartSettingService", "switchOEPolarityAB::" + enable);
        BufferWriter buffer = newCommandBuffer();
        buffer.putBytes(buildRegisterCommand(7, enable ? 0 : 1));
        byte[] data = buffer.flip().toByteArray();
        sendSmartSettingPacket(data);
    }

    public void tracePointPopPoint() {
        if (tracePoints.isEmpty()) return;

        BufferWriter buffer = newCommandBuffer();
        // The point is removed first, so the count sent matches the list after the removal.
        tracePoints.remove(tracePoints.size() - 1);

        buffer.putBytes(buildRegisterCommand(15, tracePoints.size()));
        // 发送数据包
        byte[] data = buffer.flip().toByteArray();
        sendSmartSettingPacket(data);
        Log.d("SmartSettingService", "tracePointPopPoint:: point count: " + tracePoints.size());
    }

    public void tracePointPopPointTo(int index) {
        if (index < 0) {
            return;
        }
        BufferWriter buffer = newCommandBuffer();
        // index is the target count. Each removal writes the new count, so the card sees the count
        // step down one at a time. With 300 points and index 0, the first packet holds 129 writes
        // (counts 299 down to 171), the recursive call sends 129 more, and the last packet sends
        // the remaining 42.
        while (tracePoints.size() > index) {
            tracePoints.remove(tracePoints.size() - 1);
            buffer.putBytes(buildRegisterCommand(15, tracePoints.size()));
            // 数据包超过900字节时分包发送，剩余的点递归处理
            if (buffer.position() > 900) {
                break;
            }
        }

        byte[] data = buffer.flip().toByteArray();
        sendSmartSettingPacket(data);
        Log.d("SmartSettingService", "tracePointPopPoint:: point count: " + tracePoints.size());
        // Recursion continues only when the loop stopped early at the size limit. When index is
        // not below the count, a packet holding only the leading byte is still sent.
        if (tracePoints.size() > index) {
            tracePointPopPointTo(index);
        }
    }

    public void tracePointPushNextPoint(Point point) {
        tracePoints.add(point);

        BufferWriter buffer = newCommandBuffer();
        buffer.putBytes(buildRegisterCommand(15, tracePoints.size()));

        // 发送数据包
        byte[] data = buffer.flip().toByteArray();
        sendSmartSettingPacket(data);
        Log.d("SmartSettingService", "tracePointPushNextPoint:: point count: " + tracePoints.size());
    }

    /**
     * Like tracePointPopPointTo this splits once a packet passes 900 bytes, so a packet carrying n
     * points is 1 + 7n bytes.
     */
    public void tracePointPushPointList(List<Point> points) {
        BufferWriter buffer = newCommandBuffer();
        for (int i = 0; i < points.size(); i++) {
            tracePoints.add(points.get(i));
            buffer.putBytes(buildRegisterCommand(15, tracePoints.size()));
            // 数据包超过900字节时分包发送
            if (buffer.position() > 900 && i < points.size() - 1) {
                sendSmartSettingPacket(buffer.flip().toByteArray());
                buffer = newCommandBuffer();
            }
        }
        byte[] data = buffer.flip().toByteArray();
        sendSmartSettingPacket(data);
        Log.d("SmartSettingService", "tracePointPushPointList:: point count: " + tracePoints.size());
    }

    public void tracePointClear() {
        // Clears the list locally and sends count 0, so the card's count also resets.
        tracePoints.clear();
        BufferWriter buffer = newCommandBuffer();
        buffer.putBytes(buildRegisterCommand(15, 0));
        byte[] data = buffer.flip().toByteArray();
        sendSmartSettingPacket(data);
    }

    public void applyChannelColor() {
        Log.d("SmartSettingService", "applyChannelColor::");

        int a = params.getChannelA();
        int b = params.getChannelB();
        int c = params.getChannelC();
        int d = params.getChannelD();
        int mode = params.getChannelMode();
        // A sits in bits 0 to 1 and B in bits 2 to 3. Mode 0 puts C and D in bits 4 to 7, while
        // modes 1 and 2 repeat A and B there. With the defaults A=1, B=2, C=3 and D=0, this gives
        // 0x39 in mode 0 and 0x99 in modes 1 and 2.
        int colorConfig = a | (b << 2);
        if (mode != 2 && mode != 1) {
            colorConfig |= (c << 4) | (d << 6);
        } else {
            colorConfig = (b << 6) | (a << 4) | colorConfig;
        }

        BufferWriter buffer = newCommandBuffer();
        // After the channel map, the same packet reselects all four channels through register 13
        // and sets register 31 to 1.
        buffer.putBytes(buildRegisterCommand(8, colorConfig));
        buffer.putBytes(buildRegisterCommand(13, 0x0F));
        buffer.putBytes(buildRegisterCommand(31, 1));
        byte[] data = buffer.flip().toByteArray();
        sendSmartSettingPacket(data);
    }

    public void applyDataPolarity() {
        Log.d("SmartSettingService", "applyDataPolarity::");
        BufferWriter buffer = newCommandBuffer();
        int dataPolarity = params.getDataPolarityIndex();
        buffer.putBytes(buildRegisterCommand(6, dataPolarity));

        // 准备完毕，将数据发送出去
        byte[] data = buffer.flip().toByteArray();
        sendSmartSettingPacket(data);
    }

    public void applyOEPolarity() {
        Log.d("SmartSettingService", "applyOEPolarity::");
        int oePolarity, oeEnable;
        int oePolarityIndex = params.getOePolarityIndex();
        // Indexes 0 and 1 keep OE enabled with polarity 0 or 1. Index 2 disables OE and sets
        // oeLevel to 0. Any other index also disables OE but leaves oeLevel as it was. A disabled
        // OE also writes 4 to register 4.
        if (oePolarityIndex == 0) {
            oePolarity = 0;
            oeEnable = 1;
            params.setOeLevel(1);
        } else if (oePolarityIndex == 1) {
            oePolarity = 1;
            oeEnable = 1;
            params.setOeLevel(1);
        } else if (oePolarityIndex == 2) {
            oePolarity = 0;
            oeEnable = 0;
            params.setOeLevel(0);
        } else {
            oePolarity = 0;
            oeEnable = 0;
        }

        BufferWriter buffer = newCommandBuffer();
        buffer.putBytes(buildRegisterCommand(7, oePolarity));
        buffer.putBytes(buildRegisterCommand(5, oeEnable));
        if (oeEnable == 0) {
            buffer.putBytes(buildRegisterCommand(4, 4));

        }

        // In channel mode 2 no colour-channel step runs, so this packet writes the channel map
        // itself. It selects A alone, writes 0x55 to register 8, reselects all four channels, and
        // records A as 1.
        if (!isNeedSetColorChannel()) {
            buffer.putBytes(buildRegisterCommand(13, 1));   // 单独选中A通道
            buffer.putBytes(buildRegisterCommand(8, 0x55));
            buffer.putBytes(buildRegisterCommand(13, 0x0F));
            buffer.putBytes(buildRegisterCommand(31, 1));
            params.setChannelA(1);
        }

        // 准备完毕，将数据发送出去
        byte[] data = buffer.flip().toByteArray();
        sendSmartSettingPacket(data);
    }

    public void applyRGBLineHeight() {
        Log.d("SmartSettingService", "applyRGBLineHeight::");

        // lineheight here holds the unit width and unitwidth holds the line height. The register
        // value puts the unit width in bytes 1 and 3 and the line height in bytes 0 and 2, so
        // width 32 and height 16 give 0x20102010.
        int lineheight = params.getUnitWidth();
        int unitwidth = params.getLineHeight();

        int poseHeight = (lineheight << 8) | (unitwidth);
        poseHeight = poseHeight | (lineheight << 24) | (unitwidth << 16);

        BufferWriter buffer = newCommandBuffer();
        buffer.putBytes(buildRegisterCommand(14, poseHeight));
        buffer.putBytes(buildRegisterCommand(32, 1));

        // 准备完毕，将数据发送出去
        byte[] data = buffer.flip().toByteArray();
        sendSmartSettingPacket(data);
    }

    public void applyScanType() {
        Log.d("SmartSettingService", "applyScanType::");
        // This is integer division, so height 16 with scan type 3 writes 5 scan lines. A scan type
        // of 0 throws ArithmeticException before anything is queued.
        int scanLines = params.getLineHeight() / params.getScanType();

        BufferWriter buffer = newCommandBuffer();
        buffer.putBytes(buildRegisterCommand(33, 0x01));
        buffer.putBytes(buildRegisterCommand(0x4, scanLines));
        buffer.putBytes(buildRegisterCommand(0x20, 0));
        buffer.putBytes(buildRegisterCommand(0x1F, 0));
        buffer.putBytes(buildRegisterCommand(0x0F, 0));

        int padding = 0;
        // Rounds unitWidth up to a multiple of 8: width 20 gives padding 4, and with scan type 2,
        // paddedWidth 48. isTraceComplete reads this padding.
        if ((params.getUnitWidth() & 0x07) != 0) {
            padding = 8 - (params.getUnitWidth() & 0x07);
        }
        params.setPadding(padding);

        int paddedWidth = (params.getUnitWidth() + padding) * params.getScanType();
        params.setPaddedWidth(paddedWidth);
        // 准备完毕，将数据发送出去
        byte[] data = buffer.flip().toByteArray();
        sendSmartSettingPacket(data);

    }

    public void applyUnitWidth() {
        Log.d("SmartSettingService", "applyUnitWidth::");

        int chipWidth = params.getUnitWidth();
        BufferWriter buffer = newCommandBuffer();
        buffer.putBytes(buildRegisterCommand(0x16, params.getChannelMode()));
        // Puts the unit width in bytes 1 and 3 and 0x20 in bytes 0 and 2, so width 16 gives
        // 0x10201020. The 1 to 128 limit in setUnitWidth keeps the width within one byte.
        buffer.putBytes(buildRegisterCommand(0x0E, (chipWidth << 24) | 0x200000 | (chipWidth << 8) | 0x20));

        // Type 0 sends no group registers. Any other type sends the type, then the group count,
        // then three writes to register 0x32 per group, so type 4 sends a count of 0 and no
        // values.
        if (params.getColorGroupType() != 0) {
            List<ScreenCounters> colorGroups = params.getColorGroups();
            buffer.putBytes(buildRegisterCommand(0x31, params.getColorGroupType()));
            buffer.putBytes(buildRegisterCommand(0x34, colorGroups.size()));
            for (ScreenCounters colorGroup : colorGroups) {
                buffer.putBytes(buildRegisterCommand(0x32, colorGroup.getChannelId()));
                buffer.putBytes(buildRegisterCommand(0x32, colorGroup.getPriority()));
                buffer.putBytes(buildRegisterCommand(0x32, colorGroup.getScale()));
            }
        }

        byte[] data = buffer.flip().toByteArray();
        sendSmartSettingPacket(data);

    }

    public byte[] encodeSmartSetting(byte[] data) {
        byte[] compressData = FrameEncoder.compressData(data);

        return compressData;
    }

    public void cancelChannelColor() {
        Log.d("SmartSettingService", "cancelChannelColor::");
        BufferWriter buffer = newCommandBuffer();
        buffer.putBytes(buildRegisterCommand(13, 0x0F));

        buffer.putBytes(buildRegisterCommand(4, 0x10));
        buffer.putBytes(buildRegisterCommand(5, 0x01));

        byte[] data = buffer.flip().toByteArray();
        sendSmartSettingPacket(data);

    }

    public void cancelScanType() {
        Log.d("SmartSettingService", "cancelScanType::");
        BufferWriter buffer = newCommandBuffer();

        buffer.putBytes(buildRegisterCommand(32, 0));
        byte[] data = buffer.flip().toByteArray();
        sendSmartSettingPacket(data);

    }

    /**
     * Queues the exit packet and then the 0x06 reboot on the same executor, so the reboot goes out
     * after the packet.
     */
    public void exitSmartSetting() {
        BufferWriter buffer = newCommandBuffer();
        buffer.putBytes(buildRegisterCommand(1, 0));

        byte[] data = buffer.flip().toByteArray();
        sendSmartSettingPacket(data);
        sendRebootCommand((byte) 0x06); // 设置重启类型为0x06
    }

    public void resetSmartSetting() {
        // Clears only the local list and, unlike tracePointClear, sends no count write. It resends
        // the register 14 value, packed the same way as in applyRGBLineHeight.
        tracePoints.clear();

        int lineHeight = params.getUnitWidth();
        int unitWidth = params.getLineHeight();

        int port =  (lineHeight << 8) | unitWidth | (lineHeight << 24) | (unitWidth << 16);
        // 创建缓冲区并设置命令
        BufferWriter buffer = newCommandBuffer();
        buffer.putBytes(buildRegisterCommand(14, port));
        buffer.putBytes(buildRegisterCommand(31, 0x01));
        buffer.putBytes(buildRegisterCommand(32, 0x01));
        buffer.putBytes(buildRegisterCommand(33, 0x00));

        byte[] data = buffer.flip().toByteArray();
        sendSmartSettingPacket(data);

    }

    /**
     * Builds seven bytes: 0xA5, the low byte of registerId, the value in little-endian order over
     * four bytes, then 0xA5. Register 15 with value 300 becomes A5 0F 2C 01 00 00 A5.
     */
    private byte[] buildRegisterCommand(int registerId, int value) {
        byte[] data = new byte[7];
        data[0] = (byte) 0xA5;  // 添加固定头
        data[1] = (byte) registerId;
        data[2] = (byte) (value & 0xFF);
        data[3] = (byte) ((value >> 8) & 0xFF);
        data[4] = (byte) ((value >> 16) & 0xFF);
        data[5] = (byte) ((value >> 24) & 0xFF);
        data[6] = (byte) 0xA5;  // 添加固定尾
        return data;

    }

    public int getUnitWidth() {
        return params.getUnitWidth();
    }

    public int getLineHeight() {
        return params.getLineHeight();
    }

    public int getPaddedWidth() {
        return params.getPaddedWidth();
    }

    public int getPadding() {
        return params.getPadding();
    }

    public void enterColorChannelSetting() {
        Log.d("SmartSettingService", "enterColorChannelSetting::");
        int channel = 0;
        switchColorChannelABCD(channel);
    }

    public void enterDataPolaritySetting() {
        Log.d("SmartSettingService", "enterDataPolaritySetting::");
        BufferWriter buffer = newCommandBuffer();

        buffer.putBytes(buildRegisterCommand(31, 0x00));
        buffer.putBytes(buildRegisterCommand(6, 0x00));
        byte[] data = buffer.flip().toByteArray();
        sendSmartSettingPacket(data);

    }

    public void enterOEPolaritySetting() {
        Log.d("SmartSettingService", "enterOEPolaritySetting::");
        switchOEPolarityAB(true);
    }

    public void sendFinishCommand() {
        sendRebootCommand((byte) 0x05); // 设置重启类型为0x05
    }

    public void enterUnitWidthSetting() {
        Log.d("SmartSettingService", "enterUnitWidthSetting::");
        BufferWriter buffer = newCommandBuffer();

        buffer.putBytes(buildRegisterCommand(1, 0x01));
        buffer.putBytes(buildRegisterCommand(4, 0x10));
        buffer.putBytes(buildRegisterCommand(5, 0x01));
        buffer.putBytes(buildRegisterCommand(13, 0x0F));
        buffer.putBytes(buildRegisterCommand(31, 0x00));
        buffer.putBytes(buildRegisterCommand(32, 0));
        buffer.putBytes(buildRegisterCommand(33, 0x00));

        byte[] data = buffer.flip().toByteArray();
        sendSmartSettingPacket(data);

    }

    public void exitSetting() {
        BufferWriter buffer = newCommandBuffer();
        buffer.putBytes(buildRegisterCommand(1, 0));
        // Unlike exitSmartSetting, no reboot follows. The packet writes 0 to register 1 and 1 to
        // register 2.
        buffer.putBytes(buildRegisterCommand(2, 1));

        byte[] data = buffer.flip().toByteArray();
        sendSmartSettingPacket(data);
    }
}
