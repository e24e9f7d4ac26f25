package com.vellezo.happytao.views.activity.common;

import android.content.Context;

/** Int settings of the app, kept in its own preferences file; a missing key reads 0. */
public class PrefConstants {
    private static final String PREFS = "app_prefs";

    public static int getAppPrefInt(Context context, String key) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(key, 0);
    }

    public static void putAppPrefInt(Context context, String key, int value) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }
}
