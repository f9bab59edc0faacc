/*
 * Receives named field values during encoding; each method returns a context, so calls can be
 * chained, and any of them may throw IOException.
 */
package app.encoding;

import java.io.IOException;

public interface ValueEncoderContext {
    ValueEncoderContext add(FieldDescriptor fieldDescriptor, Object value) throws IOException;

    ValueEncoderContext addBoolean(FieldDescriptor fieldDescriptor, boolean value) throws IOException;

    ValueEncoderContext addInt(FieldDescriptor fieldDescriptor, int value) throws IOException;

    ValueEncoderContext addLong(FieldDescriptor fieldDescriptor, long value) throws IOException;
}
