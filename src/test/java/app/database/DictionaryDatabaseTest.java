/*
 * Checks the dictionary database through the application's adapter, including the rules it keeps
 * on the stored rows. These cover the FavoriteTranslations summary column, cascading deletes, how
 * imported words are merged, stepping to the next word, list sorting and the split of a study
 * plan. setUp creates an English-to-German "Animals" dictionary whose id each test uses. The
 * helpers read single columns and row counts, partly through the adapter's raw db handle, so the
 * assertions see the stored rows themselves.
 */
package app.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.quiz.Language;
import app.quiz.PercentSplit;
import app.quiz.SortType;
import app.quiz.Word;
import mnm.lingoquiz.LingoQuizApplication;

/** The schema in assets/database.sql and the rules DictionaryDatabase builds on it. */
@RunWith(RobolectricTestRunner.class)
public class DictionaryDatabaseTest {
    private DictionaryDatabase db;
    private long dictId;

    @Before
    public void setUp() {
        // The adapter comes from the application object, so the tests use the same database
        // instance the app itself uses.
        db = ((LingoQuizApplication) RuntimeEnvironment.getApplication()).getAdapter();
        dictId = db.upsertDictionary(null, "Animals", Language.ENGLISH, Language.GERMAN);
    }

    /**
     * Reads one column of one word row. It expects the word to exist, because the result of
     * moveToFirst is not checked.
     */
    private String column(long wordId, String name) {
        Cursor c = db.fetchWordWithId(wordId);
        c.moveToFirst();
        String value = c.getString(c.getColumnIndex(name));
        c.close();
        return value;
    }

