/*
 * Creates and migrates the app's SQLite database from SQL scripts stored as assets. On first
 * creation the full script runs. On upgrade, each step script above the old version runs in
 * ascending order, so a database at version 2 gets the version 3 script and then the version 4
 * script. Every script runs in its own transaction through one shared helper.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.InputStream;

public final class DatabaseHelper extends SQLiteOpenHelper {

    private static final String SQL_SCRIPT_NAME = "database.sql";
    private static final String DATABASE_NAME = "lingoquizdb";
    private static final int DATABASE_VERSION = 4;
    public final Context context;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * Reads the whole asset into memory, decodes it with the platform default charset and runs
     * each '#'-separated chunk as one statement. Any failure skips setTransactionSuccessful, so
     * endTransaction rolls the script's changes back, and the error is rethrown unchecked.
     */
    private void executeScript(SQLiteDatabase db, String script_name) {
        try {
            db.beginTransaction();
            InputStream inputStream = context.getAssets().open(script_name);
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            inputStream.close();
            String data = new String(buffer);
            for (String query : data.split("#")) {
                db.execSQL(query);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        executeScript(db, SQL_SCRIPT_NAME);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 2) {
            executeScript(db, "database_upgrade_to_2.sql");
        }
        if (oldVersion < 3) {
            executeScript(db, "database_upgrade_to_3.sql");
        }
        if (oldVersion < 4) {
            executeScript(db, "database_upgrade_to_4.sql");
        }
    }

    /**
     * Same schema version and scripts, but stored under a caller-chosen file name instead of the
     * default one.
     */
    public DatabaseHelper(Context context, String name) {
        super(context, name, null, DATABASE_VERSION);
        this.context = context;
    }
}
