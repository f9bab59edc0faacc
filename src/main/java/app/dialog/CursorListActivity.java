/*
 * Base screen for a list backed by a database cursor, with a radio selector that shows per-row
 * edit or delete buttons, touch gestures on the header and the list, and a long-press dictionary
 * lookup. Subclasses supply the cursor through fetchExtendedList and the row content through
 * bindExtendedView, plus the add, edit and delete dialogs. fillData builds one SimpleCursorAdapter
 * on its first call and only swaps cursors after that. swipeDirection is shared by the touch
 * listener, the fling detector and onListItemClick, so a swipe does not also open the row.
 * Background work runs through TaskHelper, and a finished task reloads the list.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import app.quiz.AppUtils;
import app.quiz.SortType;
import app.quiz.SwipeDirection;

import base.BaseActivity;

import mnm.lingoquiz.LingoQuizApplication;
import mnm.lite.lingoquiz.R;

import app.task.Task;
import task.TaskHelper;

public abstract class CursorListActivity extends BaseActivity implements TaskHelper.TaskListener {

	public final int layoutId;
	public final int itemLayoutId;
	public final Class<?> childActivityClass;
	/**
	 * Read in onCreate from the saved state or the "_id" intent extra, and written back in
	 * onSaveInstanceState so it survives recreation.
	 */
	public Long recordId;
	public LingoQuizApplication app;
	public DialogManager dialogs;
	public TaskHelper taskHelper;
	public Dialog dialog;
	/**
	 * When false, onCreate does not load the list, and the subclass must call fillData itself; it
	 * has to be set before onCreate runs.
	 */
	public boolean autoFill = true;

	/**
	 * Holds the id of the checked radio button. A value of 0 hides the mode selector and skips
	 * binding the manage buttons.
	 */
	public int viewMode = R.id.radio_progress;
	public SwipeDirection swipeDirection = SwipeDirection.None;

	public CursorListActivity(int layoutId, int itemLayoutId,
			Class<?> childActivityClass) {
		super();
		this.layoutId = layoutId;
		this.itemLayoutId = itemLayoutId;
		this.childActivityClass = childActivityClass;
	}

	public abstract Cursor fetchExtendedList();

	public abstract void bindExtendedView(View view, Cursor cursor);

	public abstract void showDeleteDialog(Long id);

	public abstract void showUpsertDialog(Long id);

	public void showUpsertSelfDialog() {
		// optional override
	}

	public void showDeleteSelfDialog() {
		// optional override
	}

	public void processListViewSwipe(Long itemId) {
		// optional override
	}

	public void confirmResetStatistics(Long itemId) {
		// optional override
	}

	/**
	 * Each button is tagged with the row's "_id", which the click handlers read back. Only the
	 * button for the current mode is visible, so in progress mode both are hidden. The cursor must
	 * have an "_id" column.
	 */
	private void bindManageButtons(View view, Cursor cursor) {
		Long id = cursor.getLong(cursor.getColumnIndex("_id"));
		ImageView edit = (ImageView) view.findViewById(R.id.row_extra_edit);
		ImageView delete = (ImageView) view.findViewById(R.id.row_extra_delete);
		edit.setTag(id);
		edit.setVisibility(getVisibility(viewMode == R.id.radio_edit));
		delete.setTag(id);
		delete.setVisibility(getVisibility(viewMode == R.id.radio_delete));
	}

	public final int getVisibility(Boolean value) {
		return value ? View.VISIBLE : View.GONE;
	}

	@SuppressWarnings("deprecation")
	public final void fillData() {
		Cursor c = fetchExtendedList();
		if (c != null) {
			// Fast scroll is enabled only for 51 to 9999 rows.
			startManagingCursor(c);
			getListView().setFastScrollEnabled(
					(c.getCount() > 50) && (c.getCount() < 10000));
		}
		// The selector is shown only when a mode is active and the cursor has at least one row.
		findViewById(R.id.view_mode_selector).setVisibility(
				getVisibility(viewMode != 0 && c != null
						&& c.getCount() != 0));
		SimpleCursorAdapter adapter = (SimpleCursorAdapter) getListAdapter();
		if (adapter != null) {
			Cursor old = adapter.getCursor();
			// changeCursor closes the old cursor, and stopManagingCursor then drops it from the
			// activity's managed list so it is not requeried later.
			adapter.changeCursor(c);
			stopManagingCursor(old);
		} else {
			// The from/to mappings are empty, so super.bindView fills nothing; all row content
			// comes from bindExtendedView.
			adapter = new SimpleCursorAdapter(this, itemLayoutId, c,
					new String[] {}, new int[] {}) {
				@Override
				public void bindView(View view, Context context, Cursor cursor) {
					super.bindView(view, context, cursor);
					bindExtendedView(view, cursor);
					if (viewMode != 0)
						bindManageButtons(view, cursor);
				}
			};
			setListAdapter(adapter);
		}
	}

	public final void setText(View view, int viewId, String text) {
		((TextView) view.findViewById(viewId)).setText(text);
	}

	public final void setText(int viewId, String text) {
		((TextView) findViewById(viewId)).setText(text);
	}

	public final void hideView(int viewId) {
		findViewById(viewId).setVisibility(View.GONE);
	}

	public final void hideView(View view, int viewId) {
		view.findViewById(viewId).setVisibility(View.GONE);
	}

	public void setVisibility(int viewId, boolean visible) {
		if (visible) {
			showView(viewId);
		} else {
			hideView(viewId);
		}
	}

	public final void showView(int viewId) {
		findViewById(viewId).setVisibility(View.VISIBLE);
	}

	/**
	 * Only the most recent dialog shown this way is tracked, and onDestroy dismisses it.
	 */
	public final void showDialog(Dialog dialog) {
		this.dialog = dialog;
		dialog.show();
	}

	static boolean dispatchDetectorTouch(GestureDetector detector,
			View view, MotionEvent motionEvent) {
		return detector.onTouchEvent(motionEvent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (LingoQuizApplication) getApplication();
		recordId = AppUtils.extractId(savedInstanceState, getIntent(), "_id");
		dialogs = new DialogManager(app, this);
		// The layout has to be set before the hideView calls, and it must contain every id hidden
		// below. Any of those views a screen needs has to be shown again afterwards.
		setContentView(layoutId);
		hideView(R.id.speech_button);
		hideView(R.id.twitter_button);
		hideView(R.id.sort_button);
		hideView(R.id.translate_button);
		hideView(R.id.save_button);
		hideView(R.id.import_button);
		hideView(R.id.add_button);
		hideView(R.id.radio_favorite);
		hideView(R.id.radio_progress);
		hideView(R.id.radio_edit);
		hideView(R.id.radio_delete);
		hideView(R.id.radio_speech);

		this.taskHelper = new TaskHelper(this, this);
		// Re-attaches a task that was handed over by onRetainNonConfigurationInstance before a
		// configuration change.
		taskHelper.handleRetainedTask(getLastNonConfigurationInstance());
		RadioGroup group = (RadioGroup) findViewById(R.id.view_mode_selector);
		// The initial state is checked before the listener is attached, so the listener does not
		// fire for it.
		group.check(viewMode);
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				viewMode = checkedId;
				// Rebinds the visible rows so the button visibility follows the new mode.
				getListView().invalidateViews();
			}
		});
		final GestureDetector detector = new GestureDetector(this,
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onDoubleTap(MotionEvent e) {
						showDeleteSelfDialog();
						return true;
					}

					@Override
					public boolean onSingleTapConfirmed(MotionEvent e) {
						showUpsertSelfDialog();
						return true;
					}
				});
		TextView headerTextView = (TextView) findViewById(R.id.screen_name);
		// Header touches go to a WebTouchListener built around this detector: a single tap opens
		// the upsert dialog for the current record, and a double tap opens the delete dialog.
		headerTextView.setOnTouchListener(new WebTouchListener(0, detector));
		final GestureDetector swipeDetector = new GestureDetector(this,
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2,
							float velocityX, float velocityY) {
						// Only the first fling of a gesture counts. It needs more than 150 px of
						// horizontal travel, less than 50 px of vertical drift and more than 200
						// px/s of horizontal speed. For example, a fling from (400,300) to
						// (200,320) gives dx 200 and dy 20, so it counts as Left.
						if (swipeDirection == SwipeDirection.None
								&& Math.abs(e1.getX() - e2.getX()) > 150
								&& Math.abs(e1.getY() - e2.getY()) < 50
								&& Math.abs(velocityX) > 200) {
							swipeDirection = e1.getX() > e2.getX() ? SwipeDirection.Left
									: SwipeDirection.Right;
							// The row is found from the point where the fling started. -1 means no
							// row there, and then null is passed as the id.
							int position = getListView().pointToPosition(
									(int) e1.getX(), (int) e1.getY());
							processListViewSwipe(position == -1 ? null
									: getListAdapter().getItemId(position));
						}
						return super.onFling(e1, e2, velocityX, velocityY);
					}
				});

		View.OnTouchListener touchListener = new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event) {
				// Each new touch clears the swipe flag so that a later plain tap opens its row
				// again.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					swipeDirection = SwipeDirection.None;
				}
				return swipeDetector.onTouchEvent(event);
			}
		};
		getListView().setOnTouchListener(touchListener);
		// The same listener is attached to the empty view so swipes also work when the list is
		// empty; the layout must provide an empty view.
		getListView().getEmptyView().setOnTouchListener(touchListener);
		registerForContextMenu(getListView());
		if (autoFill)
			fillData();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		TextView textView;
		if (v instanceof TextView) {
			textView = (TextView) v;
		} else {
			// For list rows, the looked-up text comes from the row's main text view.
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			View view = info.targetView;
			textView = (TextView) view.findViewById(R.id.row_extra_main_text);
		}
		textView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
		// The long press is used to look up the word; no menu items are added here.
		app.lookupInExternalDictionary(this, textView.getText().toString());
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			Toast.makeText(this, R.string.use_manage_buttons, Toast.LENGTH_SHORT)
					.show();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onDestroy() {
		dialogs.cleanup();
		// Dismisses the tracked dialog so its window does not outlive the activity.
		if (dialog != null)
			dialog.dismiss();
		super.onDestroy();
	}

	public final void onAddButtonClick(View view) {
		// Passing null asks the subclass for a new record instead of an edit.
		showUpsertDialog(null);
	}

	public final void onProgressClick(View view) {
		// The tag must be the Long set by bindManageButtons, or the cast fails.
		confirmResetStatistics((Long) view.getTag());
	}

	public final void onEditButtonClick(View view) {
		showUpsertDialog((Long) view.getTag());
	}

	public final void onDeleteButtonClick(View view) {
		showDeleteDialog((Long) view.getTag());
	}

	public SortType sortListItems() {
		return SortType.Default;
	}

	public final void onSortButtonClick(View view) {
		// The subclass changes its ordering in sortListItems, and fillData then requeries so the
		// new order appears.
		SortType sortedBy = sortListItems();
		fillData();
		Toast.makeText(this, sortedBy.getDescriptionResourceId(),
				Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// A click that ends a detected swipe is ignored.
		if (swipeDirection == SwipeDirection.None) {
			super.onListItemClick(l, v, position, id);
			startChildActivity(id);
		}
	}

	public final void startChildActivity(long id) {
		if (childActivityClass != null) {
			startActivity(id, childActivityClass);
		}
	}

	public final void startActivity(Long id, Class<?> activityClass) {
		Intent intent = new Intent(this, activityClass);
		// The extra uses the same "_id" key that onCreate reads.
		intent.putExtra("_id", id);
		startActivity(intent);
	}

	@Override
	public final void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (recordId != null) {
			outState.putSerializable("_id", recordId);
		}
	}

	@Override
	public void onTaskComplete(Task result) {
		fillData();
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// The running task is passed to the next instance, which picks it up through
		// handleRetainedTask.
		return taskHelper.retainTask();
	}

}
