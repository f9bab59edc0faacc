/*
 * Runs a typed-answer quiz over a list of words, tracking a 1-based position, the distinct words
 * answered correctly, and a state that moveNext steps between 0 (answer expected), 1 (next call
 * only advances) and 2 (finished at the last word). The constructor may flip words so the learner
 * types the original instead of a translation. Answers are compared with a collator for the
 * language being typed, ignoring case and accents. reset restarts the run, optionally keeping only
 * words not yet answered correctly.
 */
package app.quiz;

import java.text.Collator;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public final class TypingQuizSession extends QuizSession {
	public final List<Word> words;
	public final Dictionary dictionary;
	public final Collator primaryCollator, secondaryCollator;
	
	public final ArrayList answeredWords = new ArrayList();
	public int position;
	public int state;

	/**
	 * Tries each translation in turn: a case-insensitive or collator-equal match wins, and with
	 * fuzzy on a lowercase edit distance of at most answer.length()/4 also counts, so an
	 * 8-character answer may be 2 edits off while one under 4 characters must match. Flipped words
	 * use the from-language collator, since the expected answer is then the original.
	 */
	private Boolean isCorrect(String answer, boolean fuzzy) {
		answer = answer.trim();
		Collator collator = getCurrentWord().flipped ? primaryCollator : secondaryCollator;
		for (String x : getCurrentWord().translations) {
			String translation = x.trim();
			if (translation.equalsIgnoreCase(answer) || collator.equals(answer, translation))
				return true;
			if (fuzzy && AppUtils.damerauLevenshteinDistance(answer.toLowerCase(), translation.toLowerCase()) <= answer.length() / 4)
				return true;
		}
		return false;
	}

	/**
	 * Removing before adding keeps each word at most once, so answeredWords.size() counts distinct
	 * correct words.
	 */
	private void keepDistinctAnswer() {
		Word word = getCurrentWord();
		answeredWords.remove(word);
		answeredWords.add(word);
	}

	/**
	 * Primary strength with canonical decomposition makes comparisons ignore differences of case
	 * and accents.
	 */
	private Collator setupCollator(Language language) {
		Collator collator = Collator.getInstance(new Locale(language.toString()));
		collator.setDecomposition(Collator.CANONICAL_DECOMPOSITION);
		collator.setStrength(Collator.PRIMARY);
		return collator;
	}
	
	public String getCurrentTranslations() {
		return AppUtils.arrayToString(getCurrentWord().translations.toArray(new String[0]), ", ");
	}
	
	/**
	 * position is 1-based, so this holds only while position is between 1 and words.size().
	 */
	@Override
	public Word getCurrentWord() {
		return words.get(position-1);
	}

	@Override
	public Dictionary getDictionary() {
		return dictionary;
	}

	public String getProgress(String format) {
		return String.format(format, position, words.size(), answeredWords.size(), dictionary.name, dictionary.getLanguageDescription());
	}

	public int getState() {
		return state;
	}
	
	@Override
	public boolean isAllCorrect() {
		return words.size() == answeredWords.size();
	}
	
	@Override
	public boolean isEmpty() {
		return words.size() == 0;
	}
	
	/**
	 * In state 0 the answer is checked and the result returned: a correct answer with
	 * advanceIfCorrect moves straight to the next word, otherwise state 1 is entered, and at the
	 * last word the session ends in state 2 if correct or 1 if not. State 1 advances or finishes,
	 * then falls into the default case and returns null, as state 2 does.
	 */
	public Boolean moveNext(String answer, boolean fuzzy, boolean advanceIfCorrect) {
		switch (state) {
			case 0:
				Boolean correct = isCorrect(answer, fuzzy);
				if (correct)
					keepDistinctAnswer();
				if (position == words.size())
					state = correct ? 2 : 1;
				else if (correct && advanceIfCorrect)
					position++;
				else
					state = 1;
				return correct;
			case 1:
				if (position == words.size())
					state = 2;
				else {
					state = 0;
					position++;
				}
			default:
				return null;
		}
	}
	
	/**
	 * Removes correctly answered words from the words list itself, which is the list given to the
	 * constructor; if all were correct the session becomes empty.
	 */
	@Override
	public void reset(boolean onlyIncorrectWords) {
		if (onlyIncorrectWords)
			for (Word word : (ArrayList<Word>)answeredWords.clone())
				this.words.remove(word);
		
		answeredWords.clear();
		position = 1;
		state = 0;
	}

	/**
	 * Counts the current word as correct without checking, then forces state 1 so moveNext
	 * advances or finishes; the null answer is never read in that state.
	 */
	@Override
	public void skipAsCorrect() {
		keepDistinctAnswer();
		state = 1;
		moveNext(null, true, true);
	}
	
	/**
	 * Mutates the given words: in guessWord mode every word, and in guessMixed mode each with even
	 * odds, swaps its question with a random translation, leaving the old question as the only
	 * translation. A word flipped this way needs at least one translation.
	 */
	public TypingQuizSession(Dictionary dictionary, List<Word> words, String quizMode) {
		this.primaryCollator = setupCollator(dictionary.fromLanguage);
		this.secondaryCollator = setupCollator(dictionary.toLanguage);
		this.dictionary = dictionary;
		this.words = words;
		position = 1;
		
		Random random = new Random(System.currentTimeMillis());
		for (Word word : words)
			if ("guessWord".equals(quizMode) || ("guessMixed".equals(quizMode) && random.nextBoolean())) {
				String temp = word.question;
				word.question = word.translations.get(random.nextInt(word.translations.size()));
				word.translations.clear();
				word.translations.add(temp);
				word.flipped = true;
			}
	}
	
}
