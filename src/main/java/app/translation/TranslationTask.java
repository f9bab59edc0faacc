/*
 * Background task that fills the database with translations for the words a subclass selects.
 * doInBackground walks the subclass's word cursor and translates each word's Name between the
 * subclass dictionary's languages. It stores the resulting list under the word's _id. translate
 * routes each request to one of four service routines chosen by the serviceName key, and
 * getProgressDialogPicture maps the same key to a logo. Web services are queried through
 * RestClient, the Lingvo route goes through the context's ContentResolver, and any failure ends
 * the whole run with false.
 */
package app.translation;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import app.dialog.RestClient;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import app.database.DictionaryDatabase;
import app.quiz.AppUtils;
import app.quiz.Dictionary;
import app.quiz.Language;
import app.quiz.TranslationResponse;

import lingvo.LingvoContract;

import app.task.Task;

import mnm.lite.lingoquiz.R;

public abstract class TranslationTask extends Task {
	public final ContentResolver contentResolver;
	public final String serviceName;

	public TranslationTask(Context context, DictionaryDatabase database, String serviceName) {
		super(database, context.getResources());
		this.contentResolver = context.getContentResolver();
		this.serviceName = serviceName;
	}

	public abstract Dictionary getDictionary();

	public abstract Cursor getWordsCursor();

	/**
	 * Reads one of two response shapes. If element 1 is a list, the result is every distinct
	 * string from the second item of each entry: for example [[p,[a,b]],[q,[b,c]]] gives [a,b,c].
	 * Otherwise, if element 0 is a list, the result is the first string of its first entry. If
	 * neither element is a list, the result is empty, and a top-level array with fewer than two
	 * elements throws.
	 */
	private static List<String> executeGoogleTranslate(String originalText, Language fromLanguage, Language toLanguage) throws Exception {
		String targetText = URLEncoder.encode(originalText, "UTF-8");
		String endpointUrlFmt = "https://translate.googleapis.com/translate_a/single?client=gtx&sl=%1$s&tl=%2$s&dt=t&dt=bd&ie=%3$s&oe=%3$s&q=%4$s";
		String url = String.format(endpointUrlFmt, fromLanguage.toString(), toLanguage.toString(), "UTF-8", targetText);
		List<String> translations = new ArrayList<String>();
		String responseString = RestClient.queryRestData(url);
		JsonArray array = new JsonParser().parse(responseString).getAsJsonArray();
		if (array.get(1).isJsonArray()) {
			JsonArray subArray = array.get(1).getAsJsonArray();
			for (int i = 0; i < subArray.size(); i++) {
				JsonArray subSubArray = subArray.get(i).getAsJsonArray().get(1).getAsJsonArray();
				for (int j = 0; j < subSubArray.size(); j++) {
					String translation = subSubArray.get(j).getAsString();
					// Duplicates are skipped with a linear contains check, which keeps first-seen
					// order.
					if (!translations.contains(translation))
						translations.add(translation);
				}
			}
		} else if (array.get(0).isJsonArray()) {
			JsonArray subArray = array.get(0).getAsJsonArray();
			String translation = subArray.get(0).getAsJsonArray().get(0).getAsString();
			translations.add(translation);
		}

		return translations;
	}

	/**
	 * Looks the text up through the Lingvo content provider, with from, to and lemmas=1 as query
	 * parameters.
	 */
	private List<String> executeLingvoDictionariesTranslate(String originalText, Language fromLanguage, Language toLanguage) {
		List<String> translations = new ArrayList<String>();
		Collection<String> optionalParameters = new HashSet<String>();
		// Empty or null text is rejected before any query is built.
		if (TextUtils.isEmpty(originalText))
			throw new IllegalArgumentException("Text is empty");
		Uri.Builder builder = LingvoContract.Translations.CONTENT_URI.buildUpon();
		builder.appendPath(originalText);
		builder.appendQueryParameter("from", fromLanguage.toString());
		builder.appendQueryParameter("to", toLanguage.toString());
		optionalParameters.add("lemmas");
		for (String optionalParameter : optionalParameters) {
			builder.appendQueryParameter(optionalParameter, "1");
		}
		Uri getUri = builder.build();

		String[] projection = {"translation"};
		String selection = null;
		String[] selectionArgs = null;
		String sortOrder = null;
		Cursor cursor = contentResolver.query(getUri, projection, selection, selectionArgs, sortOrder);
		// A null cursor is reported to the user and yields an empty list, so the caller carries on
		// and passes that empty list to addTranslations.
		if (cursor == null) {
			publishResultMessage(R.string.lingvo_dictionaries_absent);
			return translations;
		}

		// The projection has a single column, so index 0 is the translation.
		int translationColumnIndex = 0;
		while (cursor.moveToNext()) {
			String translation = cursor.getString(translationColumnIndex);
			AppUtils.split(translations, translation);
		}
		cursor.close();

		return translations;
	}

