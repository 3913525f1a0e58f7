package com.pelvaro.pomgpaquy.databases.media.store;

import android.content.Context;
import android.media.MediaScannerConnection;

import com.pelvaro.pomgpaquy.base.LeafApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Keeps the files of the recycle bin out of the media store: a deleted file is moved into the
 * app's private ".recycle" folder, under its original path, until it is restored or deleted for
 * good.
 */
public class MediaFileStore {

    private static File getStoreDir(Context context) {
        return new File(context.getFilesDir(), ".recycle");
    }

    private static File getKeptFile(Context context, String path) {
        return new File(getStoreDir(context), path);
    }

    /**
     * Moves the file at path into the store. Returns true when the file is kept there.
     */
    public static boolean put(Context context, String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return false;
        }
        File kept = getKeptFile(context, path);
        kept.getParentFile().mkdirs();
        if (file.renameTo(kept)) {
            return true;
        }
        if (copy(file, kept) && file.delete()) {
            return true;
        }
        kept.delete();
        return false;
    }

    /**
     * Where the kept copy of filePath/fileName is.
     */
    public static String getPath(String filePath, String fileName) {
        return getKeptFile(LeafApplication.getAppContext(), filePath + File.separator + fileName)
                .getAbsolutePath();
    }

    /**
     * Copies the kept file back to filePath/fileName and has the media store scan it again. Returns
     * the kept copy, which the caller deletes, or null when nothing is kept or the copy failed.
     */
    public static File getFile(Context context, String filePath, String fileName) {
        String path = filePath + File.separator + fileName;
        File kept = getKeptFile(context, path);
        if (!kept.isFile()) {
            return null;
        }
        File file = new File(path);
        file.getParentFile().mkdirs();
        if (!copy(kept, file)) {
            return null;
        }
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
        return kept;
    }

    /**
     * Whether a copy of the file that was at path is kept.
     */
    public static boolean exists(Context context, String path) {
        return getKeptFile(context, path).isFile();
    }

    private static boolean copy(File from, File to) {
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
