/*
 * Hosts a tabbed media and file screen: it sets the title, shows a FileTabsFragment with the
 * launching intent's extras, and passes the Back key to the BackPressHelper listener only while
 * the file tab is the current page. The tab fragment is shown under its class name as tag and
 * found again by that same tag in isFileTabShowing, so the two must stay equal.
 */
package com.pelvaro.filemanager.file;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.pelvaro.pomgpaquy.R;
import com.pelvaro.pomgpaquy.base.BaseActivity;

public class FileManagerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitle();
        final Intent intent = getIntent();
        Bundle extras = new Bundle();
        if (intent != null) {
            extras = intent.getExtras();
        }
        showFragment(FileTabsFragment.class, extras, FileTabsFragment.class.getName(), false);
    }

    private void initTitle() {
        setTitle(getString(R.string.apps_manager));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Log.d("devlog", " activity onBackPressed");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On any other tab Back skips the listener and goes straight to default handling, as does
        // every other key.
        if (keyCode == KeyEvent.KEYCODE_BACK && isFileTabShowing()) {
            BackPressHelper.Listener listener = BackPressHelper.getInstance().getListener();
            if (listener != null && listener.handleBackPressed()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    // Back is only passed to the file browser while its tab is the current one.
    private boolean isFileTabShowing() {
        FileTabsFragment fragment = (FileTabsFragment) getSupportFragmentManager()
                .findFragmentByTag(FileTabsFragment.class.getName());
        // A missing tab fragment and a null class name from a pager that is not set up both give
        // false here.
        return fragment != null && FileFragment.class.getName().equals(fragment.getCurrentTabClassName());
    }
}
