/*
 * Accepts an event with its context and reports the scheduling outcome to a callback.
 */
package app.scheduling;

import app.event.Event;
import app.event.EventContext;

public interface EventScheduler {
    void schedule(EventContext eventContext, Event event, ResultCallback callback);
}
