/*
 * Hosts ImageViewPageFragment inside the floating-actionbar base activity, giving it the launching
 * intent's extras as arguments and its class name as tag; nothing else is set up here.
 */
package com.pelvaro.pomgpaquy.image;

import android.content.Intent;
import android.os.Bundle;

import com.pelvaro.pomgpaquy.base.BaseFloatActionbarActivity;

/**
 * @Description 图片ViewPage Activity
 */
public class ImagesViewPageActivity extends BaseFloatActionbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Bundle bundle = new Bundle();
        if(intent != null){
            bundle = intent.getExtras();
        }
        showFragment(ImageViewPageFragment.class, bundle, ImageViewPageFragment.class.getName(),
                false);
    }
}
