/*
 * Stand-in (stubs/) for the external dictionary app's content provider behind
 * LingvoContract.Translations, answering from the word list stubs/words.txt.
 */
package lingvo;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * For content://lingvo.dictionaries/translations/TEXT?from=..&to=.. it answers one "translation"
 * row a translation found in stubs/words.txt (read from the project folder), forwards or
 * backwards; an unknown text gives no rows.
 */
public final class WordListProvider extends ContentProvider {

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String text = uri.getLastPathSegment();
		String from = uri.getQueryParameter("from");
		String to = uri.getQueryParameter("to");
		MatrixCursor cursor = new MatrixCursor(new String[] { "translation" });
		try {
			for (String line : Files.readAllLines(Paths.get("stubs", "words.txt"), StandardCharsets.UTF_8)) {
				if (line.isEmpty() || line.startsWith("#"))
					continue;
				String[] entry = line.split("\t");
				String[] pair = entry[0].split("-");
				for (String translation : entry[2].split(";")) {
					if (pair[0].equals(from) && pair[1].equals(to) && entry[1].equalsIgnoreCase(text))
						cursor.addRow(new Object[] { translation });
					else if (pair[1].equals(from) && pair[0].equals(to) && translation.equalsIgnoreCase(text))
						cursor.addRow(new Object[] { entry[1] });
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
