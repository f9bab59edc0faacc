/*
 * An encoder of last resort that always throws the unchecked EncodingException, so encoding a
 * value of an unregistered type fails at once.
 */
package encoders;

import app.encoding.ObjectEncoder;
import app.encoding.ValueEncoderContext;
import encoding.EncodingException;

/**
 * Fallback for an object whose type has no registered encoder: it refuses the object, naming its
 * type.
 */
public final class DefaultObjectEncoder implements ObjectEncoder<Object> {
    public final int kind;

    public DefaultObjectEncoder(int kind) {
        this.kind = kind;
    }

    @Override
    public final void encode(Object value, ValueEncoderContext context) {
        // For example, a java.util.Date value gives the message "No encoder for java.util.Date".
        throw new EncodingException("No encoder for " + value.getClass().getName());
    }
}
