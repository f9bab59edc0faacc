/*
 * Offers the dictionaries as choices in a list preference, with a random-dictionary entry first,
 * and shows the chosen entry's label as its summary.
 */
package mnm.lingoquiz.controls;

import android.content.Context;
import android.database.Cursor;
import android.preference.ListPreference;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

import app.quiz.AppSettings;
import app.quiz.Dictionary;

import mnm.lingoquiz.LingoQuizApplication;
import mnm.lite.lingoquiz.R;

/**
 * The Class DictionaryListPreference.
 */
public final class DictionaryListPreference extends ListPreference {

    /**
     * Instantiates a new dictionary list preference.
     *
     * @param context the context
     * @param attrs the attrs
     */
    public DictionaryListPreference(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        LingoQuizApplication app = (LingoQuizApplication)getContext().getApplicationContext();
        AppSettings preferences = app.getPreferences();

        List<String> labels = new ArrayList<String>();
        List<String> values = new ArrayList<String>();
        // Entry 0 is the random choice with value -1; it comes ahead of the dictionaries, which
        // follow in the order fetched.
        labels.add(0, app.getString(R.string.random_dictionary));
        values.add(0, "-1");

        Cursor dictionaryList = app.getAdapter().fetchDictionaries(
                preferences.getDictionarySortType(),
                preferences.getLearntLimit());
        while (dictionaryList.moveToNext()) {
            labels.add(Dictionary.getFullName(dictionaryList));
            // Each value is the row's _id as a string, kept in step with its label by list index.
            values.add(Long.toString(dictionaryList.getLong(dictionaryList.getColumnIndex("_id"))));
        }
        dictionaryList.close();

        setEntries(labels.toArray(new String[0]));
        setEntryValues(values.toArray(new String[0]));

        String persistedValue = getPersistedString(null);
        // A stored id that is not in the list, such as a dictionary no longer returned, falls back
        // to -1 so the selection matches an entry.
        if (persistedValue == null || !values.contains(persistedValue)) {
            setValue("-1");
        }
    }

    /**
     * Gets the summary.
     *
     * @return the summary
     */
    @Override
    public CharSequence getSummary() {
        return getEntry();
    }

    @Override
    public void onDialogClosed(final boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        // Refreshes the summary only when the choice was confirmed.
        if (positiveResult) {
            notifyChanged();
        }
    }
}
