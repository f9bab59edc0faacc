/*
 * Dispatches long clicks by kind: kind 2 forwards to TypeAnswerActivity.handleQuestionLongClick,
 * and any other kind returns false, so the view treats the long click as unhandled.
 */
package study;

import android.view.View;

import mnm.lingoquiz.activity.study.TypeAnswerActivity;

/**
 * Long click on the question of a typing study: kind 2 opens the current word.
 */
public final class AnswerLongClickListener implements View.OnLongClickListener {

    public final TypeAnswerActivity activity;
    public final int kind;

    public AnswerLongClickListener(TypeAnswerActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final boolean onLongClick(View v) {
        // The result tells the view whether the long click was consumed.
        switch (kind) {
            case 2:
                return TypeAnswerActivity.handleQuestionLongClick(activity, v);
            default:
                return false;
        }
    }
}
