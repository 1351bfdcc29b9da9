package app.registry;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.load.ResourceEncoder;

import java.util.ArrayList;
import java.util.List;

/**
 * Encoders are tried in the order added; the first whose class equals or is a supertype of the
 * resource class wins.
 */
public class ResourceEncoderRegistry {
    private final List<ResourceEncoderEntry<?>> encoders = new ArrayList<>();

    /**
     * Appends the given {@link ResourceEncoder} to the list of registered encoders.
     */
    public synchronized <Z> void add(@NonNull Class<Z> dataClass, @NonNull ResourceEncoder<Z> encoder) {
        encoders.add(new ResourceEncoderEntry<>(dataClass, encoder));
    }

    /**
     * Returns the first {@link ResourceEncoder} capable of encoding the given resource data.
     *
     * @param resourceClass The class of the resource data.
     */
    @SuppressWarnings("unchecked")
    @Nullable
    public synchronized <Z> ResourceEncoder<Z> getEncoder(@NonNull Class<Z> resourceClass) {
        final int size = encoders.size();
        for (int i = 0; i < size; i++) {
            ResourceEncoderEntry<?> entry = encoders.get(i);
            if (entry.handles(resourceClass)) {
                return (ResourceEncoder<Z>) entry.encoder;
            }
        }

        // Returns null when no registered class accepts the resource class.
        return null;
    }

    private static final class ResourceEncoderEntry<T> {
        private final Class<T> dataClass;
        final ResourceEncoder<T> encoder;

        ResourceEncoderEntry(@NonNull Class<T> dataClass,
                @NonNull ResourceEncoder<T> encoder) {
            this.dataClass = dataClass;
            this.encoder = encoder;
        }

        boolean handles(@NonNull Class<?> dataClass) {
            return this.dataClass.isAssignableFrom(dataClass);
        }
    }
}
