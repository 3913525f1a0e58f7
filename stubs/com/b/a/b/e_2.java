package com.b.a.b;

import android.content.Context;

import com.b.a.b.a.g;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Stands in for Universal-Image-Loader's ImageLoaderConfiguration (1.9.5) under its shortened
 * name; e_2.a is its Builder. Holds the served library's configuration.
 */
public class e_2 {

    final ImageLoaderConfiguration config;

    private e_2(ImageLoaderConfiguration config) {
        this.config = config;
    }

    /** ImageLoaderConfiguration.Builder */
    public static class a {

        private final ImageLoaderConfiguration.Builder builder;

        public a(Context context) {
            builder = new ImageLoaderConfiguration.Builder(context);
        }

        /** threadPoolSize(int) */
        public a a(int threadPoolSize) {
            builder.threadPoolSize(threadPoolSize);
            return this;
        }

        /** memoryCacheSize(int), in bytes */
        public a b(int memoryCacheSize) {
            builder.memoryCacheSize(memoryCacheSize);
            return this;
        }

        /** diskCacheSize(int), in bytes */
        public a c(int diskCacheSize) {
            builder.diskCacheSize(diskCacheSize);
            return this;
        }

        /** memoryCache(MemoryCache) */
        public a a(MemoryCache memoryCache) {
            builder.memoryCache(memoryCache);
            return this;
        }

        /** diskCacheFileNameGenerator(FileNameGenerator) */
        public a a(FileNameGenerator fileNameGenerator) {
            builder.diskCacheFileNameGenerator(fileNameGenerator);
            return this;
        }

        /** tasksProcessingOrder(QueueProcessingType) */
        public a a(g type) {
            builder.tasksProcessingOrder(type.type);
            return this;
        }

        /** defaultDisplayImageOptions(DisplayImageOptions) */
        public a a(c_2 options) {
            builder.defaultDisplayImageOptions(options.options);
            return this;
        }

        /** build() */
        public e_2 a() {
            return new e_2(builder.build());
        }
    }
}
