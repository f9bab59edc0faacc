/*
 * Base for word imports. doInBackground clears the previous import, lets the subclass fill a list
 * through fillWords, then saves that list to the dictionary set by setDictionaryId. Subclasses
 * build words in one of two ways: parseText splits free text into unique words, and addWord and
 * its variants add term and translation pairs. saveWords writes the list and empties it, and
 * dumpWords uses it to flush large batches.
 */
package app.importer;

import android.content.res.Resources;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import app.database.DictionaryDatabase;
import app.quiz.AppUtils;
import app.quiz.Word;
import app.task.DatabaseTask;

import mnm.lite.lingoquiz.R;

public abstract class WordImportTask extends DatabaseTask {

    /**
     * Matches line-break tags in any letter case; removeHtml replaces these before other tags.
     */
    public final Pattern htmlPattern = Pattern.compile("\\<(br|BR|bR|Br).*?>");
    public final Pattern nonLetterPattern = Pattern.compile("[^\\p{L}]");
    /**
     * Matches runs of two or more whitespace characters, which are collapsed to a single space.
     */
    public final Pattern whitespacePattern = Pattern.compile("\\s{2,}");
    public final Pattern tagPattern = Pattern.compile("\\<.*?>");

    /**
     * Passed to importWords on every save, so it must be set before the task runs.
     */
    public Long dictionaryId;

    public WordImportTask(DictionaryDatabase database, Resources r){
        super(database, r);
    }

    public void setDictionaryId(Long id){
        dictionaryId = id;
    }

    /**
     * Blank values are rejected, and each check scans the whole list, so parsing n words costs
     * about n squared comparisons.
     */
    private boolean isUnique(List<Word> words, String value) {
        if (value.length() == 0){
            return false;
        }

        for (Word word : words) {
            if (word.question.equals(value)) {
                return false;
            }
        }

        return true;
    }

    public abstract Boolean fillWords(List<Word> words) throws Exception;

    public final List<Word> parseText(List<Word> words, String value) {
        return parseText(words, value, false);
    }

    public final List<Word> parseText(List<Word> globalWords, String value, Boolean html) {
        ArrayList<Word> words = new ArrayList<Word>();
        String text = html ? removeHtml(value, true) : value;
        // Non-letters become spaces and the text is split on single spaces, so "Hi, hi there!"
        // becomes [hi, "", hi, there]. The empty piece fails isUnique and the second hi is a
        // duplicate, leaving hi and there.
        String[] items = removeNonLetters(text.toLowerCase()).split(" ");
        for(String item : items) {
            // On cancel the words found so far are returned, and they are already in globalWords
            // as well.
            if (isCancelled()) {
                return words;
            }
            String question = item.trim();
            if (isUnique(globalWords, question)) {
                Word word = new Word(question);
                words.add(word);
                // Each word goes into both lists: the returned list holds only this call's words,
                // while globalWords is the list that uniqueness is checked against.
                globalWords.add(word);
            }
        }

        return words;
    }

    public final Word addWord(List<Word> words, String text, String translationText) {
        // Only the word text is trimmed; AppUtils.split fills the new translations list from
        // translationText.
        Word word = new Word(text.trim(), new ArrayList());
        AppUtils.split(word.translations, translationText);
        words.add(word);
        return word;
    }

    public final Word addWordWithTranscription(List<Word> words, String text, String translationText, String transcription) {
        Word word = addWord(words, text, translationText);
        // An empty or null transcription is stored as null, and the note in addWordWithNote is
        // handled the same way.
        word.transcription = TextUtils.isEmpty(transcription) ? null : transcription;
        return word;
    }

    public final Word addWordWithNote(List<Word> words, String text, String translationText, String note) {
        Word word = addWord(words, text, translationText);
        word.hint = TextUtils.isEmpty(note) ? null : note;
        return word;
    }

    public void dumpWords(List<Word> words) {
        // save words when batch size exceeds
        if (words.size() > 1000) {
            saveWords(words);
        }
    }

    public final void publishDetailedProgress(int itemNumber, String title, int transferredSize, int totalSize){
        // Progress is published only for every 50th item. Sizes are bytes shown as whole KB, so
        // 51200 of 204800 gives "50/200 KB".
        if (itemNumber % 50 == 0){
            String details = String.format("%1$s\n%2$d/%3$d KB", title, transferredSize / 1024, totalSize / 1024);
            publishProgress(details);
        }
    }

    public final void saveWords(List<Word> words) {
        database.importWords(dictionaryId, words);
        words.clear();
    }

    public final String removeHtml(String value, boolean spaceOut) {
        // Line breaks become spaces when spaceOut is true and commas otherwise. They are replaced
        // first because the general tag pattern would otherwise turn them into spaces.
        String replacement = spaceOut ? " " : ",";
        String expression = htmlPattern.matcher(value).replaceAll(replacement);
        expression = tagPattern.matcher(expression).replaceAll(" ");
        expression = whitespacePattern.matcher(expression).replaceAll(" ");
        return expression;
    }

    public final String removeNonLetters(String value) {
        return nonLetterPattern.matcher(value).replaceAll(" ");
    }

    @Override
    public Boolean doInBackground(Void... voids) {
        List<Word> words = new ArrayList<Word>();
        Boolean result;
        // The previous import is cleared before filling begins.
        database.clearImport();
        try  {
            result = fillWords(words);
        } catch (Exception e) {
            result = false;
            AppUtils.logException(e);
        }
        // Words are saved even when fillWords failed, so a partial import keeps what it gathered.
        publishProgress(R.string.import_completing);
        saveWords(words);
        return result;
    }

}
