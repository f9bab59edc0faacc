/*
 * Shows the words of the import held under recordId for review, where the user can edit them in
 * WordActivity, delete them without confirmation, translate them or save them into the dictionary.
 * The finished flag gates finish(): leaving while rows remain asks for confirmation first.
 * Confirming, or saving, goes through forceFinish, which sets the flag so finish() passes straight
 * to the platform. Saving sets RESULT_OK before closing, so the caller that started this screen
 * sees the import as saved.
 */
package mnm.lingoquiz.activity.dictionary;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import app.dialog.CursorListActivity;

import app.quiz.Dictionary;
import app.quiz.SortType;

import app.translation.TranslateByIdTask;

import mnm.lingoquiz.controls.VerticalProgressBar;
import mnm.lite.lingoquiz.R;

/**
 * Import result screen.
 */
public final class ImportCompleteActivity extends CursorListActivity {
	/**
	 * Is activity dismissal confirmed in
	 * {@link #confirmFinish()} method?
	 */
	public Boolean finished = false;

	/**
	 * Creates new instance of this activity.
	 */
	public ImportCompleteActivity() {
		// viewMode starts at radio_edit instead of the inherited default.
		super(R.layout.view_dictionary, R.layout.row_dictionary,
				WordActivity.class);

		viewMode = R.id.radio_edit;
	}

	/**
	 * Displays warning about losing import in the case of
	 * pressing <b>Back</b> button.
	 */
	private void confirmFinish() {
		final Dialog dlg = new AlertDialog.Builder(this).setTitle(
				R.string.confirmation).setIcon(
				android.R.drawable.ic_dialog_alert).setMessage(
				R.string.imported_screen_close_confirmation)
				.setPositiveButton(R.string.action_yes,
						new OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog,
									final int which) {
								dialog.dismiss();
								// The dialog is dismissed first, then the activity closes without
								// asking again.
								forceFinish();
							}
						}).setNegativeButton(R.string.action_no,
						null).create();

		showDialog(dlg);
	}

	/**
	 * Forcibly closes this window.
	 */
	private void forceFinish() {
		// The flag must be set before finish(); otherwise the override below would show the
		// confirmation again.
		finished = true;
		finish();
	}

	/**
	 * Saves all imported words into dictionary.
	 * 
	 * @param type
	 *            Way of handling replacements.
	 */
	private void saveImportedWords(final int type) {
		// type is passed through unchanged. It is 2 when no duplicates exist, otherwise the
		// position picked in the duplicates list.
		app.getAdapter().saveImportedWords(recordId, type);

		// The result is set before finishing so it reaches the activity that started this screen.
		setResult(RESULT_OK);
		forceFinish();
	}

	@Override
	public final void bindExtendedView(final View view,
			final Cursor cursor) {
		final String translation = cursor.getString(cursor
				.getColumnIndex("Translations"));

		setText(view, R.id.row_extra_main_text, cursor
				.getString(cursor.getColumnIndex("Name")));
		
		// A null or zero-length translation shows the word_no_translation text instead.
		setText(view, R.id.row_extra_support_text, translation != null && translation.length() != 0 ? 
				translation : getString(R.string.word_no_translation));
		
		((VerticalProgressBar) view.findViewById(R.id.row_extra_progress))
				.setVisibility(getVisibility(false));
	}

	@Override
	public final Cursor fetchExtendedList() {
		// Only the words of the import's record are listed, sorted by name.
		return app.getAdapter().fetchWords(recordId,
				SortType.ByName,
				app.getPreferences().getLearntLimit(),
				true);
	}

	@Override
	public final void finish() {
		// There is nothing to lose when the list is empty, so it closes without asking, just as it
		// does after confirmation or saving.
		if (finished || getListView().getCount() == 0) {
			super.finish();
		} else {
			// The activity stays open; it closes only if the user picks Yes in the dialog.
			confirmFinish();
		}
	}

	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		showView(R.id.translate_button);
		showView(R.id.save_button);

		showView(R.id.radio_edit);
		showView(R.id.radio_delete);

		// The dictionary is read once to fill its name and language into the screen description.
		final Dictionary dictionary = app.getAdapter()
				.fetchDictionary(recordId);

		setText(R.id.screen_name, getString(R.string.imported_screen_name));
		setText(R.id.screen_description, getString(R.string.imported_screen_description,
			dictionary.name, dictionary.getLanguageDescription()));
		setText(R.id.screen_help, getString(R.string.imported_screen_help));
		setText(R.id.screen_empty, getString(R.string.imported_screen_is_empty));
	}

	/**
	 * Saves imported words into the dictionary.
	 * 
	 * @param view
	 *            View that fired the event.
	 */
	public final void onSaveButtonClick(final View view) {
		// any duplicates?
		if (!app.getAdapter().hasDuplicatesInImport(recordId)) {
			// seems not
			saveImportedWords(2);
		} else {
			// show options
			final Dialog dlg = new AlertDialog.Builder(this).setTitle(
					R.string.duplicates_found).setItems(
					R.array.duplicates_options, new OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog,
								final int item) {
							// The index of the picked duplicates_options entry becomes the
							// replacement type.
							saveImportedWords(item);
						}
					}).setNegativeButton(R.string.action_cancel, null)
					.create();

			showDialog(dlg);
		}
	}

	/**
	 * Runs translation service fetch for the imported
	 * words.
	 * 
	 * @param view
	 *            View that fired the event.
	 */
	public final void onTranslateButtonClick(final View view) {
		// Translation runs only when the list has rows; an empty list shows a short toast instead.
		if (getListView().getCount() > 0) {
			// The task gets the adapter, the chosen translation service and this import's
			// recordId; taskHelper receives the messages to show on cancel or error.
			final TranslateByIdTask task = new TranslateByIdTask(this,
					app.getAdapter(),
					app.getPreferences().getTranslationServiceName(),
					recordId,
					true);

			taskHelper.setupTask(task, getString(
					R.string.translation_cancelled),
					getString(R.string.translation_error));
		} else {
			Toast.makeText(this, R.string.translation_skip,
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public final void showDeleteDialog(final Long id) {
		// no confirmation required
		app.getAdapter().deleteWord(id);

		// The word is deleted at once and the rows are requeried so it disappears.
		fillData();
	}

	@Override
	public final void showUpsertDialog(final Long id) {
		// Words are created or edited inside the import's dictionary, recordId, and the list is
		// refilled after a save.
		dialogs.showWordUpsertDialog(recordId, id,
				savedId -> fillData());
	}
}
