/*
 * Hosts a ViewPager with a sliding tab strip. By default it builds two pages through
 * CategoryPagerAdapter: albums (GalleryFragment) and all photos (ImageAllFragment). Page selection
 * is reported to ImageHomeActivity.setMode by the listener added in onCreateView, and to
 * HomeActivity.setPosition by the one added in setAdapter. A caller can set an adapter before the
 * view exists and have it reused.
 */
package com.pelvaro.pomgpaquy.image;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvaro.pomgpaquy.R;
import com.pelvaro.pomgpaquy.main.CategoryPagerAdapter;
import com.pelvaro.pomgpaquy.main.HomeActivity;
import com.pelvaro.pomgpaquy.widget.viewpage.MyPagerSlidingTabStrip;

public class ViewPageFragment extends Fragment {
	protected ViewPager viewPager;
	protected MyPagerSlidingTabStrip tabs;
	protected CategoryPagerAdapter adapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_viewpage, container,false);
		viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
		// Added once per view creation; reports the selected page index as the mode when the host
		// is ImageHomeActivity.
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageScrolled(int currentPage, float offset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageSelected(int page) {
				if(getActivity() instanceof ImageHomeActivity){
					((ImageHomeActivity)getActivity()).setMode(page);
				}
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		tabs = (MyPagerSlidingTabStrip) rootView.findViewById(R.id.tabs);
			
		setupViewPager();
		
		return rootView;
	}

	/**
	 * An adapter set before onCreateView that passes the getCount() check is reused. Otherwise the two
	 * default tabs are built, and only then is the start position from "image_fragment_position"
	 * applied (0 when absent).
	 */
	protected void setupViewPager() {
		int currentPage = 0;
		Bundle extras = getArguments();
		if (extras != null){
			currentPage = extras.getInt("image_fragment_position");
		}
		if (adapter != null && adapter.getCount() > 0){
			// Keeps up to two pages on each side of the current page alive.
			viewPager.setOffscreenPageLimit(2);
			viewPager.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}else{
			addTabs();
			// The tab strip is bound to the pager only in the default branch.
			tabs.setViewPager(viewPager);
			viewPager.setCurrentItem(currentPage);
		}

	}
	
	/**
	 * Needs viewPager, so it must run after onCreateView has built the view. Each call adds one
	 * more page-change listener.
	 */
	public void setAdapter(CategoryPagerAdapter adapter) {
		this.adapter = adapter;
		viewPager.setAdapter(this.adapter);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageScrolled(int currentPage, float offset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageSelected(int page) {
				// Reports the page index only when the host activity is a HomeActivity.
				if(getActivity() instanceof HomeActivity){
					((HomeActivity)getActivity()).setPosition(page);
				}
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
	}

	/**
	 * Replaces any adapter with a new one holding the albums and all-photos pages, in that order,
	 * so index 0 is albums and 1 is all photos.
	 */
	public void addTabs() {
		setAdapter(new CategoryPagerAdapter(this));
		adapter.setHalfWidthFirstPage(false);
		// Stretches the tabs to share the strip's full width.
		tabs.setShouldExpand(true);
		String albumTextRecents = getString(R.string.albums);
		Bundle extras = new Bundle();
		adapter.addPage(albumTextRecents==null?getString(R.string.albums):albumTextRecents, GalleryFragment.class.getName(),extras, getString(R.string.albums));
		albumTextRecents = getString(R.string.photos_all);
		extras = new Bundle();
		adapter.addPage(albumTextRecents==null?getString(R.string.photos_all):albumTextRecents, ImageAllFragment.class.getName(),extras, getString(R.string.photos_all));
	}
	

}
