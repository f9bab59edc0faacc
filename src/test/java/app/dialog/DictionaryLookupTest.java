/*
 * Checks what a long press on a word in the word list does. It either starts the external
 * dictionary app chosen in the "lookupService" preference, with the word as the query, or shows a
 * toast saying why no lookup happens. Apps are "installed" by registering an activity and an
 * intent filter with Robolectric's package manager. Each press builds a new WordListActivity over
 * a new dictionary holding "house".
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.quiz.Language;

import mnm.lingoquiz.LingoQuizApplication;
import mnm.lingoquiz.activity.dictionary.WordListActivity;
import mnm.lite.lingoquiz.R;

@RunWith(RobolectricTestRunner.class)
public class DictionaryLookupTest {
    private final LingoQuizApplication app = (LingoQuizApplication) RuntimeEnvironment.getApplication();

    /** Makes an app with an activity answering the given action "installed". */
    private void install(String packageName, String action) {
        // The DEFAULT category is added because implicit intents resolve only to filters that
        // declare it.
        ComponentName activity = new ComponentName(packageName, packageName + ".Lookup");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(activity);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(activity, filter);
    }

    private void useService(String name) {
        // commit writes synchronously, so the next lookup already reads the new service.
        app.getPreferences().prefs.edit().putString("lookupService", name).commit();
    }

    /** Opens the word list of a dictionary holding "house" and long-presses its row. */
    private WordListActivity longPressWord() {
        Long dictionary = app.getAdapter().upsertDictionary(null, "Basics", Language.ENGLISH, Language.GERMAN);
        app.getAdapter().upsertWord(dictionary, null, "house");
        WordListActivity list = Robolectric.buildActivity(WordListActivity.class,
                new Intent(app, WordListActivity.class).putExtra("_id", dictionary)).setup().get();
        ListView rows = list.getListView();
        rows.getChildAt(0).performLongClick();
        // The long press posts work to the main looper, and idling runs it before the started
        // intent is read.
        ShadowLooper.idleMainLooper();
        return list;
    }

    @Test
    public void longPressStartsTheChosenDictionaryApp() {
        install("com.socialnmobile.colordict", "colordict.intent.action.SEARCH");
        // No service has been set yet, so this press shows the default choice, which goes to the
        // installed ColorDict app.
        Intent started = shadowOf(longPressWord()).getNextStartedActivity();
        assertEquals("colordict.intent.action.SEARCH", started.getAction());
        assertEquals("com.socialnmobile.colordict", started.getPackage());
        assertEquals("house", started.getStringExtra("EXTRA_QUERY"));

        // Without the full edition, GoldenDict's free edition is asked.
        install("mobi.goldendict.android.free", "colordict.intent.action.SEARCH");
        useService("goldenDict");
        started = shadowOf(longPressWord()).getNextStartedActivity();
        // Only the free edition is installed, so the intent is addressed to it.
        assertEquals("mobi.goldendict.android.free", started.getPackage());
    }

    @Test
    public void lookupWithoutTheAppOrServiceOnlyTellsWhy() {
        useService("fora");
        WordListActivity list = longPressWord();
        // Nothing is started, and the toast names the chosen service as the reason.
        assertNull(shadowOf(list).getNextStartedActivity());
        assertEquals(app.getString(R.string.lookup_impossible, app.getString(R.string.lookup_name_fora)),
                ShadowToast.getTextOfLatestToast());

        useService("none");
        // lookup is called directly here. With the "none" service it only shows the disabled
        // message, whose resource name is used as it stands.
        DictionaryLookup.lookup(list, "house");
        assertEquals(app.getString(R.string.loolup_disabled), ShadowToast.getTextOfLatestToast());
    }
}
