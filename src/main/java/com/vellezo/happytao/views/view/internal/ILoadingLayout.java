package com.vellezo.happytao.views.view.internal;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * ILoadingLayout
 */
public interface ILoadingLayout {

    /**
     * 设置拉动标签
     *
     * @param pullLabel
     */
    void setPullLabel(CharSequence pullLabel);

    /**
     * 设置刷新标签
     *
     * @param refreshingLabel
     */
    void setRefreshingLabel(CharSequence refreshingLabel);

    /**
     * 释放标签
     *
     * @param releaseLabel
     */
    void setReleaseLabel(CharSequence releaseLabel);

    /**
     * 设置loadingView的图标
     *
     * @param drawable             - drawable
     */
    void setLoadingDrawable(Drawable drawable);

    /**
     * 设置字体
     *
     * @param tf
     */
    void setTextTypeface(Typeface tf);

    /**
     * 设置刷新完成时的标题
     *
     * @param label
     */
    void setLastUpdatedLabel(CharSequence label);
}
