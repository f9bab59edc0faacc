/*
 * Generic marker interface for sinks of T; it declares no methods.
 */
package app.event;

public interface Sink<T> {
}
