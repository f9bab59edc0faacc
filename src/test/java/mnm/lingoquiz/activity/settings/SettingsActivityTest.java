/*
 * Checks the settings screen under Robolectric: its preference dialogs, the language change that
 * schedules a restart and ends the process, and backup and restore through documents. Tests tap an
 * entry by key, work the dialog it opens, then read values back through AppSettings, preference
 * summaries and toasts. The nested Documents provider, registered in setUp under AUTHORITY, maps
 * each document URI to a file in a cache folder, so backup writes and restore reads real files
 * that write() can also prepare. AsyncTask bodies run inline. The language test installs a
 * SecurityManager to catch System.exit, and tearDown removes it even when that test fails.
 */
package mnm.lingoquiz.activity.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.text.method.LinkMovementMethod;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import kankan.wheel.widget.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import app.database.DictionaryDatabase;
import app.quiz.AppSettings;
import app.quiz.Language;
import app.quiz.SortType;
import mnm.lingoquiz.DashboardActivity;
import mnm.lingoquiz.LingoQuizApplication;
import mnm.lite.lingoquiz.R;

/** The settings screen, its controls, the language restart, and backup and restore. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private static final String AUTHORITY = "settings.test.documents";
    /**
     * Static because Robolectric creates the provider instance itself, and that instance reaches
     * the folder only through this field; setUp sets it before registering the provider.
     */
    private static File documents;

    /** The document picker's side: files in one folder, named by the URI's last segment. */
    public static final class Documents extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Every query answers one row holding only the display name taken from the URI's last
         * segment, whatever columns were asked for.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[] { OpenableColumns.DISPLAY_NAME });
            cursor.addRow(new Object[] { uri.getLastPathSegment() });
            return cursor;
        }
        /**
         * The mode string is parsed, so backup can open the file for writing and restore for
         * reading; a missing file ends in FileNotFoundException.
         */
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            return ParcelFileDescriptor.open(new File(documents, uri.getLastPathSegment()),
                    ParcelFileDescriptor.parseMode(mode));
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private LingoQuizApplication app;
    private AppSettings settings;
    private SettingsActivity screen;

    @Before
    public void setUp() {
        app = (LingoQuizApplication) RuntimeEnvironment.getApplication();
        settings = app.getPreferences();
        documents = new File(app.getCacheDir(), "documents");
        // Created up front so a backup can create its file in the folder.
        documents.mkdirs();
        Robolectric.setupContentProvider(Documents.class, AUTHORITY);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        System.setSecurityManager(null);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static AlertDialog dialog() {
        // The cast assumes the latest dialog is an AlertDialog; the list, seek bar, wheel and
        // checkbox dialogs are all reached through it.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Taps the entry with this key in the screen's list. */
    private void tap(String key) {
        ListView list = screen.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The adapter item is compared by identity with the Preference found by key, and its
            // position is clicked with no view. Idling lets the opened dialog show.
            if (list.getAdapter().getItem(i) == screen.findPreference(key)) {
                list.performItemClick(null, i, 0);
                idle();
                return;
            }
        }
        fail("no entry " + key);
    }

    private void choose(String key, String label) {
        tap(key);
        // The label is compared by content with each item of the list dialog, and the matching
        // index is clicked; no match fails.
        CharSequence[] items = shadowOf(dialog()).getItems();
        for (int i = 0; i < items.length; i++) {
            if (label.contentEquals(items[i])) {
                shadowOf(dialog()).clickOnItem(i);
                idle();
                return;
            }
        }
        fail("no item " + label);
    }

    private static void answer(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    private static WheelView wheel(int id) {
        return (WheelView) dialog().findViewById(id);
    }

    private void setNotificationDialog(boolean suppress, int... times) {
        tap("notificationPattern");
        ((CheckBox) dialog().findViewById(R.id.suppress_notifications)).setChecked(suppress);
        ((CheckBox) dialog().findViewById(R.id.skip_repeats)).setChecked(true);
        int[] ids = { R.id.wheel_hours_from, R.id.wheel_minutes_from, R.id.wheel_hours_to, R.id.wheel_minutes_to };
        for (int i = 0; i < ids.length; i++) {
            // Times fill hours from, minutes from, hours to and minutes to, in that order; an item
            // index is the value itself, so 8, 30, 22, 5 is stored as "08:30-22:05".
            wheel(ids[i]).setCurrentItem(times[i]);
        }
    }

    @Test
    public void settingsChosenOnTheScreenAreWhatAppSettingsReturns() {
        choose("translationService", "Yandex Translate");
        choose("lookupService", "Multitran");
        choose("studyDirection", "Translation, then word");
        tap("ignoreTypos");
        // A list preference's summary shows the chosen label.
        assertEquals("Multitran", screen.findPreference("lookupService").getSummary());

        tap("wordsPerSession");
        ((SeekBar) dialog().findViewById(R.id.seek_bar)).setProgress(15);
        answer(DialogInterface.BUTTON_POSITIVE);

        tap("scheduleTime");
        wheel(R.id.wheel_hours).setCurrentItem(1);
        wheel(R.id.wheel_minutes).setCurrentItem(30);
        // Hour item 1 and minute item 30 give 1 × 60 + 30 = 90 minutes, shown as "Every 1 h 30
        // min".
        answer(DialogInterface.BUTTON_POSITIVE);

        setNotificationDialog(true, 8, 30, 22, 5);
        answer(DialogInterface.BUTTON_POSITIVE);

        assertEquals("yandexTranslate", settings.getTranslationServiceName());
        assertEquals("multitran", settings.getLookupService());
        assertEquals("guessWord", settings.getStudyDirectionName());
        assertTrue(settings.getIgnoreTypos());
        // The bar starts at minValue 5.
        assertEquals(20, settings.getWordsPerSessionCount());
        assertEquals("20 words", screen.findPreference("wordsPerSession").getSummary());
        assertEquals(90, settings.getScheduleTime());
        assertEquals("Every 1 h 30 min", screen.findPreference("scheduleTime").getSummary());
        assertTrue(settings.getSuppressNotifications());
        assertTrue(settings.getSkipRepeats());
        assertEquals("08:30-22:05", settings.getSuppressNotificationsPeriod());

        tap("credits");
        // The credits dialog's view is one TextView with five URL spans, made clickable through
        // LinkMovementMethod.
        TextView credits = (TextView) shadowOf(dialog()).getView();
        assertEquals(5, credits.getUrls().length);
        assertTrue(credits.getMovementMethod() instanceof LinkMovementMethod);
    }

    @Test
    public void cancelledControlDialogsKeepTheStoredValues() {
        tap("answersToMarkLearnt");
        ((SeekBar) dialog().findViewById(R.id.seek_bar)).setProgress(3);
        // The negative button leaves the stored value untouched.
        answer(DialogInterface.BUTTON_NEGATIVE);

        tap("scheduleTime");
        wheel(R.id.wheel_hours).setCurrentItem(5);
        answer(DialogInterface.BUTTON_NEGATIVE);

        setNotificationDialog(true, 1, 2, 3, 4);
        answer(DialogInterface.BUTTON_NEGATIVE);

        // These are the values held before the dialogs were opened.
        assertEquals(30, settings.getLearntLimit());
        assertEquals(60, settings.getScheduleTime());
        assertFalse(settings.getSuppressNotifications());
        assertEquals("22:00-08:00", settings.getSuppressNotificationsPeriod());

        // A reopened dialog starts from the stored value, not from the cancelled one.
        tap("answersToMarkLearnt");
        // This bar's offset is 1, so the stored 30 shows as progress 29 and not as the cancelled
        // 3.
        assertEquals(29, ((SeekBar) dialog().findViewById(R.id.seek_bar)).getProgress());
        tap("scheduleTime");
        // The stored 60 minutes reopens on hour item 1, not the cancelled 5.
        assertEquals(1, wheel(R.id.wheel_hours).getCurrentItem());
    }

    /**
     * A SecurityException subtype, so throwing it from checkExit stops System.exit like a refusal
     * while carrying the status.
     */
    private static final class ExitCalled extends SecurityException {
        final int status;
        ExitCalled(int status) { this.status = status; }
    }

    @Test
    public void choosingAnotherLanguageSchedulesTheDashboardAndEndsTheProcess() {
        Robolectric.buildActivity(DashboardActivity.class).setup();
        System.setSecurityManager(new SecurityManager() {
            // Every other permission is allowed, so only the exit is intercepted.
            @Override public void checkPermission(Permission perm) { }
            @Override public void checkExit(int status) { throw new ExitCalled(status); }
        });
        ExitCalled exit = null;
        try {
            choose("selectedLanguage", "Deutsch");
        } catch (RuntimeException e) {
            // The exit may arrive wrapped by the click handling, so the cause chain is walked up
            // to the first ExitCalled.
            for (Throwable t = e; t != null && exit == null; t = t.getCause())
                exit = t instanceof ExitCalled ? (ExitCalled) t : null;
        }
        // Removed right away so the assertions run without the manager; tearDown covers a failure
        // before this line.
        System.setSecurityManager(null);
        assertNotNull("the process was not ended", exit);
        assertEquals(2, exit.status);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The next scheduled alarm's operation must be the dashboard's restart PendingIntent.
        assertEquals(DashboardActivity.restartIntent, shadowOf(alarms).getNextScheduledAlarm().operation);
        // Flushed before the exit, so the next start reads the new language.
        assertEquals("de", settings.getSelectedLanguage());

        // The Intent wrapped in the PendingIntent starts a fresh dashboard, whose German labels
        // show the new language in effect.
        Intent restart = shadowOf(DashboardActivity.restartIntent).getSavedIntent();
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, restart).setup().get();
        assertEquals("Wörter", ((TextView) dashboard.findViewById(R.id.dashboard_words_button)).getText().toString());
        assertEquals("Lernen", ((TextView) dashboard.findViewById(R.id.dashboard_study_button)).getText().toString());
        assertEquals("Einstellungen", ((TextView) dashboard.findViewById(R.id.dashboard_settings_button)).getText().toString());
    }

    private List<String> dictionaryNames() {
        List<String> names = new ArrayList<String>();
        Cursor cursor = app.getAdapter().fetchDictionaries(SortType.FromInt(0), 30);
        while (cursor.moveToNext())
            names.add(cursor.getString(cursor.getColumnIndex("Name")));
        cursor.close();
        return names;
    }

    /** Taps a file entry, then picks the document as the picker would. */
    private void pick(String key, String action, String fileName) {
        tap(key);
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        // Starts for a result are recorded in both lists. Taking the request from the plain list
        // as well means a later getNextStartedActivity sees only starts made after the pick.
        assertEquals(request, shadowOf(screen).getNextStartedActivity());
        assertEquals(action, request.getAction());
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://" + AUTHORITY + "/" + fileName)));
        idle();
    }

    @Test
    public void backupThenRestoreBringsBackDictionariesAndSettings() {
        DictionaryDatabase db = app.getAdapter();
        Long kept = db.upsertDictionary(null, "Backed up", Language.ENGLISH, Language.GERMAN);
        db.upsertWord(kept, null, "house");
        choose("translationService", "Microsoft Translator");

        Intent offer = screen.findPreference("backup").getIntent();
        // The offered title is "lq-", a date of four, two and two digits, then ".lqx".
        assertTrue(offer.getStringExtra(Intent.EXTRA_TITLE).matches("lq-\\d{4}-\\d{2}-\\d{2}\\.lqx"));
        pick("backup", Intent.ACTION_CREATE_DOCUMENT, "saved.lqx");
        assertEquals(app.getString(R.string.settings_backup_done), ShadowToast.getTextOfLatestToast());

        // Changes after the backup that the restore has to undo.
        db.deleteDictionary(kept);
        db.upsertDictionary(null, "Added later", Language.ENGLISH, Language.FRENCH);
        choose("translationService", "Google Translate");

        pick("restore", Intent.ACTION_OPEN_DOCUMENT, "saved.lqx");
        assertTrue(dictionaryNames().contains("Backed up"));
        assertFalse(dictionaryNames().contains("Added later"));
        assertEquals("microsoftTranslate", settings.getTranslationServiceName());
        // The screen reopens itself, and the new one shows the restored values.
        assertTrue(screen.isFinishing());
        Intent reopen = shadowOf(screen).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), reopen.getComponent().getClassName());
        // The reopened screen is kept in the field, so tap() works on it from here on.
        screen = Robolectric.buildActivity(SettingsActivity.class, reopen).setup().get();
        assertEquals("Microsoft Translator", screen.findPreference("translationService").getSummary());
        // Later changes on the new screen are kept together with the restored ones.
        tap("enableBuzzSound");
        assertTrue(settings.getEnableBuzzSound());
        assertEquals("microsoftTranslate", settings.getTranslationServiceName());
    }

    /** Writes a plain file, or a zip when entries are given as name, content, name, content. */
    private static void write(String name, String... entries) throws IOException {
        FileOutputStream out = new FileOutputStream(new File(documents, name));
        // One argument writes plain text; more are read as alternating entry name and content for
        // a zip.
        if (entries.length == 1) {
            out.write(entries[0].getBytes());
        } else {
            ZipOutputStream zip = new ZipOutputStream(out);
            for (int i = 0; i < entries.length; i += 2) {
                zip.putNextEntry(new ZipEntry(entries[i]));
                zip.write(entries[i + 1].getBytes());
                zip.closeEntry();
            }
            // finish() completes the zip without closing the file stream, which is closed just
            // after.
            zip.finish();
        }
        out.close();
    }

    @Test
    public void unsupportedAndBrokenFilesLeaveTheDataAlone() throws IOException {
        Long kept = app.getAdapter().upsertDictionary(null, "Current", Language.ENGLISH, Language.GERMAN);
        write("notes.txt", "house");
        write("broken.lqx", "not a zip");
        // A zip with the entry names dictionaries.db and settings.xml whose database content is
        // not a database.
        write("garbled.lqx", "dictionaries.db", "not a database", "settings.xml", "<map />");

        pick("restore", Intent.ACTION_OPEN_DOCUMENT, "notes.txt");
        // The plain text file gets the backup_list_empty toast, and no screen is restarted.
        assertEquals(app.getString(R.string.backup_list_empty), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());

        for (String name : new String[] { "broken.lqx", "garbled.lqx" }) {
            // Cleared so each round checks only the toast its own pick produced.
            ShadowToast.reset();
            pick("restore", Intent.ACTION_OPEN_DOCUMENT, name);
            // The file name is the assertion message, so a failure shows which file broke.
            assertEquals(name, app.getString(R.string.backup_processing_failed), ShadowToast.getTextOfLatestToast());
            assertFalse(screen.isFinishing());
            // The dictionary made before the picks still exists under its name after a failed
            // restore.
            assertEquals(name, "Current", app.getAdapter().fetchDictionary(kept).name);
        }
    }
}
