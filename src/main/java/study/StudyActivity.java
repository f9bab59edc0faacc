/*
 * Drives a study screen. fillData builds the study set and either shows a warning for an empty set
 * or sets up the layout and the first step; after that, answers flow through animateAnswer to the
 * next setupCurrentStep. The speech engine and the error tone are created on first use, and
 * onDestroy releases them along with any pending delayed callbacks. Text to speak is parked in
 * pendingSpeech and pendingLocale until the engine reports through onInit that it is ready.
 */
package study;

import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import java.util.Locale;

import app.quiz.Dictionary;
import app.quiz.QuizSession;

import mnm.lite.lingoquiz.R;

/**
 * A study of one dictionary. The subclass builds studySet in createStudySet, finds its views in
 * setupLayout and draws the study set's state in setupCurrentStep. Its layout holds the quiz in
 * study_panel and includes part_study_result, shown when the study set is complete.
 */
public abstract class StudyActivity<T extends QuizSession> extends StudyContentActivity
        implements TextToSpeech.OnInitListener {

    /** How long the right or wrong colour stays on the answered views, in milliseconds. */
    public static final int ANSWER_DELAY = 400;

    /**
     * Assigned by the subclass in createStudySet, which fillData calls before anything here reads
     * it.
     */
    public T studySet;
    /**
     * Bound to the main looper, so the delayed restore in animateAnswer runs on the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public ToneGenerator toneGenerator;
    public TextToSpeech textToSpeech;
    /**
     * True only after onInit reports SUCCESS; after a failed start it stays false, so parked text
     * is never spoken.
     */
    public boolean speechReady;
    /**
     * Holds at most one text: a newer call to speak replaces one that has not been spoken yet.
     */
    public String pendingSpeech;
    public Locale pendingLocale;

    public StudyActivity(int layoutId) {
        super(layoutId);
    }

    public abstract void createStudySet();

    public abstract void setupCurrentStep();

    public abstract void setupLayout();

    /**
     * Shows a short right or wrong colour on the answered views, buzzes on a wrong answer when the
     * buzz is on, and then draws the next step. Without views the caller draws the next step.
     */
    public void animateAnswer(Boolean correct, final View... views) {
        // The tone generator is made on the first wrong answer while the buzz is on and is reused
        // after that; 200 is the tone's length in milliseconds.
        if (!correct && app.getPreferences().getEnableBuzzSound()) {
            if (toneGenerator == null) {
                toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
            }
            toneGenerator.startTone(ToneGenerator.TONE_SUP_ERROR, 200);
        }
        if (views.length == 0) {
            return;
        }

        // The original backgrounds are saved, so each view gets its own back after the delay.
        final Drawable[] backgrounds = new Drawable[views.length];
        for (int i = 0; i < views.length; i++) {
            backgrounds[i] = views[i].getBackground();
            views[i].setBackgroundResource(correct ? android.R.color.holo_green_light : android.R.color.holo_red_light);
        }
        // The study set has already moved on, so no touch may reach the old views meanwhile.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        // After ANSWER_DELAY of 400 ms, touches are allowed again, the backgrounds are restored
        // and the next step is drawn, so the caller must not draw it itself.
        handler.postDelayed(() -> {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            for (int i = 0; i < views.length; i++) {
                views[i].setBackground(backgrounds[i]);
            }
            setupCurrentStep();
        }, ANSWER_DELAY);
    }

    /**
     * A right answer goes straight on to the next word unless the voice is on: then the answer is
     * shown and spoken first.
     */
    public boolean canMoveNext() {
        return !app.getPreferences().getStudyVoiceEnabled();
    }

    public void enableLongTextAutoscroll(Button button) {
        if (app.getPreferences().getEnableLongTextAutoscroll()) {
            // A marquee runs only on a single line of a selected view.
            button.setSingleLine(true);
            button.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            // A repeat limit of -1 runs the marquee without end.
            button.setMarqueeRepeatLimit(-1);
            button.setSelected(true);
        }
    }

    /**
     * Builds the study set; an empty one shows a warning instead of the quiz.
     */
    @Override
    public void fillData() {
        super.fillData();
        createStudySet();
        // An empty set stops before setupLayout, so no quiz views are looked up for the warning
        // screen.
        if (studySet.isEmpty()) {
            switchToWarningMode(getString(R.string.study_empty_set));
            return;
        }
        setupLayout();
        setupCurrentStep();
    }

    @Override
    public void onDestroy() {
        // Removing every callback keeps a pending answer animation from drawing a step on a
        // destroyed activity.
        handler.removeCallbacksAndMessages(null);
        if (textToSpeech != null) {
            textToSpeech.stop();
            // stop first silences anything still being spoken, and shutdown then frees the engine.
            textToSpeech.shutdown();
        }
        if (toneGenerator != null) {
            toneGenerator.release();
        }
        super.onDestroy();
    }

    public void onFinishButtonClick(View v) {
        finish();
    }

    @Override
    public void onInit(int status) {
        // The engine calls this after it is created; text parked before then is spoken now if the
        // engine started.
        speechReady = status == TextToSpeech.SUCCESS;
        speakPending();
    }

    /**
     * Repeats the study set, only its wrong words when the settings say so.
     */
    public void onRepeatButtonClick(View v) {
        // reset gets the repeat-wrong-only flag, then the quiz panel is shown again before the
        // first step is drawn.
        studySet.reset(app.getPreferences().getRepeatWrongOnly());
        switchToCompleteMode(false);
        setupCurrentStep();
    }

    /**
     * Speaks the text in the dictionary's source language for the question side, else in its
     * target language. The engine starts on the first call; the text waits until it is ready.
     */
    public void speak(String text, boolean questionSide) {
        if (text == null || !app.getPreferences().getStudyVoiceEnabled()) {
            return;
        }
        Dictionary dictionary = studySet.getDictionary();
        pendingSpeech = text;
        // The language's code becomes the locale, so GERMAN gives new Locale("de").
        pendingLocale = new Locale((questionSide ? dictionary.fromLanguage : dictionary.toLanguage).toString());
        if (textToSpeech == null) {
            // The engine starts asynchronously with this activity as its init listener, so the
            // parked text waits for onInit.
            textToSpeech = new TextToSpeech(this, this);
        } else {
            speakPending();
        }
    }

    private void speakPending() {
        if (speechReady && pendingSpeech != null) {
            // A language the engine lacks is not spoken.
            if (textToSpeech.setLanguage(pendingLocale) >= 0) {
                // QUEUE_FLUSH drops any speech still playing, so only the latest text is heard.
                textToSpeech.speak(pendingSpeech, TextToSpeech.QUEUE_FLUSH, null, null);
            }
            // Cleared even when it was not spoken, so a stale text never plays later in another
            // language.
            pendingSpeech = null;
        }
    }

    /**
     * With complete set, the quiz gives way to the result and the buttons to repeat or finish;
     * otherwise the quiz comes back.
     */
    public void switchToCompleteMode(boolean complete) {
        if (!complete) {
            hideView(R.id.study_result_panel);
            showView(R.id.study_panel);
            return;
        }
        hideView(R.id.study_panel);
        showView(R.id.study_result_panel);
        setViewText(R.id.study_result_text, studySet.isAllCorrect() ? R.string.study_all_correct : R.string.study_some_wrong);
        // Repeating only wrong words after a round without one would leave nothing to study.
        if (app.getPreferences().getRepeatWrongOnly() && studySet.isAllCorrect()) {
            hideView(R.id.study_repeat_button);
        } else {
            showView(R.id.study_repeat_button);
        }
    }
}
