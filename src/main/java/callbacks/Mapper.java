/*
 * Single-method function that turns one value of type T into a result of type R.
 */
package callbacks;

@FunctionalInterface
public interface Mapper<T, R> {
    R apply(T t);
}
