/*
 * Displays the privacy policy in a WebView built in code and added to the layout's content
 * container. It first requests the remote page, and two paths switch to the bundled asset copy:
 * the client's error callback on a failed load, and a check three seconds later that fires while
 * reported progress is still below 50. The progress field, written by the chrome client, is the
 * state shared between the page load and that delayed check.
 */
package com.pelvaro.pomgpaquy.privacy;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.pelvaro.pomgpaquy.R;
import com.pelvaro.pomgpaquy.base.HandlerFragment;

public class PrivacyFragment extends HandlerFragment {
	private LinearLayout contentLayout;
	private WebView webView;
	public static final ViewGroup.LayoutParams matchParams =
			new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	/**
	 * Latest load progress reported by the WebView, from 0 to 100.
	 */
	private int progress = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.fragment_privacy_layout, container, false);
		setupViews(rootView);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	private void setupViews(View rootView) {
		contentLayout = (LinearLayout) rootView.findViewById(R.id.content_layout);
		webView = new WebView(getActivity());
		setupWebView();
		// Fall back to the bundled page if the remote one has not loaded far enough
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Example: at three seconds with progress 40 the bundled page is loaded; with
				// progress 60 the remote page is left to finish.
				if (webView != null && progress < 50) {
					webView.loadUrl("file:///android_asset/filemaster_privacy.html");
				}
			}
		}, 3000);
	}

	private void setupWebView() {
		contentLayout.addView(webView, matchParams);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				progress = newProgress;
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
			}
		});
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// The remote page failed (e.g. offline); its error page reaches full progress, so
				// the bundled copy is loaded here rather than by the delayed check.
				view.loadUrl("file:///android_asset/filemaster_privacy.html");
			}
		});
		webView.loadUrl("http://www.policy-site.example/filemaster_privacy.html");
	}

	/**
	 * Left empty because the fragment posts only a Runnable to the handler, never a Message.
	 */
	@Override
	protected void onMessage(Message msg) {

	}
}
