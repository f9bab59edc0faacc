package app.events;

/**
 * Publishes events; a ComponentHost registers one under EventPublisher.class.
 */
public interface EventPublisher {
}
