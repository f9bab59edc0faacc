package app.storage;

/**
 * Where the scheduler's events are kept; handed in by the scheduler's creator.
 */
public interface EventStore {
}
