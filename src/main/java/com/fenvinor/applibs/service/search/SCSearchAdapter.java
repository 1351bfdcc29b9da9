/*
 * Discovers simple-color cards by broadcasting a GET_PARAMETERS packet to port 6101 and turning
 * each successful Reply into a SyncMsg. Only GET_PARAMETERS answers are decoded; their message
 * block is driven by flag bytes, where each set bit means one field follows in a fixed order, so
 * the order of the tests below defines the wire layout. The results go into msg.obj "card" and
 * "net". When no model is sent, it is derived from the card UUID by getCardTypeByUUID.
 */
package com.fenvinor.applibs.service.search;

import android.util.Log;

import com.fenvinor.applibs.constant.ReceiveCmdConstant;
import com.fenvinor.applibs.entity.SyncMsg;
import com.fenvinor.applibs.entity.enumeration.CardType;
import com.fenvinor.applibs.entity.model.CardSyncModel;
import com.fenvinor.applibs.transmit.simpleColor.Command;
import com.fenvinor.applibs.transmit.simpleColor.Misc;
import com.fenvinor.applibs.transmit.simpleColor.Packet;
import com.fenvinor.applibs.transmit.simpleColor.Reply;

import java.net.InetSocketAddress;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.json.JSONException;
import org.json.JSONObject;

public class SCSearchAdapter implements ISearchAdapter {
    private static final String TAG = "SearchCardTask";
    private static final String SCAN_HOST = "255.255.255.255";
    private static final int SCAN_PORT = 6101;

    @Override
    public InetSocketAddress getScanAddress() {
        return new InetSocketAddress(SCAN_HOST, SCAN_PORT);
    }

    @Override
    public ByteBuffer getScanData() {
        byte[] scan=Packet.create(Command.GET_PARAMETERS, "",
                ReceiveCmdConstant.GET_PARAMETERS_FOR_SCANAll, ReceiveCmdConstant.GET_PARAMETERS_FOR_SCANAll.length);
        return ByteBuffer.wrap(scan);
    }

    @Override
    public SyncMsg onReceive(InetSocketAddress ipAddress, ByteBuffer buffer) {
        // Reply reads the backing array from index 0 up to the limit, so the buffer must be
        // array-backed with its data starting at the array's first byte.
        Reply reply = new Reply(buffer.array(), buffer.limit());
        if (!reply.isSuccess()) {
            return null;
        }

        SyncMsg msg = new SyncMsg();
        msg.cardType = CardType.SIMPLE_COLOR;
        msg.cardId = reply.getUuid();
        msg.ipAddress = ipAddress.getAddress();
        msg.port = ipAddress.getPort();
        // Other commands are not decoded, and the message keeps only its id, address and type.
        try {
            switch (reply.getCommand()) {
                case GET_PARAMETERS:
                    parseFindCard(reply.getMessage(), msg);
                    break;
            }
        } catch (JSONException e) {
            Log.w(TAG, e.toString());
        } catch (BufferUnderflowException e) {
            Log.w(TAG, e.toString());
            return null;
        } catch (IndexOutOfBoundsException e) {
            Log.w(TAG, e.toString());
            return null;
        }
        return msg;
    }

