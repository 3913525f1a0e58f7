package com.pelvaro.pomgpaquy.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvaro.pomgpaquy.R;
import com.pelvaro.pomgpaquy.widget.viewpage.MyPagerSlidingTabStrip;

/**
 * Base for tab screens: a ViewPager with a tab strip, where subclasses supply the pages in
 * initContent.
 */
public abstract class ViewPagerFragment extends Fragment {

    protected MyPagerSlidingTabStrip tabStrip;
    protected ViewPager viewPager;
    protected TabPagerAdapter pagerAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_base_viewpage, container, false);
        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        tabStrip = (MyPagerSlidingTabStrip) view.findViewById(R.id.tabs);
        setupViewPager();
        return view;
    }

    protected void setupViewPager() {
        // An adapter that already holds pages is reattached to the new view instead of being
        // rebuilt, so tabs added earlier survive when the view is inflated again; the new strip
        // is bound to it as on the first inflate.
        if (pagerAdapter != null && pagerAdapter.getCount() > 0) {
            viewPager.setAdapter(pagerAdapter);
            pagerAdapter.notifyDataSetChanged();
            tabStrip.setShouldExpand(true);
            tabStrip.setViewPager(viewPager);
        } else {
            // The adapter must be set before initContent so subclasses have one to add tabs to.
            // The strip is bound only after the tabs exist.
            setPagerAdapter(new TabPagerAdapter(this));
            pagerAdapter.setHalfWidthFirst(false);
            tabStrip.setShouldExpand(true);
            initContent();
            tabStrip.setViewPager(viewPager);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int state) {

                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    Log.d("paris", "onPageSelected position :" + position);
                }
            });
        }

    }

    /**
     * Attaches to viewPager at once, so this may be called only after the view has been inflated.
     */
    public void setPagerAdapter(TabPagerAdapter pagerAdapter) {
        this.pagerAdapter = pagerAdapter;
        viewPager.setAdapter(this.pagerAdapter);
    }

    // Subclasses add their tabs to the pager adapter here.
    protected abstract void initContent();

}
