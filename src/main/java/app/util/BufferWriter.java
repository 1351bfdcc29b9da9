package app.util;

/**
 * Writes the card's data blocks: bytes, shorts and ints in big-endian order, at the position or
 * at a given index. The store grows as needed. flip() trims it to what was written, after which
 * toByteArray() hands out the store itself, so fields patched later by index show in that array.
 */
public class BufferWriter {
    private byte[] data;
    private int position;
    private int limit;

    private BufferWriter(int capacity) {
        data = new byte[capacity];
        limit = capacity;
    }

    public static BufferWriter allocate(int capacity) {
        return new BufferWriter(capacity);
    }

    private void ensure(int size) {
        if (size > data.length) {
            byte[] grown = new byte[Math.max(size, data.length * 2)];
            System.arraycopy(data, 0, grown, 0, data.length);
            data = grown;
        }
        if (size > limit) {
            limit = size;
        }
    }

    /**
     * Ends writing: the limit becomes the bytes written and the position goes back to 0.
     */
    public BufferWriter flip() {
        if (data.length != position) {
            byte[] trimmed = new byte[position];
            System.arraycopy(data, 0, trimmed, 0, position);
            data = trimmed;
        }
        limit = position;
        position = 0;
        return this;
    }

    public int limit() {
        return limit;
    }

    public int position() {
        return position;
    }

    public void putByte(int value) {
        putByte(position, value);
        position++;
    }

    public void putByte(int index, int value) {
        ensure(index + 1);
        data[index] = (byte) value;
    }

    public void putBytes(byte[] bytes) {
        ensure(position + bytes.length);
        System.arraycopy(bytes, 0, data, position, bytes.length);
        position += bytes.length;
    }

    public void putInt(int value) {
        putInt(position, value);
        position += 4;
    }

    public void putInt(int index, int value) {
        ensure(index + 4);
        data[index] = (byte) (value >> 24);
        data[index + 1] = (byte) (value >> 16);
        data[index + 2] = (byte) (value >> 8);
        data[index + 3] = (byte) value;
    }

    public void putShort(int value) {
        putShort(position, value);
        position += 2;
    }

    public void putShort(int index, int value) {
        ensure(index + 2);
        data[index] = (byte) (value >> 8);
        data[index + 1] = (byte) value;
    }

    /**
     * A time of day in seconds, written as three bytes: hour, minute, second.
     */
    public void putTime(int seconds) {
        putByte(seconds / 3600);
        putByte(seconds / 60 % 60);
        putByte(seconds % 60);
    }

    /**
     * The bytes up to the limit; after flip() this is the store itself.
     */
    public byte[] toByteArray() {
        if (limit == data.length) {
            return data;
        }
        byte[] bytes = new byte[limit];
        System.arraycopy(data, 0, bytes, 0, limit);
        return bytes;
    }
}
