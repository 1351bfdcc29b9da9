/*
 * Speaks the full-color card UDP protocol: the constructor prepares one fixed discovery broadcast
 * to port 9527, and buildPacket hands out that same packet on each call. parsePacket wraps a
 * received datagram as a little-endian buffer, reads a 4-byte version and a 2-byte command, and
 * passes the buffer on to the matching handler. Each handler fills the entity's info JSON, and the
 * poll, lock-status and card-reply handlers also build a reply addressed to the sender's address
 * and port. An unknown command yields an entity that carries only address, port and type, and
 * malformed input yields null.
 */
package app.tick;

import android.util.Log;

import com.fenvinor.applibs.entity.PacketEntity;
import com.fenvinor.applibs.entity.enumeration.CardType;

import app.card.CardHost;
import app.fullcolor.service.CardDataParser;
import app.util.XmlDomHelper;
import net.renvatec.PacketCodec;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.Buffer;
import java.nio.BufferOverflowException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 全彩卡（Full-Color）UDP 协议适配器。
 * <p>
 * 负责构建发现探测报文、解析单播响应报文、构建回复报文。
 * 实现 {@link PacketCodec} 接口。
 * </p>
 */
public class FcTickAdapter implements PacketCodec {
    private static final String TAG = "FC.TickAdapter";
    /** 广播探测包固定载荷 */
    private static final byte[] DISCOVERY_PAYLOAD = new byte[]{2, 0, 0, 1, 1, 0};

    /** 预构建的广播探测报文，全生命周期复用 */
    private DatagramPacket broadcastPacket;

    /**
     * The packet is built once here, so its destination is whatever CardHost.getSearchAddress
     * returns at construction time.
     */
    public FcTickAdapter() {
        try {
            broadcastPacket = new DatagramPacket(
                    DISCOVERY_PAYLOAD, DISCOVERY_PAYLOAD.length,
                    InetAddress.getByName(CardHost.getSearchAddress()),
                    9527);
        } catch (UnknownHostException e) {
            // unreachable
        }
    }

    // ------------------------------------------------------------------
    // Card 信息解析
    // ------------------------------------------------------------------

