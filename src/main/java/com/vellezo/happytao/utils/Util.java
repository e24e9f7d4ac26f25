/*
 * Shows one result dialog at a time through a shared static reference, and posts short toasts onto
 * an activity's UI thread so that toastMessage can be called from any thread.
 */
package com.vellezo.happytao.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.widget.Toast;

/** Dialog and toast helpers of the QQ login listener. */
public class Util {
    private static Dialog dialog;

    public static void showResultDialog(Context context, String msg, String title) {
        // Closes any earlier dialog first, so only one is ever on screen.
        dismissDialog();
        dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
                .setNegativeButton("知道了", null).create();
        dialog.show();
    }

    public static void toastMessage(final Activity activity, final String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void dismissDialog() {
        // The reference is cleared even when the dialog was not showing.
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        dialog = null;
    }
}
