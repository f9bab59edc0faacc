/*
 * Exercises the dictionary list, word list, word and search screens by clicking their views and
 * answering their dialogs, then checks the results through the database adapter. Every interaction
 * helper ends by idling the main looper, so posted work runs before the next assertion. On the
 * list screens, radio buttons pick which extra button each row shows: edit, delete, progress or
 * favorite. Swipes and taps are built as real motion events, so the screens' own gesture handling
 * decides what happens.
 */
package mnm.lingoquiz.activity.dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import app.database.DictionaryDatabase;
import app.quiz.Dictionary;
import app.quiz.Language;
import app.quiz.SortType;
import mnm.lingoquiz.LingoQuizApplication;
import mnm.lingoquiz.activity.search.SearchableActivity;
import mnm.lite.lingoquiz.R;

/** The dictionary, word and search screens, driven as a user would. */
@RunWith(RobolectricTestRunner.class)
public class DictionaryScreensTest {
    private LingoQuizApplication app;
    private DictionaryDatabase db;

    @Before
    public void setUp() {
        app = (LingoQuizApplication) RuntimeEnvironment.getApplication();
        db = app.getAdapter();
        // The setup task runs in place; its result is delivered when the main looper idles.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private static void idle() {
        // idleFor moves the looper clock a full second ahead, so messages posted with a short
        // delay also run, not only those already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * The row id goes under the "_id" extra; a null id leaves the extra out, which the dictionary
     * list start uses.
     */
    private <T extends Activity> T start(Class<T> screen, Long id) {
        Intent intent = new Intent(app, screen);
        if (id != null)
            intent.putExtra("_id", id);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static AlertDialog dialog() {
        // Always the most recently shown dialog, so answer and setText act on whatever the last
        // action opened.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void answer(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    private static void setText(int id, String text) {
        ((TextView) dialog().findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    /** A bound row as the list shows it, with its buttons calling the screen's handlers. */
    private static View row(ListActivity a, int position) {
        ListView list = a.getListView();
        // Binds a fresh row view for the position with no recycled view, so the result does not
        // depend on what is laid out on screen.
        return list.getAdapter().getView(position, null, list);
    }

    private static void clickInRow(ListActivity a, int position, int id) {
        row(a, position).findViewById(id).performClick();
        idle();
    }

    /** Touch events (time, action, x offset) at a point of v, delivered through its window. */
    private static void touch(View v, float x, float y, long... events) {
        // Coordinates are taken in window space because the events go to the root view, which
        // routes them down by position.
        int[] at = new int[2];
        v.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        // The varargs are read three at a time (time offset, action, x offset), so their count
        // must be a multiple of three; all events share down time t.
        for (int i = 0; i < events.length; i += 3)
            v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + events[i], (int) events[i + 1],
                    at[0] + x + events[i + 2], at[1] + y, 0));
        idle();
    }

    /** A tap (dx 0) or a swipe by dx over the first row, or over the empty view when none. */
    private static void touchFirstRow(ListActivity a, long dx) {
        ListView list = a.getListView();
        View row = list.getChildAt(0);
        View target = row != null ? list : list.getEmptyView();
        float y = row != null ? row.getTop() + row.getHeight() / 2f : target.getHeight() / 2f;
        // The start x is (width - dx) / 2, which centres the gesture: for a width of 480 and dx of
        // -220 it runs from 350 through 240 to 130, a leftward swipe of 220.
        touch(target, (target.getWidth() - dx) / 2f, y, 0, MotionEvent.ACTION_DOWN, 0,
                20, MotionEvent.ACTION_MOVE, dx / 2, 40, MotionEvent.ACTION_UP, dx);
    }

    private static void assertStarted(Activity a, Class<?> screen, long id) {
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        // A missing "_id" extra reads as -1 and fails the comparison.
        assertEquals(id, started.getLongExtra("_id", -1));
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private long dictionary(String name, String... words) {
        // Each word is added through upsertWord with null as its second argument; the dictionary's
        // id is returned for later lookups.
        long id = db.upsertDictionary(null, name, Language.ENGLISH, Language.GERMAN);
        for (String w : words)
            db.upsertWord(id, null, w);
        return id;
    }

    @Test
    public void firstRunYesCreatesStarterDictionariesToTheChosenLanguage() {
        // An empty database shows the first-run dialog; the test sets its language spinner to the
        // Language ordinal minus one, so the entries follow the enum order without its first
        // constant.
        DictionaryListActivity a = start(DictionaryListActivity.class, null);
        ((Spinner) dialog().findViewById(R.id.native_lang)).setSelection(Language.GERMAN.ordinal() - 1);
        answer(DialogInterface.BUTTON_POSITIVE);

        // Answering yes fills three starter dictionaries, the first going from English to the
        // chosen native language and holding more than ten words.
        assertEquals(3, a.getListAdapter().getCount());
        Dictionary first = db.fetchDictionary(a.getListAdapter().getItemId(0));
        assertEquals(Language.ENGLISH, first.fromLanguage);
        assertEquals(Language.GERMAN, first.toLanguage);
        assertTrue(first.wordCount > 10);
        assertEquals("de", app.getPreferences().getNativeLanguage());
    }

    @Test
    public void firstRunNoCreatesNothingAndAsksOnce() {
        DictionaryListActivity a = start(DictionaryListActivity.class, null);
        answer(DialogInterface.BUTTON_NEGATIVE);
        click(a, R.id.sort_button);
        assertEquals(0, a.getListAdapter().getCount());
        // The sort click would bring the first-run dialog back if it asked again; only that one
        // dialog has ever been shown.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void dictionariesAreAddedEditedSortedResetAndDeleted() {
        long animals = dictionary("Animals", "cat", "dog");
        // Because words_total stays 2 below, "CAT" matches the stored cat instead of adding a row,
        // and its id is what markWordLearnt receives.
        db.markWordLearnt(db.insertWordIfUnique(animals, "CAT"), 30);
        DictionaryListActivity a = start(DictionaryListActivity.class, null);

        click(a, R.id.add_button);
        setText(R.id.editor_dictionary_name, "Food");
        answer(DialogInterface.BUTTON_POSITIVE);
        // In the starting sort order the new dictionary is at the top, and adding it opens its
        // word list at once.
        long food = a.getListAdapter().getItemId(0);
        assertStarted(a, WordListActivity.class, food);

        // The radio button switches the rows to their edit button, which clickInRow then presses
        // in row 0.
        click(a, R.id.radio_edit);
        clickInRow(a, 0, R.id.row_extra_edit);
        setText(R.id.editor_dictionary_name, "Drinks");
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Drinks", db.fetchDictionary(food).name);

        click(a, R.id.radio_delete);
        clickInRow(a, 0, R.id.row_extra_delete);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, a.getListAdapter().getCount());

        click(a, R.id.sort_button);
        // The sort button changes the order and names the new one in a toast.
        assertEquals(a.getString(R.string.sort_by_name), ShadowToast.getTextOfLatestToast());

        click(a, R.id.radio_progress);
        clickInRow(a, 0, R.id.row_extra_progress);
        // The progress dialog counts one learnt word (cat) of two; answering yes resets it, after
        // which fetchDictionaryStatistics reports a secondPercent of 0.
        assertEquals("1", text(dialog().getWindow().getDecorView(), R.id.words_completed));
        assertEquals("2", text(dialog().getWindow().getDecorView(), R.id.words_total));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, db.fetchDictionaryStatistics(animals, 30).secondPercent);

        // A tap with dx 0 on the only remaining row opens the Animals word list.
        touchFirstRow(a, 0);
        assertStarted(a, WordListActivity.class, animals);
    }

    @Test
    public void wordsAreAddedEditedMovedResetAndDeleted() {
        long animals = dictionary("Animals", "cat", "dog");
        long pets = dictionary("Pets");
        WordListActivity a = start(WordListActivity.class, animals);
        assertEquals(a.getString(R.string.words_screen_name, "Animals"), text(a, R.id.screen_name));
        // The description carries the language pair and the word count, here 2.
        assertEquals(a.getString(R.string.words_screen_description, "en-de", "2"), text(a, R.id.screen_description));

        click(a, R.id.add_button);
        setText(R.id.editor_name, "cow");
        answer(DialogInterface.BUTTON_POSITIVE);
        // insertWordIfUnique returns the id of the already stored cow, so here it serves as a
        // lookup.
        long cow = db.insertWordIfUnique(animals, "cow");
        assertStarted(a, WordActivity.class, cow);

        // Words are listed by name: cat, cow, dog.
        click(a, R.id.radio_edit);
        clickInRow(a, 1, R.id.row_extra_edit);
        setText(R.id.editor_name, "calf");
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("calf", db.fetchWord(cow));

        // After the rename the name order is calf, cat, dog, so row 0 in the progress step below
        // is the learnt calf.
        db.markWordLearnt(cow, 30);
        click(a, R.id.radio_progress);
        clickInRow(a, 0, R.id.row_extra_progress);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, db.fetchDictionaryStatistics(animals, 30).secondPercent);

        // A leftward swipe of 220 over the first row, calf, opens the move dialog, in which
        // spinner item 0 is Pets.
        touchFirstRow(a, -220);
        ((Spinner) dialog().findViewById(R.id.editor_dictionary)).setSelection(0);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(pets, (long) db.fetchDictionaryByWord(cow).id);
        // The count is back to 2, because only cat and dog remain in Animals after calf moves out.
        assertEquals(a.getString(R.string.words_screen_description, "en-de", "2"), text(a, R.id.screen_description));

        click(a, R.id.radio_delete);
        clickInRow(a, 0, R.id.row_extra_delete);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, a.getListAdapter().getCount());

