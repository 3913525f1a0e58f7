/*
 * Rebuilds the apps database from the launcher activities installed on the device. As an
 * IntentService it handles each start request on a worker thread, one at a time. syncInstalledApps
 * clears the table and then inserts one row per launcher entry.
 */
package com.pelvaro.pomgpaquy.base;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import com.pelvaro.pomgpaquy.databases.myapps.AppsDatabase;
import com.pelvaro.pomgpaquy.util.AppUtils;
import com.pelvaro.pomgpaquy.util.SysUtils;

import java.util.List;

public class SyncService extends IntentService {

	private Context appContext;
	
	public SyncService() {
		super("SyncService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		appContext = getApplicationContext();
		syncInstalledApps(appContext);
	}
	
	public synchronized void syncInstalledApps(Context context) {
		Log.d("SyncLog","initMyAppsDataBase processName:"+SysUtils.getProcessName());

		// The table is cleared first, so each sync replaces the old contents rather than merging
		// with them.
		AppsDatabase.reset(context);

		Intent main = new Intent(Intent.ACTION_MAIN, null);
		main.addCategory(Intent.CATEGORY_LAUNCHER);

		List<ResolveInfo> launchers = context.getPackageManager()
				.queryIntentActivities(main, 0);

		// Each launcher ResolveInfo yields one insert, so a package with two launcher activities
		// gets two rows.
		for (int i = 0; i < launchers.size(); i++) {
			ResolveInfo info = launchers.get(i);

			try {
				String packageName = info.activityInfo.packageName;
				PackageInfo packageInfo = context.getPackageManager()
						.getPackageInfo(packageName, 0);

				// Stored inverted: 1 for a non-system app and 0 when FLAG_SYSTEM is set. Example:
				// flags that contain FLAG_SYSTEM make the AND non-zero, so systemApp becomes 0.
				int systemApp = 1;
				if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
					systemApp = 0;
				}

				ContentValues values = new ContentValues();
				values.put("name",
						packageInfo.applicationInfo.loadLabel(
								context.getPackageManager()).toString());
				values.put("package",
						packageInfo.packageName);
				values.put("path",
						packageInfo.applicationInfo.sourceDir);
				values.put("version",
						packageInfo.versionName);
				values.put("versioncode",
						packageInfo.versionCode);
				values.put("status", 0);
				values.put("systemapp", systemApp);
				values.put("updatetime",
						packageInfo.lastUpdateTime);
				values.put("fisttime",
						packageInfo.firstInstallTime);
				values.put("apksize",
						AppUtils.getApkSize(context, packageInfo));

				AppsDatabase.insert(context, values);
				
			} catch (PackageManager.NameNotFoundException e) {
				Log.d(SyncService.class.getSimpleName(), e.toString());
			}
		}

		Log.d("SyncLog","initMyAppsDataBase end");
	}

}
