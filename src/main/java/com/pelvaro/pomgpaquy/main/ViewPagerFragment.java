/*
 * Builds a tabbed pager with HomeFragment on the first tab and FileFragment on the second, plus a
 * sliding tab strip bound to the pager. On the first view creation, initPages makes a new
 * CategoryPagerAdapter and adds both pages. On a later view creation, the existing adapter is
 * attached to the new ViewPager instead. setPagerAdapter also registers a listener that reports
 * each selected page index to HomeActivity, which uses it to route the back key.
 */
package com.pelvaro.pomgpaquy.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvaro.pomgpaquy.R;
import com.pelvaro.filemanager.file.FileFragment;
import com.pelvaro.pomgpaquy.widget.viewpage.MyPagerSlidingTabStrip;

public class ViewPagerFragment extends Fragment {
    protected MyPagerSlidingTabStrip tabStrip;
    protected ViewPager viewPager;
    protected CategoryPagerAdapter pagerAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_viewpage, container, false);
        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        tabStrip = (MyPagerSlidingTabStrip) view.findViewById(R.id.tabs);
        setupViewPager();
        return view;
    }

    /**
     * When the view is recreated, an adapter that already has pages is reattached to the new
     * pager with its page listener. Otherwise the pages are built fresh. Either way the tab strip
     * is bound to the pager.
     */
    protected void setupViewPager() {
        if (pagerAdapter != null && pagerAdapter.getCount() > 0) {
            setPagerAdapter(pagerAdapter);
            // Makes the new pager and the tab strip read the current page count and titles.
            pagerAdapter.notifyDataSetChanged();
            tabStrip.setShouldExpand(true);
            tabStrip.setViewPager(viewPager);
        } else {
            initPages();
            tabStrip.setViewPager(viewPager);
        }
    }

    /**
     * Each call adds another page-change listener to the current ViewPager. Both paths in
     * setupViewPager call it once per new ViewPager.
     */
    public void setPagerAdapter(CategoryPagerAdapter adapter) {
        pagerAdapter = adapter;
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The report is sent only when hosted by HomeActivity. Its position starts at 0,
                // which matches the first page before any selection.
                if(getActivity() instanceof HomeActivity) {
                    ((HomeActivity)getActivity()).setPosition(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    public void initPages() {
        setPagerAdapter(new CategoryPagerAdapter(this));
        // Overrides the resource value, so both pages take the full pager width.
        pagerAdapter.setHalfWidthFirstPage(false);
        tabStrip.setShouldExpand(true);

        String title = getString(R.string.category_file);
        Bundle b = new Bundle();
        // Page 0 is HomeFragment with an empty bundle, to which the adapter adds "_title". The
        // title string also serves as the tag, and the four-argument addPage sets the flag to 0.
        pagerAdapter.addPage(title == null ? getString(R.string.category_file) : title, HomeFragment.class.getName(), b, getString(R.string.category_file));

        title = getString(R.string.device_directory);
        b = new Bundle();
        // Page 1 is FileFragment, the index that HomeActivity.onKeyDown checks before sending it
        // the back key.
        pagerAdapter.addPage(title == null ? getString(R.string.device_directory) : title, FileFragment.class.getName(), b, getString(R.string.device_directory));
    }
}
