/*
 * Gives the app one shared helper that forwards image display to Universal Image Loader's
 * singleton and lazily builds one pause-on-scroll listener.
 */
package com.vellezo.happytao.utils.imgage;

import android.content.Context;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

/** Wraps Universal Image Loader's singleton, which KeyGuardApplication configures. */
public class ImageLoaderUtil {
    private static ImageLoaderUtil instance;
    private AbsListView.OnScrollListener onScrollListener;

    private ImageLoaderUtil() {
    }

    public static synchronized ImageLoaderUtil getInstance(Context context) {
        // Synchronized, so concurrent first calls still create just one instance.
        if (instance == null) instance = new ImageLoaderUtil();
        return instance;
    }

    public ImageLoader getImageLoader() {
        return ImageLoader.getInstance();
    }

    public void displayImage(String uri, ImageView imageView) {
        getImageLoader().displayImage(uri, imageView);
    }

    /** Pauses loading while a list scrolls or flings, so scrolling stays smooth. */
    public AbsListView.OnScrollListener getOnScrollListener() {
        // Built on the first request and then reused, so every list that asks shares the same
        // listener.
        if (onScrollListener == null) onScrollListener = new PauseOnScrollListener(getImageLoader(), true, true);
        return onScrollListener;
    }
}
