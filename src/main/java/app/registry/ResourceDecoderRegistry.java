package app.registry;

import androidx.annotation.NonNull;

import app.load.ResourceDecoder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The class is used to resolve {@link ResourceDecoder ResourceDecoders} for a given class of data
 * and a given class of resources.
 *
 * <p>Within a bucket, decoders are returned by the {@link #getDecoders(Class, Class)} method in the
 * order they were registered.
 */
public class ResourceDecoderRegistry {

    /**
     * Bucket search order is kept apart from the map. A bucket joins the end of this list on its
     * first append.
     */
    private final List<String> bucketPriorityList = new ArrayList<>();
    private final Map<String, List<DecoderEntry<?, ?>>> decoders = new HashMap<>();

    @NonNull
    private synchronized List<DecoderEntry<?, ?>> bucketFor(@NonNull String bucket) {
        if (!bucketPriorityList.contains(bucket)) {
            bucketPriorityList.add(bucket);
        }
        List<DecoderEntry<?, ?>> entries = decoders.get(bucket);
        if (entries == null) {
            entries = new ArrayList<>();
            decoders.put(bucket, entries);
        }
        return entries;
    }

    /**
     * Appends the given resource decoder into the given bucket such that it will be returned (along
     * with any other decoders added to the same bucket) by {@link #getDecoders(Class, Class)}.
     *
     * @param bucket The bucket this decoder should be binned into.
     * @param decoder The decoder to register.
     * @param dataClass The type of data decoded by the resource.
     * @param resourceClass The type of resource decoded by the resource.
     * @param <T> The type of data decoded by the resource.
     * @param <R> The type of resource decoded by the resource.
     */
    public synchronized <T, R> void append(
            @NonNull String bucket,
            @NonNull ResourceDecoder<T, R> decoder,
            @NonNull Class<T> dataClass,
            @NonNull Class<R> resourceClass) {
        // Entries are never deduplicated, so appending the same decoder twice returns it twice.
        bucketFor(bucket).add(new DecoderEntry<>(dataClass, resourceClass, decoder));
    }

    /**
     * Returns a list of all {@link ResourceDecoder decoders} in any bucket that can decode the given
     * data class into the given resource class or one of its subclasses, in the order the buckets
     * were specified and the decoders were added.
     *
     * @param dataClass The class of data to decode.
     * @param resourceClass The class of resource that must be decoded.
     * @param <T> The type of data to decode.
     * @param <R> The type of resource that must be produced by the decoder.
     */
    @NonNull
    @SuppressWarnings("unchecked")
    public synchronized <T, R> List<ResourceDecoder<T, R>> getDecoders(@NonNull Class<T> dataClass,
            @NonNull Class<R> resourceClass) {
        List<ResourceDecoder<T, R>> result = new ArrayList<>();

        // Results follow bucket priority first, then registration order within each bucket.
        for (String bucket : bucketPriorityList) {
            List<DecoderEntry<?, ?>> bucketDecoders = decoders.get(bucket);
            // A bucket named in setBucketOrder but never appended to has no entries.
            if (bucketDecoders == null) {
                continue;
            }

            for (DecoderEntry<?, ?> entry : bucketDecoders) {
                // Matches when the given data class is the entry's data class or a subclass, and
                // the entry's resource class is the requested one or a subclass.
                if (entry.handles(dataClass, resourceClass)) {
                    result.add((ResourceDecoder<T, R>) entry.decoder);
                }
            }
        }
        return result;
    }

    /**
     * Returns a list of all resource classes, in order and without duplicates, for which {@link
     * #getDecoders(Class, Class)} might be able to provide a {@link ResourceDecoder}.
     *
     * @param dataClass The class of data to decode.
     * @param resourceClass The class of resource that must be decoded.
     * @param <T> The type of data to decode.
     * @param <R> The type of resource that must be produced by the decoder.
     */
    @NonNull
    @SuppressWarnings("unchecked")
    public synchronized <T, R> List<Class<R>> getResourceClasses(@NonNull Class<T> dataClass,
            @NonNull Class<R> resourceClass) {
        List<Class<R>> result = new ArrayList<>();

        for (String bucket : bucketPriorityList) {
            List<DecoderEntry<?, ?>> bucketDecoders = decoders.get(bucket);
            if (bucketDecoders == null) {
                continue;
            }

            for (DecoderEntry<?, ?> entry : bucketDecoders) {
                if (entry.handles(dataClass, resourceClass)) {
                    // Keeps the first position of each resource class, so the order matches
                    // getDecoders.
                    if (!result.contains((Class<R>) entry.resourceClass)) {
                        result.add((Class<R>) entry.resourceClass);
                    }
                }
            }
        }

        return result;
    }

    /**
     * Sets the priority order to be applied between buckets. Any buckets in the registry that are
     * not in {@code bucketPriorityList} are added after them with the lowest priority, keeping
     * their previous order.
     *
     * @param bucketPriorityList A list of buckets prioritized from highest to lowest.
     */
    public synchronized void setBucketOrder(@NonNull List<String> bucketPriorityList) {
        // Copied before clearing, because the old order is still needed to re-add unnamed buckets.
        List<String> previousPriority = new ArrayList<>(this.bucketPriorityList);
        this.bucketPriorityList.clear();
        for (String bucket : bucketPriorityList) {
            this.bucketPriorityList.add(bucket);
        }
        for (String bucket : previousPriority) {
            // Example: old order [a,b,c] with new list [c,x] becomes [c,x,a,b].
            if (!bucketPriorityList.contains(bucket)) {
                this.bucketPriorityList.add(bucket);
            }
        }
    }

    private static class DecoderEntry<T, R> {
        private final Class<T> dataClass;
        final Class<R> resourceClass;
        final ResourceDecoder<T, R> decoder;

        public DecoderEntry(@NonNull Class<T> dataClass, @NonNull Class<R> resourceClass,
                ResourceDecoder<T, R> decoder) {
            this.dataClass = dataClass;
            this.resourceClass = resourceClass;
            this.decoder = decoder;
        }

        public boolean handles(@NonNull Class<?> dataClass, @NonNull Class<?> resourceClass) {
            // The two checks run in opposite directions: data may be narrower than the entry, and
            // the resource may be narrower than requested.
            return this.dataClass.isAssignableFrom(dataClass) && resourceClass
                    .isAssignableFrom(this.resourceClass);
        }
    }
}
