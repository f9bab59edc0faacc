/*
 * Builds and shows the app's alert dialogs for setting up dictionaries, adding or editing
 * dictionaries, words, translations and transcriptions, moving words and confirming deletes, bound
 * to one activity and the application object. Each show method pre-fills its dialog from the
 * database adapter or the preferences where needed, attaches a click listener that does the write
 * and then calls the caller's ConfirmCallback, and shows the dialog through showDialog. Only the
 * most recent dialog is kept, so cleanup dismisses just that one. Every negative button except the
 * setup dialog's has a null listener and only closes the dialog.
 */
package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import app.quiz.AppSettings;
import app.quiz.AppUtils;
import app.quiz.Dictionary;
import app.quiz.Language;

import mnm.lingoquiz.LingoQuizApplication;
import mnm.lite.lingoquiz.R;

import task.TaskHelper;

public final class DialogManager {

    public final Activity activity;
    public final LingoQuizApplication app;
    /**
     * Holds only the dialog shown last; showing another replaces the reference without dismissing
     * the earlier one.
     */
    public Dialog dialog;

    public DialogManager(LingoQuizApplication app, Activity activity) {
        this.app = app;
        this.activity = activity;
    }

    // Stored native language, else the device language, else English.
    private Language pickupNativeLanguage() {
        Language nativeLang = Language.fromString(app.getPreferences().getNativeLanguage());
        Language deviceLang = Language.fromString(app.getDeviceLanguage());
        if (nativeLang == null) {
            if (deviceLang != null) {
                nativeLang = deviceLang;
            } else {
                nativeLang = Language.ENGLISH;
            }
        }
        return nativeLang;
    }

