/*
 * Plain holder of a file's paths, display name, size and media type.
 */
package com.pelvaro.pomgpaquy.file.bean;

/**
 * @ClassName: FileItem
 * @Description: 文件基类
 */
public class FileItem {
    public String path;
    public String filePath;
    public String displayName;
    public long size;
    public int mediaType;
}
