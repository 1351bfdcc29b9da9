/*
 * Implements discovery for single-colour cards over UDP. The constructor prepares a GET_PARAMETERS
 * broadcast to port 6101. receive wraps each datagram in a Reply and drops unsuccessful ones. For
 * GET_PARAMETERS replies it decodes a flag-driven parameter block into msg.obj's "card" and "net"
 * JSON. Flag bytes at fixed offsets say which optional fields follow, and the fields are read
 * strictly in wire order. A missing model is derived from the card UUID.
 */
package com.fenvinor.applibs.service.imp;

import android.util.Log;

import com.fenvinor.applibs.constant.ReceiveCmdConstant;
import com.fenvinor.applibs.entity.SyncMsg;
import com.fenvinor.applibs.entity.enumeration.CardType;
import com.fenvinor.applibs.entity.model.CardSyncModel;
import com.fenvinor.applibs.service.ITickAdapter;
import com.fenvinor.applibs.transmit.simpleColor.Command;
import com.fenvinor.applibs.transmit.simpleColor.Misc;
import com.fenvinor.applibs.transmit.simpleColor.Packet;
import com.fenvinor.applibs.transmit.simpleColor.Reply;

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
 * 单色卡片数据处理
 */
public class SimpleColorTickAdapter implements ITickAdapter {

    private static final String TAG = "SC.TickAdapter";

    private DatagramPacket mFindCardPacket;

    /**
     * If the broadcast address lookup throws, mFindCardPacket stays null.
     */
    public SimpleColorTickAdapter() {
        byte[] data = Packet.create(Command.GET_PARAMETERS, "",
                ReceiveCmdConstant.GET_PARAMETERS_FOR_SCANAll,
                ReceiveCmdConstant.GET_PARAMETERS_FOR_SCANAll.length);
        try {
            mFindCardPacket = new DatagramPacket(data, data.length, InetAddress.getByName("255.255.255.255"), 6101);
        } catch (UnknownHostException e) {
        }
    }

    @Override
    public DatagramPacket getFindCardPacket() {
        return mFindCardPacket;
    }

