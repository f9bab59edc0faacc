/*
 * Import tab for pasted text: getImportTask wraps the text field's current contents in a
 * TextImportTask. isReady reports true once the field holds any characters. Both methods read app
 * and textEntry, which are assigned only in onCreate, so they depend on onCreate having run.
 */
package mnm.lingoquiz.activity.dictionary;

import android.os.Bundle;
import android.widget.EditText;

import app.activity.ImportBaseActivity;

import app.importer.TextImportTask;
import app.importer.WordImportTask;

import app.quiz.ImportStatus;

import mnm.lingoquiz.LingoQuizApplication;
import mnm.lite.lingoquiz.R;

/**
 * Text import window.
 */
public final class ImportTextActivity extends ImportBaseActivity implements ImportStatus {
	/**
	 * Text entry field.
	 */
	public EditText textEntry;

	/**
	 * Reference to the main application.
	 */
	public LingoQuizApplication app;

	@Override
	public WordImportTask getImportTask() {
		return new TextImportTask(app.getAdapter(), getResources(), textEntry.getText()
				.toString());
	}

	@Override
	public Boolean isReady() {
		// The length is not trimmed, so text made only of spaces still counts as ready.
		return textEntry.getText()
				.toString()
				.length() > 0;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.part_import_text);

		app = (LingoQuizApplication) getApplication();
		textEntry = (EditText) findViewById(R.id.text_entry);
	}
}
