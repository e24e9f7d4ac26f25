/*
 * Shows a toast for a chosen time: it picks LENGTH_LONG above 2000 ms and LENGTH_SHORT otherwise,
 * then cancels the toast on the main thread after durationMs.
 */
package com.vellezo.happytao.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastHelper {
    /** Shows msg at once and takes it down after durationMs milliseconds. */
    public static void makeText(Context ctx, String msg, int durationMs) {
        // The later cancel can only cut a toast short; a duration longer than the chosen length
        // does not extend it.
        final Toast toast = Toast.makeText(ctx, msg, durationMs > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        toast.show();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                toast.cancel();
            }
        }, durationMs);
    }
}
