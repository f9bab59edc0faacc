/*
 * Handles the positive button of two dialogs: saving a word's transcription, or accepting the
 * dictionaries setup, which records the chosen native language and hands a DictionariesSetupTask
 * to a TaskHelper. Both paths close the dialog first and end by calling back with null.
 */
package app.dialog;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;

import app.quiz.Language;

import mnm.lite.lingoquiz.R;

import task.DictionariesSetupTask;
import task.TaskHelper;

public final class SaveClickListener implements DialogInterface.OnClickListener {

    public final DialogManager dialogs;
    /**
     * Holds a word id (a Long) for kind 0 and the language Spinner otherwise; input holds the
     * matching EditText or TaskHelper.
     */
    public final Object value;
    public final Object input;
    public final DialogManager.ConfirmCallback callback;
    public final int kind;

    // kind 0 saves a transcription, any other kind starts the dictionaries setup
    public SaveClickListener(DialogManager dialogs, Object value, Object input, DialogManager.ConfirmCallback callback, int kind) {
        this.kind = kind;
        this.dialogs = dialogs;
        this.value = value;
        this.input = input;
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0: {
                dialog.dismiss();
                dialogs.app.getAdapter().upsertTranscription((Long) value, ((EditText) input).getText().toString());
                callback.onConfirm(null);
                break;
            }
            default: {
                dialog.dismiss();
                Spinner spinner = (Spinner) value;
                Language language = (Language) spinner.getSelectedItem();
                // Stored before the task is set up, so this language becomes the preselected
                // native language in later dialogs.
                dialogs.app.getPreferences().setNativeLanguage(language.toString());
                ((TaskHelper) input).setupTask(new DictionariesSetupTask(dialogs.app.getAdapter(), dialogs.activity.getResources(),
                                dialogs.activity.getAssets(), language),
                        dialogs.activity.getString(R.string.setup_cancelled), dialogs.activity.getString(R.string.setup_error));
                callback.onConfirm(null);
                break;
            }
        }
    }
}
