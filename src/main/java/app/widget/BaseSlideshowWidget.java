/*
 * Renders a home-screen slideshow widget that shows one dictionary word with its transcription and
 * translations, then schedules its own refresh. onUpdate runs updateAppWidget for each id. That
 * method reads the widget's interval and dictionary id from the application preferences, fetches
 * content from the application adapter, fills a RemoteViews and pushes it. Tapping the translation
 * or the no-data text, and the alarm set after each push, each send an update broadcast for that
 * widget alone, which starts the next pass. onDeleted removes the stored settings of removed
 * widgets.
 */
package app.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import app.quiz.AppUtils;
import app.quiz.Dictionary;
import app.quiz.DictionaryWordPair;

import mnm.lingoquiz.DashboardActivity;
import mnm.lingoquiz.LingoQuizApplication;
import mnm.lingoquiz.activity.dictionary.WordActivity;
import mnm.lingoquiz.activity.dictionary.WordListActivity;
import mnm.lingoquiz.activity.widget.SlideshowWidgetProviderLarge;
import mnm.lingoquiz.activity.widget.SlideshowWidgetProviderSmall;
import mnm.lingoquiz.activity.widget.SlideshowWidgetSettings;
import mnm.lite.lingoquiz.R;

public abstract class BaseSlideshowWidget extends AppWidgetProvider {
    /**
     * NO_HISTORY keeps the opened screen off the back stack once the user leaves it; MULTIPLE_TASK
     * together with NEW_TASK lets a new task start even when one for that activity already exists.
     */
    private static void configureIntent(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
    }

    /**
     * Refreshes one widget through the shared AppWidgetManager, for callers outside the provider
     * callbacks.
     */
    public static void updateAppWidget(Context context, int appWidgetId) {
        updateAppWidget(context, AppWidgetManager.getInstance(context), appWidgetId);
    }

