package com.pelvaro.pomgpaquy.recycle.model;

/**
 * Describes one file in a recycle list. Each instance carries its own checked flag for selection.
 */
public class RecycleInfo {
    public int id;
    public String filePath;
    public String fileName;
    public String albumArtUri;
    public long size;
    public int groupId;
    public boolean checked;
    public int status;
    public long lastUpdated;
    public String hash;
    public long blurryScore;
    /**
     * Whether the entry is selected in the image and recycle lists.
     */
    public boolean selected;
    /**
     * Index of the entry across all groups of a list.
     */
    public int index;
    /**
     * Index of the entry's group.
     */
    public int idGroup;
    public String path;
}
