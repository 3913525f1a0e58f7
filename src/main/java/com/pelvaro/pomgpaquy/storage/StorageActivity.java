/*
 * Hosts the storage analysis screen: onCreate sets the title to the internal storage string and
 * shows a StorageFragment, passing the launching intent's extras along as its arguments. A later
 * intent delivered to the running activity is only logged.
 */
package com.pelvaro.pomgpaquy.storage;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.pelvaro.pomgpaquy.R;
import com.pelvaro.pomgpaquy.base.BaseActivity;

public class StorageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Bundle args = new Bundle();
        if (intent != null) {
            args = intent.getExtras();
        }
        setupTitle();
        showFragment(StorageFragment.class, args, StorageFragment.class.getName(), false);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d("StorageFragment", "onNewIntent");
    }

    private void setupTitle() {
        setTitle(R.string.internal_storage);
    }
}
