/*
 * Hosts ViewPageFragment under a toolbar that carries a back arrow and an Edit/Cancel text button.
 * Child fragments report in through setCurrentFragment and setMode. Only when the mode is 1 and
 * the current fragment is an ImageAllFragment does the button toggle that fragment's selection
 * mode, and only then does the Back key try to leave selection mode first. The button's label is
 * its only state, so fragments keep it in step through updateEditButton.
 */
package com.pelvaro.pomgpaquy.image;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.pelvaro.pomgpaquy.R;
import com.pelvaro.pomgpaquy.base.BaseActivity;

public class ImageHomeActivity extends BaseActivity{

    private Fragment currentFragment;
	private int mode;
	private TextView editButton;
	private View toolbarCustomView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Bundle bundle = new Bundle();
        if (intent!=null){
			bundle = intent.getExtras();
		}
        setupToolbar();
        showFragment(ViewPageFragment.class, bundle, ViewPageFragment.class.getName() ,
                false);
    }

	@Override
	public void initToolbar() {
		//工具栏在setupToolbar中初始化
	}

	private void setupToolbar(){
		toolbar = (Toolbar)findViewById(R.id.toolbar);
		toolbar.setNavigationIcon(R.drawable.navigation_icon_back);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ImageHomeActivity.this.finish();
			}
		});
		toolbar.collapseActionView();
		toolbar.setVisibility(View.VISIBLE);

		toolbarCustomView = getLayoutInflater().inflate(R.layout.toolbar_custom_images, null);
		editButton = (TextView)toolbarCustomView.findViewById(R.id.edit);
		editButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String title = getString(R.string.edit);
				// The shown label decides the action: Edit switches to Cancel and turns selection
				// on, and any other label, Cancel included, switches back and turns it off.
				if(title.equals(editButton.getText().toString())){
					editButton.setText(getString(R.string.cancel));
					applyEditMode(true);
				}else{
					editButton.setText(title);
					applyEditMode(false);
				}
			}
		});
		toolbar.addView(toolbarCustomView);
	}

	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(mode == 1 && currentFragment!=null && currentFragment instanceof ImageAllFragment){
				Log.d("ImageHomeActivity","mFileFragment not position :" +mode);
		        // Back is consumed only when exitSelectionMode reports that it left selection
		        // mode; otherwise the base class handles the key.
		        if(((ImageAllFragment)currentFragment).exitSelectionMode())
					return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public void setCurrentFragment(Fragment f){
		currentFragment = f;
	}
	
	public void setMode(int mode){
		this.mode = mode;
		// Only mode 1 shows the edit button; every other value hides it.
		if(mode == 1){
			if(editButton!=null)
				editButton.setVisibility(View.VISIBLE);
		}else{
			if(editButton!=null)
				editButton.setVisibility(View.GONE);
		}
	}

	private void applyEditMode(boolean editable){
		if(mode == 1 && currentFragment!=null && currentFragment instanceof ImageAllFragment) {
			((ImageAllFragment) currentFragment).setSelectionMode(editable);
		}
	}

	public void updateEditButton(boolean shouldShowCancel){
		if(editButton!=null) {
			if (shouldShowCancel) {
				editButton.setText(getString(R.string.cancel));
			} else {
				editButton.setText(getString(R.string.edit));
			}
		}
	}
}
