/*
 * Application entry point that keeps static access to its context and instance, starts Flurry, and
 * launches background work through ApplicationHelper.
 */
package com.pelvaro.pomgpaquy.base;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.flurry.android.FlurryAgent;
import com.pelvaro.pomgpaquy.util.SysUtils;

public class LeafApplication extends Application {

    private static Context appContext;
    private static LeafApplication instance;
    public ApplicationHelper helper;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        instance = this;

        initFlurry();
        helper = new ApplicationHelper(getApplicationContext());

        helper.startBackgroundInit();

        // onCreate runs once per process. The main process, whose name equals the package name,
        // starts SyncService, any other named process starts SyncServiceProcess, and an empty name
        // starts neither. Every process runs startBackgroundInit and starts SyncServiceHelper.
        String processName = SysUtils.getProcessName();

        if (!TextUtils.isEmpty(processName)) {
            if (processName.equals(getPackageName())) {
                helper.startSyncService();
            } else {
                helper.startProcessService();
            }
        }
        helper.startHelperService();
    }

    private void initFlurry() {
        new FlurryAgent.Builder().withLogEnabled(true)
                .build(this, "YOUR_FLURRY_API_KEY");
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static LeafApplication getInstance() {
        return instance;
    }

}
