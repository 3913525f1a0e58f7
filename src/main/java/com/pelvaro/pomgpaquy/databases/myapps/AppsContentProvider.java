package com.pelvaro.pomgpaquy.databases.myapps;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Serves the apps table of AppsDatabase under the authority "&lt;package&gt;.apps" (see the
 * manifest).
 */
public class AppsContentProvider extends ContentProvider {

    /** Code of the apps table. */
    public static final int APPS = 1;

    private UriMatcher uriMatcher;

    /**
     * The uri of a table, e.g. content://com.pelvaro.pomgpaquy.apps/apps for 1; null for an
     * unknown code.
     */
    public static Uri getContentUri(Context context, int table) {
        if (table != APPS) {
            return null;
        }
        return Uri.parse("content://" + getAuthority(context) + "/" + AppsDatabase.TABLE_APPS);
    }

    private static String getAuthority(Context context) {
        return context.getPackageName() + ".apps";
    }

    @Override
    public boolean onCreate() {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(getAuthority(getContext()), AppsDatabase.TABLE_APPS, APPS);
        return true;
    }

    private String getTable(Uri uri) {
        if (uriMatcher.match(uri) != APPS) {
            throw new IllegalArgumentException("Unknown uri: " + uri);
        }
        return AppsDatabase.TABLE_APPS;
    }

    private SQLiteDatabase getDatabase() {
        return AppsDatabase.getInstance(getContext()).getWritableDatabase();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        Cursor cursor = getDatabase().query(getTable(uri), projection, selection, selectionArgs,
                null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/" + getTable(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = getDatabase().insert(getTable(uri), null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        return id < 0 ? null : Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = getDatabase().delete(getTable(uri), selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = getDatabase().update(getTable(uri), values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
}
