/*
 * Base contract that screen views implement so other code can drive them through navigation
 * clicks, context and application access, loading, failure and message display, and launching
 * activities.
 */
package com.vellezo.happytao.views.viewdata.base;

import android.app.Dialog;
import android.content.Context;

import com.vellezo.happytao.views.commons.KeyGuardApplication;

import java.io.Serializable;

/**
 * @ClassName com.vellezo.happytao.views.viewdata.base.LoadDataView
 */
public interface LoadDataView {

    void clickLeft();

    void clickRight();

    Context getContext();

    KeyGuardApplication getKeyGuardApplication();

    String getPhoneParam();

    void hideFailView();

    void hideLoading();

    void initPresenter();

    /**
     * requestCode is an Integer object rather than an int, so callers may pass null as well as a
     * number.
     */
    void renderToActivity(Class<?> activityClass, Integer requestCode);

    void renderToActivityForData(Class<?> activityClass, String[] keys, Serializable[] values, Integer requestCode);

    void showFailView(String message);

    void showLoading();

    void showMsg(String message);

    // <editor-fold defaultstate="collapsed" desc="method">

    void showRefreshView(Serializable data);

    /**
     * Returns a Dialog, so the caller holds a reference to the dialog that was shown.
     */
    Dialog showTextDialog(String title, String message, String resString, int numButton);

    // </editor-fold>
}
