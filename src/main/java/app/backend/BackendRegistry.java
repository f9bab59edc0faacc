/*
 * Maps a backend name to its TransportBackend through a single lookup method.
 */
package app.backend;

/**
 * Looks up the transport backend registered under a name; null when none is.
 */
public interface BackendRegistry {
    TransportBackend get(String backendName);
}
