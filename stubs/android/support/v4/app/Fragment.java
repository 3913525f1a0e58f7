package android.support.v4.app;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

/**
 * Stand-in for the support library's Fragment (android.support.v4.app.Fragment). It hands on to
 * the framework's android.app.Fragment, whose lifecycle methods and members the app calls under
 * the same names.
 */
public class Fragment extends android.app.Fragment {

    public static Fragment instantiate(Context context, String fname, Bundle args) {
        return (Fragment) android.app.Fragment.instantiate(context, fname, args);
    }

    /** The support library's name for the fragment's inflater. */
    public LayoutInflater getLayoutInflater(Bundle savedInstanceState) {
        return getLayoutInflater();
    }
}
