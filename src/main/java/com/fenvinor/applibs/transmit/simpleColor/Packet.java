/*
 * Builds outgoing frames. Every constructor leads to the five-argument one, which keeps the uuid
 * string and stores the bytes returned by create. create writes a 27-byte header, the payload, a
 * 16-bit byte sum and an end byte. parseUuidFromString turns a 32-hex-digit uuid into the 16 bytes
 * the header carries.
 */
package com.fenvinor.applibs.transmit.simpleColor;

import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Random;

public class Packet {
    private static final String LOG_TAG = "Packet";
    private final byte[] mData;
    private final String mUuid;

    public Packet(Command command, byte[] data) {
        this(command, null, data);
    }

    public Packet(Command command, ByteBuffer data) {
        this(command, null, data);
    }

    public Packet(Command command, String uuid, ByteBuffer data) {
        // The whole backing array is used and the buffer's position and limit are ignored, so
        // every byte of the array becomes payload.
        this(command, uuid, data.array());
    }

    public Packet(Command command, String uuid, byte[] data) {
        this(command, uuid, data, data.length);
    }

    public Packet(Command command, String uuid, byte[] data, int dataLength) {
        mUuid = uuid;
        mData = create(command, uuid, data, dataLength);
    }

    public byte[] getData() {
        return mData;
    }

    public String getUuid() {
        return mUuid;
    }

    /**
     * Reads the first 32 characters as hex with no dashes. The first three groups are written
     * little-endian and the last 16 digits big-endian, so "00112233..." starts with the bytes 33
     * 22 11 00. Null, short or non-hex input gives 16 zero bytes.
     */
    public static byte[] parseUuidFromString(final String uuidString) {
        ByteBuffer buffer = ByteBuffer.allocate(16);
        if (uuidString == null || uuidString.length() < 32) return buffer.array();

        try {
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.putInt((int) Long.parseLong(uuidString.substring(0, 8), 16));
            buffer.putShort((short) Long.parseLong(uuidString.substring(8, 12), 16));
            buffer.putShort((short) Long.parseLong(uuidString.substring(12, 16), 16));
            buffer.order(ByteOrder.BIG_ENDIAN);
            buffer.putInt((int) Long.parseLong(uuidString.substring(16, 24), 16));
            buffer.putInt((int) Long.parseLong(uuidString.substring(24, 32), 16));
        } catch (NumberFormatException e) {
            Log.w(LOG_TAG, e.toString());
            return new byte[16];
        }

        return buffer.array();
    }

    /*
     * Builds a frame: header tag, total length, command, uuid, random sequence id,
     * the first dataSize bytes of data, a 16-bit checksum and the end byte.
     *
     * @return the frame bytes, or null if it could not be built
     */
    public static byte[] create(Command command, String uuid, byte[] data, int dataSize) {
        try {
            int seqId = new Random().nextInt();
            // The header is 27 bytes (4 tag, 2 length, 1 command, 16 uuid, 4 sequence id) and 3
            // bytes follow the payload (2 checksum, 1 end), so a 10-byte payload gives a 40-byte
            // frame.
            int packetLength = dataSize + 26 +4;
            ByteBuffer buffer = ByteBuffer.allocate(packetLength);
            buffer.put(new byte[]{(byte)'H', (byte)'T', 0x00, 0x1B});
            buffer.putChar((char) packetLength);
            buffer.put((byte) command.getIntValue());
            buffer.put(parseUuidFromString(uuid));
            buffer.putInt(seqId);

            buffer.put(data, 0, dataSize);

            int sumValue = 0;
            // Summing over the full capacity also covers the three trailing bytes, which are still
            // zero here, so the result equals the sum of the written bytes; the char cast keeps
            // its low 16 bits, written big-endian.
            for (int i = 0; i < buffer.capacity(); i++) {
                sumValue = sumValue + (buffer.get(i) & 0xff);
            }
            buffer.putChar((char)sumValue);
            buffer.put((byte)0xAA);
            return buffer.array();
        } catch (Exception e) {
            Log.e("Error", e.getMessage());
            return null;
        }
    }
}
