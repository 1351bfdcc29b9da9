/*
 * Discovers full-color cards over UDP by broadcasting a fixed probe to port 9527 and decoding each
 * little-endian reply into a SyncMsg. Every reply starts with a 4-byte version and a 2-byte
 * command, which onReceive uses to pick a parser. A find-card answer yields a tick message plus a
 * reply packet asking that card for its info. An info answer or an info feedback fills the msg.obj
 * "card", "net" and "version" JSON; the feedback also gets an acknowledgement that echoes its
 * leading 4-byte value. Any decoding exception makes onReceive return null.
 */
package com.fenvinor.applibs.service.search;

import android.util.Log;

import com.fenvinor.applibs.common.util.XMLResolve;
import com.fenvinor.applibs.entity.SyncMsg;
import com.fenvinor.applibs.entity.enumeration.CardType;
import com.fenvinor.applibs.transmit.fullColor.Misc;

import java.net.DatagramPacket;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.json.JSONException;
import org.json.JSONObject;

public class FCSearchAdapter implements ISearchAdapter {
    private static final String TAG = "FCSearchAdapter";
    /**
     * 命令请求: 查找卡
     */
    private static final short CMD_FIND_CARD = 0x1;
    /**
     * 命令应答: 查找卡应答
     */
    private static final short REP_FIND_CARD = 0x2;
    /**
     * 命令请求: 请求获取信息
     */
    private static final short CMD_GET_INFO = 0x3;
    /**
     * 命令应答: 获取信息应答
     */
    private static final short REP_GET_INFO = 0x4;
    /**
     * 命令请求: 获取信息反馈
     */
    private static final short CMD_CARD_INFO_FB = 0x5;
    /**
     * 命令应答: 获取信息反馈应答
     */
    private static final short REP_CARD_INFO_FB = 0x6;
    /**
     * 命令请求: 设置网络
     */
    private static final short CMD_SET_NET_ADDR = 0x7;
    /**
     * 命令应答: 设置网络应答
     */
    private static final short REP_SET_NET_ADDR = 0x8;
    /**
     * 命令请求: 获取网络
     */
    private static final short CMD_GET_NET_ADDR = 0x9;
    /**
     * 命令应答: 获取网络应答
     */
    private static final short REP_GET_NET_ADDR = 0xa;
    /**
     * Written as the first four bytes, little-endian, of every reply header that resetBuffer
     * builds.
     */
    private static final int VERSION = 0x01000003;
    private static final String SCAN_HOST = "255.255.255.255";
    private static final int SCAN_PORT = 9527;
    /**
     * getScanData wraps this same array on every call, so bytes written through a returned buffer
     * would change every later probe.
     */
    private static final byte[] FIND_CARD_DATA = new byte[]{
            0x02, 0x00, 0x00, 0x01, 0x01, 0x00
    };

    @Override
    public InetSocketAddress getScanAddress() {
        return new InetSocketAddress(SCAN_HOST, SCAN_PORT);
    }

    @Override
    public ByteBuffer getScanData() {
        return ByteBuffer.wrap(FIND_CARD_DATA);
    }

    @Override
    public SyncMsg onReceive(InetSocketAddress source, ByteBuffer buffer) {
        // Little-endian order and position 0 are forced so decoding does not depend on how the
        // caller left the buffer; the remaining-bytes check then counts from the start up to the
        // limit.
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.position(0);
        // The header is a 4-byte int plus a 2-byte short, so fewer than 6 bytes cannot be decoded.
        if (buffer.remaining() < 6) {
            return null;
        }
        int receivedVersion = buffer.getInt();
        final short cmd = buffer.getShort();
        SyncMsg msg = new SyncMsg();
        msg.ipAddress = source.getAddress();
        msg.port = source.getPort();
        msg.cardType = CardType.FULL_COLOR;
        try {
            // Commands not listed here are not parsed, and the returned message carries only the
            // address, port and card type.
            switch (cmd) {
                case REP_FIND_CARD:
                    parseFindCard(buffer, msg);
                    break;
                case CMD_CARD_INFO_FB:
                    parseCardInfoFeedback(buffer, msg, receivedVersion);
                    break;
                case REP_GET_INFO:
                    parseCardInfo(buffer, msg, receivedVersion);
                    break;
            }
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
            return null;
        } catch (BufferUnderflowException e) {
            Log.e(TAG, e.toString());
            return null;
        } catch (IndexOutOfBoundsException e) {
            Log.e(TAG, e.toString());
            return null;
        } catch (IllegalArgumentException e) {
            Log.e(TAG, e.toString());
            return null;
        }
        return msg;
    }

