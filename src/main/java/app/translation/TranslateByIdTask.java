/*
 * Translates the words of one lesson. Both the dictionary and the word cursor are fetched by the
 * lesson id, and the automatic flag is passed unchanged to the database's word query.
 */
package app.translation;

import android.content.Context;
import android.database.Cursor;

import app.database.DictionaryDatabase;
import app.quiz.Dictionary;

public final class TranslateByIdTask extends TranslationTask {
	public final boolean automatic;
	public final Long idLesson;

	public TranslateByIdTask(Context context, DictionaryDatabase database, String serviceName, Long idLesson, boolean automatic) {
		super(context, database, serviceName);
		this.idLesson = idLesson;
		this.automatic = automatic;
	}

	@Override
	public Dictionary getDictionary() {
		return database.fetchDictionary(idLesson);
	}

	@Override
	public Cursor getWordsCursor() {
		return database.fetchWordsWithIdForAutomaticTranslation(idLesson, automatic);
	}
}
