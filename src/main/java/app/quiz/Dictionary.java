/*
 * Holds a dictionary's id, name, language pair and word count. Static helpers build display
 * strings from a cursor row's Name, FromLang and ToLang columns.
 */
package app.quiz;

import android.database.Cursor;

public final class Dictionary {
    public Language fromLanguage;
    public Language toLanguage;
    public String name;
    public Long wordCount;
    public Long id;

    public Dictionary(Long id, String name, Language fromLng, Language toLng, Long wordCount) {
        this.id = id;
        this.name = name;
        this.fromLanguage = fromLng;
        this.toLanguage = toLng;
        this.wordCount = wordCount;
    }

    public static String getLanguage(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex("FromLang")) +
                '-' + cursor.getString(cursor.getColumnIndex("ToLang"));
    }

    /**
     * A row with Name "Verbs", FromLang "en" and ToLang "de" gives "Verbs (en-de)".
     */
    public static String getFullName(Cursor cursor) {
        return String.format("%1$s (%2$s-%3$s)",
                cursor.getString(cursor.getColumnIndex("Name")),
                cursor.getString(cursor.getColumnIndex("FromLang")),
                cursor.getString(cursor.getColumnIndex("ToLang")));
    }

    public String getLanguageDescription() {
        return fromLanguage.toString() + '-' + toLanguage.toString();
    }

    /**
     * wordCount must be non-null here.
     */
    public String getWordsCount() {
        return wordCount.toString();
    }
}
