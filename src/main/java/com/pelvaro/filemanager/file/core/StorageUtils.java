package com.pelvaro.filemanager.file.core;

import android.content.Context;
import android.os.Environment;

import com.pelvaro.pomgpaquy.base.LeafApplication;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Finds the storages the file browser can open.
 */
public class StorageUtils {

    /**
     * True when the primary external storage is mounted for reading and writing.
     */
    public static boolean isAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Returns "sdCard", the primary external storage, and "externalSdCard", the root of the first
     * mounted removable volume, only when there is one.
     */
    public static Map<String, File> getStorageDirs() {
        Map<String, File> dirs = new HashMap<>();
        dirs.put("sdCard", Environment.getExternalStorageDirectory());

        // Each volume has its own app folder, <root>/Android/data/<package>/files; the first one
        // is on the primary storage.
        Context context = LeafApplication.getAppContext();
        File[] appDirs = context.getExternalFilesDirs(null);
        for (int i = 1; i < appDirs.length; i++) {
            File appDir = appDirs[i];
            if (appDir != null && Environment.isExternalStorageRemovable(appDir)
                    && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(appDir))) {
                String path = appDir.getAbsolutePath();
                int index = path.indexOf("/Android/data/");
                if (index > 0) {
                    dirs.put("externalSdCard", new File(path.substring(0, index)));
                    break;
                }
            }
        }
        return dirs;
    }
}
