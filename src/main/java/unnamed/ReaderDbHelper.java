/*
 * Creates the database at version 1 with a single table whose text key is the primary key.
 * ReaderDao's replace-on-conflict save depends on that key.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the reader database (novel_reader.db) with its one table of records.
 */
public class ReaderDbHelper extends SQLiteOpenHelper {
    /**
     * These names are shared with ReaderDao, which builds its inserts and queries from them.
     */
    static final String TABLE = "reader_record";
    static final String COLUMN_KEY = "record_key";
    static final String COLUMN_VALUE = "record_value";

    public ReaderDbHelper(Context context) {
        super(context, "novel_reader.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (" + COLUMN_KEY + " TEXT PRIMARY KEY, " + COLUMN_VALUE + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
