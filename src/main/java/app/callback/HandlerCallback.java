package app.callback;

import android.os.Handler;

/**
 * Gets the first look at a CallbackHandler's messages; returning true keeps them from the handler.
 */
public interface HandlerCallback extends Handler.Callback {
}
