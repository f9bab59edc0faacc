/*
 * Wraps the app's default SharedPreferences with typed getters and setters over fixed keys, and
 * each setter commits at once. The constructor records the backing XML file and runs initialize,
 * which removes keys this class should not keep. restore runs initialize again after copying a
 * backup over that file, so the same cleanup applies to restored data. Widget settings use
 * per-widget keys made by appending the widget id to a prefix. backup and restore both call flush
 * before copying the file.
 */
package app.quiz;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import java.io.File;
import java.util.Hashtable;
import java.util.Map;

public final class AppSettings {
    public final Context context;
    /**
     * Path of the default preferences file: the parent of the files directory plus
     * shared_prefs/<package>_preferences.xml, the name that default SharedPreferences use. backup
     * and restore copy this file directly.
     */
    public final File settingsFile;
    /**
     * initialize replaces this reference, so after restore it points at preferences loaded from
     * the restored file.
     */
    public SharedPreferences prefs;

    public AppSettings(Context context) {
        this.context = context;
        settingsFile = new File(context.getFilesDir().getParentFile(),
                String.format("shared_prefs/%1$s_preferences.xml", context.getPackageName()));

        initialize();
    }

    private void initialize() {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // A stored "googleApi" value is deleted, so getTranslationServiceName falls back to
        // "googleTranslate".
        if ("googleApi".equals(prefs.getString("translationService", null))) {
            prefs.edit().remove("translationService").commit();
        }

        // When the package name contains "lite", the eight schedule, study and notification keys
        // are removed in one commit, so their getters return their defaults.
        if (context.getPackageName().contains("lite")) {
            prefs.edit().remove("enableSchedule")
                    .remove("scheduleTime")
                    .remove("studyMethod")
                    .remove("studyDictionary")
                    .remove("gentleNotifications")
                    .remove("enableStudyVoice")
                    .remove("suppressNotifications")
                    .remove("suppressNotificationsPeriod")
                    .commit();
        }
    }

    /**
     * Calls flush before copying so the copy holds the latest committed values; exceptions from
     * AppUtils.copyFile pass to the caller.
     */
    public void backup(File file) throws Exception {
        flush();

        AppUtils.copyFile(settingsFile, file);
    }

    /**
     * For each id it removes both widgetDictionary<id> and widgetUpdate<id>; id 12 clears
     * "widgetDictionary12" and "widgetUpdate12". Each removal commits on its own, and an empty
     * array does nothing.
     */
    public void deleteWidgetSettings(int[] widgetIDs) {
        for (int widgetId : widgetIDs) {
            prefs.edit().remove(new StringBuilder("widgetDictionary")
                    .append(Integer.toString(widgetId)).toString()).commit();
            prefs.edit().remove(new StringBuilder("widgetUpdate")
                    .append(Integer.toString(widgetId)).toString()).commit();
        }
    }

    /**
     * Commits an empty edit; backup and restore call this before touching the file.
     */
    public void flush() {
        prefs.edit().commit();
    }

