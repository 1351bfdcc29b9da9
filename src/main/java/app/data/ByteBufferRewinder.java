package app.data;

import androidx.annotation.NonNull;

import f0.e_2;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class ByteBufferRewinder implements e_2<ByteBuffer> {

    private final ByteBuffer buffer;

    public ByteBufferRewinder(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    /**
     * Calling position through Buffer uses the method that exists on every Java runtime. Each call
     * rewinds to 0 so every reader starts at the first byte. The limit is left as it is.
     */
    @NonNull
    @Override
    public ByteBuffer a() {
        ((Buffer) buffer).position(0);
        return buffer;
    }

    /**
     * Nothing to release; the buffer stays referenced by this object.
     */
    @Override
    public void c() {

    }

    public static class ByteBufferRewinderFactory implements e_2.a_2<ByteBuffer> {
        @NonNull
        @Override
        public Class<ByteBuffer> a() {
            return ByteBuffer.class;
        }

        @NonNull
        @Override
        public e_2<ByteBuffer> b(ByteBuffer buffer) {
            return new ByteBufferRewinder(buffer);
        }
    }
}
