package com.pelvaro.pomgpaquy.appmanager;

import android.content.Intent;
import android.os.Bundle;

import com.pelvaro.pomgpaquy.R;
import com.pelvaro.pomgpaquy.base.BaseActivity;

/**
 * Hosts SystemAppsFragment, opened from the header of the APPS tab.
 */
public class AppSystemActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // The intent extras become the fragment arguments.
        Bundle bundle = new Bundle();
        if (intent != null) {
            bundle = intent.getExtras();
        }
        setTitle(R.string.system_apps);
        showFragment(SystemAppsFragment.class, bundle, SystemAppsFragment.class.getName(), false);
    }
}
