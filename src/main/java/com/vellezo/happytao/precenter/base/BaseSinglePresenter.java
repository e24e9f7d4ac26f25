/*
 * Root of the single-result presenters: it holds the view and service, rejecting null for either,
 * and declares the refreshView and loadFailView hooks that a result is delivered to. pause clears
 * the image loader's memory cache; resume and count do nothing.
 */
package com.vellezo.happytao.precenter.base;

import com.vellezo.happytao.model.logic.base.BaseService;
import com.vellezo.happytao.model.utils.MyAsynTask;
import com.vellezo.happytao.model.utils.ResponseResult;
import com.vellezo.happytao.views.viewdata.base.LoadDataView;

public abstract class BaseSinglePresenter<R, L extends LoadDataView, A extends BaseService> {

    protected L dataView;
    protected A service;

    public void resume() {
    }

    public void pause() {
        dataView.getKeyGuardApplication().imageLoaderUtil.getImageLoader().clearMemoryCache();
    }

    public BaseSinglePresenter(L dataView, A service) {
        if (dataView == null || service == null)
            throw new IllegalArgumentException("Constructor parameters cannot be null!!!");
        this.dataView = dataView;
        this.service = service;

    }

    public void count(String memberId, String code) {

    }

    /**
     * 成功时刷新视图、失败时显示失败视图的回调
     */
    public MyAsynTask.PostUI<R> getPostUI() {
        // Takes no load status, so every success goes to refreshView; the grid and list subclasses
        // add a getPostUI(int) overload for paging.
        return new MyAsynTask.PostUI<R>() {

            @Override
            public void onSuccessPostUI(ResponseResult<R> result) {
                refreshView(result);
            }

            @Override
            public void onFailPostUI(String errorMsg) {
                loadFailView(errorMsg);
            }
        };
    }

    protected abstract void refreshView(ResponseResult<R> r);

    protected abstract void loadFailView(String errorMsg);
}
