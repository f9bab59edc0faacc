/*
 * Schedules events asynchronously. schedule wraps each request in a ScheduleTask and hands it to
 * the injected Executor, so the caller returns at once and learns the outcome only through the
 * callback. That task reads the scheduler's final fields directly: it looks up the event's backend
 * in the registry and submits work to the uploader.
 */
package app.scheduling;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

import app.backend.BackendRegistry;
import app.event.Event;
import app.event.EventContext;
import app.event.EventRuntime;
import app.storage.EventStore;
import app.storage.SchedulerStorage;
import app.uploader.Uploader;

public final class DefaultScheduler implements EventScheduler {
    public static final Logger logger = Logger.getLogger(EventRuntime.class.getName());

    public final Executor executor;

    public final BackendRegistry backendRegistry;

    public final SchedulerStorage storage;

    public final EventStore eventStore;

    public final Uploader uploader;

    public DefaultScheduler(
            Executor executor, BackendRegistry backendRegistry,
            SchedulerStorage storage, EventStore eventStore, Uploader uploader) {
        this.executor = executor;
        this.backendRegistry = backendRegistry;
        this.storage = storage;
        this.eventStore = eventStore;
        this.uploader = uploader;
    }

    @Override
    public final void schedule(
            final EventContext eventContext,
            final Event event,
            final ResultCallback callback) {
        // Nothing is checked here; lookup and failures happen later on whatever thread the
        // executor supplies.
        executor.execute(new ScheduleTask(this, event, callback, eventContext));
    }
}
