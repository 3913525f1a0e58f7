/*
 * Base screen whose toolbar can be shown or hidden at run time above a content_frame that holds
 * one fragment at a time. showToolbar binds and styles the toolbar on its first call and then
 * makes it visible, and hideToolbar makes it invisible. The fragment helpers swap content by tag
 * the same way the other base screens do.
 */
package com.pelvaro.pomgpaquy.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.pelvaro.pomgpaquy.R;

/**
 * 浮动上滑条结构
 */
public class BaseFloatActionbarActivity extends AppCompatActivity {

    public Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_float_actionbar_layout);
        showToolbar();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                ret = true;
                break;

            default:
                ret = super.onOptionsItemSelected(item);
                break;

        }
        return ret;
    }

    public void showToolbar() {
        // Setup runs only while toolbar is null. If hideToolbar ran first, it assigned toolbar
        // without calling setSupportActionBar or styling it, and this block is then skipped.
        if (toolbar == null) {
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            toolbar.setTitleTextColor(getResources().getColor(R.color.white));
            toolbar.setNavigationIcon(R.drawable.navigation_icon_back);
        }
        toolbar.setVisibility(View.VISIBLE);
    }

    public void hideToolbar() {
        if (toolbar == null) {
            toolbar = (Toolbar) findViewById(R.id.toolbar);
        }
        // INVISIBLE keeps the toolbar's space in the layout, unlike GONE, so the content below
        // does not move.
        toolbar.setVisibility(View.INVISIBLE);
    }

    /**
     * 显示Fragment
     */
    public void showFragment(Class<? extends Fragment> clz, Bundle bundle, String tag, boolean backStack) {
        android.support.v4.app.Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);

        // A fresh instance is built only when lookup by tag gives null or isDetached() is true. Otherwise
        // the existing fragment is reused without the new bundle.
        if (fragment == null || fragment.isDetached())
            fragment = Fragment.instantiate(this, clz.getName(), bundle);

        replaceFragment(fragment, tag, backStack);
    }

    /**
     * 加载Fragment
     */
    public void replaceFragment(Fragment f, String tag, boolean backStack) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.content_frame, f, tag);
        if (backStack)
            ft.addToBackStack("F#" + System.currentTimeMillis());
        // commit is asynchronous, so the replace takes effect after this method returns.
        ft.commit();
    }

}
