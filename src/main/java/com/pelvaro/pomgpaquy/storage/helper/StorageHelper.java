/*
 * Measures how many bytes each storage category takes, each method returning a total as a long.
 * Media categories are summed from the size column of MediaStore queries, installed apps from an
 * app database cursor, and apk files by opening each one found. Each method closes its cursor.
 * When an exception occurs while reading rows, each method logs it and returns the sum reached so
 * far.
 */
package com.pelvaro.pomgpaquy.storage.helper;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.pelvaro.pomgpaquy.appmanager.apk.ApkInfo;
import com.pelvaro.pomgpaquy.base.LeafApplication;
import com.pelvaro.pomgpaquy.databases.myapps.AppsDatabase;
import com.pelvaro.pomgpaquy.util.FileUtils;

import java.io.File;

public class StorageHelper {
    /**
     * Created on the first getInstance call and then reused; it keeps the application context, not
     * an activity.
     */
    private static StorageHelper instance;
    private Context context;

    private StorageHelper() {
        context = LeafApplication.getAppContext();
    }

    public static StorageHelper getInstance() {
        if (instance == null) {
            instance = new StorageHelper();
        }
        return instance;
    }

    /**
     * Adds up the apksize column over every row of the installed-apps query; an empty or null
     * cursor gives 0. The do-while reads a row before moving on, which is why moveToFirst comes
     * first and why the count check guards against an empty cursor.
     */
    public long getApkInstalledSize() {
        Log.d("StorageHelper", "getApkInsatlledSize");
        long totalSize = 0;
        Cursor apkCursor = null;
        try {
            apkCursor = AppsDatabase.queryInstalledApps(context);
            if (apkCursor != null && apkCursor.getCount() > 0) {
                apkCursor.moveToFirst();
                do {
                    long size = apkCursor.getLong(apkCursor.getColumnIndexOrThrow("apksize"));
                    totalSize += size;
                } while (apkCursor.moveToNext());
            }
        } catch (Exception e) {
            Log.d("StorageHelper", "e:" + e.toString());
        } finally {
            if (apkCursor != null) {
                apkCursor.close();
            }
        }

        return totalSize;
    }

    public long getMusicSize() {
        Log.d("StorageHelper", "getMusicSize");
        long totalMusicSize = 0;
        Cursor cursor = null;
        try {
            // Takes every external audio row with no filter; the sort order does not change the
            // sum.
            cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Audio.Media.DATE_MODIFIED + " DESC ");
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));
                    totalMusicSize += size;
                } while (cursor.moveToNext());
            } else {
                totalMusicSize = 0;
            }
        } catch (Exception e) {
            Log.d("StorageHelper", "e:" + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        Log.d("StorageHelper", " totolMusicSize:" + totalMusicSize);
        return totalMusicSize;

    }

    public long getDocumentSize() {
        Log.d("StorageHelper", "getDocumentSize");
        Cursor cursor = null;
        long totalDocSize = 0;
        try {
            Uri filesUri = MediaStore.Files.getContentUri("external");
            // The selection keeps only rows whose MIME type is one of five document types: PDF,
            // plain text, Word, XML or HTML. Counting another type means adding another OR clause.
            cursor = context.getContentResolver().query(filesUri, null,
                    "(" + MediaStore.Files.FileColumns.MIME_TYPE + "=='application/pdf')" // Adobe
                            + "OR(" + MediaStore.Files.FileColumns.MIME_TYPE
                            + "=='text/plain')" // Plain Text
                            + "OR(" + MediaStore.Files.FileColumns.MIME_TYPE
                            + "=='application/msword')" // Microsoft Word
                            + "OR(" + MediaStore.Files.FileColumns.MIME_TYPE
                            + "=='text/xml')"
                            + "OR(" + MediaStore.Files.FileColumns.MIME_TYPE
                            + "=='text/html')"
                    , null, MediaStore.Files.FileColumns.SIZE + " DESC");
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    long size = cursor.getLong(cursor
                            .getColumnIndexOrThrow(MediaStore.Files.FileColumns.SIZE));
                    totalDocSize += size;
                } while (cursor.moveToNext());
            } else {
                // Returning from inside the try still runs the finally block, so the cursor is
                // closed on this path too.
                return 0;
            }
        } catch (Exception e) {
            Log.d("StorageHelper", "e:" + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return totalDocSize;
    }

    public long getVideoSize() {
        Log.d("StorageHelper", "getVideoSize");
        long totalVideoSize = 0;
        Cursor cursor = null;
        try {
            // Every external video row is summed; ordering by title does not change the total.
            cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Video.Media.TITLE);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                    totalVideoSize += size;
                } while (cursor.moveToNext());
            } else {
                totalVideoSize = 0;
            }
        } catch (Exception e) {
            Log.d("StorageHelper", "e:" + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        Log.d("StorageHelper", "  totolVideoSize:" + totalVideoSize);
        return totalVideoSize;

    }

    public long getImageSize() {
        Log.d("StorageHelper", "getImageSize");
        long totalImgSize = 0;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE));
                    totalImgSize += size;
                } while (cursor.moveToNext());
            } else {
                return 0;
            }
        } catch (Exception e) {
            Log.d("StorageHelper", "e:" + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return totalImgSize;
    }

    /**
     * Finds .apk files through a file query and opens each with ApkInfo. It adds a file's size
     * when the file has a non-empty label and an updateStatus of 0, 1, 2 or 3; any other status,
     * or an empty label, leaves the file out. The loop ends when moveToNext reports no more rows.
     */
    public long getApkPackageSize(Activity activity) {
        Cursor apkCursor = FileUtils.queryFilesByExtension(activity, ".apk");
        long apkPackageSize = 0;
        if (apkCursor != null && apkCursor.getCount() > 0) {
            apkCursor.moveToFirst();
            do {
                try {
                    String apkFilePath = apkCursor.getString(apkCursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                    File apkFile = new File(apkFilePath);
                    ApkInfo apkInfo = new ApkInfo(activity, apkFile);
                    if (apkInfo != null && apkInfo.label != null && apkInfo.label.length() > 0) {
                        // Both branches add the same size, so the four status values are counted
                        // alike.
                        if (apkInfo.updateStatus == 1 || apkInfo.updateStatus == 2) {
                            apkPackageSize += apkInfo.fileSize;
                        } else if (apkInfo.updateStatus == 0 || apkInfo.updateStatus == 3) {
                            apkPackageSize += apkInfo.fileSize;
                        }
                    }
                    if (!apkCursor.moveToNext()) {
                        break;
                    }
                } catch (Exception e) {
                    if (apkCursor != null && !apkCursor.isClosed()) {
                        apkCursor.close();
                    }
                    Log.d("StorageHelper", "e:" + e.toString());
                    break;

                }
            } while (true);
        }
        // The isClosed check keeps the cursor from being closed a second time after the exception
        // path has already closed it.
        if (apkCursor != null && !apkCursor.isClosed()) {
            apkCursor.close();
        }
        Log.d("StorageHelper", "apkPackageSize:" + apkPackageSize);
        return apkPackageSize;


    }

}
