/*
 * Sends a word to the external dictionary or translation app chosen in the preferences. lookup
 * reads the service name, and getLookupIntent maps it to an intent plus the string resource for
 * that app's display name. The intent is started only if some activity resolves it; otherwise a
 * toast names the missing app. An unknown service name yields null, which lookup reports as lookup
 * being disabled.
 */
package app.dialog;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.view.Gravity;
import android.widget.Toast;

import app.quiz.Pair;

import java.util.List;

import mnm.lingoquiz.LingoQuizApplication;
import mnm.lite.lingoquiz.R;

public final class DictionaryLookup {

	private static Intent getColorDictLookupIntent(String term) {
		Intent intent = new Intent("colordict.intent.action.SEARCH");
		intent.setPackage("com.socialnmobile.colordict");
		intent.putExtra("EXTRA_GRAVITY", Gravity.BOTTOM);
		intent.putExtra("EXTRA_MARGIN_TOP", 90);
		intent.putExtra("EXTRA_QUERY", term);
		return intent;
	}

	/**
	 * Uses the same action and extras as getColorDictLookupIntent and differs only in the target
	 * package, which fullEdition chooses.
	 */
	private static Intent getGoldenDictLookupIntent(String term,
			boolean fullEdition) {
		Intent intent = new Intent("colordict.intent.action.SEARCH");
		intent.setPackage(fullEdition ? "mobi.goldendict.android"
				: "mobi.goldendict.android.free");
		intent.putExtra("EXTRA_GRAVITY", Gravity.BOTTOM);
		intent.putExtra("EXTRA_MARGIN_TOP", 90);
		intent.putExtra("EXTRA_QUERY", term);
		return intent;
	}

	private static Intent getForaDictLookupIntent(String term) {
		Intent intent = new Intent("com.ngc.fora.action.LOOKUP");
		intent.setPackage("com.ngc.fora");
		intent.putExtra("HEADWORD", term);
		return intent;
	}

	private static Intent getLingvoLookupIntent(String term) {
		Intent intent = new Intent("org.openintents.action.TRANSLATE");
		intent.setPackage("com.abbyy.mobile.lingvo.market");
		intent.putExtra("android.intent.extra.TEXT", term);
		return intent;
	}

	private static Intent getTranslateLookupIntent(String term) {
		Intent intent = new Intent("android.intent.action.SEND");
		// The explicit component targets that one activity directly, so no intent filter or MIME
		// type is needed.
		intent.setComponent(new ComponentName("com.google.android.apps.translate",
				"com.google.android.apps.translate.TranslateActivity"));
		intent.putExtra("android.intent.extra.TEXT", term);
		return intent;
	}

	private static Intent getMultitranLookupIntent(String term) {
		Intent intent = new Intent("android.intent.action.SEND");
		intent.putExtra("android.intent.extra.TEXT", term);
		intent.setPackage("com.suvorov.newmultitran");
		// The MIME type is set because a SEND intent is matched against filters by data type as
		// well as by action.
		intent.setType("text/plain");
		return intent;
	}

	private static Pair<Intent, Integer> getLookupIntent(Activity context,
			String serviceName, String term) {
		// The names are compared case-sensitively. A null serviceName throws here, and any
		// unmatched name returns null.
		if (serviceName.equals("colorDict")) {
			return new Pair<Intent, Integer>(getColorDictLookupIntent(term),
					R.string.lookup_name_colordict);
		}
		if (serviceName.equals("goldenDict")) {
			// The full edition is preferred, and the free edition is used if the full one does not
			// resolve. lookup checks availability again for whichever one is chosen.
			Intent intent = getGoldenDictLookupIntent(term, true);
			if (!isIntentAvailable(context, intent)) {
				intent = getGoldenDictLookupIntent(term, false);
			}
			return new Pair<Intent, Integer>(intent,
					R.string.lookup_name_goldendict);
		}
		if (serviceName.equals("fora")) {
			return new Pair<Intent, Integer>(getForaDictLookupIntent(term),
					R.string.lookup_name_fora);
		}
		if (serviceName.equals("googleTranslate")) {
			return new Pair<Intent, Integer>(getTranslateLookupIntent(term),
					R.string.lookup_name_translate);
		}
		if (serviceName.equals("abbyyLingvo")) {
			return new Pair<Intent, Integer>(getLingvoLookupIntent(term),
					R.string.lookup_name_lingvo);
		}
		if (serviceName.equals("multitran")) {
			return new Pair<Intent, Integer>(getMultitranLookupIntent(term),
					R.string.lookup_name_multitran);
		}
		return null;
	}

	public static void lookup(Activity context, String term) {
		LingoQuizApplication app = ((LingoQuizApplication) context
				.getApplication());
		String serviceName = app.getPreferences().getLookupService();
		Pair<Intent, Integer> intentAndName = getLookupIntent(context,
				serviceName, term);
		if (intentAndName == null) {
			Toast.makeText(context, R.string.loolup_disabled, Toast.LENGTH_SHORT)
					.show();
		} else {
			Intent intent = intentAndName.getFirst();
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			// NO_HISTORY keeps the dictionary activity off the back stack once the user leaves it,
			// and CLEAR_WHEN_TASK_RESET removes it when the task is reset.
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			// Checking first avoids the ActivityNotFoundException that startActivity would throw.
			if (isIntentAvailable(context, intent)) {
				context.startActivity(intent);
			} else {
				Resources res = context.getResources();
				// The message is formatted with the chosen app's display name.
				Toast.makeText(
						context,
						res.getString(R.string.lookup_impossible,
								res.getString(intentAndName.getSecond())),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	public static boolean isIntentAvailable(Context context, Intent intent) {
		final PackageManager packageManager = context.getPackageManager();
		// MATCH_DEFAULT_ONLY limits matches to activities in CATEGORY_DEFAULT, which an implicit
		// startActivity requires.
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		return list != null && !list.isEmpty();
	}

}
