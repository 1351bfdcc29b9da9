package pool;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.util.Pools;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides a few reset implementations and commonly used pools.
 */
public final class FactoryPools {
    /**
     * Factory for creating new instances
     */
    public interface Factory<T> {
        /**
         * Create a new object when the pool is empty
         */
        T create();
    }

    /**
     * Interface for pooled objects whose released state is tracked
     */
    public interface Poolable {
        /**
         * The {@link SdkStateHolder} that records whether this object is released
         */
        @NonNull
        SdkStateHolder getState();
    }

    /**
     * Optional reset implementation for resetting states on object
     */
    public interface Resetter<T> {
        /**
         * Reset states on object before added to pool
         */
        void reset(@NonNull T object);
    }

    /**
     * Shared by every pool that needs no reset. It ignores its argument, so one instance can serve
     * any element type.
     */
    private static final Resetter<Object> noOpResetter
            = new Resetter<Object>() {
        @Override
        public void reset(@NonNull Object ignore) {
            // pass
        }
    };

    /**
     * Returns a Pool implementations with reasonably performant synchronization behavior.
     *
     * @param size    The maximum size of the pool.
     * @param factory The factory that will be used to create new instances when the pool is empty.
     * @param <T>     The type of element the pool will hold.
     */
    public static <T extends Poolable> Pools.Pool<T> createSynchronizedPool(int size, Factory<T> factory) {
        // Instances beyond size are not kept. Release then returns false and the object is left
        // for the garbage collector.
        return createPool(new Pools.SynchronizedPool<T>(size), factory);
    }

    /**
     * Returns a synchronized pool of lists holding at most 20 lists.
     */
    @NonNull
    public static <T> Pools.Pool<List<T>> createListPool() {
        return createListPool(20);
    }

    /**
     * Returns a synchronized pool of lists; released lists are cleared.
     *
     * @param size The maximum size of the pool.
     */
    @NonNull
    public static <T> Pools.Pool<List<T>> createListPool(int size) {
        // Lists are cleared on release, so every list acquired from this pool starts empty.
        return createPoolWithResetter(new Pools.SynchronizedPool<List<T>>(size),
                new Factory<List<T>>() {
                    @NonNull
                    @Override
                    public List<T> create() {
                        return new ArrayList<>();
                    }
                }, new Resetter<List<T>>() {
                    @Override
                    public void reset(@NonNull List<T> list) {
                        list.clear();
                    }
                });
    }

    /**
     * Create a pool with reset implementation
     */
    private static <T extends Poolable> Pools.Pool<T> createPool(
            Pools.Pool<T> pool, Factory<T> factory) {
        return FactoryPools.createPoolWithResetter(pool, factory,
                FactoryPools.<T>noOpResetter());
    }

    private static <T> Pools.Pool<T> createPoolWithResetter(Pools.Pool<T> pool,
                                                            Factory<T> factory, Resetter<T> resetter) {
        return new FactoryPool<T>(pool, factory, resetter);
    }

    /**
     * This unchecked cast holds because the shared resetter never reads or changes the object it
     * receives.
     */
    @SuppressWarnings("unchecked")
    private static <T> Resetter<T> noOpResetter() {
        return (Resetter<T>) noOpResetter;
    }

    private static final class FactoryPool<T> implements Pools.Pool<T> {
        private final Pools.Pool<T> pool;
        private final Factory<T> factory;
        private final Resetter<T> resetter;

        FactoryPool(@NonNull Pools.Pool<T> pool, @NonNull Factory<T> factory,
                    @NonNull Resetter<T> resetter) {
            this.pool = pool;
            this.factory = factory;
            this.resetter = resetter;
        }

        /**
         * Reuses a pooled instance when one is available and calls the factory only when the pool
         * is empty.
         */
        @Override
        public T acquire() {
            T result = pool.acquire();
            if (result == null) {
                result = factory.create();
                if (Log.isLoggable(TAG, Log.VERBOSE)) {
                    Log.v(TAG, "Created new " + result.getClass());
                }
            }
            // Reused and newly created instances alike are marked as not released before they are
            // handed out.
            if (result instanceof Poolable) {
                ((Poolable) result).getState().setReleased(false);
            }
            return result;
        }

        /**
         * The order is: mark released, reset, then offer to the pool. An instance the pool rejects
         * is still marked released and reset. The androidx pools throw if the instance is already
         * in the pool, and by then the reset has already run.
         */
        @Override
        public boolean release(@NonNull T instance) {
            if (instance instanceof Poolable) {
                ((Poolable) instance).getState().setReleased(true);
            }
            resetter.reset(instance);
            return pool.release(instance);
        }
    }

    private static final String TAG = "FactoryPools";
}
