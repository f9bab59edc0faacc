/*
 * Imports one Cram card set by fetching it through RestClient and turning each flashcard into a
 * word. The question becomes the word, the answer becomes its translations, and the third side
 * becomes its hint.
 */
package app.importer;

import android.content.res.Resources;

import app.database.DictionaryDatabase;
import app.dialog.RestClient;
import app.quiz.FlashcardResponse;
import app.quiz.Word;

import java.util.List;

import mnm.lite.lingoquiz.R;

public final class CramCardSetImportTask extends WordImportTask {

    public final String url;

    public CramCardSetImportTask(DictionaryDatabase db, Resources r, int setId){
        super(db, r);
        // The set id is formatted with %1$d, so it appears as a plain decimal, such as
        // card_set_id=123.
        url = String.format("https://api.cram.com/v1/get_card_set?card_set_id=%1$d&api_key=YOUR_API_KEY", setId);
    }

    @Override
    public Boolean fillWords(List<Word> words) throws Exception {
        publishProgress(R.string.importing_text);
        FlashcardResponse response = RestClient.queryRestData(url, FlashcardResponse.class);
        // If any level of the response is missing, this returns false and adds no words;
        // doInBackground in the base class still saves whatever the list holds.
        if (response != null && response.results != null && response.results.flashcards != null){
            FlashcardResponse.Flashcard[] findings = response.results.flashcards;
            for(FlashcardResponse.Flashcard item : findings){
                addWordWithNote(words, item.question, item.answer, item.side_three);
            }
            return true;
        }
        return false;
    }

}
