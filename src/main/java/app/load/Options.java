/*
 * A map from Option to the value chosen for it, used as a Glide cache key. Its disk cache digest
 * is built by running each entry's option updater in map order. equals and hashCode come from the
 * map, so two Options with the same entries are equal keys. get falls back to the option's own
 * default when no value was set.
 */
package app.load;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.util.CachedHashCodeArrayMap;

import java.security.MessageDigest;

public final class Options implements Key {
    private final ArrayMap<Option<?>, Object> values = new CachedHashCodeArrayMap<>();

    private static <T> void updateOption(
            @NonNull Option<T> key, @NonNull Object value, @NonNull MessageDigest messageDigest) {
        // The cast holds because set only stores a value of the option's own type T.
        key.updateDigest((T) value, messageDigest);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        for (int i = 0; i < values.size(); i++) {
            updateOption(values.keyAt(i), values.valueAt(i), messageDigest);
        }
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public <T> T get(@NonNull Option<T> option) {
        // containsKey is checked rather than a null result, so a value that was set always wins
        // over the option's default. An unset option with no default returns null.
        return values.containsKey(option) ? (T) values.get(option) : option.getValue();
    }

    public void putAll(@NonNull Options newOptions) {
        // Entries from newOptions replace any values already stored under equal options; other
        // entries here are kept.
        values.putAll((SimpleArrayMap<Option<?>, Object>) newOptions.values);
    }

    @NonNull
    public <T> Options set(@NonNull Option<T> option, @NonNull T value) {
        // Setting the same option again replaces its earlier value, because options are equal when
        // their keys match.
        values.put(option, value);
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Options) {
            Options other = (Options) o;
            return values.equals(other.values);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        return "Options{" + "values=" + values + '}';
    }
}
