package com.vellezo.happytao.lib.interfaces;

import android.view.View;

/**
 * 条目单击工具类
 */
public interface OnItemClickListener {
    /**
     * 条目点击
     */
    public abstract void onClick(View v);
}
