/*
 * Carries one scheduled event, its decorated context and a kind code back from the uploader. The
 * base onSchedule logs only for kind 0: at fine level on success, and at warning level with the
 * exception's message on failure. Any other kind does nothing here unless a subclass overrides
 * onSchedule.
 */
package app.scheduling;

import app.event.EventBase;
import app.event.EventContext;

/**
 * Hears the outcome of scheduling: onSchedule gets null on success, otherwise the exception.
 * A caller overrides onSchedule. Kind 0 is the work the scheduler hands its uploader for event
 * in context; the uploader reports the upload's outcome to it, and it logs that outcome.
 */
public class ResultCallback {
    public final DefaultScheduler scheduler;
    public final EventBase event;
    public final EventContext context;
    public final int kind;

    public ResultCallback(DefaultScheduler scheduler, EventBase event, EventContext context, int kind) {
        this.scheduler = scheduler;
        this.event = event;
        this.context = context;
        this.kind = kind;
    }

    public void onSchedule(Exception error) {
        if (kind == 0) {
            if (error == null) {
                DefaultScheduler.logger.fine("Event uploaded to " + event.getBackendName());
            } else {
                // A null exception message is printed as "null" by the string concatenation.
                DefaultScheduler.logger.warning("Error uploading event to " + event.getBackendName() + ": " + error.getMessage());
            }
        }
    }
}
