package android.support.v4.app;

import android.app.FragmentManager;

/**
 * Stand-in for the support library's FragmentManager (android.support.v4.app.p) under the
 * shortened names the app calls. It wraps a framework android.app.FragmentManager.
 */
public class p {

    final FragmentManager manager;

    p(FragmentManager manager) {
        this.manager = manager;
    }

    /** beginTransaction(). */
    public t a() {
        return new t(manager.beginTransaction());
    }

    /** findFragmentByTag(String). */
    public Fragment a(String tag) {
        return (Fragment) manager.findFragmentByTag(tag);
    }

    public Fragment findFragmentByTag(String tag) {
        return a(tag);
    }

    /** findFragmentById(int). */
    public Fragment a(int id) {
        return (Fragment) manager.findFragmentById(id);
    }

    public Fragment findFragmentById(int id) {
        return a(id);
    }

    /** popBackStack(). */
    public void c() {
        manager.popBackStack();
    }

    /** getBackStackEntryCount(). */
    public int d() {
        return manager.getBackStackEntryCount();
    }
}
