package android.support.v4.app;

import android.app.FragmentTransaction;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the support library's FragmentPagerAdapter (android.support.v4.app.s) under the
 * shortened names the app calls. Each page is a fragment added to the pager view (which needs an
 * id) through the given fragment manager under the tag "android:switcher:" + viewId + ":" +
 * position; pages that leave the pager are detached and attached again when they come back.
 * The public methods with long names are what android.support.v4.view.ViewPager calls.
 */
public abstract class s {

    private final p fragmentManager;
    private final DataSetObservable observable = new DataSetObservable();
    private FragmentTransaction curTransaction;
    private Fragment currentPrimaryItem;

    public s(p fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    /** getItem(int): builds the page fragment. */
    public abstract Fragment a(int position);

    /** getCount(). */
    public abstract int b();

    /** getPageTitle(int). */
    public CharSequence b(int position) {
        return null;
    }

    /** getPageWidth(int), as a share of the pager width. */
    public float c(int position) {
        return 1.0f;
    }

    /** notifyDataSetChanged(). */
    public void c() {
        observable.notifyChanged();
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }

    /** Adds (or attaches again) the fragment of the page; the change runs in finishUpdate. */
    public Object instantiateItem(ViewGroup container, int position) {
        if (container.getId() == View.NO_ID) {
            throw new IllegalStateException("ViewPager with adapter " + this + " requires a view id");
        }
        if (curTransaction == null) {
            curTransaction = fragmentManager.manager.beginTransaction();
        }
        String name = "android:switcher:" + container.getId() + ":" + position;
        Fragment fragment = fragmentManager.a(name);
        if (fragment != null) {
            curTransaction.attach(fragment);
        } else {
            fragment = a(position);
            curTransaction.add(container.getId(), fragment, name);
        }
        if (fragment != currentPrimaryItem) {
            fragment.setMenuVisibility(false);
        }
        return fragment;
    }

    /** Detaches the fragment of a page that left the pager. */
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (curTransaction == null) {
            curTransaction = fragmentManager.manager.beginTransaction();
        }
        curTransaction.detach((Fragment) object);
    }

    /** Only the current page's fragment shows and handles its options menu. */
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != currentPrimaryItem) {
            if (currentPrimaryItem != null) {
                currentPrimaryItem.setMenuVisibility(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
            }
            currentPrimaryItem = fragment;
        }
    }

    /** Runs the pending adds, attaches and detaches at once, so the page views are in place. */
    public void finishUpdate(ViewGroup container) {
        if (curTransaction != null) {
            curTransaction.commitNowAllowingStateLoss();
            curTransaction = null;
        }
    }

    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }
}
