/*
 * Runs a set search in the background. doInBackground creates a fresh items list and calls the
 * subclass's querySets, which adds one entry per set through addSet. It may then append a limit
 * notice. Afterwards setSelected picks an entry from items for the caller.
 */
package app.importer;

import android.content.res.Resources;
import android.text.TextUtils;

import java.util.ArrayList;

import app.database.DictionaryDatabase;
import app.quiz.AppUtils;
import app.quiz.NavigationItem;
import app.task.DatabaseTask;

import mnm.lite.lingoquiz.R;

public abstract class SetSearchTask extends DatabaseTask {

    public final String query;
    /** Starting index with which to retrieve list of cards. */
    public int offset;
    public NavigationItem selectedSet;
    /**
     * Holds NavigationItem entries and stays null until doInBackground runs, so addSet only works
     * during a search.
     */
    public ArrayList items;

    public SetSearchTask(DictionaryDatabase database, Resources r, String query, int offset){
        super(database, r);
        this.query = query;
        this.offset = offset;
    }

    public int getOffset(){
        return offset;
    }

    public abstract int querySets() throws Exception;

    public void addSet(int id, String title, int count, String sub) {
        NavigationItem item = new NavigationItem();
        item.id = id;
        item.title = title;
        // The url field carries a display line: count 42 with sub "French" gives "42 / French",
        // and an empty sub gives just "42".
        item.url = String.format("%1$d%2$s", count, TextUtils.isEmpty(sub) ? "" : " / " + sub);
        items.add(item);
    }

    private void addLiteSet(int count) {
        // A total above ten appends a notice item marked active, which setSelected refuses to
        // select; a total of ten or fewer adds nothing.
        if (count > 10){
            NavigationItem item = new NavigationItem();
            item.url = resources.getString(R.string.flex_lite_limit, count);
            item.active = true;
            items.add(item);
        }
    }

    private void addNavigationSets(int count) {
    }

    public boolean needLongerQuery(){
        // True for a null or empty query.
        return TextUtils.isEmpty(query);
    }

    /**
     * Sets the current selection; active items are not selected.
     */
    public boolean setSelected(int position) {
        // The selection is cleared first, so an out-of-range position or an active item leaves
        // nothing selected; the method returns true in every case.
        selectedSet = null;
        if (items != null && position >= 0 && position < items.size()) {
            NavigationItem item = (NavigationItem) items.get(position);
            if (item.active){
                return true;
            } else {
                selectedSet = item;
            }
        }
        return true;
    }

    @Override
    public Boolean doInBackground(Void... voids) {
        try {
            // Items are recreated on each run so that a repeated search does not append to earlier
            // results.
            items = new ArrayList();
            int count = querySets();
            addLiteSet(count);
            addNavigationSets(count);
            return true;
        } catch (Exception e) {
            AppUtils.logException(e);
        }

        return false;
    }
}
