package app.storage;

/**
 * The scheduler's own storage; handed in by the scheduler's creator.
 */
public interface SchedulerStorage {
}
