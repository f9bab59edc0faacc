/*
 * Performs the database write for a confirmed word move, word save or translation save, then
 * reports the result through a ConfirmCallback. The kind code picks the branch and decides how the
 * untyped view and input fields are cast.
 */
package app.dialog;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;

import app.quiz.AppSettings;

public final class ConfirmClickListener implements DialogInterface.OnClickListener {

    public final DialogManager dialogs;
    /**
     * Holds a Spinner for kinds 0 and 1, and a translation id (a Long, possibly null) for any
     * other kind.
     */
    public final Object view;
    public final Long id;
    /**
     * Holds the AppSettings for kind 0 and an EditText otherwise.
     */
    public final Object input;
    public final DialogManager.ConfirmCallback callback;
    public final int kind;

    // kind 0 moves a word to another dictionary, any other kind saves a translation
    public ConfirmClickListener(DialogManager dialogs, Long id, Object view, Object input, DialogManager.ConfirmCallback callback, int kind) {
        this.kind = kind;
        this.dialogs = dialogs;
        this.id = id;
        this.view = view;
        this.input = input;
        this.callback = callback;
    }

    // Saves a word
    public ConfirmClickListener(DialogManager dialogs, Spinner dictionary, Long wordId, EditText name, DialogManager.ConfirmCallback callback) {
        this.kind = 1;
        this.dialogs = dialogs;
        this.id = wordId;
        this.view = dictionary;
        this.input = name;
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0: {
                dialog.dismiss();
                Spinner spinner = (Spinner) view;
                // getSelectedItemId gives the row id of the chosen dictionary; the same id is
                // stored next as the default for the following move dialog.
                dialogs.app.getAdapter().updateWordDictionary(id, spinner.getSelectedItemId());
                ((AppSettings) input).setLastUsedForMoveDictionaryId(spinner.getSelectedItemId());
                callback.onConfirm(id);
                break;
            }
            case 1: {
                dialog.dismiss();
                Spinner spinner = (Spinner) view;
                // The callback receives the id returned by upsertWord, not the id the listener was
                // built with.
                Long newWordId = dialogs.app.getAdapter().upsertWord(spinner.getSelectedItemId(), id, ((EditText) input).getText().toString());
                callback.onConfirm(newWordId);
                break;
            }
            default: {
                dialog.dismiss();
                dialogs.app.getAdapter().upsertTranslation(id, (Long) view, ((EditText) input).getText().toString());
                // Unlike the two word branches, this one reports null.
                callback.onConfirm(null);
                break;
            }
        }
    }
}
