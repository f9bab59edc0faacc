/*
 * The backend name is also what ResultCallback writes into its upload log lines.
 */
package app.event;

/**
 * An event as the scheduler sees it: it names the backend that transports it.
 */
public interface EventBase {
    String getBackendName();
}
