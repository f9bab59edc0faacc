/*
 * Copies the chosen document into the cache and unpacks it into a fresh folder. It then checks
 * that both entries are present before importing the database, and the settings when asked. Every
 * exception ends as a logged false result, and the unpacked folder is deleted however the job
 * ends.
 */
package backup;

import android.net.Uri;

import java.io.File;
import java.io.IOException;

import app.quiz.AppUtils;
import app.task.Task;

import mnm.lingoquiz.LingoQuizApplication;
import mnm.lite.lingoquiz.R;

/**
 * Reads a backup written by BackupTask: the database is replaced by the one in the zip, and the
 * settings too when restoreSettings is set. The database is checked before it replaces the
 * current one, so a broken backup leaves the current data in place.
 */
public final class RestoreTask extends Task {
	public final LingoQuizApplication app;
	public final Uri backupFileUri;
	public final boolean restoreSettings;

	public RestoreTask(LingoQuizApplication app, Uri backupFileUri, boolean restoreSettings) {
		super(app.getAdapter(), app.getResources());
		this.app = app;
		this.backupFileUri = backupFileUri;
		this.restoreSettings = restoreSettings;
	}

	/**
	 * Backups are recognized by their ".lqx" extension, in any letter case.
	 */
	public static boolean isSupported(String fileName) {
		// "Words.LQX" is accepted, while "words.lqx.txt" and null are not.
		return fileName != null && fileName.toLowerCase().endsWith(".lqx");
	}

	/**
	 * Deletes depth-first, because a directory must be empty before it can be deleted; listFiles
	 * gives null for a plain or missing file, which is then deleted directly.
	 */
	static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}

	@Override
	public Boolean doInBackground(Void... params) {
		publishProgress(R.string.settings_restore_progress);
		File folder = new File(app.getCacheDir(), "restore");
		try {
			// Clears leftovers of an earlier run, so stale files cannot pass the entry check
			// below.
			delete(folder);
			File zipFile = new File(app.getCacheDir(), "restore.lqx");
			AppUtils.copyFile(app, backupFileUri, zipFile);
			AppUtils.unzip(zipFile, folder);
			zipFile.delete();
			File databaseFile = new File(folder, BackupTask.DATABASE_ENTRY);
			File settingsFile = new File(folder, BackupTask.SETTINGS_ENTRY);
			// Both entries are required even when settings are not restored, so a zip that holds
			// only the database is refused.
			if (!databaseFile.isFile() || !settingsFile.isFile()) {
				throw new IOException("Not a backup: " + backupFileUri);
			}
			database.importDatabase(databaseFile);
			if (restoreSettings) {
				app.getPreferences().restore(settingsFile);
			}
			return true;
		} catch (Exception e) {
			AppUtils.logException(e);
			return false;
		} finally {
			delete(folder);
		}
	}
}
