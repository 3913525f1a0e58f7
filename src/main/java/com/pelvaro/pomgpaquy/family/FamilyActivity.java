/*
 * Hosts the family screen: it sets the screen title and shows FamilyFragment, passing along the
 * extras from the launching intent.
 */
package com.pelvaro.pomgpaquy.family;

import android.content.Intent;
import android.os.Bundle;

import com.pelvaro.pomgpaquy.R;
import com.pelvaro.pomgpaquy.base.BaseActivity;

public class FamilyActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Falls back to an empty Bundle when there is no intent or the intent carries no extras,
        // so the fragment always gets non-null arguments.
        Bundle args = null;
        if (intent != null) {
            args = intent.getExtras();
            if (args == null) {
                args = new Bundle();
            }
        } else {
            args = new Bundle();
        }

        setTitle(getString(R.string.family));
        showFragment(FamilyFragment.class, args,
                FamilyFragment.class.getName(), false);
    }
}
