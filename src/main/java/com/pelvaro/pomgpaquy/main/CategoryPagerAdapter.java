/*
 * Supplies a ViewPager with fragment pages that are built from a class name and an argument
 * bundle, each registered through addPage. Each page's title, flag, tag and build info sit at the
 * same index in parallel lists. getItem instantiates the page's fragment from its stored class
 * name and bundle. getPageTitle returns an upper-cased copy of the title. The first page can be
 * given half the pager width: the constructor reads this from a boolean resource, and
 * setHalfWidthFirstPage can override it.
 */
package com.pelvaro.pomgpaquy.main;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;

import com.pelvaro.pomgpaquy.R;

import java.util.ArrayList;
import java.util.Locale;

public class CategoryPagerAdapter extends FragmentPagerAdapter {

    /**
     * Holds what getItem needs to build a page. A null args is replaced with a new Bundle.
     * Otherwise the caller's own bundle is written to, and the title is stored under "_title",
     * overwriting any value already under that key.
     */
    private static final class PageInfo {
        private final String className;
        private final Bundle args;

        PageInfo(String title, String className, Bundle args) {
            super();
            this.className = className;
            this.args = args != null ? args : new Bundle();
            this.args.putString("_title", title);
        }
    }

    /**
     * These four lists stay parallel because addPage appends to each exactly once, so index i in
     * any of them describes page i. This class never reads pageFlags or pageTags.
     */
    ArrayList<PageInfo> pages = new ArrayList<PageInfo>();
    ArrayList<String> titles = new ArrayList<String>();
    ArrayList<Integer> pageFlags = new ArrayList<Integer>();
    ArrayList<String> pageTags = new ArrayList<String>();
    boolean halfWidthFirstPage = true;
    Context context;

    @Override
    public CharSequence getPageTitle(int position) {
        return getTitleAt(position);
    }

    public CategoryPagerAdapter(Fragment fragment) {
        super(fragment.getChildFragmentManager());
        context = fragment.getActivity();
        // This is only the starting value; ViewPagerFragment.initPages turns it off with
        // setHalfWidthFirstPage(false).
        halfWidthFirstPage = fragment.getResources().getBoolean(R.bool.half_width_at_page0);
    }

    public void addPage(String title, String className, Bundle args, String pageTag) {
        addPage(title, className, args, pageTag, 0);
    }

    public void addPage(String title, String className, Bundle args, String pageTag, int pageFlag) {
        // A null title throws here before any list is appended to, so the lists stay the same
        // length. Locale.ENGLISH keeps the upper-casing independent of the device locale.
        titles.add(title.toUpperCase(Locale.ENGLISH));
        pageFlags.add(pageFlag);
        pages.add(new PageInfo(title, className, args));
        pageTags.add(pageTag);
        // Tells the attached pager that getCount changed, so the new page and its tab appear.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    public String getTitleAt(int position) {
        // A position past the end returns an empty string instead of throwing.
        return (titles != null && position <= titles.size() - 1) ? titles.get(position) : "";
    }

    @Override
    public Fragment getItem(int position) {
        PageInfo page = pages.get(position);
        // FragmentPagerAdapter calls this only when its fragment manager holds no fragment for the
        // position yet.
        return Fragment.instantiate(context, page.className, page.args);
    }

    @Override
    public float getPageWidth(int position) {
        // With the flag on, page 0 takes half the pager's width (0.5f), and every other page takes
        // the default width from super.
        return halfWidthFirstPage && position == 0 ? 0.5f : super.getPageWidth(position);
    }

    public void setHalfWidthFirstPage(boolean halfWidthFirstPage) {
        this.halfWidthFirstPage = halfWidthFirstPage;
    }
}
