/*
 * Lists the asset folder and reads each file into trimmed, non-blank lines. Each file's lines go
 * to the database as one dictionary, with the file name published as progress before it. An
 * IOException from listing or reading ends the job with false at that file.
 */
package task;

import android.content.res.AssetManager;
import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import app.database.DictionaryDatabase;
import app.quiz.Language;
import app.task.Task;

import mnm.lite.lingoquiz.R;

/**
 * Creates the starter dictionaries: each file in the assets folder "dictionaries" holds English
 * words, one a line, and becomes a dictionary of the file's name from English to the native
 * language.
 */
public final class DictionariesSetupTask extends Task {

	private static final String FOLDER = "dictionaries";

	public final AssetManager assets;
	public final Language nativeLanguage;

	public DictionariesSetupTask(DictionaryDatabase database, Resources resources,
			AssetManager assets, Language nativeLanguage) {
		super(database, resources);
		this.assets = assets;
		this.nativeLanguage = nativeLanguage;
	}

	/**
	 * Lines are trimmed and blank ones dropped: "  cat ", "   " and "dog" give {"cat", "dog"}.
	 */
	private String[] readWords(String fileName) throws IOException {
		List<String> words = new ArrayList<String>();
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				assets.open(FOLDER + "/" + fileName), StandardCharsets.UTF_8));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.trim().length() > 0)
					words.add(line.trim());
			}
		} finally {
			// Closed in finally, so the asset stream is released even when a read fails.
			reader.close();
		}
		return words.toArray(new String[0]);
	}

	@Override
	public Boolean doInBackground(Void... params) {
		try {
			for (String fileName : assets.list(FOLDER)) {
				publishProgress(R.string.dict_setup_progress, fileName);
				// The file name is passed unchanged as the dictionary's name, so any extension
				// stays part of it.
				database.populateDictionary(fileName, Language.ENGLISH, nativeLanguage, readWords(fileName));
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
