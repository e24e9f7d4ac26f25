/*
 * Shared paging helpers for list screens: they copy a fetched page into a caller-owned list,
 * refresh the adapter and pull-to-refresh state, and track through loadFinish whether another page
 * may exist. A page with fewer than 10 items is taken as the last one.
 */
package com.vellezo.happytao.precenter.base;

import android.view.View;

import com.vellezo.happytao.model.logic.base.BaseListService;
import com.vellezo.happytao.model.logic.base.BaseService;
import com.vellezo.happytao.views.viewdata.base.LoadDataListView;
import com.vellezo.happytao.views.viewdata.base.LoadDataView;

import java.util.List;

public abstract class BaseListPresenter<D extends LoadDataListView, S extends BaseListService> extends BasePresenter<LoadDataView, BaseService> {

    public int pageNum = 1;

    /**
     * Narrower-typed copies of the parent's fields, set to the same objects, so this class can
     * reach list-specific view methods.
     */
    protected D dataView;
    protected S service;

    public boolean loadFinish = true;

    public BaseListPresenter(D dataView, S service) {
        super(dataView, service);
        this.dataView = dataView;
        this.service = service;

    }

    public final void addModeData2List(List data, List more_data) {
        dataView.hideFailView();
        // A null or short page ends paging; e.g. 7 items sets loadFinish false and hides the
        // loading view, while 10 items leaves loadFinish unchanged.
        if (more_data == null || more_data.size() < 10) {
            loadFinish = false;// 没有其他数据加载
            dataView.setLoadingView("已经是最后一条数据", View.GONE);
        }
        if (more_data != null) {
            data.addAll(more_data);
            if (dataView.getAdapter() != null)
                dataView.getAdapter().notifyDataSetChanged();
        }

    }

    public final void refreshData2List(List data, List refresh_data, String emptyMsg) {
        dataView.hideFailView();
        dataView.getListView().onRefreshComplete();
        loadFinish = true;// 有其他数据加载
        // hideFailView ran first, so an empty page ends with the empty message shown; the size
        // check below then also ends paging.
        if (refresh_data == null || refresh_data.size() == 0) {
            dataView.showFailView(emptyMsg);
        }

        if (refresh_data == null || refresh_data.size() < 10) {
            loadFinish = false;// 没有其他数据加载
            dataView.getListView().getRefreshableView().removeFooterView(dataView.getLoadingView());
        }
        refreshData(data, refresh_data);
    }

    public final void refreshData(List data, List refresh_data) {
        // Clears first, so a null or empty page empties the list.
        data.clear();
        if (refresh_data != null && refresh_data.size() > 0) {
            data.addAll(refresh_data);
        }
        if (dataView.getAdapter() != null)
            dataView.getAdapter().notifyDataSetChanged();
    }


    public final void refreshData2List(List data, List refresh_data) {
        refreshData2List(data, refresh_data, "没有任何数据!");
    }

    public final void onRefreshComplete() {
        dataView.getListView().getRefreshableView().removeFooterView(dataView.getLoadingView());
        dataView.getListView().onRefreshComplete();
        if (dataView.getAdapter() != null)
            dataView.getAdapter().notifyDataSetChanged();

    }
}
