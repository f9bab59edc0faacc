/*
 * Checks, under Robolectric, the translate button of the word list and word screens and the CSV
 * export of the word list. Each test picks a translation service in the default shared
 * preferences, builds a dictionary through the application's DictionaryDatabase, and opens a
 * screen with a dictionary or word id in the "_id" extra. It then clicks a button and idles the
 * main looper so queued callbacks run, and reads the results back from the database, the list
 * rows, dialogs and toasts. setUp makes every AsyncTask body run inline on the calling thread.
 * Tests that need a task still pending swap in held::add and run the held bodies themselves, which
 * lets them order background and main-thread steps by hand.
 */
package mnm.lingoquiz.activity.dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import app.database.DictionaryDatabase;
import app.quiz.Language;
import app.quiz.SortType;
import lingvo.LingvoContract;
import lingvo.WordListProvider;
import mnm.lingoquiz.LingoQuizApplication;
import mnm.lite.lingoquiz.R;

/**
 * Translate and Save of the word screens, run through TaskHelper against the stand-in services
 * (stubs/start must have started them).
 */
@RunWith(RobolectricTestRunner.class)
public class TranslateExportTest {
    private LingoQuizApplication app;
    /**
     * The application's own database, so rows written here are the ones the screens read and the
     * translate runs update.
     */
    private DictionaryDatabase db;
    /** Background work waiting to run, when a test holds it back. */
    private final List<Runnable> held = new ArrayList<>();

    @Before
    public void setUp() {
        app = (LingoQuizApplication) RuntimeEnvironment.getApplication();
        db = app.getAdapter();
        // With the body run synchronously, a click followed by idle() finishes a whole translate
        // or export task, progress and result callbacks included.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private static void idle() {
        // Advances the paused main looper's clock by one second and runs every message due by
        // then, delayed ones included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void useService(String name) {
        // commit() writes synchronously, so the service name is stored before the screen that
        // reads it is opened.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("translationService", name).commit();
    }

    private Long dictionary(Language from, Language to, String... words) {
        // A null id creates a new dictionary, and a null word id adds a word; the save test passes
        // an existing word id to rewrite that word's text instead.
        Long id = db.upsertDictionary(null, "Test", from, to);
        for (String word : words)
            db.upsertWord(id, null, word);
        return id;
    }

    private Long wordId(Long dictionaryId, String name) {
        // Columns are read by position, 0 for the id and 1 for the name. The first exact match
        // wins, and a missing name fails with the name as the message.
        Cursor c = db.fetchWordsBasic(dictionaryId, SortType.ByName, false);
        try {
            while (c.moveToNext())
                if (c.getString(1).equals(name))
                    return c.getLong(0);
        } finally {
            // Closing in finally releases the cursor on the early return as well as on the
            // failure.
            c.close();
        }
        throw new AssertionError(name);
    }

    private List<String> translations(Long dictionaryId, String word) {
        List<String> names = new ArrayList<>();
        // Names come in the order fetchTranslations returns them, and the assertions compare whole
        // ordered lists.
        Cursor c = db.fetchTranslations(wordId(dictionaryId, word));
        while (c.moveToNext())
            names.add(c.getString(1));
        c.close();
        return names;
    }

    private <T extends Activity> ActivityController<T> open(Class<T> screen, Long id) {
        // setup() takes the activity through create, start and resume, so its views and list exist
        // before any click.
        return Robolectric.buildActivity(screen, new Intent(app, screen).putExtra("_id", id)).setup();
    }

    private WordListActivity translateList(Long dictionaryId) {
        WordListActivity screen = open(WordListActivity.class, dictionaryId).get();
        screen.findViewById(R.id.translate_button).performClick();
        // Without this idle, the task's main-thread steps (dialog, store, list reload, toast)
        // would not have run when the caller asserts.
        idle();
        return screen;
    }