    public void forceUpdate() {
        PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Analytics defaults to on when the key is absent, while the other boolean flags here default
     * to off.
     */
    public boolean getAnalyticsIsOn() {
        return prefs.getBoolean("enableAnalytics", true);
    }

    public boolean getAutoLookupEnabled() {
        return prefs.getBoolean("enableAutoLookup", false);
    }

    public boolean getAutoOpenEnabled() {
        return prefs.getBoolean("enableAutoOpen", false);
    }

    public boolean getAutoSaveEnabled() {
        return prefs.getBoolean("enableAutoSave", false);
    }

    /**
     * Defaults to 0 when unset, whereas the last-used dictionary ids default to Constants.NONE_ID
     * (-1).
     */
    public Long getDefaultDictionaryId() {
        return prefs.getLong("defaultDictionary", 0);
    }

    /**
     * Stored as the enum's int value and mapped back by SortType.FromInt; the default 0 is
     * Default, while word sorting defaults to 1, ByName.
     */
    public SortType getDictionarySortType() {
        return SortType.FromInt(prefs.getInt("dictionarySortingType", 0));
    }

    public boolean getEnableBuzzSound() {
        return prefs.getBoolean("enableBuzzSound", false);
    }

    public boolean getEnableLongTextAutoscroll() {
        return prefs.getBoolean("enableLongTextAutoscroll", false);
    }

    public Boolean getEnableStudySchedule() {
        return prefs.getBoolean("enableSchedule", false);
    }

    public String getFlexService() {
        return prefs.getString("flexService", "cram");
    }

    public boolean getIgnoreTypos() {
        return prefs.getBoolean("ignoreTypos", false);
    }

    public Long getLastUsedForMoveDictionaryId() {
        return prefs.getLong("lastUsedForMoveDictionaryId", Constants.NONE_ID);
    }

    public Long getLastUsedForSaveDictionaryId() {
        return prefs.getLong("lastUsedForSaveDictionaryId", Constants.NONE_ID);
    }

    public int getLearntLimit() {
        return prefs.getInt("answersToMarkLearnt", 30);
    }

    public String getLookupService() {
        return prefs.getString("lookupService", "colorDict");
    }

    public String getNativeLanguage() {
        return prefs.getString("nativeLangKey", null);
    }

    public boolean getRepeatWrongOnly() {
        return prefs.getBoolean("repeatWrongOnly", false);
    }

    public int getScheduleTime() {
        return prefs.getInt("scheduleTime", 60);
    }

    public String getSelectedLanguage() {
        return prefs.getString("selectedLanguage", "default");
    }

    /**
     * Copies every entry with its value turned into a string; a null value becomes "" because
     * Hashtable rejects null values.
     */
    public Map<String, String> getSettingsDump() {
        Map<String, String> copy = new Hashtable<>();
        Map<String, ?> all = prefs.getAll();

        for (String key : all.keySet()) {
            Object value = all.get(key);
            copy.put(key, value != null ? value.toString() : "");
        }

        return copy;
    }

    /**
     * Calls forceUpdate before reading; the key "gentleNotifications" is the same one
     * setSkipRepeats writes.
     */
    public Boolean getSkipRepeats() {
        forceUpdate();
        return prefs.getBoolean("gentleNotifications", false);
    }

    /**
     * The id is stored as a string and parsed: unset gives -1, and a non-numeric string makes
     * Long.parseLong throw NumberFormatException.
     */
    public Long getStudyDictionaryId() {
        return Long.parseLong(prefs.getString("studyDictionary", "-1"));
    }

    public String getStudyDirectionName() {
        return prefs.getString("studyDirection", "guessMixed");
    }

    public String getStudyMethod() {
        return prefs.getString("studyMethod", "type");
    }

    public boolean getStudyVoiceEnabled() {
        return prefs.getBoolean("enableStudyVoice", false);
    }

    public boolean getSuppressNotifications() {
        return prefs.getBoolean("suppressNotifications", false);
    }

    public String getSuppressNotificationsPeriod() {
        return prefs.getString("suppressNotificationsPeriod", "22:00-08:00");
    }

    public String getTranslationServiceName() {
        return prefs.getString("translationService", "googleTranslate");
    }

    /**
     * Reads the key "widgetDictionary" plus the widget id, so widget 3 reads "widgetDictionary3";
     * a widget with nothing stored yields Constants.NONE_ID, -1.
     */
    public long getWidgetDictionaryId(int widgetId) {
        return prefs.getLong(new StringBuilder("widgetDictionary")
                .append(Integer.toString(widgetId)).toString(), Constants.NONE_ID);
    }

    /**
     * Uses the same key scheme with the prefix "widgetUpdate"; unset gives 0.
     */
    public int getWidgetUpdateInterval(int widgetId) {
        return prefs.getInt(new StringBuilder("widgetUpdate")
                .append(Integer.toString(widgetId)).toString(), 0);
    }

    public SortType getWordSortType() {
        return SortType.FromInt(prefs.getInt("wordSortingType", 1));
    }

    public PercentSplit getWordsDistribution() {
        return new PercentSplit(prefs.getString("wordsDistribution", "80;10"));
    }

    public int getWordsPerSessionCount() {
        return prefs.getInt("wordsPerSession", 30);
    }

    /**
     * Compares the stored "recentVersion" with the installed versionCode. A higher code is stored
     * and true is returned, so only the first call after an upgrade reports it: stored 0 and
     * installed 7 gives true and stores 7, and the next call gives false. An equal or lower code
     * returns false without writing.
     */
    public boolean isVersionUpdated() {
        int currentVersion = prefs.getInt("recentVersion", 0);
        int version = currentVersion;
        try {
            version = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException ex) {
            // keep the stored version, so no update is reported
        }

        if (version > currentVersion) {
            prefs.edit().putInt("recentVersion", version).commit();
            return true;
        }

        return false;
    }

    public void restore(File backup) throws Exception {
        // Pending writes land first, then the cached preferences are dropped, so initialize
        // fetches prefs anew from the restored file and the removals apply to the restored values.
        flush();
        context.deleteSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(context));
        AppUtils.copyFile(backup, settingsFile);
        initialize();
    }

