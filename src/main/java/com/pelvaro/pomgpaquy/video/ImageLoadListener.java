package com.pelvaro.pomgpaquy.video;

import android.graphics.Bitmap;

/**
 * Result of a thumbnail load, called on the main thread.
 */
public interface ImageLoadListener {
    void onBitmapLoaded(Bitmap bitmap);

    void onLoadFailed(String reason);
}
