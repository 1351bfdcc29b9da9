package app.resource;

/** Result handler that never acts; its factory always hands out the one shared instance. */
public class EmptyResultHandler<R> implements ResultHandler<R> {
    static final EmptyResultHandler<?> EMPTY_INSTANCE = new EmptyResultHandler<>();
    private static final TargetFactory<?> EMPTY_FACTORY = new EmptyTargetFactory<>();

    /**
     * Unchecked cast. The shared factory holds no value of type R, so one instance serves every R.
     */
    public static <R> TargetFactory<R> emptyFactory() {
        return (TargetFactory<R>) EMPTY_FACTORY;
    }

    @Override
    public boolean shouldSkip(Object obj, ResultHandler.DataSource dataSource) {
        // Never skips a result.
        return false;
    }

    public static class EmptyTargetFactory<R> implements TargetFactory<R> {
        @Override
        public ResultHandler<R> create(com.bumptech.glide.load.a_2 source, boolean isFirst) {
            return (ResultHandler<R>) EmptyResultHandler.EMPTY_INSTANCE;
        }
    }
}