    private Spinner setupSpinner(View parent, int spinnerId, Language language) {
        // Copied into an ArrayList because the list from Arrays.asList cannot shrink; AUTO_DETECT
        // is then removed, so it never appears as a choice.
        ArrayList<Language> languages = new ArrayList<Language>(Arrays.asList(Language.values()));
        languages.remove(Language.AUTO_DETECT);
        // Both overrides replace the label the base adapter draws from toString with getName, so
        // the spinner shows names while getSelectedItem still returns the Language itself.
        ArrayAdapter<Language> adapter = new ArrayAdapter<Language>(activity, android.R.layout.simple_spinner_item, languages) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                TextView label = (TextView) super.getDropDownView(position, convertView, parent);
                label.setText(languages.get(position).getName());
                return label;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView label = (TextView) super.getView(position, convertView, parent);
                label.setText(languages.get(position).getName());
                return label;
            }
        };
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        Spinner spinner = (Spinner) parent.findViewById(spinnerId);
        spinner.setAdapter(adapter);
        // Selects the position of the requested language; a null or AUTO_DETECT argument matches
        // nothing, so the spinner stays on its first entry.
        for (int i = 0; i < languages.size(); i++) {
            if (languages.get(i).equals(language)) {
                spinner.setSelection(i);
                break;
            }
        }
        return spinner;
    }

    private void showDialog(Dialog dialog) {
        this.dialog = dialog;
        dialog.show();
    }

    /**
     * Clearing the field turns a second call into a no-op.
     */
    public void cleanup() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public void showDictionariesSetupDialog(TaskHelper setup, ConfirmCallback callback) {
        Language language = pickupNativeLanguage();

        View content = activity.getLayoutInflater().inflate(R.layout.dialog_setup_dictionaries, null);
        Spinner lang = setupSpinner(content, R.id.native_lang, language);

        // Yes stores the chosen language and starts the setup task through SaveClickListener's
        // non-zero kind, while No only calls back with id 0 through ActionClickListener kind 0.
        DialogInterface.OnClickListener acceptListener = new SaveClickListener(this, lang, setup, callback, 1);
        DialogInterface.OnClickListener declineListener = new ActionClickListener(0, callback);

        Dialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.setup_dictionaries)
                .setView(content)
                .setPositiveButton(R.string.action_yes, acceptListener)
                .setNegativeButton(R.string.action_no, declineListener)
                .create();
        showDialog(dialog);
    }

    public void showDictionaryDeleteDialog(Long dictionaryId, ConfirmCallback callback) {
        // Kind 0 makes the listener delete the dictionary rather than a word.
        DialogInterface.OnClickListener acceptListener = new DeleteClickListener(this, dictionaryId, callback, 0);

        Dialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.confirmation)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(R.string.dictionary_delete_confirmation)
                .setPositiveButton(R.string.action_yes, acceptListener)
                .setNegativeButton(R.string.action_no, null)
                .create();
        showDialog(dialog);
    }

    public void showDictionaryUpsertDialog(final Long dictionaryId, final ConfirmCallback callback) {
        // These are the defaults for a new dictionary; when an id is given, all three are replaced
        // by the values of the stored record.
        Language from = Language.ENGLISH;
        Language to = pickupNativeLanguage();
        String name = null;
        if (dictionaryId != null) {
            Dictionary dictionary = app.getAdapter().fetchDictionary(dictionaryId);
            from = dictionary.fromLanguage;
            to = dictionary.toLanguage;
            name = dictionary.name;
        }

        final View content = activity.getLayoutInflater().inflate(R.layout.dialog_edit_dictionary, null);
        final Spinner fromLang = setupSpinner(content, R.id.editor_dictionary_from_lang, from);
        final Spinner toLang = setupSpinner(content, R.id.editor_dictionary_to_lang, to);
        TextView nameText = (TextView) content.findViewById(R.id.editor_dictionary_name);
        nameText.setText(name);

        DialogInterface.OnClickListener acceptListener = (dialog, which) -> {
            dialog.dismiss();
            Language fromValue = (Language) fromLang.getSelectedItem();
            Language toValue = (Language) toLang.getSelectedItem();
            // The target language is also saved as the native language, so later dialogs preselect
            // it through pickupNativeLanguage.
            app.getPreferences().setNativeLanguage(toValue.toString());
            TextView nameField = (TextView) content.findViewById(R.id.editor_dictionary_name);
            // dictionaryId may be null here, and the id returned by upsertDictionary is what the
            // callback receives.
            long newDictionaryId = app.getAdapter().upsertDictionary(dictionaryId, nameField.getText().toString(), fromValue, toValue);
            callback.onConfirm(newDictionaryId);
        };

        // A non-null id means editing, which selects the edit title and Save button; a null id
        // selects the add title and Add button.
        int titleId = dictionaryId != null ? R.string.edit_dictionary : R.string.add_dictionary;
        int okId = dictionaryId != null ? R.string.action_save : R.string.action_add;

        Dialog dialog = new AlertDialog.Builder(activity)
                .setTitle(titleId)
                .setView(content)
                .setPositiveButton(okId, acceptListener)
                .setNegativeButton(R.string.action_cancel, null)
                .create();
        showDialog(dialog);
    }

    public void showTranscriptionUpsertDialog(Long wordId, ConfirmCallback callback) {
        View content = activity.getLayoutInflater().inflate(R.layout.dialog_edit_text, null);
        TextView name = (EditText) content.findViewById(R.id.editor_name);

        name.setText(app.getAdapter().fetchWordTranscription(wordId));
        name.setTypeface(app.getTranscriptionTypeface());

        // Kind 0 saves the transcription for wordId from this field and then calls back with null.
        DialogInterface.OnClickListener acceptListener = new SaveClickListener(this, wordId, name, callback, 0);

        Dialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.edit_transcription)
                .setPositiveButton(R.string.action_save, acceptListener)
                .setNegativeButton(R.string.action_cancel, null)
                .setView(content)
                .create();
        showDialog(dialog);
    }

    public void showTranslationUpsertDialog(Long wordId, Long translationId, ConfirmCallback callback) {
        View content = activity.getLayoutInflater().inflate(R.layout.dialog_edit_text, null);
        TextView name = (EditText) content.findViewById(R.id.editor_name);

        int titleId = translationId != null ? R.string.edit_translation : R.string.add_translation;
        int okId = translationId != null ? R.string.action_save : R.string.action_add;
        // Text is fetched only for an existing translation; for a new one the field starts empty.
        String text = translationId != null ? app.getAdapter().fetchTranslation(translationId) : null;
        name.setText(text);

        // Kind 2 reaches the translation branch; translationId travels in the view slot and is
        // null for a new translation.
        DialogInterface.OnClickListener acceptListener = new ConfirmClickListener(this, wordId, translationId, name, callback, 2);

        Dialog dialog = new AlertDialog.Builder(activity)
                .setTitle(titleId)
                .setPositiveButton(okId, acceptListener)
                .setNegativeButton(R.string.action_cancel, null)
                .setView(content)
                .create();
        showDialog(dialog);
    }

    public void showWordDeleteDialog(Long wordId, ConfirmCallback callback) {
        // Kind 1 selects word deletion.
        DialogInterface.OnClickListener acceptListener = new DeleteClickListener(this, wordId, callback, 1);

        Dialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.confirmation)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(R.string.word_delete_confirmation)
                .setPositiveButton(R.string.action_yes, acceptListener)
                .setNegativeButton(R.string.action_no, null)
                .create();
        showDialog(dialog);
    }

    public void showWordMoveDialog(final Long wordId, final ConfirmCallback callback) {
        AppSettings settings = app.getPreferences();
        // Lists dictionaries using the user's sort order and learnt limit, the same query that
        // showWordUpsertDialog runs.
        Cursor cursor = app.getAdapter().fetchDictionaries(
                settings.getDictionarySortType(), settings.getLearntLimit());

        View content = activity.getLayoutInflater().inflate(R.layout.dialog_move_word, null);
        Spinner dictionary = (Spinner) content.findViewById(R.id.editor_dictionary);
        // Preselects the dictionary last used for a move; the confirm listener updates that
        // setting after each move.
        AppUtils.setupDictionarySpinner(activity, dictionary, cursor, settings.getLastUsedForMoveDictionaryId());

        // Kind 0; settings goes in the input slot so the listener can store the chosen dictionary.
        DialogInterface.OnClickListener acceptListener = new ConfirmClickListener(this, wordId, dictionary, settings, callback, 0);

        Dialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.move_word)
                .setPositiveButton(R.string.action_move, acceptListener)
                .setNegativeButton(R.string.action_cancel, null)
                .setView(content)
                .create();
        showDialog(dialog);
    }

    public void showWordUpsertDialog(Long dictionaryId, final Long wordId, final ConfirmCallback callback) {
        AppSettings settings = app.getPreferences();
        Cursor cursor = app.getAdapter().fetchDictionaries(
                settings.getDictionarySortType(), settings.getLearntLimit());

        View content = activity.getLayoutInflater().inflate(R.layout.dialog_edit_word, null);
        final EditText name = (EditText) content.findViewById(R.id.editor_name);
        Spinner dictionary = (Spinner) content.findViewById(R.id.editor_dictionary);

        int titleId = wordId != null ? R.string.edit_word : R.string.add_word;
        int okId = wordId != null ? R.string.action_save : R.string.action_add;
        // A new word counts as not imported, which keeps the spinner visible.
        Boolean isImported = wordId != null ? app.getAdapter().checkWordIsImported(wordId) : false;
        String text = wordId != null ? app.getAdapter().fetchWord(wordId) : null;

        name.setText(text);
        // Preselects the dictionary passed in by the caller, not the last move target.
        AppUtils.setupDictionarySpinner(activity, dictionary, cursor, dictionaryId);
        // Imported words cannot be moved to another dictionary here
        dictionary.setVisibility(isImported ? View.GONE : View.VISIBLE);

        // This constructor fixes kind 1; a hidden spinner still supplies its preselected
        // dictionary id on save.
        DialogInterface.OnClickListener acceptListener = new ConfirmClickListener(this, dictionary, wordId, name, callback);
        Dialog dialog = new AlertDialog.Builder(activity)
                .setTitle(titleId)
                .setPositiveButton(okId, acceptListener)
                .setNegativeButton(R.string.action_cancel, null)
                .setView(content)
                .create();
        showDialog(dialog);
    }

    /**
     * Receives an id chosen by each listener: the new or affected record id for dictionary saves,
     * word saves and word moves; null for deletes, translation and transcription saves and
     * accepted setup; and 0 when setup is declined.
     */
    public interface ConfirmCallback {
        void onConfirm(Long id);
    }
}
