/*
 * Opens the recycle bin screen, sets its title, and hosts TrashImagesFragment with the launching
 * intent's extras.
 */
package com.pelvaro.pomgpaquy.recycle;

import android.content.Intent;
import android.os.Bundle;

import com.pelvaro.pomgpaquy.R;
import com.pelvaro.pomgpaquy.base.BaseActivity;

public class RecycleBinActivity extends BaseActivity {
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionTitle();
		final Intent intent = getIntent();
		Bundle bundle = new Bundle();
		if (intent != null) {
			// getExtras returns null when no extras were set, and that null is what reaches the
			// fragment.
			bundle = intent.getExtras();
		}

		showFragment(TrashImagesFragment.class, bundle, TrashImagesFragment.class.getName(),
		             false);
	}

	private void setActionTitle() {
		setTitle(R.string.apps_recycle);
	}
}
