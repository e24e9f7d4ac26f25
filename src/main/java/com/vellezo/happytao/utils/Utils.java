/*
 * Lists user-installed packages: it asks the package manager for every installed package and keeps
 * those without the system flag, each wrapped in an Alipay AppInfo.
 */
package com.vellezo.happytao.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.alipay.mobilesecuritysdk.datainfo.AppInfo;

import java.util.ArrayList;
import java.util.List;

public class Utils {
    /** The installed apps that are not preinstalled system apps. */
    public static List<AppInfo> getAppPackages(Context context) {
        List<AppInfo> apps = new ArrayList<AppInfo>();
        for (PackageInfo pak : context.getPackageManager().getInstalledPackages(0)) {
            if ((pak.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                AppInfo info = new AppInfo();
                // Only the package name is filled in; other AppInfo fields keep their defaults.
                info.setPkgName(pak.packageName);
                apps.add(info);
            }
        }
        return apps;
    }
}
