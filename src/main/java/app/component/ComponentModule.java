/*
 * A factory step: create receives the registry and returns the built component as a plain Object.
 */
package app.component;

/**
 * A module that yields its component when run against a registry.
 */
public interface ComponentModule {
    Object create(ComponentRegistry registry);
}
