/*
 * Opens an app's store page, preferring the Google Play app and falling back to a browser.
 * openInGooglePlay uses the Play app only when isGoogleEnabled finds Play installed and a Google
 * account present. Otherwise, or if starting the Play activity throws, it hands the request to
 * openInBrowser. Both methods start activities from a non-activity context, so they add
 * FLAG_ACTIVITY_NEW_TASK.
 */
package com.pelvaro.pomgpaquy.family;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.pelvaro.pomgpaquy.base.LeafApplication;
import com.pelvaro.pomgpaquy.util.AppUtils;

import java.util.Locale;

public class GooglePlayHelper {

    public static void openInGooglePlay(String packageName, String url) {
        Log.i("GooglePlayHelper", "openFromGp");
        Context context = LeafApplication.getAppContext();
        if (isGoogleEnabled(context)) {
            try {
                // When packageName is non-empty, the passed url is discarded and replaced with the
                // Play details URL for that package, and the fallback in the catch block receives
                // this rebuilt URL.
                url = buildPlayUrl(packageName, url);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setPackage("com.android.vending");
                context.startActivity(intent);
            } catch (Exception e) {
                Log.e("GooglePlayHelper", "", e);
                openInBrowser(context, packageName, url);
            }
        } else {
            openInBrowser(context, packageName, url);
        }
    }

    public static void openInBrowser(Context context,
            String packageName, String url) {
        Log.i("GooglePlayHelper", "openBrowser");
        try {
            url = resolvePlayUrl(packageName, url);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            Log.e("GooglePlayHelper", "", e);
        }
    }

    private static String resolvePlayUrl(String packageName, String url) {
        // Keeps the caller's url unless it is empty or equals the package name. For example,
        // ("a.b", "a.b") becomes the Play details URL for a.b, while ("a.b", "x") stays "x".
        if (((TextUtils.isEmpty(url)) || (url.equals(packageName)))
                && !TextUtils.isEmpty(packageName)) {
            url = String
                    .format(Locale.US, "https://play.google.com/store/apps/details?id=%s",
                            packageName);
        }
        return url;
    }

    private static String buildPlayUrl(String packageName, String url) {
        if (!TextUtils.isEmpty(packageName)) {
            url = String
                    .format(Locale.US,
                            "https://play.google.com/store/apps/details?id=%s",
                            packageName);
        }
        return url;
    }

    public static boolean isGoogleEnabled(Context context) {
        boolean isGooglePlayInstalled = AppUtils.isPackageInstalled("com.android.vending");
        boolean enable = false;
        if (isGooglePlayInstalled) {
            enable = hasGoogleAccount(context);
        }

        Log.i("GooglePlayHelper", "isGoogleEnable.enable = " + enable);
        return enable;
    }

    public static boolean hasGoogleAccount(Context context) {
        try {
            AccountManager accMan = AccountManager.get(context);
            // Any exception here is swallowed and reported as no account, so the method returns
            // false.
            Account[] accArray = accMan.getAccountsByType("com.google");
            if ((accArray != null) && (accArray.length > 0)) {
                return true;
            }
        } catch (Exception e) {
        }

        return false;
    }
}
