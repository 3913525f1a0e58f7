/*
 * Lazily created singleton that turns MediaStore image rows into ImageItem lists for the viewer.
 * Each query sorts by date modified, newest first, and passes its cursor to readImages. readImages
 * keeps only paths that FileUtils.isValidFile accepts. Duplicate images come from
 * DupliDataHelper's cached groups instead of MediaStore.
 */
package com.pelvaro.pomgpaquy.image.store;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.pelvaro.pomgpaquy.base.LeafApplication;
import com.pelvaro.pomgpaquy.duplimage.hash.DupliDataHelper;
import com.pelvaro.pomgpaquy.image.bean.ImageItem;
import com.pelvaro.pomgpaquy.recycle.model.RecycleInfo;
import com.pelvaro.pomgpaquy.util.FileUtils;

import java.util.ArrayList;
import java.util.List;

public class ImageStore {
    /**
     * Application context, so the singleton does not hold on to an activity.
     */
    Context appContext;
    private static ImageStore instance = null;

    private ImageStore() {
        appContext = LeafApplication.getAppContext();
    }

    public static ImageStore getInstance() {
        if (instance == null) {
            instance = new ImageStore();
        }
        return instance;
    }

    /**
     * The bucket id is written straight into the selection string, and results come back newest
     * first.
     */
    public List<ImageItem> queryBucketImages(int bucketId) {
        String selection = MediaStore.Images.Media.BUCKET_ID + " = " + bucketId;
        Cursor cursor = appContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, selection, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        List<ImageItem> list = readImages(cursor);
        cursor.close();
        return list;
    }

    /**
     * Never returns null. Each cached RecycleInfo becomes an item whose path is its filePath, and
     * recycleItem is kept for the delete confirmation in ImageViewPageFragment.
     */
    public List<ImageItem> getDuplicateImages() {
        List<ImageItem> list = new ArrayList<ImageItem>();
        List<RecycleInfo> rList = DupliDataHelper.getCachedGroups();
        if ((rList != null) && (rList.size() > 0)) {
            for (RecycleInfo item : rList) {
                ImageItem imageItem = new ImageItem();
                imageItem.path = item.filePath;
                imageItem.recycleItem = item;
                list.add(imageItem);
            }
        }

        return list;
    }

    public List<ImageItem> queryAllImages() {
        Cursor cursor = appContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        List<ImageItem> list = readImages(cursor);
        cursor.close();
        return list;
    }

    /**
     * Returns an empty list, not null, for a null or empty cursor. Rows with invalid paths are
     * dropped, so list indexes can differ from cursor positions. It closes a non-empty cursor
     * itself before returning.
     */
    public List<ImageItem> readImages(Cursor cursor) {
        ArrayList<ImageItem> images = new ArrayList<ImageItem>();
        if ((cursor != null) && (cursor.getCount() > 0)) {
            cursor.moveToFirst();
            do {
                int dataIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                String path = cursor.getString(dataIndex);
                ImageItem item = new ImageItem();
                item.path = path;
                if (FileUtils.isValidFile(item.path)) {
                    images.add(item);
                }
            } while (cursor.moveToNext());
            cursor.close();
        }

        return images;

    }

}
