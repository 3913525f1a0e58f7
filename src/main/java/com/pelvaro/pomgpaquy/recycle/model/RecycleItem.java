package com.pelvaro.pomgpaquy.recycle.model;

/**
 * One entry in a recycle list: where it sits, its date label, and whether the user ticked it.
 */
public class RecycleItem {
    public int position;
    public String dateLabel;
    public boolean checked;
    public int id;
    public String title;
}
