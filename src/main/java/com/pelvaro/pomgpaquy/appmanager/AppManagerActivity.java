package com.pelvaro.pomgpaquy.appmanager;

import android.content.Intent;
import android.os.Bundle;

import com.pelvaro.pomgpaquy.R;
import com.pelvaro.pomgpaquy.base.BaseActivity;

/**
 * Hosts AppManagerFragment: the APPS and APK FILES tabs.
 */
public class AppManagerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // The intent extras become the fragment arguments.
        Bundle bundle = new Bundle();
        if (intent != null) {
            bundle = intent.getExtras();
        }
        setTitle(R.string.home_apps);
        showFragment(AppManagerFragment.class, bundle, AppManagerFragment.class.getName(), false);
    }
}
