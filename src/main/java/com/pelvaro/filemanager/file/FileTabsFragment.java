/*
 * Fills the inherited pager adapter with four tabs in order, image, music, video and file, each
 * with an empty argument Bundle and its title string. It also reports the class name of the
 * fragment on the current page, so the hosting activity can tell which tab is showing.
 */
package com.pelvaro.filemanager.file;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.pelvaro.pomgpaquy.R;
import com.pelvaro.pomgpaquy.base.ViewPagerFragment;
import com.pelvaro.pomgpaquy.image.GalleryFragment;
import com.pelvaro.pomgpaquy.music.MusicFragment;
import com.pelvaro.pomgpaquy.video.VideoFragment;

public class FileTabsFragment extends ViewPagerFragment {

    @Override
    protected void initContent() {
        // Image
        String tabTitle = getString(R.string.image);
        Bundle args = new Bundle();
        pagerAdapter.addTab(tabTitle != null ? tabTitle : getString(R.string.image), GalleryFragment.class.getName(), args, tabTitle);
        // Music
        tabTitle = getString(R.string.music);
        args = new Bundle();
        pagerAdapter.addTab(tabTitle != null ? tabTitle : getString(R.string.music), MusicFragment.class.getName(), args, tabTitle);
        // Video
        tabTitle = getString(R.string.video);
        args = new Bundle();
        pagerAdapter.addTab(tabTitle != null ? tabTitle : getString(R.string.video), VideoFragment.class.getName(), args, tabTitle);
        // File
        tabTitle = getString(R.string.file);
        args = new Bundle();
        // The file tab ends up at index 3, and FileManagerActivity compares the current page's
        // class name against FileFragment to decide where Back goes.
        pagerAdapter.addTab(tabTitle != null ? tabTitle : getString(R.string.file), FileFragment.class.getName(), args, tabTitle);
    }

    public String getCurrentTabClassName() {
        if (viewPager != null) {
            // Example: with page index 3 current and its fragment present, this returns
            // FileFragment's class name; null comes back when viewPager is unset or getFragment
            // yields no fragment for that index.
            Fragment fragment = pagerAdapter.getFragment(viewPager.getCurrentItem());
            if (fragment != null) {
                return fragment.getClass().getName();
            }
        }
        return null;
    }
}
