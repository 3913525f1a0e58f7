package android.support.v4.app;

import android.app.Activity;

/**
 * Stand-in for the support library's FragmentActivity (android.support.v4.app.FragmentActivity)
 * with the members the app calls. It hands on to android.app.Activity; the support fragment
 * manager wraps the activity's framework fragment manager.
 */
public class FragmentActivity extends Activity {

    private FragmentManager supportManager;

    public FragmentManager getSupportFragmentManager() {
        if (supportManager == null) {
            supportManager = new FragmentManager(getFragmentManager());
        }
        return supportManager;
    }
}
