/*
 * Receives a word from another app, or from an extra named "EXTRA_WORD", and saves it to a
 * dictionary. fillData picks the target dictionary. When auto-save is on it saves at once;
 * otherwise it shows a dialog where the user can edit the word, choose a dictionary and change the
 * auto-open, auto-lookup and auto-save settings. Saving notifies the user and can open the new
 * word and look it up externally. The activity finishes after a save, on cancel, and when no
 * usable dictionary exists.
 */
package mnm.lingoquiz;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import app.database.DictionaryDatabase;
import app.dialog.ActionClickListener;
import app.dialog.BaseActivity;
import app.dialog.ExchangeClickListener;
import app.quiz.AppSettings;
import app.quiz.AppUtils;
import app.quiz.Dictionary;

import mnm.lingoquiz.activity.dictionary.WordActivity;
import mnm.lite.lingoquiz.R;

public class ExchangeActivity extends BaseActivity {

    public ExchangeActivity() {
        super(0);
    }

    private void notify(String text) {
        AppUtils.showCenteredNotification(this, text, Toast.LENGTH_SHORT);
    }

    /**
     * The id returned by the insert is what the word screen is opened with, and the notification
     * names the dictionary fetched again by id. finish runs after any launches, so this transient
     * screen closes once its follow-up work has started.
     */
    private void saveAndFinish(Long dictionaryId, String name) {
        long wordId = app.getAdapter().insertWordIfUnique(dictionaryId, name);

        Dictionary dictionary = app.getAdapter().fetchDictionary(dictionaryId);
        notify(
                getString(
                        R.string.external_word_added,
                        getString(R.string.app_name),
                        name,
                        dictionary.name,
                        dictionary.getLanguageDescription()
                )
        );

        if (app.getPreferences().getAutoOpenEnabled()) {
            startActivityWithoutHistory(wordId, WordActivity.class);
        }

        if (app.getPreferences().getAutoLookupEnabled()) {
            app.lookupInExternalDictionary(this, name);
        }

        finish();
    }

    /**
     * Dialog save path. The chosen dictionary and the three checkbox states are stored as
     * preferences first, so the next shared word reuses them. Then the word text, as edited in the
     * dialog, is saved to the selected dictionary.
     */
    public static void onSaveConfirmed(ExchangeActivity activity,
                                AppSettings preferences,
                                Spinner dictionarySpinner,
                                CheckBox autoOpenCheckBox,
                                CheckBox autoLookupCheckBox,
                                CheckBox autoSaveCheckBox,
                                EditText wordName,
                                DialogInterface dialog,
                                int id) {
        preferences.setLastUsedForSaveDictionaryId(dictionarySpinner.getSelectedItemId());
        preferences.setAutoOpenEnabled(autoOpenCheckBox.isChecked());
        preferences.setAutoLookupEnabled(autoLookupCheckBox.isChecked());
        preferences.setAutoSaveEnabled(autoSaveCheckBox.isChecked());

        activity.saveAndFinish(
                dictionarySpinner.getSelectedItemId(),
                wordName.getText().toString()
        );
    }

    public static void onCancelConfirmed(ExchangeActivity activity, DialogInterface dialog, int id) {
        activity.finish();
    }

    /**
     * The spinner lists dictionaries sorted and limited by the current preferences, with the given
     * id preselected. The word field and the auto-open and auto-lookup boxes start from the
     * incoming word and the stored settings.
     */
    private void setupSaveDialog(Long dictionaryId, String name) {
        AppSettings preferences = app.getPreferences();

        View dialogLayout = getLayoutInflater().inflate(R.layout.dialog_add_word_external, null);
        EditText wordName = dialogLayout.findViewById(R.id.word_name_editor);
        Spinner dictionarySpinner = dialogLayout.findViewById(R.id.dictionary_selector);
        CheckBox autoOpenCheckBox = dialogLayout.findViewById(R.id.auto_open_check);
        CheckBox autoLookupCheckBox = dialogLayout.findViewById(R.id.auto_lookup_check);
        CheckBox autoSaveCheckBox = dialogLayout.findViewById(R.id.auto_save_check);
        Cursor cursor = app.getAdapter().fetchDictionaries(
                preferences.getDictionarySortType(),
                preferences.getLearntLimit()
        );

        ExchangeClickListener onYesListener = new ExchangeClickListener(
                this,
                preferences,
                dictionarySpinner,
                autoOpenCheckBox,
                autoLookupCheckBox,
                autoSaveCheckBox,
                wordName
        );
        ActionClickListener onNoListener = new ActionClickListener(
                1,
                this
        );
        // Dismissing the dialog without a button, such as with the back key, also finishes the
        // activity so it does not stay open with nothing shown.
        DialogInterface.OnCancelListener onCancelListener = dialog ->
                finish();

        wordName.setText(name);
        autoOpenCheckBox.setChecked(preferences.getAutoOpenEnabled());
        autoLookupCheckBox.setChecked(preferences.getAutoLookupEnabled());

        AppUtils.setupDictionarySpinner(
                this,
                dictionarySpinner,
                cursor,
                dictionaryId
        );

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(dialogLayout)
                .setTitle(
                        getString(
                                R.string.external_word_header,
                                getString(R.string.app_name)
                        )
                ).setPositiveButton(
                        R.string.action_save,
                        onYesListener
                ).setNegativeButton(
                        R.string.action_cancel,
                        onNoListener
                ).setOnCancelListener(onCancelListener)
                .create();

        showDialog(dialog);
    }

    @Override
    public void fillData() {
        AppSettings preferences = app.getPreferences();
        DictionaryDatabase database = app.getAdapter();

        Intent intent = getIntent();
        // Share intents carry the text in EXTRA_TEXT; any other action reads the "EXTRA_WORD"
        // extra instead.
        String name = intent.getStringExtra(
                Intent.ACTION_SEND.equals(intent.getAction())
                        ? Intent.EXTRA_TEXT
                        : "EXTRA_WORD"
        );

        // A missing word becomes an empty string and any other word is lowercased, so "Apple" is
        // saved as "apple".
        if (name != null) {
            name = name.toLowerCase();
        } else {
            name = "";
        }

        Long dictionaryId = database.getValidOrRandomStudyDictionaryId(
                preferences.getLastUsedForSaveDictionaryId()
        );

        // Without a dictionary id there is nowhere to save, so the user is told and the activity
        // ends before any dialog appears.
        if (dictionaryId == null) {
            notify(getString(R.string.external_word_not_added, getString(R.string.app_name)));
            finish();
            return;
        }

        // Storing the id now makes the chosen dictionary the remembered one, even if the user
        // later cancels the dialog.
        preferences.setLastUsedForSaveDictionaryId(dictionaryId);

        if (preferences.getAutoSaveEnabled()) {
            saveAndFinish(dictionaryId, name);
            return;
        }

        setupSaveDialog(dictionaryId, name);
    }
}
