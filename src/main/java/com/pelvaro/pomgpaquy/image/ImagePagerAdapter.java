/*
 * Supplies one ImageDetailsFragment page per ImageItem, passing each fragment the item's path
 * under "IMAGE_URL" together with width and height values. Pages live in the hosting fragment's
 * child fragment manager, and the sizes are fixed once, at construction.
 */
package com.pelvaro.pomgpaquy.image;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;

import com.pelvaro.pomgpaquy.image.bean.ImageItem;
import com.pelvaro.pomgpaquy.util.DisplayUtils;

import java.util.List;

public class ImagePagerAdapter extends FragmentPagerAdapter {

	private List<ImageItem> items;
	private int itemWidth;
	private int itemHeight;
	private Context context;

	public ImagePagerAdapter(Fragment fragment,List<ImageItem> items) {
		super(fragment.getChildFragmentManager());
		context = fragment.getActivity();
		this.items = items;
		final int[] screenSize = DisplayUtils.getScreenSize();
		// In portrait the sizes are taken as screenSize[0] and [1]; otherwise they are swapped, so
		// {1080,1920} gives width 1920 and height 1080.
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			itemWidth = screenSize[0];
			itemHeight = screenSize[1];
		} else {
			itemWidth = screenSize[1];
			itemHeight = screenSize[0];
		}

	}

	@Override
	public Fragment getItem(int position) {
		ImageDetailsFragment newInstance = null;
		// A position past the end of the list, or a null list, returns null instead of a fragment.
		if (items != null && items.size() > position){
			ImageItem item = items.get(position);
			Bundle args = new Bundle();
			// A null item still yields a fragment, but one whose Bundle has no URL, so it loads
			// nothing.
			if (item!=null){
				args.putInt("Width", itemWidth);
				args.putInt("Height", itemHeight);
				args.putString("IMAGE_URL", item.path);
			}
			newInstance = (ImageDetailsFragment)Fragment.instantiate(context, ImageDetailsFragment.class.getName(), args);
		}
		
		return newInstance;
	}

	@Override
	public int getCount() {
		return items == null?0:items.size();
	}

}
