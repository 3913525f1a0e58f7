package com.pelvaro.pomgpaquy.databases.recycle;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelvaro.pomgpaquy.base.LeafApplication;
import com.pelvaro.pomgpaquy.databases.media.store.MediaFileStore;

import java.io.File;
import java.util.Calendar;

/**
 * The recycle bin: one row per deleted file (original folder and name, type 1 picture / 2 music /
 * 3 video, album-art uri, delete time in milliseconds). The file itself is kept by
 * MediaFileStore.
 */
public class RecycleDao extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "recycle.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_RECYCLE = "recycle";

    private static RecycleDao instance;

    private RecycleDao(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    private static synchronized RecycleDao getInstance(Context context) {
        if (instance == null) {
            instance = new RecycleDao(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_RECYCLE + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "file_path TEXT, "
                + "file_name TEXT, "
                + "file_type INTEGER, "
                + "album_url TEXT, "
                + "delete_time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_RECYCLE);
        onCreate(db);
    }

    /**
     * Records a file moved to the recycle bin.
     */
    public static void add(Context ctx, String folder, String name, int type, String albumArtUri,
                           long deleteTime) {
        ContentValues values = new ContentValues();
        values.put("file_path", folder);
        values.put("file_name", name);
        values.put("file_type", type);
        values.put("album_url", albumArtUri);
        values.put("delete_time", deleteTime);
        getInstance(ctx).getWritableDatabase().insert(TABLE_RECYCLE, null, values);
    }

    /**
     * Every record, newest deletion first, with the columns file_path, file_name, file_type,
     * album_url and delete_time.
     */
    public static Cursor queryTrashItems(Context context) {
        return getInstance(context).getReadableDatabase().query(TABLE_RECYCLE, null, null, null,
                null, null, "delete_time DESC");
    }

    /**
     * Drops the file from the recycle bin: its record and the copy MediaFileStore keeps.
     */
    public static void removeRecord(String filePath, String fileName) {
        getInstance(LeafApplication.getAppContext()).getWritableDatabase().delete(TABLE_RECYCLE,
                "file_path=? AND file_name=?", new String[]{filePath, fileName});
        new File(MediaFileStore.getPath(filePath, fileName)).delete();
    }

    /**
     * 1 for a deletion today, 2 for yesterday, and so on: calendar days since the deletion plus
     * one.
     */
    public static int daysSinceDeleted(long deleteTime) {
        // Rounded, since a day with a clock change is 23 or 25 hours long.
        long days = Math.round((startOfDay(System.currentTimeMillis()) - startOfDay(deleteTime))
                / (24.0 * 60 * 60 * 1000));
        return (int) days + 1;
    }

    private static long startOfDay(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
