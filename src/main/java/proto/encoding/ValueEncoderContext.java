/*
 * Single-value sink handed to a value encoder. Before each call the encoder sets the field, sets
 * the skip flag and clears written. The first add writes its value through the ProtobufEncoder
 * under that field, and a second add in the same call throws, since one field gets one value.
 */
package proto.encoding;

import encoding.EncodingException;
import app.encoding.FieldDescriptor;
import encoding.ValueSink;

import java.io.IOException;

public final class ValueEncoderContext implements ValueSink {
    public final ProtobufEncoder encoder;
    public boolean written = false;
    public boolean skipDefaults = false;
    public FieldDescriptor fieldConfig;

    public ValueEncoderContext(ProtobufEncoder protobufEncoder) {
        this.encoder = protobufEncoder;
    }

    @Override
    public ValueSink add(String value) throws IOException {
        if (written) {
            throw new EncodingException("Cannot encode a second value in the ValueEncoderContext");
        }
        written = true;
        encoder.encodeObject(fieldConfig, value, skipDefaults);
        return this;
    }

    @Override
    public ValueSink add(boolean value) throws IOException {
        if (written) {
            throw new EncodingException("Cannot encode a second value in the ValueEncoderContext");
        }
        written = true;
        encoder.encodeInt(fieldConfig, value ? 1 : 0, skipDefaults);
        return this;
    }
}
