/*
 * Shows a FeedbackFragment titled with the feedback string, passing on the launching intent's
 * extras, or an empty Bundle when there is no intent or it carries no extras.
 */
package com.pelvaro.pomgpaquy.feedback;

import android.content.Intent;
import android.os.Bundle;

import com.pelvaro.pomgpaquy.R;
import com.pelvaro.pomgpaquy.base.BaseActivity;

public class FeedbackActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Bundle args = intent != null ? intent.getExtras() : null;
        if (args == null) {
            args = new Bundle();
        }
        setTitle(getString(R.string.feedback));
        showFragment(FeedbackFragment.class, args, FeedbackFragment.class.getName(), false);
    }
}
