/*
 * The payload side of an event; getBackendName selects its transport by name.
 */
package app.payload;

/**
 * What an event carries; it names the backend that transports it.
 */
public interface EventPayload {
    String getBackendName();
}
