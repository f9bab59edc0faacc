/*
 * Dispatches a view's key events by kind: kind 1 forwards to TypeAnswerActivity.handleAnswerKey,
 * and any other kind leaves the key unconsumed so the view's normal handling applies.
 */
package handlers;

import android.view.KeyEvent;
import android.view.View;

import mnm.lingoquiz.activity.study.TypeAnswerActivity;

/**
 * Key listener of a typing study: kind 1 checks the typed answer on the enter key.
 */
public final class KeyListener implements View.OnKeyListener {

    public final TypeAnswerActivity activity;
    public final int kind;

    public KeyListener(TypeAnswerActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        // The result tells the view whether the key was consumed.
        switch (kind) {
            case 1:
                return TypeAnswerActivity.handleAnswerKey(activity, v, keyCode, event);
            default:
                return false;
        }
    }
}
