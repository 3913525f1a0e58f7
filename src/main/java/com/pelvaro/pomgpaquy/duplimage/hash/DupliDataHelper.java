/*
 * Finds groups of visually similar photos in the device's Camera bucket. queryCameraImages reads
 * the media store into RecycleInfo entries, newest first. findDuplicates gives each entry a hash,
 * taken from DuplicateImageDao when one is stored for its formatted path and computed by
 * ImageHasher otherwise. groupByHamming then compares every pair of hashes and gathers those
 * closer than ImageHasher's threshold into lists. Both steps write their results (hash, then
 * groupId) into the caller's RecycleInfo objects, and the two static cached lists are shared slots
 * that this class only stores and returns.
 */
package com.pelvaro.pomgpaquy.duplimage.hash;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.pelvaro.pomgpaquy.base.LeafApplication;
import com.pelvaro.pomgpaquy.databases.duplimage.DuplicateImageDao;
import com.pelvaro.pomgpaquy.recycle.model.RecycleInfo;
import com.pelvaro.pomgpaquy.util.FormatUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 图片数据帮助类.
 */
public class DupliDataHelper {

    /**
     * 缓存图片信息列表.
     */
    private static List<RecycleInfo> cachedImages = null;
    /**
     * 缓存图片分组列表.
     */
    private static List<RecycleInfo> cachedGroups = null;

    public static List<RecycleInfo> getCachedImages() {
        return cachedImages;
    }

    public static void setCachedImages(List<RecycleInfo> cachedImages) {
        DupliDataHelper.cachedImages = cachedImages;
    }

    public static List<RecycleInfo> getCachedGroups() {
        return cachedGroups;
    }

    public static void setCachedGroups(List<RecycleInfo> cachedGroups) {
        DupliDataHelper.cachedGroups = cachedGroups;
    }

