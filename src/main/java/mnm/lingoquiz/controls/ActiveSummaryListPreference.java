package mnm.lingoquiz.controls;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

/**
 * The Class ActiveSummaryListPreference.
 */
public final class ActiveSummaryListPreference extends ListPreference {

    /**
     * Instantiates a new active summary list preference.
     *
     * @param context the context
     * @param attrs the attrs
     */
    public ActiveSummaryListPreference(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Gets the summary.
     *
     * @return the summary
     */
    @Override
    public CharSequence getSummary() {
        // The summary is the label of the selected entry, or null when the value matches no entry.
        return getEntry();
    }

    @Override
    public void onDialogClosed(final boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        // The summary is redrawn after every close, including a cancel.
        notifyChanged();
    }
}
