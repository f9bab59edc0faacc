/*
 * Translates a single word. The dictionary is found through the word's id and the cursor comes
 * from fetching that same id, so the shared translation loop runs on that word's rows.
 */
package app.translation;

import android.content.Context;
import android.database.Cursor;

import app.database.DictionaryDatabase;
import app.quiz.Dictionary;

public final class TranslateWordByIdTask extends TranslationTask {
	public final Long idWord;

	public TranslateWordByIdTask(Context context, DictionaryDatabase database, String serviceName, Long idWord) {
		super(context, database, serviceName);
		this.idWord = idWord;
	}

	@Override
	public Dictionary getDictionary() {
		return database.fetchDictionaryByWord(idWord);
	}

	@Override
	public Cursor getWordsCursor() {
		return database.fetchWordWithId(idWord);
	}
}
