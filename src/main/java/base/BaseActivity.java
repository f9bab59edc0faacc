/*
 * Gives list screens the interface language chosen in the settings, by passing the base context
 * through AppUtils.withDesiredLocale when it is attached.
 */
package base;

import android.app.ListActivity;
import android.content.Context;

import app.quiz.AppUtils;

/**
 * Base of the list screens: a ListActivity shown in the interface language chosen in the settings.
 */
public class BaseActivity extends ListActivity {

    @Override
    public void attachBaseContext(Context newBase) {
        // The locale is applied before any resources are read.
        super.attachBaseContext(AppUtils.withDesiredLocale(newBase));
    }
}
