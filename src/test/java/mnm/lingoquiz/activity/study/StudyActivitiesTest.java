/*
 * Robolectric tests that drive the four study screens and the study selector against a real
 * database. Each test builds dictionaries through dictionary(), which also fills the answers map.
 * It then starts a screen with start() and clicks its views. Between answers it calls idle(), so
 * the delayed step to the next question runs. Results are checked in two places: the Try and
 * Success columns of the Words table via assertProgress(), and the result panel via
 * assertComplete(). Text-to-speech and tones are observed through Robolectric shadows, and speech
 * starts only once a test fires the engine's init callback itself.
 */
package mnm.lingoquiz.activity.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToneGenerator;

import app.quiz.Language;
import app.quiz.Word;
import mnm.lingoquiz.LingoQuizApplication;
import mnm.lingoquiz.activity.dictionary.WordActivity;
import mnm.lite.lingoquiz.R;
import study.StudyActivity;

@RunWith(RobolectricTestRunner.class)
public class StudyActivitiesTest {

    /**
     * Robolectric builds a fresh application for each test, so every test starts with empty
     * preferences and an empty database.
     */
    private LingoQuizApplication app;
    /** Word to its translation, for the dictionary made by dictionary(). */
    private final Map<String, String> answers = new HashMap<>();

    @Before
    public void setUp() {
        // The application is cast to LingoQuizApplication to reach its preferences and its
        // database adapter.
        app = (LingoQuizApplication) RuntimeEnvironment.getApplication();
        // No word is flipped, so each question is a word of the dictionary.
        app.getPreferences().prefs.edit().putString("studyDirection", "guessTranslation").commit();
    }

    @Test
    public void findMarksRightAndWrongAnswersAndEndsWithTheResult() {
        long dictionaryId = dictionary("Animals", "dog", "Hund", "cat", "Katze", "house", "Haus");
        FindAnswerActivity activity = start(FindAnswerActivity.class, dictionaryId);
        LinearLayout host = activity.findViewById(R.id.buttons_host);

        String first = text(activity, R.id.question_text);
        // Three words give three answers: the right one and two others.
        assertEquals(View.GONE, host.getChildAt(3).getVisibility());
        // The right answer is found by its text in the answers map, because the order of the
        // buttons is not fixed. idle() then lets the delayed move to the next question run.
        buttonWithText(host, answers.get(first), true).performClick();
        idle();
        // One try and one success are recorded for the word that was just shown.
        assertProgress(first, 1, 1);

        String second = text(activity, R.id.question_text);
        assertNotEquals(first, second);
        // With same set to false, this clicks the first visible button whose text is not the right
        // answer.
        buttonWithText(host, answers.get(second), false).performClick();
        idle();
        // A wrong answer counts as a try but not as a success.
        assertProgress(second, 1, 0);
        // The wrong answer leaves only the right one enabled; pressing it moves on unscored.
        Button right = buttonWithText(host, answers.get(second), true);
        assertFalse(buttonWithText(host, answers.get(second), false).isEnabled());
        right.performClick();
        assertProgress(second, 1, 0);

        // No idle() call is needed here, because pressing the right answer after a miss moves on
        // straight away.
        String third = text(activity, R.id.question_text);
        buttonWithText(host, answers.get(third), true).performClick();
        idle();
        assertProgress(third, 1, 1);
        // The result shows position 3 of 3 with 2 correct. The repeat button is visible because
        // one word was missed.
        assertComplete(activity, R.string.study_some_wrong, 3, 3, 2, true);
    }

