/*
 * Checks how DefaultScheduler sends an event to the transport backend it names. The backend
 * decorates the context, the work is handed to the uploader, and the outcome reaches the callback:
 * null on success, otherwise the exception.
 */
package app.scheduling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.backend.TransportBackend;
import app.event.AutoEvent;
import app.event.EventContext;
import app.uploader.Uploader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class DefaultSchedulerTest {
    final Map<String, TransportBackend> backends = new HashMap<>();
    final List<ResultCallback> submitted = new ArrayList<>();
    final List<Exception> heard = new ArrayList<>();
    final Uploader uploader = submitted::add;
    /**
     * Runnable::run runs work inline, so the effects of schedule are visible as soon as it
     * returns. backends::get returns null for a backend name that was never registered.
     */
    final DefaultScheduler scheduler = new DefaultScheduler(Runnable::run, backends::get, null, null, uploader);
    /**
     * The callback is built with kind 1 and records every error it is given, null included.
     */
    final ResultCallback callback = new ResultCallback(scheduler, null, null, 1) {
        @Override
        public void onSchedule(Exception error) {
            heard.add(error);
        }
    };
    /**
     * The payload names its backend "cloud".
     */
    final AutoEvent<Object> event = new AutoEvent<>(() -> "cloud");
    final EventContext context = new EventContext() {};

    @Test
    public void registeredBackendDecoratesAndSubmitsTheEvent() {
        EventContext decorated = new EventContext() {};
        // The backend decorates only the context passed to schedule, so a wrong base would submit
        // null.
        backends.put("cloud", base -> base == context ? decorated : null);

        scheduler.schedule(context, event, callback);

        assertEquals(1, submitted.size());
        ResultCallback work = submitted.get(0);
        assertSame(event, work.event);
        assertSame(decorated, work.context);
        // The submitted work is built with kind 0, which is not the callback's kind 1.
        assertEquals(0, work.kind);
        assertEquals(1, heard.size());
        // Success is reported as a single null error.
        assertNull(heard.get(0));
    }

    @Test
    public void unregisteredBackendOrFailureReachesTheCallback() {
        // The first call comes before any backend is registered.
        scheduler.schedule(context, event, callback);
        IllegalStateException failure = new IllegalStateException("offline");
        backends.put("cloud", base -> { throw failure; });
        scheduler.schedule(context, event, callback);

        // Neither call reaches the uploader. The backend's own exception is passed on unchanged.
        assertTrue(submitted.isEmpty());
        assertEquals(2, heard.size());
        assertTrue(heard.get(0) instanceof IllegalArgumentException);
        assertEquals("Transport backend 'cloud' is not registered", heard.get(0).getMessage());
        assertSame(failure, heard.get(1));
    }
}
