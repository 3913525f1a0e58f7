/*
 * Plays a video in a VideoView with standard media controls. The view is found when the layout is
 * inflated, and playback starts once the activity exists, using the "video_url" argument or, if
 * that is empty, "data_url".
 */
package com.pelvaro.pomgpaquy.play;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

import com.pelvaro.pomgpaquy.R;
import com.pelvaro.pomgpaquy.base.HandlerFragment;
import com.pelvaro.pomgpaquy.util.FlurryHelper;

public class PlayFragment extends HandlerFragment {
	private VideoView videoView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.fragment_play_layout, container, false);
		bindViews(rootView);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so videoView is already bound here.
		loadVideo();
	}

	private void bindViews(View rootView) {
		videoView = (VideoView) rootView.findViewById(R.id.video_view);
		// Records the "my_play_video" event on every view creation, before it is known whether any
		// URL is present.
		FlurryHelper.logEvent("my_play_video");
	}

	private void loadVideo() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			String videoUrl = bundle.getString("video_url");
			if (TextUtils.isEmpty(videoUrl)) {
				videoUrl = bundle.getString("data_url");
			}

			Log.d("DownloadingFragment", "videoUrl :" + videoUrl);

			// With both keys missing or empty, the view stays blank and no controller is attached.
			if (!TextUtils.isEmpty(videoUrl)) {
				Uri uri = Uri.parse(videoUrl);

				MediaController mediaController = new MediaController(getActivity());

				videoView.setMediaController(mediaController);
				videoView.setVideoURI(uri);
				videoView.start();
				videoView.requestFocus();
			}
		}
	}
}
