/*
 * Lists the dictionaries from a cursor and opens WordListActivity for a chosen row, handing the
 * view layout, row layout and that child class to CursorListActivity. fetchExtendedList builds the
 * cursor from the stored sort type and learnt limit, and bindExtendedView fills each row from it.
 * The reset, delete and upsert dialogs change the data through the adapter, then call fillData so
 * the list is queried again. sortListItems moves the stored sort order on by one step, and the
 * next query uses the new order.
 */
package mnm.lingoquiz.activity.dictionary;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import app.dialog.CursorListActivity;

import app.quiz.Dictionary;
import app.quiz.PercentSplit;
import app.quiz.SortType;

import mnm.lingoquiz.controls.VerticalProgressBar;
import mnm.lite.lingoquiz.R;

/**
 * Dictionary list screen.
 * 
 * @see WordListActivity
 */
public final class DictionaryListActivity extends CursorListActivity {
	/**
	 * Creates new instance of this activity.
	 */
	public DictionaryListActivity() {
		super(R.layout.view_dictionary,
				R.layout.row_dictionary, WordListActivity.class);
	}

	@Override
	public final void bindExtendedView(final View view,
			final Cursor cursor) {
		// Columns are looked up by name on every bind, so the dictionaries query must return
		// Count, Name, Progress and _id.
		final int count = cursor.getInt(cursor
				.getColumnIndex("Count"));
		final String language = Dictionary
				.getLanguage(cursor);

		setText(view, R.id.row_extra_main_text, cursor
				.getString(cursor.getColumnIndex("Name")));

		setText(view, R.id.row_extra_support_text, getString(
				R.string.words_screen_description, language, count));

		VerticalProgressBar progress = (VerticalProgressBar) view
				.findViewById(R.id.row_extra_progress);

		progress
				.setProgress(cursor.getFloat(cursor
						.getColumnIndex("Progress")));
		// The bar is visible only while viewMode is radio_progress; the other modes hide it.
		progress.setVisibility(getVisibility(viewMode == R.id.radio_progress));
		// The row's _id is stored as a Long on the bar.
		progress.setTag(cursor.getLong(cursor.getColumnIndex("_id")));
	}

	@Override
	public final void confirmResetStatistics(final Long id) {
		// There is no parent view, because the dialog hosts this content.
		final View dialogContent = getLayoutInflater().inflate(
				R.layout.dialog_dictionary_statistics, null);

		// The learnt limit is the threshold the adapter uses to split the words into completed, in
		// progress and new.
		int threshold = app.getPreferences().getLearntLimit();
		PercentSplit statistics = app.getAdapter()
				.fetchDictionaryStatistics(id, threshold);

		// secondPercent is shown as completed and firstPercent as in progress; remainder is the
		// new count, and getTotal fills the total field.
		setText(dialogContent, R.id.words_completed, Integer
				.toString(statistics.secondPercent));
		setText(dialogContent, R.id.words_in_progress, Integer
				.toString(statistics.firstPercent));
		setText(dialogContent, R.id.words_new, Integer
				.toString(statistics.remainder));
		setText(dialogContent, R.id.words_total, Integer
				.toString(statistics.getTotal()));

		final Dialog dlg = new AlertDialog.Builder(this).setTitle(
				R.string.confirmation).setIcon(
				android.R.drawable.ic_dialog_alert).setView(dialogContent)
				.setPositiveButton(R.string.action_yes,
						new OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog,
									final int which) {
								// Only the Yes button resets; the list is then refilled so the
								// progress bars show the cleared statistics.
								app.getAdapter().resetDictionaryStatistics(id);
								fillData();
							}
						}).setNegativeButton(R.string.action_no,
						null).create();

		showDialog(dlg);
	}

	@Override
	public final Cursor fetchExtendedList() {
		final Cursor cursor = app.getAdapter().fetchDictionaries(
				app.getPreferences().getDictionarySortType(),
				app.getPreferences().getLearntLimit());

		// no dictionaries yet, offer the setup dialog
		if (recordId == null && cursor.getCount() == 0) {
			dialogs.showDictionariesSetupDialog(taskHelper,
					id -> recordId = id);
		}

		return cursor;
	}

	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		showView(R.id.sort_button);
		showView(R.id.add_button);

		showView(R.id.radio_progress);
		showView(R.id.radio_edit);
		showView(R.id.radio_delete);

		setText(R.id.screen_name, getString(R.string.dictionaries_screen_name));
		setText(R.id.screen_description, getString(R.string.dictionaries_screen_description));
		setText(R.id.screen_help, getString(R.string.dictionaries_screen_help));
		setText(R.id.screen_empty, getString(R.string.dictionaries_screen_is_empty));
	}

	@Override
	public final void showDeleteDialog(final Long id) {
		// The id passed to the callback is ignored, and the list is only requeried.
		dialogs.showDictionaryDeleteDialog(id, deletedId -> fillData());
	}

	@Override
	public final void showUpsertDialog(final Long id) {
		// A null id means a new dictionary is being created.
		dialogs.showDictionaryUpsertDialog(id, savedId -> {
			fillData();
			// A new dictionary opens straight into its word list under savedId, while an edit only
			// refreshes the rows.
			if (id == null) {
				// this is a brand new dictionary
				startChildActivity(savedId);
			}
		});
	}

	@Override
	public final SortType sortListItems() {
		// get current sort order
		SortType currentSort = app.getPreferences().getDictionarySortType();
		// The cycle is Default, ByName, BySize, ByProgress and back to Default. Any value not
		// matched below, ByProgress included, falls back to Default. For example, BySize becomes
		// ByProgress.
		SortType newSort = SortType.Default;

		if (currentSort.equals(SortType.Default)) {
			newSort = SortType.ByName;
		} else if (currentSort.equals(SortType.ByName)) {
			newSort = SortType.BySize;
		} else if (currentSort.equals(SortType.BySize)) {
			newSort = SortType.ByProgress;
		}

		// The new order is saved before it is returned, so the next fetchExtendedList sorts with
		// it.
		app.getPreferences().setDictionarySortType(newSort);

		return newSort;
	}
}
