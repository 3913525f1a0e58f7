/*
 * Shows ViewPagerFragment as its content and passes the launch intent's extras to it. It also
 * gives the file page the first chance to handle the back key. ViewPagerFragment reports the
 * selected page through setPosition, and setCurrentFragment stores the fragment that onKeyDown
 * checks.
 */
package com.pelvaro.pomgpaquy.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;

import com.pelvaro.pomgpaquy.base.BaseDrawerActivity;
import com.pelvaro.filemanager.file.FileFragment;

public class HomeActivity extends BaseDrawerActivity {

    private Fragment currentFragment;
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Bundle args = new Bundle();
        if (intent != null) {
            // getExtras returns null when the intent carries no extras, so args can end up null
            // rather than the empty bundle.
            args = intent.getExtras();
        }
        showFragment(ViewPagerFragment.class, args, ViewPagerFragment.class.getName(), false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Page index 1 is the FileFragment page that ViewPagerFragment.initPages adds second.
            // When that fragment's onBackPressed returns true, the key is consumed. Otherwise it
            // falls through to super.
            if (position == 1 && currentFragment != null && currentFragment instanceof FileFragment) {
                Log.d("HomeActivity", "mFileFragment not position :" + position);
                if (((FileFragment) currentFragment).onBackPressed()) {
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public void setCurrentFragment(Fragment fragment) {
        currentFragment = fragment;
    }

    public void setPosition(int position) {
        Log.d("HomeActivity", "position:" + position);
        this.position = position;
    }
}
