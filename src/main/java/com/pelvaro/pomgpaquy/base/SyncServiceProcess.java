/*
 * Rebuilds the duplicate-image table from camera images, one row per image that has a non-empty
 * path. It runs on an IntentService worker thread: it reads the image list, clears the table, then
 * inserts each path's pmd value and image hash.
 */
package com.pelvaro.pomgpaquy.base;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.pelvaro.pomgpaquy.databases.duplimage.DuplicateImageDao;
import com.pelvaro.pomgpaquy.duplimage.hash.DupliDataHelper;
import com.pelvaro.pomgpaquy.duplimage.hash.ImageHasher;
import com.pelvaro.pomgpaquy.recycle.model.RecycleInfo;
import com.pelvaro.pomgpaquy.util.FormatUtils;
import com.pelvaro.pomgpaquy.util.SysUtils;

import java.util.List;

public class SyncServiceProcess extends IntentService {
	
	private Context appContext;
	
	public SyncServiceProcess() {
		super("SynchroService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		appContext = getApplicationContext();
		syncImageFingerprints();
	}

	private synchronized void syncImageFingerprints() {
		Log.d("SyncLog","initImageFingerDB processName:"+SysUtils.getProcessName());
		// The list is fetched before reset, so a null list still leaves the table empty.
		List<RecycleInfo> lists = DupliDataHelper.queryCameraImages();
		
		DuplicateImageDao.reset(appContext);
		
		if (lists != null) {
			for (RecycleInfo item : lists) {
				// filePath is the file path. Empty paths are skipped.
				String filePath = item.filePath;
				if (!TextUtils.isEmpty(filePath)) {
					ContentValues values = new ContentValues();

					String fp = ImageHasher.computeHash(filePath);
					String pmd = FormatUtils.md5(filePath);
					// Every row gets pmd, derived from the path by FormatUtils.md5. fp is added
					// only when computeHash returns a non-empty value.
					values.put("pmd", pmd);
					
					if (!TextUtils.isEmpty(fp))
						values.put("fp", fp);
					
					DuplicateImageDao.insert(appContext, values);
				}
			}
		}
		
		Log.d("SyncLog","initImageFingerDB end");
	}

}
