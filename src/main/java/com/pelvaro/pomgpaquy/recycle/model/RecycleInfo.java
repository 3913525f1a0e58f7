package com.pelvaro.pomgpaquy.recycle.model;

/**
 * Describes one app in a recycle list. Each instance carries its own checked flag for selection.
 */
public class RecycleInfo {
    public int id;
    public String name;
    public String packageName;
    public String versionName;
    public long size;
    public int versionCode;
    public boolean checked;
    public int status;
    public long lastUpdated;
    public String label;
    public long cacheSize;
    /**
     * Whether the entry is selected in the image and recycle lists.
     */
    public boolean system;
    /**
     * Index of the entry across all groups of a list.
     */
    public int type;
    /**
     * Index of the entry's group.
     */
    public int idGroup;
    public String path;
}
