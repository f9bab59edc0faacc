/*
 * Checks the two slideshow home-screen widgets end to end. place reads the provider xml named in
 * the manifest and binds a widget id the way a launcher would. deliver builds the receiver named
 * by an intent and returns what the widget now shows. Each widget id keeps its dictionary and
 * update interval in preferences. An update draws the word and schedules an alarm whose saved
 * intent is the next update, and removing a widget deletes its settings.
 */
package app.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;
import org.xmlpull.v1.XmlPullParser;

import app.quiz.Language;

import mnm.lingoquiz.LingoQuizApplication;
import mnm.lingoquiz.activity.widget.SlideshowWidgetProviderLarge;
import mnm.lingoquiz.activity.widget.SlideshowWidgetProviderSmall;
import mnm.lingoquiz.activity.widget.SlideshowWidgetSettings;
import mnm.lite.lingoquiz.R;

@RunWith(RobolectricTestRunner.class)
public class SlideshowWidgetTest {
    /**
     * The android XML namespace, needed to read the attributes of the provider xml.
     */
    private static final String ANDROID = "http://schemas.android.com/apk/res/android";
    /**
     * A static counter, so widget ids never repeat within the test process, even across tests.
     */
    private static int nextId = 1;

    private final LingoQuizApplication app = (LingoQuizApplication) RuntimeEnvironment.getApplication();

