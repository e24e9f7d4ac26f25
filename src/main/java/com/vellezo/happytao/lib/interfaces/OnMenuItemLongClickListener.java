package com.vellezo.happytao.lib.interfaces;

import android.view.View;

/**
 * 侧滑菜单长按,点击监听。
 */
public interface OnMenuItemLongClickListener {

    /**
     * 长按item内部的某个view
     */
    void onMenuItemLongClick(View view, int position);
}
