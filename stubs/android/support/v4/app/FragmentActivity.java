package android.support.v4.app;

import android.app.Activity;

/**
 * Stand-in for the support library's FragmentActivity (android.support.v4.app.FragmentActivity)
 * under the shortened names the app calls. It hands on to android.app.Activity; the support
 * fragment manager wraps the activity's framework fragment manager.
 */
public class FragmentActivity extends Activity {

    private p supportManager;

    /** getSupportFragmentManager(). */
    public p e() {
        if (supportManager == null) {
            supportManager = new p(getFragmentManager());
        }
        return supportManager;
    }

    public p getSupportFragmentManager() {
        return e();
    }
}
