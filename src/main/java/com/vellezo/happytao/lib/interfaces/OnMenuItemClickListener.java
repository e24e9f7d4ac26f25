package com.vellezo.happytao.lib.interfaces;

import android.view.View;

/**
 *  侧滑菜单点击工具类
 */
public interface OnMenuItemClickListener {

    /**
     * 点击item内部的某个view
     */
    void onMenuItemClick(View view, int position);

}
