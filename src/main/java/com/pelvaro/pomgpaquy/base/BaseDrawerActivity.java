/*
 * Base screen with a toolbar, a left navigation drawer and a content_frame that shows one fragment
 * at a time. onCreate configures the toolbar and the drawer toggle, then fills the drawer list
 * with five DrawerItem entries. Their callbacks either swap the content fragment or open other
 * screens. Each drawer row carries its DrawerItem as a view tag, and the activity itself is the
 * row click listener, so clicks are routed by tag rather than by list position. Back presses pop
 * the fragment back stack, return to the home ViewPagerFragment, and need a second press within
 * four seconds to leave.
 */
package com.pelvaro.pomgpaquy.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvaro.pomgpaquy.R;
import com.pelvaro.pomgpaquy.device.DeviceInfoFragment;
import com.pelvaro.pomgpaquy.main.ViewPagerFragment;
import com.pelvaro.pomgpaquy.main.drawer.DrawerItem;
import com.pelvaro.pomgpaquy.util.ActivityLauncher;
import com.pelvaro.pomgpaquy.util.FlurryHelper;

import java.util.ArrayList;
import java.util.List;

public class BaseDrawerActivity extends AppCompatActivity implements View.OnClickListener {

    private DrawerLayout drawerLayout;
    private ListView drawerList;
    private android.support.v7.app.ActionBarDrawerToggle drawerToggle;
    private DrawerAdapter drawerAdapter;
    /**
     * Set only by openDrawer and closeDrawer; a swipe on the drawer does not update it.
     */
    private boolean drawerOpen = false;

    /**
     * Created in setupDrawer and shared with the adapter. Setting checked on these objects changes
     * what the list draws after notifyDataSetChanged.
     */
    private List<DrawerItem> navItems = null;

    /**
     * Time in milliseconds of the last back press that showed the exit toast; 0 means none yet.
     */
    private long lastBackTime = 0;

