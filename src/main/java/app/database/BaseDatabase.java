/*
 * Wraps an SQLiteOpenHelper that is built only when first needed. getDatabase creates the helper
 * on its first call, using databaseName and databaseVersion as they are at that moment, and sends
 * onCreate and onUpgrade to the subclass's createTables and upgradeTables. rawQuery, insert,
 * update and delete each open the writable database and catch every exception. They pass the
 * exception to handleError and return a fallback value.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SQLite helper for a subclass that sets databaseName and databaseVersion after super(). The
 * database opens on first use; failures go to handleError and give -1, 0 or null.
 */
public abstract class BaseDatabase {
    public final Context context;
    public String databaseName;
    public int databaseVersion;
    private SQLiteOpenHelper helper;

    public BaseDatabase(Context context) {
        // The application context is kept whenever one exists, so the helper does not hold on to
        // an activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public abstract void createTables(SQLiteDatabase db);

    public abstract void upgradeTables(SQLiteDatabase db, int oldVersion, int newVersion);

    public abstract void handleError(Exception e);

    /**
     * synchronized, so two threads cannot both see a null helper and build two. Once the helper
     * exists, later changes to databaseName or databaseVersion have no effect.
     */
    public synchronized SQLiteDatabase getDatabase() {
        if (helper == null) {
            helper = new SQLiteOpenHelper(context, databaseName, null, databaseVersion) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    createTables(db);
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    upgradeTables(db, oldVersion, newVersion);
                }
            };
        }
        // The first open creates the file or upgrades it, calling createTables or upgradeTables. A
        // failure here reaches the wrapping methods below, which catch it.
        return helper.getWritableDatabase();
    }

    public Cursor rawQuery(String sql, String[] args) {
        try {
            return getDatabase().rawQuery(sql, args);
        } catch (Exception e) {
            handleError(e);
            // A returned cursor belongs to the caller, who must close it. null means the open or
            // the query failed.
            return null;
        }
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        try {
            return getDatabase().insert(table, nullColumnHack, values);
        } catch (Exception e) {
            handleError(e);
            return -1;
        }
    }

    public int update(String table, ContentValues values, String where, String[] args) {
        try {
            return getDatabase().update(table, values, where, args);
        } catch (Exception e) {
            handleError(e);
            return 0;
        }
    }

    public int delete(String table, String where, String[] args) {
        try {
            return getDatabase().delete(table, where, args);
        } catch (Exception e) {
            handleError(e);
            return 0;
        }
    }
}
