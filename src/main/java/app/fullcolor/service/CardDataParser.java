/*
 * Decodes fixed-width fields of a binary device record from a ByteBuffer: a 15-byte name, a 4-byte
 * IPv4 address, a 6-byte MAC, a string prefixed by a one-byte length and a 4-byte dotted version,
 * plus a password digest helper. Each reader moves the buffer position forward by exactly the
 * bytes it consumes, so callers must call them in the record's field order. When too few bytes
 * remain, the readers return a default, or throw for the address, without consuming anything.
 */
package app.fullcolor.service;

import android.util.Log;

import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CardDataParser {

    /**
     * Returns the bytes of the 32-character lowercase hex text of the MD5 digest of password plus a
     * fixed suffix, not the 16 raw digest bytes. If MD5 is unavailable the result is an empty
     * array.
     */
    public static byte[] md5Bytes(String password) {
        String hexText;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(password.getBytes());
            md5.update("HDDevideKey".getBytes());
            byte[] digest = md5.digest();
            StringBuilder hexBuilder = new StringBuilder();
            for (byte b : digest) {
                // Masking with 255 turns the signed byte into 0..255, so toHexString never yields
                // the eight-digit form of a negative int. A value such as 0x0A gives "a" and is
                // padded to "0a" below, so every byte takes exactly two characters.
                String hexString = Integer.toHexString(b & 255);
                if (hexString.length() == 1) {
                    hexBuilder.append("0");
                }
                hexBuilder.append(hexString);
            }
            hexText = hexBuilder.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            hexText = "";
        }
        return hexText.getBytes();
    }

    /**
     * Always consumes all 15 bytes, even after a zero terminator, so the next field starts at a
     * fixed offset; characters after the first zero byte are dropped.
     */
    public static String readName(ByteBuffer data) {
        if (data.remaining() < 15) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        boolean ended = false;
        for (int i = 0; i < 15; i++) {
            char c = (char) data.get();
            if (c == 0) {
                ended = true;
            }
            if (!ended) {
                sb.append(c);
            }
        }
        return sb.toString().replace("\\n", "").trim();
    }

    public static String readIp(ByteBuffer data) throws UnknownHostException {
        if (data.remaining() < 4) {
            throw new UnknownHostException();
        }
        byte[] address = new byte[4];
        data.get(address);
        return String.format("%d.%d.%d.%d", new Object[]{
                Integer.valueOf(address[0] & 255), Integer.valueOf(address[1] & 255),
                Integer.valueOf(address[2] & 255), Integer.valueOf(address[3] & 255)});
    }

    public static String readMac(ByteBuffer data) {
        if (data.remaining() < 6) {
            return "00:00:00:00:00:00";
        }
        String str = "";
        for (int i = 0; i < 6; i++) {
            // Only the sixth byte omits the trailing colon, giving uppercase text such as
            // "00:1A:2B:3C:4D:5E".
            if (i == 5) {
                str = str + String.format("%02X", new Object[]{Integer.valueOf(data.get() & 255)});
            } else {
                str = str + String.format("%02X:", new Object[]{Integer.valueOf(data.get() & 255)});
            }
        }
        return str;
    }

    public static String readLengthPrefixedString(ByteBuffer buffer) {
        int maxLength = 0;
        try {
            // The length byte is read unsigned, so a field holds 0 to 255 bytes. If fewer bytes
            // remain, the exception is caught and an empty string is returned, with the length
            // byte already consumed.
            maxLength = buffer.get() & 255;
            byte[] stringBytes = new byte[maxLength];
            buffer.get(stringBytes);
            return new String(stringBytes);
        } catch (Exception e) {
            Log.d("Vendor-TAG:ex", "长度为：" + maxLength + ",超过最大长度，以空默认显示");
            return "";
        }
    }

    public static String readVersion(ByteBuffer data) {
        int version = 0;
        if (data.remaining() < 4) {
            return "0.0";
        }
        String str = "";
        while (version < 4) {
            if (version == 3) {
                str = str + String.valueOf(data.get() & 255);
            } else {
                str = str + String.valueOf(data.get() & 255) + ".";
            }
            version++;
        }
        return str;
    }
}
