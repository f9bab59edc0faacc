/*
 * Each add returns a ValueSink, so writes can be chained; both overloads may throw IOException.
 */
package encoding;

import java.io.IOException;

/**
 * Takes the one value that a ValueEncoder writes.
 */
public interface ValueSink {
    ValueSink add(String value) throws IOException;

    ValueSink add(boolean value) throws IOException;
}
