/*
 * Loads video thumbnails into ImageViews through a process-wide singleton with a shared
 * MemoryCache. displayImage shows a cached bitmap at once. Otherwise it sets a placeholder, tags
 * the view with the URL and hands the work to a cached thread pool. The background job takes a
 * lock kept per URL, checks the cache again, and creates and caches the thumbnail if it is still
 * missing. It then posts a DisplayBitmapTask to the main looper, which shows the result only if
 * the view's tag still names that URL.
 */
package com.pelvaro.pomgpaquy.loader;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.ImageView;

import com.pelvaro.pomgpaquy.cache.MemoryCache;
import com.pelvaro.pomgpaquy.video.ImageLoadListener;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class LoaderHelper {
    private static final Object instanceLock = new Object();
    private static LoaderHelper instance = null;
    private Handler mainHandler;

    private ExecutorService executor;
    private MemoryCache imageCache = null;
    private Map<String, Lock> keyLocks = new HashMap<>();

    private LoaderHelper() {
        // totalMemory is the heap the runtime currently holds, not its maximum, so at 64 MB this
        // passes 4194304 to MemoryCache.
        int totalMemory = (int) Runtime.getRuntime().totalMemory();
        int cacheSize = totalMemory / 16;
        imageCache = MemoryCache.getInstance(cacheSize);
        executor = Executors.newCachedThreadPool();
    }

    public static LoaderHelper getInstance() {
        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null) {
                    instance = new LoaderHelper();
                }
            }
        }
        return instance;
    }

    public void displayImage(ImageView imageView, String url, int defRes, ImageLoadListener callback) {
        Log.d("LoaderHelper", "displayImage url:" + url);
        Bitmap bitmap = (Bitmap) imageCache.get(url);
        // A cache hit is shown synchronously, and the callback is not invoked. The tag still
        // changes, so a load started earlier for this view sees it reused.
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            imageView.setTag(url);
        } else {
            imageView.setImageResource(defRes);
            imageView.setTag(url);
            Log.d("LoaderHelper", "direct setImageBitmap hashCode:" + imageView.hashCode() + "  id: " + imageView.getId());
            // Loads of the same URL share one lock and so run one at a time. Entries are never
            // removed from this map.
            Lock curLock = keyLocks.get(url);
            if (curLock == null) {
                curLock = new ReentrantLock();
                keyLocks.put(url, curLock);
            }
            loadInBackground(curLock, imageView, url, callback);
        }
    }

    public void loadInBackground(final Lock curLock, final ImageView view, final String url, final ImageLoadListener callback) {
        if (executor == null) {
            executor = Executors.newCachedThreadPool();
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                curLock.lock();
                try {
                    // The cache is checked again under the lock, because a job for the same URL
                    // that held it earlier may already have cached the bitmap.
                    Bitmap bitmap = (Bitmap) imageCache.get(url);
                    if (bitmap == null) {
                        bitmap = createThumbnail(url);
                        if (bitmap != null) {
                            imageCache.put(url, bitmap);
                        }
                    }
                    // The task is posted even when the bitmap is null, so DisplayBitmapTask can
                    // report the failure.
                    postToView(view, bitmap, callback, url);
                } finally {
                    // Unlocking in finally keeps the URL from staying locked if thumbnail creation
                    // throws.
                    curLock.unlock();
                }
            }
        });
    }

    private void postToView(ImageView view, Bitmap bitmap, ImageLoadListener callback, String url) {
        final DisplayBitmapTask task = new DisplayBitmapTask(view, bitmap, callback, url);
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(task);
    }

    private Bitmap createThumbnail(String path) {
        // The URL is used as a file path for a video. MINI_KIND asks for the smaller thumbnail,
        // and a null result flows on as a failure.
        return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
    }
}
