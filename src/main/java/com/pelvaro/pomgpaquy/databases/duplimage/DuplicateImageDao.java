package com.pelvaro.pomgpaquy.databases.duplimage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Image fingerprints keyed by the MD5 of the image path (pmd). SyncServiceProcess writes them from
 * the ":sync" process and the scans read them in the main one, so every call goes to the database
 * file; nothing is cached in memory.
 */
public class DuplicateImageDao extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "duplimage.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_IMAGES = "images";

    private static DuplicateImageDao instance;

    private DuplicateImageDao(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    private static synchronized DuplicateImageDao getInstance(Context context) {
        if (instance == null) {
            instance = new DuplicateImageDao(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * fp is the image hash; blurry is the sharpness score of BlurryDataHelper, 0 or NULL when not
     * stored.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_IMAGES + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "pmd TEXT, "
                + "fp TEXT, "
                + "blurry INTEGER)");
        db.execSQL("CREATE INDEX images_pmd ON " + TABLE_IMAGES + " (pmd)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_IMAGES);
        onCreate(db);
    }

    /**
     * Deletes every row.
     */
    public static void reset(Context context) {
        getInstance(context).getWritableDatabase().delete(TABLE_IMAGES, null, null);
    }

    public static void insert(Context context, ContentValues values) {
        getInstance(context).getWritableDatabase().insert(TABLE_IMAGES, null, values);
    }

    /**
     * The fingerprint stored under key, or null.
     */
    public static String queryHash(Context context, String key) {
        Cursor cursor = getInstance(context).getReadableDatabase().query(TABLE_IMAGES,
                new String[]{"fp"}, "pmd=?", new String[]{key}, null, null, null, "1");
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * The sharpness stored under key, or 0 when none is stored.
     */
    public static long getBlurryValue(Context context, String key) {
        Cursor cursor = getInstance(context).getReadableDatabase().query(TABLE_IMAGES,
                new String[]{"blurry"}, "pmd=?", new String[]{key}, null, null, null, "1");
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } finally {
            cursor.close();
        }
    }
}
