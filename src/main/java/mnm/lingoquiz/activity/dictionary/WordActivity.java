/*
 * Shows one word with its translations as a list, under a header that carries the word, its
 * dictionary's description and its transcription. `recordId` is the current word id, and
 * `dictionary` holds that word's dictionary. `setScreenName` fills both the header and
 * `dictionary`, and it runs in `onCreate` before the speech engine is created, because `onInit`
 * reads `dictionary`. Swiping moves `recordId` to a neighbouring word and reloads the list and
 * header. Each row's favorite checkbox carries its translation id in its tag, and
 * `onFavoriteButtonClick` reads it back.
 */
package mnm.lingoquiz.activity.dictionary;

import android.database.Cursor;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.dialog.CursorListActivity;

import app.quiz.Dictionary;
import app.quiz.SwipeDirection;
import app.quiz.AppUtils;

import app.translation.TranslateWordByIdTask;

import mnm.lite.lingoquiz.R;

import java.util.Locale;

public final class WordActivity extends CursorListActivity implements TextToSpeech.OnInitListener
{
    public TextToSpeech textToSpeech;
    public Dictionary dictionary;
    public TextView screenNameView;
    public TextView transcriptionView;

    public Animation inAnimation;
    public Animation outAnimation;

    public WordActivity()
    {
        super(R.layout.view_dictionary, R.layout.row_dictionary_small, null);
        // Starts in favorite mode, so `bindExtendedView` shows the favorite checkbox column from
        // the first bind.
        viewMode = R.id.radio_favorite;
    }

