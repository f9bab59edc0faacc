/*
 * Base for activities that set their layout from an id given to the constructor and then fill it
 * in through fillData. A record id travels under the key "_id": onCreate gets it from the saved
 * state and launching intent through AppUtils.extractId, onSaveInstanceState writes it back, and
 * the startActivity overloads pass one on to the next screen. The last dialog shown through
 * showDialog is dismissed in onDestroy. The other helpers find a view by id and change its state,
 * text or look.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import core.CoreActivity;

import app.quiz.AppUtils;

import mnm.lingoquiz.LingoQuizApplication;

public abstract class BaseActivity extends CoreActivity {

    /**
     * Zero means onCreate skips setContentView.
     */
    public final int layoutId;

    /**
     * Holds only the dialog passed to showDialog most recently; an earlier one is no longer
     * dismissed by onDestroy.
     */
    public Dialog dialog;
    public LingoQuizApplication app;
    public Long recordId;

    public abstract void fillData();

    public BaseActivity(int layoutId) {
        this.layoutId = layoutId;
    }

    public final void disableView(int viewId) {
        View view = findViewById(viewId);
        view.setEnabled(false);
    }

    public final void enableView(int viewId, Boolean value) {
        View view = findViewById(viewId);
        view.setEnabled(value);
    }

    public final void enableView(int viewId) {
        View view = findViewById(viewId);
        view.setEnabled(true);
    }

    public final String getViewText(int viewId) {
        TextView view = findViewById(viewId);
        return view.getText().toString();
    }

    public final void hideView(int viewId) {
        View view = findViewById(viewId);
        view.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (LingoQuizApplication) getApplication();
        // Set before fillData runs, so fillData can already read the id.
        recordId = AppUtils.extractId(savedInstanceState, getIntent(), "_id");

        if (layoutId != 0) {
            setContentView(layoutId);
        }
        // Runs after setContentView, so the findViewById-based helpers can be used inside fillData
        // when a layout id was given.
        fillData();
    }

    @Override
    public void onDestroy() {
        if (dialog != null)
            dialog.dismiss();

        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A null id is not stored, so after recreation recordId is whatever extractId yields
        // without the key.
        if (recordId != null) {
            outState.putSerializable("_id", recordId);
        }
    }

    public final void setViewFontSize(int viewId, int sp) {
        TextView view = findViewById(viewId);
        // TextView.setTextSize(float) reads the value as sp units.
        view.setTextSize(sp);
    }

    public final void setViewPadding(TextView view, int dipLeft, int dipTop, int dipRight, int dipBottom) {
        float density = getResources().getDisplayMetrics().density;
        // Converts dp to pixels and rounds to the nearest pixel by adding 0.5 before truncating;
        // for example, 5 dp at density 1.5 is 7.5, plus 0.5 gives 8.
        view.setPadding((int) (dipLeft * density + 0.5f),
                (int) (dipTop * density + 0.5f),
                (int) (dipRight * density + 0.5f),
                (int) (dipBottom * density + 0.5f));
    }

    public final void setViewText(int viewId, int textId) {
        TextView view = findViewById(viewId);
        view.setText(textId);
    }

    public final void setViewText(int viewId, String text) {
        TextView view = findViewById(viewId);
        view.setText(text);
    }

    public final void setViewText(TextView view, int textId) {
        view.setText(textId);
    }

    public final void setViewTextColor(TextView view, int colorId) {
        // getColor resolves a color resource, so colorId must be an R.color id, not a raw ARGB
        // value.
        view.setTextColor(getResources().getColor(colorId));
    }

    public final void setViewTextColor(int viewId, int colorId) {
        TextView view = findViewById(viewId);
        view.setTextColor(getResources().getColor(colorId));
    }

    public final void showDialog(Dialog dialog) {
        this.dialog = dialog;
        dialog.show();
    }

    public final void showView(int viewId) {
        View view = findViewById(viewId);
        view.setVisibility(View.VISIBLE);
    }

    public final void startActivity(Class<?> clazz) {
        Intent intent = new Intent(this, clazz);
        startActivity(intent);
    }

    public final void startActivity(Long id, Class<?> clazz) {
        Intent intent = new Intent(this, clazz);
        intent.putExtra("_id", id);
        startActivity(intent);
    }

    /**
     * NO_HISTORY drops the started activity once the user leaves it, and EXCLUDE_FROM_RECENTS
     * keeps it out of the recents list.
     */
    public final void startActivityWithoutHistory(Long id, Class<?> clazz) {
        Intent intent = new Intent(this, clazz);
        intent.putExtra("_id", id);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(intent);
    }
}
