/*
 * Checks the answer rules of three quiz types, each over small dictionaries of word:translation
 * pairs. TypingQuizSession compares typed answers, WordQuiz takes chosen answers and MatchQuiz
 * matches words on pages. In each, reset(true) keeps only the words answered wrongly, and moveNext
 * with a null answer returns null.
 */
package app.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QuizRulesTest {

    /**
     * A fixed English-to-German dictionary shared by every quiz in these tests.
     */
    private static final Dictionary DICTIONARY = new Dictionary(1L, "Food", Language.ENGLISH, Language.GERMAN, 7L);

    @Test
    public void typingSessionForgivesTyposByAnswerLengthAndRepeatsWrongWords() {
        TypingQuizSession session = new TypingQuizSession(DICTIONARY, words("water:Wasser", "egg:Ei", "cheese:Käse"), "none");
        // Five letters allow one edit.
        assertTrue(session.moveNext(" Wassr ", true, true));
        assertEquals(0, session.getState());
        // Under four letters the answer must match.
        assertFalse(session.moveNext("Ej", true, true));
        assertEquals(1, session.getState());
        // A null answer is not judged. It returns null, and the state stays 1.
        assertNull(session.moveNext(null, true, true));
        // Case and accents never count, typos allowed or not.
        assertTrue(session.moveNext("KASE", false, true));
        assertEquals(2, session.getState());

        session.reset(true);
        // Only egg was answered wrongly, so it is the one word left.
        assertEquals(1, session.words.size());
        assertEquals("egg", session.getCurrentWord().question);
        // A wrong last word shows the answer first.
        assertFalse(session.moveNext("E", true, true));
        assertEquals(1, session.getState());
        // Without the allowance a typo is wrong.
        assertFalse(new TypingQuizSession(DICTIONARY, words("water:Wasser"), "none").moveNext("Wassr", false, true));
    }

    @Test
    public void wordQuizShowsTheAnswerWhenNotMovingOn() {
        WordQuiz quiz = new WordQuiz(DICTIONARY, words("dog:Hund", "cat:Katze"), "none");
        quiz.getCurrentWord().answerChoices.add(new IdNamePair(7L, "Hund"));
        // One answer choice was added, so choice 1 does not exist and returns null.
        assertEquals("Hund", quiz.getCurrentQuizPair(0).name);
        assertNull(quiz.getCurrentQuizPair(1));

        assertTrue(quiz.moveNext("Hund", false));
        assertEquals(1, quiz.getState());
        // After a right answer with moveNext(..., false), a null answer moves on to cat.
        assertNull(quiz.moveNext(null, false));
        assertEquals("cat", quiz.getCurrentWord().question);
        // "Hund" is wrong for cat. The null answer that follows moves on and raises the state to
        // 2.
        assertFalse(quiz.moveNext("Hund", true));
        assertNull(quiz.moveNext(null, true));
        assertEquals(2, quiz.getState());

        quiz.reset(true);
        assertEquals(Arrays.asList("cat"), questions(quiz.words));
    }

    @Test
    public void matchQuizShufflesWithinPagesOfFive() {
        // Seven words make a page of five and a page of two.
        List<Word> words = words("a:A", "b:B", "c:C", "d:D", "e:E", "f:F", "g:G");
        MatchQuiz quiz = new MatchQuiz(DICTIONARY, words);
        // The first word is matched wrongly, the other four of the page rightly.
        assertFalse(quiz.moveNext(new Pair<>(words.get(0), words.get(1))));
        for (int i = 1; i < 5; i++) {
            assertTrue(quiz.moveNext(new Pair<>(words.get(i), words.get(i))));
        }
        // Five answers finish the first page, so the quiz moves to page 1.
        assertEquals(1, quiz.pageIndex);
        assertEquals(new HashSet<>(words.subList(5, 7)),
                new HashSet<>(Arrays.asList(quiz.getPair(0).getSecond(), quiz.getPair(1).getSecond())));
        assertNull(quiz.getPair(2));
        quiz.moveNext(new Pair<>(words.get(5), words.get(5)));
        quiz.moveNext(new Pair<>(words.get(6), words.get(6)));
        assertEquals(1, quiz.getState());
        // Once both pages are done, any further answer returns null.
        assertNull(quiz.moveNext(new Pair<>(words.get(0), words.get(0))));

        quiz.reset(true);
        assertEquals(Arrays.asList("a"), questions(quiz.words));
        // The words kept by reset start enabled again.
        assertTrue(quiz.getPair(0).getFirst().enabled);
    }

    private static List<Word> words(String... pairs) {
        List<Word> words = new ArrayList<>();
        for (String pair : pairs) {
            // Each word's id is its position in the list. The text before the colon is the
            // question and the text after it is the one translation.
            Word word = new Word((long) words.size(), pair.split(":")[0]);
            word.translations.add(pair.split(":")[1]);
            words.add(word);
        }
        return words;
    }

    private static List<String> questions(List<Word> words) {
        List<String> result = new ArrayList<>();
        for (Word word : words) {
            result.add(word.question);
        }
        return result;
    }
}
