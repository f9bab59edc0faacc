/*
 * Dashboard screen whose buttons open the settings, study and word list screens. When filled, it
 * stores a pending intent that relaunches this screen, which the application's restart schedules,
 * and then runs the application's scheduler.
 */
package mnm.lingoquiz;

import android.app.PendingIntent;
import android.content.Intent;
import android.view.View;

import app.dialog.BaseActivity;

import mnm.lingoquiz.activity.dictionary.DictionaryListActivity;
import mnm.lingoquiz.activity.settings.SettingsActivity;
import mnm.lingoquiz.activity.study.StudySelectorActivity;
import mnm.lite.lingoquiz.R;

public class DashboardActivity extends BaseActivity {

    /**
     * Stays null until fillData has run at least once, so a restart before that has no intent to
     * fire.
     */
    public static PendingIntent restartIntent;

    public DashboardActivity() {
        super(R.layout.view_dashboard);
    }

    public void onSettingsButtonClick(View view) {
        startActivity(SettingsActivity.class);
    }

    public void onStudyButtonClick(View view) {
        startActivity(StudySelectorActivity.class);
    }

    public void onWordsButtonClick(View view) {
        startActivity(DictionaryListActivity.class);
    }

    @Override
    public void fillData() {
        Intent intent = new Intent(getIntent());
        int intentFlags = getIntent().getFlags();
        // CLEAR_TOP makes the relaunch reuse this activity and close any screens stacked above it
        // in the task.
        intentFlags |= Intent.FLAG_ACTIVITY_CLEAR_TOP;
        restartIntent = PendingIntent.getActivity(getBaseContext(),
                0,
                intent.setFlags(intentFlags),
                PendingIntent.FLAG_IMMUTABLE
        );

        app.runScheduler();
    }
}
