package com.pelvaro.pomgpaquy.main.drawer;

import com.pelvaro.pomgpaquy.base.BaseDrawerActivity.OnItemClickListener;

/**
 * Holder for one drawer menu entry; fields are public and set directly.
 */
public class DrawerItem {
    // Menu名称
    public String title;
    public int iconRes;
    // Menu选中
    public boolean checked;
    // Menu点击回调
    public OnItemClickListener callback;

    public DrawerItem() {
    }

    /**
     * Sets only the title; iconRes stays 0, checked false and callback null.
     */
    public DrawerItem(String title) {
        this.title = title;
    }
}
