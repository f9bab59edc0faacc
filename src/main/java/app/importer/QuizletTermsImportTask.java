/*
 * Imports the terms of one Quizlet set, with each term becoming a word and its definition becoming
 * the translations.
 */
package app.importer;

import android.content.res.Resources;

import com.google.gson.reflect.TypeToken;

import app.database.DictionaryDatabase;
import app.dialog.RestClient;
import app.quiz.TermDefinition;
import app.quiz.Word;

import java.lang.reflect.Type;
import java.util.List;

import mnm.lite.lingoquiz.R;

public final class QuizletTermsImportTask extends WordImportTask {

    public final String url;

    public QuizletTermsImportTask(DictionaryDatabase db, Resources r, int setId){
        super(db, r);
        url = String.format("https://api.quizlet.com/2.0/sets/%1$d/terms?client_id=YOUR_CLIENT_ID", setId);
    }

    @Override
    public Boolean fillWords(List<Word> words) throws Exception {
        publishProgress(R.string.importing_text);
        // A TypeToken keeps the generic element type, so the response can be read as a
        // List<TermDefinition>, which a plain class literal could not express.
        Type termsType = new TypeToken<List<TermDefinition>>(){}.getType();
        List<TermDefinition> findings = RestClient.queryRestData(url, termsType);
        // A null result returns false and adds nothing, while an empty list still returns true.
        if (findings != null){
            for(TermDefinition item : findings){
                addWord(words, item.term, item.definition);
            }
            return true;
        }
        return false;
    }

}
