/*
 * Names an Encoder whose encoding context is a ValueEncoderContext.
 */
package app.encoding;

public interface ObjectEncoder<T> extends Encoder<T, ValueEncoderContext> {
}
