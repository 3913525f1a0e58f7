/*
 * Finds blurry images and groups images by date. getBlurryImageList reads each image's sharpness
 * from the DuplicateImageDao cache, computes it with BlurryFingerHelper when none is cached, keeps
 * the images below the isBlurry threshold with the score stored on them, and reports percent
 * progress. groupByDate fills caller-supplied header and group lists whose indexes line up.
 */
package com.pelvaro.pomgpaquy.blurry.image;

import android.util.Log;

import com.pelvaro.pomgpaquy.R;
import com.pelvaro.pomgpaquy.base.LeafApplication;
import com.pelvaro.pomgpaquy.databases.duplimage.DuplicateImageDao;
import com.pelvaro.pomgpaquy.duplimage.hash.ProgressListener;
import com.pelvaro.pomgpaquy.recycle.model.RecycleInfo;
import com.pelvaro.pomgpaquy.recycle.model.RecycleItem;
import com.pelvaro.pomgpaquy.util.FormatUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public class BlurryDataHelper {
    private static List<RecycleInfo> blurryImages = null;
    private static List<RecycleInfo> blurryGroups = null;

    public static List<RecycleInfo> getBlurryImageList(List<RecycleInfo> images, ProgressListener listener) {
        List<RecycleInfo> blurryList = null;
        // Lists of fewer than two images return null, so a single image is never scored.
        if (images == null || images.size() <= 1) {
            return null;
        }
        int length = images.size();
        blurryList = new ArrayList();
        for (int i = 0; i < length; i++) {
            RecycleInfo image = images.get(i);
            if (image != null) {
                long startTime = System.currentTimeMillis();
                String path = image.filePath;
                // Use the cached value when present, otherwise compute it from the file
                long blurry = DuplicateImageDao.getBlurryValue(LeafApplication.getAppContext(), FormatUtils.toKey(path));
                // A cached value of zero or below counts as missing. A file that cannot be decoded
                // also scores 0 and so passes isBlurry.
                if (blurry <= 0) {
                    blurry = BlurryFingerHelper.computeSharpness(path);
                }
                // The listener must be non-null. The percent uses the index before this image is
                // counted, so 4 images report 0, 25, 50 and 75 but never 100.
                listener.onProgress((i * 100) / length);
                Log.d("BlurryDataHelper", "generate getBlurryImageList interval: " + (System.currentTimeMillis() - startTime) + "  fileName=" + image.filePath + "  hashCode=" + blurry);
                if (isBlurry(blurry)) {
                    // blurryScore carries the sharpness score.
                    image.blurryScore = blurry;
                    blurryList.add(image);
                }
            }
        }
        // When no image is blurry the method also returns null, not an empty list.
        if (blurryList == null || blurryList.size() < 1) {
            return null;
        }
        return blurryList;
    }

    /**
     * The comparison is strict: 499 is blurry and 500 is not.
     */
    private static boolean isBlurry(long score) {
        return score < 500;
    }

    /**
     * A null list argument is replaced by a local list the caller never sees. Null or empty input
     * leaves both lists untouched.
     */
    public static void groupByDate(List<RecycleInfo> sortedKeptImageList, List<List<RecycleInfo>> itemLists, List<RecycleItem> headers) {
        if (sortedKeptImageList != null && sortedKeptImageList.size() > 0) {
            LinkedHashMap<String, List<RecycleInfo>> grouped = new LinkedHashMap();
            for (RecycleInfo info : sortedKeptImageList) {
                // lastUpdated is treated as seconds. A zero timestamp formats into 1970 and is
                // filed under the localized unknown label.
                String formatTime = FormatUtils.formatDate(info.lastUpdated * 1000L);
                if (formatTime.startsWith("1970")) {
                    formatTime = LeafApplication.getAppContext().getString(R.string.unknown);
                }
                List<RecycleInfo> group;
                if (grouped.containsKey(formatTime)) {
                    group = grouped.get(formatTime);
                    if (!group.contains(info)) {
                        group.add(info);
                    }
                } else {
                    group = new ArrayList();
                    group.add(info);
                    grouped.put(formatTime, group);
                }
            }
            Iterator<String> dates = grouped.keySet().iterator();
            if (itemLists == null) {
                itemLists = new ArrayList();
            }
            if (headers == null) {
                headers = new ArrayList();
            }
            itemLists.clear();
            headers.clear();
            while (dates.hasNext()) {
                String date = dates.next();
                RecycleItem head = new RecycleItem();
                head.dateLabel = date;
                headers.add(head);
                List<RecycleInfo> tempGroup = grouped.get(date);
                // Each group starts with one item, so this check always passes and each header
                // keeps the same index as its group.
                if (tempGroup != null && tempGroup.size() > 0) {
                    itemLists.add(tempGroup);
                }
            }
        }
    }
}
