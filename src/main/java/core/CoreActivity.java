/*
 * Passes the incoming context through AppUtils.withDesiredLocale in attachBaseContext, so every
 * subclass resolves its resources in the chosen language.
 */
package core;

import android.app.Activity;
import android.content.Context;

import app.quiz.AppUtils;

/**
 * Root of the app's plain activities: the chosen interface language is applied to the base
 * context before any resources are read.
 */
public class CoreActivity extends Activity {

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(AppUtils.withDesiredLocale(newBase));
    }
}
