package app.event;

/**
 * The context an event is scheduled in, before a backend decorates it.
 */
public interface EventContextBase {
}
