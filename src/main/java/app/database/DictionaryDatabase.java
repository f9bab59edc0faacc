/*
 * Wraps the app's SQLite database of dictionaries, words and translations, and the quiz, search,
 * widget and import features built on it. open() sets the shared helper and db fields, and the
 * query methods below run through db, so open() must be called first; export and import close and
 * reopen around copying the database file. A study plan is built in steps: getPlanSource picks
 * word ids by progress state, getPlanCursor and getWordsForStudy load those words with their
 * favorite translations, and for the multiple-choice quiz random distractors are attached from
 * shared samples. Imported words carry IsImported=1 until saveImportedWords resolves name clashes
 * with existing words and clears the flag. Per-word Try and Success counters drive progress,
 * statistics and sorting.
 */
package app.database;

import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import app.quiz.AppUtils;
import app.quiz.Dictionary;
import app.quiz.DictionaryWordPair;
import app.quiz.IdNamePair;
import app.quiz.Language;
import app.quiz.MatchQuiz;
import app.quiz.PercentSplit;
import app.quiz.TypingQuizSession;
import app.quiz.SortType;
import app.quiz.TypingQuiz;
import app.quiz.WordQuiz;
import app.quiz.Word;

/**
 * An instance has no database handle until open() assigns helper and db.
 */
public final class DictionaryDatabase {
	public final Context context;
	/**
	 * Replaced by each open() and set to null by close(); db keeps pointing at the last handle
	 * after close() until open() runs again.
	 */
	public DatabaseHelper helper;
	public SQLiteDatabase db;

    public DictionaryDatabase(Context context) {
		this.context = context;
	}

	/**
	 * Fills w.answerChoices with up to five shuffled pairs: up to four translations from allData
	 * whose names are not among w's translations, plus one random translation of w carrying w's
	 * id. For example, with translations {"a","b"}, the first four non-"a"/"b" pairs after
	 * shuffling are taken, then "a" or "b" is added. w.translations must be non-empty, or get(0)
	 * throws.
	 */
	private void assignQuizTranslations(Word w, List<IdNamePair> allData) {
		List<IdNamePair> terms = new ArrayList<IdNamePair>();
		List<String> mainTerms = new ArrayList<String>(w.translations);

		// Shuffling the caller's shared list in place gives each word in a plan a different set of
		// distractors drawn from the same sample.
		Collections.shuffle(allData);
		Collections.shuffle(mainTerms);

		for (IdNamePair item : allData) {
			if (!w.translations.contains(item.name))
				terms.add(item);
			if (terms.size() == 4)
				break;
		}

		terms.add(new IdNamePair(w.wordId, mainTerms.get(0)));

		Collections.shuffle(terms);
		w.answerChoices.addAll(terms);
	}

	/**
	 * Builds w.wordChoices the same way: up to four other words whose name differs from
	 * w.question, plus w itself under its own id. If the sample holds fewer than four other names,
	 * fewer choices result.
	 */
	private void assignQuizWords(Word w, List<IdNamePair> allData) {
		List<IdNamePair> terms = new ArrayList<IdNamePair>();

		Collections.shuffle(allData);

		for (IdNamePair item : allData) {
			if (!w.question.equals(item.name))
				terms.add(item);
			if (terms.size() == 4)
				break;
		}

		terms.add(new IdNamePair(w.wordId, w.question));

		Collections.shuffle(terms);
		w.wordChoices.addAll(terms);
	}

	/**
	 * Linear search by id. The plan query returns one row per favorite translation, so a word with
	 * two translations arrives on two rows and this merges them into one Word.
	 */
	private Word findOrCreate(List<Word> allWords, Long id, String name) {
		for (Word w : allWords) {
			if (w.wordId.equals(id))
				return w;
		}
		Word result = new Word(id, name);
		allWords.add(result);
		return result;
	}

	/**
	 * Turns the chosen ids into an IN list, e.g. [3, 7, 9] becomes "3,7,9", and loads each word's
	 * name with its favorite translations. Row order follows SQLite, not the plan.
	 */
	private Cursor getPlanCursor(long dictionaryId, int wordCount, int guessedThreshold, PercentSplit splits) {
		List<Long> source = getPlanSource(dictionaryId, wordCount, guessedThreshold, splits);

		String joinedIds = AppUtils.arrayToString(source.toArray(), ",");

		return db.rawQuery("SELECT W._id AS _id, W.Name AS Name, T.Name AS TranslationName "
		+ "FROM Words W LEFT JOIN Translations T ON T.WordId = W._id AND T.IsFavorite = 1 " + "WHERE W._id IN ("
		+ joinedIds + ")", null);
	}

