/*
 * Opens the preferences file once, in the constructor; MODE_PRIVATE limits it to this application,
 * and the same name always maps to the same file.
 */
package app.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Private preferences file of the given name.
 */
public class NamedStore {
    public final String name;
    public final SharedPreferences preferences;

    public NamedStore(Context context, String name) {
        this.name = name;
        this.preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
