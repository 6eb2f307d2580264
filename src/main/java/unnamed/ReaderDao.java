/*
 * Saves key-value records into the table ReaderDbHelper creates and checks whether a key is
 * present. Each method takes the open database from its caller and holds none between calls.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Reads and writes records; with no database it saves nothing and finds nothing.
 */
public class ReaderDao {

    /**
     * A record under a key already saved replaces it.
     */
    public void save(SQLiteDatabase db, ReaderRecord record) {
        if (db == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(ReaderDbHelper.COLUMN_KEY, record.getKey());
        values.put(ReaderDbHelper.COLUMN_VALUE, record.getValue());
        // CONFLICT_REPLACE relies on the key column being the primary key: saving key a with value
        // 1 and then key a with value 2 leaves one row holding 2.
        db.insertWithOnConflict(ReaderDbHelper.TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public boolean contains(SQLiteDatabase db, String key) {
        if (db == null) {
            return false;
        }
        // Only the key column is fetched, since presence is all that is asked, and the key is
        // bound as a selection argument.
        Cursor cursor = db.query(ReaderDbHelper.TABLE, new String[]{ReaderDbHelper.COLUMN_KEY},
                ReaderDbHelper.COLUMN_KEY + " = ?", new String[]{key}, null, null, null);
        try {
            // moveToFirst is true exactly when at least one row matched; finally closes the cursor
            // on both paths.
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }
}
