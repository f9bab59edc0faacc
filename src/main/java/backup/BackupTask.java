/*
 * Runs on Task's background thread. It stages the database export and the settings file in a cache
 * folder, zips them, and then moves the zip into the document the user chose. The staging folder
 * is removed whatever the outcome, and any exception ends as a logged false result.
 */
package backup;

import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;

import app.quiz.AppUtils;
import app.task.Task;

import mnm.lingoquiz.LingoQuizApplication;
import mnm.lite.lingoquiz.R;

/**
 * Writes a backup to the chosen document: a zip holding a copy of the database and of the
 * settings file, under the entry names RestoreTask looks for.
 */
public final class BackupTask extends Task {
	/**
	 * These entry names are shared with RestoreTask, which rejects a zip that lacks either one;
	 * renaming one would stop older backups from restoring.
	 */
	static final String DATABASE_ENTRY = "dictionaries.db";
	static final String SETTINGS_ENTRY = "settings.xml";

	public final LingoQuizApplication app;
	public final Uri backupFileUri;

	public BackupTask(LingoQuizApplication app, Uri backupFileUri) {
		super(app.getAdapter(), app.getResources());
		this.app = app;
		this.backupFileUri = backupFileUri;
	}

	@Override
	public Boolean doInBackground(Void... params) {
		publishProgress(R.string.settings_backup_progress);
		File folder = new File(app.getCacheDir(), "backup");
		try {
			folder.mkdirs();
			File databaseFile = new File(folder, DATABASE_ENTRY);
			File settingsFile = new File(folder, SETTINGS_ENTRY);
			database.exportDatabase(databaseFile);
			app.getPreferences().backup(settingsFile);
			File zipFile = new File(folder, "backup.lqx");
			AppUtils.zip(new File[] { databaseFile, settingsFile }, zipFile);
			// "wt" truncates, so a longer file chosen for overwriting keeps no old tail.
			ParcelFileDescriptor pfd = app.getContentResolver().openFileDescriptor(backupFileUri, "wt");
			try {
				AppUtils.moveFile(zipFile, pfd.getFileDescriptor());
			} finally {
				// Closed in finally, so the descriptor is released even when the move fails.
				pfd.close();
			}
			// Set only here, after the document is written, so a failed backup shows no success
			// message.
			publishResultMessage(R.string.settings_backup_done);
			return true;
		} catch (Exception e) {
			AppUtils.logException(e);
			return false;
		} finally {
			RestoreTask.delete(folder);
		}
	}
}
