/*
 * Shows the privacy policy by hosting PrivacyFragment with the launching intent's extras, or an
 * empty Bundle when there are none, under the privacy policy title.
 */
package com.pelvaro.pomgpaquy.privacy;

import android.content.Intent;
import android.os.Bundle;

import com.pelvaro.pomgpaquy.R;
import com.pelvaro.pomgpaquy.base.BaseActivity;

public class PrivacyActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Intent intent = getIntent();
		Bundle args;
		if (intent != null) {
			args = intent.getExtras();
			if (args == null) {
				args = new Bundle();
			}
		} else {
			args = new Bundle();
		}

		setTitle(getString(R.string.privacy_policy));
		showFragment(PrivacyFragment.class, args, PrivacyFragment.class.getName(), false);
	}
}
