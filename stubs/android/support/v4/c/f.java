package android.support.v4.c;

import android.util.LruCache;

/**
 * Stand-in for the support library's LruCache (android.support.v4.c.f) under the shortened names
 * the app calls. It hands on to the framework's android.util.LruCache.
 */
public class f<K, V> extends LruCache<K, V> {

    public f(int maxSize) {
        super(maxSize);
    }
}
