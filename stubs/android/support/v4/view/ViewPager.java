/*
 * Unlike the support library's ViewPager, which accepts any PagerAdapter, this pager takes only
 * the FragmentPagerAdapter stub. It moves between pages by jumping rather than animating. Pages
 * are created in populate, measured at their adapter width and laid out side by side. Scrolling
 * moves the view's scroll X, and listeners hear the scroll offsets, the selection and the drag
 * state.
 */
package android.support.v4.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the support library's ViewPager (android.support.v4.view.ViewPager) with the
 * members the app calls. A simple horizontal pager: it shows the fragments of an
 * android.support.v4.app.FragmentPagerAdapter side by side, keeps the current page and up to the offscreen
 * limit of neighbours on each side, and changes page by setCurrentItem or by a horizontal drag or
 * fling. Every listener added with addOnPageChangeListener hears the page changes.
 */
public class ViewPager extends ViewGroup {

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    /**
     * Only idle and dragging exist. Unlike the support ViewPager, there is no settling state,
     * since a released drag jumps straight to its page.
     */
    private static final int SCROLL_STATE_IDLE = 0;
    private static final int SCROLL_STATE_DRAGGING = 1;
    private static final int MIN_FLING_DISTANCE_DIP = 25;

    private FragmentPagerAdapter adapter;
    private int curItem;
    private int offscreenPageLimit = 1;
    private boolean firstLayout = true;
    private final List<OnPageChangeListener> listeners = new ArrayList<OnPageChangeListener>();
    /** The page objects from the adapter, by position. */
    private final SparseArray<Object> pages = new SparseArray<Object>();
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataSetChanged();
        }
    };

    private final int touchSlop;
    private final int minFlingVelocity;
    private final int minFlingDistance;
    private VelocityTracker velocityTracker;
    private boolean dragging;
    private float downX;
    private float downY;
    private int downScrollX;

    public ViewPager(Context context) {
        this(context, null);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledPagingTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        minFlingDistance = (int) (MIN_FLING_DISTANCE_DIP * context.getResources().getDisplayMetrics().density);
    }

    public void setAdapter(FragmentPagerAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
            for (int i = 0; i < pages.size(); i++) {
                this.adapter.destroyItem(this, pages.keyAt(i), pages.valueAt(i));
            }
            this.adapter.finishUpdate(this);
            pages.clear();
            curItem = 0;
            scrollTo(0, 0);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
            boolean wasFirstLayout = firstLayout;
            firstLayout = true;
            if (!wasFirstLayout) {
                populate();
            } else {
                requestLayout();
            }
        }
    }

    public FragmentPagerAdapter getAdapter() {
        return adapter;
    }

    /** Every added listener hears the changes. */
    public void addOnPageChangeListener(OnPageChangeListener listener) {
        listeners.add(listener);
    }

    public int getCurrentItem() {
        return curItem;
    }

    /**
     * Jumps straight to the page even once laid out, whereas the support ViewPager's one-argument
     * setCurrentItem scrolls smoothly.
     */
    public void setCurrentItem(int item) {
        setCurrentItemInternal(item, false);
    }

    public void setOffscreenPageLimit(int limit) {
        if (limit < 1) {
            limit = 1;
        }
        if (limit != offscreenPageLimit) {
            offscreenPageLimit = limit;
            populate();
        }
    }

    private void setCurrentItemInternal(int item, boolean always) {
        if (adapter == null || adapter.getCount() <= 0) {
            return;
        }
        if (!always && curItem == item && pages.size() != 0) {
            return;
        }
        item = Math.max(0, Math.min(item, adapter.getCount() - 1));
        boolean dispatchSelected = curItem != item;
        curItem = item;
        if (firstLayout) {
            if (dispatchSelected) {
                dispatchSelected(item);
            }
            requestLayout();
        } else {
            populate();
            if (dispatchSelected) {
                dispatchSelected(item);
            }
            int destX = pageOffset(item);
            scrollTo(destX, 0);
            pageScrolled(destX);
        }
    }

    private void dataSetChanged() {
        int count = adapter.getCount();
        curItem = Math.max(0, Math.min(curItem, count - 1));
        if (!firstLayout) {
            populate();
        }
        requestLayout();
    }

    /**
     * Brings the pages in range of the current item into the pager and takes the others out. Waits
     * until the pager is attached, so the page fragments find it.
     */
    private void populate() {
        if (adapter == null || getWindowToken() == null) {
            return;
        }
        int count = adapter.getCount();
        int start = Math.max(0, curItem - offscreenPageLimit);
        int end = Math.min(count - 1, curItem + offscreenPageLimit);
        for (int i = pages.size() - 1; i >= 0; i--) {
            int position = pages.keyAt(i);
            if (position < start || position > end) {
                adapter.destroyItem(this, position, pages.valueAt(i));
                pages.removeAt(i);
            }
        }
        for (int position = start; position <= end; position++) {
            if (pages.get(position) == null) {
                pages.put(position, adapter.instantiateItem(this, position));
            }
        }
        if (count > 0) {
            adapter.setPrimaryItem(this, curItem, pages.get(curItem));
        }
        adapter.finishUpdate(this);
    }

    private int clientWidth() {
        return getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int pageWidth(int position) {
        return (int) (clientWidth() * adapter.getPageWidth(position));
    }

    /** Left edge of a page, counted from the left edge of page 0. */
    private int pageOffset(int position) {
        int offset = 0;
        for (int i = 0; i < position; i++) {
            offset += pageWidth(i);
        }
        return offset;
    }

    private int positionForChild(View child) {
        for (int i = 0; i < pages.size(); i++) {
            if (adapter.isViewFromObject(child, pages.valueAt(i))) {
                return pages.keyAt(i);
            }
        }
        return -1;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        firstLayout = true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        populate();
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                int position = positionForChild(child);
                int width = position >= 0 ? pageWidth(position) : clientWidth();
                child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int position = positionForChild(child);
            if (child.getVisibility() != GONE && position >= 0) {
                int left = getPaddingLeft() + pageOffset(position);
                child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(),
                        getPaddingTop() + child.getMeasuredHeight());
            }
        }
        if (!dragging && adapter != null && adapter.getCount() > 0) {
            int destX = pageOffset(curItem);
            if (firstLayout || getScrollX() != destX) {
                scrollTo(destX, 0);
                pageScrolled(destX);
            }
        }
        firstLayout = false;
    }

    /** Tells the listeners which page the left edge shows and how far it is scrolled past it. */
    private void pageScrolled(int scrollX) {
        int count = adapter.getCount();
        int position = 0;
        while (position < count - 1 && pageOffset(position + 1) <= scrollX) {
            position++;
        }
        int offsetPixels = scrollX - pageOffset(position);
        int width = pageWidth(position);
        float offset = width > 0 ? (float) offsetPixels / width : 0;
        for (OnPageChangeListener listener : new ArrayList<OnPageChangeListener>(listeners)) {
            listener.onPageScrolled(position, offset, offsetPixels);
        }
    }

    private void dispatchSelected(int position) {
        for (OnPageChangeListener listener : new ArrayList<OnPageChangeListener>(listeners)) {
            listener.onPageSelected(position);
        }
    }

    private void dispatchState(int state) {
        for (OnPageChangeListener listener : new ArrayList<OnPageChangeListener>(listeners)) {
            listener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downScrollX = getScrollX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    startDragIfHorizontal(ev);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (adapter == null || adapter.getCount() == 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downScrollX = getScrollX();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    startDragIfHorizontal(ev);
                }
                if (dragging) {
                    int maxScroll = pageOffset(adapter.getCount() - 1);
                    int scrollX = (int) (downScrollX - (ev.getX() - downX));
                    scrollX = Math.max(0, Math.min(scrollX, maxScroll));
                    scrollTo(scrollX, 0);
                    pageScrolled(scrollX);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000);
                    endDrag(targetPage((int) velocityTracker.getXVelocity(), (int) (ev.getX() - downX)));
                }
                recycleVelocityTracker();
                break;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    endDrag(curItem);
                }
                recycleVelocityTracker();
                break;
        }
        return true;
    }

    private void startDragIfHorizontal(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - downX);
        float dy = Math.abs(ev.getY() - downY);
        if (dx > touchSlop && dx * 0.5f > dy) {
            dragging = true;
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            dispatchState(SCROLL_STATE_DRAGGING);
        }
    }

    /** A fling goes one page in its direction; a slow drag keeps the page that shows the most. */
    private int targetPage(int velocity, int deltaX) {
        int scrollX = getScrollX();
        int position = 0;
        while (position < adapter.getCount() - 1 && pageOffset(position + 1) <= scrollX) {
            position++;
        }
        int width = pageWidth(position);
        float offset = width > 0 ? (float) (scrollX - pageOffset(position)) / width : 0;
        if (Math.abs(velocity) > minFlingVelocity && Math.abs(deltaX) > minFlingDistance) {
            return velocity > 0 ? position : position + 1;
        }
        return offset >= 0.5f ? position + 1 : position;
    }

    /**
     * The page is set at once and idle is reported right away, whereas the support ViewPager
     * reports settling and animates first.
     */
    private void endDrag(int item) {
        dragging = false;
        setCurrentItemInternal(item, true);
        dispatchState(SCROLL_STATE_IDLE);
    }

    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }
}
