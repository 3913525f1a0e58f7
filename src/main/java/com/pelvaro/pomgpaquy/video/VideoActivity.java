/*
 * Opens the video list screen: the extras of the launching intent become VideoFragment's
 * arguments, and the title is set before the fragment is shown.
 */
package com.pelvaro.pomgpaquy.video;

import android.content.Intent;
import android.os.Bundle;

import com.pelvaro.pomgpaquy.R;
import com.pelvaro.pomgpaquy.base.BaseActivity;

/**
 * Hosts VideoFragment, the list of the media store's videos.
 */
public class VideoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Bundle bundle = new Bundle();
        // Without an intent, the arguments stay an empty bundle.
        if (intent != null) {
            bundle = intent.getExtras();
        }
        initTitle();
        // The fragment's class name serves as its tag.
        showFragment(VideoFragment.class, bundle, VideoFragment.class.getName(), false);
    }

    private void initTitle() {
        setTitle(R.string.home_video);
    }
}
