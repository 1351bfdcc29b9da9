/*
 * Single-method callback that takes one value and returns nothing.
 */
package callbacks;

@FunctionalInterface
public interface Callback<T> {
    void accept(T t);
}
