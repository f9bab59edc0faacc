/*
 * Static argument checks, in a class that cannot be instantiated; a string of only spaces passes
 * requireNotEmpty, since isEmpty checks length alone.
 */
package app.util;

public final class Checks {
    private Checks() {}

    /** Throws IllegalArgumentException with message when value is null or empty. */
    public static void requireNotEmpty(String message, String value) {
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException(message);
        }
    }
}
