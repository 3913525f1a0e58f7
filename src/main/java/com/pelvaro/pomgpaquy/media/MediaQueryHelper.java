/*
 * Reads the device's video and audio libraries from MediaStore into AudioItem lists. Both list
 * methods map an order code to a sort clause, walk the whole cursor and add an item only for rows
 * whose file passes fileExists. Any exception ends the scan quietly and returns the items gathered
 * so far. The video method also runs one thumbnail query per row to fill in the thumbnail path.
 */
package com.pelvaro.pomgpaquy.media;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.pelvaro.pomgpaquy.music.model.AudioItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaQueryHelper {

    /**
     * Order 0 sorts by MIME type, 1 by title, 2 by size descending, and any other value by
     * last-modified descending. Only a null context returns null.
     */
    public static List<AudioItem> getVideoList(Context context, int order) {
        if (context == null) {
            return null;
        }
        List<AudioItem> videos = new ArrayList();
        Cursor cursor = null;
        try {
            String sortOrder = "date_modified DESC ";
            if (order == 1) {
                sortOrder = "title ASC";
            }else if (order == 0) {
                sortOrder = "mime_type ASC";
            }else if (order == 2) {
                sortOrder = "_size DESC";
            }
            cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, sortOrder);
            // The count check lets the do-while read the first row without testing the result of
            // moveToFirst.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    // Required columns use getColumnIndexOrThrow, whose exception lands in the
                    // outer catch. duration and date_modified use getColumnIndex instead.
                    String displayVideoName = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                    String filePath = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                    long size = cursor.getLong(cursor.getColumnIndexOrThrow("_size"));
                    long duration = cursor.getLong(cursor.getColumnIndex("duration"));
                    long dateModified = cursor.getLong(cursor.getColumnIndex("date_modified"));
                    int videoId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                    String[] selectionArgs = new String[]{videoId + ""};
                    String thumbPath = null;
                    Cursor thumbCursor = null;
                    try {
                        // The id is bound to the video_id placeholder. Only the first matching
                        // thumbnail row is read, and thumbPath stays null when there is none.
                        thumbCursor = context.getContentResolver().query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, new String[]{"_data"}, "video_id=?", selectionArgs, null);
                        if (thumbCursor != null) {
                            if (thumbCursor.moveToFirst()) {
                                thumbPath = thumbCursor.getString(thumbCursor.getColumnIndexOrThrow("_data"));
                            }
                        }
                        if (thumbCursor != null) {
                            try {
                                thumbCursor.close();
                            } catch (Exception e) {
                            }
                        }
                    } catch (Exception e) {
                        // A failed thumbnail lookup is contained here, so the video is still
                        // listed with a null thumbnail.
                        if (thumbCursor != null) {
                            thumbCursor.close();
                        }
                    }
                    if (fileExists(filePath)) {
                        AudioItem item = new AudioItem();
                        item.title = displayVideoName;
                        item.duration = duration;
                        item.id = videoId;
                        item.path = filePath;
                        item.size = size;
                        // MediaStore's date_modified is in seconds since the epoch.
                        item.mLastModified = dateModified;
                        item.thumbnail = thumbPath;
                        videos.add(item);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            // The cursor is closed on every path, including after an exception has cut the scan
            // short.
            if (cursor != null) {
                cursor.close();
            }
        }
        return videos;
    }

    /**
     * Uses the same order codes and failure behaviour as getVideoList, without the per-row
     * thumbnail query.
     */
    public static List<AudioItem> getAudioList(Context context, int order) {
        if (context == null) {
            return null;
        }
        List<AudioItem> audios = new ArrayList();
        Cursor cursor = null;
        try {
            String sortOrder = "date_modified DESC ";
            if (order == 1) {
                sortOrder = "title ASC";
            }else if (order == 0) {
                sortOrder = "mime_type ASC";
            }else if (order == 2) {
                sortOrder = "_size DESC";
            }
            cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, sortOrder);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                    String filePath = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                    String artist = cursor.getString(cursor.getColumnIndexOrThrow("artist"));
                    long size = cursor.getLong(cursor.getColumnIndexOrThrow("_size"));
                    long albumId = cursor.getLong(cursor.getColumnIndexOrThrow("album_id"));
                    long duration = cursor.getLong(cursor.getColumnIndex("duration"));
                    long dateModified = cursor.getLong(cursor.getColumnIndex("date_modified"));
                    // Album art is addressed by album id under the albumart content URI. Whether
                    // any art exists is not checked.
                    Uri albumArtUri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId);
                    if (fileExists(filePath)) {
                        AudioItem item = new AudioItem();
                        item.title = title;
                        item.duration = duration;
                        // Here id holds the album id, not the track's own row id as in the video
                        // list.
                        item.id = albumId;
                        item.path = filePath;
                        item.size = size;
                        item.mLastModified = dateModified;
                        item.uri = albumArtUri.toString();
                        item.artist = artist;
                        audios.add(item);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return audios;
    }

    public static boolean fileExists(String filePath) {
        File file = new File(filePath);
        // A file counts only if it exists, is a regular file and is non-empty. A null path makes
        // the File constructor throw NullPointerException, which ends the scan inside the list
        // loops.
        return file.exists() && file.isFile() && file.length() > 0;
    }
}
