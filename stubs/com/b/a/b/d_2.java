package com.b.a.b;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.b.a.b.a.e;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for Universal-Image-Loader's ImageLoader (com.nostra13.universalimageloader.core,
 * 1.9.5) under its shortened name, and hands on to the served library.
 * <p>
 * The app initialises the loader on a background thread while screens already display. A display
 * call made before a(e_2) has run is kept and made once the loader is initialised, on the main
 * thread, in the order the calls came.
 */
public class d_2 {

    private static final d_2 INSTANCE = new d_2();

    private final ImageLoader loader = ImageLoader.getInstance();
    private final List<Runnable> pending = new ArrayList<Runnable>();

    private d_2() {
    }

    /** getInstance() */
    public static d_2 a() {
        return INSTANCE;
    }

    /** init(ImageLoaderConfiguration); runs the display calls kept until now. */
    public void a(e_2 config) {
        final List<Runnable> calls;
        synchronized (pending) {
            loader.init(config.config);
            calls = new ArrayList<Runnable>(pending);
            pending.clear();
        }
        if (!calls.isEmpty()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    for (Runnable call : calls) {
                        call.run();
                    }
                }
            });
        }
    }

    /** displayImage(uri, imageView) */
    public void a(final String uri, final ImageView view) {
        run(new Runnable() {
            @Override
            public void run() {
                loader.displayImage(uri, view);
            }
        });
    }

    /** displayImage(uri, imageView, options) */
    public void a(final String uri, final ImageView view, final c_2 options) {
        run(new Runnable() {
            @Override
            public void run() {
                loader.displayImage(uri, view, options.options);
            }
        });
    }

    /** displayImage(uri, imageView, options, listener) */
    public void a(final String uri, final ImageView view, final c_2 options,
                  final com.b.a.b.f.a listener) {
        run(new Runnable() {
            @Override
            public void run() {
                loader.displayImage(uri, view, options.options, wrap(listener));
            }
        });
    }

    /**
     * displayImage(uri, imageAware, options, targetSize, listener, progressListener); no caller
     * passes a progress listener.
     */
    public void a(final String uri, final ImageView view, final c_2 options,
                  final com.b.a.b.f.a listener, final com.b.a.b.f.b progressListener,
                  final e targetSize) {
        run(new Runnable() {
            @Override
            public void run() {
                loader.displayImage(uri, new ImageViewAware(view), options.options, targetSize,
                        wrap(listener), null);
            }
        });
    }

    private void run(Runnable call) {
        synchronized (pending) {
            if (!loader.isInited()) {
                pending.add(call);
                return;
            }
        }
        call.run();
    }

    private static ImageLoadingListener wrap(final com.b.a.b.f.a listener) {
        if (listener == null) {
            return null;
        }
        return new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                listener.a(imageUri, view);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                listener.a(imageUri, view, new com.b.a.b.a.b(failReason));
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, android.graphics.Bitmap loadedImage) {
                listener.a(imageUri, view, loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                listener.b(imageUri, view);
            }
        };
    }
}