    /**
     * Passes the record id in the "_id" extra; FLAG_CANCEL_CURRENT replaces any earlier matching
     * PendingIntent, so the extra is never stale.
     */
    private static PendingIntent getOpenActivityIntent(Context context, Class activityClass, long objectId) {
        Intent intent = new Intent(context.getApplicationContext(), activityClass);
        intent.setAction("android.intent.action.MAIN");
        intent.putExtra("_id", objectId);
        configureIntent(intent);
        return PendingIntent.getActivity(context, intent.hashCode(), intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Opens DashboardActivity and, unlike the other activity intents, sets only NEW_TASK.
     */
    private static PendingIntent getLaunchAppIntent(Context context) {
        Intent launchIntent = new Intent(context.getApplicationContext(), DashboardActivity.class);
        launchIntent.setAction("android.intent.action.MAIN");
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return PendingIntent.getActivity(context, launchIntent.hashCode(), launchIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * A provider class name ending in "Small" routes to the small provider, and any other name to
     * the large one. The single-element "appWidgetIds" array makes onUpdate refresh only this
     * widget, and using appWidgetId as the request code gives each widget its own PendingIntent,
     * which FLAG_UPDATE_CURRENT keeps current.
     */
    private static PendingIntent getShowNextIntent(Context context, String widgetClassName, int appWidgetId) {
        Intent nextIntent = new Intent(context.getApplicationContext(), widgetClassName.endsWith("Small") ? SlideshowWidgetProviderSmall.class : SlideshowWidgetProviderLarge.class);
        nextIntent.setAction("android.appwidget.action.APPWIDGET_UPDATE");
        nextIntent.putExtra("appWidgetIds", new int[]{appWidgetId});
        return PendingIntent.getBroadcast(context, appWidgetId, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Opens the settings screen with the configure action, using one PendingIntent per widget
     * through the request code.
     */
    private static PendingIntent getOpenSettingsIntent(Context context, int appWidgetId) {
        Intent settingsIntent = new Intent(context.getApplicationContext(), SlideshowWidgetSettings.class);
        settingsIntent.setAction("android.appwidget.action.APPWIDGET_CONFIGURE");
        settingsIntent.putExtra("appWidgetId", appWidgetId);
        configureIntent(settingsIntent);
        return PendingIntent.getActivity(context, appWidgetId, settingsIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private static void setVisibility(RemoteViews widgetView, boolean hasWord, boolean hasTranscription) {
        // The content panel and the no-data text are always shown exclusively.
        widgetView.setViewVisibility(R.id.widget_transcription_text, hasTranscription ? View.VISIBLE : View.GONE);
        widgetView.setViewVisibility(R.id.widget_content_panel, hasWord ? View.VISIBLE : View.GONE);
        widgetView.setViewVisibility(R.id.widget_no_data_text, hasWord ? View.GONE : View.VISIBLE);
    }

    /**
     * Does nothing and schedules no alarm when the manager has no info for the id. The layout
     * comes from info.initialLayout, so the same code fills both the small and the large variant.
     */
    private static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int id) {
        AppWidgetProviderInfo info = appWidgetManager.getAppWidgetInfo(id);
        if (info != null) {
            RemoteViews widgetView = new RemoteViews(context.getPackageName(), info.initialLayout);
            LingoQuizApplication application = (LingoQuizApplication) context.getApplicationContext();
            String className = info.provider.getClassName();
            int updateInterval = application.getPreferences().getWidgetUpdateInterval(id);
            long dictionaryId = application.getPreferences().getWidgetDictionaryId(id);
            // Default texts are set before the interval check, so with interval 0 the widget shows
            // only these and gets no click targets and no alarm.
            widgetView.setTextViewText(R.id.widget_details_text, context.getString(R.string.widget_initializing));
            widgetView.setTextViewText(R.id.widget_no_data_text, context.getString(R.string.widget_no_data));
            if (updateInterval != 0) {
                String dictionaryName = "";
                String word = "";
                String description = "";
                String transcription = "";
                String translation = "";
                // Content may be null or may hold a dictionary with no word; both cases leave the
                // no-data text visible.
                DictionaryWordPair content = application.getAdapter().fetchWidgetContent(dictionaryId);
                if (content != null) {
                    Dictionary dictionary = content.dictionary;
                    dictionaryName = dictionary.name;
                    description = context.getString(R.string.words_screen_description, dictionary.getLanguageDescription(), dictionary.getWordsCount());
                    if (content.word != null) {
                        word = content.word.question;
                        transcription = content.word.transcription;
                        // Only a non-empty transcription is wrapped, so an empty or null one stays
                        // empty and later hides its view.
                        if (!TextUtils.isEmpty(transcription)) {
                            transcription = AppUtils.wrapTranscription(transcription);
                        }
                        // The small layout puts all translations on one line, so [house, home]
                        // becomes "house; home".
                        if (info.initialLayout == R.layout.widget_view_small) {
                            translation = TextUtils.join("; ", content.word.translations);
                        } else {
                            for (int i = 0; i < content.word.translations.size(); i++) {
                                // One line per translation, e.g. "★ house\n" when the matching
                                // favoriteFlags entry is non-zero and "☆ house\n" when it is
                                // 0. favoriteFlags needs at least as many entries as
                                // translations.
                                translation = translation + String.format("%1$s %2$s\n", ((Integer) content.word.favoriteFlags.get(i)).intValue() == 0 ? "☆" : "★", content.word.translations.get(i));
                            }
                        }
                        // Tapping the word opens WordActivity for this word; the dictionary link
                        // below is set even when there is no word.
                        widgetView.setOnClickPendingIntent(R.id.widget_word_text, getOpenActivityIntent(context, WordActivity.class, content.word.wordId));
                    }
                    widgetView.setOnClickPendingIntent(R.id.widget_dictionary_text, getOpenActivityIntent(context, WordListActivity.class, dictionary.id));
                }
                setVisibility(widgetView, content != null && content.word != null, !TextUtils.isEmpty(transcription));
                widgetView.setTextViewText(R.id.widget_word_text, word);
                widgetView.setTextViewText(R.id.widget_translation_text, translation);
                widgetView.setTextViewText(R.id.widget_dictionary_text, dictionaryName);
                widgetView.setTextViewText(R.id.widget_details_text, description);
                widgetView.setTextViewText(R.id.widget_transcription_text, transcription);
                // The RemoteViews is built fresh on each pass, so every click target must be
                // attached again. The next-slide broadcast sits on both the translation and the
                // no-data text, so a tap works with or without a word.
                widgetView.setOnClickPendingIntent(R.id.widget_app_icon, getLaunchAppIntent(context));
                widgetView.setOnClickPendingIntent(R.id.widget_setings_button, getOpenSettingsIntent(context, id));
                widgetView.setOnClickPendingIntent(R.id.widget_translation_text, getShowNextIntent(context, className, id));
                widgetView.setOnClickPendingIntent(R.id.widget_no_data_text, getShowNextIntent(context, className, id));
            }
            appWidgetManager.updateAppWidget(id, widgetView);
            // ELAPSED_REALTIME does not wake the device. Interval 5 gives 5*60*1000 = 300000
            // ms; the product is an int, valid up to 35791 minutes. Reusing the same PendingIntent
            // replaces any pending alarm, so a manual tap restarts the countdown instead of adding
            // a second one.
            if (updateInterval != 0) {
                // Schedule the next slide after the configured number of minutes
                ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + updateInterval * 60 * 1000, getShowNextIntent(context, className, id));
            }
        }
    }

    /**
     * Removes the stored per-widget settings of every deleted id after the framework's own
     * handling.
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        ((LingoQuizApplication) context.getApplicationContext()).getPreferences().deleteWidgetSettings(appWidgetIds);
    }

    /**
     * System updates, taps and alarms all send the update action, so they all reach this loop.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }
    }

    /**
     * Delegates to AppWidgetProvider, which dispatches update and delete broadcasts to onUpdate
     * and onDeleted.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
    }
}
