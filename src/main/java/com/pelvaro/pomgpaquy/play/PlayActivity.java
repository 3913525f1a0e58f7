/*
 * Shows a video full-screen by hosting PlayFragment, passing the launching intent's extras plus
 * its data URI under "data_url", which the fragment falls back to when no "video_url" extra is
 * present.
 */
package com.pelvaro.pomgpaquy.play;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.pelvaro.pomgpaquy.R;
import com.pelvaro.pomgpaquy.base.BaseNoActionActivity;

public class PlayActivity extends BaseNoActionActivity {
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Window window = getWindow();
		// Hides the status bar so the video can use the whole screen.
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		final Intent intent = getIntent();

		String url = intent.getDataString();
		Bundle args;
		if (intent != null) {
			args = intent.getExtras();

			if (args == null) {
				args = new Bundle();
			}
			// Stored even when the intent has no data; the fragment then finds an empty value and
			// plays nothing.
			args.putString("data_url", url);
		} else {
			args = new Bundle();
		}

		setTitle(getString(R.string.play));
		showFragment(PlayFragment.class, args, PlayFragment.class.getName(), false);
	}
}
