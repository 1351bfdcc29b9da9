package app.registry;

import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;

import app.io.MultiClassKey;

import com.bumptech.glide.load.engine.DecodePath;
import com.bumptech.glide.load.engine.LoadPath;
import com.bumptech.glide.load.resource.transcode.UnitTranscoder;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Caches load paths by their data, resource and transcode class triple. A null path is stored as
 * EMPTY_PATH, so get() returns null only for a triple never stored. isEmptyPath then marks a
 * cached "no path".
 */
public class LoadPathCache {
    private final ArrayMap<MultiClassKey, LoadPath<?, ?, ?>> cache = new ArrayMap<>();
    /**
     * Holds one spare lookup key so get() usually skips allocating one.
     */
    private final AtomicReference<MultiClassKey> keyRef = new AtomicReference<>();

    @SuppressWarnings("unchecked")
    private static final LoadPath<?, ?, ?> EMPTY_PATH =
            new LoadPath(
                    Object.class,
                    Object.class,
                    Object.class,
                    Collections.singletonList(
                            new DecodePath<>(
                                    Object.class,
                                    Object.class,
                                    Object.class,
                                    Collections.emptyList(),
                                    new UnitTranscoder<>(),
                                    null)),
                    null);

    private MultiClassKey obtainKey(Class<?> dataClass, Class<?> resourceClass,
            Class<?> transcodeClass) {
        // Taking the key and clearing the slot gives it to one thread only; a concurrent caller
        // allocates its own.
        MultiClassKey key = keyRef.getAndSet(null);
        if (key == null) {
            key = new MultiClassKey();
        }
        key.set(dataClass, resourceClass, transcodeClass);
        return key;
    }

    /**
     * Returns a previously cached load path that was stored via {@link #put(Class, Class, Class,
     * LoadPath)}, or {@code null} if nothing has been stored for the given classes yet.
     *
     * @param dataClass The class that will be loaded.
     * @param resourceClass The class that will be decoded into.
     * @param transcodeClass The class that will be transcoded out of.
     * @param <Data> The type that will be loaded.
     * @param <TResource> The resource type that will be decoded from the data
     * @param <Transcode> The resource type that will be transcoded from the resource.
     */
    @SuppressWarnings("unchecked")
    @Nullable
    public <Data, TResource, Transcode> LoadPath<Data, TResource, Transcode> get(
            Class<Data> dataClass, Class<TResource> resourceClass, Class<Transcode> transcodeClass) {
        MultiClassKey key = obtainKey(dataClass, resourceClass, transcodeClass);
        LoadPath<Data, TResource, Transcode> result;
        synchronized (cache) {
            result = (LoadPath<Data, TResource, Transcode>) cache.get(key);
        }
        // Hands the key back for reuse; the map stores only the fresh keys made in put().
        keyRef.set(key);
        return result;
    }

    @SuppressWarnings("unchecked")
    public boolean isEmptyPath(@Nullable LoadPath<?, ?, ?> path) {
        // Tells a cached "no path" apart from a real load path.
        return EMPTY_PATH.equals(path);
    }

    /**
     * Stores an immutable load path (may be null) for the given classes so that it can be re-used
     * again later. Loads that generate no load path can be cached using a null value for {@code
     * loadPath}. Any value previously stored for the given classes is replaced.
     *
     * @param dataClass The class that will be loaded.
     * @param resourceClass The class that will be decoded into.
     * @param transcodeClass The class that will be transcoded out of.
     * @param loadPath The load path to store.
     * @param <Data> The type that will be loaded.
     * @param <TResource> The resource type that will be decoded from the data
     * @param <Transcode> The resource type that will be transcoded from the resource.
     */
    public void put(
            Class<?> dataClass,
            Class<?> resourceClass,
            Class<?> transcodeClass,
            @Nullable LoadPath<?, ?, ?> loadPath) {
        synchronized (cache) {
            // A fresh key is needed because the map keeps it, and a pooled key is overwritten by
            // the next lookup.
            cache.put(
                    new MultiClassKey(dataClass, resourceClass, transcodeClass),
                    loadPath == null ? EMPTY_PATH : loadPath);
        }
    }
}
