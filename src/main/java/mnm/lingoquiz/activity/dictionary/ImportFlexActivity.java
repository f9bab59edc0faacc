package mnm.lingoquiz.activity.dictionary;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import base.BaseActivity;

import app.dialog.ActionClickListener;

import app.quiz.AppUtils;
import app.quiz.ImportStatus;
import app.quiz.NavigationItem;
import app.quiz.TaskListener;

import app.importer.CramCardSetImportTask;
import app.importer.CramSearchTask;
import app.importer.QuizletSearchTask;
import app.importer.QuizletTermsImportTask;
import app.importer.SetSearchTask;
import app.importer.WordImportTask;

import java.util.Arrays;

import mnm.lingoquiz.LingoQuizApplication;
import mnm.lite.lingoquiz.R;

/**
 * Flex import window.
 */
public final class ImportFlexActivity extends BaseActivity
		implements ImportStatus, TaskListener {
	/**
	 * Search text box.
	 */
	public EditText searchText;

	/**
	 * Progress.
	 */
	public ProgressBar progressBar;

	/**
	 * Flex service selection button.
	 */
	public ImageButton selectButton;

	/**
	 * Service provider name.
	 */
	public TextView poweredByView;

	/**
	 * Reference to the main application.
	 */
	public LingoQuizApplication app;

	/**
	 * Search task instance.
	 */
	public SetSearchTask searchTask;

	/**
	 * Service selection dialog.
	 */
	public AlertDialog serviceDialog;

	/**
	 * Drops currently active search task and empties
	 * current results set.
	 */
	private void dropActiveTaskAndClearResults() {
		// drop the task if there's any
		if (searchTask != null) {
			// Detached before cancelling so a late result cannot call back into this activity.
			searchTask.setProgressTracker(null);
			searchTask.cancel(true);
			// Clearing the task makes isReady() false until a new set is chosen.
			searchTask = null;
		}

		// throw progress
		showProgress(false);

		// clear search results
		setListAdapter(new ArrayAdapter<NavigationItem>(this, 0));
	}

	/**
	 * Turns provided Flex service platform on.
	 * 
	 * @param service
	 *            Flex service name
	 */
	private void enableFlexService(final String service) {
		// Any value other than "quizlet" shows the Cram icon and credit.
		final boolean quizlet = "quizlet".equals(service);

		selectButton
				.setImageResource(quizlet ? 
						R.drawable.icon_flex_ql : 
						R.drawable.icon_flex_cr);

		poweredByView.setText(quizlet ? 
				R.string.powered_by_quizlet : 
				R.string.powered_by_cram);
	}

	/**
	 * Refreshes current list.
	 */
	private void fill() {
		// The adapter is backed by searchTask.items, so it is called only after a search has
		// completed.
		setListAdapter(new ArrayAdapter<NavigationItem>(this,
				0,
				searchTask.items) {

			@Override
			public View getView(
					final int position, final View v, final ViewGroup parent) {
				View view = v;
				// Rows are recycled, so both branches below must reset visibility, gravity, line
				// mode and padding.
				if (view == null) {
					view = getLayoutInflater().inflate(
							R.layout.row_import_flex, parent, false);
				}

				final NavigationItem item = (NavigationItem) searchTask.items
						.get(position);

				final TextView titleView = (TextView) view
						.findViewById(R.id.row_set_title);

				final TextView descrView = (TextView) view
						.findViewById(R.id.row_set_description);

				titleView.setText(item.title);
				descrView.setText(item.url);

				if (!item.active && !item.isNavigation()) {
					// regular item: title and single-line description
					titleView.setVisibility(View.VISIBLE);
					descrView.setGravity(Gravity.NO_GRAVITY);
					descrView.setSingleLine(true);
					descrView.setPadding(0, 0, 0, 0);
				} else {
					// active or navigation item: centered description only
					titleView.setVisibility(View.GONE);
					descrView.setGravity(Gravity.CENTER_HORIZONTAL);
					descrView.setSingleLine(false);
					// Vertical padding in pixels, top and bottom.
					final int h = 5;
					descrView.setPadding(0, h, 0, h);
				}

				// The selected set is matched by reference and drawn in orange. All other rows are
				// drawn in black.
				titleView.setTextColor(
						item == searchTask.selectedSet ? 
						getResources().getColor(R.color.orange_color) : 
						getResources().getColor(R.color.black_color));

				return view;
			}
		});
	}

	/**
	 * Re-attaches saved search task if there's any.
	 * 
	 * @param savedSearchTask
	 *            Previously saved task if any,
	 *            <code>null</code> otherwise
	 */
	private void handleRetainedTask(final Object savedSearchTask) {
		if (savedSearchTask != null) {
			// search task running/just finished
			// show progress, no matter if it's running
			showProgress(true);
			// A task kept across a configuration change is adopted, and its callbacks are pointed
			// at this instance.
			searchTask = (SetSearchTask) savedSearchTask;
			searchTask.setProgressTracker(this);
		}
	}

	/**
	 * Runs search task.
	 * 
	 * @param pageIndex
	 *            Index of the page to get
	 */
	private void runSearch(final int pageIndex) {
		SetSearchTask task;

		// Only "cram" selects Cram; any other value searches Quizlet.
		if ("cram".equals(app.getPreferences()
				.getFlexService())) {
			task = new CramSearchTask(app.getAdapter(),
					getResources(), searchText.getText().toString(),
					pageIndex);
		} else {
			task = new QuizletSearchTask(app.getAdapter(),
					getResources(), searchText.getText().toString(),
					pageIndex);
		}

		// check if search text is too short
		if (task.needLongerQuery()) {
			// The length rule lives in the task. A too-short query leaves the current task and
			// results untouched.
			Toast.makeText(this, R.string.flex_search_too_short,
					Toast.LENGTH_SHORT).show();
			return;
		}

		// everything allright
		dropActiveTaskAndClearResults();

		// run task
		showProgress(true);

		// The old task has already been dropped, so only this task reports to the activity.
		searchTask = task;
		searchTask.setProgressTracker(this);
		searchTask.execute();
	}

	/**
	 * Applies the service picked in the selection box; reached through ActionClickListener.
	 */
	public static void onFlexServiceChosen(final ImportFlexActivity activity,
			final DialogInterface dialog, final int item) {
		// Results belong to the old service and are discarded on switching.
		activity.dropActiveTaskAndClearResults();

		String service = activity.getResources()
				.getStringArray(R.array.supported_flex_values)[item];

		activity.app.getPreferences().setFlexService(service);

		activity.enableFlexService(service);

		dialog.dismiss();
	}

	/**
	 * Creates and shows up flex service selection box.
	 */
	private void selectFlexService() {
		final String[] values = getResources().getStringArray(
				R.array.supported_flex_values);

		// binarySearch needs supported_flex_values sorted ascending. An unknown service gives a
		// negative index, so no item is checked.
		final int selected = Arrays.binarySearch(values, app
				.getPreferences().getFlexService());

		serviceDialog = new AlertDialog.Builder(this).setTitle(
				R.string.choose_flex)
				.setSingleChoiceItems(R.array.supported_flex_names,
						selected,
						new ActionClickListener(2, this))
				.setNegativeButton(android.R.string.cancel, null).create();

		serviceDialog.show();
	}

	/**
	 * Controls progress bar state.
	 * 
	 * @param visible
	 *            Whether progress bar is visible or not
	 */
	private void showProgress(final boolean visible) {
		// Toggling indeterminate mode acts as the busy indicator; the bar itself stays visible.
		progressBar.setIndeterminate(visible);
		progressBar.invalidate();
	}

	@Override
	public WordImportTask getImportTask() {
		if ("cram".equals(
				app.getPreferences().getFlexService())) {
			// Callers must check isReady() first, because selectedSet is dereferenced here.
			return new CramCardSetImportTask(app.getAdapter(),
					getResources(),
					searchTask.selectedSet.id);
		} else {
			return new QuizletTermsImportTask(app.getAdapter(),
					getResources(),
					searchTask.selectedSet.id);
		}
	}

	@Override
	public Boolean isReady() {
		// Ready only once a search exists and one of its sets has been picked.
		return searchTask != null && searchTask.selectedSet != null;
	}

	/**
	 * Updates UI and displays search errors if any on search
	 * completion.
	 * 
	 * @param completed
	 *            Whether completed operation was
	 *            successful or not
	 */
	@Override
	public void onComplete(final Boolean completed) {
		showProgress(false);

		if (completed) {
			fill();
		} else {
			Toast.makeText(this, R.string.flex_search_error,
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.part_import_flex);

		app = (LingoQuizApplication) getApplication();

		selectButton = (ImageButton) findViewById(R.id.btn_select);
		progressBar = (ProgressBar) findViewById(R.id.progress);
		searchText = (EditText) findViewById(R.id.search_text);
		poweredByView = (TextView) findViewById(R.id.powered_by);
		selectButton.setOnClickListener(v -> selectFlexService());

		searchText.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(
					final View view, final int keyCode, final KeyEvent event) {
				boolean result = false;

				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					result = true;
					// Every typed search starts from page 0. Returning true consumes the Enter
					// key.
					runSearch(0);
				}

				return result;
			}
		});

		((ImageButton) findViewById(R.id.btn_go))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						runSearch(0);
					}
				});

		findViewById(R.id.list_wrapper).setBackgroundResource(
				R.drawable.edit_text_disabled);

		enableFlexService(app.getPreferences()
				.getFlexService());

		// This returns what onRetainNonConfigurationInstance() handed over before recreation, or
		// null.
		handleRetainedTask(getLastNonConfigurationInstance());

		AppUtils.enableLinks(poweredByView);
	}

	@Override
	public void onDestroy() {
		// cancel service selection dialog
		if (serviceDialog != null) {
			// Dismissed here so the dialog does not outlive its window.
			serviceDialog.dismiss();
		}
		// Leaving the screen for good (not a configuration change) ends the search, which then no
		// longer reports to this activity.
		if (isFinishing())
			dropActiveTaskAndClearResults();

		super.onDestroy();
	}

	@Override
	public void onListItemClick(
			final ListView l, final View v, final int pos, final long id) {
		// searchTask is non-null here, since list rows come only from it. When setSelected is
		// false the row is a navigation item, and the search reloads from the task's new offset.
		super.onListItemClick(l, v, pos, id);

		// notify search task
		if (searchTask.setSelected(pos)) {
			// force text redraw
			getListView().invalidateViews();
		} else {
			// load results from the new offset
			runSearch(searchTask.getOffset());
		}
	}

	@Override
	public void onProgressMessage(final String message) {}

	@Override
	public Object onRetainNonConfigurationInstance() {
		if (searchTask != null) {
			// Detached so the task never reports to the instance being destroyed.
			// handleRetainedTask attaches it to the new one.
			searchTask.setProgressTracker(null);
		}

		return searchTask;
	}
}
