/*
 * Supplies ViewPager pages from tab descriptions added one at a time. Each addTab appends the
 * title, weight, page info and tag at the same index of parallel lists, then notifies the pager.
 * getItem builds the page fragment from its class name and arguments, and records it by position
 * in a SparseArray that getFragment reads. The first page can be half width, starting from a
 * boolean resource.
 */
package com.pelvaro.pomgpaquy.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;

import com.pelvaro.pomgpaquy.R;

import java.util.ArrayList;
import java.util.Locale;

public class TabPagerAdapter extends FragmentPagerAdapter {

    /**
     * Set by the constructor from a resource and by setHalfWidthFirst.
     */
    boolean halfWidthFirst = true;
    Context context;
    ArrayList<TabInfo> pageInfos = new ArrayList<TabInfo>();
    ArrayList<String> titles = new ArrayList<String>();
    ArrayList<Integer> tabWeights = new ArrayList<Integer>();
    ArrayList<String> tags = new ArrayList<String>();
    SparseArray<Fragment> fragments = new SparseArray<Fragment>();
    static final class TabInfo {
        private final String className;
        private final Bundle arguments;

        TabInfo(String title, String className, Bundle args) {
            this.className = className;
            // A null args gets a fresh Bundle. Otherwise the caller's own Bundle receives the
            // _title key, so the page fragment can read its title from its arguments.
            this.arguments = args == null ? new Bundle() : args;
            arguments.putString("_title", title);
        }
    }

    @Override
    public float getPageWidth(int pos) {
        // Page 0 takes 0.5 of the pager width only while halfWidthFirst is set; every other page
        // keeps the default width.
        return halfWidthFirst && pos == 0 ? 0.5f : super.getPageWidth(pos);
    }

    public void setHalfWidthFirst(boolean halfWidthFirst) {
        this.halfWidthFirst = halfWidthFirst;
    }

    public TabPagerAdapter(Fragment fragment) {
        // The child fragment manager is used because the pages live inside the given fragment.
        super(fragment.getChildFragmentManager());
        context = fragment.getActivity();
        halfWidthFirst = fragment.getResources().getBoolean(R.bool.half_width_at_page0);

    }

    public void addTab(String title, String className, Bundle args, String tag) {
        addTab(title, className, args, tag, 0);
    }

    public void addTab(String title, String className, Bundle args, String tag, int weight) {
        // The tab strip title is uppercased with English rules, so "photos" becomes "PHOTOS".
        // TabInfo keeps the title as given.
        titles.add(title.toUpperCase(Locale.ENGLISH));
        tabWeights.add(weight);
        pageInfos.add(new TabInfo(title, className, args));
        tags.add(tag);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return pageInfos.size();
    }

    public String getTitle(int position) {
        // Positions past the end give an empty string. For example, with 3 titles, position 3
        // fails 3 <= 2.
        return (titles != null && position <= titles.size() - 1) ? titles.get(position) : "";
    }


    @Override
    public CharSequence getPageTitle(int position) {
        return getTitle(position);
    }


    @Override
    public Fragment getItem(int position) {
        TabInfo info = pageInfos.get(position);
        // The SparseArray entry is replaced each time a page's fragment is built again.
        return remember(position, Fragment.instantiate(context, info.className, info.arguments));
    }

    private Fragment remember(int position, Fragment fragment) {
        fragments.put(position, fragment);
        return fragment;
    }

    /**
     * The fragment last built for the page at position, or null when none has been built yet.
     */
    public Fragment getFragment(int position) {
        return fragments.get(position);
    }
}
