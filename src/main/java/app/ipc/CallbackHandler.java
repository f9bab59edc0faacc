/*
 * Handler bound to a given Looper that can optionally pass messages through a HandlerCallback
 * first.
 */
package app.ipc;

import android.os.Handler;
import android.os.Looper;

import app.callback.HandlerCallback;

public class CallbackHandler extends Handler {
    public CallbackHandler(Looper looper, HandlerCallback callback) {
        super(looper, callback);
    }

    public CallbackHandler(Looper looper) {
        super(looper);
    }
}
