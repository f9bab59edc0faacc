package mnm.lingoquiz.controls;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import mnm.lite.lingoquiz.R;

/**
 * The Class SeekBarPreference.
 */
public final class SeekBarPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener {

    /** The min value. */
    public final int minValue;

    /** The max value. */
    public final int maxValue;

    /** The default value. */
    public final int defaultValue;

    /** The current value. */
    public int currentValue;

    /** The current value text. */
    public TextView currentValueText;

    /** The seek bar. */
    public SeekBar seekBar;

    /**
     * Instantiates a new seek bar preference.
     *
     * @param context the context
     * @param attrs the attrs
     */
    public SeekBarPreference(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // The range comes from the app's minValue and maxValue attributes, 0 and 100 by default.
        // The default comes from android:defaultValue and is 50 when absent.
        minValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res-auto", "minValue", 0);
        maxValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res-auto", "maxValue", 100);
        defaultValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "defaultValue", 50);
    }

    /**
     * Gets the summary.
     *
     * @return the summary
     */
    @Override
    public CharSequence getSummary() {
        // The summary is a format pattern with one integer slot; "%d words" with a stored 10 gives
        // "10 words".
        return String.format(super.getSummary().toString(), getPersistedInt(defaultValue));
    }

    /**
     * On create dialog view.
     *
     * @return the view
     */
    @Override
    public View onCreateDialogView() {
        // The value is reloaded on each open, so a canceled dialog leaves no trace in the next
        // one.
        currentValue = getPersistedInt(defaultValue);
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_slider, null);

        TextView minValueText = (TextView)view.findViewById(R.id.min_value);
        minValueText.setText(Integer.toString(minValue));

        TextView maxValueText = (TextView)view.findViewById(R.id.max_value);
        maxValueText.setText(Integer.toString(maxValue));

        seekBar = (SeekBar)view.findViewById(R.id.seek_bar);
        // The bar works in offsets from minValue; with 5..20 it spans 0..15, and a value of 12
        // sits at progress 7.
        seekBar.setMax(maxValue - minValue);
        seekBar.setProgress(currentValue - minValue);
        seekBar.setOnSeekBarChangeListener(this);

        currentValueText = (TextView)view.findViewById(R.id.current_value);
        currentValueText.setText(Integer.toString(currentValue));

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
        // On cancel the stored value is left alone, although currentValue may still hold the
        // dragged value.
        if (!positiveResult) {
            return;
        }

        if (shouldPersist()) {
            // The value is saved only when persistence applies, but listeners are notified either
            // way.
            persistInt(currentValue);
        }
        notifyChanged();
    }

    /**
     * On progress changed.
     *
     * @param seekBar the seek bar
     * @param progress the progress
     * @param fromUser the from user
     */
    @Override
    public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
        // This reverses the offset: with minValue 5, progress 7 gives 12.
        currentValue = progress + minValue;
        currentValueText.setText(Integer.toString(currentValue));
    }

    /**
     * On start tracking touch.
     *
     * @param seekBar the seek bar
     */
    @Override
    public void onStartTrackingTouch(final SeekBar seekBar) {
    }

    /**
     * On stop tracking touch.
     *
     * @param seekBar the seek bar
     */
    @Override
    public void onStopTrackingTouch(final SeekBar seekBar) {
    }
}
