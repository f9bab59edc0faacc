/*
 * Base tabbed screen with one process button that runs a background task supplied by the subclass.
 * The constructor fixes the button's icon and title and the title and message of the progress
 * display. onProcessButtonClick asks getTaskToProcess for a task and hands it to TaskHelper. The
 * result returns through onTaskComplete, which each subclass implements.
 */
package app.dialog;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TabHost;

import app.quiz.AppUtils;

import mnm.lite.lingoquiz.R;

import app.task.Task;
import task.TaskHelper;

public abstract class TabbedTaskActivity extends TabActivity implements
		TaskHelper.TaskListener {

	public final int iconResId;
	public final int titleResId;
	public final int processingMessageResId;
	public final int processingTitleResId;
	public Long recordId;
	public TaskHelper taskHelper;

	public TabbedTaskActivity(int iconResId, int titleResId,
			int processingMessageResId, int processingTitleResId) {
		super();
		this.iconResId = iconResId;
		this.titleResId = titleResId;
		this.processingMessageResId = processingMessageResId;
		this.processingTitleResId = processingTitleResId;
	}

	/**
	 * Each tab hosts the activity started by its intent, and name becomes the tab's tag.
	 */
	public void addTab(Class<?> theClass, String name, String title,
			int iconResId) {
		Resources res = getResources();
		TabHost tabHost = getTabHost();
		Intent intent = new Intent().setClass(this, theClass);
		TabHost.TabSpec spec = tabHost.newTabSpec(name);
		spec.setIndicator(title, res.getDrawable(iconResId));
		spec.setContent(intent);
		tabHost.addTab(spec);
	}

	public abstract Task getTaskToProcess();

	@Override
	public void attachBaseContext(Context newBase) {
		// The base context is wrapped with AppUtils' locale before any resources load, so strings
		// resolve in the chosen language.
		super.attachBaseContext(AppUtils.withDesiredLocale(newBase));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		recordId = AppUtils.extractId(savedInstanceState, getIntent(), "_id");
		this.taskHelper = new TaskHelper(this, this);
		// Re-attaches a task handed over from before a configuration change.
		taskHelper.handleRetainedTask(getLastNonConfigurationInstance());
		setContentView(R.layout.view_tabbed);
		Button processButton = (Button) findViewById(R.id.process_button);
		Resources res = getResources();
		// Places the icon above the button text.
		processButton.setCompoundDrawablesWithIntrinsicBounds(null,
				res.getDrawable(iconResId), null, null);
		processButton.setText(titleResId);
	}

	@Override
	public abstract void onTaskComplete(Task result);

	@Override
	public Object onRetainNonConfigurationInstance() {
		return taskHelper.retainTask();
	}

	public void onProcessButtonClick(View v) {
		Task task = getTaskToProcess();
		// A null task means there is nothing to process, so no progress is shown.
		if (task != null) {
			taskHelper.setupTask(task, getString(processingTitleResId),
					getString(processingMessageResId));
		}
	}

}
