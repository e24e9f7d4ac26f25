/*
 * Groups UI helpers: custom-layout toasts built on one shared static Toast, an exit broadcast, a
 * jump to the home screen, dimmed dialogs, soft keyboard toggling and popup windows. Because
 * makeToast reconfigures the shared instance on every call, a new message replaces the view of any
 * toast built earlier instead of creating a second one.
 */
package com.vellezo.happytao.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.vellezo.happytao.R;

public class TipsUtil {
    /**
     * Created lazily from whichever Context first reaches a null check, then kept in this static
     * field.
     */
    private static Toast toast = null;

    public static void show(Context ctx, String msg) {
        if (toast == null) {
            toast = new Toast(ctx);
        }
        // Display goes through ToastHelper with 3500; showInf passes 2300, so this call uses the
        // longer value.
        ToastHelper.makeText(ctx, msg, 3500);

    }

    public static void showInf(Context ctx, String msg) {
        if (toast == null) {
            toast = new Toast(ctx);
        }
        ToastHelper.makeText(ctx, msg, 2300);
    }

    public static interface CommonDialogListener {
        void onClickLeft();

        void onClickRight();
    }

    public static void ToastErr(Context ctx, String msg) {
        makeToast(ctx, msg, Toast.LENGTH_SHORT).show();
    }

    public static void ToastInf(Context ctx, String msg) {
        makeToast(ctx, msg, Toast.LENGTH_LONG).show();
    }

    public static Toast makeToast(Context ctx, CharSequence text, int duration) {
        View layout = ((LayoutInflater) ctx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.toast_view, null);

        ImageView view = (ImageView) layout.findViewById(R.id.toast_image);

        TextView txt = (TextView) layout.findViewById(R.id.toast_message);
        txt.setText(text);
        if (toast == null) {
            toast = new Toast(ctx);
        }
        // Each call overwrites view, gravity and duration on the shared toast, centering it with
        // no offset.
        toast.setView(layout);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(duration);
        return toast;
    }

    public static void sendExitBroacase(Context context) {
        Intent intent = new Intent();
        intent.setAction("EXIT");
        // Delivered to any receiver registered for the "EXIT" action; the intent carries no
        // extras.
        context.sendBroadcast(intent);
    }

    // Sends the user to the home screen
    public static void exitProgrames(Context context) {
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        // Needed because context may not be an Activity, and starting an activity from another
        // context requires a new task.
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(startMain);
    }

    public static Dialog showDialog(Context ctx, View contentView,
                                    boolean cancelable, boolean cancelTouchOutside) {
        // Defaults the background dim to 0.7 on Android's scale from 0 (none) to 1 (opaque black).
        return showDialog(ctx, contentView, 0.7f, cancelable,
                cancelTouchOutside);
    }

    public static Dialog showDialog(Context ctx, View contentView,
                                    float dimAmount, boolean cancelable, boolean cancelTouchOutside) {
        Dialog dialog = new Dialog(ctx, R.style.dlg_common);
        // Any exception from setup or show is discarded and the dialog is still returned, possibly
        // not showing.
        try {
            dialog.setContentView(contentView);
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(cancelTouchOutside);
            Window window = dialog.getWindow();
            LayoutParams lp = window.getAttributes();
            lp.dimAmount = dimAmount;
            window.setAttributes(lp);
            dialog.show();
        } catch (Exception e) {
        }
        return dialog;
    }

    public static void showInput(Context context) {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            // toggleSoftInput flips the keyboard, showing it when hidden and hiding it when shown,
            // so this can close an open keyboard.
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public static void closeInput(Context context) {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // The cast requires an Activity context, and nothing is hidden when no view has focus.
        View focus = ((Activity) context).getCurrentFocus();
        if(imm.isActive() && focus != null){
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public static PopupWindow createPopuwindow(LayoutInflater inflater,
                                               int resourceId, int style) {

        View pw_view = inflater.inflate(resourceId, null);
        PopupWindow pw = new PopupWindow(pw_view,
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        pw.setFocusable(true);
        pw.setOutsideTouchable(true);
        // A background drawable lets outside touches dismiss the popup on older Android versions;
        // width fills the parent and height wraps content.
        pw.setBackgroundDrawable(new BitmapDrawable());
        pw.setAnimationStyle(style);
        return pw;
    }
}
