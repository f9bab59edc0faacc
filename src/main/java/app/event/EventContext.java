package app.event;

/**
 * An event context as a backend hands it back from decorate.
 */
public interface EventContext extends EventContextBase {
}