    @Override
    public SyncMsg receive(DatagramPacket packet) {
        Reply reply = new Reply(packet.getData(), packet.getLength());
        if (!reply.isSuccess()) {
            return null;
        }

        SyncMsg msg = new SyncMsg();
        msg.cardType = CardType.SIMPLE_COLOR;
        msg.cardId = reply.getUuid();
        msg.ipAddress = packet.getAddress();
        msg.port = packet.getPort();

        // Unlike the full-colour adapter, parse errors are only logged and msg is still returned.
        // "card" is stored only at the end of parsing, so a failure leaves it out, while "net" may
        // already be set.
        try {
            switch (reply.getCommand()) {
                case GET_PARAMETERS:
                    parseFindCard(reply.getMessage(), msg);
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            Log.w(TAG, e.toString());
        } catch (BufferUnderflowException | IndexOutOfBoundsException e) {
            Log.w(TAG, e.toString());
        }

        return msg;
    }

    /**
     * The five flag bytes are read by absolute index 29–33 from the backing array, while the skip
     * below is relative to the current position. Each set bit means one field is present, so the
     * order of the checks must match the wire order.
     */
    private void parseFindCard(ByteBuffer buffer, SyncMsg msg) throws JSONException {
        byte ipInfo = buffer.array()[29];
        byte modelValid = buffer.array()[30];
        byte E121Valid = buffer.array()[31];
        byte fullSetValid = buffer.array()[32];
        byte glsSetValid = buffer.array()[33];
        byte modelProperty;

        // 根据标志位个数跳过标志位区域
        if (7 == ipInfo){
            modelProperty = buffer.array()[34];
            ((Buffer) buffer).position(buffer.position() + 7);
        }
        else if (6 == ipInfo){
            ((Buffer) buffer).position(buffer.position() + 6);
            modelProperty = 0;
        }
        else {
            modelProperty = buffer.array()[34];
            ((Buffer) buffer).position(buffer.position() + 7);
        }

        JSONObject size = new JSONObject();
        JSONObject card = new JSONObject();
         /* 设备属性 标志位1 */
        if (1 == (modelValid & 0x01)) {
             // Big-endian is set only when width is present, and again after the name. Other
             // multi-byte reads use whatever order the buffer holds at that moment.
             buffer.order(ByteOrder.BIG_ENDIAN);
             size.put("width", buffer.getShort());
        }
        if (2 == (modelValid & 0x02)) {
            size.put("height", buffer.getShort());
        }
        card.put("size", size);
         if (4 == (modelValid & 0x04)) {
             card.put("colorMode", buffer.get());
         }
        if (8 == (modelValid & 0x08)) {
            card.put("grayMode", buffer.get());
        }
         if (16 == (modelValid & 0x10)) {
             card.put("screenMode", buffer.get());
         }
         if (32 == (modelValid & 0x20)) {
             card.put("playMode", buffer.get());
         }
         if (64 == (modelValid & 0x40)) {
             card.put("OEProperty", buffer.get());
         }
         if (128 == (modelValid & 0x80)) {
             card.put("dataProperty", buffer.get());
         }

          /* 设备属性 标志位2 */
         if (1 == (E121Valid & 0x01)) {
             card.put("isUsing138", buffer.get());
         }
         if (4 == (E121Valid & 0x04)) {
             card.put("lockProperty", buffer.get());
         }
         if (8 == (E121Valid & 0x08)) {
             card.put("freshFrequence", buffer.get());
         }
         // Net layout: a 4-byte DHCP field (0 means true), then a skipped 4-byte field, netmask,
         // DNS and MAC. The ip is always the sender's address, even when this bit is clear.
         if (32 == (E121Valid & 0x20)) {
             JSONObject netInfo = new JSONObject();
             netInfo.put("dhcp", (buffer.getInt() == 0));
             netInfo.put("ip", msg.ipAddress.getHostAddress());
             buffer.getInt();
             netInfo.put("netMask", Misc.parseIpAddress(buffer));
             netInfo.put("dns", Misc.parseIpAddress(buffer));
             netInfo.put("mac", Misc.parseMacAddress(buffer));
             msg.obj.put("net", netInfo);
         }
         else {
             JSONObject netInfo = new JSONObject();
             netInfo.put("ip", msg.ipAddress.getHostAddress());
             msg.obj.put("net", netInfo);
         }
         /* 设备属性 标志位3 */
         if (4 == (fullSetValid & 0x04)) {
             card.put("name", Misc.parseName(buffer));
             // Byte order is forced back to big-endian before the cross-screen shorts that may
             // follow the name.
             buffer.order(ByteOrder.BIG_ENDIAN);
         }
         if (8 == (fullSetValid & 0x08)) {
             JSONObject crossScreen = new JSONObject();
             crossScreen.put("topX", buffer.getShort());
             crossScreen.put("topY", buffer.getShort());
             crossScreen.put("topWidth", buffer.getShort());
             crossScreen.put("topHeight", buffer.getShort());
             crossScreen.put("middleX", buffer.getShort());
             crossScreen.put("middleY", buffer.getShort());
             crossScreen.put("middleWidth", buffer.getShort());
             crossScreen.put("middleHeight", buffer.getShort());
             crossScreen.put("bottomX", buffer.getShort());
             crossScreen.put("bottomY", buffer.getShort());
             crossScreen.put("bottomWidth", buffer.getShort());
             crossScreen.put("bottomHeight", buffer.getShort());
             card.put("crossScreen", crossScreen);
         }
         if (32 == (fullSetValid & 0x20)) {
             JSONObject switchPams = new JSONObject();
             // Array initializers evaluate left to right, so the three bytes keep wire order
             // before byteArray3ToInt combines them.
             switchPams.put("mSwitchOnTime", CardSyncModel.byteArray3ToInt(new byte[]{buffer.get(), buffer.get(), buffer.get()}));
             switchPams.put("mSwitchOffTime", CardSyncModel.byteArray3ToInt(new byte[]{buffer.get(), buffer.get(), buffer.get()}));
             switchPams.put("mEnable", (buffer.get() == 1));
             card.put("switchPams", switchPams);
         }
         if (64 == (fullSetValid & 0x40)) {
             JSONObject brightNess = new JSONObject();

             brightNess.put("brightType", buffer.get());
             byte switchFlg = buffer.get();
             // Bits 0–2 of switchFlg enable the three brightness levels. For example, 0x05 enables
             // the first and third.
             boolean isFirstEnable = ((switchFlg >> 0x00) & 0x01) != 0;
             boolean isSecondEnable = ((switchFlg >> 0x01) & 0x01) != 0;
             boolean isThirdEnable = ((switchFlg >> 0x02) & 0x01) != 0;
             brightNess.put("isFirstBrightEnable", isFirstEnable);
             brightNess.put("isSecondBrightEnable", isSecondEnable);
             brightNess.put("isThirdBrightEnable", isThirdEnable);
             byte defaultBrightValue = buffer.get();
             brightNess.put("defaultBrightValue", defaultBrightValue);
             // firstBrightValue is taken from the same byte as defaultBrightValue, with no extra
             // read.
             brightNess.put("firstBrightValue", defaultBrightValue);
             brightNess.put("secondBrightValue", buffer.get());
             brightNess.put("thirdBrightValue", buffer.get());
             brightNess.put("firstBrightTimeSeconds", CardSyncModel.byteArray3ToInt(new byte[]{buffer.get(), buffer.get(), buffer.get()}));
             brightNess.put("secondBrightTimeSeconds", CardSyncModel.byteArray3ToInt(new byte[]{buffer.get(), buffer.get(), buffer.get()}));
             brightNess.put("thirdBrightTimeSeconds", CardSyncModel.byteArray3ToInt(new byte[]{buffer.get(), buffer.get(), buffer.get()}));

             card.put("brightNess", brightNess);
         }
         if (128 == (fullSetValid & 0x80)) {
             JSONObject buttonUsing = new JSONObject();
             buttonUsing.put("button1", buffer.get());
             buttonUsing.put("button2", buffer.get());
             buttonUsing.put("button3", buffer.get());
             buttonUsing.put("button4", buffer.get());

             card.put("buttonUsing", buttonUsing);
         }
        /* 设备属性 标志位4 */
        if (1 == (glsSetValid & 0x01)) {
            card.put("model", buffer.getShort());
        }

        if (8 == (glsSetValid & 0x08)) {
            card.put("isScreenOpen", buffer.get());
        }

        if (32 == (glsSetValid & 0x20)) {
            // The version is a fixed 32-byte field, whatever the string's length.
            byte[] versionArray = new byte[32];
            buffer.get(versionArray);
            card.put("sc_version", Misc.parseString(versionArray));
        }
        /* 设备属性 标志位5 */
        if (1 == (modelProperty & 0x01)) {
            card.put("clkProperty", buffer.get());
        }

        if (32 == (modelProperty & 0x20)) {
            card.put("singleWidth", buffer.getShort());
        }

        if (64 == (modelProperty & 0x40)) {
            card.put("singleHeight", buffer.getShort());
        }

        //没有型号时根据UUID推算
        String id = msg.cardId;
        // When no model flag was set, the model comes from the UUID, and -1 is stored if the UUID
        // check fails.
        if (!card.has("model")) {
            card.put("model", getCardTypeByUUID(id));
        }

        /* 再次矫正数据 */
        //isScreenOpen为4时卡片大小可能缺失，补默认值
        if (card.has("isScreenOpen")) {
            if ((card.getInt("isScreenOpen")) == 4) {
                if (!size.has("width")) {
                    size.put("width",32);
                }
                if (!size.has("height")) {
                    size.put("height",16);
                }
            }
        }
        msg.obj.put("card", card);
    }

    /**
     * Returns -1 unless bytes 7 and 8 of the parsed UUID pass the checks below. Otherwise it
     * returns the bitwise NOT of byte 1 (high) and byte 3 (low) as a short.
     */
    private short getCardTypeByUUID(String id) {
        byte[] idArr = Packet.parseUuidFromString(id);
        ByteBuffer buffer = ByteBuffer.allocate(idArr.length);
        buffer.put(idArr);
        // Check: the high nibble of byte 7 XOR 0x0D must equal its low nibble. For example, 0xD0
        // gives maskA = 0 and maskB = 0.
        int maskA = ((buffer.get(7) >> 4) & 0x0F) ^ 0x0D;
        int maskB = (buffer.get(7) & 0x0F) ^ maskA;
        // The top 3 bits of byte 8 must match those of ~maskA << 4. With maskA = 0, byte 8 must
        // start with 111.
        int maskC = ((~maskA << 4) & 0xE0) ^ (buffer.get(8) & 0xE0);
        if ((maskB != 0) || (maskC != 0)) {
            return -1;
        } else {
            // Example: byte 1 = 0xFF and byte 3 = 0xFE give 0xFFFE, and its complement is 0x0001,
            // model 1. Masking byte 3 with 0xFF stops sign extension from overwriting the high
            // byte.
            short model = (short) (buffer.get(1) << 8);
            model = (short) (model | (buffer.get(3) & 0xFF));
            model = (short) (~model);
            return model;
        }
    }
}
