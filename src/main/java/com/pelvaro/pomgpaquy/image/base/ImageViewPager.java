/*
 * ViewPager used by the image viewer's layout. Both constructors pass straight to ViewPager, so it
 * can be created in code or inflated from XML.
 */
package com.pelvaro.pomgpaquy.image.base;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 拦截触摸事件时忽略 IllegalArgumentException，不拦截事件
 */
public class ImageViewPager extends ViewPager {

    public ImageViewPager(Context context) {
        super(context);
    }

    public ImageViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        try {
            return super.onInterceptTouchEvent(event);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            // Returning false means the pager does not claim this touch, so it goes on to the page
            // content.
            return false;
        }
    }
}
