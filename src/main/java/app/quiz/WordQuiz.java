/*
 * Runs a multiple-choice round over the words one at a time, with index counting from 1 and state
 * moving through 0 (asking), 1 (result shown) and 2 (finished). Flipping in the constructor works
 * as in TypingQuiz and also puts wordChoices in place of answerChoices. An answer is correct when
 * the current word's translations contain it exactly. The list and Word objects belong to the
 * caller, so flips and reset(true) removals change them.
 */
package app.quiz;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public final class WordQuiz extends QuizSession {
    public final Dictionary dictionary;
    public final List<Word> words;
    public final ArrayList correctWords = new ArrayList<Word>();
    public int index;
    public int state;

    public WordQuiz(Dictionary dictionary, List<Word> words, String studyDirection) {
        this.dictionary = dictionary;
        this.words = words;
        this.index = 1;

        Random random = new Random(System.currentTimeMillis());
        for (Word entry : words) {
            if ("guessWord".equals(studyDirection) ||
                    "guessMixed".equals(studyDirection) && random.nextBoolean()) {
                String temp = entry.question;
                entry.question = entry.translations.get(random.nextInt(entry.translations.size()));
                entry.translations.clear();
                entry.translations.add(temp);
                entry.answerChoices.clear();
                // Once flipped, the word choices serve as the answer choices.
                entry.answerChoices.addAll(entry.wordChoices);
                entry.flipped = true;
            }
        }
    }

    /**
     * Removing and then adding keeps the current word in correctWords only once, at the end, even
     * if it is answered or skipped more than once.
     */
    private void keepDistinctAnswer() {
        Word currentWord = getCurrentWord();
        correctWords.remove(currentWord);
        correctWords.add(currentWord);
    }

    /**
     * index selects one of the current word's choices, and each element is cast to IdNamePair.
     */
    public IdNamePair getCurrentQuizPair(int index) {
        // Past the end of answerChoices it returns null.
        return index < getCurrentWord().answerChoices.size()
                ? (IdNamePair) getCurrentWord().answerChoices.get(index)
                : null;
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

    public boolean isCorrectTranslation(String answer) {
        return getCurrentWord().translations.contains(answer);
    }

    public boolean isEmpty() {
        return words.size() == 0;
    }

    /**
     * In state 0 it checks the answer and returns the result. A wrong answer, or finishQuestion
     * false, moves to state 1 to show the result. A correct answer with finishQuestion true goes
     * straight to the next word, or to state 2 on the last one. In state 1 it advances the same
     * way, then runs on into default and returns null. State 2 returns null at once.
     */
    public Boolean moveNext(String answer, boolean finishQuestion) {
        switch (state) {
            case 0: {
                Boolean isCorrect = isCorrectTranslation(answer);
                if (isCorrect) {
                    keepDistinctAnswer();
                }
                if (!isCorrect || !finishQuestion) {
                    state = 1;
                } else {
                    if (index == words.size()) {
                        state = isCorrect ? 2 : 1;
                    } else {
                        index++;
                    }
                }
                return isCorrect;
            }
            case 1: {
                if (index == words.size()) {
                    state = 2;
                } else {
                    state = 0;
                    index++;
                }
            }
            default:
                return null;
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
     * Records the current word, then sets state 1 so moveNext advances without reading the null
     * answer.
     */
    public void skipAsCorrect() {
        keepDistinctAnswer();
        state = 1;
        moveNext(null, true);
    }
}
