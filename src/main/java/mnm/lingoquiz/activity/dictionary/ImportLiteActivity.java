package mnm.lingoquiz.activity.dictionary;

import android.os.Bundle;

import app.activity.ImportBaseActivity;

import app.importer.WordImportTask;

import app.quiz.ImportStatus;

import mnm.lite.lingoquiz.R;

/**
 * "Import from file" tab of the lite version; it is never
 * ready and provides no import task.
 */
public final class ImportLiteActivity
	extends ImportBaseActivity
	implements ImportStatus {

	@Override
	public WordImportTask getImportTask() {
		// Never ready, so the selector shows its skip toast and never asks for this null task.
		return null;
	}

	@Override
	public Boolean isReady() {
		return false;
	}

	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.part_import_lite);
	}
}
