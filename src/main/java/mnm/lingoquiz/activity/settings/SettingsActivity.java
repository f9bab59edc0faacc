/*
 * Runs the preferences screen with its backup, restore and feedback entries. The backup and
 * restore preferences carry document-picker intents. The overridden startActivity turns them into
 * result requests 1 and 2, and onActivityResult hands the picked URI to a BackupTask or
 * RestoreTask run through TaskHelper. That task is passed across configuration changes by
 * onRetainNonConfigurationInstance and handleRetainedTask. Changes to three preference keys are
 * forwarded to the application, and a finished restore reopens this screen.
 */
package mnm.lingoquiz.activity.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.Time;
import android.widget.Toast;

import backup.BackupTask;
import backup.RestoreTask;
import preference.BasePreferenceActivity;
import app.quiz.AppUtils;

import mnm.lingoquiz.LingoQuizApplication;
import mnm.lite.lingoquiz.R;

import app.task.Task;
import task.TaskHelper;

public final class SettingsActivity extends BasePreferenceActivity implements TaskHelper.TaskListener,
        SharedPreferences.OnSharedPreferenceChangeListener {

	public LingoQuizApplication app;
	public TaskHelper taskManager;

	private void createBackup(Uri backupFileUri) {
		taskManager.setupTask(new BackupTask(app, backupFileUri), "", getString(R.string.backup_processing_failed));
	}

	private Intent createFeedbackIntent() {
		Intent feedbackIntent = new Intent(Intent.ACTION_SEND);
		feedbackIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { getString(R.string.feedback_email) });
		feedbackIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.email_subject, getString(R.string.app_version)));
		feedbackIntent.putExtra(Intent.EXTRA_TEXT, "");
		// The message/rfc822 type limits the chooser to apps that handle email messages.
		feedbackIntent.setType("message/rfc822");
		return feedbackIntent;
	}

	private void restoreBackup(Uri backupFileUri) {
		String fileName = AppUtils.getFileName(this, backupFileUri);
		// If RestoreTask doesn't support the picked file's name, nothing is restored and the user
		// only sees a long toast.
		if (RestoreTask.isSupported(fileName)) {
			taskManager.setupTask(new RestoreTask(app, backupFileUri, true), "", getString(R.string.backup_processing_failed));
		} else {
			AppUtils.showNotification(this, R.string.backup_list_empty, Toast.LENGTH_LONG);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled pickers and results without data are ignored, as are request codes other than
		// 1 and 2.
		if (resultCode == RESULT_OK && data != null) {
			switch (requestCode) {
			case 1:
				this.createBackup(data.getData());
				break;
			case 2:
				this.restoreBackup(data.getData());
				break;
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (LingoQuizApplication) getApplication();
		taskManager = new TaskHelper(this, this);
		// Picks up the task that the previous instance returned from
		// onRetainNonConfigurationInstance, if there is one.
		taskManager.handleRetainedTask(getLastNonConfigurationInstance());
		addPreferencesFromResource(R.xml.preferences);
		// The listener is registered here and unregistered in onDestroy, so it is attached only
		// while this activity exists.
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

		findPreference("feedback").setIntent(Intent.createChooser(createFeedbackIntent(), getString(R.string.send_email)));

		Time now = new Time();
		now.setToNow();
		// The suggested backup name is "lq-", then the current date as year-month-day, then
		// ".lqx".
		String backupFileName = new StringBuilder("lq-").append(now.format("%Y-%m-%d")).append(".lqx")
				.toString();
		findPreference("backup").setIntent(AppUtils.createNewFilePickerIntent(backupFileName));
		findPreference("restore").setIntent(AppUtils.createExistingFilePickerIntent());
	}

	@Override
	public void onDestroy() {
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		return taskManager.retainTask();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Each key is checked on its own, and a key matching none of the three is ignored.
		if (key.equals("enableSchedule")) {
			app.runScheduler();
		}
		if (key.equals("scheduleTime")) {
			app.updateSchedule();
		}
		if (key.equals("selectedLanguage")) {
			app.restart();
		}
	}

	@Override
	public void onTaskComplete(Task task) {
		if (task instanceof RestoreTask) {
			// The screen is rebuilt by finishing it and then starting its own intent again, with
			// no transition animation.
			Intent restart = getIntent();
			restart.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			finish();
			startActivity(restart);
		}
	}

	@Override
	public void startActivity(Intent intent, Bundle options) {
		// Preferences start their intents through startActivity. Create-document and open-document
		// intents are caught here and sent through startActivityForResult with the codes 1 and 2
		// that onActivityResult expects. All other intents pass through unchanged.
		int requestCode = 0;
		if (Intent.ACTION_CREATE_DOCUMENT.equals(intent.getAction())) {
			requestCode = 1;
		} else if (Intent.ACTION_OPEN_DOCUMENT.equals(intent.getAction())) {
			requestCode = 2;
		}
		if (requestCode != 0) {
			startActivityForResult(intent, requestCode, options);
		} else {
			super.startActivity(intent, options);
		}
	}
}
