package app.data;

import androidx.annotation.NonNull;

import app.io.i_2;

import h0.v_2;

public class ByteArrayResource implements v_2<byte[]> {

    private final byte[] data;

    public ByteArrayResource(byte[] data) {
        this.data = i_2.d(data);
    }

    @NonNull
    @Override
    public byte[] get() {
        return data;
    }

    /**
     * Size is the array length in bytes.
     */
    @Override
    public int b() {
        return data.length;
    }

    @NonNull
    @Override
    public Class<byte[]> c() {
        return byte[].class;
    }

    /**
     * Nothing is freed; the array stays referenced by this resource.
     */
    @Override
    public void recycle() {

    }
}
