/*
 * Base for grid screens that fetch one result type R per request. getPostUI builds the callback
 * handed to the service, routing a success by load status to refreshView or loadMoreView. Those
 * hooks call addModeData2Grid or refreshData2Grid to copy items into a caller-owned list and
 * update the adapter, pull-to-refresh state and loadFinish.
 */
package com.vellezo.happytao.precenter.base;

import android.view.View;

import com.vellezo.happytao.model.logic.base.BaseListService;
import com.vellezo.happytao.model.logic.base.BaseService;
import com.vellezo.happytao.model.utils.MyAsynTask;
import com.vellezo.happytao.model.utils.ResponseResult;
import com.vellezo.happytao.views.viewdata.base.LoadDataGridView;
import com.vellezo.happytao.views.viewdata.base.LoadDataView;

import java.util.List;

public abstract class BaseSingleGridPresenter<R, D extends LoadDataGridView, S extends BaseListService> extends BaseSinglePresenter<R, LoadDataView, BaseService> {

    public int pageNum = 1;

    /**
     * Same objects as the parent's fields, typed as D and S so grid methods are reachable;
     * assigned after super so its null check runs first.
     */
    protected D dataView;
    protected S service;

    public boolean loadFinish = true;

    public BaseSingleGridPresenter(D dataView, S service) {
        super(dataView, service);
        this.dataView = dataView;
        this.service = service;

    }

    public final void addModeData2Grid(List data, List more_data) {
        dataView.hideFailView();
        // A null or short page, e.g. 6 items, sets loadFinish false and hides the loading view; a
        // full page of 10 leaves loadFinish as it was.
        if (more_data == null || more_data.size() < 10) {
            loadFinish = false;// 没有其他数据加载
            dataView.setLoadingView("已经是最后一条数据", View.GONE);
        }
        if (more_data != null) {
            data.addAll(more_data);
            if (dataView.getAdapter() != null)
                dataView.getAdapter().notifyDataSetChanged();
        }
        // Ends the pull-to-refresh state even when the page was null.
        dataView.getGridView().onRefreshComplete();

    }

    public final void refreshData2Grid(List data, List refresh_data, String emptyMsg) {
        dataView.hideFailView();
        dataView.getGridView().onRefreshComplete();
        loadFinish = true;// 有其他数据加载
        // hideFailView ran above, so an empty page ends with emptyMsg shown; the size check below
        // also ends paging for it.
        if (refresh_data == null || refresh_data.size() == 0) {
            dataView.showFailView(emptyMsg);
        }

        if (refresh_data == null || refresh_data.size() < 10) {
            loadFinish = false;// 没有其他数据加载
            dataView.getGridView().getRefreshableView().removeFooterView(dataView.getLoadingView());
        }
        refreshData(data, refresh_data);
    }

    public final void refreshData(List data, List refresh_data) {
        data.clear();
        if (refresh_data != null && refresh_data.size() > 0) {
            data.addAll(refresh_data);
        }
        if (dataView.getAdapter() != null)
            dataView.getAdapter().notifyDataSetChanged();
    }


    public final void refreshData2Grid(List data, List refresh_data) {
        refreshData2Grid(data, refresh_data, "没有任何记录");
    }

    /**
     * 按加载状态分发结果的回调：0 刷新，1 加载更多
     */
    public final MyAsynTask.PostUI<R> getPostUI(final int loadStatus) {
        return new MyAsynTask.PostUI<R>() {

            @Override
            public void onSuccessPostUI(ResponseResult<R> result) {

                // Any status other than 0 or 1 drops a success silently, while a failure always
                // reaches loadFailView.
                switch (loadStatus) {
                    case 0:
                        refreshView(result);

                        break;
                    case 1:
                        loadMoreView(result);

                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onFailPostUI(String errorMsg) {
                loadFailView(errorMsg);

            }
        };
    }

    public void onRefreshComplete() {
        dataView.getGridView().onRefreshComplete();
        if (dataView.getAdapter() != null)
            dataView.getAdapter().notifyDataSetChanged();

    }

    protected abstract void loadMoreView(ResponseResult<R> r);
}
