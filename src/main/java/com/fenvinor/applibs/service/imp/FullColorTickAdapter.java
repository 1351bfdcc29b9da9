/*
 * Implements discovery for full-colour cards over UDP. The constructor prepares a fixed broadcast
 * probe to port 9527. receive checks a 6-byte little-endian header (version int, command short)
 * and dispatches on the command. Discovery replies produce a SyncMsg with a CMD_GET_INFO reply
 * packet for the caller to send. Info replies and card-pushed info feedback fill msg.obj with
 * "net", "version" and "card" JSON, and feedback also gets an acknowledgement reply. Malformed
 * payloads make receive return null.
 */
package com.fenvinor.applibs.service.imp;

import android.util.Log;

import com.fenvinor.applibs.common.util.XMLResolve;
import com.fenvinor.applibs.entity.SyncMsg;
import com.fenvinor.applibs.entity.enumeration.CardType;
import com.fenvinor.applibs.service.ITickAdapter;
import com.fenvinor.applibs.transmit.fullColor.Misc;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 全彩卡片数据处理
 */
public class FullColorTickAdapter implements ITickAdapter {

    private static final String TAG = "FC.TickAdapter";

    private static final int PORT = 9527;
    /**
     * Every outgoing packet built by resetBuffer starts with this value as a little-endian int.
     */
    private static final int VERSION_CODE = 0x01000003;
    private static final short CMD_FIND_CARD = 1;
    private static final short REP_FIND_CARD = 2;
    private static final short CMD_GET_INFO = 3;
    private static final short REP_GET_INFO = 4;
    private static final short CMD_CARD_INFO_FB = 5;
    private static final short REP_CARD_INFO_FB = 6;

    private static final short CMD_SET_NET_ADDR = 7;

    private static final short REP_SET_NET_ADDR = 8;

    private static final short CMD_GET_NET_ADDR = 9;

    private static final short REP_GET_NET_ADDR = 10;

    private static final byte[] FIND_CARD_DATA = new byte[]{2, 0, 0, 1, 1, 0};

    private DatagramPacket mFindCardPacket;

    /**
     * If the broadcast address lookup throws, mFindCardPacket stays null and getFindCardPacket
     * returns null.
     */
    public FullColorTickAdapter() {
        try {
            mFindCardPacket = new DatagramPacket(
                    FIND_CARD_DATA,
                    FIND_CARD_DATA.length,
                    InetAddress.getByName("255.255.255.255"),
                    PORT
            );
        } catch (UnknownHostException e) {
        }
    }

    /**
     * Writes the common 21-byte header: version int at 0, command short at 4, card id bytes from
     * 6, then moves to offset 21 so callers append after the header whatever the id length. With a
     * 21-byte buffer, an id longer than 15 bytes throws BufferOverflowException.
     */
    private void resetBuffer(ByteBuffer buffer, short command, String cardId) {
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.putInt(VERSION_CODE);
        buffer.putShort(command);
        buffer.put(cardId.getBytes());
        ((Buffer) buffer).position(21);
    }

    @Override
    public DatagramPacket getFindCardPacket() {
        return mFindCardPacket;
    }

    @Override
    public SyncMsg receive(DatagramPacket packet) {
        // The wrapped array can be longer than the received data, so the limit is cut to getLength
        // so reads past the real payload underflow.
        ByteBuffer buffer = ByteBuffer.wrap(packet.getData());
        ((Buffer) buffer).limit(packet.getLength());
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        // Six bytes are the minimum header: a 4-byte version and a 2-byte command.
        if (buffer.remaining() < 6) {
            Log.w(TAG, "packet too short: " + buffer.remaining());
            return null;
        }
        int versionCode = buffer.getInt();
        short command = buffer.getShort();

        SyncMsg msg = new SyncMsg();
        msg.ipAddress = packet.getAddress();
        msg.port = packet.getPort();
        msg.cardType = CardType.FULL_COLOR;

        try {
            // Any other command falls through, and the message carries only address, port and card
            // type. The feedback case matches on a CMD constant because the card sends it
            // unprompted.
            switch (command) {
                case REP_FIND_CARD:
                    parseFindCard(buffer, msg);
                    break;
                case REP_GET_INFO:
                    parseCardInfo(buffer, msg, versionCode);
                    break;
                case CMD_CARD_INFO_FB:
                    parseCardInfoFeedback(buffer, msg, versionCode);
                    break;
            }
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
            return null;
        } catch (BufferUnderflowException | IndexOutOfBoundsException | IllegalArgumentException e) {
            Log.e(TAG, e.toString());
            return null;
        }

        return msg;
    }

