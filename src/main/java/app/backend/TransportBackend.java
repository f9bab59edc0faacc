/*
 * One method turns an undecorated EventContextBase into the EventContext that goes out with the
 * event.
 */
package app.backend;

import app.event.EventContext;
import app.event.EventContextBase;

/**
 * Adds what this backend needs to an event context before the event is uploaded.
 */
public interface TransportBackend {
    EventContext decorate(EventContextBase eventContext);
}
