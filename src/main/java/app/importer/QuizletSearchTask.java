/*
 * Searches Quizlet for sets matching the query, adds each hit with its subjects as the
 * description, and returns the total the response reports.
 */
package app.importer;

import android.content.res.Resources;
import android.text.TextUtils;

import app.database.DictionaryDatabase;
import app.dialog.RestClient;
import app.quiz.SearchResults;

import java.net.URLEncoder;

public final class QuizletSearchTask extends SetSearchTask {

    public QuizletSearchTask(DictionaryDatabase database, Resources resources, String query, int offset){
        super(database, resources, query, offset);
    }

    @Override
    public int querySets() throws Exception {
        int limit = 10;
        // The service pages by number, so the offset is converted: with ten per page, offset 25
        // gives 25/10 + 1 = page 3, and offset 0 gives page 1.
        String url = String.format("https://api.quizlet.com/2.0/search/sets?client_id=YOUR_CLIENT_ID&q=%1$s&per_page=%2$d&page=%3$d", URLEncoder.encode(query), limit, (offset / limit) + 1);
        SearchResults response = RestClient.queryRestData(url, SearchResults.class);
        // With no results the method returns before the sets array is read.
        if (response.total_results == 0){
            return 0;
        }

        SearchResults.SetSummary[] findings = response.sets;
        for(SearchResults.SetSummary item : findings){
            // Subjects are joined with commas, so [French, Verbs] becomes the description "French,
            // Verbs".
            String sub = TextUtils.join(", ", item.subjects);
            addSet(item.id, item.title, item.term_count, sub);
        }

        return response.total_results;
    }

}
