package mnm.lingoquiz.controls;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

import mnm.lite.lingoquiz.R;

/**
 * The Class WheelPreference.
 */
public final class WheelPreference extends DialogPreference {

    /** The default value. */
    public int defaultValue;

    /** The value. */
    public int value;

    /** The hours wheel. */
    public WheelView hoursWheel;

    /** The minutes wheel. */
    public WheelView minutesWheel;

    /**
     * Instantiates a new wheel preference.
     *
     * @param context the context
     * @param attrs the attrs
     */
    public WheelPreference(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // The value is in minutes, 30 by default.
        defaultValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "defaultValue", 30);
        // The stored value is clamped to 1..1499 before first use.
        value = tuneCurrentValue(getPersistedInt(defaultValue));
    }

    /**
     * Apply current value.
     */
    private void applyCurrentValue() {
        // The item positions are hours and minutes; 90 selects item 1 and item 30.
        hoursWheel.setCurrentItem(value / 60);
        minutesWheel.setCurrentItem(value % 60);
    }

    /**
     * Tune current value.
     *
     * @param value the value
     * @return the int
     */
    private int tuneCurrentValue(final int value) {
        // Keeps the value between 1 minute and 24 hours 59 minutes (24 * 60 + 59 = 1499), so 0
        // becomes 1.
        return Math.min(1499, Math.max(1, value));
    }

    /**
     * Gets the summary.
     *
     * @return the summary
     */
    @Override
    public CharSequence getSummary() {
        // The summary uses the stored value unclamped. 90 uses the hours-and-minutes text, 120 the
        // hours-only text, and 45 or 0 the minutes-only text.
        int value = getPersistedInt(defaultValue);
        int hours = value / 60;
        int minutes = value % 60;
        int res = (hours != 0) ? ((minutes != 0) ? R.string.pref_period_value : R.string.pref_period_value_hours)
                : R.string.pref_period_value_minutes;
        return getContext().getString(res, hours, minutes);
    }

    /**
     * Gets the value.
     *
     * @return the value
     */
    public int getValue() {
        return value;
    }

    /**
     * On create dialog view.
     *
     * @return the view
     */
    @Override
    public View onCreateDialogView() {
        // The value is reloaded on each open, so a canceled edit is discarded.
        value = tuneCurrentValue(getPersistedInt(defaultValue));

        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_wheel, null);

        hoursWheel = (WheelView)view.findViewById(R.id.wheel_hours);
        hoursWheel.setViewAdapter(new NumericWheelAdapter(getContext(), 0, 24, null));
        hoursWheel.setVisibleItems(3);

        minutesWheel = (WheelView)view.findViewById(R.id.wheel_minutes);
        minutesWheel.setViewAdapter(new NumericWheelAdapter(getContext(), 0, 59, "%02d"));
        minutesWheel.setVisibleItems(3);

        applyCurrentValue();
        return view;
    }

    /**
     * On dialog closed.
     *
     * @param positiveResult the positive result
     */
    @Override
    public void onDialogClosed(final boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (!positiveResult) {
            return;
        }

        int hours = hoursWheel.getCurrentItem();
        int minutes = minutesWheel.getCurrentItem();
        // 1 hour and 30 minutes give 90; 0 and 0 give 0, which is saved as 1.
        int newValue = hours * 60 + minutes;

        value = tuneCurrentValue(newValue);
        // defaultValue follows the chosen value, so later reads fall back to it when nothing is
        // persisted.
        defaultValue = value;

        if (shouldPersist()) {
            persistInt(value);
        }

        notifyChanged();
    }

    /**
     * Sets the value.
     *
     * @param value the new value
     */
    public void setValue(final int value) {
        // Values outside 1..1499 are ignored. An accepted value is kept in memory only and is not
        // persisted here.
        if (1 <= value && value <= 1499) {
            this.value = value;
            defaultValue = value;
            // The wheels exist only once the dialog has been created.
            if (getDialog() != null) {
                applyCurrentValue();
            }
        }
    }
}
