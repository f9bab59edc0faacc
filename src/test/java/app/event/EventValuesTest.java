/*
 * Checks value semantics of event types: equals, hashCode and toString of AutoEvent, Encoding and
 * FieldDescriptor, and their null checks.
 */
package app.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;

import app.encoding.FieldDescriptor;
import app.payload.EventPayload;

import java.util.Collections;

import org.junit.Test;

public class EventValuesTest {
    /**
     * Equality and hash code depend on the backend name alone, so two AutoEvents built from
     * separate payload objects with the same name compare equal.
     */
    static final class Payload implements EventPayload {
        final String backend;
        Payload(String backend) { this.backend = backend; }
        public String getBackendName() { return backend; }
        @Override public boolean equals(Object o) { return o instanceof Payload && ((Payload) o).backend.equals(backend); }
        @Override public int hashCode() { return backend.hashCode(); }
        @Override public String toString() { return backend; }
    }

    @Test
    public void autoEventComparesCodePayloadAndPriority() {
        AutoEvent<Payload> event = new AutoEvent<>(new Payload("log"));
        assertEquals(new AutoEvent<Payload>(new Payload("log")), event);
        assertEquals(new AutoEvent<Payload>(new Payload("log")).hashCode(), event.hashCode());
        assertNotEquals(new AutoEvent<Payload>(new Payload("other")), event);
        // A new AutoEvent has no code and priority HIGHEST. The payload is printed through its own
        // toString.
        assertEquals("Event{code=null, payload=log, priority=HIGHEST}", event.toString());
        assertEquals("log", event.getBackendName());
        // A null payload is rejected when the event is built, with the message "Null payload".
        assertEquals("Null payload", assertThrows(NullPointerException.class, () -> new AutoEvent<Payload>(null)).getMessage());
    }

    @Test
    public void encodingAndFieldDescriptorCompareTheirParts() {
        assertEquals(new Encoding("proto"), new Encoding("proto"));
        assertNotEquals(new Encoding("json"), new Encoding("proto"));
        assertEquals("Encoding{name=\"proto\"}", new Encoding("proto").toString());
        assertThrows(NullPointerException.class, () -> new Encoding(null));

        FieldDescriptor tagged = new FieldDescriptor("word", Collections.<Class<?>, Object>singletonMap(String.class, 1));
        assertEquals(new FieldDescriptor("word", Collections.<Class<?>, Object>singletonMap(String.class, 1)), tagged);
        // A descriptor made by of with only a name differs from one carrying a property map.
        assertNotEquals(FieldDescriptor.of("word"), tagged);
        // toString lists only the property values, not their class keys.
        assertEquals("FieldDescriptor{name=word, properties=[1]}", tagged.toString());
    }
}
