/*
 * Reads the dictionary's words sorted by name and fetches each word's translations with a second
 * query. It writes one CSV row per word through a UTF-8 writer on the destination document.
 * Cancelling stops the loop between rows and still returns true, leaving the rows written so far.
 */
package export;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import app.database.DictionaryDatabase;
import app.quiz.AppUtils;
import app.quiz.SortType;
import app.task.Task;

/**
 * Writes the words of one dictionary to destination as CSV: one line a word, holding the word, its
 * transcription and its translations joined by ", ".
 */
public final class ExportWordsTask extends Task {
	public final ContentResolver contentResolver;
	public final Long dictionaryId;
	public final Uri destination;

	public ExportWordsTask(Context context, DictionaryDatabase database, Long dictionaryId, Uri destination) {
		super(database, context.getResources());
		this.contentResolver = context.getContentResolver();
		this.dictionaryId = dictionaryId;
		this.destination = destination;
	}

	/**
	 * Quotes a value that holds a comma, quote or newline and doubles its inner quotes: a,b
	 * becomes "a,b" and say "hi" becomes "say ""hi"""; null becomes an empty field.
	 */
	private static String field(String value) {
		if (value == null)
			return "";
		if (value.contains(",") || value.contains("\"") || value.contains("\n"))
			return "\"" + value.replace("\"", "\"\"") + "\"";
		return value;
	}

	@Override
	public Boolean doInBackground(Void... params) {
		Cursor words = database.fetchWordsBasic(dictionaryId, SortType.ByName, false);
		try (Writer writer = new OutputStreamWriter(contentResolver.openOutputStream(destination), "UTF-8")) {
			while (words.moveToNext() && !isCancelled()) {
				List<String> translations = new ArrayList<String>();
				Cursor cursor = database.fetchTranslations(words.getLong(0));
				while (cursor.moveToNext())
					translations.add(cursor.getString(1));
				cursor.close();
				// Joined translations with more than one item contain ", " and so get quoted: cat
				// and kitty give "cat, kitty".
				writer.write(field(words.getString(1)) + "," + field(words.getString(2)) + ","
						+ field(String.join(", ", translations)) + "\n");
			}
		} catch (Exception e) {
			AppUtils.logException(e);
			return false;
		} finally {
			// The writer has already been closed by try-with-resources; the word cursor is closed
			// here on every path.
			words.close();
		}
		return true;
	}
}
