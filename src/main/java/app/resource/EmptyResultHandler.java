/*
 * Supplies a Glide Transition that does nothing, through a factory typed for any resource.
 */
package app.resource;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.request.transition.Transition;

/** Result handler that never acts; its factory always hands out the one shared instance. */
public class EmptyResultHandler<R> implements Transition<R> {
    static final EmptyResultHandler<?> EMPTY_INSTANCE = new EmptyResultHandler<>();
    private static final TargetFactory<?> EMPTY_FACTORY = new EmptyTargetFactory<>();

    public static <R> TargetFactory<R> emptyFactory() {
        // The unchecked cast works because neither shared object holds anything of type R.
        return (TargetFactory<R>) EMPTY_FACTORY;
    }

    @Override
    public boolean transition(Object current, Transition.ViewAdapter adapter) {
        // Returning false tells Glide the transition did not apply the resource, so the target
        // sets it itself.
        return false;
    }

    public static class EmptyTargetFactory<R> implements TargetFactory<R> {
        @Override
        public Transition<R> create(DataSource source, boolean isFirst) {
            return (Transition<R>) EmptyResultHandler.EMPTY_INSTANCE;
        }
    }
}
