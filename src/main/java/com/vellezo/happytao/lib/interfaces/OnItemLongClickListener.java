package com.vellezo.happytao.lib.interfaces;

import android.view.View;

/**
 * 条目长按工具类
 */
public interface OnItemLongClickListener {
    /**
     * 条目长按
     */
    public abstract void onLongClick(View v);
}
