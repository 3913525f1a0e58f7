/*
 * Reads an APK file's package details with PackageManager and compares its versionCode with the
 * installed copy of the same package. The File constructor records the path and size, then
 * loadPackageInfo parses the archive and fills the label, package name, versions and updateStatus.
 * The no-argument constructor leaves every field at its default, for callers that fill the fields
 * by hand.
 */
package com.pelvaro.pomgpaquy.appmanager.apk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.io.File;

/**
 * Details of one APK read from its archive, plus sectionHeader/selected flags and updateStatus.
 * updateStatus stays 0 when the package is not installed or the archive could not be parsed.
 */
public class ApkInfo {

    public String label;
    public String packageName;
    public String versionName;
    public int versionCode;
    public String filePath;
    public long fileSize;
    public long installTime;

    public boolean sectionHeader = false;
    public boolean selected = false;

    /**
     * 更新状态
     * 0：未安装
     * 1：已安装，版本一致
     * 2：已安装，安装包版本更新
     * 3：已安装，已安装版本更新
     */
    public int updateStatus = 0;

    public ApkInfo() {
    }

    /**
     * Returns with every field at its default when context or file is null or the path is not a
     * regular file. filePath must be set before loadPackageInfo, which copies it into the parsed
     * ApplicationInfo.
     */
    public ApkInfo(Context context, File file) {
        if (context == null || file == null || !file.isFile())
            return;

        filePath = file.getAbsolutePath();
        fileSize = file.length();

        loadPackageInfo(context, file);
    }

    private void loadPackageInfo(Context context, File apkFile) {
        if (context == null)
            return;

        PackageManager pm = context.getPackageManager();
        PackageInfo pkgInfo = pm.getPackageArchiveInfo(apkFile
                .getAbsolutePath(), PackageManager.GET_CONFIGURATIONS);
        if (pkgInfo != null) {
            // Pointing sourceDir and publicSourceDir at the archive lets loadLabel read the label
            // from the APK's own resources rather than from an installed location.
            if (Build.VERSION.SDK_INT >= 8) {
                pkgInfo.applicationInfo.sourceDir = filePath;
                pkgInfo.applicationInfo.publicSourceDir = filePath;
            }
            this.label = (String) pkgInfo.applicationInfo.loadLabel(pm);
            this.packageName = pkgInfo.packageName;
            this.versionName = pkgInfo.versionName;
            this.versionCode = pkgInfo.versionCode;

            //是否更新
            try {
                // Throws NameNotFoundException when no installed package has this name. Example:
                // archive versionCode 12 against installed 10 gives 2; against installed 15 it
                // gives 3.
                PackageInfo systemPackageInfo = pm.getPackageInfo(packageName, 0);
                if (systemPackageInfo != null) {
                    if (versionCode == systemPackageInfo.versionCode) {
                        updateStatus = 1;
                    } else if (versionCode > systemPackageInfo.versionCode) {
                        updateStatus = 2;
                    } else if (versionCode < systemPackageInfo.versionCode) {
                        updateStatus = 3;
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.d("NameNotFoundException", "e:" + e.toString());
            }
        }
    }

}