    public Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_drawer_layout);
        // initToolbar assigns drawerLayout and toolbar, which the toggle, openDrawer and
        // closeDrawer need, so it runs right after the layout is set.
        initToolbar();
        setupDrawer();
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

    private void setupDrawer() {
        // 分别设置主页侧边栏内容
        drawerList = (ListView) findViewById(R.id.left_drawer);

        // 添加头布局
        View headerView = createDrawerHeader();
        // The header is added before setAdapter, as older platform versions require. It takes list
        // position 0, but rows are dispatched through their DrawerItem tags, so the shift does not
        // affect clicks.
        if (headerView != null)
            drawerList.addHeaderView(headerView);

        navItems = new ArrayList<DrawerItem>();

        buildNavItems();

        // The adapter keeps the same list object, so later changes to navItems show without a new
        // adapter.
        drawerAdapter = new DrawerAdapter(navItems);
        drawerList.setAdapter(drawerAdapter);
    }

    private View createDrawerHeader() {
        return getLayoutInflater().inflate(R.layout.home_drawer_header, null);
    }

    public void initToolbar() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.setNavigationIcon(R.drawable.toolbar_slide);
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDrawer();
            }
        });

        // 让Drawer上的Toggle和布局关联
        // 用于设置Action Bar上Toggle变成带箭头的图标
        drawerToggle = new android.support.v7.app.ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };
        drawerToggle.syncState();
        drawerLayout.setDrawerListener(drawerToggle);
    }

    @Override
    public void onClick(View v) {

        // The tag is the DrawerItem that getView stored on the row's container. A null tag or a
        // null callback is ignored. The drawer closes before the callback runs, and the callback
        // gets null instead of the clicked view.
        DrawerItem navItem = (DrawerItem) v.getTag();
        if (navItem != null && navItem.callback != null) {
            closeDrawer();
            navItem.callback.onItemClick(null);
        }
    }

    /**
     * Caches the row's child views on the recycled view's tag, so getView skips findViewById after
     * the first inflation.
     */
    static class ViewHolder {
        LinearLayout container;
        TextView title;
        ImageView icon;
    }

    public class DrawerAdapter extends BaseAdapter {

        private List<DrawerItem> items;

        public DrawerAdapter(List<DrawerItem> items) {
            super();
            this.items = items;
        }

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns null when position is past the end of the list.
            return items != null && position < items.size() ? items.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.drawer_list_item_slide, null);
                holder.title = (TextView) convertView.findViewById(R.id.slide_name);
                holder.icon = (ImageView) convertView.findViewById(R.id.slide_icon);
                holder.container = (LinearLayout) convertView.findViewById(R.id.item_layout);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The click listener and tag are set on every bind because a recycled row may now show
            // a different DrawerItem.
            holder.container.setOnClickListener(BaseDrawerActivity.this);
            DrawerItem navItem = items.get(position);

            // The checked item gets list_default_bg and the others get home_color_header_bg, so
            // the selected entry stands out after selectNavItem refreshes the list.
            if (navItem.checked) {
                holder.container.setBackgroundResource(R.color.list_default_bg);
            } else {
                holder.container.setBackgroundResource(R.drawable.home_color_header_bg);
            }
            holder.container.setTag(navItem);
            holder.title.setText(navItem.title);
            holder.icon.setImageResource(navItem.iconRes);
            return convertView;
        }

    }

    private void buildNavItems() {
        // Each callback passes its own item to selectNavItem, so that item becomes the checked
        // one. Only the home item starts checked.
        DrawerItem mainItem = new DrawerItem(getString(R.string.home));
        mainItem.iconRes = R.mipmap.ic_home_normal;
        mainItem.checked = true;
        mainItem.callback = new OnItemClickListener() {

            @Override
            public void onItemClick(View view) {
                // Shows the home pager without a back-stack entry; an existing instance under its
                // class-name tag is reused.
                selectNavItem(mainItem);
                FlurryHelper.logEvent("slide_home_show");
                showFragment(ViewPagerFragment.class, null, ViewPagerFragment.class.getName(), false);
            }
        };

        DrawerItem infosItem = new DrawerItem(getString(R.string.infos));
        infosItem.iconRes = R.mipmap.ic_device_about_icon;
        infosItem.checked = false;
        infosItem.callback = new OnItemClickListener() {

            @Override
            public void onItemClick(View view) {
                selectNavItem(infosItem);
                FlurryHelper.logEvent("slide_device_show");
                showFragment(DeviceInfoFragment.class, null, DeviceInfoFragment.class.getName(), false);

            }
        };

        DrawerItem privacyItem = new DrawerItem(getString(R.string.privacy_policy));
        privacyItem.iconRes = R.mipmap.icon_privacy;
        privacyItem.checked = false;
        privacyItem.callback = new OnItemClickListener() {

            @Override
            public void onItemClick(View view) {
                // Privacy, feedback and family open other screens through ActivityLauncher but
                // still become the checked drawer entry.
                selectNavItem(privacyItem);
                ActivityLauncher.showPrivacyPolicy();
                FlurryHelper.logEvent("slide_privacy_show");
            }
        };

        DrawerItem feedbackItem = new DrawerItem(getString(R.string.feedback));
        feedbackItem.iconRes = R.mipmap.icon_feedback;
        feedbackItem.checked = false;
        feedbackItem.callback = new OnItemClickListener() {

            @Override
            public void onItemClick(View view) {
                selectNavItem(feedbackItem);
                ActivityLauncher.showFeedback();
                FlurryHelper.logEvent("slide_feedback_show");
            }
        };

        DrawerItem familyItem = new DrawerItem(getString(R.string.family));
        familyItem.iconRes = R.mipmap.ic_public;
        familyItem.checked = false;
        familyItem.callback = new OnItemClickListener() {

            @Override
            public void onItemClick(View view) {
                selectNavItem(familyItem);
                ActivityLauncher.showFamily();
                FlurryHelper.logEvent("slide_family_show");
            }
        };

        // The order of these add calls, not the order of creation, sets the drawer order: home,
        // device info, family, privacy, feedback.
        navItems.add(mainItem);
        navItems.add(infosItem);
        navItems.add(familyItem);
        navItems.add(privacyItem);
        navItems.add(feedbackItem);

    }

    private void selectNavItem(DrawerItem navItem) {
        if (navItems != null) {
            for (DrawerItem item : navItems) {
                // Items equal to navItem are checked and all others are cleared. Example: choosing
                // infos from [home checked, infos unchecked] leaves [home unchecked, infos
                // checked].
                if (item.equals(navItem)) {
                    item.checked = true;
                } else {
                    item.checked = false;
                }
            }
        }

        // Redraws the rows so the backgrounds set in getView follow the new checked flags.
        drawerAdapter.notifyDataSetChanged();
    }

    /**
     * Callback type for drawer entries; onClick always passes null as the view.
     */
    public interface OnItemClickListener {
        void onItemClick(View view);
    }

    /**
     * 显示Fragment主界面
     */
    public void showFragment(Class<? extends Fragment> clz, Bundle bundle, String tag, boolean backStack) {
        android.support.v4.app.Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);

        // A fresh instance is built from the class name with bundle only when lookup by tag gives
        // null or isDetached() is true.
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
        // commit is asynchronous, so the fragment manager shows the replace only after the pending
        // transaction runs.
        ft.commit();

    }

    public void openDrawer() {
        drawerOpen = true;
        drawerLayout.openDrawer(Gravity.START);
    }

    public void closeDrawer() {
        drawerOpen = false;
        drawerLayout.closeDrawer(Gravity.START);
    }

    @Override
    public void onBackPressed() {

        FragmentManager manager = getSupportFragmentManager();

        // When getBackStackEntryCount() is positive, popBackStack() pops one entry and the press is consumed.
        if (manager.getBackStackEntryCount() > 0) {
            manager.popBackStack();
            return;
        } else if (manager.getBackStackEntryCount() == 0) {

            if (isTaskRoot()) {
                Fragment currentFrag = manager.findFragmentById(R.id.content_frame);

                // Compares class names. If content_frame holds no fragment, this takes the
                // exit-toast path.
                if (currentFrag != null && !currentFrag.getClass().getName().equals(ViewPagerFragment.class.getName())) {
                    showFragment(ViewPagerFragment.class, null, ViewPagerFragment.class.getName(), false);
                    return;
                } else {
                    long currentTime = System.currentTimeMillis();
                    // Example: with lastBackTime 0, a press at 10000 ms gives 10000 > 4000, so the
                    // toast shows and lastBackTime becomes 10000. A press at 12500 gives 2500, so
                    // the method falls through to super.onBackPressed.
                    if (currentTime - lastBackTime > 4000L) {
                        lastBackTime = currentTime;
                        Toast.makeText(BaseDrawerActivity.this, getString(R.string.press_back_exit),
                                Toast.LENGTH_SHORT).show();
                        return;
                    }

                }
            } else {
                finish();
            }

        }
        super.onBackPressed();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
