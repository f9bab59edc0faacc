/*
 * Edits notification settings in a dialog: a switch that suppresses notifications during a time
 * window, the window itself, and a skip-repeats switch. The window is stored as one string in the
 * form HH:MM-HH:MM. Opening the dialog parses it into four numeric wheels, and confirming writes
 * the wheels back in the same form. The wheel and checkbox fields are set only in
 * onCreateDialogView, so the methods that read them depend on the dialog having been created
 * first. The summary is built from the stored values, not from the widgets.
 */
package mnm.lingoquiz.controls;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import app.quiz.AppSettings;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

import mnm.lingoquiz.LingoQuizApplication;
import mnm.lite.lingoquiz.R;

/**
 * Shows dialog with preferences for notifications.
 */
public final class NotificationPatternPreference extends DialogPreference {
    /** The preferences. */
    public AppSettings preferences;

    /**
     * The four wheels hold the start and end hour and minute. Each adapter starts at 0, so a
     * wheel's item index equals its value.
     */
    public WheelView hoursFromWheel;
    public WheelView minutesFromWheel;
    public WheelView hoursToWheel;
    public WheelView minutesToWheel;
    public CheckBox suppressCheckBox;
    public CheckBox skipRepeatsCheckBox;

    /**
     * Instantiates a new notification pattern preference.
     *
     * @param context the context
     * @param attrs the attrs
     */
    public NotificationPatternPreference(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        preferences = ((LingoQuizApplication)context.getApplicationContext()).getPreferences();
    }

    /**
     * Apply current value.
     */
    private void applyCurrentValue() {
        suppressCheckBox.setChecked(preferences.getSuppressNotifications());
        skipRepeatsCheckBox.setChecked(preferences.getSkipRepeats());
        String period = preferences.getSuppressNotificationsPeriod();
        // Offsets follow the HH:MM-HH:MM layout; for 22:30-07:05 the four wheels get 22, 30, 7 and
        // 5.
        hoursFromWheel.setCurrentItem(extractValue(period, 0, 2, 23));
        minutesFromWheel.setCurrentItem(extractValue(period, 3, 5, 59));
        hoursToWheel.setCurrentItem(extractValue(period, 6, 8, 23));
        minutesToWheel.setCurrentItem(extractValue(period, 9, 11, 59));
    }

    /**
     * Enable time selection wheels.
     */
    private void enableWheels() {
        // The wheels can be changed only while suppression is checked.
        final boolean enabled = suppressCheckBox.isChecked();
        hoursFromWheel.setEnabled(enabled);
        minutesFromWheel.setEnabled(enabled);
        hoursToWheel.setEnabled(enabled);
        minutesToWheel.setEnabled(enabled);
    }

    /**
     * Extract and check value.
     *
     * @param period the period
     * @param from the from
     * @param to the to
     * @param maxValue the max value
     * @return the int
     */
    private int extractValue(
            final String period,
            final int from,
            final int to,
            final int maxValue) {
        int value = 0;
        try {
            // A string too short for the slice, a non-number, or a value above maxValue yields 0,
            // so a bad stored period opens the wheels at 0.
            value = Integer.parseInt(period.substring(from, to));
            if (value > maxValue) {
                value = 0;
            }
        } catch (Exception e) {
            value = 0;
        }
        return value;
    }

    /**
     * Inits the wheel.
     *
     * @param v the v
     * @param id the id
     * @param min the min
     * @param max the max
     * @param format the format
     * @return the wheel view
     */
    private WheelView initWheel(final View v, final int id, final int min, final int max, final String format) {
        WheelView wheel = (WheelView)v.findViewById(id);
        wheel.setViewAdapter(new NumericWheelAdapter(getContext(), min, max, format));
        wheel.setVisibleItems(3);
        return wheel;
    }

    /**
     * Gets the summary.
     *
     * @return the summary
     */
    @Override
    public CharSequence getSummary() {
        String period = preferences.getSuppressNotificationsPeriod();
        String summary = getContext().getString(
                R.string.pref_notifications_suppress,
                period.substring(0, 5),
                period.substring(6, 11));

        // When suppression is off, the time window is replaced by the whole-day text. The
        // skip-repeats text is appended in either case.
        summary = preferences.getSuppressNotifications()
                ? summary : getContext().getString(R.string.pref_notifications_whole_day);

        summary += preferences.getSkipRepeats()
                ? getContext().getString(R.string.pref_notifications_skip_repeats)
                : getContext().getString(R.string.pref_notifications_all);

        return summary;
    }

    /**
     * On create dialog view.
     *
     * @return the view
     */
    @Override
    public View onCreateDialogView() {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_notification_pattern, null);

        // Hours use the adapter's default format and minutes are zero-padded.
        hoursFromWheel = initWheel(view, R.id.wheel_hours_from, 0, 23, null);
        minutesFromWheel = initWheel(view, R.id.wheel_minutes_from, 0, 59, "%02d");
        hoursToWheel = initWheel(view, R.id.wheel_hours_to, 0, 23, null);
        minutesToWheel = initWheel(view, R.id.wheel_minutes_to, 0, 59, "%02d");
                
        skipRepeatsCheckBox = ((CheckBox)view.findViewById(R.id.skip_repeats));
        suppressCheckBox = ((CheckBox)view.findViewById(R.id.suppress_notifications));
        // Set before applyCurrentValue, so restoring the checkbox state also toggles the wheels.
        // The explicit enableWheels call covers the case where the state does not change.
        suppressCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> enableWheels());

        applyCurrentValue();
        enableWheels();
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
        // A cancelled dialog leaves the stored settings untouched.
        if (!positiveResult) {
            return;
        }

        preferences.setSkipRepeats(skipRepeatsCheckBox.isChecked());
        preferences.setSuppressNotifications(suppressCheckBox.isChecked());
        // Each part is zero-padded, so 7 h 5 min to 22 h 30 min becomes 07:05-22:30, matching the
        // offsets read by applyCurrentValue.
        preferences.setSuppressNotificationsPeriod(String.format(
                "%1$02d:%2$02d-%3$02d:%4$02d",
                hoursFromWheel.getCurrentItem(),
                minutesFromWheel.getCurrentItem(),
                hoursToWheel.getCurrentItem(),
                minutesToWheel.getCurrentItem()));

        // Refreshes the shown summary from the newly saved values.
        notifyChanged();
    }
}
