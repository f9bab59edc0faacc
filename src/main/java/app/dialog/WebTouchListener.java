/*
 * Forwards touches on a view to one of two static handlers picked by a kind code: kind 0 feeds a
 * GestureDetector, and any other kind goes to a WebView handler.
 */
package app.dialog;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import mnm.lingoquiz.activity.dictionary.ImportWebActivity;

public final class WebTouchListener implements View.OnTouchListener {

    public final Object target;
    public final int kind;

    public WebTouchListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        switch (kind) {
            case 0:
                // The handler's boolean result is returned as is and tells Android whether the
                // touch was consumed.
                return CursorListActivity.dispatchDetectorTouch((GestureDetector) target, view, event);
            default:
                return ImportWebActivity.onWebTouch((WebView) target, view, event);
        }
    }
}
