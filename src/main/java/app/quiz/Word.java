/*
 * Holds one quiz item: its question, translations, optional transcription and hint, and whether
 * question and translations have been swapped.
 */
package app.quiz;

import java.util.ArrayList;
import java.util.List;

public final class Word {
	public final Long wordId;
	public String question;
	public String transcription, hint;
	public final List<String> translations;
	public boolean flipped;
	public Boolean enabled;

	public final ArrayList answerChoices, favoriteFlags, wordChoices;
	
	public Word(String question) {
		this.wordId = null;
		this.question = question;
		this.translations = null;
		this.transcription = this.hint = null;
		this.answerChoices = this.favoriteFlags = this.wordChoices = null;
	}
	
	public Word(String question, List<String> translations) {
		wordId = null;
		this.question = question;
		this.translations = translations;
		this.transcription = this.hint = null;
		this.answerChoices = this.favoriteFlags = this.wordChoices = null;
	}
	
	/**
	 * Only this constructor creates the translation and choice lists and sets enabled to true; the
	 * other two leave the choice lists and enabled null.
	 */
	public Word(Long wordId, String question) {
		this.wordId = wordId;
		this.question = question;
		this.translations = new ArrayList();
		this.transcription = this.hint = null;
		this.answerChoices = new ArrayList();
		this.favoriteFlags = new ArrayList();
		this.wordChoices = new ArrayList();
		enabled = true;
	}
	
	/**
	 * Unflipped, the question; flipped, the first translation, which after the swap in
	 * TypingQuizSession holds the original question; null when a flipped word has no translations.
	 */
	public String getOriginalName() {
		return !flipped ? question : ((translations != null && translations.size() > 0) ? translations.get(0) : null);
	}
}
