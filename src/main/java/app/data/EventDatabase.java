/*
 * Opens calendar.db at schema version 1 with one table of text values keyed by keyname. query runs
 * raw SQL with bound arguments and returns the open Cursor, which the caller must close along with
 * the helper. If the statement throws, query calls handleError, which recreates the table, and
 * then runs the same statement once more.
 */
package app.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * One key-value table holds the settings, the events ("EVENT|<date>|<title>") and the national
 * days ("CE:<country>:<date>").
 */
public class EventDatabase extends SQLiteOpenHelper {
    /**
     * IF NOT EXISTS lets both onCreate and handleError run this statement when the table is
     * already present.
     */
    public static final String CREATE_TABLE =
            "CREATE TABLE IF NOT EXISTS key_value_pairs (keyname TEXT PRIMARY KEY, value TEXT)";

    public EventDatabase(Context context) {
        super(context, "calendar.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // A failed statement is tried again once after handleError.
    public Cursor query(String sql, String... args) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            return db.rawQuery(sql, args);
        } catch (Exception e) {
            handleError(db, e);
            // A second failure is not caught and reaches the caller.
            return db.rawQuery(sql, args);
        }
    }

    // Makes the table again when it was dropped; the failed statement can then be retried.
    public void handleError(SQLiteDatabase db, Exception e) {
        db.execSQL(CREATE_TABLE);
    }
}
