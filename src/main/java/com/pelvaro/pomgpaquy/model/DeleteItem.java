package com.pelvaro.pomgpaquy.model;

/**
 * One file handed to the delete dialog.
 */
public class DeleteItem {
    public String path;
    public int type;
    public int status;
    public String uri;
}
