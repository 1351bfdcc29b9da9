/*
 * Wraps a stream of known length and counts the bytes read through it. At end of stream it throws
 * IOException if fewer bytes than expected arrived. Instances come only from wrap. The read
 * methods are synchronized, so the counter stays consistent across threads.
 */
package app.io;

import androidx.annotation.NonNull;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A wrapped stream that throws if it ends before the expected length has been read.
 */
public final class LengthLimitedInputStream extends FilterInputStream
{
    private final long expectedLength;
    /**
     * Only read calls add to this. FilterInputStream.skip goes straight to the wrapped stream, so
     * skipped bytes are not counted.
     */
    private int bytesRead;

    private LengthLimitedInputStream(@NonNull InputStream in, long expectedLength)
    {
        super(in);
        this.expectedLength = expectedLength;
    }

    private int onRead(int read) throws IOException
    {
        if (read >= 0)
        {
            bytesRead += read;
        }
        else if (expectedLength - bytesRead > 0L)
        {
            throw new IOException("Failed to read all expected data"
                + ", expected: " + expectedLength
                + ", but read: " + bytesRead);
        }
        return read;
    }

    @NonNull
    public static InputStream wrap(@NonNull InputStream in, long expectedLength)
    {
        return new LengthLimitedInputStream(in, expectedLength);
    }

    @Override
    public synchronized int available() throws IOException
    {
        // Reports at least the bytes still expected: expected 100, read 40, wrapped stream 10
        // gives 60.
        return (int) Math.max(expectedLength - bytesRead, in.available());
    }

    @Override
    public synchronized int read() throws IOException
    {
        int result = super.read();
        // A single-byte read is converted to a count of 1, or -1 at end, so onRead applies the
        // same check.
        onRead(result >= 0 ? 1 : -1);
        return result;
    }

    @Override
    public int read(byte[] buffer) throws IOException
    {
        return read(buffer, 0, buffer.length);
    }

    @Override
    public synchronized int read(byte[] buffer, int byteOffset, int byteCount) throws IOException
    {
        return onRead(super.read(buffer, byteOffset, byteCount));
    }
}
