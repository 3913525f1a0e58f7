package com.pelvaro.pomgpaquy.databases.myapps;

import android.content.Context;
import android.net.Uri;

/**
 * The uri of the apps table of AppsDatabase, under the authority "&lt;package&gt;.apps".
 * AppsDatabase notifies it on every change, and observers watch it.
 */
public class AppsContentProvider {

    /** Code of the apps table. */
    public static final int APPS = 1;

    /**
     * The uri of a table, e.g. content://com.pelvaro.pomgpaquy.apps/apps for 1; null for an
     * unknown code.
     */
    public static Uri getContentUri(Context context, int table) {
        if (table != APPS) {
            return null;
        }
        return Uri.parse("content://" + getAuthority(context) + "/" + AppsDatabase.TABLE_APPS);
    }

    private static String getAuthority(Context context) {
        return context.getPackageName() + ".apps";
    }
}
