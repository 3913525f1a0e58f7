package com.pelvaro.pomgpaquy.recycle.model;

/**
 * One entry in a recycle list: where it sits, its path, and whether the user ticked it.
 */
public class RecycleItem {
    public int position;
    public String path;
    public boolean checked;
    public int id;
    public String title;
}
