/*
 * Hosts DuplicateImageFragment under the duplicate-images title, giving it the launching intent's
 * extras as its arguments.
 */
package com.pelvaro.pomgpaquy.duplimage;

import android.content.Intent;
import android.os.Bundle;

import com.pelvaro.pomgpaquy.R;
import com.pelvaro.pomgpaquy.base.BaseActivity;

public class DuplimageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        // An empty Bundle is used only when there is no intent; getExtras() itself returns null
        // when the intent carries no extras.
        Bundle args = intent == null ? new Bundle() : intent.getExtras();

        initTitle();

        showFragment(DuplicateImageFragment.class, args, DuplicateImageFragment.class.getName(), false);
    }

    private void initTitle() {
        setTitle(R.string.home_duplicate);
    }
}
