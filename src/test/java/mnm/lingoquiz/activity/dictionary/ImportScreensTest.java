/*
 * Drives the import selector with its text, web, file and card-set tabs, then the review screen,
 * with background tasks run in place. Each test opens a tab through tab(), fills it in and presses
 * the selector's import button through process(). process() turns the intent started for a result
 * into a review screen. Imported words stay staged in the dictionary until the review saves them.
 * words(true) and words(false) read the staged and the saved names separately, so tests can check
 * both sides of a save or a cancel.
 */
package mnm.lingoquiz.activity.dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import app.database.DictionaryDatabase;
import app.importer.HtmlImportTask;
import app.quiz.Language;
import app.quiz.SortType;
import mnm.lingoquiz.LingoQuizApplication;
import mnm.lite.lingoquiz.R;

/**
 * The import screen, its four tabs and the review screen, run through TaskHelper against the
 * stand-in flashcard and translation services (stubs/start must have started them).
 */
@RunWith(RobolectricTestRunner.class)
public class ImportScreensTest {
    private LingoQuizApplication app;
    private DictionaryDatabase db;
    /**
     * The dictionary every import targets and the selector built on it; both are replaced on each
     * setUp call.
     */
    private Long dictId;
    private ImportSelectorActivity selector;
    /** Background work waiting to run, when a test holds it back. */
    private final List<Runnable> held = new ArrayList<>();

