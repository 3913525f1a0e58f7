package android.support.v4.app;

import android.app.FragmentTransaction;

/**
 * Stand-in for the support library's FragmentTransaction (android.support.v4.app.t) under the
 * shortened names the app calls. It wraps a framework android.app.FragmentTransaction.
 */
public class t {

    private final FragmentTransaction transaction;

    t(FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    /** replace(int, Fragment, String). */
    public t b(int containerViewId, Fragment fragment, String tag) {
        transaction.replace(containerViewId, fragment, tag);
        return this;
    }

    /** addToBackStack(String). */
    public t a(String name) {
        transaction.addToBackStack(name);
        return this;
    }

    /** commit(). */
    public int c() {
        return transaction.commit();
    }
}
