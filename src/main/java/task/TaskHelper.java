/*
 * Keeps a running Task behind an indeterminate progress dialog and acts as the task's progress
 * tracker, so progress text and the final result come back through this helper. attach stores the
 * task and its two messages, shows the dialog and registers the tracker. detach undoes all of that
 * and returns the task. Cancelling, completing and retaining each go through detach once. A task
 * must be attached, by setupTask or handleRetainedTask, before it reports progress or completion,
 * because both callbacks use the dialog directly.
 */
package task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.Toast;

import app.task.Task;

import mnm.lite.lingoquiz.R;

/**
 * Runs a task behind a progress dialog with a Cancel button and tells the listener when it has
 * succeeded. A running task and its messages are handed over across a configuration change by
 * retainTask and handleRetainedTask.
 */
public final class TaskHelper implements app.quiz.TaskListener {

	public interface TaskListener {
		void onTaskComplete(Task task);
	}

	/**
	 * Holds the task and both messages, but not the helper, which keeps a reference to the old
	 * activity, so handleRetainedTask can rebuild the dialog for a new activity.
	 */
	private static final class RetainedTask {
		final Task task;
		final String cancelledMessage;
		final String errorMessage;

		RetainedTask(Task task, String cancelledMessage, String errorMessage) {
			this.task = task;
			this.cancelledMessage = cancelledMessage;
			this.errorMessage = errorMessage;
		}
	}

	private final Activity activity;
	private final TaskListener listener;
	private Task task;
	private String cancelledMessage;
	private String errorMessage;
	private ProgressDialog dialog;

	public TaskHelper(Activity activity, TaskListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	public void setupTask(Task task, String cancelledMessage, String errorMessage) {
		attach(task, cancelledMessage, errorMessage);
		task.execute();
	}

	/**
	 * Returns null when no task is attached. Otherwise it detaches, which dismisses the dialog
	 * tied to the current activity, and hands back an opaque holder. The task keeps running with
	 * no tracker until the holder is attached again.
	 */
	public Object retainTask() {
		if (task == null)
			return null;
		Object retained = new RetainedTask(task, cancelledMessage, errorMessage);
		detach();
		return retained;
	}

	public void handleRetainedTask(Object retained) {
		// Anything that is not a RetainedTask, null included, is ignored, so passing whatever was
		// retained is always allowed.
		if (retained instanceof RetainedTask) {
			RetainedTask r = (RetainedTask) retained;
			attach(r.task, r.cancelledMessage, r.errorMessage);
		}
	}

	private void attach(Task task, String cancelledMessage, String errorMessage) {
		int picture = task.getProgressDialogPicture();
		this.task = task;
		this.cancelledMessage = cancelledMessage;
		this.errorMessage = errorMessage;
		dialog = new ProgressDialog(activity);
		// A picture of 0 means the dialog gets neither a title nor an icon.
		if (picture != 0) {
			// The icon shows beside the title only.
			dialog.setTitle(R.string.app_name);
			dialog.setIcon(picture);
		}
		dialog.setMessage("");
		dialog.setIndeterminate(true);
		// The back key cannot close the dialog, so the Cancel button is the only way out, and it
		// always stops the task as well.
		dialog.setCancelable(false);
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.action_cancel),
				(d, which) -> cancel());
		dialog.show();
		// The tracker is registered only after the dialog exists, so the first progress message
		// always has a dialog to write to.
		task.setProgressTracker(this);
	}

	private Task detach() {
		Task detached = task;
		// The tracker is cleared before the references are dropped, so this helper stops being the
		// task's tracker before its dialog is set to null.
		task.setProgressTracker(null);
		task = null;
		dialog.dismiss();
		dialog = null;
		return detached;
	}

	private void cancel() {
		// detach runs first, so the tracker is already unregistered when the task is asked to
		// stop. An empty or null cancelled message shows no toast.
		detach().cancel(true);
		if (!TextUtils.isEmpty(cancelledMessage))
			Toast.makeText(activity, cancelledMessage, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onProgressMessage(String value) {
		dialog.setMessage(value);
	}

	@Override
	public void onComplete(Boolean result) {
		Task completed = detach();
		// A null or false result counts as failure, because Boolean.TRUE.equals returns false for
		// both.
		if (Boolean.TRUE.equals(result)) {
			// A result message of 0 means there is nothing to show, but the listener is still
			// told.
			if (completed.getResultMessage() != 0)
				Toast.makeText(activity, completed.getResultMessage(), Toast.LENGTH_SHORT).show();
			listener.onTaskComplete(completed);
		} else {
			Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show();
		}
	}
}
