/*
 * Speaks the single-color card UDP protocol: the constructor frames one GET_PARAMETERS query with
 * the broadcast flags and targets port 6101, and buildPacket returns that same packet on each
 * call. parsePacket lets ReplyParser validate the datagram and extract the card id and command. It
 * then decodes a GET_PARAMETERS payload whose flag bytes decide which fields are present, and
 * stores the results in the entity's "card" and "net" info. No reply packet is built. A JSON error
 * still returns the entity, while a buffer or index error returns null.
 */
package app.tick;

import android.util.Log;

import com.fenvinor.applibs.entity.PacketEntity;
import com.fenvinor.applibs.entity.enumeration.CardType;
import com.fenvinor.applibs.entity.model.CardSyncModel;

import app.card.CardHost;
import app.cardconfig.DeviceInfoUtil;
import app.cardconfig.Frame;
import app.cardconfig.GuidUtils;
import app.cardconfig.ProtocolCommand;
import app.cardconfig.ReplyParser;
import app.constants.Constants;
import net.renvatec.PacketCodec;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.Buffer;
import java.nio.BufferOverflowException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单色卡（Simple-Color）UDP 协议适配器。
 * <p>
 * 负责构建参数获取查询报文并解析响应，实现 {@link PacketCodec} 接口。
 * </p>
 */
public class ScTickAdapter implements PacketCodec {
    private static final String TAG = "SC.TickAdapter";

    /** 预构建的 GET_PARAMETERS 广播报文，全生命周期复用，防止重复创建 包 */
    private DatagramPacket broadcastPacket;

    public ScTickAdapter() {
        try {
            byte[] flags = Constants.BROADCAST_FLAGS;
            // The frame carries an empty card id and the broadcast flag bytes as its payload.
            byte[] frame = Frame.buildFrame(
                    ProtocolCommand.GET_PARAMETERS, "", flags, flags.length);
            broadcastPacket = new DatagramPacket(
                    frame, frame.length,
                    InetAddress.getByName(CardHost.getSearchAddress()),
                    6101);
        } catch (UnknownHostException e) {
            // unreachable
        }
    }

    // ------------------------------------------------------------------
    // 设备 ID 解码
    // ------------------------------------------------------------------

    private short decodeDeviceId(String deviceIdStr) {
        // Indices 1, 3, 7 and 8 are read, so a decoded GUID shorter than 9 bytes throws
        // IndexOutOfBoundsException, which parsePacket turns into null.
        byte[] src = GuidUtils.fromGuidString(deviceIdStr);
        ByteBuffer bufferId = ByteBuffer.allocate(src.length);
        bufferId.put(src);

        // Two checks must both give zero. First, the low nibble of byte 7 must equal its high
        // nibble XOR 0x0D. Second, the top three bits of byte 8 must equal the inverted bits 1 to
        // 3 of maskA shifted into bits 5 to 7. If either check fails, the method returns -1.
        byte maskA = (byte) ((((bufferId.get(7) >> 4) & 0x0F) ^ 0x0D));
        byte maskB = (byte) (((bufferId.get(7) & 0x0F) ^ maskA));
        byte maskC = (byte) (((~maskA << 4) & 0xE0) ^ (bufferId.get(8) & 0xE0));
        if (maskB != 0 || maskC != 0) {
            return -1;
        }
        // Byte 1 becomes the high byte and byte 3 the low byte, and the 16 bits are complemented.
        // For example, bytes 0x00 and 0x05 give 0x0005, then 0xFFFA, which is -6. Bytes 0x00 and
        // 0x00 also give -1, the same value as a failed check.
        return (short) (~(bufferId.get(1) << 8 | (bufferId.get(3) & 0xFF)));
    }

    // ------------------------------------------------------------------
    // 版本检查
    // ------------------------------------------------------------------

