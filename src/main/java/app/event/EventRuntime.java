package app.event;

/**
 * Names the logger that the scheduler writes to.
 */
public interface EventRuntime {
}