	private List<Long> getPlanSource(Long dictionaryId, int wordCount, int guessedThreshold,
	PercentSplit splits) {
		List<Long> result = new ArrayList<Long>();
		// Integer division truncates: wordCount 10 with 30 and 50 percent gives 3 in-progress and
		// 5 completed; wordCount 7 with 30 percent gives 210 / 100 = 2.
		int inProgressCount = wordCount * splits.firstPercent / 100;
		int completedCount = wordCount * splits.secondPercent / 100;

		// 1. repeat completed words
		Cursor cursorCompleted = db.rawQuery("SELECT _id " + "FROM Words "
		+ "WHERE DictId = ? AND FavoriteTranslations IS NOT NULL AND Success >= ? "
		+ "ORDER BY RANDOM() " + "LIMIT ?", 
		new String[] { dictionaryId.toString(), Integer.toString(guessedThreshold),
		Integer.toString(wordCount) });

		// 2. restudy in-progress words
		Cursor cursorInProgress = db.rawQuery("SELECT _id " + "FROM Words "
		+ "WHERE DictId = ? AND FavoriteTranslations IS NOT NULL AND Try > 0 AND Success < ? "
		+ "ORDER BY RANDOM() " + "LIMIT ?", 
		new String[] { dictionaryId.toString(), Integer.toString(guessedThreshold),
		Integer.toString(wordCount) });

		// 3. add new words
		Cursor cursorNew = db.rawQuery("SELECT _id " + "FROM Words "
		+ "WHERE DictId = ? AND FavoriteTranslations IS NOT NULL AND Try = 0 "
		+ "ORDER BY RANDOM() " + "LIMIT ?", 
		new String[] { dictionaryId.toString(), Integer.toString(wordCount) });

		// Takes up to completedCount ids from the completed-word cursor, then up to inProgressCount
		// from the in-progress cursor. Any room left is filled first from never-tried words, then
		// from more in-progress words, then from more completed words. Each cursor is limited to
		// wordCount rows, so the plan may be shorter than wordCount when the dictionary has few
		// eligible words.
		for (int i = 0; i < completedCount; i++)
			if (cursorCompleted.moveToNext())
				result.add(cursorCompleted.getLong(0));
			else
				break;

		for (int i = 0; i < inProgressCount; i++)
			if (cursorInProgress.moveToNext())
				result.add(cursorInProgress.getLong(0));
			else
				break;

		// Example: wordCount 10 with quotas 5 and 3, but only 2 completed and 1 in-progress rows
		// exist. The first two loops add 3 ids, this loop adds up to 7 never-tried words, and the
		// two later loops find their cursors already exhausted.
		while ((result.size() < wordCount) && cursorNew.moveToNext())
			result.add(cursorNew.getLong(0));

		while ((result.size() < wordCount) && cursorInProgress.moveToNext())
			result.add(cursorInProgress.getLong(0));

		while ((result.size() < wordCount) && cursorCompleted.moveToNext())
			result.add(cursorCompleted.getLong(0));

		// The cursors stay open until here because the fill passes resume where the quota loops
		// stopped.
		cursorCompleted.close();
		cursorInProgress.close();
		cursorNew.close();

		return result;
	}

	/**
	 * Random sample of up to count translations from the dictionary, each paired with the id of
	 * its owning word; the WHERE on W makes the LEFT JOIN behave as an inner join.
	 */
	private List<IdNamePair> getQuizTranslations(Long dictionaryId, Long count) {
		List<IdNamePair> result = new ArrayList<IdNamePair>();

		Cursor cursor = db.rawQuery("SELECT T.WordId, T.Name " + "FROM Translations T " + "LEFT JOIN Words W ON W._id = T.WordId " + "WHERE W.DictId = ? "
				+ "ORDER BY RANDOM() " + "LIMIT ?", new String[] { dictionaryId.toString(), count.toString() });

		while (cursor.moveToNext()) {
			IdNamePair pair = new IdNamePair(cursor.getLong(0), cursor.getString(1));
			result.add(pair);
		}

		cursor.close();

		return result;
	}

	/**
	 * Random sample of up to count word names from the dictionary, used as distractors for the
	 * word-choice question.
	 */
	private List<IdNamePair> getQuizWords(Long dictionaryId, Long count) {
		List<IdNamePair> result = new ArrayList<IdNamePair>();

		Cursor cursor = db.rawQuery("SELECT _id, Name " + "FROM Words " + "WHERE DictId = ? " + "ORDER BY RANDOM() "
				+ "LIMIT ?", new String[] { dictionaryId.toString(), count.toString() });

		while (cursor.moveToNext())
			result.add(new IdNamePair(cursor.getLong(0), cursor.getString(1)));

		cursor.close();

		return result;
	}

	/**
	 * Runs the plan query, folds its rows into one Word per id through findOrCreate, then shuffles
	 * the words because the IN query does not keep plan order. The typing quizzes pass false and
	 * keep translations in cursor order.
	 */
	private List<Word> getWordsForStudy(Long dictionaryId, int wordCount, int guessedThreshold,
	PercentSplit splits, boolean hasRelatedItems) {
		List<Word> result = new ArrayList<Word>();

		Cursor cursor = getPlanCursor(dictionaryId, wordCount, guessedThreshold, splits);
		while (cursor.moveToNext()) {
			Word w = findOrCreate(
					result, 
					cursor.getLong(cursor.getColumnIndex("_id")),
					cursor.getString(cursor.getColumnIndex("Name")));
			// With the LEFT JOIN, a word that has no favorite translation row yields a null
			// TranslationName, which is added as is.
			w.translations.add(cursor.getString(cursor.getColumnIndex("TranslationName")));
		}
		cursor.close();

		Collections.shuffle(result);
		if (hasRelatedItems)
			for (Word w : result)
				Collections.shuffle(w.translations);

		return result;
	}

