/*
 * AutoValue base for events that carry an optional code, a payload and a priority.
 */
package app.event;

import com.google.auto.value.AutoValue;

import app.payload.EventPayload;

@AutoValue
public abstract class Event<T> implements EventBase {
    public abstract Integer getCode();

    public abstract T getPayload();

    public abstract Priority getPriority();

    /** The payload names the backend. */
    @Override
    public String getBackendName() {
        // Throws ClassCastException when the payload is not an EventPayload.
        return ((EventPayload) getPayload()).getBackendName();
    }
}
