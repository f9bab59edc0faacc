package config;

/**
 * Marks a builder that configures T.
 */
public interface Configurator<T> {
}
