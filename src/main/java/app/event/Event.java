package app.event;

import com.google.auto.value.AutoValue;

/**
 * Value type holding an optional code, a payload and a priority.
 */
@AutoValue
public abstract class Event<T> {
    public abstract Integer getCode();

    public abstract T getPayload();

    public abstract Priority getPriority();
}
