/*
 * Holds registered transcoders in insertion order and finds one that converts a source class into
 * a requested result class. When the result class is already assignable from the source class,
 * both lookups return the identity case without consulting the list. Otherwise an entry matches
 * when its source class accepts the requested source and its result class is a subtype of the
 * requested result, and the first match wins. Every method synchronizes on the registry, so
 * registration and lookup can run on different threads.
 */
package transcode;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class TranscoderRegistry {

    private final List<TranscoderEntry<?, ?>> transcoders = new ArrayList<>();

    @NonNull
    public synchronized <Z, R> ResourceTranscoder<Z, R> getTranscoder(@NonNull Class<Z> sourceClass, @NonNull Class<R> resourceClass) {
        if (resourceClass.isAssignableFrom(sourceClass)) {
            return (ResourceTranscoder<Z, R>) IdentityTranscoder.get();
        }
        for (TranscoderEntry<?, ?> entry : transcoders) {
            if (entry.matches(sourceClass, resourceClass)) {
                return (ResourceTranscoder<Z, R>) entry.transcoder;
            }
        }
        // When nothing matches, the method throws rather than returning null, which keeps its
        // @NonNull promise.
        throw new IllegalArgumentException("No transcoder registered to transcode from " + sourceClass + " to " + resourceClass);
    }

    /**
     * Adds resourceClass once for each matching entry, so the list can hold duplicates; it is
     * empty when nothing matches.
     */
    @NonNull
    public synchronized <Z, R> List<Class<R>> getTranscodeClasses(@NonNull Class<Z> sourceClass, @NonNull Class<R> resourceClass) {
        List<Class<R>> transcodeClasses = new ArrayList<>();
        if (resourceClass.isAssignableFrom(sourceClass)) {
            transcodeClasses.add(resourceClass);
            return transcodeClasses;
        }
        for (TranscoderEntry<?, ?> entry : transcoders) {
            if (entry.matches(sourceClass, resourceClass)) {
                // The requested class is added, not the entry's possibly narrower result class.
                transcodeClasses.add(resourceClass);
            }
        }
        return transcodeClasses;
    }

    public synchronized <Z, R> void register(@NonNull Class<Z> sourceClass, @NonNull Class<R> resourceClass, @NonNull ResourceTranscoder<Z, R> transcoder) {
        transcoders.add(new TranscoderEntry<>(sourceClass, resourceClass, transcoder));
    }

    private static final class TranscoderEntry<Z, R> {
        private final Class<Z> sourceClass;
        private final Class<R> resourceClass;
        final ResourceTranscoder<Z, R> transcoder;

        TranscoderEntry(@NonNull Class<Z> sourceClass, @NonNull Class<R> resourceClass,
                        @NonNull ResourceTranscoder<Z, R> transcoder) {
            this.sourceClass = sourceClass;
            this.resourceClass = resourceClass;
            this.transcoder = transcoder;
        }

        public boolean matches(@NonNull Class<?> fromClass, @NonNull Class<?> toClass) {
            // Example: a Bitmap-to-byte[] entry matches a request from a Bitmap subclass, but a
            // GifDrawable-source entry does not match a Drawable request, because Drawable is not
            // assignable to GifDrawable.
            return sourceClass.isAssignableFrom(fromClass) && toClass.isAssignableFrom(resourceClass);
        }
    }
}
