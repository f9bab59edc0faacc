/*
 * Runs a typed-answer round over the words one at a time, with index counting from 1. The
 * constructor may flip a word so its question is one of its translations and its only translation
 * is the original question. "guessWord" flips every word, and "guessMixed" flips each with even
 * chance. moveNext walks states 0 (asking), 1 (answer shown) and 2 (finished). The list and Word
 * objects belong to the caller, so flips and reset(true) removals change them.
 */
package app.quiz;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public final class TypingQuiz extends QuizSession {
    public final Dictionary dictionary;
    public final List<Word> words;
    public final ArrayList correctWords = new ArrayList<Word>();
    public int index;
    public int state;

    public TypingQuiz(Dictionary dictionary, List<Word> words, String studyDirection) {
        this.dictionary = dictionary;
        this.words = words;
        this.index = 1;

        Random random = new Random(System.currentTimeMillis());
        for (Word entry : words) {
            if ("guessWord".equals(studyDirection) ||
                    ("guessMixed".equals(studyDirection) && random.nextBoolean())) {
                String temp = entry.question;
                // An empty translations list makes nextInt throw IllegalArgumentException.
                entry.question = entry.translations.get(random.nextInt(entry.translations.size()));
                entry.translations.clear();
                entry.translations.add(temp);
                entry.flipped = true;
            }
        }
    }

    public String getCurrentTranslations() {
        return AppUtils.arrayToString(
                words.get(index - 1).translations.toArray(new String[0]), ", ");
    }

    public Word getCurrentWord() {
        return words.get(index - 1);
    }

    public Dictionary getDictionary() {
        return dictionary;
    }

    public String getProgress(String mask) {
        return String.format(mask, index, words.size(), correctWords.size(),
                dictionary.name, dictionary.getLanguageDescription());
    }

    public int getState() {
        return state;
    }

    public boolean isAllCorrect() {
        return words.size() == correctWords.size();
    }

    public boolean isEmpty() {
        return words.size() == 0;
    }

    /**
     * From state 0 it only moves to 1 and ignores isCorrect. From state 1 it records the current
     * word when isCorrect is true, then finishes at the last word or moves to the next one in
     * state 0. isCorrect is unboxed there and must not be null. State 2 does nothing.
     */
    public void moveNext(Boolean isCorrect) {
        switch (state) {
            case 0: {
                state = 1;
                return;
            }
            case 1: {
                if (isCorrect) {
                    correctWords.add(getCurrentWord());
                }
                
                if (index == words.size()) {
                    state = 2;
                } else {
                    state = 0;
                    index++;
                }
                return;
            }
        }
    }

    public void reset(boolean erase) {
        if (erase) {
            for (Word entry : (ArrayList<Word>) correctWords) {
                words.remove(entry);
            }
        }

        correctWords.clear();
        index = 1;
        state = 0;
    }

    /**
     * Setting state 1 first makes the following moveNext count the word as correct and advance,
     * whether it started in state 0 or 1.
     */
    public void skipAsCorrect() {
        state = 1;
        moveNext(true);
    }
}
