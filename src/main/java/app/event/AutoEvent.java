/*
 * Concrete Event built from a non-null payload, with no code and HIGHEST priority fixed in the
 * constructor. equals accepts any Event and compares code, payload and priority through its
 * getters, and hashCode mixes the same three values with the multiplier 1000003.
 */
package app.event;

import app.payload.EventPayload;

public final class AutoEvent<T> extends Event<T> {
    public final Integer code;
    public final T payload;
    public final Priority priority;

    /**
     * The payload is cast to T unchecked, so a mismatched T fails only where the value is later
     * used as T; null is rejected after code and priority are already set.
     */
    public AutoEvent(EventPayload payload) {
        this.code = null;
        this.priority = Priority.HIGHEST;
        if (payload != null) {
            this.payload = (T) payload;
            return;
        }
        throw new NullPointerException("Null payload");
    }

    @Override
    public final Integer getCode() {
        return this.code;
    }

    @Override
    public final T getPayload() {
        return this.payload;
    }

    @Override
    public final Priority getPriority() {
        return this.priority;
    }

    @Override
    public final boolean equals(Object o) {
        boolean equal = true;
        if (o == this) {
            return true;
        }
        if (o instanceof Event) {
            Event other = (Event) o;
            // A null code matches only a null code; payload equality uses the payload's own
            // equals.
            if ((this.code == null ? other.getCode() == null : this.code.equals(other.getCode())) && this.payload.equals(other.getPayload()) && this.priority.equals(other.getPriority())) {
                return equal;
            }
        }
        equal = false;
        return equal;
    }

    @Override
    public final int hashCode() {
        return (((((this.code == null ? 0 : this.code.hashCode()) ^ 1000003) * 1000003) ^ this.payload.hashCode()) * 1000003) ^ this.priority.hashCode();
    }

    @Override
    public final String toString() {
        return new StringBuilder("Event{code=").append(this.code).append(", payload=").append(this.payload).append(", priority=").append(this.priority).append("}").toString();
    }
}
