/*
 * Opens the gallery screen: sets the home-gallery title, then shows GalleryFragment with the
 * launching intent's extras as its arguments, tagged by the fragment's class name.
 */
package com.pelvaro.pomgpaquy.image;

import android.content.Intent;
import android.os.Bundle;

import com.pelvaro.pomgpaquy.R;
import com.pelvaro.pomgpaquy.base.BaseActivity;

/**
 * @Description 图库Activity
 */
public class GalleryActivity extends BaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The empty bundle stays only when there is no intent.
        Intent intent = getIntent();
        Bundle bundle = new Bundle();
        if(intent != null){
            bundle = intent.getExtras();
        }
        setupTitle();
        showFragment(GalleryFragment.class,bundle,GalleryFragment.class.getName(),
                false);
    }

    private void setupTitle(){
        setTitle(R.string.home_gallery);
    }
}