    private boolean isSupportedVersion(String version) {
        if (version == null || version.length() == 0) {
            return false;
        }
        // Any substring match counts, so "xx V4.07 yy" is supported. A version outside V4.03 to
        // V4.12, or the empty string left when no version was sent, returns false and makes
        // parseGetParameters read the trailing sixth-flag fields.
        return version.contains("V4.03") ||
                version.contains("V4.04") ||
                version.contains("V4.05") ||
                version.contains("V4.06") ||
                version.contains("V4.07") ||
                version.contains("V4.08") ||
                version.contains("V4.09") ||
                version.contains("V4.10") ||
                version.contains("V4.11") ||
                version.contains("V4.12");
    }

    /**
     * 解析 GET_PARAMETERS 响应。
     * <p>
     * 协议中的 1/2//3/4 字节均使用的 位操作判定某bit表示的字段的值是否在可解析的数据区内
     * 若是 则进行解析 读取
     * </p>
     * @param buffer 收到的 GET_PARAMETERS 响应数据
     * @param item 解析结果
     * @throws JSONException if parsing fails
     */
    private void parseGetParameters(ByteBuffer buffer, PacketEntity item) throws JSONException {
        // The data length and flag bytes are taken by absolute index into the backing array, not
        // relative to the buffer position. They line up only when the payload buffer shares the
        // received frame's array with the frame starting at index 0.
        byte dataLen = buffer.array()[29];
        final byte firstByte = buffer.array()[30];
        final byte secondByte = buffer.array()[31];
        final byte thirdByte = buffer.array()[32];
        final byte fourthByte = buffer.array()[33];
        byte fifthByte = 0;
        byte sixthByte = 0;

        // The data length decides which extra flag bytes exist and how far the position moves past
        // the flag area. With 10, the fifth flag is at 34 and the sixth at 37. With 7, only the
        // fifth flag is present. With 6, neither is present and both stay 0, so their fields are
        // never read. Any other length is treated like 7.
        if (10 == dataLen) {
            fifthByte = buffer.array()[34];
            byte seventhByte = buffer.array()[35];
            byte eighthByte = buffer.array()[36];
            sixthByte = buffer.array()[37];
            ((Buffer) buffer).position(buffer.position() + 10);
        } else if (7 == dataLen) {
            fifthByte = buffer.array()[34];
            ((Buffer) buffer).position(buffer.position() + 7);
        } else if (6 == dataLen) {
            ((Buffer) buffer).position(buffer.position() + 6);
        } else {
            fifthByte = buffer.array()[34];
            ((Buffer) buffer).position(buffer.position() + 7);
        }

        JSONObject card = new JSONObject();

        JSONObject screen = new JSONObject();
        /*
            卡屏宽高仅在对应标志位置位时读取
         */
        if (1 == (firstByte & 0x01)) {
            buffer.order(ByteOrder.BIG_ENDIAN);
            short w = buffer.getShort();
            screen.put("width", w);
        }
        if (2 == (firstByte & 0x02)) {
            short h = buffer.getShort();
            screen.put("height", h);
        }
        card.put("size", screen);
        if (4 == (firstByte & 0x04)) {
            // A signed byte is widened to short, so 0xFF is stored as -1.
            short colorMode = buffer.get();
            card.put("colorMode", colorMode);
        }
        if (8 == (firstByte & 0x08)) {
            short nGreyMode = buffer.get();
            card.put("grayMode", nGreyMode);
        }
        if (16 == (firstByte & 0x10)) {
            short screenMode = buffer.get();
            card.put("screenMode", screenMode);
        }
        if (32 == (firstByte & 0x20)) {
            short playMode = buffer.get();
            card.put("playMode", playMode);
        }
        if (64 == (firstByte & 0x40)) {
            short oeProperty = buffer.get();
            card.put("OEProperty", oeProperty);
        }

        if (128 == (firstByte & 0x80)) {
            short dataProperty = buffer.get();
            card.put("dataProperty", dataProperty);
        }

        // Only bits 0x01, 0x04, 0x08 and 0x20 of the second flag byte consume data here.
        if (1 == (secondByte & 0x01)) {
            short using138 = buffer.get();
            card.put("isUsing138", using138);
        }

        if (4 == (secondByte & 0x04)) {
            short lockProperty = buffer.get();
            card.put("lockProperty", lockProperty);
        }

        if (8 == (secondByte & 0x08)) {
            short freshFrequence = buffer.get();
            card.put("freshFrequence", freshFrequence);
        }
        // The network block is a 4-byte DHCP word (0 means DHCP on), 4 skipped bytes, netmask,
        // DNS, then MAC, and the IP is taken from the sender's address. Without this bit, "net"
        // holds only the sender's IP.
        if (32 == (secondByte & 0x20)) {
            JSONObject net = new JSONObject();
            net.put("dhcp", buffer.getInt() == 0);
            net.put("ip", item.address.getHostAddress());
            buffer.getInt(); // 跳过 4 字节
            net.put("netMask", DeviceInfoUtil.readIpAddress(buffer));
            net.put("dns", DeviceInfoUtil.readIpAddress(buffer));
            net.put("mac", DeviceInfoUtil.readMacAddress(buffer));
            item.info.put("net",net);
        } else {
            JSONObject net = new JSONObject();
            net.put("ip", item.address.getHostAddress());
            item.info.put("net",net);
        }
        if (4 == (thirdByte & 0x04)) {
            String name = DeviceInfoUtil.readName(buffer);
            card.put("name", name);
            // The order is set back to big-endian after the name, so the cross-screen shorts that
            // follow are read big-endian in any case.
            buffer.order(ByteOrder.BIG_ENDIAN);
        }

        if (8 == (thirdByte & 0x08)) {
            // Twelve big-endian shorts, 24 bytes in all, hold x, y, width and height for the top,
            // middle and bottom areas in that order.
            JSONObject cs = new JSONObject();
            short cs_top_x = buffer.getShort();
            cs.put("topX", cs_top_x);
            short cs_top_y = buffer.getShort();
            cs.put("topY", cs_top_y);
            short cs_top_width = buffer.getShort();
            cs.put("topWidth", cs_top_width);
            short cs_top_height = buffer.getShort();
            cs.put("topHeight", cs_top_height);

            short cs_middle_x = buffer.getShort();
            cs.put("middleX", cs_middle_x);
            short cs_middle_y = buffer.getShort();
            cs.put("middleY", cs_middle_y);
            short cs_middle_width = buffer.getShort();
            cs.put("middleWidth", cs_middle_width);
            short cs_middle_height = buffer.getShort();
            cs.put("middleHeight", cs_middle_height);

            short cs_bottom_x = buffer.getShort();
            cs.put("bottomX", cs_bottom_x);
            short cs_bottom_y = buffer.getShort();
            cs.put("bottomY", cs_bottom_y);
            short cs_bottom_width = buffer.getShort();
            cs.put("bottomWidth", cs_bottom_width);
            short cs_bottom_height = buffer.getShort();
            cs.put("bottomHeight", cs_bottom_height);
            card.put("crossScreen", cs);
        }

        if (32 == (thirdByte & 0x20)) {
            // Two 3-byte times, each converted by CardSyncModel.byteArray3ToInt, are followed by
            // one enable byte, 7 bytes in all. The switch is reported as enabled only when that
            // byte is exactly 1.
            JSONObject switchPams = new JSONObject();
            byte[] timeBytes = new byte[3];
            byte one = buffer.get();
            byte two = buffer.get();
            byte three = buffer.get();
            timeBytes[0] = one;
            timeBytes[1] = two;
            timeBytes[2] = three;
            int onTime = CardSyncModel.byteArray3ToInt(timeBytes);
            switchPams.put("mSwitchOnTime", onTime);

            timeBytes = new byte[3];
            one = buffer.get();
            two = buffer.get();
            three = buffer.get();
            timeBytes[0] = one;
            timeBytes[1] = two;
            timeBytes[2] = three;
            int offTime = CardSyncModel.byteArray3ToInt(timeBytes);
            switchPams.put("mSwitchOffTime", offTime);

            short enable = buffer.get();
            switchPams.put("mEnable", enable == 1);
            card.put("switchPams", switchPams);
        }

        if (64 == (thirdByte & 0x40)) {
            // Consumes 14 bytes: type, enable mask, default, second and third values, then three
            // 3-byte times. The default value is stored under both defaultBrightValue and
            // firstBrightValue.
            JSONObject brightNess = new JSONObject();
            short brightType = buffer.get();
            brightNess.put("brightType", brightType);

            short enableBits = buffer.get();
            short firstBrightEnable = (short) (enableBits & 0x01);
            // The shift binds tighter than &, so each line takes one bit of the mask. For example,
            // a mask of 0x05 enables the first and third levels but not the second.
            short secondBrightEnable = (short) (enableBits >> 1 & 0x01);
            short thirdBrightEnable = (short) (enableBits >> 2 & 0x01);

            brightNess.put("isFirstBrightEnable", firstBrightEnable == 1);
            brightNess.put("isSecondBrightEnable", secondBrightEnable == 1);
            brightNess.put("isThirdBrightEnable", thirdBrightEnable == 1);
            short defaultBrightValue = buffer.get();
            brightNess.put("defaultBrightValue", defaultBrightValue);
            brightNess.put("firstBrightValue", defaultBrightValue);
            brightNess.put("secondBrightValue", buffer.get());
            brightNess.put("thirdBrightValue", buffer.get());
            byte[] timeBytes = new byte[3];
            byte one = buffer.get();
            byte two = buffer.get();
            byte three = buffer.get();
            timeBytes[0] = one;
            timeBytes[1] = two;
            timeBytes[2] = three;
            int firstBrightTimeSeconds = CardSyncModel.byteArray3ToInt(timeBytes);
            brightNess.put("firstBrightTimeSeconds", firstBrightTimeSeconds);
            timeBytes = new byte[3];
            one = buffer.get();
            two = buffer.get();
            three = buffer.get();
            timeBytes[0] = one;
            timeBytes[1] = two;
            timeBytes[2] = three;
            int secondBrightTimeSeconds = CardSyncModel.byteArray3ToInt(timeBytes);
            brightNess.put("secondBrightTimeSeconds", secondBrightTimeSeconds);
            timeBytes = new byte[3];
            one = buffer.get();
            two = buffer.get();
            three = buffer.get();
            timeBytes[0] = one;
            timeBytes[1] = two;
            timeBytes[2] = three;
            int thirdBrightTimeSeconds = CardSyncModel.byteArray3ToInt(timeBytes);
            brightNess.put("thirdBrightTimeSeconds", thirdBrightTimeSeconds);

            card.put("brightNess", brightNess);

        }

        if (128 == (thirdByte & 0x80)) {
            JSONObject buttonUsing = new JSONObject();
            short button1 = buffer.get();
            buttonUsing.put("button1", button1);
            short button2 = buffer.get();
            buttonUsing.put("button2", button2);
            short button3 = buffer.get();
            buttonUsing.put("button3", button3);
            short button4 = buffer.get();
            buttonUsing.put("button4", button4);
            card.put("buttonUsing", buttonUsing);
        }

        if (1 == (fourthByte & 0x01)) {
            // When this bit is clear, no model is read here and one is derived from the card id
            // near the end.
            short model = buffer.getShort();
            card.put("model", model);
        }

        if (8 == (fourthByte & 0x08)) {
            short isScreenOpen = buffer.get();
            card.put("isScreenOpen", isScreenOpen);
        }
        String version = "";
        // The version field is 32 bytes. When the bit is clear, the version stays "", which counts
        // as unsupported.
        if (32 == (fourthByte & 0x20)) {

            byte[] versionBytes = new byte[32];
            buffer.get(versionBytes);

            version = DeviceInfoUtil.bytesToString(versionBytes);

            card.put("sc_version", version);
        }

        if (1 == (fifthByte & 0x01)) {
            short clockProperty = buffer.get();
            card.put("clkProperty", clockProperty);
        }

        if (32 == (fifthByte & 0x20)) {
            short singleWidth = buffer.getShort();
            card.put("singleWidth", singleWidth);

        }

        if (64 == (fifthByte & 0x40)) {
            short singleHeight = buffer.getShort();
            card.put("singleHeight", singleHeight);
        }


        // The sixth-flag tail is read only for versions that isSupportedVersion rejects. Supported
        // versions skip it and get protocolVersion 0.
        if (!isSupportedVersion(version)) {
            if (1 == (sixthByte & 0x01)) {
                int availableSpace = buffer.getInt();
                card.put("availableSpace", availableSpace);
            }

            if (2 == (sixthByte & 0x02)) {
                short protocolVersion = buffer.getShort();
                card.put("protocolVersion", protocolVersion);
            } else {
                card.put("protocolVersion", 0);
            }

            if (4 == (sixthByte & 0x04)) {
                card.put("enableDeviceLock", buffer.get());
            }

            if (16 == (sixthByte & 0x10)) {
                StringBuilder xr809ChipID = new StringBuilder();
                int count = 0;
                // The chip id loop stops early if the buffer runs out, so a short tail yields
                // fewer hex digits instead of an exception. For example, 5 remaining bytes give 10
                // characters.
                while (count < 16 && buffer.hasRemaining()) {
                    xr809ChipID.append(String.format(Locale.ENGLISH, "%02X", buffer.get()));
                    count++;
                }
                card.put("XR809ChipID", xr809ChipID.toString());

            }

        } else {
            card.put("protocolVersion", 0);
        }

        // item.cardId was already filled by parsePacket from the reply parser before this method
        // runs.
        final String deviceId = item.cardId;
        if (!card.has("model")) {
            // A card id that fails the check in decodeDeviceId is stored as model -1.
            card.put("model", decodeDeviceId(deviceId));
        }

        // The screen object already sits inside card under "size", so filling defaults here
        // changes the stored size. For example, a value of 4 with only width 64 gives {width:64,
        // height:16}.
        if (card.has("isScreenOpen") && card.getInt("isScreenOpen") == 4) {
            // isScreenOpen 为 4 时补全缺失的默认宽高 32x16
            if (!screen.has("width")) {
                screen.put("width", 32);
            }
            if (!screen.has("height")) {
                screen.put("height", 16);
            }
        }
        // The card is attached last, so an exception earlier leaves info with a "net" object at
        // most and no "card".
        item.info.put("card", card);
    }

