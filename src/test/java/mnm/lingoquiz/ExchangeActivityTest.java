/*
 * Drives the screen that receives shared words, through either a plain-text SEND intent or an
 * EXTRA_WORD extra, and checks what it stored by counting rows in the Words table. With auto-save
 * off, it shows a dialog prefilled with the lowercased word and the last-used dictionary. With
 * auto-save on, it stores the word directly and finishes. With no dictionary at all, it only
 * reports that nothing was added. Each path ends in a toast built from the app's string resources,
 * which the helpers rebuild for comparison.
 */
package mnm.lingoquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.quiz.Language;

import mnm.lingoquiz.activity.dictionary.WordActivity;
import mnm.lite.lingoquiz.R;

@RunWith(RobolectricTestRunner.class)
public class ExchangeActivityTest {
    /**
     * JUnit builds a new test instance per test, so this reads the application Robolectric set up
     * for that test; withoutDictionaryNothingIsAdded relies on it holding no dictionary.
     */
    private final LingoQuizApplication app = (LingoQuizApplication) RuntimeEnvironment.getApplication();

    private static ExchangeActivity share(Intent intent) {
        return Robolectric.buildActivity(ExchangeActivity.class, intent).setup().get();
    }

    private static Intent sendText(String text) {
        return new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
    }

    /**
     * Matches the exact name, so a count of 1 shows both that the name was stored lowercased and
     * that no duplicate row was written.
     */
    private long count(Long dictionaryId, String name) {
        return DatabaseUtils.longForQuery(app.getAdapter().db, "SELECT COUNT(*) FROM Words WHERE DictId = ? AND Name = ?",
                new String[] {dictionaryId.toString(), name});
    }

    /**
     * Rebuilds the success toast with the pair fixed to en-de, because every dictionary in these
     * tests goes from English to German.
     */
    private String added(String word, String dictionary) {
        return app.getString(R.string.external_word_added, app.getString(R.string.app_name), word, dictionary, "en-de");
    }

    @Test
    public void sharedWordIsAddedThroughTheDialog() {
        Long first = app.getAdapter().upsertDictionary(null, "First", Language.ENGLISH, Language.GERMAN);
        Long second = app.getAdapter().upsertDictionary(null, "Second", Language.ENGLISH, Language.GERMAN);
        // Making the second dictionary the last used one shows that the spinner's first choice
        // comes from this preference and not from list order.
        app.getPreferences().setLastUsedForSaveDictionaryId(second);

        ExchangeActivity activity = share(sendText("House"));
        AlertDialog dialog = (AlertDialog) activity.dialog;
        assertTrue(dialog.isShowing());
        assertEquals("house", ((EditText) dialog.findViewById(R.id.word_name_editor)).getText().toString());
        Spinner dictionaries = dialog.findViewById(R.id.dictionary_selector);
        assertEquals((long) second, dictionaries.getSelectedItemId());
        // Finds the first dictionary by row id instead of assuming its position in the spinner.
        for (int i = 0; i < dictionaries.getCount(); i++) {
            if (dictionaries.getItemIdAtPosition(i) == first) {
                dictionaries.setSelection(i);
            }
        }
        ((CheckBox) dialog.findViewById(R.id.auto_open_check)).setChecked(true);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the main-looper work the positive button posted, so the save, the toast and the
        // started activity exist before the checks.
        ShadowLooper.idleMainLooper();

        assertEquals(1, count(first, "house"));
        assertEquals(0, count(second, "house"));
        // The dictionary chosen in the dialog becomes the new last-used one, and the checked box
        // turns auto-open on for later shares.
        assertEquals(first, app.getPreferences().getLastUsedForSaveDictionaryId());
        assertTrue(app.getPreferences().getAutoOpenEnabled());
        assertEquals(added("house", "First"), ShadowToast.getTextOfLatestToast());
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(WordActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withAutoSaveAWordIsAddedOnceWithoutTheDialog() {
        Long dictionary = app.getAdapter().upsertDictionary(null, "Basics", Language.ENGLISH, Language.GERMAN);
        app.getPreferences().setAutoSaveEnabled(true);

        // This intent has no action or type; the word comes only from the EXTRA_WORD extra.
        ExchangeActivity activity = share(new Intent().putExtra("EXTRA_WORD", "Tree"));
        assertNull(activity.dialog);
        assertTrue(activity.isFinishing());
        assertEquals(1, count(dictionary, "tree"));
        assertEquals(added("tree", "Basics"), ShadowToast.getTextOfLatestToast());

        // The same word shared again is not added a second time.
        share(sendText("TREE"));
        assertEquals(1, count(dictionary, "tree"));
    }

    @Test
    public void withoutDictionaryNothingIsAdded() {
        ExchangeActivity activity = share(sendText("house"));
        assertNull(activity.dialog);
        assertTrue(activity.isFinishing());
        assertEquals(app.getString(R.string.external_word_not_added, app.getString(R.string.app_name)),
                ShadowToast.getTextOfLatestToast());
    }
}
