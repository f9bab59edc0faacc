/*
 * Runs a matching round in pages of five. Each word on a page is paired with a word from the same
 * page of a shuffled copy, and an answer is correct only when both sides are the same Word object.
 * position counts answers from 1, pageIndex selects the page, and state goes from 0 to 1 after the
 * last answer. The words list belongs to the caller, so reset(true) removes words from it.
 */
package app.quiz;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public final class MatchQuiz extends QuizSession {
    public final Dictionary dictionary;
    public final List<Word> words;
    /**
     * Holds the same words as words, reordered only inside blocks of five.
     */
    public final ArrayList shuffledWords;
    public final ArrayList correctWords = new ArrayList<Word>();
    public int position;
    public int pageIndex;
    public int state;

    public MatchQuiz(Dictionary dictionary, List<Word> words) {
        this.dictionary = dictionary;
        this.words = words;
        this.position = 1;
        this.pageIndex = 0;
        this.shuffledWords = new ArrayList<Word>();

        generateTranslationPairs();
    }

    /**
     * Shuffles each block of up to five in place by swapping every slot with a random slot in the
     * same block, so no word leaves its page. With 12 words the blocks are 0-4, 5-9 and 10-11, and
     * the last has size 2.
     */
    private void generateTranslationPairs() {
        Random random = new Random(System.currentTimeMillis());

        shuffledWords.clear();
        shuffledWords.addAll(words);

        for (int i = 0; i < words.size(); i += 5) {
            int wordsBlockSize = words.size() - i;
            wordsBlockSize = wordsBlockSize > 5 ? 5 : wordsBlockSize;

            for (int j = 0; j < wordsBlockSize; j++) {
                int currentIndex = i + j;
                int randomIndex = random.nextInt(wordsBlockSize) + i;
                Word tempWord = (Word) shuffledWords.get(randomIndex);
                shuffledWords.set(randomIndex, shuffledWords.get(currentIndex));
                shuffledWords.set(currentIndex, tempWord);
            }
        }
    }

    public Dictionary getDictionary() {
        return dictionary;
    }

    /**
     * index is the slot within the current page: page 1, slot 2 reads element 7, and past the end
     * of the list the result is null.
     */
    public Pair<Word, Word> getPair(int index) {
        int pairIndex = pageIndex * 5 + index;
        return pairIndex < words.size()
                ? new Pair<Word, Word>(words.get(pairIndex), (Word) shuffledWords.get(pairIndex))
                : null;
    }

    public String getProgress(String mask) {
        return String.format(mask, position, words.size(), correctWords.size(),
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
     * Returns null once finished, and disables the answered word whatever the result. After every
     * fifth answer pageIndex advances, so position 5 moves to position 6 on page 1. Answering the
     * last word sets state 1 and leaves position as it is.
     */
    public Boolean moveNext(Pair<Word, Word> pair) {
        if (state != 0) {
            return null;
        }

        Boolean isAnswerCorrect = (pair.getFirst() == pair.getSecond());
        Word entry = pair.getFirst();
        entry.enabled = false;

        if (isAnswerCorrect) {
            correctWords.add(entry);
        }

        if (position == words.size()) {
            state = 1;
        } else {
            if (position % 5 == 0) {
                pageIndex++;
            }
            position++;
        }

        return isAnswerCorrect;
    }

    /**
     * With erase, correctly matched words leave the list and the remaining words are shuffled
     * again. In every case progress resets and all words are enabled again.
     */
    public void reset(boolean erase) {
        if (erase) {
            for (Word entry : (ArrayList<Word>) correctWords) {
                words.remove(entry);
            }

            generateTranslationPairs();
        }

        correctWords.clear();
        position = 1;
        pageIndex = 0;
        state = 0;

        for (Word entry : words) {
            entry.enabled = true;
        }
    }

    /**
     * Returns null in this class.
     */
    @Override
    public Word getCurrentWord() {
        return null;
    }

    /**
     * Does nothing in this class.
     */
    @Override
    public void skipAsCorrect() {
    }
}
