package com.pelvaro.pomgpaquy.device.storage;

import android.os.Environment;
import android.os.StatFs;

/**
 * Reads the total and available bytes of the external storage from StatFs.
 */
public class StorageInfoProvider {
    private static StorageInfoProvider instance;

    private StorageInfoProvider() {
    }

    /**
     * Lazily created on first use.
     */
    public static StorageInfoProvider getInstance() {
        if (instance == null) {
            instance = new StorageInfoProvider();
        }
        return instance;
    }

    /**
     * Returns {total, available} in bytes, or null when the external storage is not mounted.
     */
    public long[] getTotalAndAvailableSize() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return new long[]{statFs.getTotalBytes(), statFs.getAvailableBytes()};
    }
}
