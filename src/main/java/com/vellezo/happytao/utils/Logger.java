/*
 * Level-named wrappers over android.util.Log, each taking a tag and message.
 */
package com.vellezo.happytao.utils;

import android.util.Log;

public class Logger {
    /**
     * A false compile-time constant, so every method here returns without calling Log; setting it
     * true enables all five levels.
     */
    private final static boolean isDebug = false;

    public static void vv(String tag, String msg) {
        if (isDebug)
            Log.v(tag, msg);
    }

    public static void ee(String tag, String msg) {
        if (isDebug)
            Log.e(tag, msg);
    }

    public static void ww(String tag, String msg) {
        if (isDebug)
            Log.w(tag, msg);
    }

    public static void ii(String tag, String msg) {
        if (isDebug)
            Log.i(tag, msg);
    }

    public static void oo(String tag, String msg) {
        if (isDebug)
            Log.d(tag, msg);
    }


}
