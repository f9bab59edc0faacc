/*
 * number supplies the wire value, so reordering the constants leaves the encoding unchanged.
 */
package proto.encoding;

/**
 * An enum that gives its own protobuf number instead of its ordinal.
 */
public interface ProtoEnum {
    int number();
}
