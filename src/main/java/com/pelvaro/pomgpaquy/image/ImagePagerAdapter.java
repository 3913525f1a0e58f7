package com.pelvaro.pomgpaquy.image;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.s;

import com.pelvaro.pomgpaquy.image.bean.ImageItem;
import com.pelvaro.pomgpaquy.util.DisplayUtils;

import java.util.List;

public class ImagePagerAdapter extends s {

	private List<ImageItem> items;
	private int itemWidth;
	private int itemHeight;
	private Context context;

	/**
	 * In landscape the two screen-size values are stored in swapped order.
	 */
	public ImagePagerAdapter(Fragment fragment,List<ImageItem> items) {
		super(fragment.e());
		context = fragment.c();
		this.items = items;
		final int[] screenSize = DisplayUtils.getScreenSize();
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			itemWidth = screenSize[0];
			itemHeight = screenSize[1];
		} else {
			itemWidth = screenSize[1];
			itemHeight = screenSize[0];
		}

	}

	@Override
	public Fragment a(int position) {
		ImageDetailsFragment newInstance = null;
		if (items != null && items.size() > position){
			ImageItem item = items.get(position);
			Bundle args = new Bundle();
			if (item!=null){
				args.putInt("Width", itemWidth);
				args.putInt("Height", itemHeight);
				args.putString("IMAGE_URL", item.path);
			}
			newInstance = (ImageDetailsFragment)Fragment.a(context, ImageDetailsFragment.class.getName(), args);
		}
		
		return newInstance;
	}

	@Override
	public int b() {
		return items == null?0:items.size();
	}

}
