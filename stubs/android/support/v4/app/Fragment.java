package android.support.v4.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the support library's Fragment (android.support.v4.app.Fragment) under the
 * shortened names the app calls. It hands on to the framework's android.app.Fragment: each
 * framework lifecycle method runs the framework's own work and then the shortened hook, so
 * subclasses may override either name.
 */
public class Fragment extends android.app.Fragment {

    private p childManager;

    /** instantiate(Context, String, Bundle). */
    public static Fragment a(Context context, String fname, Bundle args) {
        return (Fragment) instantiate(context, fname, args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        c(savedInstanceState);
    }

    /** onCreate hook. */
    public void c(Bundle savedInstanceState) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    /** onCreateView hook; no view by default. */
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        e(savedInstanceState);
    }

    /** onActivityCreated hook. */
    public void e(Bundle savedInstanceState) {
    }

    @Override
    public void onStart() {
        super.onStart();
        k();
    }

    /** onStart hook. */
    public void k() {
    }

    @Override
    public void onResume() {
        super.onResume();
        l();
    }

    /** onResume hook. */
    public void l() {
    }

    @Override
    public void onPause() {
        super.onPause();
        m();
    }

    /** onPause hook. */
    public void m() {
    }

    @Override
    public void onStop() {
        super.onStop();
        n();
    }

    /** onStop hook. */
    public void n() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        o();
    }

    /** onDestroyView hook. */
    public void o() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        p();
    }

    /** onDestroy hook. */
    public void p() {
    }

    @Override
    public void onDetach() {
        super.onDetach();
        r();
    }

    /** onDetach hook. */
    public void r() {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return a(item);
    }

    /** onOptionsItemSelected hook; not handled by default. */
    public boolean a(MenuItem item) {
        return false;
    }

    /** getString(int). */
    public final String a(int resId) {
        return getString(resId);
    }

    /** getString(int, Object...). */
    public final String a(int resId, Object... formatArgs) {
        return getString(resId, formatArgs);
    }

    /** startActivity(Intent). */
    public void a(Intent intent) {
        startActivity(intent);
    }

    /** getArguments(). */
    public final Bundle b() {
        return getArguments();
    }

    /** getActivity(), as the support library's FragmentActivity host. */
    public final FragmentActivity c() {
        return (FragmentActivity) getActivity();
    }

    /** getResources(). */
    public final Resources d() {
        return getResources();
    }

    /** getChildFragmentManager(), for pagers inside this fragment. */
    public final p e() {
        if (childManager == null) {
            childManager = new p(getChildFragmentManager());
        }
        return childManager;
    }

    /** isAdded(). */
    public final boolean f() {
        return isAdded();
    }

    /** isDetached(). */
    public final boolean h() {
        return isDetached();
    }

    /** setHasOptionsMenu(boolean). */
    public void b(boolean hasMenu) {
        setHasOptionsMenu(hasMenu);
    }

    /** getLayoutInflater(Bundle), the support library's name for the fragment's inflater. */
    public LayoutInflater getLayoutInflater(Bundle savedInstanceState) {
        return getLayoutInflater();
    }

    /** getLayoutInflater(Bundle). */
    public LayoutInflater b(Bundle savedInstanceState) {
        return getLayoutInflater(savedInstanceState);
    }
}
