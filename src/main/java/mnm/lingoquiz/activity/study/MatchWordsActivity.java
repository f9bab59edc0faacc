/*
 * Runs a matching quiz from a MatchQuiz, with up to five words in one column and one translation
 * each in a second column. The learner presses a button in one column and then one in the other.
 * onAnswerButtonClick keeps the first choice in pressedButton and builds a (word, translation)
 * pair. It then asks moveNext whether the pair matches, records progress and animates both
 * buttons. setupButtons must run before any click, because it sets wordButtonsHost, which tells
 * the two columns apart.
 */
package mnm.lingoquiz.activity.study;

import android.provider.BaseColumns;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import app.quiz.MatchQuiz;
import app.quiz.Pair;
import app.quiz.Word;

import mnm.lingoquiz.activity.dictionary.WordActivity;
import mnm.lite.lingoquiz.R;

import study.StudyActivity;

public final class MatchWordsActivity extends StudyActivity<MatchQuiz> {

	/**
	 * The button currently held as the first half of a pair, or null when none is held.
	 */
	public Button pressedButton;
	public LinearLayout wordButtonsHost;

	public MatchWordsActivity() {
		super(R.layout.part_study_match);
	}

	private boolean pressAnotherFirstButton(Button button) {
		// A shared parent means a shared column, so pressing another button there moves the
		// selection to it. pressedButton must not be null here.
		if (pressedButton.getParent() == button.getParent()) {
			releasePressedButton();
			pressButton(button);
			return true;
		}
		return false;
	}

	private void pressButton(Button button) {
		pressedButton = button;
		pressedButton.setBackgroundResource(R.drawable.btn_default_pressed);
	}

	private boolean pressFirstButton(Button button) {
		if (pressedButton == null) {
			pressButton(button);
			return true;
		}
		return false;
	}

	private boolean pressFirstButtonAgain(Button button) {
		// Returns true and clears the selection when the click lands on the very button being
		// held.
		if (pressedButton == button) {
			releasePressedButton();
			return true;
		}
		return false;
	}

	private void releasePressedButton() {
		pressedButton.setBackgroundResource(R.drawable.btn_default);
		pressedButton = null;
	}

	private Pair<Word, Word> selectWords(Button button) {
		Word pressedWord = (Word) pressedButton.getTag();
		Word clickedWord = (Word) button.getTag();
		Pair<Word, Word> pair;
		// The pair is always ordered with the word column first, whichever button was clicked
		// first. For example, pressing a translation and then a word gives (clickedWord,
		// pressedWord).
		if (pressedButton.getParent() == wordButtonsHost) {
			pair = new Pair<>(pressedWord, clickedWord);
		} else {
			pair = new Pair<>(clickedWord, pressedWord);
		}
		return pair;
	}

	private void setupButton(Button answerButton, Word word, String text) {
		answerButton.setBackgroundResource(R.drawable.btn_default);
		answerButton.setVisibility(View.VISIBLE);
		answerButton.setEnabled(word.enabled);
		answerButton.setText(text);
		// The tag keeps the Word, so click handling and speech can read it back from the button.
		answerButton.setTag(word);
	}

	private void setupButtons() {
		LinearLayout wordButtonsHolder = (LinearLayout) findViewById(R.id.word_buttons_host);
		LinearLayout translationsButtonsHolder = (LinearLayout) findViewById(R.id.translations_buttons_host);
		for (int i = 0; i < 5; i++) {
			Button wordButton = (Button) wordButtonsHolder.getChildAt(i);
			Button translationButton = (Button) translationsButtonsHolder.getChildAt(i);
			Pair<Word, Word> pair = studySet.getPair(i);
			if (pair == null) {
				wordButton.setVisibility(View.GONE);
				translationButton.setVisibility(View.GONE);
			} else {
				setupButton(wordButton, pair.getFirst(), pair.getFirst().question);
				// Translation buttons show only the first entry of the translations list.
				setupButton(translationButton, pair.getSecond(), pair.getSecond().translations.get(0));
			}
		}

		// speak and selectWords compare a button's parent with this field. The selection is
		// cleared so that none carries into the new step.
		wordButtonsHost = wordButtonsHolder;
		pressedButton = null;
	}

	private void setupWordCall() {
		LinearLayout wordButtonsHolder = (LinearLayout) findViewById(R.id.word_buttons_host);
		LinearLayout translationsButtonsHolder = (LinearLayout) findViewById(R.id.translations_buttons_host);
		for (int i = 0; i < 5; i++) {
			final Button wordButton = (Button) wordButtonsHolder.getChildAt(i);
			final Button translationButton = (Button) translationsButtonsHolder.getChildAt(i);
			final int answerButtonPosition = i;
			wordButton.setOnLongClickListener(v -> {
				// The pair is looked up at press time, so it matches what the buttons currently
				// show.
				startActivity(studySet.getPair(answerButtonPosition).getFirst().wordId, WordActivity.class);
				return true;
			});
			translationButton.setOnLongClickListener(v -> {
				startActivity(studySet.getPair(answerButtonPosition).getSecond().wordId, WordActivity.class);
				return true;
			});
			enableLongTextAutoscroll(wordButton);
			enableLongTextAutoscroll(translationButton);
		}
	}

	private void speak(Button button) {
		// The column of the button decides the text and the language passed to speak.
		boolean fromFirst = button.getParent() == wordButtonsHost;
		Word word = (Word) button.getTag();
		speak(fromFirst ? word.question : word.translations.get(0), fromFirst);
	}

	@Override
	public void createStudySet() {
		studySet = app.getAdapter().createStudyPlanMatch(getIntent().getExtras().getLong(BaseColumns._ID),
				app.getPreferences().getWordsPerSessionCount(), app.getPreferences().getLearntLimit(),
				app.getPreferences().getWordsDistribution());
	}

	public void onAnswerButtonClick(View v) {
		Button b = (Button) v;
		if (pressFirstButton(b)) {
			speak(b);
			return;
		}
		// A click that starts or changes a selection within one column is spoken and stops here.
		// Only a click in the other column while a button is held reaches the match check.
		if (pressAnotherFirstButton(b)) {
			speak(b);
			return;
		}
		if (pressFirstButtonAgain(b)) {
			return;
		}

		Pair<Word, Word> selectedPair = selectWords(b);

		Boolean result = studySet.moveNext(selectedPair);
		// Progress is saved for the word-column entry of the pair, using the result from moveNext.
		app.getAdapter().updateWordProgress(selectedPair.getFirst().wordId, result);

		animateAnswer(result, pressedButton, b);
		speak(b);
	}

	@Override
	public void setupCurrentStep() {
		// This quiz has two states: 0 lays out the buttons and 1 ends the session.
		switch (studySet.getState()) {
		case 0:
			setupButtons();
			break;
		case 1:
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
