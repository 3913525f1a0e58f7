/*
 * Image entry: a FileItem with bucket fields and a RecycleInfo for duplicate-image entries.
 */
package com.pelvaro.pomgpaquy.image.bean;

import com.pelvaro.pomgpaquy.file.bean.FileItem;
import com.pelvaro.pomgpaquy.recycle.model.RecycleInfo;

public class ImageItem extends FileItem
{
    public int bucketId;
    public String imageTitle;
    public String bucketName;
    public RecycleInfo recycleItem;
}
