package mnm.lingoquiz.activity.dictionary;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import app.dialog.TabbedTaskActivity;

import app.importer.WordImportTask;

import app.quiz.ImportStatus;

import app.task.Task;

import mnm.lite.lingoquiz.R;

/**
 * Vocabulary import activity that wraps up other import
 * activities.
 */
public final class ImportSelectorActivity
		extends TabbedTaskActivity {
	/**
	 * Creates new instance of this activity.
	 */
	public ImportSelectorActivity() {
		super(R.drawable.btn_import,
				R.string.action_import,
				R.string.import_error,
				R.string.import_cancelled);
	}
	
	@Override
	public final Task getTaskToProcess() {
		// get linked activity content
		final ImportStatus activity = (ImportStatus) getLocalActivityManager()
				.getCurrentActivity();

		// The current tab activity must implement ImportStatus, otherwise the cast fails.
		if (activity.isReady()) {
			// get task
			final WordImportTask task = activity.getImportTask();
			// link to current dictionary
			task.setDictionaryId(recordId);

			// run
			return task;
		}

		Toast.makeText(this, R.string.import_skip, Toast.LENGTH_SHORT).show();
		// Null signals that there is nothing to import.
		return null;
	}

	@Override
	public final void onActivityResult(
			final int requestCode, final int resultCode, final Intent data) {

		// Only one request, code 1, is started here, so the request code is not checked.
		if (resultCode == RESULT_OK) {
			// imported words were saved, chain this finish event
			finish();
		}
	}

	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Tabs appear in the order they are added.
		addTab(ImportTextActivity.class, "text", getString(R.string.import_text), R.drawable.icon_tab_text);
		addTab(ImportWebActivity.class, "web", getString(R.string.import_web), R.drawable.icon_tab_web);
		addTab(ImportFlexActivity.class, "flex", getString(R.string.import_flex), R.drawable.icon_tab_flex);
		addTab(ImportLiteActivity.class, "file", getString(R.string.import_file), R.drawable.icon_tab_file);
	}
	
	@Override
	public final void onTaskComplete(final Task task) {
		// open the import review screen
		final Intent intent = new Intent(this, ImportCompleteActivity.class);
		// The review screen lists the words imported into this same dictionary.
		intent.putExtra("_id", recordId);

		startActivityForResult(intent, 1);
	}
}
