/*
 * Tests for ProtobufEngine, which turns a Message into protobuf bytes. It uses maps of object
 * encoders and value encoders keyed by class. Each test builds a FieldDescriptor carrying a
 * ProtobufTag, and encode() registers the given message encoder together with fixed encoders for
 * Child and Word. The engine writes the anonymous Message to a byte stream, and the resulting
 * bytes are compared with expected arrays built by bytes(). Separate tests cover skipping default
 * values and the errors raised for a field with no tag, for an unknown type and for a value
 * encoder that writes twice.
 */
package proto.encoding;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.encoding.FieldDescriptor;
import app.encoding.ObjectEncoder;
import encoding.EncodingException;
import encoding.ValueEncoder;
import model.Message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class ProtobufEngineTest {
    /**
     * This enum supplies its own number through ProtoEnum, while Mode is a plain enum that has no
     * such method.
     */
    enum Kind implements ProtoEnum {
        NOUN;
        public int number() { return 7; }
    }

    enum Mode { A, B }

    /**
     * Word is encoded as a single value through a ValueEncoder, and Child is encoded as a nested
     * object through an ObjectEncoder.
     */
    static final class Word {
        final String text;
        Word(String text) { this.text = text; }
    }

    static final class Child {
        final int level;
        Child(int level) { this.level = level; }
    }

    @Protobuf
    static int annotated;

    @Test
    public void aTagIsNotEqualToAnAnnotationReadFromAField() throws Exception {
        // A ProtobufTag built in code is compared with the annotation actually read from the field
        // above, and the two are expected to differ.
        assertFalse(new ProtobufTag(1).equals(ProtobufEngineTest.class.getDeclaredField("annotated").getAnnotation(Protobuf.class)));
    }

    /**
     * The tag is stored under the Protobuf.class key of the descriptor's properties. That key is
     * where the engine looks, since a descriptor without it is refused.
     */
    static FieldDescriptor field(int tag) {
        Map<Class<?>, Object> properties = new HashMap<>();
        properties.put(Protobuf.class, new ProtobufTag(tag));
        return new FieldDescriptor("f" + tag, properties);
    }

    static byte[] encode(ObjectEncoder<Message> messageEncoder, ValueEncoder<Word> wordEncoder) throws IOException {
        HashMap<Class<?>, ObjectEncoder<?>> objectEncoders = new HashMap<>();
        objectEncoders.put(Message.class, messageEncoder);
        // A Child writes its level as int field 1, so a Child is encoded as a nested message.
        objectEncoders.put(Child.class, (ObjectEncoder<Child>) (child, ctx) -> ctx.addInt(field(1), child.level));
        HashMap<Class<?>, ValueEncoder<?>> valueEncoders = new HashMap<>();
        valueEncoders.put(Word.class, wordEncoder);
        ProtobufEngine engine = new ProtobufEngine(objectEncoders, valueEncoders, ProtobufEngine.Builder.encoder);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Message is registered only through this map, so an engine with empty maps cannot encode
        // it.
        engine.encode(new Message() {}, out);
        return out.toByteArray();
    }

    static byte[] encode(ObjectEncoder<Message> messageEncoder) throws IOException {
        // This overload uses a Word encoder that writes the text once, which is the valid case.
        return encode(messageEncoder, (word, sink) -> sink.add(word.text));
    }

    static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            // Each int is cut to its low eight bits, so values above 127 can be written as plain
            // hex literals.
            b[i] = (byte) values[i];
        }
        return b;
    }

    @Test
    public void encodesMessageInWireFormat() throws IOException {
        Map<String, Integer> scores = new HashMap<>();
        scores.put("x", 1);
        // One field of each kind is written: string, int, list, map, nested object, both enum
        // styles, double, float, byte array, boolean and a value-encoded object. The list's empty
        // string still produces bytes, because defaults are kept inside collections.
        byte[] out = encode((message, ctx) -> ctx
                .add(field(1), "hi")
                .add(field(2), 300)
                .add(field(3), Arrays.asList("a", ""))
                .add(field(4), scores)
                .add(field(5), new Child(3))
                .add(field(6), Kind.NOUN)
                .add(field(7), Mode.B)
                .add(field(8), 0.5d)
                .add(field(9), 0.5f)
                .add(field(10), new byte[] {1, 2})
                .add(field(11), true)
                .add(field(12), new Word("é")));
        assertArrayEquals(bytes(
                0x0A, 2, 'h', 'i',
                0x10, 0xAC, 0x02,
                0x1A, 1, 'a', 0x1A, 0,
                0x22, 5, 0x0A, 1, 'x', 0x10, 1,
                0x2A, 2, 0x08, 3,
                0x30, 7,
                0x38, 1,
                0x41, 0, 0, 0, 0, 0, 0, 0xE0, 0x3F,
                0x4D, 0, 0, 0, 0x3F,
                0x52, 2, 1, 2,
                0x58, 1,
                0x62, 2, 0xC3, 0xA9), out);
    }

    @Test
    public void skipsDefaultsExceptInsideCollectionsAndMaps() throws IOException {
        // Every top-level value here is a default: an empty text, a zero, a Child whose only field
        // is zero, the first Mode, false and a Word with empty text. None of them writes anything,
        // so only the single-element list and the map produce output.
        byte[] out = encode((message, ctx) -> ctx
                .add(field(1), "")
                .add(field(2), 0)
                .add(field(3), new Child(0))
                .add(field(4), Mode.A)
                .addLong(field(5), 0L)
                .addBoolean(field(6), false)
                .add(field(7), new Word(""))
                .add(field(8), Collections.singletonList(0))
                .add(field(9), Collections.singletonMap("", 0)));
        assertArrayEquals(bytes(0x40, 0, 0x4A, 0), out);
    }

    @Test
    public void refusesWhatItCannotEncode() throws IOException {
        assertRefused("Field has no @Protobuf config", (message, ctx) -> ctx.add(FieldDescriptor.of("name"), "hi"));
        assertRefused("No encoder for java.lang.Thread", (message, ctx) -> ctx.add(field(1), new Thread()));
        try {
            // A value encoder may write only one value, so adding a boolean after the text throws.
            encode((message, ctx) -> ctx.add(field(1), new Word("a")), (word, sink) -> sink.add(word.text).add(true));
            fail();
        } catch (EncodingException e) {
            assertEquals("Cannot encode a second value in the ValueEncoderContext", e.getMessage());
        }
        try {
            // With no encoder registered even for Message, encoding fails at the top level.
            new ProtobufEngine(new HashMap<>(), new HashMap<>(), ProtobufEngine.Builder.encoder)
                    .encode(new Message() {}, new ByteArrayOutputStream());
            fail();
        } catch (EncodingException e) {
            assertTrue(e.getMessage().startsWith("No encoder for"));
        }
    }

    /**
     * Encodes with the valid Word encoder and expects an EncodingException with exactly the given
     * message.
     */
    static void assertRefused(String message, ObjectEncoder<Message> encoder) throws IOException {
        try {
            encode(encoder);
            fail();
        } catch (EncodingException e) {
            assertEquals(message, e.getMessage());
        }
    }
}
