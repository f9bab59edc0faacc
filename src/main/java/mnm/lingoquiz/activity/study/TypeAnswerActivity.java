/*
 * Runs a quiz where the learner types the translation of each shown word into a text field. Each
 * check, from the action button or the enter key, goes through onAnswerButtonClick, which hands
 * the typed text to the TypingQuizSession. The session's state then drives setupCurrentStep to
 * show a question, reveal the answer or finish the set. The answer field gets an input filter that
 * blocks edits while the field is disabled, so the revealed answer cannot be changed.
 * onQuestionLongClick opens the current word in WordActivity.
 */
package mnm.lingoquiz.activity.study;

import android.content.Context;
import android.text.InputFilter;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import handlers.KeyListener;

import study.AnswerLongClickListener;
import study.StudyActivity;

import app.quiz.TypingQuizSession;
import app.quiz.Word;

import mnm.lingoquiz.activity.dictionary.WordActivity;
import mnm.lite.lingoquiz.R;

/**
 * A study activity in which the answer should be typed.
 */
public final class TypeAnswerActivity extends StudyActivity<TypingQuizSession> {

    /**
     * Instantiates a new type answer activity.
     */
    public TypeAnswerActivity() {
        super(R.layout.part_study_type);
    }

    /**
     * Checks the answer when the enter key is released.
     */
    private boolean onAnswerKey(final View v, final int keyCode, final KeyEvent event) {
        // Acts only when enter is released, so one press checks once; returning false for other
        // keys leaves them to the text field.
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
            ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                    v.getWindowToken(), 0);
            // After hiding the soft keyboard, this reuses the action-button path and passes the
            // button as the view to animate.
            onAnswerButtonClick(findViewById(R.id.action_button));
            return true;
        }
        return false;
    }

    /**
     * On question long click.
     * 
     * @param v the v
     */
    private boolean onQuestionLongClick(final View v) {
        v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        startActivity(studySet.getCurrentWord().wordId, WordActivity.class);
        return true;
    }

    /**
     * Setup answer entry.
     */
    private void setupAnswerEntry() {
        EditText answerText = (EditText)findViewById(R.id.answer_text);
        answerText.setOnKeyListener(new KeyListener(this, 1));
        answerText.setFilters(new InputFilter[] { (source, start, end, dest, dstart, dend) -> {
            // While the field is disabled, every edit is replaced by nothing. An empty source, as
            // in a deletion, stays empty. Otherwise the typed text passes unchanged.
            if (!answerText.isEnabled() || source.toString().length() <= 0) {
                return "";
            }
            return source;
        } });
    }

    /**
     * Setup long click on the question to open the word.
     */
    private void setupWordCall() {
        TextView questionText = (TextView)findViewById(R.id.question_text);
        questionText.setOnLongClickListener(new AnswerLongClickListener(this, 2));
    }

    /**
     * @see StudyActivity#createStudySet()
     */
    @Override
    public void createStudySet() {
        studySet = app.getAdapter().createStudyPlanType(
                getIntent().getExtras().getLong("_id"),
                app.getPreferences().getWordsPerSessionCount(),
                app.getPreferences().getLearntLimit(),
                app.getPreferences().getStudyDirectionName(),
                app.getPreferences().getWordsDistribution());
    }

    /**
     * Process learn mode answer.
     * 
     * @param v the v
     */
    public void onAnswerButtonClick(final View v) {
        // Read before moveNext, which can move the session to another word, so progress is
        // recorded for the word just answered.
        Long wordId = studySet.getCurrentWord().wordId;
        Boolean result = studySet.moveNext(
                getViewText(R.id.answer_text),
                app.getPreferences().getIgnoreTypos(),
                canMoveNext());
        // A non-null result is the verdict on the typed answer, so it is stored and animated. Null
        // means no verdict this time, so the screen is only redrawn for the session's new state.
        if (result != null) {
            app.getAdapter().updateWordProgress(wordId, result);
            animateAnswer(result, v);
        } else {
            setupCurrentStep();
        }
    }

    /**
     * Setup current step for step sets
     */
    @Override
    public void setupCurrentStep() {
        Word currentWord = studySet.getCurrentWord();
        String correctAnswer = studySet.getCurrentTranslations();
        switch (studySet.getState()) {
            case 0: // question is shown
                setViewText(R.id.action_button, R.string.study_type_check);
                setViewText(R.id.question_text, currentWord.question);
                setViewText(R.id.answer_text, null);
                enableView(R.id.answer_text);
                speak(currentWord.question, !currentWord.flipped);
                break;
            case 1: // answer is shown
                setViewText(R.id.action_button, R.string.study_type_next);
                // Written before the field is disabled, because the input filter drops all text
                // entering a disabled field.
                setViewText(R.id.answer_text, correctAnswer);
                disableView(R.id.answer_text);
                speak(correctAnswer, currentWord.flipped);
                break;
            case 2: // study set is complete
                switchToCompleteMode(true);
                break;
        }
        // Runs for every state, including any value outside 0 to 2, which only refreshes the
        // progress line.
        setViewText(R.id.progress_text, studySet.getProgress(getString(R.string.study_progress_description)));
    }

    /**
     * @see StudyActivity#setupLayout()
     */
    @Override
    public void setupLayout() {
        setupWordCall();
        setupAnswerEntry();
    }

    /**
     * Entry point for the question long click listener.
     */
    public static boolean handleQuestionLongClick(final TypeAnswerActivity activity, final View v) {
        // These static entry points forward to the private handlers, so listener classes outside
        // this type can reach them.
        return activity.onQuestionLongClick(v);
    }

    /**
     * Entry point for the answer key listener.
     */
    public static boolean handleAnswerKey(final TypeAnswerActivity activity, final View v, final int keyCode,
            final KeyEvent event) {
        return activity.onAnswerKey(v, keyCode, event);
    }
}
