/*
 * Searches Cram for card sets matching the query, adds each hit to the result list through addSet,
 * and returns the total number of matches in the response.
 */
package app.importer;

import android.content.res.Resources;

import app.database.DictionaryDatabase;
import app.dialog.RestClient;
import app.quiz.CardSetsResponse;

import java.net.URLEncoder;

public final class CramSearchTask extends SetSearchTask {

    public CramSearchTask(DictionaryDatabase database, Resources r, String query, int offset) {
        super(database, r, query, offset);
    }

    @Override
    public int querySets() throws Exception {
        int limit = 10;
        // Asks for ten sets starting at offset, which is passed through unchanged; the query is
        // URL-encoded so spaces and symbols survive the request.
        String url = String.format("https://api.cram.com/v1/search?api_key=YOUR_API_KEY&q=%1$s&limit=%2$d&offset=%3$d", URLEncoder.encode(query), limit, offset);
        CardSetsResponse response = RestClient.queryRestData(url, CardSetsResponse.class);
        CardSetsResponse.CardSet[] findings = response.results.sets;
        for(CardSetsResponse.CardSet item : findings){
            addSet(item.card_set_id, item.title, item.flashcard_count, item.description);
        }

        // This is total_found for the whole search, which doInBackground then passes to
        // addLiteSet.
        return response.results.meta.total_found;
    }

}
