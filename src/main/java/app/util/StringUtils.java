package app.util;

public final class StringUtils {
    private StringUtils() {}

    /** A builder that starts with initial. */
    public static StringBuilder builder(String initial) {
        return new StringBuilder(initial);
    }
}
