/*
 * Value type wrapping a required encoding name; two instances are equal exactly when their names
 * are equal.
 */
package app.event;

public final class Encoding {
    public final String name;

    public Encoding(String name) {
        // Null is rejected up front, so equals, hashCode and toString can dereference name without
        // checks.
        if (name == null) {
            throw new NullPointerException("name is null");
        }
        this.name = name;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Encoding)) {
            return false;
        }
        return this.name.equals(((Encoding) o).name);
    }

    @Override
    public final int hashCode() {
        return (this.name.hashCode() ^ 1000003);
    }

    @Override
    public final String toString() {
        return new StringBuilder("Encoding{name=\"").append(this.name).append("\"}").toString();
    }
}
