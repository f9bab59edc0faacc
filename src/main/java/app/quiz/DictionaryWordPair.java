/*
 * Plain holder pairing a dictionary with one of its words.
 */
package app.quiz;

public final class DictionaryWordPair {
	public Dictionary dictionary;
	public Word word;
}
