package android.support.v7.app;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;

/**
 * Stand-in for the support library's ActionBarDrawerToggle
 * (android.support.v7.app.ActionBarDrawerToggle) with the members the app calls. It listens to
 * the drawer and keeps the toolbar's navigation button described as what a click on it would do
 * (open or close the drawer); the toolbar's icon and click listener stay as the activity sets
 * them.
 */
public class ActionBarDrawerToggle implements DrawerLayout.DrawerListener {

    private final Toolbar toolbar;
    private final int openDrawerContentDescRes;
    private final int closeDrawerContentDescRes;
    private boolean drawerOpen;

    public ActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar, int openDrawerContentDescRes,
            int closeDrawerContentDescRes) {
        this.toolbar = toolbar;
        this.openDrawerContentDescRes = openDrawerContentDescRes;
        this.closeDrawerContentDescRes = closeDrawerContentDescRes;
    }

    public void syncState() {
        toolbar.setNavigationContentDescription(drawerOpen ? closeDrawerContentDescRes : openDrawerContentDescRes);
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        drawerOpen = true;
        syncState();
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        drawerOpen = false;
        syncState();
    }
}