    private void parseCard(ByteBuffer buffer, PacketEntity item, int clientVersion) throws JSONException {
        // Fields are read in fixed wire order: name, model byte, network block, two versions,
        // screen size, one skipped byte, then a length-prefixed name. The buffer must sit just
        // past the command (or the session id) when this is called, and any added or reordered
        // read shifts every later field.
        JSONObject card = new JSONObject();
        item.cardId = CardDataParser.readName(buffer);
        // ByteBuffer.get returns a signed byte, so a model byte of 0xC8 is stored as -56.
        int model = buffer.get();
        card.put("model", model);
        try {
            JSONObject net = new JSONObject();
            CardDataParser.readIp(buffer); // 读取并丢弃，ip 取报文来源地址
            net.put("ip", item.address.getHostAddress());
            net.put("mac", CardDataParser.readMac(buffer));
            net.put("netMask", CardDataParser.readIp(buffer));
            net.put("gateway", CardDataParser.readIp(buffer));
            net.put("dns", CardDataParser.readIp(buffer));
            item.info.put("net", net);
        } catch (UnknownHostException e) {
            Log.w(TAG, e.getMessage());
        }

        JSONObject version = new JSONObject();
        int skip = 4;
        ((Buffer) buffer).position(buffer.position() + skip); // 跳过 4 字节
        String fpga = CardDataParser.readVersion(buffer);
        version.put("fpga", fpga);

        ((Buffer) buffer).position(buffer.position() + 16);
        String main = CardDataParser.readVersion(buffer);
        version.put("main", main);
        item.info.put("version", version);

        JSONObject screen = new JSONObject();
        // Width and height are still little-endian here, set by parsePacket. They are signed
        // shorts, so raw values of 0x8000 and above come out negative.
        short w = buffer.getShort();
        short h = buffer.getShort();
        screen.put("width", w);
        screen.put("height", h);
        card.put("size", screen);

        // One byte between the screen size and the name is consumed without being stored.
        buffer.get();
        String name = CardDataParser.readLengthPrefixedString(buffer);
        card.put("name", name);

        // The XML block is read only when the header version is at least 0x01000003, the same
        // value writeHeader sends. The switch to big-endian stays on the buffer, so the XML length
        // is read in the opposite byte order from the fields before it.
        if (clientVersion >= 0x01000003) {
            buffer.order(ByteOrder.BIG_ENDIAN);
            short xmlLength = buffer.getShort();
            // If the declared length exceeds what is left, the whole XML block is skipped and the
            // card is stored without its extra keys. For example, with 40 bytes remaining and a
            // length of 50, nothing is read.
            if (xmlLength <= buffer.remaining()) {
                try {
                    byte[] xmlBytes = new byte[xmlLength];
                    buffer.get(xmlBytes);
                    // new String(byte[]) decodes with the platform default charset.
                    String xmlString = new String(xmlBytes);
                    Document doc = XmlDomHelper.parseDocument(xmlString);

                    if (doc != null) {
                        Element dataInfo = doc.getDocumentElement();

                        // Each value comes from the "Value" attribute of a child element, and
                        // ScreenOnOff is stored under the key isScreenOpen.
                        int CPUType = XmlDomHelper.getIntAttributeOfChild(dataInfo, "CPUType", "Value");
                        int ScreenOnOff = XmlDomHelper.getIntAttributeOfChild(dataInfo, "ScreenOnOff", "Value");
                        int ScreenR = XmlDomHelper.getIntAttributeOfChild(dataInfo, "ScreenR", "Value");

                        card.put("cpuType", CPUType);
                        card.put("isScreenOpen", ScreenOnOff);
                        card.put("ScreenR", ScreenR);

                        Element storage = XmlDomHelper.getFirstElementByTag(dataInfo, "Storage");
                        if (storage != null) {
                            long availableSpace = XmlDomHelper.getLongAttribute(storage, "available");
                            long totalSpace = XmlDomHelper.getLongAttribute(storage, "total");

                            card.put("availableSpace", availableSpace);
                            card.put("totalSpace", totalSpace);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // The card object is attached last, so a JSON or buffer exception earlier leaves info
        // without "card", and parsePacket then returns null.
        item.info.put("card", card);
    }

    /**
     * 解析 832 响应中的设备锁与 WiFi 热点密码设置，并构建 833 回复报文。
     *
     * @param buffer 收到的报文数据
     * @param item 解析结果
     * @param version 报文头中的版本号
     * @throws JSONException if parsing fails
     */
    private void parseDeviceLockStatus(ByteBuffer buffer, PacketEntity item, int version) throws JSONException {
        JSONObject card = new JSONObject();
        item.cardId = CardDataParser.readName(buffer);
        // 读取会话ID
        int sessionId = buffer.getInt();
        
        try {
            // 解析XML数据
            byte[] xmlBytes = new byte[buffer.remaining()];
            buffer.get(xmlBytes);
            String xmlString = new String(xmlBytes);
            Document doc = XmlDomHelper.parseDocument(xmlString);
            
            if (doc != null) {
                Element root = doc.getDocumentElement();
                // 读取播放状态与节目索引，结果未使用
                XmlDomHelper.getIntAttributeOfChild(root, "PlayStatus", "value");
                XmlDomHelper.getIntAttributeOfChild(root, "ProgramIndex", "index");
                
                // 解析设备锁状态
                Element enableElement = XmlDomHelper.getFirstElementByTag(root, "DeviceLocker");
                if (enableElement != null) {
                    // DOM getAttribute returns an empty string rather than null for a missing
                    // attribute, so the key is stored as "" when the element lacks it.
                    String enableDeviceLock = enableElement.getAttribute("enable");
                    if (enableDeviceLock != null) {
                        card.put("enableDeviceLock", enableDeviceLock);
                    }
                }
                
                // 解析WiFi热点密码设置
                Element wifiApPasswdElement = XmlDomHelper.getFirstElementByTag(root, "WifiApPasswd");
                if (wifiApPasswdElement != null) {
                    String wifiPswSimple = wifiApPasswdElement.getAttribute("simple");
                    if (wifiPswSimple != null) {
                        card.put("wifiPswSimple", wifiPswSimple);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        item.info.put("card", card);

        // 构造 833 回复报文
        int capacity = 25; // 21字节头部 + 4(sessionId)
        ByteBuffer confirmBuffer = ByteBuffer.allocate(capacity);
        // The reply carries the card id read from the request. 833 is one more than the request
        // command 0x0340, which is 832.
        writeHeader(confirmBuffer, (short) 833, item.cardId);
        // The session id read from the request is echoed into bytes 21 to 24 so the card can match
        // the reply to its request.
        confirmBuffer.putInt(sessionId);

        item.replyPacket = new DatagramPacket(
                confirmBuffer.array(), confirmBuffer.array().length, item.address, item.port);
    }

    /**
     * The session id comes before the card body here. If parseCard throws, no reply packet is
     * built.
     */
    private void parseCardReply(ByteBuffer buffer, PacketEntity item, int version) throws JSONException {
        int sessionId = buffer.getInt();
        // Command 0x0005 is answered with command 6, echoing the session id in the same 25-byte
        // layout as the 833 reply.
        parseCard(buffer, item, version);

        int capacity = 25;
        ByteBuffer confirmBuffer = ByteBuffer.allocate(capacity);
        writeHeader(confirmBuffer, (short) 6, item.cardId);
        confirmBuffer.putInt(sessionId);

        item.replyPacket = new DatagramPacket(
                confirmBuffer.array(), confirmBuffer.array().length, item.address, item.port);
    }

    /**
     * Marks the entity as polled and answers with a bare 21-byte header with command 3 and no
     * payload.
     */
    private void buildPollReply(ByteBuffer buffer, PacketEntity item) {
        item.polled = true;
        item.cardId = CardDataParser.readName(buffer);
        ByteBuffer confirmBuffer = ByteBuffer.allocate(21);
        writeHeader(confirmBuffer, (short) 3, item.cardId);
        item.replyPacket = new DatagramPacket(
                confirmBuffer.array(), confirmBuffer.capacity(), item.address, item.port);
    }

    /**
     * 写入 21 字节的 UDP 报文头部：version(4) + command(2) + deviceId，之后定位到第 21 字节。
     *
     * @param buffer 目标缓冲区
     * @param cmd    命令码
     * @param deviceId 设备 ID
     */
    private void writeHeader(ByteBuffer buffer, short cmd, String deviceId) {
        // The buffer is freshly allocated and zero-filled, so an id shorter than 15 bytes leaves
        // zero padding up to byte 21. For example, a 3-byte id fills bytes 6 to 8 and bytes 9 to
        // 20 stay 0. An id longer than 15 bytes overflows the buffer, and parsePacket turns that
        // into null.
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.putInt(0x01000003);
        buffer.putShort(cmd);
        buffer.put(deviceId.getBytes());
        ((Buffer) buffer).position(21);
    }

    // ==================================================================
    // PacketCodec 接口实现
    // ==================================================================

    @Override
    public int getType() {
        // Returns 1 for the full-color codec; the single-color codec returns 0.
        return 1;
    }

    @Override
    public DatagramPacket buildPacket() {
        return broadcastPacket;
    }

    @Override
    public PacketEntity parsePacket(DatagramPacket pkt) {
        // Limiting the buffer to the received length keeps reads from running into the unused tail
        // of the receive array; a short packet raises BufferUnderflowException instead.
        ByteBuffer buffer = ByteBuffer.wrap(pkt.getData());
        ((Buffer) buffer).limit(pkt.getLength());
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        PacketEntity item = new PacketEntity();
        item.address = pkt.getAddress();
        item.port = pkt.getPort();
        item.cardType = CardType.FULL_COLOR;

        try {
            int version = buffer.getInt();
            short command = buffer.getShort();
            // 0x0340 is 832 in decimal, the lock-status request that parseDeviceLockStatus answers
            // with 833. Any other command falls through to the final return with an empty info.
            switch (command) {
                case (short) 0x0002:
                    buildPollReply(buffer, item);
                    return item;
                case (short) 0x0340:
                    parseDeviceLockStatus(buffer, item, version);
                    return item;
                case (short) 0x0004:
                    parseCard(buffer, item, version);
                    return item;
                case (short) 0x0005:
                    parseCardReply(buffer, item, version);
                    return item;
            }
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
            return null;
        } catch (BufferUnderflowException | BufferOverflowException
                | IndexOutOfBoundsException | IllegalArgumentException e) {
            Log.w(TAG, "malformed packet: " + e);
            return null;
        }
        return item;
    }
}
