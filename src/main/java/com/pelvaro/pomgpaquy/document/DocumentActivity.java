/*
 * Hosts the document list screen: it sets the title and passes the launching intent's extras to a
 * DocumentFragment it shows. Menu and back-key handling both defer to that fragment: the sort item
 * is left for the fragment to handle, and a back press first gives the fragment the chance to
 * close its selection bar.
 */
package com.pelvaro.pomgpaquy.document;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.pelvaro.pomgpaquy.R;
import com.pelvaro.pomgpaquy.base.BaseActivity;

public class DocumentActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitle();
        Intent intent = getIntent();
        // Starts as an empty bundle, but getExtras returns null when the intent carries no extras,
        // so the fragment can still receive null arguments.
        Bundle bundle = new Bundle();
        if (intent != null) {
            bundle = intent.getExtras();
        }
        showFragment(DocumentFragment.class, bundle, DocumentFragment.class.getName(), false);
    }

    private void initTitle() {
        setTitle(getString(R.string.home_document));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_document, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // Returning false leaves the item unhandled here, which lets the support library pass
            // the sort item on to DocumentFragment.onOptionsItemSelected, where the sort dialog
            // opens.
            case R.id.menu_sort:
                return false;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A back press is consumed only when the fragment reports it had a visible selection
            // bar to hide; otherwise the normal back handling runs.
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
            if (fragment != null && fragment instanceof DocumentFragment) {
                if (((DocumentFragment) fragment).hideOperationBar()) {
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

}