	/**
	 * Inserts every name as a favorite translation inside one transaction. An exception skips
	 * setTransactionSuccessful, so endTransaction rolls back the whole batch; db.insert reports a
	 * failed row by returning -1 instead of throwing.
	 */
	public void addTranslations(Long wordId, List<String> translations) {
		try {
			db.beginTransaction();

			for (String name : translations) {
				ContentValues values = new ContentValues();
				values.put("WordId", wordId);
				values.put("Name", name);
				values.put("IsFavorite", 1);
				db.insert("Translations", null, values);
			}

			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * The word must exist: for a missing id moveToNext finds no row and getInt throws.
	 */
	public Boolean checkWordIsImported(Long wordId) {
		Cursor cursor = db.rawQuery("SELECT IsImported FROM Words WHERE _id=?", new String[] { wordId.toString() });
		cursor.moveToNext();
		int flag = cursor.getInt(0);
		cursor.close();
		
		return flag == 1;
	}

	/**
	 * Removes pending imported words from every dictionary, not one.
	 */
	public void clearImport() {
		db.delete("Words", "IsImported=1", null);
	}

	public void close() {
		if (helper != null) {
			helper.close();
			helper = null;
		}
	}

	/**
	 * Samples 20 words and 20 translations per planned word (wordCount 10 gives 200 of each) and
	 * shares these pools among all words in the plan.
	 */
	public WordQuiz createStudyPlanFind(Long dictionaryId, int wordCount, int guessedThreshold, String title,
	PercentSplit splits) {
		List<Word> words = getWordsForStudy(dictionaryId, wordCount, guessedThreshold, splits, true);
		List<IdNamePair> allWords = getQuizWords(dictionaryId, (long) (wordCount * 20));
		List<IdNamePair> allTranslations = getQuizTranslations(dictionaryId, (long) (wordCount * 20));

		for (Word w : words) {
			assignQuizWords(w, allWords);
			assignQuizTranslations(w, allTranslations);
		}

		Dictionary dictionary = fetchDictionary(dictionaryId);
		return new WordQuiz(dictionary, words, title);
	}

	/**
	 * Typing quizzes need no distractors, so only the planned words and the dictionary are loaded.
	 */
	public TypingQuiz createStudyPlanGuess(Long dictionaryId, int wordCount, int guessedThreshold, String title,
	PercentSplit splits) {
		List<Word> words = getWordsForStudy(dictionaryId, wordCount, guessedThreshold, splits, false);

		Dictionary dictionary = fetchDictionary(dictionaryId);
		return new TypingQuiz(dictionary, words, title);
	}

	public MatchQuiz createStudyPlanMatch(Long dictionaryId, int wordCount, int guessedThreshold,
	PercentSplit splits) {
		List<Word> words = getWordsForStudy(dictionaryId, wordCount, guessedThreshold, splits, true);

		Dictionary dictionary = fetchDictionary(dictionaryId);
		return new MatchQuiz(dictionary, words);
	}

	public TypingQuizSession createStudyPlanType(Long dictionaryId, int wordCount, int guessedThreshold, String title,
	PercentSplit splits) {
		List<Word> words = getWordsForStudy(dictionaryId, wordCount, guessedThreshold, splits, false);

		Dictionary dictionary = fetchDictionary(dictionaryId);
		return new TypingQuizSession(dictionary, words, title);
	}

	public void deleteDictionary(Long dictionaryId) {
		db.delete("Dictionaries", "_id=" + dictionaryId, null);
	}

	public void deleteTranslation(Long translationId) {
		db.delete("Translations", "_id=" + translationId, null);
	}

	public void deleteWord(Long wordId) {
		db.delete("Words", "_id=" + wordId, null);
	}

	/**
	 * Closes the helper so nothing writes to the file during the copy. The finally block reopens
	 * even when the copy throws, so the object stays usable.
	 */
	public void exportDatabase(File dbDestination) throws Exception {
		try {
			close();
			
			File dbSource = new File(db.getPath());			
			AppUtils.copyFile(dbSource, dbDestination);
		} finally {			
			open();
		}
	}
	
	/**
	 * Progress is capped success over the maximum possible. With threshold 5 and words at Success
	 * 2, 7 and 0, the sum is 2+5+0 = 7 over 3*5 = 15, about 0.47. The threshold is bound as text
	 * like "5.0", so the division yields a fraction. Imported words are excluded, and a dictionary
	 * with no regular words gets null Count and Progress from the outer join. ByName sorts
	 * ascending; the other types sort descending.
	 */
	public Cursor fetchDictionaries(SortType sortType, int successThreshold) {
		String successThresholdValue = Float.toString(successThreshold);
		
		String sortField = (sortType == SortType.Default ? "_id" : (sortType == SortType.ByName ? "Name" : (sortType == SortType.BySize ? "Count" : "Progress")));
		String sortDirection = (sortType == SortType.ByName ? " ASC" : " DESC");

		String queryTotalWords = "SELECT " +
		"D._id AS _id, " +
		"D.Name AS Name, " +
		"D.FromLang AS FromLang, " +
		"D.ToLang AS ToLang, " +
		"\t\tW.Count AS Count, " +
		"\t\tW.Success / (W.Count * ?) AS Progress ";

		String queryInnerFrom = " \t\tSELECT DictId AS _id, count() AS Count, "
		+ "SUM(CASE WHEN Success > ? THEN ? ELSE Success END) AS Success \t\tFROM Words WHERE IsImported = 0 ";

		String queryFrom = "FROM Dictionaries D "
		+ "\tLEFT OUTER JOIN (" + queryInnerFrom + "\t\tGROUP BY DictId) W ON W._id = D._id ";

		String sql = queryTotalWords + queryFrom + "ORDER BY " + sortField + " COLLATE NOCASE " + sortDirection;

		return db.rawQuery(sql, new String[] { successThresholdValue,
			successThresholdValue, successThresholdValue });
	}
	
	/**
	 * Count1 counts only non-imported words. The dictionary must exist, since the row is read
	 * without checking moveToNext.
	 */
	public Dictionary fetchDictionary(Long dictionaryId) {
		Cursor cursor = db.rawQuery("SELECT D.*, "+
		"(SELECT COUNT(_id) FROM Words W WHERE W.DictId = D._id AND W.IsImported = 0) AS Count1 "+
		"FROM Dictionaries D WHERE D._id=" + dictionaryId, null);
		
		cursor.moveToNext();
		Dictionary d = new Dictionary(
		cursor.getLong(cursor.getColumnIndex("_id")),
		cursor.getString(cursor.getColumnIndex("Name")), 
		Language.fromString(cursor.getString(cursor.getColumnIndex("FromLang"))), 
		Language.fromString(cursor.getString(cursor.getColumnIndex("ToLang"))), 
		cursor.getLong(cursor.getColumnIndex("Count1")));
		cursor.close();

		return d;
	}

	/**
	 * Takes two queries: one for the word's DictId, then a full dictionary load.
	 */
	public Dictionary fetchDictionaryByWord(Long wordId) {
		Cursor cursor = fetchWordWithId(wordId);
		cursor.moveToNext();
		Long dictId = cursor.getLong(cursor.getColumnIndex("DictId"));
		cursor.close();
		return fetchDictionary(dictId);
	}

	/**
	 * The three values are raw word counts, not percentages: in-progress, completed, not started.
	 * With threshold 5, words at Try/Success 0/0, 3/2 and 6/5 give 1, 1, 1.
	 */
	public PercentSplit fetchDictionaryStatistics(Long dictionaryId, int threshold) {
		PercentSplit result = new PercentSplit(0, 0, 0, false);

		// count in-progress, completed and not-started words
		String sql = "SELECT " + "\tSUM(CASE WHEN Try > 0 AND Success < ? THEN 1 ELSE 0 END) AS InProgress, "
		+ "\tSUM(CASE WHEN Success >= ? THEN 1 ELSE 0 END) AS Completed, "
		+ "\tSUM(CASE WHEN Try = 0 THEN 1 ELSE 0 END) AS New " + "FROM Words "
		+ "WHERE DictId=? AND IsImported = 0";
		
		Cursor cursor = db.rawQuery(sql, 
		new String[] { Integer.toString(threshold), 
		Integer.toString(threshold), dictionaryId.toString() });
		
		if (cursor.moveToFirst())
			result = new PercentSplit(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2), false);
		cursor.close();

		return result;
	}

	public String fetchTranslation(Long translationId) {
		Cursor cursor = db.rawQuery("SELECT Name FROM Translations WHERE _id=?", new String[] { translationId.toString() });
		cursor.moveToNext();
		String result = cursor.getString(0);
		cursor.close();
		return result;
	}

	public Cursor fetchTranslations(Long wordId) {
		return db.rawQuery("SELECT _id, Name, IsFavorite FROM Translations WHERE WordId=?", new String[] { wordId.toString() });
	}

	/**
	 * Picks the preferred dictionary or a random one, and a random non-imported word from it with
	 * its transcription and all translations. The result is null only when no dictionary exists;
	 * data.word stays unset when the dictionary has no regular words.
	 */
	public DictionaryWordPair fetchWidgetContent(long preferredDictionary) {
		Long dictId = getValidOrRandomStudyDictionaryId(preferredDictionary);
		if (dictId == null)
			return null;

		Random r = new Random(System.currentTimeMillis());

		Dictionary dictionary = fetchDictionary(dictId);
		Cursor cursor = fetchWords(dictId, SortType.ByName, 0, false);
		DictionaryWordPair data = new DictionaryWordPair();
		
		data.dictionary = dictionary;
		
		int count = cursor.getCount();
		// nextInt(count) lies in 0..count-1, so for count 12 any of positions 0 to 11 may be
		// chosen.
		if ((count > 0) && cursor.moveToPosition(r.nextInt(count))) {
			long wordId = cursor.getLong(cursor.getColumnIndex("_id"));
			String wordName = cursor.getString(cursor.getColumnIndex("Name"));

			data.word = new Word(wordId, wordName);
			data.word.transcription = fetchWordTranscription(wordId);

			Cursor tranCursor = fetchTranslations(wordId);
			while (tranCursor.moveToNext()) {
				data.word.translations.add(tranCursor.getString(tranCursor.getColumnIndex("Name")));
				// favoriteFlags stays index-aligned with translations: entry i holds the
				// IsFavorite value of translation i.
				data.word.favoriteFlags.add(tranCursor.getInt(tranCursor.getColumnIndex("IsFavorite")));
			}
			tranCursor.close();
		}
		cursor.close();

		return data;
	}

	public String fetchWord(Long wordId) {
		Cursor cursor = db.rawQuery("SELECT Name FROM Words WHERE _id=?", new String[] { wordId.toString() });
		cursor.moveToNext();
		String result = cursor.getString(0);
		cursor.close();
		return result;
	}

	public String fetchWordTranscription(Long wordId) {
		Cursor cursor = db.rawQuery("SELECT Transcription FROM Words WHERE _id=?", new String[] { wordId.toString() });
		cursor.moveToNext();
		String result = cursor.getString(0);
		cursor.close();
		return result;
	}

	/**
	 * Returns all Words columns; the caller must close the cursor.
	 */
	public Cursor fetchWordWithId(Long wordId) {
		String sql = "SELECT * FROM Words WHERE _id=" + wordId.toString();
		return db.rawQuery(sql, null);
	}

	/**
	 * Progress is Success capped at the threshold and divided by it: with threshold 5, Success 7
	 * gives 1.0 and Success 2 gives 0.4. SQLite yields NULL on division by zero, so with threshold
	 * 0, as the widget passes, Progress is NULL. Name is the tie-breaker after the chosen sort.
	 */
	public Cursor fetchWords(Long dictionaryId, SortType sortType, int successThreshold, Boolean isImported) {
		String successThresholdValue = Float.toString(successThreshold);
		
		String sortField = (sortType == SortType.Default ? "_id" : (sortType == SortType.ByName ? "Name" : "Progress"));
		String sortDirection = (sortType == SortType.ByName ? " ASC" : " DESC");
		String importedFilter = "AND IsImported=" + (isImported ? "1 " : "0 ");
	
		String sql = "SELECT W._id AS _id, W.Name AS Name, W.FavoriteTranslations AS Translations, "
					+ "(CASE WHEN W.Success > ? THEN ? ELSE W.Success END)/? AS Progress " 
			+ "FROM Words W "
			+ "WHERE DictId=? " + importedFilter
			+ "ORDER BY " + sortField + " COLLATE NOCASE " + sortDirection + ", Name";
	
		return db.rawQuery(sql, new String[] { 
		        successThresholdValue, successThresholdValue, successThresholdValue, dictionaryId.toString() });
	}

	/**
	 * Same filter and ordering as fetchWords, but non-name sorts use raw Success, and
	 * Transcription is returned instead of progress.
	 */
	public Cursor fetchWordsBasic(Long dictionaryId, SortType sortType, Boolean isImported) {
		String sortField = (sortType == SortType.Default ? "_id" : (sortType == SortType.ByName ? "Name" : "Success"));
		String sortDirection = (sortType == SortType.ByName ? " ASC" : " DESC");
		String importedFilter = "AND IsImported=" + (isImported ? "1 " : "0 ");
	
		String sql = "SELECT W._id AS _id, W.Name AS Name, W.Transcription AS Transcription "
			+ "FROM Words W "
			+ "WHERE DictId=? " + importedFilter
			+ "ORDER BY " + sortField + " COLLATE NOCASE " + sortDirection + ", Name";
	
		return db.rawQuery(sql, new String[] { dictionaryId.toString() });
	}

	/**
	 * Lists words with no FavoriteTranslations value, alphabetically and case-insensitively, for
	 * filling in translations.
	 */
	public Cursor fetchWordsWithIdForAutomaticTranslation(Long dictionaryId, boolean isImported) {
		String sql = "SELECT _id, Name " 
			+ "FROM Words WHERE FavoriteTranslations IS NULL AND DictId=? AND IsImported=? ORDER BY Name COLLATE NOCASE";
		return db.rawQuery(sql, new String[] { dictionaryId.toString(), isImported ? "1" : "0" });
	}

	/**
	 * Walks the same ordering as fetchWords and returns the neighbour of wordId. For order [4, 9,
	 * 2]: next of 9 is 2, previous of 9 is 4. At either end, or when the word is not listed,
	 * wordId itself is returned.
	 */
	public Long getNextWordId(Long wordId, SortType sortType, int successThreshold, boolean isNext) {
		Dictionary dictionary = fetchDictionaryByWord(wordId);		
		Cursor cursor = fetchWords(dictionary.id, sortType, successThreshold, false);
		
		Long prev = null;
		Long result = null;
		
		while (cursor.moveToNext()) {
			Long currentId = cursor.getLong(cursor.getColumnIndex("_id"));
			// The match is detected one row late: when the previous row was wordId, the current
			// row is the next word.
			if (isNext && wordId.equals(prev)) {
				result = currentId;
				break;
			} else if (!isNext && wordId.equals(currentId)) {
				result = prev;
				break;
			}
			prev = currentId;
		}
		
		cursor.close();
		return result != null ? result : wordId;
	}

	/**
	 * Matches non-imported words whose name, or any translation name, contains query; % or _
	 * inside query act as LIKE wildcards. String.format fills the placeholders with the
	 * search-suggestion column names, and delimiter becomes the literal shown for words without
	 * favorite translations.
	 */
	public Cursor getSearchResult(String query, String delimiter) {
		String lQuery = "%" + query + "%";
		String sql = "SELECT"
		+ "\tW._id AS %1$s,"
		+ "\tW._id AS %2$s,"
		+ "\tW.Name AS %3$s,"
		+ "\tCOALESCE(W.FavoriteTranslations, '%5$s') AS %4$s,"
		+ "\tD.Name AS Dictionary,"
		+ "\tD.FromLang || '-' || D.ToLang AS Language "
		+ "FROM "
		+ "\t(\t\tSELECT * FROM Words"
		+ "\t\tWHERE IsImported = 0 AND (Name LIKE ? OR _id IN (SELECT WordId FROM Translations WHERE Name LIKE ?))"
		+ "\t) W"
		+ "\tLEFT JOIN Dictionaries D ON D._id = W.DictId ";
  
		return db.rawQuery(String.format(sql, 
		"_id",	SearchManager.SUGGEST_COLUMN_INTENT_DATA, 
		SearchManager.SUGGEST_COLUMN_TEXT_1, SearchManager.SUGGEST_COLUMN_TEXT_2, delimiter), 
		new String[] { lQuery, lQuery });
	}

	/**
	 * Returns wantedId if that dictionary exists, otherwise a random existing id, or null when
	 * there are no dictionaries.
	 */
	public Long getValidOrRandomStudyDictionaryId(Long wantedId) {
		List<Long> all = new ArrayList<Long>();
		Cursor cursor = db.rawQuery("SELECT _id FROM Dictionaries", null);
		while (cursor.moveToNext())
			all.add(cursor.getLong(0));
		cursor.close();

		Long result = null;

		if (all.contains(wantedId))
			result = wantedId;
		else if (all.size() > 0) {
			Collections.shuffle(all);
			result = all.get(0);
		}

		return result;
	}

	/**
	 * True when at least one pending imported word in the dictionary has a name that also appears
	 * among its regular words.
	 */
	public boolean hasDuplicatesInImport(Long dictionaryId) {
		String dictionaryLiteral = dictionaryId.toString();
		Cursor cursor = db.rawQuery("SELECT COUNT() " 
		+ "FROM Words "
		+ "WHERE DictId=? AND IsImported=1 AND Name IN ("
		+ "	SELECT Name COLLATE NOCASE " 
		+ "	FROM Words "
		+ "	WHERE DictId=? AND IsImported=0)", 
		new String[] { dictionaryLiteral, dictionaryLiteral });
		
		cursor.moveToNext();
		boolean result = cursor.getInt(0) > 0;
		cursor.close();

		return result;
	}
	
	/**
	 * Copies the source into a .tmp file beside the live database and validates it. Only then is
	 * the copy renamed over the live file, so a failed check leaves the current database file in
	 * place. open() in finally runs on success and failure.
	 */
	public void importDatabase(File dbSource) throws Exception {
		try {
			close();
			String dbFileDestination = db.getPath();
			String dbFileBackup = dbFileDestination + ".tmp";		
			
			File dbDestinationBackup = new File(dbFileBackup);			
			AppUtils.copyFile(dbSource, dbDestinationBackup);
	
			// attempting to open the file in SQLite. if failed, an exception will be thrown (a corrupt
			// file too, which the default handler would replace by an empty database)
			SQLiteOpenHelper dbHelper = new DatabaseHelper(context, dbDestinationBackup.getName());
			try {
				dbHelper.setOpenParams(new SQLiteDatabase.OpenParams.Builder().setErrorHandler(corrupt -> {
					throw new SQLException("The database file is corrupt");
				}).build());
				SQLiteDatabase copyDb = dbHelper.getWritableDatabase();
				// The query throws if the copy has no Dictionaries table, which aborts the import
				// before the rename.
				copyDb.rawQuery("SELECT * FROM Dictionaries", null).close();
			} finally {
				dbHelper.close();
			}

			File dbDestination = new File(dbFileDestination);
			File dbSourceBackup = new File(dbFileBackup);
			dbSourceBackup.renameTo(dbDestination);
		} finally {			
			open();
		}
	}

	/**
	 * Inserts every word with IsImported=1, plus its translations with only WordId and Name set,
	 * in one transaction. Both statements are compiled once and reused for every row.
	 */
	public void importWords(Long dictionaryId, List<Word> words) {
		try {
			db.beginTransaction();
			
			SQLiteStatement wordStatement = db.compileStatement("INSERT INTO Words(DictId, IsImported, Name, Transcription, Note) VALUES (?, ?, ?, ?, ?)");
			SQLiteStatement translationStatement = db.compileStatement("INSERT INTO Translations(WordId, Name) VALUES (?, ?)");

			for (Word w : words) {
				// Needed because transcription and hint are bound only when non-null; without
				// clearing, a word lacking them would inherit the previous word's values.
				wordStatement.clearBindings();
				wordStatement.bindLong(1, dictionaryId);
				wordStatement.bindLong(2, 1);
				wordStatement.bindString(3, w.question);
				if (w.transcription != null)
					wordStatement.bindString(4, w.transcription);					
				if (w.hint != null)
					wordStatement.bindString(5, w.hint);
									
				Long wordId = wordStatement.executeInsert();

				if (w.translations != null)
					for (String t : w.translations) {
						translationStatement.clearBindings();
						translationStatement.bindLong(1, wordId);
						translationStatement.bindString(2, t);
						translationStatement.executeInsert();
					}
			}
			wordStatement.close();
			translationStatement.close();

			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Looks for a case-insensitive name match in the dictionary ("Apple" matches "apple") and
	 * returns that id; otherwise it inserts a new word and returns its id.
	 */
	public long insertWordIfUnique(Long dictionaryId, String text) {
		Cursor cursor = db.rawQuery("SELECT _id FROM Words WHERE DictId = ? AND Name = ? COLLATE NOCASE", 
		new String[] { dictionaryId.toString(), text });
		
		long result;
		
		if (cursor.moveToFirst())
			result = cursor.getLong(0);
		else
			result = upsertWord(dictionaryId, null, text);
		cursor.close();
			
		return result;
	}

	public void markTranslationAsFavorite(Long translationId, int isFavorite) {
		ContentValues values = new ContentValues();
		values.put("IsFavorite", isFavorite);
		db.update("Translations", values, "_id=" + translationId, null);
	}

	/**
	 * Counts a try and raises Success to at least the threshold: with threshold 5, Success 2
	 * becomes 5 and Success 8 stays 8.
	 */
	public void markWordLearnt(Long wordId, int threshold) {
		String value = Integer.toString(threshold);
		db.execSQL("UPDATE Words SET Try = Try + 1, Success = (CASE WHEN Success > ? THEN Success ELSE ? END) WHERE _id = ?", 
		new String[] { value, value, wordId.toString() });
	}

	public DictionaryDatabase open() throws SQLException {
		helper = new DatabaseHelper(context);
		db = helper.getWritableDatabase();
		Cursor cursor = db.rawQuery("PRAGMA journal_mode=DELETE;", null);
		cursor.close();
		return this;
	}

	/**
	 * Creates the dictionary and one word per row in a single transaction, so a failure leaves
	 * neither behind. Rows are inserted without any duplicate check.
	 */
	public void populateDictionary(String fileName, Language fromLang, Language toLang, String[] rows) {
		try {
			db.beginTransaction();

			Long dictId = upsertDictionary(null, fileName, fromLang, toLang);

			for (String row : rows)
				upsertWord(dictId, null, row);

			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Zeroes Try and Success for every word in the dictionary, including pending imported ones.
	 */
	public void resetDictionaryStatistics(Long dictionaryId) {
		ContentValues values = new ContentValues();
		values.put("Try", 0);
		values.put("Success", 0);
		db.update("Words", values, "DictId=" + dictionaryId, null);
	}

	public void resetWordStatistics(Long wordId) {
		ContentValues values = new ContentValues();
		values.put("Try", 0);
		values.put("Success", 0);
		db.update("Words", values, "_id=" + wordId, null);
	}

	/**
	 * Resolves clashes between pending imported words and regular words with the same name. Type 0
	 * drops the imported duplicates, type 1 drops the regular ones, and -1 moves imported
	 * translations onto the matching regular word before dropping the imported duplicate. Any
	 * other value keeps both. All of this and the flag reset run in one transaction.
	 */
	public void saveImportedWords(Long dictionaryId, int managementType) {
		try {
			db.beginTransaction();

			String sql = null;
			String dictId = dictionaryId.toString();
			
			switch (managementType) {
				case 0:
					sql = "DELETE FROM Words WHERE DictId=? AND IsImported=? AND Name IN (" 
						+ "	SELECT Name COLLATE NOCASE " 
						+ "	FROM Words "
						+ "	WHERE DictId=? AND IsImported=?)";
					db.execSQL(sql, new String[] { dictId, "1", dictId, "0" });
					break;
				case 1:
					sql = "DELETE FROM Words WHERE DictId=? AND IsImported=? AND Name IN (" 
						+ "	SELECT Name COLLATE NOCASE " 
						+ "	FROM Words "
						+ "	WHERE DictId=? AND IsImported=?)";
					db.execSQL(sql, new String[] { dictId, "0", dictId, "1" });
					break;
				case -1:
					// For each translation of an imported word, finds a regular word with the same
					// name in the dictionary (the first if several) and repoints the translation
					// there. COALESCE keeps the old WordId when no match exists.
					sql = "UPDATE Translations"
						+ "	SET WordId ="
						+ "		COALESCE(("
						+ "			SELECT W._id"
						+ "			FROM Words W"
						+ "			WHERE W.DictId=? AND W.IsImported=0 AND W.Name=("
						+ "				SELECT Name COLLATE NOCASE"
						+ "				FROM Words WW"
						+ "				WHERE WW._id = WordId)"
						+ "			LIMIT 1),"
						+ "			WordId) WHERE WordId IN ("
						+ "		SELECT _id"
						+ "		FROM Words"
						+ "		WHERE DictId=? AND IsImported=1)";
					db.execSQL(sql, new String[] { dictId, dictId });
					
					sql = "DELETE FROM Words WHERE DictId=? AND IsImported=? AND Name IN (" 
						+ "	SELECT Name COLLATE NOCASE " 
						+ "	FROM Words "
						+ "	WHERE DictId=? AND IsImported=?)";
					db.execSQL(sql, new String[] { dictId, "1", dictId, "0" });
			}

            ContentValues values = new ContentValues();
            values.put("IsImported", 0);
            // Clears the flag on imported words in every dictionary, not only dictionaryId.
            db.update("Words", values, "IsImported=1", null);

			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Only DictId changes, so statistics and translations, which are keyed by WordId, move with
	 * the word.
	 */
	public void updateWordDictionary(Long wordId, Long dictId) {
		db.execSQL("UPDATE Words SET DictId = ? WHERE _id = ?", new String[] { dictId.toString(), wordId.toString() });
	}

	/**
	 * A correct answer adds 1 and a wrong one subtracts 2, floored at 0: Success 3 wrong gives 1,
	 * Success 1 wrong gives 0. Try grows in both cases.
	 */
	public void updateWordProgress(Long wordId, Boolean isGuessed) {
		String s = isGuessed ? "1" : "-2";
		db.execSQL("UPDATE Words SET Try = Try + 1, Success = (CASE WHEN (Success + ? >= 0) THEN (Success + ?) ELSE 0 END) WHERE _id = ?", 
		new String[] { s, s, wordId.toString() });
	}

	/**
	 * A null id inserts and returns the new row id (-1 if db.insert fails); otherwise the row is
	 * updated and the given id returned.
	 */
	public Long upsertDictionary(Long dictionaryId, String name, Language fromLang, Language toLang) {
		ContentValues values = new ContentValues();
		values.put("Name", name);
		values.put("FromLang", fromLang.toString());
		values.put("ToLang", toLang.toString());

		Long result;

		if (dictionaryId == null)
			result = db.insert("Dictionaries", null, values);
		else {
			db.update("Dictionaries", values, "_id=" + dictionaryId, null);
			result = dictionaryId;
		}

		return result;
	}

	public void upsertTranscription(Long wordId, String transc) {
		ContentValues values = new ContentValues();
		values.put("Transcription", transc);
		db.update("Words", values, "_id=" + wordId, null);
	}

	/**
	 * A null translationId inserts a new favorite translation for wordId; otherwise only the name
	 * of the existing row changes.
	 */
	public void upsertTranslation(Long wordId, Long translationId, String translation) {
		ContentValues values = new ContentValues();
		values.put("Name", translation);

		if (translationId == null) {
			values.put("WordId", wordId);
			values.put("IsFavorite", 1);
			db.insert("Translations", null, values);
		} else
			db.update("Translations", values, "_id=" + translationId, null);
	}

	/**
	 * New words start as regular words with zero Try and Success; an update changes only Name and
	 * DictId and keeps the statistics.
	 */
	public long upsertWord(Long dictId, Long wordId, String text) {
		ContentValues values = new ContentValues();

		values.put("Name", text);
		values.put("DictId", dictId);

		long result;

		if (wordId == null) {
			values.put("IsImported", 0);
			values.put("Success", 0);
			values.put("Try", 0);
			result = db.insert("Words", null, values);
		} else {
			db.update("Words", values, "_id=" + wordId, null);
			result = wordId;
		}

		return result;
	}
}
