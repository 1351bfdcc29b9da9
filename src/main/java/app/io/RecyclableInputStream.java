/*
 * Pooled wrapper that forwards to another InputStream and turns IOExceptions from read and skip
 * into end-of-stream or zero-skipped results, keeping the exception for later inspection. obtain
 * takes an instance from a shared pool, or creates one, and attaches the stream. release clears
 * the stream and exception and returns the instance to the pool, so it must not be used again
 * until obtained anew. available, close, mark and reset still throw.
 */
package app.io;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Queue;

public class RecyclableInputStream extends InputStream
{
    /**
     * Shared by all instances and threads; every access goes through synchronized(pool).
     */
    private static final Queue<RecyclableInputStream> pool = Util.createQueue(0);

    private InputStream inputStream;
    /**
     * Holds the last caught exception; later successful reads leave it in place, and only release
     * clears it.
     */
    private IOException exception;

    @NonNull
    public static RecyclableInputStream obtain(@NonNull InputStream stream)
    {
        RecyclableInputStream result;
        synchronized (pool)
        {
            // poll returns null when the pool is empty, which leads to a new instance.
            result = pool.poll();
        }
        if (result == null)
        {
            result = new RecyclableInputStream();
        }
        result.setInputStream(stream);
        return result;
    }

    @Nullable
    public IOException getException()
    {
        return exception;
    }

    public void release()
    {
        // The wrapped stream is not closed here; closing it stays with the caller.
        exception = null;
        inputStream = null;
        synchronized (pool)
        {
            pool.offer(this);
        }
    }

    void setInputStream(@NonNull InputStream inputStream)
    {
        this.inputStream = inputStream;
    }

    RecyclableInputStream()
    {
    }

    @Override
    public int available() throws IOException
    {
        return inputStream.available();
    }

    @Override
    public void close() throws IOException
    {
        inputStream.close();
    }

    @Override
    public void mark(int limit)
    {
        inputStream.mark(limit);
    }

    @Override
    public boolean markSupported()
    {
        return inputStream.markSupported();
    }

    @Override
    public int read(byte[] buffer)
    {
        int result;
        try
        {
            result = inputStream.read(buffer);
        }
        catch (IOException ex)
        {
            // Returning -1 makes readers stop as if the data ended; callers tell a failure from a
            // real end by checking getException afterwards.
            result = -1;
            exception = ex;
        }
        return result;
    }

    @Override
    public synchronized void reset() throws IOException
    {
        inputStream.reset();
    }

    @Override
    public long skip(long byteCount)
    {
        long result;
        try
        {
            result = inputStream.skip(byteCount);
        }
        catch (IOException ex)
        {
            // A failed skip reports zero bytes skipped.
            result = 0;
            exception = ex;
        }
        return result;
    }

    @Override
    public int read(byte[] buffer, int offset, int lengths)
    {
        int result;
        try
        {
            result = inputStream.read(buffer, offset, lengths);
        }
        catch (IOException ex)
        {
            result = -1;
            exception = ex;
        }
        return result;
    }

    @Override
    public int read()
    {
        int result;
        try
        {
            result = inputStream.read();
        }
        catch (IOException ex)
        {
            result = -1;
            exception = ex;
        }
        return result;
    }
}
