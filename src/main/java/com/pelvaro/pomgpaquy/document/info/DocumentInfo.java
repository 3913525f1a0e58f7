/*
 * Holds one document's title, path, size, modification time and selection flag.
 */
package com.pelvaro.pomgpaquy.document.info;

public class DocumentInfo {
    public String title;
    public long modifiedTime;
    public String path;
    public long size;
    public boolean selected = false;
}
