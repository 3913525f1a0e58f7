/*
 * Builds the app manager's pager with two tabs, installed apps and then APK files. Each tab names
 * its fragment class and passes an empty argument Bundle.
 */
package com.pelvaro.pomgpaquy.appmanager;

import android.os.Bundle;

import com.pelvaro.pomgpaquy.R;
import com.pelvaro.pomgpaquy.base.ViewPagerFragment;

public class AppManagerFragment extends ViewPagerFragment {

    @Override
    protected void initContent() {
        // Each tab's title and its final addTab argument both come from the same string resource.
        String name = getString(R.string.apk_manager_apps);
        Bundle args = new Bundle();
        pagerAdapter.addTab(name != null ? name : getString(R.string.apk_manager_apps),
                InstalledAppsFragment.class.getName(), args,
                getString(R.string.apk_manager_apps));

        name = getString(R.string.apk_manager_apk_files);
        args = new Bundle();
        pagerAdapter.addTab(name != null ? name : getString(R.string.apk_manager_apk_files),
                ApkFileFragment.class.getName(), args,
                getString(R.string.apk_manager_apk_files));
    }
}
