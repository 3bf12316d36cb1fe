/*
 * Single-method callback that a producer uses to hand one typed value back to its consumer.
 */
package app.callback;

public interface ValueCallback<T> {
    void setValue(T value);
}
