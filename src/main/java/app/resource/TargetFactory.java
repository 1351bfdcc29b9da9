package app.resource;

/**
 * Gives a result handler for a source. Implementations may hand back one shared instance.
 */
public interface TargetFactory<R> {
    ResultHandler<R> create(com.bumptech.glide.load.a_2 source, boolean isFirst);
}
