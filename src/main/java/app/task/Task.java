/*
 * Wraps AsyncTask so a background job can outlive the screen that shows it. Subclasses publish
 * progress through string resources. The last progress text, the result and a finished flag are
 * kept, so setProgressTracker can replay them to a newly attached tracker. AsyncTask calls
 * onProgressUpdate and onPostExecute on the main thread.
 */
package app.task;

import android.content.res.Resources;
import android.os.AsyncTask;

import app.database.DictionaryDatabase;
import app.quiz.TaskListener;

/**
 * Background job over the database. Progress texts and the result go to the attached tracker; a
 * tracker attached later gets the last progress text, and the result when the job has finished.
 */
public abstract class Task extends AsyncTask<Void, String, Boolean> {
	public final DictionaryDatabase database;
	public final Resources resources;
	/**
	 * Stays 0 until publishResultMessage is called.
	 */
	private int resultMessageResId;
	private TaskListener tracker;
	private String progressMessage;
	/**
	 * Boxed, so it is null until onPostExecute; finished marks whether it has been set.
	 */
	private Boolean result;
	private boolean finished;

	public Task(DictionaryDatabase database, Resources resources) {
		super();
		this.database = database;
		this.resources = resources;
	}

	/**
	 * Drawable shown in the progress dialog, 0 for none.
	 */
	public int getProgressDialogPicture() {
		return 0;
	}

	public final void publishProgress(int resId, Object... formatArgs) {
		// Formats the string resource with the arguments before AsyncTask's publishProgress posts
		// the text; a resource "Loading %s" with "animals" gives "Loading animals".
		publishProgress(resources.getString(resId, formatArgs));
	}

	public final void publishResultMessage(int messageResId) {
		resultMessageResId = messageResId;
	}

	/**
	 * String resource to show once the job has succeeded, 0 for none.
	 */
	public final int getResultMessage() {
		return resultMessageResId;
	}

	/**
	 * Null detaches the current tracker.
	 */
	public final void setProgressTracker(TaskListener tracker) {
		// Replays in order: the last progress text first, then the result if the job has finished.
		this.tracker = tracker;
		if (tracker != null) {
			if (progressMessage != null)
				tracker.onProgressMessage(progressMessage);
			if (finished)
				tracker.onComplete(result);
		}
	}

	@Override
	public void onProgressUpdate(String... values) {
		progressMessage = values[0];
		if (tracker != null)
			tracker.onProgressMessage(progressMessage);
	}

	@Override
	public void onPostExecute(Boolean result) {
		this.result = result;
		finished = true;
		if (tracker != null)
			tracker.onComplete(result);
	}
}
