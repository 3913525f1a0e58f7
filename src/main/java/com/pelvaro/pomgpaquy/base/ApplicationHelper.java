package com.pelvaro.pomgpaquy.base;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.b.a.b.a.g;
import com.b.a.b.c_2;
import com.b.a.b.d_2;
import com.b.a.b.e_2;
import com.pelvaro.pomgpaquy.duplimage.hash.ImageHasher;

/**
 * The constructor stores the context in a static field used by the start methods. They need it
 * set, from here or from onCreate, before they run.
 */
public class ApplicationHelper extends Application {

    private static Context appContext;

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
        // Starts a new thread on every call. Calling this twice runs both init steps twice.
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

    public static void initImageLoader(Context context) {
        c_2 options = new c_2.a()
                .a(0)
                .b(true)
                .c(true)
                .d(false)
                .a(true)
                .a();

        // The byte sizes here are 10 * 1024 * 1024 = 10485760 and 2 * 1024 * 1024 = 2097152.
        e_2 config = new e_2.a(context)
                .a(3)
                .a(new com.b.a.a.b.a.c())
                .c(10 * 1024 * 1024)
                .b(2 * 1024 * 1024)
                .a(new com.b.a.a.a.b.c())
                .a(g.LIFO)
                .a(options)
                .a();

        d_2.a().a(config);
    }

    private void initDuplicateCache() {
        // Runs on the background thread, so it may not have taken effect when the start methods
        // return.
        ImageHasher.setThreshold(15);
    }

}
