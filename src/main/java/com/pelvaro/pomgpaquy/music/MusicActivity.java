/*
 * Hosts the music list: on creation it sets the title and shows a MusicFragment, passing along the
 * launching intent's extras. It then routes the sort menu item and the back key so the fragment
 * can deal with them first.
 */
package com.pelvaro.pomgpaquy.music;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.pelvaro.pomgpaquy.R;
import com.pelvaro.pomgpaquy.base.BaseActivity;

public class MusicActivity extends BaseActivity {

    @Override
    protected void onCreate(android.os.Bundle bundle) {
        super.onCreate(bundle);

        // Get bundle
        Intent intent = getIntent();
        // Stays an empty Bundle when there is no intent; getExtras may still return null when the
        // intent carries no extras.
        Bundle args = new Bundle();
        if (intent != null) {
            args = intent.getExtras();
        }

        initTitle();

        // Show music fragment
        showFragment(MusicFragment.class, args,
                MusicFragment.class.getName(), false);
    }

    private void initTitle() {
        setTitle(R.string.home_music);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_document, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
        // Returning false lets the sort item fall through to the fragments, where MusicFragment
        // opens its sort dialog.
        case R.id.menu_sort:
            break;
        default:
            handled = super.onOptionsItemSelected(item);
            break;
        }
        return handled;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
            if (null != fragment && fragment instanceof MusicFragment) {
                // A true result means the fragment has just left selection mode, so the back key
                // is consumed instead of closing the activity.
                if (((MusicFragment) fragment).onBackPressed()) {
                    handled = true;
                }
            }
        }

        if (!handled) {
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }
}
