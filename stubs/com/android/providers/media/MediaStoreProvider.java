package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Stands in for the phone's media store (authority "media", android.provider.MediaStore), for the
 * launcher and the tests only; nothing in the app knows it. Register it with
 * {@code Robolectric.setupContentProvider(MediaStoreProvider.class, "media")}.
 * <p>
 * It answers from the files really present on external storage
 * (Environment.getExternalStorageDirectory()): each query or delete on the files, images, audio or
 * video of the "external" volume first scans the storage into an in-memory SQLite table (new files
 * are added, changed ones updated, vanished ones dropped; a file keeps its _id while it exists), so
 * projection, selection with its args and sort order are plain SQL over that table. The kind of a
 * file comes from its extension. As on the phone, files in hidden folders, in folders holding a
 * ".nomedia" file, or hidden themselves stay in the files table with media_type 0 and are no
 * images, audio or video; Android/data and Android/obb are not scanned. Deleting rows deletes
 * their files.
 * <p>
 * Video thumbnails and album art are never made, so those queries answer no rows, and opening an
 * album-art URI throws FileNotFoundException (ContentProvider.openFile). Nothing can be inserted or
 * updated; new files are found by the next scan.
 */
public class MediaStoreProvider extends ContentProvider {

    private static final int FILES = 1;
    private static final int IMAGES = 2;
    private static final int AUDIO = 3;
    private static final int VIDEO = 4;
    private static final int VIDEO_THUMBNAILS = 5;
    private static final int ALBUM_ART_ID = 6;

    /** media_type values of MediaStore.Files.FileColumns. */
    private static final int MEDIA_TYPE_NONE = 0;
    private static final int MEDIA_TYPE_IMAGE = 1;
    private static final int MEDIA_TYPE_AUDIO = 2;
    private static final int MEDIA_TYPE_VIDEO = 3;

