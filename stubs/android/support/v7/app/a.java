package android.support.v7.app;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;

/**
 * Stand-in for the support library's ActionBarDrawerToggle (android.support.v7.app.a) under the
 * shortened names the app calls. It listens to the drawer and keeps the toolbar's navigation
 * button described as what a click on it would do (open or close the drawer); the toolbar's icon
 * and click listener stay as the activity sets them.
 */
public class a implements DrawerLayout.DrawerListener {

    private final Toolbar toolbar;
    private final int openDrawerContentDescRes;
    private final int closeDrawerContentDescRes;
    private boolean drawerOpen;

    public a(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar, int openDrawerContentDescRes,
            int closeDrawerContentDescRes) {
        this.toolbar = toolbar;
        this.openDrawerContentDescRes = openDrawerContentDescRes;
        this.closeDrawerContentDescRes = closeDrawerContentDescRes;
    }

    /** syncState(). */
    public void a() {
        toolbar.setNavigationContentDescription(drawerOpen ? closeDrawerContentDescRes : openDrawerContentDescRes);
    }

    /** onDrawerOpened(View). */
    @Override
    public void a(View drawerView) {
        drawerOpen = true;
        a();
    }

    /** onDrawerClosed(View). */
    @Override
    public void b(View drawerView) {
        drawerOpen = false;
        a();
    }
}