    /**
     * 搜索相机内的图片.
     */
    public static List<RecycleInfo> queryCameraImages() {
        List<RecycleInfo> images = new ArrayList<>();
        Context context = LeafApplication.getAppContext();
        Cursor cursor = null;
        try {
            // The selection is bound as an argument, so only rows whose bucket display name is
            // exactly "Camera" match. A null projection returns all columns, and the DATE_MODIFIED
            // descending sort puts the most recently changed photos first.
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    null, MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " =?", new String[]{"Camera"},
                    MediaStore.Images.Media.DATE_MODIFIED + " DESC");
            // Checking getCount first lets moveToFirst succeed, so the do-while can read a row
            // before advancing. A null or empty cursor leaves the list empty.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    // getColumnIndexOrThrow throws when a column is absent. The catch below
                    // swallows that, so the method returns whatever rows were added before the
                    // failure.
                    String name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME));
                    String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                    long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE));
                    long last = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_MODIFIED));
                    RecycleInfo recycleInfo = new RecycleInfo();
                    // fileName holds the display name and filePath holds the file path.
                    // findDuplicates hashes filePath, and groupByHamming logs fileName.
                    recycleInfo.fileName = name;
                    recycleInfo.filePath = path;
                    recycleInfo.size = size;
                    recycleInfo.lastUpdated = last;
                    recycleInfo.status = 1;
                    images.add(recycleInfo);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return images;
    }

    /**
     * 按照相似度分组.
     */
    public static List<List<RecycleInfo>> findDuplicates(List<RecycleInfo> images, ProgressListener progressListener) {
        // Fewer than two images cannot form a pair, so this returns null rather than an empty
        // list, and callers must handle null.
        if (images == null || images.size() <= 1) {
            return null;
        }
        int size = images.size();
        List<RecycleInfo> infoList = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            RecycleInfo info = images.get(i);
            if (info != null) {
                long startTime = System.currentTimeMillis();
                String path = info.filePath;
                // A computed hash is not stored back here, so each call recomputes every hash the
                // DAO does not already hold.
                String hash = DuplicateImageDao.queryHash(LeafApplication.getAppContext(), FormatUtils.formatPath(path));
                if (TextUtils.isEmpty(hash)) {
                    hash = ImageHasher.computeHash(path);
                }
                // Progress is i*100/size for the entry being processed, so with 4 images it
                // reports 0, 25, 50 and 75, never 100. Null entries are skipped without a report,
                // and progressListener must be non-null.
                progressListener.onProgress(i * 100 / size);
                Log.d("DupliDataHelper", "generate Fingerprinter interval: " + (System.currentTimeMillis() - startTime) + "  fileName=" + info.filePath + "  hashCode=" + hash);
                // An empty or null hash, for example from an undecodable file, leaves the entry
                // unhashed, and grouping skips it.
                if (!TextUtils.isEmpty(hash)) {
                    info.hash = hash;
                    infoList.add(info);
                }
            }
        }
        // Returns null when no image got a hash. Grouping scans the whole list and relies on the
        // hash check to skip unhashed entries.
        return (infoList == null || infoList.size() < 1) ? null : groupByHamming(images, size);
    }

    /**
     * Compares every pair (O(n^2)). groupId is overwritten and used as the group id, where a
     * value of 0 or less means ungrouped.
     */
    private static List<List<RecycleInfo>> groupByHamming(List<RecycleInfo> images, int size) {
        List<List<RecycleInfo>> groupList = new ArrayList<>();
        List<Integer> differences = new ArrayList<>();
        // Maps each live group id to its member list. A merge removes the absorbed id, so the keys
        // left at the end are exactly the surviving groups.
        Map<Integer, List<RecycleInfo>> groupingMap = new HashMap<>();
        long startTime = System.currentTimeMillis();
        // Ids start at 1, so a newly assigned id is never in the ungrouped range of 0 or less.
        int groupCode = 1;
        for (int i = 0; i < size - 1; i++) {
            for (int j = i + 1; j < size; j++) {
                RecycleInfo photoI = images.get(i);
                RecycleInfo photoJ = images.get(j);
                if (photoI != null && photoJ != null && !TextUtils.isEmpty(photoI.hash) && !TextUtils.isEmpty(photoJ.hash)) {
                    int difference = ImageHasher.hammingDistance(photoI.hash, photoJ.hash);
                    // The test is strictly below the threshold: with the 8 that initDefaults sets,
                    // distances 0 to 7 group and 8 does not. If every hash came from the DAO,
                    // computeHash never ran, and the threshold keeps its initial 4 unless it was
                    // set elsewhere.
                    if (difference < ImageHasher.getThreshold()) {
                        if (photoI.groupId <= 0 && photoJ.groupId <= 0) { // both not grouping
                            List<RecycleInfo> infoList = new ArrayList<>();
                            photoI.groupId = groupCode;
                            photoJ.groupId = groupCode;
                            infoList.add(photoI);
                            infoList.add(photoJ);
                            groupingMap.put(groupCode, infoList);
                            groupCode++;
                        } else if (groupingMap.containsKey(photoI.groupId) && groupingMap.containsKey(photoJ.groupId)) {
                            // Both ids are live keys, possibly of the same group. Example: A and B
                            // are in group 1 and C and D are in group 2. When B and C match, C and
                            // D move into group 1's list with groupId 1, and key 2 is dropped. If
                            // both already share a list, nothing changes.
                            int photoIGroup = photoI.groupId;
                            int photoJGroup = photoJ.groupId;
                            List<RecycleInfo> photosIGroup = groupingMap.get(photoIGroup);
                            List<RecycleInfo> photosJGroup = groupingMap.get(photoJGroup);
                            if (photosJGroup != null && photosIGroup != photosJGroup) {
                                for (RecycleInfo photo : photosJGroup) {
                                    // Skips members already present, so a photo appears at most
                                    // once per group. Each member takes the id of the group it
                                    // joins, since the merged-away id leaves the map.
                                    if (!photosIGroup.contains(photo)) {
                                        photosIGroup.add(photo);
                                    }
                                    photo.groupId = photoIGroup;
                                }
                                groupingMap.remove(photoJGroup);
                            }
                        } else { // only one has been grouping
                            // This branch is reached when at least one id is positive. The entry
                            // whose id is a live key takes the other into its group, and if
                            // neither id is a key, the pair stays ungrouped.
                            if (groupingMap.containsKey(photoI.groupId)) {
                                List<RecycleInfo> photosIGroup = groupingMap.get(photoI.groupId);
                                photoJ.groupId = photoI.groupId;
                                photosIGroup.add(photoJ);
                            } else if (groupingMap.containsKey(photoJ.groupId)) {
                                List<RecycleInfo> photosJGroup = groupingMap.get(photoJ.groupId);
                                photoI.groupId = photoJ.groupId;
                                photosJGroup.add(photoI);
                            }
                        }
                        Log.d("paris", "getImagesByHamming threshold: " + ImageHasher.getThreshold() + " difference: " + difference + "  fingerPrintI: " + photoI.fileName + " fingerPrintJ: " + photoJ.fileName);
                    }
                    // The distance of every compared pair, matching or not, is kept only for the
                    // timing log below.
                    differences.add(difference);
                }
            }
        }
        Set<Integer> keySet = groupingMap.keySet();
        List<RecycleInfo> infoList;
        // HashMap iteration order is unspecified, so the order of groups in the result does not
        // follow group ids or image order.
        for (int key : keySet) {
            infoList = groupingMap.get(key);
            if (infoList != null && infoList.size() > 0) {
                groupList.add(infoList);
            }
        }
        Log.d("DupliDataHelper", "getImagesByHamming interval: " + (System.currentTimeMillis() - startTime) + "   differences:" + differences);
        // The result is an empty list, not null, when no pair was close enough.
        return groupList;
    }
}
