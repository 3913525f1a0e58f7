/*
 * Process-wide LruCache. The first getInstance call fixes maxSize, and later arguments are
 * ignored. With the default sizeOf each entry counts as 1, so maxSize is an entry count.
 */
package com.pelvaro.pomgpaquy.cache;

import android.util.LruCache;

public class MemoryCache extends LruCache {

    private static MemoryCache sInstance;

    public MemoryCache(int maxSize) {
        super(maxSize);
    }

    public static MemoryCache getInstance(int maxSize) {
        if(sInstance == null) {
            sInstance = new MemoryCache(maxSize);
        }
        return sInstance;
    }

}
