/*
 * Imports words from HTML text: it publishes a progress message, then strips tags and splits the
 * remaining letters into unique lowercase words.
 */
package app.importer;

import android.content.res.Resources;

import java.util.List;

import app.database.DictionaryDatabase;
import app.quiz.Word;

import mnm.lite.lingoquiz.R;

public final class HtmlImportTask extends WordImportTask {

    public final String html;

    public HtmlImportTask(DictionaryDatabase db, Resources r, String text){
        super(db, r);
        html = text;
    }

    @Override
    public Boolean fillWords(List<Word> words) throws Exception {
        publishProgress(R.string.importing_html);
        // Passing true turns line-break tags into spaces rather than commas before the other tags
        // are removed.
        parseText(words, html, true);
        return true;
    }

}
