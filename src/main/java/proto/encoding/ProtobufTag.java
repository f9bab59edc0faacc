/*
 * Plain-object implementation of the Protobuf annotation, so field descriptors built in code can
 * carry a tag. annotationType reports Protobuf, and equality and hashing depend on the tag
 * together with the fixed default int encoding.
 */
package proto.encoding;

import java.lang.annotation.Annotation;

public final class ProtobufTag implements Protobuf {
    public final int tag;

    public ProtobufTag(int tag) {
        this.tag = tag;
    }

    @Override
    public Class<? extends Annotation> annotationType() {
        return Protobuf.class;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof ProtobufTag)) {
            return false;
        }

        ProtobufTag other = (ProtobufTag)obj;

        return tag == other.tag &&
                Protobuf.IntEncoding.DEFAULT.equals(Protobuf.IntEncoding.DEFAULT);
    }

    @Override
    public int hashCode() {
        int intEncodingHashCode = 0x79ad669e ^ Protobuf.IntEncoding.DEFAULT.hashCode();
        return (0xde0d66 ^ tag) + intEncodingHashCode;
    }

    @Override
    public String toString() {
        // Formats like an annotation's string form, listing the tag and the default int encoding.
        return "@com.google.firebase.encoders.proto.Protobuf("
                + "tag=" + tag
                + ", intEncoding=" + Protobuf.IntEncoding.DEFAULT + ")";
    }
}