        click(a, R.id.sort_button);
        // This time the sort button announces the progress order.
        assertEquals(a.getString(R.string.sort_by_progress), ShadowToast.getTextOfLatestToast());

        View header = a.findViewById(R.id.screen_name);
        // A single tap on the header opens the editor for the screen's own dictionary.
        touch(header, 5, 5, 0, MotionEvent.ACTION_DOWN, 0, 10, MotionEvent.ACTION_UP, 0);
        setText(R.id.editor_dictionary_name, "Beasts");
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(a.getString(R.string.words_screen_name, "Beasts"), text(a, R.id.screen_name));

        // Two down-up pairs 100 ms apart form a double tap; confirming its dialog closes the
        // screen, and Animals is no longer a valid study dictionary, so the lookup returns Pets.
        touch(header, 5, 5, 0, MotionEvent.ACTION_DOWN, 0, 10, MotionEvent.ACTION_UP, 0,
                100, MotionEvent.ACTION_DOWN, 0, 110, MotionEvent.ACTION_UP, 0);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(a.isFinishing());
        assertEquals(pets, (long) db.getValidOrRandomStudyDictionaryId(animals));
    }

    @Test
    public void wordScreenEditsTranslationsTranscriptionAndSteps() {
        long animals = dictionary("Animals", "ant", "cat", "dog");
        // cat sits between ant and dog by name, so the swipes at the end can step both ways.
        long cat = db.insertWordIfUnique(animals, "cat");
        db.addTranslations(cat, Arrays.asList("Katze", "Kater"));
        WordActivity a = start(WordActivity.class, cat);

        click(a, R.id.add_button);
        setText(R.id.editor_name, "Mieze");
        answer(DialogInterface.BUTTON_POSITIVE);
        // Katze, Kater and the added Mieze make three translations.
        assertEquals(3, a.getListAdapter().getCount());

        click(a, R.id.radio_edit);
        clickInRow(a, 2, R.id.row_extra_edit);
        setText(R.id.editor_name, "Muschi");
        answer(DialogInterface.BUTTON_POSITIVE);
        click(a, R.id.radio_delete);
        clickInRow(a, 0, R.id.row_extra_delete);
        click(a, R.id.radio_favorite);
        clickInRow(a, 0, R.id.row_extra_favorite);
        assertEquals(2, a.getListAdapter().getCount());
        // Row 1 of the name-ordered list is cat, whose Translations column reflects the edit,
        // delete and favorite steps above.
        Cursor words = db.fetchWords(animals, SortType.ByName, 30, false);
        words.moveToPosition(1);
        assertEquals("Muschi", words.getString(words.getColumnIndex("Translations")));

        click(a, R.id.transcription_text);
        setText(R.id.editor_name, "kæt");
        answer(DialogInterface.BUTTON_POSITIVE);
        // The transcription is shown as the stored text inside square brackets.
        assertEquals("[kæt]", text(a, R.id.transcription_text));

        ShadowTextToSpeech.addLanguageAvailability(new Locale("en"));
        // The init listener is fired by hand with SUCCESS after English is made available, which
        // is what makes the screen show its speech button.
        shadowOf(a.textToSpeech).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(View.VISIBLE, a.findViewById(R.id.speech_button).getVisibility());
        click(a, R.id.speech_button);
        assertEquals(text(a, R.id.screen_name), shadowOf(a.textToSpeech).getLastSpokenText());

        click(a, R.id.twitter_button);
        Intent twitter = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, twitter.getAction());
        // The URI is the twitter_search string filled with the encoded header text and the source
        // language code.
        assertEquals(Uri.parse(a.getString(R.string.twitter_search, Uri.encode(text(a, R.id.screen_name)), "en")),
                twitter.getData());

        // Words are stepped through by name: ant, cat, dog.
        touchFirstRow(a, -220);
        // The left swipe above moved forward from cat to dog; the right swipe below steps back to
        // cat.
        assertEquals(a.getString(R.string.translates_screen_name, "dog"), text(a, R.id.screen_name));
        touchFirstRow(a, 220);
        assertEquals(a.getString(R.string.translates_screen_name, "cat"), text(a, R.id.screen_name));
    }

    @Test
    public void searchListsMatchesAndOpensWords() {
        long animals = dictionary("Animals", "cat", "dog");
        long cat = db.insertWordIfUnique(animals, "cat");
        long dog = db.insertWordIfUnique(animals, "dog");
        db.addTranslations(cat, Arrays.asList("Katze"));

        Intent search = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "kat");
        SearchableActivity s = Robolectric.buildActivity(SearchableActivity.class, search).setup().get();
        // The query kat matches cat only through its translation Katze; dog has no translation and
        // is left out.
        assertEquals(1, s.getListAdapter().getCount());
        View row = row(s, 0);
        assertEquals("cat", text(row, R.id.row_extra_main_text));
        assertEquals("Katze", text(row, R.id.row_extra_support_text));
        assertEquals("Animals", text(row, R.id.row_extra_dictionary));
        assertEquals("en-de", text(row, R.id.row_extra_language));
        // A click with no touch before it (keyboard, accessibility) opens the word too.
        s.getListView().performItemClick(row, 0, cat);
        assertStarted(s, WordActivity.class, cat);
        touchFirstRow(s, 0);
        assertStarted(s, WordActivity.class, cat);

        // A VIEW intent whose data is just a word id makes the screen open that word and finish
        // during create.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(Long.toString(dog)));
        SearchableActivity v = Robolectric.buildActivity(SearchableActivity.class, view).create().get();
        assertStarted(v, WordActivity.class, dog);
        assertTrue(v.isFinishing());
    }
}
