/*
 * Composite map key of two required classes and an optional third, equal only when all three
 * match, with null allowed only for the third. The no-arg constructor plus set lets one instance
 * be refilled for repeated lookups. A key held inside a map must not be reset, or its hash no
 * longer matches its slot.
 */
package app.io;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.util.Util;

/**
 * A class for creating a key from multiple different classes that can be used as a key in lookup
 * data structures such as {@link java.util.Map Maps}.
 */
public class MultiClassKey
{
    private Class<?> first;
    private Class<?> second;
    private Class<?> third;

    public MultiClassKey()
    {

    }

    public void set(@NonNull Class<?> first, @NonNull Class<?> second,
                    @Nullable Class<?> third)
    {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public String toString()
    {
        // third is left out of the string.
        return "MultiClassKey{"
            + "first=" + first
            + ", second=" + second
            + '}';
    }

    @Override
    public boolean equals(@Nullable Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || MultiClassKey.class != o.getClass())
        {
            return false;
        }
        MultiClassKey that = (MultiClassKey) o;
        // first and second are dereferenced directly, so comparing a key whose set was never
        // called throws NullPointerException.
        if (!first.equals(that.first))
        {
            return false;
        }
        if (!second.equals(that.second))
        {
            return false;
        }
        return Util.bothNullOrEqual(third, that.third);
    }

    @Override
    public int hashCode()
    {
        // Combines the hashes with a multiplier of 31; a null third contributes 0, consistent with
        // bothNullOrEqual in equals.
        int result = first.hashCode();
        result = 31 * result + second.hashCode();
        result = 31 * result + (third != null ? third.hashCode() : 0);
        return result;
    }

    public MultiClassKey(@NonNull Class<?> first, @NonNull Class<?> second,
                         @Nullable Class<?> third)
    {
        set(first, second, third);
    }
}
