package com.vellezo.happytao.views.activity.common;

import android.content.Context;
import android.content.pm.PackageManager;

public class SAppUtil {
    /** The installed package's versionCode, 0 if it can't be read. */
    public static int getAppVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
