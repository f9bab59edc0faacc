/*
 * Performs one scheduling request on the executor's thread. It finds the event's transport backend
 * by name, lets that backend decorate the context, and submits a new ResultCallback to the
 * scheduler's uploader. It then reports to the caller's callback, passing null on success or the
 * failure otherwise.
 */
package app.scheduling;

import app.backend.TransportBackend;
import app.event.Event;
import app.event.EventBase;
import app.event.EventContext;
import app.event.EventContextBase;

public final class ScheduleTask implements Runnable {
    public final DefaultScheduler scheduler;

    public final EventBase event;

    public final ResultCallback callback;

    public final EventContextBase eventContext;

    public ScheduleTask(DefaultScheduler scheduler, Event event, ResultCallback callback,
                 EventContext eventContext) {
        this.scheduler = scheduler;
        this.event = event;
        this.callback = callback;
        this.eventContext = eventContext;
    }

    @Override
    public final void run() {
        try {
            TransportBackend backend = scheduler.backendRegistry.get(event.getBackendName());
            // An unknown backend name is reported to the callback as an IllegalArgumentException
            // rather than thrown, and nothing is submitted.
            if (backend == null) {
                String message = String.format("Transport backend '%s' is not registered", event.getBackendName());
                DefaultScheduler.logger.warning(message);
                callback.onSchedule(new IllegalArgumentException(message));
            } else {
                EventContext decorated = backend.decorate(eventContext);
                // The trailing 0 selects which action the callback object performs.
                scheduler.uploader.submit(new ResultCallback(scheduler, event, decorated, 0));
                // Null signals success and is sent only after submit has returned.
                callback.onSchedule(null);
            }
        } catch (Exception e) {
            // Any exception from lookup, decoration or submission is logged and passed to the
            // callback, including one thrown by the success callback itself.
            DefaultScheduler.logger.warning(new StringBuilder("Error scheduling event ").append(e.getMessage()).toString());
            callback.onSchedule(e);
        }
    }
}
