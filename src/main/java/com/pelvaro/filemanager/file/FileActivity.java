/*
 * Hosts the file browser on its own screen: it sets the title, hands the launching intent's extras
 * to a FileFragment, and offers the Back key to the listener held by BackPressHelper before
 * default handling.
 */
package com.pelvaro.filemanager.file;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.pelvaro.pomgpaquy.R;
import com.pelvaro.pomgpaquy.base.BaseActivity;

public class FileActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitle();

        final Intent intent = getIntent();
        Bundle extras = new Bundle();
        if (intent != null && intent.getExtras() != null) {
            // Without extras the empty Bundle stays and reaches the fragment as its arguments.
            extras = intent.getExtras();
        }
        // The class name is passed as the fragment tag, the same naming FileManagerActivity uses
        // when it looks its fragment up by tag.
        showFragment(FileFragment.class, extras, FileFragment.class.getName(), false);
    }

    private void initTitle() {
        setTitle(getString(R.string.home_file));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only Back is intercepted; if the registered listener returns true the key is consumed,
        // otherwise, or with no listener, it falls through to default key handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            BackPressHelper.Listener listener = BackPressHelper.getInstance().getListener();
            if (listener != null && listener.handleBackPressed()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
