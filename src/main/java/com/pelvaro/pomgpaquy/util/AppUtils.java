package com.pelvaro.pomgpaquy.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.pelvaro.pomgpaquy.base.LeafApplication;

import java.io.File;

public class AppUtils {

    /**
     * Size in bytes of the package's apk file (its sourceDir).
     */
    public static long getApkSize(Context context, PackageInfo packageInfo) {
        return new File(packageInfo.applicationInfo.sourceDir).length();
    }

    public static boolean isPackageInstalled(String packageName) {
        try {
            LeafApplication.getAppContext().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Starts the package's launch activity in a new task; does nothing when it has none.
     */
    public static void launchApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public static void openApp(Context context, String packageName) {
        launchApp(context, packageName);
    }

    /**
     * versionName of this app, or null when it cannot be read.
     */
    public static String getVersionName() {
        Context context = LeafApplication.getAppContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