    /** Places a widget as a home screen does: the manifest's receiver names the provider xml. */
    public static int place(Class<? extends BaseSlideshowWidget> provider) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ComponentName component = new ComponentName(context, provider);
        // GET_META_DATA is required, otherwise metaData would not carry the id of the provider
        // xml.
        ActivityInfo receiver = context.getPackageManager().getReceiverInfo(component, PackageManager.GET_META_DATA);
        XmlResourceParser xml = context.getResources().getXml(receiver.metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER));
        // Skips ahead to the root element, the first start tag, which holds the provider
        // attributes.
        while (xml.next() != XmlPullParser.START_TAG) {
        }
        assertEquals(SlideshowWidgetSettings.class.getName(), xml.getAttributeValue(ANDROID, "configure"));
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = component;
        // The initial layout is copied so the shadow manager can inflate the views this widget
        // reports.
        info.initialLayout = xml.getAttributeResourceValue(ANDROID, "initialLayout", 0);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        shadowOf(manager).addInstalledProvider(info);
        int id = nextId++;
        shadowOf(manager).bindAppWidgetId(id, component);
        return id;
    }

    /** Delivers a broadcast to the receiver it names and returns what the widget shows. */
    public static View deliver(Intent intent, int id) {
        Context context = RuntimeEnvironment.getApplication();
        // A new receiver of the class named in the intent is built for each broadcast, as the
        // system does. That lets a saved alarm intent be delivered in the same way.
        BaseSlideshowWidget receiver = (BaseSlideshowWidget) ReflectionHelpers.callConstructor(
                ReflectionHelpers.loadClass(context.getClassLoader(), intent.getComponent().getClassName()));
        receiver.onReceive(context, intent);
        return shadowOf(AppWidgetManager.getInstance(context)).getViewFor(id);
    }

    private View update(Class<? extends BaseSlideshowWidget> provider, int id) {
        // The update lists only this widget id, so only that widget is redrawn.
        return deliver(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setClass(app, provider)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}), id);
    }

    private int placeConfigured(Class<? extends BaseSlideshowWidget> provider, long dictionaryId, int minutes) throws Exception {
        int id = place(provider);
        // Both settings are stored under the widget id.
        app.getPreferences().setWidgetDictionaryId(id, dictionaryId);
        app.getPreferences().setWidgetUpdateInterval(id, minutes);
        return id;
    }

    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    private static void assertShowsWord(View widget, boolean shown) {
        // The word panel and the no-data text are never shown together.
        assertEquals(shown ? View.VISIBLE : View.GONE, widget.findViewById(R.id.widget_content_panel).getVisibility());
        assertEquals(shown ? View.GONE : View.VISIBLE, widget.findViewById(R.id.widget_no_data_text).getVisibility());
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void widgetsShowAWordOfTheirDictionaryAndTheNextAfterTheInterval() throws Exception {
        Long dictionary = app.getAdapter().upsertDictionary(null, "Basics", Language.ENGLISH, Language.GERMAN);
        long word = app.getAdapter().upsertWord(dictionary, null, "house");
        app.getAdapter().upsertTranscription(word, "haus");
        app.getAdapter().upsertTranslation(word, null, "Haus");
        app.getAdapter().upsertTranslation(word, null, "Heim");
        // Heim is made a non-favorite with raw SQL rather than through the adapter.
        app.getAdapter().db.execSQL("UPDATE Translations SET IsFavorite = 0 WHERE Name = 'Heim'");

        int large = placeConfigured(SlideshowWidgetProviderLarge.class, dictionary, 5);
        View widget = update(SlideshowWidgetProviderLarge.class, large);
        assertShowsWord(widget, true);
        assertEquals("house", text(widget, R.id.widget_word_text));
        assertEquals("[haus]", text(widget, R.id.widget_transcription_text));
        // A favorite gets a filled star and any other translation an empty one, each on its own
        // line.
        assertEquals("★ Haus\n☆ Heim\n", text(widget, R.id.widget_translation_text));
        assertEquals("Basics", text(widget, R.id.widget_dictionary_text));
        // The details line gets the language pair "en-de" and the word count "1".
        assertEquals(app.getString(R.string.words_screen_description, "en-de", "1"), text(widget, R.id.widget_details_text));

        // The large widget's next slide is due after its 5 minutes.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        // 5 minutes is 300,000 ms after the current elapsed time.
        assertEquals(SystemClock.elapsedRealtime() + 5 * 60 * 1000, alarm.triggerAtTime);
        Intent next = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(SlideshowWidgetProviderLarge.class.getName(), next.getComponent().getClassName());

        // Although its dictionary id is -1, the small widget still finds the one word.
        int small = placeConfigured(SlideshowWidgetProviderSmall.class, -1, 5);
        View smallWidget = update(SlideshowWidgetProviderSmall.class, small);
        // The small widget joins translations with "; " and shows no stars.
        assertEquals("Haus; Heim", text(smallWidget, R.id.widget_translation_text));

        app.getAdapter().deleteWord(word);
        // Delivering the saved alarm intent redraws the large widget after its word was deleted.
        widget = deliver(next, large);
        // An empty dictionary still names itself, but there is no word to show.
        assertShowsWord(widget, false);
        assertEquals("Basics", text(widget, R.id.widget_dictionary_text));
    }

    @Test
    public void withoutDictionaryOrIntervalTheWidgetShowsPlaceholders() throws Exception {
        int unconfigured = place(SlideshowWidgetProviderLarge.class);
        View widget = update(SlideshowWidgetProviderLarge.class, unconfigured);
        // Without settings the widget shows the initializing text and schedules no alarm.
        assertEquals(app.getString(R.string.widget_initializing), text(widget, R.id.widget_details_text));
        assertNull(alarms().peekNextScheduledAlarm());

        int empty = placeConfigured(SlideshowWidgetProviderSmall.class, -1, 1);
        widget = update(SlideshowWidgetProviderSmall.class, empty);
        assertShowsWord(widget, false);
        assertEquals(app.getString(R.string.widget_no_data), text(widget, R.id.widget_no_data_text));
        // With no word to show, the word text is cleared to an empty string.
        assertEquals("", text(widget, R.id.widget_word_text));
    }

    @Test
    public void removingAWidgetRemovesItsSettings() throws Exception {
        int kept = placeConfigured(SlideshowWidgetProviderLarge.class, 3, 10);
        int removed = placeConfigured(SlideshowWidgetProviderLarge.class, 3, 10);
        // Deletion arrives with the single EXTRA_APPWIDGET_ID, not the array that updates use.
        new SlideshowWidgetProviderLarge().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, removed));
        // A removed widget reads back the defaults: interval 0 and dictionary -1. The other widget
        // keeps its settings.
        assertEquals(0, app.getPreferences().getWidgetUpdateInterval(removed));
        assertEquals(-1, app.getPreferences().getWidgetDictionaryId(removed));
        assertEquals(10, app.getPreferences().getWidgetUpdateInterval(kept));
        assertEquals(3, app.getPreferences().getWidgetDictionaryId(kept));
    }
}
