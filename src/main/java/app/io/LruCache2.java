/*
 * Size-bounded cache backed by an access-ordered LinkedHashMap: get and put move an entry to the
 * tail, and trimming removes from the head, the least recently used. Subclasses override sizeOf to
 * weigh entries and onEntryEvicted to learn when one leaves by trimming, replacement or rejection.
 * currentSize is the sum of sizeOf over stored non-null entries, and each accepted put ends by
 * trimming to maxSize.
 */
package app.io;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class LruCache2<T, Y>
{
    private final Map<T, Y> map = new LinkedHashMap<>(100, 0.75F, true);
    private long currentSize;
    private long maxSize;

    public LruCache2(long maxSize)
    {
        this.maxSize = maxSize;
    }

    protected int sizeOf(@Nullable Y item)
    {
        return 1;
    }

    protected void onEntryEvicted(@NonNull T key, @Nullable Y entry)
    {
    }

    private void trimToMaxSize()
    {
        trimToSize(this.maxSize);
    }

    public void evictAll()
    {
        trimToSize(0L);
    }

    @Nullable
    public synchronized Y get(@NonNull T key)
    {
        return map.get(key);
    }

    public synchronized long getMaxSize()
    {
        return maxSize;
    }

    @Nullable
    public synchronized Y put(@NonNull T key, @Nullable Y entry)
    {
        long entrySize = sizeOf(entry);
        // An entry at least as large as the whole cache is never stored. It is reported evicted at
        // once, and any value already under the key stays.
        if (entrySize >= maxSize)
        {
            onEntryEvicted(key, entry);
            return null;
        }
        if (entry != null)
        {
            currentSize += entrySize;
        }
        Y previous = map.put(key, entry);
        if (previous != null)
        {
            currentSize -= sizeOf(previous);
            // Putting an equal value again only corrects the size count and raises no eviction
            // callback.
            if (!previous.equals(entry))
            {
                onEntryEvicted(key, previous);
            }
        }
        trimToMaxSize();
        return previous;
    }

    @Nullable
    public synchronized Y remove(@NonNull T key)
    {
        // Explicit removal adjusts the size but does not call onEntryEvicted.
        Y value = map.remove(key);
        if (value != null)
        {
            currentSize -= sizeOf(value);
        }
        return value;
    }

    protected synchronized void trimToSize(long size)
    {
        // Each pass removes the current head of the access order. evictAll passes 0, which removes
        // entries until the counted size is used up.
        while (currentSize > size)
        {
            Iterator<Map.Entry<T, Y>> iterator = map.entrySet().iterator();
            Map.Entry<T, Y> toRemove = iterator.next();
            Y value = toRemove.getValue();
            currentSize -= sizeOf(value);
            T key = toRemove.getKey();
            iterator.remove();
            onEntryEvicted(key, value);
        }
    }
}