	/**
	 * Takes the translation by dropping two characters from each end of the response, so a
	 * 10-character reply keeps characters 2 to 7. A reply shorter than four characters throws.
	 */
	private static List<String> executeMicrosoftTranslate(String originalText, Language fromLanguage, Language toLanguage) throws Exception {
		List<String> translations = new ArrayList<String>();
		String targetText = URLEncoder.encode(originalText, "UTF-8");
		String endpointUrlFmt = "https://api.microsofttranslator.com/V2/Ajax.svc/Translate?appId=YOUR_MICROSOFT_APP_ID&from=%1$s&to=%2$s&text=%3$s";
		String url = String.format(endpointUrlFmt, fromLanguage.toString(), toLanguage.toString(), targetText);
		String responseString = RestClient.queryRestData(url);
		String translation = responseString.substring(2, responseString.length() - 2);
		// An error is detected only by this marker inside the extracted text.
		if (translation.contains("Exception: "))
			throw new Exception("Microsoft returned the following error: [" + translation + "]");
		translations.add(translation);
		// Pause between requests to the service.
		Thread.sleep(500);
		return translations;
	}

	private List<String> executeYandexTranslate(String originalText, Language fromLanguage, Language toLanguage) throws Exception {
		List<String> translations = new ArrayList<String>();
		// Text containing a space goes to the phrase endpoint and yields one combined string. A
		// single word goes to the dictionary lookup, whose parsed response can supply several
		// translations.
		boolean putCombinedTranslationToList = originalText.contains(" ");
		if (putCombinedTranslationToList) {
			String targetText = URLEncoder.encode(originalText, "UTF-8");
			String endpointUrlFmt = "https://translate.yandex.ru/tr.json/translate?lang=%1$s-%2$s&text=%3$s";
			String url = String.format(endpointUrlFmt, fromLanguage.toString(), toLanguage.toString(), targetText);
			String responseString = RestClient.queryRestData(url);
			// Drops one leading and two trailing characters, so a 10-character reply keeps
			// characters 1 to 7.
			String translation = responseString.substring(1, responseString.length() - 2);
			translations.add(translation);
		} else {
			String targetText = URLEncoder.encode(originalText, "UTF-8");
			String endpointUrlFmt = "https://translate.yandex.net/dicservice.json/lookup?lang=%1$s-%2$s&text=%3$s";
			String dictionaryurl = String.format(endpointUrlFmt, fromLanguage.toString(), toLanguage.toString(), targetText);
			TranslationResponse response = RestClient.queryRestData(dictionaryurl, TranslationResponse.class);
			List<String> entityTranslations = response.getTranslations();
			translations.addAll(entityTranslations);
		}

		// Pause between requests to the service.
		Thread.sleep(500);
		return translations;
	}

	/**
	 * Service keys are matched exactly and case-sensitively. An unknown key throws, and
	 * doInBackground turns that into a false result.
	 */
	private List<String> translate(String originalText, Language fromLanguage, Language toLanguage) throws Exception {
		if (serviceName.equals("googleTranslate")) {
			return executeGoogleTranslate(originalText, fromLanguage, toLanguage);
		} else if (serviceName.equals("microsoftTranslate")) {
			return executeMicrosoftTranslate(originalText, fromLanguage, toLanguage);
		} else if (serviceName.equals("yandexTranslate")) {
			return executeYandexTranslate(originalText, fromLanguage, toLanguage);
		} else if (serviceName.equals("abbyyLingvoApp")) {
			return executeLingvoDictionariesTranslate(originalText, fromLanguage, toLanguage);
		} else
			throw new IllegalArgumentException(String.format("Translation service '%1$s' is not supported.", serviceName));
	}

	@Override
	public int getProgressDialogPicture() {
		// Uses the same four keys as translate, but here an unknown key throws straight to the
		// caller.
		if (serviceName.equals("googleTranslate"))
			return R.drawable.powered_by_google_translate;
		else if (serviceName.equals("microsoftTranslate"))
			return R.drawable.powered_by_microsoft_translate;
		else if (serviceName.equals("yandexTranslate"))
			return R.drawable.powered_by_yandex_translate;
		else if (serviceName.equals("abbyyLingvoApp"))
			return R.drawable.powered_by_lingvo_dictionaries;
		else
			throw new IllegalArgumentException(String.format("Translation service '%1$s' is not supported.", serviceName));
	}

	@Override
	public Boolean doInBackground(Void... params) {
		// The cursor is obtained before the dictionary and is closed in the finally block however
		// the loop ends.
		Cursor cursor = getWordsCursor();
		Dictionary dictionary = getDictionary();
		try {
			while (cursor.moveToNext()) {
				Long wordId = cursor.getLong(cursor.getColumnIndex("_id"));
				String wordName = cursor.getString(cursor.getColumnIndex("Name"));
				publishProgress(R.string.task_translating, wordName);

				// Each word costs one request, and the Microsoft and Yandex routines also pause
				// 500 ms after theirs.
				List<String> translations = translate(wordName, dictionary.fromLanguage, dictionary.toLanguage);
				// Cancellation is checked after the request, so the word in flight is not saved
				// and a cancelled run still returns true.
				if (isCancelled())
					break;
				database.addTranslations(wordId, translations);
			}
		} catch (Exception e) {
			// Any failure, including an unknown service or a null dictionary, ends the run and
			// leaves earlier words' translations as already saved.
			AppUtils.logException(e);
			return false;
		} finally {
			cursor.close();
		}

		return true;
	}
}
