/*
 * Lazily created singleton that wraps a writable SQLite database and a ReaderDao. Every public
 * method is synchronized and initializes on demand from ContextHolder's context. Save and contains
 * quietly do nothing when opening the database failed.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class ReaderDbManager {
    private static volatile ReaderDbManager instance;
    private SQLiteDatabase database;
    private ReaderDao dao;

    private ReaderDbManager() {
    }

    public static ReaderDbManager getInstance() {
        if (instance == null) {
            synchronized (ReaderDbManager.class) {
                // The second check inside the lock, together with the volatile field, makes racing
                // first callers share one instance.
                if (instance == null) {
                    instance = new ReaderDbManager();
                }
            }
        }

        return instance;
    }

    private void ensureInit() {
        // Keyed on the DAO, not the database. init sets the DAO only once the database opened, so a
        // failed open is tried again on the next call.
        if (this.dao == null) {
            this.init(ContextHolder.getContext());
        }

    }

    public synchronized void init(Context context) {
        try {
            this.database = (new ReaderDbHelper(context)).getWritableDatabase();
            this.dao = new ReaderDao();
        } catch (Throwable e) {
            // Failures are reported, not thrown, and leave the DAO null so the next call tries
            // again.
            ErrorReporter.report(e);
        }
    }

    public synchronized void save(ReaderRecord record) {
        this.ensureInit();
        // When initialization failed, the record is dropped without any signal to the caller.
        if (this.dao != null) {
            this.dao.save(this.database, record);
        }

    }

    public synchronized boolean contains(String key) {
        this.ensureInit();
        // An unavailable database is reported as not containing the key.
        return this.dao == null ? false : this.dao.contains(this.database, key);
    }
}
