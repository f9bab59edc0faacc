/*
 * A runtime-retained annotation carrying a field's protobuf settings; its nested IntEncoding has
 * only the constant DEFAULT.
 */
package proto.encoding;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Protobuf settings of a field, kept in FieldDescriptor.properties under Protobuf.class; the field
 * number is given by ProtobufTag.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Protobuf {
    enum IntEncoding {
        DEFAULT
    }
}
