/*
 * Enforces a byte budget that starts when mark is called, so a caller that will reset cannot read
 * past the mark's read limit. Integer.MIN_VALUE means no budget: mark sets the budget to readLimit
 * and reset clears it. Reads and skips clamp each request to the budget and subtract what was
 * actually consumed. At zero budget, reads report end of stream and skip returns 0.
 */
package app.io;

import androidx.annotation.NonNull;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ReadLimitInputStream extends FilterInputStream
{
    private int limit = Integer.MIN_VALUE;

    public ReadLimitInputStream(@NonNull InputStream in)
    {
        super(in);
    }

    /**
     * Returns -1 when the budget is exhausted, the budget when the request exceeds it, and
     * otherwise the request; a limit of 5 with 8 requested gives 5.
     */
    private long clampToLimit(long byteCount)
    {
        long result = byteCount;
        if (this.limit == 0)
        {
            result = -1L;
        }
        else if (this.limit != Integer.MIN_VALUE && byteCount > this.limit)
        {
            result = this.limit;
        }
        return result;
    }

    private void consume(long bytesRead)
    {
        if (this.limit != Integer.MIN_VALUE && bytesRead != -1L)
        {
            // Requests are clamped first, so the amount subtracted never exceeds the budget.
            this.limit = (int) (this.limit - bytesRead);
        }
    }

    @Override
    public int available() throws IOException
    {
        return this.limit == Integer.MIN_VALUE ? super.available() : Math.min(this.limit, super.available());
    }

    @Override
    public synchronized void mark(int readLimit)
    {
        super.mark(readLimit);
        // mark(0) makes every later read report end of stream until reset.
        this.limit = readLimit;
    }

    @Override
    public int read() throws IOException
    {
        long result = clampToLimit(1L);
        if (result == -1L)
        {
            return -1;
        }
        else
        {
            int nextByte = super.read();
            consume(1L);
            return nextByte;
        }
    }

    @Override
    public synchronized void reset() throws IOException
    {
        super.reset();
        this.limit = Integer.MIN_VALUE;
    }

    @Override
    public long skip(long byteCount) throws IOException
    {
        long clamped = clampToLimit(byteCount);
        if (clamped == -1L)
        {
            return 0L;
        }
        else
        {
            long result = super.skip(clamped);
            consume(result);
            return result;
        }
    }

    /**
     * FilterInputStream.read(byte[]) delegates to this method, so whole-array reads are clamped
     * too.
     */
    @Override
    public int read(@NonNull byte[] buffer, int byteOffset, int byteCount) throws IOException
    {
        int clamped = (int) clampToLimit(byteCount);
        if (clamped == -1)
        {
            return -1;
        }
        else
        {
            int bytesRead = super.read(buffer, byteOffset, clamped);
            consume(bytesRead);
            return bytesRead;
        }
    }
}
