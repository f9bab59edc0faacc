// Stand-in for the wheel library's numeric adapter (no registry serves that library): the
// numbers from min to max, each shown as text, plain or through a format such as "%02d".
package kankan.wheel.widget.adapters;

import android.content.Context;

public class NumericWheelAdapter {
    private final int min;
    private final int max;
    private final String format;

    public NumericWheelAdapter(Context context, int min, int max, String format) {
        this.min = min;
        this.max = max;
        this.format = format;
    }

    public int getItemsCount() {
        return max - min + 1;
    }

    public String getItemText(int index) {
        int value = min + index;
        return format != null ? String.format(format, value) : Integer.toString(value);
    }
}
