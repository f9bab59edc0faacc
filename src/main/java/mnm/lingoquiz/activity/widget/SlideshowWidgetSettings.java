/*
 * Configures one home-screen slideshow widget instance: which dictionary it shows and how often it
 * updates. onCreate marks the result cancelled, reads the widget id from the launching intent and
 * loads that widget's saved settings into the two preferences. onApplyButtonClick saves them under
 * the widget id, redraws the widget and returns RESULT_OK with the id.
 */
package mnm.lingoquiz.activity.widget;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import preference.BasePreferenceActivity;

import app.quiz.AppSettings;
import app.widget.BaseSlideshowWidget;

import mnm.lingoquiz.LingoQuizApplication;
import mnm.lingoquiz.controls.DictionaryListPreference;
import mnm.lingoquiz.controls.WheelPreference;
import mnm.lite.lingoquiz.R;

/**
 * The widget settings activity.
 */
public final class SlideshowWidgetSettings extends BasePreferenceActivity {
    /** Id of widget instance. */
    public int widgetId;
    /** The preferences. */
    public AppSettings preferences;
    /** Choose dictionary for slideshow widget. */
    public DictionaryListPreference dictionaryPreference;
    /** The update interval preference. */
    public WheelPreference updateIntervalPreference;

    /**
     * Instantiates a new slideshow widget settings.
     */
    public SlideshowWidgetSettings() {
        super();
        // Stays invalid unless the launching intent supplies an id.
        widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    }

    /**
     * On apply button click.
     *
     * @param v the v
     */
    public void onApplyButtonClick(final View v) {
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        setResult(RESULT_OK, resultValue);

        // The list value is a dictionary id held as a string, with -1 for the random entry, so it
        // is parsed to a long.
        preferences.setWidgetDictionaryId(widgetId, Long.parseLong(dictionaryPreference.getValue()));
        preferences.setWidgetUpdateInterval(widgetId, updateIntervalPreference.getValue());
        // Redraws the widget right away with the new settings.
        BaseSlideshowWidget.updateAppWidget(this, widgetId);

        finish();
    }

    /**
     * On cancel button click.
     *
     * @param v the v
     */
    public void onCancelButtonClick(final View v) {
        finish();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.widget_preferences);
        setContentView(R.layout.widget_settings);
        // Set first, so leaving the screen without applying reports a cancelled configuration.
        setResult(RESULT_CANCELED);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
        }

        preferences = ((LingoQuizApplication)getApplication()).getPreferences();

        dictionaryPreference = (DictionaryListPreference)findPreference("widgetDictionary");
        // Settings are keyed by widget id, so each widget instance keeps its own dictionary and
        // interval.
        dictionaryPreference.setValue(Long.toString(preferences.getWidgetDictionaryId(widgetId)));
                
        updateIntervalPreference = (WheelPreference)findPreference("widgetUpdate");
        updateIntervalPreference.setValue(preferences.getWidgetUpdateInterval(widgetId));
    }
}
