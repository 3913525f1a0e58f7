package com.pelvaro.pomgpaquy.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.File;
import java.util.Locale;

public class FileUtils {

    private static final String[] IMAGE_EXTENSIONS = {".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp"};

    private static FileUtils instance;

    public static synchronized FileUtils getInstance() {
        if (instance == null) {
            instance = new FileUtils();
        }
        return instance;
    }

    /**
     * True when path is not empty and something exists there.
     */
    public static boolean exists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /**
     * True for an existing regular file that is not empty.
     */
    public static boolean isValidFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        return file.isFile() && file.length() > 0;
    }

    /**
     * A valid file (see isValidFile) whose name ends with an image extension, ignoring case.
     */
    public static boolean isImageFile(String path) {
        if (!isValidFile(path)) {
            return false;
        }
        String lower = path.toLowerCase(Locale.ENGLISH);
        for (String ext : IMAGE_EXTENSIONS) {
            if (lower.endsWith(ext)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shows the icon of the file's type, as the file browser does.
     */
    public static void loadFileIcon(ImageView imageView, File file, boolean thumbnail) {
        com.pelvaro.filemanager.util.FileUtils.setFileIcon(imageView, file, thumbnail);
    }

    /**
     * Returns true only when the file at path was deleted.
     */
    public static boolean deleteFile(String path) {
        return !TextUtils.isEmpty(path) && new File(path).delete();
    }

    /**
     * Deletes the file and, when that worked, its row in the media store.
     */
    public static boolean deleteFile(Context context, File file) {
        if (file == null || !file.delete()) {
            return false;
        }
        context.getContentResolver().delete(MediaStore.Files.getContentUri("external"),
                MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()});
        return true;
    }

    /**
     * File path behind a uri: the path of a file: uri, the _data column of a content: uri, or
     * null when there is none.
     */
    public String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null) {
                try {
                    int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    if (index >= 0 && cursor.moveToFirst()) {
                        return cursor.getString(index);
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return null;
    }

    /**
     * Media store rows of all files whose path ends with ext (e.g. ".apk"); the caller closes the
     * cursor.
     */
    public static Cursor queryFiles(Activity activity, String ext) {
        return activity.getContentResolver().query(MediaStore.Files.getContentUri("external"), null,
                MediaStore.Files.FileColumns.DATA + " LIKE ?", new String[]{"%" + ext}, null);
    }

    public static Cursor queryFilesByExtension(Activity activity, String ext) {
        return queryFiles(activity, ext);
    }
}
