/*
 * Wraps android.util.Log: it builds a prefixed tag and writes only when that tag is loggable at
 * the needed level, so messages are not formatted when logging is off.
 */
package app.log;

import android.os.Build;
import android.util.Log;

/**
 * A class used to log messages.
 *
 */
public final class AppLog {

    /**
     * Formats a single value into the pattern, whereas logDebug accepts any number of arguments.
     */
    public static void logFormat(Object data, String tag, String format){
        String name = makeTag(tag);
        if (Log.isLoggable(name, Log.DEBUG)) {
            String message = String.format(format, data);
            Log.d(name, message);
        }
    }

    public static void logDebug(String tag, String format, Object... args){
        String name = makeTag(tag);
        if (Log.isLoggable(name, Log.DEBUG)) {
            String message = String.format(format, args);
            Log.d(name, message);
        }
    }

    public static void logError(String tag, String message, Exception ex){
        String name = makeTag(tag);
        if (Log.isLoggable(name, Log.ERROR)) {
            Log.e(name, message, ex);
        }
    }

    // Tags are limited to 23 characters before API 26.
    public static String makeTag(String tag){
        // The prefix adds nine characters, so on older releases a long tag is cut:
        // "WordImportTaskRunner" gives 29 characters and only the first 23 are kept.
        String name = "TRuntime." + tag;
        name = (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            ? name.length() > 23 ? name.substring(0, 23) : name : name;
        return name;
    }

}