    /**
     * Sets isTick, reads the card id, and addresses a 21-byte CMD_GET_INFO request back to the
     * sender's address and port in msg.reply.
     */
    private void parseFindCard(ByteBuffer buffer, SyncMsg msg) {

        msg.isTick = true;

        msg.cardId = Misc.parseCardID(buffer);

        ByteBuffer ret = ByteBuffer.allocate(21);
        resetBuffer(ret, CMD_GET_INFO, msg.cardId);
        msg.reply = new DatagramPacket(ret.array(), ret.capacity(), msg.ipAddress, msg.port);
    }

    /**
     * Reads in wire order: card id, model byte, four-byte IP, MAC, mask, gateway, DNS, 4 skipped
     * bytes, FPGA version, 16 skipped bytes, main version, width and height shorts, 1 skipped
     * byte, name. For version codes from 0x01000003 up, a big-endian length-prefixed XML block
     * follows.
     */
    private void parseCardInfo(ByteBuffer buffer, SyncMsg msg, int versionCode) throws JSONException {
        JSONObject card = new JSONObject();
        msg.cardId = Misc.parseCardID(buffer);
        card.put("model", buffer.get());
        String ip = "";
        try {
            JSONObject netInfo = new JSONObject();
            // The embedded IP is read only to advance the buffer. The reported ip is the
            // datagram's source address.
            ip = Misc.parseIpAddress(buffer);

            ip = msg.ipAddress.getHostAddress();
            netInfo.put("ip", ip);

            netInfo.put("mac", Misc.parseMacAddress(buffer));
            netInfo.put("netMask", Misc.parseIpAddress(buffer));
            netInfo.put("gateway", Misc.parseIpAddress(buffer));
            netInfo.put("dns", Misc.parseIpAddress(buffer));
            msg.obj.put("net", netInfo);
        } catch (UnknownHostException e) {
            Log.w(TAG, e.getMessage());
        }

        JSONObject version = new JSONObject();
        ((Buffer) buffer).position(buffer.position() + 4);
        version.put("fpga", Misc.parseVersion(buffer));
        ((Buffer) buffer).position(buffer.position() + 16);
        version.put("main", Misc.parseVersion(buffer));
        msg.obj.put("version", version);

        JSONObject size = new JSONObject();
        short mwidth = buffer.getShort();
        short mheight = buffer.getShort();
        size.put("width", mwidth);
        size.put("height", mheight);
        card.put("size", size);
        // 跳过一个字节
        buffer.get();
        String cardName =Misc.parseName(buffer);
        card.put("name", cardName);
        if (versionCode >= 0x01000003){
            // The XML length prefix is big-endian, unlike the rest of the packet, and the buffer
            // stays big-endian afterwards.
            buffer.order(ByteOrder.BIG_ENDIAN);
            short xmlLen = buffer.getShort();
            // A length above 32767 reads as negative. Both that and a length beyond the remaining
            // bytes (say 300 with 200 left) log a warning and skip the XML fields, but the card
            // JSON is still stored.
            if(xmlLen < 0 || xmlLen > buffer.remaining()){
                Log.w(TAG, "buffer overflow, card: " + cardName + ", ip: " + ip + ", " + xmlLen + "/" + buffer.remaining());
            } else {
                String xmlSrt = null;
                try {
                    // Any failure while reading or parsing the XML leaves cpuType, isScreenOpen
                    // and ScreenR absent.
                    byte[] byteArray = new byte[xmlLen];
                    buffer.get(byteArray);
                    xmlSrt = new String(byteArray);
                    card.put("cpuType",XMLResolve.parseXmlString(xmlSrt, "CPUType"));
                    card.put("isScreenOpen",XMLResolve.parseXmlString(xmlSrt, "ScreenOnOff"));
                    card.put("ScreenR",XMLResolve.parseXmlString(xmlSrt, "ScreenR"));

                } catch (Exception e) {
                    Log.w(TAG, "parse xml failed, card: " + cardName + ", ip: " + ip + ", xml: " + xmlSrt);
                }
            }
        }
        msg.obj.put("card", card);
    }

    /**
     * A 4-byte sequence id precedes the card-info layout. The 25-byte acknowledgement is the
     * 21-byte header plus that sequence id echoed back to the sender.
     */
    private void parseCardInfoFeedback(ByteBuffer buffer, SyncMsg msg, int versionCode) throws JSONException {
        int seqID = buffer.getInt();

        parseCardInfo(buffer, msg, versionCode);
        ByteBuffer ret = ByteBuffer.allocate(25);
        resetBuffer(ret, REP_CARD_INFO_FB, msg.cardId);
        ret.putInt(seqID);
        msg.reply = new DatagramPacket(ret.array(), ret.array().length, msg.ipAddress, msg.port);
    }
}