    public void setAutoLookupEnabled(boolean isEnabled) {
        prefs.edit().putBoolean("enableAutoLookup", isEnabled).commit();
    }

    public void setAutoOpenEnabled(boolean isEnabled) {
        prefs.edit().putBoolean("enableAutoOpen", isEnabled).commit();
    }

    public void setAutoSaveEnabled(boolean isEnabled) {
        prefs.edit().putBoolean("enableAutoSave", isEnabled).commit();
    }

    /**
     * id is unboxed for putLong, so it must not be null.
     */
    public void setDefaultDictionaryId(Long id) {
        prefs.edit().putLong("defaultDictionary", id).commit();
    }

    /**
     * Stores sortType.ToInt(), which FromInt turns back into the same constant.
     */
    public void setDictionarySortType(SortType sortType) {
        prefs.edit().putInt("dictionarySortingType", sortType.ToInt()).commit();
    }

    public void setEnableBuzzSound(boolean enable) {
        prefs.edit().putBoolean("enableBuzzSound", enable).commit();
    }

    public void setFlexService(String currentService) {
        prefs.edit().putString("flexService", currentService).commit();
    }

    public void setLastUsedForMoveDictionaryId(long id) {
        prefs.edit().putLong("lastUsedForMoveDictionaryId", id).commit();
    }

    public void setLastUsedForSaveDictionaryId(long id) {
        prefs.edit().putLong("lastUsedForSaveDictionaryId", id).commit();
    }

    public void setNativeLanguage(String value) {
        prefs.edit().putString("nativeLangKey", value).commit();
    }

    /**
     * Writes the "gentleNotifications" key that getSkipRepeats reads. When the package name
     * contains "lite", initialize removes it again the next time settings are created or restored.
     */
    public void setSkipRepeats(boolean value) {
        prefs.edit().putBoolean("gentleNotifications", value).commit();
    }

    public void setStudyVoiceEnabled(boolean enable) {
        prefs.edit().putBoolean("enableStudyVoice", enable).commit();
    }

    public void setSuppressNotifications(boolean suppress) {
        prefs.edit().putBoolean("suppressNotifications", suppress).commit();
    }

    public void setSuppressNotificationsPeriod(String value) {
        prefs.edit().putString("suppressNotificationsPeriod", value).commit();
    }

    /**
     * value is unboxed by putLong and must not be null; the key matches the one in
     * getWidgetDictionaryId and deleteWidgetSettings.
     */
    public void setWidgetDictionaryId(int widgetId, Long value) {
        prefs.edit().putLong(new StringBuilder("widgetDictionary")
                .append(Integer.toString(widgetId)).toString(), value).commit();
    }

    /**
     * The key matches the one in getWidgetUpdateInterval and deleteWidgetSettings.
     */
    public void setWidgetUpdateInterval(int widgetId, int value) {
        prefs.edit().putInt(new StringBuilder("widgetUpdate")
                .append(Integer.toString(widgetId)).toString(), value).commit();
    }

    public void setWordSortType(SortType sortType) {
        prefs.edit().putInt("wordSortingType", sortType.ToInt()).commit();
    }
}
