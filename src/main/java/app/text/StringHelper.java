package app.text;

public final class StringHelper {
    private StringHelper() {}

    /** Joins the two strings; "TRuntime." and "Words" give "TRuntime.Words". */
    public static String concat(String first, String second) {
        return first + second;
    }
}
