/*
 * Keeps one SQLite table of installed-app rows behind a single lazily created helper, with static
 * methods that insert, clear and query it. Both methods that change the table write through
 * getWritableDatabase and then call notifyChange. Every query goes through query(), which
 * registers its cursor on the same apps uri from AppsContentProvider, so open cursors learn of
 * inserts and resets. Callers need no setup: each static method fetches the helper itself, and the
 * schema is created the first time the database is opened.
 */
package com.pelvaro.pomgpaquy.databases.myapps;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The installed-apps table that SyncService fills. One helper serves the UI and worker threads;
 * every change notifies AppsContentProvider.getContentUri(context, 1).
 */
public class AppsDatabase extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "myapps.db";
    /**
     * Raising this runs onUpgrade, which drops and recreates the table, so every stored row is
     * lost.
     */
    private static final int DATABASE_VERSION = 1;
    public static final String TABLE_APPS = "apps";

    private static AppsDatabase instance;

    private AppsDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Synchronized so two threads cannot each create a helper. The application context is kept so
     * the helper never holds on to the caller's activity.
     */
    static synchronized AppsDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new AppsDatabase(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The ContentValues passed to insert must use these column names. SQLiteDatabase.insert
        // returns -1 instead of throwing for a key that is not a column, and notifyChange still
        // runs afterwards.
        db.execSQL("CREATE TABLE " + TABLE_APPS + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "name TEXT, "
                + "package TEXT, "
                + "path TEXT, "
                + "version TEXT, "
                + "versioncode INTEGER, "
                + "status INTEGER, "
                + "systemapp INTEGER, "
                + "updatetime INTEGER, "
                + "fisttime INTEGER, "
                + "apksize INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_APPS);
        onCreate(db);
    }

    /**
     * Deletes every row.
     */
    public static void reset(Context context) {
        getInstance(context).getWritableDatabase().delete(TABLE_APPS, null, null);
        notifyChange(context);
    }

    public static void insert(Context context, ContentValues values) {
        getInstance(context).getWritableDatabase().insert(TABLE_APPS, null, values);
        notifyChange(context);
    }

    /**
     * Apps that are not system apps (systemapp = 1).
     */
    public static Cursor queryUserApps(Context context) {
        return query(context, "systemapp=?", new String[]{"1"});
    }

    /**
     * System apps (systemapp = 0).
     */
    public static Cursor querySystemApps(Context context) {
        return query(context, "systemapp=?", new String[]{"0"});
    }

    /**
     * Every row, system and user apps.
     */
    public static Cursor queryInstalledApps(Context context) {
        return query(context, null, null);
    }

    /**
     * The cursor watches the apps uri, so an auto-requery adapter follows the sync.
     */
    private static Cursor query(Context context, String selection, String[] selectionArgs) {
        // Null columns and null order mean every column comes back with no guaranteed sort; the
        // cursor is returned open, so the caller must close it.
        Cursor cursor = getInstance(context).getReadableDatabase()
                .query(TABLE_APPS, null, selection, selectionArgs, null, null, null);
        // Must be the same uri that notifyChange uses, or the cursor would not hear about inserts
        // and resets.
        cursor.setNotificationUri(context.getContentResolver(),
                AppsContentProvider.getContentUri(context, AppsContentProvider.APPS));
        return cursor;
    }

    private static void notifyChange(Context context) {
        // A null observer means every observer registered on the uri is told, including cursors
        // made by query.
        context.getContentResolver().notifyChange(
                AppsContentProvider.getContentUri(context, AppsContentProvider.APPS), null);
    }
}
