/*
 * Shows the images of one directory: titles the screen with the bucket_name extra that
 * GalleryFragment puts in, then hosts ImageSelectFragment with all the intent's extras as its
 * arguments.
 */
package com.pelvaro.pomgpaquy.image;

import android.content.Intent;
import android.os.Bundle;

import com.pelvaro.pomgpaquy.base.BaseActivity;

/**
 * @Description 显示单个图片目录的Activity
 */
public class ImagesBucketActivity extends BaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Bundle bundle = new Bundle();
        if(intent != null){
            bundle = intent.getExtras();
            setBucketTitle(bundle.getString("bucket_name"));
        }
        // The same bundle carries bucket_id and bucket_name on to the fragment.
        showFragment(ImageSelectFragment.class, bundle, ImageSelectFragment.class.getName(),
                false);
    }

    private void setBucketTitle(String bucketTitle){
        setTitle(bucketTitle);
    }
}