    @Test
    public void guessRevealsSpeaksAndGradesWithBuzzOnWrong() {
        // The shadow engine accepts only the languages added here, and it reports which language
        // was last set.
        ShadowTextToSpeech.addLanguageAvailability(new Locale("en"));
        ShadowTextToSpeech.addLanguageAvailability(new Locale("de"));
        app.getPreferences().prefs.edit().putBoolean("enableStudyVoice", true)
                .putBoolean("enableBuzzSound", true).commit();
        long dictionaryId = dictionary("Animals", "dog", "Hund", "cat", "Katze");
        GuessAnswerActivity activity = start(GuessAnswerActivity.class, dictionaryId);

        String first = text(activity, R.id.question_text);
        // Until the answer is revealed, the answer view shows the check prompt and the grading
        // buttons stay hidden.
        assertEquals(activity.getString(R.string.study_guess_check), text(activity, R.id.answer_text));
        assertEquals(View.GONE, activity.findViewById(R.id.answer_buttons_panel).getVisibility());
        // The engine starts with the first question, which is spoken in the source language.
        TextToSpeech speech = activity.textToSpeech;
        // The init callback is fired by hand. Speech waits for a successful init, so the question
        // is spoken only now.
        shadowOf(speech).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(first, shadowOf(speech).getLastSpokenText());
        assertEquals(new Locale("en"), shadowOf(speech).getCurrentLanguage());

        // The action button reveals the translation, which is then spoken in the target language.
        activity.findViewById(R.id.action_button).performClick();
        assertEquals(answers.get(first), text(activity, R.id.answer_text));
        assertEquals(answers.get(first), shadowOf(speech).getLastSpokenText());
        assertEquals(new Locale("de"), shadowOf(speech).getCurrentLanguage());
        // The first answer button grades the word as right: one try and one success, and no tone.
        answerButton(activity, 0).performClick();
        assertProgress(first, 1, 1);
        assertTrue(ShadowToneGenerator.getPlayedTones().isEmpty());

        String second = text(activity, R.id.question_text);
        activity.findViewById(R.id.action_button).performClick();
        // The second answer button grades the word as wrong, and with enableBuzzSound on this
        // plays one tone.
        answerButton(activity, 1).performClick();
        assertProgress(second, 1, 0);
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
        assertComplete(activity, R.string.study_some_wrong, 2, 2, 1, true);

        // repeatWrongOnly is not set, so repeating restarts with both words. The progress shows 1
        // of 2 with 0 correct.
        activity.findViewById(R.id.study_repeat_button).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.study_panel).getVisibility());
        assertEquals(activity.getString(R.string.study_progress_description, 1, 2, 0, "Animals", "en-de"),
                text(activity, R.id.progress_text));
    }

    @Test
    public void matchPairsColumnsPageByPage() {
        long dictionaryId = dictionary("Animals", "dog", "Hund", "cat", "Katze", "house", "Haus",
                "tree", "Baum", "water", "Wasser", "bread", "Brot");
        MatchWordsActivity activity = start(MatchWordsActivity.class, dictionaryId);
        LinearLayout words = activity.findViewById(R.id.word_buttons_host);
        LinearLayout translations = activity.findViewById(R.id.translations_buttons_host);

        // The first word is matched with another word's translation, the other four rightly.
        String wrongWord = ((Button) words.getChildAt(0)).getText().toString();
        Word wrongTranslationOf = null;
        for (int i = 0; i < 5; i++) {
            Button word = (Button) words.getChildAt(i);
            // On the first pass this picks an enabled translation that belongs to some other word
            // on the page. That word is matched later, so the loop needs a wrong pair to leave its
            // translation enabled.
            Button translation = translationButton(translations, (Word) word.getTag(), i == 0);
            if (i == 0) {
                wrongTranslationOf = (Word) translation.getTag();
            }
            // Clicking a word and then a translation forms one pair, and idle() lets the grading
            // delay pass.
            word.performClick();
            translation.performClick();
            idle();
        }
        assertProgress(wrongWord, 1, 0);
        // The word whose translation was misused is scored only on its own later match: one try
        // and one success.
        assertProgress(wrongTranslationOf.question, 1, 1);

        // The second page holds the sixth word alone.
        assertEquals(View.VISIBLE, words.getChildAt(0).getVisibility());
        assertEquals(View.GONE, words.getChildAt(1).getVisibility());
        assertEquals(View.GONE, translations.getChildAt(1).getVisibility());
        // After the first five words, the second page reuses the first button of each column and
        // hides the others.
        Button last = (Button) words.getChildAt(0);
        assertEquals(answers.get(last.getText().toString()), ((Button) translations.getChildAt(0)).getText().toString());
        // Here the translation is clicked before the word, so a pair can be formed in either
        // order.
        translations.getChildAt(0).performClick();
        last.performClick();
        idle();
        assertProgress(last.getText().toString(), 1, 1);
        // All six words were tried and five matched on the first go, so the result reads 6 of 6
        // with 5 correct.
        assertComplete(activity, R.string.study_some_wrong, 6, 6, 5, true);
    }

    @Test
    public void matchSpeaksATranslationInTheTranslationLanguage() {
        ShadowTextToSpeech.addLanguageAvailability(new Locale("de"));
        app.getPreferences().prefs.edit().putBoolean("enableStudyVoice", true).commit();
        MatchWordsActivity activity = start(MatchWordsActivity.class, dictionary("Animals", "dog", "Hund"));
        Button translation = (Button) ((LinearLayout) activity.findViewById(R.id.translations_buttons_host)).getChildAt(0);

        // The click comes before the init callback, and the translation is still spoken in German
        // once init succeeds.
        translation.performClick();
        shadowOf(activity.textToSpeech).getOnInitListener().onInit(TextToSpeech.SUCCESS);

        assertEquals("Hund", shadowOf(activity.textToSpeech).getLastSpokenText());
        assertEquals(new Locale("de"), shadowOf(activity.textToSpeech).getCurrentLanguage());
    }

    @Test
    public void typeForgivesTyposRepeatsWrongWordsAndOpensTheWord() {
        // ignoreTypos forgives a small error in a typed answer. repeatWrongOnly limits a repeat to
        // the missed words.
        app.getPreferences().prefs.edit().putBoolean("ignoreTypos", true)
                .putBoolean("repeatWrongOnly", true).commit();
        long dictionaryId = dictionary("Animals", "dog", "Hund", "cat", "Katze", "house", "Haus");
        TypeAnswerActivity activity = start(TypeAnswerActivity.class, dictionaryId);
        EditText answer = activity.findViewById(R.id.answer_text);
        Button action = activity.findViewById(R.id.action_button);

        // One typo in five letters is forgiven.
        String first = text(activity, R.id.question_text);
        answer.setText(answers.get(first) + "x");
        action.performClick();
        idle();
        assertProgress(first, 1, 1);

        String second = text(activity, R.id.question_text);
        // A wrong answer puts the right one into the field, disables the field and turns the
        // action button into the next-question button.
        answer.setText("zzz");
        action.performClick();
        idle();
        assertProgress(second, 1, 0);
        assertEquals(answers.get(second), answer.getText().toString());
        assertFalse(answer.isEnabled());
        assertEquals(activity.getString(R.string.study_type_next), action.getText().toString());
        // Pressing the next-question button moves on at once. It clears the field and enables it
        // again.
        action.performClick();

        // The enter key checks the answer as the button does.
        String third = text(activity, R.id.question_text);
        assertTrue(answer.isEnabled());
        assertEquals("", answer.getText().toString());
        answer.setText(answers.get(third));
        // The enter key is sent as a down event and then an up event, as a real keyboard would
        // send it.
        answer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        answer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        idle();
        assertProgress(third, 1, 1);
        assertComplete(activity, R.string.study_some_wrong, 3, 3, 2, true);

        // Only the wrong word is studied again.
        activity.findViewById(R.id.study_repeat_button).performClick();
        // Only the one missed word is asked again, so the progress reads 1 of 1 with 0 correct.
        assertEquals(second, text(activity, R.id.question_text));
        assertEquals(activity.getString(R.string.study_progress_description, 1, 1, 0, "Animals", "en-de"),
                text(activity, R.id.progress_text));

        // A long press on the question opens WordActivity for the current word, with its id in the
        // "_id" extra.
        activity.findViewById(R.id.question_text).performLongClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(WordActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(activity.studySet.getCurrentWord().wordId.longValue(), opened.getLongExtra("_id", -1));

        answer.setText(answers.get(second));
        action.performClick();
        idle();
        // With no wrong word left there is nothing to repeat.
        assertComplete(activity, R.string.study_all_correct, 1, 1, 1, false);
        ((ViewGroup) activity.findViewById(R.id.study_result_panel)).getChildAt(2).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void selectorStartsTheStoredStudyAtOnceOrTheChosenOne() {
        long animals = dictionary("Animals", "dog", "Hund");
        long food = dictionary("Food", "bread", "Brot");
        // These stored preferences choose the study method and the dictionary that a start with an
        // "_id" of 0 uses.
        app.getPreferences().prefs.edit().putString("studyMethod", "match")
                .putString("studyDictionary", Long.toString(animals)).commit();

        Intent withId = new Intent(app, StudySelectorActivity.class).putExtra("_id", 0L);
        // With an "_id" of 0, the selector starts the stored study at once and finishes without
        // showing itself.
        StudySelectorActivity atOnce = Robolectric.buildActivity(StudySelectorActivity.class, withId).setup().get();
        assertTrue(atOnce.isFinishing());
        assertStarted(atOnce, MatchWordsActivity.class, animals);

        // Without an id the last chosen dictionary is selected again.
        app.getPreferences().setDefaultDictionaryId(food);
        StudySelectorActivity selector = Robolectric.buildActivity(StudySelectorActivity.class).setup().get();
        assertEquals(food, selector.dictionarySpinner.getSelectedItemId());
        ViewGroup root = (ViewGroup) selector.dictionarySpinner.getParent();
        Class<?>[] modes = { FindAnswerActivity.class, GuessAnswerActivity.class, MatchWordsActivity.class,
                TypeAnswerActivity.class };
        // The four children after the first in the spinner's parent start the modes in the order
        // of the modes array, each with the selected dictionary.
        for (int i = 0; i < modes.length; i++) {
            root.getChildAt(i + 1).performClick();
            assertStarted(selector, modes[i], food);
        }
    }

    @Test
    public void warningsTakeThePlaceOfTheScreen() {
        StudySelectorActivity selector = Robolectric.buildActivity(StudySelectorActivity.class).setup().get();
        // With no dictionaries at all, a message view takes the place of the selector.
        assertEquals(selector.getString(R.string.study_no_dictionaries), text(selector, android.R.id.message));

        // A word without a favorite translation cannot be studied.
        long dictionaryId = app.getAdapter().upsertDictionary(null, "Empty", Language.ENGLISH, Language.GERMAN);
        app.getAdapter().upsertWord(dictionaryId, null, "dog");
        FindAnswerActivity activity = start(FindAnswerActivity.class, dictionaryId);
        assertEquals(activity.getString(R.string.study_empty_set), text(activity, android.R.id.message));
        // The study views are never added, so the progress view cannot be found.
        assertNull(activity.findViewById(R.id.progress_text));
    }

    /**
     * Pairs alternate between a word and its translation, so an odd count would overflow the
     * array. The dictionary is English to German, which matches the "en-de" checked in the
     * progress text.
     */
    private long dictionary(String name, String... pairs) {
        long dictionaryId = app.getAdapter().upsertDictionary(null, name, Language.ENGLISH, Language.GERMAN);
        for (int i = 0; i < pairs.length; i += 2) {
            long wordId = app.getAdapter().upsertWord(dictionaryId, null, pairs[i]);
            app.getAdapter().addTranslations(wordId, Arrays.asList(pairs[i + 1]));
            answers.put(pairs[i], pairs[i + 1]);
        }
        return dictionaryId;
    }

    private <T extends Activity> T start(Class<T> type, long dictionaryId) {
        // The dictionary id goes in the "_id" extra, which every study screen reads. setup() runs
        // the activity through create, start and resume.
        Intent intent = new Intent(app, type).putExtra("_id", dictionaryId);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void idle() {
        // Advancing the main looper by ANSWER_DELAY runs the delayed move that follows an answer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(StudyActivity.ANSWER_DELAY));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The first shown button whose text is (or, with same false, is not) the given one. */
    private static Button buttonWithText(ViewGroup host, String text, boolean same) {
        for (int i = 0; i < host.getChildCount(); i++) {
            Button button = (Button) host.getChildAt(i);
            // Hidden buttons are skipped, so spare buttons set to GONE are never picked.
            if (button.getVisibility() == View.VISIBLE && text.equals(button.getText().toString()) == same) {
                return button;
            }
        }
        throw new AssertionError("no button for " + text);
    }

    /** The enabled translation button of the word (or, with wrong set, of another word). */
    private static Button translationButton(ViewGroup host, Word word, boolean wrong) {
        for (int i = 0; i < host.getChildCount(); i++) {
            Button button = (Button) host.getChildAt(i);
            // Disabled buttons, such as translations already matched, are skipped. With wrong set,
            // any enabled button whose tag is a different Word is returned.
            if (button.isEnabled() && (button.getTag() == word) != wrong) {
                return button;
            }
        }
        throw new AssertionError("no translation button");
    }

    private static Button answerButton(Activity activity, int index) {
        return (Button) ((ViewGroup) activity.findViewById(R.id.answer_buttons_panel)).getChildAt(index);
    }

    private void assertProgress(String name, int tries, int success) {
        // The counters are read directly from the Words table by name, so the first row with that
        // name is the one checked.
        try (Cursor cursor = app.getAdapter().db.rawQuery("SELECT Try, Success FROM Words WHERE Name = ?",
                new String[] { name })) {
            // moveToFirst() fails the assertion when no word has that name. The name doubles as
            // the message of the following assertions.
            assertTrue(cursor.moveToFirst());
            assertEquals(name, tries, cursor.getInt(0));
            assertEquals(name, success, cursor.getInt(1));
        }
    }

    private static void assertComplete(Activity activity, int result, int position, int total, int correct,
            boolean canRepeat) {
        assertEquals(View.GONE, activity.findViewById(R.id.study_panel).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.study_result_panel).getVisibility());
        assertEquals(activity.getString(result), text(activity, R.id.study_result_text));
        // Every caller studies a dictionary named "Animals" that was built by dictionary(), so the
        // name and the language pair are fixed here.
        assertEquals(activity.getString(R.string.study_progress_description, position, total, correct, "Animals",
                "en-de"), text(activity, R.id.progress_text));
        assertEquals(canRepeat ? View.VISIBLE : View.GONE,
                activity.findViewById(R.id.study_repeat_button).getVisibility());
    }

    private static void assertStarted(Activity from, Class<?> type, long dictionaryId) {
        // getNextStartedActivity() consumes the start it returns, so repeated calls check
        // successive starts in order.
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        assertEquals(dictionaryId, started.getLongExtra("_id", -1));
    }
}
