package com.vellezo.happytao.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;

public class ScreenShot {
    /** The app's launcher icon as a bitmap (the watermark). */
    public static Bitmap setIconReturnBitmap(Activity activity) {
        return BitmapFactory.decodeResource(activity.getResources(), activity.getApplicationInfo().icon);
    }

    /** Draws the view (e.g. the window's decor view) into a new bitmap. */
    public static Bitmap takeScreenShot(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** A copy of src with mark drawn in its bottom-right corner, 10dp from the edges. */
    public static Bitmap createWaterMaskImage(Context context, Bitmap src, Bitmap mark) {
        Bitmap result = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(src, 0, 0, null);
        if (mark != null) {
            int pad = DisplayChangedUtils.dip2px(context, 10);
            canvas.drawBitmap(mark, src.getWidth() - mark.getWidth() - pad, src.getHeight() - mark.getHeight() - pad, null);
        }
        return result;
    }
}
