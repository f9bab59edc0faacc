/*
 * Keeps the controls of an exchange dialog until its button is clicked, then passes them, together
 * with the dialog and the button index, to ExchangeActivity.onSaveConfirmed.
 */
package app.dialog;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import app.quiz.AppSettings;

import mnm.lingoquiz.ExchangeActivity;

public final class ExchangeClickListener implements DialogInterface.OnClickListener {

    /**
     * Fixed at construction, so the same widgets are passed on every click.
     */
    public final ExchangeActivity activity;
    public final AppSettings preferences;
    public final Spinner spinner;
    public final CheckBox checkOne;
    public final CheckBox checkTwo;
    public final CheckBox checkThree;
    public final EditText text;

    public ExchangeClickListener(ExchangeActivity activity, AppSettings preferences, Spinner spinner,
                                 CheckBox checkOne, CheckBox checkTwo, CheckBox checkThree, EditText text) {
        this.activity = activity;
        this.preferences = preferences;
        this.spinner = spinner;
        this.checkOne = checkOne;
        this.checkTwo = checkTwo;
        this.checkThree = checkThree;
        this.text = text;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The widgets are passed rather than their values, so the handler sees whatever they hold
        // at click time.
        ExchangeActivity.onSaveConfirmed(activity, preferences, spinner, checkOne, checkTwo, checkThree, text, dialog, which);
    }
}
