/*
 * Places one content child and drawers at the left or right edge, snapping a drawer fully open or
 * fully closed with an instant relayout; unlike the support library's DrawerLayout, there is no
 * slide animation and no edge swipe, so a drawer opens only through openDrawer.
 */
package android.support.v4.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the support library's DrawerLayout (android.support.v4.widget.DrawerLayout) with
 * the members the app calls. The first child without a layout_gravity is the content and
 * fills the layout; a child with layout_gravity start (or end) is a drawer at that edge, hidden
 * while closed and drawn over the dimmed content while open. A tap on the content beside an open
 * drawer closes it.
 */
public class DrawerLayout extends ViewGroup {

    /**
     * The support library's DrawerListener also declares onDrawerSlide and onDrawerStateChanged;
     * this stub declares only these two.
     */
    public interface DrawerListener {
        void onDrawerOpened(View drawerView);

        void onDrawerClosed(View drawerView);
    }

    private static final int SCRIM_COLOR = 0x99000000;

    private DrawerListener listener;
    private boolean closeOnUp;

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawerListener(DrawerListener listener) {
        this.listener = listener;
    }

    public void openDrawer(int gravity) {
        View drawer = findDrawer(gravity);
        if (drawer == null) {
            throw new IllegalArgumentException("No drawer view found with gravity " + gravity);
        }
        LayoutParams lp = (LayoutParams) drawer.getLayoutParams();
        if (!lp.open) {
            lp.open = true;
            drawer.setVisibility(VISIBLE);
            requestLayout();
            invalidate();
            // The listener is called at once here, while the support library calls onDrawerOpened
            // only after the slide animation settles.
            if (listener != null) {
                listener.onDrawerOpened(drawer);
            }
        }
    }

    public void closeDrawer(int gravity) {
        View drawer = findDrawer(gravity);
        if (drawer == null) {
            throw new IllegalArgumentException("No drawer view found with gravity " + gravity);
        }
        close(drawer);
    }

    private void close(View drawer) {
        LayoutParams lp = (LayoutParams) drawer.getLayoutParams();
        if (lp.open) {
            lp.open = false;
            drawer.setVisibility(INVISIBLE);
            requestLayout();
            invalidate();
            if (listener != null) {
                listener.onDrawerClosed(drawer);
            }
        }
    }

    private int absoluteEdge(int gravity) {
        return Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
    }

    private boolean isDrawer(View child) {
        int edge = absoluteEdge(((LayoutParams) child.getLayoutParams()).gravity);
        return edge == Gravity.LEFT || edge == Gravity.RIGHT;
    }

    private View findDrawer(int gravity) {
        int edge = absoluteEdge(gravity);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (isDrawer(child) && absoluteEdge(((LayoutParams) child.getLayoutParams()).gravity) == edge) {
                return child;
            }
        }
        return null;
    }

    private View openDrawer() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (isDrawer(child) && ((LayoutParams) child.getLayoutParams()).open) {
                return child;
            }
        }
        return null;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (isDrawer(child) && !((LayoutParams) child.getLayoutParams()).open) {
                child.setVisibility(INVISIBLE);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure spec modes are ignored here, whereas the support library throws
        // IllegalArgumentException outside edit mode unless both specs are EXACTLY.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            // The support library keeps a minimum margin beside a drawer when measuring it, so
            // some content stays visible; here a match_parent drawer can take the whole width.
            if (isDrawer(child)) {
                child.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                                lp.leftMargin + lp.rightMargin, lp.width),
                        MeasureSpec.makeMeasureSpec(height - lp.topMargin - lp.bottomMargin, MeasureSpec.EXACTLY));
            } else {
                child.measure(MeasureSpec.makeMeasureSpec(width - lp.leftMargin - lp.rightMargin, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height - lp.topMargin - lp.bottomMargin, MeasureSpec.EXACTLY));
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth();
            int left;
            if (!isDrawer(child)) {
                left = lp.leftMargin;
            } else if (absoluteEdge(lp.gravity) == Gravity.LEFT) {
                left = lp.open ? 0 : -childWidth;
            } else {
                left = lp.open ? width - childWidth : width;
            }
            child.layout(left, lp.topMargin, left + childWidth, lp.topMargin + child.getMeasuredHeight());
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean result = super.drawChild(canvas, child, drawingTime);
        if (!isDrawer(child) && openDrawer() != null) {
            canvas.save();
            canvas.clipRect(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
            canvas.drawColor(SCRIM_COLOR);
            canvas.restore();
        }
        return result;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            View drawer = openDrawer();
            closeOnUp = drawer != null && !(ev.getX() >= drawer.getLeft() && ev.getX() < drawer.getRight());
        }
        return closeOnUp;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP && closeOnUp) {
            View drawer = openDrawer();
            if (drawer != null) {
                close(drawer);
            }
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            closeOnUp = false;
        }
        return true;
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams ? new LayoutParams((MarginLayoutParams) p) : new LayoutParams(p);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    /** Margins plus the layout_gravity that marks a drawer, and whether it is open. */
    public static class LayoutParams extends MarginLayoutParams {
        public int gravity = Gravity.NO_GRAVITY;
        boolean open;

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
            TypedArray a = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.layout_gravity});
            gravity = a.getInt(0, Gravity.NO_GRAVITY);
            a.recycle();
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}
