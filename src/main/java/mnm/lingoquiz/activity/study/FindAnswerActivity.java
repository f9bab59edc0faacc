/*
 * Runs a multiple-choice quiz in which a question word is shown with up to five answer buttons
 * drawn from a WordQuiz. setupCurrentStep redraws from the quiz state: 0 asks the question, 1
 * leaves only the correct button enabled, and 2 ends the session. A click passes the chosen text
 * to moveNext, which may return a result. When it does, progress is recorded and the answer is
 * animated; otherwise the screen is only redrawn. Long-pressing the question or an answer opens
 * that word in WordActivity.
 */
package mnm.lingoquiz.activity.study;

import android.provider.BaseColumns;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.quiz.IdNamePair;
import app.quiz.Word;
import app.quiz.WordQuiz;

import mnm.lingoquiz.activity.dictionary.WordActivity;
import mnm.lite.lingoquiz.R;

import study.StudyActivity;

public final class FindAnswerActivity extends StudyActivity<WordQuiz> {

	public FindAnswerActivity() {
		super(R.layout.part_study_find);
	}

	private String getEnabledButtonText() {
		LinearLayout buttonsHost = (LinearLayout) findViewById(R.id.buttons_host);
		// Checks the five buttons in order and returns the first one that is both visible and
		// enabled, or null when there is none. After setupButtons(FALSE) that button holds a
		// correct translation.
		for (int i = 0; i < 5; i++) {
			Button answerButton = (Button) buttonsHost.getChildAt(i);
			if (answerButton.getVisibility() == View.VISIBLE && answerButton.isEnabled()) {
				return answerButton.getText().toString();
			}
		}
		return null;
	}

	private void setupButtons(Boolean enableAll) {
		LinearLayout buttonsHost = (LinearLayout) findViewById(R.id.buttons_host);
		for (int i = 0; i < 5; i++) {
			Button answerButton = (Button) buttonsHost.getChildAt(i);
			IdNamePair buttonPair = studySet.getCurrentQuizPair(i);
			// Slots without a quiz pair are hidden, so fewer answers show fewer buttons.
			if (buttonPair == null) {
				answerButton.setVisibility(View.GONE);
			} else {
				// With enableAll TRUE every shown answer is clickable. With FALSE only the correct
				// translation stays enabled.
				answerButton.setEnabled(enableAll || studySet.isCorrectTranslation(buttonPair.name));
				answerButton.setVisibility(View.VISIBLE);
				answerButton.setText(buttonPair.name);
			}
		}
	}

	private void setupWordCall() {
		TextView questionTextView = (TextView) findViewById(R.id.question_text);
		
		questionTextView.setOnLongClickListener(v -> {
			v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
			startActivity(studySet.getCurrentWord().wordId, WordActivity.class);
			return true;
		});

		LinearLayout buttonsHost = (LinearLayout) findViewById(R.id.buttons_host);
		for (int i = 0; i < 5; i++) {
			Button answerButton = (Button) buttonsHost.getChildAt(i);
			final int answerButtonPosition = i;
			answerButton.setOnLongClickListener(v -> {
				// The pair is read at press time, so the long press follows whatever answer
				// currently sits in that slot.
				startActivity(studySet.getCurrentQuizPair(answerButtonPosition).id, WordActivity.class);
				return true;
			});
			enableLongTextAutoscroll(answerButton);
		}
	}

	@Override
	public void createStudySet() {
		studySet = app.getAdapter().createStudyPlanFind(getIntent().getExtras().getLong(BaseColumns._ID),
				app.getPreferences().getWordsPerSessionCount(), app.getPreferences().getLearntLimit(),
				app.getPreferences().getStudyDirectionName(), app.getPreferences().getWordsDistribution());
	}

	public void onAnswerButtonClick(View v) {
		// The word id is read before moveNext, which may move the quiz on to another word.
		Long wordId = studySet.getCurrentWord().wordId;
		Boolean isCorrect = studySet.moveNext(((TextView) v).getText().toString(), canMoveNext());
		// A null result skips the progress update and the animation, and the step is simply
		// redrawn.
		if (isCorrect != null) {
			app.getAdapter().updateWordProgress(wordId, isCorrect);
			animateAnswer(isCorrect, v);
		} else {
			setupCurrentStep();
		}
	}

	@Override
	public void setupCurrentStep() {
		Word word = studySet.getCurrentWord();
		setViewText(R.id.question_text, word.question);
		switch (studySet.getState()) {
		case 0:
			setupButtons(Boolean.TRUE);
			// The question and the answer pass opposite flipped flags to speak.
			speak(word.question, !word.flipped);
			break;
		case 1:
			setupButtons(Boolean.FALSE);
			speak(getEnabledButtonText(), word.flipped);
			break;
		case 2:
			switchToCompleteMode(true);
			break;
		}
		setViewText(R.id.progress_text, studySet.getProgress(getString(R.string.study_progress_description)));
	}

	@Override
	public void setupLayout() {
		setupWordCall();
	}
}
