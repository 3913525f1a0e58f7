package com.pelvaro.pomgpaquy.appmanager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Hands apk files to the package installer and packages to the system uninstaller.
 */
public class ApkManager {

    private static ApkManager instance;

    private Context context;

    private ApkManager(Context context) {
        this.context = context;
    }

    /**
     * Keeps the application context, so the intents are started as new tasks.
     */
    public static synchronized ApkManager getInstance(Context context) {
        if (instance == null) {
            instance = new ApkManager(context.getApplicationContext());
        }
        return instance;
    }

    public void install(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void uninstall(String packageName) {
        Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
