/*
 * Sort orders with fixed int codes, which AppSettings stores, each mapped to a string resource for
 * display.
 */
package app.quiz;

import mnm.lite.lingoquiz.R;

public enum SortType {
    Default(0),
    ByName(1),
    BySize(2),
    ByProgress(3);

    public int value;

    SortType(int value) {
        this.value = value;
    }

    /**
     * Looks up by position, which works because each constant's value equals its ordinal; a value
     * outside 0 to 3 throws ArrayIndexOutOfBoundsException.
     */
    public static SortType FromInt(int value) {
        return SortType.class.getEnumConstants()[value];
    }

    public int ToInt() {
        return value;
    }

    public int getDescriptionResourceId() {
        switch (value) {
            case 0: {
                return R.string.sort_by_default;
            }
            case 1: {
                return R.string.sort_by_name;
            }
            case 2: {
                return R.string.sort_by_size;
            }
            case 3: {
                return R.string.sort_by_progress;
            }
            default:
                return 0;
        }
    }
}
