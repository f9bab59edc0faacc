/*
 * Immutable-by-reference key naming one encoded field plus a map of extra properties keyed by
 * class. Two descriptors are equal only when both the name and the properties map are equal, and
 * hashCode mixes the same two parts, so descriptors work as map keys.
 */
package app.encoding;

import java.util.Collections;
import java.util.Map;

public final class FieldDescriptor {
    public final String name;
    public final Map<Class<?>, Object> properties;

    public FieldDescriptor(String name, Map<Class<?>, Object> properties) {
        this.name = name;
        this.properties = properties;
    }

    /**
     * Shortcut for a field with no properties; it equals any other descriptor of the same name
     * built with an empty map.
     */
    public static FieldDescriptor of(String name) {
        return new FieldDescriptor(name, Collections.<Class<?>, Object>emptyMap());
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FieldDescriptor)) {
            return false;
        }
        FieldDescriptor fieldDescriptor = (FieldDescriptor) o;
        if (!this.name.equals(fieldDescriptor.name) || !this.properties.equals(fieldDescriptor.properties)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return (this.name.hashCode() * 31) + this.properties.hashCode();
    }

    @Override
    public final String toString() {
        // Prints only the property values, not their class keys.
        return new StringBuilder("FieldDescriptor{name=").append(this.name).append(", properties=").append(this.properties.values()).append("}").toString();
    }
}
