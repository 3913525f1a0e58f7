/*
 * Tells whether the device has an active, connected network, read from ConnectivityManager through
 * the application context.
 */
package com.pelvaro.pomgpaquy.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pelvaro.pomgpaquy.base.LeafApplication;

public class NetworkUtils {

    /**
     * True when the active network is connected.
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) LeafApplication.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // This is null when no network is active, which counts as unavailable.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
