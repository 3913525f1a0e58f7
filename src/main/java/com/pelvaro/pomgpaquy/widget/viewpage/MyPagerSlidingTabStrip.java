/*
 * Scrollable row of title tabs that follows a ViewPager. setViewPager stores the pager, registers
 * a page listener and builds one TextView tab per adapter page; tapping a tab calls setCurrentItem
 * on the pager. During a swipe the listener stores the page and fraction, and onDraw slides the
 * underline between the two tabs; on selection the tab styles are refreshed and the strip scrolls
 * the chosen tab into view. setShouldExpand rebuilds the tabs once a pager is set, so it can be
 * called before or after it.
 */
package com.pelvaro.pomgpaquy.widget.viewpage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvaro.pomgpaquy.R;

/**
 * One tab per page title of a ViewPager's adapter. A tap selects that page; the tab of the current
 * page is highlighted and underlined. The strip adds its own page listener, next to any others.
 */
public class MyPagerSlidingTabStrip extends HorizontalScrollView {

    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint();
    private final int indicatorHeight;
    private final int tabPadding;

    private ViewPager pager;
    private boolean shouldExpand;
    // page under the indicator while scrolling and how far it is moved towards the next one
    private int scrollPosition;
    private float scrollOffset;
    private int selectedPosition;

    public MyPagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);

        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        // With setFillViewport the container is at least as wide as the strip, which lets weighted
        // tabs share that width.
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        indicatorPaint.setColor(context.getResources().getColor(R.color.tab_indicator));
        indicatorHeight = dp(3);
        tabPadding = dp(16);
    }

    /**
     * The float result is truncated; e.g. 3 dp at density 1.5 gives 4.5 and becomes 4 pixels.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    /**
     * true: the tabs share the strip's width equally; false: each tab is as wide as its title.
     */
    public void setShouldExpand(boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
        if (pager != null) {
            notifyDataSetChanged();
        }
    }

    /**
     * Builds the tabs from the pager's adapter, which must be set, and follows the pager's pages.
     */
    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        // addOnPageChangeListener keeps existing listeners; calling setViewPager again adds
        // another listener.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                scrollPosition = position;
                scrollOffset = positionOffset;
                // Only the underline moves during a swipe, so a redraw is enough; tab colors
                // change on selection.
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                selectedPosition = position;
                scrollPosition = position;
                scrollOffset = 0f;
                updateTabStyles();
                View tab = tabsContainer.getChildAt(position);
                if (tab != null) {
                    // Scrolls so the selected tab's left edge sits at the strip's start, clamped
                    // by the scroll view at the ends.
                    smoothScrollTo(tab.getLeft(), 0);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        notifyDataSetChanged();
    }

    private void notifyDataSetChanged() {
        // All tabs are removed and rebuilt, so their order always matches the adapter's page
        // order.
        tabsContainer.removeAllViews();
        FragmentPagerAdapter adapter = pager.getAdapter();
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setPadding(tabPadding, 0, tabPadding, 0);
            tab.setFocusable(true);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            // Expanded tabs get width 0 and weight 1, so the container splits its width equally
            // among them.
            LinearLayout.LayoutParams params = shouldExpand
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            tabsContainer.addView(tab, params);
        }
        // Starts from the pager's current page, so the highlight is right even before any page
        // change.
        selectedPosition = pager.getCurrentItem();
        scrollPosition = selectedPosition;
        scrollOffset = 0f;
        updateTabStyles();
    }

    private void updateTabStyles() {
        int normal = getResources().getColor(R.color.tab_text_normal);
        int selected = getResources().getColor(R.color.tab_text_selected);
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            // The selected flag lets a state-list background on a tab react as well as the text
            // color.
            tab.setSelected(i == selectedPosition);
            tab.setTextColor(i == selectedPosition ? selected : normal);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // No tab exists before the pager is set or when the adapter has no pages, so nothing is
        // drawn.
        View tab = tabsContainer.getChildAt(scrollPosition);
        if (tab == null) {
            return;
        }
        float left = tab.getLeft();
        float right = tab.getRight();
        View next = tabsContainer.getChildAt(scrollPosition + 1);
        if (scrollOffset > 0f && next != null) {
            // Edges move toward the next tab in proportion to the offset; e.g. tab 0 spanning 0 to
            // 100, tab 1 spanning 100 to 250, offset 0.5 gives 50 to 175.
            left += (next.getLeft() - left) * scrollOffset;
            right += (next.getRight() - right) * scrollOffset;
        }
        // The underline sits in the bottom indicatorHeight pixels of the strip.
        canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
    }
}
