/*
 * A single-field encoder: the value goes out through calls on a ValueSink, and I/O errors
 * propagate.
 */
package encoding;

import java.io.IOException;

/**
 * Writes a value as a single field through sink.
 */
public interface ValueEncoder<T> {
    void encode(T value, ValueSink sink) throws IOException;
}
