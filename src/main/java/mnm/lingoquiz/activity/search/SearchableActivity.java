/*
 * Shows search results for dictionary words and opens a chosen word. A search intent stores its
 * query and fills the list from it. A view intent from a suggestion opens the word screen straight
 * away and closes this one. fetchExtendedList turns the stored query into a cursor, and
 * bindExtendedView copies four of its columns into each row.
 */
package mnm.lingoquiz.activity.search;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import app.dialog.CursorListActivity;

import mnm.lingoquiz.activity.dictionary.WordActivity;
import mnm.lite.lingoquiz.R;

public final class SearchableActivity extends CursorListActivity {

    public String query;

    public SearchableActivity() {
        super(R.layout.view_dictionary,
              R.layout.row_search,
              WordActivity.class);
        // autoFill is switched off, and the list is filled by the explicit fillData call in
        // handleIntent once a query has been stored.
        autoFill = false;
    }

    @Override
    public void bindExtendedView(final View view,
                                 final Cursor cursor) {
        setText(view,
                R.id.row_extra_main_text,
                cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
        setText(view,
                R.id.row_extra_support_text,
                cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_2)));
        setText(view,
                R.id.row_extra_dictionary,
                cursor.getString(cursor.getColumnIndex("Dictionary")));
        setText(view,
                R.id.row_extra_language,
                cursor.getString(cursor.getColumnIndex("Language")));
    }

    @Override
    public Cursor fetchExtendedList() {
        // A null or empty query yields a null cursor. Otherwise the adapter searches with the
        // query and with the word_no_translation string as its second argument.
        return !TextUtils.isEmpty(query) ? app.getAdapter().getSearchResult(query,
                                                                            getString(R.string.word_no_translation)) : null;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setText(R.id.screen_name,
                getString(R.string.search_screen_name));
        // The description is formatted with an empty string until a search intent supplies the
        // query.
        setText(R.id.screen_description,
                getString(R.string.search_screen_description,
                          ""));
        setText(R.id.screen_help,
                getString(R.string.search_screen_help));
        setText(R.id.screen_empty,
                getString(R.string.search_screen_is_empty));

        handleIntent(getIntent());
    }

    @Override
    public void onNewIntent(final Intent intent) {
        // setIntent makes later getIntent calls return this newest intent instead of the one the
        // activity started with.
        setIntent(intent);
        handleIntent(intent);
    }

    /**
     * Results can't be deleted or edited here, so both dialog hooks do nothing.
     */
    @Override
    public void showDeleteDialog(final Long objectId) {}

    @Override
    public void showUpsertDialog(final Long objectId) {}

    private void handleIntent(final Intent intent) {
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            // The data URI text must be a number that Long.decode accepts, such as "42". Anything
            // else throws NumberFormatException.
            final Long wordId = Long.decode(intent.getData()
                                                  .toString());
            startActivity(wordId,
                          WordActivity.class);
            // Finishing leaves only the word screen open, so Back skips this one.
            finish();
        } else if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            query = intent.getStringExtra(SearchManager.QUERY);
            setText(R.id.screen_description,
                    getString(R.string.search_screen_description,
                              query));
            fillData();
        }
    }
}
