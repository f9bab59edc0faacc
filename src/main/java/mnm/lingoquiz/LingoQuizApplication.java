/*
 * Application object holding the process-wide state that activities reach through it: the settings
 * store, the open dictionary database, the device locale and the transcription typeface. onCreate
 * builds these once, so the accessors return null before it runs. It can also restart the process
 * by scheduling the dashboard's stored relaunch intent and then exiting. Its scheduling hooks do
 * nothing here, and updateSchedule reports false.
 */
package mnm.lingoquiz;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;

import app.database.DictionaryDatabase;
import app.dialog.DictionaryLookup;
import app.quiz.AppSettings;
import app.quiz.AppUtils;
import notification.NotificationReceiver;

import java.util.Locale;

public class LingoQuizApplication extends Application {

    public Locale deviceLocale;
    public Typeface transcriptionTypeface;
    public AppSettings preferences;
    public DictionaryDatabase adapter;

    @Override
    public void attachBaseContext(Context base) {
        // The base context is wrapped with the app's chosen locale before anything else uses it,
        // so resources resolve in that language.
        super.attachBaseContext(AppUtils.withDesiredLocale(base));
    }

    public DictionaryDatabase getAdapter() {
        return adapter;
    }

    public String getDeviceLanguage() {
        return deviceLocale.getLanguage();
    }

    public AppSettings getPreferences() {
        return preferences;
    }

    public Typeface getTranscriptionTypeface() {
        return transcriptionTypeface;
    }

    public void lookupInExternalDictionary(Activity activity, String name) {
        DictionaryLookup.lookup(activity, name);
    }

    public void onCreate() {
        super.onCreate();

        NotificationReceiver.createNotificationChannel(this);

        transcriptionTypeface = Typeface.createFromAsset(
                getAssets(),
                "font/Lucida.ttf"
        );
        deviceLocale = Locale.getDefault();
        preferences = new AppSettings(this);
        adapter = new DictionaryDatabase(this);
        // The database is opened once here and shared through getAdapter for the life of the
        // process.
        adapter.open();
    }

    public void restart() {
        AlarmManager manager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        manager.set(
                AlarmManager.RTC,
                System.currentTimeMillis() + AlarmManager.INTERVAL_FIFTEEN_MINUTES / 450L,
                DashboardActivity.restartIntent
        );
        shutdown();
    }

    private void shutdown() {
        // Settings are flushed first because System.exit ends the process immediately with status
        // 2, leaving no later chance to save them.
        preferences.flush();
        System.exit(2);
    }

    private void checkLocation() {
    }

    public boolean updateSchedule() {
        return false;
    }

    public void runScheduler() {
        updateSchedule();
        checkLocation();
    }

    /**
     * Shuts down whenever updateSchedule reports false, which the method shown here always
     * returns.
     */
    public void runSchedulerOrShutdown() {
        if (!updateSchedule()) {
            shutdown();
        }
    }
}
