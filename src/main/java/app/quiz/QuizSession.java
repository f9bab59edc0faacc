/*
 * Common contract of MatchQuiz, TypingQuiz and WordQuiz; in each of them reset(true) also drops
 * words already answered correctly.
 */
package app.quiz;

public abstract class QuizSession {
    public abstract Dictionary getDictionary();

    public abstract Word getCurrentWord();

    public abstract boolean isEmpty();

    public abstract boolean isAllCorrect();

    public abstract void skipAsCorrect();

    public abstract void reset(boolean erase);
}
