/*
 * Generic supplier interface; ModuleTask and ComponentHost use it for values that are fetched
 * through a call.
 */
package app.callback;

/**
 * Supplies a value each time get() is called.
 */
public interface ValueProvider<T> {
    T get();
}
