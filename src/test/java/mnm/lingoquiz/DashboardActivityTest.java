/*
 * Checks under Robolectric that the application object is the app's own class, with its adapter,
 * preferences and transcription typeface ready, then starts the dashboard and follows each of its
 * three buttons. assertOpens clicks a button and reads the intent it started from the dashboard's
 * shadow. It then builds the target activity from that intent, so a screen that fails to start
 * fails the test.
 */
package mnm.lingoquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mnm.lingoquiz.activity.dictionary.DictionaryListActivity;
import mnm.lingoquiz.activity.settings.SettingsActivity;
import mnm.lingoquiz.activity.study.StudySelectorActivity;
import mnm.lite.lingoquiz.R;

@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {

    @Test
    public void applicationStartsAndDashboardButtonsOpenTheirScreens() {
        Application application = RuntimeEnvironment.getApplication();
        assertTrue(application instanceof LingoQuizApplication);
        LingoQuizApplication app = (LingoQuizApplication) application;
        assertNotNull(app.getAdapter());
        assertNotNull(app.getPreferences());
        assertNotNull(app.getTranscriptionTypeface());

        DashboardActivity dashboard = Robolectric.setupActivity(DashboardActivity.class);
        // The restart target is the dashboard's own intent with CLEAR_TOP added.
        Intent restart = shadowOf(DashboardActivity.restartIntent).getSavedIntent();
        assertEquals(DashboardActivity.class.getName(), restart.getComponent().getClassName());
        // Masking with the flag tests only that CLEAR_TOP is set; other flags on the intent may
        // also be present.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertOpens(dashboard, R.id.dashboard_words_button, DictionaryListActivity.class);
        assertOpens(dashboard, R.id.dashboard_study_button, StudySelectorActivity.class);
        assertOpens(dashboard, R.id.dashboard_settings_button, SettingsActivity.class);
    }

    /**
     * getNextStartedActivity takes intents off the shadow's queue one at a time, so each call
     * checks only the intent its own click produced.
     */
    private static void assertOpens(Activity dashboard, int buttonId, Class<?> screen) {
        Button button = dashboard.findViewById(buttonId);
        // A button with an empty label fails the test before it is clicked.
        assertTrue(button.getText().length() > 0);
        button.performClick();
        Intent started = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        // The opened screen starts too.
        Robolectric.buildActivity(screen.asSubclass(Activity.class), started).setup();
    }
}