    private void parseFindCard(ByteBuffer buffer, SyncMsg msg) throws JSONException {
        // The flag bytes are read by absolute index from the backing array, so the current buffer
        // position does not affect them.
        byte OEMType = buffer.array()[29];
        byte OEMType1 = buffer.array()[30];
        byte OEMType2 = buffer.array()[31];
        byte OEMType3 = buffer.array()[32];
        byte OEMType4 = buffer.array()[33];
        byte OEMType5 = 0x00;
        // A value of 6 at index 29 means there is no fifth flag byte (OEMType5 stays 0) and 6
        // bytes are skipped. Any other value reads index 34 as the fifth flag and skips 7 bytes,
        // with the skip counted from the current position.
        if (7 == OEMType) {
            OEMType5 = buffer.array()[34];
            buffer.position(buffer.position() + 7);
        } else if (6 == OEMType) {
            buffer.position(buffer.position() + 6);
        } else {
            OEMType5 = buffer.array()[34];
            buffer.position(buffer.position() + 7);
        }

        JSONObject card = new JSONObject();
        JSONObject size = new JSONObject();

        /**-------------------------------OEMType1-----------------------------------*/
        if (0x01 == (OEMType1 & 0x01)) {
            // Big-endian is set here only when width is present. After the name, the order is set
            // to big-endian again, so every later multi-byte read is big-endian whatever parseName
            // left.
            buffer.order(ByteOrder.BIG_ENDIAN);
            size.put("width", buffer.getShort());
        }

        if (0x02 == (OEMType1 & 0x02)) {
            size.put("height", buffer.getShort());
        }
        // size is stored by reference, so the default dimensions added near the end still appear
        // inside card.
        card.put("size", size);

        if (0x04 == (OEMType1 & 0x04)) {
            card.put("colorMode", buffer.get());
        }

        if (0x08 == (OEMType1 & 0x08)) {
            card.put("grayMode", buffer.get());
        }

        if (0x10 == (OEMType1 & 0x10)) {
            card.put("screenMode", buffer.get());
        }

        if (0x20 == (OEMType1 & 0x20)) {
            card.put("playMode", buffer.get());
        }

        if (0x40 == (OEMType1 & 0x40)) {
            card.put("OEProperty", buffer.get());
        }

        if (0x80 == (OEMType1 & 0x80)) {
            card.put("dataProperty", buffer.get());
        }

        /**-------------------------------OEMType2-----------------------------------*/
        if (0x01 == (OEMType2 & 0x01)) {
            card.put("isUsing138", buffer.get());
        }

        if (0x04 == (OEMType2 & 0x04)) {
            card.put("lockProperty", buffer.get());
        }

        if (0x08 == (OEMType2 & 0x08)) {
            card.put("freshFrequence", buffer.get());
        }

        if (0x20 == (OEMType2 & 0x20)) {
            JSONObject net = new JSONObject();
            // Reads an int where 0 means DHCP, then the reported IP int, which is discarded in
            // favour of the packet's source address, then the mask, DNS and MAC.
            net.put("dhcp", buffer.getInt() == 0);
            net.put("ip", msg.ipAddress.getHostAddress());
            buffer.getInt();
            net.put("netMask", Misc.parseIpAddress(buffer));
            net.put("dns", Misc.parseIpAddress(buffer));
            net.put("mac", Misc.parseMacAddress(buffer));
            msg.obj.put("net", net);
        }

        /**-------------------------------OEMType3-----------------------------------*/
        if (0x04 == (OEMType3 & 0x04)) {
            card.put("name", Misc.parseName(buffer));
            buffer.order(ByteOrder.BIG_ENDIAN);
        }

        if (0x08 == (OEMType3 & 0x08)) {
            // 12 big-endian shorts (24 bytes): x, y, width and height for the top, middle and
            // bottom regions.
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

        if (0x20 == (OEMType3 & 0x20)) {
            // 7 bytes: a 3-byte on time, a 3-byte off time, then one byte where only the value 1
            // means enabled.
            JSONObject switchPams = new JSONObject();
            byte[] timeBytes = new byte[3];
            timeBytes[0] = buffer.get();
            timeBytes[1] = buffer.get();
            timeBytes[2] = buffer.get();
            switchPams.put("mSwitchOnTime", CardSyncModel.byteArray3ToInt(timeBytes));
            timeBytes[0] = buffer.get();
            timeBytes[1] = buffer.get();
            timeBytes[2] = buffer.get();
            switchPams.put("mSwitchOffTime", CardSyncModel.byteArray3ToInt(timeBytes));
            byte date = buffer.get();
            switchPams.put("mEnable", date == 1);
            card.put("switchPams", switchPams);
        }

        if (0x40 == (OEMType3 & 0x40)) {
            // 14 bytes: a type byte, an enable bitmask, three values and three 3-byte times. The
            // first value fills both the default and first brightness. For example, a mask of 0x05
            // enables the first and third levels but not the second.
            JSONObject brightness = new JSONObject();
            brightness.put("brightType", buffer.get());
            byte isEnable = buffer.get();
            boolean isFirstBrightEnable = ((isEnable >> 0)&0x01) == 1;
            boolean isSecondBrightEnable = ((isEnable >> 1)&0x01) == 1;
            boolean isThirdBrightEnable = ((isEnable >> 2)&0x01) == 1;
            brightness.put("isFirstBrightEnable", isFirstBrightEnable);
            brightness.put("isSecondBrightEnable", isSecondBrightEnable);
            brightness.put("isThirdBrightEnable", isThirdBrightEnable);
            byte value = buffer.get();
            brightness.put("defaultBrightValue", value);
            brightness.put("firstBrightValue", value);
            brightness.put("secondBrightValue", buffer.get());
            brightness.put("thirdBrightValue", buffer.get());
            byte[] timeBytes = new byte[3];
            timeBytes[0] = buffer.get();
            timeBytes[1] = buffer.get();
            timeBytes[2] = buffer.get();
            brightness.put("firstBrightTimeSeconds",CardSyncModel.byteArray3ToInt(timeBytes));
            timeBytes[0] = buffer.get();
            timeBytes[1] = buffer.get();
            timeBytes[2] = buffer.get();
            brightness.put("secondBrightTimeSeconds",CardSyncModel.byteArray3ToInt(timeBytes));
            timeBytes[0] = buffer.get();
            timeBytes[1] = buffer.get();
            timeBytes[2] = buffer.get();
            brightness.put("thirdBrightTimeSeconds",CardSyncModel.byteArray3ToInt(timeBytes));
            card.put("brightNess", brightness);
        }

        if (0x80 == (OEMType3 & 0x80)) {
            // Four single-byte button settings.
            JSONObject buttonUsing = new JSONObject();
            buttonUsing.put("button1", buffer.get());
            buttonUsing.put("button2", buffer.get());
            buttonUsing.put("button3", buffer.get());
            buttonUsing.put("button4", buffer.get());
            card.put("buttonUsing", buttonUsing);
        }

        /**-------------------------------OEMType4-----------------------------------*/
        if (0x01 == (OEMType4 & 0x01)) {
            card.put("model", buffer.getShort());
        }

        if (0x08 == (OEMType4 & 0x08)) {
            card.put("isScreenOpen", buffer.get());
        }

        /**-------------------------------OEMType5-----------------------------------*/
        if (0x01 == (OEMType5 & 0x01)) {
            card.put("clkProperty", buffer.get());
        }
        if (0x20 == (OEMType5 & 0x20)) {
            card.put("singleWidth", buffer.getShort());
        }
        if (0x40 == (OEMType5 & 0x40)) {
            card.put("singleHeight", buffer.getShort());
        }
        String cardID = msg.cardId;
        // An explicit model from OEMType4 bit 0x01 takes precedence over the UUID-derived value,
        // which is -1 when the UUID checks fail.
        if (!card.has("model")) {
            card.put("model", getCardTypeByUUID(cardID));
        }

        // When isScreenOpen is 4, any missing dimension defaults to 32 wide by 16 high.
        if (card.has("isScreenOpen") && card.getInt("isScreenOpen") == 0x04) {
            if (!size.has("width")) {
                size.put("width", 32);
            }
            if (!size.has("height")) {
                size.put("height", 16);
            }
        }
        msg.obj.put("card", card);
    }

    /**
     * Needs at least 9 UUID bytes. Byte 7's high nibble XOR 0x0D must equal its low nibble, and
     * byte 8's top three bits must equal those of (~a7 << 4); otherwise the result is -1. The
     * model is the bitwise NOT of byte 1 (high) and byte 3 (low). For example, bytes 7 = 0xD0, 8 =
     * 0xE0, 1 = 0xFF and 3 = 0xFE give a7 0, code 0xFFFE and model 1.
     */
    private short getCardTypeByUUID(String uuid) {
        byte[] uuidByte = Packet.parseUuidFromString(uuid);
        ByteBuffer byteBuffer = ByteBuffer.allocate(uuidByte.length);
        byteBuffer.put(uuidByte);
        byte a7Check = (byte) ((byteBuffer.get(7) >> 4) & 0x0F);
        a7Check = (byte) (a7Check ^ 0x0D);
        byte b7Check = (byte) (byteBuffer.get(7) & 0x0F);
        b7Check = (byte) (b7Check ^ a7Check);
        if (b7Check != 0) {
            return -1;
        }

        int a8Check = byteBuffer.get(8) & 0xE0;
        a8Check = a8Check ^ (((~a7Check) << 4) & 0xE0);
        if (a8Check != 0) {
            return -1;
        }
        // byte 1 is sign-extended before the shift, but the cast to short keeps only its 8 bits in
        // the high half; byte 3 is masked with 0xFF so its sign bits do not overwrite them.
        short a2Value = (short) (byteBuffer.get(1) << 8);
        byte a4Value = byteBuffer.get(3);
        short code = (short) (a2Value | (a4Value & 0xFF));
        int cardType = (short) ~code;

        return (short) cardType;
    }
}
