package android.support.v7.app;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;

/**
 * Stand-in for the support library's AppCompatActivity (android.support.v7.app.AppCompatActivity)
 * with the members the app calls. It hands on to android.app.Activity (through
 * FragmentActivity); the activities use a theme without a window action bar.
 */
public class AppCompatActivity extends FragmentActivity {

    /**
     * The toolbar becomes the action bar, so its navigation click
     * reaches onOptionsItemSelected with android.R.id.home.
     */
    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }
}