    // ==================================================================
    // PacketCodec 接口实现
    // ==================================================================

    @Override
    public int getType() {
        // Returns 0 for the single-color codec, against 1 for the full-color one.
        return 0;
    }

    @Override
    public DatagramPacket buildPacket() {
        return broadcastPacket;
    }

    @Override
    public PacketEntity parsePacket(DatagramPacket pkt) {
        ReplyParser parser = new ReplyParser(pkt.getData(), pkt.getLength());
        // A datagram that ReplyParser rejects yields no entity at all.
        if (!parser.isSuccess()) {
            return null;
        }
        PacketEntity item = new PacketEntity();
        item.cardType = CardType.SIMPLE_COLOR;
        item.cardId = parser.getCardId();
        item.address = pkt.getAddress();
        item.port = pkt.getPort();

        try {
            // Only GET_PARAMETERS is decoded. Any other command returns an entity with id,
            // address, port and type but an empty info.
            switch (parser.getCommand()) {
                case GET_PARAMETERS:
                    parseGetParameters(parser.getPayloadBuffer(), item);
                    break;
            }
        } catch (JSONException e) {
            // A JSON error is only logged and the partly filled entity is still returned, whereas
            // a buffer or index error returns null.
            Log.w(TAG, e.toString());
        } catch (BufferUnderflowException | BufferOverflowException
                | IndexOutOfBoundsException | IllegalArgumentException e) {
            Log.w(TAG, "malformed packet: " + e);
            return null;
        }
        return item;
    }
}
