/*
 * Robolectric tests for the slideshow widget's configuration screen. A widget is placed through
 * SlideshowWidgetTest.place(), and the screen is opened with a configure intent for that widget
 * id. Buttons are found by their label text and clicked. The tests then check what the preferences
 * store for that widget id, the activity result and whether the screen finishes. Applying must
 * also redraw the placed widget right away.
 */
package mnm.lingoquiz.activity.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.quiz.Language;
import app.widget.SlideshowWidgetTest;

import mnm.lingoquiz.LingoQuizApplication;
import mnm.lite.lingoquiz.R;

@RunWith(RobolectricTestRunner.class)
public class SlideshowWidgetSettingsTest {
    private final LingoQuizApplication app = (LingoQuizApplication) RuntimeEnvironment.getApplication();

    private static SlideshowWidgetSettings open(Intent intent) {
        // setup() runs create, start and resume, so the screen can finish during setup when the
        // intent has no usable widget id.
        return Robolectric.buildActivity(SlideshowWidgetSettings.class, intent).setup().get();
    }

    private static Intent configure(int widgetId) {
        // The widget id goes in the standard AppWidgetManager extra that a host sends when it asks
        // for configuration.
        return new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
    }

    /**
     * Searches the view tree depth-first for a Button whose text equals the string resource, and
     * returns null when none matches.
     */
    private static Button button(View view, int textId) {
        if (view instanceof Button && ((Button) view).getText().toString().equals(view.getContext().getString(textId))) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = button(((ViewGroup) view).getChildAt(i), textId);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void click(Activity activity, int textId) {
        // A missing label makes button() return null, so the click fails with an exception rather
        // than doing nothing.
        button(activity.getWindow().getDecorView(), textId).performClick();
    }

    @Test
    public void applyStoresTheChoicesForThatWidgetAndUpdatesIt() throws Exception {
        Long dictionary = app.getAdapter().upsertDictionary(null, "Basics", Language.ENGLISH, Language.GERMAN);
        app.getAdapter().upsertWord(dictionary, null, "house");
        int widgetId = SlideshowWidgetTest.place(SlideshowWidgetProviderSmall.class);

        SlideshowWidgetSettings settings = open(configure(widgetId));
        // A new widget starts from the random choice; the list offers it and every dictionary.
        assertEquals("-1", settings.dictionaryPreference.getValue());
        assertEquals(2, settings.dictionaryPreference.getEntryValues().length);
        settings.dictionaryPreference.setValue(dictionary.toString());
        settings.updateIntervalPreference.setValue(90);
        // Applying stores both choices under this widget id, and returns RESULT_OK with the same
        // id in the result intent.
        click(settings, R.string.widget_apply);

        assertEquals((long) dictionary, app.getPreferences().getWidgetDictionaryId(widgetId));
        assertEquals(90, app.getPreferences().getWidgetUpdateInterval(widgetId));
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        assertEquals(widgetId, shadowOf(settings).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        assertTrue(settings.isFinishing());
        View widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId);
        // The widget now shows the only word of the chosen dictionary.
        assertEquals("house", ((TextView) widget.findViewById(R.id.widget_word_text)).getText().toString());
    }

    @Test
    public void withoutWidgetIdOrOnCancelNothingIsConfigured() throws Exception {
        SlideshowWidgetSettings settings = open(new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE));
        // With no widget id in the intent, the screen cancels and finishes during setup.
        assertTrue(settings.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(settings).getResultCode());

        int widgetId = SlideshowWidgetTest.place(SlideshowWidgetProviderLarge.class);
        settings = open(configure(widgetId));
        click(settings, R.string.widget_cancel);
        assertTrue(settings.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(settings).getResultCode());
        // Cancelling stores nothing, so the update interval read for this widget stays 0.
        assertEquals(0, app.getPreferences().getWidgetUpdateInterval(widgetId));
    }
}
