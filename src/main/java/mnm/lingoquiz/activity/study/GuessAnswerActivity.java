/*
 * Runs a flashcard quiz from a TypingQuiz. A word is shown, its translations are revealed, and the
 * learner marks the answer right or wrong. setupCurrentStep switches the layout by quiz state: 0
 * shows a prompt, 1 shows the translations with the right/wrong panel, and 2 completes the
 * session. Right and wrong clicks record progress before advancing, and long-pressing the question
 * or the answer opens the current word.
 */
package mnm.lingoquiz.activity.study;

import android.provider.BaseColumns;
import android.view.View;
import android.widget.TextView;

import app.quiz.TypingQuiz;
import app.quiz.Word;

import mnm.lingoquiz.activity.dictionary.WordActivity;
import mnm.lite.lingoquiz.R;

import study.StudyActivity;

public final class GuessAnswerActivity extends StudyActivity<TypingQuiz> {

	public GuessAnswerActivity() {
		super(R.layout.part_study_guess);
	}

	private void saveAnswer(boolean correct) {
		// The id is taken before moveNext so that progress is saved for the word just answered,
		// not for the next one.
		Long wordId = studySet.getCurrentWord().wordId;
		app.getAdapter().updateWordProgress(wordId, correct);
		studySet.moveNext(correct);
		animateAnswer(correct);
		setupCurrentStep();
	}

	private void setupWordCall() {
		TextView questionTextView = (TextView) findViewById(R.id.question_text);
		TextView answerTextView = (TextView) findViewById(R.id.answer_text);
		
		View.OnLongClickListener openWordListener = v -> {
			startActivity(studySet.getCurrentWord().wordId, WordActivity.class);
			return true;
		};
		questionTextView.setOnLongClickListener(openWordListener);
		answerTextView.setOnLongClickListener(openWordListener);
	}

	@Override
	public void createStudySet() {
		studySet = app.getAdapter().createStudyPlanGuess(getIntent().getExtras().getLong(BaseColumns._ID),
				app.getPreferences().getWordsPerSessionCount(), app.getPreferences().getLearntLimit(),
				app.getPreferences().getStudyDirectionName(), app.getPreferences().getWordsDistribution());
	}

	public void onAnswerButtonClick(View v) {
		// Moves the quiz on with FALSE and redraws, without saving any progress.
		studySet.moveNext(Boolean.FALSE);
		setupCurrentStep();
	}

	public void onCorrectButtonClick(View v) {
		saveAnswer(true);
	}

	public void onWrongButtonClick(View v) {
		saveAnswer(false);
	}

	@Override
	public void setupCurrentStep() {
		Word word = studySet.getCurrentWord();
		String translations = studySet.getCurrentTranslations();
		switch (studySet.getState()) {
		case 0:
			setViewText(R.id.question_text, word.question);
			// In state 0 the answer area shows a gray hint at size 14 next to the single action
			// button. State 1 replaces it with the translations in black at size 18 and shows the
			// answer buttons panel.
			setViewText(R.id.answer_text, R.string.study_guess_check);
			setViewTextColor(R.id.answer_text, R.color.gray_color);
			setViewFontSize(R.id.answer_text, 14);
			hideView(R.id.answer_buttons_panel);
			showView(R.id.action_button);
			speak(word.question, !word.flipped);
			break;
		case 1:
			setViewText(R.id.question_text, word.question);
			setViewText(R.id.answer_text, translations);
			setViewTextColor(R.id.answer_text, R.color.black_color);
			setViewFontSize(R.id.answer_text, 18);
			showView(R.id.answer_buttons_panel);
			hideView(R.id.action_button);
			speak(translations, word.flipped);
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
