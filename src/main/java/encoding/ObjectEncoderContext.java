package encoding;

import app.encoding.ValueEncoderContext;

/**
 * A ValueEncoderContext whose add methods hand back this type, so calls can be chained.
 */
public interface ObjectEncoderContext extends ValueEncoderContext {
}
