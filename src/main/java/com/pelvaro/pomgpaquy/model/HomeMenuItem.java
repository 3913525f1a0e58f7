package com.pelvaro.pomgpaquy.model;

/**
 * One entry of the home menu grid: icon, title and what a tap does.
 */
public class HomeMenuItem {
    public int iconRes;
    public String title;
    public MenuItemClickListener listener;

    public void setListener(MenuItemClickListener listener) {
        this.listener = listener;
    }

    public interface MenuItemClickListener {
        void onClick();
    }
}
