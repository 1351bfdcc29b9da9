/*
 * Builds and checks 16-byte identifiers that carry a device type and self-check bits, and converts
 * them to and from 32-digit hex strings. generateGuid starts from randomBytes, writes check bits
 * and the device type into it, then runs isGuidValid on its own output. toGuidString and
 * fromGuidString share one byte order, so each reverses the other.
 */
package app.cardconfig;

import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.UUID;

public class GuidUtils {
    public static byte[] generateGuid(short deviceType) {
        byte[] guid = randomBytes();
        // mix check bits into bytes 6..8 so isGuidValid can verify them
        int nextStatus = (guid[6] & 0xff) | ((guid[7] & 0xff) << 8);
        // Moves the nibble in bits 8 to 11 up to bits 12 to 15, puts that nibble XOR 0xd in bits 8
        // to 11 and keeps the low byte; for example 0x1234 becomes 0x2f34.
        nextStatus = ((nextStatus & 0xf00) << 4) | (nextStatus & 0xff) | (((nextStatus >> 8) & 0xf) ^ 0xd) << 8;
        guid[6] = (byte)(nextStatus & 0xff);
        guid[7] = (byte)((nextStatus >> 8) & 0xff);
        // The top three bits of byte 8 take the complement of the new bits 8 to 11; for 0x2f34
        // that nibble is 0xf, so they become 000.
        guid[8] = (byte)((guid[8] & 0x1f) | ((~(nextStatus >> 4)) & 0xe0));
        // Stored complemented, high byte in guid[1] and low byte in guid[3]; type 0x0001 gives
        // 0xff and 0xfe. The check below complements it back.
        deviceType = (short) ~deviceType;

        guid[1] = (byte)((deviceType >> 8) & 0xff);
        guid[3] = (byte)(deviceType & 0xff);

        // Fixed marker bytes that isGuidValid does not check.
        guid[10] = 1;

        guid[14] = 0;
        guid[15] = 1;

        // A failed check is only logged, and the guid is still returned.
        if(!isGuidValid(guid, (short)~deviceType)) {
            Log.w("SCGUIDUtils", "generateGuid: guid not valid!");
        }

        return guid;
    }

    public static boolean isGuidValid(byte[] guid, short deviceType) {
        if(guid != null && guid.length == 16) {
            int status = ((guid[6]&0xff) | ((guid[7]&0xff)<<8));

            // Recomputes the expected nibble from bits 12 to 15; bits 8 to 11 must equal it.
            byte nextVer = (byte)(((status >> 12) & 0x0f) ^ 0xd);
            if((((status >> 8) & 0x0f) ^ nextVer) != 0) {
                Log.d("SCGUIDUtils", "isGuidValid: verify error!");
                return false;
            }
            // & binds tighter than ^, so this compares the top three bits of byte 8 with those
            // derived from the same nibble.
            if(((~nextVer << 4) & 0xe0 ^ (guid[8] & 0xe0))!=0) {
                Log.d("SCGUIDUtils", "isGuidValid: verify error!");
                return false;
            }

            short dt = (short)(guid[3] & 0xff | ((guid[1] & 0xff)<<8));
            dt = (short)~dt;
            if(dt != deviceType) {
                Log.d("SCGUIDUtils", "isGuidValid: wrong device type: " + dt + " for " + deviceType);
                return false;
            }
        }
        else {
            Log.d("SCGUIDUtils", "isGuidValid: illegal data length!");
            return false;
        }
        return true;
    }

    /**
     * Needs at least 16 bytes. %x prints a negative int or short in unsigned form, so the result
     * is always 32 hex digits.
     */
    public static String toGuidString(byte[] guid) {
        String s = "";

        ByteBuffer bb = ByteBuffer.wrap(guid);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        s += String.format("%08x", bb.getInt());
        s += String.format("%04x", bb.getShort());
        s += String.format("%04x", bb.getShort());
        bb.order(ByteOrder.BIG_ENDIAN);
        s += String.format("%08x", bb.getInt());
        s += String.format("%08x", bb.getInt());

        return s;
    }

    public static byte[] fromGuidString(String str) {
        ByteBuffer bb = ByteBuffer.allocate(16);
        // A null or shorter string yields 16 zero bytes, and characters past 32 are ignored.
        // Parsing as long lets values such as ffffffff fit before the cast.
        if(str != null && str.length() >= 32) {
            try {
                bb.order(ByteOrder.LITTLE_ENDIAN);
                bb.putInt((int)Long.parseLong(str.substring(0, 8), 16));
                bb.putShort((short)Long.parseLong(str.substring(8, 12), 16));
                bb.putShort((short)Long.parseLong(str.substring(12, 16), 16));
                bb.order(ByteOrder.BIG_ENDIAN);
                bb.putInt((int)Long.parseLong(str.substring(16, 24), 16));
                bb.putInt((int)Long.parseLong(str.substring(24, 32), 16));
            } catch (NumberFormatException e) {
                Log.w("SCGUIDUtils", e.toString());
                return new byte[16];
            }
        }

        return bb.array();
    }

    public static byte[] randomBytes() {
        UUID uuid = java.util.UUID.randomUUID();
        long hi = uuid.getMostSignificantBits();
        long lo = uuid.getLeastSignificantBits();

        byte[] result = new byte[16];
        // The UUID's most significant bits come first, in big-endian order.
        for(int i = 7; i >= 0; --i) {
            result[i] = (byte)(hi & 0xffL);
            hi >>= 8;
        }
        for(int i = 15; i >= 8; --i) {
            result[i] = (byte)(lo & 0xffL);
            lo >>= 8;
        }

        return result;
    }
}
