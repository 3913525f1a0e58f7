/*
 * Shows one local image file full-screen in a zoomable PhotoView. The image path comes from the
 * "IMAGE_URL" argument and is loaded through Universal Image Loader, sized to the screen, after a
 * short delay. LoadingListener hides the progress bar when loading ends and, on success, installs
 * the zoom and tap handlers on the view. The zoom mode is read from shared preferences under
 * Constants.ZOOM_TYPE when the view is first built and written back on each double tap. A static
 * SingleTapListener, shared by every instance, is told about confirmed single taps. A null
 * arguments Bundle finishes the host activity.
 */
package com.pelvaro.pomgpaquy.image;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.pelvaro.pomgpaquy.R;
import com.pelvaro.pomgpaquy.util.Constants;
import com.pelvaro.pomgpaquy.util.DisplayUtils;
import com.pelvaro.pomgpaquy.widget.dialog.CircularProgressBar;

import uk.co.senab.photoview.PhotoView;

public class ImageDetailsFragment extends Fragment {

	private CircularProgressBar progressBar;
	private com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions;
	private PhotoView photoView;
	/**
	 * Last known zoom mode: loaded from preferences, then overwritten by ZoomListener and by
	 * double taps.
	 */
	private boolean zoomType = false;
	private SharedPreferences prefs;
	/**
	 * Static, so every instance reports to the same listener, which stays set until
	 * clearSingleTapListener runs.
	 */
	private static SingleTapListener singleTapListener;
	
	public static void setSingleTapListener(SingleTapListener singleTapListener) {
		ImageDetailsFragment.singleTapListener = singleTapListener;
	}
	
	public static void clearSingleTapListener() {
		singleTapListener = null;
	}

	/**
	 * Inner-class listeners, so their callbacks read and write this fragment's progressBar, prefs
	 * and zoomType.
	 */
	private LoadingListener loadingListener = new LoadingListener();
	private ZoomListener zoomListener = new ZoomListener();
	
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
		View rootView = inflater.inflate(R.layout.fragment_image_details,container,false);
		initViews(rootView);
		return rootView;
	}
	
	private void initViews(View rootView){
		// prefs is null only on this instance's first initViews call, so a rebuilt view keeps the
		// in-memory zoomType instead of rereading the stored value.
		if (prefs == null) {
			Context context = getActivity();
			prefs = context.getSharedPreferences("easyclean", Context.MODE_PRIVATE);
			zoomType = prefs.getBoolean(Constants.ZOOM_TYPE, false);
		}
		photoView = (PhotoView) rootView.findViewById(R.id.id_image);
		progressBar = (CircularProgressBar) rootView.findViewById(R.id.loading_progress);
		// Stays visible until LoadingListener receives a failure or a completion.
		progressBar.setVisibility(View.VISIBLE);
		
		Log.d("ImageDetailsFragment", "tom image zoomType : " + zoomType);
		photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.d("ImageDetailsFragment", "start onActivityCreated:");
		super.onActivityCreated(savedInstanceState);
		// Without the memory cache, each full-size image is decoded again from the disk cache or
		// file. RGB_565 uses 2 bytes per pixel instead of 4, so a 1080x1920 bitmap takes 4,147,200
		// bytes rather than 8,294,400.
		displayOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder().
				showImageOnLoading(0).
				cacheInMemory(false).
				cacheOnDisk(true).
				considerExifParams(false).
				bitmapConfig(Bitmap.Config.RGB_565).
				resetViewBeforeLoading(true)
				.build();
		Bundle args = getArguments();
		if (args != null){
			String url = args.getString("IMAGE_URL");
			// An empty or missing URL loads nothing and leaves the progress bar spinning; only a
			// missing Bundle finishes the activity.
			if (!TextUtils.isEmpty(url)){
				final String fileUri = "file://"+url;
				int[] screenSize = DisplayUtils.getScreenSize();
				// The screen's width and height are the target size, so the loader can decode a
				// large file downscaled.
				final com.nostra13.universalimageloader.core.assist.ImageSize imageSize = new com.nostra13.universalimageloader.core.assist.ImageSize(screenSize[0],screenSize[1]);
				Log.d("ImageDetailsFragment", "url:" + fileUri);
				// give the view time to be laid out before loading
				photoView.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						// The loader hands the wrapped photoView back to LoadingListener as the
						// view argument.
						ImageLoader.getInstance().displayImage(fileUri, new ImageViewAware(photoView), displayOptions, imageSize, loadingListener,null);
					}
				}, 200);
				}
		}else{
			//just exit
			getActivity().finish();
		}
	}
	
	private class LoadingListener extends com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener{
		@Override
		public void onLoadingStarted(String imageUri, View view) {
			super.onLoadingStarted(imageUri, view);
			Log.d("ImageDetailsFragment", "onLoadingStarted imageUri:" + imageUri);
		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				com.nostra13.universalimageloader.core.assist.FailReason failReason) {
			// Only the progress bar is hidden; no error image is set.
			super.onLoadingFailed(imageUri, view, failReason);
			Log.d("ImageDetailsFragment", "onLoadingFailed imageUri:" + imageUri);
			if(progressBar!=null){
				progressBar.setVisibility(View.GONE);
			}
		}
		
		@Override
		public void onLoadingComplete(String imageUri, View view,Bitmap bitmap) {
			Log.d("ImageDetailsFragment", "onLoadingComplete imageUri:" + imageUri);
			if(progressBar!=null){
				progressBar.setVisibility(View.GONE);
			}
			// Zoom and tap handlers are attached only after a bitmap arrives, so taps before
			// completion reach none of the code here.
			if (view instanceof PhotoView){
				final PhotoView photoView = (PhotoView)view;
				if (bitmap != null && photoView != null){
					photoView.setSpecialType(photoView, bitmap);
					photoView.setOnZoomTypeListener(zoomListener);
					photoView.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
						
						@Override
						public boolean onSingleTapConfirmed(MotionEvent e) {
							if (singleTapListener != null) {
								singleTapListener.onSingleTap();
							}
							// Returning true marks the tap as handled.
							return true;
						}
						
						@Override
						public boolean onDoubleTapEvent(MotionEvent e) {
							return true;
						}
						
						@Override
						public boolean onDoubleTap(MotionEvent e) {
							// remember the zoom mode chosen by the double tap
							zoomType = photoView.toggleZoom(photoView);
							if (prefs != null) {
								Log.d("ImageDetailsFragment", "onDoubleTap image zoomType : " + zoomType);
								prefs.edit().putBoolean(Constants.ZOOM_TYPE, zoomType).commit();
							}
							return true;
						}
					});
				}
			}
		}
	}
	
	private class ZoomListener implements uk.co.senab.photoview.PhotoViewAttacher.OnZoomTypeListener{

		@Override
		public void onZoomTypeChanged(boolean flag) {
			// Changes here update only the in-memory mode; preferences are written only on a
			// double tap.
			zoomType = flag;
			Log.d("ImageDetailsFragment", "OnZoom flag : " + flag);
		}
		
	}
	
	public interface SingleTapListener {
		void onSingleTap();
	}
}