    /** The translations a row of the word list shows for word. */
    private static String shownTranslation(WordListActivity screen, String word) {
        ListView list = screen.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh from the adapter with no recycled view and matched on its
            // main text exactly; an absent word fails the test.
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(R.id.row_extra_main_text)).getText().toString().equals(word))
                return ((TextView) row.findViewById(R.id.row_extra_support_text)).getText().toString();
        }
        throw new AssertionError(word);
    }

    private static ProgressDialog progressDialog() {
        // The latest dialog shown in this test; the check fails when none was shown or when it was
        // not a progress dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ProgressDialog);
        return (ProgressDialog) dialog;
    }

    @Test
    public void googleTranslatesTheUntranslatedWordsOfTheList() {
        useService("googleTranslate");
        Long id = dictionary(Language.ENGLISH, Language.GERMAN, "house", "dog", "qwzx");
        // dog already has a translation before the run, so the run must skip it.
        db.addTranslations(wordId(id, "dog"), Arrays.asList("Köter"));

        WordListActivity screen = translateList(id);

        assertEquals(Arrays.asList("Haus", "Gebäude"), translations(id, "house"));
        // Words already translated are left alone; an unknown word gets nothing.
        assertEquals(Arrays.asList("Köter"), translations(id, "dog"));
        assertEquals(Arrays.asList(), translations(id, "qwzx"));
        assertFalse(progressDialog().isShowing());
        // The list is reloaded.
        assertEquals("Haus, Gebäude", shownTranslation(screen, "house"));
    }

    @Test
    public void microsoftTranslatesWithOneTranslationAWord() {
        useService("microsoftTranslate");
        Long id = dictionary(Language.ENGLISH, Language.RUSSIAN, "cat", "house");

        translateList(id);

        assertEquals(Arrays.asList("кошка"), translations(id, "cat"));
        assertEquals(Arrays.asList("дом"), translations(id, "house"));
    }

    @Test
    public void yandexTranslatesPhrasesAndLooksUpWords() {
        useService("yandexTranslate");
        Long id = dictionary(Language.ENGLISH, Language.GERMAN, "good morning", "car");

        translateList(id);

        // The phrase gets a single translation, and the single word gets two, in the order
        // asserted.
        assertEquals(Arrays.asList("guten Morgen"), translations(id, "good morning"));
        assertEquals(Arrays.asList("Auto", "Wagen"), translations(id, "car"));
    }

    @Test
    public void lingvoAppTranslatesThroughItsProvider() {
        useService("abbyyLingvoApp");
        Long id = dictionary(Language.FRENCH, Language.ENGLISH, "ami");
        // The stand-in provider, with the cursors it answers kept to see them closed.
        List<Cursor> answers = new ArrayList<>();
        ContentProvider lingvo = new WordListProvider();
        // The wrapper is registered under LingvoContract.AUTHORITY, so the app's resolver queries
        // reach WordListProvider. Every cursor it hands out is kept in answers so the test can
        // check that the app closed it.
        ShadowContentResolver.registerProviderInternal(LingvoContract.AUTHORITY, new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
                answers.add(lingvo.query(u, p, s, a, o));
                return answers.get(answers.size() - 1);
            }
            public String getType(Uri u) { return null; }
            public Uri insert(Uri u, ContentValues v) { return null; }
            public int delete(Uri u, String s, String[] a) { return 0; }
            public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        });

        translateList(id);

        assertEquals(Arrays.asList("friend"), translations(id, "ami"));
        // Only the first query's cursor is checked.
        assertTrue(answers.get(0).isClosed());
    }

    @Test
    public void wordScreenTranslatesItsWordOnly() {
        useService("googleTranslate");
        Long id = dictionary(Language.ENGLISH, Language.SPANISH, "friend", "sun");

        // The word screen takes a word id, not a dictionary id, in "_id".
        WordActivity screen = open(WordActivity.class, wordId(id, "friend")).get();
        screen.findViewById(R.id.translate_button).performClick();
        idle();

        assertEquals(Arrays.asList("amigo", "amiga"), translations(id, "friend"));
        assertEquals(Arrays.asList(), translations(id, "sun"));
        // The word screen's list now holds the two stored translations of its word.
        assertEquals(2, screen.getListView().getAdapter().getCount());
    }

    @Test
    public void saveWritesTheWordsAsCsvToTheChosenDocument() {
        Long id = dictionary(Language.ENGLISH, Language.GERMAN, "house", "car");
        db.addTranslations(wordId(id, "house"), Arrays.asList("Haus", "Heim"));
        db.upsertTranscription(wordId(id, "house"), "haʊs");
        // Rewriting car to a text holding a comma and quotes exercises CSV quoting.
        db.upsertWord(id, wordId(id, "car"), "car, \"auto\"");
        WordListActivity screen = open(WordListActivity.class, id).get();

        screen.findViewById(R.id.save_button).performClick();
        // The save click starts a create-document request for a result, titled with the dictionary
        // name plus ".csv".
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, request.intent.getAction());
        assertEquals("Test.csv", request.intent.getStringExtra(Intent.EXTRA_TITLE));

        Uri document = Uri.parse("content://documents/Test.csv");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The shadow resolver hands this in-memory stream to whoever opens the document URI, so
        // the export's bytes land in out.
        shadowOf(app.getContentResolver()).registerOutputStream(document, out);
        // Returns the document URI as a picker would, which starts the export.
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(document));
        idle();

        // Each row is word, transcription, translations joined by ", ". A field with a comma or
        // quote is wrapped in quotes with inner quotes doubled, so car, "auto" becomes "car,
        // ""auto""", and car's empty transcription and translations leave two empty fields. car
        // comes before house although house was added first, and every row ends in "\n".
        assertEquals("\"car, \"\"auto\"\"\",,\nhouse,haʊs,\"Haus, Heim\"\n",
                new String(out.toByteArray(), StandardCharsets.UTF_8));
    }

    @Test
    public void exportToADocumentThatCannotBeOpenedFails() {
        Long id = dictionary(Language.ENGLISH, Language.GERMAN, "house");
        WordListActivity screen = open(WordListActivity.class, id).get();

        screen.findViewById(R.id.save_button).performClick();
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://nowhere/Test.csv")));
        idle();

        assertEquals(app.getString(R.string.export_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void nothingToTranslateStartsNothing() {
        Long id = dictionary(Language.ENGLISH, Language.GERMAN);

        translateList(id);

        assertEquals(app.getString(R.string.translation_skip), ShadowToast.getTextOfLatestToast());
        // With nothing to translate, no progress dialog is ever created.
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void anUnknownServiceIsRefusedBeforeAnythingRuns() {
        useService("babelFish");
        Long id = dictionary(Language.ENGLISH, Language.GERMAN, "house");
        WordListActivity screen = open(WordListActivity.class, id).get();

        assertThrows(IllegalArgumentException.class,
                () -> screen.onTranslateButtonClick(screen.findViewById(R.id.translate_button)));
        idle();

        // Even after idling, nothing was stored for the word.
        assertEquals(Arrays.asList(), translations(id, "house"));
    }

    @Test
    public void aServiceFailingMidRunKeepsTheWordsTranslatedSoFar() {
        useService("microsoftTranslate");
        // The stand-in, like the service, refuses a text over 200 characters: it comes second.
        String tooLong = "d" + "a".repeat(200);
        Long id = dictionary(Language.ENGLISH, Language.RUSSIAN, "cat", tooLong, "house");

        translateList(id);

        assertEquals(Arrays.asList("кошка"), translations(id, "cat"));
        assertEquals(Arrays.asList(), translations(id, tooLong));
        assertEquals(Arrays.asList(), translations(id, "house"));
        assertEquals(app.getString(R.string.translation_error), ShadowToast.getTextOfLatestToast());
        // The progress dialog is dismissed on failure as well.
        assertFalse(progressDialog().isShowing());
    }

    @Test
    public void cancelStopsTheTaskAndStoresNothing() {
        // Background bodies are queued in held instead of running, so the task stays pending with
        // its dialog showing.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        useService("yandexTranslate");
        Long id = dictionary(Language.ENGLISH, Language.GERMAN, "house");

        WordListActivity screen = translateList(id);
        ProgressDialog dialog = progressDialog();
        assertTrue(dialog.isShowing());
        // The dialog's icon follows the chosen service.
        assertEquals(R.drawable.powered_by_yandex_translate, shadowOf(dialog).getIconId());

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // The held body runs only after the cancel was handled, so its results must be dropped
        // rather than stored.
        held.forEach(Runnable::run);
        idle();

        assertFalse(dialog.isShowing());
        assertEquals(app.getString(R.string.translation_cancelled), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(), translations(id, "house"));
        // An untranslated row shows the word_no_translation text.
        assertEquals(app.getString(R.string.word_no_translation), shownTranslation(screen, "house"));
    }

    @Test
    public void aRunningTaskAndItsDialogSurviveARotation() {
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        useService("googleTranslate");
        Long id = dictionary(Language.ENGLISH, Language.FRENCH, "cheese");
        ActivityController<WordListActivity> controller = open(WordListActivity.class, id);
        controller.get().findViewById(R.id.translate_button).performClick();
        idle();
        ProgressDialog before = progressDialog();

        // recreate() destroys the activity and builds a new one. The old dialog closes and a new
        // one shows for the same pending task.
        controller.recreate();
        idle();
        ProgressDialog after = progressDialog();
        assertFalse(before.isShowing());
        assertTrue(after.isShowing());

        held.forEach(Runnable::run);
        // Runs only the first queued main-thread message, the progress update, so its message is
        // checked before the completion is handled.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals(app.getString(R.string.task_translating, "cheese"), shadowOf(after).getMessage().toString());
        idle();

        // The completion reaches the recreated activity, whose list shows the result.
        assertFalse(after.isShowing());
        assertEquals("fromage", shownTranslation(controller.get(), "cheese"));
    }
}
