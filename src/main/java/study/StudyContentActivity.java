/*
 * Swaps the subclass layout for a centred warning text and back again. warningMode tracks which of
 * the two is showing, so fillData reinstalls the layout only after a warning.
 */
package study;

import android.view.Gravity;
import android.widget.TextView;

import app.dialog.BaseActivity;

/**
 * Base of the study screens: the layout given by the subclass is the screen's content, and a
 * warning can be shown in its place.
 */
public abstract class StudyContentActivity extends BaseActivity {

    public boolean warningMode;

    public StudyContentActivity(int layoutId) {
        super(layoutId);
    }

    /**
     * Shows the screen's content; after a warning the layout is set again.
     */
    @Override
    public void fillData() {
        if (warningMode) {
            setContentView(layoutId);
            // Reset so that later fillData calls keep the existing views instead of setting the
            // layout again.
            warningMode = false;
        }
    }

    /**
     * Shows the message in place of the screen's content.
     */
    public void switchToWarningMode(String message) {
        TextView warningView = new TextView(this);
        // Giving the warning view the id android.R.id.message lets it be found by id like other
        // views.
        warningView.setId(android.R.id.message);
        warningView.setGravity(Gravity.CENTER);
        warningView.setText(message);
        setViewPadding(warningView, 16, 16, 16, 16);
        setContentView(warningView);
        warningMode = true;
    }
}
