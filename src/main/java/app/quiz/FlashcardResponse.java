/*
 * Response holder: results holds an array of flashcards, each with a question, an answer and a
 * third side as strings.
 */
package app.quiz;

public final class FlashcardResponse {
    public FlashcardResults results;

    public static final class FlashcardResults {
        public Flashcard[] flashcards;
    }

    public static final class Flashcard {
        public String question;
        public String answer;
        public String side_three;
    }
}
