package com.b.a.a.b.a;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;

/**
 * Stands in for Universal-Image-Loader's WeakMemoryCache (1.9.5) under its shortened name: the
 * served class itself.
 */
public class c extends WeakMemoryCache {
}
