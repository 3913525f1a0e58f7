/*
 * Hosts BlurryFragment as its only content under the home_blurry title. It passes the launching
 * intent's extras to the fragment as its arguments.
 */
package com.pelvaro.pomgpaquy.blurry;

import android.content.Intent;
import android.os.Bundle;

import com.pelvaro.pomgpaquy.R;
import com.pelvaro.pomgpaquy.base.BaseActivity;

public class BlurryActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Bundle b = new Bundle();
        // The empty Bundle is used only when getIntent() returns null.
        Bundle args = intent != null ? intent.getExtras() : b;
        setupTitle();
        showFragment(BlurryFragment.class, args, BlurryFragment.class.getName(), false);
    }

    private void setupTitle() {
        setTitle(R.string.home_blurry);
    }

}
