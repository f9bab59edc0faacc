/*
 * Applies the same locale wrapping as CoreActivity to PreferenceActivity, so the preference
 * screens, which must extend that class instead, also show the chosen language.
 */
package preference;

import android.content.Context;
import android.preference.PreferenceActivity;

import app.quiz.AppUtils;

/**
 * Root of the app's preference screens: the chosen interface language is applied to the base
 * context before any resources are read.
 */
public class BasePreferenceActivity extends PreferenceActivity {

	@Override
	public void attachBaseContext(Context newBase) {
		super.attachBaseContext(AppUtils.withDesiredLocale(newBase));
	}
}