    private int count(String sql) {
        // The argument is everything after SELECT COUNT(*), for example "FROM Words WHERE
        // IsImported=0".
        Cursor c = db.db.rawQuery("SELECT COUNT(*) " + sql, null);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    /**
     * Finds a translation row by word and exact name and takes the first match.
     */
    private long translationId(long wordId, String name) {
        Cursor c = db.db.rawQuery("SELECT _id FROM Translations WHERE WordId=? AND Name=?",
                new String[] { Long.toString(wordId), name });
        c.moveToFirst();
        long id = c.getLong(0);
        c.close();
        return id;
    }

    @Test
    public void favoriteTranslationsFollowInsertUpdateAndDelete() {
        long cat = db.upsertWord(dictId, null, "cat");
        // A word with no translations has a null summary, not an empty string.
        assertNull(column(cat, "FavoriteTranslations"));
        db.upsertTranslation(cat, null, "Katze");
        db.addTranslations(cat, Arrays.asList("Kater", "Mieze"));
        // Translations added one at a time and in a batch are joined in insertion order with ", ".
        assertEquals("Katze, Kater, Mieze", column(cat, "FavoriteTranslations"));

        db.markTranslationAsFavorite(translationId(cat, "Kater"), 0);
        db.upsertTranslation(cat, translationId(cat, "Mieze"), "Muschi");
        // Unfavoriting Kater and renaming Mieze to Muschi both rewrite the summary, which leaves
        // "Katze, Muschi".
        assertEquals("Katze, Muschi", column(cat, "FavoriteTranslations"));

        db.deleteTranslation(translationId(cat, "Katze"));
        db.deleteTranslation(translationId(cat, "Muschi"));
        // Deleting the last favorite translations returns the summary to null.
        assertNull(column(cat, "FavoriteTranslations"));
    }

    @Test
    public void deletesCascadeToWordsAndTranslations() {
        long other = db.upsertDictionary(null, "Food", Language.ENGLISH, Language.GERMAN);
        long cat = db.upsertWord(dictId, null, "cat");
        long dog = db.upsertWord(dictId, null, "dog");
        long milk = db.upsertWord(other, null, "milk");
        db.addTranslations(cat, Arrays.asList("Katze"));
        db.addTranslations(dog, Arrays.asList("Hund", "Köter"));
        db.addTranslations(milk, Arrays.asList("Milch"));

        // Deleting dog also removes Hund and Köter: words go from 3 to 2 and translations from 4
        // to 2.
        db.deleteWord(dog);
        assertEquals(2, count("FROM Words"));
        assertEquals(2, count("FROM Translations"));

        // Deleting the dictionary removes cat and Katze. Only milk and Milch in the other
        // dictionary are left.
        db.deleteDictionary(dictId);
        assertEquals(1, count("FROM Words"));
        assertEquals(1, count("FROM Translations"));
    }

    /** A fresh dictionary holding "Cat", with "cat" and "owl" staged by an import. */
    private long stageImport() {
        // The setUp dictionary is replaced so the counts below cover only the staged rows. The
        // imported "cat" differs from the stored "Cat" only in case, and still counts as the same
        // word.
        db.deleteDictionary(dictId);
        dictId = db.upsertDictionary(null, "Animals", Language.ENGLISH, Language.GERMAN);
        long cat = db.upsertWord(dictId, null, "Cat");
        db.addTranslations(cat, Arrays.asList("Katze"));
        Word importedCat = new Word(null, "cat");
        importedCat.translations.add("Mieze");
        Word owl = new Word(null, "owl");
        owl.translations.add("Eule");
        db.importWords(dictId, Arrays.asList(importedCat, owl));
        return cat;
    }

    @Test
    public void saveImportedWordsResolvesDuplicatesByMode() {
        long cat = stageImport();
        // Mode 0 keeps the stored word: Cat keeps only Katze, and owl is saved. Both words end up
        // not imported, with Try and Success at 0, and only Katze and Eule remain as translations.
        db.saveImportedWords(dictId, 0);
        assertEquals("Katze", column(cat, "FavoriteTranslations"));
        assertEquals(2, count("FROM Words WHERE IsImported=0 AND Try=0 AND Success=0"));
        assertEquals(2, count("FROM Translations"));

        stageImport();
        db.saveImportedWords(dictId, 1);
        // Mode 1 replaces the stored word. The binary collation makes sure the original
        // capitalized "Cat" is gone, and the word that remains has only Mieze.
        assertEquals(0, count("FROM Words WHERE Name='Cat' COLLATE BINARY"));
        assertEquals(1, count("FROM Words WHERE FavoriteTranslations='Mieze'"));
        assertEquals(2, count("FROM Translations"));

        cat = stageImport();
        db.saveImportedWords(dictId, -1);
        // Mode -1 merges: Cat gains Mieze after Katze, which gives three translations in all
        // (Katze, Mieze, Eule).
        assertEquals("Katze, Mieze", column(cat, "FavoriteTranslations"));
        assertEquals(2, count("FROM Words WHERE IsImported=0"));
        assertEquals(3, count("FROM Translations"));
    }

    @Test
    public void nextWordIdStopsAtBothEnds() {
        long a = db.upsertWord(dictId, null, "ant");
        long b = db.upsertWord(dictId, null, "bee");
        long c = db.upsertWord(dictId, null, "cow");
        // Stepping forward from the last word, or backward from the first, returns that same id
        // instead of wrapping around or returning null.
        assertEquals(b, (long) db.getNextWordId(a, SortType.ByName, 30, true));
        assertEquals(c, (long) db.getNextWordId(c, SortType.ByName, 30, true));
        assertEquals(a, (long) db.getNextWordId(a, SortType.ByName, 30, false));
        assertEquals(b, (long) db.getNextWordId(c, SortType.ByName, 30, false));
    }

    private List<String> basicNames(SortType sortType) {
        List<String> names = new ArrayList<String>();
        Cursor c = db.fetchWordsBasic(dictId, sortType, false);
        while (c.moveToNext())
            names.add(c.getString(1));
        c.close();
        return names;
    }

    @Test
    public void basicWordListSortsByIdNameOrSuccess() {
        long bee = db.upsertWord(dictId, null, "bee");
        db.upsertWord(dictId, null, "ant");
        db.upsertWord(dictId, null, "cow");
        db.markWordLearnt(bee, 5);
        // Default lists the newest row first: the insertion order bee, ant, cow comes back as cow,
        // ant, bee. ByProgress puts bee first, the only word marked learnt.
        assertEquals(Arrays.asList("cow", "ant", "bee"), basicNames(SortType.Default));
        assertEquals(Arrays.asList("ant", "bee", "cow"), basicNames(SortType.ByName));
        assertEquals(Arrays.asList("bee", "ant", "cow"), basicNames(SortType.ByProgress));
    }

    private List<Long> addWords(int n, int success) {
        List<Long> ids = new ArrayList<Long>();
        for (int i = 0; i < n; i++) {
            long id = db.upsertWord(dictId, null, "w" + success + "_" + i);
            db.addTranslations(id, Arrays.asList("t" + i));
            if (success > 0)
                db.markWordLearnt(id, success);
            ids.add(id);
        }
        return ids;
    }

    private int countIn(List<Word> words, List<Long> ids) {
        int n = 0;
        for (Word w : words)
            if (ids.contains(w.wordId))
                n++;
        return n;
    }

    @Test
    public void studyPlanSplitsCompletedInProgressAndNewWords() {
        // threshold 5: completed have Success 5, in progress Success 1, new Try 0
        List<Long> completed = addWords(10, 5);
        List<Long> inProgress = addWords(10, 1);
        List<Long> fresh = addWords(10, 0);
        db.upsertWord(dictId, null, "untranslated");
        // The asserts below pair 20 with words in progress, 30 with completed words and 50 with
        // new words. Of 10 words that gives 2, 3 and 5, and the untranslated word is never picked.
        PercentSplit split = new PercentSplit(20, 30, 50);

        List<Word> plan = db.createStudyPlanGuess(dictId, 10, 5, "guessTranslation", split).words;
        assertEquals(10, plan.size());
        assertEquals(2, countIn(plan, inProgress));
        assertEquals(3, countIn(plan, completed));
        assertEquals(5, countIn(plan, fresh));

        // Too few new words: the gap is filled with words in progress first.
        for (int i = 1; i < fresh.size(); i++)
            db.deleteWord(fresh.get(i));
        // Only one new word is left, so its four missing slots go to words in progress: 2 + 4 = 6.
        // Completed words stay at 3.
        plan = db.createStudyPlanGuess(dictId, 10, 5, "guessTranslation", split).words;
        assertEquals(10, plan.size());
        assertEquals(1, countIn(plan, fresh));
        assertEquals(6, countIn(plan, inProgress));
        assertEquals(3, countIn(plan, completed));
    }
}
