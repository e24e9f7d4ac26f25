/*
 * Base for presenters: holds the view and service, rejects null for either, and on pause clears
 * the image loader's memory cache; resume and count do nothing here.
 */
package com.vellezo.happytao.precenter.base;

import com.vellezo.happytao.model.logic.base.BaseService;
import com.vellezo.happytao.views.viewdata.base.LoadDataView;

public abstract class BasePresenter<L extends LoadDataView, A extends BaseService> {

    protected L dataView;
    protected A service;

    public void resume(){}
    public void pause() {
        dataView.getKeyGuardApplication().imageLoaderUtil.getImageLoader().clearMemoryCache();
    }

    public BasePresenter(L dataView, A service) {
        if (dataView == null || service == null)
            throw new IllegalArgumentException("Constructor parameters cannot be null!!!");
        this.dataView = dataView;
        this.service = service;

    }

    public void count(String memberId,String code){

    }
}
