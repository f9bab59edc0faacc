/*
 * Imports plain text by publishing a progress message and splitting the text into unique lowercase
 * words, without stripping HTML.
 */
package app.importer;

import android.content.res.Resources;

import java.util.List;

import app.database.DictionaryDatabase;
import app.quiz.Word;

import mnm.lite.lingoquiz.R;

public final class TextImportTask extends WordImportTask {

    public final String text;

    public TextImportTask(DictionaryDatabase db, Resources r, String value){
        super(db, r);
        text = value;
    }

    @Override
    public Boolean fillWords(List<Word> words) throws Exception {
        publishProgress(R.string.importing_text);
        // The two-argument form passes html as false, so tags are not removed before non-letters
        // are replaced.
        parseText(words, text);
        return true;
    }

}