    /**
     * Builds the reply header: version (4 bytes), command (2 bytes), then the card id bytes in the
     * platform charset from offset 6. The id must fit in the 15 bytes before offset 21, and a
     * shorter id leaves zero bytes from allocate. The position is then set to 21 so any payload
     * goes after the header.
     */
    private void resetBuffer(ByteBuffer buffer, short cmd, String cardId) {
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.putInt(VERSION);
        buffer.putShort(cmd);
        buffer.put(cardId.getBytes());
        buffer.position(21);
    }

    private void parseFindCard(ByteBuffer buffer, SyncMsg msg) {
        // Marks the message as a find-card answer.
        msg.isTick = true;
        msg.cardId = Misc.parseCardID(buffer);
        // The info request is the 21-byte header alone, so the whole array is sent.
        ByteBuffer replyBuffer = ByteBuffer.allocate(21);
        resetBuffer(replyBuffer, CMD_GET_INFO, msg.cardId);
        msg.reply = new DatagramPacket(
                replyBuffer.array(), replyBuffer.capacity(),
                msg.ipAddress, msg.port
        );
    }

    /**
     * Reads fields in fixed order: card id, model byte, reported IP (discarded), MAC, net mask,
     * gateway, DNS, 4 skipped bytes, FPGA version, 16 skipped bytes, main version, width and
     * height shorts, 1 skipped byte, then the name. Any underflow propagates to onReceive.
     */
    private void parseCardInfo(ByteBuffer buffer, SyncMsg msg, int receivedVersion) throws JSONException {
        JSONObject card = new JSONObject();
        msg.cardId = Misc.parseCardID(buffer);
        card.put("model", buffer.get());
        try {
            JSONObject net = new JSONObject();
            // The reported IP is skipped; the packet's source address is used instead
            Misc.parseIpAddress(buffer);
            net.put("ip", msg.ipAddress.toString().replace("/", ""));
            net.put("mac", Misc.parseMacAddress(buffer));
            net.put("netMask", Misc.parseIpAddress(buffer));
            net.put("gateway", Misc.parseIpAddress(buffer));
            net.put("dns", Misc.parseIpAddress(buffer));
            msg.obj.put("net", net);
        } catch (UnknownHostException e) {
            Log.w(TAG, e.toString());
        }
        JSONObject version = new JSONObject();
        buffer.position(buffer.position() + 4);
        version.put("fpga", Misc.parseVersion(buffer));
        buffer.position(buffer.position() + 16);
        version.put("main", Misc.parseVersion(buffer));
        msg.obj.put("version", version);
        JSONObject size = new JSONObject();
        short width = buffer.getShort();
        short height = buffer.getShort();
        size.put("width", width);
        size.put("height", height);
        card.put("size", size);
        buffer.get();
        card.put("name", Misc.parseName(buffer));
        // Only replies whose version is at least 0x01000003 carry a trailing block: a big-endian
        // 2-byte length followed by that many bytes of XML.
        if (receivedVersion >= 0x01000003) {
            buffer.order(ByteOrder.BIG_ENDIAN);
            short length = buffer.getShort();
            // A negative length (a short of 0x8000 or more) or one longer than the rest is
            // rejected; for example, length 120 with 100 bytes left only logs a warning, and the
            // card gets no XML fields.
            if (length >= 0 && length <= buffer.remaining()) {
                try {
                    byte[] tmp = new byte[length];
                    buffer.get(tmp);
                    String xml = new String(tmp);
                    card.put("cpuType", XMLResolve.parseXmlString(xml, "CPUType"));
                    card.put("isScreenOpen", XMLResolve.parseXmlString(xml, "ScreenOnOff"));
                    card.put("ScreenR", XMLResolve.parseXmlString(xml, "ScreenR"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Log.w(TAG, "Invalid info length: " + length);
            }
        }
        msg.obj.put("card", card);
    }

    private void parseCardInfoFeedback(ByteBuffer buffer, SyncMsg msg, int receivedVersion) throws JSONException {
        // This 4-byte value comes before the info block and is echoed back unchanged in the
        // acknowledgement.
        int info = buffer.getInt();
        parseCardInfo(buffer, msg, receivedVersion);
        // 25 bytes are the 21-byte header plus the echoed int at offsets 21 to 24, little-endian
        // because resetBuffer set that order.
        ByteBuffer replyBuffer = ByteBuffer.allocate(25);
        resetBuffer(replyBuffer, REP_CARD_INFO_FB, msg.cardId);
        replyBuffer.putInt(info);
        msg.reply = new DatagramPacket(
                replyBuffer.array(), replyBuffer.array().length,
                msg.ipAddress, msg.port
        );
    }
}