    @Before
    public void setUp() {
        app = (LingoQuizApplication) RuntimeEnvironment.getApplication();
        db = app.getAdapter();
        // Tasks run on the calling thread, so an import's work is done when the click returns;
        // aCancelledImportOpensNoReview replaces this with the held list.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        dictId = db.upsertDictionary(null, "Test", Language.ENGLISH, Language.GERMAN);
        selector = Robolectric.buildActivity(ImportSelectorActivity.class,
                new Intent(app, ImportSelectorActivity.class).putExtra("_id", dictId)).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Opens the tab as the device does: its activity is started from the tab's intent and becomes
     * the current activity of the screen's LocalActivityManager (Robolectric's TabHost only records
     * the tabs).
     */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T tab(String tag) throws Exception {
        // The TabHost shadow keeps the tab spec, whose content intent names the tab's activity
        // class.
        Intent intent = shadowOf(shadowOf(selector.getTabHost()).getSpecByTag(tag)).getContentAsIntent();
        Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        // LocalActivityRecord is a hidden nested class, so it is built by reflection from the tag
        // and intent, and setting its activity field makes the selector see this instance as the
        // resumed tab.
        Object record = ReflectionHelpers.callConstructor(
                Class.forName("android.app.LocalActivityManager$LocalActivityRecord"),
                ClassParameter.from(String.class, tag), ClassParameter.from(Intent.class, intent));
        ReflectionHelpers.setField(record, "activity", activity);
        ReflectionHelpers.setField(selector.getLocalActivityManager(), "mResumed", record);
        return activity;
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    private static void enter(View v) {
        // Only a key-down for Enter is sent, and the screens act on it without a matching key-up.
        v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        idle();
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** Presses the import button; returns the review screen it opens, or null. */
    private ImportCompleteActivity process() {
        click(selector, R.id.process_button);
        // A null start means the selector refused to import, which the tests pair with the
        // import_skip toast.
        ShadowActivity.IntentForResult started = shadowOf(selector).getNextStartedActivityForResult();
        if (started == null)
            return null;
        assertEquals(ImportCompleteActivity.class.getName(), started.intent.getComponent().getClassName());
        // The review receives the same dictionary id; the default of 0 would fail the comparison
        // if the extra were missing.
        assertEquals(dictId, (Long) started.intent.getLongExtra("_id", 0));
        return Robolectric.buildActivity(ImportCompleteActivity.class, started.intent).setup().get();
    }

    /** Names of the dictionary's words, staged by an import or saved, in name order. */
    private List<String> words(boolean imported) {
        List<String> names = new ArrayList<>();
        // Column 1 of the cursor holds the name, and the boolean chooses staged rows over saved
        // ones.
        Cursor c = db.fetchWordsBasic(dictId, SortType.ByName, imported);
        while (c.moveToNext())
            names.add(c.getString(1));
        c.close();
        return names;
    }

    private String note(String word) {
        // Reads the Note column straight from the Words table; moveToFirst is not checked, so the
        // word must exist.
        Cursor c = db.db.rawQuery("SELECT Note FROM Words WHERE DictId=? AND Name=?",
                new String[] { dictId.toString(), word });
        c.moveToFirst();
        String value = c.getString(0);
        c.close();
        return value;
    }

    private static String rowText(ListActivity screen, int position, int viewId) {
        ListView list = screen.getListView();
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(viewId)).getText().toString();
    }

    private static AlertDialog alert() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Saves in the review screen and checks that both screens close. */
    private void saveAndClose(ImportCompleteActivity review) {
        click(review, R.id.save_button);
        assertEquals(Activity.RESULT_OK, shadowOf(review).getResultCode());
        assertTrue(review.isFinishing());
        // Handing RESULT_OK to the selector, as if the review had returned it, makes the selector
        // finish as well.
        shadowOf(selector).receiveResult(new Intent(app, ImportCompleteActivity.class), Activity.RESULT_OK, null);
        assertTrue(selector.isFinishing());
    }

    private void assertToast(int message) {
        assertEquals(app.getString(message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void textTabImportsTheUniqueWordsAndSavesThem() throws Exception {
        ImportTextActivity text = tab("text");
        // The input gives cat, dog and the once each, lowercased and without punctuation, listed
        // by name.
        type(text, R.id.text_entry, "The cat, the DOG.\nThe cat!");

        ImportCompleteActivity review = process();

        assertEquals(Arrays.asList("cat", "dog", "the"), words(true));
        assertEquals(3, review.getListView().getCount());
        // Text imports carry no translations, so each row shows the no-translation text.
        assertEquals(app.getString(R.string.word_no_translation), rowText(review, 0, R.id.row_extra_support_text));
        saveAndClose(review);
        assertEquals(Arrays.asList("cat", "dog", "the"), words(false));
        // Saving moves the words from staged to saved, leaving nothing staged.
        assertEquals(Arrays.asList(), words(true));
    }

    @Test
    public void webTabImportsTheWordsOfTheLoadedPage() throws Exception {
        ImportWebActivity web = tab("web");
        WebView page = web.findViewById(R.id.web_view);
        ShadowWebView shadowPage = shadowOf(page);
        // A finished blank load leaves the web view with no returned HTML, so the process check
        // below has nothing to import.
        shadowPage.performSuccessfulPageLoadClientCallbacks();
        // Until a page has come back there is nothing to import.
        assertNull(process());
        assertToast(R.string.import_skip);

        type(web, R.id.url_text, "https://example.org/");
        enter(web.findViewById(R.id.url_text));
        assertEquals("https://example.org/", shadowPage.getLastLoadedUrl());
        // Entering the URL loads it and evaluates script reading innerHTML; the callback below
        // supplies that script's answer.
        assertTrue(shadowPage.getLastEvaluatedJavascript().contains("innerHTML"));
        // The page's HTML comes back JSON-encoded, as WebView hands it over.
        shadowPage.getLastEvaluatedJavascriptCallback()
                .onReceiveValue("\"<head></head><body><p>Green<br>tree</p><b>houses</b></body>\"");

        ImportCompleteActivity review = process();

        // Tags separate words, so Green and tree on either side of the br stay apart, and every
        // name is lowercased.
        assertEquals(Arrays.asList("green", "houses", "tree"), words(true));
        saveAndClose(review);
        assertEquals(Arrays.asList("green", "houses", "tree"), words(false));
        // Only br tags take the line break's replacement; b and other tags become spaces.
        assertEquals(" cat ,dog", new HtmlImportTask(db, app.getResources(), "").removeHtml("<b>cat</b><br>dog", false));
    }

    @Test
    public void fileTabIsNeverReady() throws Exception {
        tab("file");

        // The file tab never reports ready, so no progress dialog appears and nothing is staged.
        assertNull(process());

        assertToast(R.string.import_skip);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(Arrays.asList(), words(true));
    }

    @Test
    public void cramSearchListsTheSetsAndImportsThePickedOne() throws Exception {
        ImportFlexActivity flex = tab("flex");
        type(flex, R.id.search_text, "german vocabulary");
        enter(flex.findViewById(R.id.search_text));

        ListView list = flex.getListView();
        // 11 sets match: the first 10 and a notice row.
        assertEquals(11, list.getCount());
        assertEquals("German vocabulary: animals", rowText(flex, 0, R.id.row_set_title));
        // The description joins the set's term count and its own description with " / ".
        assertEquals("4 / Pets and farm animals", rowText(flex, 0, R.id.row_set_description));
        assertEquals(app.getString(R.string.flex_lite_limit, 11), rowText(flex, 10, R.id.row_set_description));
        // The notice row cannot be picked: nothing is selected yet.
        list.performItemClick(null, 10, 10);
        assertNull(process());
        assertToast(R.string.import_skip);

        // Item 0 picks the animals set; its four terms are staged with each card's second side as
        // the translation.
        list.performItemClick(null, 0, 0);
        ImportCompleteActivity review = process();

        assertEquals(Arrays.asList("cat", "cow", "dog", "horse"), words(true));
        assertEquals("die Katze", rowText(review, 0, R.id.row_extra_support_text));
        // The third side is kept as the word's note; an empty one stores nothing.
        assertEquals("noun", note("cat"));
        assertNull(note("cow"));
        saveAndClose(review);
        assertEquals(Arrays.asList("cat", "cow", "dog", "horse"), words(false));
    }

    @Test
    public void choosingQuizletSearchesAndImportsFromQuizlet() throws Exception {
        ImportFlexActivity flex = tab("flex");
        ImageButton select = flex.findViewById(R.id.btn_select);
        select.performClick();
        AlertDialog services = alert();
        // The stored service, Cram by default, is the one checked.
        assertEquals(0, services.getListView().getCheckedItemPosition());

        // Picking item 1 closes the dialog, stores the new service in preferences, and changes the
        // select button's icon and the credit text.
        shadowOf(services).clickOnItem(1);

        assertFalse(services.isShowing());
        assertEquals("quizlet", app.getPreferences().getFlexService());
        assertEquals(R.drawable.icon_flex_ql, shadowOf(select.getDrawable()).getCreatedFromResId());
        assertTrue(((TextView) flex.findViewById(R.id.powered_by)).getText().toString().contains("Quizlet"));

        type(flex, R.id.search_text, "French");
        click(flex, R.id.btn_go);
        assertEquals(2, flex.getListView().getCount());
        assertEquals("French vocabulary: food", rowText(flex, 0, R.id.row_set_title));
        assertEquals("3 / french, food", rowText(flex, 0, R.id.row_set_description));
        flex.getListView().performItemClick(null, 0, 0);

        ImportCompleteActivity review = process();

        assertEquals(Arrays.asList("bread", "cheese", "wine"), words(true));
        assertEquals("le pain", rowText(review, 0, R.id.row_extra_support_text));
        saveAndClose(review);
        assertEquals(Arrays.asList("bread", "cheese", "wine"), words(false));
    }

    @Test
    public void anEmptyQueryIsNotSearchedAndAFailedSearchSaysSo() throws Exception {
        ImportFlexActivity flex = tab("flex");

        // With the search box empty the too-short toast appears and the list stays empty.
        click(flex, R.id.btn_go);

        assertToast(R.string.flex_search_too_short);
        assertEquals(0, flex.getListView().getCount());

        // The stand-in refuses an over-long query, as the service does.
        type(flex, R.id.search_text, "german " + "a".repeat(200));
        click(flex, R.id.btn_go);
        assertToast(R.string.flex_search_error);
        assertEquals(0, flex.getListView().getCount());
    }

    @Test
    public void aCancelledImportOpensNoReview() throws Exception {
        // Tasks are added to held instead of run, so the progress dialog stays open until the test
        // runs them.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        ImportTextActivity text = tab("text");
        type(text, R.id.text_entry, "apple tree");
        click(selector, R.id.process_button);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());

        ((AlertDialog) progress).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The work finishing late reports to no one.
        held.forEach(Runnable::run);
        idle();

        // Cancelling dismisses the progress dialog, shows import_cancelled and never starts the
        // review, and the selector stays open.
        assertFalse(progress.isShowing());
        assertToast(R.string.import_cancelled);
        assertNull(shadowOf(selector).getNextStartedActivityForResult());
        assertFalse(selector.isFinishing());
    }

    @Test
    public void eachDuplicatesChoiceSavesAccordingly() throws Exception {
        // Each entry is the saved names plus whether the earlier cat row still exists: choice 0
        // keeps it and skips the new cat, 1 replaces it with the imported one, 2 keeps both
        // copies.
        String[] expected = { "[cat, dog] kept", "[cat, dog] replaced", "[cat, cat, dog] kept" };
        for (int choice = 0; choice < 3; choice++) {
            // setUp runs again so each choice gets a new dictionary and selector; the earlier ones
            // stay in the database but are not read.
            setUp();
            long cat = db.upsertWord(dictId, null, "cat");
            ImportTextActivity text = tab("text");
            type(text, R.id.text_entry, "cat dog");
            ImportCompleteActivity review = process();

            // Because the dictionary already holds cat, saving asks how to treat duplicates
            // instead of saving at once.
            click(review, R.id.save_button);
            AlertDialog options = alert();
            // The options dialog lists exactly the duplicates_options strings, and choice indexes
            // them.
            assertEquals(app.getResources().getStringArray(R.array.duplicates_options).length,
                    options.getListView().getCount());
            shadowOf(options).clickOnItem(choice);
            idle();

            assertTrue(review.isFinishing());
            Cursor c = db.fetchWordWithId(cat);
            assertEquals(expected[choice], words(false) + (c.getCount() > 0 ? " kept" : " replaced"));
            c.close();
        }
    }

    @Test
    public void reviewTranslatesDeletesAndAsksBeforeLeaving() throws Exception {
        ImportTextActivity text = tab("text");
        type(text, R.id.text_entry, "cat dog qwzx");
        ImportCompleteActivity review = process();

        // Translate fills in German translations for the known words; qwzx gets none and is row 2,
        // which the delete below removes.
        click(review, R.id.translate_button);
        assertEquals("Katze", rowText(review, 0, R.id.row_extra_support_text));
        assertEquals("Hund", rowText(review, 1, R.id.row_extra_support_text));

        ListView list = review.getListView();
        list.getAdapter().getView(2, null, list).findViewById(R.id.row_extra_delete).performClick();
        idle();
        assertEquals(Arrays.asList("cat", "dog"), words(true));
        assertEquals(2, list.getCount());

        // finish is intercepted to ask first; only the positive answer closes the review, with
        // RESULT_CANCELED and nothing saved.
        review.finish();
        assertFalse(review.isFinishing());
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(review.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(review).getResultCode());
        assertEquals(Arrays.asList(), words(false));
    }
}
