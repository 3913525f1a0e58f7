/*
 * Is posted to the main thread to put a finished bitmap into an ImageView. It does so only while
 * the view's tag still equals the URL this load was for. A different tag means a later
 * displayImage call rebound the view, and the bitmap is dropped. Each path reports to the optional
 * listener: the bitmap on success, or a reason string on failure.
 */
package com.pelvaro.pomgpaquy.loader;

import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;

import com.pelvaro.pomgpaquy.video.ImageLoadListener;

public class DisplayBitmapTask implements Runnable {
    private Bitmap bitmap;
    private ImageView view;
    private ImageLoadListener callback;
    private String url;

    public DisplayBitmapTask(ImageView imageView, Bitmap source, ImageLoadListener callback, String url) {
        super();
        view = imageView;
        bitmap = source;
        this.callback = callback;
        this.url = url;
    }

    @Override
    public void run() {
        if (bitmap == null || view == null) {
            if (callback != null) {
                callback.onLoadFailed("bitmap is null.");
            }
            return;
        }
        if (!isViewReused(view, url)) {
            Log.d("LoaderHelper", "DisplayBitmapTask url = " + url);
            view.setImageBitmap(bitmap);
            if (callback != null) {
                callback.onBitmapLoaded(bitmap);
            }
        } else {
            if (callback != null) {
                callback.onLoadFailed("imageview reused.");
            }
        }
    }

    private boolean isViewReused(ImageView imageView, String url) {
        if (imageView == null) {
            return true;
        }
        Object tagObj = imageView.getTag();
        return !tagObj.equals(url);
    }
}
