/*
 * A generic two-type encoder: the context of type C receives the written value, and I/O failures
 * propagate to the caller.
 */
package app.encoding;

import java.io.IOException;

/**
 * Writes value through a context of type C.
 */
public interface Encoder<T, C> {
    void encode(T value, C context) throws IOException;
}