    private static final String UNKNOWN = "<unknown>";

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI("media", "*/file", FILES);
        MATCHER.addURI("media", "*/images/media", IMAGES);
        MATCHER.addURI("media", "*/audio/media", AUDIO);
        MATCHER.addURI("media", "*/video/media", VIDEO);
        MATCHER.addURI("media", "*/video/thumbnails", VIDEO_THUMBNAILS);
        MATCHER.addURI("media", "*/audio/albumart/#", ALBUM_ART_ID);
    }

    /** Lower-case extension to MIME type. */
    private static final Map<String, String> MIME_TYPES = new HashMap<String, String>();

    static {
        String[] types = {
                "jpg", "image/jpeg", "jpeg", "image/jpeg", "png", "image/png", "gif", "image/gif",
                "bmp", "image/x-ms-bmp", "webp", "image/webp", "heic", "image/heic",
                "tif", "image/tiff", "tiff", "image/tiff",
                "mp3", "audio/mpeg", "m4a", "audio/mp4", "aac", "audio/aac", "wav", "audio/x-wav",
                "ogg", "audio/ogg", "oga", "audio/ogg", "opus", "audio/ogg", "flac", "audio/flac",
                "amr", "audio/amr", "mid", "audio/midi", "midi", "audio/midi", "wma", "audio/x-ms-wma",
                "mp4", "video/mp4", "m4v", "video/mp4", "3gp", "video/3gpp", "3gpp", "video/3gpp",
                "3g2", "video/3gpp2", "mkv", "video/x-matroska", "webm", "video/webm",
                "avi", "video/avi", "wmv", "video/x-ms-wmv", "mov", "video/quicktime",
                "ts", "video/mp2ts", "flv", "video/x-flv",
                "pdf", "application/pdf", "txt", "text/plain", "doc", "application/msword",
                "xml", "text/xml", "htm", "text/html", "html", "text/html",
        };
        for (int i = 0; i < types.length; i += 2) {
            MIME_TYPES.put(types[i], types[i + 1]);
        }
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE NOT NULL,"
                + " _display_name TEXT, title TEXT, _size INTEGER, date_added INTEGER,"
                + " date_modified INTEGER, mime_type TEXT, media_type INTEGER, bucket_id INTEGER,"
                + " bucket_display_name TEXT, artist TEXT, album TEXT, album_id INTEGER,"
                + " duration INTEGER)");
        db.execSQL("CREATE TABLE albums (album_id INTEGER PRIMARY KEY AUTOINCREMENT, album TEXT UNIQUE)");
        db.execSQL("CREATE TABLE thumbnails (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT,"
                + " video_id INTEGER, kind INTEGER, width INTEGER, height INTEGER)");
        db.execSQL("CREATE TABLE album_art (album_id INTEGER PRIMARY KEY, _data TEXT)");
        db.execSQL("CREATE VIEW images AS SELECT * FROM files WHERE media_type = " + MEDIA_TYPE_IMAGE);
        db.execSQL("CREATE VIEW audio AS SELECT * FROM files WHERE media_type = " + MEDIA_TYPE_AUDIO);
        db.execSQL("CREATE VIEW video AS SELECT * FROM files WHERE media_type = " + MEDIA_TYPE_VIDEO);
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                                     String sortOrder) {
        int match = match(uri);
        if (isFileTable(match)) {
            scan();
        }
        if (match == ALBUM_ART_ID) {
            selection = DatabaseUtils.concatenateWhere(selection, "album_id = ?");
            selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs,
                    new String[]{String.valueOf(ContentUris.parseId(uri))});
        }
        Cursor cursor = db.query(table(match), projection, selection, selectionArgs, null, null, sortOrder);
        try {
            // a copy, so the rows stay as they were whatever later scans change
            MatrixCursor copy = new MatrixCursor(cursor.getColumnNames(), cursor.getCount());
            while (cursor.moveToNext()) {
                Object[] row = new Object[cursor.getColumnCount()];
                for (int i = 0; i < row.length; i++) {
                    switch (cursor.getType(i)) {
                        case Cursor.FIELD_TYPE_INTEGER:
                            row[i] = cursor.getLong(i);
                            break;
                        case Cursor.FIELD_TYPE_FLOAT:
                            row[i] = cursor.getDouble(i);
                            break;
                        case Cursor.FIELD_TYPE_BLOB:
                            row[i] = cursor.getBlob(i);
                            break;
                        case Cursor.FIELD_TYPE_STRING:
                            row[i] = cursor.getString(i);
                            break;
                        default:
                            row[i] = null;
                    }
                }
                copy.addRow(row);
            }
            return copy;
        } finally {
            cursor.close();
        }
    }

    /** Deletes the matching rows and their files; a row whose file can't be deleted stays. */
    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = match(uri);
        if (!isFileTable(match)) {
            return 0;
        }
        scan();
        int count = 0;
        Cursor cursor = db.query(table(match), new String[]{"_id", "_data"}, selection, selectionArgs,
                null, null, null);
        try {
            while (cursor.moveToNext()) {
                File file = new File(cursor.getString(1));
                if (!file.exists() || file.delete()) {
                    db.delete("files", "_id = ?", new String[]{String.valueOf(cursor.getLong(0))});
                    count++;
                }
            }
        } finally {
            cursor.close();
        }
        return count;
    }

    /** The app asks no MIME type of a URI. */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    /** Nothing is inserted: the scan of the next query finds new files. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    /** Nothing is updated: the rows follow the files on each scan. */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    private static int match(Uri uri) {
        int match = MATCHER.match(uri);
        String volume = uri.getPathSegments().isEmpty() ? null : uri.getPathSegments().get(0);
        if (match == UriMatcher.NO_MATCH
                || !("external".equals(volume) || "external_primary".equals(volume))) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return match;
    }

    private static boolean isFileTable(int match) {
        return match <= VIDEO;
    }

    private static String table(int match) {
        switch (match) {
            case IMAGES:
                return "images";
            case AUDIO:
                return "audio";
            case VIDEO:
                return "video";
            case VIDEO_THUMBNAILS:
                return "thumbnails";
            case ALBUM_ART_ID:
                return "album_art";
            default:
                return "files";
        }
    }

    /** Brings the files table in line with external storage. */
    private void scan() {
        Map<String, long[]> known = new HashMap<String, long[]>();
        Cursor cursor = db.query("files", new String[]{"_id", "_data", "_size", "date_modified"},
                null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                known.put(cursor.getString(1), new long[]{cursor.getLong(0), cursor.getLong(2), cursor.getLong(3)});
            }
        } finally {
            cursor.close();
        }
        Set<String> seen = new HashSet<String>();
        db.beginTransaction();
        try {
            File root = Environment.getExternalStorageDirectory();
            if (root != null) {
                scanFolder(root, root, false, known, seen);
            }
            for (Map.Entry<String, long[]> entry : known.entrySet()) {
                if (!seen.contains(entry.getKey())) {
                    db.delete("files", "_id = ?", new String[]{String.valueOf(entry.getValue()[0])});
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private void scanFolder(File root, File folder, boolean hidden, Map<String, long[]> known, Set<String> seen) {
        File[] children = folder.listFiles();
        if (children == null) {
            return;
        }
        hidden = hidden || folder.getName().startsWith(".") && !folder.equals(root)
                || new File(folder, ".nomedia").exists();
        for (File child : children) {
            if (child.isDirectory()) {
                File android = new File(root, "Android");
                if (!child.equals(new File(android, "data")) && !child.equals(new File(android, "obb"))) {
                    scanFolder(root, child, hidden, known, seen);
                }
            } else if (child.isFile()) {
                String path = child.getPath();
                seen.add(path);
                long size = child.length();
                long modified = child.lastModified() / 1000;
                long[] row = known.get(path);
                if (row == null || row[1] != size || row[2] != modified) {
                    putFile(child, size, modified, hidden || child.getName().startsWith("."), row == null);
                }
            }
        }
    }

    private void putFile(File file, long size, long modified, boolean hidden, boolean added) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String extension = dot >= 0 ? name.substring(dot + 1).toLowerCase(Locale.ROOT) : "";
        String mimeType = MIME_TYPES.get(extension);
        int mediaType = MEDIA_TYPE_NONE;
        if (mimeType != null && !hidden) {
            if (mimeType.startsWith("image/")) {
                mediaType = MEDIA_TYPE_IMAGE;
            } else if (mimeType.startsWith("audio/")) {
                mediaType = MEDIA_TYPE_AUDIO;
            } else if (mimeType.startsWith("video/")) {
                mediaType = MEDIA_TYPE_VIDEO;
            }
        }
        File parent = file.getParentFile();
        ContentValues values = new ContentValues();
        values.put("_data", file.getPath());
        values.put("_display_name", name);
        values.put("title", dot > 0 ? name.substring(0, dot) : name);
        values.put("_size", size);
        values.put("date_modified", modified);
        values.put("mime_type", mimeType);
        values.put("media_type", mediaType);
        values.put("bucket_id", parent.getPath().toLowerCase(Locale.ROOT).hashCode());
        values.put("bucket_display_name", parent.getName());
        if (mediaType == MEDIA_TYPE_AUDIO || mediaType == MEDIA_TYPE_VIDEO) {
            putMetadata(file, parent, values);
        }
        if (added) {
            values.put("date_added", System.currentTimeMillis() / 1000);
            db.insertOrThrow("files", null, values);
        } else {
            db.update("files", values, "_data = ?", new String[]{file.getPath()});
        }
    }

    /** Artist, album and duration from the file's tags; "<unknown>" and the folder name without. */
    private void putMetadata(File file, File parent, ContentValues values) {
        String artist = null;
        String album = null;
        String duration = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getPath());
            artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
            duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        } catch (RuntimeException e) {
            // not a readable media file: the defaults below
        } finally {
            try {
                retriever.release();
            } catch (IOException | RuntimeException e) {
                // nothing held
            }
        }
        if (album == null || album.isEmpty()) {
            album = parent.getName();
        }
        long durationMs = 0;
        try {
            durationMs = duration == null ? 0 : Long.parseLong(duration.trim());
        } catch (NumberFormatException e) {
            // stays 0
        }
        values.put("artist", artist == null || artist.isEmpty() ? UNKNOWN : artist);
        values.put("album", album);
        values.put("album_id", albumId(album));
        values.put("duration", durationMs);
    }

    private long albumId(String album) {
        Cursor cursor = db.query("albums", new String[]{"album_id"}, "album = ?", new String[]{album},
                null, null, null);
        try {
            if (cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        } finally {
            cursor.close();
        }
        ContentValues values = new ContentValues();
        values.put("album", album);
        return db.insertOrThrow("albums", null, values);
    }
}
