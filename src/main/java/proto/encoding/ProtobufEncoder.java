/*
 * Writes objects to an output stream in protocol buffer wire format. Each field key is the
 * descriptor's tag shifted left three bits and joined with a wire type, so tag 1 as a string gives
 * key byte 10. Strings, numbers, booleans, byte arrays, collections and maps are written directly.
 * Other objects go to a registered object encoder, a value encoder, enum handling or the fallback
 * encoder, and these call back into the add methods here.
 */
package proto.encoding;

import encoding.EncodingException;
import app.encoding.FieldDescriptor;
import app.encoding.ObjectEncoder;
import encoding.ObjectEncoderContext;
import encoding.ValueEncoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class ProtobufEncoder implements ObjectEncoderContext {
    public static final Charset UTF8 = Charset.forName("UTF-8");
    /**
     * Map entries are written as nested messages whose key uses tag 1 and whose value uses tag 2.
     */
    public final static FieldDescriptor keyDescriptor;
    public final static FieldDescriptor valueDescriptor;
    public final static ObjectEncoder<Map.Entry<Object, Object>> entryEncoder =
            (entry, objectEncoderContext) -> {
                objectEncoderContext
                        .add(ProtobufEncoder.keyDescriptor, entry.getKey())
                        .add(ProtobufEncoder.valueDescriptor, entry.getValue());
            };

    static {
        Map<Class<?>, Object> keyProperties = new HashMap<>();
        keyProperties.put(Protobuf.class, new ProtobufTag(1));
        keyDescriptor = new FieldDescriptor("key", Collections.unmodifiableMap(new HashMap<>(keyProperties)));
        Map<Class<?>, Object> valueProperties = new HashMap<>();
        valueProperties.put(Protobuf.class, new ProtobufTag(2));
        valueDescriptor = new FieldDescriptor("value", Collections.unmodifiableMap(new HashMap<>(valueProperties)));
    }

    public OutputStream output;
    public final Map<Class<?>, ObjectEncoder<?>> objectEncoders;
    public final Map<Class<?>, ValueEncoder<?>> valueEncoders;
    public final ObjectEncoder<Object> fallbackEncoder;
    /**
     * One context is reused for every value encoder call, and its fields are reset before each
     * call.
     */
    public final ValueEncoderContext context = new ValueEncoderContext(this);

    public ProtobufEncoder(ByteArrayOutputStream output,
                           Map<Class<?>, ObjectEncoder<?>> objectEncoders,
                           Map<Class<?>, ValueEncoder<?>> valueEncoders,
                           ObjectEncoder<Object> fallbackEncoder) {
        this.output = output;
        this.objectEncoders = objectEncoders;
        this.valueEncoders = valueEncoders;
        this.fallbackEncoder = fallbackEncoder;
    }

    /**
     * Reads the tag from the Protobuf entry in the descriptor's properties. A field without one
     * cannot be keyed and fails with EncodingException.
     */
    public static int tagOf(FieldDescriptor fieldDescriptor) {
        Protobuf protobuf = (Protobuf) fieldDescriptor.properties.get(Protobuf.class);
        if (protobuf == null) {
            throw new EncodingException("Field has no @Protobuf config");
        }

        return ((ProtobufTag) protobuf).tag;
    }

    @Override
    public ObjectEncoderContext add(FieldDescriptor field, Object o) throws IOException {
        return encodeObject(field, o, true);
    }

    /**
     * Branch order matters: Double and Float are tested before the general Number case because
     * they are Numbers but use fixed-width wire types. With skipDefaultValue, empty strings,
     * zeros, false and empty byte arrays write nothing. Collection elements and map entries pass
     * false, so every element is kept. Null always writes nothing.
     */
    public ProtobufEncoder encodeObject(FieldDescriptor field,
                                Object o,
                                boolean skipDefaultValue) throws IOException {
        if (o == null) {
            return this;
        } else if (o instanceof CharSequence) {
            CharSequence cs = (CharSequence) o;

            if (skipDefaultValue && cs.length() == 0) {
                return this;
            }
            // Wire type 2 is length-delimited: the key, then the UTF-8 byte count as a varint,
            // then the bytes. So "hi" at tag 1 becomes 10, 2, 'h', 'i'.
            writeVarint32((tagOf(field) << 3) | 2);

            byte[] bytes = cs.toString().getBytes(UTF8);
            writeVarint32(bytes.length);

            output.write(bytes);
            return this;
        } else if (o instanceof Collection) {
            Collection<?> collection = ((Collection<?>) o);
            for (Object item : collection) {
                // Each element is written as its own field with the same tag, which gives a
                // repeated field that is not packed.
                encodeObject(field,  item, false);
            }

            return this;
        } else if (o instanceof Map) {
            Map<Object, Object> map = (Map<Object, Object>) o;
            for (Map.Entry<Object, Object> entry : map.entrySet()) {
                encodeNested(entryEncoder, field, entry, false);
            }

            return this;
        } else if (o instanceof Double) {
            double d = (double) o;
            if (skipDefaultValue && d == 0) {
                return this;
            }
            writeVarint32((tagOf(field) << 3) | 1);
            output.write(
                    ByteBuffer
                            .allocate(8)
                            .order(ByteOrder.LITTLE_ENDIAN)
                            .putDouble(d).array()
            );
            return this;
        } else if (o instanceof Float) {
            float f = (float) o;
            if (skipDefaultValue && f == 0) {
                return this;
            }
            writeVarint32((tagOf(field) << 3) | 5);
            output.write(
                    ByteBuffer
                            .allocate(4)
                            .order(ByteOrder.LITTLE_ENDIAN)
                            .putFloat(f).array()
            );
            return this;
        } else if (o instanceof Number) {
            // Any other Number, such as Integer or Long, is widened to long and written as a
            // varint with wire type 0, so a negative value takes ten bytes.
            long l = ((Number) o).longValue();

            if (skipDefaultValue && l == 0) {
                return this;
            }

            Protobuf protobuf = (Protobuf) field.properties.get(Protobuf.class);
            if (protobuf == null) {
                throw new EncodingException("Field has no @Protobuf config");
            }
            writeVarint32(((ProtobufTag) protobuf).tag << 3);
            writeVarint64(l);
            return this;
        } else if (o instanceof Boolean) {
            encodeInt(field, ((boolean) o) ? 1 : 0, skipDefaultValue);
            return this;
        } else if (o instanceof byte[]) {
            byte[] bytes = (byte[]) o;

            if (skipDefaultValue && bytes.length == 0) {
                return this;
            }
            writeVarint32((tagOf(field) << 3) | 2);
            writeVarint32(bytes.length);
            output.write(bytes);
            return this;
        }

        // The lookups use the exact runtime class, so a subclass of a registered type falls
        // through to later cases. Object encoders are checked before value encoders.
        ObjectEncoder<Object> objectEncoder =
                (ObjectEncoder<Object>) objectEncoders.get(
                        o.getClass()
                );

        if (objectEncoder != null) {
            encodeNested(objectEncoder, field, o, skipDefaultValue);
            return this;
        }

        ValueEncoder<Object> valueEncoder =
                (ValueEncoder<Object>) valueEncoders.get(
                        o.getClass()
                );

        if (valueEncoder != null) {
            context.written = false;
            context.fieldConfig = field;
            context.skipDefaults = skipDefaultValue;
            valueEncoder.encode(o, context);
            return this;
        }
        else if (o instanceof ProtoEnum) {
            // Enums write their proto number or ordinal with defaults always skipped, whatever the
            // caller passed, so number 0 or the first constant writes nothing.
            encodeInt(field, ((ProtoEnum)o).number(), true);
            return this;
        }
        else if (o instanceof Enum) {
            encodeInt(field, ((Enum)o).ordinal(), true);
            return this;
        }

        encodeNested(
                fallbackEncoder,
                field,
                o,
                skipDefaultValue
        );

        return this;
    }

    /**
     * Writes a wire type 0 field. The int goes to writeVarint32 unwidened, so a negative value
     * takes five bytes here rather than ten.
     */
    public void encodeInt(FieldDescriptor field, int i, boolean skipDefaultValue) throws IOException {
        if (skipDefaultValue && i == 0) {
            return;
        }
        Protobuf protobuf = (Protobuf) field.properties.get(Protobuf.class);
        if (protobuf == null) {
            throw new EncodingException("Field has no @Protobuf config");
        }

        writeVarint32(((ProtobufTag) protobuf).tag << 3);
        writeVarint32(i);
    }

    @Override
    public ObjectEncoderContext addLong(FieldDescriptor field, long l) throws IOException {
        if (l != 0) {
            Protobuf protobuf = (Protobuf) field.properties.get(Protobuf.class);
            if (protobuf == null) {
                throw new EncodingException("Field has no @Protobuf config");
            }
            writeVarint32(((ProtobufTag) protobuf).tag << 3);
            writeVarint64(l);
        }
        return this;
    }

    @Override
    public ObjectEncoderContext addInt(FieldDescriptor field, int i) throws IOException {
        encodeInt(field, i, true);
        return this;
    }

    @Override
    public ObjectEncoderContext addBoolean(FieldDescriptor field, boolean b) throws IOException {
        encodeInt(field, b ? 1 : 0, true);
        return this;
    }

    /**
     * The encoder runs twice and must write the same bytes both times. The first run goes to a
     * counting stream to get the length prefix, and the real stream is restored even if that run
     * throws; the second run writes the content. Nested calls inside also count correctly because
     * each swaps and restores output in turn. An empty result is dropped when defaults are
     * skipped.
     */
    public void encodeNested(ObjectEncoder objectEncoder,
                              FieldDescriptor field,
                              Object obj,
                              boolean skipDefaultValue) throws IOException {
        long length;
        try (final CountingOutputStream countingStream = new CountingOutputStream()){
            final OutputStream previousStream = output;
            output = countingStream;
            try {
                objectEncoder.encode(obj, this);
            } finally {
                output = previousStream;
            }

            length = countingStream.count;
        }

        if (skipDefaultValue && length == 0) {
            return;
        }

        writeVarint32((tagOf(field) << 3) | 2);
        writeVarint64(length);
        objectEncoder.encode(obj, this);
    }

    /**
     * Emits seven bits per byte, low bits first, with the high bit set on every byte but the last,
     * so 300 becomes 0xAC then 0x02. For negative numbers, the unsigned shift ends the loop after
     * five bytes.
     */
    public void writeVarint32(int num) throws IOException {
        for (;;) {
            if ((num & ~0x7F) == 0) {
                output.write(num & 0x7F);
                return;
            } else {
                output.write((num & 0x7F) | 0x80);
                num >>>= 7;
            }
        }
    }

    /**
     * Uses the same layout for longs. A negative value takes ten bytes because the unsigned shift
     * keeps feeding sign bits until all 64 are consumed.
     */
    public void writeVarint64(long num) throws IOException {
        for (;;) {
            if ((num & ~0x7FL) == 0) {
                output.write((int) num & 0x7F);
                return;
            } else {
                output.write(((int) num & 0x7F) | 0x80);
                num >>>= 7;
            }
        }
    }
}