    @Override
    public void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);

        // `makeInAnimation` with false slides in from the right and is used for the next word;
        // with true it slides in from the left and is used for the previous word.
        inAnimation = AnimationUtils.makeInAnimation(this, false);
        outAnimation = AnimationUtils.makeInAnimation(this, true);

        screenNameView = (TextView)findViewById(R.id.screen_name);

        transcriptionView = (TextView) findViewById(R.id.transcription_text);
        transcriptionView.setTypeface(app.getTranscriptionTypeface());
        transcriptionView.setVisibility(View.VISIBLE);

        // Gives the word title a long-press context menu.
        registerForContextMenu(screenNameView);

        showView(R.id.twitter_button);
        showView(R.id.translate_button);
        showView(R.id.add_button);

        showView(R.id.radio_favorite);
        showView(R.id.radio_edit);
        showView(R.id.radio_delete);

        setText(R.id.screen_help, getString(R.string.translates_screen_help));
        setText(R.id.screen_empty, getString(R.string.translates_screen_is_empty));

        setScreenName();

        getListView().setDividerHeight(0);
        getListView().setDivider(null);

        // Created last because `onInit` dereferences `dictionary`, which `setScreenName` has just
        // set.
        textToSpeech = new TextToSpeech(this, this);
    }

    @Override
    public void onDestroy()
    {
        // Stopping before shutdown drops any speech in progress and releases the engine.
        if (textToSpeech != null)
        {
            textToSpeech.stop();
            textToSpeech.shutdown();
        }

        super.onDestroy();
    }

    @Override
    public void bindExtendedView(View view, Cursor cursor)
    {
        setText(view, R.id.row_extra_main_text, cursor.getString(cursor.getColumnIndex("Name")));

        CheckBox favoriteCheckBox = (CheckBox)view.findViewById(R.id.row_extra_favorite);
        LinearLayout favoriteLinearLayout = (LinearLayout)favoriteCheckBox.getParent();

        // Only a stored 1 counts as favorite; any other value leaves the box unchecked.
        favoriteCheckBox.setChecked(cursor.getInt(cursor.getColumnIndex("IsFavorite")) == 1);
        // The translation id is stored as a `Long`, which `onFavoriteButtonClick` casts back from
        // the tag.
        favoriteCheckBox.setTag(cursor.getLong(cursor.getColumnIndex("_id")));

        favoriteLinearLayout.setVisibility(getVisibility(viewMode == R.id.radio_favorite));
    }

    @Override
    public void processListViewSwipe(Long id)
    {
        // `id` is not used here: a left swipe asks for the next word and any other direction asks
        // for the previous one, using the same sort type and learnt limit the user has set.
        boolean moveNext = swipeDirection == SwipeDirection.Left;
        Long nextId = app.getAdapter().getNextWordId(recordId, app.getPreferences().getWordSortType(), app.getPreferences().getLearntLimit(), moveNext);

        // When the adapter returns the current id, for example at the end of the list, nothing is
        // reloaded or animated. Example: on word 7 a left swipe returns 9, so the translations and
        // header for 9 load and `inAnimation` plays.
        if (!recordId.equals(nextId))
        {
            recordId = nextId;

            fillData();

            setScreenName();

            // When the list is hidden because it is empty, the animation plays on the empty view
            // instead.
            View targetView = getListView().isShown() ? getListView() : getListView().getEmptyView();
            targetView.startAnimation(moveNext ? inAnimation : outAnimation);
        }
    }

    @Override
    public void showDeleteSelfDialog()
    {
        // The screen closes after the word is deleted, since there is nothing left to show.
        dialogs.showWordDeleteDialog(recordId, wordId -> finish());
    }

    @Override
    public void showDeleteDialog(Long id)
    {
        // Deletes the translation at once and then refreshes the rows.
        app.getAdapter().deleteTranslation(id);
        fillData();
    }

    @Override
    public Cursor fetchExtendedList()
    {
        return app.getAdapter().fetchTranslations(recordId);
    }

    @Override
    public void onInit(int status)
    {
        Locale locale = new Locale(dictionary.fromLanguage.toString());

        if (status == TextToSpeech.SUCCESS)
        {
            // `setLanguage` returns a negative code when the language is missing or not supported,
            // so the speech button stays hidden unless the engine started and the language is
            // usable.
            int result = textToSpeech.setLanguage(locale);

            if (result >= 0)
            {
                showView(R.id.speech_button);
            }
        }
    }

    @Override
    public void showUpsertDialog(Long id)
    {
        dialogs.showTranslationUpsertDialog(recordId, id, translationId -> fillData());
    }

    @Override
    public void showUpsertSelfDialog()
    {
        dialogs.showWordUpsertDialog(dictionary.id, recordId, wordId -> setScreenName());
    }

    private void setScreenName()
    {
        // Fetched again on each call, so after a swipe `dictionary` follows the current word's
        // dictionary.
        dictionary = app.getAdapter().fetchDictionaryByWord(recordId);
        Boolean isImported = app.getAdapter().checkWordIsImported(recordId);
        String transcription = app.getAdapter().fetchWordTranscription(recordId);

        int screenDescriptionStringId = isImported ? R.string.translates_import_screen_description : R.string.translates_screen_description;
        setText(R.id.screen_description, getString(screenDescriptionStringId, dictionary.name, dictionary.getLanguageDescription()));
        setText(R.id.screen_name, getString(R.string.translates_screen_name, app.getAdapter().fetchWord(recordId)));

        // Without a transcription, a small light-grey hint invites a tap; otherwise the wrapped
        // transcription is shown in darker, larger text.
        if (TextUtils.isEmpty(transcription))
        {
            transcriptionView.setText(R.string.tap_to_set_transcription);
            transcriptionView.setTextColor(getResources().getColor(R.color.gray_light_color));
            transcriptionView.setTextSize(10);
        }
        else
        {
            transcriptionView.setText(AppUtils.wrapTranscription(transcription));
            transcriptionView.setTextColor(getResources().getColor(R.color.gray_dark_color));
            transcriptionView.setTextSize(12);
        }
    }

    public void onSpeechButtonClick(View view)
    {
        String foreignText = screenNameView.getText().toString();
        // `QUEUE_FLUSH` cuts off any speech still playing before the title is spoken.
        textToSpeech.speak(foreignText, TextToSpeech.QUEUE_FLUSH, null);
    }

    public void onTwitterButtonClick(View view)
    {
        String foreignText = screenNameView.getText().toString();

        AppUtils.searchTwitter(this, foreignText, dictionary.fromLanguage.toString());
    }

    public void onTranslateButtonClick(View view)
    {
        String foreignText = screenNameView.getText().toString();

        // The title text only gates the task; the task itself is given the word id.
        if(foreignText.length() > 0)
        {
            taskHelper.setupTask(
                    new TranslateWordByIdTask(this, app.getAdapter(), app.getPreferences().getTranslationServiceName(), recordId),
                    getString(R.string.translation_cancelled),
                    getString(R.string.translation_error));
        }
        else
        {
            Toast.makeText(this, R.string.translation_skip, Toast.LENGTH_SHORT).show();
        }
    }

    public void onTranscriptionClick(View view)
    {
        dialogs.showTranscriptionUpsertDialog(recordId, wordId -> setScreenName());
    }

    public void onFavoriteButtonClick(View view)
    {
        CheckBox checkBox = (CheckBox) view;
        // The tag holds the translation id set in `bindExtendedView`. The click has already
        // toggled the box, so `isChecked` gives the new state, stored as 1 or 0.
        Long translationId = (Long) view.getTag();
        app.getAdapter().markTranslationAsFavorite(translationId, checkBox.isChecked() ? 1 : 0);
        fillData();
    }
}
