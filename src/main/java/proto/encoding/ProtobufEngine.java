/*
 * Entry point that encodes one Message into a byte array stream in protocol buffer wire format.
 * Each call builds a fresh ProtobufEncoder over the given stream with the engine's encoder maps
 * and fallback encoder. It then hands the message to the object encoder registered for Message.
 */
package proto.encoding;

import config.Configurator;
import encoders.DefaultObjectEncoder;
import encoding.EncodingException;
import app.encoding.ObjectEncoder;
import encoding.ValueEncoder;
import model.Message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ProtobufEngine {
    public final Map<Class<?>, ObjectEncoder<?>> objectEncoders;
    public final Map<Class<?>, ValueEncoder<?>> valueEncoders;
    public final ObjectEncoder<Object> fallbackEncoder;

    public ProtobufEngine(HashMap<Class<?>, ObjectEncoder<?>> objectEncoders,
                   HashMap<Class<?>, ValueEncoder<?>> valueEncoders,
                   DefaultObjectEncoder fallbackEncoder) {
        this.objectEncoders = objectEncoders;
        this.valueEncoders = valueEncoders;
        this.fallbackEncoder = fallbackEncoder;
    }

    public void encode(Message message, ByteArrayOutputStream byteArrayOutputStream) throws IOException {
        ProtobufEncoder encoder = new ProtobufEncoder(
                byteArrayOutputStream,
                this.objectEncoders,
                this.valueEncoders,
                this.fallbackEncoder
        );

        // The lookup is keyed on Message.class itself, not on the message's runtime class. A
        // missing registration fails before any byte is written.
        ObjectEncoder<Object> encoderToUse =
                (ObjectEncoder<Object>) objectEncoders.get(Message.class);

        if (encoderToUse == null) {
            throw new EncodingException("No encoder for " + Message.class);
        }

        encoderToUse.encode(message, encoder);
    }

    public final static class Builder implements Configurator<Builder> {
        /**
         * One DefaultObjectEncoder instance is shared by everything that reads this static field.
         */
        public static final DefaultObjectEncoder encoder = new DefaultObjectEncoder(2);
    }
}
