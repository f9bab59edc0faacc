/*
 * Lists the words of one dictionary, whose id is `recordId`. Each row shows the word, its
 * translations or a placeholder, and a progress bar. Opening a row or saving a new word starts
 * `WordActivity`. The header shows the word count, so it is rebuilt in `onResume` and after every
 * add, move or delete. Export happens in two steps: the save button opens a file picker named
 * after the dictionary, and `onActivityResult` starts the export task with the chosen file's URI.
 */
package mnm.lingoquiz.activity.dictionary;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import app.dialog.CursorListActivity;

import app.quiz.Dictionary;
import app.quiz.SortType;
import app.quiz.AppUtils;

import app.translation.TranslateByIdTask;

import export.ExportWordsTask;

import mnm.lingoquiz.controls.VerticalProgressBar;
import mnm.lite.lingoquiz.R;

public final class WordListActivity extends CursorListActivity
{
    public WordListActivity()
    {
        super(R.layout.view_dictionary, R.layout.row_dictionary, WordActivity.class);
    }

    @Override
    public void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);

        showView(R.id.sort_button);
        showView(R.id.translate_button);
        showView(R.id.save_button);
        showView(R.id.import_button);
        showView(R.id.add_button);

        showView(R.id.radio_progress);
        showView(R.id.radio_edit);
        showView(R.id.radio_delete);

        setScreenNameAndDescription();

        setText(R.id.screen_help, getString(R.string.words_screen_help));
        setText(R.id.screen_empty, getString(R.string.words_screen_is_empty));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);

        // A cancelled picker or one that returns no intent starts no export.
        if (resultCode == RESULT_OK && intent != null)
        {
            taskHelper.setupTask(
                    new ExportWordsTask(this, app.getAdapter(), recordId, intent.getData()),
                    getString(R.string.export_cancelled),
                    getString(R.string.export_error));
        }
    }

    @Override
    public void bindExtendedView(View view, Cursor cursor)
    {
        String translation = cursor.getString(cursor.getColumnIndex("Translations"));

        setText(view, R.id.row_extra_main_text, cursor.getString(cursor.getColumnIndex("Name")));
        // Both a null and an empty translations column show the "no translation" text.
        setText(view, R.id.row_extra_support_text, (translation == null || translation.length()==0) ? getString(R.string.word_no_translation) : translation);

        VerticalProgressBar verticalProgressBar = (VerticalProgressBar)view.findViewById(R.id.row_extra_progress);
        verticalProgressBar.setProgress(cursor.getFloat(cursor.getColumnIndex("Progress")));
        // The progress bars are visible only in progress mode.
        verticalProgressBar.setVisibility(getVisibility(viewMode == R.id.radio_progress));
        verticalProgressBar.setTag(cursor.getLong(cursor.getColumnIndex("_id")));
    }

    @Override
    public void processListViewSwipe(Long id)
    {
        // A swipe with a null id is ignored; otherwise the word can be moved to another
        // dictionary, after which the count and rows are refreshed.
        if (id != null)
        {
            dialogs.showWordMoveDialog(id, movedId -> {
                setScreenNameAndDescription();
                fillData();
            });
        }
    }

    @Override
    public void showDeleteSelfDialog()
    {
        dialogs.showDictionaryDeleteDialog(recordId, dictionaryId -> finish());
    }

    @Override
    public void showDeleteDialog(Long id)
    {
        dialogs.showWordDeleteDialog(id, deletedId -> {
            setScreenNameAndDescription();
            fillData();
        });
    }

    @Override
    public void confirmResetStatistics(final Long id)
    {
        // Statistics are reset only on "yes"; "no" closes the dialog without changes.
        DialogInterface.OnClickListener onClickListener = (dialog, which) -> {
            app.getAdapter().resetWordStatistics(id);
            fillData();
        };

        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.confirmation)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(R.string.word_statistics_reset_confirmation)
                .setPositiveButton(R.string.action_yes, onClickListener)
                .setNegativeButton(R.string.action_no, null)
                .create();

        showDialog(alertDialog);
    }

    @Override
    public Cursor fetchExtendedList()
    {
        // Uses the same sort type and learnt limit as the word screen's swipe navigation, so both
        // go through words in the same order.
        return app.getAdapter().fetchWords(recordId, app.getPreferences().getWordSortType(), app.getPreferences().getLearntLimit(), false);
    }

    @Override
    public void showUpsertSelfDialog()
    {
        dialogs.showDictionaryUpsertDialog(recordId, dictionaryId -> setScreenNameAndDescription());
    }

    @Override
    public void showUpsertDialog(Long id)
    {
        // After any save the rows are reloaded; for a new word the header count is rebuilt too.
        dialogs.showWordUpsertDialog(recordId, id, savedId -> {
            fillData();
            // A newly added word opens right away
            if (id == null)
            {
                setScreenNameAndDescription();
                startChildActivity(savedId);
            }
        });
    }

    @Override
    public SortType sortListItems()
    {
        // Cycles through Default, then ByName, then ByProgress, then back to Default; any other
        // stored value also resets to Default. Example: ByName becomes ByProgress, which is saved
        // so that later fetches use it.
        SortType sortOrder = app.getPreferences().getWordSortType();
        if (sortOrder.equals(SortType.Default))
        {
            sortOrder = SortType.ByName;
        }
        else if (sortOrder.equals(SortType.ByName))
        {
            sortOrder = SortType.ByProgress;
        }
        else
        {
            sortOrder = SortType.Default;
        }

        app.getPreferences().setWordSortType(sortOrder);

        return sortOrder;
    }

    public void onImportButtonClick(View view)
    {
        startActivity(recordId, ImportSelectorActivity.class);
    }

    public void onSaveButtonClick(View view)
    {
        Dictionary dictionary = app.getAdapter().fetchDictionary(recordId);

        // The picker suggests the dictionary name plus ".csv" as the file name, and the picked URI
        // comes back in `onActivityResult`.
        Intent newFilePickerIntent = AppUtils.createNewFilePickerIntent(dictionary.name + ".csv");
        final int EXPORT_REQUEST_CODE = 0;
        startActivityForResult(newFilePickerIntent, EXPORT_REQUEST_CODE);
    }

    public void onTranslateButtonClick(View view)
    {
        // Translation starts only when the list has at least one row; an empty dictionary gets a
        // short toast instead.
        if (getListView().getCount() > 0)
        {
            taskHelper.setupTask(
                    new TranslateByIdTask(this, app.getAdapter(), app.getPreferences().getTranslationServiceName(), recordId, false),
                    getString(R.string.translation_cancelled),
                    getString(R.string.translation_error));
        }
        else
        {
            Toast.makeText(this, R.string.translation_skip, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Rebuilt on every return to this screen so that the name and word count show changes made
        // while another activity was on top.
        setScreenNameAndDescription();
    }

    private void setScreenNameAndDescription()
    {
        // Reads the dictionary again each time rather than keeping a copy, so the name and count
        // stay current.
        Dictionary dictionary = app.getAdapter().fetchDictionary(recordId);
        setText(R.id.screen_name, getString(R.string.words_screen_name, dictionary.name));
        setText(R.id.screen_description, getString(R.string.words_screen_description, dictionary.getLanguageDescription(), dictionary.getWordsCount()));
    }
}
