package com.b.a.b;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Stands in for Universal-Image-Loader's DisplayImageOptions (1.9.5) under its shortened name;
 * c_2.a is its Builder. Holds the served library's options.
 */
public class c_2 {

    final DisplayImageOptions options;

    private c_2(DisplayImageOptions options) {
        this.options = options;
    }

    /** DisplayImageOptions.Builder */
    public static class a {

        private final DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();

        /** showImageOnLoading(int) */
        public a a(int imageRes) {
            builder.showImageOnLoading(imageRes);
            return this;
        }

        /** showImageForEmptyUri(int) */
        public a b(int imageRes) {
            builder.showImageForEmptyUri(imageRes);
            return this;
        }

        /** showImageOnFail(int) */
        public a c(int imageRes) {
            builder.showImageOnFail(imageRes);
            return this;
        }

        /** resetViewBeforeLoading(boolean) */
        public a a(boolean resetViewBeforeLoading) {
            builder.resetViewBeforeLoading(resetViewBeforeLoading);
            return this;
        }

        /** cacheInMemory(boolean) */
        public a b(boolean cacheInMemory) {
            builder.cacheInMemory(cacheInMemory);
            return this;
        }

        /** cacheOnDisk(boolean) */
        public a c(boolean cacheOnDisk) {
            builder.cacheOnDisk(cacheOnDisk);
            return this;
        }

        /** considerExifParams(boolean) */
        public a d(boolean considerExifParams) {
            builder.considerExifParams(considerExifParams);
            return this;
        }

        /** bitmapConfig(Bitmap.Config) */
        public a a(Bitmap.Config bitmapConfig) {
            builder.bitmapConfig(bitmapConfig);
            return this;
        }

        /** build() */
        public c_2 a() {
            return new c_2(builder.build());
        }
    }
}
