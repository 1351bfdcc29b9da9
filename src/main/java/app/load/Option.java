/*
 * A named setting with an optional default value and an updater that folds the setting's key bytes
 * and a given value into a message digest. Equality and hashing look only at the key string, so
 * two options with the same key are the same map key even when their defaults or updaters differ.
 * The key is encoded to bytes on the first digest update and cached for later ones. Options from
 * withKey or withDefault share an updater that writes nothing, so they add nothing to a digest.
 */
package app.load;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.util.Preconditions;

import java.security.MessageDigest;

public final class Option<T> {
    /**
     * One shared no-op updater serves every option built without its own updater, whatever its
     * value type.
     */
    private static final Updater<Object> EMPTY_UPDATER =
            new Updater<Object>() {
                @Override
                public void update(
                        @NonNull byte[] keyBytes,
                        @NonNull Object value,
                        @NonNull MessageDigest messageDigest) {
                    // Do nothing.
                }
            };
    private final T value;
    private final String key;
    private final Updater<T> updater;

    /**
     * Filled on first use. Threads racing here may each encode the key, but they all store equal
     * bytes.
     */
    @Nullable
    private volatile byte[] keyBytes;


    @NonNull
    public static <T> Option<T> create(
            @NonNull String key, @Nullable T value, @NonNull Updater<T> updater) {
        return new Option<>(key, value, updater);
    }

    @NonNull
    private static <T> Updater<T> emptyUpdater() {
        // The unchecked cast holds because the shared updater never touches its value argument.
        return (Updater<T>) EMPTY_UPDATER;
    }

    @NonNull
    private byte[] getKeyBytes() {
        if (keyBytes == null) {
            keyBytes = key.getBytes(Key.CHARSET);
        }
        return keyBytes;
    }

    private Option(@NonNull String key, @Nullable T defaultValue, @NonNull Updater<T> updater) {
        // Glide's checkNotEmpty rejects an empty key, so every option has a key string to compare
        // and hash.
        this.key = Preconditions.checkNotEmpty(key);
        this.value = defaultValue;
        this.updater = Preconditions.checkNotNull(updater);
    }

    @NonNull
    public static <T> Option<T> withKey(@NonNull String key) {
        return new Option<>(key, null /* value */, Option.<T>emptyUpdater());
    }

    @NonNull
    public static <T> Option<T> withDefault(@NonNull String key, @NonNull T defaultValue) {
        return new Option<>(key, defaultValue, Option.<T>emptyUpdater());
    }

    @Nullable
    public T getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Option) {
            Option<?> other = (Option<?>) o;
            return key.equals(other.key);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        return "Option{" + "key='" + key + '\'' + '}';
    }

    /**
     * The option's key bytes go to the updater with the value, so the same value under two keys
     * feeds different bytes into the digest.
     */
    public void updateDigest(@NonNull T value, @NonNull MessageDigest digest) {
        updater.update(getKeyBytes(), value, digest);
    }

    public interface Updater<T> {

        public abstract  void update(
                @NonNull byte[] keyBytes, @NonNull T value, @NonNull MessageDigest messageDigest);
    }
}
