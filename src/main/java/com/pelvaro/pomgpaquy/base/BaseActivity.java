/*
 * Base screen with a toolbar that acts as the action bar and shows a back navigation icon, plus
 * helpers that put fragments into the content_frame container. Subclasses rely on the layout set
 * in onCreate to provide both the toolbar and the content_frame views.
 */
package com.pelvaro.pomgpaquy.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.pelvaro.pomgpaquy.R;

public class BaseActivity extends AppCompatActivity {

    public Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must come before initToolbar, which looks up R.id.toolbar in this layout.
        // Without it findViewById returns null and the toolbar calls fail.
        setContentView(R.layout.activity_base_layout);
        initToolbar();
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
            // The toolbar's navigation icon reports android.R.id.home, so the back arrow closes
            // this activity.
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

    public void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.setNavigationIcon(R.drawable.navigation_icon_back);
    }


    /**
     * 显示Fragment
     */
    public void showFragment(Class<? extends Fragment> clz, Bundle bundle, String tag, boolean backStack) {
        // Reuses the fragment found under tag unless the lookup gives null or isDetached() is true. A
        // reused fragment does not receive the new bundle.
        android.support.v4.app.Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);

        if (fragment == null || fragment.isDetached()){
            fragment = Fragment.instantiate(this, clz.getName(), bundle);
        }

        replaceFragment(fragment, tag, backStack);

    }

    /**
     * 加载Fragment
     */
    public void replaceFragment(Fragment f, String tag, boolean backStack) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.content_frame, f, tag);
        // With backStack true, Back undoes the replace. The entry name is F# followed by the
        // current time in milliseconds.
        if (backStack)
            ft.addToBackStack("F#" + System.currentTimeMillis());
        // commit schedules the transaction asynchronously, so the new fragment is not yet attached
        // when this method returns.
        ft.commit();
    }

}
