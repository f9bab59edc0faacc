/*
 * Adds nothing to Task: it only passes the database and resources through to the Task constructor.
 */
package app.task;

import android.content.res.Resources;

import app.database.DictionaryDatabase;

/**
 * Base of the import and set-search jobs.
 */
public abstract class DatabaseTask extends Task {
	public DatabaseTask(DictionaryDatabase database, Resources resources) {
		super(database, resources);
	}
}
