/*
 * Declares a nested callback interface whose onResult receives a ValueProvider for the result.
 */
package app.callback;

public interface Callbacks<T> {
    interface Receiver<T> {
        void onResult(ValueProvider<T> task);
    }
}
