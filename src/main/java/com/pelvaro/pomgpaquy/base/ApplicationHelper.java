/*
 * Holds an application Context in a static field and uses it to start three background services
 * and to run one-time setup off the main thread. startBackgroundInit configures the Universal
 * Image Loader singleton and the ImageHasher threshold on a new thread, so the caller returns at
 * once.
 */
package com.pelvaro.pomgpaquy.base;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.pelvaro.pomgpaquy.duplimage.hash.ImageHasher;

public class ApplicationHelper extends Application {

    /**
     * Shared by all instances. The constructor and onCreate both overwrite it, and the start
     * methods need it set before they run.
     */
    private static Context appContext;

    /**
     * Takes the context from the caller instead of relying on onCreate, so the start methods work
     * on a helper created with new.
     */
    public ApplicationHelper(Context context) {
        appContext = context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }

    /**
     * 应用首次初始化耗时操作
     */
    public void startBackgroundInit() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                initImageLoader(appContext);
                initDuplicateCache();
            }
        }).start();
    }

    /**
     * 启动进程服务
     */
    public void startProcessService() {
        Intent intent = new Intent(appContext, SyncServiceProcess.class);
        appContext.startService(intent);
    }

    /**
     * 启动辅助服务
     */
    public void startHelperService() {
        Intent intent = new Intent(appContext, SyncServiceHelper.class);
        appContext.startService(intent);
    }

    /**
     * 启动应用服务
     */
    public void startSyncService() {
        //start sync apps
        Intent intent = new Intent(appContext, SyncService.class);
        appContext.startService(intent);
    }

    /**
     * Sets up the shared ImageLoader with three worker threads, newest requests served first
     * (LIFO), 2 MiB (2*1024*1024 = 2097152 bytes) of memory cache and 10 MiB of disk cache, with
     * disk file names made by the MD5 name generator.
     */
    public static void initImageLoader(Context context) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(0)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(false)
                .resetViewBeforeLoading(true)
                .build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPoolSize(3)
                .memoryCache(new com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache())
                .diskCacheSize(10 * 1024 * 1024)
                .memoryCacheSize(2 * 1024 * 1024)
                .diskCacheFileNameGenerator(new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .defaultDisplayImageOptions(options)
                .build();

        // ImageLoader.getInstance() is a singleton, and display calls made on it before this init
        // fail.
        ImageLoader.getInstance().init(config);
    }

    private void initDuplicateCache() {
        ImageHasher.setThreshold(15);
    }

}
