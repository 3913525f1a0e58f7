/*
 * Shows every image: sets the all-photos title, then hosts ImageAllFragment, passing on the
 * launching intent's extras and tagging the fragment with its class name.
 */
package com.pelvaro.pomgpaquy.image;

import android.content.Intent;
import android.os.Bundle;

import com.pelvaro.pomgpaquy.R;
import com.pelvaro.pomgpaquy.base.BaseActivity;

/**
 * @Description: 显示全部图片Activity
 */
public class ImageAllActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setupTitle();
		
		Intent intent = getIntent();
		// Kept only if getIntent() returns null.
		Bundle bundle = new Bundle();
		if (intent!=null){
			bundle = intent.getExtras();
		}
		showFragment(ImageAllFragment.class, bundle, ImageAllFragment.class.getName(), false);
	}
	
	private void setupTitle(){
		setTitle(R.string.photos_all);
	}
}
